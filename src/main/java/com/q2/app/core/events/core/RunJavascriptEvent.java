/*
 * Immutable script request. The one-argument constructor sets no callback, so nobody receives the
 * script's result; the two-argument form hands the evaluated value back as a string.
 */
package com.q2.app.core.events.core;

import android.webkit.ValueCallback;

/** A script to evaluate in the web app; the web fragment runs it and hands the result to the callback. */
public class RunJavascriptEvent {
    private final String javascript;
    private final ValueCallback<String> callback;

    public RunJavascriptEvent(String javascript) {
        this(javascript, null);
    }

    public RunJavascriptEvent(String javascript, ValueCallback<String> callback) {
        this.javascript = javascript;
        this.callback = callback;
    }

    public String getJavascript() {
        return javascript;
    }

    /** May be null. */
    public ValueCallback<String> getCallback() {
        return callback;
    }
}
