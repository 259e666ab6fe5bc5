/*
 * Shows a non-cancellable warning dialog with the given message and an OK button, replacing any
 * message dialog the player already holds; nothing is shown once the activity is finishing.
 */
package com.lormeno.twintv.application;

import android.app.AlertDialog;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.ui2.dialog.MessageDialog;

final class ErrorDialogRunnable implements Runnable {
    final String message;
    final Player player;

    ErrorDialogRunnable(Player player, String message) {
        this.player = player;
        this.message = message;
    }

    @Override
    public final void run() {
        if (!player.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(player);
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setPositiveButton(Application.getString(TextKey.genOk), new DialogClickListener(this));
            // Dismisses the previous dialog first, so only the one stored in player.messageDialog
            // stays on screen; the new dialog is kept there for the next replacement.
            if (player.messageDialog != null) {
                player.messageDialog.dismissDialog();
            }
            player.messageDialog = new MessageDialog(builder.create());
            player.messageDialog.setDialogTitle(Application.getString(TextKey.genWarning));
            player.messageDialog.setDialogIcon();
            player.messageDialog.showDialog(true);
        }
    }
}
