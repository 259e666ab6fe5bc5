package com.lormeno.twintv.application;

/**
 * Simple enumeration like class specifying the type of video content.
 */
public enum PlaybackType
{
    /** Video-On-Demand player behaviour. */
    vod,
    /** Radio channel. */
    radio,
    /** Live directly from the headend. */
    tv_live,
    /** Category catchup*/
    tv_catchup,
    /** Category Rewind channel*/
    tv_restart,
    /** playback of a recording. */
    recording;

}
