/*
 * Holds the application-wide configuration for a session: localized UI strings, genre names,
 * language choices, home and secondary screens, guide items and display flags. The constructor and
 * deserialization both store the object in a static field. As a result, the static lookups
 * getString, getLanguageString and getGenreString read whichever instance was created or
 * deserialized last. The language choice is persisted through Settings2 and checked against the
 * languages list, so setLanguages has to run before loadLanguage.
 */
package com.lormeno.twintv.data.entities;

import com.lormeno.twintv.R;
import com.lormeno.twintv.data.core.AndroidUtilities;
import com.lormeno.twintv.data.core.LanguageUtils;
import com.lormeno.twintv.data.core.Settings2;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Application implements Serializable {

    /**
     * Maps category keys and aliases to their display names. updateLanguageStrings replaces the
     * whole map rather than editing it.
     */
    @SuppressWarnings("nls")
    private Map genreStrings = new HashMap<String, String>();
    private String licenseFile;
    private ScreenInfo secondaryScreen;
    private ScreenInfo homeScreen;
    private Catalog startItem;
    private int scrollPosition;
    private List languageEntries = new ArrayList();
    private List guideItems = new ArrayList();
    private List featuredItems = new ArrayList();
    private int timeoutSeconds;
    String language;
    String country;

    private String sessionId;
    List languages;
    String forcedLanguage = null;

    /**
     * Server-supplied strings indexed by TextKey ordinal. The field stays null until setAppStrings
     * is called.
     */
    private String[] appStrings = null;
    private static String[] appStringsLocalFallback;

    static {
        // Only seven keys get a bundled fallback, and every other slot stays null. This block runs
        // at class load, so a context must already be available then.
        appStringsLocalFallback = new String[TextKey.values().length];
        appStringsLocalFallback[TextKey.genError.ordinal()] = AndroidUtilities.getContext().getString(R.string.genError);
        appStringsLocalFallback[TextKey.errNetworkProblems.ordinal()] = AndroidUtilities.getContext().getString(R.string.errNetworkProblems);
        appStringsLocalFallback[TextKey.genExit.ordinal()] = AndroidUtilities.getContext().getString(R.string.genExit);
        appStringsLocalFallback[TextKey.genWarning.ordinal()] = AndroidUtilities.getContext().getString(R.string.genWarning);
        appStringsLocalFallback[TextKey.genYes.ordinal()] = AndroidUtilities.getContext().getString(R.string.genYes);
        appStringsLocalFallback[TextKey.genNo.ordinal()] = AndroidUtilities.getContext().getString(R.string.genNo);
        appStringsLocalFallback[TextKey.androidExitWarning.ordinal()] = AndroidUtilities.getContext().getString(R.string.androidExitWarning);
    }

    public static String getString(TextKey textKey) {
        try {
            String val = instance.appStrings[textKey.ordinal()];
            // An entry that is missing or shorter than two characters counts as absent. For
            // example, a one-letter "X" falls back to the bundled resource.
            if (val == null || val.length() < 2) {
                val = appStringsLocalFallback[textKey.ordinal()];
            }
            if (val != null && val.contains("%phone"))
            {
                // The phone number comes from the primary profile. "---" is used when either the
                // profile or its number is missing.
                Community profile = UserSession.getInstance().getPrimaryProfile();
                String phoneNumber = (profile == null) ? null : profile.getPhoneNumber();
                val = val.replace("%phone", (phoneNumber == null) ? "---" : phoneNumber);
            }
            if (val != null && val.contains("%operator"))
            {
                val = val.replace("%operator", UserSession.getInstance().getToken());
            }
            return val;
        } catch (Exception e) {
            // Any failure above, such as no instance yet, no appStrings, or an array too short for
            // the ordinal, ends here. The bundled string is returned or, failing that, "Err: "
            // plus the key name.
            String val = appStringsLocalFallback[textKey.ordinal()];
            return (val != null) ? val : ("Err: " + textKey.toString());
        }
    }

    private static Application instance;

    public Application() {
        instance = this;
    }

    /**
     * Deserialization bypasses the constructor, so the static instance is refreshed here as well.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        instance = this;
    }

    private boolean ready;

    public final void setReady(boolean enable) {
        ready = enable;
    }

    public final boolean isReady() {
        return ready;
    }

    public final void setSessionId(String session) {
        sessionId = session;
    }

    public final void loadLanguage() {
        language = Settings2.getSetting("language", null);
        if (language != null) {
            // A saved code that is no longer in languages is dropped. languages must already be
            // set, or this call throws.
            if (!languages.contains(language)) {
                language = null;
            }

            updateLanguageStrings();
        }
    }

    /**
     * Rebuilds the genre names from languageEntries, registering each Category under both its key
     * and its alias. A later entry with the same key overwrites an earlier one.
     */
    private void updateLanguageStrings() {
        genreStrings = new HashMap<String, String>();
        Category cat;
        for (Iterator it = languageEntries.iterator(); it.hasNext();) {
            cat = (Category) it.next();

            if (cat.getKey() != null) {
                genreStrings.put(cat.getKey(), cat.getValue());
            }

            if (cat.getAlias() != null) {
                genreStrings.put(cat.getAlias(), cat.getValue());
            }
        }
    }

    public final String getLanguage() {
        return language;
    }

    public final void setLanguage(String language) {
        this.language = language;
        // Persisted so that loadLanguage can restore the choice on the next start.
        Settings2.saveSetting("language", language);
        updateLanguageStrings();
    }

    public final String getCountry() {
        return country;
    }

    public final void setCountry(String country) {
        this.country = country;
    }

    public final String getDefaultLanguage() {
        // A forced language wins. Otherwise the first entry of languages is used, so that list
        // must be non-empty.
        return (forcedLanguage != null) ? forcedLanguage : (String) languages.get(0);
    }

    public final void setForcedLanguage(String lang) {
        // Null is ignored, so a forced language cannot be cleared through this setter.
        if (lang != null) {
            forcedLanguage = lang;
        }
    }

    public static int getNrOfLanguages() {
        // Counts the customer's languages from the user session, not this object's languages list.
        return UserSession.getInstance().getCustomer().getLanguages().size();
    }

    public static String getLanguageString(String displayLanguage) {
        String name = null;
        try {
            // The enum name is "settingsLanguage" plus the capitalized code. A code with no
            // matching TextKey makes valueOf throw; that is caught, and the method returns null.
            @SuppressWarnings("nls")
            String key = "settingsLanguage" + LanguageUtils.capitalize(displayLanguage);
            TextKey textKey = TextKey.valueOf(key);
            name = getString(textKey);
        } catch (Throwable withThrowable) {
            withThrowable.printStackTrace();
        }

        return name;
    }

    public static String getGenreString(String key) {
        // Returns null when no entry has this key or alias. An instance must already exist.
        return (String) instance.genreStrings.get(key);
    }

    public final void setAppStrings(String[] data) {
        appStrings = data;
    }

    public final void setTimeoutSeconds(int seconds) {
        timeoutSeconds = seconds;
    }

    public final int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public final void setHomeScreen(ScreenInfo screen) {
        homeScreen = screen;
    }

    public final ScreenInfo getHomeScreen() {
        return homeScreen;
    }

    public final void setSecondaryScreen(ScreenInfo screen) {
        secondaryScreen = screen;
    }

    public final ScreenInfo getSecondaryScreen() {
        return secondaryScreen;
    }

    public final void setStartItem(Catalog item) {
        startItem = item;
    }

    public final Catalog getStartItem() {
        return startItem;
    }

    public final void setGuideItems(List items) {
        guideItems = items;
    }

    public final List<ScreenInfo> getGuideItems() {
        return guideItems;
    }

    public final void setLanguageEntries(List languages) {
        languageEntries = languages;
    }

    public final List getLanguages() {
        return languages;
    }

    public final void setLanguages(List l) {
        languages = l;
        // A current language that is not in the new list is cleared. A null language stays null.
        if (!languages.contains(language)) {
            language = null;
        }
    }

    public final void setScrollPosition(int pos) {
        scrollPosition = pos;
    }

    private boolean fullscreen, uppercaseTitles;

    public final void setFullscreen(boolean is) {
        fullscreen = is;
    }

    public final boolean isFullscreen() {
        return fullscreen;
    }

    public final void setUppercaseTitles(boolean mode) {
        uppercaseTitles = mode;
    }

    public final boolean isUppercaseTitles() {
        return uppercaseTitles;
    }

    private List promotions;

    public final List getPromotions() {
        return promotions;
    }

    public final void setPromotions(List promotions) {
        this.promotions = promotions;
    }

    public final String getLicenseFile() {
        // Falls back to the bundled license path when none was set.
        return (licenseFile != null) ? licenseFile : LOCAL_LICENSE_FILE;
    }

    public final void setLicenseFile(final String licenseFile) {
        this.licenseFile = licenseFile;
    }

    private static final String LOCAL_LICENSE_FILE = "files/Application-22df3d7d-9939-4f59-b4b9-5eaba9b0f205-lormenoModuleLicense.txt";
}
