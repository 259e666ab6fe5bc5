/*
 * Handles the No button of the delete dialog. It cancels the dialog and unchecks the row that owns
 * the pressed delete view, which it reaches through that view's grandparent.
 */
package com.galsaren.dragndrop;

import android.content.DialogInterface;
import android.view.View;

import com.lormeno.twintv.ui2.views.items.ListViewItemEditable;

final class CancelDeleteListener implements DialogInterface.OnClickListener {
    final DragNDropAdapter adapter;
    final View view;

    CancelDeleteListener(DragNDropAdapter adapter, View view) {
        this.adapter = adapter;
        this.view = view;
    }

    @Override
    public final void onClick(DialogInterface dialog, int itemId) {
        dialog.cancel();
        ((ListViewItemEditable) view.getParent().getParent()).setChecked2(false);
    }
}
