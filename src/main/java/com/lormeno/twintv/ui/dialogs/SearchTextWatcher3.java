/*
 * Live search for StartOverDialog: after each edit it hides the day buttons while the query is
 * non-empty and shows them again when it is empty. It then replaces the program list's adapter
 * with one the dialog builds from the query.
 */
package com.lormeno.twintv.ui.dialogs;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;

final class SearchTextWatcher3 implements TextWatcher {
    final StartOverDialog dialog;
    final EditText editText;

    SearchTextWatcher3(StartOverDialog dialog, EditText editText) {
        this.dialog = dialog;
        this.editText = editText;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        String query = editText.getText() == null ? null : editText.getText().toString();

        for (int index = 0; index < dialog.dayButtons.length; index++) {
            // Null slots in dayButtons are skipped rather than dereferenced.
            if (dialog.dayButtons[index] != null) {
                dialog.dayButtons[index].setVisibility(query == null || query.length() == 0 ? View.VISIBLE : View.GONE);
            }
        }

        // A new adapter is built and set on every change; a null query is passed through
        // unchanged.
        ListAdapter adapter = dialog.buildAdapter(query);
        dialog.programList.setAdapter(adapter);
    }
}
