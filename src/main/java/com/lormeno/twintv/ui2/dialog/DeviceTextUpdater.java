/*
 * UI-thread runnable that sets the text of the device row at a given child index to a device's
 * name; the index is captured when posted and is not looked up again.
 */
package com.lormeno.twintv.ui2.dialog;

import android.widget.TextView;

import com.lormeno.twintv.data2.model.RemoteDevice;

final class DeviceTextUpdater implements Runnable {

    final RemoteDeviceSelector owner;
    final int               index;
    final RemoteDevice      device;

    DeviceTextUpdater(RemoteDeviceSelector owner, int index, RemoteDevice device) {
        super();
        this.owner = owner;
        this.index = index;
        this.device = device;
    }

    @Override
    public final void run() {
        ((TextView)owner.deviceList.getChildAt(index)).setText(device.getName());
    }
}
