/*
 * Mutable record of a Trigger, an Entity, an int offset and a start time from epoch milliseconds;
 * end starts at Date(0), the epoch.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data2.model.Trigger;

import java.util.Date;

final class ItemEntry
{
    Trigger trigger;
    Entity item;
    int offset;
    Date start;
    Date end;

    public ItemEntry(final Trigger trigger, final Entity item, final int offset, final long startMillis) {
        super();
        this.trigger = trigger;
        this.offset = offset;
        this.start = new Date(startMillis);
        this.end = new Date(0L);
        this.item = item;
    }
}
