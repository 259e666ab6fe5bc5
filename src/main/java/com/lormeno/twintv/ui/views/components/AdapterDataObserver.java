/*
 * Forwards adapter data events to a HorizontalListView: a content change goes to its data-change
 * handling, while invalidation resets the list and forces both a redraw and a fresh layout.
 */
package com.lormeno.twintv.ui.views.components;

import android.database.DataSetObserver;

final class AdapterDataObserver extends DataSetObserver {
    final HorizontalListView listView;

    AdapterDataObserver(HorizontalListView view) {
      this.listView = view;
    }

    @Override
    public final void onChanged() {
      this.listView.notifyDataChanged();
    }

    @Override
    public final void onInvalidated() {
      this.listView.reset();
      this.listView.invalidate();
      this.listView.requestLayout();
    }
  }
