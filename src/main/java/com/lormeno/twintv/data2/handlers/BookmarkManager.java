/*
 * Caches bookmark positions per entity and fills that cache from a remote bookmark service.
 * setMode creates an empty ExpiringCache and picks a SyncMode. resolveBookmark then fetches
 * according to that mode, using either one request per entity or one bulk request for all types or
 * one type, and reads the result from the cache. Bulk fetches are throttled by a time window that
 * each response resets. setMode must run before the other methods, because cache and mode start
 * null.
 */
package com.lormeno.twintv.data2.handlers;

import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data.core.LanguageUtils;
import com.lormeno.twintv.data.core.Settings2;
import com.lormeno.twintv.data2.async.ExpiringCache;
import com.lormeno.twintv.data2.model.ChannelNumber;
import com.lormeno.twintv.data2.model.Recording;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class BookmarkManager {
	ExpiringCache cache;
	final IViewHandler handler;
	/**
	 * Start of the throttle window in ms. Starting at 0 means the first bulk fetch always passes
	 * the check.
	 */
	private Long lastFetchTime;
	/**
	 * Throttle length in ms, taken from each bulk response. It stays 0 until then, so no bulk
	 * fetch is skipped before the first reply.
	 */
	private int refreshInterval;
	/**
	 * Fallback throttle of 3600000 ms (one hour), used when a response gives 0 or a bulk fetch
	 * fails.
	 */
	private int defaultInterval;
	/**
	 * Guards the check-and-set of lastFetchTime in fetchBookmarks.
	 */
	private Object lock;
	private SyncMode mode;

	public BookmarkManager(IViewHandler handler) {
		this.handler = handler;
		this.lock = new Object();
		this.lastFetchTime = Long.valueOf(0L);
		this.refreshInterval = 0;
		this.defaultInterval = 3600000;
	}

	public final void setMode(SyncMode mode) {
		// A fresh cache drops every stored bookmark, and zeroing the throttle lets the next bulk
		// fetch go straight to the server.
		this.cache = new ExpiringCache();
		this.mode = mode;
		this.lastFetchTime = Long.valueOf(0L);
		this.refreshInterval = 0;
	}

	/**
	 * Returns only the cache keys that are Asset instances; other entity keys are skipped and the
	 * stored values are never read.
	 */
	public final List getAssets() {
		ArrayList assets = new ArrayList();
		Iterator iterator = this.cache.keys().iterator();

		while(iterator.hasNext()) {
			Object key = iterator.next();
			if(key instanceof Asset) {
				assets.add((Asset)key);
			}
		}

		return assets;
	}

	public final void reload() {
		// Keeps the current mode but empties the cache and resets the throttle.
		this.setMode(this.mode);
	}

	public final ChannelNumber resolveBookmark(Entity entity) {
		ChannelNumber bookmark = null;
		IViewHandler.refreshHotWorld(this.handler);
		// A null mode throws here. For example, in perType mode an Asset entity sends
		// itemTypes=Asset, its simple class name. The method returns null when nothing is cached
		// for the entity.
		switch(this.mode) {
			case allAtOnce:
				this.fetchBookmarks((String)null);
				bookmark = (ChannelNumber)this.cache.get(entity);
				break;
			case perItem:
				this.fetchBookmark(entity);
				bookmark = (ChannelNumber)this.cache.get(entity);
				break;
			case perType:
				this.fetchBookmarks(entity.getClass().getSimpleName());
				bookmark = (ChannelNumber)this.cache.get(entity);
				break;
			// Assets use the throttled bulk fetch for their type and Recordings use a per-item
			// request. Any other entity gets only the cache lookup.
			case mixed:
				if(entity instanceof Asset) {
					this.fetchBookmarks(entity.getClass().getSimpleName());
				}

				if(entity instanceof Recording) {
					this.fetchBookmark(entity);
				}

				bookmark = (ChannelNumber)this.cache.get(entity);
		}

		return bookmark;
	}

	/**
	 * Any exception is printed and swallowed, so a failed fetch leaves the cache unchanged.
	 */
	private void fetchBookmark(Entity entity) {
		try {
			if(!this.cache.containsValid(entity.getUniqueId())) {
				if(entity instanceof Recording) {
					// Recordings use the "Recording" root with id and the full class name as the
					// type.
					String root = IViewHandler.getIMRootOperator(Settings2.getConfigValue("iview.im_root_http", (String)null), "Recording");
					String typeName = entity.getClass().getName();
					String query = "?ACTION=getBookmark" + LanguageUtils.buildQueryParam("id", entity.getUniqueId()) + LanguageUtils.buildQueryParam("type", typeName) + "&";
					query = query + "CONTENT_READ_KEY=" + this.handler.contentReadKey;
					query = query + "&";
					query = query + "CONTENT_WRITE_KEY=" + this.handler.contentWriteKey;
					String value = IViewHandler.requestString(this.handler, root + query);
					if(value != null) {
						// A null reply stores nothing, and a non-integer reply throws into the
						// catch below.
						ChannelNumber bookmark = new ChannelNumber(Integer.valueOf(value));
						this.cache.put(entity, bookmark, 18000);
					}
				}

				if(entity instanceof Asset) {
					// Assets use the "Bookmark" root with itemId and the simple class name.
					String typeName = entity.getClass().getSimpleName();
					String itemId = entity.getUniqueId();
					String root = IViewHandler.getIMRootOperator(Settings2.getConfigValue("iview.im_root_http", (String)null), "Bookmark");
					String url = root;
					url = url + "?ACTION=getBookmark";
					url = url + LanguageUtils.buildQueryParam("itemId", itemId);
					url = url + LanguageUtils.buildQueryParam("itemType", typeName);
					url = url + "&";
					url = url + "CONTENT_READ_KEY=" + this.handler.contentReadKey;
					url = url + "&";
					url = url + "CONTENT_WRITE_KEY=" + this.handler.contentWriteKey;
					String value = IViewHandler.requestString(this.handler, url);
					if(value != null) {
						ChannelNumber bookmark = new ChannelNumber(Integer.valueOf(value));
						this.cache.put(entity, bookmark, 18000);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	synchronized void fetchBookmarks(String itemTypes) {
		synchronized(this.lock) {
			// skip the request while the last fetch is still within the refresh interval
			if(System.currentTimeMillis() - this.lastFetchTime.longValue() <= (long)this.refreshInterval) {
				return;
			}

			// The stamp is set before the request, so a failed request still opens a new window.
			// Together with the catch below, the next attempt then waits the default hour.
			this.lastFetchTime = Long.valueOf(System.currentTimeMillis());
		}

		try {
			String root = IViewHandler.getIMRootOperator(Settings2.getConfigValue("iview.im_root_http", (String)null), "Bookmark");
			String url = root + "?ACTION=getBookmarks";
			String typeParam;
			// A null type sends no itemTypes parameter and requests every bookmark.
			if(itemTypes == null) {
				typeParam = "";
			} else {
				typeParam = LanguageUtils.buildQueryParam("itemTypes", itemTypes);
			}

			url = url + typeParam;
			url = url + "&";
			url = url + "CONTENT_READ_KEY=" + this.handler.contentReadKey;
			url = url + "&";
			url = url + "CONTENT_WRITE_KEY=" + this.handler.contentWriteKey;
			BookmarkResponse bookmarkResponse = IViewHandler.sendSessionRequest(this.handler, url);
			// The holder's cacheTime sets the next throttle in ms: "0" gives 3600000, and a non-numeric
			// value throws into the catch.
			int interval = Integer.parseInt(bookmarkResponse.cacheTime);
			int nextInterval;
			if(interval == 0) {
				nextInterval = this.defaultInterval;
			} else {
				nextInterval = interval;
			}

			this.refreshInterval = nextInterval;

			for(int i = 0; i < bookmarkResponse.items.size(); ++i) {
				String itemRef = ((ResponseItem)bookmarkResponse.items.get(i)).attributes.getProperty("itemRef");
				int position = Integer.valueOf(((ResponseItem)bookmarkResponse.items.get(i)).attributes.getProperty("position"));
				// Each item is keyed by a new Asset built from itemRef and kept for 18000 in the
				// cache's time unit. A non-numeric position throws: earlier items stay cached,
				// later ones are skipped, and the interval falls back to the default.
				Asset asset = new Asset(itemRef);
				ChannelNumber bookmark = new ChannelNumber(position);
				this.cache.put(asset, bookmark, 18000);
			}
		} catch (Exception e) {
			this.refreshInterval = this.defaultInterval;
			e.printStackTrace();
		}

	}
}
