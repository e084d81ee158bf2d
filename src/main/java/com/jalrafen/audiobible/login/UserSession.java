/*
 * Reads the login token, client ID and email address from the default shared preferences into a
 * snapshot. Later changes to the preferences do not reach a session that is already loaded, so
 * callers must load again to see them.
 */
package com.jalrafen.audiobible.login;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jalrafen.audiobible.app.BibleApplication;

/**
 * The stored session, kept in the app's preferences under the keys below by the login flow.
 */
public class UserSession {

    public static final String LOGIN_TOKEN_KEY = "loginToken";
    public static final String CLIENT_ID_KEY = "clientID";
    public static final String EMAIL_ADDRESS_KEY = "emailAddress";

    private String loginToken;
    private String clientID;
    private String emailAddress;

    public static UserSession load() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BibleApplication.getContext());

        UserSession session = new UserSession();
        // Each key is null when absent, so a device that never logged in gets a session with all
        // three fields null.
        session.loginToken = prefs.getString(LOGIN_TOKEN_KEY, null);
        session.clientID = prefs.getString(CLIENT_ID_KEY, null);
        session.emailAddress = prefs.getString(EMAIL_ADDRESS_KEY, null);

        return session;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public String getClientID() {
        return clientID;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public boolean isLoggedIn() {
        // An empty token counts as logged out, the same as a missing one.
        return loginToken != null && !loginToken.isEmpty();
    }
}
