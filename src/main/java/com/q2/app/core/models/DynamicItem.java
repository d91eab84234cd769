/*
 * Two strings read from settings data and exposed read-only; no code here checks or combines them.
 */
package com.q2.app.core.models;

/**
 * A configurable link of the settings (for example a footer item): what it does and where it leads.
 */
public class DynamicItem {
    private String action;
    private String path;

    public String getAction() {
        return action;
    }

    public String getPath() {
        return path;
    }
}
