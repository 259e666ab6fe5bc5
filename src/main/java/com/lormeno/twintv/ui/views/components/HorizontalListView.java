/*
 * Lays out adapter item views side by side along a horizontal integer offset, mirrors them in
 * right-to-left layouts, and scrolls by changing that offset. Scrolls and flings start a
 * FlingScroller. Each onLayout reads its current X, or targetOffset when it is idle, and clamps it
 * to 0..maxOffset. It then removes children that left the screen, adds new ones from the adapter
 * while reusing queued views, and positions them all. While the scroller runs, every layout posts
 * the next one. leftPosition, rightPosition and displayOffsetLeft carry the visible range between
 * passes, and only the static active instance forwards scroll-state changes and onPositionChanged.
 */
package com.lormeno.twintv.ui.views.components;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.lormeno.twintv.R;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data2.async.AsyncTask2;
import com.lormeno.twintv.data2.async.TaskQueue;
import com.lormeno.twintv.ui.adapters.BaseEpgAdapter;
import com.lormeno.twintv.ui.adapters.BaseListAdapter;
import com.lormeno.twintv.ui.layout.RtlLayout;
import com.lormeno.twintv.ui.views.FlingScroller;
import com.lormeno.twintv.ui.views.HorizontalListCallback;
import com.lormeno.twintv.ui.views.items.EpgEventMode;
import com.lormeno.twintv.ui.views.items.EpgEventView;
import com.lormeno.twintv.ui2.adapter.EpgAdapter;
import com.lormeno.twintv.ui2.interfaces.ListRefreshListener;
import com.lormeno.twintv.ui2.interfaces.Refreshable;
import com.lormeno.twintv.ui2.views.OnPositionChangedListener;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Horizontally scrolling list backed by a ListAdapter, recycling the item
 * views that scroll off screen.
 */
public class HorizontalListView extends AdapterView {

	/**
	 * resetState builds the scroller and gesture detector and also nulls scrollListener, so the
	 * image-loader listener, which pauses loading only during flings, has to be assigned after it.
	 */
	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		resetState();
		this.scrollListener = new PauseOnScrollListener(ImageLoader.getInstance(), false, true);
	}

	/**
	 * Set maximum allowed offset
	 *
	 * @param offset the maximum offset
	 */
	public final void setMaxOffset(int offset) {
		// onLayout clamps every offset to this value. fillList overwrites it once the adapter's
		// last item is added, and resetState restores Integer.MAX_VALUE.
		this.maxOffset = offset;
	}
	/**
	 * Cancels the task already held through the shared TaskQueue before replacing it, so at most
	 * one task is kept; passing null cancels the current task and clears it.
	 */
	public final void setDataHolder(AsyncTask2 task) {
		if (dataHolder != null) {
			TaskQueue.getInstance().cancelTask(dataHolder);
		}
		dataHolder = task;
	}


	/**
	 * resetState clears this listener, so it is dropped by setListAdapter, by reset and by the
	 * layout that follows notifyDataChanged.
	 */
	public final void setDetachListener(Refreshable l) {
		detachListener = l;
	}

	@Override
	protected void onDetachedFromWindow() {
		// The listener runs before the superclass handles the detach.
		if (detachListener != null) {
			detachListener.refresh();
		}
		super.onDetachedFromWindow();
	}

	/**
	 * @param mode          The snapping mode
	 * @param touchEnabled  Whether motion events should be enabled
	 * @param initialoffset Initial offset for the current selection
	 */
	public final void setScrollMode(ScrollState mode,
	                                boolean touchEnabled, int initialoffset) {
		// gridRemainder returns to 0 here. touchEnabled chooses between the gesture detector and
		// the AdapterView default in onTouchEvent, and initialOffset shifts the first item in
		// setSelectedPosition and in one fillList case.
		scrollMode = mode;
		gridRemainder = 0;
		this.touchEnabled = touchEnabled;
		this.initialOffset = initialoffset;
	}

	/**
	 * leftPosition -1 and rightPosition 0 mean no item is shown, so the next fillList starts at
	 * index 0 unless an EPG adapter picks its start by time. The new scroller starts finished,
	 * which drops any running animation, and targetOffset is zeroed, so onLayout saves it and
	 * restores it around this call.
	 */
	private synchronized void resetState() {
		leftPosition = -1;
		rightPosition = 0;
		displayOffsetLeft = 0;
		displayOffset = 0;
		targetOffset = 0;
		maxOffset = Integer.MAX_VALUE;
		scroller = new FlingScroller(getContext());
		gestureDetector = new GestureDetector(getContext(), gestureListener);
		lastOffset = 0;
		detachListener = null;
		scrollListener = null;
	}

	@Override
	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
		itemSelectedListener = listener;
	}

	@Override
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		itemClickListener = listener;
	}

	/**
	 * fillList reports maxOffset changes here. onLayout reports displayOffset here only for the
	 * active instance and only when it is above 0.
	 */
	public final void setScrollCallback(HorizontalListCallback callback) {
		scrollCallback = callback;
	}
	/**
	 * Unlike scrollCallback, this listener gets displayOffset after every completed layout pass,
	 * including offset 0 and inactive lists.
	 */
	public final void setPositionListener(OnPositionChangedListener listener) {
		positionListener = listener;
	}

	@Override
	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		itemLongClickListener = listener;
	}

	/**
	 * Notifies the listener only for the active instance; the view argument is null because this
	 * class is not an AbsListView.
	 */
	private void setScrollState(int i) {
		scrollState = i;
		if(scrollListener != null && this.isActiveInstance())
		scrollListener.onScrollStateChanged(null,
				scrollState);
	}

	/**
	 * Indicates that the list values were changed outside HorizontalListView so we
	 * can reset the state
	 */
	public final void notifyDataChanged() {
		// The flag is read by the synchronized onLayout, which rebuilds all children while keeping
		// targetOffset; the refresh listener below runs at once, before that rebuild.
		synchronized (this) {
			dataChanged = true;
		}
		invalidate();
		requestLayout();


		if (refreshListener != null) {
			refreshListener.onListRefreshed(this);

		}
	}

	/**
	 * activeInstance is static, so at most one list at a time forwards scroll states and
	 * onPositionChanged callbacks; clearActive leaves none active.
	 */
	public final boolean isActiveInstance() {
		return activeInstance == this;
	}

	public static void clearActive() {
		activeInstance = null;
	}

	public final void setActive() {
		activeInstance = this;
	}

	private static HorizontalListView activeInstance = null;

	@Override
	public Adapter getAdapter() {
		return getListAdapter();
	}

	public ListAdapter getListAdapter() {
		return adapter;
	}

	/**
	 * No selection is tracked, so this returns null and setSelection does nothing.
	 */
	@Override
	public View getSelectedView() {
		return null;
	}

	/**
	 * The adapter must be non-null and a BaseListAdapter, because it is registered with and then
	 * cast. Its column count is the offset width of one item and is used by snapOffset,
	 * smoothScrollToPosition, setSelectedPosition and getCurrentPosition.
	 */
	public void setListAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		this.adapter.registerDataSetObserver(dataObserver);
		// reset only requests a layout, so columnCount is refreshed before onLayout uses it.
		reset();
		this.columnCount = ((BaseListAdapter) this.adapter).getColumnCount();
	}

	@Override
	public void setAdapter(Adapter adapter) {
		setListAdapter((ListAdapter) adapter);
	}

	/**
	 * Children go to the recycle queue, and the requested layout refills the list from offset 0.
	 */
	public final synchronized void reset() {
		resetState();
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	public void removeAllViewsInLayout() {
		// iterate over all views and add them to our recycler bin
		for (int i = 0; i < getChildCount(); i++) {
			final View view = getChildAt(i);
			if (view instanceof EpgEventView) {
				((EpgEventView) view).releaseImage();
			}
			recycleView(view);
		}
		// trim the recycler bin, then remove
		trimRecycledViews();
		// Views are removed only after they are queued; the trim keeps the 8 most recently queued
		// views and drops older ones from the head.
		super.removeAllViewsInLayout();
	}

	/**
	 * Images are released before the view enters the queue that fillList hands to adapter.getView
	 * as the reusable view.
	 */
	private void recycleView(View view) {
		if (view instanceof EpgEventView) {
			((EpgEventView) view).releaseImage();
		}
		this.recycledViews.offer(view);
	}




	@Override
	public void setSelection(int position) {
	}

	/**
	 * viewPos -1 appends on the right and 0 prepends on the left. The second measure replaces the
	 * first: because its width is UNSPECIFIED, each item takes its own width, which fillList and
	 * positionItems add up, while the height stays at most the list height.
	 */
	private void addAndMeasureChild(final View child, int viewPos) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT
			);
		}

        addViewInLayout(child, viewPos, params, true);

		final int itemWidth = getWidth();
		final int itemHeight = getHeight();

		child.measure(
				MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.AT_MOST));
		child.measure(
				MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.AT_MOST));

	}

	/**
	 * Removing before posting leaves at most one pending relayoutRunnable, however many callers
	 * schedule in one frame.
	 */
	private void scheduleLayout() {
		removeCallbacks(relayoutRunnable);
		post(relayoutRunnable);
	}

	@Override
	protected synchronized void onLayout(boolean changed, int left, int top,
	                                     int right, int bottom) {
		// Set first; each clamping branch clears it, and onTouchEvent posts scrollEndRunnable only
		// after a layout that ended unclamped.
		layoutDone = true;
		super.onLayout(changed, left, top, right, bottom);

		// this seems odd to do...
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (v.isLayoutRequested()) {
				v.measure(v.getMeasuredWidth(), v.getMeasuredHeight());
				v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
			}
		}

		if (adapter == null) {
			return;
		}
		// An EPG adapter whose source is not ready leaves the children, the offsets and any
		// pending dataChanged untouched until a later layout.
		if (getListAdapter() instanceof BaseEpgAdapter) {
			BaseEpgAdapter baseAdapter = ((BaseEpgAdapter) getListAdapter());
			if (baseAdapter.getSource() != null && !baseAdapter
					.getSource().isReady()) {
				// Ignore layout until adapter is ready
				return;
			}
		}

		// resetState zeroes displayOffset and targetOffset, so targetOffset is saved across the
		// call. With no children left, the steps below rebuild the screen at that offset, with dx
		// equal to -targetOffset.
		if (dataChanged) {
			int oldCurrentOffset = targetOffset;
			resetState();
			removeAllViewsInLayout();
			targetOffset = oldCurrentOffset;
			dataChanged = false;
		}

		// A running scroller supplies the offset, and targetOffset is used otherwise.
		// computeScrollOffset also marks the scroller finished on its last frame, which the check
		// at the end of this method relies on.
		int currentOffset = targetOffset;
		if (scroller.computeScrollOffset()) {
			currentOffset = scroller.getCurrX();
			// Steps back by one so the >= maxOffset clamp below does not abort a scroll that
			// touches maxOffset but ends below it. With maxOffset 900, currX 900 and finalX 880,
			// the offset becomes 899 and the animation continues.
			if (currentOffset == this.maxOffset && scroller.getFinalX() < this.maxOffset) {
				currentOffset--;
			}
		}
		// An out-of-range offset is pinned, the animation stops, and scrollRunnable is reposted in
		// place of any pending copy.
		if (currentOffset < 0) {
			layoutDone = false;
			currentOffset = 0;
			scroller.abortAnimation();
			removeCallbacks(scrollRunnable);
			post(scrollRunnable);
		}
		if (currentOffset >= maxOffset) {
			layoutDone = false;
			currentOffset = maxOffset;
			scroller.abortAnimation();
			removeCallbacks(scrollRunnable);
			post(scrollRunnable);
		}

		// dx is how far the existing children move in this pass. For example, displayOffset 300
		// and currentOffset 420 give dx -120: removeOffscreenViews drops children whose right edge
		// is at most 120, fillList adds items until the last right edge minus 120 reaches the
		// width, and positionItems shifts everything 120 left. Removing views first lets fillList
		// reuse them.
		int dx = displayOffset - currentOffset;
		removeOffscreenViews(dx);
		fillList(dx);
		positionItems(dx);

		displayOffset = currentOffset;

		// fillList can lower maxOffset when it adds the last item during this pass, and the pass
		// is then repeated toward the new limit. For example, offset 1000 with a new maxOffset of
		// 800 gives dx 200, which moves the children 200 to the right.
		if (displayOffset > maxOffset) {
			layoutDone = false;
			currentOffset = maxOffset;
			scroller.abortAnimation();
			removeCallbacks(scrollRunnable);
			post(scrollRunnable);
			dx = displayOffset - currentOffset;
			removeOffscreenViews(dx);
			fillList(dx);
			positionItems(dx);
			displayOffset = currentOffset;
		}



		// fling resets this count to 0.
		this.layoutPasses++;

		// While the scroller runs, each layout posts the next one, and that drives the animation.
		// Only a fling is moved to idle here, adopting its end offset as targetOffset;
		// smoothScrollToOffset sets the touch-scroll state, which this branch leaves alone.
		if(!scroller.isFinished()){
			scheduleLayout();
		} else if (this.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
			// do this if this is the end of a fling
			targetOffset = displayOffset;
			setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		}

		// Offset 0 is never sent to scrollCallback.
		if (this.scrollCallback != null && this.isActiveInstance() && displayOffset > 0) {
			this.scrollCallback.onPositionChanged(this, displayOffset);
		}

		if (positionListener != null) {
			positionListener.onPositionChanged(displayOffset);
		}


	}

	/**
	 * Attempt to snap to the nearest scroll start and remember the result as the last offset
	 *
	 * @param requestedOffset the offset to snap
	 * @return The new offset
	 */

	public final int snapOffset(int requestedOffset) {


		// ScrollState.none returns the request unchanged and leaves lastOffset alone. Otherwise a
		// request more than 20% of a column away from displayOffset snaps one grid line in its
		// direction of travel, and a smaller one snaps to the nearer line, with ties going up.
		// Mode more rounds from the request, and the other modes round from displayOffset. Example
		// with columns of 300 and displayOffset 600: request 700 has moved 100 > 60, so it snaps
		// to 900, while request 650 stays at 600.
		if (scrollMode != ScrollState.none) {
			if(columnCount > 0) {
				boolean moved = Math.abs(requestedOffset - displayOffset) > columnCount * 0.2;
				int baseOffset;
				if (scrollMode == ScrollState.more) {
					baseOffset = requestedOffset;
				} else {
					baseOffset = displayOffset;
				}
				int newOffsetDown = (gridRemainder + baseOffset) / columnCount * columnCount - gridRemainder;
				int newOffsetUp = (gridRemainder + baseOffset) / columnCount * columnCount - gridRemainder + columnCount;
				if (moved)
					if (requestedOffset > displayOffset) {
						requestedOffset = newOffsetUp;
					} else {
						requestedOffset = newOffsetDown;
					}
				else if (baseOffset - newOffsetDown >= newOffsetUp - baseOffset)
					requestedOffset = newOffsetUp;
				else
					requestedOffset = newOffsetDown;

				// Clamps to 0..(count - 1) * columnCount - gridRemainder, so an empty adapter
				// yields 0.
				requestedOffset = Math.max(0, Math.min(requestedOffset, (adapter.getCount() - 1) * columnCount - gridRemainder));
			} else {
				// Without a positive column width, only gridRemainder is subtracted.
				requestedOffset = requestedOffset - gridRemainder;
			}

			lastOffset = requestedOffset;

		}
		return requestedOffset;
	}

	private void fillList(final int dx) {


		// With no children, a time-based EPG adapter picks the item for the time at the coming
		// offset, displayOffset - dx. displayOffsetLeft becomes that item's start offset minus
		// displayOffset, and positionItems later adds dx: a start at 1200 with displayOffset 1000
		// and dx -100 gives 200, then 100. The right loop begins after this item, and the left
		// loop can add the item itself.
		if(getChildCount() == 0 && getListAdapter() instanceof BaseEpgAdapter && ((BaseEpgAdapter)getListAdapter()).getMode() == EpgEventMode.timeDep) {


			BaseEpgAdapter epgAdapter = (BaseEpgAdapter)getListAdapter();
			int newLeftPosition = epgAdapter.getPositionForTime(epgAdapter.getTimeAtOffset( displayOffset - dx));
			rightPosition = newLeftPosition+1;
			leftPosition = newLeftPosition;
			displayOffsetLeft = epgAdapter.getOffsetForTime(((Event)epgAdapter.getEntity(newLeftPosition)).getStartDate()) - displayOffset;

		}


		// Detail mode repeats this and moves the start right by the epgdummyview_widthleft
		// dimension.
		if(getChildCount() == 0 && getListAdapter() instanceof BaseEpgAdapter && ((BaseEpgAdapter)getListAdapter()).getMode() == EpgEventMode.detail) {

			BaseEpgAdapter epgAdapter = (BaseEpgAdapter)getListAdapter();
			int newLeftPosition = epgAdapter.getPositionForTime(epgAdapter.getTimeAtOffset( displayOffset - dx));
			rightPosition = newLeftPosition+1;
			leftPosition = newLeftPosition;
			displayOffsetLeft = epgAdapter.getOffsetForTime(((Event)epgAdapter.getEntity(newLeftPosition)).getStartDate()) - displayOffset;
			displayOffsetLeft += (int) getContext().getResources().getDimension(R.dimen.epgdummyview_widthleft);

		}

		// The EpgAdapter detail variant does the same through its own lookups and shifts by
		// initialOffset instead.
		if(getChildCount() == 0 && getListAdapter() instanceof EpgAdapter && ((EpgAdapter)getListAdapter()).getViewMode() == EpgEventMode.detail) {

			EpgAdapter epgAdapter = (EpgAdapter)getListAdapter();
			int newLeftPosition = epgAdapter.indexOfTime(epgAdapter.timeAtPosition( displayOffset - dx));
			rightPosition = newLeftPosition+1;
			leftPosition = newLeftPosition;
			displayOffsetLeft = epgAdapter.positionOfTime(((Event)epgAdapter.getEntity(newLeftPosition)).getStartDate()) - displayOffset;
			displayOffsetLeft += initialOffset;

		}


		// Starts from the last child's right edge, mirrored in RTL, or from displayOffsetLeft when
		// there are no children; edge + dx tests that edge where it will sit after this pass's
		// shift. poll returns null when the queue is empty, and the adapter then gets no view to
		// reuse.
		int edge = displayOffsetLeft;
		View child = getChildAt(getChildCount() - 1);
		if (child != null)
			edge = RtlLayout.isRtl() ? (getWidth() - child.getLeft()) : child.getRight();

		while (edge + dx < getWidth() && rightPosition < adapter.getCount()) {
			View newRightChild = adapter.getView(rightPosition, (View) this.recycledViews.poll(), this);
			addAndMeasureChild(newRightChild, -1);
			edge += newRightChild.getMeasuredWidth();

			// Adding the last item fixes maxOffset as the content end minus the width. For
			// example, displayOffset 500, edge 1700 and width 1080 give 1120, while content
			// narrower than the width gives 0.
			if (rightPosition == (adapter.getCount() - 1)) {
				if ((displayOffset + edge) < getWidth()) {
					this.maxOffset = 0;
				} else {
					this.maxOffset = (displayOffset + edge) - getWidth();
				}

				if(this.scrollCallback != null)
					this.scrollCallback.onOffsetClamped(this.maxOffset);

			}
			rightPosition++;
		}

		// Fills leftward while the first child's left edge, after the shift, is still inside the
		// view; each prepended item moves displayOffsetLeft back by its width, so positionItems
		// starts from that item.
		edge = displayOffsetLeft;
		child = getChildAt(0);

		if (child != null)
			edge = RtlLayout.isRtl() ? (getWidth() - child.getRight()) : child.getLeft();

		while (edge + dx > 0 && leftPosition >= 0) {
			View newLeftChild = adapter.getView(leftPosition, (View) this.recycledViews.poll(), this);
			addAndMeasureChild(newLeftChild, 0);
			edge -= newLeftChild.getMeasuredWidth();
			leftPosition--;
			displayOffsetLeft -= newLeftChild.getMeasuredWidth();
		}
	}

	/**
	 * Uses the children's bounds from the last pass plus dx. From the left, items whose right edge
	 * ends at or before 0 are removed, and each removal advances displayOffsetLeft and
	 * leftPosition. From the right, items whose left edge starts at or past the width are removed,
	 * lowering rightPosition. Edges are mirrored in RTL.
	 */
	private void removeOffscreenViews(final int dx) {
		View child = getChildAt(0);
		while (child != null
				&& ((RtlLayout.isRtl() ? (getWidth() - child.getLeft()) : child.getRight()) + dx) <= 0) {
			displayOffsetLeft += child.getMeasuredWidth();
			recycleView(child);
			removeViewInLayout(child);
			leftPosition++;
			child = getChildAt(0);
		}

		child = getChildAt(getChildCount() - 1);
		while (child != null
				&& ((RtlLayout.isRtl() ? (getWidth() - child.getRight()) : child.getLeft()) + dx) >= getWidth()) {
			recycleView(child);
			removeViewInLayout(child);
			rightPosition--;
			child = getChildAt(getChildCount() - 1);
		}
		trimRecycledViews();
	}

	/**
	 * Drops views from the queue head, so the 8 most recently recycled views stay.
	 */
	private void trimRecycledViews() {
		while (this.recycledViews.size() > 8) {
			this.recycledViews.poll();
		}
	}

	/**
	 * dx enters displayOffsetLeft only here. Children are laid edge to edge from that point at top
	 * 0 and mirrored in RTL. With displayOffsetLeft 100, widths 300 and 400 and a view width of
	 * 1080, LTR gives 100-400 and 400-800, and RTL gives 680-980 and 280-680.
	 */
	private void positionItems(int dx) {
		if (getChildCount() > 0) {
			displayOffsetLeft += dx;
			int left = displayOffsetLeft;

			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				int childWidth = child.getMeasuredWidth();
				int childLeft = RtlLayout.isRtl() ? (getWidth() - left - childWidth) : left;
				int childTop = 0;
				child.layout(
						childLeft,
						childTop,
						RtlLayout.isRtl() ? (getWidth() - left) : (childLeft + childWidth),
						childTop + child.getMeasuredHeight()
				);
				left += childWidth;
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent e) {
		/*
		 * if the action == DOWN just store the motion event and fall through to
		 * the regular processing If the action == MOVE then check the delta
		 */

		boolean result = false;

		/*
		 * On down, intercept while a free (non-snapping) scroll is still
		 * animating.
		 */
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			// A copy is kept so that onTouchEvent can replay the down event to the gesture
			// detector, which never saw it when it went to a child. A down is intercepted only
			// while a non-snapping scroll is still animating.
			downEvent = MotionEvent.obtain(e);
			lastMoveEvent = null;
			result = scrollMode == ScrollState.none && !scroller.isFinished();

		}

		if (e.getAction() == MotionEvent.ACTION_MOVE) {
			// The first move is kept as the reference. Later moves are intercepted when their
			// horizontal travel from it exceeds twice the vertical travel, for example 30 across
			// and 10 down, since 30 > 20.
			if (this.lastMoveEvent == null) {
				this.lastMoveEvent = MotionEvent.obtain(e);
				result = false;
			} else {
				result = Math.abs(e.getX() - this.lastMoveEvent.getX()) > Math.abs(e.getY() - this.lastMoveEvent.getY()) * 2;

			}
		}

		// Lifting the finger clears both stored events.
		if (e.getAction() == MotionEvent.ACTION_UP) {
			lastMoveEvent = null;
			downEvent = null;
			result = false;
		}

		return result;

	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		boolean continueEvent = true;

		if (touchEnabled) {
			// Replays the stored down before the first later event, so the detector sees a
			// complete gesture.
			if (downEvent != null && event.getAction() != MotionEvent.ACTION_DOWN) {
				gestureDetector.onTouchEvent(downEvent);
				downEvent = null;
			}
			continueEvent = gestureDetector.onTouchEvent(event);

			// When a gesture ends after an unclamped layout, scrollEndRunnable runs 100 ms later
			// in place of any pending copy.
			if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && layoutDone){
					removeCallbacks(scrollEndRunnable);
					postDelayed(scrollEndRunnable ,100);
			}
		} else {
			// With touch disabled, the default AdapterView handling applies.
			continueEvent = super.onTouchEvent(event);
		}

		return continueEvent;
	}

	/**
	 * Smooth scroll to offset
	 *
	 * @param offset the target offset
	 * @return True if the action completed, false otherwise
	 */
	public final synchronized boolean smoothScrollToOffset(final int offset) {
		// The scroller animates from displayOffset over the difference in 500 ms, and
		// scrollRunnable is posted for the same moment. The state is set directly, so
		// scrollListener is not told, and requestLayout starts the onLayout loop that follows the
		// scroller.
		this.targetOffset = offset;
		this.scroller.startScroll(
				this.displayOffset,
				this.targetOffset - this.displayOffset);
		removeCallbacks(scrollRunnable);

		postDelayed(scrollRunnable, 500);
		this.scrollState = AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;

		requestLayout();
		return true;
	}

	/**
	 * Smooth scroll to the given position
	 *
	 * @param position the target item index
	 * @return True if the action completed, false otherwise
	 */
	public final synchronized boolean smoothScrollToPosition(final int position) {
		// The offset is position times the column width; for example, position 4 with columns of
		// 300 gives offset 1200.
		return smoothScrollToOffset(this.columnCount * position);
	}



	public final void setRefreshListener(ListRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * Current Offset
	 *
	 * @return Offset
	 */
	public final int getCurrentOffset() {
		return displayOffset;
	}

	/**
	 * Scroll immediately to an offset without animation
	 *
	 * @param offset the target offset
	 * @return True if the action completed, false otherwise
	 */
	public final boolean scrollToOffsetImmediately(final int offset) {
		// No layout is requested here, so the jump appears at the next layout pass, when onLayout
		// falls back to targetOffset.
		this.targetOffset = offset;
		this.scroller.abortAnimation();
		return true;
	}

	/**
	 * Scroll to the given offset without snapping
	 *
	 * @param offset the target offset
	 * @return True if the action completed, false otherwise
	 */
	public final boolean requestScrollToOffset(final int offset) {
		// The nested block re-enters the same monitor. The state is set without notifying
		// scrollListener, and the posted layout moves to the offset unless the scroller is still
		// running.
		synchronized (this) {
			targetOffset = offset;
			scrollState = AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
			synchronized (this) {
				scheduleLayout();
			}
		}
		return true;
	}

	/**
	 * Set the selected position immediately without snapping
	 *
	 * @param position the item index to select
	 * @return True if the action completed, false otherwise
	 */
	public final boolean setSelectedPosition(final int position) {
		// Presets the visible index range to this item and the first-child edge to its offset plus
		// initialOffset, then posts a layout.
		synchronized (this) {
			this.targetOffset = this.columnCount * position;
			rightPosition = position + 1;
			leftPosition = position;
			displayOffsetLeft = targetOffset + initialOffset;
			scrollState = AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL;
			synchronized (this) {
				scheduleLayout();
			}
		}
		return true;
	}

	/**
	 * Current position in the list (item index)
	 *
	 * @return Position
	 */
	public final int getCurrentPosition() {
		// Uses integer division: offset 1250 with columns of 300 is position 4, and without a
		// column width the position is 0.
		return (columnCount > 0) ? (displayOffset / columnCount) : 0;
	}

	/**
	 * Scroll to the given offset and report a touch scroll to the scroll listener
	 *
	 * @param offset the target offset
	 * @return true
	 */
	public final boolean scrollToPositionSnapped(int offset) {
		// targetOffset is used as given; unlike requestScrollToOffset, the state goes through
		// setScrollState, so the active list notifies scrollListener.
		synchronized (this) {
			this.targetOffset = offset;
			setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
			synchronized (this) {
				scheduleLayout();
			}
		}
		return true;
	}

	public final boolean fling(final int startOffset, final float velocity) {
		// The velocity is negated so that a leftward swipe raises the offset; this first fling
		// only finds the unsnapped end.
		this.scroller.fling((int) startOffset, (int) (-velocity), maxOffset);
		int dest = scroller.getFinalX();
		// scale the velocity so that the fling ends on the snapped offset
		double relDest = Math.sqrt((snapOffset(dest) - startOffset) * 1.0f / (dest - startOffset));
		float adjustedVelocity = (float) (relDest * velocity);
		this.scroller.fling((int) startOffset, (int) (-adjustedVelocity), maxOffset);
		// layoutPasses restarts, and the fling state lets onLayout switch to idle when the
		// scroller finishes.
		layoutPasses = 0;
		setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_FLING);
		synchronized (this) {
			requestLayout();
		}

		return true;
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
	}

	/**
	 * Removes all child views and resets the positions
	 */
	public final void clearAll() {
		// Unlike reset, this keeps targetOffset, maxOffset, the scroller and the listeners, and
		// requests no layout.
		removeAllViewsInLayout();
		leftPosition = -1;
		rightPosition = 0;
		displayOffsetLeft = 0;
		displayOffset = 0;
	}

	protected ListAdapter adapter;
	/**
	 * The offset the children are currently laid out for; getCurrentOffset and the listeners
	 * report it.
	 */
	protected int displayOffset;
	/**
	 * The offset onLayout uses while the scroller is not running.
	 */
	protected int targetOffset;
	private boolean layoutDone;
	int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	public boolean scrollable = true;
	protected FlingScroller scroller;
	private GestureDetector gestureDetector;
	/**
	 * The adapter index just left of the first child; -1 means no item lies left of it.
	 */
	int leftPosition = -1;
	/**
	 * The adapter index just past the last child.
	 */
	private int rightPosition = 0;
	private int maxOffset = Integer.MAX_VALUE;
	/**
	 * The first child's left edge, or its right edge in RTL, measured from the view's start and
	 * taken before positionItems applies this pass's dx.
	 */
	private int displayOffsetLeft = 0;
	private int initialOffset;


	/**
	 * FIFO of views for adapter.getView to reuse; it is trimmed to 8 and kept across resets.
	 */
	private Queue recycledViews = new LinkedList<View>();

	private boolean dataChanged = false;

	HorizontalListCallback scrollCallback;
	ListRefreshListener refreshListener;
	ScrollState scrollMode = ScrollState.none;
	private int gridRemainder = 0;
	private boolean touchEnabled;
	private int pendingOffset = 0;
	private DataSetObserver dataObserver = new AdapterDataObserver(this);
	AdapterView.OnItemSelectedListener itemSelectedListener;
	Runnable relayoutRunnable = new LayoutRequestRunnable(this);
	AdapterView.OnItemClickListener itemClickListener;
	AsyncTask2 dataHolder;
	private OnPositionChangedListener positionListener;
	private Refreshable detachListener;
	int lastOffset = 0;
	AdapterView.OnItemLongClickListener itemLongClickListener;
	Runnable scrollEndRunnable = new FlingRunnable(this);
	/**
	 * The offset width of one item, read from the adapter; -1 until an adapter is set, which makes
	 * every position 0 and disables grid snapping.
	 */
	private int columnCount = -1;
	/**
	 * The first move since the last down, used as the reference for interception.
	 */
	MotionEvent lastMoveEvent  = null ;
    MotionEvent downEvent = null;
	Runnable scrollRunnable = new ScrollNotifyRunnable(this);
	int layoutPasses = 0;
	/**
	 * Initialized before the constructor body runs, so resetState can pass it to the
	 * GestureDetector.
	 */
	private GestureDetector.OnGestureListener gestureListener = new GestureListener(this);
	private AbsListView.OnScrollListener scrollListener;
}
