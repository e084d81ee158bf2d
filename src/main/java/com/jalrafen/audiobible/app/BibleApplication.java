/*
 * Keeps the running Application in a static field so that code without a Context can reach one,
 * and reads the app's version name through the package manager.
 */
package com.jalrafen.audiobible.app;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

public class BibleApplication extends Application {

    private static BibleApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this runs, getContext returns null and getVersion cannot work.
        instance = this;
    }

    public static Context getContext() {
        return instance;
    }

    /**
     * The manifest's versionName.
     */
    public static String getVersion() {
        try {
            return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            return null;
        }
    }
}
