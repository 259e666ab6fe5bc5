/*
 * Before each test, it starts ScreenJobs, sets English, logs a user in, and follows the Apps tile
 * of the start screen to the Apps page stored in apps. Each test taps an app's tile, presses Watch
 * on its card, and inspects the intent of the activity started. A free app opens an ACTION_VIEW
 * intent on its address under the server's url. An app needing a licence shows a dialog and starts
 * nothing until the server grants the licence.
 */
package com.lormeno.twintv.application2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.data.entities.UserSession;
import com.lormeno.twintv.data2.handlers.IViewHandler;
import com.lormeno.twintv.ScreenJobs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Watch on an app of the start screen's Apps row: its licence is checked before its address opens. */
@RunWith(RobolectricTestRunner.class)
public class HtmlScreenTest {

    private MatrixScreen apps;

    @Before
    public void setUp() throws Exception {
        ScreenJobs.start();
        UserSession.getInstance().getCustomer().setLanguage("eng");
        ScreenJobs.server.setCacheTime(1); // the household's licences fetched again at each check
        IViewHandler.getInstance().login("anna", "tv4anna");
        MatrixScreen start = ScreenJobs.openStartScreen(MatrixScreen.class);
        ScreenJobs.tile(start, "Apps").performClick();
        apps = ScreenJobs.follow(start, MatrixScreen.class);
    }

    @After
    public void tearDown() throws Exception {
        ScreenJobs.stop();
    }

    @Test
    public void watchOnAFreeAppOpensItsAddress() throws Exception {
        Intent weather = watch(detail("Weather"), "Weather");

        assertEquals(Intent.ACTION_VIEW, weather.getAction());
        assertEquals(ScreenJobs.server.url() + "/apps/weather.html", weather.getDataString());
    }

    @Test
    public void watchOnAnAppThatNeedsEntitlementOpensItsAddressOnlyOnceEntitled() throws Exception {
        DetailScreen karaoke = detail("Karaoke");
        // Nothing is started, so watch returns null, and the dialog's message names the app.
        assertNull(watch(karaoke, "Karaoke"));
        assertEquals("Karaoke cannot be watched here.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The same detail screen is used again, so only the licences on the server change between
        // the two presses.
        ScreenJobs.server.grantLicence("APP-KARAOKE");
        assertEquals(ScreenJobs.server.url() + "/apps/karaoke.html", watch(karaoke, "Karaoke").getDataString());
    }

    /** The detail of the app, its tile tapped on the Apps page. */
    private DetailScreen detail(String app) throws Exception {
        ScreenJobs.tile(apps, app).performClick();
        return ScreenJobs.follow(apps, DetailScreen.class);
    }

    /** Watch on the app's card of the detail, its button tapped; returns the activity started. */
    private static Intent watch(DetailScreen detail, String app) throws Exception {
        ScreenJobs.draw(detail);
        // DetailScreenTest.card finds the app's card by its title.
        TextView watch = (TextView) DetailScreenTest.card(detail, app).findViewById(R.id.item_button);
        assertEquals("Watch", watch.getText().toString());
        watch.performClick();
        ScreenJobs.settle();
        // getNextStartedActivity returns null when nothing was started, and it removes the intent
        // it returns.
        return shadowOf(detail).getNextStartedActivity();
    }
}
