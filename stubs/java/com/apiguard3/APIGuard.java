// Stands in for the APIGuard bot-defence SDK (not served here): it adds no headers and only keeps what the server sent.
package com.apiguard3;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class APIGuard {
    private static final String TAG = "APIGuard";

    private Map<String, String> responseHeaders = new HashMap<>();

    /** Headers to add to a guarded request: none here, in a map the caller may add to. */
    public Map<String, String> getRequestHeaders(String url, byte[] body) {
        Log.d(TAG, "getRequestHeaders: " + url);
        return new HashMap<>();
    }

    public void parseResponseHeaders(Map<String, String> headers) {
        Log.d(TAG, "parseResponseHeaders: " + headers.keySet());
        responseHeaders = headers;
    }

    /** The headers last given to parseResponseHeaders. */
    public Map<String, String> getResponseHeaders() {
        return responseHeaders;
    }
}
