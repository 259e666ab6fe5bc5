/*
 * Kinds of content item, such as series, catalogs, recordings and their states, events by time,
 * channels, assets by product type, and messages, that an Action can be given as its context type.
 */
package com.lormeno.twintv.data.entities;

public enum ItemType
{
    SERIES, 
    SUBSCRIBERCATALOG, 
    CATALOG, 
    RECORDING, 
    RECORDINGPLANNED, 
    RECORDINGCOMPLETED, 
    RECORDINGINPROGRESS, 
    REMINDER, 
    APPLICATION, 
    PRODUCT, 
    EVENT, 
    CURRENTEVENT, 
    FUTUREEVENT, 
    PASTEVENT, 
    CHANNEL, 
    RADIOCHANNEL, 
    TVCHANNEL, 
    PROMOTION, 
    ASSET, 
    ASSETINSINGLESVODPRODUCT, 
    ASSETINSINGLETVODPRODUCT, 
    ASSETINSINGLEPRODUCT, 
    ASSETINMULTIPLEPRODUCT, 
    MESSAGE;
}
