/*
 * Rebuilds the channel list on each edit of the search field. Once the text has changed, it asks
 * the menu for a new filtered adapter over the current text and installs it on the menu's list.
 */
package com.lormeno.twintv.ui.dialogs;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.lormeno.twintv.ui.adapters.BaseListAdapter;

final class SearchTextWatcher implements TextWatcher {
    final ChannelMenu menu;
    final EditText searchField;

    SearchTextWatcher(ChannelMenu menu, EditText searchField) {
        this.menu = menu;
        this.searchField = searchField;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // The text is read from the field rather than from s; a null text gives the same null
        // filter as the first adapter.
        String text = searchField.getText() == null ? null : searchField.getText().toString();
        BaseListAdapter adapter = this.menu.createAdapter(text);
        // Each edit replaces the adapter, so the list is rebuilt rather than refreshed in place.
        menu.channelList.setAdapter(adapter);
    }
}
