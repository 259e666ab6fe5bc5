package com.lormeno.twintv.data2.model.remote;

/**
 * The play element of a remote device's state; RemoteDevice copies it.
 */
public final class PlayObject {

  public PlayObject(PlayObject other) {
  }
}
