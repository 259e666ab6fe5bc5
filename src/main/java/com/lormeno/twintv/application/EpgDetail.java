/*
 * Shows rows built from the selection's root node, with each channel's events limited to an EPG
 * range and a day header with left, right and now controls. onCreate builds the range from the
 * epg.days and epg.days.offset settings, then starts either at the selected event's time or at the
 * current time. Each change of currentTime, from a button or from a scroll position, posts
 * refreshRunnable2 to uiHandler. A Timer started in onResume and cancelled in onPause runs
 * EpgDetailPageTask every five seconds.
 */
package com.lormeno.twintv.application;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.TextView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.core.Settings2;
import com.lormeno.twintv.data2.handlers.DateTimeUtilities;
import com.lormeno.twintv.ui.adapters.BaseEpgAdapter;
import com.lormeno.twintv.ui.dialogs.DateTimePicker;
import com.lormeno.twintv.ui.layout.TimeFormatter;
import com.lormeno.twintv.ui.layout.DisplayUtils;
import com.lormeno.twintv.ui.layout.DateFormatStyle;
import com.lormeno.twintv.ui.views.HorizontalListCallback;
import com.lormeno.twintv.ui.views.components.HorizontalListView;
import com.lormeno.twintv.ui.views.components.MyListView;
import com.lormeno.twintv.ui.views.items.EpgEventMode;

import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class EpgDetail extends TwinTVBaseActivity implements HorizontalListCallback {
  static NavigationCursor selection;
  /**
   * Start and end of the EPG range, both set in onCreate: the offset boundary day and numDays days
   * later.
   */
  Time startTime;
  Time endTime;
  /**
   * The time the header and lists refer to; setCurrentTime stores it without clamping it to the
   * range.
   */
  Time currentTime;
  Timer refreshTimer;
  TimerTask refreshTask;
  MyListView listView;
  DateTimePicker dayPicker = null;
  TextView timeMenuText;
  private Runnable refreshRunnable2 = new EpgDetailRefresher(this);

  /** Creates the adapter showing the events of a channel within the EPG range. */
  BaseEpgAdapter createEventAdapter(final NavigationCursor cursor,
      final Channel channel) {
    // Each channel gets a detail-mode adapter bounded by startTime and endTime as they stand at
    // call time.
    return new BaseEpgAdapter(this, cursor, channel, EpgEventMode.detail,
        startTime, endTime, true);
  }

  /** Shows the current day and enables the day buttons that stay within the EPG range. */
  void updateDayHeader() {
    timeMenuText.setText(TimeFormatter.format(currentTime, DateFormatStyle.fShortDay));
    View leftButton = findViewById(R.id.page_dayspinner_left);
    View rightButton = findViewById(R.id.page_dayspinner_right);
    // Example: if startTime is 00:00 on the 1st and endTime 00:00 on the 3rd, 10:00 on the 2nd
    // gives a next day of 10:00 on the 3rd, past endTime, so only left is enabled; 10:00 on the
    // 1st gives a previous day before startTime, so only right is enabled.
    Time nextDay = new Time(currentTime);
    nextDay.monthDay++;
    Time previousDay = new Time(currentTime);
    previousDay.monthDay--;
    if (nextDay.after(endTime)) {
      leftButton.setEnabled(true);
      rightButton.setEnabled(false);
    } else if (previousDay.before(startTime)) {
      leftButton.setEnabled(false);
      rightButton.setEnabled(true);
    } else {
      leftButton.setEnabled(true);
      rightButton.setEnabled(true);
    }
  }
  
  @Override
  public void onCreate(final Bundle savedInstanceState) {
    showHelpScreen();
    super.onCreate(savedInstanceState);
    
    if (AndroidUtilities.isViewHandlerMissing()) {
      AndroidUtilities.restartApp();
    } else {
      selection = takeActionCallback(getIntent(), selection);
      
      if (selection == null) {
        AndroidUtilities.restartApp();
      } else {
        setContentView(R.layout.epgdetail);
  
        selection.getRootNode().getTitle();
        
        listView = (MyListView) findViewById(R.id.page_listview);
        timeMenuText = (TextView) findViewById(R.id.page_timemenu);
        listView.setScrollingCacheEnabled(false);
        dayPicker = new DateTimePicker(this);
        Paint p = timeMenuText.getPaint();
        // The minimum width is the measured width of a wide sample label in the view's own paint,
        // plus 8 pixels.
        timeMenuText.setMinWidth((int) p.measureText("WWW 30 WWW") + 8);
        
        EpgDetailRowAdapter adapter = new EpgDetailRowAdapter(this, selection.getRootNode());
  
        listView.setAdapter(adapter);
        // Scrolls to the selected parent row; a negative index leaves the list at the top.
        int currLevelIndex = selection.getParentIndex();
        if (currLevelIndex >= 0) {
          listView.setSelection(currLevelIndex);
        }
  
        // Both settings are parsed as integers, so a non-numeric value throws
        // NumberFormatException; the defaults are two days and no offset.
        int numDays = Integer.parseInt(Settings2.getConfigValue(
            "epg.days", "2"));
        int daysNowOffset = 
            Integer.parseInt(Settings2.getConfigValue("epg.days.offset", "0"));
        startTime = new Time();
        // The boundary is computed in whole epoch seconds in the default time zone, scaled back to
        // milliseconds and moved by the day offset; normalize carries a monthDay past the end of
        // the month into the next month.
        int t = (int) (System.currentTimeMillis() / 1000);
        t = DateTimeUtilities.getBoundaryTime(t, 0, TimeZone.getDefault());
        startTime.set(1000L * t);
        startTime.monthDay += daysNowOffset;
        startTime.normalize(false);
        
        // Example: with two days and offset 0, endTime is startTime's clock time two days later.
        endTime = new Time(startTime);
        endTime.monthDay += numDays;
        endTime.normalize(false);
        
        currentTime = new Time(startTime);
  
        // A non-negative event index picks that event from the row at the parent index and scales
        // its start time from seconds to milliseconds; otherwise the screen opens at the current
        // time.
        int currEventIndex = selection.getCurrentIndex();
        
        Time selectedTime = new Time();
        if (currEventIndex >= 0) {
          selectedTime.set(1000L * ((Event) ((Catalog) selection.getRootNode().loadChildren()
                  .get(currLevelIndex)).loadChildren().get(currEventIndex)).getStartTime());
        } else {
          selectedTime.setToNow();
        }
        setCurrentTime(selectedTime);
      }
    }
  }
  
  @Override
  protected void onDestroy() {
    // The picker exists only when onCreate got past the restart checks, hence the null check.
    if (dayPicker != null) {
      dayPicker.release();
    }
    super.onDestroy();
  }

  
  @Override
  public final NavigationCursor getScreenState() {
    return selection;
  }

  /**
   * These callbacks decline fling, edge and scroll requests by returning false and ignore
   * clamping, so only position changes are acted on.
   */
  @Override
  public final boolean onFlingRequested(final int direction, final float pixels) {
    return false;
  }
  
  @Override
  public final boolean onEdgeReached(final int direction) {
    return false;
  }

  @Override
  public final void onOffsetClamped(final int offset) {
  
  }

  @Override
  public final boolean onScrollRequested(final int offset) {
    return false;
  }

  @Override
  protected final void onScreenReady() {
  
  }

  @Override
  public final void onPositionChanged(final HorizontalListView sender, final int totalDx) {
    BaseEpgAdapter adapter = (BaseEpgAdapter) 
        sender.getListAdapter();
    // The scroll offset plus half the screen width gives the pixel position at the screen's
    // horizontal centre, and the adapter's time at that position becomes currentTime.
    currentTime = adapter.getTimeAtOffset(totalDx + (DisplayUtils.getScreenWidth() / 2));
    uiHandler.post(refreshRunnable2);
  }
  
  void setCurrentTime(final Time value) {
  
    currentTime = value;
    
    // Will need to refresh everything
    HorizontalListView.clearActive();
    
    // Updates the tops
    uiHandler.post(refreshRunnable2);
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    // A new Timer thread is created on each resume; the first run comes after five seconds and
    // then one every five seconds until onPause cancels both the task and the timer.
    refreshTimer = new Timer("EpgOverview timer");
    refreshTask = new EpgDetailPageTask(this);
    refreshTimer.scheduleAtFixedRate(refreshTask, 5000, 5000);
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (refreshTask != null) {
      refreshTask.cancel();
      refreshTask = null;
    }
    if (refreshTimer != null) {
      refreshTimer.cancel();
    }
  }
  
  @Override
  public void onClick(final View v) {
    int id = v.getId();
    // Buttons work on a copy of currentTime; the day buttons shift monthDay by one without calling
    // normalize before the copy goes to setCurrentTime.
    Time newTime = new Time(currentTime);
    
    switch (id) {
      case R.id.page_timemenu:
        dayPicker.showAt(v);
        dayPicker.setOnDismissListener(new EpgDetailDismissListener(this));
        break;
      
      case R.id.page_dayspinner_left:
        newTime.monthDay--;
        setCurrentTime(newTime);
        HorizontalListView.clearActive();
        break;

      case R.id.page_dayspinner_right:
        newTime.monthDay++;
        setCurrentTime(newTime);
        break;
        
      case R.id.page_nowbutton:
        newTime.setToNow();
        setCurrentTime(newTime);
        break;
        
      default:
        // Any other id goes to the base activity's click handling.
        super.onClick(v);
        break;
    }
  }
}
