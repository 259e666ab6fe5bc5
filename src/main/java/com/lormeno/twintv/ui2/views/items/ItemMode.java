/*
 * Four item modes; ItemModeSwitchMap maps them to case numbers 1 to 4.
 */
package com.lormeno.twintv.ui2.views.items;

public enum ItemMode {
  normal,
  edit,
  create_edit,
  create_new
}
