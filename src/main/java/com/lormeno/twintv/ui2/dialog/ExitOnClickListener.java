package com.lormeno.twintv.ui2.dialog;

import android.content.DialogInterface;

import com.lormeno.twintv.data.core.AndroidUtilities;

/**
 * Click listener for the OK button of a MessageDialog.
 *
 * @see AndroidUtilities
 * @see DialogInterface.OnClickListener
 */
final class ExitOnClickListener implements DialogInterface.OnClickListener {

    /**
     Creates the listener.

     @param - MessageDialog: The dialog the button belongs to.
     @param - Boolean: Whether a click triggers the activity's back handling.
     @see DialogInterface
     */
    ExitOnClickListener(final MessageDialog owner,
            final boolean closeOnClick) {
        this.owner = owner;
        this.closeOnClick = closeOnClick;
    }

    /**
     Calls onBackPressed on the current activity when enabled.

     @see AndroidUtilities
     */
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // AlertDialog closes itself after the click either way. With closeOnClick set, the current
        // activity also gets onBackPressed, as if the back key were pressed.
        if (closeOnClick) {
            AndroidUtilities.getActivity().onBackPressed();
        }
    }

    final MessageDialog owner;

    final boolean closeOnClick;
}
