/*
 * Dialog button handler that dismisses the dialog it is attached to without reshowing the service
 * list popup, unlike CancelListener.
 */
package com.lormeno.twintv.ui2.dialog;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener
{
    final ServiceListPopup popup;
    
    DismissListener(final ServiceListPopup popup) {
        super();
        this.popup = popup;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        dialogInterface.dismiss();
    }
}
