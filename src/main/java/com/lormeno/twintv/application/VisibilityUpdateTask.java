/*
 * Makes sure the current item is fully loaded in the background, skipping null, non-BaseItem
 * entities and events. When done, it refreshes the player's info text so the loaded data can
 * appear. The background result is always null.
 */
package com.lormeno.twintv.application;

import com.lormeno.twintv.data.entities.BaseItem;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data2.async.AsyncTask2;

final class VisibilityUpdateTask extends AsyncTask2 {
    final VisibilityUpdater owner;

    VisibilityUpdateTask(VisibilityUpdater visibilityUpdater) {
        owner = visibilityUpdater;
    }

    @Override
    protected final Object doInBackground(Object[] objArr) {
        Entity entity = ((Entity[]) objArr)[0];
        if (entity != null && (entity instanceof BaseItem) && !(entity instanceof Event)) {
            ((BaseItem) entity).ensureLoaded();
        }
        return null;
    }

    @Override
    protected final void getMediaType(Object obj) {
        String str = (String) obj;
        owner.player.updateInfoText();
        super.getMediaType(str);
    }
}
