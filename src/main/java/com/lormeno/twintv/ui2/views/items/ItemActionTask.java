/*
 * Loads an item's data and then refreshes its ItemView. doInBackground calls ensureLoaded only for
 * a BaseItem. getMediaType then updates the title and the action before loadAssetDetails runs for
 * the same asset.
 */
package com.lormeno.twintv.ui2.views.items;

import com.lormeno.twintv.data.entities.BaseItem;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data2.async.AsyncTask2;

final class ItemActionTask extends AsyncTask2 {
    final ItemView itemView;
    final Entity asset;

    ItemActionTask(ItemView itemview, Entity entity) {
        this.itemView = itemview;
        this.asset = entity;
    }

    @Override
    protected final Object doInBackground(Object aobj[]) {
        if (asset instanceof BaseItem) {
            ((BaseItem) asset).ensureLoaded();
        }
        return null;
    }

    @Override
    protected final void getMediaType(Object obj) {
        itemView.updateTitle();
        itemView.updateAction();
        ItemView.loadAssetDetails(itemView, asset);
    }
}
