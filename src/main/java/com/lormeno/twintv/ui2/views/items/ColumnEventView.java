/*
 * Renders one programme-guide event as a column cell. bind stores the Event and lets
 * ColumnItemView style the title through getTextStyle, then updateInfo fills in the start time and
 * the recording and reminder icons. dispatchDraw paints a small progress bar over the child views;
 * its width follows how much of the event has elapsed, and the cell is marked selected while the
 * event runs. While the view is attached, it listens for content, recording and reminder
 * notifications and posts a refresh or updateInfo on AndroidUtilities' handler. The four decoded
 * bitmaps are static, so every instance of this class shares them.
 */
package com.lormeno.twintv.ui2.views.items;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lormeno.twintv.R;
import com.lormeno.twintv.application.NavigationCursor;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data2.notifications.ContentChangedNotification;
import com.lormeno.twintv.data2.notifications.ItemNotification;
import com.lormeno.twintv.data2.notifications.Notification;
import com.lormeno.twintv.data2.notifications.NotificationCenter;
import com.lormeno.twintv.data2.notifications.NotificationItemKey;
import com.lormeno.twintv.data2.notifications.NotificationListener;
import com.lormeno.twintv.data2.notifications.NotificationType;
import com.lormeno.twintv.data2.contract.EntitlementResult;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.model.FeatureType;
import com.lormeno.twintv.data2.model.Recording;
import com.lormeno.twintv.data2.model.Reminder;
import com.lormeno.twintv.ui.layout.DateFormatStyle;
import com.lormeno.twintv.ui.layout.DisplayUtils;
import com.lormeno.twintv.ui.layout.RtlLayout;
import com.lormeno.twintv.ui.layout.TimeFormatter;
import com.lormeno.twintv.ui.views.components.StyledPaint;
import com.lormeno.twintv.ui.views.components.ZWTextView;

import java.util.ArrayList;
import java.util.List;

public class ColumnEventView extends ColumnItemView implements NotificationListener {
    
    /**
     * Set in bind before super.bind. dispatchDraw treats null as "not yet bound" and then draws
     * nothing extra.
     */
    private Event event;
    /**
     * Assigned by onFinishInflate while the ColumnItemView constructor runs. It has no
     * initializer, so Java does not reset it when this class's own field initializers run
     * afterwards. Adding "= null" here would therefore lose the view.
     */
    private ZWTextView startView;

    /**
     * Pixel offsets of the progress bar from the cell's top and from its leading edge, which is
     * the right edge in RTL. They are read from the dimension resources once per instance and are
     * still 0 while the base constructor runs.
     */
    int timelineYOffset = getContext().getResources().getDimensionPixelSize(R.dimen.epgeventview_channel_timeline_yoffset);
    int timelineXOffset = getContext().getResources().getDimensionPixelSize(R.dimen.epgeventview_channel_timeline_xoffset);

    /**
     * Reused by every dispatchDraw call, so drawing allocates no Paint or Rect. bounds is
     * overwritten on each frame.
     */
    Paint paint = new StyledPaint();
    Rect bounds = new Rect();
    
    /**
     * Static, so the bitmaps are decoded once and shared by all ColumnEventView instances. bind
     * fills them the first time any instance is bound, and timelineShadow serves as the null check
     * for all four.
     */
    private static Bitmap timelineShadow = null;
    private static Bitmap catchupIcon = null;
    private static Bitmap noCatchupIcon = null;
    private static Bitmap backgroundBitmap = null;
    
    public ColumnEventView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public final void bind(NavigationCursor cursor, Entity item) {
        // event must be assigned before super.bind, because ColumnItemView.bind calls
        // getTextStyle, which reads event to choose the title style.
        this.event = (Event) item;
        super.bind(cursor, item);

        updateInfo();

        // The application context's resources are used because the static bitmaps are kept beyond
        // the life of this view.
        Context ctx = getContext().getApplicationContext();
        if (timelineShadow == null) {
            timelineShadow = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.timeline_shadow_top);
            catchupIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.event_timeline_mini_catchup);
            noCatchupIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.event_timeline_mini_nocatchup);
            backgroundBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.background_event_timeline_mini);
        }
    }

    // refreshes the cell again when the event starts and when it ends
    final void scheduleRefresh() {
        // Event times are epoch seconds, so now is taken in seconds and the remaining gap is
        // turned back into milliseconds for postDelayed. For example, a start 90 s away is posted
        // after 90000 ms. A time already passed posts nothing.
        long now = System.currentTimeMillis() / 1000L;
        if (event.getStartTime() > now) {
            postDelayed(new ColumnEventRefreshRunnable(this), (event.getStartTime() - now) * 1000L);
        }
        if (event.getEndTime() > now) {
            postDelayed(new ColumnEventRefreshRunnable2(this), (event.getEndTime() - now) * 1000L);
        }
    }

    /**
     * Rebuilds the start text and icon row from the event and the first registered handlers, so it
     * can run again whenever a recording or reminder changes.
     */
    final void updateInfo() {
        Time startTime = new Time();
        startTime.set(((long) event.getStartTime()) * 1000);

        Time endTime = new Time();
        endTime.set(((long) event.getEndTime()) * 1000);

        // The start-time style follows the event phase: running, then finished, otherwise future.
        // getTextStyle uses the same three-way split for the title.
        int startTextStyle;
        if (event.isRunning()) {
            startTextStyle = R.style.view_column_event_time_current;
        } else if (event.isFinished()) {
            startTextStyle = R.style.view_column_event_time_past;
        } else {
            startTextStyle = R.style.view_column_event_time_future;
        }
        startView.setText(DisplayUtils.createStyledText(getContext(), TimeFormatter.format(startTime, DateFormatStyle.fHour), startTextStyle));
        
        // Existing icons are cleared first because the cell may be rebound to another event. With
        // neither a recording nor a reminder, the row is simply left empty, since setIcons is not
        // called.
        if (iconsView != null) {
            iconsView.removeAllViews();
        }
        
        // Only the first recording handler and the first reminder handler are consulted. These two
        // lookups decide whether any icon work happens at all.
        Recording recording = HandlerRegistry.getInstance().getRecordingHandlers()[0].getRecording(event);
        Reminder reminder = HandlerRegistry.getInstance().getReminderHandlers()[0].getReminder(event);

        if (recording != null || reminder != null) {
            List<Drawable> icons = new ArrayList<Drawable>();
            Event event = (Event) getItem();
            Resources resources = getContext().getResources();
            
            Recording rec = HandlerRegistry.getInstance().getRecordingHandlers()[0].getRecording(event);
            // A recording icon is added only when the licensing handler returns ok for nPVR. The
            // state then picks the completed, ongoing or planned drawable; any other state adds
            // nothing.
            if (rec != null && HandlerRegistry.getInstance().getLicensingHandlers()[0].isEntitled(FeatureType.fNPVR) == EntitlementResult.ok) {
                switch (rec.getState()) {
                case completed:
                    icons.add(resources.getDrawable(R.drawable.icon_info_npvr_rec_succes));
                    break;
                case inprogress:
                    icons.add(resources.getDrawable(R.drawable.icon_info_npvr_rec_ongoing));
                    break;
                case planned:
                    icons.add(resources.getDrawable(R.drawable.icon_info_npvr_rec_planned));
                    break;
                }
            }
            
            Reminder reminder0 = HandlerRegistry.getInstance().getReminderHandlers()[0].getReminder(event);
            // A reminder icon is added only for a planned reminder and only when the reminders
            // feature is entitled. Every other state falls to default and adds nothing.
            if (reminder0 != null && HandlerRegistry.getInstance().getLicensingHandlers()[0].isEntitled(FeatureType.fReminders) == EntitlementResult.ok) {
                switch (reminder0.getState()) {
                case planned:
                    icons.add(resources.getDrawable(R.drawable.icon_info_reminder));
                    break;
                default:
                    break;
                }
            }
            // The list reaches setIcons in insertion order: the recording icon before the reminder
            // icon.
            setIcons(iconsView, icons);
        }

    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        // Runs during the ColumnItemView constructor, after inflateLayout, so fields of this class
        // that have initializers do not hold their values yet.
        startView = (ZWTextView) findViewById(R.id.event_start);
        iconsView = (LinearLayout) findViewById(R.id.event_icons);
    }
    
    @Override
    protected final void inflateLayout() {
        // Called from the ColumnItemView constructor. Unlike the base version, it does not call
        // onFinishInflate itself; the constructor makes that call right after.
        View.inflate(getContext(), R.layout.view_column_event, this);
    }

    @Override
    public final void setSkin2(android.view.ViewGroup.LayoutParams params, android.view.ViewGroup.LayoutParams titleParams, android.view.ViewGroup.LayoutParams actionParams) {
        // The three-argument skinning is blocked here, so callers must use setSkin3, which also
        // places the start-time view and the icon row.
        throw new UnsupportedOperationException("Use setSkin(ViewGroup.LayoutParams, ViewGroup.LayoutParams, ViewGroup.LayoutParams, ViewGroup.LayoutParams, ViewGroup.LayoutParams) instead");
    }
    
    public final void setSkin3(android.view.ViewGroup.LayoutParams params, android.view.ViewGroup.LayoutParams titleParams,
            android.view.ViewGroup.LayoutParams actionParams, android.view.ViewGroup.LayoutParams startParams,
            android.view.ViewGroup.LayoutParams iconsParams) {

        // Base skinning applies the cell, title and action params first. Then a null startParams
        // or iconsParams hides that view through applyLayoutParams.
        super.setSkin2(params, titleParams, actionParams);

        applyLayoutParams(startView, startParams);
        applyLayoutParams(iconsView, iconsParams);
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children are drawn first so the progress bar lands on top of them.
        super.dispatchDraw(canvas);

        if (event != null) {
            
            final int startTime = event.getStartTime();
            final int endTime = event.getEndTime();
            final int currentTime = (int) (System.currentTimeMillis() / 1000L);
            // Fraction of the event elapsed. For example, start 1000, end 2000 and now 1250 give
            // 250 / 1000 = 0.25. Before the start it is negative and after the end it is above 1,
            // hence the clamping to 0..1.
            float pos = ((float) (currentTime - startTime) * 1f) / ((float) (endTime - startTime));
            if (pos < 0f) {
                pos = 0f;
            }
            if (pos > 1f) {
                pos = 1f;
            }

            // The bar rectangle takes catchupIcon's size and sits timelineXOffset from the left
            // edge, or from the right edge in RTL layouts.
            if (RtlLayout.isRtl()) {
                bounds.set(getWidth() - timelineXOffset - catchupIcon.getWidth(), timelineYOffset, getWidth() - timelineXOffset, timelineYOffset + catchupIcon.getHeight());
            } else {
                bounds.set(timelineXOffset, timelineYOffset, timelineXOffset + catchupIcon.getWidth(), timelineYOffset + catchupIcon.getHeight());
            }
            
            // The track background is drawn only once the event has started, so future events show
            // no track.
            if (event.isStarted()) {
                canvas.drawBitmap(backgroundBitmap, null, bounds, paint);
            }

            // The filled width is pos times the icon width, for example 0.25 × 80 px = 20 px. It
            // is passed to RtlLayout.setMirroredRect to reshape bounds, and the whole fill bitmap
            // is then scaled into the resulting rectangle.
            RtlLayout.setMirroredRect(bounds, 0, (int) (pos * catchupIcon.getWidth()));
            // Catch-up availability on the cursor's current node, cast to Channel, chooses between
            // the normal fill and the no-catch-up fill.
            if (!event.isAvailableOn((Channel) navigationCursor.getCurrentNode())) {
                canvas.drawBitmap(noCatchupIcon, null, bounds, paint);
            } else {
                canvas.drawBitmap(catchupIcon, null, bounds, paint);
            }

            // Selection is re-evaluated on every draw from the running state.
            // ColumnItemView.setSelected keeps the action icon unselected in both cases.
            if (event.isRunning()) {
                setSelected(true);
            } else {
                setSelected(false);
            }
        }
        
    }
    
    @Override
    protected final int getTextStyle() {
        // Called from ColumnItemView.bind to style the title, so event must already be set at that
        // point.
        return event.isRunning() 
                ? R.style.view_column_event_title_current 
                        : event.isFinished() 
                        ? R.style.view_column_event_title_past 
                                : R.style.view_column_event_title_future;
    }

    @Override
    protected void onAttachedToWindow() {
        // Subscriptions exist only while the view is attached and are removed in
        // onDetachedFromWindow, so a detached cell receives no notifications.
        NotificationCenter.getInstance().addListener(NotificationType.NTF_CONTENT_CHANGED, this);
        NotificationCenter.getInstance().addListener(NotificationType.NTF_RECORDING_CHANGED, this);
        NotificationCenter.getInstance().addListener(NotificationType.NTF_REMINDER_CHANGED, this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        NotificationCenter.getInstance().removeListener(NotificationType.NTF_CONTENT_CHANGED, this);
        NotificationCenter.getInstance().removeListener(NotificationType.NTF_RECORDING_CHANGED, this);
        NotificationCenter.getInstance().removeListener(NotificationType.NTF_REMINDER_CHANGED, this);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onNotification(Notification notification) {
        if (notification.getType() == NotificationType.NTF_CONTENT_CHANGED) {
            final ContentChangedNotification contentChangedNotification = ((ContentChangedNotification) notification);
            // Only changes to references of type "recordings" or "reminders" trigger a
            // refresh.
            if ("recordings".equals(contentChangedNotification.getContent().getTarget().getType()) || 
                    "reminders".equals(contentChangedNotification.getContent().getTarget().getType())) {
                // The refresher is posted to AndroidUtilities' handler instead of running inside
                // the notification callback.
                AndroidUtilities.getHandler().post(new ColumnEventRefresher(this)); 
            }
        } else if(notification.getType() == NotificationType.NTF_RECORDING_CHANGED) {
            // A recording change concerns this cell only when the recording's programme has the
            // bound event's unique id. A null item is ignored.
            Recording existingRecording = ((Recording) ((ItemNotification) notification).getItem(NotificationItemKey.item));
            if (existingRecording != null && event.getUniqueId().equals(existingRecording.getProgram().getUniqueId())) {
                // updateInfo is posted rather than called directly, so it runs on the handler's
                // thread after the callback returns.
                AndroidUtilities.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        updateInfo();
                    }
                });
            }
        } else if(notification.getType() == NotificationType.NTF_REMINDER_CHANGED) {
            Reminder existingReminder = ((Reminder) ((ItemNotification) notification).getItem(NotificationItemKey.item));
            // Same matching as for recordings: the reminder's programme id is compared with the
            // event's unique id.
            if (existingReminder != null && event.getUniqueId().equals(existingReminder.getProgram().getUniqueId())) {
                AndroidUtilities.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        updateInfo();
                    }
                });
            }
        }
        // Returns false for every notification, whether or not it was acted on.
        return false;
    }

}
