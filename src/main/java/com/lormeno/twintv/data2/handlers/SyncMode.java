/*
 * Chooses how resolveBookmark fetches bookmarks before its cache lookup.
 */
package com.lormeno.twintv.data2.handlers;

public enum SyncMode {
   allAtOnce,
   perType,
   perItem,
   mixed
}
