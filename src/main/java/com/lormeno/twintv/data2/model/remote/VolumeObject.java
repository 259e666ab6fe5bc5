package com.lormeno.twintv.data2.model.remote;

/**
 * The volume element of a remote device's state. SnmpHandler does not read it, so RemoteDevice
 * only copies it.
 */
public final class VolumeObject {

  public VolumeObject(VolumeObject other) {
  }
}
