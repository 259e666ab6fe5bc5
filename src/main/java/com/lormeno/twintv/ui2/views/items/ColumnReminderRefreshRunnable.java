/*
 * Runnable that refreshes a ColumnReminderView by calling its updateInfo.
 */
package com.lormeno.twintv.ui2.views.items;

final class ColumnReminderRefreshRunnable implements Runnable {
    final ColumnReminderView view;

    ColumnReminderRefreshRunnable(ColumnReminderView columnreminderview) {
        this.view = columnreminderview;
    }

    @Override
    public final void run() {
        view.updateInfo();
    }
}
