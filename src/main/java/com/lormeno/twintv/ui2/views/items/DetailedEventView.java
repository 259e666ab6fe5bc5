/*
 * Renders the detail panel for a TV event. The event may arrive wrapped in a Recording or Reminder
 * and is always unwrapped through getEvent. The details text is built as styled spans:
 * showLoadingDetails writes a placeholder ending in a loading line, and setDetailsText writes the
 * full version with genre, actors and directors, while startAsyncLoad starts
 * DetailedEventDetailsTask in the background. onMeasure fixes the width that dispatchDraw then
 * uses to paint a progress timeline from four bitmaps shared by all instances. While attached, the
 * view listens for content, recording and reminder notifications and posts refresh work to a
 * handler.
 */
package com.lormeno.twintv.ui2.views.items;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.AttributeSet;

import com.lormeno.twintv.R;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.model.ChannelEvent;
import com.lormeno.twintv.data2.model.FeatureType;
import com.lormeno.twintv.data2.model.Recording;
import com.lormeno.twintv.data2.model.Reminder;
import com.lormeno.twintv.data2.model.reference.ContentReference;
import com.lormeno.twintv.data2.notifications.ItemNotification;
import com.lormeno.twintv.data2.notifications.Notification;
import com.lormeno.twintv.data2.notifications.NotificationCenter;
import com.lormeno.twintv.data2.notifications.NotificationItemKey;
import com.lormeno.twintv.data2.notifications.NotificationListener;
import com.lormeno.twintv.data2.notifications.NotificationType;
import com.lormeno.twintv.data2.contract.EntitlementResult;
import com.lormeno.twintv.ui.layout.DateFormatStyle;
import com.lormeno.twintv.ui.layout.DisplayUtils;
import com.lormeno.twintv.ui.layout.RtlLayout;
import com.lormeno.twintv.ui.layout.TimeFormatter;
import com.lormeno.twintv.ui.views.components.StyledPaint;
import com.lormeno.twintv.ui.views.components.ZWTextAppearanceSpan;

import java.util.List;

/**
 * Detail view for an event item that adds event-specific icons, a drawn progress timeline and
 * notification-driven refreshes on top of DetailedItemView.
 */
public class DetailedEventView extends DetailedItemView implements NotificationListener {
    // these bitmaps are shared between all instances
    static Bitmap shadowTopBitmap;
    /**
     * Bar bitmaps for the timeline: blue or grey for the elapsed part, white for the remaining
     * part.
     */
    static Bitmap blueBarBitmap;
    static Bitmap greyBarBitmap;
    static Bitmap whiteBarBitmap;

    boolean isLoaded = false;

    Paint paint = new StyledPaint();
    Rect timelineBounds = new Rect();
    /**
     * Vertical pixel offset of the timeline inside the view, read from a dimension resource in the
     * constructor.
     */
    int timelineYOffset;
    /**
     * Zero until onMeasure runs; dispatchDraw skips the timeline while it is zero.
     */
    private int timelineWidth;

    /**
     * Channel used to choose the elapsed-bar colour; resolved lazily in dispatchDraw and may stay
     * null.
     */
    private Channel channel;
    /**
     * Set after the first lookup attempt, even when no channel was found, so the lookup is not
     * repeated on every frame.
     */
    private boolean channelResolved;

    private String title = null;

    /**
     * Show the time, date, title and group of the event followed by a loading text, then set the icons.
     */
    static void showLoadingDetails(DetailedEventView view, String channelName, String groupText, List icons) {
        // Without a details text view there is nothing to fill, so neither the text nor the icons
        // are set.
        if (view.detailsTextView != null) {
            String title = view.getTitle();

            Time start = new Time();
            // Multiplying by 1000L turns the event's seconds into the milliseconds Time.set
            // expects and keeps the product in long arithmetic.
            start.set(view.getEvent().getStartTime() * 1000L);
            Time end = new Time();
            end.set(view.getEvent().getEndTime() * 1000L);
            String timeText =
                    TimeFormatter.format(start, DateFormatStyle.fHour) + " - " +
                            TimeFormatter.format(end, DateFormatStyle.fHour);
            String dateText = TimeFormatter.format(view.getEvent().getStartDate(), DateFormatStyle.fShortYear);
            // A length of 1 or less counts as absent, so a one-character group or channel name is
            // left out along with its separator and blank lines.
            boolean hasGroup = groupText != null && groupText.length() > 1;
            boolean hasChannel = channelName != null && channelName.length() > 1;

            // Three blank lines that push the text down; only used on screens that are not large.
            SpannableString headerSpan = new SpannableString("\n\n\n");

            SpannableString channelSpan =
                    new SpannableString((hasChannel ? channelName + " / " : "") + timeText + "\n");
            SpannableString dateSpan = new SpannableString(dateText + "\n\n");
            SpannableString titleSpan = new SpannableString(title + "\n\n");
            SpannableString groupSpan = new SpannableString(hasGroup ? groupText + "\n\n" : "");
            // This loading line is the last span and is later replaced when setDetailsText sets
            // the complete text.
            SpannableString loadingSpan = new SpannableString(Application.getString(TextKey.genLoading));

            // Each span gets its own ZWTextAppearanceSpan instance covering its full length; an
            // empty span, such as a missing group, simply contributes nothing.
            headerSpan.setSpan(
                    new ZWTextAppearanceSpan(view.getContext(), R.style.view_detail_time),
                    0, headerSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            channelSpan.setSpan(
                    new ZWTextAppearanceSpan(view.getContext(), R.style.view_detail_time),
                    0, channelSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            dateSpan.setSpan(
                    new ZWTextAppearanceSpan(view.getContext(), R.style.view_detail_time),
                    0, dateSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            titleSpan.setSpan(
                    new ZWTextAppearanceSpan(view.getContext(), R.style.view_detail_title),
                    0, titleSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            groupSpan.setSpan(
                    new ZWTextAppearanceSpan(view.getContext(), R.style.view_detail_label),
                    0, groupSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            loadingSpan.setSpan(
                    new ZWTextAppearanceSpan(view.getContext(), R.style.view_detail_label),
                    0, loadingSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Large screens omit the leading blank-line header; the remaining span order is the
            // same in both branches.
            if (DisplayUtils.isLargeScreen()) {
                view.detailsTextView.setText(
                        TextUtils.concat(channelSpan, dateSpan, titleSpan, groupSpan, loadingSpan));
            } else {
                view.detailsTextView.setText(
                        TextUtils.concat(headerSpan, channelSpan, dateSpan, titleSpan, groupSpan, loadingSpan));
            }
            // Icons are set only inside the null check, together with the text.
            view.showIcons(icons);
        }
    }

    public DetailedEventView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The offset is read once here; a later resource change would not update it for this
        // instance.
        timelineYOffset = getContext().getResources().getDimensionPixelSize(R.dimen.epgeventview_detail_timeline_yoffset);

        // Only the first bitmap is tested because all four are decoded together, so a non-null
        // shadow bitmap means the bar bitmaps are loaded as well.
        if (shadowTopBitmap == null) {
            shadowTopBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.timeline_shadow_top);
            blueBarBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.timeline_blue);
            greyBarBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.timeline_grey);
            whiteBarBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.timeline_white);
        }
    }

    /**
     * Start loading the details of this event in the background.
     */
    @Override
    protected final void startAsyncLoad() {
        // The task receives this view; it is given an empty argument array.
        new DetailedEventDetailsTask(this).executeOnPool(new Void[0]);
    }

    /**
     * Return a list of all the icons that have to be displayed in the detail view.
     */
    @Override
    public final List getDetailIcons() {
        // first collect the icons that are part of the base class
        List icons = super.getDetailIcons();

        // Icons are appended after the base class icons, so the order of the checks below is the
        // order in which the icons appear.
        Event event = getEvent();
        Resources resources = getContext().getResources();

        if (event.isRerun()) icons.add(resources.getDrawable(R.drawable.icon_info_hd));
        if (event.isRestricted()) icons.add(resources.getDrawable(R.drawable.icon_info_dolby));
        if (event.isHighlighted()) icons.add(resources.getDrawable(R.drawable.icon_info_audio_tracks));
        if (event.isLive()) icons.add(resources.getDrawable(R.drawable.icon_info_subtitles));
        if (event.hasExtraBytes()) icons.add(resources.getDrawable(R.drawable.icon_info_series));
        if (event.isAdultRated()) icons.add(resources.getDrawable(R.drawable.icon_info_16_9));

        if (event.isPremiere()) icons.add(resources.getDrawable(R.drawable.icon_kijkwijzer_eng));
        if (event.isFavourite()) icons.add(resources.getDrawable(R.drawable.icon_kijkwijzer_discriminatie));
        if (event.isHdContent()) icons.add(resources.getDrawable(R.drawable.icon_kijkwijzer_drugs));
        if (event.isRecorded()) icons.add(resources.getDrawable(R.drawable.icon_kijkwijzer_geweld));
        if (event.isSeriesPass()) icons.add(resources.getDrawable(R.drawable.icon_kijkwijzer_groftaalgebruik));
        if (event.isDelayed()) icons.add(resources.getDrawable(R.drawable.icon_kijkwijzer_seks));

        // The catch-up icon needs both a ChannelEvent and availability on that event's own
        // channel; plain events never get it.
        if (getEvent() instanceof ChannelEvent &&
                event.isAvailableOn(((ChannelEvent) getEvent()).getChannel())) {
            icons.add(resources.getDrawable(R.drawable.icon_info_catchup));
        }

        // Check if the item for this has a recording available and NPVR is enabled, if so, add an icon
        Recording recording = HandlerRegistry.getInstance().getRecordingHandlers()[0].getRecording(event);
        if (recording != null
                && HandlerRegistry.getInstance().getLicensingHandlers()[0].isEntitled(FeatureType.fNPVR) == EntitlementResult.ok) {
            // Only planned, inprogress and completed states map to an icon; any other state adds
            // nothing.
            switch (recording.getState()) {
                case planned:
                    icons.add(resources.getDrawable(R.drawable.icon_info_npvr_rec_planned));
                    break;
                case inprogress:
                    icons.add(resources.getDrawable(R.drawable.icon_info_npvr_rec_ongoing));
                    break;
                case completed:
                    icons.add(resources.getDrawable(R.drawable.icon_info_npvr_rec_succes));
                    break;
                default:
                    break;
            }
        }

        // Check if the item for this has a reminder available and reminders are enabled, if so, add an icon
        Reminder reminder = HandlerRegistry.getInstance().getReminderHandlers()[0].getReminder(event);
        if (reminder != null
                && HandlerRegistry.getInstance().getLicensingHandlers()[0].isEntitled(FeatureType.fReminders) == EntitlementResult.ok) {
            switch (reminder.getState()) {
                case planned:
                    icons.add(resources.getDrawable(R.drawable.icon_info_reminder));
                    break;
                default:
                    break;
            }
        }

        return icons;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the timeline is painted on top of them.
        super.dispatchDraw(canvas);
        if (timelineWidth == 0) {
            return;
        }

        // Draw timeline
        float progress = getEvent().getProgress();
        if (timelineView.getVisibility() == VISIBLE) {
            // The shadow spans the whole width; its height also sets the height of the bars drawn
            // below.
            timelineBounds.set(0, timelineYOffset, timelineWidth, timelineYOffset + shadowTopBitmap.getHeight());
            canvas.drawBitmap(shadowTopBitmap, null, timelineBounds, paint);

            // bounds of the elapsed part of the timeline
            RtlLayout.setMirroredRect(timelineBounds, 0, Math.round(timelineWidth * progress));

            // resolve the channel that matches this event once
            if (!channelResolved) {
                // A non-empty description is turned into a "zw:channels/" content reference, and
                // the first item returned by the first matching content interface is cast to
                // Channel.
                if (getEvent().getDescription() != null && getEvent().getDescription().length() > 0) {
                    ContentReference ref = new ContentReference("zw:channels/" + getEvent().getDescription());
                    List<?> items = HandlerRegistry.getInstance().getContentInterfaces(ref)[0].getItems(ref);
                    if (items != null && items.size() > 0) {
                        channel = (Channel) items.get(0);
                    }
                } else if (getEvent() instanceof ChannelEvent) {
                    channel = ((ChannelEvent) getEvent()).getChannel();
                }

                channelResolved = true;
            }

            // elapsed part is blue when the event is available on the channel, grey otherwise
            if (getEvent().isAvailableOn(channel)) {
                canvas.drawBitmap(blueBarBitmap, null, timelineBounds, paint);
            } else {
                canvas.drawBitmap(greyBarBitmap, null, timelineBounds, paint);
            }

            // draw the 'time_white' part of the timeline
            timelineBounds.set(0, timelineYOffset, timelineWidth, timelineYOffset + shadowTopBitmap.getHeight());
            // The white part starts at the same rounded pixel where the elapsed part ends, so the
            // two bars meet without a gap or overlap.
            RtlLayout.setMirroredRect(timelineBounds, Math.round(progress * timelineWidth), timelineWidth);
            canvas.drawBitmap(whiteBarBitmap, null, timelineBounds, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The detail width is stored before measuring, so dispatchDraw uses the same width that
        // the view is forced to.
        timelineWidth = getDetailWidth();
        // force an exact width
        super.onMeasure(MeasureSpec.makeMeasureSpec(timelineWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
    }

    /**
     * Get the Event details of this item, only ever use this method and not {@code (Event) getItem()}
     * since the item could also be a Recording or Reminder, in which case the event needs to be extracted
     * from those object
     */
    final Event getEvent() {
        return getItem() instanceof Recording ? ((Recording) getItem()).getProgram() :
               getItem() instanceof Reminder ? ((Reminder) getItem()).getProgram() : (Event) getItem();
    }

    /**
     * The title is cached on first use; if the event returns null, the lookup is repeated on the
     * next call.
     */
    final String getTitle() {
        if (title == null) {
            title = getEvent().getTitle();
        }
        return title;
    }

    /**
     * Set the details text to the event details.
     * Parts whose data is not available are left out, together with their blank lines.
     */
    protected final void setDetailsText(String channelName, String groupText, String genreText, String actorText, String directorText) {
        if (detailsTextView != null) {
            // The label texts are fetched each time; they are only shown when the matching actor
            // or director text is present.
            String actorLabel = Application.getString(TextKey.detailActors);
            String directorLabel = Application.getString(TextKey.detailDirectors);

            String title = getTitle();

            // Construct the description elements of the event
            Time start = new Time();
            start.set(getEvent().getStartTime() * 1000L);
            Time end = new Time();
            end.set(getEvent().getEndTime() * 1000L);
            String timeText =
                    TimeFormatter.format(start, DateFormatStyle.fHour) + " - " +
                            TimeFormatter.format(end, DateFormatStyle.fHour);
            String dateText = TimeFormatter.format(getEvent().getStartDate(), DateFormatStyle.fShortYear);
            // As in showLoadingDetails, text of length 1 or less is treated as missing and its
            // whole block is dropped.
            boolean hasGroup = groupText != null && groupText.length() > 1;
            boolean hasGenre = genreText != null && genreText.length() > 1;
            boolean hasActors = actorText != null && actorText.length() > 1;
            boolean hasDirectors = directorText != null && directorText.length() > 1;
            boolean hasChannel = channelName != null && channelName.length() > 1;

            SpannableString headerSpan = new SpannableString("\n\n\n");

            SpannableString channelSpan =
                    new SpannableString((hasChannel ? channelName + " / " : "") + timeText + "\n");
            SpannableString dateSpan = new SpannableString(dateText + "\n\n");
            SpannableString titleSpan = new SpannableString(title + "\n\n");
            SpannableString groupSpan = new SpannableString(hasGroup ? groupText + "\n\n" : "");

            SpannableString genreSpan = new SpannableString(hasGenre ? genreText + "\n\n" : "");
            // Labels are uppercased and put on their own line above the names, for example an
            // actors label followed by the actor list and a blank line.
            SpannableString actorLabelSpan =
                    new SpannableString(hasActors ? actorLabel.toUpperCase() + "\n" : "");
            SpannableString actorSpan =
                    new SpannableString(hasActors ? actorText + "\n\n" : "");
            SpannableString directorLabelSpan =
                    new SpannableString(hasDirectors ? directorLabel.toUpperCase() + "\n" : "");
            SpannableString directorSpan =
                    new SpannableString(hasDirectors ? directorText + " " : "");

            headerSpan.setSpan(
                    new ZWTextAppearanceSpan(getContext(), R.style.view_detail_time),
                    0, headerSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            channelSpan.setSpan(
                    new ZWTextAppearanceSpan(getContext(), R.style.view_detail_time),
                    0, channelSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            dateSpan.setSpan(
                    new ZWTextAppearanceSpan(getContext(), R.style.view_detail_time),
                    0, dateSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            titleSpan.setSpan(
                    new ZWTextAppearanceSpan(getContext(), R.style.view_detail_title),
                    0, titleSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            groupSpan.setSpan(
                    new ZWTextAppearanceSpan(getContext(), R.style.view_detail_label),
                    0, groupSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Genre, actor and director values use the text style, while their labels and the
            // group use the label style.
            genreSpan.setSpan(
                    new ZWTextAppearanceSpan(getContext(), R.style.view_detail_text),
                    0, genreSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            actorLabelSpan.setSpan(
                    new ZWTextAppearanceSpan(getContext(), R.style.view_detail_label),
                    0, actorLabelSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            actorSpan.setSpan(
                    new ZWTextAppearanceSpan(getContext(), R.style.view_detail_text),
                    0, actorSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            directorLabelSpan.setSpan(
                    new ZWTextAppearanceSpan(getContext(), R.style.view_detail_label),
                    0, directorLabelSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            directorSpan.setSpan(
                    new ZWTextAppearanceSpan(getContext(), R.style.view_detail_text),
                    0, directorSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The span order matches showLoadingDetails, with genre, actors and directors in place
            // of the loading line.
            if (DisplayUtils.isLargeScreen()) {
                detailsTextView.setText(
                        TextUtils.concat(channelSpan, dateSpan, titleSpan, groupSpan, genreSpan, actorLabelSpan, actorSpan, directorLabelSpan, directorSpan));
            } else {
                detailsTextView.setText(
                        TextUtils.concat(headerSpan, channelSpan, dateSpan, titleSpan, groupSpan, genreSpan, actorLabelSpan, actorSpan, directorLabelSpan, directorSpan));
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Each listener added here has a matching removeListener in onDetachedFromWindow; keep the
        // two lists paired.
        NotificationCenter.getInstance().addListener(NotificationType.NTF_CONTENT_CHANGED, this);
        NotificationCenter.getInstance().addListener(NotificationType.NTF_RECORDING_CHANGED, this);
        NotificationCenter.getInstance().addListener(NotificationType.NTF_REMINDER_CHANGED, this);

        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing all three registrations on detach stops notifications from reaching a view that
        // is no longer shown.
        NotificationCenter.getInstance().removeListener(NotificationType.NTF_CONTENT_CHANGED, this);
        NotificationCenter.getInstance().removeListener(NotificationType.NTF_RECORDING_CHANGED, this);
        NotificationCenter.getInstance().removeListener(NotificationType.NTF_REMINDER_CHANGED, this);

        super.onDetachedFromWindow();
    }

    @Override
    public boolean onNotification(Notification n) {
        // Recording and reminder notifications are cast to ItemNotification and their item to
        // Recording or Reminder, so they must carry that item under NotificationItemKey.item.
        if (n.getType() == NotificationType.NTF_RECORDING_CHANGED) {
            // We're only interested if the recording which has changed, is the recording for our event
            Recording recording = (Recording) ((ItemNotification) n).getItem(NotificationItemKey.item);
            // Compares the id of this view's event with the id of the changed recording's event.
            // Changes to other recordings are ignored.
            if (getEvent().getId().equals(recording.getProgram().getId())) { /* same event */
                // Post the refresh on the handler, because it will modify some views (icons, progress bars, etc)
                AndroidUtilities.getHandler().post(new DetailedEventRefresher(this));
            }
        } else if (n.getType() == NotificationType.NTF_REMINDER_CHANGED) {
            // We're only interested if the reminder which has changed, is the reminder for our event
            Reminder reminder = (Reminder) ((ItemNotification) n).getItem(NotificationItemKey.item);
            // A reminder change for this event posts a DetailedEventReloader rather than the
            // refresher used for recordings.
            if (getEvent().getId().equals(reminder.getProgram().getId())) { /* same event */
                // Post the refresh on the handler, because it will modify some views (icons, progress bars, etc)
                AndroidUtilities.getHandler().post(new DetailedEventReloader(this));
            }
        } else if (n.getType() == NotificationType.NTF_CONTENT_CHANGED) {
            // Content changes are not filtered by event id, so every attached detail view posts an
            // updater for any content change.
            AndroidUtilities.getHandler().post(new DetailedEventUpdater(this));
        }

        // Every notification type, handled or not, returns false.
        return false;
    }
}
