/*
 * Robolectric tests that drive RemoteScreen against a local SetTopBox, which is started on four
 * ports before each test and stopped after it. Every test first calls open(), which starts the
 * first remote handler, scans, builds the activity and waits until the box's name shows. waitFor
 * polls by sleeping and idling the main looper. Keys, joystick moves and typed text are checked on
 * the box side through box.keys and box.text, and box.setTextInput changes the field mode that the
 * screen must follow.
 */
package com.lormeno.twintv.application2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.ScreenJobs;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data2.contract.EntitlementResult;
import com.lormeno.twintv.data2.contract.RemoteDeviceManager;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.handlers.SnmpHandler;
import com.lormeno.twintv.data2.model.FeatureType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import stubs.stb.SetTopBox;

/** The remote screen against the set-top box stand-in, on the ports twintv.cfg names. */
@RunWith(RobolectricTestRunner.class)
public class RemoteScreenTest {
    /**
     * The SetTopBox each test drives: created and started in setUp, stopped in tearDown.
     */
    SetTopBox box;
    /**
     * Set by open(), and null until a test calls it.
     */
    RemoteScreen screen;

    @Before
    public void setUp() throws Exception {
        ScreenJobs.start(); // a new SnmpHandler and no device chosen, as after a restart of the app
        box = new SetTopBox(11161, 11910, 11911, 11162);
        box.start();
    }

    @After
    public void tearDown() throws Exception {
        // The box is stopped before ScreenJobs, the reverse of the order in setUp.
        box.stop();
        ScreenJobs.stop();
    }

    /**
     * As RemoteScanTask does behind the page_remote button, which the licence check hides (fRemoteControl is not
     * licensed): start the remote handler, scan, wait a second, open the screen; then wait for the box's state.
     */
    void open() throws Exception {
        // Fails early if fRemoteControl turns out to be entitled, since open() assumes it is not.
        assertNotEquals(EntitlementResult.ok,
                HandlerRegistry.getInstance().getLicensingHandlers()[0].isEntitled(FeatureType.fRemoteControl));
        RemoteDeviceManager remote = HandlerRegistry.getInstance().getRemoteHandlers()[0];
        remote.start();
        remote.scan();
        // The one-second sleep gives the scan time to reach the box before the activity is built.
        Thread.sleep(1000);
        screen = Robolectric.buildActivity(RemoteScreen.class).setup().get();
        // The TV button shows the box's name once the app has the box's state, and that name is
        // Test STB here.
        waitFor(() -> "Test STB".equals(screen.tvButtonTitle.getText().toString()));
    }

    /** Lets the app's threads run and the main looper run what they post, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws Exception {
        // Polls at most 250 times with a 20 ms sleep each, about five seconds in all. Each round
        // idles the main looper so that posted results run, and the final assert fails if the
        // condition never held.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void discoveryListsTheBoxTheSelectorChoosesItAndTheChoiceIsRemembered() throws Exception {
        open();
        // The TV button opens a dialog listing the discovered devices, and its list must hold only
        // Test STB.
        screen.findViewById(R.id.remote_tv_button).performClick();
        View row = ShadowDialog.getLatestDialog().findViewById(R.id.d_action_menu_list);
        assertEquals(Arrays.asList("Test STB"), ScreenJobs.texts(row));
        ((ViewGroup) row).getChildAt(0).performClick();

        // Tapping the first entry chose the box, so a power key must now reach it.
        screen.findViewById(R.id.remote_power).performClick();
        waitFor(() -> box.keys.contains("power"));
        // The choice is persisted under remoteControl/activeDevice as the loopback host name.
        assertEquals(InetAddress.getLoopbackAddress().getHostName(),
                HandlerRegistry.getInstance().getPersistentStorageHandlers()[0].get("remoteControl", "activeDevice"));
    }

    /**
     * Runs under the large qualifier, the configuration whose layout this test expects to hold all
     * three tagged keys and the joystick.
     */
    @Test
    @Config(qualifiers = "large")
    public void keysOnTheScreenJoystickAndStripsReachTheBox() throws Exception {
        open();
        View page = screen.findViewById(R.id.page_content);
        for (String tag : new String[] {"d5", "volumeup", "channelup"}) {
            // Keys are found by view tag, and each tag here is also the key name the box records.
            page.findViewWithTag(tag).performClick();
        }
        View joystick = screen.findViewById(R.id.remote_joystickview);
        // The press starts at the joystick's centre; the moves then go to its left edge at the
        // same height.
        int x = joystick.getWidth() / 2;
        int y = joystick.getHeight() / 2;
        touch(joystick, MotionEvent.ACTION_DOWN, x, y);
        // the edges are checked against where the previous move put the knob
        touch(joystick, MotionEvent.ACTION_MOVE, 0, y);
        touch(joystick, MotionEvent.ACTION_MOVE, 0, y);
        // left comes from the joystick, and the other three keys come from the taps.
        waitFor(() -> box.keys.containsAll(Arrays.asList("d5", "volumeup", "channelup", "left")));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the labels measured as drawn
    public void thePhonesSmallKeysShowTheirLabelsWhole() throws Exception {
        open();
        ScreenJobs.draw(screen);
        // Each of these nine small keys must draw its label without truncation; the failure
        // message gives the label and the key's width.
        for (String tag : new String[] {"menu", "info", "back", "exit", "stop", "epg", "vod", "record", "option"}) {
            TextView key = (TextView) screen.findViewById(R.id.page_content).findViewWithTag(tag);
            assertTrue(key.getText() + " in " + key.getWidth(), ScreenJobs.shownWhole(key));
        }
    }

    /**
     * Dispatches one touch event at (x, y), with downTime and eventTime both set to now. It then
     * idles the main looper so anything the view posts runs before the next event.
     */
    static void touch(View view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void typingReachesTheBoxAndTheBoxModeSwitchesTheField() throws Exception {
        open();
        // Appending to the input field must send the text to the box.
        screen.inputView.append("ab");
        waitFor(() -> "ab".equals(box.text));
        Thread.sleep(300); // the app drops the box's state for 200 ms after sending text

        // The box asks for a masked number field titled PIN. The screen must follow with a number
        // input type, that title and a password transformation.
        box.setTextInput("number", "PIN", true, 4);
        waitFor(() -> screen.inputView.getInputType() == InputType.TYPE_CLASS_NUMBER);
        assertEquals("PIN", screen.titleView.getText().toString());
        assertTrue(screen.inputView.getTransformationMethod() instanceof PasswordTransformationMethod);

        // Switching back to a plain text field must drop the masking.
        box.setTextInput("text", "Search", false, 20);
        waitFor(() -> screen.inputView.getInputType() == InputType.TYPE_CLASS_TEXT);
        assertEquals("Search", screen.titleView.getText().toString());
        assertFalse(screen.inputView.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void theBoxGoingAwayShowsTheConnectionLostDialog() throws Exception {
        open();
        box.stop();
        Thread.sleep(200); // an announcement already sent still lands
        // Moves the app's time past one minute before the check runs.
        ScreenJobs.passSeconds(61);
        // the expiry check that SnmpHandler's scan cycle runs each minute
        Method check = SnmpHandler.class.getDeclaredMethod("checkDevices");
        check.setAccessible(true);
        check.invoke(SnmpHandler.getInstance());

        // The lost connection must surface as an AlertDialog carrying the errRCConnectionLost
        // text.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(Application.getString(TextKey.errRCConnectionLost),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }
}
