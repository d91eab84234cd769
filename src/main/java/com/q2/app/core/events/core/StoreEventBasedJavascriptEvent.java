/*
 * Immutable pair of an app event name and a script; both strings are stored exactly as given, and
 * nothing here checks that the name is one the app fires.
 */
package com.q2.app.core.events.core;

/** A script to keep until the named app event happens (e.g. "landingPage"). */
public class StoreEventBasedJavascriptEvent {
    private final String eventName;
    private final String javascript;

    public StoreEventBasedJavascriptEvent(String eventName, String javascript) {
        this.eventName = eventName;
        this.javascript = javascript;
    }

    public String getEventName() {
        return eventName;
    }

    public String getJavascript() {
        return javascript;
    }
}
