/*
 * A stand-in for the Espial OTT backend and the operator's authentication service, part of stubs.backend.BackendServer:
 * the JSON commands that the app's EspialHandler sends to espial.root (?cmd=...) and the credentials exchange at
 * tele2.root (AuthenticationService/Authenticate). Every answer carries status (0 = done), message and sysTime.
 * The users are the households of backend.properties: the exchange takes a user name and password and gives the
 * Espial account, which is the household id with the same password. Channels and events are those of operator.xml.
 * A channel is subscribed (OTT) once BackendServer.grantLicence was called with its id or with the id of a product
 * that holds it; a lease is only given for a subscribed channel. Plain http keeps no cookies, so the session is that
 * of the client address: login opens it, logout closes it, and without one a command answers 101, on which the app
 * logs in again. Other statuses: 1 wrong user or password, 2 not subscribed, 3 unknown channel, device, lease or
 * command, 1913 device already registered.
 */
package stubs.backend;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringJoiner;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

final class EspialApi {

    /** How long a play lease lasts, in ms. */
    static final long LEASE = 60000;

    private final Properties data;
    private final Set<String> licences;
    /** The account of each client address that is logged in. */
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, Set<String>> devices = new HashMap<>();
    /** The expiry of every open lease. */
    private final Map<String, Long> leases = new HashMap<>();
    private int counter;

    EspialApi(Properties data, Set<String> licences) {
        this.data = data;
        this.licences = licences;
    }

    String answer(String path, Map<String, String> q, String client, Document d) throws Exception {
        long now = System.currentTimeMillis();
        if (path.startsWith("/tele2/")) {
            String account = account(q.get("username"), q.get("password"), false);
            return account == null ? json(now, 1, "Wrong user name or password", "")
                    : json(now, 0, "OK", ",\"uid\":" + string(account) + ",\"psw\":" + string(q.get("password")));
        }
        String cmd = String.valueOf(q.get("cmd"));
        String account = sessions.get(client);
        if (cmd.equals("login") || cmd.equals("act_adm_verify_enter")) {
            account = account(q.get("uid"), q.get("psw"), true);
            if (account == null) {
                return json(now, 1, "Wrong user name or password", "");
            } else if (cmd.equals("login")) {
                sessions.put(client, account);
            }
            return json(now, 0, "OK", ",\"deviceAuthorized\":" + devices(account).contains(q.get("device")));
        } else if (account == null) {
            return json(now, 101, "Not logged in", "");
        }
        Element channel = null;
        for (Element c : GuideTables.definitions(d, "Channel")) {
            if (c.getAttribute("id").equals(q.get("chn"))) {
                channel = c;
            }
        }
        String lease = q.get("lease");
        switch (cmd) {
            case "logout":
                sessions.remove(client);
                return json(now, 0, "OK", "");
            case "act_adm_ottdev_reg":
                return devices(account).add(q.get("device")) ? json(now, 0, "OK", "") : json(now, 1913, "Device already registered", "");
            case "act_adm_ottdev_del":
                return devices(account).remove(q.get("device")) ? json(now, 0, "OK", "") : json(now, 3, "Unknown device", "");
            case "tv_get_channels":
                StringJoiner channels = new StringJoiner(",", ",\"channels\":[", "]");
                for (Element c : GuideTables.definitions(d, "Channel")) {
                    channels.add("{\"id\":" + string(c.getAttribute("id")) + ",\"subscribed\":[" + (subscribed(d, c) ? "\"OTT\"" : "") + "]}");
                }
                return json(now, 0, "OK", channels.toString());
            case "tv_get_channel_url":
                return channel == null ? json(now, 3, "Unknown channel", "")
                        : json(now, 0, "OK", ",\"playURLs\":[{\"url\":" + string(channel.getAttribute("urlOTT")) + "}]");
            case "tv_play_lease_new":
                if (channel == null || !subscribed(d, channel)) {
                    return json(now, channel == null ? 3 : 2, channel == null ? "Unknown channel" : "Not subscribed", "");
                }
                lease = "LEASE-" + ++counter;
                leases.put(lease, now + LEASE);
                return json(now, 0, "OK", ",\"mediaPlayLease\":{\"id\":" + string(lease) + ",\"expiry\":" + (now + LEASE) + "}");
            case "tv_play_lease_renew":
                Long expiry = leases.remove(lease);
                if (expiry == null || expiry < now) {
                    return json(now, 3, "Unknown lease", "");
                }
                leases.put(lease, now + LEASE);
                return json(now, 0, "OK", ",\"mediaPlayLease\":{\"id\":" + string(lease) + ",\"expiry\":" + (now + LEASE) + "}");
            case "tv_play_lease_cancel":
                return leases.remove(lease) != null ? json(now, 0, "OK", "") : json(now, 3, "Unknown lease", "");
            case "tv_search_events":
                String words = String.valueOf(q.get("kwds")).toLowerCase();
                StringJoiner events = new StringJoiner(",", ",\"events\":[", "]");
                int max = Integer.parseInt(q.get("nmax"));
                for (GuideTables.Event e : GuideTables.events(d)) {
                    String title = e.event.getAttribute("name");
                    if (title.toLowerCase().contains(words) && e.end > Long.parseLong(q.get("from")) && e.start < Long.parseLong(q.get("to"))
                            && max-- > 0) {
                        events.add("{\"id\":" + string(e.event.getAttribute("id")) + ",\"title\":" + string(title)
                                + ",\"channelID\":" + string(e.channel.getAttribute("id")) + ",\"startDateTime\":" + e.start
                                + ",\"endDateTime\":" + e.end + ",\"shortDesc\":" + string(e.event.getAttribute("longDescription")) + "}");
                    }
                }
                return json(now, 0, "OK", events.toString());
            default:
                return json(now, 3, "Unknown command", "");
        }
    }

    /** The household id whose user name (byId: id) and password these are; null when none. */
    private String account(String user, String password, boolean byId) {
        for (String key : data.stringPropertyNames()) {
            String[] fields = data.getProperty(key).split(",");
            if (key.startsWith("household.") && (byId ? key.substring(10) : fields[0]).equals(user) && fields[1].equals(password)) {
                return key.substring(10);
            }
        }
        return null;
    }

    private Set<String> devices(String account) {
        return devices.computeIfAbsent(account, a -> new HashSet<>());
    }

    private boolean subscribed(Document d, Element channel) {
        return licences.contains(channel.getAttribute("id"))
                || Arrays.stream(BackendServer.owners(d, "Product", channel.getAttribute("x")).split(";")).anyMatch(licences::contains);
    }

    private static String json(long now, int status, String message, String fields) {
        return "{\"status\":" + status + ",\"message\":" + string(message) + ",\"sysTime\":" + now + fields + "}";
    }

    private static String string(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
