/*
 * Runs once per process start and fills static state the rest of the app reads: the instance for
 * getInstance, the log tree, the web-service client and its device id. The order matters, because
 * Q2PushService takes its context from getInstance during the push step at the end.
 */
package com.q2.app.core;

import android.app.Application;

import com.apiguard3.APIGuard;
import com.app.q2.modules.push.q2_push_service.Q2PushService;
import com.q2.app.core.dagger.ApplicationComponent;
import com.q2.app.core.utils.Settings;
import com.q2.app.ws.ServiceBuilder;
import com.q2.q2_ui_components.utils.DeviceID;
import com.q2.sdk_interfaces.SdkUtils;

import timber.log.Timber;

/**
 * The application: builds the app component, plants the log tree, points the web-service
 * client at the endpoint the settings name and creates the push notification channels.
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
        // Set first, since Q2PushService reads this field through getInstance during
        // initializePush below; were it still null, that service would get a null context.
        instance = this;
        // The lambda implements ApplicationComponent's single method, handing back this
        // application.
        component = () -> this;

        // The forest is static: a process that creates the application again keeps its tree.
        if (Timber.treeCount() == 0) {
            Timber.plant(new Timber.DebugTree());
        }

        // The web service is set up before push, so the main service exists before any push code
        // builds a request.
        ServiceBuilder.initMainService(Settings.getInstance().getSetting(this, "webServiceEndpoint"), new APIGuard());
        ServiceBuilder.setAndroidId(DeviceID.getDeviceID(this));
        // Boolean.parseBoolean gives true only for the text true, in any letter case. A missing
        // setting (null) or any other value leaves the push channels uncreated.
        if (Boolean.parseBoolean(Settings.getInstance().getSetting(this, "push"))) {
            Q2PushService.getInstance(new SdkUtils()).initializePush();
        }
    }

    public ApplicationComponent component() {
        return component;
    }
}
