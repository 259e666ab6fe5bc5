package com.lormeno.twintv.application;

import android.content.DialogInterface;

import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;

/**
 * Listener for the OK press on the logout popup. It reports the screen close,
 * resets the handlers and restarts the application.
 */
final class LogoutConfirmListener implements DialogInterface.OnClickListener {
	/**
	 * Field activity.
	 */
	final TwinTVBaseActivity activity;

	/**
	 * Constructor LogoutConfirmListener.
	 * @param twinTVBaseActivity TwinTVBaseActivity
	 */
	LogoutConfirmListener(final TwinTVBaseActivity twinTVBaseActivity) {
		this.activity = twinTVBaseActivity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {

		// Reporting and the handler reset share one guard, so a failure while reporting skips the
		// reset.
		try {
			this.activity.reportScreenClose();
			HandlerRegistry.reset(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The restart is tried even if the steps above failed; its own failures are dropped
		// silently.
		try {
			AndroidUtilities.restartApp();
		} catch (Exception e) {

		}
	}
}
