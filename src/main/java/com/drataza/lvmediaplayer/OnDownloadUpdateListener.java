package com.drataza.lvmediaplayer;

import android.media.MediaPlayer;

/**
 * Told how far the download of a network stream has got.
 */
public interface OnDownloadUpdateListener {
    void onDownloadUpdate(MediaPlayer mp, int percent);
}
