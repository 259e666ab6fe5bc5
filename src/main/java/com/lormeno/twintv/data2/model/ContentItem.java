package com.lormeno.twintv.data2.model;

import java.util.List;

/**
 * The Class ContentItem.
 */
public final class ContentItem {

  /** The children. */
  private List children;

  /** The identifier. */
  private String identifier;

  /** The title. */
  private String title;

  /** The description. */
  private String description;

  /** The summary. */
  private String summary;

  /** The label. */
  private String label;

  /** The is free. */
  private boolean isFree;

  /** The image url. */
  private String imageUrl;

  /** The sort order. */
  private int sortOrder;

  /** The changed. */
  private boolean changed = false;

  /**
   * Instantiates a new content item.
   *
   * @param id the id
   * @param title the title
   * @param description the description
   * @param synopsis the synopsis
   * @param label the label
   * @param free the free
   * @param imageUrl the image url
   * @param sortOrder the sort order
   */
  public ContentItem(
    String id,
    String title,
    String description,
    String synopsis,
    String label,
    boolean free,
    String imageUrl,
    int sortOrder
  ) {
    super();
    // Identity and text are fixed here. Only label, children and the changed flag can change
    // later, and changed starts false.
    this.identifier = id;
    this.title = title;
    this.description = description;
    this.summary = synopsis;
    this.label = label;
    this.isFree = free;
    this.imageUrl = imageUrl;
    this.sortOrder = sortOrder;
  }

  /**
   * Gets the token expiry, in seconds since the epoch.
   *
   * @return the token expiry
   */
  public int getTokenExpiry() {
    return sortOrder;
  }

  /**
   * Gets the label.
   *
   * @return the label
   */
  public String getLabel() {
    return label;
  }

  /**
   * Sets the label.
   *
   * @param label the new label (and set changed flag to true if it is a different one then the current one)
   */
  public void setLabel(String label) {
    // A null label or the same text is ignored. Only a real change sets the changed flag, which
    // stays set until clearChanged even if the label is later set back.
    if (label != null && !label.equals(this.label)) {
      this.label = label;
      this.changed = true;
    }
  }

  /**
   * Gets the household id.
   *
   * @return the household id
   */
  public String getHouseholdId() {
    return identifier;
  }

  /**
   * Gets the account name, the household's user name.
   *
   * @return the account name
   */
  public String getAccountName() {
    return description;
  }

  /**
   * Sets the children.
   *
   * @param children the new children
   */
  public void setChildren(List children) {
    // Stored as given, not copied. Null is allowed and returned as is.
    this.children = children;
  }

  /**
   * Gets the regions (communities) set as children.
   *
   * @return the children
   */
  public List getRegions() {
    return this.children;
  }

  /**
   * Checks if geo blocking is disabled for the household.
   *
   * @return true, if geo blocking is disabled
   */
  public boolean isGeoBlockingDisabled() {
    return isFree;
  }

  /**
   * Gets the token.
   *
   * @return the token
   */
  public String getToken() {
    return imageUrl;
  }

  /**
   * Clear changed.
   */
  public void clearChanged() {
    // Only this resets the flag; setLabel never clears it.
    changed = false;
  }

  /**
   * Checks if is changed.
   *
   * @return true, if is changed
   */
  public boolean isChanged() {
    return changed;
  }

}
