package com.drataza.lvmediaplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.drataza.LVPlatformAnalyzer;
import com.drataza.LVSurfaceView;
import com.drataza.LVSurfaceViewDefault;
import com.drataza.LVSystemInfo;
import com.drataza.LVSystemInfoRetriever;
import com.drataza.NativeLibraryInfo;
import com.drataza.deviceadaptation.LVDeviceAdaptation;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

/**
  * Media player backed by a native playback engine.
  */
public class LVMediaPlayer extends MediaPlayer {
	public static final int MEDIA_ERROR_ILLEGAL_STATE = 8002;
	public static final int MEDIA_ERROR_SERVER_DIED = 100;
	public static final int MEDIA_ERROR_UNKNOWN = 1;
	public static final int MEDIA_ERROR_SD_ACTIVATED = 300;
	public static final int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;
	public static final int MEDIA_ERROR_NO_ATERNATE_SUPPORTED = 1009;
	public static final int MEDIA_INFO_BAD_INTERLEAVING = 800;
	public static final int MEDIA_INFO_GENERIC = 8000;
	public static final int MEDIA_INFO_GENERIC_HACKING_DETECTED = 8001;
	public static final int MEDIA_INFO_HTTP_STREAMING = 1000;
	public static final int MEDIA_INFO_CURRENT_BITRATE = 1001;
	public static final int MEDIA_INFO_ALTERNATE_CHANGE = 1002;
	public static final int MEDIA_INFO_EVENT_PLAYLIST_START = 1004;
	public static final int MEDIA_INFO_EVENT_PLAYLIST_STOP = 1005;
	public static final int MEDIA_INFO_DURATION_CHANGED = 1006;
	public static final int MEDIA_INFO_NEW_METADATA_ID3 = 1007;
	public static final int MEDIA_INFO_NOT_SEEKABLE = 801;
	public static final int MEDIA_INFO_NETWORK = 4000;
	public static final int MEDIA_INFO_NETWORK_DOWN = 4001;
	public static final int MEDIA_INFO_NETWORK_NO_FILE = 4002;
	public static final int MEDIA_INFO_NETWORK_UP = 4003;
	public static final int MEDIA_INFO_UNKNOWN = 1;
	public static final int MEDIA_INFO_HD_DECODING_NOT_SUPPORTED = 1008;
	public static final int MEDIA_INFO_METADATA_UPDATE = 802;

	public static final int MEDIA_INFO_SUBTITLE = 2000;
	public static final int MEDIA_INFO_NEW_SUBTITLE = 2001;
	public static final int MEDIA_INFO_NO_SUBTITLE = 2002;
	public static final int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;

	public static final int MEDIA_INFO_AES_KEYS_NOT_VALID = 1011;
	// live seek
	public static final int MEDIA_INFO_LIVE_SEEKING_UPDATE_PLAYLIST = 1010;

	// benchmark
	public static final int MEDIA_INFO_BENCHMARK = 6000;
	public static final int MEDIA_INFO_BENCHMARK_STARTED = 6001;
	public static final int MEDIA_INFO_BENCHMARK_DONE = 6002;
	public static final int MEDIA_INFO_BENCHMARK_FAIL = 6003;

	public static final int MEDIA_INFO_VIDEOEXPERIENCEHD = 7000;
	public static final int MEDIA_INFO_VIDEOEXPERIENCEHD_ENABLE = 7001;
	public static final int MEDIA_INFO_VIDEOEXPERIENCEHD_DISABLE = 7002;
	
	public static final int VIDEO_EXPERIENCE_OFF = 0;
	public static final int VIDEO_EXPERIENCE_HD = 1;
	public static final int VIDEO_EXPERIENCE_SIDE_BY_SIDE = 2;
	public static final int DISPLAY_MODE_FIT = 0;
	public static final int DISPLAY_MODE_STRETCH = 1;
	public static final int DISPLAY_MODE_CROP = 2;
	
	
	public static final int CODECS_TYPE_DEFAULT = 0;
	public static final int CODECS_TYPE_HW_MC_TU = 1; //H/W mediacodec with tunneling
	public static final int CODECS_TYPE_HW_MC_NT = 2; //H/W mediacodec no tunneling
	public static final int CODECS_TYPE_HW_SF_TU = 3; //H/W softflux with tunneling
	public static final int CODECS_TYPE_HW_SF_NT = 4; //H/W softflux no tunneling
	public static final int CODECS_TYPE_SW = 5; //S/W
	public static final int CODECS_TYPE_AML = 6;
	public static final int CODECS_TYPE_UNKNOWN = -1;

	public static final int CERTIFICATE_TYPE_PEM = 0;
	public static final int CERTIFICATE_TYPE_DER = 1;
	public static final int CERTIFICATE_TYPE_ENG = 2;

	private int[] liveSeekWindow;
	private boolean screenOnRequested;
	private boolean screenOnActive;
	private int mListenerContext;
	private Surface mSurface;
	private LVSurfaceViewDefault mVideoViewDefault;

	// MediaCodec surface texture
	private Object mSurfaceTextureMediaCodec = null;
	private int mNativeWindow = 0;
	private int mNativeTexture = 0;
	private int mNativeSurface = 0;

	/**
	 * IDs matching these lists are never used as the device identifier; see isBlacklistedId.
	 */
	private static final String[] blacklistPrefixes = {"00000", "10000"};
	private static final String[] blacklistSuffixes = {"0000000000"};
	private static final String[] blacklistedIds =
		{
				"",
				"0",
				"unknown",
				"739463",
				"52443443484950",
				"88508850885050",
				"000000000000000",
				"001068000000006",
				"004400152020000",
				"004999010640000",
				"012345678901237",
				"012345678912345",
				"0123456789abcde",
				"012379000772883",
				"088508850885050",
				"111111111111111",
				"111111111111119",
				"113456798945455",
				"135790246811220",
				"345630000000115",
				"352005048247251",
				"355195000000017",
				"355692547693084",
				"356299046587760",
				"356591000000222",
				"358000043654134",
				"358673013795895",
				"358701042909755",
				"862280010599525",
				"8552502717594321"
		};

	// Subtitle charsets
	private static String subtitleChannelName = "CC_Chan";
	private static String defaultCharset = "Cp1252";
	private static String utf16Charset = "UTF-16LE";
	private static String utf8Charset = "UTF-8";
	/**
	 * subtitleCharset is static, so a track selected on one player changes the charset used by
	 * every instance.
	 */
	private static String subtitleCharset = defaultCharset;
	private static final String subtitleLanguages[] =
		{
			"Default - Unknown", // not a real language
			"cs-CZ",
			"da-DK",
			"de-AT",
			"de-BE",
			"de-CH",
			"de-DE",
			"de-LI",
			"de-LU",
			"el-GR",
			"en-AU",
			"en-BE",
			"en-BW",
			"en-BZ",
			"en-CA",
			"en-GB",
			"en-HK",
			"en-IE",
			"en-IN",
			"en-JM",
			"en-MH",
			"en-MT",
			"en-NA",
			"en-NZ",
			"en-PH",
			"en-PK",
			"en-SG",
			"en-TT",
			"en-US",
			"en-US2",
			"en-VI",
			"en-ZA",
			"en-ZW",
			"es-ES",
			"es-US",
			"fr-BE",
			"fr-CA",
			"fr-CH",
			"fr-FR",
			"fr-LU",
			"fr-MC",
			"it-CH",
			"it-IT",
			"ja-JP",
			"ko-KR",
			"nb-NO",
			"nl-BE",
			"nl-NL",
			"pl-PL",
			"pt-BR",
			"pt-PT",
			"ru-RU",
			"sv-SE",
			"tr-TR",
			"zh-CN",
			"zh-HANS",
			"zh-HANT",
			"zh-TW"
		};

	/**
	 * Runs in parallel with subtitleLanguages: entry i is the charset for language i, so both
	 * arrays must keep the same order and length.
	 */
	private static final String subtitleLanguageCharsets[] =
		{
			utf8Charset, // unknown language defaulting to utf-8
			defaultCharset, // cs-CZ
			defaultCharset, // da-DK
			defaultCharset, // de-AT
			defaultCharset, // de-BE
			defaultCharset, // de-CH
			defaultCharset, // de-DE
			defaultCharset, // de-LI
			defaultCharset, // de-LU
			defaultCharset, // el-GR
			defaultCharset, // en-AU
			defaultCharset, // en-BE
			defaultCharset, // en-BW
			defaultCharset, // en-BZ
			defaultCharset, // en-CA
			defaultCharset, // en-GB
			defaultCharset, // en-HK
			defaultCharset, // en-IE
			defaultCharset, // en-IN
			defaultCharset, // en-JM
			defaultCharset, // en-MH
			defaultCharset, // en-MT
			defaultCharset, // en-NA
			defaultCharset, // en-NZ
			defaultCharset, // en-PH
			defaultCharset, // en-PK
			defaultCharset, // en-SG
			defaultCharset, // en-TT
			defaultCharset, // en-US
			defaultCharset, // en-US2
			defaultCharset, // en-VI
			defaultCharset, // en-ZA
			defaultCharset, // en-ZW
			defaultCharset, // es-ES
			defaultCharset, // es-US
			defaultCharset, // fr-BE
			defaultCharset, // fr-CA
			defaultCharset, // fr-CH
			defaultCharset, // fr-FR
			defaultCharset, // fr-LU
			defaultCharset, // fr-MC
			defaultCharset, // it-CH
			defaultCharset, // it-IT
			"MS932", // ja-JP
			"MS949", // ko-KR
			defaultCharset, // nb-NO
			defaultCharset, // nl-BE
			defaultCharset, // nl-NL
			defaultCharset, // pl-PL
			defaultCharset, // pt-BR
			defaultCharset, // pt-PT
			defaultCharset, // ru-RU
			defaultCharset, // sv-SE
			defaultCharset, // tr-TR
			"gb2312", // zh-CN
			"gb2312", // zh-HANS
			"big5", // zh-HANT
			"big5" // zh-TW
		};
	
	Context context = null;
	boolean released = false;
	private static boolean nativeLoaded = false;

	static{
		// native_init is called only if the library loaded.
		if (!nativeLoaded) {
			nativeLoaded = NativeLibraryInfo.loadLibrary();
			if (true == nativeLoaded) {
				native_init();
			}
		}
	}

	private int subtitleFormat = -1;
	LVSystemInfo systemInfo = null;
	private int displayMode = DISPLAY_MODE_FIT;
	OnPreparedListener onPreparedListener;
	OnCompletionListener onCompletionListener;
	OnBufferingUpdateListener onBufferingUpdateListener;
	OnSeekCompleteListener onSeekCompleteListener;
	OnErrorListener onErrorListener;
	OnInfoListener onInfoListener;
	OnVideoSizeChangedListener onVideoSizeChangedListener;
	OnDownloadUpdateListener onDownloadUpdateListener;
	LVSurfaceView surfaceView;
	private Method rebuildRenderingMethod;
	private Method surfaceLinkMethod;
	Method aspectRatioMethod;
	Method createSurfacePlayerMethod;
	private PowerManager.WakeLock wakeLock = null;
	private static AudioManager audioManager = null;

	int mNativeContext;

	private int typicalBitrate = -1;
	private int maximumBitrate = -1;
	private int minimumBitrate = -1;
	private int softwareMaxBitrate = -1;
	private int hardwareMaxBitrate = -1;
	private String uniqueIdentifier = null;
	private String filesPath = null;

	/**
	 * Holds a weak reference to every live player; its size is read by the benchmark.
	 */
	private static Vector instances = new Vector();
	private static int instanceCounter = 0;
	/**
	 * Passed to _getFlagEnabled; flagHwDecoder decides the height limit in applyDeviceAdaptation.
	 */
	private static final int flagSwDecoder = 0x01; // bit 0
	private static final int flagHwDecoder = 0x02; // bit 1
	
	String dataSourceUrl;
	boolean ready = false;
	ServiceStatusManager serviceStatusChecker = null;
	LVPlaybackSessionReport playbackSessionReport = null;
	boolean seekInProgress = false;

	// Indicates whether an http streaming event has been received
	boolean httpStreamEventReceived = false;
	
	// Live Seek window
	private boolean liveSeekingEnabled = false;
	boolean apiModeLiveSeek = false;
	PlayerState previousState = PlayerState.STOPPED; // Previous state of the MediaPlayer
	PlayerState currentState = PlayerState.STOPPED; // Current state of the MediaPlayer
	long stateChangeTime = 0; // system time when the last state change occured
	int bufferingDuration = 0;
	int liveOffset = 0;
	private int currentPosition = 0;

	Object prepareLock = new Object();
	Object surfaceTextureWaitLock = new Object();
	private String currentAudioTrack = null;
	
	String logTag;
	PlayerEventHandler eventHandler;

	// Bare instance, only used as a fallback by create()
	private LVMediaPlayer()
	{
	}

	/**
	 * Instantiate a new LVMediaPlayer object with a Context :  Constructor
	 *
	 * @param context the Context to use
	 */
	public LVMediaPlayer(Context context)
	{
		// Each instance gets a distinct tag from a counter shared by all instances.
		logTag = new String("LVMediaPlayer#"+instanceCounter++);

		// While this list is non-empty, runPlatformBenchmark refuses to run. release() and
		// finalize() remove the entry.
		instances.add(new WeakReference(this));

		Looper main;
		// Events are delivered on the creating thread's looper, or on the main looper if that
		// thread has none. With neither, eventHandler stays null and prepareAsync posts nothing.
		if ((main = Looper.myLooper()) != null) {
			eventHandler = new PlayerEventHandler(this, this, main, logTag + "$EventHandler");
		} else if ((main = Looper.getMainLooper()) != null) {
			eventHandler = new PlayerEventHandler(this, this, main, logTag + "$EventHandler");
		} else {
			eventHandler = null;
		}

		// Link the internal surface handling methods
		try {
			// These LVSurfaceView methods are reached through reflection. If a lookup throws, that
			// field and every later one stay null.
			rebuildRenderingMethod = LVSurfaceView.class.getDeclaredMethod("rebuildGLRendering", Handler.class);
			rebuildRenderingMethod.setAccessible(true);
			surfaceLinkMethod = LVSurfaceView.class.getDeclaredMethod("a", Handler.class, Object.class);
			if (null != surfaceLinkMethod) {
				surfaceLinkMethod.setAccessible(true);
			}
			aspectRatioMethod = LVSurfaceView.class.getDeclaredMethod("setVideoPixelAspectRatio", new Class[] { Float.TYPE });
			if (null != aspectRatioMethod) {
				aspectRatioMethod.setAccessible(true);
			}
			createSurfacePlayerMethod = LVSurfaceView.class.getDeclaredMethod("createSurfacePlayer", new Class[] { Integer.TYPE, Handler.class });
			if (null != createSurfacePlayerMethod) {
				createSurfacePlayerMethod.setAccessible(true);
			}
		} catch (NoSuchMethodException e1) {
			Log.e(logTag, "Error creating internal links for surface handling");
		}

		// Cache system info in java layer once
		if (systemInfo == null){
			systemInfo = LVSystemInfoRetriever.getSystemInfo(context);
		}
		
		// Requires a non-null context. The native side gets only a weak reference to the player,
		// which postEventFromNative resolves.
		native_setup(new WeakReference(this), context.getApplicationInfo().dataDir);
		if (!LVPlatformAnalyzer.isNotHtcSensation()) {
			// reset() repeats this step, along with the application path, the identifier, the
			// library name and the device adaptation.
			forceMultithreadDecoding(false);
		}

		this.context = context;
		
		if (context != null){
			File path = context.getFilesDir();
			
			if (path != null){
				this.filesPath = path.getAbsolutePath(); 
				_setApplicationPath(this.filesPath);
			}
			uniqueIdentifier = getUniqueIdentifier(context);
			setUniqueIdentifier(uniqueIdentifier);
			applyDeviceAdaptation(context);
			serviceStatusChecker = new ServiceStatusManager(this.context);

		}

		// The name has the form "lib" + library name + ".so", the same form passed to the
		// benchmark.
		_setHwCodecsLibraryName("lib"+NativeLibraryInfo.getLibraryName()+".so");
	}
	
	/**
	 * Reads the recommended maximum bitrates once per instance (a negative value means not read
	 * yet). It passes them to the native side together with a height limit.
	 */
	private void applyDeviceAdaptation(Context context ){

		if (softwareMaxBitrate < 0){
			// sw max bit rate from database
			softwareMaxBitrate = LVDeviceAdaptation.getRecommendedMaxBitrate(context, false);
		}
		
		if (hardwareMaxBitrate < 0){
			// hw max bit rate from database
			hardwareMaxBitrate = LVDeviceAdaptation.getRecommendedMaxBitrate(context, true);
		}
		
		final int maxPlayableHeight;
		// The hardware decoder flag means no height limit (-1). Otherwise the limit is the screen
		// height if that is at least 720, else 640. So a 480-high screen gets 640 and a 1080-high
		// screen gets 1080.
		if (true == _getFlagEnabled(flagHwDecoder)){ //If HW Decoder -> don't limit resolution
			maxPlayableHeight = -1;
		} else {
			LVSystemInfo systemInfo = LVSystemInfoRetriever.getSystemInfo(context);//Get the screen resolution
			if (720 <= systemInfo.screenHeight){
				maxPlayableHeight = systemInfo.screenHeight;
			} else {
			maxPlayableHeight = 640;
			}
		}

		_setDeviceAdaptationParameters(softwareMaxBitrate, hardwareMaxBitrate, maxPlayableHeight);
		
		// The larger recommendation is multiplied by 1000, e.g. 2500 becomes 2500000. When
		// positive, it replaces any maximum set earlier, also after reset().
		int maxBitRate = Math.max(softwareMaxBitrate, hardwareMaxBitrate);

		// set max bit rate
		if (maxBitRate > 0){
			maximumBitrate = maxBitRate*1000;
			applyBitrateLimits();
		}

	}
	
	/**
	 * Helper to move the old currentState to the previousState and update the new currentState.
	 */
	private void setState(PlayerState newState) {
		previousState = currentState;
		currentState = newState;
	}
	
	/**
	 * Keeps the wake lock and screenOnActive in step. The screen is kept on only while both
	 * screenOnRequested and screenOnActive are true.
	 */
	private void setWakeLockHeld(boolean enable) {
		if (wakeLock != null) {
			if (enable && !wakeLock.isHeld()) {
				wakeLock.acquire();
			}
			else if (!enable && wakeLock.isHeld()) {
				wakeLock.release();
			}
		}
		screenOnActive = enable;
		updateKeepScreenOn();
	}
	
	private void updateKeepScreenOn() {
		if (surfaceView != null) {
			// In MediaCodec tunneling mode the flag is set on the view itself; otherwise it is set
			// on its SurfaceHolder.
			if (LVSystemInfoRetriever.isMediaCodecTunnelingEnabled(context)) {
				boolean keepScreenOn = screenOnRequested && screenOnActive;
				surfaceView.setKeepScreenOn(keepScreenOn);
			}else {
				if (surfaceView.getHolder() != null) {
					boolean keepScreenOn = screenOnRequested && screenOnActive;
					surfaceView.getHolder().setKeepScreenOn(keepScreenOn);
				}
			}
		}
	}
	
	/**
	 * Static and synchronized, so benchmark runs from any thread are serialized. It runs when the
	 * stored signature is stale, or whenever skipBenchmarkIfAlreadyDone is false; otherwise it
	 * returns true at once.
	 */
	static synchronized boolean runBenchmarkInternal(Context context, boolean skipBenchmarkIfAlreadyDone, boolean ignoreActiveInstances) {
		if (!isPlatformBenchmarkUpToDate(context) || !skipBenchmarkIfAlreadyDone) {
			// unless told otherwise, the benchmark is only run when no player instance is alive
			if (!ignoreActiveInstances && 0 < instances.size()) {
				// report an error, this benchmark cannot be run
				return false;
			}

			File path = context.getFilesDir();
			if (path != null) {
			LVSystemInfo systemInfo = LVSystemInfoRetriever.getSystemInfo(context);
			if (!_runPlatformBenchmark("lib"+NativeLibraryInfo.getLibraryName()+".so", path.getAbsolutePath() + "/", systemInfo.screenWidth, systemInfo.screenHeight)) {
				Log.e("LVMediaPlayer", "runPlatformBenchmarkInternal - error when executing the benchmark!");
				return false;
			}

			// isPlatformBenchmarkUpToDate compares these three keys. They are written only after a
			// successful run.
			SharedPreferences lastBenchmarkSettings = context.getSharedPreferences("quickplayerBenchmarkPrefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = lastBenchmarkSettings.edit();

			int appVersionCode = getAppVersionCode(context);
			String osSignature = getOsSignature();

			editor.putInt("lastAppVersionCode", appVersionCode);
			editor.putString("lastOSSignature", osSignature);
			editor.putString("lastSDKVersion", getSdkVersion());
			editor.commit();
			} else {
				Log.e("LVMediaPlayer", "runPlatformBenchmarkInternal - error when opening files directory");
				return false;
			}
		}

		return true;
	}

	/**
	 * Rejects an ID that equals a listed value, starts with a listed prefix or ends with ten
	 * zeros. The caller then falls back to ANDROID_ID. The ID must be non-null.
	 */
	private static boolean isBlacklistedId(String id) {
		for (int i = 0; i < blacklistedIds.length; i++) {
			if (id.equals(blacklistedIds[i])) {
				return true;
			}
		}
		for (int i = 0; i < blacklistPrefixes.length; i++) {
			if (id.startsWith(blacklistPrefixes[i])) {
				return true;
			}
		}
		for (int i = 0; i < blacklistSuffixes.length; i++) {
			if (id.endsWith(blacklistSuffixes[i])) {
				return true;
			}
		}

		return false;
	}

	/*
	 * Pixel Aspect Ratio of the video, as reported by the native layer
	 */
	final float getPixelAspectRatio(){
		return native_getVideoPixelAspectRatio();
	}

	private static int getAppVersionCode(Context context){
		int code = 0;
		try{
			String pkgName = context.getPackageName();
			code = context.getPackageManager().getPackageInfo(pkgName, 0).versionCode;
		}catch(PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}
		return code;
	}

	/**
	 * Sends the report and then drops it, so release() followed by finalize() sends it at most
	 * once.
	 */
	private void releaseSession() {
		if (playbackSessionReport != null) {
			playbackSessionReport.pauseSession();
			playbackSessionReport.displayCurrentData();
			SessionReportTracker.sendSessionReport(playbackSessionReport, serviceStatusChecker.getGaProperty(), getUniqueIdentifier(context));
			playbackSessionReport = null;
		}

	}

	/**
	 * Setup a new LVMediaPlayer object and prepare it to play a specific
	 * {@link Uri}
	 * <p>
	 * Equivalent to:<br>
	 * LVMediaPlayer.create(context, uri, (LVSurfaceView) null)
	 *
	 * @param context
	 *        The Context to use
	 * @param uri
	 *        the Uri from which to get the datasource
	 * @return a new LVMediaPlayer object, or null if creation failed
	 */
	public static LVMediaPlayer create(Context context, Uri uri)
	{
		return create(context, uri, (LVSurfaceView) null);
	}

	/**
	 * Setup a new LVMediaPlayer object and prepare it to play a specific
	 * {@link Uri}
	 *
	 * @param context
	 *        The Context to use
	 * @param uri
	 *        the Uri from which to get the datasource
	 * @param videoView
	 *        the LVSurfaceView where the video will be displayed
	 * @return a new LVMediaPlayer object, or null if creation failed
	 */
	public static LVMediaPlayer create(Context context, Uri uri, LVSurfaceView videoView)
	{
		// audioManager is static, so this assignment also serves players built with the
		// constructor alone.
		audioManager = (AudioManager)context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		LVMediaPlayer mp = null;
		try
		{
			mp = new LVMediaPlayer(context);
			mp.setDataSource(context, uri);
			if (videoView != null) {
				mp.setVideoView(videoView);
			}
			mp.prepare();
			return mp;
		}
		catch (IOException ioex)
		{
			// creation failed, the player is released below
		}
		catch (IllegalArgumentException iaex)
		{
			// creation failed, the player is released below
		}
		catch (IllegalStateException iscex)
		{
			// creation failed, the player is released below
		}
		catch (SecurityException sex)
		{
			// retry with a bare player
			try
			{
				// The bare player skips the constructor body, leaving eventHandler, logTag and
				// context unset and native_setup not called.
				mp = new LVMediaPlayer();
				mp.setDataSource(context, uri);
				if (videoView != null) {
					mp.setVideoView(videoView);
				}
				mp.prepare();
				return mp;
			}
			catch (IOException ioex)
			{
				// fallback failed, the player is released below
			}
			catch (IllegalArgumentException iaex)
			{
				// fallback failed, the player is released below
			}
			catch (IllegalStateException iscex)
			{
				// fallback failed, the player is released below
			}
			catch (SecurityException sex2)
			{
				// fallback failed, the player is released below
			}
		}

		mp.release();
		return null;
	}

	/**
	 * Setup a new LVMediaPlayer object and prepare it to play a specific
	 * raw resource
	 *
	 * @param context
	 *        The Context to use
	 * @param resid
	 *        the resource to use as the datasource
	 * @return a new LVMediaPlayer object, or null if creation failed
	 */
	public static LVMediaPlayer create(Context context, int resid)
	{
		LVMediaPlayer mp = null;
		try
		{
			AssetFileDescriptor afd = context.getResources().openRawResourceFd(resid);
			// Returns before any player exists when the resource cannot be opened.
			if (afd == null) return null;

			try {
				mp = new LVMediaPlayer(context);
				mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			} finally {
				// The descriptor is closed after setDataSource and before prepare.
				afd.close();
			}
			mp.prepare();
			return mp;
		}
		catch (IOException ioex)
		{
			// creation failed, the player is released below
		}
		catch (IllegalArgumentException iaex)
		{
			// creation failed, the player is released below
		}
		catch (IllegalStateException iscex)
		{
			// creation failed, the player is released below
		}
		catch (SecurityException sex)
		{
			// retry with a bare player
			try
			{
				AssetFileDescriptor afd = context.getResources().openRawResourceFd(resid);
				if (afd == null) return null;

				try {
					mp = new LVMediaPlayer();
					mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				} finally {
					afd.close();
				}
				mp.prepare();
				return mp;
			}
			catch (IOException ioex)
			{
				// fallback failed, the player is released below
			}
			catch (IllegalArgumentException iaex)
			{
				// fallback failed, the player is released below
			}
			catch (IllegalStateException iscex)
			{
				// fallback failed, the player is released below
			}
			catch (SecurityException sex2)
			{
				// fallback failed, the player is released below
			}
		}

		mp.release();
		return null;
	}

	/**
	 * Sets the data source (file-path or http URL) to use.
	 */
	@Override
	public void setDataSource(String path)
	{
		// Only this overload sets dataSourceUrl; processBeforePrepare reads it.
		dataSourceUrl = path;
		_setDataSource(path);
	}

	/**
	 * Sets the data source (content Uri) to use.
	 */
	@Override
	public void setDataSource(Context context, Uri uri) throws IOException
	{
		setDataSource(context, uri, null);
	}

	/**
	 * Sets the data source (content Uri) to use.
	 * Content Uris that cannot be opened are passed on as a plain path.
	 */
	@Override
	public void setDataSource(Context context, Uri uri, Map headers) throws IOException
	{
		String scheme = uri.getScheme();
		if (scheme == null || scheme.equals("file"))
		{
			setDataSource(uri.getPath());
		}
		else if (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))
		{
			setDataSource(uri.toString());
		}
		else
		{
			AssetFileDescriptor afd = null;
			try
			{
				afd = context.getContentResolver().openAssetFileDescriptor(uri, "r");
				// A null descriptor returns without setting any source.
				if (afd == null) return;

				// A negative declared length means the length is unknown, so the whole descriptor
				// is used.
				if (afd.getDeclaredLength() < 0)
				{
					setDataSource(afd.getFileDescriptor());
				}
				else
				{
					setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getDeclaredLength());
				}
				return;
			}
			catch (SecurityException ex)
			{
				ex.printStackTrace();
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}
			finally
			{
				// Closed on every path, including after a successful setDataSource.
				if (null != afd)
				{
					afd.close();
				}
			}
			// Reached only when opening the descriptor threw; the Uri string is then passed on as
			// a path.
			setDataSource(uri.toString());
		}
	}

	/**
	 * Sets the data source (FileDescriptor) to use.
	 */
	@Override
	public void setDataSource(FileDescriptor fd)
	{
		setDataSource(fd, 0, 0x7ffffffffffffffL);
	}

	@Override
	public native void setDataSource(FileDescriptor fd, long offset, long length);

	private native void _setDataSource(String path);

	private native void setDataSource_2(String path, Map headers);


	/**
	 * Prepares the player for playback, synchronously.
	 * Must not be called from the main thread.
	 */
	@Override
	public void prepare()
	{
		// The caller blocks on prepareLock while eventHandler, which may run on the main looper,
		// handles the posted request. So a call from the main thread, or with no eventHandler, is refused.
		if (Looper.myLooper() == Looper.getMainLooper() || eventHandler == null)
		{
			throw new IllegalStateException();
		}
		try {
			synchronized (prepareLock) {
				// Posted under the lock, so the handler's notify, which takes the lock, comes only
				// once this thread waits. An interrupt ends the wait and prepare returns normally.
				prepareAsync();
				prepareLock.wait();
			}
		} catch (InterruptedException ip) {
			// stop waiting
		}
	}


	final native void _prepareAsync();


	/**
	 * Prepares the player for playback, asynchronously.
	 * An OnPreparedListener will immediately be notified of
	 * this call when prepare is complete.
	 * An OnVideoSizeChangedListener will immediately be notified of the dimensions of the video
	 */
	@Override

	public void prepareAsync()
	{
		if (eventHandler != null)
		{
			// Message 11000 carries the prepare request to eventHandler.
			Message m = eventHandler.obtainMessage(11000);
			eventHandler.sendMessage(m);
		}
	}


	/**
	 * Starts playback.
	 */
	@Override
	public void start()
	{
		setWakeLockHeld(true);

		// Update Playback state.
		boolean cursorInWindow=true;

		if (apiModeLiveSeek)
		{
			if (currentState == PlayerState.STOPPED)
			{
				// On the first start in live-seek mode, the current position becomes the live
				// offset.
				liveOffset = getCurrentPosition();
				setState(PlayerState.PLAYING);
			}

			if ((currentState == PlayerState.PAUSED) && (previousState == PlayerState.PLAYING))
			{
				// Time spent paused is added up here, so getCurrentPosition keeps subtracting it
				// after playback resumes.
				bufferingDuration += (int)(System.currentTimeMillis() - stateChangeTime);

				if (liveSeekingEnabled)
				{
					// Check whether the current play cursor remains in the current live seeking window
					switch(currentState) 
					{
						// Only reached with currentState PAUSED, so this is the case taken. No
						// window or a negative position marks the cursor as outside.
						case PAUSED:
						case BUFFERING:
							refreshLiveSeekingWindow(); 
							int currentPos = getCurrentPosition();
							if (null == liveSeekWindow || currentPos < 0)
							{
								cursorInWindow = false;
							}
							break;
						case PLAYING:
							break;    
						default:
							cursorInWindow = false;
							break;
					}
					if (!cursorInWindow){
						Log.w(logTag, "start() - WARNING: playback cursor outside available timeshift window");

					}
				}
				setState(PlayerState.PLAYING);
			}
			// Zero means no pause or buffering period is being timed.
			stateChangeTime = 0;
		}

		// Start Playback
		_start();

		// start playback report session
		playbackSessionReport.startSession();
	}

	/**
	 * Starts playback at <startPosition>.
	 */
	public void startAt(double startPosition)
	{
		setWakeLockHeld(true);

		// start playback report session
		playbackSessionReport.startSession();        
		_startAt(startPosition);

		if (apiModeLiveSeek)
		{
			if (currentState == PlayerState.STOPPED)
			{
				// The start position, cut to an int, becomes the live offset.
				liveOffset = (int) startPosition;
				setState(PlayerState.PLAYING);
			}

			if ((currentState == PlayerState.PAUSED) && (previousState == PlayerState.PLAYING))
			{
				setState(PlayerState.PLAYING);
			}
			stateChangeTime = 0;
		}
	}

	private native void _startAt(double startPosition);

	/**
	 * Stops playback after playback has been started or paused.
	 */
	@Override
	public void stop()
	{
		setWakeLockHeld(false);
		_stop();
	}

	/**
	 * Pauses playback. Call start() to resume.
	 */
	@Override
	public void pause() {
		setWakeLockHeld(false);
		playbackSessionReport.pauseSession();
		_pause();
		// Update play back state
		if (apiModeLiveSeek) {
			if (currentState == PlayerState.PLAYING) {
				setState(PlayerState.PAUSED);
				// Marks the start of the pause; start() adds the elapsed time to
				// bufferingDuration.
				stateChangeTime = System.currentTimeMillis();
			}
		}
	}

	// LVMediaPlayer native methods
	private native void _start();

	private native void _stop();

	private native void _pause();

	/**
	 * Gets the current playback position.
	 *
	 * @return the current position in milliseconds
	 */
	@Override
	public int getCurrentPosition() {
		if (apiModeLiveSeek) {
			int position = 0;
			refreshLiveSeekingWindow();
			if (liveSeekingEnabled && liveSeekWindow != null) {
				// position relative to the live offset, corrected by the time spent paused or buffering
				switch (currentState) {
					case PAUSED:
					case BUFFERING:
						long delta = System.currentTimeMillis() - stateChangeTime;
						// While not playing, the position moves back by the time spent paused or
						// buffering. liveOffset 60000, bufferingDuration 5000 and 2000 ms paused
						// give 53000.
						position = (int) (liveOffset - bufferingDuration - delta);
						break;
					case PLAYING:
						position = liveOffset
								- bufferingDuration;
						break;
					default:
						position = 0;
						break;
				}
				return position;
			} else {
				return _getCurrentPosition();
			}

		} else {
			return _getCurrentPosition();
		}
		
	}

	private native int _getCurrentPosition();

	/**
	 * Gets the duration of the file.
	 *
	 * @return the duration in milliseconds
	 */
	@Override
	public native int getDuration();

	/**
	 * Resets the MediaPlayer to its uninitialized state. After calling
	 * this method, you will have to initialize it again by setting the
	 * data source and calling prepare().
	 */
	@Override
	public void reset()
	{
		setWakeLockHeld(false);
		currentAudioTrack = null;
		setVideoView((LVSurfaceView) null);

		_reset();

		// Drops every pending event, so nothing from the previous source reaches the listeners.
		eventHandler.removeCallbacksAndMessages(null);

		// reset live seek mode
		apiModeLiveSeek = false;
		liveSeekingEnabled = false;

		previousState = PlayerState.STOPPED;
		currentState = PlayerState.STOPPED;
		liveSeekWindow = null;
		currentPosition = 0;
		liveOffset = 0;
		bufferingDuration = 0;
		
		// The report is dropped without being sent, unlike in release().
		playbackSessionReport = null;
		
		//restore application path
		if (filesPath != null){
			// Settings given to the native side at construction are applied again after _reset.
			_setApplicationPath(filesPath);
		}
		if (uniqueIdentifier != null){
			setUniqueIdentifier(uniqueIdentifier);
		}
		_setHwCodecsLibraryName("lib"+NativeLibraryInfo.getLibraryName()+".so");

		if (!LVPlatformAnalyzer.isNotHtcSensation()) {
			forceMultithreadDecoding(false);
		}

		applyDeviceAdaptation(context);
	}

	private native void _reset();


	/**
	 * Seek to a position in the media.
	 *
	 * @param msec
	 *        seek to position in milliseconds
	 */
	@Override
	public void seekTo(int msec)
	{
		// Stops buffering updates from being reported as new_buffering until buffering reaches 100
		// percent.
		seekInProgress = true;
		refreshLiveSeekingWindow();
		if (apiModeLiveSeek && liveSeekingEnabled && (liveSeekWindow != null))
		{
			// seekTo takes a position relative to the start of the live window. With a window
			// starting at 30000, seekTo(10000) asks the native side for 40000. The window is
			// refreshed first so the offset is current.
			msec += liveSeekWindow[0];
		}
		_seekTo(msec);
	}

	private native void _seekTo(int msec);

	/**
	 * Returns the width of the video.
	 *
	 * @return the width of the video, or 0 if there is no video, no display
	 * surface was set, or the width has not been determined yet
	 */
	@Override
	public int getVideoWidth()
	{
		return native_getVideoWidth();
	}

	private native int native_getVideoWidth();

	/**
	 * Returns the height of the video.
	 *
	 * @return the height of the video, or 0 if there is no video, no display
	 * surface was set, or the height has not been determined yet
	 */
	@Override
	public int getVideoHeight()
	{
		return native_getVideoHeight();
	}

	private native int native_getVideoHeight();

	/**
	 * Returns the frame at the given time, or null if the video size is unknown.
	 */
	public Bitmap getFrameAt(int timeVal)
	{
		int width = native_getVideoWidth();
		int height = native_getVideoHeight();
		Bitmap bitmap;
		if (width > 0 && height > 0) {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			// RGB_565 takes 2 bytes per pixel, e.g. 640 x 360 needs 460800 bytes.
			ShortBuffer buffer = ByteBuffer.allocateDirect(width * height * 2).asShortBuffer();
			buffer.position(0);
			native_getFrameAt(buffer, width, height, timeVal);
			// copyPixelsFromBuffer reads from the current position, so the buffer is rewound after
			// the native fill.
			buffer.position(0);
			bitmap.copyPixelsFromBuffer(buffer);
		} else {
			bitmap = null;
		}
		return bitmap;
	}

	public native int decodeFrame(int frame);

	/**
	 * Checks whether the MediaPlayer is playing.
	 *
	 * @return true if currently playing, false otherwise
	 */
	@Override
	public native boolean isPlaying();

	/**
	 * Checks whether the MediaPlayer is looping or non-looping.
	 *
	 * @return true if the MediaPlayer is currently looping, false otherwise
	 */
	@Override
	public native boolean isLooping();

	/**
	 * Sets whether the MediaPlayer is looping or non-looping.
	 *
	 * @param looping
	 *        if true, the MediaPlayer will start over at the beginning
	 *        of the media and play again, after reaching the end
	 */
	@Override
	public void setLooping(boolean looping)
	{
		_setLooping(looping);

	}

	private native void _setLooping(boolean looping);

	/**
	 * Releases resources associated with this MediaPlayer object.
	 * It is considered good practice to call this method when you're
	 * done using the MediaPlayer.
	 */
	@Override
	public void release()
	{
		setWakeLockHeld(false);
		updateKeepScreenOn();

		// Listeners and views are cleared before the native release.
		onPreparedListener = null;
		onBufferingUpdateListener = null;
		onDownloadUpdateListener = null;
		onCompletionListener = null;
		onSeekCompleteListener = null;
		onErrorListener = null;
		onInfoListener = null;
		onVideoSizeChangedListener = null;

		surfaceView = null;
		mVideoViewDefault = null;
		mSurfaceTextureMediaCodec = null;

		// Once released is set, processBeforePrepare, waitForSurfaceTexture and
		// processBeforePrepareOnMainThreadStep2 do nothing further.
		released = true;

		removeInstance(this);

		releaseSession();
		_release();
	}

	private native void _release();

	@Override
	protected void finalize()
	{
		released = true;

		removeInstance(this);

		native_finalize();

		releaseSession();

		super.finalize();

		return;
	}

	private static void removeInstance(LVMediaPlayer player) {
		synchronized (instances) {
			Iterator it = instances.iterator();
			while (it.hasNext()) {
				Object p = ((WeakReference) it.next()).get();
				if (p == null || p == player) {
					it.remove();
				}
			}
		}
	}

	private final native void native_finalize();

	@Override
	public native void setAudioStreamType(int streamtype);

	@Override
	public void setVolume(float leftVolume, float rightVolume)
	{
  		// audioManager is static and is assigned only in create(Context, Uri, LVSurfaceView).
  		// Until that has run once, this method does nothing.
  		if (audioManager != null)
		{
			// The cast applies to the sum before the integer division, so 3.0 and 4.0 give 7 / 2 =
			// 3. The result is an absolute index on the device-wide music stream, not a gain for
			// this player only.
			int avgVolume = (int) (leftVolume + rightVolume) / 2;
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, avgVolume, AudioManager.FLAG_PLAY_SOUND);
		}
	}

	// Called by the native layer to post events to the event handler
	private static void postEventFromNative(Object mediaplayer_ref, int what, int arg1, int arg2, Object obj)
	{
		if (mediaplayer_ref == null)
		{
			Log.w("LVMP", "postEventFromNative, null player reference => quit here");
			return;
		}

		// The native side holds only the weak reference. Once the player has been collected, its
		// events are dropped.
		LVMediaPlayer mp = (LVMediaPlayer) ((WeakReference) mediaplayer_ref).get();

		if (mp == null)
		{
			Log.w("LVMP", "postEventFromNative, mp = null");
			return;
		}

		if (mp.eventHandler != null)
		{
			Message message = mp.eventHandler.obtainMessage(what, arg1, arg2, obj);
			mp.eventHandler.sendMessage(message);
		}
	}

	private native float native_getVideoPixelAspectRatio();

	private static final native void native_init();

	private final native void native_setup(Object mediaplayer_this, String AppDataDir);

	
	private native void native_getFrameAt(Buffer mByteBuffer, int width, int height, int timeVal);

	/**
	 * Sets the LVSurfaceView to use for displaying the video portion of the
	 * media.
	 * This call is optional.
	 *
	 * @param videoView
	 *        the LVSurfaceView to use for video display
	 */
	public void setVideoView(LVSurfaceView videoView)
	{
		if (systemInfo == null){
			systemInfo = LVSystemInfoRetriever.getSystemInfo(context);
		}
		
		// Until processBeforePrepare has set ready, the view is only stored and nothing is
		// connected to the native side.
		if (!ready) {
			//if not ready then we're not rendering anything
			//just save the surface for later connection
			surfaceView = videoView;
		} else {

			if (videoView != null)
			{
				surfaceView = videoView;

				// With this surface type only the keep-screen-on flag is updated; no surface is
				// handed to the native side.
				if (surfaceView.isAmlogicSurfaceViewSelected()) {
					updateKeepScreenOn();
					return;
				}
 
 				boolean useMediaCodecMode = LVSystemInfoRetriever.isMediaCodecTunnelingEnabled(context);
				if (useMediaCodecMode) {
					// In tunneling mode, the first call creates the Surface from the TextureView's
					// SurfaceTexture. Later calls link that existing texture to the new view
					// through reflection.
					if (mSurfaceTextureMediaCodec != null) {
						try {
							surfaceLinkMethod.invoke(videoView, eventHandler, mSurfaceTextureMediaCodec);//Link MP to the surface from the UI layer
						} catch (IllegalAccessException iAcce) {
							Log.e(logTag, "setVideoView IllegalAccessException");
						} catch (IllegalArgumentException iArge) {
							Log.e(logTag, "setVideoView IllegalArgumentException");
						} catch (InvocationTargetException iTge) {
							Log.e(logTag, "setVideoView InvocationTargetException");
						} catch (NullPointerException npe) {
							Log.e(logTag, "setVideoView NullPointerException");
						}						
					} else {
						// getSurfaceTexture() returns null until the TextureView is available;
						// waitForSurfaceTexture polls for that.
						mSurfaceTextureMediaCodec = ((TextureView)videoView.getMediaCodecSurfaceView()).getSurfaceTexture();
						mSurface = new Surface((SurfaceTexture)mSurfaceTextureMediaCodec);

						surfaceView = videoView;

						_setVideoSurface(systemInfo);
					}
 				} else {
					// Without a valid surface and a GL view, the rendering is rebuilt first and no
					// surface is passed on here.
					if (videoView.isSurfaceValid() && videoView.getGLSurfaceView() != null) {

						mVideoViewDefault = surfaceView.getGLSurfaceView();
						mVideoViewDefault.setOnRendererDeletedListener(new SurfaceRendererListener(this));

						mSurface = surfaceView.getHolder().getSurface();
						_setVideoSurface(systemInfo);
					} else {
						try {
							rebuildRenderingMethod.invoke(videoView, eventHandler );//Rebuild the GL rendering before continuing
						} catch (IllegalAccessException iAcce) {
							Log.e(logTag, "setVideoView - error: " + iAcce.getLocalizedMessage());
						} catch (IllegalArgumentException iArge) {
							Log.e(logTag, "setVideoView - error: " + iArge.getLocalizedMessage());
						} catch (InvocationTargetException iTge) {
							Log.e(logTag, "setVideoView - error: " + iTge.getLocalizedMessage());
						}
					}						
				}

				// Applies the stored display mode to the new view.
				changeDisplayMode(displayMode);
			}
			else
			{
				//Set video view to none
				if (surfaceView != null) {
					if (surfaceView.isAmlogicSurfaceViewSelected()) {
						updateKeepScreenOn();
						surfaceView = null;
 						return;
					}
					// Clearing the view also clears the surface fields of the active mode. The
					// native side is then told with mSurface null.
					surfaceView = null;
					boolean useMediaCodecMode = LVSystemInfoRetriever.isMediaCodecTunnelingEnabled(context);
					if (!useMediaCodecMode) {
					    mVideoViewDefault = null;
					} else {
						mSurfaceTextureMediaCodec = null;
					}
					mSurface = null;

					_setVideoSurface(systemInfo);			
				}
				
			}
			updateKeepScreenOn();
		}
	}
	
	/**
	 * Use if keeping the screen on while playing
	 *
	 * @param screenOn if true, the screen will stay on while playing (so that device does not go to sleep)
	 */
	@Override
	public void setScreenOnWhilePlaying(boolean screenOn)
	{
		//if changed then update current status
		if (screenOnRequested != screenOn) {
			screenOnRequested = screenOn;
			updateKeepScreenOn();
		}
	}

	/**
	 * Sets the wake mode policy.
	 */
	@Override
	public void setWakeMode(Context context, int mode)
	{
		boolean washeld = false;

		//Release current lock & recreate a new one
		if (wakeLock != null)
		{
			if (wakeLock.isHeld())
			{
				washeld = true;
				wakeLock.release();
			}
			wakeLock = null;
		}

		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// ON_AFTER_RELEASE is always added to the requested mode. The lock is not reference
		// counted, so one release() frees it however many times it was acquired.
		wakeLock = pm.newWakeLock(mode | PowerManager.ON_AFTER_RELEASE, LVMediaPlayer.class.getName());
		wakeLock.setReferenceCounted(false);

		// The new lock is acquired only if the old one was held.
		if (washeld)
		{
			wakeLock.acquire();
		}
	}

	/**
	 * Sets the callback to be invoked when the media source is ready for playback.
	 */
	public void setOnPreparedListener(OnPreparedListener listener)
	{
		onPreparedListener = listener;
	}

	/**
	 * Sets the callback to be invoked when the video size is known or changes.
	 */
	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener)
	{
		onVideoSizeChangedListener = listener;
	}

	/**
	 * Sets the callback to be invoked when playback of a media source has
	 * completed.
	 */
	public void setOnCompletionListener(OnCompletionListener listener)
	{
		onCompletionListener = listener;
	}

	/**
	 * Sets the callback to be invoked when the buffering status of a
	 * network stream changes.
	 */
	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener)
	{
		onBufferingUpdateListener = listener;
	}

	/**
	 * Sets the callback to be invoked when the download status of a
	 * network stream changes.
	 */
	public void setOnDownloadUpdateListener(OnDownloadUpdateListener listener)
	{
		onDownloadUpdateListener = listener;
	}

	/**
	 * Sets the callback to be invoked when seek operation is completed.
	 */
	public void setOnSeekCompleteListener(OnSeekCompleteListener listener)
	{
		onSeekCompleteListener = listener;
	}

	/**
	 * Sets the callback to be invoked when an error has happened during an
	 * asynchronous operation.
	 */
	public void setOnErrorListener(OnErrorListener listener)
	{
		onErrorListener = listener;
	}

	/**
	 * Sets the callback to be invoked to communicate some info and/or
	 * warning about the media or its playback.
	 */
	public void setOnInfoListener(OnInfoListener listener)
	{
		onInfoListener = listener;
	}

	/**
	 * Sets the file path (an absolute directory) to use for storing information
	 * about this instance.
	 */
	private native void _setApplicationPath(String applicationPath);

	/**
	 * Sets the unique identifier used by the application/mediaplayer associated with this device.
	 */
	private native void _setDeviceUniqueIdentifier(String uniqueIdentifier);

	/**************************************************************************
	 *  Functions LVMediaplayer specific
	 *  These functions aren't part of the Java Android API
	 **************************************************************************/

	/**
	 * Set the user-agent to be used for an HTTP request.
	 * Must be called before prepareAsync();
	 */
	public void setUserAgent(String userAgent)
	{
		_setUserAgent(userAgent);
	}
	private native void _setUserAgent(String userAgent);


	/**
	 * set the HTTP authentication to be used for an HTTP request.
	 * Must be called before prepareAsync();
	 */
	public void setHttpAuthentication(String user, String passwd)
	{
		_setHttpAuthentication(user, passwd);
	}
	private native void _setHttpAuthentication(String user, String passwd);


	/**
	 * Set the HTTP cookie to be used for an HTTP request.
	 * Must be called before prepareAsync();
	 */
	public void setCookie(String cookie)
	{
		_setCookie(cookie);
	}

	private native void _setCookie(String cookie);


	/**
	 * Sets miscellaneous player parameters.
	 * @param map of parameter to be set.
	 */
	public void setCustomMode(Map map)
	{
		Iterator iter;
		if (map != null)
		{
			Integer value;

			for( iter = map.keySet().iterator(); iter.hasNext(); )
			{
				// Keys must be Strings and values Integers. "ZeroLagAlternateSwicthDemo" matches
				// only with this spelling, and its value is not read.
				String key = (String)iter.next();

				if (key.equals("AdaptiveBitrateSensitivity")) {
					value = (Integer)map.get(key);
					// Only the value 1 selects network mode 1; other values change nothing.
					if (1 == value.intValue())
					{
						_setCustomNetworkMode(1);
					}
				}
				else if (key.equals("ZeroLagAlternateSwicthDemo")) {
					_setCustomNetworkMode(2);
				}
				else if (key.equals("APIModeForHLSLiveSeek")) {
					value = (Integer)map.get(key);
					// 1 turns the live-seek API mode on; any other value turns it off.
					if (1 == value.intValue()){
						apiModeLiveSeek = true;
					}
					else {
						apiModeLiveSeek = false;
					}
				}
			}
		}
	}

	protected void setNetworkEmulator(int mode)
	{
		_setNetworkEmulator(mode);
	}

	private native void _setNetworkEmulator(int mode);
	private native void _setCustomNetworkMode(int mode);

	private final native void native_setPlaybackSpeed(String mParams);
	
	private native void _setHwCodecsLibraryName(String HwCodecsLibraryName);

	/**
	 * Force the number of decoder threads.
	 * Set can be done before Prepare()
	 */
	public void forceMultithreadDecoding(boolean forceMultithread)
	{
		_forceMultithreadDecoding(forceMultithread);
	}

	private native void _forceMultithreadDecoding(boolean forceMultitheading);


	/**************************************************************************
	 * LVMediaplayer API functions
	 *************************************************************************/

	/**
	 * HTTP Proxy server URL
	 */

	public void setProxyUrl(String proxyUrl)
	{
		_setProxyUrl(proxyUrl);
	}
	private native void _setProxyUrl(String proxyUrl);
	/**
	 * HTTP Proxy server type
	 */
	public void setProxyType(int proxyType)
	{
		_setProxyType(proxyType);
	}

	private native void _setProxyType(int proxyType);

	/**
	 * HTTP Proxy url port
	 */
	public void setProxyPort(int proxyPort)
	{
		_setProxyPort(proxyPort);
	}
	private native void _setProxyPort(int proxyPort);

	/**
	 * HTTPS Client Cert
	 */
	public void setSSLClientCert(String certPath, int certType, String keyPath, int keyType)
	{
		_setSSLClientCert(certPath, certType, keyPath, keyType);
	}
	private native void _setSSLClientCert(String certPath, int certType, String keyPath, int keyType);


	/**
	 * HTTPS Certificate Authority file
	 */
	public void setSSLCACert(String certPath, int certType)
	{
		_setSSLCACert(certPath, certType);
	}
	private native void _setSSLCACert(String certPath, int certType);

	/**
	 * Verimatrix boot address
	 */
	public void setVerimatrixBootAddress(String bootAddress)
	{
		_setVerimatrixBootAddress(bootAddress);
	}
	private native void _setVerimatrixBootAddress(String bootAddress);

	/**
	 * Verimatrix company name
	 */
	public void setVerimatrixCompanyName(String companyName)
	{
		_setVerimatrixCompanyName(companyName);
	}
	private native void _setVerimatrixCompanyName(String companyName);



	//HLS Managment
	// --------------------------------

	// enable/disable the downloading of Event playlists
	public void setHttpStreamingEventPlaylistEnabled(boolean enabled)
	{
		_setHttpStreamingEventPlaylistEnabled(enabled);
	}
	private native void _setHttpStreamingEventPlaylistEnabled(boolean enabled);


	// To manipulate bitrate
	public void setHttpStreamingTypicalBitrate(int bitrate)
	{
		typicalBitrate = bitrate;
		applyBitrateLimits();
	}

	public void setHttpStreamingMaximumBitrate(int bitrate)
	{
		maximumBitrate = bitrate;
		applyBitrateLimits();
	}

	public void setHttpStreamingMinimumBitrate(int bitrate)
	{
		minimumBitrate = bitrate;
		applyBitrateLimits();
	}

	/**
	 * Negative values mean unset. The typical bitrate is clamped into [minimum, maximum]; e.g.
	 * typical 3000000 with maximum 2000000 becomes 2000000. When typical is above the maximum, it
	 * is not checked against the minimum.
	 */
	private void applyBitrateLimits()
	{
		if ((typicalBitrate > maximumBitrate) && (maximumBitrate >= 0) && (typicalBitrate >= 0))
		{
			typicalBitrate = maximumBitrate;
			_setHttpStreamingTypicalBitrate(typicalBitrate);
		}
		else if ((typicalBitrate<minimumBitrate) &&(minimumBitrate >= 0) && (typicalBitrate >= 0))
		{
			typicalBitrate = minimumBitrate;
			_setHttpStreamingTypicalBitrate(typicalBitrate);
		}
		if (minimumBitrate >= 0)
		{
			_setHttpStreamingMinimumBitrate(minimumBitrate);
		}
		if (maximumBitrate >= 0)
		{
			_setHttpStreamingMaximumBitrate(maximumBitrate);
		}
		if (typicalBitrate >= 0)
		{
			_setHttpStreamingTypicalBitrate(typicalBitrate);
		}
	}


	private native void _setHttpStreamingTypicalBitrate(int bitrate);
	private native void _setHttpStreamingMaximumBitrate(int bitrate);
	private native void _setHttpStreamingMinimumBitrate(int bitrate);        

	// selection of ID3-related features       
	public void setHttpStreamingMetadataId3Enabled(boolean enabled)
	{
		_setHttpStreamingMetadataId3Enabled(enabled);
	}
	private native void _setHttpStreamingMetadataId3Enabled(boolean enabled);

	public LVPlaybackSessionReport getPlaybackSessionReport(){

		LVPlaybackSessionReport playbackSessionReport = this.playbackSessionReport;

		if (playbackSessionReport == null)
		{
			return null;
		}

		// The session has been ended with an error code
		if (!((String)playbackSessionReport.getValues().get("terminated_code")).isEmpty()){
			return null;
		}

		// If any of the statistics is not available (negative) then return null

		if (0 > ((Integer) playbackSessionReport.getValue("average_bitrate")).intValue()){
			return null;
		}

		if (0 > ((Integer) playbackSessionReport.getValue("average_bandwidth")).intValue()){
			return null;
		}

		if (0 > ((Integer) playbackSessionReport.getValue("average_time_in_rebuffering")).intValue()){
			return null;
		}

		if (0 > ((Integer) playbackSessionReport.getValue("nb_alternate_switch_dn")).intValue()){
			return null;
		}

		if (0 > ((Integer) playbackSessionReport.getValue("nb_alternate_switch_up")).intValue()){
			return null;
		}

		if (0 > ((Integer) playbackSessionReport.getValue("session_duration")).intValue()){
			return null;
		}

		if (0 > ((Integer) playbackSessionReport.getValue("rebuffering_count")).intValue()){
			return null;
		}        

		return playbackSessionReport;
	}

	LVPlaybackSessionReport getNonFilteredPlaybackSessionReport(){
		//get playbackSession report without check
		return playbackSessionReport;
	}	

	//HLS MANAGMENT METHODS
	//-------------------------------------
	public int getHttpStreamingCurrentBitrate()
	{
		return _getHttpStreamingCurrentBitrate();

	}

	public ByteBuffer getHttpStreamingMetadataId3()
	{
		ByteBuffer buffer = null;
		int length = _getHttpStreamingMetadataId3Size();
		// A size of zero or less returns null without allocating.
		if (length <= 0) {
			return null;
		}
		buffer = ByteBuffer.allocateDirect(length);
		if (buffer != null) {
			_getHttpStreamingMetadataId3(buffer, length);
		}
		return buffer;
	}

	public int getHttpStreamingAlternateBitrate()
	{
		return _getHttpStreamingAlternateBitrate();
	}


	public boolean isHttpStreamingAlternateAudioOnly()
	{
		return _isHttpStreamingAlternateAudioOnly();
	}


	public void setHttpStreamingLiveSeekingEnabled(boolean enabled){
		liveSeekingEnabled = enabled;
		_setHttpStreamingLiveSeekingEnabled(enabled);
	}

	public int[] getHttpStreamingLiveSeekingWindow() {
		int[] liveSeekWindowAsInteger = null;
		liveSeekWindowAsInteger =  _getHttpStreamingLiveSeekingWindow();
		// A two-element [0, 0] result is treated as no window, so callers only need to check for
		// null.
		if (liveSeekWindowAsInteger != null) {
			// an empty [0, 0] window means no window
			if ((liveSeekWindowAsInteger.length == 2)
					&& (liveSeekWindowAsInteger[0] == 0) && (liveSeekWindowAsInteger[1] == 0)) {
				liveSeekWindowAsInteger = null;			
			}
		}
		return liveSeekWindowAsInteger;
	}

	final void refreshLiveSeekingWindow() {
		liveSeekWindow = getHttpStreamingLiveSeekingWindow();
	}

	final void updateLiveWindow() {
		currentPosition = _getCurrentPosition();
		liveSeekWindow = getHttpStreamingLiveSeekingWindow();
		if (liveSeekWindow != null) {
			// liveOffset is the native position measured from the window start; e.g. position
			// 95000 with window start 30000 gives 65000.
			liveOffset = currentPosition - liveSeekWindow[0];
		}
	}

	// Updates the session report and the live seek state on a buffering update
	void updateBufferingState(int percent) {
		if (playbackSessionReport != null) {
			// An update of 100 percent or more ends a buffering period and any seek in progress.
			if (percent >= 100) {
				playbackSessionReport.newValue("end_buffering", null);
				seekInProgress = false;
			} else if (!seekInProgress) {
				playbackSessionReport.newValue("new_buffering", percent);
			}
		}
		if (apiModeLiveSeek) {
			if (percent >= 100) {
				if (currentState == PlayerState.BUFFERING) {
					// Buffering ends: the state from before buffering comes back, and the
					// buffering time is added before the live window is read again.
					setState(previousState);
					bufferingDuration += (int) (System.currentTimeMillis() - stateChangeTime);
					updateLiveWindow();
				}
			} else if (currentState != PlayerState.BUFFERING) {
				// Only the first update below 100 percent records the start time. Later updates
				// while still buffering leave it unchanged.
				stateChangeTime = System.currentTimeMillis();
				setState(PlayerState.BUFFERING);
			}
		}
	}

	// Records the error in the session report and resets the live seek state
	void handleError(int what, int extra) {
		if (playbackSessionReport != null) {
			playbackSessionReport.pauseSession();
			String reason = "";
			switch (what) {
				case MEDIA_ERROR_UNKNOWN:
					// The reason is added only when every bit of the mask is set in extra. Other
					// bits of extra are ignored.
					if ((extra & 0x85040000) == 0x85040000) {
						reason = " VMX";
					}
					break;
				case MEDIA_ERROR_SERVER_DIED:
					reason = " Server died";
					break;
				case MEDIA_ERROR_SD_ACTIVATED:
					reason = " SD activated";
					break;
				case MEDIA_INFO_HTTP_STREAMING:
					if (MEDIA_INFO_HD_DECODING_NOT_SUPPORTED == extra) {
						reason = " HD not supported";
					} else if (MEDIA_ERROR_NO_ATERNATE_SUPPORTED == extra) {
						reason = " No alternate supported";
					}
					break;
				case MEDIA_INFO_NETWORK:
					reason = " Network";
					if (MEDIA_INFO_NETWORK_DOWN == extra) {
						reason = " Network" + " down";
					} else if (MEDIA_INFO_NETWORK_NO_FILE == extra) {
						reason = " Network" + " no file";
					}
					break;
				default:
					break;
			}
			// Holds what and extra in hex, then the reason; e.g. what 100 with extra 0 gives "0x64
			// & 0x0 Server died". A non-empty terminated_code makes getPlaybackSessionReport
			// return null.
			playbackSessionReport.newValue("terminated_code", "0x" + Integer.toHexString(what) + " & 0x" + Integer.toHexString(extra) + reason);
		}
		if (apiModeLiveSeek) {
			setState(PlayerState.STOPPED);
			bufferingDuration = 0;
			liveOffset = 0;
		}
	}

	// Activation, service status, session report and benchmark handling before preparing
	boolean processBeforePrepare() {
		if (released) {
			return false;
		}
		// Set so that the initial buffering is not reported as new_buffering before the first 100
		// percent update.
		seekInProgress = true;
		Context ctx = context;
		if (new ActivationReporter(ctx, getUniqueIdentifier(ctx), getSdkVersion()).sendActivationIfRequired()) {
			LVSystemInfoRetriever.executeLongBenchmarks(false);
			String sdkVersion = getSdkVersion();
			// Keeps the text between the marker and the first underscore, then turns dots into
			// underscores; e.g. a part "3.2.1_rc" yields "3_2_1".
			if (sdkVersion.contains("QuickPlayer-")) {
				String versionPart = sdkVersion.split("QuickPlayer-")[1];
				if (versionPart != null) {
					sdkVersion = versionPart.split("_")[0];
				}
			}
			String productVersion = sdkVersion.replace(".", "_");
			LVFragmentationManager.sendFragmentationReport(context, productVersion);
		}

		// "degraded" goes on with the native service status set to -1. "off" posts error 100 with
		// MEDIA_ERROR_SD_ACTIVATED and stops the prepare.
		if (serviceStatusChecker.getStatus().equals("degraded")) {
			_setServiceStatus(-1);
			Log.w(logTag, "degraded service");
		} else if (serviceStatusChecker.getStatus().equals("off")) {
			if (eventHandler != null) {
				Message message = eventHandler.obtainMessage(100, MEDIA_ERROR_SD_ACTIVATED, 0, null);
				eventHandler.sendMessage(message);
			}
			Log.w(logTag, "degraded service (off)");
			return false;
		}

		playbackSessionReport = new LVPlaybackSessionReport(context);
		// Sources on the loopback address are reported as OFFLINE.
		if (dataSourceUrl != null && dataSourceUrl.contains("127.0.0.1")) {
			playbackSessionReport.newValue("network_type", "OFFLINE");
		}
		playbackSessionReport.startSession();
		if (!isPlatformBenchmarkUpToDate(context)) {
			// Benchmark progress is posted as what 200, with MEDIA_INFO_BENCHMARK in arg1 and the
			// stage in arg2.
			eventHandler.sendMessage(Message.obtain(eventHandler, 200, MEDIA_INFO_BENCHMARK, MEDIA_INFO_BENCHMARK_STARTED));
			// ignoreActiveInstances is true because this player is itself in instances.
			if (runBenchmarkInternal(context, false, true)) {
				eventHandler.sendMessage(Message.obtain(eventHandler, 200, MEDIA_INFO_BENCHMARK, MEDIA_INFO_BENCHMARK_DONE));
			} else {
				eventHandler.sendMessage(Message.obtain(eventHandler, 200, MEDIA_INFO_BENCHMARK, MEDIA_INFO_BENCHMARK_FAIL));
			}
		}
		// Checked again after the benchmark, so a player released in the meantime does not become
		// ready.
		if (released) {
			return false;
		}
		LVFragmentationManager.getCodecTypeException(context, true);
		systemInfo = LVSystemInfoRetriever.getSystemInfo(context);
		_setSystemInfo(systemInfo);
		// From now on setVideoView connects surfaces instead of only storing the view.
		ready = true;
		return true;
	}

	// Updates the session report and the display on an info event
	void handleInfo(int what, int extra) {
		if (playbackSessionReport != null && MEDIA_INFO_HTTP_STREAMING == what) {
			httpStreamEventReceived = true;
			if (MEDIA_INFO_EVENT_PLAYLIST_START == extra) {
				playbackSessionReport.newValue("session_type", "EVENT");
			} else if (MEDIA_INFO_ALTERNATE_CHANGE == extra) {
				Integer alternateBitrate = getHttpStreamingAlternateBitrate();
				playbackSessionReport.newValue("new_alt_bitrate", alternateBitrate);
			} else if (MEDIA_INFO_CURRENT_BITRATE == extra) {
				playbackSessionReport.newValue("bandwidth", getHttpStreamingCurrentBitrate());
			} else if (MEDIA_INFO_DURATION_CHANGED == extra) {
				playbackSessionReport.newValue("content_duration", getDuration() / 1000);
			}
		}
		// An alternate switch can change the pixel aspect ratio, so it is read again and the view
		// recomputes its layout with mode -1.
		if (surfaceView != null && what == MEDIA_INFO_HTTP_STREAMING && extra == MEDIA_INFO_ALTERNATE_CHANGE) {
			try {
				aspectRatioMethod.invoke(surfaceView, getPixelAspectRatio());
			} catch (IllegalAccessException iAcce) {
				Log.e(logTag, "handleMessage IllegalAccessException");
			} catch (IllegalArgumentException iArge) {
				Log.e(logTag, "handleMessage IllegalArgumentException");
			} catch (InvocationTargetException iTge) {
				Log.e(logTag, "handleMessage InvocationTargetException");
			} catch (NullPointerException npe) {
				Log.e(logTag, "handleMessage NullPointerException");
			}
			surfaceView.changeDisplayMode(-1, getVideoWidth(), getVideoHeight());
		}
		if (apiModeLiveSeek && MEDIA_INFO_HTTP_STREAMING == what && MEDIA_INFO_LIVE_SEEKING_UPDATE_PLAYLIST == extra) {
			refreshLiveSeekingWindow();
		}
	}

	// Fills the session report once the player is prepared
	void handlePrepared() {
		int duration = getDuration();
		// A duration of 0 is treated as live. Durations are reported in whole seconds, e.g. 125500
		// ms gives 125.
		if (duration == 0) {
			// playbackSessionReport must be non-null here; processBeforePrepare creates it.
			playbackSessionReport.newValue("session_type", "LIVE");
			playbackSessionReport.newValue("content_duration", -1);
		} else {
			playbackSessionReport.newValue("session_type", "VOD");
			playbackSessionReport.newValue("content_duration", duration / 1000);
		}
		if (systemInfo == null) {
			systemInfo = LVSystemInfoRetriever.getSystemInfo(context);
		}
		if (CODECS_TYPE_SW != getCodecsType()) {
			playbackSessionReport.newValue("decoder_type", "HW");
		} else {
			playbackSessionReport.newValue("decoder_type", "SW");
		}
		playbackSessionReport.newValue("new_alt_bitrate", getHttpStreamingAlternateBitrate());
		serviceStatusChecker.updateStatus();
	}

	// Pauses the session report and resets the live seek state when playback ends
	void handleCompletion() {
		if (playbackSessionReport != null) {
			playbackSessionReport.pauseSession();
		}
		if (apiModeLiveSeek) {
			setState(PlayerState.STOPPED);
			bufferingDuration = 0;
			liveOffset = 0;
		}
	}

	void releaseWakeLock() {
		setWakeLockHeld(false);
	}

	void handleSeekComplete() {
		// Once an HTTP streaming event has arrived, seekInProgress is cleared by the next 100
		// percent buffering update instead of here.
		if (!httpStreamEventReceived) {
			seekInProgress = false;
		}
		if (apiModeLiveSeek) {
			bufferingDuration = 0;
			updateLiveWindow();
		}
	}

	/**
	 * Passes the codec type and eventHandler to the view's createSurfacePlayer. Failures are only
	 * logged.
	 */
	void processBeforePrepareOnMainThreadStep2() {
		if (!released) {
			if (surfaceView != null) {
				try {
					createSurfacePlayerMethod.invoke(surfaceView, LVSystemInfoRetriever.getCodecsType(context), eventHandler);
				} catch (Exception e1) {
					Log.w(logTag, "processBeforePrepareOnMainThreadStep2 failed " + e1);
				}
			} else {
				Log.w(logTag, "processBeforePrepareOnMainThreadStep2 - null video view");
			}
		}
	}

	void sendIllegalStateError() {
		if (eventHandler != null) {
			// what 100 is the same code used for the service-off error in processBeforePrepare.
			Message message = eventHandler.obtainMessage(100);
			message.arg1 = MEDIA_INFO_GENERIC;
			message.arg2 = MEDIA_ERROR_ILLEGAL_STATE;
			eventHandler.sendMessage(message);
		}
	}
	
	final boolean waitForSurfaceTexture() {
		if (released) {
			return false;
		}
		// Below API 16 this returns true without waiting.
		if (16 <= android.os.Build.VERSION.SDK_INT) {
			if (null != surfaceView) {
				TextureView textureView = (TextureView)surfaceView.getMediaCodecSurfaceView();
				if (null != textureView) {
					synchronized (surfaceTextureWaitLock) {
						try {
							int loopCount = 0;
							// Waits up to 50 times for at most 100 ms each, about 5 seconds in
							// all, and then goes on even if the texture is still unavailable.
							// False is returned only for a released player.
							while (!textureView.isAvailable() && (50 > loopCount)) {
								surfaceTextureWaitLock.wait(100);
								loopCount++;
							}
							if (50 <= loopCount) {
								Log.e("LVMediaPlayer", "simpleAsyncTask the surface texture is not available after timeout");
							}
						} catch (InterruptedException e) {
							Log.e("LVMediaPlayer", "simpleAsyncTask received InterruptedException" + e);
						}
					}
				}
			}
		}
		return true;
	}


	public static boolean isPlatformBenchmarkUpToDate(Context context){
		int lastAppVersionCode = context.getSharedPreferences("quickplayerBenchmarkPrefs", Context.MODE_PRIVATE).getInt("lastAppVersionCode", -1);
		int currentAppVersionCode = getAppVersionCode(context);
		boolean newAppVersionCode = ( lastAppVersionCode != currentAppVersionCode );

		String lastOSSignature = context.getSharedPreferences("quickplayerBenchmarkPrefs", Context.MODE_PRIVATE).getString("lastOSSignature", "");
		boolean osChanged = !lastOSSignature.equalsIgnoreCase(getOsSignature());

		String lastSDKVersion = context.getSharedPreferences("quickplayerBenchmarkPrefs", Context.MODE_PRIVATE).getString("lastSDKVersion", "");
		boolean sdkChanged = !lastSDKVersion.equals(getSdkVersion());

		// Up to date only when the app version code, the OS signature and the SDK version all
		// equal the values stored by the last successful benchmark.
		return !(newAppVersionCode || osChanged || sdkChanged);

	}

	public static synchronized boolean runPlatformBenchmark(Context context, boolean skipBenchmarkIfAlreadyDone) {
		return runBenchmarkInternal(context, skipBenchmarkIfAlreadyDone, false);
	}

	public static native int getSDKExpirationTime();

	public static String getSdkVersion() {
		String version = _getSdkVersion();

		if (null != version) {
			version = version.trim();
		}

		return version;
	}

	/**
	 * Tries the device ID first, then ANDROID_ID (API 9 and later), then the Wi-Fi MAC address
	 * while connected over Wi-Fi, and last a fixed string.
	 */
	public static String getUniqueIdentifier(Context context) {
		String uniqueID = null;

		// IMEI, may be null if the device does not report one
		TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		uniqueID = mTelephonyMgr.getDeviceId();
		if (uniqueID != null) {
			if (isBlacklistedId(uniqueID)) {
				uniqueID = null;
			}
		}

		if (uniqueID == null) {
			int buildVersion = Build.VERSION.SDK_INT;
			if ( buildVersion >= Build.VERSION_CODES.GINGERBREAD) {
				uniqueID = Settings.Secure.getString( context.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
		}

		// When all other fail, try the WIFI MAC address while connected over WIFI
		if (uniqueID == null) {
			ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			boolean wifiConnected = false;

			if (connectivity != null) {
				NetworkInfo wifiOn = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				wifiConnected = (wifiOn != null && wifiOn.getState() == NetworkInfo.State.CONNECTED);
			}

			// use Wifi MAC address as ID
			if (wifiConnected) {
				WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				if (wifiManager.isWifiEnabled()) {
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					uniqueID = wifiInfo.getMacAddress(); // format 00:00:00:00:00:00
				}
			}
		}

		// Apply the ID prefix, zero-padded up to 28 characters
		String idPrefix = "ACM_SW_ID_";
		int MAX_UNIQUE_ID_LENGTH = 28;
		if (uniqueID != null) {
			// Pads between the prefix and the ID so the result is exactly 28 characters. A
			// 15-character ID gives 10 + 15 = 25, so 3 zeros follow the prefix. An ID of 18 or
			// more characters is returned as it is, without the prefix.
			if (idPrefix.length() + uniqueID.length() < MAX_UNIQUE_ID_LENGTH) {
				int numberZeros = MAX_UNIQUE_ID_LENGTH - idPrefix.length() - uniqueID.length();
				int nZero = numberZeros;
				while (nZero-- > 0) {
					idPrefix += "0";
				}
				uniqueID = idPrefix + uniqueID;
			}
		}

		// Default value when no ID can be retrieved from the system
		if (uniqueID == null){
			Log.w("LVMediaPlayer", "Cannot generate Unique ID, try turning on Wifi");
			// Every device without a usable ID gets this same value.
			uniqueID = "ACM_SW_ID_not_set";
		}

		return uniqueID;
	}

	private static String getOsSignature() {
		// format: RELEASE + INCREMENTAL + SDK_INT
		return new String(android.os.Build.VERSION.RELEASE + android.os.Build.VERSION.INCREMENTAL + android.os.Build.VERSION.SDK_INT);
	}

	private static native boolean _runPlatformBenchmark(String libName, String filesPath, int width, int height);

	private native int _getHttpStreamingCurrentBitrate();

	private native void _getHttpStreamingMetadataId3(Buffer buffer, int length);
	private native int _getHttpStreamingMetadataId3Size();

	private native int _getHttpStreamingAlternateBitrate();
	private native boolean _isHttpStreamingAlternateAudioOnly();


	private native void _setHttpStreamingLiveSeekingEnabled(boolean enabledCurrent);
	private native int[] _getHttpStreamingLiveSeekingWindow();

	private native void _setDeviceAdaptationParameters(int swMaxBitrate, int hwMaxBitrate, int maxPlayableHeight);

	private static native String _getSdkVersion();
	
	// <- Subtitles
	/**
	 * Opens an external subtitle file and selects its external track, if any.
	 */
	public void openSubtitleFile(String file) {
		_openSubtitleFile(file);
		// Format and charset are reset. Then the first track of type 1 is selected, which sets the
		// charset from its language.
		subtitleFormat = -1;// reset subtitle content whenever open a new file
		subtitleCharset = defaultCharset;
		LVSubtitleTrack[] tracks = getSubtitleTracks();
		int nb = tracks != null ? tracks.length : 0;
		if (nb > 0) {
			// Find the external subtitle track and select it if available
			int i;
			for (i = 0; i < nb; i++) {
				if (1 == tracks[i].getSubtitleType()) {
					setSubtitleTrack(tracks[i].getName(), 1);
					break;
				}
			}
		}
	}

	/**
	 * close Subtitle file
	 */
	public void closeSubtitleFile() {
		_closeSubtitleFile();
	}

	/**
	 * get Subtitle tracks from Native Layer
	 */
	public LVSubtitleTrack[] getSubtitleTracks() {
		LVSubtitleTrack[] tracks = (LVSubtitleTrack[])_getSubtitleTracks();
		String msg = "getSubtitleTracks, nbTracks=" + tracks.length;
		return (tracks);
	}

	private native Object[] _getSubtitleTracks();

	/*
	 * configure subtitle Channel
	 */
	public int setSubtitleTrack(String trackName, int type) {
		int result = _setSubtitleTrack(trackName, type);
		// The charset changes only when the native call returns 0.
		if (result == 0) {
			if (type == 1) {
				// search for track name in list of available subtitle languages
				subtitleCharset = defaultCharset;
				if (null != trackName) {
					for (int i=0;i<subtitleLanguages.length;i++) {
						// The match ignores case under the default locale. The index found is used
						// in subtitleLanguageCharsets.
						if (subtitleLanguages[i].toLowerCase(Locale.getDefault()).equals(trackName.toLowerCase(Locale.getDefault()))) {
							// language entry found : set its corresponding charset now
							subtitleCharset = subtitleLanguageCharsets[i];
							break;
						}
					}
				}
			} else if (type == 2) {
				subtitleCharset = utf16Charset;
			} else if (type == 3) {
				subtitleCharset = utf8Charset;
			} else {
				subtitleCharset = defaultCharset;
			}
		}
		return result;
	}
	private native int _setSubtitleTrack(String trackName, int trackType);

	/**
	 * set Subtitle visibility
	 */
	
	public void setSubtitleVisibility(boolean visible) {
		_setSubtitleVisibility(visible);
	}
	
	private native void _setSubtitleVisibility(boolean visible);
	private native void _openSubtitleFile(String file);
	private native void _closeSubtitleFile();

	/**
	 * Helper to get ON-Going Subtitle
	 * 
	 */
	public LVSubtitle getSubtitle() throws UnsupportedEncodingException {
		LVSubtitle subtitle = new LVSubtitle(" --- TEST new LVSubtitle ---");
		_getSubtitle(subtitle);
		subtitleFormat = subtitle.getFormat();
		switch (subtitleFormat) {
			case 0:
			case 1:
			{
				// fall back to the default charset if the text is not valid UTF-8
				boolean isValid = !subtitleCharset.equals(utf8Charset) || (new String(subtitle.getRAWText(), utf8Charset).getBytes().length == subtitle.getRAWText().length);
				if (isValid) {
					subtitle.setText(subtitle.getRAWText(),subtitleCharset);
				} else {
					subtitle.setText(subtitle.getRAWText(),defaultCharset);
				}
				break;
			}
			case 2:
				subtitle.setText(subtitle.getRAWText(),utf8Charset);
				break;
			case 3:
				subtitle.setText(subtitle.getRAWText(),utf16Charset);
				break;
			default:
				subtitle.setText(subtitle.getRAWText(), "unicode");
				break;
		}
		return subtitle;
	}
	private native boolean _getSubtitle(Object subObject);
	
	// -> Subtitles

	/**
	 * Helper to get Audio Track List
	 */

	public LVAudioTrack[] getAudioTracks() {
		return (LVAudioTrack[])_getAudioTracks();
	}

	private native Object[] _getAudioTracks();

	public int setAudioTrack(String trackLanguage) {
		int errorCode = -1;
		if (null != trackLanguage) {
			// Returns -1 without a native call for null or for the track already selected.
			// currentAudioTrack changes only on success, and reset() clears it.
			if (!trackLanguage.equals(currentAudioTrack)) {
				errorCode = _setAudioTrack(trackLanguage);
				if (0 == errorCode) {
					currentAudioTrack = trackLanguage;
				}
			}
		}
		return errorCode;
	}

	private native int _setAudioTrack(String trackName);

	/**
	  * Sets a custom HTTP header to be used for HTTP requests.
	  */
	public void setHttpCustomHeader (String customheader){
		_setHttpCustomHeader(customheader);
	}
	private native void _setHttpCustomHeader(String customheader);


	public boolean canVideoExperienceBeEnabled() {
		return _canVideoExperienceBeEnabled();
	}
	private native boolean _canVideoExperienceBeEnabled();

	public int getVideoExperienceMode() {
		return _getVideoExperienceMode();
	}
	private native int _getVideoExperienceMode();

	public void changeDisplayMode(int mode) {
		_changeDisplayMode(mode);
		if (surfaceView != null){

			try {
				aspectRatioMethod.invoke(surfaceView, getPixelAspectRatio());
			} catch (IllegalAccessException iAcce) {
				Log.e(logTag, "changeDisplayMode IllegalAccessException");
			} catch (IllegalArgumentException iArge) {
				Log.e(logTag, "changeDisplayMode IllegalArgumentException");
			} catch (InvocationTargetException iTge) {
				Log.e(logTag, "changeDisplayMode InvocationTargetException");
			} catch (NullPointerException npe) {
				Log.e(logTag, "changeDisplayMode NullPointerException");
			}

			//Inform the surfaceView of the video size. This allows setting aspect ratio

			surfaceView.changeDisplayMode(mode, getVideoWidth(), getVideoHeight());
		}
		// The mode is stored even without a view, so setVideoView applies it later.
		displayMode = mode;
	}
	private native void _changeDisplayMode(int mode);

	public void setVideoExperienceConfig(int mode, int maxAFD) {
		// maxAFD must stay within 0..100 so that it fits below the mode bits.
		if (((mode != VIDEO_EXPERIENCE_OFF) && (mode != VIDEO_EXPERIENCE_HD) && (mode != VIDEO_EXPERIENCE_SIDE_BY_SIDE)) || (maxAFD < 0) || (maxAFD > 100)) {
			Log.e(logTag, "setVideoExperienceConfig - Invalid parameter");
			return;
		}
		// Puts the mode above the low 8 bits, which hold maxAFD (kept within 0..100 by the check
		// above). Mode 1 with maxAFD 50 gives 256 + 50 = 306.
		_setVideoExperienceConfig((mode<<8) | maxAFD);
	}
	private native void _setVideoExperienceConfig(int config);

	public void setVideoExperienceMode(int mode) {
		if ((mode != VIDEO_EXPERIENCE_OFF) && (mode != VIDEO_EXPERIENCE_HD) && (mode != VIDEO_EXPERIENCE_SIDE_BY_SIDE)) {
			Log.e(logTag, "setVideoExperienceMode - Invalid parameter");
			return;
		}

		_setVideoExperienceMode(mode);
	}
	private native void _setVideoExperienceMode(int mode);
	
	private native boolean _isVideoExperienceAutomaticMode();

	private static native boolean _getFlagEnabled(int index);

	private native int getCodecsType(Object systemInfo); //Codecs type

	
	private native void _setVideoSurface(Object arg);
	final native void _setServiceStatus(int serviceStatus);
	final native void _setSystemInfo(Object systemInfo); 
	
	public int getCodecsType() {
		if (systemInfo == null){
			systemInfo = LVSystemInfoRetriever.getSystemInfo(context);
		}
		
		return getCodecsType(systemInfo);
	}

	public void setUniqueIdentifier(String uniqueIdentifier){
		_setDeviceUniqueIdentifier(uniqueIdentifier);
	}
}
