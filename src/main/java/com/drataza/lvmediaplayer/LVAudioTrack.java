package com.drataza.lvmediaplayer;

/**
 * An audio track of the stream, as the native engine lists it.
 */
public class LVAudioTrack {
    String name;
    String language;
    boolean selected;

    public String getName() {
        return name;
    }

    public String getLanguage() {
        return language;
    }

    public boolean IsSelected() {
        return selected;
    }
}
