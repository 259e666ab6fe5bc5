/*
 * Acts on the pincode dialog once it is dismissed. Back or cancel makes the player reconnect.
 * Otherwise LoginThrottle checks the entered pin against the household label of the first
 * household handler, which is the value PincodeUpdateTask writes as the master pincode. A correct
 * pin moves the player to its next step, and a wrong one shows a toast and the exit dialog.
 */
package com.lormeno.twintv.application;

import android.content.DialogInterface;
import android.widget.Toast;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.ui.dialogs.PincodeDialog;

final class PincodeDismissListener
          implements android.content.DialogInterface.OnDismissListener
{

          @Override
          public final void onDismiss(DialogInterface dialoginterface)
          {
                    // Both flags are read from the dialog itself, so it must set them before it is
                    // dismissed.
                    if(dialog.backPressed || dialog.cancelled)
                    {
                              parent.player.uiHandler.post(parent.player.reconnectTask);
                              return;
                    }
                    if(parent.source.checkAttempt(dialog.pin, HandlerRegistry.getInstance().getHouseholdHandlers()[0].getHousehold().getLabel()))
                    {
                              // The accepted rating is not asked for again by the periodic check.
                              parent.player.itemType = 18;
                              parent.player.nextStep();
                              return;
                    } else
                    {
                              Toast.makeText(parent.player, Application.getString(TextKey.popupPincodeErrIncorrectPin), Toast.LENGTH_SHORT).show();
                              // A wrong pin gets no retry here; the user is sent to the exit
                              // dialog.
                              parent.player.showExitDialog();
                              return;
                    }
          }

          final PincodeDialog dialog;
          final PincodeDialogRunnable parent;

          PincodeDismissListener(PincodeDialogRunnable pincodedialogrunnable, PincodeDialog pincodedialog)
          {
                    parent = pincodedialogrunnable;
                    dialog = pincodedialog;
          }
}
