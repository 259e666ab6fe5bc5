/*
 * Cancel button of the Wi-Fi prompt: cancels the dialog, then posts player.reconnectTask to
 * player.uiHandler, the same reconnect path used after a network error or a cancelled pincode
 * dialog.
 */
package com.lormeno.twintv.application;

import android.content.DialogInterface;

final class WifiCancelListener
          implements android.content.DialogInterface.OnClickListener
{

          @Override
          public final void onClick(DialogInterface dialoginterface, int i)
          {
                    dialoginterface.cancel();
                    wifiDialog.player.uiHandler.post(wifiDialog.player.reconnectTask);
          }

          final WifiDialogRunnable wifiDialog;

          WifiCancelListener(WifiDialogRunnable wifidialogrunnable)
          {
                    wifiDialog = wifidialogrunnable;
          }
}
