// Stands in for Bugsnag's OkHttp plugin (not served here): an EventListener that logs each call's end.
package com.bugsnag.android.okhttp;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.EventListener;

public class BugsnagOkHttpPlugin extends EventListener {
    private static final String TAG = "BugsnagOkHttpPlugin";

    /**
     * Only logs here; the real plugin records request breadcrumbs.
     */
    @Override
    public void callEnd(Call call) {
        Log.d(TAG, "callEnd " + call.request().url());
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        Log.d(TAG, "callFailed " + call.request().url() + ": " + ioe);
    }
}
