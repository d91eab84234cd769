/*
 * Reads the analytics switch and key once at construction, so a later settings change needs a new
 * instance.
 */
package com.q2.pendo;

import android.content.Context;

import com.q2.app.core.utils.Settings;

/**
 * The Pendo analytics settings, read from the app's settings when built.
 */
public class PendoSettingsData {

    private final boolean enabled;
    private final String apiKey;

    public PendoSettingsData(Context context) {
        // parseBoolean is true only for "true" in any case, so a missing setting (null) or any
        // other text leaves it off.
        enabled = Boolean.parseBoolean(Settings.getInstance().getSetting(context, "pendoEnabled"));
        apiKey = Settings.getInstance().getSetting(context, "pendoApiKey");
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getApiKey() {
        return apiKey;
    }
}
