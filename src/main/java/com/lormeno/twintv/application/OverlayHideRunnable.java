package com.lormeno.twintv.application;

import android.view.ViewGroup;

/**
 * Unless the activity is paused, this class releases the media items of the root view
 * and schedules the next refresh after one minute.
 *
 */
final class OverlayHideRunnable implements Runnable {
    /**
     * Field activity.
     */
    final TwinTVBaseActivity activity;

    /**
     * Constructor OverlayHideRunnable.
     * @param twinTVBaseActivity TwinTVBaseActivity
     */
    OverlayHideRunnable(final TwinTVBaseActivity twinTVBaseActivity) {
        this.activity = twinTVBaseActivity;
    }

    @Override
    public final void run() {
        // While paused, nothing is released and no refresh is scheduled, so the cycle stops until
        // it is posted again.
        if (!this.activity.paused) {
            final ViewGroup rootView = (ViewGroup) this.activity.findViewById(android.R.id.content).getRootView();
            //remove media items
            this.activity.releaseMediaItems(rootView);
            // 60000 ms is one minute.
            this.activity.uiHandler.postDelayed(this.activity.refreshRunnable, 60000L);
        }
    }
}
