/*
 * start launches a module's screens from an activity with JSON parameters and a request code; stop
 * ends them.
 */
package com.q2.sdk_interfaces;

import android.app.Activity;

import org.json.JSONObject;

/** A module with its own screens, opened by the host through start. */
public interface UIModule {
    void start(Activity activity, JSONObject params, int requestCode);

    void stop();
}
