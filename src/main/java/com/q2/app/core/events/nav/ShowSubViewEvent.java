/*
 * Immutable open request that names a fragment class rather than an instance. The receiver builds
 * the fragment through the activity's FragmentFactory and sets these arguments on it; animate and
 * animationType choose the transaction animation as for CloseSubViewEvent.
 */
package com.q2.app.core.events.nav;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/** Opens a native sub-view: a new instance of the fragment class, with its arguments. */
public class ShowSubViewEvent {
    /**
     * The class must be one the FragmentFactory can build; the default factory needs a public
     * no-argument constructor.
     */
    private final Class<? extends Fragment> fragmentClass;
    private final Bundle arguments;
    private final Boolean animate;
    private final int animationType;

    public ShowSubViewEvent(Class<? extends Fragment> fragmentClass, Bundle arguments, Boolean animate, int animationType) {
        this.fragmentClass = fragmentClass;
        this.arguments = arguments;
        this.animate = animate;
        this.animationType = animationType;
    }

    public Class<? extends Fragment> getFragmentClass() {
        return fragmentClass;
    }

    /** May be null. */
    public Bundle getArguments() {
        return arguments;
    }

    public Boolean getAnimate() {
        return animate;
    }

    public int getAnimationType() {
        return animationType;
    }
}
