/*
 * Product detail card that reads its bound item as a ProductCatalog and replaces the base card's
 * details load with a product load task on the pool.
 */
package com.lormeno.twintv.ui2.views.items;

import android.content.Context;
import android.util.AttributeSet;

import com.lormeno.twintv.data2.model.ProductCatalog;

/**
 * Detail card of a product: its title and subtitle.
 */
public class DetailedProductView extends DetailedItemView {

    public DetailedProductView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The cast throws ClassCastException if the bound item is not a ProductCatalog.
     */
    static ProductCatalog getProduct(DetailedProductView view) {
        return (ProductCatalog) view.getItem();
    }

    @Override
    protected final void startAsyncLoad() {
        new DetailedProductLoadTask(this).executeOnPool(new Object[0]);
    }
}
