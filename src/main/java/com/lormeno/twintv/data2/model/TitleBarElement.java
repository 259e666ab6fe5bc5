package com.lormeno.twintv.data2.model;

import com.lormeno.twintv.R;

/**
 * This enumeration lists all elements we can include into the titlebar
 *
 */
public enum TitleBarElement {

  CatalogTitle(R.layout.titlebarstyle_title),

  ScreenTitle(R.layout.titlebarstyle_title),

  Logo(R.layout.titlebarstyle_logo),

  /**
   * Bread crumb path
   */
  BreadCrumb(R.layout.titlebarstyle_title),

  DaySpinner(R.layout.titlebarstyle_dayspinner),

  CatalogSpinner(R.layout.titlebarstyle_catalogspinner),

  ChildCatalogSpinner(R.layout.titlebarstyle_childcatalogspinner);

  private int layoutId;

  /**
   * Each element carries an Android layout resource id. CatalogTitle, ScreenTitle and BreadCrumb
   * share the title layout.
   */
  private TitleBarElement(int layoutId) {
    this.layoutId = layoutId;
  }

  public int getLayoutId() {
    return layoutId;
  }


}
