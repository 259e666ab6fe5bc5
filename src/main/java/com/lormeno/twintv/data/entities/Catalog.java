/*
 * Builds a tree of catalogs whose child lists are filled lazily and shared across threads under
 * each catalog's own lock. loadChildren turns the id into a request path, resolves its variables
 * through resolve, and merges what every registered provider returns. A single catalog result is
 * copied into this catalog, and a targeted catalog without a resolvable path copies the first
 * matching catalog of the primary profile. Child catalogs flagged expanded are then replaced by
 * their own children, with copies kept in expandedChildren so reset can restore them and drop the
 * loaded lists. matchesContent resets the subtree whose reference a change notification matches.
 */
package com.lormeno.twintv.data.entities;

import com.lormeno.twintv.data2.async.VariableParser;
import com.lormeno.twintv.data2.async.VariableResolver;
import com.lormeno.twintv.data2.contract.ContentProvider;
import com.lormeno.twintv.data2.contract.ServiceListManager;
import com.lormeno.twintv.data2.notifications.ContentChangedNotification;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.model.FeatureType;
import com.lormeno.twintv.data2.model.UntitledGroup;
import com.lormeno.twintv.data2.model.reference.ContentReference;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * Catalog whose children are loaded on first use from the providers for its request path, with
 * variables in that path resolved through resolve.
 */
public class Catalog extends BaseItem implements VariableResolver {
    /**
     * Null means not loaded yet; loadChildren fills it, while getChildren returns it without
     * loading.
     */
    List children = null;
    /**
     * Copies of the child catalogs that were flattened into this one; reset puts them back as the
     * children.
     */
    List expandedChildren = null;
    private ContentReference uri;
    String type;
    /**
     * When true, a parent's loadChildren shows this catalog's children in place of the catalog
     * itself.
     */
    boolean expanded = false;
    private FeatureType kind;
    boolean selected;
    /**
     * Set once flattening has run over the current children, so later calls do not repeat it.
     */
    boolean childrenExpanded = false;
    String alias;
    boolean needsRefresh;
    /**
     * Filled by the first getUniqueId call; later setKey calls do not change it, and only copyFrom
     * replaces it.
     */
    private String cachedUniqueId;
    /**
     * Caches the id and takes precedence over the id bytes once set, which is why loadChildren
     * clears it before calling setId.
     */
    String path = null;
    /**
     * Id for the UntitledGroup shown when the loaded children are empty.
     */
    String fallbackId;
    /**
     * Candidates matched against the primary profile's catalogs for a TargetedItemsCatalog; they
     * must be set before findTargetedItem runs while a profile exists.
     */
    private List targetItems;

    /**
     * The key becomes the unique id; the id stays null until setId.
     */
    public Catalog(String key, String title, String type) {
        super(key, title);
        this.type = type;
    }


    /**
     * Child lists are copied into new lists holding the same entries; uri, kind, targetItems,
     * childrenExpanded and the cached unique id start fresh.
     */
    public Catalog(Catalog catalog) {
        super(catalog);
        this.children = (catalog.children != null) ? new ArrayList(catalog.children)
                                                   : null;
        this.expandedChildren = (catalog.expandedChildren != null)
                                ? new ArrayList(catalog.expandedChildren) : null;
        this.type = catalog.type;
        this.expanded = catalog.expanded;
        this.path = catalog.path;
        this.selected = catalog.selected;
        this.alias = catalog.alias;
        this.needsRefresh = catalog.needsRefresh;
        this.fallbackId = catalog.fallbackId;
    }

    /**
     * Goes through the lazy-loaded base constructor: id becomes the key, title the title text,
     * details the base subtitle and subtitle the alias.
     */
    public Catalog(String id, String subtitle, String title, String type, String details,
                   int index) {
        super(id, title, details, index);

        this.type = type;
        this.alias = subtitle;
    }

    public Catalog(String path, String subtitle, String title, String type) {
        super(path, title);
        this.type = type;
        this.alias = subtitle;
    }


    /**
     * A random key makes each such catalog distinct, while path makes getId return the reference's
     * string.
     */
    public Catalog(ContentReference uri) {
        super(UUID.randomUUID().toString(), null);
        this.type = null;
        this.path = uri.toString();
        this.uri = uri;
    }

    /**
     * Preset children mean loadChildren never asks providers; the id stays null.
     */
    public Catalog(List children) {
        super(UUID.randomUUID().toString(), null);
        this.type = null;
        this.children = children;
    }

    /**
     * Computed once from the key or id.
     */
    @Override
    public final String getUniqueId() {
        if (cachedUniqueId == null) {
            cachedUniqueId = super.getUniqueId();
        }
        return cachedUniqueId;
    }

    @Override
    public final String getAlias() {
        return this.alias;
    }

    public final void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public final FeatureType getKind() {
        return this.kind;
    }

    public final void setKind(FeatureType kind) {
        this.kind = kind;
    }

    public final boolean isSelected() {
        return this.selected;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Drops loaded children so the next loadChildren fetches again, after first resetting every
     * child catalog in both lists. A catalog that was never loaded from a resolvable reference and
     * has nothing flattened keeps its children and only resets them. Example: a catalog built from
     * a list has a null id and no expanded children, so its list stays and each child catalog in
     * it is reset.
     */
    public final void reset() {
        String message = "EVENT: reset1(" + this + ") ";

        synchronized(this) {
            ContentReference reference =
                    new ContentReference(this.getId());
            // Nothing was loaded from a resolvable reference or expanded: only the children are reset.
            boolean keepChildren = (this.getId() == null || !reference.isResolvable())
                    && this.expandedChildren == null
                    && (this.children == null || this.getId() == null);
            if(!keepChildren) {
                if(this.children != null) {
                    Iterator iterator = this.children.iterator();

                    while(iterator.hasNext()) {
                        Entity child = (Entity)iterator.next();
                        if(child instanceof Catalog) {
                            ((Catalog)child).reset();
                        }
                    }
                }

                if(this.expandedChildren != null) {
                    Iterator iterator = this.expandedChildren.iterator();

                    while(iterator.hasNext()) {
                        Entity child = (Entity)iterator.next();
                        if(child instanceof Catalog) {
                            ((Catalog)child).reset();
                        }
                    }
                }

                this.children = null;
                // The saved expanded catalogs become the children again; with none saved, the
                // children are null and will be reloaded. Clearing childrenExpanded lets
                // flattening run again after the next load.
                this.children = this.expandedChildren;
                this.expandedChildren = null;
                this.childrenExpanded = false;
                message = "EVENT: reset2(" + this + ") ";
            }
            else if(this.children != null) {
                Iterator iterator = this.children.iterator();

                while(iterator.hasNext()) {
                    Entity child = (Entity)iterator.next();
                    if(child instanceof Catalog) {
                        ((Catalog)child).reset();
                    }
                }
            }
        }
    }

    public final String getType() {
        return this.type;
    }

    /**
     * The first non-null id is cached in path; a later setId is only seen after path is cleared.
     */
    @Override
    public String getId() {
        if(this.path == null) {
            this.path = super.getId();
        }

        return this.path;
    }

    /**
     * Built once from the id and cached, so a later id change does not alter it.
     */
    @Override
    public final ContentReference getUri() {
        if(this.uri == null) {
            this.uri = new ContentReference(this.getId());
        }

        return this.uri;
    }

    public final void setChildren(List children) {
        this.children = children;
    }

    public final List getChildren() {
        synchronized(this) {
            return this.children;
        }
    }

    /**
     * Returns the live children list, loading it first if needed, or a new empty list when nothing
     * could be loaded. Holds this catalog's lock throughout, including while loading flattened
     * child catalogs, which take their own locks inside it.
     */
    public final List loadChildren() {
        List expandedItems = null;
        List result;
        synchronized(this) {
            if(this.children == null) {
                ContentReference reference = new ContentReference(VariableParser
                        .parseVariables(this.buildRequestPath(), this));
                // The request path is the id, rewritten by buildRequestPath for asset catalogs,
                // with its variables filled in by resolve.
                if(reference.isResolvable()) {
                    String message = "getContentReferenceItems: " + this.getId();
                    ContentProvider[] providers = HandlerRegistry.getInstance()
                            .getContentInterfaces(reference);
                    List items = null;
                    int i;
                    // Results are appended into the list returned by the first provider; with no
                    // providers, items stays null.
                    for(i = 0; i < providers.length; ++i) {
                        if(items == null) {
                            items = providers[i].getItems(reference);
                        }
                        else {
                            items.addAll(providers[i].getItems(reference));
                        }
                    }

                    // A single catalog result replaces this catalog, keeping its own id.
                    if(items != null && reference.isSingleItem() && items.size() == 1 && (items.get(0) instanceof
                            Catalog)) {
                        String id = this.getId();
                        this.copyFrom(((Entity)items.get(0)));
                        // Cleared so getId reads the id set on the next line instead of the copied
                        // catalog's path.
                        this.path = null;
                        this.setId(id);
                    }
                    else if(items != null && items.size() == 1 && items.get(0) instanceof UntitledGroup && this.fallbackId != null
                            && this.fallbackId.length() > 0) {
                        // a provider's own placeholder for an empty list gives way to this catalog's message below
                        this.children = new ArrayList();
                    }
                    else {
                        this.children = items;
                    }
                }
                else {
                    // Without a resolvable path, a TargetedItemsCatalog takes on the first
                    // primary-profile catalog that matches one of its target items, including that
                    // catalog's loaded children.
                    if("TargetedItemsCatalog".equals(this.type)) {
                        Catalog target = this.findTargetedItem();
                        if(target != null) {
                            this.copyFrom(((Entity)target));
                        }
                        else {
                            this.children = new ArrayList();
                        }
                    }
                    else {
                        this.children = new ArrayList();
                    }
                }
            }

            // Reached when no provider was registered: an empty list is returned, but children
            // stays null, so the next call asks again.
            if(this.children == null) {
                result = new ArrayList();
            }
            else {
                // Expanded child catalogs are replaced by their own children.
                if(!this.childrenExpanded && this.children.size() > 0) {
                    Iterator iterator = this.children.iterator();

                    while(iterator.hasNext()) {
                        Entity child = (Entity)iterator.next();
                        // Example: children [A expanded with three children, B not expanded]
                        // become A's three children alone, with a copy of A saved in
                        // expandedChildren.
                        if((child instanceof Catalog) && ((Catalog)child)
                                .expanded) {
                            if(this.expandedChildren == null) {
                                this.expandedChildren = new ArrayList(this.children
                                        .size());
                            }

                            this.expandedChildren.add(new Catalog(((Catalog)child)));
                            String message = "ExpandIntoParent: " + child.getTitle
                                    () + " Uiid: " + child.getUniqueId();
                            if(expandedItems == null) {
                                expandedItems = new ArrayList();
                            }

                            // Loads the child catalog under its own lock while this catalog's lock
                            // is held.
                            expandedItems.addAll(((Catalog)child).loadChildren());
                        }
                    }

                    if(expandedItems != null) {
                        // The children are swapped only when at least one child was expanded.
                        this.children = expandedItems;
                    }

                    this.childrenExpanded = true;
                }

                // The list is changed in place; once the group is added the list is no longer
                // empty, so the group is added only once.
                if(this.children.size() == 0 && this.fallbackId != null && this
                        .fallbackId.length() > 0) {
                    this.children.add(new UntitledGroup(this.fallbackId));
                }

                result = this.children;
            }
        }

        return result;
    }

    /**
     * Only ids starting with zw:assetcatalogs change: /children goes before the query string,
     * which starts at '?' (char 63). Example: zw:assetcatalogs/42?sort=a gives
     * zw:assetcatalogs/42/children?sort=a, and zw:assetcatalogs/42 gives
     * zw:assetcatalogs/42/children; other ids, and null, are returned as they are.
     */
    protected String buildRequestPath() {
        String requestPath;
        if(this.getId() == null || !this.getId().startsWith("zw:assetcatalogs")) {
            requestPath = this.getId();
        }
        else {
            int queryStart = this.getId().indexOf(63);
            StringBuilder builder = new StringBuilder();
            String part = queryStart < 0 ? this.getId() : this.getId().substring(0, queryStart);
            builder.append(part).append("/children");
            part = queryStart < 0 ? "" : this.getId().substring(queryStart);
            builder.append(part);
            requestPath = builder.toString();
        }

        return requestPath;
    }

    /**
     * Loads first so flattening has run; returns null when no child catalog was expanded.
     */
    public final List getExpandedChildren() {
        this.loadChildren();
        return this.expandedChildren;
    }

    /**
     * True once a list is loaded or set, even an empty one; it does not trigger a load.
     */
    public final boolean hasChildren() {
        return this.children != null;
    }

    public final boolean isNeedsRefresh() {
        return this.needsRefresh;
    }

    public final void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }

    public final void setFallbackId(String fallbackId) {
        this.fallbackId = fallbackId;
    }

    public final void setTargetItems(List targetItems) {
        this.targetItems = targetItems;
    }

    public final List getTargetItems() {
        return this.targetItems;
    }

    /**
     * Walks the primary profile's catalogs in order and returns the first whose unique id equals a
     * target's; returns null when there is no profile or no match.
     */
    public final Catalog findTargetedItem() {
        ArrayList matches = new ArrayList();
        Community profile = UserSession.getInstance().getPrimaryProfile();
        if(profile != null) {
            Iterator catalogs = profile.getCatalogs().iterator();

            while(catalogs.hasNext()) {
                Catalog catalog = (Catalog)catalogs.next();
                Iterator targets = this.targetItems.iterator();
                while(targets.hasNext()) {
                    Catalog target = (Catalog)targets.next();
                    if(target.getUniqueId().equals(catalog.getUniqueId())) {
                        matches.add(catalog);
                        break;
                    }
                }
            }
        }

        return matches.size() > 0 ? (Catalog)matches.get(0) : null;
    }

    /**
     * Asks the source catalog to load its children, which may call providers, then copies its
     * state and the base key, id and title text. kind, fallbackId, targetItems, needsRefresh and
     * childrenExpanded are left as they were.
     */
    @Override
    protected final void copyFrom(Entity entity) {
        if((entity instanceof Catalog)) {
            Catalog catalog = ((Catalog)entity);
            this.children = catalog.loadChildren();
            this.expandedChildren = (catalog.expandedChildren != null)
                                    ? new ArrayList(catalog.expandedChildren) :
                                    null;
            this.type = catalog.type;
            this.expanded = catalog.expanded;
            this.path = catalog.path;
            this.selected = catalog.selected;
            this.alias = catalog.alias;
            this.cachedUniqueId = catalog.cachedUniqueId;
            super.copyFrom(entity);
        }
    }

    /**
     * Mixes the base hash with the unique id's hash again, which stays consistent with equals
     * because both rest on the unique id.
     */
    @Override
    public int hashCode() {
        return (super.hashCode() * 31) + (this.getUniqueId() == null ? 0 : this
                .getUniqueId().hashCode());
    }

    /**
     * The base equals already requires the same class and equal, non-null unique ids, so catalogs
     * with a null unique id equal only themselves.
     */
    @Override
    public boolean equals(Object other) {
        boolean result = true;
        if(this != other) {
            if(!super.equals(other)) {
                result = false;
            }
            else if(this.getClass() != other.getClass()) {
                result = false;
            }
            else {
                Catalog catalog = (Catalog)other;
                if(this.getUniqueId() == null) {
                    if(catalog.getUniqueId() != null) {
                        result = false;
                    }
                }
                else if(!this.getUniqueId().equals(catalog.getUniqueId())) {
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * Answers variable lookups: CURRENT_SERVICELIST gives the active service list's id, TITLE the
     * title, DAYn today's date shifted by n days in yyyyMMdd form, and any other name null.
     */
    @Override
    public final String resolve(String name) {
        String result;
        if(name == null) {
            result = null;
        }
        else if("CURRENT_SERVICELIST".equals(name)) {
            // Uses only the first service-list manager; the active list counts only if it is among
            // the channel catalogs the providers return, and each of those catalogs is loaded
            // during the search.
            ServiceListManager manager = HandlerRegistry.getInstance().getServiceListHandlers
                    ()[0];
            String activeList = manager.getActiveServiceList();
            ContentReference reference = new ContentReference("zw:channelcatalogs");
            ContentProvider[] providers = HandlerRegistry.getInstance().getContentInterfaces(reference);
            if(activeList != null) {
                int i;
                for(i = 0; i < providers.length; ++i) {
                    Iterator iterator = providers[i].getItems(reference).iterator();
                    while(iterator.hasNext()) {
                        Entity item = (Entity)iterator.next();
                        if((item instanceof Catalog)) {
                            ((Catalog)item).loadChildren();
                        }

                        if(item.getUniqueId().equals(activeList)) {
                            return activeList;
                        }
                    }
                }
            }

            // No active list found: the first available catalog becomes active.
            int i;
            for(i = 0; i < providers.length; ++i) {
                List items = providers[i].getItems(reference);
                if(items.size() <= 0) {
                    continue;
                }

                ((Catalog)items.get(0)).loadChildren();
                manager.setActiveServiceList(((Catalog)items.get(0)));
                return ((Entity)items.get(0)).getUniqueId();
            }

            result = null;
        }
        else if("TITLE".equals(name)) {
            result = this.getTitle();
        }
        else if(name.startsWith("DAY")) {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            Date now = new Date(System.currentTimeMillis());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(now);
            int dayOffset = 0;
            try {
                // Example: DAY1 gives tomorrow and DAY-2 two days ago; DAY alone or a non-numeric
                // suffix leaves the offset at zero, giving today.
                dayOffset = Integer.parseInt(name.substring(3));
            }
            catch(NumberFormatException e) {
            }

            calendar.add(Calendar.DATE, dayOffset);
            result = format.format(calendar.getTime());
        }
        else {
            result = null;
        }

        return result;
    }

    /**
     * Catalog image URLs are therefore built with cacheable false.
     */
    @Override
    protected boolean isCancelled() {
        return false;
    }

    /**
     * A match on this catalog's own reference resets it and its whole subtree and skips the
     * children. Otherwise every child is checked, since |= does not stop at the first match.
     */
    @Override
    public final boolean matchesContent(ContentChangedNotification notification) {
        boolean matched = false;
        if(super.matchesContent(notification)) {
            this.reset();
            matched = true;
        }
        else {
            // The children are copied under the lock and matched outside it, so a load or reset on
            // another thread can't change them mid-loop, and no lock is held while they match.
            List snapshot;
            synchronized(this) {
                snapshot = this.hasChildren() ? new ArrayList(this.children) : null;
            }
            if(snapshot != null) {
                Iterator iterator = snapshot.iterator();
                while(iterator.hasNext()) {
                    Entity child = (Entity)iterator.next();
                    matched |= child.matchesContent(notification);
                }
            }
        }

        return matched;
    }

    @Override
    public void setId(String id) {
        if(id != null && id.startsWith("gc://vod?node=")) {
            id = "zw:assetcatalogs/" + id.substring("gc://vod?node=".length());
        }

        super.setId(id);
    }
}
