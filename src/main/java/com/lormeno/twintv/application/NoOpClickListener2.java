package com.lormeno.twintv.application;

import android.content.DialogInterface;

/**
 * This listener does nothing when OK is clicked.
 *
 */
final class NoOpClickListener2 implements DialogInterface.OnClickListener {
    /**
     * Field activity.
     */
    final TwinTVBaseActivity activity;

    /**
     * Constructor NoOpClickListener2.
     * @param twinTVBaseActivity TwinTVBaseActivity
     */
    NoOpClickListener2(TwinTVBaseActivity twinTVBaseActivity) {
        this.activity = twinTVBaseActivity;
    }

    /**
     * The dialog closes itself; the stored activity is not used here.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
      //nothing
    }
}
