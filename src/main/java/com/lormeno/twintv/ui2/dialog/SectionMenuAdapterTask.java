/*
 * Task that builds the section menu's first adapter and installs it. doInBackground builds it with
 * a null filter term; getMediaType receives an adapter, sets it on the list and dismisses the
 * Dismissable given as the first parameter, clearing it so a repeat call does not dismiss again.
 */
package com.lormeno.twintv.ui2.dialog;

import com.lormeno.twintv.data2.async.AsyncTask2;
import com.lormeno.twintv.ui.adapters.BaseListAdapter;
import com.lormeno.twintv.ui2.interfaces.Dismissable;

final class SectionMenuAdapterTask extends AsyncTask2
{
    private Dismissable dismissable;
    final SectionMenu owner;
    
    SectionMenuAdapterTask(final SectionMenu owner) {
        super();
        this.owner = owner;
    }
    
    @Override
    protected final Object doInBackground(final Object[] array) {
        final Dismissable[] dismissables = (Dismissable[])array;
        if (dismissables.length > 0) {
            this.dismissable = dismissables[0];
        }
        return this.owner.createAdapter(null);
    }
    
    @Override
    protected final void getMediaType(final Object o) {
        this.owner.listView.setAdapter((BaseListAdapter)o);
        if (this.dismissable != null) {
            this.dismissable.dismiss();
        }
        this.dismissable = null;
    }
}
