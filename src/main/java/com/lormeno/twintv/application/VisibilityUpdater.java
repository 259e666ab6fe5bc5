/*
 * UI pass that reschedules itself through player.stopTask. When muted, it covers the video with
 * player.blackScreen sized to the video, and otherwise removes that cover. While the title bar is
 * shown, it refreshes the info, the progress and the action menu. The delay is 5 s, or 1 s while
 * the playback bar is visible and either progress reports false or VOD or recording playback shows
 * page_playbackbar.
 */
package com.lormeno.twintv.application;

import android.view.View;
import android.view.ViewGroup;

import com.lormeno.twintv.R;
import com.lormeno.twintv.data.entities.Entity;

final class VisibilityUpdater implements Runnable {
    final Player player;

    VisibilityUpdater(Player player) {
        this.player = player;
    }

    @Override
    public final void run() {
        String str;
        boolean z;
        StringBuilder append = new StringBuilder("application.Player.visibility2: set : ");
        if (player.muted || !player.videoView.isPlaying()) {
            str = "invisible";
        } else {
            str = "visible";
        }
        String str2 = append.append(str).toString();
        // z records whether the video view is attached. A visible title bar overrides it with
        // updateProgressBar's result.
        ViewGroup viewGroup = (ViewGroup) player.videoView.getParent();
        if (viewGroup != null) {
            if (player.muted) {
                // Removing before adding keeps a single black screen and lets its size follow the
                // video's current size.
                viewGroup.removeView(player.blackScreen);
                player.blackScreen.setLayoutParams(new ViewGroup.LayoutParams(player.videoView.getWidth(), player.videoView.getHeight()));
                viewGroup.addView(player.blackScreen);
            } else if (viewGroup.indexOfChild(player.blackScreen) >= 0) {
                viewGroup.removeView(player.blackScreen);
            }
            z = true;
        } else {
            z = false;
        }
        if (player.titleBar.getVisibility() == View.VISIBLE) {
            new VisibilityUpdateTask(this).executeOnMain(new Entity[]{player.getCurrentItem()});
            z = player.updateProgressBar();
            player.updateActionMenuVisibility();
       }
        // Example: playback bar visible, updateProgressBar returns true and mode tv_live gives
        // 5000 ms; the same with mode vod and page_playbackbar visible gives 1000 ms.
        int delayMillis = 5000;
        if (player.playbackBar.getVisibility() == View.VISIBLE) {
            if (!z) {
                delayMillis = 1000;
            }
            if (z && (player.mode == PlaybackType.vod || player.mode == PlaybackType.recording) && player.findViewById(R.id.page_playbackbar).getVisibility() == View.VISIBLE) {
                delayMillis = 1000;
            }
        }
        player.uiHandler.removeCallbacks(player.stopTask);
        player.uiHandler.postDelayed(player.stopTask, (long) delayMillis);
    }
}
