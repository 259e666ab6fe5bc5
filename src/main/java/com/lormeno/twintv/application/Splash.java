/*
 * Drives the app's startup as a chain of steps tracked by the StartupState field. Each static step
 * method receives the Splash and, when it succeeds, calls updateBackLayout, which moves state to
 * its next value and posts a SplashStartRunnable on the UI thread. Steps that need the user open
 * another activity (login, master PIN or language selection) or post a dialog instead of
 * advancing. onActivityResult then reposts the current state, restarts the activity, or backs out.
 * The chain ends in openStartScreen, which opens the configured home screen and finishes this
 * activity.
 */
package com.lormeno.twintv.application;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.HttpClientImageDownloader;
import com.nostra13.universalimageloader.utils.L;
import com.lormeno.twintv.R;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.core.Settings2;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.ActionType;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.ScreenInfo;
import com.lormeno.twintv.data.entities.UserSession;
import com.lormeno.twintv.data2.contract.PinType;
import com.lormeno.twintv.data2.handlers.ServiceException;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.handlers.IViewHandler;
import com.lormeno.twintv.data2.model.ContentItem;
import com.lormeno.twintv.data2.model.SystemMessage;
import com.lormeno.twintv.data2.model.Trigger;
import com.lormeno.twintv.data2.model.TriggerType;
import com.lormeno.twintv.ui.dialogs.MenuDialog;
import com.lormeno.twintv.ui.views.components.TwinTVVideoView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Properties;

import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * This activity is shown first and by default. It handles the iview update flow and provides a
 * background while the application is starting up. Based on the state of the application, it
 * either shows the update dialogs and login screen, or it directly initializes all the modules
 */
public class Splash extends TwinTVBaseActivity {

    /**
     * Set at the start of onCreate; logStartup measures elapsed milliseconds from it.
     */
    public static long startTime;
    /**
     * These flags are static, so they survive the fresh Splash started after language selection;
     * checkLogin reads languageRequired and logoutPending to choose the login-screen trigger, then
     * clears both.
     */
    static boolean languageRequired = false;
    static boolean loginShown = false;
    public static boolean logoutPending = false;
    /**
     * Keeps the QA crash handler from being installed again when Splash is recreated in the same
     * process.
     */
    private static boolean uncaughtHandlerInstalled = false;

    /**
     * Set only by checkLogin when anonymous usage is off; checkMasterPin reads its label only in
     * that same case, because its condition checks anonymous usage first.
     */
    ContentItem loginSession;

    /**
     * Changed only in updateBackLayout; onActivityResult reposts without changing it, so the same
     * step runs again.
     */
    StartupState state = StartupState.init;

    boolean initialized = false;
    volatile Properties updateProperties = null;

    // Sets up the shared HTTP client and the image loader, then advances the startup state
    static void initializeImageLoader(Splash splash) {
        splash.getDeviceInfo();
        splash.showSplashScreen();
        // Both timeouts are 10 s, redirects are not followed, and only plain http on port 80 is
        // registered with the connection manager.
        BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpConnectionParams.setConnectionTimeout(params, 10000);
        HttpConnectionParams.setSoTimeout(params, 10000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        HttpClientParams.setRedirecting(params, false);
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(params, registry);
        DisplayImageOptions options = AndroidUtilities.buildImageOptions(true, false, 1).build();
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(splash.getApplicationContext())
                .imageDownloader(new HttpClientImageDownloader(splash.getApplicationContext(), new DefaultHttpClient(manager, params)))
                .defaultDisplayImageOptions(options).denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new CacheKeyGenerator((byte) 0));
        // Turns off the image library's own logging.
        L.disableLogging();
        ImageLoaderConfiguration.Builder configBuilder;
        // Devices below API 9 get a weak-reference cache; later ones get an LRU cache bounded in
        // bytes.
        if (Build.VERSION.SDK_INT < 9) {
            configBuilder = builder.memoryCache(new WeakMemoryCache());
        } else {
            // an eighth of the available heap, in bytes
            int cacheSize = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8L);
            // Integer division in bytes, for example a 64 MB heap: 67108864 / 8 = 8388608.
            configBuilder = builder.memoryCache(new LruMemoryCache(cacheSize));
        }
        // The loader is set up before HandlerRegistry.reset and before the state advances, so
        // later steps can load images.
        ImageLoader.getInstance().init(configBuilder.build());
        HandlerRegistry.reset(false);
        splash.updateBackLayout();
    }

    /**
     * Plain delegate to logScreenOpen2, which logs only when isSessionReady holds.
     */
    static void logScreenOpen(Trigger trigger, ScreenInfo screenInfo) {
        logScreenOpen2(trigger, screenInfo);
    }

    /**
     * On success the state advances; on any Throwable it stays put and an error dialog is posted.
     */
    static void createViewHandler(Splash splash) {
        try {
            IViewHandler.createInstance();
            splash.updateBackLayout();
        } catch (Throwable t) {
            t.printStackTrace();
            // On failure the state is not advanced. SplashErrorDialog is posted instead.
            splash.runOnUiThread(new SplashErrorDialog(splash));
        }
    }

    /**
     * Hides the spinner, then opens language selection (request code 3) unless a language is
     * already set or can be chosen automatically.
     */
    static void checkLanguage(Splash splash) {
        String language = UserSession.getInstance().getCustomer().getLanguage();
        splash.dismissSplash();
        if (language == null) {
            // If the customer offers exactly one language, e.g. ["en"], it is applied and no
            // selection screen is shown; zero or several leave language null.
            List languages = UserSession.getInstance().getCustomer().getLanguages();
            if (languages.size() == 1) {
                UserSession.getInstance().getCustomer().setLanguage((String) languages.get(0));
                language = UserSession.getInstance().getCustomer().getLanguage();
            }
        }
        if (language == null) {
            languageRequired = true;
            if (isSessionReady()) {
                logScreenOpen2(new Trigger(TriggerType.system, "APPLICATION_OPENED"),
                        new ScreenInfo(null, "LanguageSelectionScreen", null));
            }
            splash.startActivityForResult(new Intent(splash.getApplicationContext(), LanguageSelection.class), 3);
        } else {
            // The spinner was hidden above, so it is shown again before the chain continues.
            splash.showSplashScreen();
            splash.updateBackLayout();
        }
    }

    /**
     * A failed fetch yields empty Properties; isUpdateAvailable then fails to parse
     * version.current and returns false, so startup continues.
     */
    static void checkForUpdate(Splash splash) {
        Properties properties = fetchUpdateProperties();
        if (splash.isUpdateAvailable(properties)) {
            splash.runOnUiThread(new SplashUpdateDialog(splash, properties));
        } else {
            splash.updateBackLayout();
        }
    }

    /**
     * Skips login when anonymous usage is allowed; otherwise login() returning null means the
     * login screen (request code 1) must be shown.
     */
    static void checkLogin(Splash splash) {
        if (UserSession.getInstance().getCustomer().isAnonymousUsageAllowed()) {
            splash.updateBackLayout();
        } else {
            try {
                splash.loginSession = HandlerRegistry.getInstance().getHouseholdHandlers()[0].login();
                if (splash.loginSession == null) {
                    // The logged trigger shows how the user got here: from language selection,
                    // from a logout, or from app start.
                    if (isSessionReady()) {
                        if (languageRequired) {
                            logScreenOpen2(new Trigger(TriggerType.ui, "OkButton"),
                                    new ScreenInfo(null, "LoginScreen", null));
                        } else if (logoutPending) {
                            logScreenOpen2(new Trigger(TriggerType.ui, "LogoutButton"),
                                    new ScreenInfo(null, "LoginScreen", null));
                        } else {
                            logScreenOpen2(new Trigger(TriggerType.system, "APPLICATION_OPENED"),
                                    new ScreenInfo(null, "LoginScreen", null));
                        }
                    }
                    languageRequired = false;
                    logoutPending = false;
                    Intent intent = new Intent(splash.getApplicationContext(), Login.class);
                    loginShown = true;
                    splash.startActivityForResult(intent, 1);
                } else {
                    splash.updateBackLayout();
                }
            } catch (ServiceException ex) {
                // On a service error an error dialog is posted and the account reset; the state
                // does not advance.
                SystemMessage error = ex.getErrorInfo();
                String code = error.getTitle();
                String message = error.getMessage();
                String[] buttonLabels = SystemMessage.getUiControlStrings();
                splash.runOnUiThread(new SplashMessageDialog(splash, message, buttonLabels, code));
                try {
                    // A reset failure is only printed, so it never hides the dialog already
                    // posted.
                    HandlerRegistry.getInstance().getHouseholdHandlers()[0].resetAccount();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Asks for the master PIN (request code 2) only if the household handler supports it, the user
     * is not anonymous and the login session label is null or empty.
     */
    static void checkMasterPin(Splash splash) {
        if (HandlerRegistry.getInstance().getHouseholdHandlers()[0].isSupported(PinType.MASTERPIN)
                && !UserSession.getInstance().getCustomer().isAnonymousUsageAllowed()
                && (splash.loginSession.getLabel() == null || splash.loginSession.getLabel().length() == 0)) {
            splash.startActivityForResult(new Intent(splash.getApplicationContext(), MasterPincode.class), 2);
        } else {
            splash.updateBackLayout();
        }
    }

    /**
     * Last step: opens the customer's start item on the home screen, then finishes Splash so it is
     * not left on the back stack.
     */
    static void openStartScreen(Splash splash) {
        Action action = new Action("OpenStartScreen", null, ActionType.OPENITEM, false);
        Application application = UserSession.getInstance().getCustomer();
        action.setItems(application.getStartItem());
        action.setScreen(application.getHomeScreen());
        // Uses a LoginButton trigger if the login screen was opened during this startup, otherwise
        // APPLICATION_OPENED.
        if (loginShown) {
            action.executeAnimated(null, new Trigger(TriggerType.ui, "LoginButton"), null, true);
        } else {
            action.executeAnimated(null, new Trigger(TriggerType.system, "APPLICATION_OPENED"), null, true);
        }
        splash.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Recorded before super.onCreate, so logStartup timings include base-class setup.
        startTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        // The crash handler is installed only for build types ending in "qa".
        if (AndroidUtilities.getBuildType().endsWith("qa") && !uncaughtHandlerInstalled) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
            uncaughtHandlerInstalled = true;
        }

        // Called only for its effect on the activity; the return value is ignored.
        TwinTVVideoView.getUniqueIdentifier(this);
        // Kicks off the chain with state still at init.
        postStateUpdate();
        String tag = "CPU info: " + AndroidUtilities.readCpuInfo() + "; " + System.getProperty("http.keepAlive");

    }

    @Override
    protected final void onScreenReady() {
    }

    @Override
    public final NavigationCursor getScreenState() {
        return null;
    }

    @Override
    protected void onDestroy() {
        // Hides the spinner so no spinner runnable is left showing once the activity is gone.
        dismissSplash();
        super.onDestroy();
    }


    /**
     * Every step that finishes normally ends here; moving to the next state before posting is what
     * keeps the chain from repeating a step.
     */
    final void updateBackLayout() {
        state = state.next();
        postStateUpdate();
    }

    /**
     * Activity.runOnUiThread runs the runnable at once when called on the UI thread and queues it
     * otherwise.
     */
    private void postStateUpdate() {
        runOnUiThread(new SplashStartRunnable(this));
    }

    /**
     * Initializes the view handler and menu dialog, then advances; on failure a SplashStarter is
     * posted and the state stays put.
     */
    final void showExitDialog() {
        try {
            IViewHandler.getInstance().init2();
            MenuDialog.initialize();
            updateBackLayout();
        } catch (Throwable t) {
            t.printStackTrace();
            runOnUiThread(new SplashStarter(Splash.this));
        }
    }

    /**
     * Errors in post-initialization are only printed; the finally block advances the state either
     * way.
     */
    final void postInitialize() {
        try {
            TwinTVVideoView.postInitialize(this);
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            updateBackLayout();
        }
    }

    final void showSplashScreen() {
        runOnUiThread(new SplashShowSpinner(this));
    }

    final void dismissSplash() {
        runOnUiThread(new SplashHideSpinner(this));
    }

    /**
     * True when the required minimum version code exceeds the installed one, e.g. version.min=12
     * with installed 10; a missing or non-numeric value throws, is caught, and gives false.
     */
    final boolean isForcedUpdate(Properties updateProperties) {
        boolean mustUpdate = false;
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            int installed = pi.versionCode;
            int min = Integer.valueOf(updateProperties.getProperty("version.min"));
            mustUpdate = min > installed;
            if (mustUpdate) {
                String s2 = "Login.isForcedUpdate min=" + min + " > installed " + installed;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return mustUpdate;
    }

    /**
     * Any failure, including a missing or malformed update URL, is caught and an empty Properties
     * is returned, never null.
     */
    static Properties fetchUpdateProperties() {
        Properties props = new Properties();
        try {
            String url = Settings2.getConfigValue("iview.update_url", null);
            URL updateURL = new URL(url);
            URLConnection conn = updateURL.openConnection();
            // The connect and read timeouts are both set here.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            InputStream stream = conn.getInputStream();

            // The finally block closes the stream even when XML parsing throws.
            BufferedInputStream bis = new BufferedInputStream(stream, 1024);
            try {
                props.loadFromXML(bis);
            } finally {
                bis.close();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return props;
    }

    /**
     * Same pattern as isForcedUpdate but against version.current: 15 over installed 14 is true,
     * equal codes are false.
     */
    private boolean isUpdateAvailable(Properties updateProperties) {
        boolean mustUpdate = false;
        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            int installed = pi.versionCode;
            int available = Integer.valueOf(updateProperties.getProperty("version.current"));
            mustUpdate = available > installed;
            if (mustUpdate) {
                String s2 = "Login.updateAvailable available=" + available + " > installed " + installed;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return mustUpdate;
    }

    /**
     * Builds a multi-line diagnostic text with layout size bucket, density bucket, OS, ABI, window
     * format and memory classes; the startup chain ignores the result.
     */
    final String getDeviceInfo() {
        String result = "";
        String layout = "";
        // Masks screenLayout down to its size bits before matching the bucket.
        switch (getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                layout = "Small";
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                layout = "Normal";
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                layout = "Large";
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                layout = "XLarge";
                break;
            case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
                layout = "Undefined";
                break;
            default:
                layout = "Unknown";
        }
        String size = getResources().getString(R.string.size);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        String dpi = "Unknown";
        switch (dm.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                dpi = "ldpi";
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                dpi = "mdpi";
                break;
            case DisplayMetrics.DENSITY_HIGH:
                dpi = "hdpi";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                dpi = "xhdpi";
                break;
            default:
                dpi = "Unknown";
                break;
        }
        String sdpi = getResources().getString(R.string.dpi);

        String slayout = getResources().getString(R.string.layout);
        String refreshRate;
        refreshRate = "* refresh rate = " + getWindowManager().getDefaultDisplay().getRefreshRate() + "*\n";
        String memInfo = refreshRate;

        // Physical width and height in inches, from pixel counts divided by the per-axis dpi.
        float x = dm.widthPixels / dm.xdpi;
        float y = dm.heightPixels / dm.ydpi;

        // Gives dots per inch along the diagonal: 1280x800 at 160 dpi gives x=8, y=5, and
        // sqrt(2278400/89)=160.
        int diaginch = (int) Math.sqrt((dm.heightPixels * dm.heightPixels + dm.widthPixels
                * dm.widthPixels)
                / (x * x + y * y));

        result = memInfo
                + "* package = " + getPackageName() + "*\n"
                + "* size    = " + layout + "/" + size + "*\n"
                + "* dpi     = " + dpi + "/" + sdpi + "(" + diaginch + ") *\n"
                + "* layout  = " + slayout + "*\n"
                + "* OS  = " + Build.VERSION.RELEASE + "/" + Build.VERSION.CODENAME + "/"
                + Build.VERSION.SDK_INT + "*\n"
                + "* ABI  = " + Build.CPU_ABI + "/" + Build.CPU_ABI2 + "*\n"
                + "* config  = " + this.getWindow().getAttributes().format + "*\n";

        // Get information about the memory status
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        int iTmp = activityManager.getMemoryClass();
        int memoryClass = iTmp;
        int largeMemClass = 0;
        try {
            Method getLargeMemClassMethod;
            // Looked up by reflection so older platforms without getLargeMemoryClass report -1
            // instead of failing.
            getLargeMemClassMethod = activityManager.getClass().getMethod("getLargeMemoryClass");
            largeMemClass = (Integer) getLargeMemClassMethod.invoke(activityManager);
        } catch (Exception e) {
            Log.w("TWINTV", "Invoking getLargeMemoryClass failed");
            largeMemClass = -1;
        }
        result += "* Normal heap size: " + memoryClass + "; Large heap size: " + largeMemClass + " *\n";
        // maxMemory is in bytes; dividing by 1048576 gives whole MB.
        result += "* maxMemory  = " + (Runtime.getRuntime().maxMemory() / (1024 * 1024)) + " MB *\n";
        result += "* OpenGL Version: " + activityManager.getDeviceConfigurationInfo().getGlEsVersion();
        return result;
    }

    /**
     * Formats a labelled elapsed-time message in milliseconds since startTime.
     */
    @SuppressWarnings("unused")
    public static void logStartup(String m) {
        String s2 = "STARTUPLOG " + m + ":" + (System.currentTimeMillis() - startTime) + " ms.";
    }

    /**
     * Request codes: 1 is login, 2 is master PIN, 3 is language selection; cancelling any of them
     * backs out of the activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a successful login the current state is posted again, not advanced.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                data.getBooleanExtra("com.lormeno.twintv.LoginSucceeded", false);
                postStateUpdate();
            }
            if (resultCode == RESULT_CANCELED) {
                onBackPressed();
            }
        }
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                postStateUpdate();
            }
            if (resultCode == RESULT_CANCELED) {
                onBackPressed();
            }
        }
        if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                // After a language is chosen, a new Splash restarts the whole chain; the static
                // flags carry over.
                Intent intent = new Intent(this, Splash.class);
                startActivity(intent);
                finish();
            }
            if (resultCode == RESULT_CANCELED) {
                onBackPressed();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Logs only when the session and the first logging handler exist, so early startup steps can
     * call it safely.
     */
    private static void logScreenOpen2(Trigger trigger, ScreenInfo screenInfo) {
        if (isSessionReady()) {
            HandlerRegistry.getInstance().getLoggingHandlers()[0].logScreenOpen(trigger, screenInfo, null, null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    @Override
    protected void onPause() {
        // Screen close is logged only when the orientation saved at the previous pause matches the
        // current one; the saved value is refreshed below.
        if (orientation == getResources().getConfiguration().orientation) {
            ScreenInfo screenInfo;
            Trigger trigger;
            switch (state) {
                case login:
                    screenInfo = new ScreenInfo(null, "LanguageSelectionScreen", null);
                    trigger = new Trigger(TriggerType.ui, "OkButton");
                    break;
                default: {
                    if (loginShown) {
                        screenInfo = new ScreenInfo(null, "LoginScreen", null);
                        trigger = new Trigger(TriggerType.ui, "LoginButton");
                    } else {
                        screenInfo = new ScreenInfo(null, "SplashScreen", null);
                        trigger = new Trigger(TriggerType.system, "APPLICATION_OPENED");
                    }
                    // Cleared on every pause outside the login state, so a later openStartScreen
                    // uses the APPLICATION_OPENED trigger.
                    loginShown = false;
                    break;
                }
            }
            if (isSessionReady()
                    && (HandlerRegistry.getInstance().getLoggingHandlers() != null
                    && (HandlerRegistry.getInstance().getLoggingHandlers().length > 0))
                    && (HandlerRegistry.getInstance().getLoggingHandlers()[0] != null)) {
                HandlerRegistry.getInstance().getLoggingHandlers()[0].logScreenClose(trigger, screenInfo);
            }
        }
        orientation = getResources().getConfiguration().orientation;

        super.onPause();
    }

    /**
     * Any exception while checking, e.g. an uninitialized registry, is swallowed and counts as not
     * ready.
     */
    static boolean isSessionReady() {
        boolean readyToLog = false;
        try {
            readyToLog = UserSession.getInstance() != null
                    && (HandlerRegistry.getInstance().getLoggingHandlers() != null
                    && (HandlerRegistry.getInstance().getLoggingHandlers().length > 0))
                    && (HandlerRegistry.getInstance().getLoggingHandlers()[0] != null);
        } catch (Exception e) {
        }
        return readyToLog;
    }
}
