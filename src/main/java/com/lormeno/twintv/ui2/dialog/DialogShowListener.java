/*
 * Runs when the title entry dialog appears: it disables the positive button until text is typed
 * and gives it its own click handler.
 */
package com.lormeno.twintv.ui2.dialog;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

final class DialogShowListener implements DialogInterface.OnShowListener
{
    final ServiceListPopup popup;
    final MessageDialog    messageDialog;
    final EditText         searchField;
    
    DialogShowListener(final ServiceListPopup popup, final MessageDialog messageDialog, final EditText searchField) {
        super();
        this.popup = popup;
        this.messageDialog = messageDialog;
        this.searchField = searchField;
    }
    
    @Override
    public final void onShow(final DialogInterface dialogInterface) {
        // getButton(-1) is DialogInterface.BUTTON_POSITIVE; setting a click listener directly on
        // the button replaces the dialog's built-in one, so the dialog no longer closes on its own
        // and DialogConfirmClickListener decides when to dismiss.
        final Button button = (Button)this.messageDialog.dialog.getButton(-1);
        ((Button)this.messageDialog.dialog.getButton(-1)).setEnabled(false);
        button.setOnClickListener(new DialogConfirmClickListener(this));
    }
}
