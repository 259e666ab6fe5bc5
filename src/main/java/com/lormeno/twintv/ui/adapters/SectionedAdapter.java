package com.lormeno.twintv.ui.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of several adapters one after the other, in the order they were added.
 */
public class SectionedAdapter extends BaseAdapter {

    final List<ListAdapter> adapters = new ArrayList<ListAdapter>();

    public void addAdapter(ListAdapter adapter) {
        adapters.add(adapter);
    }

    /**
     * Adds a one-row section showing the text.
     */
    public void addText(String text) {
        adapters.add(new SectionHeaderAdapter(null, text, null));
    }

    /**
     * The position of the first row of the section-th added adapter.
     */
    public int getPositionForSection(int section) {
        int position = 0;
        for (int i = 0; i < section; i++) {
            position += adapters.get(i).getCount();
        }
        return position;
    }

    /**
     * The added adapter that shows the row at position, or null past the last row.
     */
    public ListAdapter getAdapterAt(int position) {
        for (ListAdapter adapter : adapters) {
            if (position < adapter.getCount()) {
                return adapter;
            }
            position -= adapter.getCount();
        }
        return null;
    }

    @Override
    public int getCount() {
        return getPositionForSection(adapters.size());
    }

    @Override
    public Object getItem(int position) {
        ListAdapter adapter = getAdapterAt(position);
        return adapter.getItem(position - getPositionForSection(adapters.indexOf(adapter)));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListAdapter adapter = getAdapterAt(position);
        return adapter.getView(position - getPositionForSection(adapters.indexOf(adapter)), convertView, parent);
    }
}
