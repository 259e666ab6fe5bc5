package com.lormeno.twintv.application;

import android.content.DialogInterface;

/**
 * Continue button of the Wi-Fi prompt; it only refreshes the player's back layout.
 */
final class WifiContinueListener
          implements android.content.DialogInterface.OnClickListener
{

          @Override
          public final void onClick(DialogInterface dialoginterface, int i)
          {
                    wifiDialog.player.updateBackLayout();
          }

          final WifiDialogRunnable wifiDialog;

          WifiContinueListener(WifiDialogRunnable wifidialogrunnable)
          {
                    wifiDialog = wifidialogrunnable;
          }
}
