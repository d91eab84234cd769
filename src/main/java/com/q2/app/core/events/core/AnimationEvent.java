/*
 * Carries a fragment animation's state as a plain int; subscribers compare it with
 * getAnimationStateEnded(), and any value other than 1 counts as not ended.
 */
package com.q2.app.core.events.core;

/**
 * A fragment animation reached a new state; the end state lets the frozen online content run again.
 */
public class AnimationEvent {
    private static final int ANIMATION_STATE_ENDED = 1;

    private final int animationState;

    public AnimationEvent(int animationState) {
        this.animationState = animationState;
    }

    public int getAnimationState() {
        return animationState;
    }

    public static int getAnimationStateEnded() {
        return ANIMATION_STATE_ENDED;
    }
}
