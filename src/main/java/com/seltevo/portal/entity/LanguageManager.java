package com.seltevo.portal.entity;

import android.content.Context;
import android.content.res.Configuration;

import com.seltevo.portal.utils.AppPreferences;
import com.seltevo.portal.utils.Utils;

import java.util.Locale;

/**
 * Applies the language stored in AppPreferences to the contexts the screens are created with.
 */
public class LanguageManager {

    /**
     * The stored language code, or the device's language while none is stored.
     */
    public static String getCurrentLanguage(AppPreferences pref) {
        String language = pref.getLanguage();
        return Utils.isEmpty(language) ? Locale.getDefault().getLanguage() : language;
    }

    public static Context setLocale(Context context) {
        return updateResources(context, getCurrentLanguage(new AppPreferences(context)));
    }

    public static Context setNewLocale(Context context, String language) {
        new AppPreferences(context).setLanguage(language);
        return updateResources(context, language);
    }

    private static Context updateResources(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }
}
