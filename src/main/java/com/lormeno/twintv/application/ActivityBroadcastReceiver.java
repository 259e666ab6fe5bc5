package com.lormeno.twintv.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Implementation of broadcastreceiver.
 *
 */
final class ActivityBroadcastReceiver extends BroadcastReceiver {
    /**
     * Field activity.
     */
    final TwinTVBaseActivity activity;

    /**
     * Constructor.
     * @param twinTVBaseActivity TwinTVBaseActivity
     */
    private ActivityBroadcastReceiver(final TwinTVBaseActivity twinTVBaseActivity) {
        this.activity = twinTVBaseActivity;
    }

    /**
     * Constructor used by the owning activity.
     * @param twinTVBaseActivity TwinTVBaseActivity
     * @param marker byte
     */
    ActivityBroadcastReceiver(final TwinTVBaseActivity twinTVBaseActivity, final byte marker) {
        // The marker byte is ignored; it only tells this constructor apart from the private one.
        this(twinTVBaseActivity);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Every received intent must carry a type. A content-changed type finishes the activity,
        // and any other type only refreshes the back button.
        if (intent.getType().equals(TwinTVBaseActivity.CONTENT_CONTENT_CHANGED)) {
            this.activity.finish();
        } else {
            this.activity.updateBackButton();
        }
    }
}
