/*
 * In the background, logs play stop for the entity with the trigger held in Player.returnTarget,
 * then tells the first licensing handler to stop playback. A ServiceException from the licensing
 * call is only printed, and the result is always null.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data2.async.AsyncTask2;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.handlers.ServiceException;

final class StopPlaybackTask extends AsyncTask2 {
    final Player player;

    StopPlaybackTask(Player player) {
        this.player = player;
    }

    @Override
    protected final Object doInBackground(Object[] objArr) {
        return logAndStop((Entity[]) objArr);
    }

    private static String logAndStop(Entity... entityArr) {
        Entity entity = entityArr[0];
        HandlerRegistry.getInstance().getLoggingHandlers()[0].logPlayStop(Player.returnTarget, entity);
        try
        {
            HandlerRegistry.getInstance().getLicensingHandlers()[0].stopPlayback(entity);
        }
        catch(ServiceException e)
        {
                e.printStackTrace();
            
        }
        return null;
    }
}
