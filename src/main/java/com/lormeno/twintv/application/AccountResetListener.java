package com.lormeno.twintv.application;

import android.content.DialogInterface;

import com.lormeno.twintv.data2.handlers.HandlerRegistry;

/**
 * Listener which resets the account when clicked and then finishes the Splash activity.
 *
 */
final class AccountResetListener implements DialogInterface.OnClickListener {

    /**
     * Field owner.
     */
    final SplashMessageDialog owner;

    /**
     * Constructor AccountResetListener.
     * @param splashMessageDialog
     */
    AccountResetListener(SplashMessageDialog splashMessageDialog) {
        // Only the first registered household handler is reset.
        owner = splashMessageDialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        // A failure while resetting is only printed, so the splash activity below is finished in
        // every case.
        try {
            HandlerRegistry.getInstance().getHouseholdHandlers()[0].resetAccount();
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.owner.splash.finish();
    }
}
