/*
 * Supplies the dependency graph with the context it was built with and with analytics settings
 * read through it.
 */
package com.q2.pendo.dagger;

import android.content.Context;

import com.q2.pendo.PendoSettingsData;

import dagger.Module;
import dagger.Provides;

/**
 * Provides the Pendo settings, read from the app's settings through the given context.
 */
@Module
public class PendoSettingsDataModule {

    private final Context context;

    public PendoSettingsDataModule(Context context) {
        this.context = context;
    }

    @Provides
    Context context() {
        return context;
    }

    /**
     * Unscoped, so every injection builds a new instance and rereads the settings.
     */
    @Provides
    PendoSettingsData pendoSettingsData(Context context) {
        return new PendoSettingsData(context);
    }
}
