/*
 * Exposes the Application to the components that depend on this one.
 */
package com.q2.app.core.dagger;

import android.app.Application;

/** The app-level component that MainComponent depends on: it offers the application. */
public interface ApplicationComponent {
    Application application();
}
