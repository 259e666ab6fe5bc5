/*
 * The host of the app on this machine (what Android is on a device), and the README's start command:
 *   mvn -o -B test -Dtest=StartHost
 * It starts the stand-ins (BackendServer, SetTopBox), launches application/Splash under Robolectric, runs the
 * main looper, opens each activity the app starts after pausing the one that started it (one whose launch mode is
 * singleTop and that is on top takes the intent there: paused, onNewIntent, resumed), hands a finished
 * activity's result to the one that asked for it and resumes the one below, gives the top activity's window focus
 * (the one it covers loses it), prints an intent no activity of the app takes and leaves it, as a device hands it to
 * another app, shows the open activities to ActivityManager as the app's task, keeps a sticky connectivity
 * broadcast, the framework's clock and the http.agent system property as a device does, and plays the user:
 * chooses the first language, types the user name and password into the Login screen (-Dstart.user,
 * -Dstart.password; anna/tv4anna), sets the master PIN if asked (-Dstart.pin; 1234). It prints each activity that
 * opened with the texts it shows, until the start screen shows, and saves a screenshot of that screen as
 * start-screen.png in the build directory (target/). Tests use its host part.
 */
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.application.LanguageSelection;
import com.lormeno.twintv.application.Login;
import com.lormeno.twintv.application.MasterPincode;
import com.lormeno.twintv.application.Splash;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.core.Settings2;
import com.lormeno.twintv.data.entities.UserSession;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.handlers.IViewHandler;
import com.lormeno.twintv.data2.notifications.NotificationCenter;
import com.lormeno.twintv.ui.dialogs.MenuDialog;
import com.lormeno.twintv.ui.layout.LoginThrottle;
import com.lormeno.twintv.ui2.dialog.RemoteDeviceSelector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubs.backend.BackendServer;
import stubs.stb.SetTopBox;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHost {

    /** The activities open now, the top one last. */
    private final List<Activity> open = new ArrayList<>();
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();
    /** Of an activity started for a result: the caller and the request code. */
    private final Map<Activity, Object[]> callers = new HashMap<>();
    private final Set<Activity> paused = new HashSet<>();
    private Activity last;

    /**
     * Clears what the app keeps in static fields, so that each run starts as a fresh process would, on a device whose
     * clock shows the machine's time and whose network is connected.
     */
    public static void reset() throws Exception {
        HandlerRegistry.reset(false);
        IViewHandler.reset();
        set(UserSession.class, "instance", null);
        for (String field : new String[] {"preferences", "properties"}) {
            set(Settings2.class, field, null);
        }
        set(LoginThrottle.class, "instance", null);
        set(RemoteDeviceSelector.class, "currentDevice", null);
        set(RemoteDeviceSelector.class, "autoSelected", false);
        MenuDialog.clearCache();
        AndroidUtilities.getDialogs().clear();
        AndroidUtilities.getLockedDialogs().clear();
        AndroidUtilities.deactivate();
        // an activity an earlier run left open hears no content change of the next (a Player would read its lists)
        java.lang.reflect.Field listeners = NotificationCenter.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        for (Set<?> set : ((Map<?, Set<?>>) listeners.get(NotificationCenter.getInstance())).values()) {
            set.removeIf(listener -> listener instanceof Activity);
        }
        for (String flag : new String[] {"languageRequired", "loginShown", "logoutPending"}) {
            set(Splash.class, flag, false);
        }
        // the framework's clock (Time.setToNow) shows the time the app's own code reads
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // the user agent that Android's runtime gives every process (RuntimeInit), which the player SDK reads
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + " Build/" + Build.ID + ")");
        // the platform keeps the last connectivity broadcast and hands it to every new receiver
        Context app = RuntimeEnvironment.getApplication();
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
                ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo()));
    }

    private static void set(Class<?> type, String field, Object value) throws Exception {
        java.lang.reflect.Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Launches Splash as the launcher does. */
    public Splash launchSplash() {
        return (Splash) launch(new Intent(RuntimeEnvironment.getApplication(), Splash.class)
                .setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Opens the intent's activity on top of the open ones (a test starts the host's part here). */
    public Activity launch(Intent intent) {
        try {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
            last = controller.get();
            open.add(last);
            controllers.put(last, controller);
            tasks();
            controller.setup();
            if (!last.isFinishing()) {
                controller.windowFocusChanged(true);
            }
            return last;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity top() {
        return open.isEmpty() ? null : open.get(open.size() - 1);
    }

    /** The app's task as ActivityManager.getRunningTasks tells it: the open activities, the top one. */
    private void tasks() {
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        if (!open.isEmpty()) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.baseActivity = open.get(0).getComponentName();
            task.topActivity = top().getComponentName();
            task.numActivities = open.size();
            tasks.add(task);
        }
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
    }

    private void pause(Activity a) {
        if (paused.add(a)) {
            controllers.get(a).pause().windowFocusChanged(false);
        }
    }

    /**
     * Runs the main looper once, then opens the activities started, each after pausing the one on top, and closes the
     * ones finished; the one that asked for a closed one's result gets it, and the top one is resumed.
     */
    public void step() {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult next;
        while (last != null && (next = shadowOf(last).getNextStartedActivityForResult()) != null) {
            ComponentName component = next.intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
            if (component == null || !component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                // no activity of the app takes it: a device hands it to another app
                System.out.println("[host] hands to another app: " + next.intent.toUri(0));
                continue;
            }
            Activity caller = top();
            if (caller != null && !caller.isFinishing() && caller.getComponentName().equals(component)
                    && next.intent.resolveActivityInfo(RuntimeEnvironment.getApplication().getPackageManager(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) {
                // its launch mode reuses the instance on top: paused, it takes the new intent, and is resumed
                controllers.get(caller).pause().newIntent(next.intent).resume();
                continue;
            }
            if (caller != null) {
                print(caller);
                pause(caller);
            }
            Activity started = launch(next.intent.setComponent(component));
            if (next.requestCode >= 0) {
                callers.put(started, new Object[] {caller, next.requestCode});
            }
        }
        for (Activity a : new ArrayList<>(open)) {
            if (a.isFinishing()) {
                print(a);
                pause(a);
                open.remove(a);
                tasks();
                controllers.remove(a).stop().destroy();
                Object[] caller = callers.remove(a);
                if (caller != null && open.contains(caller[0])) {
                    shadowOf((Activity) caller[0]).callOnActivityResult((Integer) caller[1],
                            shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
                }
                if (top() != null && !top().isFinishing() && paused.remove(top())) {
                    controllers.get(top()).resume().windowFocusChanged(true);
                }
            }
        }
    }

    /** Steps until the condition holds (at most 60 s). */
    public void until(BooleanSupplier done, String what) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no " + what + "; on top: " + texts(top()));
            }
            step();
        }
    }

    /** Steps until the top activity is a {@code type} that is not finishing. */
    public <T extends Activity> T waitFor(Class<T> type) throws InterruptedException {
        until(() -> type.isInstance(top()) && !top().isFinishing(), type.getSimpleName());
        return type.cast(top());
    }

    public Dialog waitForDialog() throws InterruptedException {
        until(() -> dialog() != null, "dialog");
        return dialog();
    }

    /** Plays the user through the start-up screens until one the chain does not show opens: the start screen. */
    public Activity waitForStartScreen() throws InterruptedException {
        for (Activity a = waitFor(Activity.class); ; ) {
            if (!(a instanceof Splash || a instanceof LanguageSelection || a instanceof Login || a instanceof MasterPincode)) {
                for (int i = 0; i < 50; i++, Thread.sleep(20)) {
                    step();
                }
                return a;
            }
            print(a);
            if (a instanceof LanguageSelection) {
                System.out.println("[host] chooses the first language");
                choose(a, 0);
            } else if (a instanceof Login) {
                System.out.println("[host] logs in as " + System.getProperty("start.user", "anna"));
                logIn(a, System.getProperty("start.user", "anna"), System.getProperty("start.password", "tv4anna"));
            } else if (a instanceof MasterPincode) {
                System.out.println("[host] sets the master PIN");
                setPin(a, System.getProperty("start.pin", "1234"));
            }
            final Activity before = a;
            until(() -> dialog() != null || top() != before && top() != null && !top().isFinishing(), "next screen");
            if (dialog() != null) {
                throw new AssertionError(texts(top()));
            }
            a = top();
        }
    }

    /** Taps the language in this row and OK. */
    public static void choose(Activity languageSelection, int row) {
        ((ViewGroup) languageSelection.findViewById(R.id.page_languages)).getChildAt(row).performClick();
        languageSelection.findViewById(R.id.page_ok).performClick();
    }

    /** Types the user name and password and taps OK. */
    public static void logIn(Activity login, String user, String password) {
        ((EditText) login.findViewById(R.id.page_edit1)).setText(user);
        ((EditText) login.findViewById(R.id.page_edit2)).setText(password);
        login.findViewById(R.id.page_ok).performClick();
    }

    /** Types the PIN twice and taps OK. */
    public static void setPin(Activity masterPincode, String pin) {
        logIn(masterPincode, pin, pin);
    }

    /** The dialog showing now, or null. */
    public static Dialog dialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) {
                return d;
            }
        }
        return null;
    }

    private final List<Activity> printed = new ArrayList<>();

    private void print(Activity a) {
        if (!printed.contains(a)) {
            printed.add(a);
            System.out.println("[host] " + texts(a));
        }
    }

    /** The activity's name and the texts it shows, with those of the dialog showing over it. */
    public static String texts(Activity a) {
        if (a == null) {
            return "(none)";
        }
        StringJoiner texts = new StringJoiner(" | ", a.getClass().getSimpleName() + ": ", "");
        texts(a.getWindow().getDecorView(), texts);
        if (dialog() != null) {
            texts.add("dialog:");
            texts(dialog().getWindow().getDecorView(), texts);
        }
        return texts.toString();
    }

    private static void texts(View v, StringJoiner texts) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof EditText && ((EditText) v).getText().length() == 0 && ((EditText) v).getHint() != null) {
            texts.add("[" + ((EditText) v).getHint() + "]");
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            TextView t = (TextView) v;
            // as shown: a password field's dots
            texts.add(new StringBuilder(t.getTransformationMethod() == null ? t.getText() : t.getTransformationMethod().getTransformation(t.getText(), t)));
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i), texts);
        }
    }

    /** Draws the activity's window into a PNG. */
    public static void screenshot(Activity a, File file) throws Exception {
        View decor = a.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void start() throws Exception {
        BackendServer backend = BackendServer.start();
        SetTopBox box = new SetTopBox(11161, 11910, 11911, 11162);
        box.start();
        try {
            reset();
            launchSplash();
            Activity startScreen = waitForStartScreen();
            print(startScreen);
            // test-classes/stubs/host/StartHost.class: three levels under the build directory
            File png = new File(new File(StartHost.class.getResource("StartHost.class").toURI())
                    .getParentFile().getParentFile().getParentFile().getParentFile(), "start-screen.png");
            screenshot(startScreen, png);
            System.out.println("[host] screenshot: " + png);
        } finally {
            box.stop();
            backend.stop();
        }
    }
}
