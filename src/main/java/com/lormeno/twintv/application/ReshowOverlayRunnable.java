/*
 * While playback is not paused, hides the overlay: the title bar, the channel list, the playback
 * bar and, where it applies, the VOD time view. If a dialog is showing, it re-arms the hide tasks
 * instead. Either way it ends by reposting player.overlayTask to run next, and a paused player
 * does nothing.
 */
package com.lormeno.twintv.application;

import android.os.Build;
import android.view.View;

import com.lormeno.twintv.R;
import com.lormeno.twintv.data.core.AndroidUtilities;

final class ReshowOverlayRunnable implements Runnable {
    final Player player;

    ReshowOverlayRunnable(Player player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (!player.isPlaybackPaused) {
            if (!player.isFinishing()) {
                if (AndroidUtilities.getDialog() == null || !AndroidUtilities.getDialog().isShowing()) {
                    player.titleBar.setVisibility(View.INVISIBLE);
                    player.findViewById(R.id.page_channels).setVisibility(View.INVISIBLE);
                    player.playbackBar.setVisibility(View.INVISIBLE);
                    // The VOD time view is hidden for VOD and recordings, and also for any mode
                    // without catch-up items.
                    if (player.mode == PlaybackType.vod || player.mode == PlaybackType.recording || !player.hasCatchupItems) {
                        if (player.findViewById(R.id.page_time_vod) != null) {
                            player.findViewById(R.id.page_time_vod).setVisibility(View.INVISIBLE);
                        }
                    }
                    if (Build.VERSION.SDK_INT >= 16) {
                        TwinTVBaseActivity.isMenuSupported();
                    }
                } else {
                    player.pageLayout.postDelayed(player.hideControlsTask, 5000);
                    player.pageLayout.postDelayed(player.hideVolumeTask, 10000);
                }
            }
            // Removing before posting leaves a single queued overlayTask.
            player.pageLayout.removeCallbacks(player.overlayTask);
            player.pageLayout.post(player.overlayTask);
        }
    }
}
