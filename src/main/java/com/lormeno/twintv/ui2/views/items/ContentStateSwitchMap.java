/*
 * Lookup tables that turn a ReminderState or RecordingState ordinal into a small case number for
 * switch statements. A planned reminder maps to 1, and completed, inprogress and planned
 * recordings map to 1, 2 and 3.
 */
package com.lormeno.twintv.ui2.views.items;

import com.lormeno.twintv.data2.model.RecordingState;
import com.lormeno.twintv.data2.model.ReminderState;

final class ContentStateSwitchMap {
    static final int $SwitchMap$com$lormeno$twintv$data2$model$ReminderState[] = new int[ReminderState.values().length];
    static final int $SwitchMap$com$lormeno$twintv$data2$model$RecordingState[];

    static {
        // Each entry sits in its own try, so a constant that is absent at runtime only leaves its
        // slot at 0. States that are not listed also stay 0, which matches no case.
        try {
            $SwitchMap$com$lormeno$twintv$data2$model$ReminderState[ReminderState.planned.ordinal()] = 1;
        } catch (NoSuchFieldError nosuchfielderror) {
            // do nothing

        }
        $SwitchMap$com$lormeno$twintv$data2$model$RecordingState = new int[RecordingState.values().length];
        try {
            $SwitchMap$com$lormeno$twintv$data2$model$RecordingState[RecordingState.completed.ordinal()] = 1;
        } catch (NoSuchFieldError nosuchfielderror1) {
            // do nothing

        }
        try {
            $SwitchMap$com$lormeno$twintv$data2$model$RecordingState[RecordingState.inprogress.ordinal()] = 2;
        } catch (NoSuchFieldError nosuchfielderror2) {
            // do nothing

        }
        try {
            $SwitchMap$com$lormeno$twintv$data2$model$RecordingState[RecordingState.planned.ordinal()] = 3;
        } catch (NoSuchFieldError nosuchfielderror3) {
            // do nothing

        }
    }
}
