/*
 * Counterpart of ReshowOverlayRunnable: unless the activity is finishing, it cancels the pending
 * overlayTask and shows the title bar and playback bar. Depending on the mode, it also shows the
 * channel list and the VOD time view, then runs the pending checks and requests another layout.
 */
package com.lormeno.twintv.application;

import android.os.Build;
import android.view.View;

import com.lormeno.twintv.R;

final class ShowOverlayRunnable implements Runnable {
    final Player player;

    ShowOverlayRunnable(Player player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (!player.isFinishing()) {
            player.pageLayout.removeCallbacks(player.overlayTask);
            View findViewById = player.findViewById(R.id.page_channels);
            View view = player.playbackBar;
            player.requestPageLayout();
            player.titleBar.setVisibility(View.VISIBLE);
            // The channel list appears only outside VOD and only when catch-up items exist.
            if (player.mode != PlaybackType.vod && player.hasCatchupItems) {
                findViewById.setVisibility(View.VISIBLE);
            }
            view.setVisibility(View.VISIBLE);
            if ((player.mode == PlaybackType.vod || player.mode == PlaybackType.recording) && player.findViewById(R.id.page_time_vod) != null) {
                player.findViewById(R.id.page_time_vod).setVisibility(View.VISIBLE);
            }
            if (Build.VERSION.SDK_INT >= 16) {
                TwinTVBaseActivity.isMenuSupported();
            }
            player.runPendingChecks();
            player.requestPageLayout();
        }
    }
}
