package com.jalrafen.audiobible.data.settings;

import android.preference.PreferenceManager;

import com.jalrafen.audiobible.app.BibleApplication;

import java.util.Locale;

public class UserSettings {

    public static final String PREFERRED_LOCALE_KEY = "preferredLocale";

    /**
     * The locale kept in the app's preferences as a language tag, else the device's.
     */
    public static Locale getPreferredLocale() {

        String tag = PreferenceManager.getDefaultSharedPreferences(BibleApplication.getContext())
                .getString(PREFERRED_LOCALE_KEY, null);

        return tag != null ? Locale.forLanguageTag(tag) : Locale.getDefault();
    }
}
