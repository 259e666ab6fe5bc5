/*
 * Live filter for the section menu: after each edit it builds a fresh filtered adapter from the
 * field's text and installs it on the list, replacing the previous one.
 */
package com.lormeno.twintv.ui2.dialog;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

final class SearchTextWatcher implements TextWatcher
{
    final SectionMenu owner;
    final EditText    searchField;
    
    SearchTextWatcher(final SectionMenu owner, final EditText searchField) {
        super();
        this.owner = owner;
        this.searchField = searchField;
    }
    
    @Override
    public final void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
    }
    
    @Override
    public final void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
    }
    
    @Override
    public final void afterTextChanged(final Editable editable) {
        String string;
        // A null text gives a null term, the same value SectionMenuAdapterTask passes for the
        // first list.
        if (this.searchField.getText() == null) {
            string = null;
        }
        else {
            string = this.searchField.getText().toString();
        }
        // createAdapter runs here on the calling thread for every change, whereas the first
        // adapter is built by a separate task.
        this.owner.listView.setAdapter(this.owner.createAdapter(string));
    }
}
