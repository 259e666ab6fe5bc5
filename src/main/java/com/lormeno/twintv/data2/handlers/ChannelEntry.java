package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data.entities.ScreenInfo;
import com.lormeno.twintv.data2.model.Trigger;

import java.util.Date;

final class ChannelEntry
{
    Trigger content;
    Date endTime;
    Entity endItem;
    Date startTime;
    Entity startItem;
    ScreenInfo schedule;

    public ChannelEntry(final Trigger content, final ScreenInfo schedule, final Entity startItem, final Entity endItem, final long startMillis) {
        super();
        this.content = content;
        this.schedule = schedule;
        this.startTime = new Date(startMillis);
        this.endTime = new Date(0L);
        this.startItem = startItem;
        this.endItem = endItem;
    }
}
