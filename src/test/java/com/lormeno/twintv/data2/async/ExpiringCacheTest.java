/*
 * Checks ExpiringCache's time-to-live, given in milliseconds: an entry put with 3600000 is served
 * until its timestamp is moved back 3600001 ms. From then on containsValid is false, get returns
 * null and keys() no longer lists it.
 */
package com.lormeno.twintv.data2.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExpiringCacheTest {

    @Test
    public void anEntryIsServedUntilItsTtlHasPassedAndThenDropped() {
        ExpiringCache cache = new ExpiringCache();
        cache.put("product", "P1", 3600000);
        assertTrue(cache.containsValid("product"));
        assertEquals("P1", cache.get("product"));

        ((CacheEntry) cache.entries.get("product")).timestamp -= 3600001L;

        assertFalse(cache.containsValid("product"));
        assertNull(cache.get("product"));
        assertFalse(cache.keys().contains("product"));
    }
}
