/*
 * Scrolls the promotion catalog over 2000 ms in 10 ms ticks, then resets it to the top and calls
 * scheduleScroll(3000).
 */
package com.lormeno.twintv.ui2.views.items;

import android.os.CountDownTimer;
import android.view.View;

final class PromotionScrollTimer extends CountDownTimer {

  final PromotionCatalogView catalog;

  PromotionScrollTimer(PromotionCatalogView catalogView) {
    super(2000L, 10L);
    this.catalog = catalogView;
  }

  @Override
  public final void onTick(long msSinceFinished) {
    if (catalog.getVisibility() != View.VISIBLE) {
      catalog.setVisibility(View.VISIBLE);
    }
    if (catalog.getChildAt(0) != null) {
      int i = catalog.getChildAt(0).getHeight() - catalog.getHeight();
      if (i > 0) {
        PromotionCatalogView.reportOverflow();
      }
      // CountDownTimer passes the time remaining, so the offset runs from the full overflow down
      // to 0: an overflow of 300 with 1000 ms left gives 150.
      catalog.scrollTo(0, (int) ((long) i * msSinceFinished / 2000L));
    }
  }

  @Override
  public final void onFinish() {
    catalog.scrollTo(0, 0);
    catalog.scheduleScroll(3000);
  }
}
