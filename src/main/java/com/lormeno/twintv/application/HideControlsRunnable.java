/*
 * Hides the volume bar and re-arms player.hideControlsTask 5 s later; removing the pending
 * callback first keeps only one copy queued.
 */
package com.lormeno.twintv.application;

import android.view.View;

final class HideControlsRunnable implements Runnable {
    final Player player;

    HideControlsRunnable(Player player) {
        this.player = player;
    }

    @Override
    public final void run() {
        player.volumeBar.setVisibility(View.INVISIBLE);
        player.pageLayout.removeCallbacks(player.hideControlsTask);
        player.pageLayout.postDelayed(player.hideControlsTask, 5000);
    }
}
