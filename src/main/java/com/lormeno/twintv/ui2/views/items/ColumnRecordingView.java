/*
 * Column cell for a recording. bind lets ColumnItemView set a title, stores the Recording and
 * calls updateInfo, which overwrites the title and fills only the visible day, duration, series
 * and state-icon views. dispatchDraw adds a progress bar only while the recording is in progress,
 * measured against its programme's start and end times. While attached, the view listens for
 * recording changes with its unique id and swaps in the notified Recording before posting
 * updateInfo. The three bitmaps are static and shared by all instances.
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
import android.widget.ImageView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.application.NavigationCursor;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data2.notifications.ItemNotification;
import com.lormeno.twintv.data2.notifications.Notification;
import com.lormeno.twintv.data2.notifications.NotificationCenter;
import com.lormeno.twintv.data2.notifications.NotificationItemKey;
import com.lormeno.twintv.data2.notifications.NotificationListener;
import com.lormeno.twintv.data2.notifications.NotificationType;
import com.lormeno.twintv.data2.model.ChannelEvent;
import com.lormeno.twintv.data2.model.Recording;
import com.lormeno.twintv.data2.model.RecordingState;
import com.lormeno.twintv.ui.layout.DateFormatStyle;
import com.lormeno.twintv.ui.layout.DisplayUtils;
import com.lormeno.twintv.ui.layout.RtlLayout;
import com.lormeno.twintv.ui.layout.TimeFormatter;
import com.lormeno.twintv.ui.views.components.StyledPaint;
import com.lormeno.twintv.ui.views.components.ZWTextView;

public class ColumnRecordingView extends ColumnItemView implements NotificationListener {
    
    /**
     * Replaced by onNotification with the notified object, so it can differ from getItem().
     * updateInfo and dispatchDraw read this field.
     */
    private Recording recording;
    
    /**
     * All four are found in onFinishInflate during the ColumnItemView constructor. They have no
     * initializers, so their values survive this class's field initialization.
     */
    private ImageView iconView;
    private ZWTextView dayView;
    private ZWTextView serieInfoView;
    private ZWTextView durationView;

    private int timelineYOffset = getContext().getResources().getDimensionPixelSize(R.dimen.epgeventview_channel_timeline_yoffset);
    private int timelineXOffset = getContext().getResources().getDimensionPixelSize(R.dimen.epgeventview_channel_timeline_xoffset);
    
    Paint paint = new StyledPaint();
    Rect bounds = new Rect();

    /**
     * Decoded by the first bind of any instance, with timelineShadow serving as the flag for the
     * whole set.
     */
    private static Bitmap timelineShadow = null;
    private static Bitmap noCatchupIcon = null;
    private static Bitmap backgroundBitmap = null;

    public ColumnRecordingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void bind(NavigationCursor cursor, Entity item) {
        // The field is set after super.bind. This order works because getTextStyle is not
        // overridden here; updateInfo then replaces the title ColumnItemView wrote.
        super.bind(cursor, item);

        this.recording = (Recording) item;
        updateInfo();
        
        Context ctx = getContext().getApplicationContext();
        if (timelineShadow == null) {
            timelineShadow = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.timeline_shadow_top);
            noCatchupIcon = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.event_timeline_mini_nocatchup);
            backgroundBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.background_event_timeline_mini);
        }
    }

    final void updateInfo() {
        titleView.setText(DisplayUtils.createStyledText(getContext(), recording.getTitle(), R.style.s18_bold_white));
        
        // Each field is filled only when it is visible. setSkin4 always hides serieInfoView, so
        // after skinning the series label is skipped.
        if (serieInfoView.getVisibility() == View.VISIBLE) {
            recording.getProgram();
            serieInfoView.setText(DisplayUtils.createStyledText(getContext(), ChannelEvent.getDefaultLabel(), R.style.s18_bold_white));
        }

        if (durationView.getVisibility() == View.VISIBLE) {
            // The duration is divided by 60 before the minutes label is appended. For example,
            // 5400 gives "90" followed by the detailMinutes text.
            durationView.setText(DisplayUtils.createStyledText(getContext(), 
                    (recording.getDuration() / 60) + " " + Application.getString(TextKey.detailMinutes),  R.style.s18_bold_grey));
        }
        
        if (dayView.getVisibility() == View.VISIBLE) {
            dayView.setText(DisplayUtils.createStyledText(getContext(), TimeFormatter.format(recording.getProgram().getStartDate(), DateFormatStyle.fShort),  R.style.s18_bold_grey));
        }
        
        // Any state other than in progress sets the dummy drawable, so a rebound cell does not
        // keep the ongoing icon.
        if (iconView.getVisibility() == View.VISIBLE) {
            if (recording.getState() == RecordingState.inprogress) {
                iconView.setImageResource(R.drawable.icon_info_npvr_rec_ongoing);
            } else {
                iconView.setImageResource(R.drawable.dummy);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        // Runs inside the ColumnItemView constructor, after the base has found the title and
        // action views.
        super.onFinishInflate();
        
        dayView = (ZWTextView) findViewById(R.id.recording_day);
        serieInfoView = (ZWTextView) findViewById(R.id.recording_serieinfo);
        iconView = (ImageView) findViewById(R.id.recording_icon);
        durationView = (ZWTextView) findViewById(R.id.recording_duration);
    }

    @Override
    protected final void inflateLayout() {
        // Both this class's and the base onFinishInflate look up their ids in this layout.
        View.inflate(getContext(), R.layout.view_column_recording, this);
    }

    @Override
    public final void setSkin2(android.view.ViewGroup.LayoutParams params, android.view.ViewGroup.LayoutParams titleParams, android.view.ViewGroup.LayoutParams actionParams) {
        // Blocked so that callers go through setSkin4, which also places this cell's extra views.
        throw new UnsupportedOperationException("Use setSkin(ViewGroup.LayoutParams, ViewGroup.LayoutParams, ViewGroup.LayoutParams, ViewGroup.LayoutParams, ViewGroup.LayoutParams) instead");
    }

    public final void setSkin4(android.view.ViewGroup.LayoutParams params, android.view.ViewGroup.LayoutParams titleParams,
            android.view.ViewGroup.LayoutParams actionParams, android.view.ViewGroup.LayoutParams dayParams,
            android.view.ViewGroup.LayoutParams durationParams, android.view.ViewGroup.LayoutParams iconParams) {

        // A null dayParams, durationParams or iconParams hides that view, while serieInfoView is
        // hidden unconditionally.
        super.setSkin2(params, titleParams, actionParams);
        
        applyLayoutParams(dayView, dayParams);
        applyLayoutParams(durationView, durationParams);
        applyLayoutParams(serieInfoView, null);
        applyLayoutParams(iconView, iconParams);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (recording != null) {
            final int startTime = recording.getProgram().getStartTime();
            final int endTime = recording.getProgram().getEndTime();
            new Time().setToNow();
            final int currentTime = (int) (System.currentTimeMillis() / 1000L);
            // Elapsed fraction of the programme, clamped to 0..1. For example, start 0, end 3600
            // and now 900 give 0.25.
            float pos = ((float) (currentTime - startTime) * 1f) / ((float) (endTime - startTime));
            if (pos < 0f) {
                pos = 0f;
            }
            if (pos > 1f) {
                pos = 1f;
            }

            // Only in-progress recordings draw the bar; in other states nothing is drawn beyond
            // the children.
            if (recording.getState() == RecordingState.inprogress) {
                if (RtlLayout.isRtl()) {
                    // The bar takes noCatchupIcon's size and sits timelineXOffset from the left
                    // edge, or from the right edge in RTL.
                    bounds.set(getWidth() - timelineXOffset - noCatchupIcon.getWidth(), timelineYOffset, getWidth() - timelineXOffset, timelineYOffset + noCatchupIcon.getHeight());
                } else {
                    bounds.set(timelineXOffset, timelineYOffset, timelineXOffset + noCatchupIcon.getWidth(), timelineYOffset + noCatchupIcon.getHeight());
                }
    
                canvas.drawBitmap(backgroundBitmap, null, bounds, paint);
                // The filled width is pos × icon width, for example 0.25 × 80 px = 20 px. It is
                // passed to RtlLayout.setMirroredRect before the fill bitmap is scaled into
                // bounds.
                RtlLayout.setMirroredRect(bounds, 0, (int) (pos * noCatchupIcon.getWidth()));
                canvas.drawBitmap(noCatchupIcon, null, bounds, paint);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        NotificationCenter.getInstance().addListener(NotificationType.NTF_RECORDING_CHANGED, this);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        NotificationCenter.getInstance().removeListener(NotificationType.NTF_RECORDING_CHANGED, this);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onNotification(Notification notification) {
        if(notification.getType() == NotificationType.NTF_RECORDING_CHANGED) {
            Recording recording = (Recording) ((ItemNotification) notification).getItem(NotificationItemKey.item);
            
            // Matching is by unique id, not object identity, so an updated copy of the same
            // recording is accepted.
            if (getItem().getUniqueId().equals(recording.getUniqueId())) {
                // Stored immediately, so a draw that happens before the posted updateInfo already
                // uses the new state.
                this.recording = recording;

                AndroidUtilities.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        updateInfo();
                    }
                });
            }
        }
        // Always returns false.
        return false;
    }
    
}
