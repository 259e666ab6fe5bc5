/*
 * Parental control rule with an id, a name and two lists of communities, one blocked and one
 * allowed. When a list field is null, its getter creates an empty list and stores it, so callers
 * always get a list they can add to, and later reads see those additions. A setter may still store
 * null, and the next getter call replaces it with an empty list.
 */
package com.lormeno.twintv.data2.model;

import com.lormeno.twintv.data.entities.Community;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ParentalControl implements Serializable {

  private String id;
  private String name;

  private List blockedCommunities;
  private List allowedCommunities;

  /**
   * Constructor
   */
  public ParentalControl(String id, String name) {
    this.id = id;
    this.name = name;
  }

  /**
   * @return the id
   */
  public String getId() {
    return id;
  }

  /**
   * @return the blockedCommunities
   */
  public List getBlockedCommunities() {
    if (blockedCommunities == null) {
      blockedCommunities = new ArrayList();
    }
    return blockedCommunities;
  }

  /**
   * @param blockedCommunities the blockedCommunities to set
   */
  public void setBlockedCommunities(List blockedCommunities) {
    this.blockedCommunities = blockedCommunities;
  }

  /**
   * @return the allowedCommunities
   */
  public List getAllowedCommunities() {
    if (allowedCommunities == null) {
      allowedCommunities = new ArrayList();
    }
    return allowedCommunities;
  }

  /**
   * @param allowedCommunities the allowedCommunities to set
   */
  public void setAllowedCommunities(List allowedCommunities) {
    this.allowedCommunities = allowedCommunities;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("Name: " + name + " ");

    sb.append("BlockedCommunities[ ");
    // Reads the field rather than the getter, so printing never creates a list, and a list never
    // read or set shows as null.
    if (this.blockedCommunities != null) {
      for (Iterator i = blockedCommunities.iterator(); i.hasNext();) {
        // Every element must be a Community; any other type throws ClassCastException here.
        Community c = (Community) i.next();
        sb.append("[Name: " + c.getName() + "], ");
      }
    } else {
      sb.append("null");
    }
    sb.append("] ");

    sb.append("AllowedCommunities[ ");
    if (this.allowedCommunities != null) {
      for (Iterator i = allowedCommunities.iterator(); i.hasNext();) {
        Community c = (Community) i.next();
        sb.append("[Name: " + c.getName() + "], ");
      }
    } else {
      sb.append("null");
    }
    sb.append("] ");
    return sb.toString();
  }

}
