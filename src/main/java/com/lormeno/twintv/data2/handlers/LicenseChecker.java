/*
 * Decides whether the subscriber may use a product, channel, app, asset or feature, answering from
 * an expiring cache of id-to-Boolean entries filled by requests to the IM "License" endpoint.
 * checkLicense first resolves against the cache alone; if that cannot decide, a LicenseTask
 * resolves again with fetching allowed. The LicenseCheckMode set by setMode chooses between one
 * bulk request for all subscriber licenses, throttled by lastCheck and licenseTtl, and per-item
 * requests. setMode must run before any lookup, since it creates the cache and mode starts null.
 */
package com.lormeno.twintv.data2.handlers;

import android.util.Log;

import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.core.Settings2;
import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.ChannelItem;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data2.async.ExpiringCache;
import com.lormeno.twintv.data2.contract.EntitlementResult;
import com.lormeno.twintv.data2.model.Feature;
import com.lormeno.twintv.data2.model.ProductCatalog;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

public final class LicenseChecker {
    /**
     * Source of request settings (geo-blocking flag, client IP, content read key) and of the
     * session used to send license requests.
     */
    final IViewHandler viewHandler;

    /**
     * Epoch milliseconds of the last bulk fetch; 0 makes the next refreshLicenses due.
     */
    private Long lastCheck;
    /**
     * Maps ids to Boolean licensed flags with per-entry lifetimes; null until setMode.
     */
    private ExpiringCache cache;
    private LicenseCheckMode mode;
    /**
     * Guards the window check and the lastCheck stamp in refreshLicenses.
     */
    private Object lock;
    /**
     * Milliseconds after lastCheck during which refreshLicenses answers from the cache; 0 at
     * first, so the first call is always due.
     */
    private int licenseTtl;
    /**
     * One hour, 3,600,000 ms, used when a response's cacheTime is 0 or the bulk fetch fails.
     */
    private int defaultTtl;

    public LicenseChecker(final IViewHandler viewHandler) {
        super();
        this.lock = new Object();
        this.lastCheck = 0L;
        this.licenseTtl = 0;
        this.defaultTtl = 60 * 60 * 1000;
        this.viewHandler = viewHandler;
    }


    /**
     * Runs the bulk fetch when due in every mode, perItem included, then returns the cache's keys.
     */
    public final Set getLicensedIds() {
        this.refreshLicenses(true);
        return this.cache.keys();
    }

    /**
     * Tries the cache alone first; only when that gives null does it run a LicenseTask, which
     * resolves again with fetching allowed, and take the task's result.
     */
    EntitlementResult checkLicense(final Object item, final ContentType contentType) {
        EntitlementResult result = null;
        if ((result = this.resolveLicense(item, contentType, false)) == null) {
            // Preset so an interrupted or failed task leaves the answer at noLicense.
            result = EntitlementResult.noLicense;
            try {
                result = (EntitlementResult)new LicenseTask(this, item, contentType).executeOnPool(null).getResult();
            }
            catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            catch (ExecutionException ex2) {
                ex2.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns null only when fetch is false and the cache lacks what the mode needs; with fetch
     * true it yields ok or noLicense unless it throws.
     */
    final EntitlementResult resolveLicense(final Object item, final ContentType contentType, final boolean fetch) {
        IViewHandler.refreshHotWorld(this.viewHandler);
        EntitlementResult entitlementResult;
        // mode is null until setMode, and switching on a null enum throws NullPointerException.
        switch (mode) {
            case allOK: {
                entitlementResult = EntitlementResult.ok;
                break;
            }
            case allAtOnce: {
                // allAtOnce and perType both rely on one bulk fetch for every content type.
                entitlementResult = (this.refreshLicenses(fetch) ? this.computeLicense(item, contentType) : null);
                break;
            }
            case perType: {
                entitlementResult = (this.refreshLicenses(fetch) ? this.computeLicense(item, contentType) : null);
                break;
            }
            case perItem: {
                // perItem makes sure only the item's own entry is cached or fetched, while
                // computeLicense for a channel also reads its products and for a feature reads
                // only its sub-features.
                entitlementResult = (this.checkCachedItem(item, contentType, fetch) ? this.computeLicense(item, contentType) : null);
                break;
            }
            case mixed: {
                boolean licensedContent;
                // mixed uses the bulk fetch for apps, products and assets, and per-item checks for
                // each product of a channel or each sub-feature of a feature.
                switch (contentType) {
                    case App:
                    case Product:
                    case Asset: {
                        licensedContent = this.refreshLicenses(fetch);
                        break;
                    }
                    case Channel: {
                        licensedContent = true;
                        for (final ProductCatalog productCatalog : (List<ProductCatalog>)((Channel)item).getProducts()) {
                            // Once one check is false, && skips the rest, so with fetch false a
                            // missing first product leaves later ones unchecked; with fetch true
                            // every missing one is fetched in turn. An empty list counts as
                            // licensed content.
                            licensedContent = licensedContent && this.checkCachedItem(productCatalog, ContentType.Product, fetch);
                        }
                        break;
                    }
                    case Feature: {
                        licensedContent = true;
                        for (final Feature feature : (List<Feature>)((Feature)item).getSubFeatures()) {
                            licensedContent = licensedContent && this.checkCachedItem(feature, ContentType.Feature, fetch);
                        }
                        break;
                    }
                    default: {
                        // Any other content type throws here.
                        throw new RuntimeException();
                    }
                }
                entitlementResult = (licensedContent ? this.computeLicense(item, contentType) : null);
                break;
            }
            default: {
                entitlementResult = null;
                break;
            }
        }
        return entitlementResult;
    }

    public final void setMode(final LicenseCheckMode mode) {
        // A new cache discards every entry, and lastCheck 0 makes the next bulk refresh due at
        // once.
        this.cache = new ExpiringCache();
        this.mode = mode;
        this.lastCheck = 0L;
    }

    public final void refresh() {
        // Re-applies the current mode only to clear the cache and the window.
        this.setMode(this.mode);
    }

    /**
     * Takes the id from an Entity's unique id or a Feature's name, the Feature name winning if
     * both apply; other items give a null id.
     */
    private synchronized boolean checkCachedItem(final Object item, final ContentType contentType, final boolean fetch) {
        String id = null;
        if (item instanceof Entity) {
            id = ((Entity)item).getUniqueId();
        }
        if (item instanceof Feature) {
            id = ((Feature)item).getName();
        }
        boolean cached;
        if (!this.cache.containsValid(id)) {
            // After a fetch it reports true whatever the outcome, leaving computeLicense to read
            // what was cached; a missing entry there means noLicense.
            if (fetch) {
                this.fetchItemLicense(id, contentType);
                cached = true;
            }
            else {
                cached = false;
            }
        }
        else {
            cached = true;
        }
        return cached;
    }

    private EntitlementResult computeLicense(final Object item, final ContentType contentType) {
        EntitlementResult entitlementResult;
        switch (contentType) {
            case Product: {
                // A missing or false cache entry means noLicense in every case below.
                final Boolean licensed = (Boolean)this.cache.get(((ProductCatalog)item).getUniqueId());
                entitlementResult = ((licensed != null && licensed) ? EntitlementResult.ok : EntitlementResult.noLicense);
                break;
            }
            case Channel: {
                final Boolean licensed = (Boolean)this.cache.get(((Channel)item).getUniqueId());
                // A channel is allowed through its own id or through any one of its products.
                entitlementResult = (((licensed != null && licensed) || this.anyProductLicensed(((Channel)item).getProducts())) ? EntitlementResult.ok : EntitlementResult.noLicense);
                break;
            }
            case Feature: {
                boolean anyLicensed = false;
                // Any one licensed sub-feature is enough and an empty list gives noLicense; the
                // feature's own name is not looked up.
                for (final Feature feature : (List<Feature>)((Feature)item).getSubFeatures()) {
                    final Boolean licensed = (Boolean)this.cache.get(feature.getName());
                    anyLicensed = licensed != null && licensed;
                    if (anyLicensed) {
                        break;
                    }
                }
                entitlementResult = (anyLicensed ? EntitlementResult.ok : EntitlementResult.noLicense);
                break;
            }
            case App: {
                final Boolean licensed = (Boolean)this.cache.get(((ChannelItem)item).getUniqueId());
                entitlementResult = ((licensed != null && licensed) ? EntitlementResult.ok : EntitlementResult.noLicense);
                break;
            }
            case Asset: {
                final Boolean licensed = (Boolean)this.cache.get(((Asset)item).getUniqueId());
                entitlementResult = (((licensed != null && licensed) || this.anyProductLicensed(((Asset)item).getLinkedProducts())) ? EntitlementResult.ok : EntitlementResult.noLicense);
                break;
            }
            default: {
                entitlementResult = EntitlementResult.noLicense;
                break;
            }
        }
        return entitlementResult;
    }

    /**
     * Null entries are skipped and the first product cached true fixes the result; e.g. [null, P1
     * false, P2 true, P3 missing] gives true, and an empty list gives false.
     */
    private boolean anyProductLicensed(final List list) {
        boolean anyLicensed = false;
        final Iterator<ProductCatalog> iterator = (Iterator<ProductCatalog>)list.iterator();
        while (iterator.hasNext()) {
            final ProductCatalog productCatalog = iterator.next();
            if (productCatalog != null) {
                if (anyLicensed) {
                    continue;
                }
                final Boolean licensed = (Boolean)this.cache.get(productCatalog.getUniqueId());
                if (licensed != null && licensed) {
                    anyLicensed = true;
                }
                else {
                    anyLicensed = false;
                }
            }
        }
        return anyLicensed;
    }

    /**
     * Returns true while inside the window or after a fetch attempt, even a failed one, and false
     * when the window has passed and fetch is false.
     */
    private synchronized boolean refreshLicenses(final boolean fetch) {
        boolean refreshed = false;
        synchronized (this.lock) {
            // Example: lastCheck 10,000 and licenseTtl 3,600,000 mean calls up to time 3,610,000
            // return true without a request.
            if (System.currentTimeMillis() - this.lastCheck <= this.licenseTtl) {
                return true;
            }
            // only the fetching call stamps: a cache-only check must not make the fetch after it skip
            if (fetch) {
                this.lastCheck = System.currentTimeMillis();
            }
        }
        if (fetch) {
            try {
                final String imRootOperator = IViewHandler.getIMRootOperator(Settings2.getConfigValue("iview.im_root_http", null), "License");
                // Geo-blocking adds the client IP only when it is known, and the connection type
                // as WiFi or Mobile.
                final String string = new StringBuilder().append(imRootOperator).append("?ACTION=getLicensesOfSubscriber").append(this.viewHandler.geoBlockingEnabled && this.viewHandler.clientIpAddress2 != null ? "&currentLocationIpAddress=" + this.viewHandler.clientIpAddress2 : "").append(this.viewHandler.geoBlockingEnabled ? ("&currentLocationConnectionType=" + (AndroidUtilities.isWifiConnected() ? "WiFi" : "Mobile")) : "").append("&CONTENT_READ_KEY=").append(this.viewHandler.contentReadKey).toString();
                final String resolveUrl = IViewHandler.appendHotWorldCatalogs(string);
                final BookmarkResponse bookmarkResponse = IViewHandler.sendSessionRequest(this.viewHandler, resolveUrl);
                int ttl;
                // cacheTime is used as milliseconds for both the window and each entry; a
                // non-numeric value throws and lands in the catch below.
                if ((ttl = Integer.parseInt(bookmarkResponse.cacheTime)) == 0) {
                    ttl = this.defaultTtl;
                }
                this.licenseTtl = ttl;
                // Only true entries are stored, under the trimmed productId or else the trimmed
                // id; ids the response omits get no entry, which computeLicense treats as
                // noLicense. Earlier entries are kept.
                for (int i = 0; i < bookmarkResponse.items.size(); ++i) {
                    final ResponseItem responseItem = (ResponseItem)bookmarkResponse.items.get(i);
                    final String property = responseItem.attributes.getProperty("productId");
                    if (property != null && property.trim().length() > 0) {
                        this.cache.put(property.trim(), true, ttl);
                    }
                    else {
                        final String property2 = responseItem.attributes.getProperty("id");
                        this.cache.put(property2.trim(), true, ttl);
                    }
                }
            }
            catch (Exception ex) {
                // Since lastCheck is already stamped, a failure postpones the next bulk attempt by
                // the one-hour default.
                this.licenseTtl = this.defaultTtl;
                ex.printStackTrace();
            }
            refreshed = true;
        }
        return refreshed;
    }

    /**
     * Asks the license endpoint about one id and caches the answer; the returned flag tells
     * whether the response held any item.
     */
    private boolean fetchItemLicense(final String id, final ContentType contentType) {
        boolean licensed = false;
        try {
            // Products are queried by productId and other types by itemId, with itemType taken
            // from the content type's string form.
            final String string = new StringBuilder().append(IViewHandler.getIMRootOperator(Settings2.getConfigValue("iview.im_root_http", null), "License")).append("?ACTION=getLicensesForItem&").append((contentType == ContentType.Product) ? "productId" : "itemId").append("=").append(id).append("&itemType=").append(contentType).append(this.viewHandler.geoBlockingEnabled && this.viewHandler.clientIpAddress2 != null ? "&currentLocationIpAddress=" + this.viewHandler.clientIpAddress2 : "").append(this.viewHandler.geoBlockingEnabled ? ("&currentLocationConnectionType=" + (AndroidUtilities.isWifiConnected() ? "WiFi" : "Mobile")) : "").append("&CONTENT_READ_KEY=").append(this.viewHandler.contentReadKey).toString();
            final String resolveUrl = IViewHandler.appendHotWorldCatalogs(string);
            final BookmarkResponse bookmarkResponse = IViewHandler.sendSessionRequest(this.viewHandler, resolveUrl);
            int ttl;
            if ((ttl = Integer.parseInt(bookmarkResponse.cacheTime)) == 0) {
                ttl = this.defaultTtl;
            }
            for (int i = 0; i < bookmarkResponse.items.size(); ++i) {
                licensed = true;
                final ResponseItem responseItem = (ResponseItem)bookmarkResponse.items.get(i);
                responseItem.attributes.getProperty("productId");
                // Any returned item marks the id licensed; the item's content is not inspected.
                this.cache.put(id, true, ttl);
            }
            if (bookmarkResponse.items.size() == 0) {
                // An empty response caches the id as unlicensed for the response's ttl.
                this.cache.put(id, false, ttl);
            }
        }
        catch (ServiceException ex) {
            if (ex.getErrorType() == ErrorCode.OperatorModuleException_ItemDoesntExist) {
                // back off progressively for items the IM does not know
                int ttl2;
                // Steps: no ttl (-1) becomes 60,000 ms, below 300,000 becomes 300,000, below
                // 600,000 becomes 600,000, below 1,800,000 becomes 1,800,000; 1,800,000 or more is
                // kept.
                if ((ttl2 = this.cache.getTtl(id)) == -1) {
                    ttl2 = 60000;
                }
                else if (ttl2 < 300000) {
                    ttl2 = 300000;
                }
                else if (ttl2 < 600000) {
                    ttl2 = 600000;
                }
                else if (ttl2 < 1800000) {
                    ttl2 = 1800000;
                }
                this.cache.put(id, false, ttl2);
                Log.w("TWINTV", "Item doesn't exist in IM --> caching no rights for [" + id + "] for [" + ttl2 + "] milliseconds");
            }
            // Other service errors cache nothing, so the next fetching check asks again.
            ex.printStackTrace();
        }
        catch (Exception ex2) {
            // Any other failure caches the id as unlicensed for five minutes.
            this.cache.put(id, false, 300000);
            ex2.printStackTrace();
        }
        return licensed;
    }
}
