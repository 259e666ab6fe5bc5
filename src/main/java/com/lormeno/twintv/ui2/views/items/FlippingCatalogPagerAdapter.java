/*
 * ViewPager adapter that shows a catalog's children as pages, with one extra page at each end. The
 * first page shows the last child and the last page shows the first, which lets the pager wrap
 * around. Each page view is built by the owning FlippingCatalogView's callback from the child
 * entity and a copy of the cursor extended with the child's index. Children are fetched again
 * through loadChildren on every count and page request.
 */
package com.lormeno.twintv.ui2.views.items;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.twintv.application.NavigationCursor;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.ui.layout.RtlLayout;

import java.util.Map;

final class FlippingCatalogPagerAdapter extends PagerAdapter
{

    NavigationCursor itemInfo;
    Catalog catalog;
    Map extras;

    public FlippingCatalogPagerAdapter(FlippingCatalogView flippingcatalogview, NavigationCursor itemInfo2, Catalog catalog2, Map map)
    {
        view = flippingcatalogview;
        itemInfo = itemInfo2;
        catalog = catalog2;
        extras = map;
    }

    @Override
    public final int getCount()
    {
        int size = catalog.loadChildren().size();
        // An empty catalog yields no pages. For example, 3 children give 5 pages showing children
        // 2, 0, 1, 2, 0.
        return size == 0 ? 0 : size + 2;
    }

    @Override
    public final boolean isViewFromObject(View view, Object obj)
    {
        // Pages are keyed by their own view objects, so identity comparison is enough.
        return view == obj;
    }

    @Override
    public final Object instantiateItem(ViewGroup viewgroup, int position)
    {
        int size = catalog.loadChildren().size();
        int itemIndex;
        // The first and last pages wrap around to the last and first items
        if(position == 0)
            itemIndex = size - 1;
        else
        if(position == size + 1)
            itemIndex = 0;
        else
            itemIndex = position - 1;
        // In a right-to-left layout the index is mirrored; with 3 children, index 0 becomes 2.
        if(RtlLayout.isRtl())
            itemIndex = size - itemIndex - 1;
        Entity entity = (Entity)catalog.loadChildren().get(itemIndex);
        // A new cursor is derived from itemInfo and extended with the child's index, so each page
        // gets its own path.
        NavigationCursor itemCursor = new NavigationCursor(itemInfo, true);
        itemCursor.push(itemIndex);
        View itemView = view.callback.createView(null, itemCursor, entity, view.itemType, extras);
        // A null view is not added to the pager but is still returned as the page key.
        if(itemView != null)
            ((ViewPager)viewgroup).addView(itemView);
        return itemView;
    }

    @Override
    public final void destroyItem(ViewGroup viewgroup, int i, Object obj)
    {
        ((ViewPager)viewgroup).removeView((View)obj);
    }

    final FlippingCatalogView view;

}
