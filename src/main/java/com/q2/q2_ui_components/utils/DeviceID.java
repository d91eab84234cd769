/*
 * Stores nothing itself, so on a device without ANDROID_ID each call returns a different id.
 */
package com.q2.q2_ui_components.utils;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

/**
 * An id for this device: the system's ANDROID_ID, or a new random one where the system has none.
 * Callers keep the answer.
 */
public class DeviceID {

    public static String getDeviceID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A fallback id has the standard UUID form: 36 characters including hyphens.
        return androidId != null ? androidId : UUID.randomUUID().toString();
    }
}
