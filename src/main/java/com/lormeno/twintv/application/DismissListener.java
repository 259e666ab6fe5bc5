/*
 * Does for dismissal what CancelHideListener does for cancelling: it re-posts hideControlsTask
 * with a 5 s delay and hideVolumeTask with a 10 s delay.
 */
package com.lormeno.twintv.application;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnDismissListener {
    final Player player;

    DismissListener(Player player) {
        this.player = player;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        player.pageLayout.postDelayed(player.hideControlsTask, 5000);
        player.pageLayout.postDelayed(player.hideVolumeTask, 10000);
    }
}
