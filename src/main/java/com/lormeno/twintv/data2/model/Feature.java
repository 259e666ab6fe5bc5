package com.lormeno.twintv.data2.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A feature of a given type that can hold sub-features. enabled starts false until setEnabled is
 * called.
 */
public final class Feature {
  private boolean enabled;
  
  private String name;
  
  private FeatureType featureType;
  
  private String condition;
  
  private List subFeatures;
  
  /**
   * Constructor
   * @param name 
   * @param featureType
   */
  public Feature(String name, FeatureType featureType) {
    this.name = name;
    this.featureType = featureType;
  }
  
  /**
   * Constructor
   * @param featureType
   */
  public Feature(FeatureType featureType) {
    // With this constructor the name stays null.
    this.featureType = featureType;    
  }
    
  
  /**
   * @return the name
   */
  public String getName() {
    return name;
  }
  
  /**
   * @return the FeatureType
   */
  public FeatureType getFeatureType() {
    return featureType;
  }


  /**
   * @return the enabled
   */
  public boolean isEnabled() {
    return enabled;
  }


  /**
   * @param _enabled the enabled to set
   */
  public void setEnabled(boolean _enabled) {
    this.enabled = _enabled;
  }


  /**
   * Set condition
   * @param condition
   */
  public void setCondition(String condition) {
    this.condition = condition;
  }
  
  /**
   * Get list sub features for composite feature
   * @return subfeatures
   */
  public List getSubFeatures() {
    // Null until the first addSubFeature call, so callers must expect null rather than an empty
    // list.
    return subFeatures;
  }
  
  /**
   * Add sub feature to the composite feature
   * @param feature
   */
  public void addSubFeature(Feature feature) {
    if (subFeatures == null) {
      subFeatures = new ArrayList();
    }
    subFeatures.add(feature);
  }
  
  @Override
  public String toString() {
    // Prints the type under the label featureName; name and sub-features are left out.
    return "Feature [featureName=" + featureType + ", enabled=" + enabled + 
        ", condition=" + condition + "]";
  }
  
}
