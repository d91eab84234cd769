/*
 * Stores, reads and removes one user id string in its own private preferences file. Every instance
 * reads that same file.
 */
package com.q2.app.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The signed-in user, kept in the app's private preferences. */
public class SecureStorage {
    private static final String PREFERENCES = "com.q2.app.core.secure_storage";
    private static final String USER_ID = "user_id";

    private final SharedPreferences preferences;

    public SecureStorage(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** The signed-in user's id, or null when nobody is signed in. */
    public String getUserId() {
        return preferences.getString(USER_ID, null);
    }

    public void saveUserId(String userId) {
        // apply updates memory at once and writes to disk in the background, so a getUserId call
        // right after this sees the new id.
        preferences.edit().putString(USER_ID, userId).apply();
    }

    public void clearUserId() {
        preferences.edit().remove(USER_ID).apply();
    }
}
