/*
 * Runnable that shows a non-cancellable network error dialog, unless the player is finishing, and
 * stores it in player.errorDialog. OK posts the player's reconnect task through
 * NetworkErrorOkListener. A neutral button is added only when the SystemMessage.UiControl.title
 * setting exists, and showDialog is told whether that button is there.
 */
package com.lormeno.twintv.application;

import android.app.AlertDialog;

import com.lormeno.twintv.R;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.core.Settings2;
import com.lormeno.twintv.ui2.dialog.MessageDialog;

final class NetworkErrorDialog
          implements Runnable
{

          @Override
          public final void run()
          {
                    if(player.isFinishing())
                              return;
                    // Built on the activity from AndroidUtilities.getActivity() rather than on
                    // player, unlike CellularDisabledDialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(AndroidUtilities.getActivity());
                    builder.setMessage(Application.getString(TextKey.errNetworkProblems));
                    builder.setCancelable(false);
                    builder.setPositiveButton(Application.getString(TextKey.genOk), new NetworkErrorOkListener(this));
                    if(Settings2.getConfigValue("SystemMessage.UiControl.title", null) != null)
                              builder.setNeutralButton(Settings2.getConfigValue("SystemMessage.UiControl.title", ""), null);
                    builder.setTitle(Application.getString(TextKey.genError));
                    builder.setIcon(R.drawable.icon);
                    player.errorDialog = new MessageDialog(builder.create());
                    player.errorDialog.setDialogIcon();
                    player.errorDialog.showDialog(true, Settings2.getConfigValue("SystemMessage.UiControl.title", null) != null);
          }

          final Player player;

          NetworkErrorDialog(Player player)
          {
                    this.player = player;
          }
}
