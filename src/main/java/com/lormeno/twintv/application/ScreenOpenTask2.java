package com.lormeno.twintv.application;

import com.lormeno.twintv.data.entities.ScreenInfo;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.async.AsyncTask2;

/**
 * This class is an AsyncTask which is started when a visible view is opened.
 * It logs the opening of the screen and resets the screen open trigger.
 *
 */
final class ScreenOpenTask2 extends AsyncTask2 {
    /**
     * Field activity.
     */
    final TwinTVBaseActivity activity;

    /**
     * Constructor for ScreenOpenTask2.
     * @param twinTVBaseActivity TwinTVBaseActivity
     */
    ScreenOpenTask2(final TwinTVBaseActivity twinTVBaseActivity) {
        this.activity = twinTVBaseActivity;
    }

    /**
     * Uses only the first logging handler. With a screen state, its section, root and leaf are
     * logged. Without one, only MenuMore logs a fixed screen info, and other activities log
     * nothing. The trigger is cleared in every case.
     */
    @Override
    protected Object doInBackground(final Object... params) {
        if (this.activity.getScreenState() != null) {
            HandlerRegistry.getInstance().getLoggingHandlers()[0].logScreenOpen(TwinTVBaseActivity.getScreenOpenTrigger(),
                    this.activity.getScreenState().getSection(), this.activity.getScreenState().getRootNode(),
                    this.activity.getScreenState().getLeafNode());
        } else {
            if (this.activity instanceof MenuMore) {
                HandlerRegistry.getInstance().getLoggingHandlers()[0].logScreenOpen(TwinTVBaseActivity.getScreenOpenTrigger(),
                        new ScreenInfo(null, "MenuMore", null), null, null);
            }
        }
        //reset screen open trigger after logging the trigger
        TwinTVBaseActivity.setScreenOpenTrigger(null, false);

        return null;
    }
}
