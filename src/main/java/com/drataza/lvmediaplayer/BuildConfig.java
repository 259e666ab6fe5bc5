package com.drataza.lvmediaplayer;

/**
 * Build flags of the SDK: a release build, so the verbose logs stay off.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
