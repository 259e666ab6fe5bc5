/*
 * Turns touch gestures into horizontal scrolling and item events for a HorizontalListView by
 * reading and driving its fields directly. Down stops at the displayed offset, scroll and fling
 * move from targetOffset, and taps and long presses hit-test the visible children. In
 * right-to-left layouts the horizontal scroll distance and fling velocity are negated first, so
 * the list's offset logic stays direction-free. A scrollCallback, if set, is told about each
 * request before the list acts on it.
 */
package com.lormeno.twintv.ui.views.components;

import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.lormeno.twintv.ui.layout.RtlLayout;

final class GestureListener extends GestureDetector.SimpleOnGestureListener {
    final HorizontalListView listView;

    GestureListener(HorizontalListView view) {
      this.listView = view;
    }

    @Override
    public final boolean onDown(MotionEvent event) {
      // Marks the list active and reports the current displayOffset. Scrolling immediately to that
      // same offset halts the list where it is, and the boolean that call returns becomes onDown's
      // result.
      this.listView.setActive();
      if (this.listView.scrollCallback != null) {
        this.listView.scrollCallback.onEdgeReached(this.listView.displayOffset);
      }

      if (this.listView.scrollToOffsetImmediately(this.listView.displayOffset)) {
        return true;
      }

      return false;
    }

    /**
     * Fling speed cap in dp per second, turned into pixels per second by the screen density in
     * onFling.
     */
    final int maxFlingVelocity = 1600;

	    @Override
	    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

	      if (RtlLayout.isRtl()) {
	        velocityX = -velocityX;
	      }

	      DisplayMetrics metrics = this.listView.getContext().getResources().getDisplayMetrics();

	      float density = metrics.density;

	      int maxVel = (int)(maxFlingVelocity * density);

	      // Clamps the speed while keeping its sign. For example, density 2 gives a cap of 3200,
	      // so a velocity of -5000 becomes -3200.
	      if (Math.abs(velocityX) > Math.abs(maxVel)) {
	        velocityX = Math.abs(maxVel) * Math.signum(velocityX);
	      }

	      boolean flingfinished;

	      // A fling without both events does nothing but still counts as handled.
	      if ((e1 != null) && (e2 != null)) {
	        if (this.listView.scrollCallback != null)
	        {
	          this.listView.scrollCallback.onFlingRequested(this.listView.targetOffset, velocityX);
	        }

	        flingfinished = this.listView.fling(this.listView.targetOffset, velocityX);
	      }
	      else if ((e1 == null) || (e2 == null)) {
	        flingfinished = true;
	      }
	      else {
	        flingfinished = false;
	      }
	      return flingfinished;
	    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      
      if (RtlLayout.isRtl()) {
        distanceX = -distanceX;
      }

      boolean consumed;
      if ((e1 != null) && (e2 != null)) {
        // A drag that is more than twice as wide as it is tall stops parent views from
        // intercepting the gesture. For example, 10 across against 4 down qualifies because 10 >
        // 8.
        if (Math.abs(distanceX) > 2.0F * Math.abs(distanceY)) {
          this.listView.requestDisallowInterceptTouchEvent(true);
        }

        if (this.listView.scrollCallback != null) {
          // distanceX from the gesture detector is the movement since the last event, so it is
          // added to targetOffset to get the requested offset.
          this.listView.scrollCallback.onScrollRequested(this.listView.targetOffset + (int)distanceX);
        }

        // Whether the drag counts as consumed is whatever the snapped scroll reports.
        if (this.listView.scrollToPositionSnapped(this.listView.targetOffset + (int)distanceX)) {
          consumed = true;
        } else {
          consumed = false;
        }
      } else if ((e1 == null) || (e2 == null)) {
        consumed = true;
      } else {
        consumed = false;
      }
      return consumed;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent event) {
      this.listView.setActive();
      Rect rect = new Rect();

      
      // The loop stops at the first child whose bounds contain the tap, and the tap is reported as
      // handled even when no child was hit.
      for (int j=0;j<this.listView.getChildCount();j++) {
          View view = this.listView.getChildAt(j);
          int left = view.getLeft();
          int right = view.getRight();

          rect.set(left, view.getTop(), right, view.getBottom());

          if (rect.contains((int)event.getX(), (int)event.getY())) {
            
            if (this.listView.itemClickListener != null) {
              // A child's adapter position is its index plus leftPosition plus one. For example,
              // with leftPosition 4 the second child, at index 1, is position 6. The same position
              // feeds both the click and the selection listeners.
              this.listView.itemClickListener.onItemClick(this.listView, view, j + this.listView.leftPosition + 1, this.listView.adapter.getItemId(j + this.listView.leftPosition + 1));
            }

            if (this.listView.itemSelectedListener != null) {
              this.listView.itemSelectedListener.onItemSelected(this.listView, view, j + this.listView.leftPosition + 1, this.listView.adapter.getItemId(j + this.listView.leftPosition + 1));
            }
            break;
          }
      }

      return true;
    }

    @Override
    public final void onLongPress(MotionEvent event) {
      Rect rect = new Rect();
      int childCount = this.listView.getChildCount();
      for (int i = 0; i < childCount; i++) {
        View view = this.listView.getChildAt(i);
        int left = view.getLeft();
        int right = view.getRight();
        rect.set(left, view.getTop(), right, view.getBottom());
        if (rect.contains((int)event.getX(), (int)event.getY())) {
          if (this.listView.itemLongClickListener != null) {
            // Uses the same index-to-position mapping as a tap. A long press informs only the
            // long-click listener and does not mark the list active.
            this.listView.itemLongClickListener.onItemLongClick(this.listView, view, i + 1 + this.listView.leftPosition, this.listView.adapter.getItemId(i + (1 + this.listView.leftPosition)));
          }
          break;
        }
      }
    }
  }
