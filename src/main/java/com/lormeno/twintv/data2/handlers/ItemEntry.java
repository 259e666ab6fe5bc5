package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data2.model.Trigger;

import java.util.Date;

final class ItemEntry
{
    Trigger content;
    Entity entity;
    int index;
    Date validFrom;
    Date validUntil;

    public ItemEntry(final Trigger content, final Entity entity, final int index, final long validFromMillis) {
        super();
        this.content = content;
        this.index = index;
        this.validFrom = new Date(validFromMillis);
        this.validUntil = new Date(0L);
        this.entity = entity;
    }
}
