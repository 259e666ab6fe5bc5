/*
 * Serves programme-guide events and video-on-demand products, catalogs and assets by reading text
 * tables under the configured EPG and VOD roots. Callers get the shared handler from getInstance,
 * and getItems routes each content reference to the get method whose name matches its target type.
 * The first getChannels call, or the first event lazyLoad, runs startLoading once; it passes this
 * handler to a GuideDumpTask on a pool. loadEpgTables opens the service table and hands each guide
 * day to a DayInitRunnable, while loadDayTables fills that day's index and event info slots. reset
 * sets the static cancelled flag, closes every open table and drops the shared handler.
 */
package com.lormeno.twintv.data2.handlers;

import android.app.ActivityManager;
import android.content.Context;
import android.net.Uri;
import android.text.format.Time;
import android.util.Log;

import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.core.LanguageUtils;
import com.lormeno.twintv.data.core.Settings2;
import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.ImageInfo;
import com.lormeno.twintv.data.entities.UserSession;
import com.lormeno.twintv.data2.async.ExpiringCache;
import com.lormeno.twintv.data2.contract.ContentProvider;
import com.lormeno.twintv.data2.model.ChannelMapGroup;
import com.lormeno.twintv.data2.model.ParentalControl;
import com.lormeno.twintv.data2.model.ProductCatalog;
import com.lormeno.twintv.data2.model.PurchaseType;
import com.lormeno.twintv.data2.model.reference.ContentReference;
import com.lormeno.twintv.ui.layout.DisplayUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Only the get methods reached through getItems take a ContentReference; renaming them changes
 * which target types resolve.
 */
public class GuideCompilerHandler implements ContentProvider {
    static GuideCompilerHandler instance;
    /**
     * Starts true and is cleared by getInstance. reset sets it again, and loadEpgTables stops
     * handing out day loads once it is set.
     */
    static boolean cancelled = true;
    static SimpleDateFormat dateFormat = new SimpleDateFormat();
    private static ExpiringCache productCache;
    private static TimeZone gmtZone = TimeZone.getTimeZone("GMT");
    /**
     * Byte prefix that buildEventKey places before the date and service key of every event key it
     * builds.
     */
    private static final byte[] eventsPrefixBytes;
    /**
     * Guide range in seconds since the epoch, both computed in the device time zone. epgEnd lies
     * epg.days days after epgStart.
     */
    private int epgStart, epgEnd;
    private String epgVersion;
    String epgRoot;
    private String vodRoot;
    /**
     * When configured, a yyyyMMdd date that formatEpgDate shifts by the day distance from today
     * instead of using the real date.
     */
    private String epgDateStub;
    GuideTable serviceTable = null;
    GuideTable extEventTable = null;
    /**
     * One slot per guide day, with index 0 being the epgStart day. A slot holds null until
     * loadDayTables stores that day's table.
     */
    ArrayList indexTables = null;
    ArrayList eventInfoTables = null;
    /**
     * Path of the file behind extEventTable, so lazyLoad reopens the table only when an event
     * belongs to a different day file.
     */
    String lastExtEventFile = null;
    /**
     * Set inside the synchronized startLoading before the task is started, so concurrent callers
     * start the loader only once.
     */
    private boolean epgRequested = false;
    /**
     * Set back to zero at the start of every loadEpgTables run.
     */
    int completedCount = 0;

    static {
        dateFormat.setTimeZone(gmtZone);
        eventsPrefixBytes = "zw:events?i=".getBytes();
    }

    // Loads the index and event info tables of one EPG day
    static void loadDayTables(GuideCompilerHandler handler, int startTime, int dayNbr) throws IOException {
        // The customer id is part of the event info file name, so each customer reads its own
        // event table.
        String customer = UserSession.getInstance().getCustomer().getCustomerId().toString();
        Calendar startDate = new GregorianCalendar();
        // startTime is in seconds; multiplying by 1000L keeps the product a long, where an int
        // multiplication would overflow.
        startDate.setTime(new Date(startTime * 1000L));
        // Moves forward dayNbr days, so dayNbr 0 reads the start day's files and dayNbr 1 reads
        // the next day's.
        startDate.add(Calendar.DAY_OF_YEAR, dayNbr);
        String date = handler.formatEpgDate(startDate);
        // The index table is read as shorts and keyed by date only. getChannels reads one row of
        // event numbers per channel row from it.
        GuideTable indexTable = openTable(handler.epgRoot + "epg/" + handler.getEpgVersion() + "/bin/" + "index_" + date + ".txt",
                TableKind.shorts, HeaderMode.no_header, "index_" + date + ".txt");
        GuideTable eventInfoTable = openTable(handler.epgRoot + "epg/" + handler.getEpgVersion() + "/bin/" + "eventinfo_" + date + "_"
                + customer + ".txt", TableKind.strings, HeaderMode.no_header, "eventinfo_" + date + "_" + customer);
        // set only replaces a slot, so loadEpgTables must already have filled both lists with
        // daysTotal nulls or this throws IndexOutOfBoundsException.
        handler.indexTables.set(dayNbr, indexTable);
        handler.eventInfoTables.set(dayNbr, eventInfoTable);
    }

    /**
     * Only reads configuration and computes the guide range; no tables are opened until
     * startLoading runs.
     */
    public GuideCompilerHandler() {
        this.epgVersion = null;
        this.epgRequested = false;
        // Each root is used as a plain string prefix, so a missing key leaves null and the file
        // paths begin with "null".
        this.epgRoot = Settings2.getConfigValue("iview.epg_root", null);
        this.vodRoot = Settings2.getConfigValue("iview.vod_root", null);
        this.epgDateStub = Settings2.getConfigValue("epg.date.stub", null);
        initEpgRange();
        this.epgRequested = false;
    }

    private synchronized void initEpgRange() {
        // move offset (start) to EPG retention range START
        int daysTotal = Integer.parseInt(Settings2.getConfigValue("epg.days", "2"));
        int offset = Integer.parseInt(Settings2.getConfigValue("epg.days.offset", "0"));
        // Passes the current time through getBoundaryTime with a zero offset, shifts it by
        // epg.days.offset days, and puts the end epg.days days later, all in the device time zone.
        epgStart = DateTimeUtilities.getBoundaryTime((int) (System.currentTimeMillis() / 1000), 0, TimeZone.getDefault());
        epgStart = DateTimeUtilities.getBoundaryTime(DateTimeUtilities.addDays(epgStart, offset, TimeZone.getDefault()), 0, TimeZone.getDefault());
        epgEnd = DateTimeUtilities.getBoundaryTime(DateTimeUtilities.addDays(epgStart, daysTotal, TimeZone.getDefault()), 0, TimeZone.getDefault());
    }

    /**
     * Synchronized with the flag check, so two threads racing into getChannels cannot both start a
     * GuideDumpTask.
     */
    private synchronized void startLoading() {
        if (this.epgRequested)
            return;
        this.epgRequested = true;
        new GuideDumpTask(this).executeOnPool(new String[0]);
    }

    /**
     * Returns null when no stream opens. A non-null typeName selects an OffsetTable and null
     * selects a StringTable.
     */
    static GuideTable openTable(String s, TableKind tf, HeaderMode hm, String typeName) throws IOException {
        String normalized = GuideCompilerHandler.normalizeUrl(s);
        GuideTable res = null;
        InputStream inputStream = LanguageUtils.openStream(normalized);
        if (inputStream != null) {
            try {
                res = (typeName != null ? (GuideTable) new OffsetTable(inputStream, tf, hm, typeName) : (GuideTable) new StringTable(inputStream, tf, hm));
            } finally {
                // The stream is closed as soon as the constructor returns, so a table can only
                // keep what it read while it was being built.
                inputStream.close();
            }
        }
        return res;
    }

    final synchronized void loadEpgTables() throws IOException {
        // default = 2
        int daysTotal = Integer.parseInt(Settings2.getConfigValue("epg.days", "2"));
        // A negative offset puts the start before today, and that choice decides the loading order
        // below.
        int offset = Integer.parseInt(Settings2.getConfigValue("epg.days.offset", "0"));

        final String customer = UserSession.getInstance().getCustomer().getCustomerId().toString();

        System.gc();
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ((ActivityManager) AndroidUtilities.getActivity().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(mi);
        // Both lists are given daysTotal null entries before any day load begins, so loadDayTables
        // can set any slot in any order.
        this.indexTables = new ArrayList(daysTotal);
        this.eventInfoTables = new ArrayList(daysTotal);

        for (int i = 0; i < daysTotal; i++) {
            this.indexTables.add(null);
            this.eventInfoTables.add(null);
        }

        // Built after the day lists exist, so whenever getChannels finds a non-null serviceTable
        // it also finds the lists to walk. Each row is one channel; columns 0, 1 and 2 hold the
        // three keys that getChannels matches.
        this.serviceTable = openTable(this.epgRoot + "epg/" + getEpgVersion() + "/bin/" + "service_" + customer + ".txt", TableKind.strings,
                HeaderMode.no_header, "service_" + customer + ".txt");

        // move offset (start) to EPG retention range START
        epgStart = DateTimeUtilities.getBoundaryTime((int) (System.currentTimeMillis() / 1000), 0, TimeZone.getDefault());
        epgStart = DateTimeUtilities.getBoundaryTime(DateTimeUtilities.addDays(epgStart, offset, TimeZone.getDefault()), 0, TimeZone.getDefault());
        // Day start at a six-hour boundary in GMT. getChannels uses the same value to name and
        // place each day's events.
        int epgStartGmt = DateTimeUtilities.getBoundaryTime(epgStart, 6 * 3600, gmtZone);
        epgEnd = DateTimeUtilities.getBoundaryTime(DateTimeUtilities.addDays(epgStart, daysTotal, TimeZone.getDefault()), 0, TimeZone.getDefault());

        // Order in which the days are loaded
        int[] order = new int[daysTotal];

        // With a positive offset every loaded day is in the future, so the days load in plain
        // order.
        if (offset > 0) {
            // no need to sort
            for (int i = 0; i < order.length; i++)
                order[i] = i;
        } else {
            // Otherwise loading starts at day -offset+1 and moves outward, first one day down,
            // then one day up. With offset 0 and 2 days the order is [1, 0]; with offset -1 and 4
            // days it is [2, 1, 3, 0].
            order[0] = -offset + 1;
            for (int i = 1, d = 1; i < order.length; d++) {
                if (-offset + 1 - d >= 0)
                    order[i++] = -offset + 1 - d;
                if (-offset + 1 + d < order.length)
                    order[i++] = -offset + 1 + d;
            }
        }

        // The counter and start time go to every DayInitRunnable, which receives the order array
        // and its own position i in it.
        this.completedCount = 0;
        final long start = System.currentTimeMillis();
        for (int i = 0; i < daysTotal; i++) {
            // Checked before each hand-off, so a reset during this loop stops the remaining days
            // from being queued.
            if (cancelled)
                break;
            AndroidUtilities.getExecutor().execute(
                    new DayInitRunnable(this, order, i, epgStartGmt, start, daysTotal));
        }
    }

    /**
     * Reads the "version" property of epg/version.txt on first use and caches it until reset
     * clears it.
     */
    final String getEpgVersion() {
        String epgVer = "";
        try {
            if (this.epgVersion == null) {
                InputStream stream = LanguageUtils.openStream(this.epgRoot + "epg/version.txt");
                try {
                    Properties props = new Properties();
                    props.load(stream);
                    this.epgVersion = props.getProperty("version");
                } finally {
                    if (stream != null)
                        stream.close();
                }
            }
            epgVer = this.epgVersion;
        } catch (Exception e) {
            // A missing stream fails at props.load and lands here. The version then stays "" and
            // is not read again, so paths use "epg//bin/".
            e.printStackTrace();
            this.epgVersion = "";
        }
        return epgVer;
    }

    /**
     * Returns the yyyyMMdd text of the given time, or the shifted stub date when a stub is
     * configured.
     */
    private String formatEpgDate(Calendar startTime) {
        String currentDate = DateTimeUtilities.formatDate((int) (startTime.getTime().getTime() / 1000), "yyyyMMdd");
        if (this.epgDateStub != null) {
            SimpleDateFormat simpledateformat = new SimpleDateFormat();
            simpledateformat.applyPattern("yyyyMMdd");
            try {
                Date d = simpledateformat.parse(this.epgDateStub);
                // Both times are taken to the same GMT six-hour boundary, so diff is a whole
                // number of days in seconds. A start one day after today gives 86400, and the stub
                // date moves forward one day.
                int today = DateTimeUtilities.getBoundaryTime((int) (System.currentTimeMillis() / 1000), 6 * 3600, gmtZone);
                int diff = DateTimeUtilities.getBoundaryTime((int) (startTime.getTime().getTime() / 1000), 6 * 3600, gmtZone) - today;
                d.setDate(d.getDate() + diff / 86400);
                currentDate = simpledateformat.format(d);
            } catch (ParseException e) {
                // On a stub that fails to parse, the real date computed above is returned.
                e.printStackTrace();
            }
        }
        return currentDate;
    }

    /**
     * Synchronized on the class, the same lock reset uses, so a new handler is never created while
     * the old one is being torn down.
     */
    public synchronized static GuideCompilerHandler getInstance() {
        if (cancelled)
            cancelled = false;
        if (instance == null) {
            instance = new GuideCompilerHandler();
        }
        return instance;
    }

    public static synchronized void reset() {
        // Set before the tables are closed, so a loadEpgTables loop still queuing days stops at
        // its next check.
        cancelled = true;
        if (instance != null) {
            // Locks the handler itself, the lock that loadEpgTables and the lazyLoad table swap
            // hold, so no table is closed while one of them is using it.
            synchronized (instance) {
                if (instance.eventInfoTables != null) {
                    for (Object table : (ArrayList<?>) instance.eventInfoTables)
                        if (table != null)
                            ((GuideTable) table).close();
                }
                if (instance.indexTables != null) {
                    for (Object table : (ArrayList<?>) instance.indexTables)
                        if (table != null)
                            ((GuideTable) table).close();
                }
                if (instance.serviceTable != null)
                    instance.serviceTable.close();
                if (instance.extEventTable != null)
                    instance.extEventTable.close();
                instance.epgVersion = null;
            }
        }
        // The next getInstance builds a new handler, which reads the configuration and guide range
        // afresh.
        instance = null;
    }

    /**
     * Returns null when reading fails with ServiceException or gives no content. Otherwise the
     * whole text goes to one TextTableParser.
     */
    public TextTableParser getResponse(String s, String debug) {
        String content = null;
        String normalized = normalizeUrl(s);
        try {
            content = LanguageUtils.readContent(normalized);
        } catch (ServiceException e) {
            e.printStackTrace();
            content = null;
        }
        TextTableParser res = null;
        if (content != null) {
            res = new TextTableParser(content);
        }
        return res;
    }

    private static String normalizeUrl(String s) {
        try {
            URL url = new URL(s);
            URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
            s = uri. toURL().toString();

        } catch (MalformedURLException e) {
            // A string that is not a valid URL is returned unchanged, and the stream open that
            // follows then decides what happens.
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return s;
    }

    @Override
    public List getItems(ContentReference contentref) {
        // For a target type of "channels" this builds "getchannels", which matches getChannels
        // because the comparison ignores case.
        final String methodName = "get" + contentref.getTarget().getType();

        try {
            // Dispatch to the get<Type> method of this handler
            Method[] possibleMethods = this.getClass().getDeclaredMethods();
            // getDeclaredMethods returns methods in no set order, and the first name match is
            // invoked with no check of its parameters.
            for (Method m : possibleMethods) {
                if (m.getName().equalsIgnoreCase(methodName)) {
                    // The invoked method's result is returned as is, so this can be null, as
                    // getChannels and getAssetCatalogs can return.
                    return (List) m.invoke(this, contentref);
                }
            }
            Log.e("TWINTV", "The following method [" + methodName + "] could not be resolved for: "
                    + contentref.toString() + " in GuideCompilerHandler");
        } catch (IllegalArgumentException e) {
            Log.e("TWINTV", "Something went wrong when trying to resolved contentreference: "
                    + contentref + " in GuideCompilerHandler");
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Log.e("TWINTV", "Something went wrong when trying to resolved contentreference: "
                    + contentref + " in GuideCompilerHandler");
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            Log.e("TWINTV", "Something went wrong when trying to resolved contentreference: "
                    + contentref + " in GuideCompilerHandler");
            if (e.getCause() != null) {
                e.getCause().printStackTrace();
            } else {
                e.printStackTrace();
            }
        }
        // Reached when no method name matches or the call fails, so callers then get an empty list
        // rather than null.
        return new ArrayList();
    }

    @Override
    public List getKeywordSuggestions(ContentReference keyword) {
        // Keyword suggestions are not supported
        return null;
    }

    public List getProducts(final ContentReference contentref) {
        // Locks the handler so that creating the cache and filling it happen for one request at a
        // time.
        synchronized (this) {
            List result = new ArrayList();
            if (contentref.getTarget().getId() != null) {
                if (productCache == null)
                    productCache = new ExpiringCache();
                String key = contentref.getTarget().getId();
                // Cached products stay valid for 3600000 ms, one hour. The same cached entry
                // serves requests both with and without a child id.
                if (productCache.containsValid(key)) {
                    // With no child id the product itself is returned; with one, its children are
                    // returned.
                    if (contentref.getTarget().getChildId() == null) {
                        result.add(productCache.get(key));
                    } else {
                        result.addAll(((ProductCatalog) productCache.get(key)).getChildren());
                    }
                } else {
                    // The file name joins the product id and customer id, e.g.
                    // vodproduct_<id>_<customer>.txt under the VOD root.
                    String fileName = this.vodRoot + "vod/" + "vodproduct_" + key + "_"
                            + UserSession.getInstance().getCustomer().getCustomerId() + ".txt";
                    TextTableParser content = getResponse(fileName, key);
                    if (content != null) {
                        ProductCatalog product = parseProduct(key, content);
                        productCache.put(key, product, 3600000);
                        if (product != null) {
                            if (contentref.getTarget().getChildId() == null) {
                                result.add(product);
                            } else {
                                result.addAll(product.getChildren());
                            }
                        }

                    }
                }
            }
            return result;
        }
    }

    /**
     * Does the same work as getProducts but without the cache, so every call reads the file again.
     */
    public List getAssets(ContentReference contentref) {
        List result = new ArrayList();
        if (contentref.getTarget().getId() != null) {
            String key = contentref.getTarget().getId();
            String fileName = this.vodRoot + "vod/" + "vodproduct_" + key + "_" + UserSession.getInstance().getCustomer().getCustomerId() + ".txt";
            TextTableParser content = getResponse(fileName, key);
            if (content != null) {
                ProductCatalog product = parseProduct(key, content);
                if (product != null) {
                    if (contentref.getTarget().getChildId() == null) {
                        result.add(product);
                    } else {
                        result.addAll(product.getChildren());
                    }
                }
            }
        }
        return result;
    }

    private ProductCatalog parseProduct(String key, TextTableParser content) {

        String[][] rows = content.rows;
        // Row 0 holds the product header: column 0 is the name, 1 the title, 2 the purchase type
        // ordinal and 5 the image.
        String name = rows[0][0];
        String title = rows[0][1];
        PurchaseType purchaseType;
        try {
            // Any failure, whether a non-numeric value or an ordinal outside the PurchaseType
            // values, falls back to PurchaseType.unknown.
            purchaseType = PurchaseType.values()[Integer.parseInt(rows[0][2])];
        } catch (Exception e) {
            e.printStackTrace();
            purchaseType = PurchaseType.unknown;
        }
        String image = rows[0][5];

        ProductCatalog product = new ProductCatalog(key, name, title, purchaseType);
        product.setImage(new ImageInfo(getImageBaseUrl(), Uri.encode(image, "utf-8"), -1, -1));
        // The parser's entity list becomes the product's children, which getProducts and getAssets
        // return when a child id is asked for.
        product.setChildren(content.toEntities());
        return product;
    }

    private String getImageBaseUrl() {
        // Produces <vodRoot>/vod/images/<tablet|phone>/images_<dpi>/, with the device form factor
        // and density choosing the folder.
        String dpi = DisplayUtils.getDpiName();
        String rootUrl = this.vodRoot + "/vod";
        String ht = DisplayUtils.isLargeScreen() ? "tablet" : "phone";
        return rootUrl + "/images/" + ht + "/images_" + dpi + "/";
    }

    public List getChannels(ContentReference contentref) {
        List result = null;
        // The first channel request starts the background loader. Until the service table is in
        // place, every channel falls to the not-available branch.
        if (!this.epgRequested)
            startLoading();
        if ("events".equals(contentref.getTarget().getChildType())) {


            String key = contentref.getTarget().getId();
            short chNbr = -1;
            if (serviceTable != null)
                for (short i = 0; i < serviceTable.getCount(); i++) {
                    String serviceUri = serviceTable.getString(i, 0);
                    String servDefLogChannel = serviceTable.getString(i, 1);

                    // A channel matches if the key equals column 2, column 0 (the service URI) or
                    // column 1 (the logical channel), and the first matching row wins.
                    if (serviceTable.getString(i, 2).equals(key) || serviceUri.equals(key) || servDefLogChannel.equals(key)) {
                        chNbr = i;
                        break;
                    }
                }
            if (chNbr >= 0) {
                result = new ArrayList();

                // Each pass works out the GMT day start and the file date for day dayNbr, the same
                // dates the day loader used to name its files.
                int epgStartGmt = DateTimeUtilities.getBoundaryTime(this.epgStart, 6 * 3600, gmtZone);
                for (int dayNbr = 0; dayNbr < this.indexTables.size(); dayNbr++) {
                    Calendar startDate = new GregorianCalendar();
                    startDate.setTimeZone(TimeZone.getTimeZone("GMT"));
                    startDate.setTime(new Date(epgStartGmt * 1000L));
                    startDate.add(GregorianCalendar.DAY_OF_YEAR, dayNbr);
                    int startDateInt = DateTimeUtilities.getBoundaryTime((int) (startDate.getTime().getTime() / 1000), 6 * 3600, gmtZone);

                    byte[] currentDate = formatEpgDate(startDate).getBytes();

                    GuideTable indexTable = (GuideTable) this.indexTables.get(dayNbr);
                    GuideTable eventInfoTable = (GuideTable) this.eventInfoTables.get(dayNbr);

                    // A day whose tables have not loaded yet gets one empty placeholder event
                    // lasting one day. The next day's first event later trims its end.
                    if (indexTable == null || eventInfoTable == null) {
                        Calendar endDate = new GregorianCalendar();
                        endDate.setTime(new Date(startDateInt * 1000L));
                        endDate.add(Calendar.DAY_OF_YEAR, 1);
                        int endDateInt = (int) (endDate.getTime().getTime() / 1000);

                        Time start = new Time();
                        start.set(startDateInt * 1000L);
                        Time end = new Time();
                        end.set(endDateInt * 1000L);
                        result.add(new Event("", "", start, end));
                        mergeAdjacentEvents(result);
                    } else {
                        // Even positions of the channel's short row are event numbers into that
                        // day's event info table; the values at odd positions are skipped.
                        short[] events = indexTable.getShorts(chNbr);

                        for (int j = 0; j < events.length; j = j + 2) {
                            result.add(eventInfoTable.getEvent(events[j], startDateInt, currentDate));
                            // Merging after every add keeps the list free of gaps and overlaps as
                            // it grows.
                            mergeAdjacentEvents(result);
                        }
                    }
                }
            } else {
                // Add "not available" element

                result = new ArrayList();
                // An unknown channel or a missing service table yields one event with null ids
                // covering the whole guide range.
                Time start = new Time();
                start.set(epgStart * 1000L);
                Time end = new Time();
                end.set(epgEnd * 1000L);
                result.add(new Event(null, null, start, end));
            }

            String eventId = contentref.getTarget().getChildId();
            // With a child id, only the matching event is returned. If none matches, the full list
            // is returned.
            if (chNbr >= 0 && eventId != null && eventId.length() > 0) {
                for (int i = 0; i < result.size(); i++) {
                    if (((Entity) result.get(i)).getUniqueId().equals(eventId)) {
                        Entity event = (Entity) result.get(i);
                        result = new ArrayList<Entity>();
                        result.add(event);
                        return result;
                    }
                }
            }
        } else if (contentref.getTarget().getChildType() == null) {
            // A channel itself (zw:channels/<id>), which the callers ask of the first provider: the operator export's.
            result = IViewHandler.getStaticChannels(contentref);
        }
        return result;
    }

    public List getAssetCatalogs(ContentReference contentref) {
        List result = null;
        if ("children".equals(contentref.getTarget().getChildType())) {
            String key = contentref.getTarget().getId();
            String fileName = this.vodRoot + "vod/" + "vodnode_" + key + "_" + UserSession.getInstance().getCustomer().getCustomerId() + ".txt";
            TextTableParser content = getResponse(fileName, key);
            if (content != null) {
                result = content.toEntities();
            }
        }
        return result;
    }

    /**
     * Expects to run after each add, since it only compares the last two entries.
     */
    private static void mergeAdjacentEvents(List events) {
        // Remove empty events (duration == 0 sec)
        if (events.size() == 1) {
            Event last = (Event) events.get(events.size() - 1);
            if (last.getDuration() <= 0) {
                events.remove(last);
            }
        }
        if (events.size() >= 2) {
            Event last = (Event) events.get(events.size() - 1);
            Event currentLast = (Event) events.get(events.size() - 2);
            // The previous event ends where the new one starts. A 10:00-11:00 event followed by
            // one at 10:30 ends at 10:30; one followed by an event at 10:00 has zero length and is
            // removed.
            currentLast.setEndTime(last.getStartTime());
            if (currentLast.getDuration() <= 0) {
                // The list is searched by identity rather than with remove(Object), so only this
                // exact instance goes, whatever equals says.
                Iterator iter = events.iterator();
                int i = 0;
                while (iter.hasNext()) {
                    if (((Entity) iter.next()) == currentLast) {
                        break;
                    } else {
                        i++;
                    }
                }
                events.remove(i);
            }
        }
    }

    @Override
    public void lazyLoad(Entity entity) {
        try {
            // An asset is filled from its voditem_<id>_<customer>.txt file, where row 0 holds the
            // item fields in fixed columns and column 11 is not read.
            if (entity instanceof Asset) {
                Asset asset = (Asset) entity;
                String uri = asset.getId();
                if (uri != null) {
                    String key = new ContentReference(uri).getTarget().getId();
                    String customer = UserSession.getInstance().getCustomer().getCustomerId().toString();
                    String fileName = this.vodRoot + "vod/" + "voditem_" + key + "_" + customer + ".txt";
                    TextTableParser content = getResponse(fileName, key);
                    if (content != null) {
                        String[][] rows = content.rows;
                        String assetId = rows[0][0];
                        int index = Integer.parseInt(rows[0][1]);
                        String productId = rows[0][2];
                        String details = rows[0][3];
                        String title = rows[0][4];
                        String subtitle = rows[0][5];
                        String type = rows[0][6];
                        int playable = Integer.parseInt(rows[0][7]);
                        String image = rows[0][8];
                        String media = rows[0][9];
                        String linkedProductsStr = rows[0][10];
                        String[] linkedProductIds = null;
                        if (linkedProductsStr.length() > 0) {
                            linkedProductIds = linkedProductsStr.split(";");
                        }
                        String category = rows[0][12].trim();
                        String rating = rows[0][13].trim();
                        String ageGroup = rows[0][14].trim();

                        if (media != null && media.startsWith("http") && this.epgRoot.startsWith("file")) {
                            // Local EPG root: use the locally stored stream file
                            List<String> segments = Uri.parse(media).getPathSegments();
                            media = "file:///sdcard/TwinTV/streams/" + segments.get(segments.size() - 2) + ".m4v";
                        }

                        asset.setKey(assetId);
                        String uid = asset.getUniqueId();
                        // Replaces the asset id with a zw:assets reference carrying the product id
                        // after '#', which extractImageKey later reads.
                        asset.setId(createAssetCr(uid, productId));
                        asset.update(type, null, null, details, 0, subtitle, media, index, linkedProductIds, image, null);
                        // The category chooses a group from the session types. A non-empty age
                        // group chooses that group's parental control entry, otherwise the group's
                        // default applies.
                        ChannelMapGroup group = (ChannelMapGroup) UserSession.getInstance().getTypes().get(category);

                        // The asset rating
                        if (group != null) {
                            if (ageGroup.length() > 0) {
                                asset.setAssetType((ParentalControl) group.getProperties().get(ageGroup));
                            } else {
                                asset.setAssetType(group.getParentalControl());
                            }
                        }
                    }
                }
                return;
            }

            if (entity instanceof Event) {
                Event event = (Event) entity;
                if (!this.epgRequested)
                    startLoading();

                String uri = event.getId();
                if (uri != null) {
                    ContentReference ref = new ContentReference(uri);
                    String custId = UserSession.getInstance().getCustomer().getCustomerId().toString();

                    // Parameter i holds an eight-character yyyyMMdd date followed by the event
                    // number, so a value of eight date digits plus 123 reads event 123 from that
                    // day's file.
                    String idx = (String) ref.getParameters().get("i");
                    String date = idx.substring(0, 8);
                    short eventNumberInt = Short.parseShort(idx.substring(8, idx.length()));

                    String fileName = this.epgRoot + "epg/" + getEpgVersion() + "/bin/" + "exteventinfo_" + date + "_" + custId + ".txt";

                    synchronized (this) {
                        // The extended table is kept between calls and reopened only when the
                        // event's day file differs from the last one, closing the old table first.
                        if (!(fileName.equals(this.lastExtEventFile) && this.extEventTable != null)) {
                            if (this.extEventTable != null) {
                                this.extEventTable.close();
                                this.extEventTable = null;
                            }
                            this.extEventTable = openTable(fileName, TableKind.strings, HeaderMode.no_header, "exteventinfo_" + date + "_" + custId);
                            this.lastExtEventFile = fileName;
                        }
                        if (this.extEventTable != null) {
                            String[] data = this.extEventTable.getStrings(eventNumberInt);
                            String title = data[0];
                            // Column 0 is passed as the title, together with columns 1, 2 and 4.
                            // Column 3 is not read.
                            event.update(data[1], title, data[2], data[4]);
                        }
                    }
                } // endof if(uri != null)

            } else if (entity instanceof ProductCatalog) {
                // Tested before Catalog, so a product takes this path even if it is also a
                // Catalog.
                ProductCatalog productCatalog = (ProductCatalog) entity;
                String uri = productCatalog.getId();
                if (uri != null) {
                    String key = new ContentReference(uri).getTarget().getId();
                    String fileName = this.vodRoot + "vod/" + "vodproduct_" + key + "_"
                            + UserSession.getInstance().getCustomer().getCustomerId() + ".txt";
                    TextTableParser content = getResponse(fileName, key);
                    if (content != null) {
                        String[][] rows = content.rows;
                        String title = rows[0][0];
                        String subtitle = rows[0][1];
                        PurchaseType purchaseType;
                        try {
                            purchaseType = PurchaseType.values()[Integer.parseInt(rows[0][2])];
                        } catch (Exception e) {
                            e.printStackTrace();
                            purchaseType = PurchaseType.unknown;
                        }
                        String image = rows[0][5];
                        productCatalog.update(title, subtitle, purchaseType);
                        productCatalog.setImage(new ImageInfo(getImageBaseUrl(), Uri.encode(image, "utf-8"), -1, -1));
                        productCatalog.setChildren(content.toEntities());
                    } else {
                        // This IOException is caught at the end of the method, so a missing file
                        // leaves the entity unchanged.
                        throw new IOException();
                    }
                } else {
                    return;
                }
            } else if (entity instanceof Catalog) {
                Catalog catalog = (Catalog) entity;
                String uri = catalog.getId();
                if (uri != null) {
                    String key = new ContentReference(uri).getTarget().getId();
                    String fileName = this.vodRoot + "vod/" + "vodnode_" + key + "_"
                            + UserSession.getInstance().getCustomer().getCustomerId() + ".txt";
                    TextTableParser content = getResponse(fileName, key);
                    if (content != null) {
                        String[][] rows = content.rows;
                        String title = rows[0][0];
                        int index = Integer.parseInt(rows[0][1]);
                        String image = rows[0][2];
                        String subtitle = rows[0][3];
                        boolean isSelected = Boolean.parseBoolean(rows[0][4]);

                        catalog.setTitleText(title);
                        catalog.setIndex(index);
                        // Image names of one character or fewer are ignored, so the catalog keeps
                        // whatever image it had.
                        if (image != null && image.length() > 1) {
                            catalog.setImage(new ImageInfo(getImageBaseUrl(), Uri.encode(image, "utf-8"), -1, -1));
                        }
                        catalog.setSubtitle(subtitle);
                        catalog.setSelected(isSelected);
                    } else {
                        throw new IOException();
                    }
                } else {
                    return;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * createAssetCr("u1", "p7") gives "zw:assets/u1?#p7".
     */
    public static String createAssetCr(String uniqueId, String productId) {
        return "zw:assets" + "/" + uniqueId + "?#" + productId;
    }

    /**
     * Builds the catalog form of that reference, with the node reference after '#'.
     */
    public static String createCatalogCr(String uniqueId, String nodeRef) {
        return "zw:assetcatalogs" + "/" + uniqueId + "?#" + nodeRef;
    }

    /**
     * Returns the part after the first '#' only when '#' is not the first character, and null
     * otherwise.
     */
    private static String extractImageKey(String uri) {
        String imageKey = null;
        int pos = uri.indexOf("#");
        String key = null;
        if (pos > 0)
            key = uri.substring(pos + 1);
        else
            key = null;

        // A key of length one or less, the empty string included, is returned as is. A longer key
        // returns its first ';'-separated token, so "a.png;b" gives "a.png".
        if (key == null || key.length() <= 1)
            imageKey = key;
        else {
            StringTokenizer tokens = new StringTokenizer(key, ";");
            if (tokens.countTokens() == 1)
                imageKey = tokens.nextToken();
            else {
                if (tokens.countTokens() > 0)
                    imageKey = tokens.nextToken();
                if (tokens.countTokens() > 0)
                    tokens.nextToken();
            }
        }
        return imageKey;
    }

    /**
     * Lays out prefix, date bytes, the decimal service key and '#', followed by cBuffer when
     * given. Date D, service 42 and cBuffer "x" give "zw:events?i=D42#x".
     */
    static byte[] buildEventKey(byte dateBuffer[], short serviceKey, byte cBuffer[]) {
        String val = Short.toString(serviceKey);
        int n = eventsPrefixBytes.length + dateBuffer.length + val.length() + 1;

        byte res[] = new byte[n + (cBuffer != null ? cBuffer.length : 0)];
        System.arraycopy(eventsPrefixBytes, 0, res, 0, eventsPrefixBytes.length);
        n = 0 + eventsPrefixBytes.length;

        System.arraycopy(dateBuffer, 0, res, n, dateBuffer.length);
        n += dateBuffer.length;

        // Copying val.length() bytes is enough because a short's decimal text is plain digits and
        // an optional minus, one byte each.
        System.arraycopy(val.getBytes(), 0, res, n, val.length());
        n += val.length();

        res[n++] = '#';

        if (cBuffer != null)
            System.arraycopy(cBuffer, 0, res, n, cBuffer.length);
        return res;
    }

    /**
     * Returns the whole buffer as a String. No whitespace is removed.
     */
    public static String trim(StringBuffer buf) {
        return buf.substring(0);
    }

    @Override
    public ImageInfo getImage(Entity entity) {
        ImageInfo imageInfo = null;
        if (entity instanceof Asset) {
            Asset asset = (Asset) entity;
            String rootUrl = this.vodRoot + "/vod";
            String dpi = DisplayUtils.getDpiName();
            String ht = DisplayUtils.isLargeScreen() ? "tablet" : "phone";
            // Uses the image key from the id's '#' part. With none, it looks the key up in column
            // 2 of the item file.
            String imageKey = extractImageKey(asset.getId());
            if (imageKey == null) {
                // Look the image up in the item file
                String key = asset.getUniqueId();
                String fileName = this.vodRoot + "vod/" + "voditem_" + key + "_" + UserSession.getInstance().getCustomer().getCustomerId() + ".txt";
                TextTableParser content = getResponse(fileName, key);
                if (content != null) {
                    imageKey = content.rows[0][2];
                }
            }

            imageInfo = imageKey != null ? new ImageInfo(rootUrl + "/images/" + ht + "/images_" + dpi + "/", imageKey, -1, -1) : null;
        } else if (entity instanceof Event) {
            Event se = (Event) entity;
            String rootUrl = this.epgRoot + "/epg";
            String dpi = DisplayUtils.getDpiName();
            String ht = DisplayUtils.isLargeScreen() ? "tablet" : "phone";
            String imageKey = se.getId() != null ? extractImageKey(se.getId()) : null;
            // Event image keys must be longer than one character, and a .png name is requested as
            // .jpg under the EPG image root.
            if (imageKey != null && imageKey.length() > 1) {
                if (imageKey.toLowerCase().endsWith(".png"))
                    imageKey = imageKey.substring(0, imageKey.length() - 4) + ".jpg";
                imageInfo = new ImageInfo(rootUrl + "/images/" + ht + "/images_" + dpi + "/", imageKey, -1, -1);
            }
        } else if (entity instanceof Catalog) {
            Catalog assetCatalog = (Catalog) entity;
            String rootUrl = this.vodRoot + "/vod";
            String dpi = DisplayUtils.getDpiName();
            String ht = DisplayUtils.isLargeScreen() ? "tablet" : "phone";
            String imageKey = extractImageKey(assetCatalog.getId());
            if (imageKey != null)
                imageInfo = new ImageInfo(rootUrl + "/images/" + ht + "/images_" + dpi + "/", imageKey, -1, -1);
        } else {
            // Any entity other than an asset, event or catalog throws RuntimeException.
            throw new RuntimeException();
        }
        return imageInfo;
    }
}
