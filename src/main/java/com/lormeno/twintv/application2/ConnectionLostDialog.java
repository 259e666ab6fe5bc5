/*
 * Runnable that builds and shows the connection-lost message over the remote screen. Its OK button
 * gets a ConnectionLostClickListener, which reaches the screen through this object's screen field.
 */
package com.lormeno.twintv.application2;

import android.app.AlertDialog;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.ui2.dialog.MessageDialog;

final class ConnectionLostDialog implements Runnable
{
    final RemoteScreen screen;

    ConnectionLostDialog(final RemoteScreen rcs)
    {
        screen = rcs;
    }

    public final void run()
    {
        final AlertDialog.Builder bld = new AlertDialog.Builder(screen);
        bld.setMessage(Application.getString(TextKey.errRCConnectionLost));
        // Back and outside taps do not close the dialog, so the user leaves only through the OK
        // handler.
        bld.setCancelable(false);
        bld.setPositiveButton(Application.getString(TextKey.genOk),
                new ConnectionLostClickListener(this));

        MessageDialog dialog = new MessageDialog(bld.create());
        dialog.setDialogTitle(Application.getString(TextKey.popupRCConnectionLost));
        dialog.setDialogIcon();
        dialog.showDialog(true);
    }
}
