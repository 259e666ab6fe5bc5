/*
 * Focus handler for the title entry field of the service list popup's dialog; it reacts only when
 * focus is gained and does nothing on focus loss, so the input mode set then stays in place.
 */
package com.lormeno.twintv.ui2.dialog;

import android.view.View;
import android.view.WindowManager;

final class DialogFocusListener implements View.OnFocusChangeListener
{
    final ServiceListPopup popup;
    final MessageDialog    messageDialog;
    
    DialogFocusListener(final ServiceListPopup popup, final MessageDialog messageDialog) {
        super();
        this.popup = popup;
        this.messageDialog = messageDialog;
    }
    
    @Override
    public final void onFocusChange(final View view, final boolean hasFocus) {
        if (hasFocus) {
            // The keyboard opens once the field gains focus.
            this.messageDialog.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
