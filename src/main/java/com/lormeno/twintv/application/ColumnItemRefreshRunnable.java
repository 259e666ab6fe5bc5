/*
 * Posted to the UI thread by ColumnRefreshTimerTask, it asks DisplayUtils to invalidate the
 * ColumnItemView views inside the column's catalog list, so they redraw on each timer tick.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.ui.layout.DisplayUtils;
import com.lormeno.twintv.ui2.views.items.ColumnItemView;

/**
 * Class ColumnItemRefreshRunnable.
 *
 */
final class ColumnItemRefreshRunnable implements Runnable {

    /**
     * Field task.
     */
    final ColumnRefreshTimerTask task;

    /**
     * Constructor ColumnItemRefreshRunnable.
     * @param columnRefreshTimerTask ColumnRefreshTimerTask
     */
    ColumnItemRefreshRunnable(final ColumnRefreshTimerTask columnRefreshTimerTask) {
        this.task = columnRefreshTimerTask;
    }

    @SuppressWarnings("static-access")
    @Override
    public final void run() {
        // The list is read through the task's column each time this runs, not captured when the
        // runnable is built.
        DisplayUtils.invalidateOfType(this.task.column.catalogList, ColumnItemView.class);
    }
}
