/*
 * Robolectric tests of PromotionScreen opened on a page catalog built from the home catalog's
 * children, with each catalog shown as a FlippingCatalogView in a promo_catalog slot. Time is
 * advanced with ScreenJobs.passSeconds. The carousel's current page is read through savePosition,
 * which fills the same map the screen keeps positions in, keyed by the catalog's unique id.
 */
package com.lormeno.twintv.application2;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.lormeno.twintv.R;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.ui2.views.items.FlippingCatalogView;
import com.lormeno.twintv.ScreenJobs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PromotionScreenTest {

    @Before
    public void setUp() throws Exception {
        ScreenJobs.start();
    }

    @After
    public void tearDown() throws Exception {
        ScreenJobs.stop();
    }

    @Test
    public void thePromotionPageShowsTheCatalogsAsCarouselsAndRotatesTheFirst() throws Exception {
        // The page lists Featured first, so promo_catalog1 should carry it.
        Catalog page = new Catalog(Arrays.asList(ScreenJobs.child(ScreenJobs.home(), "Featured"), ScreenJobs.child(ScreenJobs.home(), "Films")));
        PromotionScreen screen = ScreenJobs.open(ScreenJobs.openPage("Promotions", "TPromotionScrn", page), null, PromotionScreen.class);

        FlippingCatalogView top = (FlippingCatalogView) ((ViewGroup) screen.findViewById(R.id.promo_catalog1)).getChildAt(0);
        assertEquals("Featured", top.getItem().getTitle());
        // A carousel starts on page 0.
        assertEquals(0, page(top));

        // shown after a second, then turned every 3 s
        ScreenJobs.passSeconds(8);
        assertEquals(1, page(top));
        // after the last, the first again: the pager's turn ends in a draw
        ScreenJobs.passSeconds(6);
        // The draws let the pager finish its turn; after the last page, two further waits with a
        // draw after each bring it back to page 0.
        ScreenJobs.draw(screen);
        ScreenJobs.passSeconds(1);
        ScreenJobs.draw(screen);
        assertEquals(0, page(top));
    }

    @Test
    public void aPromotionCatalogWithNothingInItOpensWithoutPages() throws Exception {
        // nothing is bookmarked: "Continue watching" has no children
        Catalog page = new Catalog(Arrays.asList(ScreenJobs.child(ScreenJobs.home(), "Featured"), ScreenJobs.child(ScreenJobs.home(), "Continue watching")));
        PromotionScreen screen = ScreenJobs.open(ScreenJobs.openPage("Promotions", "TPromotionScrn", page), null, PromotionScreen.class);

        // Even an empty catalog gets its carousel in the second slot, carrying the catalog's
        // title, and opening the screen must not fail.
        FlippingCatalogView empty = (FlippingCatalogView) ((ViewGroup) screen.findViewById(R.id.promo_catalog2)).getChildAt(0);
        assertEquals("Continue watching", empty.getItem().getTitle());
    }

    /** The carousel's page, as the screen keeps it across visits. */
    private static int page(FlippingCatalogView carousel) {
        Map<Object, Object> positions = new HashMap<Object, Object>();
        carousel.savePosition(positions);
        // The saved value is unboxed from Integer, so a missing key would give null and throw
        // NullPointerException here.
        return (Integer) positions.get(carousel.getItem().getUniqueId());
    }
}
