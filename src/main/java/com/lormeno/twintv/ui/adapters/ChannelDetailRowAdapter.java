package com.lormeno.twintv.ui.adapters;

/**
 * The calls every activity makes when it pauses and resumes; both do nothing.
 */
public final class ChannelDetailRowAdapter {

    public static void pauseAll() {
    }

    public static void resumeAll() {
    }
}
