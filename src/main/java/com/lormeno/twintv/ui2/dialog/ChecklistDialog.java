package com.lormeno.twintv.ui2.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.application.NavigationCursor;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.ui.layout.DisplayUtils;
import com.lormeno.twintv.ui2.adapter.ChecklistAdapter;

import java.util.ArrayList;

/**
 * Popup that lets the user pick one entry of a checklist; the choice is stored
 * as "DAY_SELECTION" when the dialog is closed.
 *
 * @see ChecklistAdapter
 */
public final class ChecklistDialog extends BasePopupDialog
        implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     Initilize the variables in this class and build the popup.

     @param - Context: Context of the dialog.
     @param - cursor: Navigation cursor that receives the selection.
     @param - title: Title of the popup.
     @param - content: The labels to list.
     @param - selectedPosition: Position that is selected initially.

     */
    public ChecklistDialog(final Context context, final NavigationCursor cursor,
            final String title, final ArrayList content,
            final int selectedPosition) {
        // Large screens get a floating dialog theme; other screens get a full-screen one.
        super(context,
                DisplayUtils.isLargeScreen()
                        ? android.R.style.Theme_Dialog
                        : android.R.style.Theme);
        setMenuName("CheckListmenu");
        setButtonName("CheckListbutton");
        // FEATURE_NO_TITLE must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background, so the layout's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.d_checklist_popup);

        this.selectedPosition = selectedPosition;
        settings = cursor;

        final TextView closeButton = (TextView) findViewById(
                R.id.d_checklist_close);
        closeButton.setText(Application.getString(TextKey.genClose));
        closeButton.setOnClickListener(this);

        final TextView titleView = (TextView) findViewById(
                R.id.d_checklist_title);
        titleView.setText(title);

        listView = (ListView) findViewById(R.id.d_checklist_list);
        final TextView header = (TextView) View.inflate(context,
                R.layout.listheader, null);
        header.setText("Select a day");
        // The header takes list position 0, so clicked positions run one ahead of adapter
        // positions; onItemClick corrects this.
        listView.addHeaderView(header, null, false);

        adapter = new ChecklistAdapter(context, content, this.selectedPosition);
        listView.setAdapter(adapter);
        listView.setSelection(this.selectedPosition);
        listView.setOnItemClickListener(this);

        setCanceledOnTouchOutside(true);
    }

    /**
     Stores the selected position and closes the popup when the close button is clicked.

     @param - view: The clicked view.

     */
    @Override
    public final void onClick(final View view) {
        switch (view.getId()) {
        case R.id.d_checklist_close:
            // The choice is stored only here. Closing by the back key or by touching outside
            // leaves DAY_SELECTION unchanged.
            settings.getAttributes().put("DAY_SELECTION", selectedPosition);
            dismiss();
            break;
        default:
            break;
        }
    }

    /**
     Selects the clicked item, not counting the header rows.

     */
    @Override
    public final void onItemClick(final AdapterView parent, final View view,
            final int position, final long id) {
        // Converts the ListView position, which counts header rows, into an index into content.
        selectedPosition = position - listView.getHeaderViewsCount();
        adapter.setSelectedPosition(selectedPosition);
        // Needed because setSelectedPosition does not redraw the rows.
        adapter.notifyDataSetChanged();
    }

    private int selectedPosition;

    private ListView listView;

    private ChecklistAdapter adapter;

    private NavigationCursor settings;
}
