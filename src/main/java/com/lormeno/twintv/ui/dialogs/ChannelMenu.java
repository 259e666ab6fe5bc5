/*
 * A channel picker popup with a title, a close button, a search field and a channel list. Each
 * change to the search text makes SearchTextWatcher call createAdapter with the new text and swap
 * in the resulting adapter. Every adapter is built on a fresh NavigationCursor made from the
 * channel state passed in. showAt places the window under a view, or full width on smaller
 * screens, and focuses the list.
 */
package com.lormeno.twintv.ui.dialogs;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.application.NavigationCursor;
import com.lormeno.twintv.application2.CatalogLevel;
import com.lormeno.twintv.application2.ViewFactory;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data2.model.Trigger;
import com.lormeno.twintv.data2.model.TriggerType;
import com.lormeno.twintv.ui.adapters.BaseListAdapter;
import com.lormeno.twintv.ui.adapters.FilteredListAdapter;
import com.lormeno.twintv.ui.layout.DisplayUtils;
import com.lormeno.twintv.ui.layout.RtlLayout;
import com.lormeno.twintv.ui2.adapter.EpgBaseAdapter;
import com.lormeno.twintv.ui2.dialog.BasePopupDialog;

public final class ChannelMenu extends BasePopupDialog implements View.OnClickListener {
    /**
     * Passed to every EpgBaseAdapter that createAdapter builds.
     */
    ViewFactory channels;
    /**
     * Package-private so SearchTextWatcher can replace its adapter.
     */
    ListView channelList;
    /**
     * Used for the title and as the source of each adapter's cursor; it is not replaced after
     * construction.
     */
    NavigationCursor channelState;

    public ChannelMenu(ViewFactory channels, Context context, NavigationCursor channelState) {
        super(context);

        this.channels = channels;

        setMenuName("ChannelMenu");
        setButtonName("Channelspinnerbutton");

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        this.channelState = channelState;

        setContentView(R.layout.d_channelselector);
        ((TextView) findViewById(R.id.d_popover_title)).setText(this.channelState.getRootNode().getTitle());
        TextView txv = (TextView) findViewById(R.id.d_popover_close);
        txv.setText(Application.getString(TextKey.genClose));
        txv.setOnClickListener(this);
        channelList = (ListView) findViewById(R.id.d_popover_list);
        EditText et = (EditText) findViewById(R.id.d_popover_search);
        et.setHint(Application.getString(TextKey.genSearch));
        et.setOnEditorActionListener(new HideKeyboardOnDoneListener(this, et));
        et.addTextChangedListener(new SearchTextWatcher(this, et));
        // The first adapter gets a null filter text, just as a search field with no text can.
        BaseListAdapter adapter = createAdapter(null);
        channelList.setAdapter(adapter);

        setCanceledOnTouchOutside(true);
    }

    public final void showAt(View v) {
        Rect r = new Rect();
        v.getGlobalVisibleRect(r);

        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.gravity = Gravity.TOP | RtlLayout.getStartGravity();
        // Centres a window of width startover_width under the anchor view. For example, a view
        // spanning 100 to 300 with a width of 200 gives 100 + 100 - 100 = 100. getDimension
        // returns a float, so the sum is computed as a float and then truncated.
        lp.x = (int) (r.left + (r.right - r.left) / 2 - this.getContext().getResources().getDimension(R.dimen.startover_width) / 2);
        lp.y = r.bottom;
        this.getWindow().setAttributes(lp);
        // Focus goes to the list before showing, so keys act on the channel rows rather than the
        // search field.
        findViewById(R.id.d_popover_list).requestFocus();
        // Large screens keep the anchored placement, while other screens stretch the window to
        // full width.
        if (!DisplayUtils.isLargeScreen()) {
            this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        show();
    }

    protected final BaseListAdapter createAdapter(String text) {
        // Each call wraps the channel state in a new NavigationCursor, so the adapters do not
        // share one cursor.
        NavigationCursor cursorView = new NavigationCursor(channelState, false);
        // The adapter starts from the new cursor's root node and lists entries at
        // LEVEL2SEARCHITEM.
        EpgBaseAdapter ea = new EpgBaseAdapter(getContext(), channels, cursorView, cursorView.getRootNode(), true, CatalogLevel.LEVEL2SEARCHITEM);
        return new FilteredListAdapter(ea, text, true);
    }

    @Override
    public final void onClick(View v) {
        // Only the close button is handled; clicks from any other view do nothing.
        switch (v.getId()) {
            case R.id.d_popover_close:
                setLastAction(new Trigger(TriggerType.ui, "Closebutton"));
                this.dismiss();
                break;
            default:
                break;
        }

    }
}
