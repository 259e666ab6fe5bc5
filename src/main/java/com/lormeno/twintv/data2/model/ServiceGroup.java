/*
 * Service group item. BaseItem gets the id and a null second argument, and the title serves as the
 * alias. Properties and parental control are stored as given, and isCancelled always reports
 * false.
 */
package com.lormeno.twintv.data2.model;

import com.lormeno.twintv.data.entities.BaseItem;

import java.util.Map;

public final class ServiceGroup extends BaseItem {
  private String title;
  private Map properties;
  private ParentalControl parentalControl;

  public ServiceGroup(String id, String title) {
    super(id, null);
    this.title = title;
  }

  public void setProperties(Map properties) {
    this.properties = properties;
  }

  public void setParentalControl(ParentalControl pc) {
    parentalControl = pc;
  }

  public ParentalControl getParentalControl() {
    return parentalControl;
  }

  @Override
  public String getAlias() {
    return title;
  }

  @Override
  protected boolean isCancelled() {
    return false;
  }
}
