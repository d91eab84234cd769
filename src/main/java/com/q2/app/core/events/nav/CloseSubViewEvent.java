/*
 * Immutable close request; animate is boxed, and NavigationManager animates only when it is
 * exactly Boolean.TRUE, so null means no animation.
 */
package com.q2.app.core.events.nav;

/** Closes the native sub-view, with the given transaction animation. */
public class CloseSubViewEvent {
    private final Boolean animate;
    private final int animationType;

    public CloseSubViewEvent(Boolean animate) {
        // Animation type 0 is used when none is given.
        this(animate, 0);
    }

    public CloseSubViewEvent(Boolean animate, int animationType) {
        this.animate = animate;
        this.animationType = animationType;
    }

    public Boolean getAnimate() {
        return animate;
    }

    public int getAnimationType() {
        return animationType;
    }
}
