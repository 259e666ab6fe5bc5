/*
 * Finds and tracks remote devices on the local network. scan() multicasts a search request, and
 * processPdu, the snmp4j CommandResponder callback, parses each device's XML state from the
 * stbInfo variable. registerDevice and checkDevices maintain the devices list by keep-alive time.
 * Listener notifications, key sending, loading and text input each run on a newly started thread
 * through helper runnables. The devices list doubles as the lock for compound updates, and
 * listeners has its own monitor. start() launches the background threads, and reset() closes the
 * sockets and drops the singleton.
 */
package com.lormeno.twintv.data2.handlers;

import android.net.wifi.WifiManager;
import android.os.SystemClock;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.CommunityTarget;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import com.lormeno.twintv.data.core.Settings2;
import com.lormeno.twintv.data2.contract.RemoteDeviceListener;
import com.lormeno.twintv.data2.contract.RemoteDeviceManager;
import com.lormeno.twintv.data2.contract.RemoteKey;
import com.lormeno.twintv.data2.model.DeviceState;
import com.lormeno.twintv.data2.model.RemoteDevice;
import com.lormeno.twintv.data2.model.input.FieldType;
import com.lormeno.twintv.data2.model.input.TextInput;
import com.lormeno.twintv.data2.async.SnmpOids;

public class SnmpHandler implements RemoteDeviceManager, CommandResponder {
    DatagramSocket socket = null;
    Snmp snmp = null;
    /**
     * Set by reset before anything is closed.
     */
    boolean stopped;
    WifiManager.MulticastLock multicastLock;
    private RemoteDevice activeDevice;
    /**
     * Maps each peer InetAddress to the raw stbInfo string last seen from it.
     */
    private Map lastValues = new HashMap();
    /**
     * Listeners are held weakly, so registering does not keep a listener alive; cleared entries
     * are pruned in addListener.
     */
    Set<WeakReference<RemoteDeviceListener>> listeners = new HashSet<>();
    /**
     * The wrapper makes single calls thread-safe, but contains-then-update and iteration still
     * lock on the list itself.
     */
    List<RemoteDevice> devices = Collections.synchronizedList(new ArrayList<RemoteDevice>());
    CommunityTarget target = new CommunityTarget();
    ScheduledExecutorService scheduler;
    ScheduledFuture pendingFuture;
    /**
     * While true, processPdu ignores all incoming device state.
     */
    boolean textInputActive;
    // Counted down by NotifyListener once its sockets listen.
    final CountDownLatch listening = new CountDownLatch(1);


    static SnmpHandler instance;

    public static synchronized SnmpHandler getInstance() {
        if (instance == null) {
            instance = new SnmpHandler();
        }
        return instance;
    }

    /**
     * Sets up the shared target as SNMP v2c with community public and creates a single-threaded
     * scheduler; no socket is opened until start.
     */
    public SnmpHandler() {
        target.setCommunity(new OctetString("public"));
        target.setVersion(SnmpConstants.version2c);
        scheduler = Executors.newSingleThreadScheduledExecutor();
    }

    @Override
    public void start() {

        // start only launches threads while snmp is still null, so once snmp is set, later calls
        // do nothing.
        if (snmp == null) {
            new Thread(new NotifyListener(this)).start();
            new Thread(new ScanTask(this)).start();
            // Devices answer a scan on the notify port, so a scan right after start must find it bound.
            try {
                // The wait ends after one second even if the listener has not counted down; the
                // timeout result is ignored.
                listening.await(1, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void stop() {


    }

    /**
     * Devices are matched with equals. A known device only takes the new keep-alive time, while a
     * new one is added and announced on its own thread.
     */
    final synchronized void registerDevice(RemoteDevice device) {
        synchronized (devices) {
            if (devices.contains(device)) {
                for (int i = 0; i < devices.size(); i++) {
                    if (devices.get(i).equals(device)) {
                        devices.get(i).setLastKeepAlive(device.getLastKeepAlive());
                    }
                }
            } else {
                devices.add(device);
                new Thread(new DeviceConnectedDispatch(this, device)).start();
            }
        }

    }

    // removes devices that have not been seen for more than a minute
    void checkDevices() {
        synchronized (devices) {
            long now = SystemClock.elapsedRealtime();
            Iterator<RemoteDevice> iterator = devices.iterator();
            while (iterator.hasNext()) {
                RemoteDevice device = iterator.next();
                // elapsedRealtime is monotonic; for example, a keep-alive at 100000 ms checked at
                // 170000 ms is 70000 ms old and is removed, while exactly 60000 ms is kept.
                if (now - device.getLastKeepAlive() > 60000L) {
                    iterator.remove();
                    // Listeners are notified on another thread, not on this one, which holds the
                    // devices lock.
                    new Thread(new DeviceDisconnectedDispatch(this, device)).start();
                }
            }
        }
    }

    @Override
    public List<RemoteDevice> getRemoteDevices() {
        // Copying the synchronized list gives callers a snapshot they can change freely.
        return new ArrayList<>(devices);
    }

    @Override
    public void addListener(RemoteDeviceListener listener) {
        synchronized (listeners) {
            // cleanup
            Iterator<WeakReference<RemoteDeviceListener>> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().get() == null) {
                    iterator.remove();
                }
            }
            // WeakReference compares by identity, so adding the same listener twice creates two
            // entries.
            listeners.add(new WeakReference<>(listener));
        }
    }

    @Override
    public void removeListener(RemoteDeviceListener listener) {
        synchronized (listeners) {
            Iterator<WeakReference<RemoteDeviceListener>> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                // Cleared references compare as not equal; only the first match is removed, so a
                // listener added twice needs two removals.
                if (listener.equals(iterator.next().get())) {
                    iterator.remove();
                    break;
                }
            }
        }
    }


    @Override
    public void sendKey(RemoteDevice device, RemoteKey key) {
        // Each key gets its own thread, so the order in which keys are sent is not tied to the
        // order of calls.
        new Thread(new KeySender(this, device, key)).start();
    }

    @Override
    public void load(RemoteDevice device) {
        new Thread(new ResponseLoader(this, device)).start();
    }

    @Override
    public void sendTextInput(RemoteDevice device, String textInput) {

        // The flag is set before the sender thread starts, so device updates are muted from this
        // call on.
        textInputActive = true;
        new Thread(new TextInputSender(this, device, textInput)).start();
    }

    // Sends a multicast search request to which devices respond
    @Override
    public void scan() {
        // Holding the devices lock keeps a scan from overlapping registerDevice and checkDevices.
        synchronized (devices) {
            InetAddress address;
            DatagramSocket socket = null;


            try {

                // The request goes to a multicast group on port 1910 from a socket bound to the
                // same local port (settings remote.scan.*). If that port is taken, the bind throws
                // SocketException and the scan is skipped.
                address = InetAddress.getByName(Settings2.getConfigValue("remote.scan.address", "239.168.12.34"));

                //Connecting to socket
                socket = new DatagramSocket(getPort("remote.scan.localPort", "1910"));
                socket.setBroadcast(true);


                // The request payload is a fixed UTF-8 text.
                byte[] multicast = "ZWRC-SEARCH".getBytes("UTF-8");

                DatagramPacket packet = new DatagramPacket(multicast,
                        multicast.length, address, getPort("remote.scan.port", "1910"));

                socket.send(packet);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (SocketException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The socket is closed on every path, so the local port is free for the next scan.
                if (socket != null) {
                    socket.close();
                }
            }
        }
    }

    // A port from twintv.cfg, e.g. remote.agent.port (161 by default).
    static int getPort(String key, String defaultPort) {
        // A non-numeric value makes parseInt throw NumberFormatException.
        return Integer.parseInt(Settings2.getConfigValue(key, defaultPort));
    }

    @Override
    public void processPdu(CommandResponderEvent e) {


        if (!textInputActive) {
            Variable xmlValues = (e.getPDU().getVariable(SnmpOids.stbInfoOid));

            if (xmlValues != null) {
                // Updates are de-duplicated per peer address: a string equal to the last one from
                // the same sender is dropped.
                if (!xmlValues.toString().equals(lastValues.get(((UdpAddress) e.getPeerAddress()).getInetAddress()))) {
                    // parseDevice returns null on a parse failure or a foreign namespace; then
                    // nothing is dispatched, but the string is still recorded.
                    RemoteDevice changedDevice = parseDevice(xmlValues.toString(), ((UdpAddress) e.getPeerAddress()).getInetAddress());
                    if (changedDevice != null) {
                        synchronized (devices) {
                            new Thread(new DeviceLostDispatch(this, changedDevice)).start();
                        }
                    }

                    // keep track of received messages so that receiving duplicates does not result in double processing
                    lastValues.put(((UdpAddress) e.getPeerAddress()).getInetAddress(), xmlValues.toString());
                }
            }
        }
    }

    /**
     * Pull-parses the first device element and reads device type, name and state from its info
     * tag, and an optional text field from textinput. The result is stamped with the current
     * elapsedRealtime. Any exception is printed and yields null.
     */
    static RemoteDevice parseDevice(String value, InetAddress address) {
        RemoteDevice device = null;


        InputStream is = new ByteArrayInputStream(value.toString().getBytes());
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser xpp = factory.newPullParser();

            String deviceName = null;
            TextInput textInput = null;
            DeviceState deviceState = null;
            String mode;
            String label;
            String textInputValue;
            String masked;
            String length;
            String deviceType = null;


            xpp.setInput(is, "UTF-8");

            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG
                        && "device".equals(xpp.getName())) {

                    // check that it is the right namespace
                    if (!"urn:zw:remotecontrol".equals(xpp.getNamespace())) {
                        return null;
                    }

                    int deviceEvent = xpp.next();
                    // This loop reads start tags up to the end of the document, so tags after the
                    // device element's end are also taken as its children.
                    while (deviceEvent != XmlPullParser.END_DOCUMENT) {
                        if (deviceEvent == XmlPullParser.START_TAG) {
                            String name = xpp.getName();
                            if (name.equals("info")) {
                                deviceType = xpp.getAttributeValue(null, "type");
                                deviceName = xpp.getAttributeValue(null, "name");
                                String stateName = xpp.getAttributeValue(null, "state");
                                if (stateName != null) {
                                    // An unknown state name makes valueOf throw, which the catch
                                    // turns into a null result.
                                    deviceState = DeviceState.valueOf(stateName);
                                }
                            } else if (name.equals("currentservicelist")) {
                                // ignored

                            } else if (name.equals("play")) {
                                // ignored

                            } else if (name.equals("volume")) {
                                // ignored
                            } else if (name.equals("textinput")) {
                                mode = xpp.getAttributeValue(null, "mode");
                                label = xpp.getAttributeValue(null, "label");
                                textInputValue = xpp.getAttributeValue(null, "value");
                                masked = xpp.getAttributeValue(null, "masked");
                                length = xpp.getAttributeValue(null, "length");

                                // Missing attributes become null. masked is true only for the text
                                // true, case-insensitively, and length="8" gives 8. A later
                                // textinput tag replaces an earlier one.
                                textInput = new TextInput(mode != null ? FieldType.valueOf(mode) : null, label, textInputValue, masked != null ? Boolean.parseBoolean(masked) : null, length != null ? Integer.parseInt(length) : null);
                            }
                        }
                        deviceEvent = xpp.next();
                    }
                }
                eventType = xpp.next();
            }
            // A document without a device element still gets here and yields a device with null
            // type, state, name and text input.
            device = new RemoteDevice(address, deviceType, deviceState, deviceName, textInput, SystemClock.elapsedRealtime());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return device;
    }

    public void setVolume(RemoteDevice device, int volume) {

    }


    public int getMinVolume(RemoteDevice device) {
        return 0;

    }

    public int getMaxVolume(RemoteDevice device) {

        return 0;

    }

    public int getVolume(RemoteDevice device) {

        return 0;
    }

    public String getChannel(RemoteDevice device) {
        return null;
    }

    public String[] getChannels(RemoteDevice device) {
        return null;
    }

    public com.lormeno.twintv.data2.contract.Contracts getTextInputState() {
        return null;
    }

    public void play(RemoteDevice device, String alias) {
    }


    public void setActiveDevice(RemoteDevice activeDevice) {
        this.activeDevice = activeDevice;
    }


    /**
     * Returns the first non-loopback address of the requested family, in interface order, as
     * upper-case text, or an empty string if none is found or enumeration throws.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                List<InetAddress> addresses = Collections.list(networkInterface.getInetAddresses());
                for (InetAddress address : addresses) {
                    if (!address.isLoopbackAddress()) {
                        String sAddress = address.getHostAddress().toUpperCase();
                        boolean isIPv4 = address instanceof Inet4Address;
                        if (useIPv4) {
                            if (isIPv4)
                                return sAddress;
                        } else {
                            if (!isIPv4) {
                                // For example, FE80::1%WLAN0 becomes FE80::1.
                                int delim = sAddress.indexOf('%'); // drop ip6 zone suffix
                                return delim < 0 ? sAddress : sAddress.substring(0, delim);
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Closes SNMP and the notify socket and releases the multicast lock if held. The singleton is
     * cleared even if close throws, so the next getInstance builds a new handler.
     */
    public static void reset() {
        if (instance != null) {
            try {
                instance.stopped = true;
                if (instance.snmp != null) {
                    instance.snmp.close();
                }
                if (instance.multicastLock != null && instance.multicastLock.isHeld()) {
                    instance.multicastLock.release();
                }
                // unblocks NotifyListener's receive, which holds the notify port (after the lock's
                // release: the listener then leaves and would otherwise release it too)
                if (instance.socket != null) {
                    instance.socket.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                instance = null;
            }
        }
    }
}
