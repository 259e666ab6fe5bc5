package com.drataza;

import android.util.Log;

/**
 * Loads the player's native library once. When it cannot be loaded, the player's native parts
 * stay unloaded instead of failing the caller.
 */
public class NativeLibraryInfo {
    private static boolean loaded = false;

    public static synchronized boolean loadLibrary() {
        if (!loaded) {
            try {
                System.loadLibrary(getLibraryName());
                loaded = true;
            } catch (UnsatisfiedLinkError e) {
                Log.w("NativeLibraryInfo", "cannot load " + getLibraryName() + ": " + e.getMessage());
            }
        }
        return loaded;
    }

    public static boolean loadLibraries() {
        return loadLibrary();
    }

    public static boolean isLoaded() {
        return loaded;
    }

    public static String getLibraryName() {
        return "drataza_lvmediaplayer";
    }

    /**
     * The Amlogic video layer needs its own native renderer, which this build does not carry.
     */
    public static boolean isAmlogicSupported() {
        return false;
    }
}
