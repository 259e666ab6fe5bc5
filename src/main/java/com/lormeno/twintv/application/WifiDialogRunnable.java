/*
 * Runnable that shows the Wi-Fi prompt unless the player is finishing. It offers Continue, which
 * moves the player to its next step, and Cancel, which reconnects. The dialog is built only once
 * and kept in player.wifiDialog, so later runs show the same instance again.
 */
package com.lormeno.twintv.application;

import android.app.AlertDialog;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.ui2.dialog.MessageDialog;

final class WifiDialogRunnable
          implements Runnable
{

          @Override
          public final void run()
          {
                    if(player.isFinishing())
                              return;
                    // When wifiDialog already exists, its buttons stay bound to the runnable that
                    // first built it.
                    if(player.wifiDialog == null)
                    {
                              AlertDialog.Builder builder = new AlertDialog.Builder(player);
                              builder.setMessage(Application.getString(TextKey.popupWifiDescription));
                              // Not cancellable, so one of the two buttons must be chosen.
                              builder.setCancelable(false);
                              builder.setPositiveButton(Application.getString(TextKey.popupWifiContinue), new WifiContinueListener(this));
                              builder.setNegativeButton(Application.getString(TextKey.popupWifiCancel), new WifiCancelListener(this));
                              player.wifiDialog = new MessageDialog(builder.create());
                              player.wifiDialog.setDialogTitle(Application.getString(TextKey.popupWifiTitle));
                              player.wifiDialog.setDialogIcon();
                    }
                    player.wifiDialog.showDialog(true);
          }

          final Player player;

          WifiDialogRunnable(Player player)
          {
                    this.player = player;
          }
}
