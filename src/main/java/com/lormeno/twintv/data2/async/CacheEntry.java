/*
 * Holds one cached value with the time it was stored and its lifetime in milliseconds.
 */
package com.lormeno.twintv.data2.async;

final class CacheEntry
{
    long timestamp;
    Object value;
    int ttl;
    final ExpiringCache owner;



    public CacheEntry(ExpiringCache owner, Object value, int ttl)
    {
        this.owner = owner;
        this.value = value;
        this.timestamp = System.currentTimeMillis();
        this.ttl = ttl;
    }

    /**
     * An entry stored at 1000 with ttl 500 expires once the clock passes 1500.
     */
    final boolean isExpired()
    {
        return this.timestamp + (long)this.ttl < System.currentTimeMillis();
    }
}
