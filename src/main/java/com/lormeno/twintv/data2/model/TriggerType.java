package com.lormeno.twintv.data2.model;

/**
 * The Enum TriggerType.
 */
public enum TriggerType {

  /** The ui. */
  ui,

  /** The key. */
  key,

  /** The content. */
  content,

  /** The system. */
  system;

}
