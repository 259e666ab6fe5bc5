/*
 * Four playback states: playing, paused, buffering and stopped.
 */
package com.drataza.lvmediaplayer;

enum PlayerState{
    PLAYING,PAUSED,
    BUFFERING,STOPPED
}
