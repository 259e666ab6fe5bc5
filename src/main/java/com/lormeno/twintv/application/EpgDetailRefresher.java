/*
 * Realigns the visible channel rows of the detail screen to the screen's current time, then
 * updates the day header.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.R;
import com.lormeno.twintv.ui.adapters.BaseEpgAdapter;
import com.lormeno.twintv.ui.views.components.MyHorizontalListView;
import com.lormeno.twintv.ui.views.components.OneRow;

final class EpgDetailRefresher implements Runnable {
    final EpgDetail epgDetail;

    EpgDetailRefresher(EpgDetail epgDetail) {
        this.epgDetail = epgDetail;
    }

    @Override
    public final void run() {
        // Counts the visible rows. For example, if positions 3 through 7 are shown, this gives 5,
        // and getChildAt then takes children 0 through 4.
        int rowsVisible = (this.epgDetail.listView.getLastVisiblePosition() - this.epgDetail.listView.getFirstVisiblePosition()) + 1;
        for (int i = 0; i < rowsVisible; i++) {
            MyHorizontalListView eventView = (MyHorizontalListView) ((OneRow) this.epgDetail.listView.getChildAt(i))
                .findViewById(R.id.row_horizontallistview);
            // A row whose list is the active instance is left where it is, so only the other rows
            // are scrolled to the current time.
            if (!eventView.isActiveInstance()) {
                eventView.requestScrollToOffset(((BaseEpgAdapter) eventView.getListAdapter()).getOffsetForTime(this.epgDetail.currentTime));
            }
        }
        this.epgDetail.updateDayHeader();
    }
}
