package com.lormeno.twintv.application;

import android.content.DialogInterface;

/**
 * Continue button of the Wi-Fi prompt; the player moves on to its next start-up step.
 */
final class WifiContinueListener
          implements android.content.DialogInterface.OnClickListener
{

          @Override
          public final void onClick(DialogInterface dialoginterface, int i)
          {
                    wifiDialog.player.nextStep();
          }

          final WifiDialogRunnable wifiDialog;

          WifiContinueListener(WifiDialogRunnable wifidialogrunnable)
          {
                    wifiDialog = wifidialogrunnable;
          }
}
