/*
 * Checks entitlement for an item and starts or stops playback of an entity; start and stop may
 * throw ServiceException.
 */
package com.lormeno.twintv.data2.contract;

import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data2.handlers.ServiceException;

public interface PlaybackManager
{
    EntitlementResult isEntitled(Object item);

    void startPlayback(Entity item) throws ServiceException;
    void stopPlayback(Entity entity) throws ServiceException;
}
