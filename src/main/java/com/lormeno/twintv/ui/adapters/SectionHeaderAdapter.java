package com.lormeno.twintv.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lormeno.twintv.R;

/**
 * One listheader row showing a title. It has no row while the section it heads is empty; with no
 * section it always has one. The row takes its context from the list.
 */
public class SectionHeaderAdapter extends BaseAdapter {

    final String title;
    final ListAdapter section;

    public SectionHeaderAdapter(Context context, String title, ListAdapter section) {
        this.title = title;
        this.section = section;
    }

    @Override
    public int getCount() {
        return section != null && section.isEmpty() ? 0 : 1;
    }

    @Override
    public Object getItem(int position) {
        return title;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView
                : (TextView) View.inflate(parent.getContext(), R.layout.listheader, null);
        view.setText(title);
        return view;
    }
}
