/*
 * Connects the enrollment screen to the Q2PushService obtained from SdkUtils. enroll picks a
 * device nickname and passes this presenter as the EnrollCallback, so onPushInit forwards the
 * outcome to the view's finishWithResult. unenroll closes the view once the service answers, and
 * loadSacState and onDenyClicked only relay stored state or the decline prompt to the view.
 */
package com.q2.push.enrollmentprompt;

import android.os.Build;

import com.app.q2.modules.push.q2_push_service.Q2PushService;
import com.q2.module_interfaces.PushModule;
import com.q2.sdk_interfaces.SdkUtils;

import enrollment.EnrollmentPresenter;
import enrollment.EnrollmentView;

public class PushEnrollmentPresenter implements EnrollmentPresenter, PushModule.EnrollCallback {
    private final EnrollmentView view;
    private final SdkUtils sdkUtils;

    PushEnrollmentPresenter(EnrollmentView view, SdkUtils sdkUtils) {
        this.view = view;
        this.sdkUtils = sdkUtils;
    }

    /**
     * The view closes whether or not unenrolling succeeded.
     */
    private void onUnenrolled(boolean unenrolled, String errorMessage) {
        view.close();
    }

    @Override
    public void loadSacState() {
        view.setSacChecked(sdkUtils.getSDKPushUtils().isEnabledForSAC());
    }

    @Override
    public void onDenyClicked() {
        view.showDeclineAlert();
    }

    @Override
    public void enroll(boolean acctAlertsEnabled, boolean secAlertsEnabled, boolean sacEnabled) {
        String deviceNickname = sdkUtils.getSDKPushUtils().getDeviceNickname();
        // A null stored nickname falls back to Build.MODEL, the device's model name.
        if (deviceNickname == null) {
            deviceNickname = Build.MODEL;
        }
        Q2PushService.getInstance(sdkUtils)
                .enroll(deviceNickname, acctAlertsEnabled, secAlertsEnabled, sacEnabled, this);
    }

    @Override
    public void unenroll() {
        Q2PushService.getInstance(sdkUtils).unenroll((boolean unenrolled, String errorMessage) -> onUnenrolled(unenrolled, errorMessage));
    }

    @Override
    public void onPushInit(
            int status,
            String fcmToken,
            String deviceId,
            String deviceNickname,
            String errorMessage
    ) {
        view.finishWithResult(status, fcmToken, deviceNickname, errorMessage);
    }
}
