/*
 * Dagger component that injects MainActivity, taking the application from ApplicationComponent and
 * bindings from the activity and fingerprint modules.
 */
package com.q2.app.core.dagger;

import com.q2.app.core.ui.MainActivity;

import dagger.Component;

@Component(dependencies = ApplicationComponent.class, modules = {ActivityModule.class, FingerprintModule.class})
public interface MainComponent {
    void inject(MainActivity mainActivity);
}
