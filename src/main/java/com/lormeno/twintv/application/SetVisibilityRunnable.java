/*
 * Holds a visibility flag so that a posted task can later call player.updateSubtitleView with it.
 */
package com.lormeno.twintv.application;

final class SetVisibilityRunnable implements Runnable {
    final Player player;
    final boolean visible;

    SetVisibilityRunnable(Player player, boolean visible) {
        this.player = player;
        this.visible = visible;
    }

    @Override
    public final void run() {
        player.updateSubtitleView(visible);
    }
}
