/*
 * On the UI thread, redraws the whole overview page and then moves the now line to the current
 * time.
 */
package com.lormeno.twintv.application;

import android.view.ViewGroup;

import com.lormeno.twintv.R;
import com.lormeno.twintv.ui.layout.DisplayUtils;

final class EpgOverviewPageUpdater implements Runnable {
    final EpgOverviewPageTask task;

    EpgOverviewPageUpdater(EpgOverviewPageTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        DisplayUtils.invalidateAll((ViewGroup) this.task.epgOverview.findViewById(R.id.page));
        // The invalidate comes first, so the page redraw and the now-line update land in the same
        // pass.
        this.task.epgOverview.updateNowLine();
    }
}
