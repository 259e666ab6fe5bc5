/*
 * An EPG grid screen: a vertical list of channel rows, each with a horizontally scrolling list of
 * events, above a shared now-line strip with a now button and a vertical line. onCreate fixes the
 * listing window from startTime to endTime using the epg.days settings, then builds the row
 * adapter and the now-line adapter over that same window. When one row scrolls or flings, the
 * HorizontalListCallback methods pass the movement to every other visible row and to nowLineView,
 * so all rows stay aligned. selectedTime is the time at the screen centre. setTime stores it,
 * refreshes the day header, and can scroll every row to it, and updateNowLine places the now
 * button and line relative to it. While the screen is resumed, a Timer runs a page task every five
 * seconds.
 */
package com.lormeno.twintv.application;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.core.Settings2;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data2.notifications.ContentChangedNotification;
import com.lormeno.twintv.data2.notifications.Notification;
import com.lormeno.twintv.data2.notifications.NotificationType;
import com.lormeno.twintv.data2.handlers.DateTimeUtilities;
import com.lormeno.twintv.ui.adapters.BaseEpgAdapter;
import com.lormeno.twintv.ui.dialogs.DateTimePicker;
import com.lormeno.twintv.ui.layout.DateFormatStyle;
import com.lormeno.twintv.ui.layout.DisplayUtils;
import com.lormeno.twintv.ui.layout.RtlLayout;
import com.lormeno.twintv.ui.layout.TimeFormatter;
import com.lormeno.twintv.ui.views.HorizontalListCallback;
import com.lormeno.twintv.ui.views.components.HorizontalListView;
import com.lormeno.twintv.ui.views.components.MyHorizontalListView;
import com.lormeno.twintv.ui.views.components.MyListView;
import com.lormeno.twintv.ui.views.components.OneRow;
import com.lormeno.twintv.ui.views.components.ScrollState;
import com.lormeno.twintv.ui.views.items.EpgEventMode;

import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class EpgOverview extends TwinTVBaseActivity implements HorizontalListCallback {
  DateTimePicker dateTimePicker;
  Time startTime;
  Time endTime;
  MyListView listView;
  private TextView timeMenu;
  private MyHorizontalListView nowLineView;
  private Drawable nowLeftDrawable;
  private Drawable nowRightDrawable;
  private Drawable nowDrawable;
  private boolean nowLineEnabled;
  /**
   * Time under the horizontal screen centre. It stays null until the first setTime, and
   * updateBackLayout returns early until then.
   */
  Time selectedTime;

  /**
   * Created in onResume and cancelled in onPause, so the page task runs only while the screen is
   * in the foreground.
   */
  Timer refreshTimer;
  TimerTask refreshTask;

  int rowHeight;
  /**
   * Width of the left spacer in pixels. In left-to-right layouts it is the lowest x the now button
   * may take.
   */
  int dummyWidthLeft;
  /**
   * Static, so the cursor outlives the activity instance. onCreate passes the previous cursor to
   * takeActionCallback, and updateServiceList replaces it with a child cursor.
   */
  static NavigationCursor state;

  public EpgOverview() {
    selectedTime = null;
  }

  /** Creates the adapter for the row of one channel. */
  BaseEpgAdapter createEventAdapter(NavigationCursor cursor, Channel channel) {
    // Every row adapter covers the same startTime to endTime window, so an offset computed from
    // one row's adapter is valid for every row.
    return new BaseEpgAdapter(this, cursor, channel, EpgEventMode.timeDep, startTime, endTime, true);
  }

  /** Selects the given time and scrolls the rows to it. */
  void scrollToTime(Time time) {
    setTime(time, false, true);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    showHelpScreen();
    super.onCreate(savedInstanceState);
    Splash.logStartup(">>>EpgOverview.onCreate()");
    // Without the view handler the app is restarted and nothing below runs, so the views, adapters
    // and picker remain unset.
    if (AndroidUtilities.isViewHandlerMissing()) {
      AndroidUtilities.restartApp();
      return;
    }
    // Determine the screen state so we know what to fill.
    state = takeActionCallback(getIntent(), state);
    if (state == null) {
      AndroidUtilities.restartApp();
      return;
    }

    setContentView(R.layout.epgoverview);
    // Both values are parsed with Integer.parseInt, so a non-numeric setting throws
    // NumberFormatException here.
    int numDays = Integer.parseInt(Settings2.getConfigValue("epg.days", "2"));
    int topDay = Integer.parseInt(Settings2.getConfigValue("epg.days.offset", "0"));

    Resources res = getResources();
    rowHeight = res.getDimensionPixelSize(R.dimen.epgeventview_height);
    dummyWidthLeft = (int) res.getDimension(R.dimen.epgdummyview_widthleft);

    // Current time in whole seconds. The boundary result is multiplied by 1000L, so it comes back
    // in seconds and becomes milliseconds without int overflow.
    int now = (int) (System.currentTimeMillis() / 1000);

    // The listing runs from the configured day offset for the configured number of days.
    startTime = new Time();
    startTime.set(
        (DateTimeUtilities.getBoundaryTime(now, 0, TimeZone.getDefault()) * 1000L));
    // normalize(false) carries day overflow into the month and year. With epg.days 2 and offset 0,
    // endTime lands at the midnight after tomorrow, two days after startTime.
    startTime.monthDay += topDay;
    startTime.normalize(false);
    endTime = new Time(startTime);
    endTime.monthDay += numDays;
    endTime.normalize(false);

    // Preload the images we may need soon.
    nowLeftDrawable = res.getDrawable(R.drawable.btn_now_l_sel);
    nowRightDrawable = res.getDrawable(R.drawable.btn_now_r_sel);
    nowDrawable = res.getDrawable(R.drawable.btn_now_sel);

    // Boolean.parseBoolean is true only for "true" in any letter case, so any other stored value
    // hides the now line.
    nowLineEnabled = Boolean.parseBoolean(Settings2.getSetting("nowline", "true"));

    listView = (MyListView) findViewById(R.id.page_listview);
    timeMenu = (TextView) findViewById(R.id.page_timemenu);
    nowLineView = (MyHorizontalListView) findViewById(R.id.page_nowline);

    listView.setScrollingCacheEnabled(false);
    listView.setOnScrollListener(new EpgOverviewScrollListener(this));

    // The minimum width of the time menu is measured from a sample label.
    Paint textPaint = timeMenu.getPaint();
    timeMenu.setMinWidth((int) textPaint.measureText("WW 30 WWW") + 8);

    // Passing null keeps the current root but still pushes a new cursor and installs the row
    // adapter, so listView has rows before the selection and setTime below.
    showServiceList(new EpgOverviewChannelListener(this));
    updateServiceList(null);

    NowLineAdapter nowlineadapter =
        new NowLineAdapter(this, this, state, EpgEventMode.timeDep, startTime,
            endTime);
    // nowLineView is padded by epgdummyview_widthleft, the same dimension that is stored in
    // dummyWidthLeft.
    nowLineView.setSelectionWithPadding(ScrollState.none, (int) getResources().getDimension(
        R.dimen.epgdummyview_widthleft), 0, false);
    nowLineView.setListAdapter(nowlineadapter);

    // The cursor's parent index restores the vertical position. A negative index leaves the list
    // at its top.
    int rowToselect = state.getParentIndex();
    if (rowToselect >= 0) {
      listView.setSelection(rowToselect);
    }

    Time time = new Time();
    time.setToNow();
    // visible=true posts EpgOverviewRefresher to uiHandler instead of updating the header now.
    // noEpg=true scrolls all rows and the now line to the current time.
    setTime(time, true, true);

    HorizontalListView.clearActive();

    dateTimePicker = new DateTimePicker(this);

    Splash.logStartup("<<<EpgOverview.onCreate()");
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // updateNowLine uses the widths of the button and the line, which are zero before layout, so
    // it runs again once the window focus changes.
    updateNowLine();
  }

  /**
   * Each call stacks a new cursor whose parent is the previous one, resets the root, reloads its
   * children and replaces the row adapter. A null root means the current root.
   */
  void updateServiceList(Catalog root) {
    if (root == null) {
      root = state.getRootNode();
    }
    // Push a new screen state for the given root.
    state = new NavigationCursor(state.getSection(), root, state);

    // Rebuild the list adapter.
    state.getRootNode().reset();
    state.getRootNode().loadChildren();
    if (state.getRootNode() != null) {
      Catalog itemList = state.getRootNode();
      EpgOverviewRowAdapter overviewRowAdapter =
          new EpgOverviewRowAdapter(this, itemList);
      listView.setAdapter(overviewRowAdapter);
    }

    ((TextView) findViewById(R.id.page_servicelist)).setText(state.getRootNode().getTitle());
  }

  @Override
  protected final void onScreenReady() {
    updateBackLayout();
    ((TextView) findViewById(R.id.page_nowbutton)).setText(Application.getString(TextKey.epgScreenNow));
  }

  @Override
  public final NavigationCursor getScreenState() {
    return state;
  }

  /**
   * Passes the fling to each visible row that does not report itself as the active instance, then
   * to the now line.
   */
  @Override
  public final boolean onFlingRequested(int dx, float velocityX) {
    int len = listView.getChildCount();
    for (int i = 0; i < len; ++i) {
      View v = listView.getChildAt(i);
      MyHorizontalListView hlist = (MyHorizontalListView) v
          .findViewById(R.id.row_horizontallistview);
      if (hlist != null && !hlist.isActiveInstance()) {
        hlist.fling(dx, velocityX);
      }
    }
    nowLineView.fling(dx, velocityX);

    return false;
  }

  /**
   * Same fan-out as onFlingRequested, but each list gets an animated scroll to the absolute offset
   * xpos.
   */
  @Override
  public final boolean onScrollRequested(int xpos) {
    int len = listView.getChildCount();
    for (int i = 0; i < len; ++i) {
      View v = listView.getChildAt(i);
      MyHorizontalListView hlist = (MyHorizontalListView) v
          .findViewById(R.id.row_horizontallistview);
      if (hlist != null && !hlist.isActiveInstance()) {
        hlist.requestScrollToOffset(xpos);
      }
    }
    nowLineView.requestScrollToOffset(xpos);

    return false;
  }

  /**
   * Same fan-out again, but each list jumps to xpos immediately, without animation.
   */
  @Override
  public final boolean onEdgeReached(int xpos) {
    int len = listView.getChildCount();
    for (int i = 0; i < len; ++i) {
      View v = listView.getChildAt(i);
      MyHorizontalListView horizontalListview = (MyHorizontalListView) v
          .findViewById(R.id.row_horizontallistview);
      if (horizontalListview != null && !horizontalListview.isActiveInstance()) {
        horizontalListview.scrollToOffsetImmediately(xpos);
      }
    }
    nowLineView.scrollToOffsetImmediately(xpos);

    return false;
  }

  @Override
  public final void onPositionChanged(HorizontalListView view, int offset) {
    BaseEpgAdapter epgAdapter = (BaseEpgAdapter) view.getListAdapter();
    // The time under the screen centre becomes selectedTime. With a 1080-px screen and offset
    // 2000, the adapter is asked for the time at 2540. noEpg is false, so the rows are not
    // scrolled again from here.
    setTime(epgAdapter.getTimeAtOffset(offset + DisplayUtils.getScreenWidth() / 2), false, false);
    updateNowLine();
  }

  @Override
  public final void onOffsetClamped(int offset) {
    // Keeps the now line's scroll limit equal to the clamped row offset.
    nowLineView.setMaxOffset(offset);
  }

  /**
   * Shows selectedTime as a short day label and enables or disables the two day spinners against
   * the listing window.
   */
  final void updateBackLayout() {
    if (selectedTime == null) {
      return;
    }
    timeMenu.setText(TimeFormatter.format(selectedTime, DateFormatStyle.fShortDay));
    View dispinLeft = findViewById(R.id.page_dayspinner_left);
    View dispinRight = findViewById(R.id.page_dayspinner_right);
    if (dispinLeft == null || dispinRight == null) {
      return;
    }

    // "left" holds the next day at hour 0 and "right" the previous day. The left spinner steps
    // back and the right spinner steps forward. On the last day, whose next day starts at or after
    // endTime, only forward is disabled, and the first branch wins when both limits are hit.
    Time left = new Time(selectedTime);
    left.hour = 0;
    ++left.monthDay;
    Time right = new Time(selectedTime);
    --right.monthDay;
    // With a window from Mon 00:00 to Wed 00:00 and Tue 15:00 selected, left is Wed 00:00, which
    // is not before endTime, so forward is disabled. With Mon 10:00 selected, right is Sun 10:00,
    // which is before startTime, so back is disabled.
    if (!left.before(endTime)) {
      dispinLeft.setEnabled(true);
      dispinRight.setEnabled(false);
    } else if (right.before(startTime)) {
      dispinLeft.setEnabled(false);
      dispinRight.setEnabled(true);
    } else {
      dispinLeft.setEnabled(true);
      dispinRight.setEnabled(true);
    }
  }

  /** Positions the now button and the vertical now line for the selected time. */
  protected final void updateNowLine() {
    BaseEpgAdapter pickeradapter = (BaseEpgAdapter) nowLineView.getListAdapter();
    pickeradapter.getOffsetForTime(selectedTime);
    if (Time.compare(selectedTime, endTime) == 0) {
      DisplayUtils.getScreenWidth();
    } else {
      DisplayUtils.getScreenWidth();
    }

    // Without the now button the method logs a warning and leaves the button and line where they
    // were.
    TextView nowButton = (TextView) findViewById(R.id.page_nowbutton);
    if (nowButton == null) {
      Log.w("TWINTV", "EpgOverview.updateNowLine findViewById(R.id.page_nowbutton) == null!");
      return;
    }
    ImageView view = (ImageView) findViewById(R.id.page_nowverticalline);
    Time now = new Time();
    now.setToNow();
    // Both instants go through toMillis(false), so their difference does not depend on the time
    // zone.
    long gmtNow = now.toMillis(false);
    // Seconds between the selected time and now, mirrored for right-to-left layouts.
    long secondsFromSelected = (RtlLayout.isRtl() ? selectedTime.toMillis(false) - gmtNow
        : gmtNow - selectedTime.toMillis(false)) / 1000L;

    double fixedPxPerMinute = DisplayUtils.getMinutePixels();

    // A time 90 minutes ahead of selectedTime at 4 px per minute gives 5400 / 60 * 4 = 360 px
    // right of the centre.
    int nowOffset = ((int) (((double) secondsFromSelected) / 60.0 * fixedPxPerMinute));

    // Both the button and the line are centred on the screen middle and then shifted. With a
    // 1080-px screen, a 120-px button and a 360-px offset, the button's left edge is 540 - 60 +
    // 360 = 840.
    int nowButtonOffsetLeft = DisplayUtils.getScreenWidth() / 2 - nowButton.getWidth() / 2 + nowOffset;
    int nowLineOffsetLeft = DisplayUtils.getScreenWidth() / 2 - view.getWidth() / 2 + nowOffset;

    // In left-to-right layouts the button must stay right of the spacer. In right-to-left layouts
    // the spacer width is taken off the right bound.
    int leftBound;
    if (RtlLayout.isRtl()) {
      leftBound = 0;
    } else {
      leftBound = dummyWidthLeft;
    }
    int rightBound;
    if (RtlLayout.isRtl()) {
      rightBound = DisplayUtils.getScreenWidth() - nowButton.getWidth() - dummyWidthLeft;
    } else {
      rightBound = DisplayUtils.getScreenWidth() - nowButton.getWidth();
    }

    // A clamped button gets the left or right variant background. setBackground exists only from
    // API 16, so older versions use setBackgroundDrawable.
    if (nowButtonOffsetLeft < leftBound) {
      if (android.os.Build.VERSION.SDK_INT < 16) {
        nowButton.setBackgroundDrawable(nowLeftDrawable);
      } else {
        nowButton.setBackground(nowLeftDrawable);
      }
      nowButtonOffsetLeft = leftBound;
    } else if (nowButtonOffsetLeft > rightBound) {
      nowButton.setHeight(nowRightDrawable.getIntrinsicHeight());
      if (android.os.Build.VERSION.SDK_INT < 16) {
        nowButton.setBackgroundDrawable(nowRightDrawable);
      } else {
        nowButton.setBackground(nowRightDrawable);
      }
      nowButtonOffsetLeft = rightBound;
    } else {
      if (android.os.Build.VERSION.SDK_INT < 16) {
        nowButton.setBackgroundDrawable(nowDrawable);
      } else {
        nowButton.setBackground(nowDrawable);
      }
    }

    RelativeLayout.LayoutParams nowbuttonparams = (RelativeLayout.LayoutParams) nowButton
        .getLayoutParams();
    nowbuttonparams.setMargins(nowButtonOffsetLeft, 0, 0, 0);
    nowButton.setLayoutParams(nowbuttonparams);

    // Fade the vertical line out while it slides under the clamped now button.
    if (!RtlLayout.isRtl()) {
      // With leftBound 100 and a 120-px button the fade starts below 160. A line at 130 gets alpha
      // 255 * (1 - 30/60) = 127, and a line at 100 or less gets 0. This branch leaves the
      // visibility as it was.
      if (nowLineOffsetLeft < leftBound + nowButton.getWidth() / 2) {
        view.getBackground().setAlpha((int) Math.max(0.0,
            255 * (1.0 - (leftBound + nowButton.getWidth() / 2 - nowLineOffsetLeft)
            / ((float) nowButton.getWidth() / 2.0F))));
      } else {
        view.getBackground().setAlpha(255);
        view.setVisibility(nowLineEnabled ? View.VISIBLE : View.INVISIBLE);

      }
    } else {
      // Mirror of the fade above, measured against the right bound and the line's own half width.
      if (nowLineOffsetLeft > nowButton.getWidth() / 2 + rightBound - view.getWidth() / 2) {
        view.getBackground().setAlpha((int) Math.max(0.0,
            (1.0 - (nowLineOffsetLeft - (nowButton.getWidth() / 2 + rightBound - view.getWidth() / 2))
                / (nowButton.getWidth() / 2.0F)) * 255.0));
      } else {
        view.getBackground().setAlpha(255);
        view.setVisibility(nowLineEnabled ? View.VISIBLE : View.INVISIBLE);
      }
    }

    // The top padding (drawable height minus text size) / 2 centres the text vertically in the
    // height of the right-hand drawable.
    RtlLayout.setMirroredPadding(nowButton, 0,
        (int) ((double) (nowRightDrawable.getIntrinsicHeight() - nowButton.getTextSize()) / 2),
        0, 0);

    RelativeLayout.LayoutParams layoutParams =
        (RelativeLayout.LayoutParams) view.getLayoutParams();
    layoutParams.setMargins(nowLineOffsetLeft, 0, 0, 0);
    view.setLayoutParams(layoutParams);
  }

  // Selects the given time, limited to the end of the listing; optionally
  // posts the header update and scrolls all rows to the selected time.
  final void setTime(Time time, boolean visible, boolean noEpg) {
    // The Time is copied, so later changes to the caller's object (onClick changes its own copy)
    // do not move the selection. Any time after endTime becomes endTime.
    selectedTime = time.after(endTime) ? new Time(endTime) : new Time(time);

    if (visible) {
      uiHandler.post(new EpgOverviewRefresher(this));
    } else {
      updateBackLayout();
    }
    if (noEpg) {
      int offset = 0;

      // The first visible row that has an adapter gives the offset of selectedTime minus half the
      // screen, so the time lands at the centre. A time at 3000 px on a 1080-px screen gives 2460.
      // If no row has an adapter, offset stays 0.
      int count = listView.getLastVisiblePosition() - listView.getFirstVisiblePosition() + 1;
      for (int i = 0; i < count; ++i) {
        OneRow v = (OneRow) listView.getChildAt(i);
        MyHorizontalListView hlist = (MyHorizontalListView)
            v.findViewById(R.id.row_horizontallistview);
        if (hlist != null && hlist.getListAdapter() != null) {
          offset = ((BaseEpgAdapter) hlist.getListAdapter()).getOffsetForTime(selectedTime);
          offset -= DisplayUtils.getScreenWidth() / 2;
          this.onScrollRequested(offset);
          break;
        }
      }
      // After the animated scroll request, every row and the now line also jump to the same offset
      // at once.
      this.onEdgeReached(offset);
      updateNowLine();

      int newOffset = ((BaseEpgAdapter) nowLineView.getListAdapter()).getOffsetForTime(selectedTime);
      // At endTime the now line is scrolled a full screen back, leaving the end at the right edge.
      // Any other time is centred.
      if (Time.compare(selectedTime, endTime) == 0) {
        newOffset += -DisplayUtils.getScreenWidth();
      } else {
        newOffset += -DisplayUtils.getScreenWidth() / 2;
      }
      nowLineView.requestScrollToOffset(newOffset);
    }
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    // A copy of the selection. The spinners change only its monthDay by one, and setTime then
    // copies and clamps it.
    Time t = new Time(selectedTime);
    HorizontalListView.clearActive();

    switch (id) {
      case R.id.page_timemenu:
        dateTimePicker.showAt(v);
        // The dismiss listener is attached right after the picker is shown. Its handling of the
        // chosen time lies outside this class.
        dateTimePicker.setOnDismissListener(new EpgOverviewDismissListener(this));
        break;
      case R.id.page_dayspinner_left:
        --t.monthDay;
        setTime(t, false, true);
        break;
      case R.id.page_dayspinner_right:
        ++t.monthDay;
        setTime(t, false, true);
        break;
      case R.id.page_nowbutton:
        t.setToNow();
        setTime(t, false, true);
        break;
      default:
        super.onClick(v);
        break;
    }
  }

  @Override
  protected void onDestroy() {
    // Both checks matter because onCreate may return early, before these fields are assigned.
    if (nowLineView != null) {
      nowLineView.clearAll();
    }
    if (dateTimePicker != null) {
      dateTimePicker.release();
    }
    super.onDestroy();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // A cancelled java.util.Timer cannot schedule again, so each resume creates a new Timer. The
    // first run comes after five seconds.
    refreshTimer = new Timer("EpgOverview timer");
    refreshTask = new EpgOverviewPageTask(this);
    refreshTimer.scheduleAtFixedRate(refreshTask, 5000 /* delay */, 5000 /* period, in ms */);
    Splash.logStartup("EpgOverView.onResume()");
    updateNowLine();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Cancels the task and then stops the timer's thread, so no refresh runs while the screen is
    // paused.
    if (refreshTask != null) {
      refreshTask.cancel();
      refreshTask = null;
    }
    if (refreshTimer != null) {
      refreshTimer.cancel();
    }
  }

  @Override
  public void finish() {
    TextView nowButton = (TextView) findViewById(R.id.page_nowbutton);
    if (nowButton != null && nowButton.getBackground() != null) {
      // Detaches the preloaded now-button background from the button's callback before the
      // activity finishes.
      nowButton.getBackground().setCallback(null);
    }
    super.finish();
  }

  @Override
  public boolean onNotification(Notification notification) {
    // Returns without passing the notification on once the activity is finishing.
    if (isFinishing()) {
      return false;
    }
    super.onNotification(notification);
    if (notification.getType() == NotificationType.NTF_CONTENT_CHANGED) {
      if (state != null
          && state.getRootNode() != null) {
        ContentChangedNotification contentChanged = (ContentChangedNotification) notification;
        // Only content changes that match the current root cause a refresh. It runs on the UI
        // thread, and the method returns false in every case.
        if (state.getRootNode().matchesContent(contentChanged)) {
          runOnUiThread(new EpgRefreshRunnable(this));
        }
      }
    }
    return false;
  }
}
