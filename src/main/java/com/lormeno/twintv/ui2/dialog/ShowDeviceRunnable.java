/*
 * Posted runnable that adds a row for a newly connected device through the static addDevice
 * bridge, which also asks the manager to load that device.
 */
package com.lormeno.twintv.ui2.dialog;

import com.lormeno.twintv.data2.model.RemoteDevice;

final class ShowDeviceRunnable implements Runnable {

    final RemoteDeviceSelector owner;
    final RemoteDevice      device;

    ShowDeviceRunnable(RemoteDeviceSelector owner, RemoteDevice device) {
        super();
        this.owner = owner;
        this.device = device;
    }

    @Override
    public final void run() {
        RemoteDeviceSelector.addDevice(owner, device);
    }
}
