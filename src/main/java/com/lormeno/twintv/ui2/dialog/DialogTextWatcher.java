/*
 * Keeps the title entry dialog's positive button enabled only while the field holds non-blank
 * text. Whitespace-only input counts as empty because of the trim, matching the check in the
 * confirm handler.
 */
package com.lormeno.twintv.ui2.dialog;

import android.text.Editable;
import android.text.TextWatcher;

final class DialogTextWatcher implements TextWatcher
{
    final ServiceListPopup popup;
    final MessageDialog    messageDialog;
    
    DialogTextWatcher(final ServiceListPopup popup, final MessageDialog messageDialog) {
        super();
        this.popup = popup;
        this.messageDialog = messageDialog;
    }
    
    /**
     * Only the finished text matters, so this callback and beforeTextChanged are left empty.
     */
    @Override
    public final void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
    }
    
    @Override
    public final void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
    }
    
    @Override
    public final void afterTextChanged(final Editable editable) {
        if (editable.toString().trim().length() > 0) {
            this.messageDialog.dialog.getButton(-1).setEnabled(true);
            return;
        }
        this.messageDialog.dialog.getButton(-1).setEnabled(false);
    }
}
