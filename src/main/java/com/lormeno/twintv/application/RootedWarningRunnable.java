/*
 * Shows a non-cancellable error dialog with the rooted-device text, whose OK button posts the
 * reconnect task through RootedWarningClickListener.
 */
package com.lormeno.twintv.application;

import android.app.AlertDialog;

import com.lormeno.twintv.data.core.Settings2;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.ui2.dialog.MessageDialog;

final class RootedWarningRunnable implements Runnable {
    final Player player;

    RootedWarningRunnable(Player player2) {
        player = player2;
    }

    @Override
    public final void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(player);
        builder.setMessage(Application.getString(TextKey.androidErrRooted));
        builder.setCancelable(false);
        builder.setPositiveButton(Application.getString(TextKey.genOk), new RootedWarningClickListener(this));
        // When SystemMessage.UiControl.title is configured, a neutral button with that title is
        // added with no listener, and the same check is passed as showDialog's second argument.
        if (Settings2.getConfigValue("SystemMessage.UiControl.title", null) != null) {
            builder.setNeutralButton(Settings2.getConfigValue("SystemMessage.UiControl.title", ""), null);
        }
        MessageDialog messageDialog = new MessageDialog(builder.create());
        messageDialog.setDialogTitle(Application.getString(TextKey.genError));
        messageDialog.setDialogIcon();
        messageDialog.showDialog(true, Settings2.getConfigValue("SystemMessage.UiControl.title", null) != null);
    }
}
