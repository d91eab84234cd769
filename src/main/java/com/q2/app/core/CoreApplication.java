package com.q2.app.core;

import android.app.Application;

import com.apiguard3.APIGuard;
import com.q2.app.core.dagger.ApplicationComponent;
import com.q2.app.core.utils.Settings;
import com.q2.app.ws.ServiceBuilder;

import timber.log.Timber;

/**
 * The application: builds the app component, plants the log tree and points the web-service
 * client at the endpoint the settings name.
 */
public class CoreApplication extends Application {
    private static CoreApplication instance;
    private ApplicationComponent component;

    public static CoreApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        component = () -> this;

        // The forest is static: a process that creates the application again keeps its tree.
        if (Timber.treeCount() == 0) {
            Timber.plant(new Timber.DebugTree());
        }

        ServiceBuilder.initMainService(Settings.getInstance().getSetting(this, "webServiceEndpoint"), new APIGuard());
    }

    public ApplicationComponent component() {
        return component;
    }
}
