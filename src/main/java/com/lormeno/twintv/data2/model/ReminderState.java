/*
 * Reminder.getState picks one from lead time, trail time and program end.
 */
package com.lormeno.twintv.data2.model;

public enum ReminderState {
  planned,
  inprogress,
  completed
}
