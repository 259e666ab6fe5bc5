package com.lormeno.twintv.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data.entities.ScreenInfo;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.model.Trigger;
import com.lormeno.twintv.data2.model.TriggerType;
import com.lormeno.twintv.ui.layout.DisplayUtils;

/*
 * Base Fragment class defines a general onResume event handler
 * to perform logging on screen re-open, when a fragment is 
 * resumed.
 * A lastTrigger was stored when the fragment was minimised (onPause). 
 * 
 * The class also defines a static savedOrientation, which stores the
 * previous orientation value, so that the onPause/onResume event caused
 * by an orientation change does not trigger false logging events.
 */

public abstract class TwinTVBaseFragment extends Fragment {
    abstract ScreenInfo getScreenInfo();
    /**
     * Shared by all fragments. -1 means no orientation has been recorded yet.
     */
    static int savedOrientation = -1;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only the first fragment created records the orientation. Later ones keep the shared
        // value.
        if (savedOrientation == -1)
            savedOrientation = getResources().getConfiguration().orientation;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Screen opens are logged only on large screens. Elsewhere savedOrientation keeps the
        // value from onCreate.
        if (DisplayUtils.isLargeScreen()) {
            int currentOrientation = getResources().getConfiguration().orientation;
            if (savedOrientation == currentOrientation) {
                // Only log if the orientation has NOT changed.
                new ScreenOpenTask(this).executeOnPool();
            }            
            savedOrientation = currentOrientation;  // keep the orientation to check on onPause 
        }
        super.onResume();
    }
    
    @Override
    public void onPause() {
        super.onPause();     
        // Skipped when the orientation differs from the stored one, so a rotation logs no close.
        if (savedOrientation == getResources().getConfiguration().orientation) {
            Trigger currentLastTrigger;
            // With no trigger yet, the close is attributed to APPLICATION_CLOSED, and the next
            // open gets APPLICATION_OPENED.
            if (TwinTVBaseActivity.lastTrigger == null) {
                TwinTVBaseActivity.setTrigger(new Trigger(TriggerType.system, "APPLICATION_CLOSED"));
                currentLastTrigger = new Trigger(TriggerType.system, "APPLICATION_OPENED");
            } else {
                currentLastTrigger = TwinTVBaseActivity.lastTrigger;            
            }
            
            // Log the screen close against the current lastTrigger
            HandlerRegistry.getInstance().getLoggingHandlers()[0].logScreenClose(TwinTVBaseActivity.lastTrigger, getScreenInfo());
            
            // Stores the trigger that the next ScreenOpenTask uses for its open log.
            TwinTVBaseActivity.setScreenOpenTrigger(currentLastTrigger, true);           
        }
    }
}
