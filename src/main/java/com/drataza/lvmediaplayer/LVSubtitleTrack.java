package com.drataza.lvmediaplayer;

/**
 * A subtitle track of the stream, as the native engine lists it.
 */
public class LVSubtitleTrack {
    String name;
    String language;
    int subtitleType;

    public String getName() {
        return name;
    }

    public String getLanguage() {
        return language;
    }

    public int getSubtitleType() {
        return subtitleType;
    }
}
