/*
 * OK-button listener of the rooted-device warning; it posts the player's reconnectTask to the UI
 * handler, so reconnecting waits for this click.
 */
package com.lormeno.twintv.application;

import android.content.DialogInterface;

final class RootedWarningClickListener implements DialogInterface.OnClickListener {
    final RootedWarningRunnable owner;

    RootedWarningClickListener(RootedWarningRunnable rootedWarningRunnable) {
        owner = rootedWarningRunnable;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        owner.player.uiHandler.post(owner.player.reconnectTask);
    }
}
