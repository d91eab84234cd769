/*
 * Holds the header values for web service requests; only the user agent may change at runtime.
 */
package com.q2.app.ws;

/**
 * Header values ServiceBuilder sends on every request. USER_AGENT is replaced by MainActivity once
 * the WebView's user agent is known.
 */
public class Constants {
    public static String USER_AGENT = "Android";
    public static final String CONTENT_TYPE = "application/json";
    public static final String ACCEPT_HEADER = "application/json";
}
