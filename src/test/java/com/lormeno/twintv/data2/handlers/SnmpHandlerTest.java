/*
 * Runs SnmpHandler against a SetTopBox that listens on four local ports. The box is kept in a
 * static field, started once by the first setUp, and stopped once after the class. The listener
 * puts found devices into loaded and lost-device callbacks into changed. Tests poll these queues
 * with a timeout because the callbacks arrive on other threads. discover starts the handler,
 * scans, sleeps a second and returns the first device the handler lists.
 */
package com.lormeno.twintv.data2.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.stb.SetTopBox;

import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data2.contract.RemoteDeviceListener;
import com.lormeno.twintv.data2.model.RemoteDevice;
import com.lormeno.twintv.data2.model.input.FieldType;

/** SnmpHandler against the set-top box stand-in, on the ports twintv.cfg names. */
@RunWith(RobolectricTestRunner.class)
public class SnmpHandlerTest {
    /**
     * Static, so every test in the class reuses the box, and its ports are only bound once.
     */
    static SetTopBox box;
    final BlockingQueue<RemoteDevice> loaded = new LinkedBlockingQueue<>();
    final BlockingQueue<RemoteDevice> changed = new LinkedBlockingQueue<>();
    /**
     * boxTrapReachesTheListener reads from changed, so that test expects the box's trap to arrive
     * as onDeviceLost.
     */
    final RemoteDeviceListener listener = new RemoteDeviceListener() {
        public void onDeviceFound(RemoteDevice device) { loaded.add(device); }
        public void onDeviceLost(RemoteDevice device) { changed.add(device); }
        public void onDeviceConnected(RemoteDevice device) { }
        public void onDeviceDisconnected(RemoteDevice device) { }
    };
    SnmpHandler handler;

    @Before
    public void setUp() throws Exception {
        // Gives the handler a fresh activity as its Android context before each test.
        AndroidUtilities.initialize(Robolectric.buildActivity(Activity.class).setup().get());
        // Only the first test starts the box.
        if (box == null) {
            box = new SetTopBox(11161, 11910, 11911, 11162);
            box.start();
        }
        // The handler is a singleton, so every test talks to the same instance.
        handler = SnmpHandler.getInstance();
        handler.addListener(listener);
    }

    /** Frees the box's ports for other test classes; the handler stays, as the app keeps it. */
    @AfterClass
    public static void stopBox() throws Exception {
        box.stop();
    }

    /** As RemoteScanTask does: start, scan, wait a second, read the list. */
    RemoteDevice discover() throws InterruptedException {
        handler.start();
        handler.scan();
        Thread.sleep(1000);
        // get(0) throws when no device answered within the second, which fails the test.
        return handler.getRemoteDevices().get(0);
    }

    @Test
    public void scanFindsTheBox() throws Exception {
        // The box answers on the loopback address.
        assertEquals(InetAddress.getLoopbackAddress(), discover().getIpAddress());
    }

    @Test
    public void loadReadsTheBoxState() throws Exception {
        handler.load(discover());
        // poll returns null after five seconds without a callback, and the next line then fails.
        RemoteDevice device = loaded.poll(5, TimeUnit.SECONDS);
        assertEquals("Test STB", device.getName());
        assertEquals(FieldType.text, device.getTextInput().getMode());
        assertEquals("Search", device.getTextInput().getTitle());
    }

    @Test
    public void boxTrapReachesTheListener() throws Exception {
        discover();
        // Changes the box's text input to number mode with title PIN and the password flag set.
        box.setTextInput("number", "PIN", true, 4);
        RemoteDevice device = changed.poll(5, TimeUnit.SECONDS);
        assertEquals(FieldType.number, device.getTextInput().getMode());
        assertTrue(device.getTextInput().isPassword());
    }
}
