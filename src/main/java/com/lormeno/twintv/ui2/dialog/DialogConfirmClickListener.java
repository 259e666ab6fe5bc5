/*
 * Confirm-button handler for the title entry dialog of the service list popup. With non-blank
 * input it stores the trimmed text as the popup's title, moves the popup into a create mode if
 * needed, closes the dialog and reshows the popup; blank input does nothing.
 */
package com.lormeno.twintv.ui2.dialog;

import android.view.View;

import com.lormeno.twintv.data2.model.TriggerType;
import com.lormeno.twintv.ui2.views.items.ItemMode;

final class DialogConfirmClickListener implements View.OnClickListener
{
    final DialogShowListener listener;
    
    DialogConfirmClickListener(final DialogShowListener listener) {
        super();
        this.listener = listener;
    }
    
    @Override
    public final void onClick(final View view) {
        if (this.listener.searchField.getText().toString().trim().length() > 0) {
            this.listener.popup.setTitle2(this.listener.searchField.getText().toString().trim());
            // Any other state becomes create_new, so the current list's title text is changed only
            // when the popup was already in create_edit.
            if (this.listener.popup.state != ItemMode.create_edit && this.listener.popup.state != ItemMode.create_new) {
                this.listener.popup.setState(ItemMode.create_new);
            }
            if (this.listener.popup.state == ItemMode.create_edit) {
                this.listener.popup.getCurrentServiceList().setTitleText((CharSequence)this.listener.popup.getTitleText());
            }
            this.listener.messageDialog.dialog.dismiss();
            this.listener.popup.showWithButton(TriggerType.ui, "Continuebutton");
        }
    }
}
