/*
 * Reacts to the volume seek bar by setting the player volume from its value, then restarts the
 * timer that hides the volume control.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.ui.views.components.VolumeListener;

final class PlayerSeekListener implements VolumeListener
{
    
    final Player player;
    
    PlayerSeekListener(Player player)
    {
        this.player = player;
    }
    
    /*
     * (non-Javadoc)
     * @see com.lormeno.twintv.ui.views.components.VolumeListener#onVolumeChanged()
     */
    @Override
    public final void onVolumeChanged()
    {
        player.setVolumeLevel(player.volumeSeekBar.getVolume() / 100);
        player.pageLayout.removeCallbacks(player.hideVolumeTask);
        // Removing first keeps a single pending hide, 10 seconds after the latest change.
        player.pageLayout.postDelayed(player.hideVolumeTask, 10000);
        
    }
    
}
