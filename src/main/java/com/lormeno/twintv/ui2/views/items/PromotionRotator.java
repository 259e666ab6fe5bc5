/*
 * Rotates promotions. Each run advances at most one flipping catalog, searching from the page
 * after currentPage, and then calls scheduleScroll(3000) unless paused. Once paused, run stops
 * calling scheduleScroll, and resume only clears the flag without scheduling anything.
 */
package com.lormeno.twintv.ui2.views.items;

import android.graphics.Rect;
import android.view.View;

final class PromotionRotator implements Runnable {

  private boolean paused;
  final PromotionCatalogView catalog;

  private PromotionRotator(PromotionCatalogView catalogView) {
    catalog = catalogView;
  }

  PromotionRotator(PromotionCatalogView catalogView, byte b) {
    this(catalogView);
  }

  public final void pause() {
    paused = true;
  }

  public final void resume() {
    paused = false;
  }

  @Override
  public final void run() {
    for (int i = 0; i < catalog.catalogViews.size(); i++) {
      // The search wraps around the list: with 3 views and currentPage 1, the order is 2, 0, 1.
      int nextPage = (i + (catalog.currentPage + 1)) % catalog.catalogViews.size();
      View view = (View) catalog.catalogViews.get(nextPage);
      if ((view instanceof FlippingCatalogView)) {
        Rect rect = new Rect();
        catalog.getHitRect(rect);
        boolean getLocalVisibleRect = view.getLocalVisibleRect(rect);
        // Only a visible view with more than one child is advanced; an exception from advancePage
        // is printed and ends the search.
        if ((((FlippingCatalogView) view).getItem().loadChildren().size() > 1) && (getLocalVisibleRect)) {
          try {
            if (paused) {
              return;
            }
            ((FlippingCatalogView) view).advancePage();
            catalog.currentPage = nextPage;
            break;
          } catch (Exception e) {
            e.printStackTrace();
            break;
          }
        }
      }
    }

    if (!paused) {
      catalog.scheduleScroll(3000);
    }
  }
}
