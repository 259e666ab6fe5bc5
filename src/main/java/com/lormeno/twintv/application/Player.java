/*
 * Runs full-screen playback of live TV, catch-up, restart TV, VOD, recordings and radio, choosing
 * the mode, layout and stream URL from the navigation cursor in the intent. Starting playback is a
 * step machine held in state: each check method (network, cellular, first run, login, entitlement,
 * event entitlement, parental PIN) calls nextStep when it passes, which advances state and posts a
 * StateRunner on the UI thread, while a refusal shows a dialog and leaves the flow at that step.
 * onResume resets state to init, acquires wake locks and registers the network receiver, and
 * onPause saves the bookmark, releases and unregisters them, and stops playback. The video view
 * reports bitrate, errors, info and completion back through the listener callbacks. Overlay
 * runnables posted on the page layout keep the seek bar, texts and controls current, and static
 * fields carry the first-run flag and the last network identity across player instances.
 */
package com.lormeno.twintv.application;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lormeno.twintv.R;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.core.LanguageUtils;
import com.lormeno.twintv.data.core.LogLevel;
import com.lormeno.twintv.data.core.Settings2;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.ActionType;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.BaseItem;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.ImageUrl;
import com.lormeno.twintv.data.entities.PopupButton;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data.entities.UserSession;
import com.lormeno.twintv.data2.async.VariableParser;
import com.lormeno.twintv.data2.async.VariableResolver;
import com.lormeno.twintv.data2.contract.ContentProvider;
import com.lormeno.twintv.data2.contract.EntitlementResult;
import com.lormeno.twintv.data2.contract.PinType;
import com.lormeno.twintv.data2.contract.RecordingManager;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.handlers.IViewHandler;
import com.lormeno.twintv.data2.model.ChannelEvent;
import com.lormeno.twintv.data2.model.SystemMessage;
import com.lormeno.twintv.data2.model.FeatureType;
import com.lormeno.twintv.data2.model.ProductCatalog;
import com.lormeno.twintv.data2.model.Recording;
import com.lormeno.twintv.data2.model.RecordingState;
import com.lormeno.twintv.data2.model.Track;
import com.lormeno.twintv.data2.model.TrackType;
import com.lormeno.twintv.data2.model.Trigger;
import com.lormeno.twintv.data2.model.TriggerType;
import com.lormeno.twintv.data2.model.reference.ContentReference;
import com.lormeno.twintv.data2.notifications.ContentChangedNotification;
import com.lormeno.twintv.data2.notifications.Notification;
import com.lormeno.twintv.data2.notifications.NotificationCenter;
import com.lormeno.twintv.data2.notifications.NotificationListener;
import com.lormeno.twintv.data2.notifications.NotificationType;
import com.lormeno.twintv.ui.dialogs.ActionMenu;
import com.lormeno.twintv.ui.layout.DateFormatStyle;
import com.lormeno.twintv.ui.layout.LoginThrottle;
import com.lormeno.twintv.ui.layout.RtlLayout;
import com.lormeno.twintv.ui.layout.TimeFormatter;
import com.lormeno.twintv.ui.views.components.HorizontalSeekBar;
import com.lormeno.twintv.ui.views.components.TwinTVVideoView;
import com.lormeno.twintv.ui.views.components.TwinTVVideoViewListener;
import com.lormeno.twintv.ui.views.components.VerticalSeekBar;
import com.lormeno.twintv.ui.views.components.ViewMode;
import com.lormeno.twintv.ui.views.components.ZWTextAppearanceSpan;
import com.lormeno.twintv.ui2.dialog.MessageDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

import junit.framework.Assert;

public class Player extends TwinTVBaseActivity
implements NotificationListener, VariableResolver, TwinTVVideoViewListener
{
	/**
	 * Static, so every Player instance shares it; setReturnTarget replaces it only with a non-null
	 * trigger, so it keeps the last one set.
	 */
	static Trigger returnTarget;
	/**
	 * Static and cleared by checkFirstRun once it has shown the Wi-Fi dialog, so that dialog
	 * appears at most once per process rather than once per player.
	 */
	static boolean firstRun = true;

	// the step of the start-up flow the player is currently at.
	PlayerStep state = PlayerStep.init;

	// the navigation context the player was opened with.
	NavigationCursor playbackContext;

	// the item that was playing when the intent was handled.
	Entity currentItem;
	// the age rating that was last allowed for playback.
	int itemType = -1;

	// the type of item that is playing.
	PlaybackType mode;

	// so that the player receives swipe events.
	private GestureDetector gestureDetector;

	// the position to start playback at, in ms.
	int startPosition = 0;

	// used to save the listview state temporarily.
	int listScrollPosition = -1, listScrollOffset = -1, savedIndex = -1;

	/**
	 * Cleared at the start of onResume and set in onPause after the position is saved, so it is
	 * true while the activity is paused.
	 */
	boolean paused2;

	/**
	 * Created on the first resume and reused; it is registered in onResume and unregistered in
	 * onPause, and those two calls must stay paired because unregistering a receiver that is not
	 * registered throws.
	 */
	private BroadcastReceiver networkReceiver;
	RelativeLayout pageLayout;
	// block of controls at the top of the page.
	RelativeLayout titleBar;
	// block of controls at the bottom.
	RelativeLayout playbackBar;
	/**
	 * Created in handleIntent only while the page_videoview container is empty, so one view is
	 * inserted at child index 0 and reused for later intents.
	 */
	TwinTVVideoView videoView;
	ListView channelList;
	ImageView playButton, pauseButton, stopButton;
	TextView bitrateText;
	ImageView scaleButton, iconView;
	View volumeBar;
	VerticalSeekBar volumeSeekBar;
	HorizontalSeekBar playbackSeekBar;
	View blackScreen;

	long playbackStartTime;     // the current playback time in ms, -1 if unknown.
	boolean isPlaybackPaused;
	boolean hasCatchupItems;    // true if the channel catalog has items, so the channel list can be shown.
	boolean seeking = false;    // set while playback is being started.

	// whether the playback position is saved when leaving the player.
	boolean trackProgress = true;

	// network / wifi state of the last network change.
	static int lastNetworkType = -1;
	static String lastWifiSsid = null;
	static String lastOperatorName = null;

	// whether the bitrate is shown.
	private boolean showBitrate;

	/**
	 * While wifiDialog is showing, detectNetworkChange reports no change.
	 */
	MessageDialog wifiDialog = null, errorDialog = null;

	MessageDialog messageDialog = null;

	private static int savedVolume = -1;

	/**
	 * Moves on to the next step of the start-up flow.
	 */
	final void nextStep()
	{
		// state.next() picks the following step, and showExitDialog then posts a StateRunner for
		// that new state.
		state = state.next();
		showExitDialog();
	}

	final void showExitDialog()
	{
		// Nothing is posted once the activity is finishing, so the start-up flow stops at whatever
		// step it had reached.
		if(!isFinishing())
			runOnUiThread(new StateRunner(this));
	}

	void hideNavigation()
	{
		// The SYSTEM_UI_FLAG constants need API 16; unlike handleIntent, which sets only the
		// layout flags, this also adds HIDE_NAVIGATION so the bar is actually hidden.
		if(Build.VERSION.SDK_INT >= 16)
			videoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	}

	/**
	 * Called when the activity is first created.
	 *
	 * @param savedInstanceState the previously saved instance state.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
    	super.onCreate(savedInstanceState);
    	// When AndroidUtilities reports the view handler missing, the app restarts and none of the
    	// views below are bound, so the view fields stay null.
    	if(AndroidUtilities.isViewHandlerMissing())
			AndroidUtilities.restartApp();
    	else
    	{
    		// takeActionCallback reads the navigation cursor from the intent; a null result also
    		// restarts the app before any layout is set.
    		playbackContext = takeActionCallback(getIntent(), playbackContext);
    	    if(playbackContext == null)
    			AndroidUtilities.restartApp();
    	    else
    	    {
		    	setContentView(R.layout.player);

		    	showHelpScreen();

		    	showServiceList(new PlayerListener(this));

		    	// serviceListPanel is inherited; when present, its cancel and dismiss listeners
		    	// are wired and the header shows the root catalog's title.
		    	if(serviceListPanel != null)
		    	{
					serviceListPanel.setOnCancelListener(new CancelHideListener(this));
					serviceListPanel.setOnDismissListener(new DismissListener(this));
		    		((TextView)findViewById(R.id.page_servicelist)).setText(playbackContext.getRootNode().getTitle());
		    	}

		    	// assign references to the items.
		    	pageLayout     = (RelativeLayout)findViewById(R.id.page);
				titleBar       = (RelativeLayout)findViewById(R.id.page_titlebar);
				playbackBar    = (RelativeLayout)findViewById(R.id.page_playbackbar);
				channelList    = (ListView)findViewById(R.id.page_channels);
				playButton	   = (ImageView)findViewById(R.id.page_btn_play);
				pauseButton    = (ImageView)findViewById(R.id.page_btn_pause);
				stopButton     = (ImageView)findViewById(R.id.page_btn_stop);
				bitrateText    = (TextView)findViewById(R.id.page_bitrate);
				scaleButton    = (ImageView)findViewById(R.id.page_btn_scale);
				iconView	   = (ImageView)findViewById(R.id.page_icon);
				volumeBar      = findViewById(R.id.page_volumebar);
				volumeSeekBar  = (VerticalSeekBar)findViewById(R.id.page_volumebar_progress);
				volumeSeekBar.setVolumeListener(new PlayerSeekListener(this));
				playbackSeekBar= (HorizontalSeekBar)findViewById(R.id.page_playbackbar_progress);
				playbackSeekBar.setListener(new PlayerVolumeListener(this));
				// A plain black View built in code rather than inflated from the player layout.
				blackScreen	   = new View(this);
				blackScreen.setBackgroundColor(Color.BLACK);

				// the rest of the initialization is done while handling the intent.
				handleIntent(getIntent());

		    	// enable the swipe gestures.
		    	gestureDetector = new GestureDetector(this, gestureListener);

				// run full screen.
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

		    	// register the gesture swipe detector
		    	gestureDetector = new GestureDetector(this, gestureListener);

		    	// listen for changes of the system UI visibility.
				if(Build.VERSION.SDK_INT >= 16)
					getWindow().getDecorView().setOnSystemUiVisibilityChangeListener
						(new PlayerSystemUiListener(this));
    	    }
    	}
	}

	@Override
	public final void updateBackButton()
	{
		super.updateBackButton();
		View eventinfo_line1	= findViewById(R.id.page_eventinfo_line1);
		View eventinfo_line2	= findViewById(R.id.page_eventinfo_line2);
		View bitrate   			= findViewById(R.id.page_bitrate);
		// Re-anchors the two event-info lines and the bitrate text after the base class updates
		// the back button; nothing changes if any of the three views is absent from the layout.
		if(eventinfo_line1 != null && eventinfo_line2 != null && bitrate != null)
		{
			RelativeLayout.LayoutParams line1LayoutParams = (RelativeLayout.LayoutParams)eventinfo_line1.getLayoutParams();
			RelativeLayout.LayoutParams line2LayoutParams = (RelativeLayout.LayoutParams)eventinfo_line2.getLayoutParams();
			RelativeLayout.LayoutParams bitrateLayoutParams = (RelativeLayout.LayoutParams)bitrate.getLayoutParams();
			View pageBack = findViewById(R.id.page_back);
			// The service-list header wins: when it is visible the text is placed after its
			// container and the back button is not consulted; otherwise it is placed after a
			// visible back button, else the RTL-aware end rule from RtlLayout applies.
			if(findViewById(R.id.page_servicelist).getVisibility() == View.VISIBLE)
			{
				line1LayoutParams.addRule(RtlLayout.getEndFlag(), R.id.page_servicelist_container);
				line2LayoutParams.addRule(RtlLayout.getEndFlag(), R.id.page_servicelist_container);
				bitrateLayoutParams.addRule(RtlLayout.getEndFlag(), R.id.page_servicelist_container);
			}
			else if(pageBack.getVisibility() == View.VISIBLE)
			{
				line1LayoutParams.addRule(RtlLayout.getEndFlag(), R.id.page_back);
				line2LayoutParams.addRule(RtlLayout.getEndFlag(), R.id.page_back);
				bitrateLayoutParams.addRule(RtlLayout.getEndFlag(), R.id.page_back);
			}
			else
			{
				line1LayoutParams.addRule(RtlLayout.getEndRule());
				line2LayoutParams.addRule(RtlLayout.getEndRule());
				bitrateLayoutParams.addRule(RtlLayout.getEndRule());
			}
			// updateViewLayout hands the edited params back to the title bar so the new anchors
			// take effect.
			titleBar.updateViewLayout(eventinfo_line1, line1LayoutParams);
			titleBar.updateViewLayout(eventinfo_line2, line2LayoutParams);
			titleBar.updateViewLayout(bitrate, bitrateLayoutParams);
		}
	}

	/**
	 * Sets up the player for the item of the given intent.
	 */
	private void handleIntent(Intent intent)
	{
		// Resets the saved list position so the channel list below is positioned from the current
		// channel.
		listScrollPosition = -1;
		if(((ViewGroup)findViewById(R.id.page_videoview)).getChildCount() == 0)
		{
			videoView = new TwinTVVideoView(this, null);
			((ViewGroup)findViewById(R.id.page_videoview)).addView(videoView, 0);
		}
		// Only the layout flags are set here, so the video is laid out behind the navigation bar
		// while the bar stays visible; API 16 and later only.
		if(Build.VERSION.SDK_INT >= 16)
			videoView.setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

		// A "refresh" extra, sent by refreshCatalog, rebuilds the cursor on the new catalog under
		// the same section and re-titles the header; otherwise a cursor is read from the intent
		// only when none is held, which onNewIntent forces by nulling it first.
		Bundle extras = intent.getExtras();
		if(extras.containsKey("refresh"))
		{
			playbackContext = new NavigationCursor(playbackContext.getSection(),
				(Catalog)extras.getSerializable("refresh"));
			((TextView)findViewById(R.id.page_servicelist)).setText(playbackContext.getRootNode().getTitle());
		}
		else if(playbackContext == null)
			playbackContext = takeActionCallback(intent, playbackContext);

		// -1 marks the playback time as unknown so getCurrentEventInfo falls back to the leaf
		// event or the current time; trackProgress is re-armed because onCompletion clears it.
		playbackStartTime = -1;
		trackProgress = true;
		// START_POSITION, AUDIO_TRACK, SUB_TRACK and BACK_TO_LIVE are one-shot cursor attributes:
		// each is read and then removed so it is not applied again. seekToProgress and the action
		// menu put them there before the player is reopened.
		if(playbackContext.getAttributes().containsKey("START_POSITION"))
		{
			// The attribute must hold an Integer in milliseconds; both places in this class that
			// write it put an int.
			startPosition = (Integer)playbackContext.getAttributes().get("START_POSITION");
			playbackContext.getAttributes().remove("START_POSITION");
		}
		else
			startPosition = 0;
		if(playbackContext.getAttributes().containsKey("AUDIO_TRACK"))
		{
			videoView.setActiveTrack(TrackType.audio,
				(String)playbackContext.getAttributes().get("AUDIO_TRACK"));
			playbackContext.getAttributes().remove("AUDIO_TRACK");
		}
		else
			videoView.setActiveTrack(TrackType.audio, null);
		if(playbackContext.getAttributes().containsKey("SUB_TRACK"))
		{
			videoView.setActiveTrack(TrackType.subtitle,
				(String)playbackContext.getAttributes().get("SUB_TRACK"));
			playbackContext.getAttributes().remove("SUB_TRACK");
		}
		else
		{
			// Without a chosen subtitle track the subtitle overlay is hidden at once.
			videoView.setActiveTrack(TrackType.subtitle, null);
			updateSubtitleView(false);
		}
		if(playbackContext.getAttributes().containsKey("BACK_TO_LIVE"))
		{
			// The back-to-live control is shown, and PlayerHideTimerTask runs on a Timer thread
			// after 5000 ms.
			findViewById(R.id.page_backToLive).setVisibility(View.VISIBLE);
			new Timer().schedule(new PlayerHideTimerTask(this), 5000L);
			playbackContext.getAttributes().remove("BACK_TO_LIVE");
		}

		// we need to know what kind of item we're watching.
		PlaybackType mode = resolveMode();

		// getCurrentItem switches on the mode field, so it is assigned before the lazy-load flag
		// is read from the current item.
		this.mode = mode;
		runPendingChecks();

		// The cast requires the current item of every mode to be a BaseItem.
		itemLazyLoaded = ((BaseItem)getCurrentItem()).lazyLoaded;

		// figure out which elements the view should reveal.
		View stamp = findViewById(R.id.page_time_vod);
		// Each element is reset to its default visibility first, so a new intent in a different
		// mode starts from the same baseline before the switch hides what that mode does not use.
		findViewById(R.id.page_channels).setVisibility(View.VISIBLE);
		findViewById(R.id.page_eventinfo_line1).setVisibility(View.VISIBLE);
		findViewById(R.id.page_playbackbar_progress).setVisibility(View.VISIBLE);
		findViewById(R.id.page_radioview).setVisibility(View.GONE);
		findViewById(R.id.page_radioview).setBackgroundDrawable(null);
		findViewById(R.id.page_eventinfo_line2).setVisibility(View.VISIBLE);
		pauseButton.setVisibility(View.VISIBLE);
		stopButton.setVisibility(View.VISIBLE);
		playButton.setVisibility(View.VISIBLE);
		if(stamp != null)
			stamp.setVisibility(View.VISIBLE);

		findViewById(R.id.page_channel_name).setVisibility(View.INVISIBLE);
		findViewById(R.id.page_btn_scale).setVisibility(View.GONE);
		// Live and radio lose the pause button and keep stop; every other mode keeps pause and
		// loses stop. setPlaybackPaused later reads a GONE pause button as a reason to stop and
		// restart the stream instead of pausing and resuming.
		switch(this.mode)
		{
			case tv_live:
				pauseButton.setVisibility(View.GONE);
				if(stamp != null)
					stamp.setVisibility(View.GONE);
				iconView.setVisibility(View.VISIBLE);
				break;
			case vod:
				stopButton.setVisibility(View.GONE);
				findViewById(R.id.page_channels).setVisibility(View.GONE);
				break;
			case recording:
				stopButton.setVisibility(View.GONE);
				findViewById(R.id.page_channels).setVisibility(View.GONE);
				iconView.setVisibility(View.VISIBLE);
				break;
			case tv_catchup:
				stopButton.setVisibility(View.GONE);
				if(stamp != null)
					stamp.setVisibility(View.GONE);
				iconView.setVisibility(View.VISIBLE);
				break;
            case tv_restart:
                stopButton.setVisibility(View.GONE);
                if(stamp != null)
                    stamp.setVisibility(View.GONE);
				iconView.setVisibility(View.VISIBLE);
                break;
			// Radio swaps the video overlay for page_radioview with its background and the channel
			// name, and drops the progress bar and the second info line.
			case radio:
				pauseButton.setVisibility(View.GONE);
				findViewById(R.id.page_playbackbar_progress).setVisibility(View.GONE);
				findViewById(R.id.page_channel_name).setVisibility(View.VISIBLE);
				findViewById(R.id.page_radioview).setVisibility(View.VISIBLE);
				findViewById(R.id.page_radioview).setBackgroundResource(R.drawable.background_radio);
				findViewById(R.id.page_eventinfo_line2).setVisibility(View.GONE);
				findViewById(R.id.page_btn_scale).setVisibility(View.GONE);
				if(stamp != null)
					stamp.setVisibility(View.GONE);
				break;
		}

		// the channel list is only shown if the channel catalog has items.
		if(!hasCatchupItems)
			findViewById(R.id.page_channels).setVisibility(View.GONE);

		// Seekable modes start with the buttons in the playing state; uiOnly is true, so the video
		// view itself is not touched yet.
		if(mode == PlaybackType.vod || mode == PlaybackType.tv_catchup || mode == PlaybackType.tv_restart ||
				mode == PlaybackType.recording)
			setPlaybackPaused(false, true);
		// The saved id is what the catalog branch of resolveMode looks for when a catalog rather
		// than a channel is opened.
		if(mode == PlaybackType.tv_live)
			Settings2.saveSetting("lastWatchedChannel", getChannel().getId());

		// Only modes with a channel get the channel list; its adapter is rebuilt on every intent,
		// and the list jumps to the current channel's row when that index is non-negative.
		if(mode != PlaybackType.vod && mode != PlaybackType.recording)
		{
			// position the listview.
			EpgChannelAdapter channelListAdapter = new EpgChannelAdapter(this);
			channelList.setAdapter(channelListAdapter);
			if(listScrollPosition != -1)
				channelList.setSelectionFromTop(listScrollPosition, listScrollOffset);
			else
			{
				int channel = getChannelPosition();
				if(channel >= 0)
					channelList.setSelection(channel);
			}
		}

		// restart TV and recordings in progress are played as restart TV.
		boolean isRestartTv = false;
		if(mode == PlaybackType.tv_restart)
			isRestartTv = true;

		// For recordings the flag follows the recording state: an in-progress recording plays like
		// restart TV and a completed one does not.
		if(mode == PlaybackType.recording)
			isRestartTv = (((Recording)getCurrentItem()).getState() == RecordingState.inprogress);

		videoView.setIsRestartTV(isRestartTv);

		// Resetting itemType to -1 forgets any rating already cleared, so checkParentalRating asks
		// for the PIN again for the new item.
		itemType = -1;
		currentItem = getCurrentItem();

		// The player registers for content-changed notifications on every intent; onNotification
		// then filters them against the root catalog.
		NotificationCenter.getInstance().addListener(NotificationType.NTF_CONTENT_CHANGED, this);

		// initialize the volume from the AudioManager.
		syncVolumeFromSystem();
		runPendingChecks();

		// -1 clears the bitrate text until the video view reports a value through
		// onBitrateChanged.
		updateBitrate(-1);
		requestPageLayout();
	}

	/**
	 * Handles the catalog that was refreshed while playing.
	 */
	void refreshCatalog(Catalog catalog)
	{
		// The URL is read before handleIntent swaps the cursor, so the comparison below sees the
		// old URL against the new one.
		String url = getStreamUrl();
		Intent intent = new Intent();
		intent.putExtra("refresh", catalog);
		handleIntent(intent);
		// Playback restarts, through the start-up checks, only when the refresh changed the stream URL.
		if(!url.equals(getStreamUrl()))
		{
			// Stopping and resetting state to init before showExitDialog reruns every start-up
			// check for the new stream, not only the last step.
			stopPlayback(true);
			state = PlayerStep.init;
			showExitDialog();
		}
		// Whether or not playback restarted, the progress update is reposted at once and the
		// controls are scheduled to hide after five seconds.
		pageLayout.removeCallbacks(updateProgressTask);
		pageLayout.post(updateProgressTask);
		pageLayout.removeCallbacks(hideControlsTask);
		pageLayout.postDelayed(hideControlsTask, 5000L);
	}

	final void requestPageLayout()
	{
		findViewById(R.id.page).requestLayout();
	}

    /**
     * Determines the playback mode from the navigation context.
     */
    private PlaybackType resolveMode()
    {
    	// The leaf's type picks the mode: a Channel plays live, or radio when isLockable is true;
    	// an Event under a Channel plays catch-up once finished, otherwise restart TV when the
    	// video view supports it, else live. Assets are VOD and Recordings are recordings. Any
    	// other combination throws a RuntimeException naming the current node and the leaf.
    	Entity leaf = playbackContext.getLeafNode();
    	Catalog current = playbackContext.getCurrentNode();
    	PlaybackType mode;
    	if(leaf instanceof Channel) // just the channel was clicked.
    	{
    		if(((Channel)leaf).isLockable())
    			mode = PlaybackType.radio;
    		else
    			mode = PlaybackType.tv_live;
    	}
    	else if(leaf instanceof Event && current instanceof Channel) // an event of a channel.
    	{
    		if(((Event)leaf).isFinished())
    			mode = PlaybackType.tv_catchup;
			else if(TwinTVVideoView.isRestartTvSupported())
                mode = PlaybackType.tv_restart;
    		else
    			mode = PlaybackType.tv_live;
    	}
    	else if(leaf instanceof Asset)
    		mode = PlaybackType.vod;
    	else if(leaf instanceof Recording)
    		mode = PlaybackType.recording;
    	else if(leaf instanceof Catalog)
    	{
    		Catalog catalog = (Catalog)leaf;
    		Catalog screen = playbackContext.getRootNode();

    		int channel = -1;
    		if(!(playbackContext.getLeafNode() instanceof Catalog))
    			channel = playbackContext.getCurrentIndex();

    		// A Catalog leaf is replaced by a new cursor rooted at the screen's root node, with
    		// the old cursor passed as the third argument.
    		playbackContext = new NavigationCursor(playbackContext.getSection(), screen, playbackContext);

    		if(channel != -1)
				playbackContext.push(channel);

    		playbackContext.getRootNode().loadChildren();
    		playbackContext.getRootNode().loadChildren();

    		// play the last watched channel of the catalog.
    		int selectedIndex = 0;
    		// Picks the child whose id equals the saved lastWatchedChannel; with no match or no
    		// saved value index 0 is used, and if ids repeat the last match wins, e.g. matches at
    		// 2 and 5 select 5. The chosen child is cast to Channel, so the catalog's children
    		// must be channels.
    		String recentChannel = Settings2.getSetting("lastWatchedChannel", null);
    		List<Entity> channels = catalog.loadChildren();
    		for(int i = 0; i < channels.size(); ++i)
    			if(channels.get(i).getId().equals(recentChannel))
    				selectedIndex = i;

			if(((Channel)channels.get(selectedIndex)).isLockable())
				mode = PlaybackType.radio;
			else
    	    	mode = PlaybackType.tv_live;
    	    // Pushing the index makes that channel the leaf, which getChannel and
    	    // getChannelPosition then read.
    	    playbackContext.push(selectedIndex);
    	}
    	else
    		throw new RuntimeException("catalog = " + current + "; item = " + leaf);

    	// the channel list is only shown if the channel catalog has items.
    	ContentReference reference = new ContentReference("zw:channelcatalogs/" + playbackContext.getRootNode().getUniqueId());
    	// The reference is built from the root's unique id, e.g. id "abc" gives
    	// "zw:channelcatalogs/abc"; the flag turns true as soon as one content provider returns at
    	// least one item for it, and with no providers or only empty ones it stays false.
    	hasCatchupItems = false;
        for(ContentProvider provider : HandlerRegistry.getInstance().getContentInterfaces(reference))
    	{
    		if(provider.getItems(reference).size() > 0)
    		{
    			hasCatchupItems = true;
    			break;
    		}
    	}

    	return mode;
    }

	@Override
	protected void onDestroy()
	{
		// Each release is null-guarded because onCreate can return early through restartApp,
		// leaving the seek bar and the video view null.
		if(uiHandler != null)
			uiHandler.removeCallbacks(reconnectTask);

		if(volumeSeekBar != null)
			volumeSeekBar.setVolumeListener(null);

		if(videoView != null)
		{
			// The video view is stopped before it is released, and both happen before
			// super.onDestroy.
			videoView.stop();
			videoView.release();
		}

		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		// Clearing the cursor makes handleIntent read a fresh one from the new intent unless that
		// intent carries a "refresh" extra.
		playbackContext = null;
    	handleIntent(intent);
    	super.onNewIntent(intent);
    	// wasPaused is cleared and state reset to init so the whole check sequence runs for the
    	// new item; the flow is posted only when the keyguard is not restricting input and no seek
    	// is starting, otherwise onWindowFocusChanged can start it later.
    	wasPaused = false;
    	state = PlayerStep.init;

    	// restart the start-up flow.
        if(!isDeviceLocked() && !seeking)
        	showExitDialog();
	}

	@Override
	protected void onResume()
	{
		paused2 = false;
		super.onResume();

		// The bitrate display setting is stored as the text "true" or "false"; any other text
		// parses as false.
		showBitrate = Boolean.parseBoolean(Settings2.getSetting("bitrate", "false"));

		// mute the audio stream.
		setMuted(true);
		// New wake locks, both tagged "NexPlayer", are created and acquired on every resume, and
		// onPause releases the same two.
		PowerManager pm = (PowerManager)getSystemService(POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
			| PowerManager.ON_AFTER_RELEASE, "NexPlayer");
		cpuWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "NexPlayer");
		wakeLock.acquire();
		cpuWakeLock.acquire();
		// Resetting state to init means every resume runs the start-up checks again from the first
		// step.
		state = PlayerStep.init;

		// listen for network changes.
		IntentFilter filter = new IntentFilter();
	    filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
	    filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
	    filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	    if(networkReceiver == null)
	    	networkReceiver = new NetworkReceiver(this);
	    // inactive is true on a first resume and false when coming back from onPause.
	    if(!wasPaused)
	    	inactive = true;
	    else
	    	inactive = false;
	    registerReceiver(networkReceiver, filter);

		// show the overlay for the default duration.
		pageLayout.removeCallbacks(hideVolumeTask);
		// The overlays run on the page layout's message queue: each task is removed before it is
		// posted so copies do not pile up, and the controls hide after five seconds.
		pageLayout.post(hideVolumeTask);
		pageLayout.removeCallbacks(updateProgressTask);
		pageLayout.post(updateProgressTask);
		pageLayout.removeCallbacks(hideControlsTask);
		pageLayout.postDelayed(hideControlsTask, 5000);

		// The player is the video view's listener only while resumed; onPause passes null.
		videoView.addListener(this);

		// stop any playback unless the device is locked.
        if(!isDeviceLocked())
        	stopPlayback(true);
	}

	@Override
	protected void onPause()
	{
		// The bookmark is saved first, while the video view still reports its position; after
		// completion trackProgress is false and -1 is saved instead.
		savePlaybackPosition();
		wasPaused = true;
		// Live and radio start again from 0; other modes keep the current position only when it is
		// positive and otherwise leave the earlier startPosition in place.
		switch(mode)
		{
			case radio:
			case tv_live:
				startPosition = 0;
				break;
			default:
				if(videoView.getCurrentPosition() > 0)
					startPosition = videoView.getCurrentPosition();
				break;
		}

		videoView.addListener(null);

		paused2 = true;
		setMuted(false);

		// Records the first visible row and its top offset in pixels in the list's own
		// coordinates; with no child row the offset stays 0.
		listScrollPosition = channelList.getFirstVisiblePosition();
		View view = channelList.getChildAt(0);
		listScrollOffset = 0;
		if(view != null)
		{
			Rect rect = new Rect();
			view.getDrawingRect(rect);
			channelList.offsetDescendantRectToMyCoords(view, rect);
			listScrollOffset = rect.top;
	    }

		super.onPause();

		// Releases the two locks that onResume acquired, after the base class has paused.
		wakeLock.release();
		cpuWakeLock.release();

		inactive = true;

		// Unregistering pairs with the registration in onResume; playback is stopped last with
		// stopAll true, so it stops even when nothing is playing.
		unregisterReceiver(networkReceiver);
		stopPlayback(true);
	}

	final void savePlaybackPosition()
	{
		int currentPosition;
		// After completion trackProgress is false and -1 goes to BookmarkSaveTask instead of a
		// position, together with the cursor's leaf item.
		if(trackProgress)
			currentPosition = videoView.getCurrentPosition();
		else
			currentPosition = -1;

		new BookmarkSaveTask(this).executeOnMain(currentPosition, playbackContext.getLeafNode());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Any configuration change dismisses and forgets an open menu dialog and asks the video
		// view to lay out again.
		if(menuDialog != null)
		{
			menuDialog.dismiss();
			menuDialog = null;
		}
		if(videoView != null)
			videoView.forceLayout();
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected final void onScreenReady()
	{
	}

	@Override
	public final NavigationCursor getScreenState()
	{
		return playbackContext;
	}

	/**
	 * Checks whether the device is connected to a network.
	 */
	void checkNetwork()
	{
		// The check can be switched off through AndroidUtilities; when it is on, a missing active
		// network or one in the DISCONNECTED state shows NetworkErrorDialog and the flow stops
		// here, otherwise it advances.
		NetworkInfo activeNetworkInfo = ((ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE))
			.getActiveNetworkInfo();
		if(AndroidUtilities.isNetworkCheckEnabled() && (activeNetworkInfo == null
			|| activeNetworkInfo.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED))
			runOnUiThread(new NetworkErrorDialog(this));
		else
			nextStep();
	}

	/**
	 * Limits the bitrate when playing over a cellular network.
	 */
	void checkCellular()
	{
		// On Wi-Fi the bitrate cap is LogLevel.high. Off Wi-Fi the config value options.3G_visible
		// must be exactly "true", its default, and the stored cellular setting, defaulting to
		// none, becomes the cap; none shows CellularDisabledDialog and the flow waits.
		if(!AndroidUtilities.isWifiConnected())
		{
			if(!Settings2.getConfigValue("options.3G_visible", "true").equals("true"))
			{
				// This notifier is posted on the activity from AndroidUtilities rather than on
				// this one, and the flow does not advance.
				AndroidUtilities.getActivity().runOnUiThread(new CellularDisabledNotifier(this));
				return;
			}
			// The stored text must be a LogLevel constant name, since Enum.valueOf throws
			// IllegalArgumentException on any other text.
			LogLevel quality = LogLevel.valueOf(Settings2.getSetting("cellular", LogLevel.none.toString()));
			if(quality == LogLevel.none)
			{
				runOnUiThread(new CellularDisabledDialog(this));
				return;
			}
			videoView.setMaxBitrate(quality);
		}
		else
			videoView.setMaxBitrate(LogLevel.high);
		nextStep();
	}

	void checkFirstRun()
	{
		// Only the first check in the process, and only off Wi-Fi, shows the Wi-Fi dialog; the
		// flag is then cleared, and in that case the flow does not advance from here.
		if(firstRun && !AndroidUtilities.isWifiConnected())
		{
			runOnUiThread(new WifiDialogRunnable(this));
			firstRun = false;
		}
		else
			nextStep();
	}

	void checkLogin()
	{
		// Only the first household handler is consulted; without a household the Login activity
		// starts for a result with request code 1 and the flow does not advance here.
		if(HandlerRegistry.getInstance().getHouseholdHandlers()[0].getHousehold() == null)
			startActivityForResult(new Intent(getApplicationContext(), Login.class), 1);
		else
			nextStep();
	}

	void checkEntitlement()
	{
		// Every check goes to the first licensing handler. Recordings are checked against their
		// channel and only a geo block stops them; VOD checks the asset for no licence or geo
		// block; channel modes check the channel. A refusal shows the no-rights dialog with a
		// mode-specific text and the blocked view, and the flow stays at this step.
		boolean allowed = true;
		switch(mode)
		{
			case recording:
				switch(HandlerRegistry.getInstance().getLicensingHandlers()[0].isEntitled(getChannel()))
				{
					case geoBlocked:
						showNoRightsDialog(getChannel(), TextKey.popupNorightsGeoDescription);
						showBlockedContent();
						allowed = false;
						break;
					default:
						break;
				}
				break;
			case vod:
				switch(HandlerRegistry.getInstance().getLicensingHandlers()[0].isEntitled(getCurrentItem()))
				{
					case noLicense:
						showNoRightsDialog(getCurrentItem(), TextKey.popupNorightsVodDEscription);
						showBlockedContent();
						allowed = false;
						break;
					case geoBlocked:
						showNoRightsDialog(getCurrentItem(), TextKey.popupNorightsGeoDescription);
						showBlockedContent();
						allowed = false;
						break;
					default:
						break;
				}
				break;
			case radio:
			case tv_live:
			case tv_catchup:
			case tv_restart:
				switch(HandlerRegistry.getInstance().getLicensingHandlers()[0].isEntitled(getChannel()))
				{
					case noLicense:
						showNoRightsDialog(getChannel(), TextKey.popupNorightsDescription);
						showBlockedContent();
						allowed = false;
						break;
					case geoBlocked:
						showNoRightsDialog(getChannel(), TextKey.popupNorightsGeoDescription);
						showBlockedContent();
						allowed = false;
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
		if(allowed)
			nextStep();
	}

	void checkEventEntitlement()
	{
		boolean allowed;
		// Only the three event-based TV modes are checked; every other mode passes.
		switch(mode)
		{
			case recording:
			case vod:
			case radio:
				allowed = true;
				break;
			case tv_live:
			case tv_catchup:
			case tv_restart:
			{
				Event event = getCurrentEventInfo();
				// The checked time is playbackStartTime when known; otherwise live uses the
				// current time and catch-up or restart use the event start converted from seconds
				// to ms, e.g. 1,700,000,000 s becomes 1,700,000,000,000 ms.
				long time = mode != PlaybackType.tv_live && mode != PlaybackType.radio
					? playbackStartTime < 0L ? event.getStartTime() * 1000L : playbackStartTime
					: playbackStartTime < 0L ? System.currentTimeMillis() : playbackStartTime;
				EntitlementResult result = EntitlementResult.ok;
				// With no current event the result stays ok, so playback continues through a gap
				// in the guide.
				if(event != null)
				{
					ChannelEvent channelEvent = new ChannelEvent(getCurrentEventInfo(), getChannel(), time);
					result = HandlerRegistry.getInstance().getLicensingHandlers()[0].isEntitled(channelEvent);
				}
				switch(result)
				{
					case noLicense:
						showNoRightsDialog(getChannel(), TextKey.popupNorightsEventDesc);
						showBlockedContent();
						allowed = false;
						break;
					case geoBlocked:
						showNoRightsDialog(getChannel(), TextKey.popupNorightsGeoDescription);
						showBlockedContent();
						allowed = false;
						break;
					case ok:
						allowed = true;
						break;
					// Any result other than ok, noLicense or geoBlocked blocks playback without
					// showing a dialog.
					default:
						allowed = false;
						break;
				}
				break;
			}
			default:
				allowed = true;
				break;
		}
		if(allowed)
			nextStep();
	}

	/**
	 * Asks for the PIN code before playing content rated 18.
	 */
	void checkParentalRating()
	{
		// Runs only when the first household handler supports the master PIN; otherwise, and for
		// radio, the flow advances without a rating check.
		if(HandlerRegistry.getInstance().getHouseholdHandlers()[0].isSupported(PinType.MASTERPIN))
		{
			switch(mode)
			{
				case recording:
				case vod:
				case tv_live:
				case tv_catchup:
				case tv_restart:
				{
					Entity rated = null;
					// VOD and recordings are rated by the item itself, the TV modes by the event
					// at the playback time.
					switch(mode)
					{
						case recording:
						case vod:
							rated = getCurrentItem();
							break;
						case radio:
						case tv_live:
						case tv_catchup:
						case tv_restart:
							rated = getCurrentEventInfo();
							break;
						default:
							break;
					}
					runPendingChecks();
					// no programme on now (a gap in the guide): nothing is rated
					int rating = 0;
					// The rating is getIndex of the asset, of the recording's programme or of the
					// event.
					if(rated instanceof Asset)
						rating = ((Asset)rated).getIndex();
					else if(rated instanceof Recording)
						rating = ((Recording)rated).getProgram().getIndex();
					else if(rated != null)
						rating = ((Event)rated).getIndex();
					// Only a rating of exactly 18 prompts, and not when itemType already equals
					// it: 16 passes and is stored, while 18 prompts on a fresh item because
					// handleIntent set itemType to -1. The stream is muted before any prompt.
					if(rating == 18 && rating != itemType)
					{
						setMuted(true);
						if(!isFinishing())
						{
							LoginThrottle throttle = LoginThrottle.getInstance();
							// When LoginThrottle reports a lockout, PincodeLockedDialog is shown
							// instead of the PIN dialog; either way the method returns without
							// advancing.
							if(!throttle.isLockedOut())
							{
								runOnUiThread(new PincodeDialogRunnable(this, throttle));
								return;
							}
							runOnUiThread(new PincodeLockedDialog(this));
						}
						return;
					}
					// Stores the rating that passed so later checks on the same item can compare
					// against it.
					itemType = rating;
					break;
				}
				default:
					break;
			}
		}
		nextStep();
	}

	void startPlaybackOnUiThread()
	{
		// every check passed: lift the mute that onResume and the PIN check put on
		setMuted(false);
		// The start itself is posted as a BookmarkResumer on the UI thread.
		runOnUiThread(new BookmarkResumer(this));
	}

	Entity getLeafItem()
	{
		return playbackContext.getLeafNode();
	}

    private void showNoRightsDialog(Entity entity, TextKey message)
    {
    	runOnUiThread(new NoRightsDialog(this, message, entity));
    }

	final void stopPlayback(boolean stopAll)
	{
		// With stopAll false nothing happens unless the video view is playing. A stop cancels the
		// pending stopTask, clears seeking, reports the current item to StopPlaybackTask and sets
		// the buttons to match wasPaused without touching the video again.
		if(stopAll || videoView.isPlaying())
		{
			uiHandler.removeCallbacks(stopTask);
			videoView.stop();
			seeking = false;
            new StopPlaybackTask(this).executeOnMain(new Entity[]{getCurrentItem()});
            setPlaybackPaused(wasPaused, true);
		}
	}

	final void showBlockedContent()
	{
		runOnUiThread(new BlockedContentRunnable(this));
	}

	/**
	 * Starts playback of the current item at the given fraction.
	 */
	synchronized void seekToFraction(double fraction)
	{
		// synchronized on the activity; seeking stays true until stopPlayback clears it, and while
		// it is set onNewIntent and onWindowFocusChanged do not restart the flow.
		seeking = true;
		Entity selectedItem = getCurrentItem();
		new StartPlaybackTask(this, selectedItem, fraction).executeOnMain(new Entity[]{selectedItem});
	}

	/**
	 * Seeks to the given fraction of the playback bar.
	 */
	void seekToProgress(float fraction)
	{
		// Each mode sets a window from start to end that the fraction maps into and a clamp range
		// from minPosition to maxPosition; the seek offset is the clamped position minus
		// minPosition, in ms.
		long end = 0L;
		long maxPosition;
		long minPosition;
		long start;
		switch(mode)
		{
			case recording:
			{
				Recording recording = (Recording)getCurrentItem();
				if(recording.getState() == RecordingState.completed)
				{
					minPosition = recording.getProgram().getStartTime() * 1000L;
					maxPosition = recording.getProgram().getEndTime() * 1000L;
					start = minPosition;
					end = maxPosition;
					break;
				}
				// An in-progress recording can only be sought up to now, though the fraction spans
				// the whole programme.
				start = recording.getProgram().getStartTime() * 1000L;
				end = recording.getProgram().getEndTime() * 1000L;
				maxPosition = System.currentTimeMillis();
				minPosition = start;
				break;
			}
			case vod:
				maxPosition = videoView.getDuration();
				minPosition = 0L;
				start = 0L;
				end = maxPosition;
				break;
			case radio:
				maxPosition = 0L;
				minPosition = 0L;
				start = 0L;
				break;
			case tv_live:
				if(getCurrentEventInfo() == null)
					return;
				minPosition = getCurrentEventInfo().getStartTime() * 1000L;
				end = 1000L * getCurrentEventInfo().getEndTime();
				// With restart available the latest point is one minute before now: at 20:30,
				// fraction 0.75 of a 20:00-21:00 event is 20:45, clamped to 20:29, which gives an
				// offset of 1,740,000 ms.
				if(getChannel().isRestartAvailable())
				{
					maxPosition = System.currentTimeMillis() - 60000L;
					start = minPosition;
					break;
				}
				// Without restart both limits are 0 while start is the event start, so the clamp
				// yields an offset of 0.
				maxPosition = 0L;
				start = minPosition;
				minPosition = 0L;
				break;
			case tv_catchup:
				minPosition = getCurrentEventInfo().getStartTime() * 1000L;
				maxPosition = getCurrentEventInfo().getEndTime() * 1000L;
				start = minPosition;
				end = maxPosition;
				break;
			case tv_restart:
				start = getCurrentEventInfo().getStartTime() * 1000L;
				end = getCurrentEventInfo().getEndTime() * 1000L;
				maxPosition = System.currentTimeMillis();
				minPosition = start;
				break;
			default:
				maxPosition = 0L;
				minPosition = 0L;
				start = 0L;
				break;
		}
		// Example for catch-up from 10:00 to 11:00 at fraction 0.25: the position is 10:15, inside
		// the range, so maxPosition becomes 10:15 and the offset is 900,000 ms from the event
		// start.
		long position = (long)((end - start) * fraction) + start;
		if(position < minPosition)
			position = minPosition;
		// This leaves maxPosition at the smaller of the computed position and the limit.
		if(position <= maxPosition)
			maxPosition = position;
		// The offset is narrowed to int milliseconds, which holds up to 2,147,483,647 ms, about
		// 24.8 days.
		int offset = (int)(maxPosition - minPosition);
		// Live TV with restart is not sought in place: the player is reopened through an
		// OpenPlayer action on a new cursor carrying the offset as START_POSITION, with the
		// channel and event indexes pushed so the event becomes the leaf that resolveMode then
		// plays as catch-up or restart.
		if(mode == PlaybackType.tv_live && getChannel().isRestartAvailable() && getChannel() != null
			&& getCurrentEventInfo() != null)
		{
			// reopen the player on the event to play it from the position.
			stopPlayback(true);
			startPosition = offset;
			Action action = new Action("OpenPlayer", null, ActionType.OPENITEM, true);
			action.setScreen(playbackContext.getSection());
			NavigationCursor cursor;
			// The base is the root when its first child is a Channel, otherwise the current node,
			// so the channel index pushed next lands in the list that holds the channels.
			if(playbackContext.getRootNode().loadChildren().get(0) instanceof Channel)
				cursor = new NavigationCursor(playbackContext.getSection(), playbackContext.getRootNode());
			else
				cursor = new NavigationCursor(playbackContext.getSection(), playbackContext.getCurrentNode());
			cursor.getAttributes().put("START_POSITION", startPosition);
			cursor.push(getChannelPosition());
			cursor.push(getChannel().loadChildren().indexOf(getCurrentEventInfo()));
			action.executeAnimated(cursor, new Trigger(TriggerType.ui, "PlayBackBar"), null,
				playbackContext.isDirty());
		}
		else
			videoView.seekTo(offset);
	}

	public static void setReturnTarget(Trigger target)
	{
		if(target != null)
			returnTarget = target;
	}

	protected final String getStreamUrl()
	{
		String playbackUrl = null;

		// VOD takes the asset's description with $TYPE$ set to "large"; recordings and catch-up or
		// restart run the getQualityParameter URL through the npvr or cutv rewrite; live and radio
		// use it unchanged. Every result then passes the url.post rewrite, and a null URL stays
		// null.
		if(mode == PlaybackType.vod)
		{
			Entity entity = playbackContext.getLeafNode();
			Assert.assertTrue(entity instanceof Asset);
			playbackUrl = ((Asset)entity).getDescription();
			playbackUrl = playbackUrl.replace("$TYPE$", "large");
		}
		else if(mode == PlaybackType.recording)
			playbackUrl = applyRegex(getQualityParameter(getChannel()), "npvr.regex", "npvr.replace");
		else if(mode == PlaybackType.radio || mode == PlaybackType.tv_live)
			playbackUrl = getQualityParameter(getChannel());
		else if(mode == PlaybackType.tv_catchup || mode == PlaybackType.tv_restart)
		{
			playbackUrl = applyRegex(getQualityParameter(getChannel()), "cutv.regex", "cutv.replace");
		}

		playbackUrl = applyRegex(playbackUrl, "url.post.regex", "url.post.replace");

		return playbackUrl;
	}

	String applyRegex(String url, String regexParamKey, String replaceParamKey)
	{
		if(url != null)
		{
			Channel channel = null;
			Event event = null;

			switch(mode)
			{
				case recording:
				case tv_catchup:
				case tv_restart:
				case radio:
				case tv_live:
					channel = getChannel();
					event = getEvent();
					break;
				default:
			}

			String beginChar = expandTemplate(channel, event,
				Settings2.getConfigValue(regexParamKey, "(.*)"));
			url = expandTemplate(channel, event, url.replaceAll(
				beginChar, Settings2.getConfigValue(replaceParamKey, "$1")));
		}

		return url;
	}

	private String expandTemplate(Channel channel, Event event, String template)
	{
		return VariableParser.parseVariables(template, new EpgVariableResolver(this, channel, event));
	}

	static String getQualityParameter(Channel playing)
	{
		// Takes the channel's getLogoUrl value and replaces %quality with the text of a LogLevel:
		// high on Wi-Fi, otherwise the stored cellular setting, defaulting to none. A null URL is
		// returned as null.
		String url = playing.getLogoUrl();
		LogLevel wireless = LogLevel.valueOf(Settings2.getSetting("cellular", LogLevel.none.toString()));
		LogLevel which = AndroidUtilities.isWifiConnected() ? LogLevel.high : wireless;
		return (url != null ? url.replace("%quality", which.toString()) : url);
	}

	private Event getEvent()
	{
		// A recording is unwrapped to its programme; a leaf that is then not an Event gives null.
		Entity item = playbackContext.getLeafNode();
    	if(item instanceof Recording)
    		item = ((Recording)item).getProgram();
    	return (item instanceof Event) ? (Event)item : null;
	}

	final Channel getChannel()
	{
		// A Channel leaf is itself the channel and a Recording gives its programme's channel;
		// otherwise the leaf must be an Event under a node cast to Channel, and the junit
		// assertions throw AssertionFailedError when these preconditions fail.
		Entity item = playbackContext.getLeafNode();
    	Channel channel;

    	if(item instanceof Channel)
    		channel = (Channel)item;
		else if(item instanceof Recording)
		{
			channel = ((Recording)item).getProgram().getChannel();
		}
    	else // an event of a channel.
    	{
    		Assert.assertTrue(item instanceof Event);
    		Catalog current = playbackContext.getCurrentNode();
	    	Assert.assertTrue(current instanceof Catalog);
	    	channel = (Channel)current;
    	}
    	return channel;
    }

	/**
	 * Returns the position of the channel in the channel list.
	 */
    final int getChannelPosition()
    {
    	// For an Event leaf the channel sits one level up, so the parent index is the channel's
    	// row.
    	Entity item = playbackContext.getLeafNode();
    	int position;

    	if(item instanceof Channel)
    		position = playbackContext.getCurrentIndex();
    	else
    	{
    		Assert.assertTrue(item instanceof Event);
    		Assert.assertTrue(playbackContext.getCurrentNode() instanceof Catalog);
    		position = playbackContext.getParentIndex();
    	}
    	return position;
    }

    /**
     * Returns the event at the current playback time, or null if there is none.
     */
    final ChannelEvent getCurrentEventInfo()
    {
    	// While the playback time is unknown (-1) the leaf's own event is used; otherwise, or when
    	// the leaf has none, the channel's events are scanned for the first whose interval, start
    	// exclusive and end inclusive, contains the time. With events 10:00-11:00 and 11:00-12:00,
    	// exactly 11:00 picks the first.
    	Event event = playbackStartTime == -1 ? getEvent() : null;
		if(event == null)
		{
			// This fixes playbackStartTime to the current time on first use, so later calls scan
			// at that time instead of reading the leaf.
			if(playbackStartTime == -1)
			{
				Time now = new Time();
				now.setToNow();
				playbackStartTime = now.toMillis(false);
			}

			Channel channel = getChannel();
			List<Entity> events = channel.loadChildren();
			for(Entity _event : events)
			{
				Event evt = (Event)_event;
				if(evt.getStartTime()*1000L < playbackStartTime && playbackStartTime <= evt.getEndTime()*1000L)
				{
					event = evt;
					break;
				}
			}
		}

		// The ChannelEvent's time is the known playback time, else now for live and radio, else
		// the event start in ms.
		long phantom = -1;
		if(mode == PlaybackType.tv_live || mode == PlaybackType.radio)
        	phantom = playbackStartTime < 0 ? System.currentTimeMillis() : playbackStartTime;
	    else
	    	phantom = playbackStartTime < 0 ? event.getStartTime()*1000L : playbackStartTime;
		return event != null ? new ChannelEvent(event, getChannel(), phantom) : null;
    }

    /**
     * Returns the now and next events of a radio channel.
     *
     * @param channel the channel to inspect now-next for.
     * @return an array of 2 Event objects representing now and next.
     */
    private Event[] getRadioEvents(Channel channel)
    {
    	Assert.assertTrue(mode == PlaybackType.radio);
    	// Guide times are in seconds, so the current time is divided down from ms before it is
    	// compared.
    	Event[] ret = new Event[2];

    	// the current time in seconds.
    	int nowSeconds = (int)(System.currentTimeMillis()/1000);

    	List<Entity> data = channel.loadChildren();
    	if(data.size() > 0)
    	{
    		for(Entity child : data)
    		{
    			// ret[0] ends up as the last item in list order whose interval, start exclusive
    			// and end inclusive, contains now.
    			Event curr = (Event)child;
    			// ret[1] ends up as the first item, in list order, that starts after nowSeconds.
    			// With no items both entries stay null.
    			if(curr.getStartTime() < nowSeconds && nowSeconds <= curr.getEndTime())
    				ret[0] = curr;
    			if(curr.getStartTime() > nowSeconds && ret[1] == null)
    				ret[1] = curr;
    		}

    	}
    	return ret;
    }

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			// Opening the service list cancels both pending hide tasks so the overlay stays up
			// while the list is shown.
			case R.id.page_servicelist:
				pageLayout.removeCallbacks(hideControlsTask);
				pageLayout.removeCallbacks(hideVolumeTask);
				super.onClick(v);
				break;
			case R.id.page_titlebar:
				break;
			case R.id.page_btn_pause:
			case R.id.page_btn_stop:
			case R.id.page_btn_play:
				// All three playback buttons toggle the paused state with uiOnly false, so the
				// video view is paused, stopped, resumed or restarted.
				setPlaybackPaused((isPlaybackPaused ? false : true), false);
				break;
			case R.id.page_btn_volume:
				// The volume button shows the bar, keeps the level by passing -1 while setting the
				// ringer mode to normal, and hides the bar after ten seconds.
				pageLayout.removeCallbacks(showVolumeTask);
				pageLayout.post(showVolumeTask);
				setVolumeLevel(-1, AudioManager.RINGER_MODE_NORMAL);
				pageLayout.removeCallbacks(hideVolumeTask);
				pageLayout.postDelayed(hideVolumeTask, 10000);
				break;
			case R.id.page_btn_actionmenu:
				List<PopupButton> actions = buildActionMenu();
				// Before the menu opens, the current position is stored on the cursor for every
				// mode except live, so the player reopened by a menu action picks it up as a
				// one-shot attribute in handleIntent.
				if(mode != PlaybackType.tv_live && videoView != null)
					playbackContext.getAttributes().put("START_POSITION", videoView.getCurrentPosition());
				// the reopened player keeps the tracks of the kind not chosen.
				playbackContext.getAttributes().put("AUDIO_TRACK", videoView.getActiveTrack(TrackType.audio));
				playbackContext.getAttributes().put("SUB_TRACK", videoView.getActiveTrack(TrackType.subtitle));
				new ActionMenu(AndroidUtilities.getActivity(), playbackContext, actions).showAt(v);
				super.onClick(v);
				break;
			case R.id.page_btn_scale:
				toggleScreenMode();
				break;
			case R.id.page_volumebar_low:
				// The low and high ends set 0 with the vibrate ringer mode and 100 with normal,
				// then hide the bar at once.
				setVolumeLevel(0, AudioManager.RINGER_MODE_VIBRATE);
				pageLayout.removeCallbacks(hideVolumeTask);
				pageLayout.post(hideVolumeTask);
				break;
			case R.id.page_volumebar_high:
				setVolumeLevel(100, AudioManager.RINGER_MODE_NORMAL);
				pageLayout.removeCallbacks(hideVolumeTask);
				pageLayout.post(hideVolumeTask);
				break;
			default:
				super.onClick(v);
				break;
		}
	}

	/**
	 * Returns the audio tracks in the stream as well as the options
	 * for turning subtitles on or off.
	 */
	private List<PopupButton> buildActionMenu()
	{
		List<PopupButton> actions = new ArrayList<PopupButton>();
		if(videoView != null)
		{
			// show the languages in the user's language.
			String length = UserSession.getInstance().getCustomer().getLanguage();
			Locale country = new Locale(length, getResources().getConfiguration().locale.getCountry(), "Latn");
			List<Track> tracks = videoView.getAudioTracks(true);
			for(int i = 0; i < tracks.size(); ++i)
        	{
				String resolvedLanguage = tracks.get(i).getLanguage();
				String language = new Locale(resolvedLanguage).getDisplayLanguage(country);
				if(resolvedLanguage.equals(language))
					language = tracks.get(i).getLanguage();
				if(resolvedLanguage.equals("org"))
					language = LanguageUtils.lookupLanguageName(resolvedLanguage, length);
				// Audio buttons carry the id "AUD_" plus the track language and are selected when
				// that language is the active audio track; each button's action opens the player
				// again in the same section.
				PopupButton button = new PopupButton(tracks.get(i).getLanguage(), tracks.get(i).getLanguage(),
					Application.getString(TextKey.playerAudio)+": "+language, "AUD_"+tracks.get(i).getLanguage());
				button.setSelected(tracks.get(i).getLanguage().equals(videoView.getActiveTrack(TrackType.audio)));
				Action action = new Action("OpenPlayer", null, ActionType.OPENITEM, true);
				action.setScreen(playbackContext.getSection());
				button.setAction(action);
		    	actions.add(button);
        	}

        	tracks = videoView.getSubtitleTracks();
        	for(int i = 0; i < tracks.size(); ++i)
        	{
				String resolvedLanguage = tracks.get(i).getLanguage();
				String language = new Locale(resolvedLanguage).getDisplayLanguage(country);
				if(resolvedLanguage.equals(language))
					language = tracks.get(i).getLanguage();
				if(resolvedLanguage.equals("org"))
					language = LanguageUtils.lookupLanguageName(resolvedLanguage, length);
        		PopupButton button = new PopupButton(tracks.get(i).getLanguage(), tracks.get(i).getLanguage(),
					Application.getString(TextKey.playerSubtitles)+": "+language, "SUB_"+tracks.get(i).getLanguage());
        		button.setSelected(tracks.get(i).getLanguage().equals(videoView.getActiveTrack(TrackType.subtitle)));
				Action action = new Action("OpenPlayer", null, ActionType.OPENITEM, true);
				action.setScreen(playbackContext.getSection());
				button.setAction(action);
        		actions.add(button);
        	}
        	// The extra "NoneSub" button, with id "SUB_", appears only when subtitle tracks exist
        	// and is selected when the active subtitle track is null or empty.
        	if(tracks.size() > 0)
        	{
        		PopupButton button = new PopupButton("NoneSub", "NoneSub",
					Application.getString(TextKey.playerSubtitles)+": "+Application.getString(TextKey.playerNoSubtitle), "SUB_");
        		button.setSelected(videoView.getActiveTrack(TrackType.subtitle) == null || "".equals(videoView.getActiveTrack(TrackType.subtitle)));
				Action action = new Action("OpenPlayer", null, ActionType.OPENITEM, true);
				action.setScreen(playbackContext.getSection());
				button.setAction(action);
				actions.add(button);
        	}
		}
		return actions;
	}

	/**
	 * Resets the timeout before the controls disappear while the user
	 * is touching the screen.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// While the volume bar is hidden, each touch pushes the controls' hide timeout back to
		// five seconds from now; with the bar open the existing schedule stands.
		if(!(volumeBar.getVisibility() == View.VISIBLE))
		{
			pageLayout.removeCallbacks(hideControlsTask);
			pageLayout.postDelayed(hideControlsTask, 5000);
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Swipes reach the gesture detector only when the base activity did not consume the event.
		boolean result = super.onTouchEvent(event);
		if(!result)
		{
			result = gestureDetector.onTouchEvent(event);
		}
		return result;
	}

	// ************************************************** PLAYBACK ******************************************************************************
	private GestureDetector.OnGestureListener gestureListener = new PlayerGestureListener(this);

	/**
	 * Screenmode can be either vertical or horizontal.
	 */
	private Orientation screenMode = Orientation.horizontal;

	/**
	 * The onscreen value for the volume and the ringer mode.
	 */
	private int volumeLevel = -1, ringerMode = -1;

	/**
	 * Mirrors the last mute state pushed to the music stream; setMuted acts only when it changes.
	 */
	boolean muted = false;

	private PowerManager.WakeLock wakeLock = null, cpuWakeLock = null;

	long lastSaveTime = -1;

	long lastRightsCheck = -1, lastSystemUiChange = -1;

    /**
     * stopPlayback cancels this task before each stop.
     */
    Runnable stopTask = new PlayerPeriodicCheck(this);

    /**
     * wasPaused is set by onPause and cleared by onNewIntent or by setPlaybackPaused on resume,
     * where it makes resuming rerun the start-up flow.
     */
    boolean itemLazyLoaded = true, wasPaused = false;

    MessageDialog pendingDialogUnused = null;

    /**
     * Posted and cancelled on pageLayout: hideVolumeTask after volume actions and on resume,
     * showVolumeTask from the volume button, hideControlsTask five seconds after touches, resume
     * or refresh, and updateProgressTask on resume and refresh.
     */
    Runnable hideVolumeTask = new HideControlsRunnable(this);
    Runnable showVolumeTask = new ShowControlsRunnable(this);
    Runnable hideControlsTask = new ReshowOverlayRunnable(this);
    Runnable updateProgressTask = new ShowOverlayRunnable(this);
    Runnable overlayTask = new ScheduleUpdateRunnable(this);

    /**
     * True on a first resume and after onPause, false when resuming from a pause.
     */
    boolean inactive = false;

	/**
	 * Toggles the scaling of the video between horizontal and vertical.
	 */
	final void toggleScreenMode()
	{
		// The field and the video view's scaling flip together, and the scale button shows the
		// image for the new mode.
		if(screenMode == Orientation.vertical)
			screenMode = Orientation.horizontal;
		else if(screenMode == Orientation.horizontal)
			screenMode = Orientation.vertical;
		videoView.toggleScaling();
		scaleButton.setImageResource(screenMode == Orientation.horizontal ? R.drawable.btn_player_screen_horizontal_sel
			: R.drawable.btn_player_screen_vertical_sel);
	}

	/**
	 * Pauses or resumes playback and updates the playback buttons.
	 *
	 * @param paused whether the playback is paused.
	 * @param uiOnly true to only update the buttons without touching the playback.
	 */
	private void setPlaybackPaused(boolean paused, boolean uiOnly)
	{
		// A GONE pause button (live and radio) means pausing stops the stream and unpausing starts
		// getStreamUrl afresh, instead of pause and resume.
		isPlaybackPaused = paused;
		if(paused)
		{
			if(!uiOnly)
			{
				if(pauseButton.getVisibility() != View.GONE)
					videoView.pause();
				else
					videoView.stop();
			}
			// Buttons that handleIntent hid for this mode stay GONE; only the shown ones switch
			// between VISIBLE and INVISIBLE, so they keep their space in the layout.
			if(playButton.getVisibility() != View.GONE)
				playButton.setVisibility(View.VISIBLE);
			if(pauseButton.getVisibility() != View.GONE)
				pauseButton.setVisibility(View.INVISIBLE);
			if(stopButton.getVisibility() != View.GONE)
				stopButton.setVisibility(View.INVISIBLE);
		}
		else
		{
			if(!uiOnly)
			{
				// After the activity was paused, resuming reruns the whole start-up flow through
				// showExitDialog instead of resuming the video, and wasPaused is cleared.
				if(wasPaused)
				{
					showExitDialog();
					wasPaused = false;
				}
				else if(pauseButton.getVisibility() != View.GONE)
					videoView.resume();
				else
					videoView.start(getStreamUrl(), mode);
			}
			if(playButton.getVisibility() != View.GONE)
				playButton.setVisibility(View.INVISIBLE);
			if(pauseButton.getVisibility() != View.GONE)
				pauseButton.setVisibility(View.VISIBLE);
			if(stopButton.getVisibility() != View.GONE)
				stopButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Syncs the volume shown in the player with the system volume.
	 */
    final void syncVolumeFromSystem()
    {
    	// the volume keys control the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		AudioManager manager = (AudioManager)getSystemService(AUDIO_SERVICE);
		int max = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int current = manager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Converts the music stream's index to 0-100 with integer division, e.g. 7 of 15 gives 46,
		// and passes the system ringer mode along.
		setVolumeLevel(current * 100 / max, manager.getRingerMode());
    }

    void setVolumeLevel(int volume)
    {
    	// A ringer mode of -1 leaves the system ringer untouched in applySystemVolume.
    	setVolumeLevel(volume, -1);
    }

    private void setVolumeLevel(int volume, int ringerMode)
    {
    	// Nothing happens when neither value changed; a volume of -1 updates only the ringer mode
    	// and keeps the stored level.
    	if(this.volumeLevel != volume || this.ringerMode != ringerMode)
		{
			this.ringerMode = ringerMode;
			if(volume != -1)
				this.volumeLevel = volume;
			applySystemVolume(ringerMode);

			// change the volume bar image
    		ImageView volumeImage  = (ImageView)findViewById(R.id.page_btn_volume);

			// Icon bands are 0, 1-24, 25-49, 50-74 and 75 upward, so 60 picks the 50-74 image.
			if(volumeLevel == 0)
			{
				volumeImage.setImageDrawable(getResources().getDrawable(R.drawable.btn_player_volume_0_sel));
			}
			if(volumeLevel > 0 && volumeLevel <= 24)
			{
				volumeImage.setImageDrawable(getResources().getDrawable(R.drawable.btn_player_volume_1_24_sel));
			}
			if(volumeLevel >= 25 && volumeLevel <= 49)
			{
				volumeImage.setImageDrawable(getResources().getDrawable(R.drawable.btn_player_volume_25_49_sel));
			}
			if(volumeLevel >= 50 && volumeLevel <= 74)
			{
				volumeImage.setImageDrawable(getResources().getDrawable(R.drawable.btn_player_volume_50_74_sel));
			}
			if(volumeLevel >= 75)
			{
				volumeImage.setImageDrawable(getResources().getDrawable(R.drawable.btn_player_volume_75_100_sel));
			}
			// The vertical bar works in hundredths of a percent, so a level of 60 is sent as 6000.
			volumeSeekBar.setVolume(volumeLevel*100);

		}
    }

    /**
     * Syncs the application mute to system mute.
     *
     * @param muted whether the player should be muted or unmuted.
     */
    void setMuted(boolean muted)
    {
	   	if(this.muted != muted)
	   	{
	   		this.muted = muted;
	   		// Passing -1 leaves the ringer mode alone; runPendingChecks then posts a view update
	   		// if the flow has reached the parental check.
	   		applySystemVolume(-1);
	   		runPendingChecks();
	   	}
    }

    /**
     * Applies the volume level, the ringer mode (unless -1) and the mute state to the system.
     */
    private void applySystemVolume(int ringerMode)
    {
		AudioManager manager = (AudioManager)getSystemService(AUDIO_SERVICE);
		// Scales the level back to the stream's range with integer division, e.g. 46 with a
		// maximum of 15 sets index 6; the mute flag is reapplied on every call.
		manager.setStreamVolume(AudioManager.STREAM_MUSIC,
			manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * volumeLevel / 100, 0);
		if(ringerMode != -1)
			manager.setRingerMode(ringerMode);
		manager.setStreamMute(AudioManager.STREAM_MUSIC, muted);
    }

	final void runPendingChecks()
	{
		// Before the flow reaches parentalRatingCheck nothing is posted; from that step on, or any
		// later one in the step order, a VisibilityUpdater runs on the UI thread.
		if(state.ordinal() >= PlayerStep.parentalRatingCheck.ordinal())
			runOnUiThread(new VisibilityUpdater(this));
	}

	/**
	 * Shows the action menu button only if there are tracks to choose from.
	 */
	protected final void updateActionMenuVisibility()
	{
		// Checked only while the playback bar shows; the button appears when getAudioTracks(false)
		// or getSubtitleTracks returns any track.
		if(playbackBar.getVisibility() == View.VISIBLE)
		{
			if(videoView != null && (videoView.getAudioTracks(false).size() > 0 ||
				videoView.getSubtitleTracks().size() > 0))
				((ImageView)findViewById(R.id.page_btn_actionmenu)).setVisibility(View.VISIBLE);
			else
				((ImageView)findViewById(R.id.page_btn_actionmenu)).setVisibility(View.GONE);
		}
	}

	/**
	 * Scales the seekbar.
	 */
	protected final boolean updateProgressBar()
	{
		if(playbackBar.getVisibility() == View.VISIBLE)
		{
			// A zero start from the video view returns false while it is loading; every other path
			// returns true, including a zero-length span.
			if(videoView.getStart() == 0)
				return false; // still loading the video

			ViewMode style = ViewMode.normal;
			long max = 0, now = 0, start = 0, end = 0;
			boolean useThumb = false;

			// Each mode fills start, max as span end, now as left marker, end as right marker, and
			// the playback time, all in ms; for recordings in progress, catch-up and restart the
			// time is start plus the player position, at least 1 ms, falling back to startPosition
			// until the player reports progress.
			switch(mode)
			{
				case radio:
					break;
				case recording:
					Recording selected = (Recording)getCurrentItem();
					if(selected.getState() == RecordingState.inprogress)
					{
						start = selected.getProgram().getStartTime() * 1000L;
						max = selected.getProgram().getEndTime() * 1000L;
						end = System.currentTimeMillis();
						style = ViewMode.playback;
						if(videoView.getCurrentPosition() > 0)
						{
							// Once the player reports a position, startPosition is zeroed so it no
							// longer stands in for it.
							playbackStartTime = start + Math.max(1, videoView.getCurrentPosition());
							startPosition = 0;
						}
						else
							playbackStartTime = start + Math.max(1, startPosition);
						now = start;
						useThumb = true;
					}
					else // completed; act VOD.
					{
						if(videoView.getCurrentPosition() > 0)
						{
							playbackStartTime = videoView.getCurrentPosition();
							startPosition = 0;
						}
						else
							playbackStartTime = startPosition;
						end = videoView.getDuration();
						max = end;
						style = ViewMode.playback;
						useThumb = true;
					}
					((TextView)findViewById(R.id.time_passed)).setText(formatTime((int)((playbackStartTime-start)/1000)));
					((TextView)findViewById(R.id.time_remaining)).setText("-"+formatTime((int)((max-playbackStartTime)/1000)));
					break;
				case vod:
					if(videoView.getCurrentPosition() > 0)
					{
						playbackStartTime = videoView.getCurrentPosition();
						startPosition = 0;
					}
					else
						playbackStartTime = startPosition;
					// The duration is both the span end and the right marker; the texts below show
					// elapsed and remaining whole seconds via formatTime, e.g. 90 s into 600 s
					// shows 00:01:30 and -00:08:30.
					end = videoView.getDuration();
					max = end;
					style = ViewMode.playback;
					useThumb = true;
					((TextView)findViewById(R.id.time_passed)).setText(formatTime((int)(playbackStartTime/1000)));
					((TextView)findViewById(R.id.time_remaining)).setText("-"+formatTime((int)((end-playbackStartTime)/1000)));
					break;
				case tv_catchup:
					Event event = getCurrentEventInfo();
					if(event != null)
					{
						start = event.getStartTime()*1000L;
						end = event.getEndTime()*1000L;
						max = end;
						if(videoView.getCurrentPosition() > 0)
						{
							playbackStartTime = start + Math.max(1, videoView.getCurrentPosition());
							startPosition = 0;
						}
						else
							playbackStartTime = start + Math.max(1, startPosition);
						now = start;
						style = ViewMode.catchup;
						useThumb = true;
					}
					break;
				case tv_live:
					event = getCurrentEventInfo();
					Channel channel = getChannel();
					if(event != null)
					{
						// The live time is the video view's stream start plus its position; the
						// thumb and the catch-up style appear only when the event is available on
						// the channel.
						playbackStartTime = videoView.getStart() + videoView.getCurrentPosition();
						start = event.getStartTime()*1000L;
						max = event.getEndTime()*1000L;
						now = start;
						end = System.currentTimeMillis();
						if(event.isAvailableOn(channel))
						{
							useThumb = true;
							style = ViewMode.catchup;
						}
						else
						{
							useThumb = false;
							style = ViewMode.normal;
						}
					}
					break;
				case tv_restart:
					event = getCurrentEventInfo();
					if(event != null)
					{
						start = event.getStartTime()*1000L;
						end = event.getEndTime()*1000L;
						max = end;
						if(videoView.getCurrentPosition() > 0)
						{
							playbackStartTime = start + Math.max(1, videoView.getCurrentPosition());
							startPosition = 0;
						}
						else
							playbackStartTime = start + Math.max(1, startPosition);
						end = System.currentTimeMillis();
						now = start;
						useThumb = true;
						style = ViewMode.catchup;
					}
					break;
			}

			// max becomes the span length, and each marker is scaled to 0-10000 of it: VOD 600,000
			// ms long at 150,000 ms gives elapsed 2500, begin 0 and finish 10000.
			max -= start;

			// A zero span, as for radio where nothing is filled in, returns before any division by
			// zero.
			if(max == 0)
				return true;

			int elapsed = (int)(((playbackStartTime-start)*10000)/max);
			int begin = (int)(((now-start)*10000)/max);
			int finish = (int)(((end-start)*10000)/max);

			playbackSeekBar.setValues(begin, finish, elapsed, useThumb, style);
		}
		return true;
	}

	/**
	 * Updates the texts in the title bar for the current item.
	 */
	protected final void updateInfoText()
	{
		// Refreshes only while the title bar is visible and the activity is not finishing.
		if(!isFinishing() && titleBar.getVisibility() == View.VISIBLE)
		{
			switch(mode)
			{
					case radio:
						((TextView)findViewById(R.id.page_eventinfo_line1)).setText(playbackContext.getRootNode().getTitle());
						((TextView)findViewById(R.id.page_channel_name)).setText(getChannel().getTitle());

						ImageView logo = (ImageView)findViewById(R.id.page_radioview_logo);
						ImageUrl url = getChannel().getImageUrl(null, -1, -1);
						// The logo is reloaded only when its URL differs from the one stored as
						// the view's tag; spaces become %20 before the image loader fetches it.
						if(url != null && !url.equals(logo.getTag()))
						{
							url.url = url.url.replaceAll(" ", "%20");
							DisplayImageOptions options = AndroidUtilities.buildImageOptions(true, url.cacheable, 1).build();
							ImageLoader.getInstance().displayImage(url.url, logo, options);
							logo.setTag(url);
						}

						TextView flip = ((TextView)findViewById(R.id.page_radioview_now_next));

						Event[] nowNext = getRadioEvents(getChannel());
						Event current = nowNext[0], next = nowNext[1];

						// When a text lookup returns null, the words Now and Next are used
						// instead.
						String radioNow = Application.getString(TextKey.dateTimeRadioNow);
						if(radioNow == null)
							radioNow = "Now";

						String radioNext = Application.getString(TextKey.dateTimeRadioNext);
						if(radioNext == null)
							radioNext = "Next";
						// Each block is empty when its event is missing, so a channel with no
						// guide data shows nothing; times read as "hour // long date", with a
						// blank line after the now block.
						SpannableString nowName = new SpannableString
							(current != null ? radioNow.toUpperCase()+"\n" : "");
						SpannableString nowText = new SpannableString
							(current != null ? current.getTitle()+"\n" : "");

						String nowTimes = "";

						if (current != null)
						{
							DateFormatStyle styleDay = DateFormatStyle.fLong;
							DateFormatStyle styleTime = DateFormatStyle.fHour;

							String strDate = TimeFormatter.format(current.getStartDate(),
									styleDay);
							String strTime = TimeFormatter.format(current.getStartDate(),
									styleTime);

							nowTimes = strTime + " // " + strDate + "\n\n";
						}

						SpannableString nowTimer = new SpannableString(nowTimes);

						SpannableString nextName = new SpannableString
							(next != null ? radioNext.toUpperCase()+"\n" : "");
						SpannableString nextText = new SpannableString
							(next != null ? next.getTitle()+"\n" : "");

						String nextTimes = "";

						if (next != null) {
							DateFormatStyle styleDay = DateFormatStyle.fLong;
							DateFormatStyle styleTime = DateFormatStyle.fHour;

							String strDate = TimeFormatter.format(next.getStartDate(),
									styleDay);
							String strTime = TimeFormatter.format(next.getStartDate(),
									styleTime);

							nextTimes = strTime + " // " + strDate + "\n";
						}

						SpannableString nextTimer = new SpannableString(
								nextTimes);

						// Headings use the red bold style, titles bold white and times normal
						// white, each span covering its whole block.
						nowName.setSpan(new ZWTextAppearanceSpan(this, R.style.s22_bold_red), 0, nowName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						nowText.setSpan(new ZWTextAppearanceSpan(this, R.style.s16_bold_white), 0, nowText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						nowTimer.setSpan(new ZWTextAppearanceSpan(this, R.style.s16_normal_white), 0, nowTimer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						nextName.setSpan(new ZWTextAppearanceSpan(this, R.style.s22_bold_red), 0, nextName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						nextText.setSpan(new ZWTextAppearanceSpan(this, R.style.s16_bold_white), 0, nextText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						nextTimer.setSpan(new ZWTextAppearanceSpan(this, R.style.s16_normal_white), 0, nextTimer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						flip.setText(TextUtils.concat(nowName, nowText, nowTimer, nextName, nextText, nextTimer));
						break;

					case tv_live:
					case tv_catchup:
                    case tv_restart:
						// show the current event and channel.
						Catalog channel = getChannel();
						Event event = getCurrentEventInfo();
						if(event != null)
						{
							TextView eventinfo_line1 = ((TextView)findViewById(R.id.page_eventinfo_line1));
							TextView eventinfo_line2 = ((TextView)findViewById(R.id.page_eventinfo_line2));

		                    // The first info line reads "event @ channel" and the second
		                    // "(HH:MM-HH:MM day)"; with no matching event both keep their previous
		                    // text.
		                    eventinfo_line1.setText(event.getTitle()+" @ "+channel.getTitle());

							eventinfo_line2.setText("("+event.getStartDate().format("%H:%M")+"-"+event.getEndDate().format("%H:%M")+" "+
								TimeFormatter.format(event.getStartDate(), DateFormatStyle.fShortDay)+")");
						}

						// show the recording state if nPVR is available.
						boolean bNPVR = HandlerRegistry.getInstance().getLicensingHandlers()[0]
							.isEntitled(FeatureType.fNPVR) == EntitlementResult.ok;
						// The recording icon shows only when the first licensing handler grants
						// the nPVR feature and the first recording handler has an in-progress
						// recording for the event; otherwise the dummy image replaces it.
						RecordingManager[] sources = HandlerRegistry.getInstance().getRecordingHandlers();
						if(bNPVR && sources != null && sources.length > 0)
						{
							Recording recording = sources[0].getRecording(event);
							if(recording != null)
							{
								switch(recording.getState())
								{
									case inprogress:
										iconView.setImageResource(R.drawable.icon_info_npvr_rec_ongoing);
										break;
									default:
										iconView.setImageResource(R.drawable.dummy);
									break;
								}

							}
							else
								iconView.setImageResource(R.drawable.dummy);
						}
						else
							iconView.setImageResource(R.drawable.dummy);
						break;
					case vod:
						Asset asset = (Asset)playbackContext.getLeafNode();
						TextView line1 = ((TextView)findViewById(R.id.page_eventinfo_line1));
                    	TextView line2 = ((TextView)findViewById(R.id.page_eventinfo_line2));
                    	line1.setText(asset.getTitle());
                    	// getSequence is divided by 60 as whole minutes, so 5400 shows 90 followed
                    	// by the minutes text.
                    	line2.setText("("+asset.getSequence()/60+" "+Application.getString(TextKey.detailMinutes)+")");
						break;
					case recording:
						Event event2 = getEvent();
						TextView line1_recording =  ((TextView)findViewById(R.id.page_eventinfo_line1));
		                TextView line2_recording = ((TextView)findViewById(R.id.page_eventinfo_line2));
		                line1_recording.setText(event2.getTitle());
		                // Reads as duration in minutes, start and end times and the short day,
		                // e.g. "(45min / 20:00-20:45 / day)".
		                line2_recording.setText("("+event2.getDuration()/60+"min / "+event2.getStartDate().format("%H:%M")+"-"+event2.getEndDate().format("%H:%M")+" / "+TimeFormatter.format(event2.getStartDate(), DateFormatStyle.fShortDay)+")");

		                Recording recording = (Recording)getCurrentItem();
						if(recording != null)
						{
							switch(recording.getState())
							{
								case inprogress:
									iconView.setImageResource(R.drawable.icon_info_npvr_rec_ongoing);
									break;
								case completed:
									iconView.setImageResource(R.drawable.icon_info_npvr_rec_succes);
									break;
								default:
								break;
							}

						}
						break;
			}
		}
	}

	protected final void updateSubtitleView(boolean set)
	{
		TextView subtitleText = ((TextView)findViewById(R.id.page_info_subtitle));
		LinearLayout subtitleBackground = ((LinearLayout)findViewById(R.id.page_info_subtitle_background));

		// With set true and a video view present, the current subtitle text shows along with its
		// background; otherwise both are hidden.
		if(videoView != null && set)
		{
			subtitleText.setText(videoView.getSubtitleText());
			if(subtitleText.getVisibility() != View.VISIBLE)
			{
				subtitleText.setVisibility(View.VISIBLE);
				subtitleBackground.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			subtitleText.setVisibility(View.GONE);
			subtitleBackground.setVisibility(View.GONE);
		}
	}

	private static String formatTime(int time)
	{
		// Splits seconds into zero-padded hours, minutes and seconds, so 3725 gives 01:02:05;
		// hours above 99 simply widen the first field.
		int hours = time / 3600;
		int minutes = (time / 60) % 60;
		int seconds = time % 60;

		String ret = "";
		ret += (hours < 10 ? ("0"+hours+":") : hours+":");
		ret += (minutes < 10 ? ("0"+minutes+":") : minutes+":");
		ret += (seconds < 10 ? ("0"+seconds) : ""+seconds);

		return ret;
	}

	final Entity getCurrentItem()
	{
		Entity selectedItem = null;
		// Live and radio give the channel, VOD and recordings the leaf, catch-up and restart the
		// ChannelEvent at the playback time; any other mode gives null.
		switch(mode)
		{
			case radio:
			case tv_live:
				selectedItem = getChannel();
				break;
			case vod:
			case recording:
				selectedItem = playbackContext.getLeafNode();
				break;
            case tv_restart:
			case tv_catchup:
				selectedItem = getCurrentEventInfo();
			default:
				break;
		}
		return selectedItem;
	}

	/**
	 * Keeps the onscreen volume in sync when the volume keys are pressed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Both volume keys resync the on-screen bar from the system, and the key is then still
		// passed to the base class.
		if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
			syncVolumeFromSystem();
		else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP)
			syncVolumeFromSystem();
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Posted five seconds after completion when the cursor is not dirty, and cancelled in
	 * onDestroy.
	 */
	Runnable reconnectTask = new BackPressRunnable(this);

	@Override
	public void onRooted()
	{
		runOnUiThread(new RootedWarningRunnable(this));
	}

	@Override
	public void onBitrateChanged(int bitrate)
	{
		updateBitrate(bitrate);
	}

	/**
	 * Shows the bitrate if enabled.
	 * @param bitrate	bits per second
	 */
	private void updateBitrate(int bitrate)
	{
		// The text's visibility follows the bitrate setting on every call, even when the value is
		// cleared.
		bitrateText.setVisibility(showBitrate ? View.VISIBLE : View.GONE);

		//format the bitrate string based on size
		if (bitrate > 0)
		{
			// Divides by 1024 twice; above 1 Mbps one decimal is shown, otherwise whole kbps:
			// 2,500,000 gives 2.4 Mbps, 500,000 gives 488 kbps, and exactly 1,048,576 gives 1024
			// kbps.
			float kBitrate = bitrate / 1024.0f;
			float mBitrate = kBitrate / 1024.0f;
			String val = "";
			if (mBitrate > 1.0)
				val = new DecimalFormat("##.0").format(mBitrate) + " Mbps";
			else
				val = new DecimalFormat("###").format(kBitrate) + " kbps";

			bitrateText.setText(Application.getString
				(TextKey.playerBitrate) + ": " + val);
		}
		else
		{
			bitrateText.setText("");
		}
	}

	/**
	 * Returns the error message for an error of the player.
	 */
	static SystemMessage getErrorMessage(int what, int extra)
	{
		int code = -1;
		// Codes inside the range 0x8504xxxx are mapped to an offset from the constant and looked up
		// as "vmx:android_<offset>". For example, the constant plus 5 gives "vmx:android_5". Any
		// other value leaves code at -1, which selects the generic key below.
		if((extra & 0xFFFF0000) == -2063335424)
			code = extra - -2063335424;
		// 8001 maps to 47 directly; 8001 cannot pass the masked test above, so the two rules never
		// overlap.
		if(extra == 8001)
			code = 47;
		SystemMessage message;
		// Otherwise the key is built from both values in lower-case hex, negatives in two's
		// complement, so what 1 with extra -38 gives "player:android_1_ffffffda".
		if(code >= 0)
			message = UserSession.getInstance().getCustomer().getSystemMessage("vmx:android_" + code);
		else
			message = UserSession.getInstance().getCustomer().getSystemMessage(
				"player:android_" + Integer.toHexString(what) + "_" + Integer.toHexString(extra));
		return message;
	}

	@Override
	public boolean onError(int what, int extra)
	{
		// Returns true only when a dialog was queued; while finishing it returns false and shows
		// nothing.
		if(!isFinishing())
		{
			runOnUiThread(new ShowEventDialogRunnable(this, what, extra));
			return true;
		}
		return false;
	}

	@Override
	public void onInfo(int code, boolean completed)
	{
		if(!isFinishing())
			runOnUiThread(new SetVisibilityRunnable(this, completed));
	}

	@Override
	public void onCompletion()
	{
		// Clearing trackProgress makes the next bookmark save send -1.
		trackProgress = false;

		// when playing all items of a list, continue with the next asset.
		if(playbackContext.getSelectedItem() != null &&
			ActionType.PLAYALL == playbackContext.getSelectedItem().getActionType()
			&& playbackContext.getCurrentNode().hasChildren())
		{
            // Walks forward from the current index, swapping the leaf for each later sibling until
            // one is an Asset; with none it ends on the last child, and at the last index the leaf
            // is unchanged. At index 2 of 5, with child 3 a catalog and child 4 an asset, the leaf
            // becomes 4.
            int index = playbackContext.getCurrentIndex(), i = index;
            int size = playbackContext.getCurrentNode().loadChildren().size();
            while(++i < size)
            {
            	playbackContext.pop();
            	playbackContext.push(i);
                if(i >= size || playbackContext.getLeafNode() instanceof Asset)
            		break;
            }
			new Action(playbackContext.getSelectedItem())
				.execute(playbackContext, new Trigger(TriggerType.content, playbackContext.getLeafNode()), null);
		}
		else if(!playbackContext.isDirty())
		{
			// For a cursor that is not dirty, reconnectTask runs on uiHandler after five seconds.
			uiHandler.postDelayed(reconnectTask, 5000);
		}
	}

	/**
	 * Returns whether a network change should be handled.
	 */
	boolean detectNetworkChange(NetworkInfo info)
	{
		boolean changed = false;
		// Nothing counts while the Wi-Fi dialog is showing, for null info or for DISCONNECTED; the
		// first event only seeds the static lastNetworkType, so it reports no type change.
		if((wifiDialog == null || !wifiDialog.isShowing()) && info != null
			&& info.getDetailedState() != NetworkInfo.DetailedState.DISCONNECTED)
		{
			if(lastNetworkType == -1)
				lastNetworkType = info.getType();
			changed = lastNetworkType != info.getType();
			if(info.getType() == ConnectivityManager.TYPE_MOBILE)
			{
				TelephonyManager telephony = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
				// On mobile, a non-empty operator code that differs from the first one seen counts
				// as a change, while a CDMA phone counts every mobile event as a change.
				if(telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA)
				{
					if(telephony.getNetworkOperator() != null && telephony.getNetworkOperator().length() > 0)
					{
						if(lastOperatorName == null)
							lastOperatorName = telephony.getNetworkOperator();
						if(!lastOperatorName.equals(telephony.getNetworkOperator()))
							changed = true;
					}
				}
				else
					changed = true;
			}
			if(info.getType() == ConnectivityManager.TYPE_WIFI)
			{
				WifiManager wifi = (WifiManager)getSystemService(WIFI_SERVICE);
				// The SSID is compared with the first one seen; the static stored SSID and
				// operator are set once and not updated here.
				if(lastWifiSsid == null)
					lastWifiSsid = wifi.getConnectionInfo().getSSID();
				if(wifi.getConnectionInfo().getSSID() != null
					&& !lastWifiSsid.equals(wifi.getConnectionInfo().getSSID()))
					changed = true;
			}
			// The type is stored for the next event whether or not a change was found.
			lastNetworkType = info.getType();
		}
		return changed;
	}

	private boolean isDeviceLocked()
	{
		// Returns true while the keyguard restricts input.
		PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);
		boolean isScreenOn = powerManager.isScreenOn();
		KeyguardManager kgMgr = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
		boolean restrictedMode = kgMgr.inKeyguardRestrictedInputMode();
		return restrictedMode;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// Gaining focus starts the flow only from init, so a flow already under way is not
		// restarted.
		if(hasFocus && !isDeviceLocked() && !seeking && state == PlayerStep.init)
			showExitDialog();
	}

	@Override
	public boolean onNotification(Notification notification)
	{
		super.onNotification(notification);
		// Notifications arriving before a cursor with a root exists are ignored; a matching
		// content change queues a RefreshRunnable, and the method returns false in every case.
		if(notification.getType() == NotificationType.NTF_CONTENT_CHANGED)
		{
			// check whether we're still dealing with the same content set.
			if(playbackContext == null || playbackContext.getRootNode() == null)
				return false;
			ContentChangedNotification nf = (ContentChangedNotification)notification;
			if(playbackContext.getRootNode().matchesContent(nf))
				runOnUiThread(new RefreshRunnable(this));
		}
		return false;
	}

	@Override
	public void onMessage(TwinTVVideoViewListener.Level level, String message)
	{
		// Every message level is shown the same way, as an error dialog with the message text.
		runOnUiThread(new ErrorDialogRunnable(this, message));
    }

	/**
	 * Intercepts the user navigating back from the player.
	 */
	@Override
	public final void onTriggeredBack(Trigger intent)
	{
		// The exit warning is enabled only for clean cursors during the base back handling, then
		// set the other way round afterwards.
		setExitWarningEnabled(!playbackContext.isDirty());
		super.onTriggeredBack(intent);
		setExitWarningEnabled(playbackContext.isDirty());
	}

	@Override
	public void onVideoSizeChanged()
	{
	}

	/**
	 * Returns the value of a template variable.
	 */
	@Override
	public final String resolve(String component)
	{
		// Unknown names resolve to the empty string. PRODUCTIDS lists the ids of an asset's linked
		// products or a channel's products, each followed by "|", e.g. "p1|p2|"; other leaves give
		// an empty string.
		String value = "";
		if("CONTENTREADKEY".equals(component))
        	value = Settings2.getConfigValue("iview.im_readkey", "");

		else if("DEVICEID".equals(component))
	        value = TwinTVVideoView.getUniqueIdentifier(AndroidUtilities.getActivity());
		else if("DEVICEIPADDRESS".equals(component))
	        value = IViewHandler.getInstance().getIpAddress();
		else if("DEVICECONNECTIONTYPE".equals(component))
	        value = AndroidUtilities.isWifiConnected() ? "WiFi" : "Mobile";
		else if("PRODUCTIDS".equals(component))
		{
			List<ProductCatalog> packs = null;
			Entity entity = playbackContext.getLeafNode();
			if(entity instanceof Asset)
				packs = ((Asset)entity).getLinkedProducts();
			else if(entity instanceof Channel)
				packs = ((Channel)entity).getProducts();
			if(packs != null && packs.size() > 0)
			{
				StringBuilder builder = new StringBuilder();
				for(ProductCatalog pack : packs)
					builder.append(pack.getUniqueId()+"|");
				value = builder.toString();
			}
		}
		return value;
	}
}
