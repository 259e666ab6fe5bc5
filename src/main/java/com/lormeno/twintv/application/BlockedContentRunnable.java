package com.lormeno.twintv.application;

import com.lormeno.twintv.data2.model.Trigger;
import com.lormeno.twintv.data2.model.TriggerType;

final class BlockedContentRunnable implements Runnable {

    final Player player;

    BlockedContentRunnable(Player player) {
        this.player = player;
    }

    @Override
    public final void run() {
        // Set before stopPlayback so later logging through Player.returnTarget carries this
        // trigger; nothing here resets it.
        com.lormeno.twintv.application.Player.returnTarget = new Trigger(TriggerType.system, "BLOCKED_CONTENT");
        player.stopPlayback(false);
    }
}
