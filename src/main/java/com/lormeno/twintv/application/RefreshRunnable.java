/*
 * Posted task that refreshes the player's info text through updateInfoText.
 */
package com.lormeno.twintv.application;

final class RefreshRunnable implements Runnable {
    final Player player;

    RefreshRunnable(Player player) {
        this.player = player;
    }

    @Override
    public final void run() {
        player.updateInfoText();
    }
}
