/*
 * Positive-button listener for ErrorDialogRunnable's dialog; onClick runs no code, so a click has
 * only the dialog's own button behaviour.
 */
package com.lormeno.twintv.application;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
    final ErrorDialogRunnable owner;

    DialogClickListener(ErrorDialogRunnable errorDialogRunnable) {
        owner = errorDialogRunnable;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
    }
}
