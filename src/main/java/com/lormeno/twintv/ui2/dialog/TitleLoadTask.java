/*
 * Loads the section menu's title: doInBackground reads the title of the leaf node from the menu's
 * navigation cursor, and getMediaType puts that string into the title view passed to the
 * constructor.
 */
package com.lormeno.twintv.ui2.dialog;

import android.widget.TextView;

import com.lormeno.twintv.data2.async.AsyncTask2;

final class TitleLoadTask extends AsyncTask2
{
    final SectionMenu owner;
    final TextView    titleView;
    
    TitleLoadTask(final SectionMenu owner, final TextView titleView) {
        super();
        this.owner = owner;
        this.titleView = titleView;
    }
    
    @Override
    protected final Object doInBackground(final Object[] array) {
        return this.owner.sectionSource.getLeafNode().getTitle();
    }
    
    @Override
    protected final void getMediaType(final Object result) {
        final String title = (String)result;
        this.titleView.setText(title);
    }
}
