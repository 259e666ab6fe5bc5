// Stand-in for Google Analytics (com.google.android.gms:play-services-analytics), which no reachable
// registry serves: only the members GoogleLoggingHandler calls; it sends nothing over the network.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    public void enableExceptionReporting(boolean enable) {
    }

    public void setLanguage(String language) {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> params) {
    }
}
