/*
 * Group entry for a channel map. BaseItem gets the id and a null second argument, while the title
 * is kept here and returned as the alias. The properties map and parental control are stored as
 * given.
 */
package com.lormeno.twintv.data2.model;

import com.lormeno.twintv.data.entities.BaseItem;

import java.util.Map;

public final class ChannelMapGroup extends BaseItem {
  private String title;
  private Map properties;
  private ParentalControl parentalControl;

  public ChannelMapGroup(String id, String title) {
    super(id, null);
    this.title = title;
  }

  public void setProperties(Map properties) {
    this.properties = properties;
  }

  public Map getProperties() {
    return properties;
  }

  public void setParentalControl(ParentalControl pc) {
    this.parentalControl = pc;
  }

  public ParentalControl getParentalControl() {
    return parentalControl;
  }

  @Override
  public String getAlias() {
    return this.title;
  }

  @Override
  protected boolean isCancelled() {
    return false;
  }

}
