/*
 * TimerTask whose run, called from the timer's thread, hands PlayerBackToLiveHider to the player's
 * UI thread, where views may be changed.
 */
package com.lormeno.twintv.application;

import java.util.TimerTask;

/* package */final class PlayerHideTimerTask extends TimerTask
{
    /* package */final Player player;
    
    /* package */PlayerHideTimerTask(Player player)
    {
        this.player = player;
    }
    
    /*
     * (non-Javadoc)
     * @see java.util.TimerTask#run()
     */
    @Override
    public void run()
    {
        player.runOnUiThread(new PlayerBackToLiveHider(this));
    }
}
