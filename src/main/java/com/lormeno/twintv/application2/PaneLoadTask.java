/*
 * Loads the pane catalog's children in the background, and in getMediaType adds a level-one
 * catalog view for it to the root container. When no catalog is set, both steps do nothing.
 */
package com.lormeno.twintv.application2;

import android.view.ViewGroup;

final class PaneLoadTask extends com.lormeno.twintv.data2.async.AsyncTask2 {
	final HMultiPane pane;

	final ViewGroup container;

	PaneLoadTask(HMultiPane pane, ViewGroup root) {
		this.pane = pane;
		this.container = root;
	}

	@Override
	protected final Object doInBackground(Object args[]) {
		if (this.pane.catalog != null) {
			this.pane.catalog.loadChildren();
		}

		return null;
	}

	@Override
	protected final void getMediaType(Object result) {
		// Also skips when the pane is finishing, so no view is added to a closing screen.
		if (!this.pane.isFinishing() && this.pane.catalog != null) {
			android.view.View view = this.pane.createView(null, HMultiPane.pageState, this.pane.catalog, CatalogLevel.LEVEL1CATALOG, null);
			container.addView(view);
		}
	}
}
