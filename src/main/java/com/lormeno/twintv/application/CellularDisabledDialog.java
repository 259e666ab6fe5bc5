/*
 * Runnable that warns that cellular use is disabled, unless the player activity is finishing. The
 * OK button does nothing beyond the dialog closing itself, and the second button opens the
 * settings screen through OpenSettingsListener; the dialog is kept in player.errorDialog.
 */
package com.lormeno.twintv.application;

import android.app.AlertDialog;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.ui2.dialog.MessageDialog;

final class CellularDisabledDialog
          implements Runnable
{

          @Override
          public final void run()
          {
                    // The finishing check keeps a dialog from being built on an activity that is
                    // going away.
                    if(player.isFinishing())
                              return;
                    AlertDialog.Builder builder = new AlertDialog.Builder(player);
                    builder.setMessage(Application.getString(TextKey.popupCellularDisabledDesc));
                    // Not cancellable, so the user has to pick one of the two buttons.
                    builder.setCancelable(false);
                    builder.setPositiveButton(Application.getString(TextKey.genOk), new NoOpClickListener(this));
                    builder.setNegativeButton((new StringBuilder()).append(Application.getString(TextKey.settingsTitle)).append("...").toString(), new OpenSettingsListener(this));
                    player.errorDialog = new MessageDialog(builder.create());
                    player.errorDialog.setDialogTitle(Application.getString(TextKey.genWarning));
                    player.errorDialog.setDialogIcon();
                    player.errorDialog.showDialog(true);
          }

          final Player player;

          CellularDisabledDialog(Player player)
          {
                    this.player = player;
          }
}
