/*
 * Handles the Yes button of the delete dialog. It dismisses the dialog, reads the entity that
 * getView stored as a tag on the row, and passes that entity's index in serviceList to the
 * adapter's remove listener.
 */
package com.galsaren.dragndrop;

import android.content.DialogInterface;
import android.view.View;

import com.lormeno.twintv.R;

final class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    final View view;
    final DragNDropAdapter adapter;

    ConfirmDeleteListener(DragNDropAdapter adapter, View view) {
        this.adapter = adapter;
        this.view = view;
    }

    @Override
    public final void onClick(DialogInterface dialog, int itemId) {
        dialog.dismiss();
        adapter.removeListener.onItemRemove(adapter.serviceList.loadChildren().indexOf(((View) view.getParent().getParent())
        		.getTag(R.id.listview_item_editable_checkbox)));
    }
}
