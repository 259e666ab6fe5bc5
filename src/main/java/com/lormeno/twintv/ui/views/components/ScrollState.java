package com.lormeno.twintv.ui.views.components;

/**
 * Scroll modes of a list; FlingRunnable acts only when the mode is not none.
 */
public enum ScrollState {
  none, one, more;
}
