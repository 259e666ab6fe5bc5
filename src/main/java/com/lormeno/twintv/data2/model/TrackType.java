/*
 * Kind of media track; each Track holds one, given at construction.
 */
package com.lormeno.twintv.data2.model;

public enum TrackType {
    audio,
    video,
    subtitle,
    teletext
}
