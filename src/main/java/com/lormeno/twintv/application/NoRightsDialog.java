/*
 * Runnable that mutes the player and tells the user they lack rights to an item, using the message
 * key given at construction with the item title filled in. The dialog cannot be cancelled; its OK
 * button goes back through NoRightsOkListener, and a neutral button appears only when the
 * SystemMessage.UiControl.title setting exists. Unlike the error dialogs, it is not stored on the
 * player.
 */
package com.lormeno.twintv.application;

import android.app.AlertDialog;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data.core.Settings2;
import com.lormeno.twintv.ui2.dialog.MessageDialog;

final class NoRightsDialog
          implements Runnable
{

          @Override
          public final void run()
          {
                    // Muting comes before the finishing check, so the sound goes off even when no
                    // dialog is shown.
                    player.setMuted(true);
                    if(player.isFinishing())
                              return;
                    AlertDialog.Builder builder = new AlertDialog.Builder(player);
                    String title;
                    // A null item gives an empty title, so format still receives its one argument.
                    if(item != null)
                              title = item.getTitle();
                    else
                              title = "";
                    builder.setMessage(String.format(Application.getString(message), new Object[] {
                              title
                    }));
                    builder.setCancelable(false);
                    builder.setPositiveButton(Application.getString(TextKey.popupNorightsOk), new NoRightsOkListener(this));
                    if(Settings2.getConfigValue("SystemMessage.UiControl.title", null) != null)
                              builder.setNeutralButton(Settings2.getConfigValue("SystemMessage.UiControl.title", ""), null);
                    MessageDialog messagedialog = new MessageDialog(builder.create());
                    messagedialog.setDialogTitle(Application.getString(TextKey.popupNorightsTitle));
                    messagedialog.setDialogIcon();
                    messagedialog.showDialog(true, (Settings2.getConfigValue("SystemMessage.UiControl.title", null) != null));
          }

          final com.lormeno.twintv.data.entities.TextKey message;
          final Player player;
          final com.lormeno.twintv.data.entities.Entity item;

          NoRightsDialog(Player player, com.lormeno.twintv.data.entities.TextKey textkey, com.lormeno.twintv.data.entities.Entity entity)
          {
                    this.player = player;
                    message = textkey;
                    item = entity;
          }
}
