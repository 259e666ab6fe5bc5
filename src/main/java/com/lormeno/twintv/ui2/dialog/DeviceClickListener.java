/*
 * Click handler for one device row: it makes that row's device the selector's current device,
 * which passes it to the selection listener if one was given, then dismisses the selector.
 */
package com.lormeno.twintv.ui2.dialog;

import android.view.View;

import com.lormeno.twintv.data2.model.RemoteDevice;

final class DeviceClickListener implements View.OnClickListener {

    final RemoteDeviceSelector owner;
    final RemoteDevice      device;

    DeviceClickListener(RemoteDeviceSelector owner, RemoteDevice device) {
        super();
        this.owner = owner;
        this.device = device;
    }

    @Override
    public final void onClick(View v) {
        owner.setCurrentDevice(device);
        owner.dismiss();
    }
}
