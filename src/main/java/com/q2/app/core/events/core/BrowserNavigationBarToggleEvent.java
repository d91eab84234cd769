/*
 * Immutable pair of a flag and the bar's view: show true asks for the bar to appear, false asks
 * for it to be hidden, and the view is passed on as given.
 */
package com.q2.app.core.events.core;

import android.view.View;

/** Shows or hides the in-app browser's navigation bar view below the content. */
public class BrowserNavigationBarToggleEvent {
    private final boolean show;
    private final View view;

    public BrowserNavigationBarToggleEvent(boolean show, View view) {
        this.show = show;
        this.view = view;
    }

    public boolean getShow() {
        return show;
    }

    public View getView() {
        return view;
    }
}
