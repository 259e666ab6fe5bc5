package com.drataza.lvmediaplayer;

import android.os.Message;

/**
 * Runs the codec check in a background thread, without blocking the main thread.
 * When the check succeeds, message 11001 is sent to the player's event handler.
 */
final class CodecCheckThread extends Thread {

    public void start(LVMediaPlayer player) {
        this.player = player;
        
        super.start();
    }

    @Override
    public final void run() {
        if(player.processBeforePrepare()){
            if(player.eventHandler!=null){
                Message mess = player.eventHandler.obtainMessage(11001);
                player.eventHandler.sendMessage(mess);
            }
        }
    }
    private LVMediaPlayer player;
};
