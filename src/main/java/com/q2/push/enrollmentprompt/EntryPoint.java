/*
 * UI module entry point that opens the push enrollment screen for a result and hands it the
 * SdkUtils given at construction. The launch is skipped when the host activity is null, and stop()
 * does nothing.
 */
package com.q2.push.enrollmentprompt;

import android.app.Activity;
import android.content.Intent;

import com.q2.sdk_interfaces.SdkUtils;
import com.q2.sdk_interfaces.UIModule;

import org.json.JSONObject;

public class EntryPoint implements UIModule {

    private final SdkUtils sdkUtils;

    public EntryPoint(SdkUtils sdkUtils) {
        this.sdkUtils = sdkUtils;
    }

    @Override
    public void start(Activity hostActivity, JSONObject jsonObject, int requestCode) {
        Intent intent = PushEnrollmentActivity.createIntent(hostActivity, sdkUtils);
        if (hostActivity != null) {
            hostActivity.startActivityForResult(intent, 0);
        }
    }

    @Override
    public void stop() {}
}
