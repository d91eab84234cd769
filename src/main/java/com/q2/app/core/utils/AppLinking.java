/*
 * A single process-wide slot holding one deep link as text; each set replaces the link held
 * before.
 */
package com.q2.app.core.utils;

/**
 * Keeps the deep link that arrived before it could be opened, until the landing page is reached.
 */
public class AppLinking {
    private static AppLinking instance;
    private String appLink = "";

    public static synchronized AppLinking getInstance() {
        if (instance == null) {
            instance = new AppLinking();
        }
        return instance;
    }

    public void setAppLink(String appLink) {
        this.appLink = appLink;
    }

    public String getAppLink() {
        return appLink;
    }

    public boolean hasAppLink() {
        // Null and empty both count as no link, so setting either one clears the pending link in
        // effect.
        return appLink != null && !appLink.isEmpty();
    }
}
