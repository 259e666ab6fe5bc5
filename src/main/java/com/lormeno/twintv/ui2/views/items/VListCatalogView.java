/*
 * Vertical list that shows a catalog's children as rows built by VListAdapter. setup stores the
 * factory, cursor and flags, may take position from the cursor, then starts VListLoadTask;
 * onDataReady later posts updateRunnable to the UI thread. With observeChanges, content-changed
 * notifications are received only while attached, and a matching one posts VListNotifyRunnable.
 * With snapping on, the end of a touch scroll posts a smooth scroll that lines the rows up with
 * whole row heights; recycled rows release their EPG and horizontal list content.
 */
package com.lormeno.twintv.ui2.views.items;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.lormeno.twintv.R;
import com.lormeno.twintv.ThemeAttrs;
import com.lormeno.twintv.application.NavigationCursor;
import com.lormeno.twintv.application2.CatalogLevel;
import com.lormeno.twintv.application2.ViewFactory;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data2.notifications.ContentChangedNotification;
import com.lormeno.twintv.data2.notifications.Notification;
import com.lormeno.twintv.data2.notifications.NotificationCenter;
import com.lormeno.twintv.data2.notifications.NotificationListener;
import com.lormeno.twintv.data2.notifications.NotificationType;
import com.lormeno.twintv.ui.adapters.BaseListAdapter;
import com.lormeno.twintv.ui.layout.DisplayUtils;
import com.lormeno.twintv.ui.views.components.MyHorizontalListView;
import com.lormeno.twintv.ui.views.items.EpgChannelView;
import com.lormeno.twintv.ui2.interfaces.ListRefreshListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import junit.framework.Assert;

public class VListCatalogView extends ListView implements AbsListView.OnScrollListener, AbsListView.RecyclerListener, NotificationListener {
	ViewFactory itemFactory;
	NavigationCursor catalogState;
	CatalogLevel clickHandler;
	/**
	 * Row index for this list; setup replaces it with the cursor's current index for a leaf
	 * catalog.
	 */
	int position;
	boolean snapEnabled = false;
	private int firstIndex;
	private int itemCount;
	private boolean groupChildren;
	/**
	 * Read on attach and detach, so setup must run before the view is attached or the add and
	 * remove calls no longer pair up.
	 */
	private boolean observeChanges;
	/**
	 * Held from onRestoreInstanceState so restoreState can apply it again once the adapter exists.
	 */
	Parcelable savedState = null;
	
	/**
	 * Updated only when snapping is on, so with snapping off it stays -1 and onInterceptTouchEvent
	 * never sees a fling.
	 */
	int scrollState = -1;
	int anchorOffset = -1, currentItem = -1;
	Runnable updateRunnable = new VListCallbackRunnable(this);

	ListRefreshListener scrollListener;
	private GestureDetector gestureDetector;

	public VListCatalogView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setCacheColorHint(Color.TRANSPARENT);
		setScrollingCacheEnabled(false);
		gestureDetector = new GestureDetector(context, new VListScrollGestureListener(this));

		TypedArray styledAttrs = getContext().obtainStyledAttributes(attrs, ThemeAttrs.secondAttrStyleable);
		// Index 0 of ThemeAttrs.secondAttrStyleable (attr snap) turns snapping on; it is off by default.
		snapEnabled = styledAttrs.getBoolean(0, false);
		styledAttrs.recycle();

		// Image loading pauses during flings but not touch scrolls, and scroll events are passed
		// on to this view.
		setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true, this));
		setRecyclerListener(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
	}
	
	public final void setup(ViewFactory factory, NavigationCursor state, Entity entity, CatalogLevel handler, int position, int firstIndex, int itemCount, boolean leafCatalog, boolean groupChildren, boolean observeChanges) {
		Assert.assertTrue(entity instanceof Catalog);
		this.itemFactory = factory;
		catalogState = state;
		clickHandler = handler;
		this.position = position;
		this.firstIndex = firstIndex;
		this.itemCount = itemCount;
		this.groupChildren = groupChildren;
		this.observeChanges = observeChanges;
		
		// a leaf catalog has no child catalogs
		boolean leaf = true;
		for (final Iterator i = ((Catalog)catalogState.getLeafNode()).loadChildren().iterator(); i.hasNext();) {
			if (i.next() instanceof Catalog) {
				leaf = false; 
			}
		}
		
		// state is the same object held in catalogState, so the pop also changes the cursor that
		// createAdapter and onNotification read later.
		if(leaf && leafCatalog) {
			this.position = state.getCurrentIndex();
			state.pop();
		}
		final VListLoadTask loadTask = new VListLoadTask(this);
		loadTask.executeOnPool(new String[0]);
	}


    @Override
    protected void onAttachedToWindow() {
        // register for content change notifications
        if (observeChanges) {
            NotificationCenter.getInstance().addListener(NotificationType.NTF_CONTENT_CHANGED, this);
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // unregister from content change notifications
        if (observeChanges) {
            NotificationCenter.getInstance().removeListener(NotificationType.NTF_CONTENT_CHANGED, this);
        }
        super.onDetachedFromWindow();
    }

	public final void enableSnap() {
		snapEnabled = true;
	}

	/**
	 * When grouping builds a new catalog, catalogState is replaced by a cursor over it, so later
	 * notifications are matched against the grouped catalog.
	 */
	public final BaseListAdapter createAdapter() {
		BaseListAdapter adapter;
		Catalog catalog = (Catalog)catalogState.getLeafNode();
		// Non-catalog children are gathered into one Catalog placed first, e.g. [C1, A, C2, B]
		// becomes [Catalog(A, B), C1, C2]. A catalog of items only, [A, B], becomes [catalog]: its
		// row keeps its title and follows its content changes.
		if (groupChildren) {
			List<Entity> others = new ArrayList<Entity>();
			List<Catalog> children = new ArrayList<Catalog>();
			for (final Iterator<Entity> i = catalog.loadChildren().iterator(); i.hasNext();) {
				Entity child = i.next();
				if (child instanceof Catalog) {
					children.add((Catalog)child);
				} else 
					others.add(child);
			}
			if(others.size() > 0) {
				Catalog other = children.isEmpty() ? catalog : new Catalog(others);
				other.setSelected(catalog.isSelected());
				children.add(0, other);
				catalog = new Catalog((List)children);
				catalogState = new NavigationCursor(catalogState.getSection(), catalog);
			}
		}
		adapter = new VListAdapter(this, catalog);
		return adapter;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The detector sees every event, so only a mostly vertical scroll is taken from the rows.
		boolean vertical = gestureDetector.onTouchEvent(ev);
		// While flinging, touches are not intercepted.
		return scrollState == SCROLL_STATE_FLING ? false : super.onInterceptTouchEvent(ev) && vertical;
	}

	@Override
	public Parcelable onSaveInstanceState() {
		return super.onSaveInstanceState();
	}
	
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		savedState = state;
		super.onRestoreInstanceState(state);
	}

	// applies the saved state again once the adapter is set
	final void restoreState(Parcelable state) {
		super.onRestoreInstanceState(state);
	}

	// tells the listener that the list has its data
	static void onDataReady(VListCatalogView view) {
		// View.post queues the runnable on the UI thread, so this can be called from any thread.
		view.post(view.updateRunnable);
	}

	@Override
	public void onMovedToScrapHeap(View view) {
		// Rows without these children get null from findViewById and are skipped.
		final EpgChannelView v = (EpgChannelView)view.findViewById(R.id.epgchannelview);
		if(v != null) {
			v.onItemAction();
		}
		
		final MyHorizontalListView hl = (MyHorizontalListView)view.findViewById(R.id.content_items);
		if(hl != null) {
			hl.clearAll();
		}
	}

	@Override
	public void onScroll(AbsListView view, int pos, int visible, int total) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int state) {
		if (snapEnabled) {
			//finger lifted -> smooth scroll to next/prev position, else stay
			if ((scrollState == SCROLL_STATE_TOUCH_SCROLL && state == SCROLL_STATE_IDLE)
					|| ((scrollState == SCROLL_STATE_TOUCH_SCROLL) && state == SCROLL_STATE_FLING)) {
				// Runs only when a touch scroll ends at rest or in a fling, and assumes every row
				// has the first row's height. Example: rows 200 high, first visible position 3
				// with top -50 give display position 50 + 600 = 650; on the first pass anchor is
				// 600 and current item 3; 650 - 600 = 50 exceeds 40, so the new item is 4, the
				// target 800 and the distance 150.
				final int cellHeight = getChildAt(0).getHeight();
				Rect viewRect = new Rect();
				getChildAt(0).getDrawingRect(viewRect);
				offsetDescendantRectToMyCoords(getChildAt(0), viewRect);
				int firstVisibleListPosition = getFirstVisiblePosition();
				int firstVisibleListDisplayPosition = -viewRect.top + firstVisibleListPosition * cellHeight;
				int visibilityPercentage = 0;
				int nDeltaMax = cellHeight;
				if (viewRect.top <= 0 && viewRect.top >= -nDeltaMax)
					visibilityPercentage = Math.abs((viewRect.top * 100) / nDeltaMax);
				if (visibilityPercentage > 98)
					firstVisibleListPosition++;
				// First time around
				if (anchorOffset == -1) {
					anchorOffset = (firstVisibleListPosition) * cellHeight;
				}
				if (currentItem == -1) {
					currentItem = firstVisibleListPosition;
				}
				int newItem = currentItem;
				// A fling always moves one row in the drag direction; a drag of at most 20% snaps
				// back, e.g. top -30 scrolls -30 back to row 3.
				if (state == SCROLL_STATE_FLING || Math.abs(firstVisibleListDisplayPosition - anchorOffset) > 0.2 * cellHeight) {
					newItem = currentItem + (int) Math.signum(firstVisibleListDisplayPosition - anchorOffset);
				}
				int topPosition = (newItem) * cellHeight;
				int scrollToPosition = topPosition - firstVisibleListDisplayPosition;
				final int oddHeight = scrollToPosition % cellHeight;
				// Example: 150 pixels on a 1920 pixel screen gives 700*150/1920 = 54 ms; distances
				// of one pixel or less post nothing.
				final int duration = Math.abs((700 * oddHeight) / DisplayUtils.getScreenHeight());
				if (Math.abs(oddHeight) > 1) {
                    post(new SmoothScrollRunnable(this, oddHeight, duration));
				}
				// Anchor and current item move to the target even when no scroll is posted, so the
				// next snap measures from there.
				anchorOffset = topPosition;
				currentItem = newItem;
			}
			scrollState = state;
		}
	}
	
	/**
	 * Returns the first visible position, skipping the first child when it is
	 * scrolled almost completely out of view.
	 */
	public final int getCurrentPosition() {

		// Same rule as the snap code: with rows 200 high, a top of -197 gives 98 and keeps the
		// row, while -198 gives 99 and moves to the next; an empty list returns the first visible
		// position.
		int visibilityPercentage = 0;
		int page = super.getFirstVisiblePosition();
		View firstChild = getChildAt(0);
		if(firstChild != null) {
			int nDeltaMax = firstChild.getHeight();
			Rect rect = new Rect();
			firstChild.getDrawingRect(rect);
			offsetDescendantRectToMyCoords(firstChild, rect);
			if (rect.top <= 0 && rect.top >= -nDeltaMax) {
				visibilityPercentage = Math.abs((rect.top * 100) / nDeltaMax);
			}
			if (visibilityPercentage > 98) {
				page++;
			}
		}
		return page;
	}

	public final void setScrollListener(ListRefreshListener scrollListener) {
		this.scrollListener = scrollListener;
	}
	
	@Override
	public boolean onNotification(final Notification notification) {
		// The catalog is read from catalogState when the notification arrives; other notification
		// types are ignored, and the method always returns false.
		Catalog catalog = (Catalog)catalogState.getLeafNode();

		if (notification.getType() == NotificationType.NTF_CONTENT_CHANGED) {
			boolean matches = catalog.matchesContent((ContentChangedNotification)notification);
			if (matches) {
				try {
					// The refresh is posted to the shared handler rather than run on the notifying
					// thread; a failure to post is printed and dropped.
					AndroidUtilities.getHandler().post(new VListNotifyRunnable(this));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

}
