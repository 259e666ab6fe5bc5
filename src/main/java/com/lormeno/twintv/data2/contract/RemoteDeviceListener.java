/*
 * Callbacks for remote devices being found, lost, connected and disconnected, registered through
 * RemoteDeviceManager.addListener.
 */
package com.lormeno.twintv.data2.contract;

import com.lormeno.twintv.data2.model.RemoteDevice;

public interface RemoteDeviceListener
{
    public void onDeviceFound(RemoteDevice remoteDevice);
    public void onDeviceLost(RemoteDevice remoteDevice);
    public void onDeviceConnected(RemoteDevice remoteDevice);
    public void onDeviceDisconnected(RemoteDevice remoteDevice);
}
