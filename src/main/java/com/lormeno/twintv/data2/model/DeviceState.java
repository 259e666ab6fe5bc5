/*
 * Power state a RemoteDevice is constructed with; updateFrom never changes it.
 */
package com.lormeno.twintv.data2.model;

public enum DeviceState {
  on,
  off,
  standby
}
