/*
 * Wraps one WebNavigationEvent. Because it is posted sticky, it stays on the bus until removed and
 * reaches subscribers that register after the post.
 */
package com.q2.app.core.events.network;

/** A navigation held back (posted sticky) until the first page has loaded. */
public class WebNavigationAfterLoadEvent {
    private final WebNavigationEvent webNavigationEvent;

    public WebNavigationAfterLoadEvent(WebNavigationEvent webNavigationEvent) {
        this.webNavigationEvent = webNavigationEvent;
    }

    public WebNavigationEvent getWebNavigationEvent() {
        return webNavigationEvent;
    }
}
