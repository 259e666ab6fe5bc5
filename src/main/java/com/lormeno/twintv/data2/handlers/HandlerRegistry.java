/*
 * Hands out the objects that back each service contract. Contract getters split a comma-separated
 * setting into class names, have instantiate build one object per name, and keep the typed array
 * for later calls. Content and bookmark lookups instead match each content reference against
 * prefixed rule settings and are rebuilt on every call. A single shared registry comes from
 * getInstance. reset runs RegistryResetTask, which clears that shared registry so the next
 * getInstance call reads settings again.
 */
package com.lormeno.twintv.data2.handlers;

import java.lang.reflect.InvocationTargetException;

import com.lormeno.twintv.data.core.Settings2;
import com.lormeno.twintv.data2.model.reference.ContentReference;
import com.lormeno.twintv.data2.async.ConfigMatcher;
import com.lormeno.twintv.data2.contract.AccountManager;
import com.lormeno.twintv.data2.contract.AnalyticsLogger;
import com.lormeno.twintv.data2.contract.BookmarkStore;
import com.lormeno.twintv.data2.contract.ContentProvider;
import com.lormeno.twintv.data2.contract.KeyValueStore;
import com.lormeno.twintv.data2.contract.MessageStore;
import com.lormeno.twintv.data2.contract.PlaybackManager;
import com.lormeno.twintv.data2.contract.RecentSearchStore;
import com.lormeno.twintv.data2.contract.RecordingManager;
import com.lormeno.twintv.data2.contract.RemoteDeviceManager;
import com.lormeno.twintv.data2.contract.ReminderManager;
import com.lormeno.twintv.data2.contract.ServiceListManager;

/**
 * Registry of the configured handler implementations. The handler classes are
 * read from the settings and created by reflection through their getInstance
 * method.
 */
public final class HandlerRegistry {
	/**
	 * Package-visible so RegistryResetTask can test and clear it; null means the next getInstance
	 * call builds a fresh registry.
	 */
	static HandlerRegistry instance = null;

	/**
	 * Synchronized, so concurrent first calls create one registry; the contract getters below take
	 * no lock.
	 */
	public static synchronized HandlerRegistry getInstance() {
		if (instance == null) {
			instance = new HandlerRegistry();
		}
		return instance;
	}

	/**
	 * Each array stays null until its getter first runs, then holds that getter's result for the
	 * life of this registry.
	 */
	private KeyValueStore[] persistentStorageHandlers;
	private ServiceListManager[] serviceListHandlers;
	private AnalyticsLogger[] loggingHandlers;
	private PlaybackManager[] licensingHandlers;
	private RemoteDeviceManager[] remoteHandlers;
	private RecordingManager[] recordingHandlers;
	private ReminderManager[] reminderHandlers;
	private AccountManager[] householdHandlers;
	private RecentSearchStore[] recentSearchHandlers;
	private MessageStore[] messageHandlers;

	private ConfigMatcher mediaInterface;
	private ConfigMatcher bookmarkMgmtInterface;

	/**
	 * Both matchers read their prefixed settings only here, so later setting changes reach them
	 * only through a new registry after reset.
	 */
	public HandlerRegistry() {
		this.mediaInterface = new ConfigMatcher(Settings2.getConfigWithPrefix("MediaInterface"));
		this.bookmarkMgmtInterface = new ConfigMatcher(Settings2.getConfigWithPrefix("BookmarkMgmtInterface"));
	}

	/**
	 * Not cached: each call matches the reference's string form against the bookmark rules and
	 * instantiates the resulting names again.
	 */
	public final BookmarkStore[] getBookmarkInterfaces(ContentReference generic) {
		String[] classNames = bookmarkMgmtInterface.findRules(generic.toString());
		Object[] handlers = instantiate(classNames);
		BookmarkStore[] res = new BookmarkStore[handlers.length];
		// Copying into the typed array throws ArrayStoreException if a configured class does not
		// implement BookmarkStore; null slots from failed creation copy through as null.
		System.arraycopy(handlers, 0, res, 0, handlers.length);
		return res;
	}

	/**
	 * Same as getBookmarkInterfaces, using the MediaInterface rules and the ContentProvider type.
	 */
	public final ContentProvider[] getContentInterfaces(ContentReference generic) {
		String[] classNames = mediaInterface.findRules(generic.toString());
		Object[] handlers = instantiate(classNames);
		ContentProvider[] res = new ContentProvider[handlers.length];
		System.arraycopy(handlers, 0, res, 0, handlers.length);
		return res;
	}

	public final MessageStore[] getMessageHandlers() {
		// Built on the first call only; later calls return the same array object to every caller.
		if (this.messageHandlers == null) {
			String classNamesString = Settings2.getConfigValue("MessageMgmtInterface", "IViewHandler");
			// Each comma-separated piece is one class name, kept in order:
			// "IViewHandler,DeviceHandler" yields a two-element array.
			String[] classNames = classNamesString.split(",");
			Object[] handlers = instantiate(classNames);
			MessageStore[] filled = new MessageStore[handlers.length];
			System.arraycopy(handlers, 0, filled, 0, handlers.length);
			this.messageHandlers = filled;
		}
		return this.messageHandlers;
	}

	/**
	 * This getter and those below follow the getMessageHandlers pattern, each with its own setting
	 * key; the default is a handler that implements the contract.
	 */
	public final ServiceListManager[] getServiceListHandlers() {
		if (this.serviceListHandlers == null) {
			String classNamesString = Settings2.getConfigValue("ServiceListMgmtInterface", "DeviceHandler");
			String[] classNames = classNamesString.split(",");
			Object[] handlers = instantiate(classNames);
			ServiceListManager[] filled = new ServiceListManager[handlers.length];
			System.arraycopy(handlers, 0, filled, 0, handlers.length);
			this.serviceListHandlers = filled;
		}
		return this.serviceListHandlers;
	}

	public final KeyValueStore[] getPersistentStorageHandlers() {
		if (this.persistentStorageHandlers == null) {
			String classNamesString = Settings2.getConfigValue("PersistentStorageInterface", "DeviceHandler");
			String[] classNames = classNamesString.split(",");
			Object[] handlers = instantiate(classNames);
			KeyValueStore[] filled = new KeyValueStore[handlers.length];
			System.arraycopy(handlers, 0, filled, 0, handlers.length);
			this.persistentStorageHandlers = filled;
		}
		return this.persistentStorageHandlers;
	}

	public final AnalyticsLogger[] getLoggingHandlers() {
		if (this.loggingHandlers == null) {
			String classNamesString = Settings2.getConfigValue("LoggingInterface", "IViewHandler");
			String[] classNames = classNamesString.split(",");
			Object[] handlers = instantiate(classNames);
			AnalyticsLogger[] filled = new AnalyticsLogger[handlers.length];
			System.arraycopy(handlers, 0, filled, 0, handlers.length);
			this.loggingHandlers = filled;
		}
		return this.loggingHandlers;
	}

	public final PlaybackManager[] getLicensingHandlers() {
		if (this.licensingHandlers == null) {
			String classNamesString = Settings2.getConfigValue("LicensingInterface", "IViewHandler");
			String[] classNames = classNamesString.split(",");
			Object[] handlers = instantiate(classNames);
			// Filled before it is published: another thread may read it as soon as it is set.
			PlaybackManager[] filled = new PlaybackManager[handlers.length];
			System.arraycopy(handlers, 0, filled, 0, handlers.length);
			this.licensingHandlers = filled;
		}
		return this.licensingHandlers;
	}

	public final RemoteDeviceManager[] getRemoteHandlers() {
		if (this.remoteHandlers == null) {
			// The remote contract falls back to SnmpHandler, whose listeners, target and snmp
			// fields the runnables in this package use.
			String classNamesString = Settings2.getConfigValue("RemoteInterface", "SnmpHandler");
			String[] classNames = classNamesString.split(",");
			Object[] handlers = instantiate(classNames);
			RemoteDeviceManager[] filled = new RemoteDeviceManager[handlers.length];
			System.arraycopy(handlers, 0, filled, 0, handlers.length);
			this.remoteHandlers = filled;
		}
		return this.remoteHandlers;
	}

	public final RecordingManager[] getRecordingHandlers() {
		if (this.recordingHandlers == null) {
			String classNamesString = Settings2.getConfigValue("RecordingMgmtInterface", "IViewHandler");
			String[] classNames = classNamesString.split(",");
			Object[] handlers = instantiate(classNames);
			// Filled before it is published: another thread may read it as soon as it is set.
			RecordingManager[] filled = new RecordingManager[handlers.length];
			System.arraycopy(handlers, 0, filled, 0, handlers.length);
			this.recordingHandlers = filled;
		}
		return this.recordingHandlers;
	}

	public final ReminderManager[] getReminderHandlers() {
		if (this.reminderHandlers == null) {
			String classNamesString = Settings2.getConfigValue("ReminderMgmtInterface", "DeviceHandler");
			String[] classNames = classNamesString.split(",");
			Object[] handlers = instantiate(classNames);
			// Filled before it is published: another thread may read it as soon as it is set.
			ReminderManager[] filled = new ReminderManager[handlers.length];
			System.arraycopy(handlers, 0, filled, 0, handlers.length);
			this.reminderHandlers = filled;
		}
		return this.reminderHandlers;
	}

	public final AccountManager[] getHouseholdHandlers() {
		if (this.householdHandlers == null) {
			String classNamesString = Settings2.getConfigValue("HouseholdInterface", "IViewHandler");
			String[] classNames = classNamesString.split(",");
			Object[] handlers = instantiate(classNames);
			AccountManager[] filled = new AccountManager[handlers.length];
			System.arraycopy(handlers, 0, filled, 0, handlers.length);
			this.householdHandlers = filled;
		}
		return this.householdHandlers;
	}

	public final RecentSearchStore[] getRecentSearchHandlers() {
		if (this.recentSearchHandlers == null) {
			String classNamesString = Settings2.getConfigValue("RecentSearchMgmtInterface", "DeviceHandler");
			String[] classNames = classNamesString.split(",");
			Object[] handlers = instantiate(classNames);
			RecentSearchStore[] filled = new RecentSearchStore[handlers.length];
			System.arraycopy(handlers, 0, filled, 0, handlers.length);
			this.recentSearchHandlers = filled;
		}
		return this.recentSearchHandlers;
	}

	/**
	 * Returns an array as long as classNames, index for index; a name whose class cannot be loaded
	 * or has no public getInstance leaves null at its index.
	 */
	private static Object[] instantiate(String[] classNames) {
		Object[] res = new Object[classNames.length];
		for (int i = 0; i < res.length; i++) {
			try {
				// Only simple names work: IViewHandler resolves to
				// com.lormeno.twintv.data2.handlers.IViewHandler, and a fully qualified name
				// would not be found.
				Class<?> cls = Class.forName("com.lormeno.twintv.data2.handlers." + classNames[i]);
				java.lang.reflect.Method method = cls.getMethod("getInstance");
				// The null receiver works because getInstance is called as a static method; if it
				// were an instance method, invoke would throw NullPointerException, which is not
				// caught here.
				res[i] = method.invoke(null);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return res;
	}

	/**
	 * With scan true the teardown runs on a new thread and this returns at once; otherwise it
	 * completes on the caller's thread before returning.
	 */
	public static void reset(boolean scan) {

		RegistryResetTask runnable = new RegistryResetTask();
		if (scan) {
			new Thread(runnable).start();
		} else {
			runnable.run();
		}
	}

}
