/*
 * Exposes host services to modules: push state through Q2PushService, a settings flag, the stored
 * user id, and JavaScript run through the event bus. Every call gets its context from
 * CoreApplication's instance. An instance rebuilt from a parcel therefore answers the same as any
 * other.
 */
package com.q2.sdk_interfaces;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.ValueCallback;

import com.app.q2.modules.push.q2_push_service.Q2PushService;
import com.q2.app.core.CoreApplication;
import com.q2.app.core.events.ObserverBus;
import com.q2.app.core.events.core.RunJavascriptEvent;
import com.q2.app.core.utils.SecureStorage;
import com.q2.app.core.utils.Settings;

/**
 * What the host app offers its modules. It holds no state, so it travels as a Parcelable extra;
 * every answer is read from the app's singletons.
 */
public class SdkUtils implements Parcelable {

    public static final Creator<SdkUtils> CREATOR = new Creator<SdkUtils>() {
        @Override
        public SdkUtils createFromParcel(Parcel in) {
            // Nothing was written to the parcel, so nothing is read and a fresh instance is
            // enough.
            return new SdkUtils();
        }

        @Override
        public SdkUtils[] newArray(int size) {
            return new SdkUtils[size];
        }
    };

    public SDKPushUtils getSDKPushUtils() {
        return Q2PushService.getInstance(this);
    }

    public boolean isSacViaPushAllowed() {
        // parseBoolean gives true only for "true" in any letter case, so a missing setting reads
        // as false.
        return Boolean.parseBoolean(Settings.getInstance().getSetting(context(), "sacViaPush"));
    }

    /** Answers the signed-in user's id, or null when nobody is signed in. */
    public void getCurrentUserId(GetUserIdCallback callback) {
        // The callback runs at once, on the calling thread.
        callback.value(new SecureStorage(context()).getUserId());
    }

    public void runJavascriptInUUX(String js, ValueCallback<String> callback) {
        // Posts the script as an event; the callback gets its result from whatever handles
        // RunJavascriptEvent.
        ObserverBus.getInstance().postToDefault(new RunJavascriptEvent(js, callback));
    }

    private static Context context() {
        return CoreApplication.getInstance();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
