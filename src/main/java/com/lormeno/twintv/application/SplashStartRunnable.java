/*
 * Starts a new SplashStateTask with executeOnPool to do the work for the splash's current state.
 */
package com.lormeno.twintv.application;

final class SplashStartRunnable implements Runnable
{
    
    final Splash splash;
    
    SplashStartRunnable(Splash splash)
    {
        this.splash = splash;
    }
    
    @Override
    public final void run()
    {
        new SplashStateTask(this).executeOnPool("");
    }
    
}
