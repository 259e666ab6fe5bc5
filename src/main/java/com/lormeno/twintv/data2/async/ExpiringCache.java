/*
 * Maps keys to CacheEntry wrappers and hides entries whose lifetime has passed, evicting them
 * lazily when get or containsValid touches them.
 */
package com.lormeno.twintv.data2.async;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class ExpiringCache
{
    Map entries = new HashMap();

    /**
     * Null values are never stored, so a null from get means the key is absent or expired. The ttl
     * is in milliseconds.
     */
    public final void put(Object key, Object value, int ttl)
    {
        if(value != null)
        {
            this.entries.put(key, new CacheEntry(this, value, ttl));
        }

    }

    public final Object get(Object key)
    {
        Object value = null;

        CacheEntry entry= (CacheEntry)this.entries.get(key);

        if(entry == null || entry.isExpired())
        {
            this.entries.remove(key);
        }
        else
        {
            value = entry.value;
        }

        return value;
    }

    /**
     * Returns the live key set, which can still hold expired keys until they are read.
     */
    public final Set keys()
    {
        return this.entries.keySet();
    }

    /**
     * Reports the lifetime given at put, not the time left, even for an expired entry; returns -1
     * when the key is absent.
     */
    public final int getTtl(Object key)
    {
        int result;
        CacheEntry entry = (CacheEntry)this.entries.get(key);

        if(entry == null)
        {
            result = -1;
        }
        else
        {
            result = entry.ttl;
        }

        return result;
    }

    public final boolean containsValid(Object key)
    {
        boolean result;
        CacheEntry entry;

        if(!this.entries.containsKey(key))
        {
            result = false;
        }
        else
        {
            entry = (CacheEntry)this.entries.get(key);
            if(entry != null && !entry.isExpired())
            {
                result = true;
            }
            else
            {
                this.entries.remove(key);
                result = false;
            }
        }
        return result;
    }
}
