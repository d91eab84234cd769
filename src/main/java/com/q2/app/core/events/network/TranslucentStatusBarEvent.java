/*
 * Two independent flags set once at construction. One asks for a translucent status bar; the other
 * says translucency is off while a native view shows. Nothing here stops both from being true.
 */
package com.q2.app.core.events.network;

/** The web page asks for a translucent status bar, or for none while a native view shows. */
public class TranslucentStatusBarEvent {
    private final boolean showTranslucentStatusBar;
    private final boolean translucentDisabledForNativeView;

    public TranslucentStatusBarEvent(boolean showTranslucentStatusBar, boolean translucentDisabledForNativeView) {
        this.showTranslucentStatusBar = showTranslucentStatusBar;
        this.translucentDisabledForNativeView = translucentDisabledForNativeView;
    }

    public boolean isShowTranslucentStatusBar() {
        return showTranslucentStatusBar;
    }

    public boolean isTranslucentDisabledForNativeView() {
        return translucentDisabledForNativeView;
    }
}
