/*
 * A list view in which rows can be dragged to a new position. ItemTouchListener sees each event
 * first and sets whether a press may start a drag and whether a release counts as a drop. On a
 * press, onTouchEvent captures the row as a bitmap and shows it in a separate floating window,
 * then moves that window on each move event. When the finger nears an edge, posted tasks scroll
 * the list. On release the window is removed and the move is reported to moveListener. Mode, saved
 * state and service list calls are forwarded to the adapter, which must be a DragNDropAdapter.
 */
package com.galsaren.dragndrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.ui.layout.DisplayUtils;
import com.lormeno.twintv.ui2.views.items.ListViewItemEditable;
import com.lormeno.twintv.ui2.views.items.ItemMode;

public class DragNDropListView extends ListView {

    /**
     * Receives the row view when a drag starts and when it stops.
     */
    DragListener pressListener;
    OnItemMoveListener moveListener;
    OnItemRemoveListener removeListener;
    
    /**
     * Horizontal window offset, computed once on the press and reused for every move.
     */
    private int dragX;
    /**
     * The finger's distance below the row's top, minus the list's screen offset (rawY - y), so
     * that y - touchOffsetY is the row's top on screen. For a list at screen y 100, a row top of
     * 40 and a touch at y 55, the offset is 15 - 100 = -85, and 55 + 85 = 140.
     */
    int touchOffsetY;
    /**
     * Adapter position of the pressed row, or INVALID_POSITION.
     */
    int touchedPosition;
    private int touchedChildIndex;
    int dropPosition;

    /**
     * Set by a press while dragAllowed is true; while it is true, every event is handled here
     * instead of by ListView.
     */
    boolean dragging;
    /**
     * Written by ItemTouchListener on each press and release, and by setMode.
     */
    boolean dragAllowed = false;
    boolean dropAllowed = false;

    ItemMode mode;
    /**
     * The floating image of the dragged row; it is null whenever no drag window exists.
     */
    ImageView dragView;

    /**
     * Five pixels scaled by density; ItemTouchListener widens the drag handle's hit area by this
     * amount on each side.
     */
    final int edgeSlop = DisplayUtils.scaleByDensity(5);


    public DragNDropListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // Installed in the constructor so every press is classified before onTouchEvent sees it.
        this.setOnTouchListener(new ItemTouchListener(this));
    }
    
    public final void setMoveListener(OnItemMoveListener listener) {
        this.moveListener = listener;
    }
    
    public final void setRemoveListener(OnItemRemoveListener listener) {
        this.removeListener = listener;
    }

    public final void setPressListener(DragListener listener) {
        this.pressListener = listener;
    }

    /**
     * Passes this view's remove listener to the adapter, so setRemoveListener has to be called
     * before setAdapter or the adapter keeps null.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        ((DragNDropAdapter)getAdapter()).setRemoveListener(removeListener);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handledHere = false;

        final int action = ev.getAction();
        final int x = (int) ev.getX();
        final int y = (int) ev.getY();
        
        // A drag begins only on a press that ItemTouchListener marked as allowed; while not
        // dragging, events go to ListView.
        if ((action == MotionEvent.ACTION_DOWN) && (dragAllowed)) dragging = true;
        if (!dragging) return super.onTouchEvent(ev);

        switch (action) {

        case MotionEvent.ACTION_DOWN:

            touchedPosition = pointToPosition(x,y);

            if (touchedPosition != AdapterView.INVALID_POSITION) {

                // getChildAt counts only on-screen rows, so the child index is the position minus
                // the first visible position.
                touchedChildIndex = touchedPosition - this.getFirstVisiblePosition();
                touchOffsetY = y - this.getChildAt(touchedChildIndex).getTop();
                touchOffsetY -= ((int)ev.getRawY()) - y;
                // Removes any window left over from an earlier drag before a new one is made.
                stopDrag(touchedChildIndex);

                // a bitmap copy of the touched item is moved around in its own window
                View sourceView = getChildAt(touchedChildIndex);
                if (sourceView != null) {
                    // Enables the drawing cache so getDrawingCache gives an image of the row for
                    // the floating window.
                    sourceView.setDrawingCacheEnabled(true);
                    if (pressListener != null) {
                        pressListener.onDragStart(sourceView);
                    }
                    ((DragNDropAdapter) getAdapter())
                            .setHighlightPosition(((DragNDropAdapter) getAdapter()).findPosition((Entity) ((ListViewItemEditable) sourceView)
                                    .getTag(R.id.listview_item_editable_checkbox)));

                    Bitmap bitmap = Bitmap.createBitmap(sourceView.getDrawingCache());

                    WindowManager.LayoutParams param = new WindowManager.LayoutParams();
                    param.gravity = Gravity.TOP;
                    param.x = 0;
                    param.y = y - touchOffsetY;
                    param.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    param.width = WindowManager.LayoutParams.WRAP_CONTENT;
                    // The window takes neither focus nor touches, so move and release events keep
                    // reaching this list.
                    param.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                            | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
                    param.format = PixelFormat.TRANSLUCENT;
                    param.windowAnimations = 0;

                    Context context = getContext();
                    ImageView v = new ImageView(context);

                    v.setImageBitmap(bitmap);
                    WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    mWindowManager.addView(v, param);
                    dragView = v;
                }
                
                int [] pos = new int[2];
                this.getChildAt(touchedChildIndex).getLocationOnScreen(pos);
                
                // Works out the window's x offset from the screen width, the row's screen x and
                // the list width. With a screen 1080 wide, a row at x 100 and a list 600 wide,
                // this gives -(540 - 100 - 300) = -140.
                dragX = -((DisplayUtils.getScreenWidth()/2) - (pos[0]) - (this.getWidth()/2));
                moveDragView(dragX, y);
            }
            
            handledHere = true;
            break;
        case MotionEvent.ACTION_MOVE:
            
            moveDragView(dragX, y);
            handledHere = true;
            
            break;
        default:

            // Any other action, including UP and CANCEL, ends the drag, but only UP can report a
            // move.
            dragging = false;
            dropPosition = pointToPosition(x, y);
            // A release outside every row but below the list's top edge drops at the last selected
            // index, selections.size() - 1.
            if (dropPosition == AdapterView.INVALID_POSITION) {
                if (y > 0) dropPosition = ((DragNDropAdapter)getAdapter()).getSelections().size()-1;
            }
            stopDrag(touchedPosition - this.getFirstVisiblePosition());
            // The move is reported only when both positions are valid and ItemTouchListener
            // allowed the drop.
            if (action == MotionEvent.ACTION_UP && moveListener != null && touchedPosition != AdapterView.INVALID_POSITION && dropPosition != AdapterView.INVALID_POSITION && dropAllowed) {
                moveListener.onItemMove(touchedPosition, dropPosition);
            }
            handledHere = true;
            break;
        }

        return handledHere;
    }

    /**
     * Keeps the row's top under the finger and clamps the window between two limits. Past either
     * limit it posts a scroll task, at most once while scrolling is true; between the limits it
     * cancels both tasks.
     */
    private void moveDragView(int x, int y) {
        if (dragView != null) {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) dragView.getLayoutParams();
            params.x = x;
            params.y = y - touchOffsetY;

            int[] location = new int[2];
            this.getLocationInWindow(location);
            int factor = 1;
            // With a parent 800 high, the list at window y 100 and 600 high, and an image 50 high,
            // the upper limit is 700 plus 1dp and the lower limit is 700 - 600 + 50 = 150.
            int upperLimit = ((View) this.getParent()).getHeight() - location[1] + DisplayUtils.scaleByDensity(1) * factor;
            int lowerLimit = ((View) this.getParent()).getHeight() - location[1] - this.getHeight() + dragView.getHeight() * factor;
            if (params.y < lowerLimit) {
                if (!scrolling) {
                    scrolling = true;
                    post(scrollUpTask);
                }
                params.y = lowerLimit;
            } else if (params.y > upperLimit) {
                if (!scrolling) {
                    scrolling = true;
                    post(scrollDownTask);
                }
                params.y = upperLimit;
            } else {
                removeCallbacks(scrollUpTask);
                removeCallbacks(scrollDownTask);
                scrolling = false;
            }
            WindowManager mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            mWindowManager.updateViewLayout(dragView, params);
        }
    }

    /**
     * Notifies the press listener, then hides and removes the window. With no window present, only
     * the scroll stop and the highlight reset run.
     */
    private void stopDrag(int childIndex) {
        if (dragView != null) {
            if (pressListener != null) {
                pressListener.onDragStop(getChildAt(childIndex));
            }
            dragView.setVisibility(GONE);
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            wm.removeView(dragView);
            dragView.setImageDrawable(null);
            dragView = null;
        }
        removeCallbacks(scrollUpTask);
        removeCallbacks(scrollDownTask);
        scrolling = false;
        ((DragNDropAdapter) getAdapter()).setHighlightPosition(-1);
    }

    /**
     * True while a scroll task is posted, so moveDragView never posts a second copy.
     */
    boolean scrolling = false;

    Runnable scrollDownTask = new ScrollDownTask(this);

    Runnable scrollUpTask = new ScrollUpTask(this);

    /**
     * Only edit mode sets dragAllowed here, and ItemTouchListener overwrites it on the next press;
     * the mode is also passed to the adapter.
     */
    public final void setMode(ItemMode m) {

        this.mode = m;

        switch (m) {
        case normal:
            dragAllowed = false;
            break;
        case create_edit:
            dragAllowed = false;
            break;
        case create_new:
            dragAllowed = false;
            break;
        case edit:
            dragAllowed = true;
            break;
        default:
            break;
        }

        ((DragNDropAdapter) getAdapter()).setMode(m);
    }

    public final Bundle saveState(Bundle b) {
        //Save current state of listview
        // * index of top item
        // * Y position of the top item
        b.putInt("DNDLISTVIEW_INDEX", getFirstVisiblePosition());
        View v = getChildAt(0);
        b.putInt("DNDLISTVIEW_TOP", (v == null) ? 0 : v.getTop());
        
        // The adapter adds its selections to the same bundle before returning it.
        return ((DragNDropAdapter) getAdapter()).saveState(b);
    }

    /**
     * Expects a bundle written by saveState; a missing key reads as 0.
     */
    public final void restoreState(Bundle b) {
        //Restore listview
        setSelectionFromTop(b.getInt("DNDLISTVIEW_INDEX"), b.getInt("DNDLISTVIEW_TOP"));
        
        //Restore adapter
        ((DragNDropAdapter)getAdapter()).restoreState(b);
    }
    
    public final void setServiceList(Catalog list){
        ((DragNDropAdapter)getAdapter()).setServiceList(list);
    }
}
