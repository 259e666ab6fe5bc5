/*
 * Scrolls each visible channel row of the detail screen to the offset of the screen's selected
 * day, then updates the day spinner.
 */
package com.lormeno.twintv.application2;

import com.lormeno.twintv.R;
import com.lormeno.twintv.ui.views.components.MyHorizontalListView;
import com.lormeno.twintv.ui.views.components.OneRow;
import com.lormeno.twintv.ui2.adapter.EpgAdapter;

final class DetailRowsRefresher implements Runnable {
    final DetailScreen detailScreen;

    DetailRowsRefresher(DetailScreen detailScreen) {
        this.detailScreen = detailScreen;
    }

    public final void run() {
        // Counts the rows currently on screen. For example, if the first visible position is 3 and
        // the last is 7, the count is 5, and getChildAt is called for 0 to 4 because child indexes
        // start at the first visible row.
        int childIndex = this.detailScreen.vListChannelCatalogView.getLastVisiblePosition() -
                this.detailScreen.vListChannelCatalogView.getFirstVisiblePosition() + 1;

        for(int x = 0; x < childIndex; ++x) {
            MyHorizontalListView list = (MyHorizontalListView) ((OneRow)this.detailScreen.vListChannelCatalogView.getChildAt(x))
                    .findViewById(R.id.content_items);
            // Skips the list that is the active instance, so the list being used is not moved.
            // Also skips rows whose list has no adapter yet, since there is nothing to scroll.
            if (!list.isActiveInstance() && list.getListAdapter() != null) {
                list.requestScrollToOffset(((EpgAdapter)(list.getListAdapter())).positionOfTime(this.detailScreen.selectedDay));
            }
        }

        DetailScreen.updateDaySpinner(this.detailScreen);
    }
}
