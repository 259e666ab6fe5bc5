/*
 * UI-thread step for a disconnected device: it removes the first row tagged with it and drops it
 * from the shared list, then, if it was selected, selects the first remaining device and sets
 * autoSelected. With no device left the selection is kept as it was, but autoSelected is still
 * set.
 */
package com.lormeno.twintv.ui2.dialog;

import android.view.View;

import com.lormeno.twintv.data2.model.RemoteDevice;

final class RemoveDeviceRunnable implements Runnable {

    final RemoteDeviceSelector owner;
    final RemoteDevice      device;

    RemoveDeviceRunnable(RemoteDeviceSelector owner, RemoteDevice device) {
        super();
        this.owner = owner;
        this.device = device;
    }

    @Override
    public final void run() {
        for (int i = 0; i < owner.deviceList.getChildCount(); i++) {
            View view = owner.deviceList.getChildAt(i);
            if (view != null && device.equals(view.getTag())) {
                owner.deviceList.removeView(view);
                RemoteDeviceSelector.devices.remove(device);
                break;
            }
        }

        if (device.equals(RemoteDeviceSelector.currentDevice)) {
            if (RemoteDeviceSelector.devices.size() > 0) {
                owner.setCurrentDevice((RemoteDevice) RemoteDeviceSelector.devices.get(0));
            }
            RemoteDeviceSelector.autoSelected = true;
        }
    }
}
