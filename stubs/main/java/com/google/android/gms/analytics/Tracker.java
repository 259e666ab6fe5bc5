// Stand-in for Google Analytics (com.google.android.gms:play-services-analytics), which no reachable
// registry serves: only the members GoogleLoggingHandler calls; it sends nothing over the network but keeps
// each hit it is given, with the fields set on the tracker, in SENT (what Google's servers would receive).
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    public static final List<Map<String, String>> SENT = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private final Map<String, String> fields = new HashMap<>();

    public void enableExceptionReporting(boolean enable) {
    }

    public void setLanguage(String language) {
        fields.put("&ul", language);
    }

    public void setScreenName(String screenName) {
        fields.put("&cd", screenName);
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(fields);
        hit.putAll(params);
        SENT.add(hit);
    }
}
