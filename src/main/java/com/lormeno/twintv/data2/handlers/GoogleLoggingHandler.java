/*
 * Sends screen views and channel playback events to Google Analytics through one lazily created,
 * shared tracker. The private constructor reads the tracking id from config, sets verbose library
 * logging and a 120-second local dispatch period, and then creates the tracker. Each log method
 * checks that tracker first, so if setup failed before the tracker existed, calls return without
 * sending. Screen close, playback stop and generic actions send nothing.
 */
package com.lormeno.twintv.data2.handlers;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data.entities.ScreenInfo;
import com.lormeno.twintv.data.entities.UserSession;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.core.Settings2;
import com.lormeno.twintv.data2.contract.AnalyticsLogger;
import com.lormeno.twintv.data2.model.Trigger;

public class GoogleLoggingHandler implements AnalyticsLogger {
    /**
     * singleton instance
     */
    private static GoogleLoggingHandler instance = null;

    /**
     * The GoogleAnalyticsTracker tracking object
     */
    private static Tracker tracker = null;

    /**
     * GoogleAnalytics object for dispatching parameters
     */
    private static GoogleAnalytics analytics = null;

    /**
     * Return the single shared instance
     *
     * @return the instance
     */
    public static synchronized GoogleLoggingHandler getInstance() {
        // The class lock makes concurrent first calls build exactly one handler, and with it
        // exactly one tracker setup.
        if (GoogleLoggingHandler.instance == null) {
            GoogleLoggingHandler.instance = new GoogleLoggingHandler();
        }
        return GoogleLoggingHandler.instance;
    }

    /**
     * Default constructor
     */
    private GoogleLoggingHandler() {
        try {
            // The default tracking id applies only when the config key is absent.
            String trackingId = Settings2.getConfigValue("LoggingInterface.tracking_id", "UA-00000000-0");
            GoogleLoggingHandler.analytics = GoogleAnalytics.getInstance(AndroidUtilities.getContext());
            GoogleLoggingHandler.analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
            // setLocalDispatchPeriod takes seconds, so queued hits are sent every 120 seconds
            // rather than one at a time.
            GoogleLoggingHandler.analytics.setLocalDispatchPeriod(2 * 60);

            GoogleLoggingHandler.tracker = GoogleLoggingHandler.analytics.newTracker(trackingId);
            GoogleLoggingHandler.tracker.enableExceptionReporting(true);
        } catch (Throwable e) {
            // A failure before newTracker returns leaves tracker null, which the log methods treat
            // as analytics being off.
            e.printStackTrace();
        }
    }

    @Override
    public void logScreenOpen(Trigger trigger, ScreenInfo screenInfo, Entity catalog, Entity children) {
        if (GoogleLoggingHandler.tracker != null) {
            // Language and screen name are set on the tracker itself, so they also apply to later
            // hits from it, including playback events.
            GoogleLoggingHandler.tracker.setLanguage(UserSession.getInstance().getCustomer().getLanguage());
            GoogleLoggingHandler.tracker.setScreenName(screenInfo.getScreenClass());
            GoogleLoggingHandler.tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }

    @Override
    public void logScreenClose(Trigger trigger, ScreenInfo screenInfo) {

    }

    @Override
    public void logPlayStart(Trigger trigger, Entity entity, int positionInSeconds) {
        // Only Channel entities are logged; for example, a channel started at 90 seconds sends
        // category Playback, action Watch, its alias as label, and value 90.
        if (GoogleLoggingHandler.tracker != null && entity instanceof Channel) {
            GoogleLoggingHandler.tracker.send(new HitBuilders.EventBuilder().setCategory("Playback").setAction("Watch").setLabel(entity.getAlias())
                    .setValue(positionInSeconds).build());
        }
    }

    @Override
    public void logPlayStop(Trigger trigger, Entity channel) {

    }

    @Override
    public void logAction(Trigger trigger, String action, String[] parameters) {
        // no implementation
    }
}
