package com.lormeno.twintv.ui.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.lormeno.twintv.data.entities.Entity;

/**
 * Shows a wrapped adapter between a header view (position 0) and a footer view (the last
 * position), so wrapped position i is position i + 1 here. Observers register with the wrapped
 * adapter, so its changes reach the list.
 */
public class HeaderFooterListAdapter extends BaseListAdapter {

    final ListAdapter adapter;
    final View header;
    final View footer;

    public HeaderFooterListAdapter(ListAdapter adapter, View header, View footer) {
        this.adapter = adapter;
        this.header = header;
        this.footer = footer;
    }

    /**
     * The two widths are already those of the header and footer views, so nothing is kept.
     */
    public void setHeaderFooterLayoutIds(int headerWidth, int footerWidth) {
    }

    @Override
    public int getCount() {
        return adapter.getCount() + 2;
    }

    @Override
    protected Entity getEntity(int position) {
        return position == 0 || position > adapter.getCount() ? null : (Entity) adapter.getItem(position - 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            return header;
        }
        return position > adapter.getCount() ? footer : adapter.getView(position - 1, convertView, parent);
    }

    @Override
    public int getColumnCount() {
        return ((BaseListAdapter) adapter).getColumnCount();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        adapter.unregisterDataSetObserver(observer);
    }
}
