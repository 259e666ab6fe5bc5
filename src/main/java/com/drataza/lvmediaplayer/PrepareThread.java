package com.drataza.lvmediaplayer;

import android.os.Message;

/**
 * Waits for the surface texture in a background thread, without blocking the main thread.
 * When it is ready, message 11002 is sent to the player's event handler.
 */
final class PrepareThread extends Thread{
    public void start(LVMediaPlayer player){
        this.player = player;

        super.start();
    }
    @Override
    public final void run() {
        if(player.waitForSurfaceTexture()){
            if(player.eventHandler!=null){
                Message mess = player.eventHandler.obtainMessage(11002);
                player.eventHandler.sendMessage(mess);
            }
        }
    }
    private LVMediaPlayer player;

};
