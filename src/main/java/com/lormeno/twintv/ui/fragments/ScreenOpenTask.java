/*
 * Logs a screen open off the UI thread, using the activity's stored open trigger and the
 * fragment's ScreenInfo.
 */
package com.lormeno.twintv.ui.fragments;

import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data2.async.AsyncTask2;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;

final class ScreenOpenTask extends AsyncTask2 {
    
    final TwinTVBaseFragment fragment;

    ScreenOpenTask(final TwinTVBaseFragment fragment) {
        this.fragment = fragment;
    }
    
    @SuppressWarnings("synthetic-access")
    @Override
    protected final Object doInBackground(final Object[] params) {
        HandlerRegistry.getInstance().getLoggingHandlers()[0].logScreenOpen(TwinTVBaseActivity.getScreenOpenTrigger(), fragment.getScreenInfo(), null, null);
        // Clears the trigger that was just passed to logScreenOpen, right after the log call so
        // that it is read first.
        TwinTVBaseActivity.setScreenOpenTrigger(null, false);
        return null;
    }    
}
