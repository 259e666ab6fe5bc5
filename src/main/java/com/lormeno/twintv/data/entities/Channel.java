package com.lormeno.twintv.data.entities;

import com.lormeno.twintv.data2.contract.EntitlementResult;
import com.lormeno.twintv.data2.contract.ViewType;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.model.FeatureType;
import com.lormeno.twintv.data2.model.ParentalControl;
import com.lormeno.twintv.data2.model.ProductCatalog;
import com.lormeno.twintv.ui.views.components.TwinTVVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Channel extends Catalog {

    private String logoUrl;
    private List products = new ArrayList();
    private boolean catchupEnabled, restartEnabled, recordable, lockable;
    private boolean adult;
    private List events;
    /**
     * Product lists keyed by event unique id. A key is added on the first addEventProduct call for
     * that event.
     */
    private Map eventProducts = new HashMap();
    private ParentalControl channelGroup;

    public Channel(String id, String label, String title, String logoUrl, boolean adult, boolean catchupEnabled, boolean restartEnabled, boolean recordable, boolean lockable,
            String parentalCtrl) {
        super(id, label, title, null, parentalCtrl, 0);

        this.logoUrl = logoUrl;
        this.adult = adult;
        this.catchupEnabled = catchupEnabled;
        this.restartEnabled = restartEnabled;
        this.recordable = recordable;
        this.lockable = lockable;
        // The inherited lazyLoaded flag is cleared when no logo came with the channel.
        // Event.update sets the same flag after filling in its details.
        if (logoUrl == null)
            lazyLoaded = false;
    }

    public final String getLogoUrl() {
        ensureLoaded();
        return logoUrl;
    }

    public final boolean isCatchupAvailable() {
        // Each link of the registry chain is null-checked. A missing link, or any entitlement
        // other than ok, makes the answer false whatever catchupEnabled holds.
        if(HandlerRegistry.getInstance() != null &&
                HandlerRegistry.getInstance().getLicensingHandlers() != null &&
                HandlerRegistry.getInstance().getLicensingHandlers()[0] != null &&
                HandlerRegistry.getInstance().getLicensingHandlers()[0].
                        isEntitled(FeatureType.fCatchupTV) == EntitlementResult.ok)
        {
            return catchupEnabled;
        }
        else
        {
            return false;
        }
    }

    public final boolean isRestartAvailable() {
        // Uses the same licence chain as catch-up, for fRestartTV, plus the channel switch and the
        // video view's static support check.
        return (HandlerRegistry.getInstance() != null &&
                HandlerRegistry.getInstance().getLicensingHandlers() != null &&
                HandlerRegistry.getInstance().getLicensingHandlers()[0] != null &&
                HandlerRegistry.getInstance().getLicensingHandlers()[0].isEntitled(FeatureType.fRestartTV) == EntitlementResult.ok) &&
                restartEnabled &&
                TwinTVVideoView.isRestartTvSupported();

    }

    public final boolean isRecordable() {
        return recordable;
    }

    public final boolean isLockable() {
        return lockable;
    }

    public final boolean isAdult() {
        return adult;
    }

    public final void setChannelGroup(ParentalControl pg) {
        this.channelGroup = pg;
    }

    public final ParentalControl getChannelGroup() {
        return channelGroup;
    }

    public final void addProduct(ProductCatalog pro) {
        products.add(pro);
    }

    public final List getProducts() {
        return products;
    }

    public final synchronized void setEvents(List evs) {
        this.events = evs;
    }

    public final synchronized List getEvents() {
        return events;
    }

    public final void clearEventProducts(Event ev) {
        if (ev != null && eventProducts != null) {
            // Empties the list in place but keeps its map entry. A null event does nothing.
            List items = (List) eventProducts.get(ev.getUniqueId());
            if (items != null)
                items.clear();
        }
    }

    public final synchronized List getEventProducts(Event ev) {
        // ev must not be null. When no list exists, a new empty one is returned without being
        // stored, so anything added to it is lost; use addEventProduct instead.
        List items = (List) eventProducts.get(ev.getUniqueId());

        if (items == null)
            items = new ArrayList();

        return items;
    }

    public final void addEventProduct(Event ev, ProductCatalog pro) {
        List items = (List) eventProducts.get(ev.getUniqueId());
        if (items == null) {
            items = new ArrayList();
            eventProducts.put(ev.getUniqueId(), items);
        }

        items.add(pro);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // Mixes the unique id's hash into the parent hash with a multiplier of 31, matching the
        // extra id check in equals.
        result = prime * result + ((getUniqueId() == null) ? 0 : getUniqueId().hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        // Parent equality must hold first. After that, only an object of exactly the same class
        // with an equal unique id (or both null) matches.
        if (getClass() != obj.getClass())
            return false;
        final Catalog other = (Catalog) obj;
        if (getUniqueId() == null) {
            if (other.getUniqueId() != null)
                return false;
        } else if (!getUniqueId().equals(other.getUniqueId()))
            return false;
        return true;
    }

    @Override
    public final ViewType getMediaType(Object obj) {
        ViewType mt;
        if (obj instanceof Integer) {
            // Integer 0 gives CHV and any other Integer gives TSTV; for example, 3 yields TSTV.
            mt = (((Integer) obj).intValue() == 0) ? ViewType.CHV : ViewType.TSTV;
        } else {
            // Anything else, null included, only prints a stack trace and falls back to CHV
            // without throwing.
            new IllegalArgumentException("Channel.LogType Object etra is wrong: " + obj).printStackTrace();
            mt = ViewType.CHV;
        }
        return mt;
    }

    @Override
    protected final boolean isCancelled() {
        return true;
    }

    public final void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    @Override
    public final void setId(String itemId) {

        if ((itemId != null) && itemId.startsWith("gc://epg?channel=")) {
            itemId = "zw:channels/" + itemId.substring("gc://epg?channel=".length());
        }

        super.setId(itemId);
    }

    @Override
    public final String getId() {
        // A channel with no id reports zw:channels/-1, so this getter never returns null.
        return (super.getId() == null) ? "zw:channels/-1" : super.getId();
    }

    @Override
    protected final String buildRequestPath() {
        String path;
        if (getId() == null) {
            path = "";
        } else {
            int nPos = getId().indexOf('?');
            // For example, zw:channels/5?day=1 becomes zw:channels/5/events?day=1, and
            // zw:channels/5 becomes zw:channels/5/events.
            path = ((nPos < 0) ? getId() : getId().substring(0, nPos)) + "/events" + ((nPos < 0) ? "" : getId().substring(nPos));
        }

        return path;
    }
}
