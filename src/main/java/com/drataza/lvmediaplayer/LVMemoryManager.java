package com.drataza.lvmediaplayer;

import com.drataza.NativeLibraryInfo;

/**
 * 
 * Custom native memory manager of the QuickPlayer library.
 * It also brings the possibility to dump information 
 * regarding the memory in use.
 * 
 */
public class LVMemoryManager {
    private static boolean nativeLoaded = false;

    /**
     * Start the custom memory manager
     */
    public void start(String path) {
        native_start(path);
    }

    private final static native void native_start(String path);

    /**
     * Cleanup memory manager
     */
    public void cleanup() {
        native_cleanup();
    }

    private final static native void native_cleanup();

    /**
     * Dump the memory usage
     */
    public void dump() {
        native_dump();
    }

    private final static native void native_dump();

    /**
     * Get the current allocated memory size
     * 
     * @return the current memory allocated 
     */
    public int getCurrentAlloc() {
        return native_getCurrentAlloc();
    }

    private final static native int native_getCurrentAlloc();

    static {
        nativeLoaded = NativeLibraryInfo.isLoaded();
    }

}
