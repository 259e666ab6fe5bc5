/*
 * When the dialog is cancelled, re-arms player.hideControlsTask 5 s later and
 * player.hideVolumeTask 10 s later on the page layout's queue.
 */
package com.lormeno.twintv.application;

import android.content.DialogInterface;

final class CancelHideListener implements DialogInterface.OnCancelListener {
    final Player player;

    CancelHideListener(Player player) {
        this.player = player;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        player.pageLayout.postDelayed(player.hideControlsTask, 5000);
        player.pageLayout.postDelayed(player.hideVolumeTask, 10000);
    }
}
