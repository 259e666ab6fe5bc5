/*
 * Posted runnable that makes a newly connected device the selector's current device, notifying the
 * selection listener, on the handler's thread.
 */
package com.lormeno.twintv.ui2.dialog;

import com.lormeno.twintv.data2.model.RemoteDevice;

final class SelectDeviceRunnable implements Runnable {

    final RemoteDeviceSelector owner;
    final RemoteDevice      device;

    SelectDeviceRunnable(RemoteDeviceSelector owner, RemoteDevice device) {
        super();
        this.owner = owner;
        this.device = device;
    }

    @Override
    public final void run() {
        owner.setCurrentDevice(device);
    }
}
