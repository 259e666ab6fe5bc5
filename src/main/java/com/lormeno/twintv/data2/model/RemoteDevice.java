/*
 * Another device on the network, keyed by its IP address: equals and hashCode look only at that
 * address, so a fresh report of the same device matches the stored one in a set or map. Reports
 * are merged into the stored instance through updateFrom, while the copy constructor builds a
 * separate snapshot. Name, type, power state and keep-alive time sit beside optional play, volume,
 * text input and service list parts.
 */
package com.lormeno.twintv.data2.model;

import com.lormeno.twintv.data2.model.remote.PlayObject;
import com.lormeno.twintv.data2.model.input.TextInput;
import com.lormeno.twintv.data2.model.remote.VolumeObject;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public final class RemoteDevice {

  private InetAddress ipAddress;
  private String type;
  private DeviceState state;
  private String name;
  private long lastKeepAlive;
  private List currentServiceList;
  private PlayObject playObject;
  private VolumeObject volumeObject;
  private TextInput textInput;

  public RemoteDevice(InetAddress ipAddress, String type, DeviceState state, String name, TextInput textInput, long keepalivetm) {
    this.ipAddress = ipAddress;
    this.type = type;
    this.state = state;
    this.name = name;
    this.currentServiceList = null;
    this.playObject = null;
    this.volumeObject = null;
    this.textInput = textInput;
    this.lastKeepAlive = keepalivetm;
  }

  /**
   * Holds only the address and the keep-alive time; every other field stays null, so getName falls
   * back to the host address.
   */
  public RemoteDevice(InetAddress ipAddress, long lastKeepAlive) {
    this.ipAddress = ipAddress;
    this.lastKeepAlive = lastKeepAlive;
  }

  public RemoteDevice(RemoteDevice other) {
    this.ipAddress = other.ipAddress;
    this.type = other.type;
    this.state = other.state;
    this.name = other.name;
    this.lastKeepAlive = other.lastKeepAlive;

    // The service list goes into a new ArrayList holding the same elements, and each non-null
    // nested object is built anew through its copy constructor instead of being shared.
    if (other.currentServiceList != null) {
      this.currentServiceList = new ArrayList(other.currentServiceList);
    }
    if (other.playObject != null) {
      this.playObject = new PlayObject(other.playObject);
    }
    if (other.volumeObject != null) {
      this.volumeObject = new VolumeObject(other.volumeObject);
    }
    if (other.textInput != null) {
      this.textInput = new TextInput(other.textInput);
    }
  }

  /**
   * @return the ipAddress
   */
  public InetAddress getIpAddress() {
    return ipAddress;
  }

  public String getName() {
    return name == null ? ipAddress.getHostAddress() : name;
  }

  public TextInput getTextInput() {
    return textInput;
  }

  /**
   * @return the lastKeepAlive
   */
  public long getLastKeepAlive() {
    return lastKeepAlive;
  }

  public void setLastKeepAlive(long lastKeepAlive) {
    this.lastKeepAlive = lastKeepAlive;
  }

  /**
   * Merge rules: a null argument is ignored. Name, type and service list are replaced only by
   * non-null values. Play and volume objects are taken only while this device has none. Text input
   * is taken when absent and otherwise merged. The keep-alive time is always overwritten, and the
   * state never is. The service list is shared by reference, unlike in the copy constructor.
   */
  public synchronized void updateFrom(RemoteDevice other) {
    if (other != null) {
      // This compares references, so any different object from other, null included, replaces the
      // address.
      if (this.ipAddress != other.ipAddress) {
        this.ipAddress = other.ipAddress;
      }
      if (other.name != null) {
        this.name = other.name;
      }
      if (other.type != null) {
        this.type = other.type;
      }
      if (other.currentServiceList != null) {
        this.currentServiceList = other.currentServiceList;
      }
      if (this.volumeObject == null) {
        this.volumeObject = other.volumeObject;
      }
      if (this.playObject == null) {
        this.playObject = other.playObject;
      }
      if (this.textInput == null) {
        this.textInput = other.textInput;
      } else {
        this.textInput.updateFrom(other.textInput);
      }
      this.lastKeepAlive = other.lastKeepAlive;
    }
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((ipAddress == null) ? 0 : ipAddress.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    RemoteDevice other = (RemoteDevice) obj;
    if (ipAddress == null) {
      if (other.ipAddress != null) {
        return false;
      }
    } else if (!ipAddress.equals(other.ipAddress)) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {
    return "RemoteDevice [ipAddress=" + ipAddress + ", type=" + type + ", state=" + state + ", name=" + name + ", currentServiceList="
        + currentServiceList + ", playObject=" + playObject + ", volumeObject=" + volumeObject + ", textInput=" + textInput + ", lastKeepALive="
        + lastKeepAlive + "]";
  }

}
