/*
 * Runnable that tells the user the pincode is locked, in a non-cancellable warning dialog whose
 * only button sends the player back through PincodeLockedOkListener. There is no finishing check,
 * so it runs even if the player is finishing, and the dialog is not stored on the player.
 */
package com.lormeno.twintv.application;

import android.app.AlertDialog;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.ui2.dialog.MessageDialog;

final class PincodeLockedDialog
          implements Runnable
{

          @Override
          public final void run()
          {
                    AlertDialog.Builder builder = new AlertDialog.Builder(player);
                    builder.setMessage(Application.getString(TextKey.popupPincodeErrLocked));
                    builder.setCancelable(false);
                    builder.setPositiveButton(Application.getString(TextKey.genOk), new PincodeLockedOkListener(this));
                    MessageDialog messagedialog = new MessageDialog(builder.create());
                    messagedialog.setDialogTitle(Application.getString(TextKey.genWarning));
                    messagedialog.setDialogIcon();
                    messagedialog.showDialog(true);
          }

          final Player player;

          PincodeLockedDialog(Player player)
          {
                    this.player = player;
          }
}
