/*
 * Holds one PromotionCatalogView so that its static showPromotions step can be queued or posted as
 * a Runnable.
 */
package com.lormeno.twintv.ui2.views.items;

/**
 * Runnable that calls PromotionCatalogView.showPromotions on the catalog.
 */
final class PromotionScrollRunnable implements Runnable {

  final PromotionCatalogView catalog;

  PromotionScrollRunnable(PromotionCatalogView catalogView) {
    catalog = catalogView;
  }

  @Override
  public final void run() {
    PromotionCatalogView.showPromotions(catalog);
  }
}
