/*
 * Lists remote devices and offers scanning, starting, stopping and loading a device, sending it
 * RemoteKey presses or text, and managing RemoteDeviceListener registrations.
 */
package com.lormeno.twintv.data2.contract;

import com.lormeno.twintv.data2.model.RemoteDevice;

import java.util.List;

public interface RemoteDeviceManager
{
    List getRemoteDevices();

    void scan();
    void start();
    void stop();

    void load(RemoteDevice remoteDevice);

    void sendKey(RemoteDevice remoteDevice, RemoteKey key);
    void sendTextInput(RemoteDevice remoteDevice, String text);

    void addListener(RemoteDeviceListener listener);
    void removeListener(RemoteDeviceListener listener);
}
