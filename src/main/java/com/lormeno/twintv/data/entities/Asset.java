/*
 * Represents a media asset identified by an id under zw:assets/. Its details are filled in by
 * update, and related products are resolved through the content-provider registry. The
 * one-argument constructor builds the id and calls ensureLoaded at once. The four-argument
 * constructor keeps a caller-given title, product ids and playability, and loads nothing. Detail
 * getters call ensureLoaded before reading fields that only update writes.
 */
package com.lormeno.twintv.data.entities;

import android.util.Log;

import com.lormeno.twintv.data2.contract.ContentProvider;
import com.lormeno.twintv.data2.contract.ViewType;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.model.ParentalControl;
import com.lormeno.twintv.data2.model.ProductCatalog;
import com.lormeno.twintv.data2.model.reference.ContentReference;

import java.util.ArrayList;
import java.util.List;

public class Asset extends BaseItem {


    private String assetId = null;
    private String title;
    /**
     * Stays -1 until update supplies a sequence number.
     */
    private int sequence = -1;
    private String seriesTitle = null;
    private String description;
    /**
     * When set, this replaces the inherited title in getTitle.
     */
    private String titleOverride;

    private ParentalControl assetType;

    private List linkedProducts = null;
    private String[] productIds;
    private boolean playable;
    private String coverUrl;
    private String trailerUrl;

    public Asset(String id) {
        super(id, null);
        playable = true;
        setId("zw:assets/" + id);
        ensureLoaded();
    }

    public Asset(String id, String name, String[] prodIds, boolean play) {
        super(id, null);
        titleOverride = name;
        this.playable = play;
        this.productIds = prodIds;
    }

    @Override
    public final String getTitle() {
        return (titleOverride == null) ? super.getTitle() : titleOverride;
    }

    public final String getAssetId() {
        ensureLoaded();
        return assetId;
    }

    public final String getAssetTitle() {
        ensureLoaded();
        return title;
    }

    public final int getSequence() {
        ensureLoaded();
        return sequence;
    }

    public final String getSeriesTitle() {
        ensureLoaded();
        return seriesTitle;
    }

    public final String getDescription() {
        ensureLoaded();
        return description;
    }

    /**
     * Overwrites every detail field, including the product ids, and passes label, index and
     * subtitle to the inherited setters. coverUrl and trailerUrl are later read without
     * ensureLoaded.
     */
    public final void update(String label, String id, String title, String subtitle, int sequence, String seriesTitle, String desc, int idx, String[] prodIds, String coverUrl,
            String trailerUrl) {
        setSubtitle(subtitle);
        setIndex(idx);
        setLabel(label);
        this.sequence = sequence;
        this.description = desc;
        this.assetId = id;
        this.title = title;
        this.seriesTitle = seriesTitle;
        this.productIds = prodIds;
        this.coverUrl = coverUrl;
        this.trailerUrl = trailerUrl;
    }

    public final List getLinkedProducts() {
        // Builds a fresh list on each call. Products added through addProduct come first, then
        // those found for productIds. Changing the returned list does not change the asset.
        List allProducts = new ArrayList();
        if (linkedProducts != null) {
            allProducts.addAll(linkedProducts);
        }

        ContentProvider provider = (HandlerRegistry.getInstance().getContentInterfaces(new ContentReference("zw:products/*")))[0];
        if (productIds != null) {
            for (String productId : productIds) {
                List products = provider.getItems(new ContentReference("zw:products/" + productId));
                // Ids with no match are skipped. For example, with productIds {"7","9"} and
                // nothing found for 9, only the product for 7 is appended.
                if (products.size() > 0) {
                    allProducts.add((ProductCatalog) products.get(0));
                }
            }
        }

        return allProducts;
    }

    public final boolean isPlayable() {
        return playable;
    }

    public final void setAssetType(ParentalControl type) {
        this.assetType = type;
    }

    public final ParentalControl getAssetType() {
        return assetType;
    }

    public final String getCoverUrl() {
        return coverUrl;
    }

    public final String getTrailerUrl() {
        return trailerUrl;
    }

    @Override
    protected final boolean isCancelled() {
        return false;
    }

    @Override
    public final ViewType getMediaType(Object tag) {
        return ViewType.VDV;
    }

    @Override
    public final String getAlias() {
        Log.w("TWINTV", "Unimplemented Asset.getName() not parsed yet.");

        return null;
    }

    @Override
    public final void setId(String itemId) {
        if ((itemId != null) && itemId.startsWith("gc://vod?item=")) {
            itemId = "zw:assets/" + itemId.substring("gc://vod?item=".length());
        }

        super.setId(itemId);
    }

    public final void addProduct(ProductCatalog product) {
        if (linkedProducts == null) {
            linkedProducts = new ArrayList();
        }

        linkedProducts.add(product);
    }

}
