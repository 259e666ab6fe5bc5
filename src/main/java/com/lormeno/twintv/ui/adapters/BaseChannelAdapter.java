package com.lormeno.twintv.ui.adapters;

import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Entity;

/**
 * One row per child of a catalog. A subclass that shows header rows before the children reports
 * how many through getHeaderCount.
 */
public abstract class BaseChannelAdapter extends BaseListAdapter {

    protected final Catalog catalog;

    public BaseChannelAdapter(Catalog catalog) {
        this.catalog = catalog;
    }

    @Override
    public int getCount() {
        return catalog.loadChildren().size();
    }

    @Override
    protected Entity getEntity(int position) {
        return (Entity) catalog.loadChildren().get(position);
    }

    public int getHeaderCount() {
        return 0;
    }

    /**
     * The child index a navigation cursor takes for a list position.
     */
    public int getCursorPosition(int position) {
        return position - getHeaderCount();
    }

    public int getChannelWidth() {
        return getAvailableWidth();
    }
}
