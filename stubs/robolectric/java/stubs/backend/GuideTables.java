/*
 * A stand-in for the operator's EPG and VOD export, part of stubs.backend.BackendServer: it writes, per request, the
 * files that the app's GuideCompilerHandler reads under iview.epg_root and iview.vod_root, from the channels, live
 * events, catalogs, assets and products of operator.xml (so the events lie around the current time). Any customer
 * id in a file name gets the same files.
 * EPG (epg/<version>/bin/, read by OffsetTable): int row count, int column count, row count + 1 int offsets, then
 * the rows, every cell ending in '\n'; an index row holds pairs of shorts, the first of each pair a row of that
 * day's eventinfo table. A day starts at 06:00 GMT of the date in the file name.
 * VOD (vod/, read by TextTableParser): row count, column count, then one cell a line, the first cell of every row
 * after a '|', and a lone '|' at the end. Row 0 describes the product, node or item itself; the further rows are
 * its catalogs (column 4 "1") and assets (column 4 "0"). A catalog is selected where operator.xml's Catalog says
 * selected="true".
 */
package stubs.backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import static java.nio.charset.StandardCharsets.UTF_8;

final class GuideTables {

    /** A live event of operator.xml with its channel; times in ms. */
    static final class Event {
        final Element channel;
        final Element event;
        final long start;
        final long end;

        Event(Element channel, Element event, long start, long end) {
            this.channel = channel;
            this.event = event;
            this.start = start;
            this.end = end;
        }
    }

    private GuideTables() {
    }

    /** The definitions (top-level elements) with this tag. */
    static List<Element> definitions(Document d, String tag) {
        List<Element> elements = new ArrayList<>();
        for (Element e : BackendServer.list(d.getDocumentElement().getChildNodes())) {
            if (e.getTagName().equals(tag)) {
                elements.add(e);
            }
        }
        return elements;
    }

    /** The live events of every channel, channel by channel in document order, each channel's by start. */
    static List<Event> events(Document d) throws Exception {
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        List<Event> events = new ArrayList<>();
        for (Element channel : definitions(d, "Channel")) {
            List<Event> ofChannel = new ArrayList<>();
            for (Element ref : BackendServer.list(channel.getElementsByTagName("LiveEvent"))) {
                Element e = byX(d, ref.getAttribute("x"));
                ofChannel.add(new Event(channel, e, time.parse(e.getAttribute("start")).getTime(), time.parse(e.getAttribute("end")).getTime()));
            }
            ofChannel.sort(Comparator.comparingLong(e -> e.start));
            events.addAll(ofChannel);
        }
        return events;
    }

    private static Element byX(Document d, String x) {
        for (Element e : BackendServer.list(d.getDocumentElement().getChildNodes())) {
            if (e.getAttribute("x").equals(x)) {
                return e;
            }
        }
        return null;
    }

    /** The file at this path (below /guide/), or null when there is none. */
    static byte[] file(String path, Document d) throws Exception {
        if (path.equals("/guide/epg/version.txt")) {
            return ("version=" + BackendServer.VERSION).getBytes(UTF_8);
        }
        Matcher epg = Pattern.compile("/guide/epg/" + BackendServer.VERSION + "/bin/(service|index|eventinfo|exteventinfo)_(\\d{8})?.*\\.txt").matcher(path);
        Matcher vod = Pattern.compile("/guide/vod/(vodproduct|vodnode|voditem)_(.+)_[^_]*\\.txt").matcher(path);
        if (epg.matches()) {
            return epg(epg.group(1), epg.group(2), d);
        } else if (vod.matches()) {
            return vod(vod.group(1), vod.group(2), d);
        }
        return null;
    }

    private static byte[] epg(String kind, String date, Document d) throws Exception {
        List<Element> channels = definitions(d, "Channel");
        List<byte[]> rows = new ArrayList<>();
        if (kind.equals("service")) {
            // service URI, logical channel number, key (the channel's reference id)
            for (Element c : channels) {
                rows.add(cells(c.getAttribute("contentReference"), "" + (rows.size() + 1), c.getAttribute("id")));
            }
            return table(3, rows);
        } else if (date == null) {
            return null;
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        day.setTimeZone(TimeZone.getTimeZone("GMT"));
        long base = day.parse(date).getTime() + 6 * 3600000L;
        List<Event> events = new ArrayList<>();
        for (Event e : events(d)) {
            if (e.start >= base && e.start < base + 86400000L) {
                events.add(e);
            }
        }
        if (kind.equals("index")) {
            for (Element c : channels) {
                ByteArrayOutputStream row = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(row);
                for (int i = 0; i < events.size(); i++) {
                    if (events.get(i).channel == c) {
                        out.writeShort(i);
                        out.writeShort(0);
                    }
                }
                rows.add(row.toByteArray());
            }
            return table(2, rows);
        }
        for (Event e : events) {
            String title = e.event.getAttribute("name");
            String description = e.event.getAttribute("longDescription");
            // eventinfo, as Event shows it: title, start and duration (minutes), genre key, age rating, -, unique id,
            // flags (0x40: catch-up, on the programmes of a channel with catch-up), channel name, short description, image;
            // exteventinfo: title, synopsis, subtitle, -, genre
            rows.add(kind.equals("eventinfo")
                    ? cells(title, "" + (e.start - base) / 60000, "" + (e.end - e.start) / 60000, "", "0", "", e.event.getAttribute("id"),
                            e.channel.getAttribute("catchupTVEnabled").equals("true") ? "64" : "0", e.channel.getAttribute("title"), "", "")
                    : cells(title, description, "", "", ""));
        }
        return table(kind.equals("eventinfo") ? 11 : 5, rows);
    }

    private static byte[] cells(String... cells) {
        return (String.join("\n", cells) + "\n").getBytes(UTF_8);
    }

    private static byte[] table(int columns, List<byte[]> rows) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(rows.size());
        out.writeInt(columns);
        int offset = 0;
        out.writeInt(offset);
        for (byte[] row : rows) {
            out.writeInt(offset += row.length);
        }
        for (byte[] row : rows) {
            out.write(row);
        }
        return bytes.toByteArray();
    }

    private static byte[] vod(String kind, String key, Document d) {
        String tag = kind.equals("vodproduct") ? "Product" : kind.equals("vodnode") ? "Catalog" : "Asset";
        Element e = null;
        for (Element definition : definitions(d, tag)) {
            if (definition.getAttribute("id").equals(key)) {
                e = definition;
            }
        }
        if (e == null) {
            return null;
        }
        List<List<String>> rows = new ArrayList<>();
        String title = e.getAttribute("title");
        String image = e.getAttribute("image");
        if (tag.equals("Product")) {
            // title, subtitle (the app shows column 0 as the title), PurchaseType ordinal, -, -, image
            rows.add(Arrays.asList(title, e.getAttribute("longDescription"),
                    "" + Arrays.asList("transaction", "free", "subscription").indexOf(e.getAttribute("productKind")), "", "", image));
        } else if (tag.equals("Catalog")) {
            // title, index, image, subtitle, selected
            rows.add(Arrays.asList(title, "0", image, "", "" + Boolean.parseBoolean(e.getAttribute("selected"))));
        } else {
            // asset id, index, image, details, title, subtitle, type, playable, image, media, products, -, category,
            // rating, age group
            rows.add(Arrays.asList(key, "0", image, e.getAttribute("longDescription"), title, "", "", "1", image,
                    e.getAttribute("url"), BackendServer.owners(d, "Product", e.getAttribute("x")), "", "", "", ""));
        }
        for (Element ref : tag.equals("Asset") ? new ArrayList<Element>() : BackendServer.list(e.getElementsByTagName("Item"))) {
            Element item = byX(d, ref.getAttribute("x"));
            // title, index, image, id, 0 (asset) with its products, or 1 (catalog) with selected
            if (item.getTagName().equals("Asset")) {
                rows.add(Arrays.asList(item.getAttribute("title"), "" + rows.size(), item.getAttribute("image"), item.getAttribute("id"), "0",
                        BackendServer.owners(d, "Product", item.getAttribute("x"))));
            } else if (item.getTagName().equals("Catalog")) {
                rows.add(Arrays.asList(item.getAttribute("title"), "" + rows.size(), item.getAttribute("image"), item.getAttribute("id"), "1",
                        "" + Boolean.parseBoolean(item.getAttribute("selected"))));
            }
        }
        StringBuilder text = new StringBuilder(rows.size() + "\n" + rows.get(0).size() + "\n");
        for (List<String> row : rows) {
            text.append('|').append(String.join("\n", row).replace("/%/", "§")).append('\n');
        }
        return text.append('|').toString().getBytes(UTF_8);
    }
}
