/*
 * Sees each touch event before the list's own handling and always returns false, so the list still
 * receives every event. On a press it finds the row under the finger and sets dragAllowed only
 * when that row's right view switcher is visible, shows its first child, and the press falls
 * within that child's horizontal span widened by edgeSlop. On a release it sets dropAllowed from
 * whether the row under the finger shows its drag view, and it also clears dragAllowed.
 */
package com.galsaren.dragndrop;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewSwitcher;

import com.lormeno.twintv.R;

final class ItemTouchListener implements View.OnTouchListener {
    final DragNDropListView listView;

    ItemTouchListener(DragNDropListView listView) {
        this.listView = listView;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent ev) {

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Child bounds and the event's x and y are both in the list's coordinates, so they can
            // be compared directly.
            for (int i = 0; i < listView.getChildCount(); i++) {
                View childView = listView.getChildAt(i);
                Rect viewRRect = new Rect(childView.getLeft(), childView.getTop(), childView.getRight(),childView.getBottom());
                if (viewRRect.contains((int) ev.getX(), (int) ev.getY())) {
                    ViewSwitcher switcher = (ViewSwitcher) childView.findViewById(R.id.listview_item_editable_rightviewswitcher);
                    if (switcher.getVisibility() == View.VISIBLE && ((switcher.getDisplayedChild() == 0))) {
                        // Dragging starts only around the switcher's first child, widened by the edge slop on both sides
                        Rect viewGRect = new Rect(switcher.getLeft()+switcher.getChildAt(0).getLeft()-listView.edgeSlop, childView.getTop(), 
                                switcher.getLeft()+switcher.getChildAt(0).getRight()+listView.edgeSlop, childView.getBottom());
                        
                        if (viewGRect.contains((int) ev.getX(), (int) ev.getY())) {
                            listView.dragAllowed = true;
                        } else {
                            listView.dragAllowed = false;
                        }
                        return false;
                    } else {
                        // A hidden switcher, or one showing another child, stops a drag from
                        // starting on this row.
                        listView.dragAllowed = false;
                        return false;
                    }
                }
            }

            // A press that hits no row never starts a drag.
            listView.dragAllowed = false;
            return false;
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            for (int i = 0; i < listView.getChildCount(); i++) {
                View childToBeChecked = listView.getChildAt(i);
                Rect viewRRect = new Rect(childToBeChecked.getLeft(), childToBeChecked.getTop(), childToBeChecked.getRight(),
                        childToBeChecked.getBottom());
                if (viewRRect.contains((int) ev.getX(), (int) ev.getY())) {
                    View dragView = childToBeChecked.findViewById(R.id.listview_item_editable_drag);
                    if (dragView.isShown()) {
                        listView.dropAllowed = true;
                    } else {
                        listView.dropAllowed = false;
                    }

                    return false;
                }

                // When the release lies under no row, the last pass sets dropAllowed to true, so a
                // drop below the last row counts; with no children the old value stays.
                if (i == listView.getChildCount() - 1) {
                    listView.dropAllowed = true;
                }
            }

            listView.dragAllowed = false;
            return false;
        } else {
            return false;
        }
    }
}
