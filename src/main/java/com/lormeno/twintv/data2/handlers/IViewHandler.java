/*
 * Acts as the app's client for an operator middleware reached through HTTP query URLs. Most
 * requests are built from configured URL templates by getIMRootOperator and go through
 * sendRequest. sendRequest adds the platform session, parses the XML ClientResponseHolder into a
 * BookmarkResponse, and logs in again once when the session is reported invalid. On top of this
 * the class serves content lookups (dispatched by reflection in getItems), entitlement and geo
 * checks, household and device login, network recordings, analytics events, playback sessions,
 * bookmarks and subscriber messages. The constructor prepares settings; init2 is a separate later
 * step that registers for notifications and starts the recording and message timers. One
 * single-threaded scheduler runs every delayed task, and reset cancels them and shuts it down.
 */
package com.lormeno.twintv.data2.handlers;

import android.app.Activity;
import android.os.Build;
import android.text.format.Time;
import android.util.Log;
import android.util.Pair;

import com.lormeno.twintv.application.Splash;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.core.LanguageUtils;
import com.lormeno.twintv.data.core.Settings2;
import com.lormeno.twintv.data.entities.AlertLevel;
import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.ChannelItem;
import com.lormeno.twintv.data.entities.Community;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.ImageInfo;
import com.lormeno.twintv.data.entities.Placeholder;
import com.lormeno.twintv.data.entities.ScheduledItem;
import com.lormeno.twintv.data.entities.ScreenInfo;
import com.lormeno.twintv.data.entities.UserSession;
import com.lormeno.twintv.data2.async.LoggingQueue;
import com.lormeno.twintv.data2.contract.AccountManager;
import com.lormeno.twintv.data2.contract.AnalyticsLogger;
import com.lormeno.twintv.data2.contract.BookmarkStore;
import com.lormeno.twintv.data2.contract.ContentProvider;
import com.lormeno.twintv.data2.contract.EntitlementResult;
import com.lormeno.twintv.data2.contract.KeyValueStore;
import com.lormeno.twintv.data2.contract.LogUploader;
import com.lormeno.twintv.data2.contract.MessageStore;
import com.lormeno.twintv.data2.contract.PinType;
import com.lormeno.twintv.data2.contract.PlaybackManager;
import com.lormeno.twintv.data2.contract.RecordingManager;
import com.lormeno.twintv.data2.contract.ViewType;
import com.lormeno.twintv.data2.model.ApplicationSettings;
import com.lormeno.twintv.data2.model.ChannelEvent;
import com.lormeno.twintv.data2.model.ChannelNumber;
import com.lormeno.twintv.data2.model.ContentItem;
import com.lormeno.twintv.data2.model.Feature;
import com.lormeno.twintv.data2.model.FeatureType;
import com.lormeno.twintv.data2.model.ParentalControl;
import com.lormeno.twintv.data2.model.ProductCatalog;
import com.lormeno.twintv.data2.model.PurchaseType;
import com.lormeno.twintv.data2.model.Recording;
import com.lormeno.twintv.data2.model.RecordingState;
import com.lormeno.twintv.data2.model.Trigger;
import com.lormeno.twintv.data2.model.UntitledGroup;
import com.lormeno.twintv.data2.model.reference.ContentReference;
import com.lormeno.twintv.data2.notifications.ContentChangedNotification;
import com.lormeno.twintv.data2.notifications.ItemNotification;
import com.lormeno.twintv.data2.notifications.Notification;
import com.lormeno.twintv.data2.notifications.NotificationCenter;
import com.lormeno.twintv.data2.notifications.NotificationItemKey;
import com.lormeno.twintv.data2.notifications.NotificationListener;
import com.lormeno.twintv.data2.notifications.NotificationType;
import com.lormeno.twintv.ui.views.components.TwinTVVideoView;
import com.lormeno.twintv.ui2.dialog.MessageDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import junit.framework.Assert;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class IViewHandler implements NotificationListener, BookmarkStore, AccountManager, PlaybackManager, AnalyticsLogger, LogUploader, ContentProvider, MessageStore, RecordingManager {
	/**
	 * Subtracted from the server's session timeout so the keep-alive request goes out before the
	 * session lapses. With a 5 minute timeout the next keep-alive runs after 300000 - 10000 =
	 * 290000 ms.
	 */
	static int sessionMarginMs = 10000;
	/**
	 * Set from the device's "logging" attribute by parseLoggingSettings. When true,
	 * shouldLogAction logs every action without consulting the logging countdown.
	 */
	private boolean clientLoggingEnabled = false;
	/**
	 * Set by onNotification when channel content changes. While it is set, parseRecordings checks
	 * the times of planned and in-progress events against the current channel data.
	 */
	private boolean channelsChanged = false;
	private boolean fetchPending = false;
	/**
	 * Read from the customer settings in the constructor. It gates startTransaction and
	 * endTransaction.
	 */
	private boolean transactionsEnabled = true;
	/**
	 * Read from the customer settings in the constructor. When false, getCommunities caches an
	 * empty list and resolveGeoLicense answers ok without checking.
	 */
	boolean geoBlockingEnabled = true;
	/**
	 * Gates the server calls in getBookmark and setBookmark. It is also read from the customer
	 * settings in the constructor.
	 */
	private boolean bookmarksEnabled = true;
	/**
	 * Gates startPlayback and stopPlayback. When false no playback session id is ever obtained, so
	 * no keep-alive is scheduled.
	 */
	private boolean playbackSessionsEnabled = true;
	/**
	 * Master switch for shouldLogAction. When false no analytics event is queued.
	 */
	private boolean loggingEnabled = true;
	/**
	 * Comma-separated "validfeatures" config value. When present, isEntitled answers a FeatureType
	 * purely by whether its name is in this array.
	 */
	private String[] validFeatures;
	LicenseChecker licenseManager = null;
	BookmarkManager bookmarkManager = null;
	EntityStore messageStorage;
	/**
	 * Run by the scheduler after the customer's event polling interval; see
	 * scheduleClientLogCheck.
	 */
	Runnable logCheckTask = new ViewLoadRunnable(this);
	/**
	 * Lazily filled by getCommunities. Null means not fetched yet;
	 * refreshCurrentLocationCommunities sets it back to null to force a refetch.
	 */
	private List communities = null;
	/**
	 * Cached household regions. An empty list means not loaded, so getHouseholdRegions asks the
	 * household again on the next call.
	 */
	private List householdRegions;
	private String loggingRootUrl = null;
	private Object screenLock = new Object();
	private Object loggingLock = new Object();
	/**
	 * Client logging countdown in seconds. Zero means not yet determined, a positive value makes
	 * shouldClientLog return true, and a negative value makes it return false. saveLoggingTimes
	 * carries the value across runs.
	 */
	long loggingSeconds = 0;
	/**
	 * Shared formatter for every analytics timestamp. The constructor switches it to UTC.
	 */
	SimpleDateFormat timestampFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
	private Runnable screenCloseFlushTask2 = new ViewUpdateTask2(this);
	private Runnable playbackFlushRunnable = new ViewRefreshTask2(this);
	private Runnable playStartFlushRunnable = new ViewNotifyTask(this);
	/**
	 * Id of the open client transaction from startTransaction. -1 means none is open, and
	 * endTransaction sends nothing in that case.
	 */
	int transactionId = -1;
	Thread countDownThread;
	Runnable communityLoadTask = new EnableTask(this);
	Runnable recordingChangeTask = new ResetTask(this);
	Runnable hourlyCheckTask = new HourlyTask(this);
	Runnable recordingsSyncTask = new TenMinuteTask(this);
	Comparator recordingComparator = new ItemComparator(this);
	/**
	 * Sent as CONTENT_READ_KEY by findByKeyword and findKeywords instead of contentReadKey.
	 */
	private String searchReadKey = "YOUR_SEARCH_READ_KEY";
	private String loggingWriteKey;
	private String sessionId;
	private String deviceIdentifier;
	private String loggingModelRootInstance;
	String clientIpAddress2 = null;
	/**
	 * Last seen "hot.world" setting. refreshHotWorld compares against it to detect a change.
	 */
	String hotWorldValue = null;
	List cachedItems;
	/**
	 * Local copy of the server's recordings, guarded by recordingsLock and kept sorted with
	 * recordingComparator. Null until the first fetch stores a list.
	 */
	List recordings;
	Object recordingsLock = new Object();
	/**
	 * Server clock minus local clock in milliseconds, updated from each response's serverTime.
	 * Recording state checks add it to the local time.
	 */
	long serverTimeOffset = 0;
	/**
	 * Free recording quota in percent. -1 means unknown or failed to fetch.
	 */
	private int freeDiskSpacePercent = -1;
	private List loggingAlwaysActions;
	private ScheduledFuture channelsRefreshTask;
	ScheduledFuture catalogRefreshTask;
	private ScheduledFuture recordingChangeTimer;
	private ScheduledFuture refreshTask;
	ScheduledFuture authRefreshTask;
	ScheduledFuture playbackKeepAliveTask;
	private ScheduledFuture screenOpenFlushTask;
	private ScheduledFuture playbackFlushTask;
	private ScheduledFuture playStartFlushTask;
	ScheduledFuture messageRefreshTask;
	ScheduledExecutorService scheduler;
	/**
	 * Screen-view entry still open. logScreenClose moves it into previousOpen, and the PV event is
	 * built from previousOpen.
	 */
	ChannelEntry currentOpen;
	ChannelEntry previousOpen;
	/**
	 * Playback entry still open. logPlayStop moves it into previousPlayback when the play lasted
	 * more than 10 seconds.
	 */
	ItemEntry currentPlayback;
	ItemEntry previousPlayback;
	private ContentItem household;
	/**
	 * PIN known to the server. updateHousehold sends it as oldPinCode when replacing it.
	 */
	private String householdPinCode = null;
	List messages;
	/**
	 * The last emergency-level message found by fetchMessages, or null.
	 */
	ScheduledItem emergencyMessage = null;
	MessageDialog screenState = null;
	Comparator messageComparator = new EmergencyFirstComparator(this);
	private Object messagesLock = new Object();
	Runnable messagesInitTask = new MessageLoadTask(this);
	Runnable loadMessagesTask = new NextAssetTask(this);
	Runnable authenticateTask = new KeepAliveRunnable(this);
	String playbackSessionId = null;
	/**
	 * Replaced by the "timeOut" attribute in startPlayback. It sets the keep-alive interval
	 * together with sessionMarginMs.
	 */
	int playbackTimeoutMinutes = 5;
	Runnable playbackKeepAliveRunnable = new ViewUpdateTask(this);
	LoggingQueue eventLogger;
	UserSession appConfig;
	/**
	 * Required. The constructor throws when the "iview.im_readkey" config entry is absent.
	 */
	final String contentReadKey = Settings2.getConfigValue("iview.im_readkey", null);
	final String contentWriteKey;
	/**
	 * Singleton created by createInstance and cleared by reset. All three methods synchronize on
	 * the class.
	 */
	static IViewHandler instance = null;

	/**
	 * Reloads licenses and bookmarks only when "hot.world" holds a non-null value different from
	 * the last seen one. For example, null then "X" triggers a reload, and "X" then "X" does not.
	 */
	static void refreshHotWorld(IViewHandler handler) {
		String hotWorld = Settings2.getSetting("hot.world", null);
		if(hotWorld != null && !hotWorld.equals(handler.hotWorldValue)) {
			handler.licenseManager.refresh();
			handler.bookmarkManager.reload();
		}
		// Stored even when null, so clearing the setting and then restoring the same value counts
		// as a change.
		handler.hotWorldValue = hotWorld;
	}

	/**
	 * Package-level bridge for helper classes. The request carries the session and may
	 * re-authenticate once.
	 */
	static BookmarkResponse sendSessionRequest(IViewHandler handler, String url) throws ServiceException {
		return handler.sendRequest(url, true, true);
	}

	/**
	 * Appends the catalog filters that belong to the current "hot.world" id. An unknown or absent
	 * id returns the URL unchanged.
	 */
	static String appendHotWorldCatalogs(String url) {
		String hotWorld = Settings2.getSetting("hot.world", null);
		if(hotWorld != null) {
			// The three arrays are parallel: the index of the matching world id selects the asset
			// and product catalog names at the same index.
			String[] worldIds = {"52953091", "52953140", "52953413", "53097418"};
			String[] assetCatalogs = {"AC_HOT VOD", "AC_HOT VOD Movies", "AC_HOT VOD Young", "AC_HOT VOD Russian"};
			String[] productCatalogs = {"APC_HOT VOD", "APC_HOT VOD Movies", "APC_HOT VOD Young", "APC_HOT VOD Russian"};
			int index = -1;
			for(int i = 0; i < worldIds.length; i++) {
				if(hotWorld.equals(worldIds[i])) {
					index = i;
				}
			}
			// A match at index 1 appends "AC_HOT VOD Movies", "APC_HOT VOD Movies",
			// includeItems=true and the upper-cased customer language.
			if(index >= 0) {
				url = url + LanguageUtils.buildQueryParam("assetCatalogNames", assetCatalogs[index])
						+ LanguageUtils.buildQueryParam("assetProductCatalogNames", productCatalogs[index])
						+ LanguageUtils.buildQueryParam("includeItems", "true")
						+ LanguageUtils.buildQueryParam("language", UserSession.getInstance().getCustomer().getLanguage().toUpperCase());
			}
		}
		return url;
	}

	/**
	 * Dialogs must be shown on the UI thread, so the work is posted through runOnUiThread on the
	 * current activity.
	 */
	static void showMessage(IViewHandler handler, ScheduledItem message) {
		Activity activity = AndroidUtilities.getActivity();
		activity.runOnUiThread(new MessageDialogTask(handler, activity, message));
	}

	/**
	 * Fetches the server's recordings and diffs them against the local list. It posts a
	 * recording-changed notification for each changed, new or vanished recording, then replaces
	 * the local list. With notify, a content-changed notification follows when anything differed.
	 * For example, old [A planned, B] against fetched [A inprogress, C] posts notifications for A,
	 * C and B and counts as changed.
	 */
	static void syncRecordings(IViewHandler handler, boolean notify) {
		boolean changed = true;
		synchronized(handler.recordingsLock) {
			// Bypasses the cache and allows an empty result, so no "No $TITLE$" placeholder can
			// enter the diff.
			List fetched = handler.getRecordings(new ContentReference("zw:recordings?state=All"), true, false);
			if(fetched != null && handler.recordings != null) {
				boolean stateChanged = false;
				for(int i = 0; i < fetched.size(); i++) {
					boolean found = false;
					// Matched old entries are removed from the old list, so whatever remains after
					// the outer loop is gone on the server.
					for(int j = 0; j < handler.recordings.size() && !found; j++) {
						if(((Entity)handler.recordings.get(j)).getUniqueId().equals(((Entity)fetched.get(i)).getUniqueId())) {
							// The notification carries the old object with its old state, not the
							// freshly fetched one.
							if(((Recording)handler.recordings.get(j)).getState() != ((Recording)fetched.get(i)).getState()) {
								NotificationCenter.getInstance().post(new ItemNotification(NotificationType.NTF_RECORDING_CHANGED, new Pair<>(NotificationItemKey.item, (Recording)handler.recordings.get(j))));
								stateChanged = true;
							}
							handler.recordings.remove(j);
							j--;
							found = true;
						}
					}
					// A fetched recording with no old counterpart is new.
					if(!found) {
						NotificationCenter.getInstance().post(new ItemNotification(NotificationType.NTF_RECORDING_CHANGED, new Pair<>(NotificationItemKey.item, (Recording)fetched.get(i))));
						stateChanged = true;
					}
				}
				if(handler.recordings.size() > 0) {
					// recordings left over in the old list no longer exist on the server
					while(handler.recordings.size() > 0) {
						NotificationCenter.getInstance().post(new ItemNotification(NotificationType.NTF_RECORDING_CHANGED, new Pair<>(NotificationItemKey.item, (Recording)handler.recordings.remove(0))));
					}
				} else {
					// Nothing vanished, so the result counts as changed only if a state differed
					// or a recording was new.
					changed = stateChanged;
				}
			} else {
				// With no earlier list (first sync) or a failed fetch, no content-changed
				// notification is posted.
				changed = false;
			}
			handler.recordings = fetched;
			if(notify && changed) {
				NotificationCenter.getInstance().post(new ContentChangedNotification(new ContentReference("zw:recordings")));
			}
			// The list was replaced, so the timer for the next state change must be recomputed
			// from the new head.
			handler.updateRecordingChangeTimeout();
		}
	}

	static String requestString(IViewHandler handler, String url) {
		return handler.sendRequestForString(url);
	}

	/**
	 * Static setters like this one let the package's task classes clear private state. Each
	 * returns null, the value just stored.
	 */
	static ChannelEntry clearCurrentOpen(IViewHandler handler) {
		handler.currentOpen = null;
		return null;
	}

	/**
	 * A null action can never be in loggingAlwaysActions because split yields no nulls. The
	 * decision therefore rests on clientLoggingEnabled and the countdown.
	 */
	static boolean shouldLogDefault(IViewHandler handler) {
		return handler.shouldLogAction((String)null);
	}

	static ChannelEntry clearPreviousOpen(IViewHandler handler) {
		handler.previousOpen = null;
		return null;
	}

	static ItemEntry clearCurrentPlayback(IViewHandler handler) {
		handler.currentPlayback = null;
		return null;
	}

	/**
	 * Builds the playback analytics URL for previousPlayback. If a new playback has started, that
	 * one is the target and its start is the end time; otherwise the previous entry's own end is
	 * used. dataOne carries the offset in seconds only for TSTV views.
	 */
	static String buildPlaybackLogUrl(IViewHandler handler) {
		String dataOne = null;
		// Guards against a negative duration before any URL is built.
		if(handler.previousPlayback.end.compareTo(handler.previousPlayback.start) < 0) {
			throw new IllegalArgumentException("PreviousOpen.end is before PreviousOpen.start");
		}
		return new StringBuilder().append(handler.buildLogEventUrl())
				.append(LanguageUtils.buildQueryParam("event", handler.previousPlayback.item.getMediaType(Integer.valueOf(handler.previousPlayback.offset)).name()))
				.append(LanguageUtils.buildQueryParam("eventTrigger", handler.previousPlayback.trigger.name))
				.append(LanguageUtils.buildQueryParam("triggerType", handler.previousPlayback.trigger.type.name()))
				.append(LanguageUtils.buildQueryParam("source", LanguageUtils.getEntityName(handler.previousPlayback.item)))
				.append(LanguageUtils.buildQueryParam("target", handler.currentPlayback != null ? LanguageUtils.getEntityName(handler.currentPlayback.item) : null))
				.append(LanguageUtils.buildQueryParam("targetType", handler.currentPlayback != null ? handler.currentPlayback.item.getMediaType(Integer.valueOf(handler.currentPlayback.offset)).name() : null))
				.append(LanguageUtils.buildQueryParam("eventStartTime", handler.timestampFormat.format(handler.previousPlayback.start)))
				.append(LanguageUtils.buildQueryParam("eventEndTime", handler.currentPlayback != null ? handler.timestampFormat.format(handler.currentPlayback.start) : handler.timestampFormat.format(handler.previousPlayback.end)))
				.append(LanguageUtils.buildQueryParam("dataOne", handler.previousPlayback.item.getMediaType(Integer.valueOf(handler.previousPlayback.offset)) == ViewType.TSTV ? Integer.toString(handler.previousPlayback.offset) : dataOne))
				.toString();
	}

	static ItemEntry clearPreviousPlayback(IViewHandler handler) {
		handler.previousPlayback = null;
		return null;
	}

	static Thread clearCountDownThread(IViewHandler handler) {
		handler.countDownThread = null;
		return null;
	}

	/**
	 * Moves every cached recording whose stored state no longer matches stateAt(now) to its new
	 * state, then re-sorts the list and reschedules the state-change timer. now is server time in
	 * seconds.
	 */
	static void updateRecordingStates(IViewHandler handler) {
		boolean startedRecording = false;
		synchronized(handler.recordingsLock) {
			// Example: a local clock of 1,000,000 ms with a server offset of 2,000 ms gives now =
			// 1,002 seconds.
			long now = (System.currentTimeMillis() + handler.serverTimeOffset) / 1000L;
			if(handler.recordings != null) {
				for(int i = 0; i < handler.recordings.size(); i++) {
					// A moved recording reaches the end of the list and is visited again, but its
					// state then equals stateAt(now), so the loop still ends.
					if(((Recording)handler.recordings.get(i)).getState() != ((Recording)handler.recordings.get(i)).stateAt(now)) {
						Recording recording = (Recording)handler.recordings.get(i);
						// Removing at i shifts the next element into i, which the i-- below
						// revisits.
						handler.recordings.remove(i);
						recording.setState(recording.stateAt(now));
						handler.recordings.add(recording);
						i--;
						if(recording.getState() == RecordingState.inprogress) {
							startedRecording = true;
						}
						// Once one recording has entered in-progress, later changes get no
						// individual notification; the single content-changed notification below
						// covers them.
						if(!startedRecording) {
							NotificationCenter.getInstance().post(new ItemNotification(NotificationType.NTF_RECORDING_CHANGED, new Pair<>(NotificationItemKey.item, recording)));
						}
					}
				}
			}
			// Sorting restores comparator order after the remove-and-append moves.
			Collections.sort(handler.recordings, handler.recordingComparator);
			if(startedRecording) {
				NotificationCenter.getInstance().post(new ContentChangedNotification(new ContentReference("zw:recordings")));
			}
			handler.updateRecordingChangeTimeout();
		}
	}

	/**
	 * Renews the playback session and reschedules itself. The pending keep-alive is cancelled
	 * first so only one stays queued. Nothing happens without an open session.
	 */
	static void keepPlaybackSessionAlive(IViewHandler handler) throws ServiceException {
		if(handler.playbackSessionId != null) {
			if(handler.playbackKeepAliveTask != null) {
				handler.playbackKeepAliveTask.cancel(false);
			}
			handler.sendRequest(getIMRootOperator(Settings2.getConfigValue("iview.im_root_https", null), "PlaybackSession")
					+ "?ACTION=keepPlaybackSessionAlive" + LanguageUtils.buildQueryParam("sessionId", handler.playbackSessionId)
					+ "&CONTENT_WRITE_KEY=" + handler.contentWriteKey, true, true);
			System.currentTimeMillis();
			// Example: a 5 minute timeout gives a delay of 5 * 60000 - 10000 = 290000 ms.
			handler.playbackKeepAliveTask = handler.scheduler.schedule(handler.playbackKeepAliveRunnable, handler.playbackTimeoutMinutes * 60000L - sessionMarginMs, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * Checks both content keys, then builds the scheduler and the managers that use it. It loads
	 * and re-saves the app configuration, starts the log-check timer and copies feature switches
	 * from the customer settings. A missing read key throws IllegalArgumentException before
	 * anything is created.
	 */
	public IViewHandler() throws IOException {
		if (contentReadKey == null) {
			throw new IllegalArgumentException("CONTENT_READ_KEY: iview.im_readkey is null check twintv.cfg");
		} else {
			contentWriteKey = Settings2.getConfigValue("iview.im_writekey", "");
			if (contentWriteKey == null) {
				throw new IllegalArgumentException("CONTENT_WRITE_KEY: iview.im_writekey is null check twintv.cfg");
			} else {
				this.householdRegions = new ArrayList();
				// Created before scheduleClientLogCheck below, which needs it to schedule the
				// first log check.
				this.scheduler = Executors.newSingleThreadScheduledExecutor();
				this.licenseManager = new LicenseChecker(this);
				this.licenseManager.setMode(LicenseCheckMode.mixed);
				this.bookmarkManager = new BookmarkManager(this);
				this.bookmarkManager.setMode(SyncMode.mixed);
				this.messageStorage = new OperatorXmlLoader();
				// The loaded configuration is written straight back through the same storage.
				this.appConfig = this.messageStorage.load();
				this.messageStorage.save(this.appConfig);
				scheduleClientLogCheck();
				ApplicationSettings settings = UserSession.getInstance().getCustomer();
				settings.loadLanguage();
				this.transactionsEnabled = settings.isCatchupEnabled();
				this.geoBlockingEnabled = settings.isRestartEnabled();
				this.bookmarksEnabled = settings.isServiceListsEnabled();
				this.playbackSessionsEnabled = settings.isSearchEnabled();
				this.loggingEnabled = settings.isSelfCareEnabled();
				// All analytics timestamps go out in UTC.
				this.timestampFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			}
		}
	}

	/**
	 * Second initialisation step after construction. It subscribes to content changes, primes the
	 * community cache and reads the logging configuration. When nPVR is entitled it starts the
	 * recording tasks, then the message polling.
	 */
	public void init2() {
		NotificationCenter.getInstance().addListener(NotificationType.NTF_CONTENT_CHANGED, this);
		this.getCommunities();
		// Actions listed here, separated by "/%/", are logged regardless of client logging state.
		this.loggingAlwaysActions = Arrays.asList(Settings2.getConfigValue("LoggingInterface.actions.always", "").split("/%/"));
		this.loggingWriteKey = Settings2.getConfigValue("iview.im_writekey_logging", "");
		this.loggingModelRootInstance = Settings2.getConfigValue("iview.modelrootinstance_logging", null);
		this.deviceIdentifier = TwinTVVideoView.getUniqueIdentifier(AndroidUtilities.getActivity());
		this.eventLogger = new LoggingQueue(this);
		String validFeaturesValue = Settings2.getConfigValue("validfeatures", null);
		if(validFeaturesValue != null) {
			this.validFeatures = validFeaturesValue.split(",");
		}

		// Only the first registered licensing handler is asked. Without nPVR entitlement no
		// recording timers run and recordings stays null until a lookup fills it.
		if(HandlerRegistry.getInstance().getLicensingHandlers()[0].isEntitled(FeatureType.fNPVR) == EntitlementResult.ok) {
			this.channelsRefreshTask = this.scheduler.schedule(this.communityLoadTask, 5L, TimeUnit.SECONDS);
			this.catalogRefreshTask = this.scheduler.schedule(this.recordingsSyncTask, 5L, TimeUnit.SECONDS);
			this.scheduler.schedule(this.hourlyCheckTask, 3600L, TimeUnit.SECONDS);
		}

		// Message polling is started separately and checks its own entitlement.
		InitMessageMgmtInterface();
	}

	/**
	 * Idempotent: a second call keeps the existing instance.
	 */
	public static synchronized void createInstance() throws IOException {
		if(instance == null) {
			instance = new IViewHandler();
		}

	}

	public static synchronized IViewHandler getInstance() {
		return instance;
	}

	/**
	 * Tears the singleton down: it stops listening, cancels timers and shuts the scheduler down.
	 * It saves the logging countdown and flushes queued events, then reloads licenses and
	 * bookmarks. Failures in the middle part are printed and do not stop the rest.
	 */
	public static synchronized void reset() {
		if(instance != null) {
			IViewHandler oldInstance = instance;
			// Unsubscribed first so a channel change cannot schedule new work on a scheduler being
			// shut down.
			NotificationCenter.getInstance().removeListener(NotificationType.NTF_CONTENT_CHANGED, oldInstance);
			if(oldInstance.recordingChangeTimer != null) {
				oldInstance.recordingChangeTimer.cancel(false);
			}

			if(oldInstance.catalogRefreshTask != null) {
				oldInstance.catalogRefreshTask.cancel(false);
			}

			instance.messageInterfaceShutdown();
			oldInstance = instance;

			try {
				if(oldInstance.playStartFlushTask != null) {
					oldInstance.playStartFlushTask.cancel(true);
				}

				if(oldInstance.playbackFlushTask != null) {
					oldInstance.playbackFlushTask.cancel(true);
				}

				if(oldInstance.screenOpenFlushTask != null) {
					oldInstance.screenOpenFlushTask.cancel(true);
				}

				oldInstance.countDownThread = null;
				// shutdown stops new work; shutdownNow also interrupts tasks already running.
				oldInstance.scheduler.shutdown();
				oldInstance.scheduler.shutdownNow();
				// The countdown is saved so the next shouldClientLog can continue it from the
				// elapsed time.
				instance.saveLoggingTimes();
				instance.eventLogger.flush();
				instance.eventLogger = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Runs after the try block, so it happens even if the shutdown steps failed.
			instance.licenseManager.refresh();
			instance.bookmarkManager.reload();
		}
		instance = null;
	}

	/**
	 * Schedules logCheckTask once after the customer's polling interval in minutes; 15 minutes
	 * gives 900 seconds. Zero or a negative interval schedules nothing and leaves any pending task
	 * as it is.
	 */
	final void scheduleClientLogCheck() {
		int refreshMinutes = UserSession.getInstance().getCustomer().getEventPollingInterval();
		if(refreshMinutes > 0) {
			if(this.refreshTask != null) {
				this.refreshTask.cancel(false);
			}
			// A previously scheduled check is cancelled above so only one is pending.
			this.refreshTask = this.scheduler.schedule(this.logCheckTask, refreshMinutes * 60, TimeUnit.SECONDS);
		}
	}

	/**
	 * Synchronized with getCommunities so the clear and refetch cannot interleave with another
	 * read.
	 */
	public synchronized void refreshCurrentLocationCommunities() {
		this.communities = null;
		this.getCommunities();
	}

	/**
	 * Fetches once and caches. An empty result is cached too, so a failed fetch is not retried
	 * until refreshCurrentLocationCommunities.
	 */
	private synchronized List getCommunities() {
		if(this.communities == null) {
			// Without geo blocking nothing is fetched and the cache holds an empty list.
			if(this.geoBlockingEnabled) {
				this.communities = this.fetchLocationCommunities();
			} else {
				this.communities = new ArrayList();
			}
		}

		return this.communities;
	}

	/**
	 * Needs a logged-in household; the regions come from the household's content item.
	 */
	private List getHouseholdRegions() {
		synchronized(this.householdRegions) {
			// An empty cache is filled on demand. A household without regions is asked again on
			// each call.
			if(this.householdRegions.size() == 0) {
				this.householdRegions = this.getHousehold().getRegions();
				if(this.householdRegions == null) {
					this.householdRegions = new ArrayList();
				}
			}

			return this.householdRegions;
		}
	}

	/**
	 * Makes two requests: the client's public IP address, then the communities for that address
	 * and the connection type. Only communities found among the user session's favorites are kept.
	 * Any failure leaves whatever was collected, possibly an empty list.
	 */
	private List fetchLocationCommunities() {
		ArrayList result = new ArrayList();

		try {
			String transactionUrl = getIMRootOperator(Settings2.getConfigValue("iview.im_root_http", null), "Community");
			String locationRoot = Settings2.getConfigValue("iview.im_location_root", null);
			// Cleared first so getIpAddress falls back to its fixed address if the lookup fails.
			this.clientIpAddress2 = null;
			BookmarkResponse r = this.sendRequest(locationRoot + "?ACTION=getClientIPAddress&CONTENT_READ_KEY=" + this.contentReadKey, true, true);
			this.clientIpAddress2 = r.value;
			String msg = "IViewXMLHandler.getClientLocation = " + this.clientIpAddress2;
			// The IP parameter is left out when the first request returned no value.
			r = this.sendRequest(transactionUrl + "?ACTION=getCurrentLocationCommunities" + (this.clientIpAddress2 != null ? "&currentLocationIpAddress=" + this.clientIpAddress2 : "") + "&currentLocationConnectionType=" + (AndroidUtilities.isWifiConnected() ? "WiFi" : "Mobile") + "&CONTENT_READ_KEY=" + this.contentReadKey, true, true);

			for(int i = 0; i < r.items.size(); ++i) {
				// Ids not present in the favorites give null and are dropped here.
				Community community = findRegionById((ResponseItem)r.items.get(i));
				if(community != null) {
					result.add(community);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Reads a RELATIONSHIPS block after an object's ATTRIBUTES. The first child element names the
	 * relation and carries a size attribute. That many objects are parsed with their own
	 * relationships into a list keyed by the relation name, and the parser then skips to the
	 * closing RELATIONSHIPS tag. Only that first relation is stored. Errors are printed and the
	 * map built so far is returned.
	 */
	private Map parseRelationships(XmlPullParser parser) {
		HashMap map = new HashMap();

		try {
			parser.next();
			String name = parser.getName();
			int eventType = parser.next();
			String relationName = parser.getName();
			// 3 is XmlPullParser.END_TAG, so an end tag here means the block is empty.
			if(eventType != 3 && name.equals("RELATIONSHIPS")) {
				int size = Integer.parseInt(parser.getAttributeValue((String)null, "size"));
				ArrayList list = new ArrayList();

				for(int i = 0; i < size; ++i) {
					list.add(this.parseResponseObject(parser, true));
				}

				map.put(relationName, list);
				parser.getName();

				// Skips any remaining content up to the closing RELATIONSHIPS tag so the caller
				// resumes after the block.
				do {
					eventType = parser.next();
					name = parser.getName();
				} while(eventType != 3 || !name.equals("RELATIONSHIPS"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return map;
	}

	/**
	 * A VOID element gives an item with only its name; attributes and relationships stay null. On
	 * a parse error the whole item is null.
	 */
	private ResponseItem parseResponseObject(XmlPullParser parser, boolean parseRelationships) {
		ResponseItem responseItem;

		try {
			responseItem = new ResponseItem();
			responseItem.name = parser.getName();
			if(!"VOID".equals(responseItem.name)) {
				responseItem.attributes = parseAttributes(parser);
				if(parseRelationships) {
					responseItem.relationships = this.parseRelationships(parser);
				}
			}
		} catch (Exception e) {
			responseItem = null;
			e.printStackTrace();
		}

		return responseItem;
	}

	/**
	 * Scans forward to an ATTRIBUTES element and collects each child element's text under the
	 * child's name, skipping empty values. The scan ends at the first end tag or at a nameless
	 * event such as text. 2 and 3 are XmlPullParser.START_TAG and END_TAG.
	 */
	private static Properties parseAttributes(XmlPullParser parser) {
		Properties result = new Properties();

		try {
			int eventType;
			do {
				eventType = parser.next();
				String name = parser.getName();
				// Returning here leaves the parser on that nameless event.
				if(name == null) {
					return result;
				}

				if(name.equalsIgnoreCase("ATTRIBUTES")) {
					do {
						eventType = parser.next();
						String attributeName = parser.getName();
						// nextText moves the parser to the child's end tag, which the loop
						// condition then sees.
						if(eventType == 2) {
							String value = parser.nextText();
							if(value != null && value.length() > 0) {
								result.put(attributeName, value);
							}
						}
					} while(eventType != 3 || !parser.getName().equals("ATTRIBUTES"));
				}
			} while(eventType != 3);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Resolves a content reference by calling a one-argument method named "get" + target type,
	 * ignoring case. For example, a reference of type "recordings" calls
	 * getRecordings(ContentReference). An unresolved name or a failing call is logged and yields
	 * an empty list.
	 */
	@Override
	public List getItems(ContentReference cr) {
		Object result = new ArrayList();
		// getDeclaredMethods also returns private methods, but the one-parameter check below
		// excludes the zero-argument private getters.
		String methodName = "get" + cr.getTarget().getType();
		try {
			Method[] methods = this.getClass().getDeclaredMethods();
			boolean found = false;

			for(int i = 0; i < methods.length; ++i) {
				Method m = methods[i];
				// the getter taking the reference alone: getRecordings also has a three-argument overload
				if(m.getName().equalsIgnoreCase(methodName) && m.getParameterTypes().length == 1) {
					found = true;
					result = (List)m.invoke(this, cr);
					break;
				}
			}
			if(!found) {
				Log.e("TWINTV", "The following method [" + methodName + "] could not be resolved for: " + cr.toString() + " in IViewHandler");
			}
		} catch (IllegalArgumentException e) {
			Log.e("TWINTV", "Something went wrong when trying to resolved contentreference: " + cr + " in IViewHandler");
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			Log.e("TWINTV", "Something went wrong when trying to resolved contentreference: " + cr + " in IViewHandler");
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			Log.e("TWINTV", "Something went wrong when trying to resolved contentreference: " + cr + " in IViewHandler");
			if(e.getCause() != null) {
				e.getCause().printStackTrace();
			} else {
				e.printStackTrace();
			}
		}

		return (List)result;
	}

	/**
	 * Fills the ${moduleName}, ${handlerName} and ${modelRootInstance} placeholders of a
	 * configured URL template. The module is fixed to OperatorModule and the model root comes from
	 * config. Example: ".../${moduleName}/${handlerName}" with "Recording" becomes
	 * ".../OperatorModule/Recording".
	 */
	public static String getIMRootOperator(String provided, String handlerName) {
		String urlWork = provided.replace("${moduleName}", "OperatorModule");
		urlWork = urlWork.replace("${handlerName}", handlerName);
		urlWork = urlWork.replace("${modelRootInstance}", Settings2.getConfigValue("iview.modelrootinstance_operator", null));
		return urlWork;
	}

	/**
	 * Same substitution with every part given by the caller. The search requests use it with
	 * SearchModule.
	 */
	public static String getIMRootOperator(String provided, String handlerName, String moduleName, String modelRootOperator) {
		String urlWork = provided.replace("${moduleName}", moduleName);
		urlWork = urlWork.replace("${handlerName}", handlerName);
		urlWork = urlWork.replace("${modelRootInstance}", modelRootOperator);
		return urlWork;
	}

	@Override
	public void lazyLoad(Entity entity) {

	}

	/**
	 * Keyword completion only: without a "keywords" parameter the list is empty.
	 */
	@Override
	public List getKeywordSuggestions(ContentReference cr) {
		List items = new ArrayList();
		String keyword = (String)cr.getParameters().get("keywords");
		if(keyword != null) {
			items.addAll(this.findKeywords(keyword));
		}

		return items;
	}

	/**
	 * Lists channel catalogs from the customer's operator data. With a target id it returns that
	 * catalog alone. A content parameter of "Radio" keeps catalogs whose first channel is lockable
	 * and "TV" keeps the others. The result goes through HandlerUtilities.postProcess, and
	 * catalogs without children are dropped.
	 */
	public List getChannelCatalogs(ContentReference contentReference) {
		String msg = "IViewHandler.getServiceLists: " + contentReference.toString();
		ArrayList items = new ArrayList();
		Catalog root = UserSession.getInstance().getCustomer().updateLanguageStrings();
		int i;
		// A matching id ends the search at the first catalog with that unique id. No match gives
		// an empty list.
		if(contentReference.getTarget().getId() != null) {
			for(i = 0; i < root.loadChildren().size(); ++i) {
				if(((Entity)root.loadChildren().get(i)).getUniqueId().equals(contentReference.getTarget().getId())) {
					items.add(root.loadChildren().get(i));
					break;
				}
			}
		} else if(contentReference.getParameters().get("type") != null && !"operator".equals(contentReference.getParameters().get("type"))) {
			// Only the operator type, or no type, is served here.
			throw new IllegalArgumentException("ContentReference: [" + contentReference.toString() + "] cannot be resolved in: IViewHandler.getServiceLists");
		} else {
			if("Radio".equals(contentReference.getParameters().get("content"))) {
				for(i = 0; i < root.loadChildren().size(); ++i) {
					if(((Channel)((Catalog)root.loadChildren().get(i)).loadChildren().get(0)).isLockable()) {
						items.add(root.loadChildren().get(i));
					}
				}
			} else if("TV".equals(contentReference.getParameters().get("content"))) {
				for(i = 0; i < root.loadChildren().size(); ++i) {
					if(!((Channel)((Catalog)root.loadChildren().get(i)).loadChildren().get(0)).isLockable()) {
						items.add(root.loadChildren().get(i));
					}
				}
			} else {
				for(i = 0; i < root.loadChildren().size(); ++i) {
					items.add(root.loadChildren().get(i));
				}
			}
		}

		// Empty catalogs are removed after post-processing, so that step cannot bring them back.
		List r = HandlerUtilities.postProcess(contentReference.getParameters(), items);
		Iterator it = r.iterator();

		while(it.hasNext()) {
			Catalog catalog = (Catalog)it.next();
			if(catalog.loadChildren().size() <= 0) {
				it.remove();
			}
		}

		return r;
	}

	public List getChannels(ContentReference cr) {
		return getStaticChannels(cr);
	}

	/**
	 * Looks up channels in the customer's operator catalogs. A target id returns the one matching
	 * channel, or its events when the child type is "events". Without an id it returns the union
	 * of channels across the catalogs chosen by the "content" parameter, filtered as in
	 * getChannelCatalogs.
	 */
	public static List getStaticChannels(ContentReference cr) {
		ArrayList result = null;
		String msg = "IViewHandler.getChannels: " + cr.toString();
		Catalog root = UserSession.getInstance().getCustomer().updateLanguageStrings();
		int i;
		// With an id, the result stays null when nothing matches.
		if(cr.getTarget().getId() != null) {
			String uuid = cr.getTarget().getId();

			for(i = 0; i < root.loadChildren().size(); ++i) {
				Iterator children = ((Catalog)root.loadChildren().get(i)).loadChildren().iterator();
				while(children.hasNext()) {
					Entity entity = (Entity)children.next();
					// A channel matches by unique id or when its id equals the whole reference
					// string.
					if(uuid.equals(entity.getUniqueId()) || cr.toString().equals(entity.getId())) {
						// zw:channels/<id>/events: the channel's live events from the operator export
						if("events".equals(cr.getTarget().getChildType())) {
							return ((Channel)entity).getEvents();
						}
						result = new ArrayList(1);
						result.add(entity);
						return result;
					}
				}
			}

			return result;
		} else {
			// Catalogs are chosen by the same Radio/TV lockable test as in getChannelCatalogs.
			ArrayList catalogs = new ArrayList();
			if("Radio".equals(cr.getParameters().get("content"))) {
				for(i = 0; i < root.loadChildren().size(); ++i) {
					if(((Channel)((Catalog)root.loadChildren().get(i)).loadChildren().get(0)).isLockable()) {
						catalogs.add((Catalog)root.loadChildren().get(i));
					}
				}
			} else if("TV".equals(cr.getParameters().get("content"))) {
				for(i = 0; i < root.loadChildren().size(); ++i) {
					if(!((Channel)((Catalog)root.loadChildren().get(i)).loadChildren().get(0)).isLockable()) {
						catalogs.add((Catalog)root.loadChildren().get(i));
					}
				}
			} else {
				for(i = 0; i < root.loadChildren().size(); ++i) {
					catalogs.add((Catalog)root.loadChildren().get(i));
				}
			}

			// Null again when no catalog was chosen.
			result = null;
			Iterator catalogIterator = catalogs.iterator();

			while(catalogIterator.hasNext()) {
				Catalog catalog = (Catalog)catalogIterator.next();
				if(result == null) {
					result = new ArrayList(catalog.loadChildren());
				} else {
					Iterator children = catalog.loadChildren().iterator();

					while(children.hasNext()) {
						Entity entity = (Entity)children.next();
						// Duplicates are detected with equals, so a channel listed in several
						// catalogs appears once, at its first position.
						if(!result.contains(entity)) {
							result.add(entity);
						}
					}
				}
			}

			return result;
		}
	}

	/**
	 * Events are served only by keyword search in the EPG index; otherwise the list is empty.
	 */
	public List getEvents(ContentReference cr) {
		ArrayList items = new ArrayList();
		String keyword = (String)cr.getParameters().get("keywords");
		if(keyword != null) {
			items.addAll(this.findByKeyword(keyword, "EPG"));
		}

		return items;
	}

	/**
	 * Serves keyword search in the VOD index and the list of bookmarked assets. Any other
	 * reference, including the TVOD licence query, yields an empty list.
	 */
	public List getAssets(ContentReference cr) {
		ArrayList items = new ArrayList();
		String keyword = (String)cr.getParameters().get("keywords");
		if(keyword != null) {
			items.addAll(this.findByKeyword(keyword, "VOD"));
		} else if(cr.toString().equals("zw:assets?hasBookmark=true")) {
			this.bookmarkManager.fetchBookmarks("Asset");
			// a bookmark names its asset by id alone: the list holds the operator export's asset with that id (VOD catalog), as Films shows it
			Catalog films = UserSession.getInstance().getCustomer().getVodCatalog();
			// An asset absent from the VOD catalog is listed as the bookmark manager holds it.
			Iterator assets = this.bookmarkManager.getAssets().iterator();
			while(assets.hasNext()) {
				Object asset = assets.next();
				Object film = films == null ? null : findItem(films, asset);
				items.add(film == null ? asset : film);
			}
		} else if(cr.toString().equals("zw:assets?hasLicense=true&type=TVOD")) {
		}

		return items;
	}

	/** The item equal to the entity (of its class and id) in the catalog or in the catalogs in it, or null. */
	static Object findItem(Catalog catalog, Object entity) {
		Object found = null;
		Iterator items = catalog.loadChildren().iterator();
		// Depth-first: a sub-catalog is searched completely before its next sibling, and the first
		// hit ends the loop.
		while(found == null && items.hasNext()) {
			Object item = items.next();
			found = item instanceof Catalog ? findItem((Catalog)item, entity) : entity.equals(item) ? item : null;
		}
		return found;
	}

	public List getProducts(ContentReference cr) {
		ArrayList items = new ArrayList();
		if(cr.toString().equals("zw:products?hasLicense=true&type=SVOD")) {
			Iterator idIterator = ((Set<String>)this.licenseManager.getLicensedIds()).iterator();

			while(idIterator.hasNext()) {
				String id = (String)idIterator.next();
				ProductCatalog product = new ProductCatalog(new ContentReference("zw:products/" + id));
				if(product.getPurchaseType() == PurchaseType.subscription) {
					items.add(product);
				}
			}
		}

		return items;
	}

	/**
	 * Serves keyword search in the APP index or the fallback screen's apps. With an id, each
	 * catalog contributes its first child with that unique id.
	 */
	public List getApps(ContentReference cr) {
		List items = new ArrayList();
		String keyword = (String)cr.getParameters().get("keywords");
		if(keyword != null) {
			items.addAll(this.findByKeyword(keyword, "APP"));
		} else {
			Catalog root = UserSession.getInstance().getCustomer().getFallbackScreen();
			int i;
			if(cr.getTarget().getId() != null) {
				String uuid = cr.getTarget().getId();

				for(i = 0; i < root.loadChildren().size(); ++i) {
					Iterator children = ((Catalog)root.loadChildren().get(i)).loadChildren().iterator();

					while(children.hasNext()) {
						Entity item = (Entity)children.next();
						if(uuid.equals(item.getUniqueId())) {
							items.add(item);
							break;
						}
					}
				}
			} else {
				// Without an id the fallback screen's top-level children are returned as given.
				items = root.loadChildren();
			}
		}

		return items;
	}

	/**
	 * Uses the cache and never returns an empty list; an empty result gets a placeholder group.
	 */
	public List getRecordings(ContentReference cr) {
		return this.getRecordings(cr, false, true);
	}

	/**
	 * Returns recordings from the cache (as a copy) or, when no cache exists or useCachedValues is
	 * false, from the server. A target id returns the single matching recording. Otherwise the
	 * list is filtered by the "state" parameter. When allowEmpty is false, an empty result becomes
	 * one "No $TITLE$ are available." group.
	 */
	public List getRecordings(ContentReference cr, boolean allowEmpty, boolean useCachedValues) {
		List items;
		// Copying keeps the state filtering below from removing entries from the shared cache.
		if(useCachedValues && this.recordings != null) {
			items = new ArrayList();
			items.addAll(this.recordings);
		} else {
			String result = getIMRootOperator(Settings2.getConfigValue("iview.im_root_http", null), "Recording");
			String urlCmd = result + "?ACTION=listRecordings&state=All";
			items = this.parseRecordings(urlCmd + "&CONTENT_READ_KEY=" + this.contentReadKey);
		}

		// An id that matches no recording falls through to the state filter over the whole list.
		if(cr.getTarget().getId() != null) {
			ArrayList matches = new ArrayList();
			cr.getTarget().getId();
			if(cr.getTarget().getId() != null) {
				for(int i = 0; i < items.size(); ++i) {
					if(((Entity)items.get(i)).getUniqueId().equals(cr.getTarget().getId())) {
						matches.add(items.get(i));
						return matches;
					}
				}
			}
		}

		// The parameter joins states with " OR ". For example, "Planned OR InProgress" keeps
		// planned and in-progress recordings and removes completed ones.
		String stateFilter = (String)cr.getParameters().get("state");
		if(stateFilter == null) {
			stateFilter = "All";
		}

		// State words match regardless of case, but "All" must match exactly. Unknown words are
		// ignored, so a value with no known word removes every recording.
		String[] states = stateFilter.split(" OR ");
		boolean[] includedStates = new boolean[3];

		int i1;
		for(i1 = 0; i1 < states.length; ++i1) {
			if("Planned".equalsIgnoreCase(states[i1].trim())) {
				includedStates[RecordingState.planned.ordinal()] = true;
			} else if("InProgress".equalsIgnoreCase(states[i1].trim())) {
				includedStates[RecordingState.inprogress.ordinal()] = true;
			} else if("Completed".equalsIgnoreCase(states[i1].trim())) {
				includedStates[RecordingState.completed.ordinal()] = true;
			} else if("All".equals(states[i1].trim())) {
				includedStates[RecordingState.planned.ordinal()] = true;
				includedStates[RecordingState.inprogress.ordinal()] = true;
				includedStates[RecordingState.completed.ordinal()] = true;
			}
		}

		// Filtering runs only when at least one of the three states is excluded.
		if(!includedStates[RecordingState.planned.ordinal()] || !includedStates[RecordingState.inprogress.ordinal()] || !includedStates[RecordingState.completed.ordinal()]) {
			for(i1 = 0; i1 < items.size(); ++i1) {
				if(!includedStates[((Recording)items.get(i1)).getState().ordinal()]) {
					items.remove(i1);
					--i1;
				}
			}
		}

		// The placeholder lets list screens show a message instead of an empty list.
		if(!allowEmpty && items.size() == 0) {
			items.add(new UntitledGroup("No $TITLE$ are available."));
		}

		return items;
	}

	/**
	 * Builds the query prefix shared by every analytics event: logging URL, household, device,
	 * application, creation time, session and write key. The household id is null before login.
	 */
	final String buildLogEventUrl() {
		StringBuilder xml = new StringBuilder();
		xml.append(this.getLoggingRootUrl());
		xml.append("?ACTION=createLogEvent");
		xml.append(LanguageUtils.buildQueryParam("householdId", this.getHousehold() != null?this.getHousehold().getHouseholdId():null));
		xml.append(LanguageUtils.buildQueryParam("deviceId", this.deviceIdentifier));
		xml.append(LanguageUtils.buildQueryParam("application", "TwinTVAndroid"));
		xml.append(LanguageUtils.buildQueryParam("applicationProvider", "SampleProvider"));
		// creationTime is the moment the URL is built; the event's own times are appended by the
		// caller.
		xml.append(LanguageUtils.buildQueryParam("creationTime", this.timestampFormat.format(new Date())));
		xml.append(LanguageUtils.buildQueryParam("session", this.sessionId));
		xml.append(LanguageUtils.buildQueryParam("CONTENT_WRITE_KEY", this.loggingWriteKey));
		return xml.toString();
	}

	/**
	 * Records the newly opened screen. If a closed screen is waiting, its PV event is queued right
	 * away with this screen as target, so the delayed flush from logScreenClose is cancelled
	 * first. Errors are printed, not thrown.
	 */
	@Override
	public void logScreenOpen(Trigger trigger, ScreenInfo screen, Entity item, Entity data) {
		synchronized(this.screenLock) {
			if(this.screenOpenFlushTask != null) {
				this.screenOpenFlushTask.cancel(false);
			}

			try {
				this.currentOpen = new ChannelEntry(trigger, screen, item, data, System.currentTimeMillis());
				// Only a screen already closed through logScreenClose produces an event.
				if(this.previousOpen != null) {
					String msg = "IViewHandler.logScreenOpen Trigger: type: " + trigger;
					msg = "IViewHandler.logScreenOpen screen: " + screen.getScreenClass();
					msg = "IViewHandler.logScreenOpen item: " + (item != null?item.getTitle():"null");
					// The action is null, so only client logging or the countdown can allow the
					// event.
					if(this.shouldLogAction((String)null)) {
						String url = this.buildScreenOpenLogUrl();
						this.eventLogger.push(url);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Closes the open screen and schedules its PV event to be flushed 10 seconds later. If another
	 * screen opens within that time, logScreenOpen logs it instead with that screen as target.
	 * Without an open screen, a zero-length entry stands for the closed one.
	 */
	@Override
	public void logScreenClose(Trigger trigger, ScreenInfo screen) {
		synchronized(this.screenLock) {
			if(this.screenOpenFlushTask != null) {
				this.screenOpenFlushTask.cancel(false);
			}

			try {
				// The closed entry keeps its trigger and item from logScreenOpen; only the end
				// time is added.
				if(this.currentOpen != null) {
					this.currentOpen.end = new Date(System.currentTimeMillis());
					this.previousOpen = this.currentOpen;
				} else {
					this.previousOpen = new ChannelEntry(trigger, screen, (Entity)null, (Entity)null, System.currentTimeMillis());
					this.previousOpen.end = this.previousOpen.start;
				}

				String msg = "IViewHandler.logScreenClose Trigger: type: " + trigger;
				msg = "IViewHandler.logScreenClose screen: " + screen.getScreenClass();
				// Replaces any pending flush, which was cancelled above.
				this.screenOpenFlushTask = this.scheduler.schedule(this.screenCloseFlushTask2, 10000L, TimeUnit.MILLISECONDS);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Builds the PV (page view) event for previousOpen with the current screen as target when one
	 * is open. dataOne names the item shown. dataTwo names the extra data only when the item is a
	 * catalog.
	 */
	final String buildScreenOpenLogUrl() {
		// Throws IllegalArgumentException for a negative duration; logScreenOpen catches and
		// prints it.
		if(this.previousOpen.end.compareTo(this.previousOpen.start) < 0) {
			throw new IllegalArgumentException("PreviousOpen.end is before PreviousOpen.start");
		}

		StringBuilder xml = new StringBuilder();
		xml.append(this.buildLogEventUrl());
		xml.append(LanguageUtils.buildQueryParam("event", "PV"));
		xml.append(LanguageUtils.buildQueryParam("eventTrigger", this.previousOpen.trigger.name));
		xml.append(LanguageUtils.buildQueryParam("triggerType", this.previousOpen.trigger.type.name()));
		xml.append(LanguageUtils.buildQueryParam("source", this.previousOpen.screen.getScreenClass()));
		xml.append(LanguageUtils.buildQueryParam("target", this.currentOpen != null?this.currentOpen.screen.getScreenClass():null));
		xml.append(LanguageUtils.buildQueryParam("eventStartTime", this.timestampFormat.format(this.previousOpen.start)));
		xml.append(LanguageUtils.buildQueryParam("eventEndTime", this.timestampFormat.format(this.previousOpen.end)));
		if(this.previousOpen.item != null) {
			xml.append(LanguageUtils.buildQueryParam("dataOne", LanguageUtils.getEntityName(this.previousOpen.item)));
		}

		if(this.previousOpen.item instanceof Catalog && this.previousOpen.data != null) {
			xml.append(LanguageUtils.buildQueryParam("dataTwo", LanguageUtils.getEntityName(this.previousOpen.data)));
		}

		return xml.toString();
	}

	/**
	 * Records the playback start and opens a server transaction for catch-up and video views; SOTV
	 * is logged as CUTV. If an earlier playback is waiting to be logged, the pending stop flush is
	 * replaced by a play-start flush 10 seconds later.
	 */
	@Override
	public void logPlayStart(Trigger trigger, Entity entity, int offsetInSecs) {
		synchronized(this.screenLock) {
			String msg = "IViewHandler.logPlayStart Trigger: type: " + trigger;
			msg = "IViewHandler.logPlayStart item: " + entity.getTitle();
			msg = "IViewHandler.logPlayStart item.uiid: " + entity.getUniqueId();
			msg = "IViewHandler.logPlayStart logType: " + entity.getMediaType(Integer.valueOf(offsetInSecs));
			msg = "IViewHandler.logPlayStart offsetInSecs: " + offsetInSecs;
			this.currentPlayback = new ItemEntry(trigger, entity, offsetInSecs, System.currentTimeMillis());
			// The media type depends on the offset, so the same entity can log as different view
			// types.
			ViewType logType = entity.getMediaType(Integer.valueOf(offsetInSecs));
			switch(logType) {
			case CUTV:
			case VDV:
				this.startTransaction(entity, logType);
				break;
			// Start-over plays open their transaction under CUTV.
			case SOTV:
				this.startTransaction(entity, ViewType.CUTV);
				break;
			default:
				break;
			}

			// Without a previous playback nothing is scheduled, and the next stop decides what
			// gets logged.
			if(this.previousPlayback != null) {
				if(this.playbackFlushTask != null) {
					this.playbackFlushTask.cancel(false);
				}

				if(this.playStartFlushTask != null) {
					this.playStartFlushTask.cancel(false);
				}

				this.playStartFlushTask = this.scheduler.schedule(this.playStartFlushRunnable, 10000L, TimeUnit.MILLISECONDS);
			}

		}
	}

	/**
	 * Ends the open playback entry and its server transaction, and cancels a pending play-start
	 * flush. A play longer than 10 seconds becomes previousPlayback and is flushed 10 seconds
	 * later. For example, an 8 second play is never logged, and a 30 second play is.
	 */
	@Override
	public void logPlayStop(Trigger trigger, Entity item) {
		synchronized(this.screenLock) {
			try {
				String msg = "IViewHandler.logPlayStop Trigger: type: " + trigger;
				msg = "IViewHandler.logPlayStop item: " + item.getTitle();
				if(this.currentPlayback != null) {
					this.currentPlayback.end = new Date(System.currentTimeMillis());
				}

				// The view type is taken at offset 0, not at the offset the play started with.
				ViewType logType = item.getMediaType(Integer.valueOf(0));
				switch(logType) {
				case CUTV:
				case VDV:
					this.endTransaction();
					break;
				case SOTV:
					logType = ViewType.CUTV;
					this.endTransaction();
					break;
				default:
					break;
				}

				if(this.playStartFlushTask != null) {
					this.playStartFlushTask.cancel(false);
				}

				// A stop without a recorded start logs nothing.
				if(this.currentPlayback != null && LanguageUtils.elapsedTime(this.currentPlayback.start, this.currentPlayback.end, TimeUnit.SECONDS) > 10L) {
					this.previousPlayback = this.currentPlayback;
					this.playbackFlushTask = this.scheduler.schedule(this.playbackFlushRunnable, 10000L, TimeUnit.MILLISECONDS);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Opens a client transaction on the server and keeps its id for endTransaction. Empty ids and
	 * names are sent as "UNKOWN". The region is the household's first region, so a household with
	 * regions is required.
	 */
	private void startTransaction(Entity item, ViewType logTye) {
		if(this.transactionsEnabled) {
			String urlRoot = getIMRootOperator(Settings2.getConfigValue("iview.im_root_http", null), "ClientTransaction");
			String urlCmd = urlRoot + "?ACTION=startTransaction";
			String uiid = item.getUniqueId();
			// The server receives a non-empty item id even when the entity has none.
			if(uiid == null || uiid.length() == 0) {
				uiid = "UNKOWN";
			}

			String msg = LanguageUtils.getEntityName(item);
			if(msg == null || msg.length() == 0) {
				msg = "UNKOWN";
			}

			urlCmd = urlCmd + LanguageUtils.buildQueryParam("itemId", uiid);
			urlCmd = urlCmd + LanguageUtils.buildQueryParam("itemType", item instanceof ChannelEvent?"Event":item.getClass().getSimpleName());
			urlCmd = urlCmd + LanguageUtils.buildQueryParam("itemName", msg);
			// Needs at least one household region; an empty list throws.
			urlCmd = urlCmd + LanguageUtils.buildQueryParam("regionId", ((Community)this.getHousehold().getRegions().get(0)).getId());
			urlCmd = urlCmd + LanguageUtils.buildQueryParam("eventAction", logTye.name());
			urlCmd = urlCmd + LanguageUtils.buildQueryParam("logRepository", "ClientTxLogRepository");
			urlCmd = urlCmd + LanguageUtils.buildQueryParam("CONTENT_READ_KEY", this.contentReadKey);
			urlCmd = urlCmd + LanguageUtils.buildQueryParam("CONTENT_WRITE_KEY", this.contentWriteKey);
			if(item instanceof ChannelEvent) {
				urlCmd = urlCmd + LanguageUtils.buildQueryParam("channelId", ((ChannelEvent)item).getChannel().getUniqueId());
			}

			// The response value must be an integer id; parseInt throws otherwise.
			BookmarkResponse response = this.sendRequest(urlCmd, true, true);
			this.transactionId = Integer.parseInt(response.value);
		}
	}

	/**
	 * Closes the transaction opened by startTransaction. Errors are printed, not thrown.
	 */
	private void endTransaction() {
		if(this.transactionsEnabled) {
			try {
				if(this.transactionId != -1) {
					String urlRoot = getIMRootOperator(Settings2.getConfigValue("iview.im_root_http", null), "ClientTransaction");
					String msg = urlRoot + "?ACTION=endTransaction";
					msg = msg + LanguageUtils.buildQueryParam("transactionId", Integer.toString(this.transactionId));
					msg = msg + LanguageUtils.buildQueryParam("logRepository", "ClientTxLogRepository");
					msg = msg + LanguageUtils.buildQueryParam("CONTENT_READ_KEY", this.contentReadKey);
					msg = msg + LanguageUtils.buildQueryParam("CONTENT_WRITE_KEY", this.contentWriteKey);
					// The id is reset before the request, so a failed request still leaves no
					// transaction marked open.
					this.transactionId = -1;
					this.sendRequest(msg, true, false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Queues an AE (action event) with up to four data values. params must have at least four
	 * entries; fewer throw inside the try block, are printed, and nothing is logged.
	 */
	@Override
	public void logAction(Trigger trigger, String actionName, String[] params) {
		synchronized(this.screenLock) {
			try {
				String msg = "IViewHandler.logAction Trigger: type: " + trigger;
				msg = "IViewHandler.logAction actionName: " + actionName;
				msg = "IViewHandler.logAction actionParams1: " + params[0];
				msg = "IViewHandler.logAction actionParams2: " + params[1];
				msg = "IViewHandler.logAction actionParams3: " + params[2];
				msg = "IViewHandler.logAction actionParams4: " + params[3];
				// Unlike screen and playback events, the action name is checked against the
				// always-log list.
				if(this.shouldLogAction(actionName)) {
					StringBuilder xml = new StringBuilder();
					xml.append(this.buildLogEventUrl());
					xml.append(LanguageUtils.buildQueryParam("event", "AE"));
					xml.append(LanguageUtils.buildQueryParam("eventTrigger", trigger.name));
					xml.append(LanguageUtils.buildQueryParam("triggerType", trigger.type.name()));
					xml.append(LanguageUtils.buildQueryParam("source", actionName));
					xml.append(LanguageUtils.buildQueryParam("eventStartTime", this.timestampFormat.format(new Date())));
					xml.append(LanguageUtils.buildQueryParam("dataOne", params[0]));
					xml.append(LanguageUtils.buildQueryParam("dataTwo", params[1]));
					xml.append(LanguageUtils.buildQueryParam("dataThree", params[2]));
					xml.append(LanguageUtils.buildQueryParam("dataFour", params[3]));
					this.eventLogger.push(xml.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Decides whether an event may be queued. Logging must be enabled and a logging model root
	 * configured. Then the action is allowed if it is on the always list, or if client logging is
	 * on for this device, or if the server countdown is positive.
	 */
	private boolean shouldLogAction(String action) {
		boolean result = false;
		if(this.loggingEnabled) {
			if(this.loggingModelRootInstance == null) {
				Log.w("TWINTV", "Notlogging IM Root Logging Url is not filled in");
			} else if(this.loggingAlwaysActions.contains(action)) {
				result = true;
			} else if(this.clientLoggingEnabled) {
				result = true;
			} else {
				result = this.shouldClientLog();
			}
		}

		return result;
	}

	/**
	 * Returns whether the logging countdown is positive, determining it first when it is zero. A
	 * countdown saved on an earlier run is resumed, moved toward zero by the seconds elapsed since
	 * it was saved. If there is none, the server is asked. The first successful determination also
	 * starts the countdown thread.
	 */
	final boolean shouldClientLog() {
		synchronized(this.loggingLock) {
			// Zero means undetermined, so an exhausted countdown is determined again on the next
			// call.
			if(this.loggingSeconds == 0L) {
				KeyValueStore prefs = HandlerRegistry.getInstance().getPersistentStorageHandlers()[0];
				// Both keys are written by saveLoggingTimes; LAST_TIME_USED is in seconds.
				String lastTimeUsed = prefs.get("logging", "LAST_TIME_USED");
				if(lastTimeUsed != null) {
					long lastUsedSec = Long.parseLong(lastTimeUsed);
					long delta = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) - lastUsedSec;
					String remaining = prefs.get("logging", "SHOULD_LOG_PERIOD");
					if(remaining != null) {
						long remainingTime = Long.parseLong(remaining);
						// the stored countdown changed sign while the app was not running
						if((remainingTime < 0L) != ((remainingTime < 0L ? remainingTime + delta : remainingTime - delta) < 0L)) {
							// The saved values are discarded, and the recursive call then finds no
							// LAST_TIME_USED and asks the server. Example: saved 300 with 500
							// seconds elapsed gives -200, a sign change.
							this.loggingSeconds = 0L;
							prefs.set("logging", "LAST_TIME_USED", (String)null);
							prefs.set("logging", "SHOULD_LOG_PERIOD", (String)null);
							return this.shouldClientLog();
						}

						// Negative values count up toward zero, positive ones count down. For
						// example, saved -600 with 100 elapsed gives -500 (still off), and saved
						// 600 with 200 elapsed gives 400 (on).
						if(remainingTime < 0L) {
							this.loggingSeconds = delta + remainingTime;
						} else {
							this.loggingSeconds = remainingTime - delta;
						}
					}

					// Saved values are used once; they are cleared whether or not a period was
					// stored.
					prefs.set("logging", "LAST_TIME_USED", (String)null);
					prefs.set("logging", "SHOULD_LOG_PERIOD", (String)null);
				} else {
					// The server answers with the new countdown in seconds as a plain number.
					String url = this.getLoggingRootUrl() + "?ACTION=shouldClientLog";

					try {
						this.loggingSeconds = Long.parseLong(this.sendRequest(url, true, true).value);
					} catch (Exception e) {
						if(!(e instanceof ServiceException)) {
							throw e;
						}
						e.printStackTrace();
						// A failed service call sets -600, so shouldClientLog returns false until
						// the countdown changes. Other exceptions propagate.
						this.loggingSeconds = -600L;
					}
				}

				// The thread is started once and kept until clearCountDownThread or reset drops
				// it.
				if(this.countDownThread == null) {
					this.countDownThread = new Thread(new PollLoop(this));
					this.countDownThread.start();
				}
			}

			// Exactly zero (for example a saved value that ran down to zero) returns false.
			return this.loggingSeconds > 0L;
		}
	}

	/**
	 * Derives the logging URL from the HTTP root template. It drops the "/${handlerName}" segment
	 * and fills in LoggingModule and the logging model root instance. The result is cached in
	 * loggingRootUrl.
	 */
	private String getLoggingRootUrl() {
		if(this.loggingRootUrl == null) {
			this.loggingRootUrl = Settings2.getConfigValue("iview.im_root_http", null);
			// String.replace throws on a null replacement, which is why shouldLogAction checks
			// loggingModelRootInstance first.
			this.loggingRootUrl = this.loggingRootUrl.replace("/${handlerName}", "").replace("${moduleName}", "LoggingModule").replace("${modelRootInstance}", this.loggingModelRootInstance);
		}

		return this.loggingRootUrl;
	}

	/**
	 * Stores the countdown and the current time in seconds so shouldClientLog can resume from
	 * them. An undetermined (zero) countdown stores nothing.
	 */
	final void saveLoggingTimes() {
		synchronized(this.loggingLock) {
			if(this.loggingSeconds != 0L) {
				KeyValueStore prefs = HandlerRegistry.getInstance().getPersistentStorageHandlers()[0];
				prefs.set("logging", "SHOULD_LOG_PERIOD", String.valueOf(this.loggingSeconds));
				prefs.set("logging", "LAST_TIME_USED", String.valueOf(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())));
			}

		}
	}

	/**
	 * Sends queued event URLs one by one. A failing URL is printed and the rest are still sent. A
	 * negative counter from the server stops the batch and is stored as the countdown, so
	 * shouldClientLog turns logging off.
	 */
	@Override
	public void startLogging(List urls) {
		// loggingRootUrl is filled only by getLoggingRootUrl; before that nothing is sent.
		if(this.loggingRootUrl == null) {
			Log.w("TWINTV", "Notlogging IM Root Logging Url is not filled in");
		} else {
			Iterator urlIterator = urls.iterator();

			while(urlIterator.hasNext()) {
				String url = (String)urlIterator.next();

				try {
					long counter = Long.parseLong(this.sendRequest(url, false, false).value);
					// Zero and positive answers are not kept.
					if(counter < 0L) {
						this.loggingSeconds = counter;
						Log.e("TWINTV", "IViewHandler.startLogging: got a negative response stop logging for: " + counter);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Only builds the object; nothing is sent until add.
	 */
	@Override
	public Recording createRecording(ChannelEvent channelEvent, int paddingBefore, int paddingAfter) {
		return new Recording(channelEvent, paddingBefore, paddingAfter);
	}

	/**
	 * Linear search of the cache by the recorded program's unique id. It returns null when nothing
	 * matches or no cache exists.
	 */
	@Override
	public Recording getRecording(Event event) {
		synchronized(this.recordingsLock) {
			for(int i = 0; this.recordings != null && i < this.recordings.size(); ++i) {
				if(((Recording)this.recordings.get(i)).getProgram().getUniqueId().equals(event.getUniqueId())) {
					return (Recording)this.recordings.get(i);
				}
			}

			return null;
		}
	}

	/**
	 * Sends a createRecording request built from the event's fields. When the server returns an
	 * id, the recording is keyed with it, inserted into the sorted cache, and the timer, quota and
	 * listeners are updated. A null recording is only logged.
	 */
	@Override
	public void add(Recording reccRecording) {
		if(reccRecording == null) {
			Log.e("TWINTV", "The Recording to add is NULL!");
		} else {
			String urlRoot = getIMRootOperator(Settings2.getConfigValue("iview.im_root_http", null), "Recording");
			String urlCmd = urlRoot + "?ACTION=createRecording";
			ChannelEvent e = reccRecording.getProgram();
			String title = e.getTitle().trim();
			String longDescription = e.getSynopsis() != null ? e.getSynopsis().trim() : null;
			String genre = e.getGenre();
			String start = e.getStartDate().format("%m/%d/%Y %H:%M:%S");
			String end = e.getEndDate().format("%m/%d/%Y %H:%M:%S");
			String duration = "" + e.getDuration();
			String actors = e.getActors() != null ? e.getActors().trim() : null;
			String directors = e.getDirectors() != null ? e.getDirectors().trim() : null;
			// Production info is expected as "year, country". For example, "2001, France" gives
			// "2001" and "France", and a value without a comma gives two empty strings.
			String year = e.getProductionInfo() != null && e.getProductionInfo().split(",").length > 1?e.getProductionInfo().split(",")[0].trim():"";
			String country = e.getProductionInfo() != null && e.getProductionInfo().split(",").length > 1?e.getProductionInfo().split(",")[1].trim():"";
			String imageUrl = e.getImageUrl(null, -1, -1).url;
			// Only the file name after the last "/" of the image URL is sent.
			String image = imageUrl != null ? imageUrl.substring(imageUrl.lastIndexOf("/") + 1).trim() : imageUrl;
			// Event flags are sent as the attributes parseRecordings reads back: highlighted as
			// audio languages "1"/"0", live as subtitles, rerun as 720p against SD, adult-rated as
			// 16:9 against 4:3, restricted as Dolby against Stereo.
			String audioLanguages = e.isHighlighted()?"1":"0";
			String subtitle = e.isLive()?"1":"0";
			String screenFormat = e.isRerun()?"720p":"SD";
			String screenRatio = e.isAdultRated()?"16:9":"4:3";
			String audio = e.isRestricted()?"Dolby":"Stereo";
			String ageRate = "" + e.getIndex();
			String channelId = (new ContentReference(e.getChannel().getId())).getTarget().getId();
			urlCmd = urlCmd + LanguageUtils.buildQueryParam("channelId", channelId);
			urlCmd = urlCmd + LanguageUtils.buildQueryParam("eventId", e.getUniqueId());
			urlCmd = urlCmd + LanguageUtils.buildQueryParam("title", title);
			urlCmd = urlCmd + LanguageUtils.buildQueryParam("longDescription", longDescription);
			urlCmd = urlCmd + LanguageUtils.buildQueryParam("genre", genre);
			urlCmd = urlCmd + LanguageUtils.buildQueryParam("start", start);
			urlCmd = urlCmd + LanguageUtils.buildQueryParam("end", end);
			urlCmd = urlCmd + LanguageUtils.buildQueryParam("duration", duration);
			urlCmd = urlCmd + LanguageUtils.buildQueryParam("year", year);
			urlCmd = urlCmd + LanguageUtils.buildQueryParam("countryOfOrigin", country);
			urlCmd = urlCmd + LanguageUtils.buildQueryParam("actors", actors);
			urlCmd = urlCmd + LanguageUtils.buildQueryParam("directors", directors);
			urlCmd = urlCmd + LanguageUtils.buildQueryParam("eventImage", image);
			urlCmd = urlCmd + LanguageUtils.buildQueryParam("audioLanguages", audioLanguages);
			urlCmd = urlCmd + LanguageUtils.buildQueryParam("subtitleLanguages", subtitle);
			urlCmd = urlCmd + LanguageUtils.buildQueryParam("resolution", screenFormat);
			urlCmd = urlCmd + LanguageUtils.buildQueryParam("screenFormat", screenRatio);
			urlCmd = urlCmd + LanguageUtils.buildQueryParam("audioType", audio);
			urlCmd = urlCmd + LanguageUtils.buildQueryParam("rating", ageRate);
			urlCmd = urlCmd + "&CONTENT_READ_KEY=" + this.contentReadKey + "&CONTENT_WRITE_KEY=" + this.contentWriteKey;
			// Returns "" when a non-service error was printed, and null when the response held no
			// STRING value.
			String recordingUid = this.sendRequestForString(urlCmd);
			// An empty string still counts as an id here and is stored as the key.
			if(recordingUid != null) {
				synchronized(this.recordingsLock) {
					reccRecording.setKey(recordingUid);
					this.recordings.add(reccRecording);
					Collections.sort(this.recordings, this.recordingComparator);
					this.updateRecordingChangeTimeout();
					this.updateRecordingQuota();
					NotificationCenter.getInstance().post(new ContentChangedNotification(new ContentReference("zw:recordings")));
				}
			}

		}
	}

	public void update(Recording reccRecording) {
		if(reccRecording == null) {
			Log.e("TWINTV", "The Recording to update is NULL!");
		}

	}

	/**
	 * Schedules recordingChangeTask for the next moment a recording should change state. The
	 * candidate comes from the list's first entry: its end plus padAfter if in progress, or its
	 * start minus padBefore if planned. The first in-progress recording wins if it ends earlier.
	 * Times are seconds on the server-adjusted clock.
	 */
	final void updateRecordingChangeTimeout() {
		synchronized(this.recordingsLock) {
			long now = (System.currentTimeMillis() + this.serverTimeOffset) / 1000L;
			long scheduledTime;
			// An empty list or a completed first entry sets the target to now, which schedules
			// nothing.
			if(this.recordings.size() > 0 && ((Recording)this.recordings.get(0)).getState() != RecordingState.completed) {
				if(((Recording)this.recordings.get(0)).getState() == RecordingState.inprogress) {
					int endTime = ((Recording)this.recordings.get(0)).getProgram().getEndTime();
					scheduledTime = ((Recording)this.recordings.get(0)).getPadAfter() + endTime;
				} else {
					scheduledTime = ((Recording)this.recordings.get(0)).getProgram().getStartTime() - ((Recording)this.recordings.get(0)).getPadBefore();
				}

				// Example: head planned at 1000 with padBefore 60 gives 940. An in-progress
				// recording ending at 900 with padAfter 120 gives 1020, which is later, so 940
				// stays. With now at 900 the delay is 40 seconds.
				for(int index = 0; index < this.recordings.size(); ++index) {
					if(((Recording)this.recordings.get(index)).getState() == RecordingState.inprogress) {
						int endTime = ((Recording)this.recordings.get(index)).getProgram().getEndTime();
						if(((Recording)this.recordings.get(index)).getPadAfter() + endTime < scheduledTime) {
							scheduledTime = ((Recording)this.recordings.get(index)).getPadAfter() + endTime;
						}
						break;
					}
				}
			} else {
				// Equal to now, so the check below skips scheduling after the old timer is
				// cancelled.
				scheduledTime = now;
			}

			if(this.recordingChangeTimer != null) {
				this.recordingChangeTimer.cancel(false);
			}

			// A target already in the past gives a negative delay, which the scheduler runs at
			// once.
			if(now != scheduledTime) {
				Log.i("TWINTV", "IViewHandler.updateRecordingChangeTimeout: next update in seconds: " + (scheduledTime - now));
				this.recordingChangeTimer = this.scheduler.schedule(this.recordingChangeTask, scheduledTime - now, TimeUnit.SECONDS);
			}

		}
	}

	/**
	 * Asks the server for total quota and used size and derives the free percentage with integer
	 * division. For example, quota 200 and used 50 give (200 - 50) * 100 / 200 = 75. Listeners are
	 * told only when the value changes. A zero quota changes nothing.
	 */
	final void updateRecordingQuota() {
		try {
			String urlRoot = getIMRootOperator(Settings2.getConfigValue("iview.im_root_http", null), "Recording");
			int quota = Integer.parseInt(this.sendRequestForString(urlRoot + "?ACTION=getAvailableQuota&CONTENT_READ_KEY=" + this.contentReadKey + "&CONTENT_WRITE_KEY=" + this.contentWriteKey));
			int size = Integer.parseInt(this.sendRequestForString(urlRoot + "?ACTION=getQuotaOfRecordings&state=All&CONTENT_READ_KEY=" + this.contentReadKey + "&CONTENT_WRITE_KEY=" + this.contentWriteKey));
			if(quota != 0) {
				int prct = (quota - size) * 100 / quota;
				// Repeated identical values send no notification.
				if(this.freeDiskSpacePercent != prct) {
					this.freeDiskSpacePercent = prct;
					NotificationCenter.getInstance().post(new ItemNotification(NotificationType.NTF_QUOTA_CHANGED, new Pair<>(NotificationItemKey.item, Integer.valueOf(this.freeDiskSpacePercent))));
				}
			}
		} catch (Exception e) {
			// Any failure, including a non-numeric answer, resets to -1 and always notifies.
			e.printStackTrace();
			this.freeDiskSpacePercent = -1;
			NotificationCenter.getInstance().post(new ItemNotification(NotificationType.NTF_QUOTA_CHANGED, new Pair<>(NotificationItemKey.item, Integer.valueOf(this.freeDiskSpacePercent))));
		}

	}

	/**
	 * Deletes the recording on the server, then from the cache by unique id, notifying listeners
	 * and refreshing the quota. The server call happens before the lock is taken, so the request
	 * does not hold recordingsLock.
	 */
	@Override
	public void remove(Recording reccRecording) {
		if(reccRecording == null) {
			Log.e("TWINTV", "The Recording to remove is NULL!");
		} else {
			String urlRoot = getIMRootOperator(Settings2.getConfigValue("iview.im_root_http", null), "Recording");
			String urlCmd = urlRoot + "?ACTION=deleteRecording";
			reccRecording.getProgram();
			urlCmd = urlCmd + LanguageUtils.buildQueryParam("recordingId", reccRecording.getUniqueId());
			urlCmd = urlCmd + "&CONTENT_READ_KEY=" + this.contentReadKey + "&CONTENT_WRITE_KEY=" + this.contentWriteKey;
			// The answer is not checked; the local entry is removed regardless.
			this.sendRequestForString(urlCmd);
			synchronized(this.recordingsLock) {
			if(this.recordings != null) {
				boolean found = false;

				for(int i = 0; i < this.recordings.size() && !found; ++i) {
					found = ((Entity)this.recordings.get(i)).getUniqueId().equals(reccRecording.getUniqueId());
					if(found) {
						// Re-entering recordingsLock from the same thread is allowed by Java's
						// reentrant monitors.
						synchronized(this.recordingsLock) {
							this.recordings.remove(i);
							ContentChangedNotification notification = new ContentChangedNotification(new ContentReference("zw:recordings"));
							NotificationCenter.getInstance().post(notification);
							this.updateRecordingQuota();
						}
					}
				}
			}
			}

		}
	}

	/**
	 * Sends a session request with re-authentication and returns the response's STRING value. It
	 * also updates serverTimeOffset. ServiceException is rethrown; other errors are printed and
	 * give "".
	 */
	private String sendRequestForString(String url) {
		String result = "";

		try {
			BookmarkResponse response = this.sendRequest(url, true, true);
			this.serverTimeOffset = 0L;

			try {
				// The extra 1000 ms is added to the offset. Example: serverTime 1,000,000 with a
				// local time of 999,500 gives 1000 + 1,000,000 - 999,500 = 1500.
				this.serverTimeOffset = 1000L + Long.parseLong(response.serverTime) - System.currentTimeMillis();
			} catch (Exception e) {
				this.serverTimeOffset = 0L;
			}

			result = response.value;
		} catch (Exception e) {
			// Rethrowing keeps service errors visible to callers such as updateRecordingQuota
			// while other failures stay local.
			if(e instanceof ServiceException) {
				throw e;
			}
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Fetches the recording list and turns each response item into a Recording around a
	 * ChannelEvent. Items lacking event fields or a known channel are skipped. Any exception stops
	 * the loop, and the recordings parsed so far are returned sorted.
	 */
	private List parseRecordings(String urlRecording) {
		ArrayList recordings = new ArrayList();
		// Both formatters use the device's default time zone.
		SimpleDateFormat timeFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

		try {
			BookmarkResponse response = this.sendRequest(urlRecording, true, true);
			this.serverTimeOffset = 0L;

			try {
				this.serverTimeOffset = 1000L + Long.parseLong(response.serverTime) - System.currentTimeMillis();
			} catch (Exception e) {
				this.serverTimeOffset = 0L;
			}

			for(int rec = 0; rec < response.items.size(); ++rec) {
				ResponseItem recording = (ResponseItem)response.items.get(rec);
				String uuid = recording.attributes.getProperty("id");
				String title = recording.attributes.getProperty("title");
				String desc = recording.attributes.getProperty("longDescription");
				String genre = recording.attributes.getProperty("genre");
				String start = recording.attributes.getProperty("start");
				String end = recording.attributes.getProperty("end");
				String year = recording.attributes.getProperty("year");
				String country = recording.attributes.getProperty("countryOfOrigin");
				String actors = recording.attributes.getProperty("actors");
				recording.attributes.getProperty("eventImage");
				String directors = recording.attributes.getProperty("directors");
				String audioType = recording.attributes.getProperty("audioType");
				String resolution = recording.attributes.getProperty("resolution");
				String screenFormat = recording.attributes.getProperty("screenFormat");
				String audioLanguages = recording.attributes.getProperty("audioLanguages");
				String subtitleLanguages = recording.attributes.getProperty("subtitleLanguages");
				String eventId = recording.attributes.getProperty("eventId");
				String assetId = recording.attributes.getProperty("assetId");
				String channelId = recording.attributes.getProperty("channelId");
				String ageRate = recording.attributes.getProperty("rating");
				recording.attributes.getProperty("seriesInfo");
				String recordingState = recording.attributes.getProperty("recordingState");
				// Example flags: subtitles 1, 16:9, SD, Dolby and 2 audio languages give 1024 +
				// 256 + 0 + 8 + 4 = 1292.
				int isDolby = "Dolby".equals(audioType)?1:0;
				int numAudio = audioLanguages != null && audioLanguages.length() > 0?Integer.parseInt(audioLanguages):0;
				int is720p = "720p".equals(resolution)?1:0;
				int is169 = "16:9".equals(screenFormat)?1:0;
				// packed event flags: subtitles, aspect ratio, resolution, audio type and audio languages
				int flags = ((subtitleLanguages != null && subtitleLanguages.length() > 0?Integer.parseInt(subtitleLanguages):0) << 10) + (is169 << 8) + (is720p << 5) + (isDolby << 3) + (numAudio << 1);
				Event event = null;
				// An event needs an id, title, start, end and asset id; otherwise the item is
				// skipped.
				if(eventId != null && start != null && title != null && end != null && assetId != null) {
					long epgStartTimestamp = timeFormat.parse(start).getTime();
					// Start and end are converted to epoch seconds as ints.
					event = new Event(eventId.getBytes(), title.getBytes(), (int)(epgStartTimestamp / 1000L), (int)(timeFormat.parse(end).getTime() / 1000L), genre, ageRate != null?Integer.parseInt(ageRate):0, flags, assetId.getBytes(), (byte[])null);
					// extraText is "year, country", or either part alone; a year of "0" counts as
					// missing.
					String extraText = year != null && !year.equals("0")?year + (country != null && country.length() > 0?", " + country:""):(country != null && country.length() > 0?country:"");
					event.setDetails(actors, directors, desc, extraText);
					// The id prefixes the event id with the start date as yyyyMMdd. StringBuilder
					// appends a null image name as the text "null".
					event.setId(buildEventId(dateFormat.format(new Date(epgStartTimestamp)) + eventId, null));
				}

				// The channel is found by comparing the target id of each listed channel's
				// reference with the recording's channel id.
				if(event != null && channelId != null && channelId.length() > 0) {
					ContentReference cr = new ContentReference("zw:channels");
					List items = HandlerRegistry.getInstance().getContentInterfaces(cr)[0].getItems(cr);
					Channel channel = null;

					for(int index = 0; index < items.size() && channel == null; ++index) {
						if(items.get(index) instanceof Channel && (new ContentReference(((Channel)items.get(index)).getId())).getTarget().getId().equals(channelId)) {
							channel = (Channel)items.get(index);
						}
					}

					if(channel != null) {
						// A missing or unknown state counts as completed; the server's in-progress
						// word is "Progress".
						RecordingState state = RecordingState.completed;
						if("Planned".equalsIgnoreCase(recordingState)) {
							state = RecordingState.planned;
						} else if("Progress".equalsIgnoreCase(recordingState)) {
							state = RecordingState.inprogress;
						} else if("Completed".equalsIgnoreCase(recordingState)) {
							state = RecordingState.completed;
						}

						// After a channel update, a pending recording takes the channel's current
						// event if that event's start or end moved.
						if(this.channelsChanged && (state == RecordingState.planned || state == RecordingState.inprogress)) {
							ContentReference eventReference = new ContentReference("zw:channels/" + (new ContentReference(channel.getId())).getTarget().getId() + "/events/" + eventId);
							List eventItems = HandlerRegistry.getInstance().getContentInterfaces(eventReference)[0].getItems(eventReference);
							if(eventItems != null && eventItems.size() == 1 && (((Event)eventItems.get(0)).getStartTime() != event.getStartTime() || ((Event)eventItems.get(0)).getEndTime() != event.getEndTime())) {
								event = (Event)eventItems.get(0);
							}
						}

						ChannelEvent channelEvent = new ChannelEvent(event, channel, 0L);
						Recording recording1 = new Recording(channelEvent);
						recording1.setKey(uuid);
						recording1.setState(state);
						recordings.add(recording1);
					}
				}
			}
		} catch (Exception e) {
			// Parse and lookup errors end the loop; earlier recordings are still returned.
			e.printStackTrace();
		}

		// Sorting here lets updateRecordingChangeTimeout rely on list order.
		Collections.sort(recordings, this.recordingComparator);
		return recordings;
	}

	@Override
	public int getFreeDiskSpace() {
		return this.freeDiskSpacePercent;
	}

	/**
	 * Decides entitlement per item type. Free or unrestricted items are ok at once. Others go
	 * through the license checker and, unless the household has geo blocking disabled, through
	 * location rules. Unsupported types and null give noLicense.
	 */
	@Override
	public EntitlementResult isEntitled(Object item) {
		EntitlementResult result;
		if(item == null) {
			Log.e("TWINTV", "IViewHandler.isEntitled: item == null returning noLicense");
			result = EntitlementResult.noLicense;
		} else if(item instanceof Channel) {
			Channel channel = (Channel)item;
			// Only adult channels need a licence and a location check.
			if(!channel.isAdult()) {
				result = EntitlementResult.ok;
			} else {
				result = this.licenseManager.checkLicense(item, ContentType.Channel);
				if(result == EntitlementResult.ok && !this.getHousehold().isGeoBlockingDisabled()) {
					boolean allowed = true;
					// The channel, or its targeted item for a TargetedItemsCatalog, must be one of
					// the location communities' catalogs or a child of one; otherwise it is
					// geoBlocked.
					if(this.geoBlockingEnabled && !this.getHousehold().isGeoBlockingDisabled()) {
						String uuid = channel.getUniqueId();
						if("TargetedItemsCatalog".equals(channel.getType())) {
							uuid = channel.findTargetedItem().getUniqueId();
						}

						ArrayList catalogs = new ArrayList();
						Iterator communityIterator = this.getCommunities().iterator();

						while(communityIterator.hasNext()) {
							Community community = (Community)communityIterator.next();
							List communityCatalogs = community.getCatalogs();
							if(communityCatalogs != null) {
								Iterator catalogIterator = communityCatalogs.iterator();

								while(catalogIterator.hasNext()) {
									Catalog catalog = (Catalog)catalogIterator.next();
									catalogs.add(catalog);
								}
							}
						}

						boolean found = false;
						Iterator iterator = catalogs.iterator();

						while(iterator.hasNext()) {
							Catalog catalog = (Catalog)iterator.next();
							if(uuid.equals(catalog.getUniqueId())) {
								// A catalog that itself matches needs no child scan.
								found = true;
								continue;
							}

							Iterator children = catalog.loadChildren().iterator();

							while(children.hasNext()) {
								Entity child = (Entity)children.next();
								if(child != null && uuid.equals(child.getUniqueId())) {
									found = true;
								}
							}
						}

						allowed = found;
					}

					if(!allowed) {
						result = EntitlementResult.geoBlocked;
					}
				}
			}
		} else if(item instanceof Asset) {
			Asset asset = (Asset)item;
			// Only playable assets need a licence and a location check.
			if(!asset.isPlayable()) {
				result = EntitlementResult.ok;
			} else {
				// resolveGeoLicense then works on the asset type's allowed and blocked
				// communities.
				result = this.licenseManager.checkLicense(item, ContentType.Asset);
				if(result == EntitlementResult.ok && !this.getHousehold().isGeoBlockingDisabled()) {
					result = this.resolveGeoLicense(asset.getAssetType());
				}
			}
		} else if(item instanceof ChannelItem) {
			// Visible channel items are always ok; hidden ones need an App licence.
			if(!((ChannelItem)item).isHidden()) {
				result = EntitlementResult.ok;
			} else {
				result = this.licenseManager.checkLicense(item, ContentType.App);
				if(result == EntitlementResult.ok && !this.getHousehold().isGeoBlockingDisabled()) {
					result = EntitlementResult.ok;
				}
			}
		} else if(item instanceof FeatureType) {
			// FeatureType.none is always entitled.
			if(FeatureType.none != (FeatureType)item) {
				// With a validfeatures list, the name alone decides and the license checker is not
				// asked.
				if(this.validFeatures != null) {
					FeatureType featureType = (FeatureType)item;
					String[] features = this.validFeatures;

					for(int index = 0; index < features.length; ++index) {
						String valid = features[index];
						if(featureType.name().equals(valid)) {
							return EntitlementResult.ok;
						}
					}

					return EntitlementResult.noLicense;
				}

				// Otherwise the session's matching feature must be enabled and have sub-features
				// before its licence is checked.
				Iterator featureIterator = UserSession.getInstance().getFilters().iterator();
				Feature feature;
				while(true) {
					if(!featureIterator.hasNext()) {
						feature = null;
						break;
					}

					feature = (Feature)featureIterator.next();
					if(item.equals(feature.getFeatureType())) {
						break;
					}
				}

				if(!feature.isEnabled()) {
					return EntitlementResult.noLicense;
				}

				if(feature.getSubFeatures() == null) {
					return EntitlementResult.noLicense;
				}

				result = this.licenseManager.checkLicense(feature, ContentType.Feature);
				return result;
			}

			result = EntitlementResult.ok;
		} else if(item instanceof ChannelEvent) {
			// Households with geo blocking disabled are entitled to every channel event.
			if(this.getHousehold().isGeoBlockingDisabled()) {
				result = EntitlementResult.ok;
			} else {
				ChannelEvent channelEvent = (ChannelEvent)item;
				Channel channel = channelEvent.getChannel();
				// Collects the products of every channel event airing at the requested playback
				// time.
				List events = channel.getEvents();
				HashSet products = new HashSet();
				if(events != null) {
					Iterator eventIterator = events.iterator();

					while(eventIterator.hasNext()) {
						Event event = (Event)eventIterator.next();
						if(event != null) {
							// Example: a timestamp of 1,000,000,000 ms is second 1,000,000, which
							// an event from 999,000 to 1,002,000 covers.
							int playbackTime = (int)(channelEvent.getTimestamp() / 1000L);
							if(event.getStartTime() <= playbackTime && playbackTime < event.getEndTime()) {
								products.addAll(channel.getEventProducts(event));
							}
						}
					}
				}

				// No products attached means no restriction, so the result is ok.
				if(products.size() != 0) {
					// the last checked product decides unless one of them is licensed
					result = EntitlementResult.noLicense;
					Iterator productIterator = products.iterator();

					while(productIterator.hasNext()) {
						ProductCatalog product = (ProductCatalog)productIterator.next();
						result = this.licenseManager.checkLicense(product, ContentType.Product);
						if(result == EntitlementResult.ok) {
							break;
						}
					}
				} else {
					result = EntitlementResult.ok;
				}
			}
		} else if(item instanceof ProductCatalog) {
			// Free products need no licence check.
			if(((ProductCatalog)item).getPurchaseType() == PurchaseType.free) {
				result = EntitlementResult.ok;
			} else {
				result = this.licenseManager.checkLicense(item, ContentType.Product);
			}
		} else {
			// The exception is only printed so callers still get a result.
			new IllegalArgumentException("The following class is not supported in LicensingInterface.isEntitled: " + String.valueOf(item.getClass()) + " --> returning noLicense").printStackTrace();
			result = EntitlementResult.noLicense;
		}

		return result;
	}

	/**
	 * Opens a playback session and schedules its keep-alive. The session id and timeout in minutes
	 * come from the first response item. For example, timeOut 3 gives 3 * 60000 - 10000 = 170000
	 * ms.
	 */
	@Override
	public void startPlayback(Entity entity) {
		if(this.playbackSessionsEnabled) {
			String url = getIMRootOperator(Settings2.getConfigValue("iview.im_root_https", null), "PlaybackSession") + "?ACTION=startPlaybackSession&CONTENT_READ_KEY=" + this.contentReadKey + "&CONTENT_WRITE_KEY=" + this.contentWriteKey;
			BookmarkResponse r = this.sendRequest(url, true, true);
			// Requires at least one item in the response; an empty answer throws.
			this.playbackSessionId = ((ResponseItem)r.items.get(0)).attributes.getProperty("id");
			this.playbackTimeoutMinutes = Integer.valueOf(((ResponseItem)r.items.get(0)).attributes.getProperty("timeOut")).intValue();
			if(this.playbackKeepAliveTask != null) {
				this.playbackKeepAliveTask.cancel(false);
			}

			// Any earlier keep-alive is cancelled above so only one is pending.
			this.playbackKeepAliveTask = this.scheduler.schedule(this.playbackKeepAliveRunnable, this.playbackTimeoutMinutes * 60000L - sessionMarginMs, TimeUnit.MILLISECONDS);
		}

	}

	/**
	 * Closes the open playback session, if any, and stops its keep-alive before the request.
	 */
	@Override
	public void stopPlayback(Entity item) {
		if(this.playbackSessionsEnabled && this.playbackSessionId != null) {
			if(this.playbackKeepAliveTask != null) {
				this.playbackKeepAliveTask.cancel(false);
			}

			String urlRoot = getIMRootOperator(Settings2.getConfigValue("iview.im_root_https", null), "PlaybackSession");
			String urlCmd = urlRoot + "?ACTION=stopPlaybackSession";
			urlCmd = urlCmd + LanguageUtils.buildQueryParam("sessionId", this.playbackSessionId);
			urlCmd = urlCmd + "&CONTENT_WRITE_KEY=" + this.contentWriteKey;
			this.sendRequest(urlCmd, true, true);
			this.playbackSessionId = null;
		}

	}

	/**
	 * Checks an asset's allowed and blocked communities against where the user is and where the
	 * household is registered. Precedence: a blocked location community gives geoBlocked, a
	 * blocked household region gives noLicense, and an allowed location or household community
	 * gives ok. Otherwise a non-empty allowed list means geoBlocked, and anything else is ok.
	 */
	private EntitlementResult resolveGeoLicense(ParentalControl parentalControl) {
		// A null rule set, or geo blocking switched off, allows everything.
		if(parentalControl != null && this.geoBlockingEnabled) {
			Iterator communityIterator = this.getCommunities().iterator();

			Community community;
			Iterator regionIterator;
			Community region;
			while(communityIterator.hasNext()) {
				community = (Community)communityIterator.next();
				regionIterator = parentalControl.getBlockedCommunities().iterator();

				while(regionIterator.hasNext()) {
					region = (Community)regionIterator.next();
					if(community.getId().equals(region.getId())) {
						return EntitlementResult.geoBlocked;
					}
				}
			}

			// Blocked household regions give noLicense rather than geoBlocked.
			communityIterator = this.getHouseholdRegions().iterator();

			while(communityIterator.hasNext()) {
				community = (Community)communityIterator.next();
				regionIterator = parentalControl.getBlockedCommunities().iterator();

				while(regionIterator.hasNext()) {
					region = (Community)regionIterator.next();
					if(community.getId().equals(region.getId())) {
						return EntitlementResult.noLicense;
					}
				}
			}

			// Allowed checks run only after both blocked checks found nothing, so a blocked match
			// always wins.
			communityIterator = this.getCommunities().iterator();

			while(communityIterator.hasNext()) {
				community = (Community)communityIterator.next();
				regionIterator = parentalControl.getAllowedCommunities().iterator();

				while(regionIterator.hasNext()) {
					region = (Community)regionIterator.next();
					if(community.getId().equals(region.getId())) {
						return EntitlementResult.ok;
					}
				}
			}

			communityIterator = this.getHouseholdRegions().iterator();

			while(communityIterator.hasNext()) {
				community = (Community)communityIterator.next();
				regionIterator = parentalControl.getAllowedCommunities().iterator();

				while(regionIterator.hasNext()) {
					region = (Community)regionIterator.next();
					if(community.getId().equals(region.getId())) {
						return EntitlementResult.ok;
					}
				}
			}

			// Example: allowed [A] with the user in B and household in C gives geoBlocked; blocked
			// [A] alone in the same case gives ok.
			if(parentalControl.getAllowedCommunities().size() > 0) {
				return EntitlementResult.geoBlocked;
			} else if(parentalControl.getBlockedCommunities().size() > 0) {
				return EntitlementResult.ok;
			} else {
				return EntitlementResult.ok;
			}
		} else {
			return EntitlementResult.ok;
		}
	}

	/**
	 * Falls back to a fixed address until fetchLocationCommunities has stored one.
	 */
	public String getIpAddress() {
		return this.clientIpAddress2 == null?"192.168.1.1":this.clientIpAddress2;
	}

	@Override
	public ContentItem getHousehold() {
		return household;
	}

	/**
	 * Logs in silently with stored settings, using either user name and password or a household id
	 * and token that has not expired. With neither it returns null and sends nothing. The device
	 * is authenticated only after the household succeeded.
	 */
	@Override
	public ContentItem login() {
		String userName = Settings2.getSetting("iView.userName", (String)null);
		String password = Settings2.getSetting("iView.password", (String)null);
		String householdToken = Settings2.getSetting("iView.householdId", (String)null);
		String token = Settings2.getSetting("iView.householdToken", (String)null);
		String expiryString = Settings2.getSetting("iView.householdTokenExpiry", (String)null);
		// The expiry is epoch seconds; an absent value is 0, which never counts as valid.
		int tokenExpiry = expiryString == null?0:Integer.parseInt(expiryString);
		int now = (int)(System.currentTimeMillis() / 1000L);
		// Example: a token expiring at 1000 with now at 1200 is unusable, so name and password
		// must both be stored.
		if((userName == null || password == null) && (householdToken == null || token == null || tokenExpiry <= now)) {
			return null;
		} else {
			ContentItem result = this.authenticateHousehold(userName, password, householdToken, token);
			if(result != null) {
				this.authenticateDevice();
			}

			return result;
		}
	}

	/**
	 * Interactive login. After the household is authenticated, the device is authenticated, and an
	 * unregistered device is registered instead. A token from the server is saved for silent
	 * login; without one, the name and password are saved. Service errors other than an
	 * unregistered device propagate.
	 */
	@Override
	public ContentItem login(String userName, String password) {
		ContentItem result = this.authenticateHousehold(userName, password, (String)null, (String)null);

		try {
			// Runs even when household authentication returned null.
			this.authenticateDevice();
		} catch (Exception e) {
			if(!(e instanceof ServiceException)) {
				throw e;
			}
			e.printStackTrace();
			// Registration answers with a device item whose logging flag is read as after
			// authenticateDevice.
			if(((ServiceException)e).getErrorType() == ErrorCode.OperatorModuleException_DeviceNotRegistered) {
				String deviceId = TwinTVVideoView.getUniqueIdentifier(AndroidUtilities.getActivity());
				String urlRoot = getIMRootOperator(Settings2.getConfigValue("iview.im_root_http", null), "Device");
				String urlCmd = urlRoot + "?ACTION=registerDevice";
				urlCmd = urlCmd + "&deviceUdid=" + deviceId;
				urlCmd = urlCmd + "&type=AndroidMobile";
				urlCmd = urlCmd + LanguageUtils.buildQueryParam("osVersion", Build.VERSION.RELEASE);
				urlCmd = urlCmd + "&CONTENT_READ_KEY=" + this.contentReadKey;
				urlCmd = urlCmd + "&CONTENT_WRITE_KEY=" + this.contentWriteKey;
				BookmarkResponse r = this.sendRequest(urlCmd, true, false);
				ResponseItem info = (ResponseItem)r.items.get(0);
				this.parseLoggingSettings(info);
			}
		}

		// Saving the token is preferred, so the password is not stored when a token exists.
		if(result != null && result.getToken() != null) {
			Settings2.saveSetting("iView.householdId", result.getHouseholdId());
			Settings2.saveSetting("iView.householdToken", result.getToken());
			Settings2.saveSetting("iView.householdTokenExpiry", "" + result.getTokenExpiry());
		} else {
			Settings2.saveSetting("iView.userName", userName);
			Settings2.saveSetting("iView.password", password);
		}

		return result;
	}

	/**
	 * Best-effort logout: server errors are ignored, and the re-authentication, keep-alive and
	 * log-check timers are cancelled.
	 */
	@Override
	public void logout() {
		try {
			String urlRoot = getIMRootOperator(Settings2.getConfigValue("iview.im_root_http", null), "Operator");
			String msg = urlRoot + "?ACTION=logout" + "&CONTENT_READ_KEY=" + this.contentReadKey;
			this.sendRequest(msg, true, false);
		} catch (Exception e) {
		}

		if(this.authRefreshTask != null) {
			this.authRefreshTask.cancel(false);
		}

		if(this.playbackKeepAliveTask != null) {
			this.playbackKeepAliveTask.cancel(false);
		}

		if(this.refreshTask != null) {
			this.refreshTask.cancel(false);
		}

	}

	/**
	 * Clears every stored credential, so the next silent login returns null.
	 */
	@Override
	public void resetAccount() {
		Settings2.saveSetting("iView.userName", (String)null);
		Settings2.saveSetting("iView.password", (String)null);
		Settings2.saveSetting("iView.householdId", (String)null);
		Settings2.saveSetting("iView.householdToken", (String)null);
		Settings2.saveSetting("iView.householdTokenExpiry", (String)null);
	}

	/**
	 * Sends a changed master PIN, carried as the household item's label, to the server. When a PIN
	 * already existed, the old one is sent too. An unchanged item sends nothing.
	 */
	@Override
	public void updateHousehold(ContentItem householdUpdate) {
		if(householdUpdate.isChanged()) {
			String pinCode = householdUpdate.getLabel();
			// The current household's label tells whether a PIN was set before.
			boolean isReplace = this.getHousehold().getLabel() != null && this.getHousehold().getLabel().length() > 0;
			String urlRoot = getIMRootOperator(Settings2.getConfigValue("iview.im_root_http", null), "Household");
			String urlCmd = urlRoot + "?ACTION=setMasterPin" + (isReplace?"&oldPinCode=" + this.householdPinCode:"") + "&newPinCode=" + pinCode + "&CONTENT_READ_KEY=" + this.contentReadKey;
			this.sendRequest(urlCmd, true, true);
			// The stored PIN is taken from this.household's label after the request.
			this.householdPinCode = this.household.getLabel();
			householdUpdate.clearChanged();
		}

	}

	@Override
	public boolean isSupported(PinType pinType) {
		return pinType == PinType.MASTERPIN;
	}

	public String getSessionId() {
		return this.sessionId;
	}

	/**
	 * Authenticates the household with either a non-empty user name and password or a non-empty id
	 * and token, then parses the household and schedules re-authentication. Without usable
	 * credentials it returns null.
	 */
	private ContentItem authenticateHousehold(String userName, String password, String householdId, String householdToken) {
		ContentItem result = null;
		Splash.logStartup("  >>>authenticatHousehold");
		// && binds tighter than ||, so either pair alone is enough.
		if(userName != null && userName.length() > 0 && password != null && password.length() > 0 || householdId != null && householdId.length() > 0 && householdToken != null && householdToken.length() > 0) {
			String urlRoot = getIMRootOperator(Settings2.getConfigValue("iview.im_root_https", null), "Household");
			String msg = urlRoot + "?ACTION=authenticateHousehold";
			msg = msg + LanguageUtils.buildQueryParam("userName", userName);
			msg = msg + LanguageUtils.buildQueryParam("password", password);
			msg = msg + LanguageUtils.buildQueryParam("householdId", householdId);
			msg = msg + LanguageUtils.buildQueryParam("token", householdToken);
			msg = msg + LanguageUtils.buildQueryParam("DATE_FORMAT_PATTERN", "yyyy/MM/dd'T'HH:mm:ssZ");
			msg = msg + "&includeCommunities=true&CONTENT_READ_KEY=" + this.contentReadKey;
			// Not session-dependent and not re-authenticating, because sendRequest's own recovery
			// calls login, which comes back here.
			BookmarkResponse r = this.sendRequest(msg, false, false);
			// Every later session-dependent request carries this id.
			this.sessionId = r.sessionId;
			ResponseItem info = (ResponseItem)r.items.get(0);
			result = this.parseHousehold(info);
			if(this.authRefreshTask != null) {
				this.authRefreshTask.cancel(false);
			}

			// After reset the scheduler rejects work, so re-authentication is skipped then.
			if(!this.scheduler.isShutdown() && !this.scheduler.isTerminated()) {
				this.authRefreshTask = this.scheduler.schedule(this.authenticateTask, 1500L, TimeUnit.SECONDS);
			}

			Splash.logStartup("  <<<authenticatHousehold");
		}

		return result;
	}

	/**
	 * Builds the household content item from the response attributes. Its regions come from the
	 * "communities" relation, matched against the session favorites. The item becomes
	 * this.household and its label the stored PIN. A null item gives null.
	 */
	private ContentItem parseHousehold(ResponseItem info) {
		ContentItem result;
		if(info == null) {
			result = null;
		} else {
			Properties pp = info.attributes;
			String uuid = pp.getProperty("id");
			String title = pp.getProperty("title");
			String userName = pp.getProperty("userName");
			String password = pp.getProperty("password");
			String pin = pp.getProperty("pinCode");
			boolean disableGeoBlocking = Boolean.parseBoolean(pp.getProperty("disableGeoBlocking"));
			String token = pp.getProperty("token");
			String tokenExpirationTime = pp.getProperty("tokenExpirationTime");
			int tokenExpiryTimestamp = 0;
			// The expiry uses the same pattern sent as DATE_FORMAT_PATTERN and is kept in epoch
			// seconds; a parse failure leaves 0.
			if(tokenExpirationTime != null) {
				try {
					SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd'T'HH:mm:ssZ");
					long time = format.parse(tokenExpirationTime).getTime();
					tokenExpiryTimestamp = (int)(time / 1000L);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			result = new ContentItem(uuid, title, userName, password, pin, disableGeoBlocking, token, tokenExpiryTimestamp);
			// The request asked for includeCommunities, so the relation is expected in the
			// response.
			List communities = (List)info.relationships.get("communities");
			ArrayList regionList = new ArrayList();
			Iterator communityIterator = communities.iterator();

			while(communityIterator.hasNext()) {
				ResponseItem c = (ResponseItem)communityIterator.next();
				regionList.add(findRegionById(c));
			}

			result.setChildren(regionList);
			this.household = result;
			this.householdPinCode = this.household.getLabel();
		}

		return result;
	}

	/**
	 * Maps a response community to the matching Community among the session favorites by id. If
	 * several share the id, the last one wins. No id or no match gives null.
	 */
	private static Community findRegionById(ResponseItem c) {
		Community regionA = null;
		String id = c.attributes.getProperty("id");
		if(id != null) {
			Iterator regionIterator = UserSession.getInstance().getFavorites().iterator();

			while(regionIterator.hasNext()) {
				Community region = (Community)regionIterator.next();
				if(region.getId().equals(id)) {
					regionA = region;
				}
			}
		}

		return regionA;
	}

	/**
	 * Only the logging flag is used; id and title are read and dropped, and the result is always
	 * null.
	 */
	private Placeholder parseLoggingSettings(ResponseItem info) {
		if(info != null) {
			Properties pp = info.attributes;
			pp.getProperty("id");
			pp.getProperty("title");
			this.clientLoggingEnabled = Boolean.parseBoolean(pp.getProperty("logging"));
		}

		return null;
	}

	/**
	 * Authenticates this device by its unique identifier and reads its logging flag. The request
	 * does not re-authenticate, for the same reason as in authenticateHousehold.
	 */
	private Placeholder authenticateDevice() {
		Splash.logStartup("  >>>authenticateDevice");
		String deviceId = TwinTVVideoView.getUniqueIdentifier(AndroidUtilities.getActivity());
		Splash.logStartup("  ---deviceId retrieved");
		String selfCareUrl = getIMRootOperator(Settings2.getConfigValue("iview.im_root_http", null), "Device");
		String urlCmd = selfCareUrl + "?ACTION=authenticateDevice&deviceUdid=" + deviceId;
		urlCmd = urlCmd + "&CONTENT_READ_KEY=" + this.contentReadKey;
		// A ServiceException here reaches login, which handles the unregistered-device case.
		BookmarkResponse r = this.sendRequest(urlCmd, true, false);
		ResponseItem info = (ResponseItem)r.items.get(0);
		this.parseLoggingSettings(info);
		Splash.logStartup("  <<<authenticateDevice");
		return null;
	}

	/**
	 * Runs a full-text search of one type (VOD, EPG or APP) across the household's regions.
	 * Results become assets, events or looked-up apps. At most 100 results are returned, sorted by
	 * title and, for EPG, also by start and channel. Service failures give an empty list; other
	 * errors propagate.
	 */
	private List findByKeyword(String keyword, String type) {
		ArrayList items = new ArrayList();
		StringBuilder urlCmd = new StringBuilder();
		List regions = HandlerRegistry.getInstance().getHouseholdHandlers()[0].getHousehold().getRegions();

		// Each region id becomes its own query parameter with the value "true".
		for(Iterator regionIterator = regions.iterator(); regionIterator.hasNext();) {
			Community community = (Community)regionIterator.next();
			urlCmd.append(LanguageUtils.buildQueryParam(community.getId(), "true"));
		}

		String rootUrl = getIMRootOperator(Settings2.getConfigValue("iview.im_root_http", null), Settings2.getConfigValue("iview.search_handlername", null), "SearchModule", Settings2.getConfigValue("iview.modelrootinstance_operator", null));
		String base = rootUrl + "?ACTION=findByKeyword";
		base = base + urlCmd.toString();
		// The trailing "*" makes the keyword a prefix match.
		base = base + LanguageUtils.buildQueryParam("keyword", keyword + "*");
		base = base + "&type=" + type;
		base = base + "&language=" + UserSession.getInstance().getCustomer().getLanguage();
		base = base + "&resultSize=100&resultSort=title,ASC" + ("EPG".equals(type)?"|start,ASC|channel,ASC":"");
		base = base + "&CONTENT_READ_KEY=" + this.searchReadKey;

		try {
			BookmarkResponse response = this.sendRequest(base, true, true);

			for(int i = 0; i < response.items.size(); ++i) {
				Properties pp = ((ResponseItem)response.items.get(i)).attributes;
				String itemType = pp.getProperty("type");
				if("VOD".equals(itemType)) {
					String uuid = pp.getProperty("assetId");
					String title = pp.getProperty("title");
					// Product ids arrive separated by ";".
					String[] productIdList = pp.getProperty("productIdList").split(";");
					Asset asset = new Asset(uuid, title, productIdList, true);
					asset.setId("zw:assets/" + uuid + "?#" + pp.getProperty("image"));
					asset.update(pp.getProperty("genre"), pp.getProperty("actors"), pp.getProperty("directors"), pp.getProperty("description"), Integer.parseInt(pp.getProperty("duration")), pp.getProperty("productionInfo"), pp.getProperty("url"), Integer.parseInt(pp.getProperty("rating")), productIdList, null, null);
					items.add(asset);
				} else if("EPG".equals(itemType)) {
					String uuid1 = pp.getProperty("eventId");
					String title1 = pp.getProperty("title");
					String cid = pp.getProperty("channelId");
					if(cid != null && cid.length() > 0) {
						// start and duration are epoch seconds. For example, start 3600 with
						// duration 1800 gives stop 5400.
						Integer start = Integer.parseInt(pp.getProperty("start"));
						Integer duration = Integer.parseInt(pp.getProperty("duration"));
						Integer flags = pp.getProperty("flags") == null?Integer.valueOf(0):Integer.parseInt(pp.getProperty("flags"));
						Integer stop = Integer.valueOf(start.intValue() + duration.intValue());
						Calendar calStart = new GregorianCalendar();
						Calendar calStop = new GregorianCalendar();
						calStart.setTime(new Date(start.intValue() * 1000L));
						calStop.setTime(new Date(stop.intValue() * 1000L));
						Time startTime = new Time();
						startTime.set(calStart.getTimeInMillis());
						Time endTime = new Time();
						endTime.set(calStop.getTimeInMillis());
						// The event id uses the EPG date prefix, which formatEpgDate may shift to
						// the configured stub date.
						String prepend = formatEpgDate(calStart);
						prepend.getBytes();
						Event event1 = new Event(uuid1, title1, startTime, endTime, cid, flags.intValue());
						event1.setId(buildEventId(prepend + uuid1, pp.getProperty("image")));
						event1.setDetails(pp.getProperty("actors"), pp.getProperty("directors"), pp.getProperty("description"), pp.getProperty("productionInfo"));
						items.add(event1);
					}
				} else if("APP".equals(itemType)) {
					String uuid2 = pp.getProperty("appId");
					ContentReference cr = new ContentReference("zw:apps/" + uuid2);
					List appItems = HandlerRegistry.getInstance().getContentInterfaces(cr)[0].getItems(cr);
					// Apps are resolved through the content interface, so only ids known locally
					// are returned.
					if(appItems.size() > 0) {
						items.add(appItems.get(0));
					}
				} else {
					Log.e("TWINTV", "IViewXMLHandler.imFindByKeyword: this type is unknown: " + itemType);
				}
			}
		} catch (Exception e) {
			// Non-service exceptions, such as a malformed number, reach the caller.
			if(!(e instanceof ServiceException)) {
				throw e;
			}
			e.printStackTrace();
		}

		return items;
	}

	/**
	 * Builds an event reference of the form "zw:events/<epgId>?#<imageName>".
	 */
	private static String buildEventId(String epgId, String imageName) {
		StringBuilder sb = new StringBuilder();
		sb.append("zw");
		sb.append(':');
		sb.append("events");
		sb.append('/');
		sb.append(epgId);
		sb.append("?#");
		sb.append(imageName);
		return sb.toString();
	}

	/**
	 * Returns the event's date as yyyyMMdd. When "epg.date.stub" is configured, it returns the
	 * stub date moved by the day difference between the event and now. Both are measured with
	 * DateTimeUtilities.getBoundaryTime using 21600 seconds and GMT.
	 */
	private static String formatEpgDate(Calendar epgDate) {
		String dateStub = Settings2.getConfigValue("epg.date.stub", (String)null);
		String dateFromStub = DateTimeUtilities.formatDate((int)(epgDate.getTime().getTime() / 1000L), "yyyyMMdd");
		// An unparseable stub is printed and the event's real date is kept.
		if(dateStub != null) {
			SimpleDateFormat sdf = new SimpleDateFormat();
			sdf.applyPattern("yyyyMMdd");

			try {
				Date date = sdf.parse(dateStub);
				int boundaryNow = DateTimeUtilities.getBoundaryTime((int)(System.currentTimeMillis() / 1000L), 21600, TimeZone.getTimeZone("GMT"));
				int boundaryBase = DateTimeUtilities.getBoundaryTime((int)(epgDate.getTime().getTime() / 1000L), 21600, TimeZone.getTimeZone("GMT"));
				// Integer division: boundaries 172800 seconds apart move the stub two days later.
				int deltaDays = (boundaryBase - boundaryNow) / 86400;
				date.setDate(deltaDays + date.getDate());
				dateFromStub = sdf.format(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		return dateFromStub;
	}

	/**
	 * Fetches keyword completions for a prefix across the household's regions and returns the
	 * matching words. On any failure it prints the error and posts ViewRefreshTask to the UI
	 * thread.
	 */
	private List findKeywords(String prefix) {
		ArrayList items = new ArrayList();
		if(prefix != null) {
			StringBuilder urlCmd = new StringBuilder();
			List communities = HandlerRegistry.getInstance().getHouseholdHandlers()[0].getHousehold().getRegions();

			for(Iterator communityIterator = communities.iterator(); communityIterator.hasNext();) {
				Community community = (Community)communityIterator.next();
				urlCmd.append(LanguageUtils.buildQueryParam(community.getId(), "true"));
			}

			String searchRoot = getIMRootOperator(Settings2.getConfigValue("iview.im_root_http", null), Settings2.getConfigValue("iview.search_handlername", null), "SearchModule", Settings2.getConfigValue("iview.modelrootinstance_operator", null));
			String handlerName = Settings2.getConfigValue("iview.search_handlername", null);
			// The same root is processed again with the search handler name and model root from
			// config.
			String urlRoot = searchRoot.replace("${moduleName}", "SearchModule").replace("${handlerName}", handlerName).replace("${modelRootInstance}", Settings2.getConfigValue("iview.modelrootinstance_operator", null));
			String urlCommand = urlRoot + "?ACTION=findKeywords";
			urlCommand = urlCommand + urlCmd.toString();
			urlCommand = urlCommand + LanguageUtils.buildQueryParam("prefix", prefix);
			urlCommand = urlCommand + "&language=" + UserSession.getInstance().getCustomer().getLanguage();
			String requestUrl = urlCommand + "&CONTENT_READ_KEY=" + this.searchReadKey;

			try {
				BookmarkResponse response = this.sendRequest(requestUrl, true, true);

				for(int i = 0; i < response.items.size(); ++i) {
					ResponseItem info = (ResponseItem)response.items.get(i);
					Properties pp = info.attributes;
					String title = pp.getProperty("word");
					items.add(title);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// The posted task runs on the UI thread, since the failure may be raised on a
				// worker thread.
				Activity activity = AndroidUtilities.getActivity();
				activity.runOnUiThread(new ViewRefreshTask(this));
			}
		}

		return items;
	}

	/**
	 * Unsynchronized read of the singleton.
	 */
	public static boolean isCreated() {
		return (instance == null)?false:true;
	}

	@Override
	public ImageInfo getImage(Entity entity) {
		return null;
	}

	/**
	 * Reacts to channel content changes. It marks channelsChanged for parseRecordings and, once
	 * recordings are loaded, reschedules communityLoadTask 10 seconds later. Returning false lets
	 * other listeners receive the notification too.
	 */
	@Override
	public boolean onNotification(Notification notification) {
		if(notification.getType() == NotificationType.NTF_CONTENT_CHANGED) {
			ContentChangedNotification n = (ContentChangedNotification)notification;
			// Only changes to the "channels" type matter here.
			if("channels".equals(n.getContent().getTarget().getType())) {
				this.channelsChanged = true;
				if(this.recordings != null) {
					if(this.channelsRefreshTask != null) {
						this.channelsRefreshTask.cancel(false);
					}

					// Each new change cancels the pending task, so a burst of changes runs it
					// once, 10 seconds after the last one.
					if(!this.scheduler.isShutdown() && !this.scheduler.isTerminated()) {
						this.channelsRefreshTask = this.scheduler.schedule(this.communityLoadTask, 10L, TimeUnit.SECONDS);
					}
				}
			}
		}

		return false;
	}

	/**
	 * Returns the resume position from the bookmark manager, or -1 when bookmarks are off or none
	 * is known.
	 */
	@Override
	public int getBookmark(Entity entity) {
		int result = -1;
		if(this.bookmarksEnabled) {
			ChannelNumber number = this.bookmarkManager.resolveBookmark(entity);
			if(number != null) {
				result = number.getNumber();
			}
		}

		return result;
	}

	/**
	 * Sends one request and parses the XML reply; the method is synchronized, so only one request
	 * runs at a time on this handler. The STRING value, the listed items and the cache time,
	 * server time and session id attributes go into a BookmarkResponse. XML and I/O errors leave
	 * as unchecked ServiceExceptions. On an invalid session, if allowed, it logs in and retries
	 * once.
	 */
	final synchronized BookmarkResponse sendRequest(String url, boolean isSessionDependant, boolean allowAuthentication) {
		long start = System.currentTimeMillis();
		BookmarkResponse r = new BookmarkResponse();

		try {
			String requestUrl = url;
			// Session-dependent URLs already contain a query, so the session is appended with "&".
			if(isSessionDependant) {
				requestUrl = url + "&PLATFORM_SESSION=" + this.sessionId;
			}

			String msg = ">>>IViewHandler.imSendRequest() " + requestUrl;
			// Only "<", ">", ",", " " and "|" are percent-encoded; other characters are sent as
			// given.
			String text = LanguageUtils.readContent(requestUrl.replace("<", "%3C").replace(">", "%3E").replace(",", "%2C").replace(" ", "%20").replace("|", "%7C"));
			if(text != null) {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser parser = factory.newPullParser();
				parser.setInput(new StringReader(text));
				parser.getEventType();
				parser.next();
				// A reply whose root is not ClientResponseHolder throws an Error, which none of
				// the catch blocks below intercept.
				Assert.assertTrue(parser.getName().equalsIgnoreCase("ClientResponseHolder"));
				r.cacheTime = parser.getAttributeValue((String)null, "cacheTime");
				r.serverTime = parser.getAttributeValue((String)null, "serverTime");
				r.sessionId = parser.getAttributeValue((String)null, "sessionId");

				int eventType;
				String type;
				do {
					eventType = parser.next();
					type = parser.getName();
					// 2 is XmlPullParser.START_TAG. A later STRING element overwrites an earlier
					// one.
					if(eventType == 2 && "STRING".equals(type)) {
						r.value = parser.nextText();
					}

					// Keyword and dynamic-field items carry attributes only, so relationships are
					// not parsed.
					if(eventType == 2 && ("Keyword".equals(type) || "DynamicFieldsItem".equals(type))) {
						ResponseItem item = this.parseResponseObject(parser, false);
						r.items.add(item);
					}

					// Entity items may carry a RELATIONSHIPS block, which is parsed as well.
					if(eventType == 2 && ("Household".equals(type) || "Device".equals(type) || "Community".equals(type) || "License".equals(type) || "Recording".equals(type) || "Bookmark".equals(type) || "PlaybackSession".equals(type) || "Message".equals(type))) {
						ResponseItem item1 = this.parseResponseObject(parser, true);
						r.items.add(item1);
					}
				} while(eventType != 3 || !type.equals("ClientResponseHolder"));
			}

			msg = "IViewHandler.imSendRequest() request:" + url + "; response: " + text;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			// sneakyThrow lets the checked ServiceException leave a method that does not declare
			// it.
			throw sneakyThrow(new ServiceException(e.getMessage()));
		} catch (IOException e) {
			e.printStackTrace();
			throw sneakyThrow(new ServiceException(e.getMessage()));
		} catch (Exception e) {
			// Anything other than an invalid-session error, or any error when re-authentication is
			// not allowed, is rethrown unchanged.
			if(!(e instanceof ServiceException) || ((ServiceException)e).getErrorType() != ErrorCode.SecurityServiceException_InvalidSession || !allowAuthentication) {
				throw sneakyThrow(e);
			}
			// The retry passes false, so a second invalid session cannot loop. Errors in login or
			// the retry are printed, and the empty response is returned.
			try {
				this.login();
				r = this.sendRequest(url, isSessionDependant, false);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		long end = System.currentTimeMillis();
		String msg2 = "<<<IViewHandler.iViewIMParsePull() STARTUP took " + (end - start) + " ms.";
		return r;
	}

	/**
	 * Sends a resume position to the server (recordings and assets use different handlers) and
	 * caches it locally. When bookmarks are disabled nothing is sent or cached.
	 */
	@Override
	public void setBookmark(Entity entity, int position) {
		if(this.bookmarksEnabled) {
			// Recordings are sent with the full class name as type, assets with the simple name.
			if(entity instanceof Recording) {
				String typeName = entity.getClass().getName();
				String urlRoot = getIMRootOperator(Settings2.getConfigValue("iview.im_root_http", null), "Recording");
				String urlCmd = urlRoot + "?ACTION=setBookmark";
				urlCmd = urlCmd + LanguageUtils.buildQueryParam("id", entity.getUniqueId());
				urlCmd = urlCmd + LanguageUtils.buildQueryParam("type", typeName);
				urlCmd = urlCmd + "&bookmark=" + position;
				urlCmd = urlCmd + "&CONTENT_READ_KEY=" + this.contentReadKey;
				urlCmd = urlCmd + "&CONTENT_WRITE_KEY=" + this.contentWriteKey;
				this.sendRequestForString(urlCmd);
			}

			if(entity instanceof Asset) {
				String simpleName = entity.getClass().getSimpleName();
				String rootUrl = getIMRootOperator(Settings2.getConfigValue("iview.im_root_http", null), "Bookmark");
				rootUrl = rootUrl + "?ACTION=setBookmark";
				rootUrl = rootUrl + LanguageUtils.buildQueryParam("itemId", entity.getUniqueId());
				rootUrl = rootUrl + LanguageUtils.buildQueryParam("itemType", simpleName);
				rootUrl = rootUrl + "&position=" + position;
				rootUrl = rootUrl + "&CONTENT_READ_KEY=" + this.contentReadKey;
				rootUrl = rootUrl + "&CONTENT_WRITE_KEY=" + this.contentWriteKey;
				this.sendRequestForString(rootUrl);
			}

			// The cache entry lets getBookmark answer without waiting for the server.
			ChannelNumber bookmark = new ChannelNumber(position);
			this.bookmarkManager.cache.put(entity, bookmark, 18000);
		}

		// The result is not used.
		this.getBookmark(entity);
	}

	/**
	 * Starts message polling 3 seconds later, only when the first licensing handler grants
	 * fMessages.
	 */
	public void InitMessageMgmtInterface() {
		if(HandlerRegistry.getInstance().getLicensingHandlers()[0].isEntitled(FeatureType.fMessages) == EntitlementResult.ok) {
			this.messageRefreshTask = this.scheduler.schedule(this.messagesInitTask, 3L, TimeUnit.SECONDS);
		}

	}

	/**
	 * Cancelling with interruption stops a fetch that is already running.
	 */
	public void messageInterfaceShutdown() {
		if(this.messageRefreshTask != null) {
			this.messageRefreshTask.cancel(true);
		}

	}

	/**
	 * Returns the messages whose validity window contains the current time. The window includes
	 * its start and excludes its end. With state=unread, pinned (read) messages are left out.
	 */
	public List getMessages(ContentReference cr) {
		synchronized(this.messagesLock) {
			// Any state value other than "unread" returns all active messages.
			boolean bUnreadOnly = cr.getParameters().get("state") != null?((String)cr.getParameters().get("state")).equals("unread"):false;
			ArrayList result = new ArrayList();
			long now = System.currentTimeMillis();

			for(int index = 0; this.messages != null && index < this.messages.size(); ++index) {
				// Example: a message valid from 1000 to 2000 is listed at 1000 and at 1999, but
				// not at 2000.
				if(now >= ((ScheduledItem)this.messages.get(index)).getStart() && now < ((ScheduledItem)this.messages.get(index)).getEnd()) {
					// The read flag is stored in the pinned property; see updateMessage.
					if(!bUnreadOnly || !((ScheduledItem)this.messages.get(index)).isPinned()) {
						result.add(this.messages.get(index));
					}
				}
			}

			return result;
		}
	}

	/**
	 * Lists the subscriber's messages that have not yet expired and loads each one's content. It
	 * drops ids the user deleted, restores each message's read flag from device storage and sorts
	 * with messageComparator. A failed request or parse is printed and the messages gathered so
	 * far are kept.
	 */
	private List fetchMessages() {
		ArrayList result = new ArrayList();
		String root = getIMRootOperator(Settings2.getConfigValue("iview.im_root_http", null), "Message");
		String url = root + "?ACTION=getMessagesOfSubscriber";
		url = url + LanguageUtils.buildQueryParam("DATE_FORMAT_PATTERN", "yyyy/MM/dd'T'HH:mm:ssZ");
		url = url + "&CONTENT_READ_KEY=" + this.contentReadKey;

		try {
			BookmarkResponse response = this.sendRequest(url, true, true);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd'T'HH:mm:ssZ");
			long now = System.currentTimeMillis();
			// Reset on every fetch, so an emergency message disappears once the server no longer
			// lists it.
			this.emergencyMessage = null;

			for(int i = 0; i < response.items.size(); ++i) {
				ResponseItem ri = (ResponseItem)response.items.get(i);
				String uuid = ri.attributes.getProperty("id");
				long validFrom = sdf.parse(ri.attributes.getProperty("validFrom")).getTime();
				long validUntil = sdf.parse(ri.attributes.getProperty("validUntil")).getTime();
				long lastModified = sdf.parse(ri.attributes.getProperty("lastModified")).getTime();
				// Messages not yet valid are still loaded; getMessages hides them until their
				// start.
				if(now < validUntil) {
					ScheduledItem m = this.loadMessage(uuid);
					if(m != null) {
						m.setRange(validFrom, validUntil);
						m.setTimestamp(lastModified);
						result.add(m);
						// Emergency messages cannot be deleted, and messagesInitTask is scheduled
						// 500 ms after the message ends so the list refreshes then.
						if(m.getLevel() == AlertLevel.emergency) {
							m.setFlagged(false);
							this.emergencyMessage = m;
							if(!this.scheduler.isShutdown() && !this.scheduler.isTerminated()) {
								// The delay is in milliseconds from now until the end, plus 500.
								this.scheduler.schedule(this.messagesInitTask, m.getEnd() - System.currentTimeMillis() + 500L, TimeUnit.MILLISECONDS);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Deleted ids are stored as one string separated by "/%/", as deleteMessage writes it.
		DeviceHandler dh = DeviceHandler.getInstance();
		String deletedIds = dh.get("messages", "messageCatalog.messagesDeleted");
		List deleted = null;
		if(deletedIds != null) {
			deleted = new ArrayList(Arrays.asList(deletedIds.split("/%/")));
		}

		// Walking backward keeps indexes valid while removing.
		for(int index = result.size() - 1; index >= 0; --index) {
			if(deleted != null && deleted.contains(((ScheduledItem)result.get(index)).getUniqueId())) {
				result.remove(index);
			} else {
				String readValue = dh.get("messages", "messageCatalog." + ((ScheduledItem)result.get(index)).getUniqueId() + ".messageRead");
				// Messages never marked keep the read flag from loading.
				if(readValue != null) {
					((ScheduledItem)result.get(index)).setPinned(Boolean.valueOf(readValue).booleanValue());
				}
			}
		}

		// Sorting here lets getMessages and updateMessage assume comparator order.
		Collections.sort(result, this.messageComparator);
		return result;
	}

	/**
	 * Reads one message file from the published messages location and fills title, description,
	 * priority, deletability and image for the customer's language. A failure after parsing starts
	 * returns the partly filled message; a failure before returns null.
	 */
	private ScheduledItem loadMessage(String uuid) {
		ScheduledItem result = null;
		InputStream is = null;

		try {
			String messagesRoot = Settings2.getConfigValue("iview.web_messages", (String)null);
			// Messages live under root/version/(smessages or messages)/id.xml; the "s" folder is
			// used when a web key is present.
			String publishedVersion = OperatorXmlLoader.readVersion(messagesRoot);
			String messagePath = messagesRoot + File.separatorChar + publishedVersion;
			String messagePartPath = messagePath + File.separatorChar + (LanguageUtils.hasWebKey()?"smessages":"messages");
			String messageUrl = messagePartPath + File.separatorChar + uuid + ".xml";
			is = LanguageUtils.openInputStream(messageUrl, false, LanguageUtils.hasWebKey());
			XmlPullParserFactory xpf = XmlPullParserFactory.newInstance();
			xpf.setNamespaceAware(true);
			XmlPullParser xpp = xpf.newPullParser();
			xpp.setInput(is, (String)null);
			int eventType = xpp.getEventType();
			result = new ScheduledItem(uuid, "");
			// Language-specific properties are named with an upper-case suffix, for example
			// "titleEN".
			String lang = UserSession.getInstance().getCustomer().getLanguage().toUpperCase();
			String imageFilename = null;
			String focalX = null;
			String focalY = null;

			while(eventType != 1) {
				if(eventType == 2) {
					String tag = xpp.getName();
					// 2 is XmlPullParser.START_TAG; the loop runs until END_DOCUMENT (1).
					if(tag.equals("property") && xpp.getAttributeValue((String)null, "name").equals("title" + lang)) {
						result.setTitleText(xpp.nextText());
					} else if(tag.equals("property") && xpp.getAttributeValue((String)null, "name").equals("longDescription" + lang)) {
						result.setSubtitle(xpp.nextText());
					} else if(tag.equals("property") && xpp.getAttributeValue((String)null, "name").equals("priority")) {
						// AlertLevel constants are lower case, so the priority text is lower-cased
						// first.
						result.setLevel(AlertLevel.valueOf(xpp.nextText().toLowerCase()));
					} else if(tag.equals("property") && xpp.getAttributeValue((String)null, "name").equals("deletable")) {
						result.setFlagged(Boolean.valueOf(xpp.nextText()).booleanValue());
					} else if(tag.equals("property") && xpp.getAttributeValue((String)null, "name").equals("image")) {
						imageFilename = xpp.nextText();
					} else if(tag.equals("property") && xpp.getAttributeValue((String)null, "name").equals("focalX")) {
						focalX = xpp.nextText();
					} else if(tag.equals("property") && xpp.getAttributeValue((String)null, "name").equals("focalY")) {
						focalY = xpp.nextText();
					}
				}

				eventType = xpp.next();
			}

			is.close();
			// Focal points default to -1 when absent.
			if(imageFilename != null) {
				int x = focalX == null?-1:Integer.parseInt(focalX);
				int y = focalY == null?-1:Integer.parseInt(focalY);
				result.setImage(new ImageInfo(messagePath, imageFilename, x, y));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the stream on every path; closing twice after success is harmless for
			// streams.
			if(is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	/**
	 * Stores the message's read flag on the device and re-sorts the list, since read state may
	 * affect order. It then notifies listeners about this message.
	 */
	@Override
	public void updateMessage(ScheduledItem update) {
		synchronized(this.messagesLock) {
			DeviceHandler dh = DeviceHandler.getInstance();
			// fetchMessages reads this key back into the pinned flag.
			dh.set("messages", "messageCatalog." + update.getUniqueId() + ".messageRead", String.valueOf(update.isPinned()));
			Collections.sort(this.messages, this.messageComparator);
			ItemNotification notification = new ItemNotification(NotificationType.NTF_MESSAGE_CHANGED, new Pair<>(NotificationItemKey.item, update));
			NotificationCenter.getInstance().post(notification);
		}
	}

	/**
	 * Remembers the deletion on the device, drops the message from the list and notifies
	 * listeners. Example: a stored "a/%/" becomes "a/%/b/%/" after deleting b.
	 */
	@Override
	public void deleteMessage(ScheduledItem reccMessage) {
		synchronized(this.messagesLock) {
			DeviceHandler dh = DeviceHandler.getInstance();
			String deletedIds = dh.get("messages", "messageCatalog.messagesDeleted");
			if(deletedIds == null) {
				deletedIds = "";
			}

			// Each id is followed by the separator, matching the split in fetchMessages.
			deletedIds = deletedIds + reccMessage.getUniqueId() + "/%/";
			dh.set("messages", "messageCatalog.messagesDeleted", deletedIds);
			this.messages.remove(reccMessage);
			ContentChangedNotification notification = new ContentChangedNotification(new ContentReference("zw:messages"));
			NotificationCenter.getInstance().post(notification);
		}
	}

	/**
	 * Fetches the messages, replaces the list and notifies listeners when the set changed. It then
	 * schedules loadMessagesTask 5 seconds later. Equal sizes with every current message equal to
	 * some fetched one count as unchanged.
	 */
	public void loadMessages() {
		boolean notify = false;
		synchronized(this.messagesLock) {
			List fetched = this.fetchMessages();
			// Differing sizes always count as a change.
			if((this.messages != null || fetched == null) && this.messages.size() == fetched.size()) {
				List current = this.messages;
				boolean different = false;

				for(int inew = 0; inew < current.size() && !different; ++inew) {
					boolean notFound = true;

					for(int iold = 0; iold < fetched.size() && notFound; ++iold) {
						notFound = !((ScheduledItem)current.get(inew)).equals((ScheduledItem)fetched.get(iold));
					}

					if(notFound) {
						different = true;
					}
				}

				if(different) {
					notify = true;
				}
			} else {
				notify = true;
			}

			// The fresh list replaces the old one even when unchanged, so timestamps and read
			// flags stay current.
			this.messages = fetched;
			if(notify) {
				ContentChangedNotification notification = new ContentChangedNotification(new ContentReference("zw:messages"));
				NotificationCenter.getInstance().post(notification);
			}

			// After reset the scheduler rejects work, so polling stops there.
			if(!this.scheduler.isShutdown() && !this.scheduler.isTerminated()) {
				this.scheduler.schedule(this.loadMessagesTask, 5L, TimeUnit.SECONDS);
			}

		}
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked, so at run time the throwable is thrown as it is. The
		// RuntimeException return type lets callers write "throw sneakyThrow(...)" and satisfy the
		// compiler.
		throw (T) thrown;
	}
}
