/*
 * Immutable pair of a path and an action; LoginStateController reacts only to AUTH_URL_LOAD,
 * checking whether the path ends in "login" or is the landing page.
 */
package com.q2.app.core.events.network;

/** The web app navigated to a path, or asks the container to load one. */
public class WebNavigationEvent {
    public enum WebNavigationAction {
        /** The web app reached the path. */
        AUTH_URL_LOAD,
        /** A path to load without sign-in, or a container command such as "logout". */
        NON_AUTH_URL_LOAD,
        FULLSCREEN_LOAD_WITH_AUTH,
        FULLSCREEN_LOAD_NO_FRAG_ACTIONS
    }

    /**
     * Stored as given; for AUTH_URL_LOAD it must not be null, because LoginStateController calls
     * endsWith on it.
     */
    private final String path;
    private final WebNavigationAction action;

    public WebNavigationEvent(String path, WebNavigationAction action) {
        this.path = path;
        this.action = action;
    }

    public String getPath() {
        return path;
    }

    public WebNavigationAction getAction() {
        return action;
    }
}
