/*
 * Refreshes the channel rows currently attached to the overview's list: each child row's
 * horizontal list adapter is told its data changed, so the rows redraw from their current data.
 */
package com.lormeno.twintv.application;

import android.view.View;

import com.lormeno.twintv.R;
import com.lormeno.twintv.ui.adapters.BaseChannelAdapter;
import com.lormeno.twintv.ui.views.components.HorizontalListView;

final class EpgRefreshRunnable implements Runnable {
    final EpgOverview overview;

    EpgRefreshRunnable(final EpgOverview overview) {
        this.overview = overview;
    }

    @Override
    public final void run() {
        try {
            // Only the rows that are currently child views are visited; rows that are not attached
            // are redrawn from fresh data when their adapter next binds them.
            for (int idx = 0; idx < overview.listView.getChildCount(); ++idx) {
                final View next = overview.listView.getChildAt(idx);
                final HorizontalListView hlv = (HorizontalListView) next.findViewById(R.id.row_horizontallistview);
                if ((hlv != null) && (hlv.getListAdapter() != null)) {
                    ((BaseChannelAdapter) hlv.getListAdapter()).notifyDataSetChanged();
                }
            }
        } catch (final Exception ex) {
            // Any failure ends the pass for the remaining rows, but it is only printed so the
            // posting thread keeps running.
            ex.printStackTrace();
        }
    }
}
