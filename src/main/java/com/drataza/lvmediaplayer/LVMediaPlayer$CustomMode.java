/*
 * Public constants: integer mode values DEFAULT, ALTERNATE and LOW, and string keys naming player
 * library parameters.
 */
package com.drataza.lvmediaplayer;

public class LVMediaPlayer$CustomMode {
        public static final int DEFAULT = 0;
        public static final int ALTERNATE = 1;
        public static final int LOW = 1;
        //////////////////////////////////////////////
        // PARAMETERS FOR THE QUICKPLAYER LIBRARY
        public static final String API_MODE_FOR_HLS_LIVESEEK = "APIModeForHLSLiveSeek";
        public static final String ADAPTIVE_BITRATE_SENSITIVITY = "AdaptiveBitrateSensitivity";
    }
