package com.lormeno.twintv.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.application2.HMultiPane;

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

    private BackendServer server;
    private final StartHost host = new StartHost();

    @Before
    public void setUp() throws Exception {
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
        RuntimeEnvironment.getApplication().getSharedPreferences("TWINTVSETTINGS", 0).edit().putString("language", "eng").commit();
    }

    @Test
    public void theLanguageChosenSpeaksFromTheNextScreenOn() throws Exception {
        host.launchSplash();
        LanguageSelection selection = host.waitFor(LanguageSelection.class);
        assertEquals("LanguageSelection: Choose your language | English | Dutch | OK", StartHost.texts(selection));
        StartHost.choose(selection, 1);
        Login login = host.waitFor(Login.class);
        assertEquals("Aanmelden", ((TextView) login.findViewById(R.id.page_text)).getText().toString());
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
        update.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.waitFor(Login.class);
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheRightOneAccepted() throws Exception {
        englishChosen();
        host.launchSplash();
        Login login = host.waitFor(Login.class);
        StartHost.logIn(login, "anna", "tv4ben");
        host.waitForDialog();
        assertEquals("Login: Log in | anna | •••••• | OK | Forgot your user name? | Forgot your password? | dialog: "
                + "| Login failed | The user name or password is wrong. | OK", StartHost.texts(login));
        StartHost.dialog().dismiss();
        StartHost.logIn(login, "anna", "tv4anna");
        host.waitFor(MasterPincode.class);
    }

    @Test
    public void theMasterPinSetIsKeptByTheHousehold() throws Exception {
        englishChosen();
        host.launchSplash();
        StartHost.logIn(host.waitFor(Login.class), "anna", "tv4anna");
        StartHost.setPin(host.waitFor(MasterPincode.class), "2468");
        host.waitFor(HMultiPane.class);
        assertEquals("2468", server.masterPin("anna"));
    }

    @Test
    public void theStartScreenOfTheOperatorDataOpens() throws Exception {
        englishChosen();
        host.launchSplash();
        StartHost.logIn(host.waitFor(Login.class), "ben", "tv4ben");
        HMultiPane home = host.waitFor(HMultiPane.class);
        String shown = "HMultiPane: Home | Menu | Featured | TV channels | Films | Continue watching | Apps";
        host.until(() -> StartHost.texts(home).equals(shown), shown);
    }
}
