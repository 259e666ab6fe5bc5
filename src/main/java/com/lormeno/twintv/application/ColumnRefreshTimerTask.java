package com.lormeno.twintv.application;

import java.util.TimerTask;

/**
 * This class refreshes the item views in the column on the UI thread.
 *
 */
final class ColumnRefreshTimerTask extends TimerTask {
    /**
     * field column.
     */
    final ColumnDetail column;

    /**
     * Constructor ColumnRefreshTimerTask.
     * @param columnDetail ColumnDetail
     */
    ColumnRefreshTimerTask(final ColumnDetail columnDetail) {
        this.column = columnDetail;
    }

    @Override
    public final void run() {
        // Timer threads must not touch views, so the redraw is posted to the UI thread.
        this.column.runOnUiThread(new ColumnItemRefreshRunnable(this));
    }
}
