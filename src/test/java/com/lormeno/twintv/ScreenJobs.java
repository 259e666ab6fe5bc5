package com.lormeno.twintv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormeno.twintv.application.NavigationCursor;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.ActionType;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data.entities.ScreenInfo;
import com.lormeno.twintv.data.entities.UserSession;
import com.lormeno.twintv.data2.handlers.IViewHandler;
import com.lormeno.twintv.data2.model.Trigger;
import com.lormeno.twintv.data2.model.TriggerType;
import com.lormeno.twintv.ui.layout.DisplayUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendServer;

/**
 * What the job tests of these screens share: the operator data loaded from the backend stand-in,
 * and opening a screen by executing an Action from the current activity.
 */
public final class ScreenJobs {

    public static BackendServer server;

    /** Starts the backend stand-in, the image loader and the operator data, as the start-up does. */
    public static void start() throws Exception {
        // the framework's clock (Time.setToNow) shows the time the app's own code reads
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        server = BackendServer.start();
        Activity host = Robolectric.setupActivity(Activity.class);
        AndroidUtilities.setContext(host.getApplicationContext());
        AndroidUtilities.initialize(host);
        DisplayUtils.setDisplayMetrics(host.getResources().getDisplayMetrics());
        DisplayUtils.setConfiguration(host.getResources().getConfiguration());
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(host));
        IViewHandler.reset(); // createInstance would keep an instance another test left behind
        IViewHandler.createInstance();
    }

    public static void stop() throws Exception {
        IViewHandler.reset();
        server.stop();
    }

    /** The operator's start catalog (Featured, TV channels, Films, ...). */
    public static Catalog home() {
        return UserSession.getInstance().getCustomer().getStartItem();
    }

    public static Catalog child(Catalog catalog, String title) {
        for (Object child : catalog.loadChildren()) {
            if (title.equals(((Entity) child).getTitle())) {
                return (Catalog) child;
            }
        }
        throw new AssertionError(title + " not in " + catalog.getTitle());
    }

    /** An OPENITEM action that shows items on a page of the given type. */
    public static Action openPage(String screenClass, String pageType, Catalog items) {
        Action action = new Action("Open" + screenClass, null, ActionType.OPENITEM, false);
        action.setScreen(new ScreenInfo(screenClass, screenClass, pageType));
        action.setItems(items);
        return action;
    }

    /** Executes the action from the current activity and starts the screen it asks for. */
    public static <T extends Activity> T open(Action action, NavigationCursor context, Class<T> screen) throws Exception {
        Activity from = AndroidUtilities.getActivity();
        action.execute(context, new Trigger(TriggerType.ui, "test"), null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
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
