/*
 * Mutable record of a Trigger, a ScreenInfo, two Entity values and a start time built from epoch
 * milliseconds; end starts at Date(0), the epoch, and every field stays package-writable.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data.entities.ScreenInfo;
import com.lormeno.twintv.data2.model.Trigger;

import java.util.Date;

final class ChannelEntry
{
    Trigger trigger;
    Date end;
    Entity data;
    Date start;
    Entity item;
    ScreenInfo screen;

    public ChannelEntry(final Trigger trigger, final ScreenInfo screen, final Entity item, final Entity data, final long startMillis) {
        super();
        this.trigger = trigger;
        this.screen = screen;
        this.start = new Date(startMillis);
        this.end = new Date(0L);
        this.item = item;
        this.data = data;
    }
}
