/*
 * Opens the settings screen through the menu's Settings action and each settings page through its
 * item. It then checks what each page shows and what it stores: the language choice, logging out,
 * the master PIN change and its lockout, the view options and the about text. page taps the item
 * whose text matches the title in the current language, checks which activity that started and
 * builds it by hand. assertRestarted checks that a page ended by starting the splash screen again.
 * On an extra-large screen the pages show in the settings screen's own detail pane.
 */
package com.lormeno.twintv.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lormeno.twintv.R;
import com.lormeno.twintv.ScreenJobs;
import com.lormeno.twintv.application.SettingsAbout;
import com.lormeno.twintv.application.SettingsAccount;
import com.lormeno.twintv.application.SettingsChangeMasterPin;
import com.lormeno.twintv.application.SettingsLanguageSelection;
import com.lormeno.twintv.application.SettingsMain;
import com.lormeno.twintv.application.SettingsViewOptions;
import com.lormeno.twintv.application.Splash;
import com.lormeno.twintv.data.core.Settings2;
import com.lormeno.twintv.data.entities.Application;
import com.lormeno.twintv.data.entities.TextKey;
import com.lormeno.twintv.data.entities.UserSession;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;
import com.lormeno.twintv.data2.handlers.IViewHandler;
import com.lormeno.twintv.ui.layout.LoginThrottle;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The settings pages, each chosen from the settings screen that the menu's settings item opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    @Before
    public void setUp() throws Exception {
        ScreenJobs.start();
        // as chosen at the first start
        UserSession.getInstance().getCustomer().setLanguage("eng");
        // A logged-in household, whose name the account page shows.
        HandlerRegistry.getInstance().getHouseholdHandlers()[0].login("ben", "tv4ben");
    }

    @After
    public void tearDown() throws Exception {
        ScreenJobs.stop();
    }

    /** Executes the action of the menu's settings item. */
    private static SettingsMain settings() throws Exception {
        return ScreenJobs.open(ScreenJobs.menuAction("Settings"), null, SettingsMain.class);
    }

    /** Taps the settings item with this title and opens the page it starts. */
    private static <T extends Activity> T page(TextKey title, Class<T> screen) throws Exception {
        SettingsMain settings = settings();
        // Items are matched by their localised title, so the match follows the language set in
        // setUp.
        click(settings.findViewById(R.id.settings_fragment), Application.getString(title));
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Robolectric does not launch started activities, so the page is built from the intent and
        // settled before use.
        T page = Robolectric.buildActivity(screen, intent).setup().get();
        ScreenJobs.settle();
        return page;
    }

    private static void click(View root, String text) {
        ArrayList<View> views = new ArrayList<View>();
        // The first view holding the text is clicked; views.get(0) throws if no view holds it.
        root.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
    }

    private static String shown(Activity page) {
        // The page's texts in order, as a bracketed list.
        return ScreenJobs.texts(page.findViewById(R.id.settings_fragment)).toString();
    }

    private static void assertRestarted(Activity page) throws Exception {
        ScreenJobs.settle();
        // The restart goes through the splash screen, which is the next activity started.
        assertEquals(Splash.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theChosenLanguageRestartsTheAppWithTheOperatorDataOfThatLanguage() throws Exception {
        SettingsLanguageSelection page = page(TextKey.settingsLanguageTitle, SettingsLanguageSelection.class);
        assertEquals("[Choose your language, English, Dutch, OK]", shown(page));
        // Dutch is picked and then confirmed with OK.
        click(page.findViewById(R.id.page_languages), "Dutch");
        page.findViewById(R.id.page_ok).performClick();

        assertRestarted(page);
        assertTrue(page.isFinishing());
        // The choice is stored as the code nld.
        assertEquals("nld", Settings2.getSetting("language", null));
        // the operator data that the restart loads
        IViewHandler.reset();
        // Resetting and recreating the view handler loads the operator texts in the stored
        // language, so the settings title comes back in Dutch.
        IViewHandler.createInstance();
        assertEquals("Instellingen", Application.getString(TextKey.settingsTitle));
    }

    @Test
    public void theAccountShowsTheHouseholdAndLogoutForgetsItsLogin() throws Exception {
        SettingsAccount page = page(TextKey.settingsAccountTitle, SettingsAccount.class);
        assertEquals("[Your account, ben, Log out]", shown(page));
        // On this page, page_ok is the Log out button.
        page.findViewById(R.id.page_ok).performClick();

        assertRestarted(page);
        // The splash screen is told that a logout is pending.
        assertTrue(Splash.logoutPending);
        // the start-up's login finds no account, so the login screen opens
        assertNull(HandlerRegistry.getInstance().getHouseholdHandlers()[0].login());
    }

    /**
     * Fills in the current PIN and the new one twice, confirms, and settles so the toast and the
     * server change are in place before they are read.
     */
    private static void enterPins(Activity page, String old, String new1, String new2) throws Exception {
        ((EditText) page.findViewById(R.id.page_editold)).setText(old);
        ((EditText) page.findViewById(R.id.page_edit1)).setText(new1);
        ((EditText) page.findViewById(R.id.page_edit2)).setText(new2);
        page.findViewById(R.id.page_ok).performClick();
        ScreenJobs.settle();
    }

    @Test
    public void theMasterPinChangesWithTheOldOneAndThreeWrongOnesLockIt() throws Exception {
        SettingsChangeMasterPin page = page(TextKey.settingsMasterpinTitle, SettingsChangeMasterPin.class);
        // 1234 is the master PIN before the change, and afterwards the server holds 5678.
        enterPins(page, "1234", "5678", "5678");
        assertEquals("The master PIN is changed.", ShadowToast.getTextOfLatestToast());
        assertEquals("5678", ScreenJobs.server.masterPin("ben"));

        // The old PIN 1234 is now wrong. The lock is off before each of the three tries and on
        // after the third, while the server keeps 5678.
        for (int i = 0; i < 3; i++) {
            assertFalse(LoginThrottle.getInstance().isLockedOut());
            enterPins(page, "1234", "4321", "4321");
            assertEquals("The current master PIN is wrong.", ShadowToast.getTextOfLatestToast());
        }
        assertTrue(LoginThrottle.getInstance().isLockedOut());
        assertEquals("5678", ScreenJobs.server.masterPin("ben"));
    }

    @Test
    public void theViewOptionsAreKeptInTheSettings() throws Exception {
        SettingsViewOptions page = page(TextKey.settingsOptionsTitle, SettingsViewOptions.class);
        assertEquals("[Video quality, No video, Low, Medium, High, View options, Show the now line, Show images, Show the bit rate]", shown(page));
        assertTrue(((RadioButton) page.findViewById(R.id.radiobutton1)).isChecked());
        // radiobutton3 stores medium as the cellular quality.
        page.findViewById(R.id.radiobutton3).performClick();
        // Two view options are toggled: the now line turns off and the bit rate turns on, each
        // stored as a string.
        page.findViewById(R.id.page_optionbutton1).performClick();
        page.findViewById(R.id.page_optionbutton3).performClick();

        assertEquals("medium", Settings2.getSetting("cellular", null));
        assertEquals("false", Settings2.getSetting("nowline", null));
        assertEquals("true", Settings2.getSetting("bitrate", null));
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        SettingsAbout page = page(TextKey.settingsAboutTitle, SettingsAbout.class);
        assertEquals("Settings:About", ((TextView) page.findViewById(R.id.page_title)).getText().toString());
        assertEquals("[Version 1.0]", shown(page));
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void onATabletThePageShowsBesideTheMenu() throws Exception {
        SettingsMain settings = settings();
        assertEquals("[Choose your language, English, Dutch, OK]", ScreenJobs.texts(settings.findViewById(R.id.settings_details)).toString());
        click(settings.findViewById(R.id.settings_fragment), "About");
        ScreenJobs.settle();
        assertEquals("[Version 1.0]", ScreenJobs.texts(settings.findViewById(R.id.settings_details)).toString());
    }
}
