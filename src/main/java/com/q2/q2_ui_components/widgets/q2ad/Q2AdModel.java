/*
 * Holds one ad's fields as Gson fills them by name. With no setters, a key absent from the JSON
 * stays null and its getter returns null.
 */
package com.q2.q2_ui_components.widgets.q2ad;

/**
 * One ad as the ad service sends it (read with Gson): what it shows and where a tap leads.
 */
public class Q2AdModel {
    private String id;
    private String title;
    private String text;
    private String targetUrl;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getTargetUrl() {
        return targetUrl;
    }
}
