/*
 * Looks up recordings by event, reports free disk space, builds a Recording from a ChannelEvent
 * with padding before and after, and adds or removes recordings, which may throw ServiceException.
 */
package com.lormeno.twintv.data2.contract;

import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data2.handlers.ServiceException;
import com.lormeno.twintv.data2.model.ChannelEvent;
import com.lormeno.twintv.data2.model.Recording;

public interface RecordingManager
{
    Recording getRecording(Event event);
    int getFreeDiskSpace();

    Recording createRecording(ChannelEvent channelEvent, int padBefore,
                              int padAfter);
    void add(Recording recording) throws ServiceException;
    void remove(Recording recording) throws ServiceException;
}
