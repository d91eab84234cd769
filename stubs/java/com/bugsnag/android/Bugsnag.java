// Stands in for the Bugsnag crash-reporting SDK (not served here): it logs, nothing more.
package com.bugsnag.android;

import android.util.Log;

import java.util.Map;

public final class Bugsnag {
    private static final String TAG = "Bugsnag";

    private Bugsnag() {
    }

    public static void leaveBreadcrumb(String message) {
        Log.i(TAG, message);
    }

    public static void leaveBreadcrumb(String message, Map<String, Object> metadata, BreadcrumbType type) {
        Log.i(TAG, type + " " + message + " " + metadata);
    }

    /**
     * Only logs here; real Bugsnag sends an error report.
     */
    public static void notify(Throwable exception) {
        Log.w(TAG, "notify", exception);
    }
}
