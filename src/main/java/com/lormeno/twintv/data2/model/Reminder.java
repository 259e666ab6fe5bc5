package com.lormeno.twintv.data2.model;

import com.lormeno.twintv.data.entities.BaseItem;
import com.lormeno.twintv.data2.model.reference.ContentReference;

/**
 * The Class Reminder.
 */
public final class Reminder extends BaseItem {

  /** The program. */
  private ChannelEvent program;

  /** The lead time. */
  private int leadTime;

  /** The trail time. */
  private int trailTime;

  /**
   * Instantiates a new reminder.
   *
   * @param pe the pe
   * @param leadTime the lead time
   * @param trailTime the trail time
   */
  public Reminder(ChannelEvent pe, int leadTime, int trailTime) {
    // The id is REM followed by the current time in milliseconds.
    super("REM" + System.currentTimeMillis(), pe.getTitle());
    this.program = pe;
    this.leadTime = leadTime;
    this.trailTime = trailTime;
  }

  @Override
  public String getAlias() {
    return null;
  }

  @Override
  protected boolean isCancelled() {
    return false;
  }

  @Override
  public String getId() {
    String uniqueId = getUniqueId();
    return uniqueId != null ? "zw:reminders/" + uniqueId : null;
  }

  /**
   * Gets the state at the current time.
   *
   * @return the reminder state
   */
  public ReminderState getState() {
    // The current time is taken in seconds since the epoch and cast to int, so the event's start
    // and end times must be in seconds too.
    int currentTime = (int) (System.currentTimeMillis() / 1000);
    // In progress from start minus leadTime until the earlier of start plus trailTime and end.
    // With start 1000, end 1100, lead 60 and trail 300: time 939 is planned, 940 inprogress, 1100
    // completed.
    return
      currentTime < program.getStartTime() - leadTime
      ? ReminderState.planned
      : currentTime >= program.getStartTime() - leadTime && currentTime < Math.min(program.getStartTime() + trailTime, program.getEndTime())
      ? ReminderState.inprogress
      : ReminderState.completed;
  }

  public ChannelEvent getProgram() {
    return program;
  }

  public String getEventUri() {
    // The event's channel id is parsed as a content reference to get the channel key used in the
    // URI.
    String epgRef = new ContentReference(program.getChannel().getId()).getTarget().getId();
    return "zw:channels/" + epgRef + "/events/" + program.getUniqueId();
  }

  public int getLeadTime() {
    return leadTime;
  }

  public int getTrailTime() {
    return trailTime;
  }

}
