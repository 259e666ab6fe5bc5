/*
 * Background task that logs a screen-open event for its activity's current screen entity, using
 * the pending screen-open trigger, and then clears that trigger so it is logged once.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.data2.async.AsyncTask2;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;

final class ScreenOpenTask extends AsyncTask2 {
    final AbstractSettingsActivity activity;

    ScreenOpenTask(final AbstractSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(final Object... args) {
        HandlerRegistry.getInstance().getLoggingHandlers()[0]
                .logScreenOpen(TwinTVBaseActivity.getScreenOpenTrigger(), activity.currentScreenEntity(), null, null);
        // With the trigger cleared, the next getScreenOpenTrigger call falls back to a fresh
        // APPLICATION_OPENED trigger.
        TwinTVBaseActivity.setScreenOpenTrigger(null, false);
        return null;
    }
}
