package com.jalrafen.audiobible.network;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalrafen.audiobible.app.BibleApplication;

import java.util.UUID;

public class PAAManager {

    private static final String INSTALL_ID_KEY = "installId";

    /**
     * Made on first use and kept in the app's preferences, so it lasts as long as the install.
     */
    public static synchronized String getInstallId() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BibleApplication.getContext());
        String installId = prefs.getString(INSTALL_ID_KEY, null);

        if (installId == null) {
            installId = UUID.randomUUID().toString();
            prefs.edit().putString(INSTALL_ID_KEY, installId).apply();
        }

        return installId;
    }
}
