/*
 * Key handler for the title entry dialog that returns to the service list popup on Back. Returning
 * true consumes the key; any other key, or Back on press, returns false so the dialog's default
 * handling still runs.
 */
package com.lormeno.twintv.ui2.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DialogKeyListener implements DialogInterface.OnKeyListener
{
    final ServiceListPopup popup;
    
    DialogKeyListener(final ServiceListPopup popup) {
        super();
        this.popup = popup;
    }
    
    @Override
    public final boolean onKey(final DialogInterface dialogInterface, final int keyCode, final KeyEvent keyEvent) {
        // Back on release cancels the dialog and reshows the popup; canceled events pass through.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (keyEvent.getAction() == KeyEvent.ACTION_UP && !keyEvent.isCanceled()) {
                dialogInterface.cancel();
                this.popup.show();
                return true;
            }
        }
        return false;
    }
}
