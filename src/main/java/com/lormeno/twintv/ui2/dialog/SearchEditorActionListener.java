/*
 * Editor action handler for the section menu's search field. Returning true for the search action
 * consumes it so the field runs no default action; every other action returns false and is handled
 * as usual. The keyboard is hidden using the field's window token.
 */
package com.lormeno.twintv.ui2.dialog;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

final class SearchEditorActionListener implements TextView.OnEditorActionListener
{
    final SectionMenu owner;
    final EditText    searchField;
    
    SearchEditorActionListener(final SectionMenu owner, final EditText searchField) {
        super();
        this.owner = owner;
        this.searchField = searchField;
    }
    
    @Override
    public final boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent keyEvent) {
        // Search only hides the keyboard, because filtering already follows each edit.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            ((InputMethodManager)this.owner.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.searchField.getWindowToken(), 0);
            return true;
        }
        return false;
    }
}
