package com.lormeno.twintv.ui.adapters;

import android.widget.BaseAdapter;

import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.ui.layout.DisplayUtils;

/**
 * Adapter over entities: getItem is the entity at a position. paddingStart/paddingEnd are the
 * space a horizontal list keeps free at its two ends (setRange).
 */
public abstract class BaseListAdapter extends BaseAdapter {

    protected int paddingStart;
    protected int paddingEnd;

    protected abstract Entity getEntity(int position);

    @Override
    public Object getItem(int position) {
        return getEntity(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setRange(int paddingStart, int paddingEnd) {
        this.paddingStart = paddingStart;
        this.paddingEnd = paddingEnd;
    }

    /**
     * The screen width less both paddings.
     */
    public int getAvailableWidth() {
        return DisplayUtils.getScreenWidth() - paddingStart - paddingEnd;
    }

    /**
     * The width of one item step in pixels: HorizontalListView snaps to and counts positions in
     * multiples of it.
     */
    public int getColumnCount() {
        return getAvailableWidth();
    }

    /**
     * The index of the first item and of the selected one: 0 unless a subclass says otherwise.
     */
    public int getIndexOffset() {
        return 0;
    }

    public int getSelectedIndex() {
        return 0;
    }
}
