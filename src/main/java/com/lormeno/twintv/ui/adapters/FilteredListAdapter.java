package com.lormeno.twintv.ui.adapters;

import android.view.View;
import android.view.ViewGroup;

import com.lormeno.twintv.data.entities.Entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a wrapped adapter whose title contains the filter, ignoring case. A null filter
 * keeps every row. The rows are chosen once, when the wrapper is made.
 */
public class FilteredListAdapter extends BaseListAdapter {

    final BaseListAdapter adapter;
    final List<Integer> positions = new ArrayList<Integer>();

    /**
     * @param flag the channel and section pickers pass true and the start-over days false; the
     *             rows are chosen the same way for both.
     */
    public FilteredListAdapter(BaseListAdapter adapter, String filter, boolean flag) {
        this.adapter = adapter;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (filter == null || adapter.getEntity(i).getTitle().toLowerCase().contains(filter.toLowerCase())) {
                positions.add(i);
            }
        }
    }

    public BaseListAdapter getWrappedAdapter() {
        return adapter;
    }

    @Override
    public int getCount() {
        return positions.size();
    }

    @Override
    protected Entity getEntity(int position) {
        return adapter.getEntity(positions.get(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return adapter.getView(positions.get(position), convertView, parent);
    }
}
