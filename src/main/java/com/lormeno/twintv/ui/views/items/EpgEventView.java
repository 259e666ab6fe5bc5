/*
 * Renders one EPG event as a custom view in one of several modes (timeDep, channel, detail,
 * startover). It binds to an event, a channel and a visible time window. bind resets per-event
 * state and computes the time text. onMeasure turns the clipped event duration, or a screen-based
 * width, into an exact width. updateTitle and setDetailText fill child views and icons, and
 * dispatchDraw paints timeline bars, text and overlays on top of the children using shared static
 * bitmaps. Listeners are registered on attach and removed on detach, and recording, reminder or
 * content notifications post refresh work to a handler.
 */
package com.lormeno.twintv.ui.views.items;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lormeno.twintv.R;
import com.lormeno.twintv.application.NavigationCursor;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.core.Settings2;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.ImageType;
import com.lormeno.twintv.data.entities.ImageUrl;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data2.notifications.ItemNotification;
import com.lormeno.twintv.data2.notifications.Notification;
import com.lormeno.twintv.data2.notifications.NotificationCenter;
import com.lormeno.twintv.data2.notifications.NotificationItemKey;
import com.lormeno.twintv.data2.notifications.NotificationListener;
import com.lormeno.twintv.data2.notifications.NotificationType;
import com.lormeno.twintv.data2.contract.EntitlementResult;
import com.lormeno.twintv.data2.contract.RecordingManager;
import com.lormeno.twintv.data2.contract.ReminderManager;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.model.FeatureType;
import com.lormeno.twintv.data2.model.Recording;
import com.lormeno.twintv.data2.model.Reminder;
import com.lormeno.twintv.ui.layout.DateFormatStyle;
import com.lormeno.twintv.ui.layout.DisplayUtils;
import com.lormeno.twintv.ui.layout.RtlLayout;
import com.lormeno.twintv.ui.layout.TimeFormatter;
import com.lormeno.twintv.ui.views.components.StyledPaint;
import com.lormeno.twintv.ui.views.components.ZWTextAppearanceSpan;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends AbstractMediaItemView, so bind, updateTitle and the action and icon views come from
 * there. It implements NotificationListener to react to recording, reminder and content changes
 * while attached.
 */
public class EpgEventView extends AbstractMediaItemView implements NotificationListener {

	public EpgEventView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Static drawing resources are shared by every instance and filled once by loadBitmaps, so all
	 * views in a process draw with the same images and offsets.
	 */
	static boolean showImage;

	static Bitmap topShadow;
	static Bitmap blueTimeline;
	static Bitmap greyTimeline;
	static Bitmap whiteTimeline;
	static Bitmap catchupMini;
	static Bitmap noCatchupMini;
	static Bitmap miniBackground;
	static Bitmap dividerLeft;
	static Bitmap dividerRight;
	static Bitmap columnDividerRight;
	static Bitmap columnDividerLeft;
	static Bitmap pastOverlay;

	/**
	 * Overview text positions in pixels, read from dimension resources in loadBitmaps together
	 * with the bitmaps.
	 */
	static int textOffsetX;
	static int textOffsetY;
	static int timeOffsetY;

	/**
	 * Set in bind and read by onMeasure, dispatchDraw, buildIcons and the touch handlers. Before
	 * the first bind it is null, so no mode branch runs.
	 */
	EpgEventMode mode;
	/**
	 * Lazily filled by getTitle and cleared in bind, so a recycled view never shows the previous
	 * event's title.
	 */
	private String cachedTitle = null;
	/**
	 * Bounds of the visible guide window. Both are clipped against the event times in onMeasure
	 * and getProgress and must be set before either runs.
	 */
	Time timelineStart = null;
	Time timelineEnd = null;
	String timeText = null;
	private Channel channel = null;
	Paint paint = new StyledPaint(getResources().getInteger(R.integer.epg_event_style));
	Rect rect = new Rect();
	int widthPx = 0; //The width in pixels this view should be
	/**
	 * Vertical position of the timeline bar drawn by drawTimeline. It is chosen per mode in bind.
	 */
	int timelineYOffset = 0;
	private ImageView imageView = null;
	private TextView startView = null;
	private TextView dateView = null;
	TextView infoView = null;
	Bitmap cachedBitmap = null;
	/**
	 * Guards dispatchDraw so that only one EventUpdater is posted per bind.
	 */
	boolean updateScheduled = false;

	/**
	 * Last pressed state seen by drawableStateChanged, so the background is swapped only when the
	 * state flips.
	 */
	boolean pressed = false;

	/**
	 * When true, timeDep drawing goes into cachedBitmap once and is then blitted. When false, it
	 * is redrawn straight onto the canvas on every pass.
	 */
	boolean useBitmapCache = false;

	/**
	 * Touch-down position used by dispatchTouchEvent to classify a move as horizontal. It is reset
	 * to zero on ACTION_UP.
	 */
	float touchStartX = 0;
	float touchStartY = 0;

	//Height of the view's text when laid out at the view's width
	static int measureTextHeight(TextView view) {
		// Builds a StaticLayout with normal alignment, 1.0 line spacing multiplier, no extra
		// spacing and font padding included. It draws it on the bitmap-less measureCanvas and
		// returns the resulting height. A view not yet laid out has width 0.
		TextPaint textPaint = view.getPaint();
		CharSequence text = view.getText();
		int width = view.getWidth();
		StaticLayout layout = new StaticLayout(text, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
		layout.draw(measureCanvas);
		return layout.getHeight();
	}

	/**
	 * Fills the views first so updateAction sees the new content.
	 */
	static void refresh(EpgEventView view) {
		view.updateTitle();
		view.updateAction();
	}

	/**
	 * Rebuilds the icon row from scratch on each call by clearing iconsView and adding one
	 * ImageView per drawable from buildIcons. It does nothing when no icon container exists.
	 */
	static void updateIcons(EpgEventView view) {
		if (view.iconsView != null) {
			view.iconsView.removeAllViews();
			for (Drawable drawable : view.buildIcons()) {
				ImageView iconView = new ImageView(view.getContext());
				iconView.setImageDrawable(drawable);
				view.iconsView.addView(iconView);
			}
		}
	}

	/**
	 * Looks up the optional child views by id. Any of them may be null when the layout lacks it,
	 * and later code checks for that, for example hasDetailView tests infoView.
	 */
	@Override
	protected void onFinishInflate() {

		super.onFinishInflate();

		imageView = (ImageView) findViewById(R.id.epgeventview_image);
		startView = (TextView) findViewById(R.id.epgeventview_start);
		dateView = (TextView) findViewById(R.id.epgeventview_date);
		infoView = (TextView) findViewById(R.id.epgeventview_info);
	}

	/**
	 * Registers for the three notification types while attached. onDetachedFromWindow removes the
	 * same three, so each attach must be paired with a detach to avoid leaking this view in
	 * NotificationCenter.
	 */
	@Override
	protected void onAttachedToWindow() {
		NotificationCenter.getInstance().addListener(NotificationType.NTF_CONTENT_CHANGED, this);
		NotificationCenter.getInstance().addListener(NotificationType.NTF_RECORDING_CHANGED, this);
		NotificationCenter.getInstance().addListener(NotificationType.NTF_REMINDER_CHANGED, this);

		super.onAttachedToWindow();
	}

	/**
	 * Rebinds a possibly recycled view to a new event. The caller must pass a non-null channel
	 * and, for timeDep, detail and channel drawing, non-null timeline bounds, since these are
	 * dereferenced later.
	 */
	public final void bind(NavigationCursor cursor, Entity entity, EpgEventMode mode, Time timelineStart, Time timelineEnd, Channel channel) {
		super.bind(cursor, entity);
		this.mode = mode;
		this.timelineStart = timelineStart;
		this.timelineEnd = timelineEnd;
		this.channel = channel;

		boolean isRestartAvailable = channel.isRestartAvailable();
		boolean isCatchupAvailable = channel.isCatchupAvailable();

		// Clearing these makes the next draw post a fresh updater, refetch the title and drop the
		// timeDep cache built for the previous event.
		this.updateScheduled = false;
		this.cachedTitle = null;
		// Any value other than 0 lets dispatchDraw proceed. onMeasure replaces it with the real
		// width for timeDep, channel and detail.
		this.widthPx = -1;
		// A recycled view is measured again for its new event, not given the width the measure cache kept.
		forceLayout();
		this.cachedBitmap = null;

		// Loads the shared bitmaps on first use. The application context is passed so the static
		// bitmaps do not depend on this view's context.
		loadBitmaps(getContext().getApplicationContext());

		// Event times are in seconds and are multiplied by 1000 because Time.set takes
		// milliseconds.
		Time startTime = new Time();
		startTime.set(getEvent().getStartTime() * 1000L);
		Time endTime = new Time();
		endTime.set(getEvent().getEndTime() * 1000L);

		// Detail mode shows start and end joined by " - ", while the other modes show only the
		// start hour.
		if (mode == EpgEventMode.detail) {
			timeText = TimeFormatter.format(startTime, DateFormatStyle.fHour) + " - " + TimeFormatter.format(endTime, DateFormatStyle.fHour);
		} else {
			timeText = TimeFormatter.format(startTime, DateFormatStyle.fHour);
		}

		// timeDep uses the overview bar offset; channel, detail and startover all use the detail
		// offset.
		if (mode == EpgEventMode.timeDep) {
			timelineYOffset = getContext().getResources().getDimensionPixelSize(R.dimen.epgeventview_overview_timeline_yoffset);
		} else {
			timelineYOffset = getContext().getResources().getDimensionPixelSize(R.dimen.epgeventview_detail_timeline_yoffset);
		}

		// Drops icons left from the previous binding. They are rebuilt later by updateTitle or
		// setDetailText.
		if (iconsView != null) {
			iconsView.removeAllViews();
		}
	}

	/**
	 * timeDep derives both dimensions and forces EXACTLY. channel and detail force only the width,
	 * and startover passes the parent's specs through unchanged.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		if (mode == EpgEventMode.timeDep) {

			int minutePixels = DisplayUtils.getMinutePixels();

			// normalize returns milliseconds, so the division gives epoch seconds comparable with
			// the event times.
			int timelineStart = (int) (this.timelineStart.normalize(true) / 1000L);
			int timelineEnd = (int) (this.timelineEnd.normalize(true) / 1000L);

			// Clips the event to the visible window. An event from 20:00 to 21:30 shown in a 20:30
			// to 23:00 window gives start 20:30 and end 21:30.
			int start = Math.max(getEvent().getStartTime(), timelineStart);
			int end = Math.min(getEvent().getEndTime(), timelineEnd);

			// Integer division drops partial minutes before scaling. For the example, 3600 s / 60
			// = 60 minutes; with 4 minute pixels that is 240 px, and 90 s counts as 1 minute.
			widthPx = ((end - start) / 60) * minutePixels;

			widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(widthPx, View.MeasureSpec.EXACTLY);
			// Keeps the parent-supplied height but makes it exact, so every timeDep cell fills its
			// row.
			heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(heightMeasureSpec), View.MeasureSpec.EXACTLY);
		}

		else if (mode == EpgEventMode.channel) {

			// Width depends only on screen size and resources, not on the event. computeWidth
			// throws for modes other than channel and detail, so only these two branches call it.
			widthPx = computeWidth(mode);

			widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(widthPx, View.MeasureSpec.EXACTLY);
			//heightMeasureSpec unchanged
		}

		else if (mode == EpgEventMode.detail) {

			widthPx = computeWidth(mode);

			widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(widthPx, View.MeasureSpec.EXACTLY);
			//heightMeasureSpec unchanged
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Casts the bound item, so the view must be bound to an Event before any method that reads
	 * event data.
	 */
	public final Event getEvent() {
		return (Event) getItem();
	}

	private String getTitle() {
		if (cachedTitle == null)
			cachedTitle = getEvent().getTitle();

		return cachedTitle;
	}

	/**
	 * Called after bind. timeDep builds its image, action and icon children lazily in code, while
	 * other modes only fill the views inflated from XML. Detail views also start an
	 * EpgEventDataTask for the rest of the text.
	 */
	@Override
	public final void updateTitle() {

		super.updateTitle();

		// The images setting is stored as a string and parsed. A missing setting defaults to
		// "true", and any value other than "true" (case-insensitive) disables images.
		boolean enableImages = Boolean.parseBoolean(Settings2.getSetting("images", "true"));
		// Detail layouts request the detail image type and others the overview type. The -1
		// arguments are passed through to getImageUrl as given.
		ImageUrl imageUrl = getEvent().getImageUrl((hasDetailView() ? ImageType.Detail :  ImageType.Overview), -1, -1);

		if (mode == EpgEventMode.timeDep) {

			// A URL must be longer than one character to count, so empty and one-character values
			// load nothing.
			if (enableImages && imageUrl.url != null && imageUrl.url.length() > 1) {

				// The image view is created only once per view and anchored to the end and top
				// edges. Later binds reuse it and only change the URL.
				if (imageView == null) {
					imageView = new ImageView(getContext());
					RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					imageLayoutParams.addRule(RtlLayout.getEndRule());
					imageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					imageView.setLayoutParams(imageLayoutParams);
					imageView.setId(R.id.epgeventview_image);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					addView(imageView);
				}

				DisplayImageOptions.Builder options = AndroidUtilities.buildImageOptions(true, false, 1);
				options.preProcessor(AndroidUtilities.bitmapProcessor);

				ImageLoader.getInstance().displayImage(imageUrl.url, imageView, options.build());
			}

			// The action button is created once, aligned bottom and end, and starts invisible. On
			// large screens it gets an extra 2 dp margin on the mirrored side.
			if (actionView == null) {
				actionView = new ImageView(getContext(), null);
				RelativeLayout.LayoutParams actionLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

				actionLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

				boolean isTablet = DisplayUtils.isLargeScreen();
				int actionOffset = getResources().getDimensionPixelSize(R.dimen.epgeventview_overview_action_x);

				actionLayoutParams.addRule(RtlLayout.getEndRule());
				RtlLayout.setMirroredMargins(actionLayoutParams, actionOffset, 0, 0, isTablet ? DisplayUtils.scaleByDensity(2) : 0);

				actionView.setLayoutParams(actionLayoutParams);
				actionView.setId(R.id.item_action);
				actionView.setImageResource(R.drawable.btn_action_bg_sel);
				actionView.setVisibility(View.INVISIBLE);

				addView(actionView);
			}

			// The icon row container is created once, but its layout params are rebuilt on every
			// call so that margins track the current resources.
			if (iconsView == null) {
				iconsView = new LinearLayout(getContext());
				addView(iconsView);
			}

			RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			iconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			iconParams.addRule(RtlLayout.getEndRule());

			boolean isTablet = DisplayUtils.isLargeScreen();

			// Offsets the icons by the action offset plus 24 dp so that they sit beside the action
			// button instead of under it.
			RtlLayout.setMirroredMargins(iconParams,
					getResources().getDimensionPixelSize(R.dimen.epgeventview_overview_action_x) + DisplayUtils.scaleByDensity(24),
					0, 0, isTablet ? DisplayUtils.scaleByDensity(2) : 0);

			iconsView.setVisibility(View.VISIBLE);
			iconsView.setLayoutParams(iconParams);

			setIcons(iconsView, buildIcons());
		} else {

			// Outside timeDep no image view is created; the image is loaded only if the layout
			// already has one. Unlike the timeDep branch, this one also checks imageUrl for null.
			if (enableImages && imageView != null && imageUrl != null && imageUrl.url != null && imageUrl.url.length() > 1) {
				ImageLoader.getInstance().displayImage(imageUrl.url, imageView);
			}
		}

		if (startView != null) {
			startView.setText(timeText);
		}

		if (dateView != null) {
			Time startTime = getEvent().getStartDate();
			dateView.setText(TimeFormatter.format(startTime,  DateFormatStyle.fShortYear));
		}

		// Shows only the styled title, followed by two line breaks, at first. The data task then
		// runs on a pool and supplies the full text through setDetailText.
		if (hasDetailView()) {
			String title = getTitle();
			SpannableString spannableTitle = new SpannableString(title + "\n\n");
			spannableTitle.setSpan(new ZWTextAppearanceSpan(getContext(), R.style.view_detail_title), 0, spannableTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			infoView.setText(TextUtils.concat(spannableTitle));

			EpgEventDataTask dataTask = new EpgEventDataTask(this);
			dataTask.executeOnPool(new String[0]);
		}
	}

	/**
	 * Returns a new list on each call. Event flag and age icons are added only outside timeDep, in
	 * the order tested, while recording and reminder icons are checked in every mode.
	 */
	protected final List<Drawable> buildIcons() {

		List<Drawable> icons = new ArrayList<Drawable>();
		Event event = getEvent();
		Resources resources = getContext().getResources();

		if (mode != EpgEventMode.timeDep) {

			// Index i-1 holds the icon for rating i. Only ratings above 3 get an icon, and the 21
			// entries limit getIndex to 21 at most.
			int[] ageRatingIcons = {
					R.drawable.icon_info_age_rating_01,
					R.drawable.icon_info_age_rating_02,
					R.drawable.icon_info_age_rating_03,
					R.drawable.icon_info_age_rating_04,
					R.drawable.icon_info_age_rating_05,
					R.drawable.icon_info_age_rating_06,
					R.drawable.icon_info_age_rating_07,
					R.drawable.icon_info_age_rating_08,
					R.drawable.icon_info_age_rating_09,
					R.drawable.icon_info_age_rating_10,
					R.drawable.icon_info_age_rating_11,
					R.drawable.icon_info_age_rating_12,
					R.drawable.icon_info_age_rating_13,
					R.drawable.icon_info_age_rating_14,
					R.drawable.icon_info_age_rating_15,
					R.drawable.icon_info_age_rating_16,
					R.drawable.icon_info_age_rating_17,
					R.drawable.icon_info_age_rating_18,
					R.drawable.icon_info_age_rating_19,
					R.drawable.icon_info_age_rating_20,
					R.drawable.icon_info_age_rating_21
			};

			if (event.isRerun()) { //HD
				icons.add(resources.getDrawable(R.drawable.icon_info_hd));
			}
			if (event.isRestricted()) { //Dolby
				icons.add(resources.getDrawable(R.drawable.icon_info_dolby));
			}
			if (event.isHighlighted()) { //multiple audio tracks
				icons.add(resources.getDrawable(R.drawable.icon_info_audio_tracks));
			}
			if (event.isLive()) { //subtitles
				icons.add(resources.getDrawable(R.drawable.icon_info_subtitles));
			}
			if (event.hasExtraBytes()) { //is part of a series
				icons.add(resources.getDrawable(R.drawable.icon_info_series));
			}
			if (event.isAdultRated()) { //16:9
				icons.add(resources.getDrawable(R.drawable.icon_info_16_9));
			}
			if (event.isAvailableOn(channel)) { //catchup
				icons.add(resources.getDrawable(R.drawable.icon_info_catchup));
			}
			//age rating > 3
			if (event.getIndex() > 3) {
				// A rating of 16, for example, selects ageRatingIcons[15], which is
				// icon_info_age_rating_16.
				icons.add(resources.getDrawable(ageRatingIcons[event.getIndex() - 1]));
			}
		}

		//recordings
		RecordingManager[] recordingHandlers = HandlerRegistry.getInstance().getRecordingHandlers();
		// Only the first recording handler is consulted. The icon also requires that the first
		// licensing handler returns ok for fNPVR.
		if (recordingHandlers != null && recordingHandlers.length > 0) {
			Recording r = recordingHandlers[0].getRecording(event);
			if (r != null) {
				EntitlementResult licensingResult = HandlerRegistry.getInstance().getLicensingHandlers()[0].isEntitled(FeatureType.fNPVR);

				if (licensingResult == EntitlementResult.ok) {
					// Maps planned, inprogress and completed to their icons. Any other state adds
					// nothing.
					switch (r.getState()) {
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
			}
		}

		//reminders
		ReminderManager[] reminderHandlers = HandlerRegistry.getInstance().getReminderHandlers();
		// Reminders follow the recording pattern with fReminders, and only a planned reminder adds
		// an icon.
		if (reminderHandlers != null && reminderHandlers.length > 0) {
			Reminder r = reminderHandlers[0].getReminder(event);
			if (r != null) {
				EntitlementResult licensingResult = HandlerRegistry.getInstance().getLicensingHandlers()[0].isEntitled(FeatureType.fReminders);
				if (licensingResult == EntitlementResult.ok) {
					switch (r.getState()) {
					case planned:
						icons.add(resources.getDrawable(R.drawable.icon_info_reminder));
						break;
					default:
						break;
					}
				}
			}
		}

		return icons;
	}

	/**
	 * Called with the fetched detail fields to rebuild infoView's text. It then stretches infoView
	 * to the bottom of the parent and hands the icons to the icon row.
	 */
	protected final void setDetailText(String description, String shortDescription, String actors, String directors, List<Drawable> icons) {

		String broadcastActors = Application.getString(TextKey.detailActors);
		String broadcastDirectors = Application.getString(TextKey.detailDirectors);

		String title = getTitle();
		// Each field, like the image URL, counts only when longer than one character. Absent
		// fields become empty spans, so concat skips them without extra breaks.
		boolean hasDescription = (description != null && description.length() > 1);
		boolean hasShortDescription = (shortDescription != null && shortDescription.length() > 1);
		boolean hasActors = (actors != null && actors.length() > 1);
		boolean hasDirectors = (directors != null && directors.length() > 1);

		SpannableString spannableTitle = new SpannableString(title + "\n\n");
		SpannableString spannableDescription = new SpannableString(hasDescription ? description + "\n\n" : "");
		SpannableString spannableShortDescription = new SpannableString(hasShortDescription ? shortDescription + "\n\n" : "");
		// Headers are the localized label in upper case, on their own line, and appear only when
		// their list is present.
		SpannableString spannableActorsHeader = new SpannableString(hasActors ? broadcastActors.toUpperCase() + "\n" : "");
		SpannableString spannableActors = new SpannableString(hasActors ? actors + " \n" : "");
		SpannableString spannableDirectorsHeader = new SpannableString(hasDirectors ? broadcastDirectors.toUpperCase() + "\n" : "");
		SpannableString spannableDirectors = new SpannableString(hasDirectors ? directors + " " : "");

		spannableTitle.setSpan(new ZWTextAppearanceSpan(getContext(), R.style.view_detail_title), 0, spannableTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableDescription.setSpan(new ZWTextAppearanceSpan(getContext(), R.style.s16_normal_white), 0, spannableDescription.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableShortDescription.setSpan(new ZWTextAppearanceSpan(getContext(), R.style.s16_normal_white), 0, spannableShortDescription.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		spannableActorsHeader.setSpan(new ZWTextAppearanceSpan(getContext(), R.style.s16_bold_white), 0, spannableActorsHeader.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableActors.setSpan(new ZWTextAppearanceSpan(getContext(), R.style.s16_normal_white), 0, spannableActors.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableDirectorsHeader.setSpan(new ZWTextAppearanceSpan(getContext(), R.style.s16_bold_white), 0, spannableDirectorsHeader.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableDirectors.setSpan(new ZWTextAppearanceSpan(getContext(), R.style.s16_normal_white), 0, spannableDirectors.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Order is title, description, short description, actors header, actors, directors header,
		// directors.
		infoView.setText(TextUtils.concat(
				spannableTitle,
				spannableDescription, spannableShortDescription,
				spannableActorsHeader, spannableActors, spannableDirectorsHeader, spannableDirectors
				));

		// Without a parent the text is still set, but no resize, scroll enabling or icon update
		// takes place.
		ViewGroup parent = (ViewGroup) getParent();
		if (parent != null) {
			Rect infoRect = new Rect();
			infoView.getDrawingRect(infoRect);
			parent.offsetDescendantRectToMyCoords(infoView, infoRect);
			// Converts infoView's top to the parent's coordinates and fills the rest of the
			// parent. With a parent height of 800 and an info top of 300, infoView becomes 500 px
			// tall.
			int height = parent.getHeight() - infoRect.top;

			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) infoView.getLayoutParams();
			layoutParams.height = height;
			infoView.setLayoutParams(layoutParams);

			// Deferred by 100 ms so the ScrollingEnabler runs after the new layout params have
			// been applied.
			postDelayed(new ScrollingEnabler(this), 100);


			setIcons(iconsView, icons);
		}
	}

	/**
	 * Lazy one-time initialisation keyed on topShadow. All statics are filled together, so once
	 * topShadow is non-null every other static is set as well.
	 */
	private static void loadBitmaps(Context context) {

		if (topShadow == null) {
			topShadow = BitmapFactory.decodeResource(context.getResources(), R.drawable.timeline_shadow_top);
			blueTimeline = BitmapFactory.decodeResource(context.getResources(), R.drawable.timeline_blue);
			greyTimeline = BitmapFactory.decodeResource(context.getResources(), R.drawable.timeline_grey);
			whiteTimeline = BitmapFactory.decodeResource(context.getResources(), R.drawable.timeline_white);

			catchupMini = BitmapFactory.decodeResource(context.getResources(), R.drawable.event_timeline_mini_catchup);
			noCatchupMini = BitmapFactory.decodeResource(context.getResources(), R.drawable.event_timeline_mini_nocatchup);
			miniBackground = BitmapFactory.decodeResource(context.getResources(), R.drawable.background_event_timeline_mini);

			dividerLeft = BitmapFactory.decodeResource(context.getResources(), R.drawable.timeline_divider_left);
			dividerRight = BitmapFactory.decodeResource(context.getResources(), R.drawable.timeline_divider_right);

			pastOverlay = BitmapFactory.decodeResource(context.getResources(), R.drawable.overlay_past);

			textOffsetX = context.getResources().getDimensionPixelSize(R.dimen.epgeventview_overview_text_x);
			textOffsetY = context.getResources().getDimensionPixelSize(R.dimen.epgeventview_overview_text_y);
			timeOffsetY = context.getResources().getDimensionPixelSize(R.dimen.epgeventview_overview_time_y);

			columnDividerRight = BitmapFactory.decodeResource(context.getResources(), R.drawable.column_divider_right);
			columnDividerLeft = BitmapFactory.decodeResource(context.getResources(), R.drawable.column_divider_left);

			showImage = context.getResources().getBoolean(R.bool.view_event_showimage);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/**
	 * Only timeDep swaps backgrounds, using the pressed drawable while pressed and none otherwise.
	 * The pressed field stops repeated calls from resetting the same background.
	 */
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();

		if (isPressed() != pressed && mode == EpgEventMode.timeDep) {
			pressed = isPressed();

			if (isPressed()) {
				setBackgroundResource(R.drawable.bttn_asset_epg_click);
			} else {
				setBackgroundDrawable(null);
			}
		}
	}

	static int unusedFirst = 0;
	static int unusedSecond = 0;
	static int unusedThird = 0;

	/**
	 * Children are drawn first and then the mode-specific timeline, text and overlays on top of
	 * them. A width of exactly 0 skips everything after the children.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {

		//Drop the image if its bitmap has been recycled
		if (
				imageView != null &&
				imageView.getDrawable() != null && ((BitmapDrawable) imageView.getDrawable()).getBitmap() != null && ((BitmapDrawable) imageView.getDrawable()).getBitmap().isRecycled()
		) {
			// Clearing a drawable whose bitmap was recycled keeps super.dispatchDraw from drawing
			// it.
			imageView.setImageDrawable(null);
		}

		super.dispatchDraw(canvas);

		if (widthPx == 0)
			return;

		if (!updateScheduled) {
			updateScheduled = true;
			// Posted once per bind, after 500 ms in timeDep and on the next message otherwise.
			postDelayed(new EventUpdater(this), (mode == EpgEventMode.timeDep ? 500 : 0));
		}

		if (mode == EpgEventMode.timeDep) {

			float progress = getProgress();

			boolean updateCache = false;
			// Without the cache, everything is drawn straight onto the canvas each pass. With it,
			// drawing happens only when cachedBitmap is null, so the progress baked in then stays
			// until bind clears the bitmap.
			boolean useCache = useBitmapCache;

			if (!useCache) {
				updateCache = true;
			} else if (useCache && cachedBitmap == null) {
				// Sized to the measured width and current height. It is allocated once and reused
				// until bind clears it.
				cachedBitmap = Bitmap.createBitmap(widthPx, getHeight(), Bitmap.Config.ARGB_8888);
				updateCache = true;
			}

			if (updateCache) {
				Canvas cacheCanvas = useCache ? new Canvas(cachedBitmap) : canvas;
				drawTimeline(cacheCanvas, progress);

				paint.setAntiAlias(true);
				paint.setARGB(255, 255, 255, 255);
				paint.setTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.epgeventview_overview_text_size));

				if (showImage) {
					paint.setShadowLayer(1f, 1f, 1f, Color.BLACK);
				} else {
					paint.setShadowLayer(0f, 0f, 0f, Color.BLACK);
				}

				paint.setTextAlign(RtlLayout.getStartAlignment());

				cacheCanvas.save();
				// Clips the text so it stops before the right divider with half a text offset of
				// padding. With widthPx 240, a 4 px divider and a 16 px offset, the text is cut at
				// x = 228.
				cacheCanvas.clipRect(0, 0, widthPx - dividerRight.getWidth() - (textOffsetX / 2), cacheCanvas.getHeight());

				// In right-to-left layouts the start-aligned text is anchored textOffsetX from the
				// right edge instead of the left.
				cacheCanvas.drawText(getTitle(), RtlLayout.isRtl() ? widthPx - textOffsetX : textOffsetX, textOffsetY, paint);

				// The time line uses its own size and never has a shadow, whatever showImage is.
				paint.setTextSize(getContext().getResources().getDimensionPixelSize(R.dimen.epgeventview_overview_time_size));
				paint.setShadowLayer(0f, 0f, 0f, Color.BLACK);
				paint.setTextAlign(RtlLayout.getStartAlignment());

				cacheCanvas.drawText(timeText, RtlLayout.isRtl() ? widthPx - textOffsetX : textOffsetX, timeOffsetY, paint);

				cacheCanvas.restore();

				// Antialiasing is turned off again before the dividers and overlay are drawn, and
				// the shared paint keeps this for later passes.
				paint.setAntiAlias(false);

				cacheCanvas.drawBitmap(dividerLeft, 0, 0, paint);
				cacheCanvas.drawBitmap(dividerRight, widthPx - dividerRight.getWidth(), 0, paint);

				//Overlay on the elapsed part
				rect.set(0, 0, widthPx, getHeight());
				// Covers the elapsed part of the cell. With widthPx 240 and progress 0.25, the
				// overlay spans 60 px from the start edge.
				RtlLayout.setMirroredRect(rect, 0, Math.round(widthPx * progress));
				cacheCanvas.drawBitmap(pastOverlay, null, rect, paint);
			}

			if (useCache)
				canvas.drawBitmap(cachedBitmap, 0, 0, paint);
		} else if (mode == EpgEventMode.detail) {

			// Detail mode draws the bar directly each pass, without text or a cache.
			drawTimeline(canvas, getProgress());
		} else if (mode == EpgEventMode.channel) {

			float progress = getProgress();

			// The mini bar sits at resource offsets and keeps the catchup bitmap's natural size.
			// In right-to-left layouts its x offset is measured from the right edge.
			int topOffset = getContext().getResources().getDimensionPixelSize(R.dimen.epgeventview_channel_timeline_yoffset);
			int leftOffset = getContext().getResources().getDimensionPixelSize(R.dimen.epgeventview_channel_timeline_xoffset);

			if (RtlLayout.isRtl())
				rect.set(widthPx - leftOffset - catchupMini.getWidth(), topOffset, widthPx - leftOffset, topOffset + catchupMini.getHeight());
			else
				rect.set(leftOffset, topOffset, leftOffset + catchupMini.getWidth(), topOffset + catchupMini.getHeight());

			// The mini background is drawn only once the event has started. Before that, the
			// progress fill has zero width.
			if (getEvent().isStarted()) {
				canvas.drawBitmap(miniBackground, null, rect, paint);
			}

			// Narrows the rect to the elapsed fraction of the mini bar's width before the fill is
			// drawn.
			RtlLayout.setMirroredRect(rect, 0, (int) (progress * catchupMini.getWidth()));

			if (getEvent().isAvailableOn(channel)) {
				canvas.drawBitmap(catchupMini, null, rect, paint);
			} else {
				canvas.drawBitmap(noCatchupMini, null, rect, paint);
			}
		}
	}

	/**
	 * Draws a full-width top shadow and then a bar at timelineYOffset with the shadow's height.
	 * The elapsed part is blue when the event is available on the channel and grey otherwise, and
	 * the rest is white.
	 */
	private void drawTimeline(Canvas canvas, float progress) {

		//Top shadow
		rect.set(0, 0, widthPx, topShadow.getHeight());
		canvas.drawBitmap(topShadow, null, rect, paint);

		//Timeline window (blue part)
		rect.set(0, timelineYOffset, widthPx, timelineYOffset + topShadow.getHeight());
		RtlLayout.setMirroredRect(rect, 0, Math.round(widthPx * progress));
		if (getEvent().isAvailableOn(channel)) {
			canvas.drawBitmap(blueTimeline, null, rect, paint);
		} else {
			canvas.drawBitmap(greyTimeline, null, rect, paint);
		}

		//Rest of timeline (white part)
		rect.set(0, timelineYOffset, widthPx, timelineYOffset + topShadow.getHeight());
		// The white part starts where the coloured part ends, so together they cover the full
		// width with no gap.
		RtlLayout.setMirroredRect(rect, Math.round(widthPx * progress), widthPx);
		canvas.drawBitmap(whiteTimeline, null, rect, paint);
	}

	/**
	 * Lets horizontal drags go to the parent and, in detail mode, keeps the parent from
	 * intercepting touches that start on scrollable info text.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		System.currentTimeMillis();

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			touchStartX = ev.getX();
			touchStartY = ev.getY();
		}

		boolean horizontal = false;
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			float x = ev.getX();
			float y = ev.getY();

			// A move is horizontal when dx² exceeds twice dy², that is, flatter than about 35°.
			// For example dx 30 and dy 20 gives 900 > 800.
			if (((x - touchStartX) * (x - touchStartX)) > (2 * (y - touchStartY) * (y - touchStartY)))
				horizontal = true;
		}

		if (ev.getAction() == MotionEvent.ACTION_UP) {
			touchStartX = 0;
			touchStartY = 0;
		}

		if (horizontal) {
			ViewParent parent = getParent();

			// Allowing the parent to intercept again lets a horizontal scroll container take over
			// the gesture.
			if (parent != null)
				parent.requestDisallowInterceptTouchEvent(false);
		}

		// The coordinates are read before super.dispatchTouchEvent so the hit test below uses the
		// original event position.
		int x = (int) ev.getX();
		int y = (int) ev.getY();

		boolean handled = super.dispatchTouchEvent(ev);

		ev.getX();
		ev.getY();

		if (handled && mode == EpgEventMode.detail) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				Rect infoRect = new Rect();
				infoView.getDrawingRect(infoRect);
				offsetDescendantRectToMyCoords(infoView, infoRect);
				boolean containsPoint = infoRect.contains(x, y);

				// Only a down event inside infoView, with a movement method set, keeps the parent
				// from intercepting, so the text can scroll.
				if (infoView.getMovementMethod() != null && containsPoint) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
		}

		return handled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = false;

		// In channel and startover modes, move events are not passed to the superclass and are
		// reported as unhandled. Other actions and other modes go through normally.
		if (mode == EpgEventMode.channel || mode == EpgEventMode.startover) {
			if (ev.getAction() != MotionEvent.ACTION_MOVE) {
				result = super.onTouchEvent(ev);
			} else {
				result = false;
			}
		} else {
			result = super.onTouchEvent(ev);
		}

		return result;
	}

	private boolean hasDetailView() {
		return infoView != null;
	}

	/**
	 * Returns the elapsed fraction of the clipped event and clamps values outside 0 to 1. With a
	 * length of 3600 s and now 900 s after the clipped start, it returns 0.25.
	 */
	private float getProgress() {
		int timelineStart = (int) (this.timelineStart.normalize(true) / 1000L);
		int timelineEnd = (int) (this.timelineEnd.normalize(true) / 1000L);

		int start = Math.max(getEvent().getStartTime(), timelineStart);
		int end = Math.min(getEvent().getEndTime(), timelineEnd);
		int length = end - start;

		int now = (int) (System.currentTimeMillis() / 1000L);

		float position = now - start;
		// position is a float, so the division is done in floating point rather than truncated.
		float progress = position * 1f / length;

		if (progress < 0) {
			progress = 0f;
		} else if (progress > 1) {
			progress = 1f;
		}

		return progress;
	}

	static final Canvas measureCanvas = new Canvas(); //Cannot be null. No bitmap.
	/**
	 * Computes the fixed cell width for channel and detail modes from screen size and layout
	 * dimensions, and throws for any other mode. Bitmaps are loaded first because the channel
	 * widths subtract the divider widths.
	 */
	public static int computeWidth(EpgEventMode mode) {

		boolean isTablet = DisplayUtils.isLargeScreen();

		loadBitmaps(AndroidUtilities.getContext());

		if (mode == EpgEventMode.channel) {
			if (isTablet) {
				// On large screens the longer screen side minus the left column is split into two
				// columns. For example (1920 − 200) / 2 = 860, minus both divider widths.
				int available = Math.max(DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight()) - (int) AndroidUtilities.getActivity().getResources().getDimension(R.dimen.epgdummyview_widthleft);
				available /= 2;
				available -= columnDividerRight.getWidth();
				available -= columnDividerLeft.getWidth();
				return available;
			} else {
				// On other screens the shorter side is used, minus the left and right columns and
				// both dividers.
				int available = Math.min(DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight()) - (int) AndroidUtilities.getActivity().getResources().getDimension(R.dimen.epgdummyview_widthleft);
				available -= (int) AndroidUtilities.getActivity().getResources().getDimension(R.dimen.epgdummyview_widthright);
				available -= columnDividerRight.getWidth();
				available -= columnDividerLeft.getWidth();
				return available;
			}
		} else if (mode == EpgEventMode.detail) {
			// Detail width is the current screen width minus the left and right column dimensions.
			int available = DisplayUtils.getScreenWidth() - (int) AndroidUtilities.getActivity().getResources().getDimension(R.dimen.epgdummyview_widthleft);
			available -= (int) AndroidUtilities.getActivity().getResources().getDimension(R.dimen.epgdummyview_widthright);

			return available;
		} else {
			throw new RuntimeException();
		}
	}

	public final EpgEventMode getMode() {
		return mode;
	}

	/**
	 * Cancels any pending load for the image, shows the dummy drawable and clears click listeners,
	 * so a detached view keeps no loader task or callbacks.
	 */
	public final void releaseImage() {
		if (imageView != null) {
			ImageLoader.getInstance().cancelDisplayTask(imageView);
			imageView.clearAnimation();
			imageView.setImageResource(R.drawable.dummy);
		}

		setOnClickListener(null);
		setOnLongClickListener(null);
	}

	@Override
	protected void onDetachedFromWindow() {
		NotificationCenter.getInstance().removeListener(NotificationType.NTF_CONTENT_CHANGED, this);
		NotificationCenter.getInstance().removeListener(NotificationType.NTF_RECORDING_CHANGED, this);
		NotificationCenter.getInstance().removeListener(NotificationType.NTF_REMINDER_CHANGED, this);

		super.onDetachedFromWindow();
		// Called after unregistering, so no notification can queue a refresh for a released view.
		releaseImage();
	}

	/**
	 * Recording and reminder changes refresh this view only when the changed item's program id
	 * equals this item's id. Content changes refresh it unconditionally. The work is posted to the
	 * handler from AndroidUtilities, and the method always returns false.
	 */
	@Override
	public boolean onNotification(Notification notification) {

		if (notification.getType() == NotificationType.NTF_RECORDING_CHANGED) {
			ItemNotification itemNotification = (ItemNotification) notification;
			Recording item = (Recording) itemNotification.getItem(NotificationItemKey.item);

			if (this.getItem().getUniqueId().equals(item.getProgram().getUniqueId())) {
				AndroidUtilities.getHandler().post(new EventRefreshTask(this));
			}
		} else if (notification.getType() == NotificationType.NTF_REMINDER_CHANGED) {
			ItemNotification itemNotification = (ItemNotification) notification;
			Reminder item = (Reminder) itemNotification.getItem(NotificationItemKey.item);

			if (this.getItem().getUniqueId().equals(item.getProgram().getUniqueId())) {
				AndroidUtilities.getHandler().post(new EventRefreshTask2(this));
			}
		} else if (notification.getType() == NotificationType.NTF_CONTENT_CHANGED) {
			AndroidUtilities.getHandler().post(new EventRefreshTask3(this));
		}

		return false;
	}
}
