/*
 * Runnable that refreshes a ColumnRecordingView by calling its updateInfo.
 */
package com.lormeno.twintv.ui2.views.items;

final class ColumnRecordingRefreshRunnable implements Runnable {
    final ColumnRecordingView view;

    ColumnRecordingRefreshRunnable(ColumnRecordingView columnrecordingview) {
        this.view = columnrecordingview;
    }

    @Override
    public final void run() {
        view.updateInfo();
    }
}
