/*
 * Audio, video, subtitle or teletext track with a language and a label; its index is set later
 * through setIndex and reads 0 until then.
 */
package com.lormeno.twintv.data2.model;

public final class Track {

  private String language, label;
  private int index;

  /**
   * @param language
   * @param label
   * @param type
   */
  public Track(String language, String label, TrackType type) {
    this.language = language;
    this.label = label;
    this.type = type;
  }

  private TrackType type;

  public String getLanguage() {
    return language;
  }

  public String getLabel() {
    return label;
  }

  public void setIndex(int index) {
    this.index = index;
  }

  public int getIndex() {
    return index;
  }

}
