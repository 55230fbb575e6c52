/*
 * Chooses the app's display language, saves it as an integer under "PREFERRED_LANGUAGE" in user
 * preferences, and applies it to the Android locale and to the current Parse user. The singleton
 * keeps the Context from init and a lazily built table of language entries, and every lookup scans
 * that table in order. An unset preference, or one naming the generic Spanish entry, is resolved
 * from a language and country pair by setDefaultLanguage. setPreferredLanguage then saves the
 * choice, replacing unavailable entries with American English, and setLanguage applies it. Call
 * init before setLanguage, because the locale change uses the stored Context.
 */
package com.torbenor.fightlist.managers;

import android.content.Context;
import android.content.res.Resources;

import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import com.parse.ParseInstallation;
import com.torbenor.fightlist.enums.HWMLanguageIdentifier;
import com.torbenor.fightlist.models.HWMLanguage;
import com.torbenor.fightlist.models.HWMUser;
import com.torbenor.fightlist.utility.HWMLocaleManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HWMLanguageManager {
    /**
     * Set only by init. setLanguage passes it to HWMLocaleManager, so it is null until init runs.
     */
    private Context context;
    private static HWMLanguageManager instance = null;
    private List<HWMLanguage> languages;


    /**
     * Lazily creates the shared instance on first call. It holds no Context until init is called.
     */
    public static HWMLanguageManager getInstance() {
        if(instance == null) {
            instance = new HWMLanguageManager();
        }
        return instance;
    }
    public void init(Context context) {
        this.context = context;
        initPreferredLanguage();
    }
    /**
     * -1 means nothing was ever saved. The generic Spanish entry is marked unavailable, so a
     * stored value equal to it is resolved again from the system locale instead of being loaded.
     * Any other stored value goes through getPreferredLanguage, which still falls back to American
     * English if that entry is unavailable.
     */
    public void initPreferredLanguage() {
        getAllLanguages();
        int value = HWMUserPreferences.getInstance().getInt("PREFERRED_LANGUAGE", -1);
        if(value == -1 || value == HWMLanguageIdentifier.HWMLanguageSpanish.value) { //Default
            setDefaultLanguage();
        }
        else {
            HWMLanguage language = getPreferredLanguage();
            setLanguage(language);
        }
    }
    /**
     * Built once on first use and then reused, so every caller sees the same list in the same
     * order, and lookups return the first matching entry. Entries with availability false are
     * still found by getLangOfLanguage and getLanguageIdentifierOfLang. getAvailableLanguages
     * filters them out, and setPreferredLanguage replaces them with its fallback.
     */
    private List<HWMLanguage> getAllLanguages() {
        if (languages == null) {
            languages = new ArrayList<>();
            languages.add(new HWMLanguage("France", HWMLanguageIdentifier.HWMLanguageFrench, "fr", true));
            languages.add(new HWMLanguage("English", HWMLanguageIdentifier.HWMLanguageEnglish, "en", false));
            languages.add(new HWMLanguage("United Kingdom", HWMLanguageIdentifier.HWMLanguageBritishEnglish, "uk", true));
            languages.add(new HWMLanguage("United States", HWMLanguageIdentifier.HWMLanguageAmericanEnglish, "us", true));
            languages.add(new HWMLanguage("Deutschland", HWMLanguageIdentifier.HWMLanguageDeutsch, "de", true));
            languages.add(new HWMLanguage("Italia", HWMLanguageIdentifier.HWMLanguageItalian, "it", true));
            languages.add(new HWMLanguage("España", HWMLanguageIdentifier.HWMLanguageSpanish, "es", false));
            languages.add(new HWMLanguage("España (Europa)", HWMLanguageIdentifier.HWMLanguageEuropeanSpanish, "es_es", true));
            languages.add(new HWMLanguage("España (Sudamérica)", HWMLanguageIdentifier.HWMLanguageAmericanSpanish, "es_sa", true));
            languages.add(new HWMLanguage("Portugal", HWMLanguageIdentifier.HWMLanguagePortuguese, "pt", false));
            languages.add(new HWMLanguage("Россия", HWMLanguageIdentifier.HWMLanguageRussian, "ru", false));
            languages.add(new HWMLanguage("Belgique", HWMLanguageIdentifier.HWMLanguageBelgian, "be", true));
            languages.add(new HWMLanguage("Suisse", HWMLanguageIdentifier.HWMLanguageSwiss, "ch", true));
            languages.add(new HWMLanguage("Canada FR", HWMLanguageIdentifier.HWMLanguageFrenchCanadian, "ca_fr", true));
            languages.add(new HWMLanguage("Canada EN", HWMLanguageIdentifier.HWMLanguageEnglishCanadian, "ca_en", true));
            languages.add(new HWMLanguage("Australia", HWMLanguageIdentifier.HWMLanguageAustralian, "au", true));
            languages.add(new HWMLanguage("Singapore", HWMLanguageIdentifier.HWMLanguageSingaporean, "sg", false));
            languages.add(new HWMLanguage("New Zealand", HWMLanguageIdentifier.HWMLanguageNewZealand, "nz", true));
            languages.add(new HWMLanguage("Srbija", HWMLanguageIdentifier.HWMLanguageSrpski, "sr", true));
            languages.add(new HWMLanguage("Norge", HWMLanguageIdentifier.HWMLanguageNorsk, "no", true));
        }
        return languages;
    }
    /**
     * Returns a new list on each call, in table order, holding only entries whose isAvailable is
     * true; changing the returned list does not touch the table.
     */
    public List<HWMLanguage> getAvailableLanguages() {
        List<HWMLanguage> rows = new ArrayList<>();
        List<HWMLanguage> allLanguages = getAllLanguages();
        for(HWMLanguage language: allLanguages) {
            if(language.isAvailable) {
                rows.add(language);
            }
        }
        return rows;
    }

    /**
     * Returns null for an identifier with no table entry. setDefaultLanguage compares device codes
     * against these values, so changing a code in the table changes which device locales match.
     */
    public String getLangOfLanguage(HWMLanguageIdentifier languageIdentifier) {
        List<HWMLanguage> allLanguages = getAllLanguages();
        for(HWMLanguage language: allLanguages) {
            if(language.languageIdentifier == languageIdentifier) {
                return language.lang;
            }
        }
        return null;
    }


    /**
     * Resources.getSystem() gives the device configuration rather than the app's possibly
     * overridden one, and only its first locale is used. Locale.getCountry returns an empty
     * string, not null, when no country is set, so from this path the country-null branches are
     * not taken. For example, a plain "en" locale arrives as ("en", "") and ends in the English
     * fallback branch.
     */
    private void setDefaultLanguage() {
        LocaleListCompat compat = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
        if (compat.size() > 0) {
            Locale defaultLocale = compat.get(0);
            if (defaultLocale != null) {
                String defaultLanguage = defaultLocale.getLanguage();
                String defaultCountry = defaultLocale.getCountry();

                setDefaultLanguage(defaultLanguage.toLowerCase(), defaultCountry.toLowerCase());
            }
        }
    }

    /**
     * False both for unavailable entries and for identifiers missing from the table.
     */
    private boolean isLanguageAvailable(HWMLanguageIdentifier languageIdentifier) {
        List<HWMLanguage> allLanguages = getAllLanguages();
        for(HWMLanguage language: allLanguages) {
            if(language.languageIdentifier == languageIdentifier) {
                return language.isAvailable;
            }
        }
        return false;
    }

    /**
     * Maps a lowercase language code and an optional country code to a table entry, then saves and
     * applies it. Traced: ("en", "gb") gives British English, and ("es", "mx") gives American
     * Spanish. ("en", "sg") picks Singaporean, but that entry is unavailable, so
     * setPreferredLanguage saves American English instead. A null language, or a language matched
     * by no branch, saves and applies nothing.
     */
    private void setDefaultLanguage(String language, String country) {
        if (language != null) {
            if (language.equals(getLangOfLanguage(HWMLanguageIdentifier.HWMLanguageEnglish))) {
                if (country != null) {
                    if (country.equals(getLangOfLanguage(HWMLanguageIdentifier.HWMLanguageAmericanEnglish))) {
                        setPreferredLanguage(HWMLanguageIdentifier.HWMLanguageAmericanEnglish, true);
                    }
                    else if (country.equals("gb") || country.equals(getLangOfLanguage(HWMLanguageIdentifier.HWMLanguageBritishEnglish))) {
                        setPreferredLanguage(HWMLanguageIdentifier.HWMLanguageBritishEnglish, true);
                    }
                    else if (country.equals("ca")) {
                        setPreferredLanguage(HWMLanguageIdentifier.HWMLanguageEnglishCanadian, true);
                    }
                    else if (country.equals(getLangOfLanguage(HWMLanguageIdentifier.HWMLanguageAustralian))) {
                        setPreferredLanguage(HWMLanguageIdentifier.HWMLanguageAustralian, true);
                    }
                    else if (country.equals(getLangOfLanguage(HWMLanguageIdentifier.HWMLanguageSingaporean))) {
                        setPreferredLanguage(HWMLanguageIdentifier.HWMLanguageSingaporean, true);
                    }
                    else if (country.equals(getLangOfLanguage(HWMLanguageIdentifier.HWMLanguageNewZealand))) {
                        setPreferredLanguage(HWMLanguageIdentifier.HWMLanguageNewZealand, true);
                    }
                    else {
                        setPreferredLanguage(getDefaultEnglishLanguageIdentifier(), true);
                    }
                }
                else {
                    setPreferredLanguage(getDefaultEnglishLanguageIdentifier(), true);
                }
            }
            else if (language.equals(getLangOfLanguage(HWMLanguageIdentifier.HWMLanguageFrench))) {
                if (country != null) {
                    if (country.equals(getLangOfLanguage(HWMLanguageIdentifier.HWMLanguageBelgian))) {
                        setPreferredLanguage(HWMLanguageIdentifier.HWMLanguageBelgian, true);
                    }
                    else if (country.equals(getLangOfLanguage(HWMLanguageIdentifier.HWMLanguageSwiss))) {
                        setPreferredLanguage(HWMLanguageIdentifier.HWMLanguageSwiss, true);
                    }
                    else if (country.equals("ca")) {
                        setPreferredLanguage(HWMLanguageIdentifier.HWMLanguageFrenchCanadian, true);
                    }
                    else if (country.equals(getLangOfLanguage(HWMLanguageIdentifier.HWMLanguageAustralian))) {
                        setPreferredLanguage(HWMLanguageIdentifier.HWMLanguageAustralian, true);
                    }
                    else {
                        setPreferredLanguage(getDefaultFrenchLanguageIdentifier(), true);
                    }
                }
                else {
                    setPreferredLanguage(getDefaultFrenchLanguageIdentifier(), true);
                }
            }
            else if (language.equals(getLangOfLanguage(HWMLanguageIdentifier.HWMLanguageSpanish))) {
                // Only country "es" or no country counts as European Spanish; any other country,
                // such as "mx" or "ar", selects American Spanish.
                if ((country != null && country.equals(getLangOfLanguage(HWMLanguageIdentifier.HWMLanguageSpanish))) || country == null) {
                    setPreferredLanguage(HWMLanguageIdentifier.HWMLanguageEuropeanSpanish, true);
                }
                else {
                    setPreferredLanguage(HWMLanguageIdentifier.HWMLanguageAmericanSpanish, true);
                }
            }
            else if (language.equals("hr")) {
                setPreferredLanguage(HWMLanguageIdentifier.HWMLanguageSrpski, true);
            }
            else if (language.equals("nb")) {
                setPreferredLanguage(HWMLanguageIdentifier.HWMLanguageNorsk, true);
            }
            else {
                // Other languages match an available entry by code, so "de" selects Deutsch.
                // Unavailable codes such as "pt" or "ru" match nothing, and the stored preference
                // is left as it was. The loop does not stop at a match, so with several matches
                // the last one saved wins.
                List<HWMLanguage> allLanguages = getAllLanguages();
                for(HWMLanguage lang: allLanguages) {
                    if(lang.isAvailable && lang.lang.equals(language)) {
                        setPreferredLanguage(lang.languageIdentifier, true);
                    }
                }
            }
        }

    }

    /**
     * Reads the installation's "localeIdentifier" and splits it on "-". "en-GB" becomes ("en",
     * "gb") and selects British English, while "fr" gives a null country and the French fallback.
     * Parts after the second are ignored. Nothing happens when there is no current installation or
     * no stored identifier.
     */
    public void setDefaultInstallationLanguage() {
        ParseInstallation parseInstallation = ParseInstallation.getCurrentInstallation();
        if (parseInstallation != null) {
            String localeNames = parseInstallation.getString("localeIdentifier");
            if (localeNames != null) {
                String[] components = localeNames.split("-");
                if (components.length >= 1) {
                    String language = components[0];
                    String country = null;

                    if (language != null) {
                        language = language.toLowerCase();

                        if (components.length >= 2) country = components[1];
                        if (country != null) country = country.toLowerCase();

                        setDefaultLanguage(language, country);
                    }
                }
            }
        }
    }

    public HWMLanguageIdentifier getDefaultEnglishLanguageIdentifier() {
        return HWMLanguageIdentifier.HWMLanguageAmericanEnglish;
    }
    private HWMLanguageIdentifier getDefaultFrenchLanguageIdentifier() {
        return HWMLanguageIdentifier.HWMLanguageFrench;
    }

    /**
     * Uses American English as the fallback for unavailable identifiers.
     */
    public void setPreferredLanguage(HWMLanguageIdentifier languageIdentifier, boolean setToPreference) {
        setPreferredLanguage(languageIdentifier, setToPreference, getDefaultEnglishLanguageIdentifier());
    }
    /**
     * Saves the identifier's value when its entry is available, otherwise the fallback's value,
     * which is not itself checked. With setToPreference true, the saved value is read back through
     * getPreferredLanguage and applied, so saving must come first. With false, only the stored
     * preference changes.
     */
    public void setPreferredLanguage(HWMLanguageIdentifier languageIdentifier, boolean setToPreference, HWMLanguageIdentifier defaultLanguageIdentifier) {

        int value = isLanguageAvailable(languageIdentifier) ? languageIdentifier.value : defaultLanguageIdentifier.value;

        HWMUserPreferences.getInstance().saveInt("PREFERRED_LANGUAGE", value);
        if(setToPreference) {
            setLanguage(getPreferredLanguage());
        }
    }

    /**
     * A stored value of -1, or one whose entry is unavailable or missing, falls through to the
     * American English entry.
     */
    public HWMLanguage getPreferredLanguage() {
        int value = HWMUserPreferences.getInstance().getInt("PREFERRED_LANGUAGE", -1);
        List<HWMLanguage> availableLanguages = getAvailableLanguages();
        for(HWMLanguage language: availableLanguages) {
            if (language.languageIdentifier.value == value) {
                return language;
            }
        }

        return getDefaultLanguage();
    }

    /**
     * Null only if the table has no American English entry.
     */
    private HWMLanguage getDefaultLanguage() {
        List<HWMLanguage> allLanguages = getAllLanguages();
        for(HWMLanguage language: allLanguages) {
            if(language.languageIdentifier.value == HWMLanguageIdentifier.HWMLanguageAmericanEnglish.value) {
                return language;
            }
        }
        return null;
    }


    /**
     * language must not be null. The Parse user's language is written and pinned to the local
     * datastore only when it is missing or differs. The Android locale is then set with the
     * collapsed code from localizedLocale, even when no user is logged in.
     */
    public void setLanguage(HWMLanguage language) {
        HWMUser currentUser = HWMUser.getParseCurrentUser();
        if (currentUser != null) {
            if (!currentUser.hasLanguage() || !currentUser.getLanguage().equals(language.lang)) {
                currentUser.setLanguage((language.lang));
                currentUser.pinInBackground();
            }
        }
        String locale = localizedLocale(language);
        HWMLocaleManager.setNewLocale(context, locale);
    }

    /**
     * Reverse lookup from a code to an identifier over the whole table, including unavailable
     * entries. "fr_fr" and "en_geo" are accepted as aliases for the generic French and English
     * entries. A null or unknown code yields American English.
     */
    public HWMLanguageIdentifier getLanguageIdentifierOfLang(String lang) {
        if (lang == null) {
            return HWMLanguageIdentifier.HWMLanguageAmericanEnglish;
        }
        else if (lang.equals("fr_fr")) {
            return HWMLanguageIdentifier.HWMLanguageFrench;
        }
        else if (lang.equals("en_geo")) {
            return HWMLanguageIdentifier.HWMLanguageEnglish;
        }
        else {
            List<HWMLanguage> allLanguages = getAllLanguages();
            for(HWMLanguage language: allLanguages) {
                if(language.lang.equals(lang)) {
                    return language.languageIdentifier;
                }
            }
        }
        return HWMLanguageIdentifier.HWMLanguageAmericanEnglish;
    }


    /**
     * Collapses regional variants to their base code, so the locale manager gets "en", "fr" or
     * "es"; for example, Belgian gives "fr" and New Zealand gives "en". Other entries pass their
     * own code through unchanged.
     */
    private String localizedLocale(HWMLanguage hwmLanguage) {
        String dlocale = hwmLanguage.lang;

        switch (hwmLanguage.languageIdentifier) {
            case HWMLanguageEnglish:
            case HWMLanguageBritishEnglish:
            case HWMLanguageAmericanEnglish:
            case HWMLanguageAustralian:
            case HWMLanguageEnglishCanadian:
            case HWMLanguageSingaporean:
            case HWMLanguageNewZealand:
                dlocale = "en";
                break;
            case HWMLanguageFrench:
            case HWMLanguageBelgian:
            case HWMLanguageSwiss:
            case HWMLanguageFrenchCanadian:
                dlocale = "fr";
                break;
            case HWMLanguageSpanish:
            case HWMLanguageEuropeanSpanish:
            case HWMLanguageAmericanSpanish:
                dlocale = "es";
                break;
            default:
                break;
        }
        return dlocale;
    }

    /**
     * Base code of the current preference, after the same American English fallback as
     * getPreferredLanguage.
     */
    public String getLocalizedLocal() {
        return localizedLocale(getPreferredLanguage());
    }

}
