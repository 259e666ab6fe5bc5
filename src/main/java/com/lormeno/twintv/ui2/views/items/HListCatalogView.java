/*
 * Shows the children of one catalog in a horizontal list inside a row, fills that list through a
 * background task and keeps it current through notification subscriptions. setContent stores the
 * catalog, display mode and height, places the header, applies the scroll state, sizes the left
 * spacer and then starts HListCatalogLoadTask on a pool with the list and the index. Attaching
 * subscribes to content-changed notifications and, when tracking is on, to recording or reminder
 * changes chosen by the type of the catalog's target; detaching cancels the load task and
 * unsubscribes. A matching content change posts an HListCatalogUpdater to the list, while
 * recording and reminder changes replace the equal child in place.
 */
package com.lormeno.twintv.ui2.views.items;

import android.content.Context;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.lormeno.twintv.R;
import com.lormeno.twintv.application.NavigationCursor;
import com.lormeno.twintv.application2.CatalogLevel;
import com.lormeno.twintv.application2.ViewFactory;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data2.async.AsyncTask2;
import com.lormeno.twintv.data2.notifications.ContentChangedNotification;
import com.lormeno.twintv.data2.notifications.ItemNotification;
import com.lormeno.twintv.data2.notifications.Notification;
import com.lormeno.twintv.data2.notifications.NotificationCenter;
import com.lormeno.twintv.data2.notifications.NotificationItemKey;
import com.lormeno.twintv.data2.notifications.NotificationListener;
import com.lormeno.twintv.data2.notifications.NotificationType;
import com.lormeno.twintv.data2.model.Recording;
import com.lormeno.twintv.data2.model.Reminder;
import com.lormeno.twintv.ui.views.components.DummyView;
import com.lormeno.twintv.ui.views.components.HorizontalListView;
import com.lormeno.twintv.ui.views.components.MyHorizontalListView;
import com.lormeno.twintv.ui.views.components.OneRow;
import com.lormeno.twintv.ui.views.components.ScrollState;
import com.lormeno.twintv.ui2.interfaces.ListRefreshListener;
import com.lormeno.twintv.ui2.views.OnPositionChangedListener;

import junit.framework.Assert;

public class HListCatalogView extends OneRow implements NotificationListener {

	// CALLBACK

	NavigationCursor clickListener;

	// DATA

	Catalog catalogItem;
	CatalogLevel displayMode;

	/**
	 * These three times are only written here, all together, through setTimes.
	 */
	Time startTime;
	Time endTime;
	Time anchorTime;
	/**
	 * Decides whether recording or reminder change notifications are subscribed; setContent reads
	 * the old value before overwriting it, and attach and detach read it too.
	 */
	private boolean trackChanges;
	/**
	 * A negative value makes onMeasure search the ancestors for a positive height and store it
	 * here, so that search stops once a height has been found.
	 */
	private int fixedHeight;

	// VIEWS
	HorizontalListView itemsList;

	private ViewGroup headerContainer;
	private DummyView rightDummy;

	/**
	 * Its width is set to the width passed to setContent.
	 */
	private DummyView leftDummy;

	// async init task
	private AsyncTask2 scroller;

	/**
	 * The layout is inflated into this view through the activity from AndroidUtilities, and
	 * onFinishInflate is then called directly so the child view fields are found before setContent
	 * uses them.
	 */
	public HListCatalogView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		inflate(AndroidUtilities.getActivity(), R.layout.view_hlistcatalog, this);
		onFinishInflate();
	}

	public final void setContent(final ViewFactory ui, final View header, final NavigationCursor cursor, final Entity item, final CatalogLevel level,
		final int height, final int index, final int width, final int padding, final boolean track, final ScrollState scrollState) {

		clickListener = cursor;
		catalogItem = (Catalog) item;
		displayMode = level;
		fixedHeight = height;
		// The old trackChanges value is checked before it is overwritten, so a view rebound with
		// tracking off stops getting the recording and reminder notifications from its earlier
		// bind; both types are removed because either one may have been added.
		if (trackChanges) {
			NotificationCenter.getInstance().removeListener(NotificationType.NTF_RECORDING_CHANGED, this);
			NotificationCenter.getInstance().removeListener(NotificationType.NTF_REMINDER_CHANGED, this);
		}
		trackChanges = track;

		// A null item is allowed; the subscription and notification code checks catalogItem for
		// null before using it.
		Assert.assertTrue(item == null || item instanceof Catalog);

		// A null header leaves any header already in the container in place.
		if (header != null) {
			headerContainer.removeAllViews();
			headerContainer.addView(header);
		}

        // Set the scroll state for our scrolling list
        ((MyHorizontalListView) itemsList).setSelectionWithPadding(scrollState, width, padding, true);

		// The left spacer gets the same width that is passed to the scroll selection and to the
		// load task.
		final RelativeLayout.LayoutParams dummyParams = (RelativeLayout.LayoutParams) leftDummy.getLayoutParams();
		dummyParams.width = width;
		leftDummy.setLayoutParams(dummyParams);

		// The reference is kept so that onDetachedFromWindow can cancel a load that is still
		// running.
		scroller = new HListCatalogLoadTask(this, ui, width, padding);
		scroller.executeOnPool(itemsList, index);

		// subscribe to notifications
        if (track) {
            // At most one change type is subscribed, chosen by the target type string:
            // "recordings" gives recording changes, "reminders" gives reminder changes, and any
            // other target gets neither.
            if (this.catalogItem != null && this.catalogItem.getUri().getTarget() != null && "recordings".equals(this.catalogItem.getUri().getTarget().getType()) ) {
                NotificationCenter.getInstance().addListener(NotificationType.NTF_RECORDING_CHANGED, this);
            } else if (this.catalogItem != null && this.catalogItem.getUri().getTarget() != null && "reminders".equals(this.catalogItem.getUri().getTarget().getType()) ) {
                NotificationCenter.getInstance().addListener(NotificationType.NTF_REMINDER_CHANGED, this);
            }
        }
	}

	@Override
	protected void onFinishInflate() {

		headerContainer = (ViewGroup) findViewById(R.id.content_header);
		itemsList = (HorizontalListView) findViewById(R.id.content_items);

		rightDummy = (DummyView) findViewById(R.id.dummy_right);
		leftDummy = (DummyView) findViewById(R.id.dummy_left);

		super.onFinishInflate();

	}

	@Override
	protected void onAttachedToWindow() {
		// The content-changed subscription does not depend on trackChanges; it is always added
		// here and removed on detach.
		NotificationCenter.getInstance().addListener(NotificationType.NTF_CONTENT_CHANGED, this);
		if (this.trackChanges) {
			if (this.catalogItem != null && this.catalogItem.getUri().getTarget() != null && "recordings".equals(this.catalogItem.getUri().getTarget().getType()) ) {
				NotificationCenter.getInstance().addListener(NotificationType.NTF_RECORDING_CHANGED, this);
			} else if (this.catalogItem != null && this.catalogItem.getUri().getTarget() != null && "reminders".equals(this.catalogItem.getUri().getTarget().getType()) ) {
				NotificationCenter.getInstance().addListener(NotificationType.NTF_REMINDER_CHANGED, this);
			}
		}
		super.onAttachedToWindow();
    }

	@Override
	protected void onDetachedFromWindow() {
		if (scroller != null) {
			// cancel(true) stops a load that is still running when the view leaves the window.
			scroller.cancel(true);
		}
        NotificationCenter.getInstance().removeListener(NotificationType.NTF_CONTENT_CHANGED, this);
		if (this.trackChanges) {
			NotificationCenter.getInstance().removeListener(NotificationType.NTF_RECORDING_CHANGED, this);
			NotificationCenter.getInstance().removeListener(NotificationType.NTF_REMINDER_CHANGED, this);
		}

        super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, int heightMeasureSpec) {

		// Only a negative fixedHeight changes the spec; a zero or positive value passes the
		// incoming height spec through unchanged. For example, if the parent reports 0 and the
		// grandparent reports 480, ph ends at 480, fixedHeight becomes 480 and the spec is EXACTLY
		// 480, so later measures skip this search.
		if (fixedHeight < 0) {

			// while we have a zero height, track to parent
			ViewParent p = getParent();
			int ph = -1;
			// The walk stops at the first ancestor that is not a View, at the top of the tree, or
			// at the first positive height.
			while (p != null && (p instanceof View) && ph <= 0) {
				ph = ((View) p).getHeight();
				p = p.getParent();

			}

			if (ph > 0) {
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(fixedHeight = ph, MeasureSpec.EXACTLY);
			}

		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

	/**
	 * Returns whatever the list's requestScrollToOffset returns for the index, synchronized on
	 * this view.
	 */
	public final synchronized boolean isPositionVisible(final int index) {
		return itemsList.requestScrollToOffset(index);
	}

	public final synchronized boolean isPositionReady(final int index) {
		return itemsList.setSelectedPosition(index);
	}

	public final boolean hasPosition(final int index) {
		return itemsList.smoothScrollToPosition(index);
	}

    public final ListAdapter getListAdapter() {
		return itemsList.getListAdapter();
	}

	/**
	 * Only the right spacer's visibility changes; the header container is not touched.
	 */
	public final void setHeaderVisibility(final int visibility) {
		rightDummy.setVisibility(visibility);

	}

	public final void setTimes(final Time st, final Time et, final Time at) {
		startTime = st;
		endTime = et;
		anchorTime = at;
	}

	public final void setScrollListener(final OnPositionChangedListener p) {
		itemsList.setPositionListener(p);
	}

	public final void setFocusListener(final ListRefreshListener p) {
		itemsList.setRefreshListener(p);
	}

	/**
	 * Returns the header added by setContent, as the container's first child, or null when none
	 * has been added.
	 */
	public final View getHeaderView() {
		if (headerContainer != null && headerContainer.getChildCount() > 0) {
			return headerContainer.getChildAt(0);
		}
        return null;
	}

    public final int getCurrentPosition() {
        return itemsList.getCurrentPosition();
    }

    /**
     * Does nothing while no catalog is bound, and always returns false.
     */
    @Override
    public boolean onNotification(final Notification n) {
        if (catalogItem != null) {
            if (n.getType() == NotificationType.NTF_CONTENT_CHANGED) {
                ContentChangedNotification cn = (ContentChangedNotification) n;
                if (catalogItem.matchesContent(cn)) {
                    try {
						// The update is posted to the list so that it runs on the list's thread;
						// any exception thrown while posting is printed and not rethrown.
						itemsList.post(new HListCatalogUpdater(this));
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (n.getType() == NotificationType.NTF_RECORDING_CHANGED) {
                final Recording recording = (Recording) ((ItemNotification) n).getItem(NotificationItemKey.item);
                if (recording != null) {
                    // The catalog is locked while its children are scanned, and the first child
                    // equal to the notified recording is replaced by the new instance, so later
                    // reads see the changed object.
                    synchronized (catalogItem) {
                        for (int i = 0; i < this.catalogItem.loadChildren().size(); i++) {
                            if ( this.catalogItem.loadChildren().get(i).equals(recording) ) {
                                this.catalogItem.loadChildren().set(i, recording);
                                break;
                            }
                        }
                    }
                }
            } else if (n.getType() == NotificationType.NTF_REMINDER_CHANGED) {
                final Reminder reminder = (Reminder) ((ItemNotification) n).getItem(NotificationItemKey.item);
                if (reminder != null) {
                    // The same in-place replacement as for recordings, applied to the first child
                    // equal to the notified reminder.
                    synchronized (catalogItem) {
                        for (int i = 0; i < this.catalogItem.loadChildren().size(); i++) {
                            if ( this.catalogItem.loadChildren().get(i).equals(reminder) ) {
                                this.catalogItem.loadChildren().set(i, reminder);
                                break;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

}
