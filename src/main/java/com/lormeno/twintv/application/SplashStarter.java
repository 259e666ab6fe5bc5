/*
 * When run, shows the network error through AndroidUtilities for the Splash activity given to the
 * constructor.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.data.core.AndroidUtilities;

/**
 * SplashStarter.java
 *
 */
final class SplashStarter implements Runnable {
    /**
     * Field splash.
     */
    final Splash splash;

    /**
     * Constructor SplashStarter.
     * @param splash
     */
    SplashStarter(Splash splash) {
        this.splash = splash;
    }

    @Override
    public final void run() {
        AndroidUtilities.showNetworkError(this.splash);
    }
}
