/*
 * Posted to the UI thread by PlayerHideTimerTask, it hides the player's page_backToLive view by
 * setting it GONE, and does nothing when the layout lacks that view.
 */
package com.lormeno.twintv.application;

import android.view.View;

import com.lormeno.twintv.R;

final class PlayerBackToLiveHider implements Runnable
{
    
    final PlayerHideTimerTask task;
    
    PlayerBackToLiveHider(PlayerHideTimerTask task)
    {
        this.task = task;
    }
    
    public void run()
    {
        if (task.player.findViewById(R.id.page_backToLive) != null)
        {
            task.player.findViewById(R.id.page_backToLive).setVisibility(View.GONE);
        }
    }
}
