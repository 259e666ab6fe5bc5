package com.lormeno.twintv.ui.views.components;

/**
 * Receives the playback events of a TwinTVVideoView (implemented by Player).
 */
public interface TwinTVVideoViewListener {

    enum Level {
        info, warning, error
    }

    void onRooted();

    void onBitrateChanged(int bitrate);

    boolean onError(int what, int extra);

    void onInfo(int code, boolean completed);

    void onCompletion();

    void onVideoSizeChanged();

    void onMessage(Level level, String message);
}
