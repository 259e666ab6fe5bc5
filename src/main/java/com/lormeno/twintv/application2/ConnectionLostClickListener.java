/*
 * OK-button handler for the connection-lost dialog: it hides the soft keyboard, leaves the remote
 * screen as if Back were pressed, then cancels the dialog.
 */
package com.lormeno.twintv.application2;

import android.content.DialogInterface;

final class ConnectionLostClickListener implements DialogInterface.OnClickListener
{
    final ConnectionLostDialog owner;

    ConnectionLostClickListener(final ConnectionLostDialog dialog)
    {
        owner = dialog;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        owner.screen.toggleKeyboard(false);
        owner.screen.onBackPressed();
        dialog.cancel();
    }
}
