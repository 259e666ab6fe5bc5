/*
 * Checks that a touch on the promotion view holds back the carousels' next automatic page turn.
 * The factory builds a FlippingCatalogView for each catalog and a plain View for each item, so
 * Home holding Featured with A and B gives one carousel of two pages. Time passes on the paused
 * main looper, and the window is drawn twice after each step. The carousel's page is read back
 * through savePosition.
 */
package com.lormeno.twintv.ui2.views.items;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.twintv.R;
import com.lormeno.twintv.application.NavigationCursor;
import com.lormeno.twintv.application2.CatalogLevel;
import com.lormeno.twintv.application2.ViewFactory;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data.entities.ScreenInfo;
import com.lormeno.twintv.ui.layout.DisplayUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** The promotion carousels: a touch holds their next turn. */
@RunWith(RobolectricTestRunner.class)
public class PromotionRotationTest {

    private Activity activity;

    /** Carousels for catalogs, tiles for their items, as PromotionScreen builds them. */
    private final ViewFactory factory = new ViewFactory() {
        @Override
        public View createView(View row, NavigationCursor state, Entity entity, CatalogLevel level, Map extra) {
            if (level == CatalogLevel.LEVEL2CATALOG) {
                FlippingCatalogView carousel = new FlippingCatalogView(activity, null);
                // The carousel binds its children at item level with this same factory, so they
                // come back as plain views.
                carousel.bind(this, state, entity, CatalogLevel.LEVEL2ITEM, extra);
                return carousel;
            }
            return new View(activity);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        AndroidUtilities.setContext(activity);
        AndroidUtilities.initialize(activity);
        DisplayUtils.setDisplayMetrics(activity.getResources().getDisplayMetrics());
    }

    @Test
    public void aTouchHoldsTheNextTurnForSixSeconds() {
        Catalog home = catalog("Home", catalog("Featured", catalog("A"), catalog("B")));
        PromotionCatalogView promotions = new PromotionCatalogView(activity, null);
        promotions.bind(factory, cursor(home), home, CatalogLevel.LEVEL2CATALOG);
        activity.setContentView(promotions);
        // The carousel sits as the first child of the first promotion slot.
        FlippingCatalogView top = (FlippingCatalogView) ((ViewGroup) promotions.findViewById(R.id.promo_catalog1)).getChildAt(0);
        show(Duration.ofMillis(100));
        // the slots take their size from the laid-out page on the next pass, as when an image arrives
        top.requestLayout();
        promotions.setVisibility(View.VISIBLE);
        // The first turn is due 3 s from here.
        promotions.scheduleScroll(3000);

        show(Duration.ofSeconds(2));
        long now = SystemClock.uptimeMillis();
        // Calling onInterceptTouchEvent directly feeds the view a touch as if it were passing
        // through to its children, 2 s into the wait.
        promotions.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        show(Duration.ofSeconds(5));
        // At 7 s the turn due at 3 s still has not come: the touch at 2 s holds it.
        assertEquals(0, page(top));
        show(Duration.ofSeconds(2));
        // At 9 s the carousel has moved to page 1, so the hold ended between 7 s and 9 s.
        assertEquals(1, page(top));
    }

    private static Catalog catalog(String title, Catalog... children) {
        // The children are wrapped in an ArrayList before they reach the Catalog constructor.
        Catalog catalog = new Catalog(new ArrayList(Arrays.asList(children)));
        catalog.setTitleText(title);
        return catalog;
    }

    private static NavigationCursor cursor(Catalog root) {
        return new NavigationCursor(new ScreenInfo("Promotions", "PromotionScreen", "TPromotionScrn"), root);
    }

    /** Lets the time pass, then draws the page twice as the screen would: a pager's turn ends in a draw. */
    private void show(Duration time) {
        // idleFor runs every main-looper task due within the time given. The closing idle runs
        // whatever the two draws posted.
        shadowOf(Looper.getMainLooper()).idleFor(time);
        View page = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888));
        page.draw(canvas);
        page.draw(canvas);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The carousel's page, as it is kept across visits. */
    private static int page(FlippingCatalogView carousel) {
        // savePosition fills the map keyed by the carousel item's unique id, and the value there
        // is the page index as an Integer.
        Map<Object, Object> positions = new HashMap<Object, Object>();
        carousel.savePosition(positions);
        return (Integer) positions.get(carousel.getItem().getUniqueId());
    }
}
