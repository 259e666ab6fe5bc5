package com.lormeno.twintv.ui2.views.items;

import android.content.Context;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.ui2.adapter.EpgBaseAdapter;

class DetailedCatalogView$InnerListView extends ListView
{
    float startX;
    float startY;
    
    public DetailedCatalogView$InnerListView (Context context, AttributeSet attrs) {
        super (context, attrs);
        this.startX = 0.0F;
        this.startY = 0.0F;
        setCacheColorHint (0);
    }
    
    @Override
    public boolean dispatchTouchEvent (MotionEvent event) {
        boolean swipe = false;
        // Action 0 is ACTION_DOWN, 1 is ACTION_UP and 2 is ACTION_MOVE.
        if (event.getAction () == 0) {
            this.startX = event.getX ();
            this.startY = event.getY ();
        }
        if ( event.getAction () == 2 ) {
            float dX = event.getX () - this.startX;
            float dY = event.getY () - this.startY;
            // horizontal movement dominates the vertical one
            if ( dX * dX > dY * (2.0f * dY) ) {
                swipe = true;
            }
        }
        
        if ( event.getAction () == 1 ) {
            this.startX = 0.0F;
            this.startY = 0.0F;
        }
        
        if ( swipe ) {
            // A horizontal swipe lets the parent intercept again.
            getParent ().requestDisallowInterceptTouchEvent ( false );
        }
        
        // After a handled down event the parent may not intercept until a horizontal swipe is
        // seen.
        if ( super.dispatchTouchEvent( event ) && event.getAction () == 0 ) {
            getParent ().requestDisallowInterceptTouchEvent ( true );
        }
        // Always reports the event as consumed.
        return true;
    }
    
    // Selects the first event that has not ended yet, or the first one if all have ended
    public final void scrollToNow () {
        if (getAdapter() instanceof EpgBaseAdapter ) {
           EpgBaseAdapter mainAdapter = (EpgBaseAdapter) this.getAdapter();
           // Only the first item is checked; every later item is cast to Event.
           if (mainAdapter.getCount() >0 && mainAdapter.getItem(0) instanceof Event) {
               Time nowTime = new Time();
               nowTime.setToNow();
               int i = 0;
               for (i = 0; i<mainAdapter.getCount(); i++) {
                  if(((Event)mainAdapter.getItem(i)).getEndDate().after(nowTime)) {
                     break;
                  }
               }
               // When every event has ended, fall back to the first one.
               if (i >= mainAdapter.getCount()) {
                  i = 0;
               }
               // The chosen row is placed one third of the list height below the top.
               setSelectionFromTop(i, getHeight() / 3);
           }
        }
    }
}
