/*
 * Holds the shared directory name used for EPG files.
 */
package com.lormeno.twintv.data2.async;

public final class EpgConstants
{
    public static String directoryName = "EPG_FILES";

    public EpgConstants()
    {
    }
}
