/*
 * Holds a single public, mutable flag that subscribers read directly, with no getter.
 */
package com.q2.app.core.events.core;

/** The theme was refreshed; isThemeChange tells whether its colours changed. */
public class ThemeRefreshEvent {
    public boolean isThemeChange;

    public ThemeRefreshEvent(boolean isThemeChange) {
        this.isThemeChange = isThemeChange;
    }
}
