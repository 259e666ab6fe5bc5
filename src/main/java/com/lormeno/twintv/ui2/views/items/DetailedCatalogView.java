/*
 * Shows a catalog as a column: a header text view stacked above a list, with divider images on the
 * left and right edges. bindChannel stores the data source, registers for recording or reminder
 * notifications depending on the catalog's reference type, and resets the loading state. Once
 * onMeasure has recorded a nonzero layout width, the next dispatchDraw posts a
 * DetailedCatalogRefreshRunnable once. tick then attaches the adapter field to the list if the
 * list has none and selects the current event. Content-changed notifications post a
 * DetailedCatalogNotifyRunnable, while recording and reminder notifications replace the matching
 * child in the catalog. The two divider drawables are static, so all instances share them until
 * releaseDividers clears them.
 */
package com.lormeno.twintv.ui2.views.items;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.text.format.Time;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lormeno.twintv.R;
import com.lormeno.twintv.application.NavigationCursor;
import com.lormeno.twintv.application2.ViewFactory;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data2.notifications.Notification;
import com.lormeno.twintv.data2.notifications.NotificationCenter;
import com.lormeno.twintv.data2.notifications.NotificationItemKey;
import com.lormeno.twintv.data2.notifications.NotificationListener;
import com.lormeno.twintv.data2.notifications.NotificationType;
import com.lormeno.twintv.data2.notifications.ItemNotification;
import com.lormeno.twintv.data2.notifications.ContentChangedNotification;
import com.lormeno.twintv.data2.model.Recording;
import com.lormeno.twintv.data2.model.Reminder;
import com.lormeno.twintv.data2.model.reference.ContentReference;
import com.lormeno.twintv.ui.adapters.BaseListAdapter;
import com.lormeno.twintv.ui.layout.DisplayUtils;
import com.lormeno.twintv.ui.layout.RtlLayout;
import com.lormeno.twintv.ui.views.components.ZWTextView;
import com.lormeno.twintv.ui.views.items.AbstractMediaItemView;
import com.lormeno.twintv.ui2.adapter.EpgBaseAdapter;
import com.lormeno.twintv.ui2.interfaces.Tickable;

public class DetailedCatalogView extends AbstractMediaItemView implements NotificationListener, Tickable {

    /**
     * Loaded by the first constructor that finds them null. Note that dividerRight is shown by the
     * left-edge view and dividerLeft by the right-edge view.
     */
    static Drawable                    dividerRight;
    static Drawable                    dividerLeft;
    ZWTextView                         headerView;
    InnerListView                      listView;
    /**
     * Set true by tick and reset to false by bindChannel.
     */
    boolean                            dataLoaded;
    /**
     * Cleared by bindChannel. tick attaches it to the list only while the list has no adapter.
     */
    BaseListAdapter                    adapter;
    ViewFactory                        dataSource;
    /**
     * Holds the layout-parameter width, not the measured size. While it is 0, dispatchDraw posts
     * no refresh.
     */
    private int                        measuredWidth;
    /**
     * Limits refresh posting to one per bind. bindChannel clears it so the next draw posts again.
     */
    private boolean                    drawPosted;

    void loadContent () {
        // The load task gets an empty argument array and this view as its target.
        new DetailedCatalogLoadTask (this).executeOnPool (new String[0]);
    }

    // Builds the header, the list and the column dividers once
    void initViews () {
        // The null check on headerView makes repeated calls add nothing, because all child views
        // are created together in this block.
        if (headerView == null) {
            headerView = new ZWTextView (getContext ());
            RtlLayout.setMirroredPadding (headerView, DisplayUtils.scaleByDensity (10), DisplayUtils.scaleByDensity (5),
                    DisplayUtils.scaleByDensity (10), DisplayUtils.scaleByDensity (5));
            headerView.setTextSize (TypedValue.COMPLEX_UNIT_DIP, 20.0F);
            // -1 as a color int is opaque white.
            headerView.setTextColor (-1);
            headerView.setBackgroundResource (R.drawable.background_date);
            listView = new InnerListView (getContext (), null);
            listView.setLayoutParams (new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
            listView.setCacheColorHint (0);
            listView.setSelector (getContext ().getResources ().getDrawable (R.drawable.btn_event_channel_bg_sel));
            // The divider is inset 10 dp on each side, so the row separators stop short of the
            // column edges.
            InsetDrawable divider = new InsetDrawable (getResources ().getDrawable (R.drawable.event_divider),
                    DisplayUtils.scaleByDensity (10), 0, DisplayUtils.scaleByDensity (10), 0);
            listView.setDivider (divider);
            LinearLayout layout = new LinearLayout (getContext ());
            // This needs layout params to be set already. The inner column takes the view's own
            // layout width and the full height.
            layout.setLayoutParams (new LinearLayout.LayoutParams (getLayoutParams ().width,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            layout.setOrientation (LinearLayout.VERTICAL);
            layout.addView (headerView);
            layout.addView (listView);
            addView (layout);
            ImageView leftDividerView = new ImageView (getContext ());
            leftDividerView.setScaleType (ImageView.ScaleType.FIT_XY);
            leftDividerView.setImageDrawable (dividerRight);
            ImageView rightDividerView = new ImageView (getContext ());
            rightDividerView.setScaleType (ImageView.ScaleType.FIT_XY);
            rightDividerView.setImageDrawable (dividerLeft);
            RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams (
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            leftParams.addRule (RelativeLayout.ALIGN_PARENT_LEFT);
            leftDividerView.setLayoutParams (leftParams);
            // Fixed ids are used for the two edge dividers; the constructor gives the view itself
            // id 1110.
            leftDividerView.setId (1111);
            addView (leftDividerView);
            RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams (
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            rightParams.addRule (RelativeLayout.ALIGN_PARENT_RIGHT);
            rightDividerView.setId (1112);
            rightDividerView.setLayoutParams (rightParams);
            addView (rightDividerView);
            // An empty transparent view centered in the parent. With no content and a colorless
            // background it takes no visible space.
            View centerView = new View (getContext ());
            RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams (
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            centerParams.addRule (RelativeLayout.CENTER_IN_PARENT);
            centerView.setLayoutParams (centerParams);
            centerView.setVisibility (View.VISIBLE);
            centerView.setBackgroundColor (0);
            addView (centerView);
        }
    }

    public DetailedCatalogView (Context context, AttributeSet attrs) {
        super (context, attrs);
        // Lazy static initialization through the application context, so the drawables are not
        // tied to a single view's context.
        if (dividerRight == null) {
            dividerRight = AndroidUtilities.getActivity ().getApplicationContext ().getResources ().getDrawable (R.drawable.column_divider_right);
            dividerLeft = AndroidUtilities.getActivity ().getApplicationContext ().getResources ().getDrawable (R.drawable.column_divider_left);
        }
        // Registered here, removed in onDetachedFromWindow and registered again in onAttachedToWindow.
        NotificationCenter.getInstance ().addListener (NotificationType.NTF_CONTENT_CHANGED, this);
        setId (1110);
    }

    public final void bindChannel (ViewFactory dataSource, NavigationCursor cursor, Entity entity) {
        super.bind (cursor, entity);
        this.dataSource = dataSource;

        // The entity must be a Catalog with a non-null reference, otherwise the cast or getTarget
        // call fails.
        final ContentReference uri = ((Catalog)entity).getUri ();
        // Recording and reminder updates are only listened for when the catalog's reference type is
        // "recordings" or "reminders". Any other type registers neither.
        if (uri.getTarget () != null && "recordings".equals (uri.getTarget ().getType ())) {
            NotificationCenter.getInstance ().addListener (NotificationType.NTF_RECORDING_CHANGED, this);
        } else if (uri.getTarget () != null && "reminders".equals (uri.getTarget ().getType ())) {
            NotificationCenter.getInstance ().addListener (NotificationType.NTF_REMINDER_CHANGED, this);
        }

        // Resetting these makes the next draw post a fresh refresh and the next tick attach the
        // new adapter, not the previous catalog's. Clearing the list adapter stops the previous
        // catalog's rows from showing meanwhile.
        dataLoaded = false;
        drawPosted = false;
        adapter = null;
        if (listView != null) {
            listView.setAdapter (null);
        }
    }

    /**
     * Posts a refresh once the width is known and no refresh was posted yet.
     */
    @Override
    protected void dispatchDraw (Canvas canvas) {
        super.dispatchDraw (canvas);
        // Before the first measure, measuredWidth is 0 and nothing is posted. The first draw after
        // that posts the refresh, and later draws skip it until bindChannel clears drawPosted.
        if (measuredWidth != 0 && !drawPosted) {
            drawPosted = true;
            DetailedCatalogRefreshRunnable runnable = new DetailedCatalogRefreshRunnable (this);
            // A zero delay queues the refresh on the view's message queue, so it runs after the
            // current draw pass finishes.
            postDelayed (runnable, 0);
        }
    }

    @Override
    public final synchronized void tick () {
        // dataLoaded is set even when no adapter is ready to attach. The method is synchronized on
        // this view.
        dataLoaded = true;
        // Attaching only when the list has no adapter means later ticks neither reset it nor
        // scroll again. scrollToNow runs only right after an attach.
        if ( listView != null && listView.getAdapter() == null && adapter != null) {
            listView.setAdapter (adapter);
            listView.scrollToNow ();
        }
    }


    @Override
    protected void onMeasure (int hms, int vms) {
        // The height is always passed on as EXACTLY.
        int mode = MeasureSpec.EXACTLY;
        int height = MeasureSpec.getSize (vms);
        // The parent is assumed to be a View. Its height is used once it is nonzero, so the column
        // fills its parent.
        int parentHeight = ((View)getParent ()).getHeight ();
        // fall back to the given height while the parent has none yet
        if (parentHeight != 0) {
            height = parentHeight;
        }
        // MATCH_PARENT is -1 and counts as nonzero here, so it also allows the refresh to be
        // posted.
        measuredWidth = getLayoutParams ().width;
        // The width spec is passed on unchanged; only the height spec is replaced.
        super.onMeasure( hms, MeasureSpec.makeMeasureSpec( height, mode ) );
    }

    /**
     * Clearing the callbacks detaches the drawables from their views, and setting them to null
     * makes the next constructor load them again.
     */
    public static void releaseDividers () {
        if (dividerRight != null) {
            dividerRight.setCallback (null);
        }
        if (dividerLeft != null) {
            dividerLeft.setCallback (null);
        }
        dividerRight = null;
        dividerLeft = null;
    }

    @Override
    public boolean onNotification (Notification notification) {
        String message = "DetailedCatalogView.onNotification: " + notification;
        if (notification.getType () == NotificationType.NTF_CONTENT_CHANGED) {
            if (getItem () instanceof Catalog) {
                // Only a catalog that matches the changed content reacts. The update is posted to
                // the shared handler rather than run on the notifying thread, and a failure to
                // post is printed and ignored.
                if (((Catalog)getItem ()).matchesContent ((ContentChangedNotification)notification)) {
                    try {
                        AndroidUtilities.getHandler ().post (new DetailedCatalogNotifyRunnable (this));
                    } catch ( Exception e ) {
                        e.printStackTrace ();
                    }
                }
            }
        } else if (notification.getType () == NotificationType.NTF_RECORDING_CHANGED) {
            // A recording notification must be an ItemNotification, otherwise the cast fails. A
            // null item is ignored.
            final Recording recording = (Recording)((ItemNotification)notification).getItem (NotificationItemKey.item);
            if (recording != null) {
                // replace the matching item in the current collection
                if (getItem () instanceof Catalog) {
                    Catalog catalog = ((Catalog)getItem ());
                    // Locking on the catalog keeps other code that synchronizes on it from seeing
                    // the list mid-replacement. Only the first child that is equal to the
                    // recording is replaced, and the children are reloaded on each loop check.
                    synchronized (catalog) {
                        for ( int cntr = 0; cntr < catalog.loadChildren ().size (); cntr++ ) {
                            if (catalog.loadChildren ().get (cntr).equals (recording)) {
                                catalog.loadChildren ().set (cntr, recording);
                                break;
                            }
                        }
                    }
                }
            }
        } else if (notification.getType () == NotificationType.NTF_REMINDER_CHANGED) {
            // Same replacement as for recordings: the first child equal to the reminder is swapped
            // in while the catalog is locked.
            final Reminder reminder = (Reminder)((ItemNotification)notification).getItem (NotificationItemKey.item);
            if (reminder != null) {
                // replace the matching item in the current collection
                if (getItem () instanceof Catalog) {
                    Catalog catalog = ((Catalog)getItem ());
                    synchronized (catalog) {
                        for ( int cntr = 0; cntr < catalog.loadChildren ().size (); cntr++ ) {
                            if (catalog.loadChildren ().get (cntr).equals (reminder)) {
                                catalog.loadChildren ().set (cntr, reminder);
                                break;
                            }
                        }
                    }
                }
            }
        }
        // Always returns false, whatever the notification type.
        return false;
    }

    @Override
    protected void onAttachedToWindow () {
        super.onAttachedToWindow ();
        // Only content changes are registered again here; recording and reminder listening comes
        // back only through the next bindChannel.
        NotificationCenter.getInstance ().addListener (NotificationType.NTF_CONTENT_CHANGED, this);
    }

    @Override
    protected void onDetachedFromWindow () {
        // All three types are removed, including those that bindChannel may never have registered.
        NotificationCenter.getInstance ().removeListener (NotificationType.NTF_CONTENT_CHANGED, this);
        NotificationCenter.getInstance ().removeListener (NotificationType.NTF_RECORDING_CHANGED, this);
        NotificationCenter.getInstance ().removeListener (NotificationType.NTF_REMINDER_CHANGED, this);
        super.onDetachedFromWindow ();
    }

    /**
     * A list that decides per gesture whether its parent may intercept touches: mostly horizontal
     * moves are handed back to the parent, while everything else stays with the list.
     */
    static class InnerListView extends ListView
    {
        float startX;
        float startY;
    
        public InnerListView (Context context, AttributeSet attrs) {
            super (context, attrs);
            this.startX = 0.0F;
            this.startY = 0.0F;
            setCacheColorHint (0);
        }
    
        @Override
        public boolean dispatchTouchEvent (MotionEvent event) {
            boolean swipe = false;
            if (event.getAction () == MotionEvent.ACTION_DOWN) {
                this.startX = event.getX ();
                this.startY = event.getY ();
            }
            if ( event.getAction () == MotionEvent.ACTION_MOVE ) {
                // For example, dX 30 and dY 20 give 900 against 800, which counts as a swipe,
                // while dY 25 gives 1250 and does not. In effect the horizontal distance must
                // exceed about 1.41 times the vertical one.
                float dX = event.getX () - this.startX;
                float dY = event.getY () - this.startY;
                // horizontal movement dominates the vertical one
                if ( dX * dX > dY * (2.0f * dY) ) {
                    swipe = true;
                }
            }
        
            if ( event.getAction () == MotionEvent.ACTION_UP ) {
                // Resetting on release makes the next gesture start from a fresh ACTION_DOWN
                // position.
                this.startX = 0.0F;
                this.startY = 0.0F;
            }
        
            if ( swipe ) {
                // Lets the parent intercept again so it can take over the horizontal swipe.
                getParent ().requestDisallowInterceptTouchEvent ( false );
            }
        
            // When the list handles ACTION_DOWN it blocks parent interception, so vertical
            // scrolling stays with the list until a swipe releases it.
            if ( super.dispatchTouchEvent( event ) && event.getAction () == MotionEvent.ACTION_DOWN ) {
                getParent ().requestDisallowInterceptTouchEvent ( true );
            }
            // Always reports the event as consumed, whatever the superclass returned.
            return true;
        }
    
        // Selects the first event that has not ended yet, or the first one if all have ended
        public final void scrollToNow () {
            if (getAdapter() instanceof EpgBaseAdapter ) {
               EpgBaseAdapter mainAdapter = (EpgBaseAdapter) this.getAdapter();
               // Runs only for an EpgBaseAdapter whose first item is an Event. Every item is then
               // cast to Event.
               if (mainAdapter.getCount() >0 && mainAdapter.getItem(0) instanceof Event) {
                   Time nowTime = new Time();
                   nowTime.setToNow();
                   int i = 0;
                   for (i = 0; i<mainAdapter.getCount(); i++) {
                      // The first event whose end is after now is selected. For example, events
                      // ending at 10:00 and 11:00 with now at 10:30 give index 1.
                      if(((Event)mainAdapter.getItem(i)).getEndDate().after(nowTime)) {
                         break;
                      }
                   }
                   if (i >= mainAdapter.getCount()) {
                      i = 0;
                   }
                   // The selected row is placed a third of the list's height from the top.
                   setSelectionFromTop(i, getHeight() / 3);
               }
            }
        }
    }
}
