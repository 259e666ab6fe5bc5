/*
 * Gives each ItemMode ordinal a case number: normal 1, edit 2, create_edit 3, create_new 4.
 */
package com.lormeno.twintv.ui2.views.items;

/**
 * Enum switch map for {@link ItemMode}
 */
final class ItemModeSwitchMap {

  static final int[] $SwitchMap$com$lormeno$twintv$ui2$views$items$ItemMode = new int[ItemMode
      .values().length];

  static {
    // Each assignment has its own try, so a constant missing at runtime only leaves its slot at 0,
    // which matches no case.
    try {
      $SwitchMap$com$lormeno$twintv$ui2$views$items$ItemMode[ItemMode.normal.ordinal()] = 1;
    } catch (NoSuchFieldError ignore) {
    }
    try {
      $SwitchMap$com$lormeno$twintv$ui2$views$items$ItemMode[ItemMode.edit.ordinal()] = 2;
    } catch (NoSuchFieldError ignore) {
    }
    try {
      $SwitchMap$com$lormeno$twintv$ui2$views$items$ItemMode[ItemMode.create_edit.ordinal()] = 3;
    } catch (NoSuchFieldError ignore) {
    }
    try {
      $SwitchMap$com$lormeno$twintv$ui2$views$items$ItemMode[ItemMode.create_new.ordinal()] = 4;
    } catch (NoSuchFieldError ignore) {
    }
  }
}
