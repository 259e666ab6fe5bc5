/*
 * Declares analytics events for screens opening and closing, playback starting and stopping, and
 * named actions with parameters, each taking a Trigger.
 */
package com.lormeno.twintv.data2.contract;

import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data.entities.ScreenInfo;
import com.lormeno.twintv.data2.model.Trigger;

public interface AnalyticsLogger
{
    void logScreenOpen(Trigger trigger, ScreenInfo screenInfo, Entity content, Entity parameters);
    void logScreenClose(Trigger trigger, ScreenInfo screenInfo);

    void logPlayStart(Trigger trigger, Entity entity, int time);
    void logPlayStop(Trigger trigger, Entity entity);
    void logAction(Trigger trigger, String action, String[] param);
}
