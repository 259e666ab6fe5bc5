/*
 * Receives each non-null device that the selector makes current.
 */
package com.lormeno.twintv.ui2.dialog;

import com.lormeno.twintv.data2.model.RemoteDevice;

public interface DeviceSelectionListener
{
    void onDeviceSelected(RemoteDevice device);
}
