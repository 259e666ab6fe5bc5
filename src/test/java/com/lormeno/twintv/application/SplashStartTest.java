/*
 * Drives the app's start-up as a user would, under Robolectric. Each test clears the static
 * StartHost state, starts a fresh BackendServer, launches Splash, and then follows the screens by
 * waiting on the host for the expected activity or dialog. The helpers build on one another:
 * englishChosen stores the language before launch, startAsBen adds a login up to the start screen,
 * and more opens a row of the More menu from a screen with a Menu button. Most assertions compare
 * the flattened text that StartHost.texts reports, so any change in wording or view order on a
 * screen changes the expected strings.
 */
package com.lormeno.twintv.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.ScreenJobs;
import com.lormeno.twintv.data.core.Settings2;
import com.lormeno.twintv.application2.DetailScreen;
import com.lormeno.twintv.application2.MatrixScreen;
import com.lormeno.twintv.ui.layout.DateFormatStyle;
import com.lormeno.twintv.ui.layout.TimeFormatter;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendServer;
import stubs.host.StartHost;

/** The start-up chain from Splash, as a user goes through it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SplashStartTest {

    /**
     * Created anew in setUp and stopped in tearDown. Tests use it to offer an update, grant a
     * licence and read back a stored master PIN.
     */
    private BackendServer server;
    private final StartHost host = new StartHost();

    @Before
    public void setUp() throws Exception {
        // reset is static, so it runs both before and after each test to keep one test's host
        // state out of the next.
        StartHost.reset();
        server = BackendServer.start();
    }

    @After
    public void tearDown() throws Exception {
        StartHost.reset();
        server.stop();
    }

    /** A user who chose English at an earlier start. */
    private static void englishChosen() {
        // commit writes synchronously, so the "language" key is in the TWINTVSETTINGS preferences
        // before launchSplash runs.
        RuntimeEnvironment.getApplication().getSharedPreferences("TWINTVSETTINGS", 0).edit().putString("language", "eng").commit();
    }

    /** Ben (his master PIN set) logs in after English was chosen, up to the start screen. */
    private MatrixScreen startAsBen() throws Exception {
        englishChosen();
        host.launchSplash();
        // This user already has a master PIN, so Login leads straight to MatrixScreen, unlike the
        // user in the PIN test, who gets MasterPincode first.
        StartHost.logIn(host.waitFor(Login.class), "ben", "tv4ben");
        return host.waitFor(MatrixScreen.class);
    }

    /** Taps Menu, the bar's More tab and the row of its list (Guide, Films, Radio, Settings). */
    private void more(Activity screen, int row) throws Exception {
        // Menu opens a dialog. Child 2 of its list (counting from 0) is the More tab, which opens
        // MenuMore.
        screen.findViewById(R.id.page_menu).performClick();
        ((ViewGroup) StartHost.dialog().findViewById(R.id.d_menu_list)).getChildAt(2).performClick();
        ListView list = (ListView) host.waitFor(MenuMore.class).findViewById(R.id.page_listview);
        // The row is passed as the view index, the position and the id alike. Callers use 0 for
        // Guide and 3 for Settings.
        list.performItemClick(list.getChildAt(row), row, row);
    }

    /** The operator data's default language, stored at the first start: no language screen. */
    @Test
    public void theFirstStartSpeaksTheOperatorsDefaultLanguage() throws Exception {
        // englishChosen is not called here, so nothing is stored before launch. The English Login
        // title and the stored "eng" both come from the operator default.
        host.launchSplash();
        Login login = host.waitFor(Login.class);
        assertEquals("Log in", ((TextView) login.findViewById(R.id.page_text)).getText().toString());
        assertEquals("eng", Settings2.getSetting("language", null));
    }

    @Test
    public void aNewerVersionIsOffered() throws Exception {
        englishChosen();
        server.offerUpdate(2, 0);
        host.launchSplash();
        AlertDialog update = (AlertDialog) host.waitForDialog();
        assertEquals("Splash: dialog: | Update | TwinTV version 2 is available. | Update | Later", StartHost.texts(host.top()));
        update.onBackPressed(); // kept, as Splash's other dialogs are
        assertTrue(update.isShowing());
        // Later, the negative button, closes the dialog, and start-up carries on to Login.
        update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.waitFor(Login.class);
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheRightOneAccepted() throws Exception {
        englishChosen();
        host.launchSplash();
        Login login = host.waitFor(Login.class);
        // This is the other user's password, so the login fails. The masked field shows one dot
        // per character, six for the six characters typed.
        StartHost.logIn(login, "anna", "tv4ben");
        host.waitForDialog();
        assertEquals("Login: Log in | anna | •••••• | OK | Forgot your user name? | Forgot your password? | dialog: "
                + "| Login failed | The user name or password is wrong. | OK", StartHost.texts(login));
        // The failure dialog is dismissed before the retry. The right password then leads to
        // MasterPincode because this user has no master PIN yet.
        StartHost.dialog().dismiss();
        StartHost.logIn(login, "anna", "tv4anna");
        host.waitFor(MasterPincode.class);
    }

    @Test
    public void theMasterPinSetIsKeptByTheHousehold() throws Exception {
        englishChosen();
        host.launchSplash();
        StartHost.logIn(host.waitFor(Login.class), "anna", "tv4anna");
        // The PIN is read back from the server once the start screen is up, which shows that
        // setting it reached the backend.
        StartHost.setPin(host.waitFor(MasterPincode.class), "2468");
        host.waitFor(MatrixScreen.class);
        assertEquals("2468", server.masterPin("anna"));
    }

    @Test
    public void theStartScreenOfTheOperatorDataOpens() throws Exception {
        englishChosen();
        host.launchSplash();
        StartHost.logIn(host.waitFor(Login.class), "ben", "tv4ben");
        MatrixScreen home = host.waitFor(MatrixScreen.class);
        String shown = "MatrixScreen: Home | Menu | Featured | TV channels | Home (5)";
        // until polls, because the start screen's rows fill in after it opens; the second argument
        // labels a timeout.
        host.until(() -> StartHost.texts(home).equals(shown), shown);
    }

    @Test
    public void theLanguageChosenInTheSettingsRestartsTheAppInIt() throws Exception {
        MatrixScreen home = startAsBen();
        // Row 3 of More is Settings.
        more(home, 3);
        ArrayList<View> language = new ArrayList<View>();
        // findViewsWithText matches on the shown label, so the Language entry is found by its
        // English text. get(0) fails if it is absent.
        host.waitFor(SettingsMain.class).findViewById(R.id.settings_fragment).findViewsWithText(language, "Language", View.FIND_VIEWS_WITH_TEXT);
        language.get(0).performClick();
        StartHost.choose(host.waitFor(SettingsLanguageSelection.class), 1);
        // The identity check waits for the new MatrixScreen created by the restart, not the old
        // one still on the stack.
        host.until(() -> host.top() instanceof MatrixScreen && host.top() != home, "new start screen");
        host.top().findViewById(R.id.page_menu).performClick();
        // The full texts are the failure message. The menu labels must now be in the language
        // picked at row 1.
        assertTrue(StartHost.texts(host.top()), StartHost.texts(host.top()).endsWith("dialog: | Start | Tv | Meer"));
    }

    @Test
    public void backFromASettingsPageReturnsToTheStartScreenWhereBackOffersToClose() throws Exception {
        MatrixScreen home = startAsBen();
        more(home, 3);
        // assertSame shows that Back resumes the same start screen instance instead of creating a
        // new one.
        host.waitFor(SettingsMain.class).onBackPressed();
        assertSame(home, host.waitFor(MatrixScreen.class));
        home.onBackPressed();
        // Back on the start screen does not finish it; it asks for confirmation in a dialog.
        host.waitForDialog();
        assertTrue(StartHost.texts(home), StartHost.texts(home).endsWith("dialog: | Warning | Close TwinTV? | Yes | No"));
    }

    /** The host gives the top window focus, as Android does: the Player's checks (the network first) start once it has it. */
    @Test
    public void watchOnAFilmOfTheStartScreensFilmsStartsThePlayersChecks() throws Exception {
        // The licence is granted before start-up, so it is already on the server when the user
        // logs in.
        server.grantLicence("PR-MOVIES");
        MatrixScreen home = startAsBen();
        ScreenJobs.tile(home, "Films").performClick();
        host.until(() -> host.top() instanceof MatrixScreen && host.top() != home, "Films");
        ScreenJobs.tile(host.top(), "The Harbour").performClick();
        DetailScreen film = host.waitFor(DetailScreen.class);
        ScreenJobs.draw(film);
        film.findViewById(R.id.item_button).performClick();
        Player player = host.waitFor(Player.class);
        String shown = "dialog: | Warning | Watching over the mobile network is off.";
        // The warning dialog over the Player is the first of its checks, about watching over the
        // mobile network.
        host.until(() -> StartHost.texts(player).contains(shown), shown);
        // Focus has moved from the detail to the Player, as the host hands it to the top window.
        assertTrue(player.hasWindowFocus() && !film.hasWindowFocus());
    }

    /** Watch on the Weather app sends its address to a browser: the host leaves it to another app and the app stays. */
    @Test
    public void anAddressForABrowserIsLeftToAnotherApp() throws Exception {
        MatrixScreen home = startAsBen();
        ScreenJobs.tile(home, "Apps").performClick();
        host.until(() -> host.top() instanceof MatrixScreen && host.top() != home, "Apps");
        Activity apps = host.top();
        ScreenJobs.tile(apps, "Weather").performClick();
        DetailScreen weather = host.waitFor(DetailScreen.class);
        ScreenJobs.draw(weather);
        weather.findViewById(R.id.item_button).performClick();
        // One host step lets the click's result run. The detail stays on top because the browser
        // address goes to another app.
        host.step();
        assertSame(weather, host.top());
        assertTrue(weather.hasWindowFocus());
    }

    @Test
    public void theGuideOpensOnToday() throws Exception {
        // The date is taken before start-up and formatted the way the guide's header is, in
        // fShortDay style.
        Time now = new Time();
        now.set(System.currentTimeMillis());
        more(startAsBen(), 0);
        EpgOverview guide = host.waitFor(EpgOverview.class);
        String today = "EpgOverview: < | " + TimeFormatter.format(now, DateFormatStyle.fShortDay) + " | >";
        // startsWith is used because the rest of the guide's text follows the day header.
        host.until(() -> StartHost.texts(guide).startsWith(today), today);
    }
}
