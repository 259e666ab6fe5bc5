/*
 * Fires on the timer's thread and posts EpgOverviewPageUpdater to the overview's UI thread.
 */
package com.lormeno.twintv.application;

import java.util.TimerTask;

final class EpgOverviewPageTask extends TimerTask {
    final EpgOverview epgOverview;

    EpgOverviewPageTask(EpgOverview epgOverview) {
        this.epgOverview = epgOverview;
    }

    @Override
    public final void run() {
        // A new updater is created on each tick.
        this.epgOverview.runOnUiThread(new EpgOverviewPageUpdater(this));
    }
}
