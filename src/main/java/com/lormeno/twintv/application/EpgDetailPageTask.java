/*
 * Runs on a timer thread, so it hands the page redraw to the UI thread.
 */
package com.lormeno.twintv.application;

import java.util.TimerTask;

final class EpgDetailPageTask extends TimerTask {
    final EpgDetail epgDetail;

    EpgDetailPageTask(EpgDetail epgDetail) {
        this.epgDetail = epgDetail;
    }

    @Override
    public final void run() {
        // View work from a java.util.Timer thread must be posted to the UI thread.
        this.epgDetail.runOnUiThread(new EpgDetailPageUpdater(this));
    }
}
