/*
 * Runnable form of refreshQuota, which onNotification posts so the quota text and bar update on
 * the view's thread.
 */
package com.lormeno.twintv.ui2.views.items;

final class FreeDiskSpaceRefreshRunnable implements Runnable {
    final FreeDiskSpaceHeaderView view;

    FreeDiskSpaceRefreshRunnable(FreeDiskSpaceHeaderView headerview) {
        this.view = headerview;
    }

    @Override
    public final void run() {
        FreeDiskSpaceHeaderView.refreshQuota(view);
    }
}
