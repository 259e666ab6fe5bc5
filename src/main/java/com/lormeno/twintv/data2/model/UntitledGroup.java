/*
 * Group item with no id; the given type goes to BaseItem as the second argument, and the alias is
 * null.
 */
package com.lormeno.twintv.data2.model;

import com.lormeno.twintv.data.entities.BaseItem;

public final class UntitledGroup extends BaseItem {

  public UntitledGroup(String type) {
    super((String) null, type);
  }

  @Override
  public String getAlias() {
    return null;
  }

  @Override
  protected boolean isCancelled() {
    return false;
  }

}
