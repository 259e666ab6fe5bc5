/*
 * Column cell for a reminder. bind lets ColumnItemView set a title, stores the Reminder and calls
 * updateInfo, which rewrites the title from the reminder's programme and fills the visible day and
 * series views. dispatchDraw adds a progress bar only while the reminder is in progress, scaled by
 * how much of the programme has elapsed. While attached, the view listens for reminder changes,
 * swaps in an equal Reminder and posts updateInfo. The three bitmaps are static and shared by all
 * instances.
 */
package com.lormeno.twintv.ui2.views.items;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;

import com.lormeno.twintv.R;
import com.lormeno.twintv.application.NavigationCursor;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data2.notifications.ItemNotification;
import com.lormeno.twintv.data2.notifications.Notification;
import com.lormeno.twintv.data2.notifications.NotificationCenter;
import com.lormeno.twintv.data2.notifications.NotificationItemKey;
import com.lormeno.twintv.data2.notifications.NotificationListener;
import com.lormeno.twintv.data2.notifications.NotificationType;
import com.lormeno.twintv.data2.model.ChannelEvent;
import com.lormeno.twintv.data2.model.Reminder;
import com.lormeno.twintv.data2.model.ReminderState;
import com.lormeno.twintv.ui.layout.DateFormatStyle;
import com.lormeno.twintv.ui.layout.DisplayUtils;
import com.lormeno.twintv.ui.layout.RtlLayout;
import com.lormeno.twintv.ui.layout.TimeFormatter;
import com.lormeno.twintv.ui.views.components.StyledPaint;
import com.lormeno.twintv.ui.views.components.ZWTextView;

public class ColumnReminderView extends ColumnItemView implements NotificationListener {
    
    /**
     * Replaced by onNotification with the notified object. updateInfo and dispatchDraw read this
     * field rather than getItem().
     */
    private Reminder reminder;
    
    /**
     * Found in onFinishInflate during the base constructor. They have no initializers, so the
     * found views are kept.
     */
    private ZWTextView dayView;
    private ZWTextView serieInfoView;

    private int timelineYOffset = getContext().getResources().getDimensionPixelSize(R.dimen.epgeventview_channel_timeline_yoffset);
    private int timelineXOffset = getContext().getResources().getDimensionPixelSize(R.dimen.epgeventview_channel_timeline_xoffset);
    
    Paint paint = new StyledPaint();
    Rect bounds = new Rect();

    /**
     * Decoded by the first bind of any instance, with timelineShadow serving as the flag for the
     * set.
     */
    private static Bitmap timelineShadow = null;
    private static Bitmap noCatchupIcon = null;
    private static Bitmap backgroundBitmap = null;

    public ColumnReminderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public final void bind(NavigationCursor cursor, Entity item) {
        super.bind(cursor, item);

        // Set after super.bind because the base title styling does not read it. updateInfo then
        // replaces the title with the programme's title.
        this.reminder = (Reminder) item;
        updateInfo();
        
        Context ctx = getContext().getApplicationContext();
        if (timelineShadow == null) {
            timelineShadow = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.timeline_shadow_top);
            noCatchupIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.event_timeline_mini_nocatchup);
            backgroundBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.background_event_timeline_mini);
        }
    }
    
    final void updateInfo() {
        titleView.setText(DisplayUtils.createStyledText(getContext(), reminder.getProgram().getTitle(), R.style.s18_bold_white));

        // setSkin5 always hides serieInfoView, so once the cell is skinned this label is skipped.
        if (serieInfoView.getVisibility() == View.VISIBLE) {
            reminder.getProgram();
            serieInfoView.setText(DisplayUtils.createStyledText(getContext(),ChannelEvent.getDefaultLabel(), R.style.s18_bold_white));
        }

        if (dayView.getVisibility() == View.VISIBLE) {
            Time startDate = reminder.getProgram().getStartDate();
            // The day text joins the programme start in hour format and in short date format, with
            // " // " between them.
            dayView.setText(DisplayUtils.createStyledText(getContext(), TimeFormatter.format(startDate, DateFormatStyle.fHour) + " // " + TimeFormatter.format(startDate, DateFormatStyle.fShort),  R.style.s18_bold_grey));
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        dayView = (ZWTextView) findViewById(R.id.reminder_day);
        serieInfoView = (ZWTextView) findViewById(R.id.reminder_serieinfo);
    }

    @Override
    protected final void inflateLayout() {
        // Supplies reminder_day and reminder_serieinfo as well as the base item_title and
        // item_action that onFinishInflate looks up.
        View.inflate(getContext(), R.layout.view_column_reminder, this);
    }

    @Override
    public final void setSkin2(android.view.ViewGroup.LayoutParams params, android.view.ViewGroup.LayoutParams titleParams, android.view.ViewGroup.LayoutParams actionParams) {
        // Blocked so that callers use setSkin5, which also places the day view.
        throw new UnsupportedOperationException("Use setSkin(ViewGroup.LayoutParams, ViewGroup.LayoutParams, ViewGroup.LayoutParams, ViewGroup.LayoutParams, ViewGroup.LayoutParams) instead");
    }

    public final void setSkin5(android.view.ViewGroup.LayoutParams params, android.view.ViewGroup.LayoutParams titleParams,
            android.view.ViewGroup.LayoutParams actionParams, android.view.ViewGroup.LayoutParams dayParams) {

        // After base skinning, a null dayParams hides the day view, and the series view is always
        // hidden.
        super.setSkin2(params, titleParams, actionParams);
        
        applyLayoutParams(dayView, dayParams);
        applyLayoutParams(serieInfoView, null);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (reminder != null) {
            final int startTime = reminder.getProgram().getStartTime();
            final int endTime = reminder.getProgram().getEndTime();
            new Time().setToNow();
            final int currentTime = (int) (System.currentTimeMillis() / 1000L);
            // Elapsed fraction clamped to 0..1. For example, a programme from 0 to 1800 seen at
            // 2400 gives 1.33, which is clamped to 1.
            float pos = ((float) (currentTime - startTime) * 1f) / ((float) (endTime - startTime));
            if (pos < 0f) {
                pos = 0f;
            }
            if (pos > 1f) {
                pos = 1f;
            }

            // Only an in-progress reminder draws the bar. The track background and the fill both
            // take noCatchupIcon's size and the same leading-edge offset.
            if (reminder.getState() == ReminderState.inprogress) {
                if (RtlLayout.isRtl()) {
                    bounds.set(getWidth() - timelineXOffset - noCatchupIcon.getWidth(), timelineYOffset, getWidth() - timelineXOffset, timelineYOffset + noCatchupIcon.getHeight());
                } else {
                    bounds.set(timelineXOffset, timelineYOffset, timelineXOffset + noCatchupIcon.getWidth(), timelineYOffset + noCatchupIcon.getHeight());
                }
    
                canvas.drawBitmap(backgroundBitmap, null, bounds, paint);
                // The filled width, pos × icon width, goes to RtlLayout.setMirroredRect before the
                // fill is scaled into bounds.
                RtlLayout.setMirroredRect(bounds, 0, (int) (pos * noCatchupIcon.getWidth()));
                canvas.drawBitmap(noCatchupIcon, null, bounds, paint);
            }
        }
    }
    
    @Override
    protected void onAttachedToWindow() {
        NotificationCenter.getInstance().addListener(NotificationType.NTF_REMINDER_CHANGED, this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        NotificationCenter.getInstance().removeListener(NotificationType.NTF_REMINDER_CHANGED, this);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onNotification(Notification notification) {
        if(notification.getType() == NotificationType.NTF_REMINDER_CHANGED) {
            Reminder reminder = (Reminder) ((ItemNotification) notification).getItem(NotificationItemKey.item);
            
            // Unlike the recording cell, matching uses equals on the bound item rather than
            // comparing unique ids.
            if (getItem().equals(reminder)) {
                // Stored right away, so a redraw before the posted updateInfo already reads the
                // new reminder state.
                this.reminder = reminder;

                AndroidUtilities.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        updateInfo();
                    }
                });
            }
        }
        // Always returns false, whether or not the reminder matched.
        return false;
    }

}
