/*
 * Normalizes a web app route and compares it with the landing page named in the settings.
 */
package com.q2.app.core.utils;

import org.json.JSONObject;

/** Facts about web app routes. */
public class Web {

    /**
     * True when the path is the route the settings name "landingPage" (default "landingPage"),
     * ignoring case, a leading "#" or "/" and a query. Example: "#/landingPage?x=1".
     */
    public static boolean isLandingPage(String path, JSONObject settings) {
        // The pattern drops an optional "#" and then any number of slashes, so "#//landingPage"
        // becomes "landingPage".
        String route = path.replaceFirst("^#?/*", "");
        if (route.indexOf('?') >= 0) {
            route = route.substring(0, route.indexOf('?'));
        }
        return route.equalsIgnoreCase(settings.optString("landingPage", "landingPage"));
    }
}
