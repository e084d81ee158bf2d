/*
 * Tells whether the app runs on a television by testing the type bits of the current
 * configuration's UI mode.
 */
package com.jalrafen.audiobible.util;

import android.content.res.Configuration;

import com.jalrafen.audiobible.app.BibleApplication;

public class DeviceUtils {

    public static boolean isTv() {
        int uiMode = BibleApplication.getContext().getResources().getConfiguration().uiMode;
        return (uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION;
    }
}
