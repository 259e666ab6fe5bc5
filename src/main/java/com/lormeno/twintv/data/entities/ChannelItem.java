/*
 * Channel entity built on BaseItem that carries a hidden flag, an alias, an optional child list
 * and a ParentalControl key. The name and description go to BaseItem with 0 as the last argument,
 * while the separate title is what getAlias reports.
 */
package com.lormeno.twintv.data.entities;

import com.lormeno.twintv.data2.model.ParentalControl;

import java.util.List;

public final class ChannelItem extends BaseItem
{
    private boolean hidden;
    private ParentalControl key2;
    private String title;
    private List items;
    
    /**
     * The items list starts as null and stays that way until setItems is called.
     */
    public ChannelItem(final String id, final String title, final String name, final String description, final boolean hidden) {
        super(id, name, description, 0);
        this.items = null;
        this.hidden = hidden;
        this.title = title;
    }
    
    @Override
    public final String getAlias() {
        return this.title;
    }
    
    /**
     * A channel never reports itself cancelled.
     */
    @Override
    protected final boolean isCancelled() {
        return false;
    }
    
    public final boolean isHidden() {
        return this.hidden;
    }
    
    public final void setItems(final List items) {
        this.items = items;
    }
    
    /**
     * Returns null if setItems has not been called yet.
     */
    public final List getItems() {
        return this.items;
    }
    
    public final ParentalControl getKey() {
        return this.key2;
    }
    
    public final void setKey(final ParentalControl key2) {
        this.key2 = key2;
    }
}
