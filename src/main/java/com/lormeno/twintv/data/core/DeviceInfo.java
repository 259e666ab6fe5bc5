package com.lormeno.twintv.data.core;

/**
 * Facts about the device the app runs on.
 */
public final class DeviceInfo
{
    public static int getCoreCount()
    {
        return Runtime.getRuntime().availableProcessors();
    }
}
