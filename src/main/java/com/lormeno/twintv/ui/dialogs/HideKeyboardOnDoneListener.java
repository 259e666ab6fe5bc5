/*
 * Editor-action listener that hides the soft keyboard from the given text field when the IME
 * search action fires, reaching the input method service through the dialog's context.
 */
package com.lormeno.twintv.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

final class HideKeyboardOnDoneListener implements TextView.OnEditorActionListener {
    final Dialog dialog;
    final EditText editText;

    HideKeyboardOnDoneListener(Dialog dialog, EditText editText) {
        this.dialog = dialog;
        this.editText = editText;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            InputMethodManager imm = (InputMethodManager) dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            // Returning true consumes the search action; any other action returns false so the
            // default handling still runs.
            return true;
        }
        return false;
    }
}
