/*
 * A process-wide reader that merges the bundled settings.json with saved overrides on every call.
 * getAllSettings parses the asset, then lays the override object over it key by key; that object
 * is stored as JSON text in preferences. The typed getters all go through getAllSettings.
 * updateSettings merges new keys into the stored overrides rather than replacing them, so
 * overrides build up across calls.
 */
package com.q2.app.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.q2.app.core.models.DynamicItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

/**
 * The app's settings: the shipped asset settings.json with the changes made by updateSettings laid
 * over it (those are kept in private preferences).
 */
public class Settings {
    private static final String SETTINGS_ASSET = "settings.json";
    private static final String PREFERENCES = "com.q2.app.core.settings";
    private static final String UPDATED_SETTINGS = "updated_settings";
    private static Settings instance;

    public static synchronized Settings getInstance() {
        if (instance == null) {
            instance = new Settings();
        }
        return instance;
    }

    public JSONObject getAllSettings(Context context) {
        try (InputStream in = context.getAssets().open(SETTINGS_ASSET)) {
            JSONObject settings = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            JSONObject updates = getUpdatedSettings(context);
            // A key found in both takes the override's value: the asset {"a":1,"b":2} with the
            // overrides {"b":3} yields {"a":1,"b":3}. Only top-level keys are merged, so a nested
            // object is replaced whole.
            for (Iterator<String> keys = updates.keys(); keys.hasNext(); ) {
                String key = keys.next();
                settings.put(key, updates.get(key));
            }
            return settings;
        } catch (IOException | JSONException e) {
            // A missing or malformed asset, or overrides that cannot be parsed, fail with an
            // unchecked exception rather than giving empty settings.
            throw new IllegalStateException("Unreadable " + SETTINGS_ASSET, e);
        }
    }

    /** A setting as text (e.g. "true"), or null when it is not set. */
    public String getSetting(Context context, String key) {
        Object value = getAllSettings(context).opt(key);
        // opt returns an explicit JSON null as JSONObject.NULL, so that value comes back as the
        // text null rather than as a null reference.
        return value == null ? null : value.toString();
    }

    public String getContainerVersion(Context context) {
        return getSetting(context, "versionName");
    }

    /** The items of a list setting such as "footer"; none when it is not set. */
    public DynamicItem[] getDynamicItems(Context context, String key) {
        JSONArray items = getAllSettings(context).optJSONArray(key);
        if (items == null) {
            return new DynamicItem[0];
        }
        // Gson reads the array back from its JSON text and fills each DynamicItem from one
        // element.
        return new Gson().fromJson(items.toString(), DynamicItem[].class);
    }

    /** Keeps the given settings over the shipped ones, across restarts. */
    public void updateSettings(JSONObject newSettings, Context context) {
        try {
            JSONObject updates = getUpdatedSettings(context);
            for (Iterator<String> keys = newSettings.keys(); keys.hasNext(); ) {
                String key = keys.next();
                updates.put(key, newSettings.get(key));
            }
            preferences(context).edit().putString(UPDATED_SETTINGS, updates.toString()).apply();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private JSONObject getUpdatedSettings(Context context) throws JSONException {
        // With nothing stored, the default "{}" gives an empty object, so a fresh install sees the
        // asset alone.
        return new JSONObject(preferences(context).getString(UPDATED_SETTINGS, "{}"));
    }

    private SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
