/*
 * Saves a playback position for an entity in the background: doInBackground hands its arguments to
 * saveBookmark, which looks up the bookmark stores registered for the entity's URI and writes to
 * the first one. Whenever it completes it returns null, so a caller learns nothing about success
 * from the result.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.contract.BookmarkStore;
import com.lormeno.twintv.data2.async.AsyncTask2;

final class BookmarkSaveTask extends AsyncTask2
{

          BookmarkSaveTask(Player player)
          {
                    this.player = player;
          }

          @Override
          protected final Object doInBackground(Object aobj[])
          {
                    return saveBookmark(aobj);
          }

          private static String saveBookmark(Object... aobj)
          {
                    // Arguments must come in this order, the position as an Integer and then the
                    // Entity; any other order fails these casts.
                    int position = ((Integer)aobj[0]).intValue();
                    Entity entity = (Entity)aobj[1];
                    BookmarkStore stores[] = HandlerRegistry.getInstance().getBookmarkInterfaces(entity.getUri());
                    // A null or empty store array means nothing is saved.
                    if(stores != null)
                    {
                              try
                              {
                                        if(stores.length > 0)
                                                  stores[0].setBookmark(entity, position);
                              }
                              catch(Exception exception)
                              {
                                        exception.printStackTrace();
                              }
                    }
                    return null;
          }

          final Player player;
}
