/*
 * One entry of a title bar: which TitleBarElement to show, whose getLayoutId gives its layout, and
 * whether it is visible.
 */
package com.lormeno.twintv.data2.model;

import java.io.Serializable;

public final class TitleBarItem implements Serializable {

  public TitleBarItem(String name, TitleBarElement element, boolean visible) {
    this.name = name;
    this.element = element;
    this.visible = visible;
  }

  private String name;

  private TitleBarElement element;

  private boolean visible;

  /**
   * @return the element
   */
  public TitleBarElement getElement() {
    return element;
  }

  /**
   * @return the visible
   */
  public boolean isVisible() {
    return visible;
  }

}
