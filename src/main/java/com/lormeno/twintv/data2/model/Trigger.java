package com.lormeno.twintv.data2.model;

import com.lormeno.twintv.data.core.LanguageUtils;
import com.lormeno.twintv.data.entities.Entity;

import java.io.Serializable;

public final class Trigger implements Serializable {

  public Trigger(TriggerType type, String name) {
    this.type = type;
    this.name = name;
  }

  /**
   * The name comes from LanguageUtils.getEntityName for the given entity instead of being passed in.
   */
  public Trigger(TriggerType type, Entity entity) {
    this.type = type;
    this.name = LanguageUtils.getEntityName(entity);
  }

  public TriggerType type;

  public String name;

  @Override
  public String toString() {
    return "Trigger [type=" + type + ", name=" + name + "]";
  }

}
