package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data2.model.Reminder;
import com.lormeno.twintv.data2.model.ReminderState;

import java.util.Comparator;

/**
 * Orders reminders by state ordinal first, then by a time key within the same state.
 */
final class ProgramOrderComparator implements Comparator {
    final DeviceHandler handler;

    ProgramOrderComparator(DeviceHandler owner) {
        handler = owner;
    }

    @Override
    public final int compare(Object reminder1, Object reminder2) {
        int stateVal = ((Reminder) reminder1).getState().ordinal() - ((Reminder) reminder2).getState().ordinal();
        if (stateVal == 0) {
            int r1;
            int r2;
            // In-progress keys are start seconds plus the reminder's trail time. All other keys are
            // start seconds minus the reminder's lead time. For example, start 1000 and lead 60
            // give key 940.
            if (((Reminder) reminder1).getState() == ((Reminder) reminder2).getState() && ((Reminder) reminder1).getState() == ReminderState.inprogress) {
                r1 = ((((Reminder) reminder1).getProgram().getStartTime() + ((Reminder) reminder1).getTrailTime()));
                r2 = ((((Reminder) reminder2).getProgram().getStartTime() + ((Reminder) reminder2).getTrailTime()));
            } else {
                r1 = ((((Reminder) reminder1).getProgram().getStartTime() - ((Reminder) reminder1).getLeadTime()));
                r2 = ((((Reminder) reminder2).getProgram().getStartTime() - ((Reminder) reminder2).getLeadTime()));
            }
            // Completed reminders are ordered newest first, all others oldest first
            if (((Reminder) reminder1).getState() == ((Reminder) reminder2).getState() && ((Reminder) reminder1).getState() == ReminderState.completed) {
                stateVal = r2 - r1;
            } else {
                stateVal = r1 - r2;
            }
        }
        return stateVal;
    }
}
