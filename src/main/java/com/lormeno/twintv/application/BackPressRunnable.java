package com.lormeno.twintv.application;

final class BackPressRunnable implements Runnable {
    final Player player;

    BackPressRunnable(Player player) {
        this.player = player;
    }

    @Override
    public final void run() {
        // The exit warning is on only for a clean context during this back press, then set to match
        // isDirty.
        player.setExitWarningEnabled(!player.playbackContext.isDirty());
        player.onBackPressed();
        player.setExitWarningEnabled(player.playbackContext.isDirty());
    }
}
