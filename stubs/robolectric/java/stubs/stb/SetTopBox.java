/*
 * A plain stand-in for a set-top box, on this machine only (loopback). It announces itself with a UDP
 * "ZWRC-NOTIFY" to the app's notify port at start, every 5 s and for each "ZWRC-SEARCH" on its search
 * port; it answers the SNMP v2c GET of the status OID with its state XML, takes key and text SETs on the
 * event OID, and sends a v2c trap with the new XML to the app's trap port when its state changes.
 * The power key switches it between on and standby.
 */
package stubs.stb;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public final class SetTopBox implements CommandResponder {
    static final OID STATUS = new OID("1.3.6.1.4.1.36064.1.4.1.1");
    static final OID EVENT = new OID("1.3.6.1.4.1.36064.1.4.1.2");
    static final OID INFO = new OID("1.3.6.1.4.1.36064.1.4.1.4");
    static final InetAddress HOST = InetAddress.getLoopbackAddress();

    /** Names of the keys received, in order. */
    public final List<String> keys = new CopyOnWriteArrayList<>();
    public volatile boolean on = true;
    /** The text input's value, as the last text SET left it. */
    public volatile String text = "";
    String mode = "text";
    String label = "Search";
    boolean masked;
    int length = 20;
    final int agentPort, searchPort, notifyPort, trapPort;
    Snmp snmp;
    DatagramSocket socket;
    ScheduledExecutorService timer;

    public SetTopBox(int agentPort, int searchPort, int notifyPort, int trapPort) {
        this.agentPort = agentPort;
        this.searchPort = searchPort;
        this.notifyPort = notifyPort;
        this.trapPort = trapPort;
    }

    public void start() throws IOException {
        snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress(HOST, agentPort)));
        snmp.addCommandResponder(this);
        snmp.listen();
        socket = new DatagramSocket(searchPort, HOST);
        new Thread(this::answerSearches).start();
        timer = Executors.newSingleThreadScheduledExecutor();
        timer.scheduleWithFixedDelay(() -> announce(HOST), 0, 5, TimeUnit.SECONDS);
    }

    /** Stops announcing and answering: the app then loses the box. */
    public void stop() throws IOException {
        timer.shutdownNow();
        socket.close();
        snmp.close();
    }

    /** Switches the text input as the box's current screen would (mode text, number or none) and traps. */
    public synchronized void setTextInput(String mode, String label, boolean masked, int length) throws IOException {
        this.mode = mode;
        this.label = label;
        this.masked = masked;
        this.length = length;
        trap();
    }

    void answerSearches() {
        byte[] buffer = new byte[11];
        try {
            while (true) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                if ("ZWRC-SEARCH".equals(new String(buffer, 0, packet.getLength(), "UTF-8"))) {
                    announce(packet.getAddress());
                }
            }
        } catch (IOException closed) {
        }
    }

    void announce(InetAddress app) {
        try {
            socket.send(new DatagramPacket("ZWRC-NOTIFY".getBytes("UTF-8"), 11, app, notifyPort));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    synchronized String xml() {
        return "<device xmlns=\"urn:zw:remotecontrol\"><info type=\"stb\" name=\"Test STB\" state=\"" + (on ? "on" : "standby")
                + "\"/><textinput mode=\"" + mode + "\" label=\"" + escape(label) + "\" value=\"" + escape(text)
                + "\" masked=\"" + masked + "\" length=\"" + length + "\"/></device>";
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    @Override
    public synchronized void processPdu(CommandResponderEvent e) {
        PDU pdu = e.getPDU();
        boolean changed = false;
        if (pdu.getType() == PDU.GET) {
            pdu.get(0).setVariable(new OctetString(xml()));
        } else if (pdu.getType() == PDU.SET) {
            // <key value='ok' /> or <textinput value='abc' />
            String event = pdu.getVariable(EVENT).toString();
            String value = event.substring(event.indexOf('\'') + 1, event.lastIndexOf('\''));
            if (event.startsWith("<key")) {
                keys.add(value);
                if ("power".equals(value)) {
                    on = !on;
                    changed = true;
                }
            } else {
                changed = !value.equals(text);
                text = value;
            }
        }
        pdu.setType(PDU.RESPONSE);
        try {
            e.getMessageDispatcher().returnResponsePdu(e.getMessageProcessingModel(), e.getSecurityModel(),
                    e.getSecurityName(), e.getSecurityLevel(), pdu, e.getMaxSizeResponsePDU(), e.getStateReference(),
                    new StatusInformation());
            if (changed) {
                trap();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    synchronized void trap() throws IOException {
        CommunityTarget target = new CommunityTarget(new UdpAddress(HOST, trapPort), new OctetString("public"));
        target.setVersion(SnmpConstants.version2c);
        PDU pdu = new PDU();
        pdu.setType(PDU.TRAP);
        pdu.add(new VariableBinding(INFO, new OctetString(xml())));
        snmp.send(pdu, target);
    }
}
