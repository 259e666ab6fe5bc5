package com.lormeno.twintv.ui.views.components;

/**
 * Callback after a touch changes VerticalSeekBar's level; read it with getVolume.
 */
public interface VolumeListener {
    public void onVolumeChanged();
}
