package com.torbenor.fightlist.utility;

import android.content.Context;
import android.content.res.Configuration;

import com.torbenor.fightlist.managers.HWMUserPreferences;

import java.util.Locale;

/**
 * Applies the app language to contexts. HWMLanguageManager hands over the base language code of
 * the chosen language ("en", "fr", "es", "de" ...); it is kept unscoped, so it also holds before
 * log-in and for every user of the device.
 */
public class HWMLocaleManager {

    private static final String LOCALE_LANGUAGE = "LOCALE_LANGUAGE";

    /**
     * The context unchanged while no language was stored.
     */
    public static Context setLocale(Context context) {
        String lang = HWMUserPreferences.getInstance().getString(LOCALE_LANGUAGE, false);
        return lang != null ? updateResources(context, lang) : context;
    }

    /**
     * Stores lang for the contexts created from now on; activities already open keep theirs until
     * they are recreated.
     */
    public static Context setNewLocale(Context context, String lang) {
        HWMUserPreferences.getInstance().saveString(LOCALE_LANGUAGE, lang, false);
        return updateResources(context, lang);
    }

    private static Context updateResources(Context context, String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
