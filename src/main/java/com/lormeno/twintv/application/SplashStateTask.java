/*
 * Performs one step of the splash start-up in doInBackground, chosen by the splash's current
 * state. Each listed state maps to one Splash call: image loader setup, view handler creation, the
 * language, update, master PIN and login checks, the data loading exit dialog, player setup, or
 * opening the start screen. This method assigns no new state itself and always returns null.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.data.entities.ScreenInfo;
import com.lormeno.twintv.data2.async.AsyncTask2;
import com.lormeno.twintv.data2.model.Trigger;
import com.lormeno.twintv.data2.model.TriggerType;

/**
 * Runs the work of the current splash state in the background.
 */
final class SplashStateTask extends AsyncTask2
{
    
    final SplashStartRunnable splashStartRunnable;
    
    SplashStateTask(SplashStartRunnable splashStartRunnable)
    {
        this.splashStartRunnable = splashStartRunnable;
    }
    
    @Override
    protected Object doInBackground(Object[] arg0)
    {
        // Logs the state before dispatching, so the startup log shows which step ran.
        Splash.logStartup("Splash() start state=" + splashStartRunnable.splash.state);
        switch (splashStartRunnable.splash.state)
        {
            case init:
                Splash.initializeImageLoader(splashStartRunnable.splash);
                break;
            
            case iViewDataLoading:
                Splash.createViewHandler(splashStartRunnable.splash);
                // The screen-open event is logged only in iViewDataLoading, once the view handler
                // exists.
                Splash.logScreenOpen(new Trigger(TriggerType.system, "APPLICATION_OPENED"), new ScreenInfo(null, "SplashScreen", null));
                break;
            
            case languageSelection:
                Splash.checkLanguage(splashStartRunnable.splash);
                break;
            
            case updateCheck:
                Splash.checkForUpdate(splashStartRunnable.splash);
                break;
            
            case masterPincode:
                Splash.checkMasterPin(splashStartRunnable.splash);
                break;
            
            case login:
                Splash.checkLogin(splashStartRunnable.splash);
                break;
            case dataLoading:
                splashStartRunnable.splash.showExitDialog();
                break;
            
            case playerInitialize:
                splashStartRunnable.splash.postInitialize();
                break;
            
            case finished:
                Splash.openStartScreen(splashStartRunnable.splash);
                break;
            
            // Any state without a case does nothing, and the task still completes with null.
            default:
                break;
        }
        return null;
    }
}
