/*
 * Remote-control keys that RemoteDeviceManager.sendKey can send, covering digits d0 to d9 and
 * colour, transport, navigation, volume and shortcut keys.
 */
package com.lormeno.twintv.data2.contract;

public enum RemoteKey
{
    d0, d1, d2, d3, d4, d5, d6, d7, d8, d9,
    red, green, blue, yellow,
    stop, playpause, ffwd, frwd, record, startover,
    exit, delete,
    back, up, down, left, right, ok,
    channelup, channeldown, volumeup, volumedown, mute,
    menu, info, option,
    vod, live, epg, mydvr,
    text, radio, fav, search, help, power
}
