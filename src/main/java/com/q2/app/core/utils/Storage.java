/*
 * Keeps the last seen app version as a string in a private preferences file, so a caller can
 * compare it with the version now running.
 */
package com.q2.app.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** Plain app state kept across runs: the app version seen last. */
public class Storage {
    private static final String PREFERENCES = "com.q2.app.core.storage";
    private static final String APP_VERSION = "app_version";

    private final SharedPreferences preferences;

    public Storage(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** Null on the first run. */
    public String getStoredAppVersion() {
        return preferences.getString(APP_VERSION, null);
    }

    public void saveAppVersion(String appVersion) {
        // Written with apply, so the new value can be read at once while the disk write finishes
        // in the background.
        preferences.edit().putString(APP_VERSION, appVersion).apply();
    }
}
