/*
 * Background task for a DetailedItemView. doInBackground does the loading and returns null.
 * getMediaType ignores that result and updates the view.
 */
package com.lormeno.twintv.ui2.views.items;

import com.lormeno.twintv.data.entities.BaseItem;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data2.async.AsyncTask2;

/**
 * Makes sure the item is fully loaded in the background, then updates the view.
 */
final class DetailedItemActionTask extends AsyncTask2 {

    final DetailedItemView view;
    final Entity entity;

    DetailedItemActionTask(DetailedItemView detailedItemView, Entity item) {
        this.view = detailedItemView;
        this.entity = item;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // Entities other than BaseItem skip the load, but the view is still updated afterwards.
        if (entity instanceof BaseItem) {
            ((BaseItem) this.entity).ensureLoaded();
        }
        return null;
    }

    @Override
    protected void getMediaType(Object result) {
        // Content is rebuilt before refreshView so that the redraw shows the loaded data.
        view.updateContent();
        view.refreshView();
    }
}
