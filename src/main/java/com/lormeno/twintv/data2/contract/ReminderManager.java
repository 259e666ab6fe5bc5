/*
 * Looks up reminders by event, builds one from a ChannelEvent with a lead time and a duration in
 * minutes, and adds or removes reminders.
 */
package com.lormeno.twintv.data2.contract;

import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data2.model.ChannelEvent;
import com.lormeno.twintv.data2.model.Reminder;

public interface ReminderManager
{
    Reminder getReminder(Event event);

    Reminder createReminder(ChannelEvent event, int minutesBefore,
                            int durationMin);
    void add(Reminder reminder);
    void remove(Reminder reminder);
}
