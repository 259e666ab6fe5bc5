/*
 * Wraps each adapter handed to HorizontalListView in a HeaderFooterListAdapter with spacer header
 * and footer views, while getAdapter and getListAdapter return the caller's unwrapped adapter. The
 * spacer layout ids come from setSelectionWithPadding. That call must come before setListAdapter,
 * because the ids are 0 until then and an adapter already set is not rebuilt.
 */
package com.lormeno.twintv.ui.views.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListAdapter;

import com.lormeno.twintv.ui.adapters.HeaderFooterListAdapter;
import com.lormeno.twintv.ui.layout.DisplayUtils;

public class MyHorizontalListView extends HorizontalListView {

    /**
     * Holds the caller's adapter, not the wrapper passed to the superclass.
     */
    ListAdapter listAdapter;
    int headerLayoutId = 0;
    int footerLayoutId = 0;

    @Override
    public Adapter getAdapter() {
        return listAdapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The cast throws ClassCastException for an adapter that is not a ListAdapter.
        setListAdapter((ListAdapter)adapter);
    }

    public MyHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

   /*
   * Lets you do a selection with padding
   */
    public final void setSelectionWithPadding(ScrollState scrollState, int headerLayoutId, int footerLayoutId, boolean smooth) {
        // The header id also goes to setScrollMode, and both ids are kept for the next
        // setListAdapter.
        super.setScrollMode(scrollState, smooth, headerLayoutId);
        this.headerLayoutId = headerLayoutId;
        this.footerLayoutId = footerLayoutId;
    }

    @Override
    public final void setListAdapter(ListAdapter adapter) {
        listAdapter = adapter;

        View headerLayout = DisplayUtils.createSpacerView(getContext(), headerLayoutId);
        View footerLayout = DisplayUtils.createSpacerView(getContext(), footerLayoutId);
        HeaderFooterListAdapter headerFooterListAdapter = new HeaderFooterListAdapter(adapter, headerLayout, footerLayout);
        headerFooterListAdapter.setHeaderFooterLayoutIds(headerLayoutId, footerLayoutId);
        super.setListAdapter(headerFooterListAdapter);

    }

    @Override
    public final ListAdapter getListAdapter() {
        return listAdapter;
    }

}
