/*
 * Loads the matrix screen's catalog children on a background thread, and builds the screen's
 * content in getMediaType. doInBackground calls loadChildren only for its effect on the catalog
 * and returns null. getMediaType reads the children through the same call. If they show an empty
 * search, it posts a message dialog to the UI thread. Otherwise it builds the level-one catalog
 * view and adds it to the container given at construction.
 */
package com.lormeno.twintv.application2;

import android.view.ViewGroup;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data.core.AndroidUtilities;

final class MatrixLoadTask extends com.lormeno.twintv.data2.async.AsyncTask2 {
    private final MatrixScreen screen;
    private final ViewGroup container;

    MatrixLoadTask(MatrixScreen screen, ViewGroup container) {
        this.screen = screen;
        this.container = container;
    }

    protected final Object doInBackground(Object[] params) {
        this.screen.catalog.loadChildren();
        return null;
    }

    protected final void getMediaType(Object result) {
        // A single child titled "search/noresults" marks a search with no hits. Any other list,
        // including an empty one, is rendered as a normal catalog.
        if (screen.catalog.loadChildren().size() == 1 && ((Entity) screen.catalog.loadChildren().get(0)).getTitle().equals("search/noresults")) {
            screen.runOnUiThread(new Runnable() {
                public void run() {
                    android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(
                            AndroidUtilities.getActivity());
                    dialogBuilder.setMessage(Application.getString(TextKey.popupNoSearchResultsDesc));
                    // Because the dialog cannot be cancelled, only the OK button closes it; that
                    // button calls cancel on the dialog.
                    dialogBuilder.setCancelable(false);
                    dialogBuilder
                            .setPositiveButton(Application.getString(TextKey.genOk), new android.content.DialogInterface.OnClickListener() {
                                public void onClick(android.content.DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    com.lormeno.twintv.ui2.dialog.MessageDialog dialog = new com.lormeno.twintv.ui2.dialog.MessageDialog(
                            dialogBuilder.create());
                    dialog.setDialogTitle(Application.getString(TextKey.popupNoSearchResultsTitle));
                    dialog.setDialogIcon();
                    dialog.showDialog(true);
                }
            });
        } else {
            // Passes a null row and a null catalog map, so a new top-level view is built from the
            // static current state.
            android.view.View view = screen.createView(null, MatrixScreen.currentState, screen.catalog, CatalogLevel.LEVEL1CATALOG, null);
            container.addView(view);
        }
    }
}
