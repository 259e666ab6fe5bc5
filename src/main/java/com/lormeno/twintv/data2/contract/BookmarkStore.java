package com.lormeno.twintv.data2.contract;

import com.lormeno.twintv.data.entities.Entity;

/**
 * Stores and returns one int playback position per entity.
 */
public interface BookmarkStore
{
    int getBookmark(Entity entity);
    void setBookmark(Entity entity, int position);
}
