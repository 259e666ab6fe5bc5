/*
 * Requests a new layout of a HorizontalListView when run, holding this runnable's own lock during
 * the call.
 */
package com.lormeno.twintv.ui.views.components;

final class LayoutRequestRunnable implements Runnable {
    final HorizontalListView listView;

    LayoutRequestRunnable(HorizontalListView view) {
      this.listView = view;
    }

    @Override
    public final void run() {
      synchronized (this) {
        this.listView.requestLayout();
        return;
      }
    }
  }
