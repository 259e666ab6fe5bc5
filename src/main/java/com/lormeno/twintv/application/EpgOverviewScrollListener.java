package com.lormeno.twintv.application;

import android.widget.AbsListView;

import com.lormeno.twintv.ui.views.components.HorizontalListView;

/**
 * Scroll listener of the EPG overview's channel list. It takes the place of the list's own
 * listener, so it hands every call on to the list (which snaps rows), and a vertical scroll ends
 * the active row's horizontal drag.
 */
final class EpgOverviewScrollListener implements AbsListView.OnScrollListener {
    final EpgOverview epgOverview;

    EpgOverviewScrollListener(EpgOverview epgOverview) {
        this.epgOverview = epgOverview;
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        HorizontalListView.clearActive();
        this.epgOverview.listView.onScrollStateChanged(view, scrollState);
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.epgOverview.listView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }
}
