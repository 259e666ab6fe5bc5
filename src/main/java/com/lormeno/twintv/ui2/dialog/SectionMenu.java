/*
 * Popup dialog that lists the entries of the navigation cursor's leaf catalog, with a search field
 * that filters them. The constructor builds the views, starts TitleLoadTask for the title and
 * SectionMenuAdapterTask for the first list, and wires the search listeners, which rebuild the
 * adapter through createAdapter on each edit. showAt places the popup beside an anchor view; the
 * close button records a trigger and dismisses.
 */
package com.lormeno.twintv.ui2.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data2.model.Trigger;
import com.lormeno.twintv.data2.model.TriggerType;
import com.lormeno.twintv.ui.adapters.BaseListAdapter;
import com.lormeno.twintv.ui.adapters.FilteredListAdapter;
import com.lormeno.twintv.ui.layout.DisplayUtils;
import com.lormeno.twintv.ui.layout.RtlLayout;
import com.lormeno.twintv.ui2.adapter.EpgBaseAdapter;
import com.lormeno.twintv.ui2.interfaces.Dismissable;

public final class SectionMenu extends BasePopupDialog implements View.OnClickListener
{
    /**
     * Read by TitleLoadTask and by createAdapter; its leaf node is both the title source and the
     * catalog that is listed.
     */
    NavigationCursor sectionSource;
    /**
     * Has no adapter until SectionMenuAdapterTask sets the first one; SearchTextWatcher replaces
     * it on each edit.
     */
    ListView         listView;

    private CatalogLevel serviceResolver;
    private ViewFactory  session;

    public SectionMenu(Context context, ViewFactory session, NavigationCursor sectionSource, CatalogLevel serviceResolver, Dismissable dismissable) {
        super(context);
        this.setButtonName("Plusbutton");
        this.setMenuName("SectionMenu");
        // FEATURE_NO_TITLE must be requested before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.sectionSource = sectionSource;
        this.session = session;
        this.serviceResolver = serviceResolver;
        this.setContentView(R.layout.d_vodsectionsearch);
        // The task reads the title from sectionSource itself, so it gets an empty parameter array.
        new TitleLoadTask(this, (TextView)this.findViewById(R.id.d_popover_title)).executeOnPool(new String[0]);
        final TextView closeButton = (TextView)this.findViewById(R.id.d_popover_close);
        closeButton.setText(Application.getString(TextKey.genClose));
        closeButton.setOnClickListener(this);
        this.listView = (ListView)this.findViewById(R.id.d_popover_list);
        final EditText searchField = (EditText)this.findViewById(R.id.d_popover_search);
        searchField.setHint(Application.getString(TextKey.search));
        searchField.setOnEditorActionListener(new SearchEditorActionListener(this, searchField));
        searchField.addTextChangedListener(new SearchTextWatcher(this, searchField));
        // Builds the first list through createAdapter(null); the Dismissable passed in is
        // dismissed once the list is set.
        new SectionMenuAdapterTask(this).executeOnPool(new Dismissable[] { dismissable });
        this.setCanceledOnTouchOutside(true);
    }
    
    @Override
    protected final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // The window resizes when the keyboard opens.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
    
    public final void showAt(final View view) {
        final Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        final WindowManager.LayoutParams attributes = this.getWindow().getAttributes();
        // The popup's top lines up with the anchor's top, beside it.
        attributes.gravity = (Gravity.TOP | RtlLayout.getStartGravity());
        // In RTL the start side is the right edge, so x counts from the right: with screen width
        // 1080 and anchor left 300, x = 780 and the popup ends at 300, just left of the anchor. In
        // LTR x = rect.right puts its left edge at the anchor's right edge.
        if (RtlLayout.isRtl()) {
            attributes.x = DisplayUtils.getScreenWidth() - rect.left;
        }
        else {
            attributes.x = rect.right;
        }
        attributes.y = rect.top;
        this.getWindow().setAttributes(attributes);
        this.findViewById(R.id.d_popover_list).requestFocus();
        // Small screens go full width while keeping the position set above; large screens keep the
        // layout's own size.
        if (!DisplayUtils.isLargeScreen()) {
            this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        this.show();
    }
    
    protected final BaseListAdapter createAdapter(final String filterTerm) {
        // Wraps an EpgBaseAdapter for the leaf catalog in a FilteredListAdapter with the given
        // term; null is passed for the first list and whenever the field has no text.
        return new FilteredListAdapter(new EpgBaseAdapter(this.getContext(), this.session, this.sectionSource, (Catalog)this.sectionSource.getLeafNode(), true, this.serviceResolver), filterTerm, true);
    }
    
    @Override
    public final void onClick(final View view) {
        // Only the close button is routed here; other ids fall through without action.
        switch (view.getId()) {
            case R.id.d_popover_close: {
                this.setLastAction(new Trigger(TriggerType.ui, "Closebutton"));
                this.dismiss();
                break;
            }
            default: {
                break;
            }
        }
    }
    
    /**
     * Counts the items of whatever adapter is current, so the result follows the active filter; it
     * depends on an adapter having been set.
     */
    public final int getItemCount() {
        return this.listView.getAdapter().getCount();
    }
}
