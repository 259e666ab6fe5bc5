/*
 * Keeps per-user session state: a token, customer settings, favorites, history and pending lists,
 * filters, and maps of groups keyed by unique id. The most recently constructed or deserialized
 * instance is the one getInstance returns. getPrimaryProfile picks the first household region and
 * falls back to the customer's first community. The maps and the filter list are created on first
 * use.
 */
package com.lormeno.twintv.data.entities;

import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.model.ApplicationSettings;
import com.lormeno.twintv.data2.model.CategoryGroup;
import com.lormeno.twintv.data2.model.ChannelMapGroup;
import com.lormeno.twintv.data2.model.ContentItem;
import com.lormeno.twintv.data2.model.Feature;
import com.lormeno.twintv.data2.model.FeatureType;
import com.lormeno.twintv.data2.model.ServiceGroup;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class UserSession implements Serializable {
    /**
     * Null until a session is constructed or deserialized; static fields are not serialized, so
     * readObject restores it.
     */
    private static UserSession instance;
    private String token;
    private ApplicationSettings customer;
    private List favorites;
    private List history;
    private List pending;
    /**
     * Null until getFilters builds the default list or setFilters supplies one.
     */
    private List filters;
    /**
     * Created on first put or read; keyed by unique id, so a group with an existing id replaces
     * the earlier one.
     */
    private Map typesById;
    private Map mediaById;
    private Map tagsById;

    public UserSession() {
        super();
        this.favorites = new ArrayList();
        this.history = new ArrayList();
        this.pending = new ArrayList();
        // Each new session replaces the previous one as the shared instance.
        UserSession.instance = this;
    }

    /**
     * Reads the serialized fields, then registers the restored session as the current instance.
     */
    private void readObject(ObjectInputStream stream) throws IOException,
            ClassNotFoundException {
        stream.defaultReadObject();
        UserSession.instance = this;
    }

    public static UserSession getInstance() {
        return UserSession.instance;
    }

    public final void setToken(String token) {
        this.token = token;
    }

    public final String getToken() {
        return this.token;
    }

    public final void setCustomer(ApplicationSettings customer) {
        this.customer = customer;
    }

    public final ApplicationSettings getCustomer() {
        return this.customer;
    }

    public final void setFavorites(List favorites) {
        this.favorites = favorites;
    }

    public final List getFavorites() {
        return this.favorites;
    }

    public final void setHistory(List history) {
        this.history = history;
    }

    public final List getHistory() {
        return this.history;
    }

    public final void setPending(List pending) {
        this.pending = pending;
    }

    /**
     * Only the first household handler is asked. With no household regions the customer must be
     * set, and the chosen entry must be a Community.
     */
    public final Community getPrimaryProfile() {
        ContentItem household =
                HandlerRegistry.getInstance().getHouseholdHandlers()[0].getHousehold();
        Community profile;
        if(household != null && household.getRegions().size() > 0) {
            profile = (Community)household.getRegions().get(0);
        }
        else if(this.customer.hasCommunities()) {
            profile = (Community)this.customer.getCommunities().get(0);
        } else {
            profile = null;
        }

        return profile;
    }

    public final void setFilters(List filters) {
        this.filters = filters;
    }

    /**
     * Builds one Feature per FeatureType, in enum order, on the first call; synchronized so
     * concurrent callers build it only once, and setFilters(null) makes the next call rebuild it.
     */
    public final synchronized List getFilters() {
        if(this.filters == null) {
            this.filters = new ArrayList(FeatureType.values().length);
            FeatureType[] types = FeatureType.values();

            int count = types.length;
            int i = 0;
            while(i < count) {
                this.filters.add(new Feature(types[i]));
                ++i;
            }
        }

        return this.filters;
    }

    public final void putType(ChannelMapGroup group) {
        if(this.typesById == null) {
            this.typesById = new HashMap();
        }

        this.typesById.put(group.getUniqueId(), group);
    }

    /**
     * Returns the live map, so changes made through it are kept in the session.
     */
    public final Map getTypes() {
        if(this.typesById == null) {
            this.typesById = new HashMap();
        }

        return this.typesById;
    }

    public final void putMedia(ServiceGroup group) {
        if(this.mediaById == null) {
            this.mediaById = new HashMap();
        }

        this.mediaById.put(group.getUniqueId(), group);
    }

    public final void putTag(CategoryGroup group) {
        if(this.tagsById == null) {
            this.tagsById = new HashMap();
        }

        this.tagsById.put(group.getUniqueId(), group);
    }
}
