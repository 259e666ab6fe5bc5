package com.drataza.deviceadaptation;

import android.content.Context;

/**
 * Device adaptation table. It holds no device entries, so no device gets a recommended maximum
 * bitrate (-1) or a score (0).
 */
public class LVDeviceAdaptation {

    public static int getRecommendedMaxBitrate(Context context, boolean hardwareDecoder) {
        return -1;
    }

    public static int computeDeviceScore() {
        return 0;
    }
}
