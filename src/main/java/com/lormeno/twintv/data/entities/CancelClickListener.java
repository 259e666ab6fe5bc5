/*
 * Dialog button listener that cancels the dialog it is attached to, whichever button index was
 * pressed.
 */
package com.lormeno.twintv.data.entities;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener
{
    final Action parent;
    
    CancelClickListener(final Action parent) {
        this.parent = parent;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        dialogInterface.cancel();
    }
}
