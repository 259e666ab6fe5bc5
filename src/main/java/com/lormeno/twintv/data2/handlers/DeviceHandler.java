/*
 * Provides a single in-process handler that keeps device-local data (bookmarks, recent searches,
 * favourite channel lists, reminders and a demo account) in Java Properties files named after each
 * component in the activity's files directory. The constructor loads every component file into
 * memory. get and set read that cache, and each set rewrites the whole file for its component.
 * Lists of ids, such as service lists, bookmarks and reminders, are kept as single strings in
 * which each id is followed by "/%/". Reminders are loaded on a single-thread scheduler a few
 * seconds after creation and then turned into system alarms. Each later refresh sets the time of
 * the next one, and all access to the in-memory reminder list is guarded by one lock.
 */
package com.lormeno.twintv.data2.handlers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.Community;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.ImageInfo;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data2.contract.AccountManager;
import com.lormeno.twintv.data2.contract.BookmarkStore;
import com.lormeno.twintv.data2.contract.ContentProvider;
import com.lormeno.twintv.data2.contract.EntitlementResult;
import com.lormeno.twintv.data2.contract.KeyValueStore;
import com.lormeno.twintv.data2.contract.PinType;
import com.lormeno.twintv.data2.contract.PlaybackManager;
import com.lormeno.twintv.data2.contract.RecentSearchStore;
import com.lormeno.twintv.data2.contract.ReminderManager;
import com.lormeno.twintv.data2.contract.ServiceListManager;
import com.lormeno.twintv.data2.model.ChannelEvent;
import com.lormeno.twintv.data2.model.ContentItem;
import com.lormeno.twintv.data2.model.FeatureType;
import com.lormeno.twintv.data2.model.Recording;
import com.lormeno.twintv.data2.model.Reminder;
import com.lormeno.twintv.data2.model.ReminderState;
import com.lormeno.twintv.data2.model.reference.ContentReference;
import com.lormeno.twintv.data2.notifications.ContentChangedNotification;
import com.lormeno.twintv.data2.notifications.ItemNotification;
import com.lormeno.twintv.data2.notifications.Notification;
import com.lormeno.twintv.data2.notifications.NotificationCenter;
import com.lormeno.twintv.data2.notifications.NotificationItemKey;
import com.lormeno.twintv.data2.notifications.NotificationListener;
import com.lormeno.twintv.data2.notifications.NotificationType;
import com.lormeno.twintv.data2.services.TwinTVBroadcastReceiver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class DeviceHandler implements NotificationListener, BookmarkStore, AccountManager, PlaybackManager, ContentProvider, KeyValueStore, RecentSearchStore, ReminderManager, ServiceListManager {
    /**
     * Created lazily by getInstance and cleared by reset, so the next getInstance reloads every
     * store from disk.
     */
    private static DeviceHandler instance = null;


    //-----------
    //bookmarks#
    //-----------
    private final String BOOKMARK_MARKER = "bookmark.";
    /**
     * Key under which setBookmark keeps the ordered marker list, most recent first.
     */
    private final String BOOKMARKS = "bookmarks";
    /**
     * Component (file) name for bookmarks; it is one of the names loadStores reads.
     */
    private final String BOOKMARKSTORE = "nookmarks";
    /**
     * setBookmark trims after adding, so at most 99 markers stay: with 99 stored, a new one makes
     * 100 and the last is dropped.
     */
    private final int NOOKMARKS_SIZE = 100;

    //--------------
    //RecentSearches
    //--------------
    private final String RECENTSEARCHES = "recentSearches";

    /**
     * Maps each component name from loadStores to its loaded Properties. A component with no entry
     * gives a null store, so get and set fail on names that were never loaded.
     */
    private HashMap componentStores = new HashMap();

    //---------------------
    //service lists config#
    //---------------------
    private final String FAVORITECATALOG = "favoritecatalog";
    /**
     * Per-list keys are "favoritecatalog.<id>.title" and "favoritecatalog.<id>.items", the latter
     * holding channel unique ids each followed by "/%/".
     */
    private final String FAVORITECATALOG_MARKER = FAVORITECATALOG + ".";
    /**
     * Holds the ordered ids of all service lists; getChannelCatalogs returns lists in this order.
     */
    private final String FAVORITECATALOG_ITEMS_MARKER = FAVORITECATALOG_MARKER + "items";
    /**
     * Holds the unique id of the list chosen by setActiveServiceList.
     */
    private final String FAVORITECATALOG_ACTIVE = FAVORITECATALOG_MARKER + "active";

    /**
     * Component file that holds every favourite service list key.
     */
    private final String SERVICELISTSTORE = "serviceLists";

    /**
     * Component file that holds reminder keys written by add and read by listReminders.
     */
    private final String REMINDERS = "reminders";

    //---------------------------------
    //reminder event metadata list config
    //---------------------------------
    private final String REMINDERCATALOG = "remindercatalog";
    /**
     * Per-reminder keys are "remindercatalog.<id>" (event URI) plus ".beforeTime", ".afterTime"
     * and ".event" (serialized Event copy).
     */
    private final String REMINDERCATALOG_MARKER = REMINDERCATALOG + ".";
    /**
     * Holds the ids of stored reminders, each followed by "/%/".
     */
    private final String REMINDERCATALOG_LIST_MARKER = REMINDERCATALOG_MARKER + "list";

    /**
     * onNotification moves this between 1 and 2 on each channels change. listReminders fetches
     * events live only when it is 2 and otherwise uses the stored copies.
     */
    private int contentChangeCount = 0;

    /**
     * Null until login() runs; getHousehold returns whatever the last login built.
     */
    private ContentItem household = null;

    /**
     * Lazily filled cache of recent queries, newest first; null means not loaded yet.
     */
    private List recentSearches = null;

    //----------------------
    //for reminder functions
    //----------------------
    private List reminders;
    /**
     * Guards the reminders list and the reminder scheduling fields. It is reentrant per thread, so
     * refreshReminders can call remove while holding it.
     */
    private Object lock = new Object();
    /**
     * Pending delayed reload of reminders; onNotification cancels and replaces it.
     */
    private ScheduledFuture startupFuture;
    /**
     * Created only when reminders are licensed, so it stays null otherwise.
     */
    ScheduledExecutorService scheduler;
    /**
     * Next scheduled refresh; scheduleNextUpdate cancels it before setting a new one.
     */
    ScheduledFuture reminderTimeoutFuture;
    com.lormeno.twintv.ui2.dialog.MessageDialog uiCallback = null;
    Timer timer = null;

    Comparator reminderComparator = new ProgramOrderComparator(this); // sort programs chronologically
    /**
     * Scheduled five seconds after start-up and again on every second channels change.
     */
    Runnable loadRemindersTask = new ReminderLoadTask(this);
    /**
     * Scheduled by scheduleNextUpdate for the moment the next reminder changes state.
     */
    Runnable updateRemindersTask = new DeviceRefreshTask(this);

    /**
     * Needs AndroidUtilities.getActivity() to be available, because loadStores resolves the files
     * directory through it.
     */
    private DeviceHandler() {
        // singleton:
        loadStores();
    }

    /**
     * Synchronized so that concurrent first calls build only one handler and run the reminder
     * initialisation once.
     */
    public synchronized static DeviceHandler getInstance() {
        if (instance == null) {
            instance = new DeviceHandler();
            // started once instance is set: the licensing handler asked for may be this one
            instance.initReminderMgmtInterface(); // initialize reminder management and load reminders from device storage
        }
        return instance;
    }

    /**
     * Stops the reminder scheduler and the notification listener before dropping the instance, so
     * an old scheduler does not keep firing after a new instance is created.
     */
    public synchronized static void reset() {
        if (instance != null) {
            instance.reminderMgmtInterfaceShutdown();
        }
        instance = null;
    }

    /**
     * Reads only the in-memory cache and returns null when the key is absent. An unknown component
     * has no store and fails here.
     */
    @Override
    public String get(String component, String key) {
        Properties store = (Properties)componentStores.get(component);
        String value = store.getProperty(key, null);
        return value;
    }

    /**
     * A null value removes the key. The whole component is then written out, replacing its file.
     * On an IOException the change stays in memory but not on disk.
     */
    @Override
    public void set(String component, String key, String value) {
        // look up store
        Properties store = (Properties)componentStores.get(component);

        // create output stream and write changes
        FileOutputStream fos = null;
        try {
            if (value != null) {
                store.setProperty(key, value);
            } else {
                store.remove(key);
            }
            // The file name is the component name itself, the same path loadStores read from.
            fos = new FileOutputStream(AndroidUtilities.getActivity().getFilesDir().getAbsolutePath() + "/" + component);
            store.store(fos, null);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stores any Serializable as Base64 text of its Java serialization. listReminders reverses
     * this for the ".event" key, so both sides must use the same class. A null value removes the
     * key, as in the String variant.
     */
    public void set(String component, String key, Serializable s) {
        final String TAG = "PersistentStorageInterface.set ";
        String msg = TAG + "component: " + component + " key: " + key + " value: " + s;

        // look up store
        Properties store = (Properties)componentStores.get(component);

        // create output stream and write changes
        FileOutputStream fos = null;
        try {
            String encoded;
            if (s != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(baos);
                oos.writeObject(s);
                oos.close();
                // Base64.DEFAULT inserts line breaks. Properties.store escapes them and load
                // restores them, so the text round-trips.
                encoded = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
                store.setProperty(key, encoded);
            } else {
                store.remove(key);
            }
            fos = new FileOutputStream(AndroidUtilities.getActivity().getFilesDir().getAbsolutePath() + "/" + component);
            store.store(fos, null);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs once per instance. A missing file is created first, so a first run loads an empty
     * Properties instead of failing. A component whose file cannot be read gets no map entry.
     */
    private void loadStores() {
        // Only these seven names can be used with get and set.
        String[] componentNames = {RECENTSEARCHES, SERVICELISTSTORE, "logging", BOOKMARKSTORE, "remoteControl", REMINDERS, "messages"};
        for (String name : componentNames) {
            FileInputStream fis = null;
            File file = new File(AndroidUtilities.getActivity().getFilesDir().getAbsolutePath() + "/" + name);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    Log.e("TWINTV", "file cannot be created: " + file.getAbsolutePath());
                    e.printStackTrace();
                }
            }
            try {
                fis = new FileInputStream(file);
                Properties loaded = new Properties();
                loaded.load(fis);
                componentStores.put(name, loaded);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }

    }

    /**
     * Chooses the getter by name at run time. A reference whose target type is "channelcatalogs"
     * calls getChannelCatalogs, and "reminders" calls getReminders. A match whose parameter is not
     * a ContentReference throws IllegalArgumentException. Any exception inside the getter arrives
     * as InvocationTargetException. Every failure is logged and ends in an empty list.
     */
    @Override
    public List getItems(ContentReference contentReference) {
        /**
         * bases itself on naming convention:
         * the first level of the content reference names the getter that is called
         */
        try {
            // getDeclaredMethods includes private methods, and the case-insensitive compare means
            // the type's casing does not matter.
            Method[] methods = getClass().getDeclaredMethods();
            for (Method method : methods) {
                if (method.getName().equalsIgnoreCase("get" + contentReference.getTarget().getType())) {
                    return (List) method.invoke(this, new Object[]{contentReference});
                }
            }
            Log.e("TWINTV", "The following method [" + "get" + contentReference.getTarget().getType() + "] could not be resolved for: " + contentReference.toString() + " in DeviceHandler");
        } catch (IllegalArgumentException e) {
            Log.e("TWINTV", "Something went wrong when trying to resolved contentreference: " + contentReference + " in DeviceHandler");
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Log.e("TWINTV", "Something went wrong when trying to resolved contentreference: " + contentReference + " in DeviceHandler");
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            Log.e("TWINTV", "Something went wrong when trying to resolved contentreference: " + contentReference + " in DeviceHandler");
            // The getter's own exception is the cause, so its trace is printed instead of the
            // reflection wrapper.
            if (e != null && e.getCause() != null) {
                e.getCause().printStackTrace();
            } else {
                e.printStackTrace();
            }
        }
        // Reached when no name matched or a call failed, so callers never get null from this path.
        return new ArrayList();
    }

    @Override
    public List getKeywordSuggestions(ContentReference contentReference) {
        // Returns null, not an empty list.
        return null;
    }

    @Override
    public void lazyLoad(Entity entity) {
    }

    /**
     * Handles three reference shapes. An id with a child type returns that list's channels. An id
     * alone returns the one list. No id returns every stored list, which is allowed only when the
     * "type" parameter is absent or "subscriber". Any other type throws IllegalArgumentException,
     * which getItems turns into a logged empty result.
     */
    public List getChannelCatalogs(ContentReference contentReference) {
        final String TAG = "DeviceHandler.getServiceLists: ";
        String msg = TAG + contentReference.toString();

        List resultList = new ArrayList();
        if (get(SERVICELISTSTORE, FAVORITECATALOG_ITEMS_MARKER) != null) { //->if no favoritecatalogs we should not query channels

            // Channels come from the first content interface registered for "zw:channels". Each
            // entry is cast to Channel, so a non-Channel entry throws ClassCastException.
            List chanelList = HandlerRegistry.getInstance().getContentInterfaces(new ContentReference("zw:channels"))[0].getItems(new ContentReference("zw:channels"));
            List channels = new ArrayList(chanelList.size());
            for (Object ch : chanelList) {
                channels.add((Channel) ch);
            }

            String servicelistId;
            if (contentReference.getTarget().getId() != null) { //-> catalogs/[uiid]
                servicelistId = contentReference.getTarget().getId();
                Catalog catalog = buildServiceList(servicelistId, channels);
                if (contentReference.getTarget().getChildType() != null && catalog != null) { //-> catalogs/[uiid]/channels|events
                    resultList = catalog.loadChildren();
                } else if (catalog != null) { //-> catalogs/[uiid]
                    resultList.add(catalog); //we add the req. SL to be returned
                }
            } else if (!(contentReference.getParameters().get("type") == null || "subscriber".equals(contentReference.getParameters().get("type")))){
                //type != subscriber&& type != null -> problem
                throw new IllegalArgumentException("ContentReference: [" + contentReference.toString() + "] cannot be resolved in: DeviceHandler.getServiceLists");
            } else { //-> catalogs
                // String.split drops trailing empty parts, so "a/%/b/%/" yields ["a", "b"].
                String[] tempIds = get(SERVICELISTSTORE, FAVORITECATALOG_ITEMS_MARKER).split("/%/");
                for (int i = 0; i < tempIds.length; i++) {
                    servicelistId = tempIds[i];
                    // Ids left in the index without an ".items" key are skipped rather than
                    // failing.
                    if (get(SERVICELISTSTORE, FAVORITECATALOG_MARKER + servicelistId + ".items") != null) {
                        Catalog catalog = buildServiceList(servicelistId, channels);
                        if (catalog != null) {
                            resultList.add(catalog); //we add all the SL that we can construct back to be returned
                        }
                    }
                }
            }

            // Applied to every successful shape, so the request's parameters also shape
            // single-list results.
            resultList = HandlerUtilities.postProcess(contentReference.getParameters(), resultList);
        }

        return resultList;
    }

    /**
     * Returns null unless both the title and items keys exist. Channels are matched by unique id
     * in stored order; each id scans the whole channel list. Ids with no matching channel are
     * dropped and the shorter list is written back, so a read can change the store. Stored
     * "c1/%/c2/%/c3/%/" with c2 gone becomes "c1/%/c3/%/".
     */
    private Catalog buildServiceList(String servicelistId, List allChannels) {
        Catalog catalog;
        if (get(SERVICELISTSTORE, FAVORITECATALOG_MARKER + servicelistId + ".title") != null &&
                get(SERVICELISTSTORE, FAVORITECATALOG_MARKER + servicelistId + ".items") != null) { //valid servicelist?
            String title = get(SERVICELISTSTORE, FAVORITECATALOG_MARKER + servicelistId + ".title");
            String[] tempItemids = get(SERVICELISTSTORE, FAVORITECATALOG_MARKER + servicelistId + ".items").split("/%/");
            List childList = new ArrayList(tempItemids.length);
            //start building service list
            for (String tempItemId : tempItemids) {
                for (Object allChannel : allChannels) {
                    if (((Channel) allChannel).getUniqueId().equals(tempItemId)) {
                        childList.add((Channel) allChannel);
                        break;
                    }
                }
            }
            if (childList.size() != tempItemids.length) { // some channel is not present anymore
                // we will restore the servicelist
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < childList.size(); i++) {
                    Entity entity = (Entity) childList.get(i);
                    sb.append(entity.getUniqueId() + "/%/");
                }
                set(SERVICELISTSTORE, FAVORITECATALOG_MARKER + servicelistId + ".items", sb.toString());
            }
            // Uses the same id format as createServiceList, so the catalog's own reference
            // resolves back to getChannelCatalogs with an id and a child type.
            catalog = new Catalog(servicelistId, title, "ChannelCatalog");
            catalog.setId("zw:channelcatalogs/" + servicelistId + "/channels?type=subscriber");
            catalog.setChildren(childList);
        } else {
            Log.w("TWINTV", "No servicelist for id: [" + servicelistId + "] in DeviceHandler");
            catalog = null;
        }
        return catalog;
    }

    /**
     * Runs under the lock. An id returns that single reminder when found; otherwise the request
     * falls through to the "time" filter. Without a "time" value containing "TO" the result is
     * empty.
     */
    public List getReminders(ContentReference contentReference) {
    	synchronized(lock) {
            List resultList = new ArrayList();
            //based on the requested counter

            String reminderId = contentReference.getTarget().getId();
            if (reminderId != null) { // -> single reminder lookup
                int i = 0;
                while (reminders != null && i < reminders.size()) {
                    if (((Reminder) reminders.get(i)).getUniqueId().equals(reminderId)) {
                        resultList.add(reminders.get(i));
                        return resultList;
                    }
                    i++;
                }
            }

            String dateRange = (String)contentReference.getParameters().get("time");
            // Expects "[A TO B]" with A and B as yyyyMMdd. '[' or ']' includes that day; '{' or
            // '}' excludes it. Any other end character counts as excluded, but it is still
            // stripped.
            if (dateRange != null && dateRange.length() > 0 && dateRange.contains("TO")) {
                // -> date range filter
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
                int firstDay = 0; // 0 not included, 1 included
                if (dateRange.charAt(0) == '[') {
                    firstDay = 1;
                } else if (dateRange.charAt(0) == '{') {
                    firstDay = 0;
                }
                int lastDay = 0; // 0 not included, 1 included
                if (dateRange.charAt(dateRange.length() -1) == ']') {
                    lastDay = 1;
                } else if (dateRange.charAt(dateRange.length() -1) == '}') {
                    lastDay = 0;
                }

                // The first and last characters are dropped whatever they are, leaving "A TO B"
                // for the split.
                dateRange = dateRange.substring(1, dateRange.length() - 1);
                String[] dateStrings = dateRange.split(" TO ");
                long startTimeInMillis = -1;
                long endTimeInMillis = 0;
                if (dateStrings.length == 2) {
                    try {
                        final long oneDayInMillis = 24*3600*1000;
                        // Midnight is taken in the device's default time zone. "[A TO B]" gives A
                        // 00:00 up to B 00:00 plus one day. "{A TO B}" gives the day after A up to
                        // B 00:00.
                        startTimeInMillis = sdf.parse(dateStrings[0] + " 00:00:00").getTime();
                        if (firstDay == 0) { // not included
                            startTimeInMillis = startTimeInMillis + oneDayInMillis;
                        }
                        endTimeInMillis = sdf.parse(dateStrings[1] + " 00:00:00").getTime();
                        if (lastDay == 1) {
                            endTimeInMillis = endTimeInMillis + oneDayInMillis;
                        }
                    } catch (ParseException e) {
                        // A parse failure, or a split that is not in two parts, makes the test
                        // below fail, so every planned reminder is returned instead of an error.
                        endTimeInMillis = -1;
                    }
                }
                if (startTimeInMillis > 0 && endTimeInMillis > 0) {
                    int i = 0;
                    while (reminders != null && i < reminders.size()) {
                        // Program start times are in seconds; the widening 1000L multiply turns
                        // them into milliseconds before comparing.
                        long eventStartTime = ((Reminder) reminders.get(i)).getProgram().getStartTime()*1000L;
                        // The interval is half-open: a reminder starting exactly at the end bound
                        // is excluded.
                        if (eventStartTime >= startTimeInMillis && eventStartTime < endTimeInMillis) {
                            if (((Reminder) reminders.get(i)).getState() == ReminderState.planned) {
                            	resultList.add(reminders.get(i));
                        	}
                        }
                        i++;
                    }
                } else {
                    int i = 0;
                    while (reminders != null && i < reminders.size()) { 
                    	if (((Reminder) reminders.get(i)).getState() == ReminderState.planned) {
                    		resultList.add(reminders.get(i));
                    	}
                        i++;
                    }
                }
            }
            return resultList;
    	}
    }

    /**
     * Writes title, items and the index as three separate file writes and returns the list in
     * memory. The channel list is copied into the catalog, and each id in the items string is
     * followed by "/%/".
     */
    @Override
    public Catalog createServiceList(String title, List channels) {
        String id = UUID.randomUUID().toString();
        Catalog list = new Catalog(id, title, "ChannelCatalog");
        list.setId("zw:channelcatalogs/" + id + "/channels?type=subscriber");
        // Copied so later changes to the caller's list do not change the catalog's children.
        list.setChildren(new ArrayList(channels));

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < channels.size(); i++) {
            sb.append(((Channel) channels.get(i)).getUniqueId() + "/%/");
        }
        set(SERVICELISTSTORE, FAVORITECATALOG_MARKER + list.getUniqueId() + ".title", list.getTitle());
        set(SERVICELISTSTORE, FAVORITECATALOG_MARKER + list.getUniqueId() + ".items", sb.toString());

        //store available servicelists
        String tempTotal = get(SERVICELISTSTORE, FAVORITECATALOG_ITEMS_MARKER);
        // The first list ever created starts a fresh index.
        if (tempTotal == null) {
            tempTotal = "";
        }
        set(SERVICELISTSTORE, FAVORITECATALOG_ITEMS_MARKER, tempTotal + list.getUniqueId() + "/%/");

        return list;
    }

    /**
     * The title is written before the empty check, so an empty catalog still gets its new title
     * saved before the IllegalStateException. The index is left unchanged.
     */
    @Override
    public void updateServiceList(Catalog list) {
        set(SERVICELISTSTORE, FAVORITECATALOG_MARKER + list.getUniqueId() + ".title", list.getTitle());
        StringBuilder sb = new StringBuilder();
        if (list.loadChildren().size() > 0) {
            for (int i = 0; i < list.loadChildren().size(); i++) {
                sb.append(((Entity) list.loadChildren().get(i)).getUniqueId() + "/%/");
            }
        } else {
            throw new IllegalStateException("This should not happen");
        }
        set(SERVICELISTSTORE, FAVORITECATALOG_MARKER + list.getUniqueId() + ".items", sb.toString());
    }

    /**
     * Removes the title and items keys and rebuilds the index without this id. It expects the
     * index key to exist, and the active-list key is left as it is.
     */
    @Override
    public void deleteServiceList(Catalog list) {
        set(SERVICELISTSTORE, FAVORITECATALOG_MARKER + list.getUniqueId() + ".title", null);
        set(SERVICELISTSTORE, FAVORITECATALOG_MARKER + list.getUniqueId() + ".items", null);

        List newList = new ArrayList(Arrays.asList(get(SERVICELISTSTORE, FAVORITECATALOG_ITEMS_MARKER).split("/%/")));
        // ArrayList.remove(Object) drops only the first occurrence of the id.
        newList.remove(list.getUniqueId());
        StringBuilder sb = new StringBuilder();
        for (Object id : newList) {
            sb.append((String) id + "/%/");
        }
        set(SERVICELISTSTORE, FAVORITECATALOG_ITEMS_MARKER, sb.toString());
    }

    /**
     * Expects a catalog whose children are the service lists. The index is rebuilt from them, so
     * ids not among the children leave the index while their keys stay stored.
     */
    @Override
    public void updateServiceListsOrder(Catalog list) {
        StringBuilder sb = new StringBuilder();
        for (Object child : list.loadChildren()) {
            sb.append(((Entity) child).getUniqueId() + "/%/");
        }
        set(SERVICELISTSTORE, FAVORITECATALOG_ITEMS_MARKER, sb.toString());
    }

    @Override
    public String getActiveServiceList() {
        return get(SERVICELISTSTORE, FAVORITECATALOG_ACTIVE);
    }

    @Override
    public void setActiveServiceList(Catalog list) {
        set(SERVICELISTSTORE, FAVORITECATALOG_ACTIVE, list.getUniqueId());
    }

    /**
     * Acts only on Assets and Recordings and goes through the first persistent storage handler. A
     * positive time moves the item's marker to the front and stores the seconds. Zero or less
     * deletes both the marker and its value.
     */
    @Override
    public void setBookmark(Entity entity, int timeInSeconds) {
        if (entity instanceof Asset || entity instanceof Recording) {
            //1.get current bookmarks
            KeyValueStore store = HandlerRegistry.getInstance().getPersistentStorageHandlers()[0]; //nookmarks store
            String tempItems = store.get(BOOKMARKSTORE, BOOKMARKS);
            List list;
            if (tempItems == null) {
                list = new ArrayList();
            } else {
                list = new ArrayList(Arrays.asList(tempItems.split("/%/")));
            }
            String newMarker = BOOKMARK_MARKER + entity.getUniqueId();
            // Removing first means a repeated bookmark is moved, not duplicated.
            if (list.contains(newMarker)) { // remove old reference
                list.remove(newMarker);
            }
            if (timeInSeconds > 0) {
                // add most recent to first position:
                list.add(0, newMarker);
                store.set(BOOKMARKSTORE, newMarker, Integer.toString(timeInSeconds));
            } else {
                store.set(BOOKMARKSTORE, newMarker, null);
            }
            //remove last item from list if bookmarks is full
            if (list.size() >= NOOKMARKS_SIZE && timeInSeconds > 0) {
                store.set(BOOKMARKSTORE, (String) list.get(list.size() - 1), null);
                list.remove(list.size() - 1);
            }

            //update bookmarks
            StringBuilder sb = new StringBuilder((newMarker.length() + 3) * list.size());
            for (Object item : list) {
                sb.append((String) item + "/%/");
            }
            store.set(BOOKMARKSTORE, BOOKMARKS, sb.toString());
        }
    }

    /**
     * Returns -1 when no bookmark is stored or the stored text is not an integer.
     */
    @Override
    public int getBookmark(Entity entity) {
        KeyValueStore store = HandlerRegistry.getInstance().getPersistentStorageHandlers()[0]; //nookmarks store
        String tempItem = store.get(BOOKMARKSTORE, BOOKMARK_MARKER + entity.getUniqueId());
        int position = -1;
        if (tempItem != null) {
            try {
                position = Integer.parseInt(tempItem);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return position;
    }

    /**
     * Every object is entitled except the fSearch and fRemoteControl features; non-FeatureType
     * objects also get ok. fReminders therefore yields ok, which initReminderMgmtInterface depends
     * on when this handler answers the licensing query.
     */
    @Override
    public EntitlementResult isEntitled(Object object) {
        EntitlementResult retVal = EntitlementResult.ok;

        if (object instanceof FeatureType) {
            FeatureType featureType = (FeatureType) object;
            if (featureType == FeatureType.none) {
                retVal = EntitlementResult.ok;
            }

            //restrict fsearch
            if (featureType == FeatureType.fSearch) {
                retVal = EntitlementResult.noLicense;
            }

            //restrict fRemoteControl
            if (featureType == FeatureType.fRemoteControl) {
                retVal = EntitlementResult.noLicense;
            }
        }
        return retVal;
    }

    @Override
    public void startPlayback(Entity entity) {

    }

    @Override
    public void stopPlayback(Entity entity) {

    }

    @Override
    public ContentItem getHousehold() {
        return household;
    }

    /**
     * Builds a new demo household with random ids and one community on each call, replacing any
     * earlier one. No credentials are checked.
     */
    @Override
    public ContentItem login() {
        //create dummy object here
        String id = UUID.randomUUID().toString();
        household = new ContentItem(id, "Demo", "Demo", "Demo", "1234", false, null, 0);
        String comId = UUID.randomUUID().toString();
        Community community = new Community(comId, "HH_Demo", "eng", "+00 00 000 000");
        List communityList = new ArrayList();
        communityList.add(community);
        household.setChildren(communityList);

        return household;
    }

    @Override
    public ContentItem login(String userId, String password) {
        // Credential login always returns null here.
        return null;
    }

    @Override
    public void logout() {

    }

    @Override
    public void resetAccount() {


    }

    @Override
    public void updateHousehold(ContentItem household) {

    }

    /**
     * Only the master PIN is reported as supported.
     */
    @Override
    public boolean isSupported(PinType type) {
        if (type == PinType.MASTERPIN) {
            return true;
        }
        return false;
    }

    /**
     * Matches a stored query case-insensitively and uses the first match only. The query is
     * reinserted at the front with the caller's casing, then every index key is rewritten in every
     * persistent storage handler. With ["news", "Sport"], adding "sport" gives ["sport", "news"].
     */
    @Override
    public void addRecentSearch(String query) {
        loadRecentSearches();
        List items =  recentSearches;
        int indexOfString = -1;
        for (int i = 0; i < items.size(); i++) {
            String item = (String)items.get(i);
            if(item.equalsIgnoreCase(query)) {
                indexOfString = i;
                break;
            }
        }

        if (indexOfString >= 0) {
            recentSearches.remove(indexOfString);
        }

        // When the list already holds 20 entries, the oldest one is dropped to make room. A
        // repeated one is moved, because it was removed first.
        recentSearches.add(0, query);
        if (recentSearches.size() > 20) {
            recentSearches.remove(recentSearches.size() - 1);
        }
        
        if (recentSearches != null && recentSearches.size() > 0) {
            for (int index = 0; index < recentSearches.size(); index++) {
                for (KeyValueStore keyValueStore : HandlerRegistry.getInstance().getPersistentStorageHandlers()) {
                    // Keys are "recentSearch0" upward in list order, so index 0 is always the
                    // newest.
                    keyValueStore.set(RECENTSEARCHES, "recentSearch" + index, (String)recentSearches.get(index));
                }
            }
        }
    }

    @Override
    public List getRecentSearches() {
        loadRecentSearches();
        return recentSearches;
    }

    /**
     * Loads only once per cached list. For each index it takes the first non-null value across
     * storage handlers, and it stops at the first missing index, so a gap ends the list.
     */
    private void loadRecentSearches() {
        if (recentSearches == null) {
            recentSearches = new ArrayList(20);

            for (int index = 0; index < 20; index++) {
                String recentSearch = null;
                for (KeyValueStore keyValueStore : HandlerRegistry.getInstance().getPersistentStorageHandlers()) {
                    if (recentSearch != null) {
                        break;
                    }
                    recentSearch = keyValueStore.get(RECENTSEARCHES, "recentSearch"+index);
                }

                if (recentSearch != null) {
                    recentSearches.add(recentSearch);
                } else {
                    break;
                }
            }
        }
    }

    @Override
    public void clearRecentSearches() {
        // The cache is loaded first, so stored keys are always cleared. The next read then
        // reloads from storage.
        loadRecentSearches();
        if (recentSearches != null) {
            recentSearches = null;
            // All 20 possible keys are cleared in every handler, covering any index the list could
            // have used.
            for (int index = 0; index < 20; index++) {
                for (KeyValueStore keyValueStore : HandlerRegistry.getInstance().getPersistentStorageHandlers()) {
                    keyValueStore.set(RECENTSEARCHES, "recentSearch" + index, null);
                }
            }
        }
    }

    @Override
    public ImageInfo getImage(Entity entity) {
        // No image is provided, so callers get null.
        return null;
    }

    //============================================================ 
    // REMINDERS MANAGEMENT 
    //============================================================ 

    public void initReminderMgmtInterface() {
        // Without the licence, no listener, scheduler or load task is set up. reminders then stays
        // null, so add and remove do nothing and getReminders finds nothing.
        if (HandlerRegistry.getInstance().getLicensingHandlers()[0].isEntitled(FeatureType.fReminders) == EntitlementResult.ok) {
            NotificationCenter.getInstance().addListener(NotificationType.NTF_CONTENT_CHANGED, this);

            scheduler = Executors.newSingleThreadScheduledExecutor();
            // The five-second delay runs the first load off the calling thread.
            startupFuture = scheduler.schedule(loadRemindersTask, 5, TimeUnit.SECONDS);
        }
    }

    /**
     * Replaces the list, tells listeners, then sets alarms and the next refresh, all within one
     * lock hold. listReminders queries the content interfaces while this lock is held.
     */
    public void loadReminders() {
        synchronized(lock) {
            reminders = listReminders();
            NotificationCenter.getInstance().post(new ContentChangedNotification(new ContentReference("zw:reminders")));
    
            refreshReminders();
        }
    }

    /**
     * Cancels pending work with interruption, stops the scheduler and removes the listener; it
     * does nothing for fields that are still null.
     */
    public void reminderMgmtInterfaceShutdown() {
        if (reminderTimeoutFuture != null) {
            reminderTimeoutFuture.cancel(true);
        }
        if (startupFuture != null) {
            startupFuture.cancel(true);
        }
        if (scheduler != null) {
            scheduler.shutdown();
        }
        NotificationCenter.getInstance().removeListener(NotificationType.NTF_CONTENT_CHANGED, this);
    }

    /**
     * Only builds the object; nothing is stored or scheduled until add is called.
     */
    @Override
    public Reminder createReminder(ChannelEvent event, int timeBeforeTransmission, int timeAfterTransmission) {
        Reminder reminder = new Reminder(event, timeBeforeTransmission, timeAfterTransmission);
        return reminder;
    }

    /**
     * Matches on the program's unique id, not the reminder id. Returns null when none matches or
     * nothing has been loaded.
     */
    @Override
    public Reminder getReminder(Event event) {
        synchronized(lock) {
            int i = 0;
            while (reminders != null && i < reminders.size()) {
                if (((Reminder)reminders.get(i)).getProgram().getUniqueId().equals(event.getUniqueId())) {
                    return (Reminder)reminders.get(i);
                }
                i++;
            }
            return null;
        }
    }

    /**
     * Persists the event URI, lead time, trail time and a serialized Event copy, appends the id to
     * the index and adds the reminder in memory. Then refreshReminders sets its alarm and
     * re-sorts. Nothing happens while reminders is null. Adding the same reminder twice appends
     * its id twice.
     */
    @Override
    public void add(Reminder reminder) {
        final String TAG = "DeviceHander.add(Reminder) ";
        String msg = TAG + "saving id: [" + reminder.getUniqueId() + "]";

        synchronized(lock) {
            if (reminders != null) {
                set(REMINDERS, REMINDERCATALOG_MARKER + reminder.getUniqueId(), reminder.getEventUri());
                set(REMINDERS, REMINDERCATALOG_MARKER + reminder.getUniqueId() + ".beforeTime", "" + reminder.getLeadTime());
                set(REMINDERS, REMINDERCATALOG_MARKER + reminder.getUniqueId() + ".afterTime", "" + reminder.getTrailTime());
                // The stored copy lets listReminders rebuild the reminder before channel data has
                // been refreshed.
                Event eventMetadata = new Event(reminder.getProgram());
                set(REMINDERS, REMINDERCATALOG_MARKER + reminder.getUniqueId() + ".event", eventMetadata);

                //store the list of reminder ids
                String tempTotal = get(REMINDERS, REMINDERCATALOG_LIST_MARKER);
                if (tempTotal == null) {
                    tempTotal = "";
                }
                set(REMINDERS, REMINDERCATALOG_LIST_MARKER, tempTotal + reminder.getUniqueId() + "/%/");
    
                reminders.add(reminder);
                refreshReminders();

                // notify engine:
                NotificationCenter.getInstance().post(new ContentChangedNotification(new ContentReference("zw:reminders")));
            }
        }
    }

    @Override
    public void remove(Reminder reminder) {
        final String TAG = "DeviceHander.remove(Reminder): ";
        String msg = TAG + reminder.getUniqueId();

        synchronized(lock) {
            if (reminders != null) {
                set(REMINDERS, REMINDERCATALOG_MARKER + reminder.getUniqueId(), null);
                set(REMINDERS, REMINDERCATALOG_MARKER + reminder.getUniqueId() + ".beforeTime", null);
                set(REMINDERS, REMINDERCATALOG_MARKER + reminder.getUniqueId() + ".afterTime", null);
                set(REMINDERS, REMINDERCATALOG_MARKER + reminder.getUniqueId() + ".event", null);

                removeFromReminderList(reminder.getUniqueId());

                reminders.remove(reminder);

                Context context = (Context)AndroidUtilities.getContext();
                Intent intent = new Intent(context, TwinTVBroadcastReceiver.class);
                intent.setData(Uri.parse("reminder://" + reminder.getUniqueId()));
                intent.putExtra("title", Application.getString(TextKey.popupReminderTitle));
                intent.putExtra("body", reminder.getProgram().getStartDate().format("%H:%M") + " - " + reminder.getProgram().getEndDate().format("%H:%M") + " " + reminder.getProgram().getTitle() + " @ " + reminder.getProgram().getChannel().getTitle());
                intent.putExtra("eventStart", (long)(reminder.getProgram().getStartTime())*1000);
                // The end is the earlier of start plus trail time and program end. Start 1000 s,
                // trail 300 s and end 1200 s give min(1300, 1200) = 1200 s, sent as 1,200,000 ms.
                intent.putExtra("reminderEnd", (long)(Math.min(reminder.getProgram().getStartTime() + reminder.getTrailTime(), reminder.getProgram().getEndTime()))*1000);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, /*requestCode*/ 0, intent, PendingIntent.FLAG_UPDATE_CURRENT); // flag_update_current updates the existing pendingintent, don't create a new one. 
                AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(pendingIntent);

                // notify engine:
                NotificationCenter.getInstance().post(new ContentChangedNotification(new ContentReference("zw:reminders")));
            }
        }
    }

    /**
     * Expects the index key to exist. Only the first occurrence of the id is removed and the index
     * is rewritten.
     */
    private void removeFromReminderList(String reminderId) {
        List newList = new ArrayList(Arrays.asList(get(REMINDERS, REMINDERCATALOG_LIST_MARKER).split("/%/")));
        newList.remove(reminderId);
        StringBuilder sb = new StringBuilder();
        for (Object id : newList) {
            sb.append((String)id + "/%/");
        }
        set(REMINDERS, REMINDERCATALOG_LIST_MARKER, sb.toString());
    }

    /** returns a list of objects of type Reminder */
    public List listReminders() {
        List resultList = new ArrayList();

        // get list of reminders from store:
        String tempItemids = get(REMINDERS, REMINDERCATALOG_LIST_MARKER);
        if (tempItemids != null) {
            String[] itemids = tempItemids.split("/%/");

            //get channels
            ContentReference channelsRef = new ContentReference("zw:channels");
            List chanelList = HandlerRegistry.getInstance().getContentInterfaces(channelsRef)[0].getItems(channelsRef);
    
            // Declared outside the loop, so a reminder missing a time value reuses the number from
            // the previous reminder.
            int timeBeforeTransmission = 0;
            int timeAfterTransmission = 0;
            String timeBeforeString = "";
            String timeAfterString = "";
            for (int i = 0; i < itemids.length; i++) {
                //1. get event
                String eventUri = get(REMINDERS, REMINDERCATALOG_MARKER + itemids[i]);
                if (eventUri != null) {
                    ContentReference eventRef = new ContentReference(eventUri);
                    //2. get timeBeforeTransmission
                    timeBeforeString = get(REMINDERS, REMINDERCATALOG_MARKER + itemids[i] + ".beforeTime");
                    if (timeBeforeString != null) {
                        timeBeforeTransmission = Integer.parseInt(timeBeforeString);
                    }
                    //3. get timeAfterTransmission
                    timeAfterString = get(REMINDERS, REMINDERCATALOG_MARKER + itemids[i] + ".afterTime");
                    if (timeAfterString != null) {
                        timeAfterTransmission = Integer.parseInt(timeAfterString);
                    }


                    List foundEvents = new ArrayList();
                    //4. get event from iviewhandler, or from the stored copy
                    if (contentChangeCount >= 2) {
                        foundEvents = HandlerRegistry.getInstance().getContentInterfaces(eventRef)[0].getItems(eventRef);
                    } else {
                        try {
                            foundEvents = new ArrayList();
                            // A missing ".event" key or a failed decode falls into the catch, and
                            // the reminder is then treated as obsolete.
                            byte[] b =  Base64.decode(get(REMINDERS, REMINDERCATALOG_MARKER + itemids[i] + ".event"), Base64.DEFAULT);
                            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(b));
                            Object obj = ois.readObject();
                            ois.close();

                            Event event = (Event) obj;
                            foundEvents.add(event);
                        } catch (Exception e) {
                            foundEvents = null;
                        }
                    }
                    //5. get channel from iviewhandler
                    Channel channel = null;
                    // The event URI's target id is the channel id; it is compared with the target
                    // id parsed from each channel's own reference.
                    String channelId = eventRef.getTarget().getId();
                    for (int j = 0; j < chanelList.size() && channel == null; j++) {
                        if (chanelList.get(j) instanceof Channel && new ContentReference(((Channel)chanelList.get(j)).getId()).getTarget().getId().equals(channelId)) {
                            channel = (Channel)chanelList.get(j);
                        }
                    }
                    
                    // Exactly one event is required: none, several or a failed decode all lead to
                    // cleanup.
                    if (foundEvents != null && foundEvents.size() == 1 && channel != null) {
                        //restore dynamic attribute
                        Event event = ((Event)foundEvents.get(0));
                        // Path level 4 of the stored URI carries the event's unique id, restored
                        // as its key.
                        event.setKey(eventRef.getTarget().getChildId());

                        ChannelEvent programData = new ChannelEvent(event, channel, 0);
                        Reminder reminder = new Reminder(programData,
                                                            timeBeforeTransmission,
                                                            timeAfterTransmission);
                        // Restoring the stored id lets a later remove delete the same keys and
                        // cancel the same alarm URI.
                        reminder.setKey(itemids[i]); // reminder id
                        resultList.add(reminder);
                    } else { // cleanup
                        removeFromReminderList(itemids[i]); // this reminder is obsolete 
                    }
                }
            }
            
            // sort programs chronologically:
            Collections.sort(resultList, reminderComparator);
        }
        
        // return list of program data, sorted chronologically
        return resultList;
    }

    /**
     * For each reminder: an in-progress one is shown as a dialog on the UI thread, a completed one
     * is removed, and a planned one gets its alarm set. The list is then re-sorted, a content
     * change is posted if any dialog was queued, and the next refresh is scheduled.
     */
    final void refreshReminders() {
        boolean updates = false;

        synchronized (lock) {
            System.currentTimeMillis();

            if (reminders != null) {
                int i = 0;
                while (i < reminders.size()) {
                    Reminder reminder = (Reminder)reminders.get(i);
                    if (reminder.getState() == ReminderState.inprogress) {
                        // The dialog task runs later on the UI thread, outside this lock.
                        AndroidUtilities.getActivity().runOnUiThread(new ReminderDialogTask(this, reminder));
                        updates = true; // will be moved to completed state now: changes the local list
                    } else if (reminder.getState() == ReminderState.completed) {
                        // remove re-enters the lock on this thread, deletes storage and cancels
                        // the alarm.
                        remove(reminder);
                        i--; // the list shifted, so the next reminder now sits at this index
                    } else if (reminder.getState() == ReminderState.planned) { // check if alarm is already set: 
                        Context context = (Context)AndroidUtilities.getContext(); 
                        Intent intent = new Intent(context, TwinTVBroadcastReceiver.class); // will handle the broadcasted intent 
                        intent.setData(Uri.parse("reminder://" + reminder.getUniqueId())); // make it unique, to avoid overriding other alarms 
                        intent.putExtra("title", Application.getString(TextKey.popupReminderTitle));
                        intent.putExtra("body", reminder.getProgram().getStartDate().format("%H:%M") + " - " + reminder.getProgram().getEndDate().format("%H:%M") + " " + reminder.getProgram().getTitle() + " @ " + reminder.getProgram().getChannel().getTitle());
                        intent.putExtra("eventStart", (long)(reminder.getProgram().getStartTime())*1000);
                        intent.putExtra("reminderEnd", (long)(Math.min(reminder.getProgram().getStartTime() + reminder.getTrailTime(), reminder.getProgram().getEndTime()))*1000);
                        // FLAG_UPDATE_CURRENT refreshes the extras of an alarm that already exists
                        // for this URI, so setting it again replaces rather than duplicates it.
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, /*requestCode*/ 0, intent, PendingIntent.FLAG_UPDATE_CURRENT); // flag_update_current updates the existing pendingintent, don't create a new one. 
                        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                        // Lead time is in seconds before the start: start 1000 s with lead 300 s
                        // fires at 700 s, i.e. 700,000 ms.
                        long timeOfNotificationInSeconds = reminder.getProgram().getStartTime() - reminder.getLeadTime();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            // From KitKat on, set() may be delivered late, so setExact keeps the
                            // alarm on time.
                            alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeOfNotificationInSeconds*1000, pendingIntent);
                        } else {
                            alarmManager.set(AlarmManager.RTC_WAKEUP, timeOfNotificationInSeconds*1000, pendingIntent);
                        }
                    }
                    // Per-reminder notices stop once an in-progress reminder has been seen; that
                    // pass ends with one content-change notice instead.
                    if (!updates) { // notify engine:
                        NotificationCenter.getInstance().post(new ItemNotification(NotificationType.NTF_REMINDER_CHANGED, new Pair(NotificationItemKey.item, reminder)));
                    }
                    i++;
                }
            }
            // sort: (list was changed in memory, as side effect of onRemindTrigger work)

            Collections.sort(reminders, reminderComparator);

            if (updates) {
                // notify engine:
                NotificationCenter.getInstance().post(new ContentChangedNotification(new ContentReference("zw:reminders")));
            }

            scheduleNextUpdate();
        }
    }
    
    /**
     * Finds the next second when a reminder changes state and schedules updateRemindersTask for
     * then. It uses the sorted head plus the first later planned or in-progress reminder and takes
     * the earlier of the two. With now at 1000, a head planned for 1600 with lead 300 (1300) and a
     * next in-progress ending at 1200 with trail 0 give a delay of 200 seconds.
     */
    private void scheduleNextUpdate() {
        synchronized (lock) {
            long  nowInSeconds = System.currentTimeMillis()/1000;
            long nextTimeThreshold = nowInSeconds;
            //1. get next moment when something happens
            if (reminders.size() > 0) {
                if (((Reminder)reminders.get(0)).getState() == ReminderState.inprogress) {
                    nextTimeThreshold = ((Reminder)reminders.get(0)).getProgram().getEndTime() + ((Reminder)reminders.get(0)).getTrailTime();
                } else {
                    nextTimeThreshold = ((Reminder)reminders.get(0)).getProgram().getStartTime() - ((Reminder)reminders.get(0)).getLeadTime();
                }
                int i = 1;
                while (i < reminders.size()) { // find first planned reminder or inprogreess
                    if (((Reminder)reminders.get(i)).getState() == ReminderState.planned) {
                        if (((Reminder)reminders.get(i)).getProgram().getStartTime() - ((Reminder)reminders.get(i)).getLeadTime() < nextTimeThreshold) {
                            nextTimeThreshold = ((Reminder)reminders.get(i)).getProgram().getStartTime() - ((Reminder)reminders.get(i)).getLeadTime();
                        }
                        break;
                    } else if (((Reminder)reminders.get(i)).getState() == ReminderState.inprogress) {
                        if (((Reminder)reminders.get(i)).getProgram().getEndTime() + ((Reminder)reminders.get(i)).getTrailTime() < nextTimeThreshold) {
                            nextTimeThreshold = ((Reminder)reminders.get(i)).getProgram().getEndTime() + ((Reminder)reminders.get(i)).getTrailTime();
                        }
                        break;
                    }
                    i++;
                }    
            }
            //2. schedule the next update (in seconds)
            if (reminderTimeoutFuture != null) {
                // Passing false lets an update that is already running finish instead of
                // interrupting it.
                reminderTimeoutFuture.cancel(false);
            }
            // An empty list keeps the threshold at now, so nothing is scheduled. A threshold
            // already past gives a negative delay, which the executor runs at once.
            if (nowInSeconds != nextTimeThreshold) {
                Log.i("TWINTV", "IViewHandler.updateReminderChangeTimeout: next update in seconds: " + (nextTimeThreshold - nowInSeconds));
                reminderTimeoutFuture = scheduler.schedule(updateRemindersTask, nextTimeThreshold - nowInSeconds, TimeUnit.SECONDS);
            }
        }
    }

    /**
     * Reacts only to content changes whose target type is "channels", and never consumes the
     * notification. The counter goes 0→1→2→1→2, so every second channels change replaces any
     * pending reload with a new five-second delayed load.
     */
    @Override
    public boolean onNotification(Notification notification) {
        boolean consumed = false;
        if (notification.getType() == NotificationType.NTF_CONTENT_CHANGED) {
            if ("channels".equals(((ContentChangedNotification) notification).getContent().getTarget().getType())) {
                contentChangeCount = (contentChangeCount % 2);
                contentChangeCount++;
                if (contentChangeCount >= 2) {
                    // Before the first load has been scheduled or has filled the list, no reload
                    // is queued.
                    if (reminders != null || startupFuture != null) { // don't need this when first startup hasn't happened yet. 
                        if (startupFuture != null) {
                            startupFuture.cancel(true);
                        }
                        startupFuture = scheduler.schedule(loadRemindersTask, 5, TimeUnit.SECONDS);
                    }
                }
            }
        }

        return consumed;
    }

}
