package com.lormeno.twintv.data2.model.remote;

/**
 * The volume element of a remote device's state; RemoteDevice copies it.
 */
public final class VolumeObject {

  public VolumeObject(VolumeObject other) {
  }
}
