/*
 * Locale helpers: a locale's language tag, a string resource read in a chosen locale, and the
 * first locale of the current configuration.
 */
package com.jalrafen.audiobible.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class LanguageUtils {

    /**
     * A BCP 47 tag such as "en-US".
     */
    public static String getNormalizedLanguageTagForLocale(Locale locale) {
        return locale.toLanguageTag();
    }

    public static String getLocalizedString(Context context, int resId, Locale locale) {

        // A copy, so the context's own configuration, and every other string it resolves, keep
        // their locale.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);

        return context.createConfigurationContext(config).getString(resId);
    }

    public static Locale getCurrentLocale(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0);
    }
}
