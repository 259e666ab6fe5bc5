/*
 * Reacts to the playback seek bar by seeking to its value as a fraction, rerunning pending checks
 * and restarting the 5-second controls hide timer.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.ui.views.components.VolumeListener;

final class PlayerVolumeListener implements VolumeListener
{
    
    final Player player;
    
    PlayerVolumeListener(Player player)
    {
        this.player = player;
    }
    
    @Override
    public final void onVolumeChanged()
    {
        // Dividing by 10000.0 maps the bar value to a fraction: a value of 2500 gives 0.25.
        float percent = (float) (player.playbackSeekBar.getValue() / 10000.0);
        
        player.seekToProgress(percent);
        player.runPendingChecks();
        player.pageLayout.removeCallbacks(player.hideControlsTask);
        player.pageLayout.postDelayed(player.hideControlsTask, 5000);
    }
    
}
