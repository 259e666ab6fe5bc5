/*
 * Dialog button handler that cancels the dialog it is attached to and then shows the service list
 * popup again, passing a UI trigger named "Cancelbutton".
 */
package com.lormeno.twintv.ui2.dialog;

import android.content.DialogInterface;

import com.lormeno.twintv.data2.model.TriggerType;

final class CancelListener implements DialogInterface.OnClickListener
{
    final ServiceListPopup popup;
    
    CancelListener(final ServiceListPopup popup) {
        super();
        this.popup = popup;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        dialogInterface.cancel();
        this.popup.showWithButton(TriggerType.ui, "Cancelbutton");
    }
}
