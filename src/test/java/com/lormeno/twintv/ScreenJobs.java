package com.lormeno.twintv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.application.NavigationCursor;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.core.Settings2;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.ActionType;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data.entities.PopupButton;
import com.lormeno.twintv.data.entities.ScreenInfo;
import com.lormeno.twintv.data.entities.UserSession;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.handlers.IViewHandler;
import com.lormeno.twintv.data2.model.Trigger;
import com.lormeno.twintv.data2.model.TriggerType;
import com.lormeno.twintv.data2.model.reference.ContentReference;
import com.lormeno.twintv.ui.layout.DisplayUtils;
import com.lormeno.twintv.ui2.views.items.ItemView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;

import stubs.backend.BackendServer;
import stubs.host.StartHost;

/**
 * What the job tests of these screens share: the operator data loaded from the backend stand-in,
 * and opening a screen by executing an Action from the current activity.
 */
public final class ScreenJobs {

    public static BackendServer server;
    private static TimeZone zone;

    /** Starts the backend stand-in, the image loader and the operator data, as the start-up does. */
    public static void start() throws Exception {
        startHost();
        startApp();
    }

    /** Starts the app again, as a new process: its static fields cleared, the backend stand-in keeping its data. */
    public static void restart() throws Exception {
        StartHost.reset();
        AndroidUtilities.initialize(Robolectric.setupActivity(Activity.class));
        startApp();
    }

    private static void startApp() throws Exception {
        IViewHandler.createInstance();
        // a thread an earlier test left may have had the registry take its handlers before the instance above existed
        // (a null licensing handler): the registry is made anew, so that it takes them now
        java.lang.reflect.Field registry = HandlerRegistry.class.getDeclaredField("instance");
        registry.setAccessible(true);
        registry.set(null, null);
    }

    /** Clears what earlier tests left in the app's static fields; starts the backend stand-in and the image loader. */
    public static void startHost() throws Exception {
        // the backend's programme times count from the full hour when it starts: a test that would start in the last
        // half minute of an hour waits for the next, so that what is on now stays on while it runs; it waits a second
        // past the hour, as a programme starting on the hour runs only once its first second is over (Event.isRunning)
        long left = 3600000 - System.currentTimeMillis() % 3600000;
        if (left < 30000) {
            Thread.sleep(left + 1000);
        }
        StartHost.reset();
        // the guide ends at midnight and a programme belongs to the day it starts: the screen tests run where it is
        // now between 14:00 and 15:00, so that they see the same day at any hour
        zone = TimeZone.getDefault();
        int offset = 14 - (int) (System.currentTimeMillis() / 3600000 % 24);
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT" + (offset > 0 ? "-" : "+") + Math.abs(offset)));
        server = BackendServer.start();
        Activity host = Robolectric.setupActivity(Activity.class);
        AndroidUtilities.setContext(host.getApplicationContext());
        AndroidUtilities.initialize(host);
        DisplayUtils.setDisplayMetrics(host.getResources().getDisplayMetrics());
        DisplayUtils.setConfiguration(host.getResources().getConfiguration());
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(host));
    }

    /** Clears the app's static fields, twintv.cfg as changed included, and stops the backend stand-in. */
    public static void stop() throws Exception {
        try {
            StartHost.reset();
        } finally {
            server.stop();
            TimeZone.setDefault(zone);
        }
    }

    /** twintv.cfg as the app reads it, for a test to change. */
    public static Properties config() {
        Settings2.getConfigValue("", null);
        return ReflectionHelpers.getStaticField(Settings2.class, "properties");
    }

    /** The catalogs in the row of the operator's start catalog (Featured, TV channels, Films, ...). */
    public static Catalog home() {
        return (Catalog) UserSession.getInstance().getCustomer().getStartItem().loadChildren().get(0);
    }

    public static Catalog child(Catalog catalog, String title) {
        for (Object child : catalog.loadChildren()) {
            if (title.equals(((Entity) child).getTitle())) {
                return (Catalog) child;
            }
        }
        throw new AssertionError(title + " not in " + catalog.getTitle());
    }

    /** The operator's action behind the main menu item with this title. */
    public static Action menuAction(String title) {
        for (PopupButton item : UserSession.getInstance().getCustomer().getHomeScreen().getChildItems()) {
            if (title.equals(item.getTitle())) {
                return item.getAction();
            }
        }
        throw new AssertionError(title + " not in the menu");
    }

    /** Opens the operator's start screen on its start catalog, as Splash does. */
    public static <T extends Activity> T openStartScreen(Class<T> screen) throws Exception {
        Action start = new Action("OpenStartScreen", null, ActionType.OPENITEM, false);
        start.setItems(UserSession.getInstance().getCustomer().getStartItem());
        start.setScreen(UserSession.getInstance().getCustomer().getHomeScreen());
        return open(start, null, screen);
    }

    /** An OPENITEM action that shows items on a page of the given type. */
    public static Action openPage(String screenClass, String pageType, Catalog items) {
        Action action = new Action("Open" + screenClass, null, ActionType.OPENITEM, false);
        action.setScreen(new ScreenInfo(screenClass, screenClass, pageType));
        action.setItems(items);
        return action;
    }

    /** A cursor on the channel's event with this title, as the guide hands it to an Action. */
    public static NavigationCursor onEvent(String channelId, String title) {
        ContentReference all = new ContentReference("zw:channels");
        List channels = HandlerRegistry.getInstance().getContentInterfaces(all)[0].getItems(all);
        NavigationCursor cursor = new NavigationCursor(null, new Catalog(channels));
        for (int c = 0; c < channels.size(); c++) {
            List events = ((Catalog) channels.get(c)).loadChildren();
            for (int e = 0; ((Entity) channels.get(c)).getUniqueId().equals(channelId) && e < events.size(); e++) {
                if (title.equals(((Entity) events.get(e)).getTitle())) {
                    cursor.push(c);
                    cursor.push(e);
                    return cursor;
                }
            }
        }
        throw new AssertionError(title + " not on " + channelId);
    }

    /** Runs the cursor's option with this title, as a tap on it does: one a licence keeps from the screen runs behind that check. */
    public static void runOption(NavigationCursor cursor, String title) {
        for (PopupButton option : cursor.getSection().getSelectedItems()) {
            if (option.getTitle().equals(title)) {
                option.getAction().execute(cursor, new Trigger(TriggerType.ui, "test"), null);
            }
        }
    }

    /** Executes the action from the current activity and starts the screen it asks for. */
    public static <T extends Activity> T open(Action action, NavigationCursor context, Class<T> screen) throws Exception {
        Activity from = AndroidUtilities.getActivity();
        action.execute(context, new Trigger(TriggerType.ui, "test"), null);
        return follow(from, screen);
    }

    /** Starts the screen that the activity asked for. */
    public static <T extends Activity> T follow(Activity from, Class<T> screen) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    /** Draws the window once, as the device does: item views fill themselves after their first draw. */
    public static void draw(Activity activity) throws Exception {
        draw(activity.getWindow());
    }

    public static void draw(Window window) throws Exception {
        settle();
        View decor = window.getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        settle();
    }

    /** Lets the pool tasks finish and the main looper run what they post. */
    public static void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the clock on in steps of a second, letting threads and the looper run between. */
    public static void passSeconds(int seconds) throws Exception {
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger moves across the view from its right edge leftwards by dx pixels, in ten steps. */
    public static void swipe(View view, int dx) throws Exception {
        long t = SystemClock.uptimeMillis();
        int x = view.getWidth() - 10;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 100, MotionEvent.ACTION_MOVE, x - dx * step / 10, 20, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x - dx, 20, 0));
        settle();
    }

    /** The tile with this title in the screen's first row, swiped into view. */
    public static ItemView tile(Activity screen, String title) throws Exception {
        draw(screen);
        ViewGroup row = (ViewGroup) screen.findViewById(R.id.content_items);
        for (int swipes = 0; swipes < 5; swipes++) {
            for (int i = 0; i < row.getChildCount(); i++) {
                View tile = row.getChildAt(i);
                if (tile instanceof ItemView && title.equals(((ItemView) tile).getItem().getTitle()) && tile.getRight() <= row.getWidth()) {
                    return (ItemView) tile;
                }
            }
            swipe(row, 150);
        }
        throw new AssertionError("no tile " + title);
    }

    /** Whether the drawn text view shows whole: no parent cuts it off and its width holds its text as measured. */
    public static boolean shownWhole(TextView view) {
        Rect shown = new Rect();
        return view.isShown() && view.getGlobalVisibleRect(shown) && shown.width() == view.getWidth() && shown.height() == view.getHeight()
                && Layout.getDesiredWidth(view.getText(), view.getPaint()) <= view.getWidth() - view.getTotalPaddingLeft() - view.getTotalPaddingRight();
    }

    /** Now, plus the days. */
    public static Time today(int plusDays) {
        Time time = new Time();
        time.setToNow();
        time.monthDay += plusDays;
        time.normalize(false);
        return time;
    }

    /** The texts of every TextView under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<String>();
        if (root instanceof TextView) {
            texts.add(((TextView) root).getText().toString());
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }

    private ScreenJobs() {
    }
}
