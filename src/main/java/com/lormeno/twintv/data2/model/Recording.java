package com.lormeno.twintv.data2.model;

import com.lormeno.twintv.data.entities.BaseItem;
import com.lormeno.twintv.data2.contract.ViewType;

/**
 * The Class Recording.
 */
public final class Recording extends BaseItem {

  /** The program. */
  private ChannelEvent program;

  /** The pad before. */
  private int padBefore;

  /** The pad after. */
  private int padAfter;

  /**
   * Instantiates a new recording.
   *
   * @param pe the pe
   */
  public Recording(ChannelEvent pe) {
    // The id is the current time in milliseconds as text, so two recordings created in the same
    // millisecond get the same id. A null event throws here.
    super(System.currentTimeMillis() + "", pe.getTitle());
    this.program = pe;
    // A new recording starts planned whatever the event times. stateAt computes its answer from
    // time and never changes this field.
    this.state = RecordingState.planned;
  }

  /**
   * Instantiates a new recording.
   *
   * @param pe the pe
   * @param padBefore the pad before
   * @param padAfter the pad after
   */
  public Recording(ChannelEvent pe, int padBefore, int padAfter) {
    super(System.currentTimeMillis() + "", pe.getTitle());
    this.program = pe;
    this.padBefore = padBefore;
    this.padAfter = padAfter;
    this.state = RecordingState.planned;
  }

  @Override
  public String getAlias() {
    return null;
  }

  @Override
  public ViewType getMediaType(Object parentId) {
    return ViewType.REC;
  }

  @Override
  protected boolean isCancelled() {
    return false;
  }

  /**
   * State at.
   *
   * @param currentTime the current time
   * @return the recording state
   */
  public RecordingState stateAt(long currentTime) {
    // Before start minus padBefore the recording is planned; from then until end plus padAfter it
    // is in progress; afterwards it is completed. With start 1000, end 2000 and pads of 60: time
    // 939 is planned, 940 inprogress, 2059 inprogress, 2060 completed.
    return
      currentTime < program.getStartTime() - padBefore
      ? RecordingState.planned
      : currentTime < program.getEndTime() + padAfter
      ? RecordingState.inprogress
      : RecordingState.completed;
  }

  /** The state. */
  private RecordingState state;

  /**
   * Sets the state.
   *
   * @param state the new state
   */
  public void setState(RecordingState state) {
    this.state = state;
  }

  /**
   * Gets the state.
   *
   * @return the state
   */
  public RecordingState getState() {
    return this.state;
  }

  public ChannelEvent getProgram() {
    return program;
  }

  public int getPadBefore() {
    return padBefore;
  }

  public int getPadAfter() {
    return padAfter;
  }

  /**
   * Gets the duration.
   *
   * @return the duration
   */
  public int getDuration() {
    return program.getDuration();
  }

  @Override
  public String getId() {
    String uniqueId = getUniqueId();
    // Null while the base has no unique id; otherwise the id is prefixed with zw:recordings/.
    return uniqueId != null ? "zw:recordings/" + uniqueId : null;
  }
}
