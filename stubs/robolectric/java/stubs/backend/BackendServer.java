/*
 * A stand-in for the operator's servers, on this machine only (127.0.0.1, the port twintv.cfg names), started by tests and
 * by the start command: the iView IM API, the static operator export (version, languages, the operator XML
 * zipped per language), live events, message documents, the update properties and placeholder images; with
 * EspialApi the Espial JSON API and the authentication call, with GuideTables the EPG and VOD table files. It
 * works from the readable data beside this file (operator.xml, backend.properties) and from the requests.
 * A plain socket server rather than com.sun.net.httpserver: the app reads IM errors from the reason phrase
 * of the HTTP status line, which com.sun.net.httpserver cannot set.
 */
package stubs.backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class BackendServer {

    /** The version of every export: operator data, live events, messages. */
    static final String VERSION = "1";
    /** Recording space of a household, in seconds. */
    static final int QUOTA = 36000;
    static final String DATA = "stubs/robolectric/java/stubs/backend";
    /** The title of the programmes that fill the gaps between those of operator.xml. */
    public static final String FILLER = "Off Air";

    /** Every request target received, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private final ServerSocket socket;
    private final Thread acceptor;
    private final File dir;
    private final Properties data = new Properties();
    private final Map<String, Household> households = new LinkedHashMap<>();
    private final Map<String, Household> sessions = new HashMap<>();
    /** The full hour when this server started: the programme times stay put for as long as it runs. */
    private final long hour = System.currentTimeMillis() / 3600000 * 3600000;
    private final Set<String> licences = new HashSet<>();
    /** Open playback sessions and transactions. */
    private final Set<String> open = new HashSet<>();
    private final EspialApi espial = new EspialApi(data, licences);
    private final SimpleDateFormat exportTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
    private final SimpleDateFormat imTime = new SimpleDateFormat("yyyy/MM/dd'T'HH:mm:ssZ");
    private final SimpleDateFormat recordingTime = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
    private int updateCurrent;
    private int updateMin;
    private int counter;
    private int logEvents;
    private long cacheTime = 86400000;

    private static final class Household {
        final String id;
        final String userName;
        final String password;
        final List<String> communities;
        String pin;
        String token;
        final Set<String> devices = new HashSet<>();
        final Map<String, Map<String, String>> recordings = new LinkedHashMap<>();
        final Map<String, String> bookmarks = new LinkedHashMap<>();

        Household(String id, String[] fields) {
            this.id = id;
            userName = fields[0];
            password = fields[1];
            pin = fields[2];
            communities = Arrays.asList(fields[3].split(";"));
        }
    }

    private static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String reason) {
            super(reason);
            this.status = status;
        }
    }

    private BackendServer(int port, File dir) throws IOException {
        this.dir = dir;
        try (Reader in = new InputStreamReader(new FileInputStream(new File(dir, "backend.properties")), UTF_8)) {
            data.load(in);
        }
        for (String key : data.stringPropertyNames()) {
            if (key.startsWith("household.")) {
                households.put(key.substring(10), new Household(key.substring(10), data.getProperty(key).split(",")));
            }
        }
        socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        acceptor = new Thread(this::accept, "backend stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** The port that the roots in src/main/assets/twintv.cfg name. */
    public static final int PORT = 18080;

    /** Starts on {@link #PORT}, with the data of stubs/robolectric/java/stubs/backend (paths from the project root). */
    public static BackendServer start() throws IOException {
        return new BackendServer(PORT, new File(DATA));
    }

    /** For a run by hand: prints the URL and serves until killed. The argument is the port (default: PORT). */
    public static void main(String[] args) throws Exception {
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : PORT, new File(DATA));
        System.out.println(server.url());
        Thread.currentThread().join();
    }

    /** The root of every URL served, e.g. http://127.0.0.1:41234. */
    public String url() {
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    public void stop() throws IOException, InterruptedException {
        socket.close();
        // the port is free once the thread blocked in accept() has left it
        acceptor.join();
    }

    /** Gives every household a licence for the product (or other item) with this id. */
    public synchronized void grantLicence(String id) {
        licences.add(id);
    }

    /** Sets an entry of the data beside this file (backend.properties) from now on, e.g. a property of a message. */
    public synchronized void setData(String key, String value) {
        data.setProperty(key, value);
    }

    /** The cacheTime of every IM answer but a bookmark list from now on (the lifetime of a licence list, in ms); a day before. */
    public synchronized void setCacheTime(long ms) {
        cacheTime = ms;
    }

    /** Publishes app version {@code current}; below {@code min} the update is forced. Nothing newer is offered before. */
    public synchronized void offerUpdate(int current, int min) {
        updateCurrent = current;
        updateMin = min;
    }

    /** The master PIN the household of this user has now ("" when none is set). */
    public synchronized String masterPin(String userName) {
        for (Household h : households.values()) {
            if (h.userName.equals(userName)) {
                return h.pin;
            }
        }
        return null;
    }

    private void accept() {
        try {
            while (true) {
                Socket connection = socket.accept();
                Thread serve = new Thread(() -> serve(connection));
                serve.setDaemon(true);
                serve.start();
            }
        } catch (IOException closed) {
            // stop() closed the socket
        }
    }

    private void serve(Socket connection) {
        try (Socket s = connection) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), ISO_8859_1));
            String line = in.readLine();
            for (String header = line; header != null && !header.isEmpty(); header = in.readLine()) {
                // the headers are not needed
            }
            if (line == null) {
                return;
            }
            String target = line.split(" ")[1];
            requests.add(target);
            int status = 200;
            String reason = "OK";
            byte[] body = new byte[0];
            try {
                body = answer(target, s.getInetAddress().getHostAddress());
            } catch (Exception e) {
                status = e instanceof Fail ? ((Fail) e).status : 500;
                reason = e instanceof Fail ? e.getMessage() : "Internal Server Error";
                if (!(e instanceof Fail)) {
                    e.printStackTrace();
                }
            }
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.1 " + status + " " + reason + "\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(UTF_8));
            out.write(body);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private synchronized byte[] answer(String target, String client) throws Exception {
        int mark = target.indexOf('?');
        String path = (mark < 0 ? target : target.substring(0, mark)).replaceAll("/+", "/");
        Map<String, String> q = new LinkedHashMap<>();
        for (String pair : mark < 0 ? new String[0] : target.substring(mark + 1).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
        if (path.equals("/espial") || path.startsWith("/tele2/")) {
            return espial.answer(path, q, client, doc("")).getBytes(UTF_8);
        }
        byte[] table = path.startsWith("/guide/") ? GuideTables.file(path, doc("")) : null;
        if (table != null) {
            return table;
        }
        if ("getImage".equals(q.get("ACTION"))) {
            return png(number(q.get("width"), 64), number(q.get("height"), 64), q.get("imageId"));
        }
        if (path.startsWith("/im/") || path.equals("/location")) {
            return im(q, client).getBytes(UTF_8);
        }
        if (path.endsWith("/version.txt")) {
            return VERSION.getBytes(UTF_8);
        }
        String web = "/web/" + VERSION + "/xml/";
        Element config = path.startsWith(web) ? (Element) doc("").getElementsByTagName("Configuration").item(0) : null;
        Matcher zip = Pattern.compile(web + "out_\\w+_(\\w+)\\.zip").matcher(path);
        if (path.equals(web + "out_languages.xml")) {
            return ("<TwinTV-languages defaultLanguage=\"" + config.getAttribute("defaultLanguage")
                    + "\" supportedLanguages=\"" + config.getAttribute("supportedLanguages") + "\"/>").getBytes(UTF_8);
        } else if (zip.matches() && Arrays.asList(config.getAttribute("supportedLanguages").split(",")).contains(zip.group(1))) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(bytes)) {
                out.putNextEntry(new ZipEntry("out_" + zip.group(1) + ".xml"));
                out.write(xml(doc(zip.group(1))));
            }
            return bytes.toByteArray();
        } else if (path.equals("/live/" + VERSION + "/xml/out_liveevents.xml")) {
            Document live = doc("");
            for (Element e : list(live.getDocumentElement().getChildNodes())) {
                if (!e.getTagName().matches("LiveEvent|Channel|Product")) {
                    live.getDocumentElement().removeChild(e);
                }
            }
            return xml(live);
        } else if (path.startsWith("/messages/" + VERSION + "/messages/") && path.endsWith(".xml")) {
            String prefix = "message." + path.substring(path.lastIndexOf('/') + 1, path.length() - 4) + ".";
            StringBuilder message = new StringBuilder();
            for (String key : data.stringPropertyNames()) {
                if (key.startsWith(prefix) && !key.matches(".*\\.(validFrom|validUntil|lastModified)")) {
                    message.append("<property name=\"").append(key.substring(prefix.length())).append("\">")
                            .append(escape(data.getProperty(key))).append("</property>");
                }
            }
            if (message.length() == 0) {
                throw new Fail(404, "Not Found");
            }
            return ("<message>" + message + "</message>").getBytes(UTF_8);
        } else if (path.equals("/update.xml")) {
            Properties update = new Properties();
            update.setProperty("version.current", "" + updateCurrent);
            update.setProperty("version.min", "" + updateMin);
            update.setProperty("description", "TwinTV version " + updateCurrent + " is available.");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            update.storeToXML(bytes, null);
            return bytes.toByteArray();
        } else if (path.endsWith(".png")) {
            return png(64, 64, path);
        }
        throw new Fail(404, "Not Found");
    }

    private String im(Map<String, String> q, String client) throws Exception {
        String action = String.valueOf(q.get("ACTION"));
        if (action.equals("authenticateHousehold")) {
            return authenticate(q);
        }
        if (action.equals("createLogEvent")) {
            return holder(null, string("" + ++logEvents));
        }
        Household h = sessions.get(q.get("PLATFORM_SESSION"));
        if (h == null) {
            throw new Fail(500, "SecurityServiceException: The session with id " + q.get("PLATFORM_SESSION") + " doesn't exist.");
        }
        String udid = q.get("deviceUdid");
        String id = or(q.get("id"), q.get("itemId"));
        String type = or(q.get("type"), q.get("itemType"));
        String body = "";
        switch (action) {
            case "registerDevice":
                h.devices.add(udid);
                // the registered device is then authenticated
            case "authenticateDevice":
                if (!h.devices.contains(udid)) {
                    throw new Fail(500, "OperatorModuleException: DeviceNotRegistered");
                }
                body = object("Device", "", "id", udid, "logging", "true");
                break;
            case "keepSessionAlive":
                break;
            case "logout":
                sessions.remove(q.get("PLATFORM_SESSION"));
                break;
            case "setMasterPin":
                if (!h.pin.isEmpty() && !h.pin.equals(q.get("oldPinCode"))) {
                    throw new Fail(500, "PlatformSecurityException: AuthenticationFailed");
                }
                h.pin = q.get("newPinCode");
                break;
            case "getClientIPAddress":
                body = string(client);
                break;
            case "getCurrentLocationCommunities":
                for (String community : h.communities) {
                    body += object("Community", "", "id", community);
                }
                break;
            case "getLicensesOfSubscriber":
                for (String licence : licences) {
                    body += object("License", "", "id", "L-" + licence, "productId", licence);
                }
                break;
            case "getLicensesForItem":
                String item = or(q.get("productId"), q.get("itemId"));
                if (list(doc("").getElementsByTagName("*")).stream().noneMatch(e -> e.getAttribute("id").equals(item))) {
                    throw new Fail(500, "OperatorModuleException: ItemDoesntExist");
                }
                if (licences.contains(item)) {
                    body = object("License", "", "id", "L-" + item, "productId", item);
                }
                break;
            case "startPlaybackSession":
                open.add(id = "PS" + ++counter);
                body = object("PlaybackSession", "", "id", id, "timeOut", "5");
                break;
            case "startTransaction":
                open.add(id = "" + ++counter);
                body = string(id);
                break;
            case "keepPlaybackSessionAlive":
            case "stopPlaybackSession":
            case "endTransaction":
                String key = or(q.get("sessionId"), q.get("transactionId"));
                if (!(action.startsWith("keep") ? open.contains(key) : open.remove(key))) {
                    throw new Fail(500, "OperatorModuleException: ItemDoesntExist");
                }
                break;
            case "listRecordings":
                long now = System.currentTimeMillis();
                for (Map<String, String> recording : h.recordings.values()) {
                    recording.put("recordingState", now < recordingTime.parse(recording.get("start")).getTime() ? "Planned"
                            : now < recordingTime.parse(recording.get("end")).getTime() ? "Progress" : "Completed");
                    body += object("Recording", "", recording);
                }
                break;
            case "createRecording":
                if (used(h) + number(q.get("duration"), 0) > QUOTA) {
                    throw new Fail(500, "OperatorModuleException: QuotaExceeded");
                }
                Map<String, String> recording = new LinkedHashMap<>(q);
                recording.keySet().removeAll(Arrays.asList("ACTION", "CONTENT_READ_KEY", "CONTENT_WRITE_KEY", "PLATFORM_SESSION"));
                recording.put("id", id = "R" + ++counter);
                recording.put("assetId", recording.get("eventId"));
                h.recordings.put(id, recording);
                body = string(id);
                break;
            case "deleteRecording":
                if (h.recordings.remove(q.get("recordingId")) == null) {
                    throw new Fail(500, "OperatorModuleException: ItemDoesntExist");
                }
                break;
            case "getAvailableQuota":
                body = string("" + QUOTA);
                break;
            case "getQuotaOfRecordings":
                body = string("" + used(h));
                break;
            case "setBookmark":
                h.bookmarks.put(type + "/" + id, or(q.get("bookmark"), q.get("position")));
                break;
            case "getBookmark":
                String position = h.bookmarks.get(type + "/" + id);
                body = position == null ? "" : string(position);
                break;
            case "getBookmarks":
                for (Map.Entry<String, String> bookmark : h.bookmarks.entrySet()) {
                    String[] typeAndId = bookmark.getKey().split("/", 2);
                    if (q.get("itemTypes") == null || q.get("itemTypes").equals(typeAndId[0])) {
                        body += object("Bookmark", "", "itemType", typeAndId[0], "itemRef", typeAndId[1], "position", bookmark.getValue());
                    }
                }
                // the list's lifetime: BookmarkManager keeps each bookmark it gives 18 s and asks for it again only after this
                return holder(null, body, 18000);
            case "getMessagesOfSubscriber":
                for (String name : data.stringPropertyNames()) {
                    if (name.startsWith("message.") && name.endsWith(".validFrom")) {
                        String m = name.substring(8, name.length() - 10);
                        body += object("Message", "", "id", m, "validFrom", minutesFromNow("message." + m + ".validFrom"),
                                "validUntil", minutesFromNow("message." + m + ".validUntil"),
                                "lastModified", minutesFromNow("message." + m + ".lastModified"));
                    }
                }
                break;
            case "shouldClientLog":
                body = string("3600");
                break;
            case "findByKeyword":
            case "findKeywords":
                body = search(q, action.equals("findKeywords"));
                break;
            default:
                throw new Fail(404, "Not Found");
        }
        return holder(null, body);
    }

    private String authenticate(Map<String, String> q) {
        for (Household h : households.values()) {
            if (h.userName.equals(q.get("userName")) && h.password.equals(q.get("password"))
                    || h.id.equals(q.get("householdId")) && h.token != null && h.token.equals(q.get("token"))) {
                if (h.token == null) {
                    h.token = UUID.randomUUID().toString();
                }
                String session = UUID.randomUUID().toString();
                sessions.put(session, h);
                String communities = "";
                for (String community : h.communities) {
                    communities += object("Community", null, "id", community);
                }
                return holder(session, object("Household", "<communities size=\"" + h.communities.size() + "\">" + communities + "</communities>",
                        "id", h.id, "title", h.userName, "userName", h.userName, "pinCode", h.pin, "disableGeoBlocking", "false",
                        "token", h.token, "tokenExpirationTime", imTime.format(new Date(System.currentTimeMillis() + 30 * 86400000L))));
            }
        }
        throw new Fail(500, "PlatformSecurityException: AuthenticationFailed");
    }

    /** Search over the assets (VOD), live events (EPG) and apps (APP) of the operator data, by word prefix. */
    private String search(Map<String, String> q, boolean keywords) throws Exception {
        Document d = doc(String.valueOf(q.get("language")));
        String prefix = String.valueOf(or(q.get("keyword"), q.get("prefix"))).replace("*", "").toLowerCase();
        Set<String> words = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        String body = "";
        for (Element e : list(d.getElementsByTagName("*"))) {
            String kind = e.getTagName().equals("Asset") ? "VOD" : e.getTagName().equals("LiveEvent") ? "EPG" : e.getTagName().equals("App") ? "APP" : null;
            String title = e.getAttribute(e.getTagName().equals("LiveEvent") ? "name" : "title");
            boolean match = false;
            for (String word : title.split("\\s+")) {
                if (kind != null && word.toLowerCase().startsWith(prefix)) {
                    words.add(word);
                    match = true;
                }
            }
            String id = e.getAttribute("id");
            if (!match || keywords || !kind.equals(q.get("type"))) {
                continue;
            } else if (kind.equals("VOD")) {
                String year = e.getAttribute("year") + (e.hasAttribute("countryOfOrigin") ? ", " + e.getAttribute("countryOfOrigin") : "");
                String products = owners(d, "Product", e.getAttribute("x"));
                body += object("DynamicFieldsItem", null, "type", kind, "assetId", id, "title", title,
                        "productIdList", products.isEmpty() ? id : products, "image", e.getAttribute("image"),
                        "actors", e.getAttribute("actors"), "directors", e.getAttribute("directors"),
                        "description", e.getAttribute("longDescription").replace("/%/", "\n"), "duration", or(e.getAttribute("duration"), "5400"),
                        "productionInfo", year, "url", e.getAttribute("url"), "rating", or(e.getAttribute("rating"), "0"));
            } else if (kind.equals("EPG")) {
                long start = exportTime.parse(e.getAttribute("start")).getTime() / 1000;
                body += object("DynamicFieldsItem", null, "type", kind, "eventId", id, "title", title,
                        "channelId", owners(d, "Channel", e.getAttribute("x")), "start", "" + start,
                        "duration", "" + (exportTime.parse(e.getAttribute("end")).getTime() / 1000 - start),
                        "description", e.getAttribute("longDescription").replace("/%/", "\n"));
            } else {
                body += object("DynamicFieldsItem", null, "type", kind, "appId", id);
            }
        }
        for (String word : keywords ? words : Collections.<String>emptySet()) {
            body += object("Keyword", null, "word", word);
        }
        return body;
    }

    /**
     * The operator data for one language: operator.xml with {base} and {N} (the full hour when the server started
     * plus N minutes) filled in, keeping of the elements marked lang="xx" only those of this language, and each
     * channel's programmes made to follow one another (see fill).
     */
    private Document doc(String language) throws Exception {
        String text = new String(Files.readAllBytes(new File(dir, "operator.xml").toPath()), UTF_8).replace("{base}", url());
        Matcher time = Pattern.compile("\\{(-?\\d+)\\}").matcher(text);
        StringBuilder filled = new StringBuilder();
        while (time.find()) {
            time.appendReplacement(filled, exportTime.format(new Date(hour + Long.parseLong(time.group(1)) * 60000)));
        }
        time.appendTail(filled);
        Document d = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder().parse(new InputSource(new StringReader(filled.toString())));
        for (Element e : list(d.getElementsByTagName("*"))) {
            if (e.hasAttribute("lang") && e.getAttribute("lang").equals(language)) {
                e.removeAttribute("lang");
            } else if (e.hasAttribute("lang")) {
                e.getParentNode().removeChild(e);
            }
        }
        fill(d);
        return d;
    }

    /**
     * Gives every channel a programme at every time of the guide's days (twintv.cfg: three days back to tomorrow),
     * as the app's guide rows lay a channel's programmes end to end: from four days before the server's start hour
     * to three days after it, in any time zone, each gap between the programmes of operator.xml is filled with
     * programmes named FILLER that end where the next programme starts or at the next 00:00 or 12:00 GMT, so that
     * they are few and each is shorter than the day a programme's detail steps by.
     */
    private void fill(Document d) throws Exception {
        List<GuideTables.Event> events = GuideTables.events(d);
        for (Element channel : GuideTables.definitions(d, "Channel")) {
            for (Element ref : list(channel.getElementsByTagName("LiveEvent"))) {
                channel.removeChild(ref);
            }
            long time = hour - 4 * 86400000L;
            List<GuideTables.Event> own = new ArrayList<>();
            for (GuideTables.Event e : events) {
                if (e.channel == channel) {
                    own.add(e);
                }
            }
            own.add(new GuideTables.Event(channel, null, hour + 3 * 86400000L, 0));
            for (GuideTables.Event e : own) {
                for (long end; time < e.start; time = end) {
                    end = Math.min(e.start, time / 43200000 * 43200000 + 43200000);
                    Element filler = d.createElement("LiveEvent");
                    filler.setAttribute("x", channel.getAttribute("x") + "f" + (time - hour) / 60000);
                    filler.setAttribute("id", "EV-" + channel.getAttribute("id").substring(3) + "-F" + (time - hour) / 60000);
                    filler.setAttribute("name", FILLER);
                    filler.setAttribute("needsWatchEntitlement", "true");
                    filler.setAttribute("start", exportTime.format(new Date(time)));
                    filler.setAttribute("end", exportTime.format(new Date(end)));
                    d.getDocumentElement().insertBefore(filler, channel);
                    ((Element) channel.appendChild(d.createElement("LiveEvent"))).setAttribute("x", filler.getAttribute("x"));
                }
                if (e.event != null) {
                    ((Element) channel.appendChild(d.createElement("LiveEvent"))).setAttribute("x", e.event.getAttribute("x"));
                    time = Math.max(time, e.end);
                }
            }
        }
    }

    private static byte[] xml(Document d) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        TransformerFactory.newDefaultInstance().newTransformer().transform(new DOMSource(d), new StreamResult(bytes));
        return bytes.toByteArray();
    }

    static List<Element> list(NodeList nodes) {
        List<Element> elements = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof Element) {
                elements.add((Element) nodes.item(i));
            }
        }
        return elements;
    }

    /** The ids of the {@code tag} definitions that reference x, separated by ";". */
    static String owners(Document d, String tag, String x) {
        StringJoiner ids = new StringJoiner(";");
        for (Element owner : list(d.getElementsByTagName(tag))) {
            if (list(owner.getChildNodes()).stream().anyMatch(child -> child.getAttribute("x").equals(x))) {
                ids.add(owner.getAttribute("id"));
            }
        }
        return ids.toString();
    }

    private String minutesFromNow(String key) {
        return imTime.format(new Date(System.currentTimeMillis() + Long.parseLong(data.getProperty(key)) * 60000));
    }

    private static int used(Household h) {
        int used = 0;
        for (Map<String, String> recording : h.recordings.values()) {
            used += number(recording.get("duration"), 0);
        }
        return used;
    }

    /** The response envelope of the IM API: compact, as the app's parser needs it. */
    private String holder(String session, String body) {
        return holder(session, body, cacheTime);
    }

    private String holder(String session, String body, long cacheTime) {
        return "<ClientResponseHolder cacheTime=\"" + cacheTime + "\" serverTime=\"" + System.currentTimeMillis() + "\""
                + (session == null ? "" : " sessionId=\"" + session + "\"") + ">" + body + "</ClientResponseHolder>";
    }

    private static String string(String value) {
        return "<STRING>" + escape(value) + "</STRING>";
    }

    /** An IM object; relationships null leaves out the RELATIONSHIPS element (nested objects, Keyword, DynamicFieldsItem). */
    private static String object(String name, String relationships, String... attributes) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < attributes.length; i += 2) {
            map.put(attributes[i], attributes[i + 1]);
        }
        return object(name, relationships, map);
    }

    private static String object(String name, String relationships, Map<String, String> attributes) {
        StringBuilder b = new StringBuilder("<" + name + "><ATTRIBUTES>");
        for (Map.Entry<String, String> a : attributes.entrySet()) {
            if (a.getValue() != null && !a.getValue().isEmpty()) {
                b.append('<').append(a.getKey()).append('>').append(escape(a.getValue())).append("</").append(a.getKey()).append('>');
            }
        }
        b.append("</ATTRIBUTES>");
        if (relationships != null) {
            b.append("<RELATIONSHIPS>").append(relationships).append("</RELATIONSHIPS>");
        }
        return b.append("</").append(name).append('>').toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String or(String value, String otherwise) {
        return value == null || value.isEmpty() ? otherwise : value;
    }

    private static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static byte[] png(int width, int height, String name) throws IOException {
        BufferedImage image = new BufferedImage(width > 0 ? Math.min(width, 1024) : 64, height > 0 ? Math.min(height, 1024) : 64,
                BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(String.valueOf(name).hashCode() & 0xffffff));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }
}
