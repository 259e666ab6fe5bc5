/*
 * Unless the activity is finishing, refreshes the progress bar and requeues overlayTask 50 ms
 * later, removing any pending copy first so it runs once.
 */
package com.lormeno.twintv.application;

final class ScheduleUpdateRunnable implements Runnable {
    final Player player;

    ScheduleUpdateRunnable(Player player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (!player.isFinishing()) {
            player.updateProgressBar();
            player.pageLayout.removeCallbacks(player.overlayTask);
            player.pageLayout.postDelayed(player.overlayTask, 50);
        }
    }
}
