package com.lormeno.twintv.data2.model;

import com.lormeno.twintv.data.entities.BaseItem;

import java.util.Map;

/**
 * The Class CategoryGroup.
 */
public final class CategoryGroup extends BaseItem {

  /** The title. */
  private String title;

  /** The properties. */
  private Map properties;

  /** The parental control. */
  private ParentalControl parentalControl;

  /**
   * Instantiates a new category group.
   *
   * @param id the id
   * @param title the title
   */
  public CategoryGroup(String id, String title) {
    // The base item receives the id and null, so the title is reachable only through getAlias.
    super(id, null);
    this.title = title;
  }

  /**
   * Sets the properties.
   *
   * @param properties the new properties
   */
  public void setProperties(Map properties) {
    // The map is stored as given, not copied.
    this.properties = properties;
  }

  /**
   * Sets the parental control.
   *
   * @param pc the new parental control
   */
  public void setParentalControl(ParentalControl pc) {
    parentalControl = pc;
  }

  /**
   * Gets the parental control.
   *
   * @return the parental control
   */
  public ParentalControl getParentalControl() {
    return parentalControl;
  }

  /**
   * The title doubles as the alias.
   */
  @Override
  public String getAlias() {
    return title;
  }

  /**
   * A category group never reports itself cancelled.
   */
  @Override
  protected boolean isCancelled() {
    return false;
  }

}
