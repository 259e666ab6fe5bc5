/*
 * When run, tells the list's refreshListener, if one is set, that the list was refreshed.
 */
package com.lormeno.twintv.ui.views.components;

final class ScrollNotifyRunnable implements Runnable {
    final HorizontalListView listView;

    ScrollNotifyRunnable(HorizontalListView view) {
      this.listView = view;
    }

    @Override
    public final void run() {
      if (this.listView.refreshListener != null)
        this.listView.refreshListener.onListRefreshed(this.listView);
    }
  }
