/*
 * Popup listing one channel's broadcasts day by day, built as a SectionedAdapter with a header and
 * a filtered EPG adapter per day. The day range comes from the epg.days.offset and epg.days
 * settings, and index 0 is the earliest day while -daysOffset is today. When the offset is -3 or
 * later, four fixed day buttons pick the day; otherwise left and right arrows step dayIndex and a
 * selector opens a ChecklistDialog, after which onDismiss applies any DAY_SELECTION attribute
 * found on the cursor. Each selection runs selectDay, which clears the search text, rebuilds the
 * adapter and scrolls to that day, and for today to the current broadcast. The dialog listens for
 * content-changed notifications from construction until it is detached from the window.
 */
package com.lormeno.twintv.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.format.Time;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.application.NavigationCursor;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data.core.Settings2;
import com.lormeno.twintv.data2.handlers.DateTimeUtilities;
import com.lormeno.twintv.data2.model.Trigger;
import com.lormeno.twintv.data2.model.TriggerType;
import com.lormeno.twintv.data2.notifications.ContentChangedNotification;
import com.lormeno.twintv.data2.notifications.Notification;
import com.lormeno.twintv.data2.notifications.NotificationCenter;
import com.lormeno.twintv.data2.notifications.NotificationListener;
import com.lormeno.twintv.data2.notifications.NotificationType;
import com.lormeno.twintv.ui.adapters.BaseEpgAdapter;
import com.lormeno.twintv.ui.adapters.FilteredListAdapter;
import com.lormeno.twintv.ui.adapters.SectionHeaderAdapter;
import com.lormeno.twintv.ui.adapters.SectionedAdapter;
import com.lormeno.twintv.ui.layout.DateFormatStyle;
import com.lormeno.twintv.ui.layout.DisplayUtils;
import com.lormeno.twintv.ui.layout.RtlLayout;
import com.lormeno.twintv.ui.layout.TimeFormatter;
import com.lormeno.twintv.ui.views.components.ZWTextView;
import com.lormeno.twintv.ui.views.items.EpgEventMode;
import com.lormeno.twintv.ui2.dialog.BasePopupDialog;
import com.lormeno.twintv.ui2.dialog.ChecklistDialog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.TimeZone;

public final class StartOverDialog extends BasePopupDialog
		implements DialogInterface.OnDismissListener, View.OnClickListener, NotificationListener {

	ListView programList;
	/**
	 * Parsed once at construction; a non-numeric setting makes Integer.parseInt throw. Example: -2
	 * puts today at index 2.
	 */
	final int daysOffset = Integer.parseInt(Settings2.getConfigValue("epg.days.offset", "0"));
	/**
	 * Tracks the selected day only for the arrow controls; it starts at today's index.
	 */
	int dayIndex = - daysOffset;
	/**
	 * In arrow mode only three slots are filled and the fourth stays null, which the null check
	 * below relies on.
	 */
	TextView dayButtons[] = new ZWTextView[4];
	NavigationCursor channelData;

	public StartOverDialog(Context context, NavigationCursor channelData) {
		super(context);

		setMenuName("StartOverMenu");
		setButtonName("StartOverButton");

		/* Disable title for every screensize */
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// A transparent window background leaves only the layout's own drawables visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		this.channelData = channelData;

		// Must follow requestWindowFeature, which Android rejects once content is set, and must
		// precede every findViewById below.
		setContentView(R.layout.d_startover_menu);

		NotificationCenter.getInstance().addListener(NotificationType.NTF_CONTENT_CHANGED, this);
		((TextView) findViewById(R.id.d_startover_title)).setText(((Channel) this.channelData.getLeafNode()).getTitle());

		TextView close = (TextView) findViewById(R.id.d_startover_close);
		close.setText(Application.getString(TextKey.genClose));

		// An offset of 0 to -3 fits four days on fixed buttons; for example -7 switches to arrows
		// and a selector.
		if(-daysOffset <= 3){
			dayButtons[0] = (TextView) findViewById(R.id.d_startover_day1);
			dayButtons[1] = (TextView) findViewById(R.id.d_startover_day2);
			dayButtons[2] = (TextView) findViewById(R.id.d_startover_day3);
			dayButtons[3] = (TextView) findViewById(R.id.d_startover_day4);
		} else{
			dayButtons[0] = (TextView) findViewById(R.id.d_startover_left);
			dayButtons[1] = (TextView) findViewById(R.id.d_startover_dayselector);
			dayButtons[2] = (TextView) findViewById(R.id.d_startover_right);
		}

		close.setOnClickListener(this);

		dayButtons[0].setOnClickListener(this);
		dayButtons[0].setVisibility(View.VISIBLE);

		dayButtons[1].setOnClickListener(this);
		dayButtons[1].setVisibility(View.VISIBLE);

		dayButtons[2].setOnClickListener(this);
		dayButtons[2].setVisibility(View.VISIBLE);

		if(dayButtons[3] != null){
			dayButtons[3].setOnClickListener(this);
			dayButtons[3].setVisibility(View.VISIBLE);
		}

		programList = (ListView)findViewById(R.id.d_popover_list);

		final EditText searchText = (EditText) findViewById(R.id.d_startover_search);
		searchText.setHint(Application.getString(TextKey.genSearch));
		programList.setSelector(R.drawable.dummy);

		/*  Disable the Fastscroller overlay on devices before API 19 */
		try {
			if(Build.VERSION.SDK_INT < 19){
				// Before API 19 a FastScroller is built through reflection on private framework
				// fields; any missing field or constructor is caught below and the list keeps its
				// default scroller.
				final Class<?> fastScrollerClass = Class.forName("android.widget.FastScroller");
				final Constructor<?> fastScrollerConstructor = fastScrollerClass.getConstructor(Context.class, AbsListView.class);
				final Object fastScroller = fastScrollerConstructor.newInstance(getContext(), programList);

				/* Make size of overlay 0 */
				final Field fastScrollerOverlaySize = fastScrollerClass.getDeclaredField("mOverlaySize");
				fastScrollerOverlaySize.setAccessible(true);
				// A zero overlay size plus a zero-size, fully transparent paint means the overlay
				// draws nothing.
				fastScrollerOverlaySize.set(fastScroller, 0);

				/* Make the paint used for the overlay text 0 pixels and invisible, so that it draws nothing */

				Paint p = new Paint();
				p.setAntiAlias(false);
				p.setTextSize(0);
				p.setAlpha(0);

				final Field fastScrollerPaint = fastScrollerClass.getDeclaredField("mPaint");
				fastScrollerPaint.setAccessible(true);
				fastScrollerPaint.set(fastScroller, p);

				/* Install the modified fast scroller on the list */
				final Field fastScrollerRef = AbsListView.class.getDeclaredField("mFastScroller");
				fastScrollerRef.setAccessible(true);
				// Replacing AbsListView's own mFastScroller field is what makes the list use the
				// altered scroller.
				fastScrollerRef.set(programList, fastScroller);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The dialog opens on today, index -daysOffset.
		selectDay(-daysOffset);

		searchText.setOnEditorActionListener(new HideKeyboardOnDoneListener(this, searchText));
		searchText.addTextChangedListener(new SearchTextWatcher3(this, searchText));

		this.setCanceledOnTouchOutside(true);
	}

	/**
	 * Show the dialog at the position of a specified view.
	 *
	 * @param view
	 *            View to show the dialog at
	 */
	public void showAt(View view) {
		Rect coords = new Rect();
		view.getGlobalVisibleRect(coords);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.gravity = Gravity.TOP | RtlLayout.getStartGravity();
		// For left to right layouts x is the anchor's right edge, so the popup starts beside the
		// view; for right to left it is the screen width minus the anchor's left edge.
		lp.x = RtlLayout.isRtl() ? (DisplayUtils.getScreenWidth() - coords.left) : coords.right;
		lp.y = coords.top;
		getWindow().setAttributes(lp);

		findViewById(R.id.d_popover_list).requestFocus();

		if (!DisplayUtils.isLargeScreen()) {
			// Smaller screens get a full-width window with height fitted to the content.
			getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		/* And then finally show it ! */
		show();
	}

	/**
	 * The search text is cleared first because the adapter below is rebuilt with no filter, so the
	 * field matches the list shown.
	 */
	void selectDay(int index) {

		((EditText) findViewById(R.id.d_startover_search)).setText("");

		int daysOffset = Integer.parseInt(Settings2.getConfigValue("epg.days.offset", "0"));

		if (-daysOffset <= 3) {
			for (int i = 0; i < dayButtons.length; i++) {
				// Button i shows day i + daysOffset; with offset -2 the labels are for days -2,
				// -1, 0 and 1.
				dayButtons[i].setText(TimeFormatter.formatRelativeDay(i + daysOffset));
				dayButtons[i].setSelected(false);
			}

			// In this mode index must be 0 to 3, or the array access throws.
			dayButtons[index].setSelected(true);
		} else {
			dayButtons[1].setText(TimeFormatter.formatRelativeDay(index + daysOffset));

			// Index + daysOffset of 0 is today, the latest day, so only the left arrow stays
			// enabled; index 0 is the earliest day, so only the right arrow does.
			if (index + daysOffset == 0){
				dayButtons[0].setEnabled(true);
				dayButtons[2].setEnabled(false);
			} else if ( index == 0){
				dayButtons[0].setEnabled(false);
				dayButtons[2].setEnabled(true);
			} else {
				dayButtons[0].setEnabled(true);
				dayButtons[2].setEnabled(true);
			}
		}

		SectionedAdapter adapter = (SectionedAdapter) buildAdapter(null);
		programList.setAdapter(adapter);
		// Each day contributes a header and a list, so day i starts at section i * 2; day 2 maps
		// to section 4.
		int section = adapter.getPositionForSection(index * 2);
		programList.setSelection(section);

		if (index == -daysOffset) {
			Time now = new Time();
			now.setToNow();

			// The entry after the header is that day's FilteredListAdapter, wrapping the
			// BaseEpgAdapter.
			int itemIndex = ((BaseEpgAdapter) ((FilteredListAdapter) adapter.getAdapterAt(section + 1)).getWrappedAdapter())
					.getPositionForTime(now);

			// Scrolls so the current broadcast sits two rows below the top, clamped at the day's
			// start: an item index of 5 selects section + 3, an index of 1 selects section.
			programList.setSelection(Math.max(itemIndex - 2, 0) + section);
		}
	}

	/**
	 * Builds one header and one filtered EPG section per configured day; a null filter leaves the
	 * list unfiltered.
	 */
	protected ListAdapter buildAdapter(String filter) {
		int daysOffset = Integer.parseInt(Settings2.getConfigValue("epg.days.offset", "0"));
		int days = Integer.parseInt(Settings2.getConfigValue("epg.days", "2"));

		Time dayTime = new Time();
		// The start point is the boundary time getBoundaryTime returns for the current second,
		// converted back to milliseconds for Time.
		dayTime.set(DateTimeUtilities.getBoundaryTime((int) (System
				.currentTimeMillis() / 1000), 0, TimeZone.getDefault()) * 1000L);
		dayTime.normalize(false);

		SectionedAdapter adapter = new SectionedAdapter();

		for (int day = 0; day < days; day++) {
			Time fromTime = new Time(dayTime);
			Time toTime = new Time(dayTime);
			// Each section spans from day daysOffset + day to the next day; normalize rolls an
			// out-of-range monthDay into the neighbouring month, e.g. the 1st minus 2 days becomes
			// a date late in the previous month.
			fromTime.monthDay += daysOffset + day;
			toTime.monthDay += daysOffset + day + 1;
			fromTime.normalize(false);
			toTime.normalize(false);

			BaseEpgAdapter broadcastAdapter = new BaseEpgAdapter(getContext(),
					channelData, (Channel) channelData.getLeafNode(),
					EpgEventMode.startover, fromTime, toTime, false);
			FilteredListAdapter sectionAdapter = new FilteredListAdapter(broadcastAdapter,
					filter, false);
			adapter.addAdapter(new SectionHeaderAdapter(getContext(), TimeFormatter.formatRelativeDay(daysOffset
					+ day), sectionAdapter));
			adapter.addAdapter(sectionAdapter);
		}

		adapter.addText("");
		return adapter;
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		// The fixed buttons pass their own index straight to selectDay and leave dayIndex
		// unchanged.
		case R.id.d_startover_day1:
			selectDay(0);
			break;

		case R.id.d_startover_day2:
			selectDay(1);
			break;

		case R.id.d_startover_day3:
			selectDay(2);
			break;

		case R.id.d_startover_day4:
			selectDay(3);
			break;

		case R.id.d_startover_left:
			// Stepping stops at index 0, the earliest day, and at -daysOffset, today.
			if(dayIndex > 0){
				selectDay(--dayIndex);
			}
			break;

		case R.id.d_startover_right:
			if(dayIndex < -daysOffset){
				selectDay(++dayIndex);
			}
			break;

		case R.id.d_startover_dayselector:
			Channel channel = (Channel) channelData.getLeafNode();

			ArrayList days = new ArrayList<>();
			Time time = new Time();

			// Builds the selector list from today back to daysOffset: today and yesterday get
			// relative labels, older days a long date, so position p means p days before today.
			for(int day = 0; day >= daysOffset; day--){
				if(day < -1){
					time.setToNow();
					time.monthDay += day;
					days.add(TimeFormatter.format(time, DateFormatStyle.fLong));
				} else{
					days.add(TimeFormatter.formatRelativeDay(day));
				}
			}

			// The checked position is -(dayIndex + daysOffset); with offset -7 today, index 7, is
			// position 0, and index 0 is position 7.
			ChecklistDialog dialog = new ChecklistDialog(getContext(), channelData, channel.getTitle(), days, -(dayIndex + daysOffset));
			dialog.setOnDismissListener(this);
			dialog.show();
			break;
		case R.id.d_startover_close:
			setLastAction(new Trigger(TriggerType.ui, "Closebutton"));
			this.dismiss();
			break;
		}
	}

	@Override
	public boolean onNotification(Notification notification) {
		if (notification.getType() == NotificationType.NTF_CONTENT_CHANGED) {
			// Only a change to the channels content resets the channel and refreshes the list.
			if ("channels".equals(((ContentChangedNotification) notification).getContent().getTarget().getType())) {
				((Channel) channelData.getLeafNode()).reset();

				// Posting defers the update to the list's message queue instead of running it
				// inside the notification call.
				programList.post(new EpgOffsetRunnable(StartOverDialog.this));
			}
		}
		return false;
	}

	@Override
    public void onDetachedFromWindow() {
	    // Pairs with the registration in the constructor so the dialog stops receiving
	    // notifications once it leaves the window.
	    NotificationCenter.getInstance().removeListener(NotificationType.NTF_CONTENT_CHANGED, this);
	    super.onDetachedFromWindow();
    }

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (channelData.getAttributes().containsKey("DAY_SELECTION")) {
			// Inverts the selector mapping: position 3 with offset -7 gives dayIndex 4.
			dayIndex = -((Integer) channelData.getAttributes().get("DAY_SELECTION")) - daysOffset;
			selectDay(dayIndex);
			// Removing the attribute keeps a later dismiss from applying the same choice again.
			channelData.getAttributes().remove("DAY_SELECTION");
		}
	}
}
