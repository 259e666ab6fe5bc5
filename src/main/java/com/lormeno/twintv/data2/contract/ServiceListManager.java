/*
 * Manages named channel-list Catalogs: creating one from channel ids, updating, deleting, choosing
 * the active one and reordering them.
 */
package com.lormeno.twintv.data2.contract;

import com.lormeno.twintv.data.entities.Catalog;

import java.util.List;

public interface ServiceListManager
{
    String getActiveServiceList();

    Catalog createServiceList(String name, List channelIds);
    void updateServiceList(Catalog serviceList);
    void setActiveServiceList(Catalog serviceList);
    void deleteServiceList(Catalog serviceList);

    void updateServiceListsOrder(Catalog favoriteCatalog);
}
