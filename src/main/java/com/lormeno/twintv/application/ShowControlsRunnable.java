/*
 * Shows the volume bar and requests a page layout, cancels any pending hideControlsTask so the
 * controls stay up, then runs the player's pending checks.
 */
package com.lormeno.twintv.application;

import android.view.View;

final class ShowControlsRunnable implements Runnable {
    final Player player;

    ShowControlsRunnable(Player player) {
        this.player = player;
    }

    @Override
    public final void run() {
        player.volumeBar.setVisibility(View.VISIBLE);
        player.requestPageLayout();
        player.pageLayout.removeCallbacks(player.hideControlsTask);
        player.runPendingChecks();
    }
}
