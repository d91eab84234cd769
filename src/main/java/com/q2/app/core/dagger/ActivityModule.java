/*
 * Dagger module that hands the MainActivity it was built with to any binding in the graph that
 * asks for one.
 */
package com.q2.app.core.dagger;

import com.q2.app.core.ui.MainActivity;

import dagger.Module;
import dagger.Provides;

@Module
public class ActivityModule {
    private final MainActivity activity;

    public ActivityModule(MainActivity activity) {
        this.activity = activity;
    }

    @Provides
    MainActivity activity() {
        return activity;
    }
}
