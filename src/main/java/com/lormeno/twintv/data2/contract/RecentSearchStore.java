/*
 * Keeps a list of recent search strings that can be added to, read and cleared.
 */
package com.lormeno.twintv.data2.contract;

import java.util.List;

public interface RecentSearchStore
{
    void addRecentSearch(String txt);
    List getRecentSearches();
    void clearRecentSearches();
}
