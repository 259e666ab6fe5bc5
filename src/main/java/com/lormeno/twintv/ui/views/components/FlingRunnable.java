/*
 * Checks how a HorizontalListView's scroll is going while a scroll mode is active and a scroller
 * exists. When the scroller has finished, the list either smooth-scrolls to the snapped offset or,
 * if it is already snapped, reposts its scrollRunnable. Otherwise it schedules another check.
 */
package com.lormeno.twintv.ui.views.components;

final class FlingRunnable implements Runnable {

  final HorizontalListView listView;

  FlingRunnable(HorizontalListView view) {
    this.listView = view;
  }

  @Override
  public final void run() {
    if ((this.listView.scrollMode != ScrollState.none)
        && (this.listView.scroller != null)) {
      if (this.listView.scroller.isFinished()) {
        final int currentOffset = this.listView.getCurrentOffset();
        final int snappedOffset = this.listView.snapOffset(currentOffset);
        // A finished scroll that stopped between snap points is moved on to the nearest snapped
        // offset; only a scroll that is already aligned hands over to scrollRunnable.
        if (snappedOffset != currentOffset) {
          this.listView.smoothScrollToOffset(snappedOffset);
        } else {
          this.listView.removeCallbacks(this.listView.scrollRunnable);
          this.listView.post(this.listView.scrollRunnable);
        }
      } else {					//didn't arrive
        // The scroller is still moving, so the list's scrollEndRunnable is rescheduled 100 ms
        // later. Removing it first keeps at most one copy pending.
        this.listView.removeCallbacks(this.listView.scrollEndRunnable);
        this.listView.postDelayed(this.listView.scrollEndRunnable, 100L);
      }
    }
  }
}
