package com.lormeno.twintv.application;

import android.view.View;

/**
 * Listener for the backpress of the equipped activity.
 *
 */
final class BackPressListener implements View.OnClickListener {
    /**
     * Field activity.
     */
    final TwinTVBaseActivity activity;

    /**
     * Constructor BackPressListener.
     * @param twinTVBaseActivity TwinTVBaseActivity
     */
    BackPressListener(final TwinTVBaseActivity twinTVBaseActivity) {
        this.activity = twinTVBaseActivity;
    }

    @Override
    public final void onClick(final View v) {
        // A click on the attached view behaves exactly like the back key for the activity.
        this.activity.onBackPressed();
    }
}
