// Stand-in for Google Analytics (com.google.android.gms:play-services-analytics), which no reachable
// registry serves: only the members GoogleLoggingHandler calls; it sends nothing over the network.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    public Logger getLogger() {
        return new Logger() {
            public void setLogLevel(int level) {
            }
        };
    }

    public void setLocalDispatchPeriod(int seconds) {
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
