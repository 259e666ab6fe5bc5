/*
 * Fixed adapter for the Test activity: it reports 20 rows and draws each as a new text view
 * reading "line" plus its position.
 */
package com.lormeno.twintv.application;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lormeno.twintv.ui.views.components.ZWTextView;

/**
 * Class TestListAdapter.
 *
 */
final class TestListAdapter extends BaseAdapter {
    /**
     * Field test.
     */
    final Test test;


    /**
     * Constructor TestListAdapter.
     * @param t Test
     */
    TestListAdapter(final Test t) {
        super();
        this.test = t;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // convertView is not reused, so every call creates a new ZWTextView on the Test context.
        final TextView v = new ZWTextView(this.test);
        v.setText("line " + position);
        v.setMinimumHeight(120);
        return v;
    }

    @Override
    public long getItemId(final int position) {
        // All rows share id 0 and getItem returns null, so the rows carry no backing data.
        return 0;
    }

    @Override
    public Object getItem(final int position) {
        return null;
    }

    @Override
    public int getCount() {
        return 20;
    }
}
