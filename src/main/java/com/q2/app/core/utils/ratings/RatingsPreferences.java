/*
 * Reads and writes the ratings prompt's sign-in count and its never-ask-again flag in a private
 * preferences file. RatingsDisplayRules reads both values, and AppRatings writes them.
 */
package com.q2.app.core.utils.ratings;

import android.content.Context;
import android.content.SharedPreferences;

/** What the ratings prompt remembers: sign-ins since it last showed, and whether it may show again. */
public class RatingsPreferences {
    private static final String PREFERENCES = "com.q2.app.core.ratings";
    private static final String SUCCESSFUL_LOGINS = "successful_logins_since_last_prompt";
    private static final String NEVER_ASK_AGAIN = "never_ask_again";

    private final SharedPreferences preferences;

    public RatingsPreferences(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public int getNumberSuccessfulLoginsSinceLastRatingsPrompt() {
        // Reads 0 before anything has been saved.
        return preferences.getInt(SUCCESSFUL_LOGINS, 0);
    }

    public void saveNumberSuccessfulLoginSinceLastRatingsPrompt(int count) {
        preferences.edit().putInt(SUCCESSFUL_LOGINS, count).apply();
    }

    public boolean isNeverAskAgain() {
        return preferences.getBoolean(NEVER_ASK_AGAIN, false);
    }

    public void saveNeverAskAgain(boolean neverAskAgain) {
        preferences.edit().putBoolean(NEVER_ASK_AGAIN, neverAskAgain).apply();
    }

    /** A new app version asks afresh. */
    public void resetSettingsDueToAppUpdate() {
        // Clearing the whole file removes both keys, so the count reads 0 and the flag reads
        // false, just as on a fresh install.
        preferences.edit().clear().apply();
    }
}
