/*
 * Reads and writes an integer bookmark position stored per entity.
 */
package com.lormeno.twintv.data2.contract;

import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data2.handlers.ServiceException;

public interface BookmarkStore
{
    int getBookmark(Entity entity) throws ServiceException;
    void setBookmark(Entity entity, int position);
}
