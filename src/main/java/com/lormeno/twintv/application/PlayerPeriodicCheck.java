package com.lormeno.twintv.application;

import com.lormeno.twintv.data.entities.Entity;

/**
 * Periodic check on the current status of the player
 */
final class PlayerPeriodicCheck implements Runnable
{
    
    final Player player;
    
    PlayerPeriodicCheck(Player player)
    {
        this.player = player;
    }
    
    /**
     * Rights checks and position saves run only while seeking. Pending checks run whenever paused2
     * is false.
     */
    public final void run()
    {
        if (player.seeking)
        {
            Entity newItem = player.getCurrentItem();
            long now = System.currentTimeMillis();
            // Only check if:
            // * The current item changed
            // * A minute passed since last check
            if ((newItem != player.currentItem) || (now > player.lastRightsCheck + 1000l * 60))
            {
                // The item is compared by reference. The interval is 1000 × 60 = 60 000 ms.
                player.state = PlayerStep.rightsCheck;
                player.showExitDialog();
                player.lastRightsCheck = now;
                player.currentItem = newItem;
            }
            
            // Save PlayBack position every 5 minutes
            if (now > player.lastSaveTime + 300000)
            {
                // 300 000 ms is 5 minutes. The time is stored before saving.
                player.lastSaveTime = now;
                player.savePlaybackPosition();
            }
        }
        
        if (!player.paused2)
        {
            player.runPendingChecks();
        }
    }
    
}
