/*
 * Tests IViewHandler against the BackendServer from ScreenJobs, using the handler singleton both
 * directly and through its AccountManager interface. The tests cover what the operator export
 * supplies before any login, login and its refusal, recovery of a lost session, and licence
 * checks. The licence checks depend on the products the server grants and on its cache time. ids()
 * and find() turn result lists into ids, so expectations can be written as lists of strings.
 */
package com.lormeno.twintv.data2.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.lormeno.twintv.ScreenJobs;
import com.lormeno.twintv.data.core.Settings2;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Community;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data.entities.UserSession;
import com.lormeno.twintv.data2.contract.AccountManager;
import com.lormeno.twintv.data2.contract.EntitlementResult;
import com.lormeno.twintv.data2.model.ApplicationSettings;
import com.lormeno.twintv.data2.model.ContentItem;
import com.lormeno.twintv.data2.model.reference.ContentReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class IViewHandlerTest {

    private BackendServer server;
    private IViewHandler handler;
    private AccountManager account;

    @Before
    public void setUp() throws Exception {
        ScreenJobs.start();
        server = ScreenJobs.server;
        handler = IViewHandler.getInstance();
        // The same object seen as AccountManager, so login and logout go through that interface.
        account = handler;
    }

    @After
    public void tearDown() throws Exception {
        ScreenJobs.stop();
    }

    private static List<String> ids(List items) {
        List<String> ids = new ArrayList<>();
        for (Object item : items) {
            // Communities give their id through getId, and every other item is read as an Entity's
            // unique id, so an item of any other type throws ClassCastException.
            ids.add(item instanceof Community ? ((Community) item).getId() : ((Entity) item).getUniqueId());
        }
        return ids;
    }

    private Entity find(List items, String uniqueId) {
        // indexOf gives -1 for a missing id, so get throws IndexOutOfBoundsException and the test
        // fails there.
        return (Entity) items.get(ids(items).indexOf(uniqueId));
    }

    @Test
    public void theOperatorExportBecomesScreensChannelsCatalogsAndTexts() {
        ApplicationSettings customer = UserSession.getInstance().getCustomer();
        // Fourteen guide items and a Home start screen must already be present before any login.
        assertEquals(14, customer.getGuideItems().size());
        assertEquals("Home", customer.getHomeScreen().getScreenClass());
        List channels = handler.getItems(new ContentReference("zw:channels"));
        assertEquals(Arrays.asList("CH-ONE", "CH-TWO", "CH-SPORT", "CH-RADIO", "CH-JAZZ"), ids(channels));
        assertEquals("Lormeno One", ((Entity) channels.get(0)).getTitle());
        // The start item's first child holds the five start-row catalogs in this order.
        assertEquals(Arrays.asList("CAT-PROMOS", "CAT-TV", "CAT-MOVIES", "CAT-CONTINUE", "CAT-APPS"),
                ids(((Catalog) customer.getStartItem().loadChildren().get(0)).loadChildren()));
        assertEquals("Log in with the user name and password of your Lormeno TV subscription.",
                Application.getString(TextKey.loginHelp));
    }

    @Test
    public void aLoginReadsTheSessionTheHouseholdItsCommunitiesAndStrings() throws Exception {
        // A successful login returns the household with its id, label and the communities of its
        // regions.
        ContentItem household = account.login("ben", "tv4ben");
        assertEquals("HH-BEN", household.getHouseholdId());
        assertEquals("1234", household.getLabel());
        assertEquals(Arrays.asList("COM-BRU", "COM-ANT"), ids(household.getRegions()));
        // After the refresh, the handler reports the loopback address the server saw.
        handler.refreshCurrentLocationCommunities();
        assertEquals("127.0.0.1", handler.getIpAddress());
    }

    @Test
    public void aRefusedLoginCarriesTheErrorOfTheStatusLine() {
        try {
            // The wrong password must throw ServiceException; reaching fail() means login returned
            // normally.
            account.login("ben", "wrong");
            fail();
        } catch (ServiceException e) {
            // Both the error type and the error title come from the server's refusal.
            assertSame(ErrorCode.PlatformSecurityException_AuthenticationFailed, e.getErrorType());
            assertEquals("Login failed", e.getErrorInfo().getTitle());
        }
    }

    @Test
    public void aLostSessionLogsInAgainAndAnswersTheRequest() throws Exception {
        account.login("anna", "tv4anna");
        String session = handler.getSessionId();
        // logout drops the session, so the next request has to log in again and gets a new session
        // id.
        account.logout();
        String url = Settings2.getConfigValue("iview.im_location_root", null) + "?ACTION=getClientIPAddress&CONTENT_READ_KEY=RK";
        // sendRequest still answers with the client address even though the session was dropped.
        assertEquals("127.0.0.1", handler.sendRequest(url, true, true).value);
        assertNotEquals(session, handler.getSessionId());
    }

    @Test
    public void subscriberLicencesAreKeptUntilTheirTimeToLive() throws Exception {
        // Licences are cached for 1500 ms, so a product granted after the first check is seen only
        // once that time has passed.
        server.setCacheTime(1500);
        server.grantLicence("PR-MOVIES");
        account.login("anna", "tv4anna");
        List movies = ((Catalog) find(((Catalog) UserSession.getInstance().getCustomer().getStartItem().loadChildren().get(0)).loadChildren(), "CAT-MOVIES")).loadChildren();
        Entity harbour = find(movies, "AS-HARBOUR");
        Entity river = find(movies, "AS-RIVER");
        assertSame(EntitlementResult.ok, handler.licenseManager.checkLicense(harbour, ContentType.Asset));
        assertSame(EntitlementResult.noLicense, handler.licenseManager.checkLicense(river, ContentType.Asset));
        server.grantLicence("PR-RENT-RIVER");
        // Still noLicense, because the answer cached before the grant is still served.
        assertSame(EntitlementResult.noLicense, handler.licenseManager.checkLicense(river, ContentType.Asset));
        // 1600 ms is past the 1500 ms cache time, so the next check reads the new grant.
        Thread.sleep(1600);
        assertSame(EntitlementResult.ok, handler.licenseManager.checkLicense(river, ContentType.Asset));
    }

    @Test
    public void aChannelIsLicensedThroughItsProducts() throws Exception {
        // With only PR-BASIC granted, CH-ONE must be licensed and CH-SPORT must not be.
        server.grantLicence("PR-BASIC");
        account.login("anna", "tv4anna");
        List channels = handler.getItems(new ContentReference("zw:channels"));
        assertSame(EntitlementResult.ok, handler.licenseManager.checkLicense(find(channels, "CH-ONE"), ContentType.Channel));
        assertSame(EntitlementResult.noLicense, handler.licenseManager.checkLicense(find(channels, "CH-SPORT"), ContentType.Channel));
    }
}
