/*
 * Dialog button listener that finishes the UnexpectedError activity it was built with. The which
 * argument is ignored, so any button that triggers it closes the activity.
 */
package com.lormeno.twintv.application;

import android.content.DialogInterface;

final class UnexpectedErrorDismissListener implements DialogInterface.OnClickListener {
    /**
     * Field activity.
     */
    final UnexpectedError activity;

    /**
     * Constructor for UnexpectedErrorDismissListener.
     * @param unexpectedError UnexpectedError
     */
    UnexpectedErrorDismissListener(UnexpectedError unexpectedError) {
        this.activity = unexpectedError;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
