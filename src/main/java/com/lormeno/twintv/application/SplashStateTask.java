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
    
    /**
     * Reads splash.state once and runs that state's step in the background. The result is always
     * null.
     */
    @Override
    protected Object doInBackground(Object[] arg0)
    {
        Splash.logStartup("Splash() start state=" + splashStartRunnable.splash.state);
        // States without a case here fall to the default and do nothing.
        switch (splashStartRunnable.splash.state)
        {
            case init:
                splashStartRunnable.splash.showSplashScreen();
                break;
            
            case iViewDataLoading:
                splashStartRunnable.splash.getDeviceInfo();
                // The screen-open event is logged only in iViewDataLoading, after getDeviceInfo
                // returns.
                Splash.logScreenOpen2(new Trigger(TriggerType.system, "APPLICATION_OPENED"), new ScreenInfo(null, "SplashScreen", null));
                break;
            
            case languageSelection:
                splashStartRunnable.splash.startLanguageSelection();
                break;
            
            case updateCheck:
                splashStartRunnable.splash.fetchUpdateProperties();
                break;
            
            case masterPincode:
                splashStartRunnable.splash.checkMasterPincode();
                break;
            
            case login:
                splashStartRunnable.splash.postStateUpdate();
                break;
            case dataLoading:
                splashStartRunnable.splash.showExitDialog();
                break;
            
            case playerInitialize:
                splashStartRunnable.splash.postInitialize();
                break;
            
            case finished:
                splashStartRunnable.splash.dismissSplash();
                break;
            
            default:
                break;
        }
        return null;
    }
}
