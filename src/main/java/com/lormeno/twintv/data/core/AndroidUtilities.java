/*
 * Static helpers shared across the app. initialize stores the current activity, replaces the main
 * Handler and sets up a 12-thread executor; network checks, version lookup, restart, app launch
 * and dialog registration read that stored activity, so initialize must run before them. The class
 * also keeps the session-inactivity timer, two lists of registered dialogs (locked and unlocked)
 * and an app-wide active flag. It also builds image-loader options, with one shared displayer and
 * a shared gradient processor.
 */
package com.lormeno.twintv.data.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.lormeno.twintv.application.AbstractSettingsActivity;
import com.lormeno.twintv.application.Splash;
import com.lormeno.twintv.application.TwinTVBaseActivity;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.ChannelItem;
import com.lormeno.twintv.data.entities.ClientPlatform;
import com.lormeno.twintv.data.entities.Platform;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data2.contract.EntitlementResult;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.handlers.IViewHandler;
import com.lormeno.twintv.ui.layout.DisplayUtils;
import com.lormeno.twintv.ui2.dialog.MessageDialog;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AndroidUtilities
{
    /**
     * App-wide flag, false at start, changed only by activate and deactivate.
     */
    private static boolean active;
    private static Context appContext;
    private static Dialog currentDialog;
    /**
     * Raw lists of Dialog objects registered by showDialog and removed by removeDialog; locked
     * ones go to lockedDialogs.
     */
    private static List dialogs;
    private static List lockedDialogs;
    /**
     * Package-visible; null until initialize is called, and most activity-based helpers here
     * dereference it.
     */
    static Activity currentActivity; // package protected
    static Handler mainHandler;
    static ExecutorService executor;
    /**
     * Milliseconds of the last resetTimer call; -1 means never reset, which isSessionExpired
     * treats as not expired.
     */
    static long lastActivityTime;
    /**
     * One displayer instance shared by every options builder created with useCaches.
     */
    private static final BitmapDisplayer memoryCache = new SimpleBitmapDisplayer();
    public static final BitmapProcessor bitmapProcessor = new GradientBitmapProcessor();

    static
    {
        active = false;
        mainHandler = null;
        appContext = null;
        currentDialog = null;
        dialogs = new ArrayList();
        lockedDialogs = new ArrayList();
        lastActivityTime = -1L;
    }

    public static void initialize(final Activity activity)
    {
        currentActivity = activity;
        if (mainHandler != null)
        {
            // Drops Runnables still queued on the previous Handler, so work posted for an earlier
            // activity does not run after the switch.
            mainHandler.removeCallbacksAndMessages(null);
        }
        // new Handler() binds to the Looper of the calling thread, so posted Runnables such as
        // NoRightsDialog run on whichever thread called initialize.
        mainHandler = new Handler();
        // The pool of 12 threads is created once and reused by later calls.
        if (executor == null || executor.isShutdown())
        {
            executor = Executors.newFixedThreadPool(12);
        }
    }

    public static ExecutorService getExecutor()
    {
        return executor;
    }

    public static Activity getActivity()
    {
        return currentActivity;
    }

    public static Handler getHandler()
    {
        return mainHandler;
    }

    public static void setContext(final Context ctx)
    {
        appContext = ctx;
    }

    public static Context getContext()
    {
        return appContext;
    }

    public static boolean isLastActivity(final Activity activity)
    {
        final ActivityManager aman = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Up to 3 tasks are requested, but only the first one is examined; an empty list counts as
        // the last activity.
        final List<ActivityManager.RunningTaskInfo> tasks = aman.getRunningTasks(3);
        if (tasks.isEmpty())
        {
            return true;
        }
        final ActivityManager.RunningTaskInfo info = tasks.get(0);
        // A single activity in the top task means closing this one would leave the task empty.
        if (info.numActivities == 1)
        {
            String.valueOf(new StringBuilder("isLastActivity: closing last one: isTaskRoot ").append(activity.isTaskRoot()));
            return true;
        }
        String.valueOf(new StringBuilder("isLastActivity: ").append(info.numActivities).append("/").append(activity.isTaskRoot()));
        return false;
    }

    public static boolean isInBackground(final Context context)
    {
        final ActivityManager aman = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningTaskInfo> tasks = aman.getRunningTasks(1);
        // True only when there is a top task and its top activity belongs to another package; with
        // no task info the app counts as in the foreground.
        return !tasks.isEmpty() && tasks.get(0).topActivity.getPackageName().equals(context.getPackageName()) != true;
    }

    public static boolean isWifiConnected()
    {
        final ConnectivityManager cm = (ConnectivityManager)currentActivity.getSystemService("connectivity");
        final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // False with no active network, or when the active network is of any type other than
        // Wi-Fi.
        return activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Whether the player checks for a network before playing: config "options.network_check", "true" when unset.
     */
    public static boolean isNetworkCheckEnabled()
    {
        return Settings2.getConfigValue("options.network_check", "true").equals("true");
    }

    public static boolean isAirplaneModeOn()
    {
        boolean airplaneModeOn;
        // Up to API 17 the System table is read, later the Global one; a missing value defaults to
        // 0, meaning off.
        if (Build.VERSION.SDK_INT <= 17)
        {
            airplaneModeOn = Settings.System.getInt(currentActivity.getContentResolver(),"airplane_mode_on", 0) != 0;
        }
        else
        {
            airplaneModeOn = Settings.Global.getInt(currentActivity.getContentResolver(),"airplane_mode_on", 0) != 0;
        }
        return airplaneModeOn;
    }

    public static String readCpuInfo()
    {
        StringBuilder result = new StringBuilder();
        try
        {
            // Read in 1024-byte chunks, each decoded with the default charset; on an IOException
            // the text gathered so far is returned, empty if the open itself failed.
            final FileInputStream fs = new FileInputStream("/proc/cpuinfo");
            final byte[] buff = new byte[1024];
            int count;
            while ((count = fs.read(buff)) != -1)
                result = result.append(new String(buff, 0, count));
            fs.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return result.toString();
    }

    public static void setDialog(final Dialog dialog)
    {
        currentDialog = dialog;
    }

    public static Dialog getDialog()
    {
        return currentDialog;
    }

    public static void showNetworkError(Activity act)
    {
        // Nothing is shown for a finishing activity.
        if (!act.isFinishing())
        {
            final AlertDialog.Builder bld = new AlertDialog.Builder(act);
            bld.setMessage(Application.getString(TextKey.errNetworkProblems));
            bld.setCancelable(false);
            bld.setPositiveButton(Application.getString(TextKey.genExit), new ExitClickListener(act));

            // The neutral button appears only when config SystemMessage.UiControl.title is set,
            // labelled with that text; its null listener means a click only closes the dialog.
            final String dismissText = Settings2.getConfigValue("SystemMessage.UiControl.title", null);
            if (dismissText != null)
            {
                bld.setNeutralButton(Settings2.getConfigValue("SystemMessage.UiControl.title", ""), null);
            }

            MessageDialog dialog = new MessageDialog(bld.create());
            dialog.setDialogTitle(Application.getString(TextKey.genError));
            dialog.setDialogIcon();
            // The second flag tells MessageDialog whether the neutral button was added.
            dialog.showDialog(true, Settings2.getConfigValue("SystemMessage.UiControl.title", null) != null);
        }
    }

    /**
     * The build type, from config "build.type" ("release" when unset); QA build types end in "qa".
     */
    public static String getBuildType()
    {
        return Settings2.getConfigValue("build.type", "release");
    }

    public static String getAppVersion()
    {
        // Returned unchanged when the package lookup throws NameNotFoundException.
        String ver = "--";
        try
        {
            final PackageInfo pi = currentActivity.getPackageManager().getPackageInfo(currentActivity.getPackageName(), 0);
            ver = pi.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return ver;
    }

    public static void resetTimer()
    {
        lastActivityTime = System.currentTimeMillis();
    }

    public static boolean isSessionExpired()
    {
        boolean expired = false;
        final long now = System.currentTimeMillis();
        // Expiry needs a prior resetTimer and more than 30 minutes (1,800,000 ms) since it; reset
        // at t and checked at t + 1,800,001 ms gives true, at exactly t + 1,800,000 ms false.
        if (lastActivityTime > 0 && now > lastActivityTime + 30 * 60 * 1000)
        {
            expired = true;
        }
        return expired;
    }

    public static boolean isViewHandlerMissing()
    {
        return !IViewHandler.isCreated();
    }

    public static void restartApp()
    {
        // Restart goes through Splash: two broadcasts go out first, then Splash starts and the
        // current activity finishes.
        final Intent whole = new Intent(currentActivity, Splash.class);
        TwinTVBaseActivity.broadcastContentChanged(currentActivity);
        AbstractSettingsActivity.broadcastWhatever(currentActivity);
        currentActivity.startActivity(whole);
        currentActivity.finish();
    }

    public static void startApplication(final ChannelItem entity)
    {
        // Only the first licensing handler decides; any result other than ok posts the no-rights
        // dialog to the main Handler and launches nothing.
        if (HandlerRegistry.getInstance().getLicensingHandlers()[0].isEntitled(entity) != EntitlementResult.ok)
        {
            mainHandler.post(new NoRightsDialog(entity));
            return;
        }

        Intent intent = null;

        String channelURL = null;
        // The last Android-platform entry wins; with none, the first item's name is used, and an
        // empty item list makes get(0) throw.
        for (final ClientPlatform clientPlatform : (List<ClientPlatform>)entity.getItems())
        {
            if (clientPlatform.getPlatform() == Platform.Android)
            {
                channelURL = clientPlatform.getName();
            }
        }
        if (channelURL == null)
        {
            channelURL = ((ClientPlatform)entity.getItems().get(0)).getName();
        }

        String.valueOf(new StringBuilder("AndroidUtilities.startApplication ").append(channelURL));

        Uri uri = Uri.parse(channelURL);
        String scheme = uri.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme))
        {
            intent = new Intent(Intent.ACTION_VIEW, uri);
        }
        else if (scheme == null)
        {
            intent = currentActivity.getPackageManager().getLaunchIntentForPackage(channelURL);
            if (intent == null)
            {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + channelURL));
            }
        }

        if (intent != null)
        {
            // NEW_TASK starts the target in its own task, apart from this app's activity stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            currentActivity.startActivity(intent);
        }
        else
        {
            Log.e("TWITV", "AndroidUtility.startApplication: intent == null");
        }
    }

    /**
     * Walks the view tree depth-first. It clears each background drawable's callback so the
     * drawable no longer points at its view, then empties each ViewGroup after its children are
     * handled. Groups that reject removeAllViews, such as AdapterView, throw
     * UnsupportedOperationException, which is ignored.
     */
    public static void recycleView(final View view)
    {
        if (view != null)
        {
            if (view.getBackground() != null)
            {
                view.getBackground().setCallback(null);
            }
            if (view instanceof ViewGroup)
            {
                for (int i = 0; i < ((ViewGroup)view).getChildCount(); ++i)
                {
                    recycleView(((ViewGroup)view).getChildAt(i));
                }
                try
                {
                    ((ViewGroup)view).removeAllViews();
                }
                catch (UnsupportedOperationException op)
                {
                }
            }
        }
    }

    /**
     * Only records the dialog in lockedDialogs or dialogs and returns true. It returns false when
     * there is no activity, the activity is finishing, or, on API 17 and later, it is destroyed.
     * The version split exists because isDestroyed is available only from API 17. The same dialog
     * added twice is stored twice, while removeDialog removes one occurrence from each list.
     */
    public static boolean showDialog(final Dialog dialog, final boolean locked)
    {
        if (currentActivity != null && !currentActivity.isFinishing())
        {
            if (Build.VERSION.SDK_INT < 17)
            {
                if (locked)
                {
                    lockedDialogs.add(dialog);
                    return true;
                }
                dialogs.add(dialog);
                return true;
            }
            else
            {
                if (!currentActivity.isDestroyed())
                {
                    if (locked)
                    {
                        lockedDialogs.add(dialog);
                        return true;
                    }
                    dialogs.add(dialog);
                    return true;
                }
            }
        }
        return false;
    }

    public static void removeDialog(Dialog dialog)
    {
        dialogs.remove(dialog);
        lockedDialogs.remove(dialog);
    }

    public static List<Dialog> getDialogs()
    {
        // The live list itself is returned, so callers' changes affect the registry.
        return dialogs;
    }

    public static List getLockedDialogs()
    {
        return lockedDialogs;
    }

    /**
     * Builds image-loader options that decode to RGB_565. With useCaches, all such options share
     * one bitmap displayer.
     */
    public static DisplayImageOptions.Builder buildImageOptions(final boolean useCaches, final boolean scaleSrc, final int sampleSize)
    {
        final BitmapFactory.Options opts = new BitmapFactory.Options();
        // Every option set decodes to RGB_565 and uses both memory and disc caching.
        final DisplayImageOptions.Builder options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory().cacheOnDisc().resetViewBeforeLoading();
        if (useCaches)
        {
            options.displayer(memoryCache);
        }
        // Source scaling is used only on screens at xxhdpi or denser, or at TV density. There the
        // loader subsamples by powers of two and decodes from the density bucket to the actual
        // dpi. Other screens get no scaling.
        if (scaleSrc && (DisplayUtils.getDensityDpi() >= DisplayMetrics.DENSITY_XXHIGH || DisplayUtils.getDensityDpi() == DisplayMetrics.DENSITY_TV))
        {
            options.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2);
            opts.inDensity = DisplayUtils.getDensityBucket();
            opts.inTargetDensity = DisplayUtils.getDensityDpi();
            opts.inScaled = true;
        }
        else
        {
            options.imageScaleType(ImageScaleType.NONE);
        }
        // sampleSize goes straight to inSampleSize, so 2 decodes at half width and half height, a
        // quarter of the pixels.
        opts.inSampleSize = sampleSize;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        options.decodingOptions(opts);
        return options;
    }

    public static boolean isActive()
    {
        return active;
    }

    public static void activate()
    {
        active = true;
    }

    public static void deactivate()
    {
        active = false;
    }
}
