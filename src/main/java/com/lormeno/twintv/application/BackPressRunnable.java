package com.lormeno.twintv.application;

final class BackPressRunnable implements Runnable {
    final Player player;

    BackPressRunnable(Player player) {
        this.player = player;
    }

    @Override
    public final void run() {
        // The exit warning is on only for non-standalone during this back press, then set to match
        // standalone.
        player.setExitWarningEnabled(!player.playbackContext.isStandalone());
        player.onBackPressed();
        player.setExitWarningEnabled(player.playbackContext.isStandalone());
    }
}
