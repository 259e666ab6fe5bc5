package com.lormeno.twintv.ui2.dialog;

import android.content.DialogInterface;

/**
 * Click listener that does nothing.
 *
 * @see DialogInterface
 */
final class NoOpClickListener implements DialogInterface.OnClickListener {

    /**
     Creates the listener.

     @param -MessageDialog: The dialog the button belongs to.

     */
    NoOpClickListener(final MessageDialog owner) {
        // AlertDialog still dismisses itself after this empty handler, so the neutral button
        // simply closes the dialog.
        this.owner = owner;
    }

    /**
     onClick does nothing

     */
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
    }

    final MessageDialog owner;
}
