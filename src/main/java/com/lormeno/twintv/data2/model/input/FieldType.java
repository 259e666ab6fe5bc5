package com.lormeno.twintv.data2.model.input;

/**
 * Keyboard a remote device asks for; the names are the textinput "mode" values.
 */
public enum FieldType {
  text,
  number,
  none
}
