/*
 * Base type for content entities: identity and hashing come from getUniqueId, natural ordering
 * from getTitle, and the content reference from getId. matchesContent compares that reference with
 * a change notification, and catalogs override it to walk their children.
 */
package com.lormeno.twintv.data.entities;

import com.lormeno.twintv.data2.contract.ViewType;
import com.lormeno.twintv.data2.notifications.ContentChangedNotification;
import com.lormeno.twintv.data2.model.reference.ContentReference;

import java.io.Serializable;

public abstract class Entity implements Serializable, Comparable {

    /**
     * Orders by title; an argument that is not an Entity throws ClassCastException.
     */
    @Override
    public int compareTo(Object another) {
        Entity other = (Entity)another;
        return this.getTitle().compareTo(other.getTitle());
    }

    public abstract String getUniqueId();

    public abstract String getId() ;

    public ContentReference getUri() {
        return new ContentReference(this.getId());
    }

    public abstract String getAlias();

    public ViewType getMediaType(Object item) {
        return ViewType.MEDIAV;
    }

    /**
     * Ids are encoded and decoded with the platform default charset, and null passes through
     * unchanged.
     */
    protected static byte[] toBytes(String id) {
        return id != null ? id.getBytes() : null;
    }

    protected static String fromBytes(byte[] id) {
        return id != null ? new String(id) : null;
    }

    @Override
    public int hashCode() {
        return (this.getUniqueId() == null ? 0 : this.getUniqueId().hashCode()) *
                31;
    }

    /**
     * Equal only with the same class and equal, non-null unique ids; an entity with a null unique
     * id equals only itself.
     */
    @Override
    public boolean equals(Object other) {
        boolean result = true;
        if(this != other) {
            if(other == null) {
                result = false;
            }
            else if(this.getClass() != other.getClass()) {
                result = false;
            }
            else if(this.getUniqueId() == null) {
                result = false;
            }
            else {
                if(this.getUniqueId().equals(((Entity)other).getUniqueId())) {
                    return result;
                }

                result = false;
            }
        }

        return result;
    }

    /**
     * Entities without an id never match; going through getUri lets subclasses supply a cached
     * reference.
     */
    public boolean matchesContent(ContentChangedNotification notification) {
        boolean matched = false;
        if(this.getId() != null) {
            ContentReference ref = this.getUri();
            if(ref != null && ref.matches(notification.getContent())) {
                matched = true;
            }
        }

        return matched;
    }

    public abstract String getTitle() ;
}
