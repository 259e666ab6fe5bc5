// Stand-in for Google Analytics (com.google.android.gms:play-services-analytics), which no reachable
// registry serves: only the members GoogleLoggingHandler calls; it sends nothing over the network.
package com.google.android.gms.analytics;

public interface Logger {

    void setLogLevel(int level);

    interface LogLevel {
        int VERBOSE = 0;
    }
}
