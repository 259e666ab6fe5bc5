/*
 * Recording.stateAt picks one from the padded start and end times.
 */
package com.lormeno.twintv.data2.model;

public enum RecordingState {
  planned,
  inprogress,
  completed
}
