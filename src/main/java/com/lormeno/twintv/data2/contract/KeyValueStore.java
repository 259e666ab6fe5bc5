/*
 * Gets and sets string values by key within a named store.
 */
package com.lormeno.twintv.data2.contract;

public interface KeyValueStore
{
    String get(String store, String key);
    void set(String store, String key, String value);
}
