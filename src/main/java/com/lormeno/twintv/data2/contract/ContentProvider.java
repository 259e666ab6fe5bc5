/*
 * Declares content lookups by ContentReference for item lists and keyword suggestions, plus lazy
 * loading into an entity and image info for an entity.
 */
package com.lormeno.twintv.data2.contract;

import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data.entities.ImageInfo;
import com.lormeno.twintv.data2.handlers.ServiceException;
import com.lormeno.twintv.data2.model.reference.ContentReference;

import java.util.List;

public interface ContentProvider
{
    List getItems(ContentReference contentReference);
    /**
     * Keyword suggestions and lazyLoad declare ServiceException; getItems does not.
     */
    List getKeywordSuggestions(ContentReference contentReference)
            throws ServiceException;

    void lazyLoad(Entity complexFields) throws ServiceException;
    ImageInfo getImage(Entity entity);
}
