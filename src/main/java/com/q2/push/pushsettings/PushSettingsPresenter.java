package com.q2.push.pushsettings;

import com.app.q2.modules.push.q2_push_service.Q2PushService;
import com.q2.sdk_interfaces.GetUserIdCallback;
import com.q2.sdk_interfaces.SDKPushUtils;
import com.q2.sdk_interfaces.SdkUtils;

/**
 * Presenter that handles logic
 */
public class PushSettingsPresenter implements contract.PushSettingsPresenter {
    private static final String TAG = "PushSettingsPresenter";

    private SdkUtils sdkUtils;
    private PushSettingsView view;

    /**
     * Set only when the user picks "go to settings" in the OS dialog, and cleared by the next
     * refresh so the flag acts once.
     */
    private boolean awaitingOsSettings;

    public PushSettingsPresenter(PushSettingsView view, SdkUtils sdkUtils) {
        this.view = view;
        this.sdkUtils = sdkUtils;
        this.awaitingOsSettings = false;
    }

    /**
     * Call back interface for checking user push state with integrator
     */
    private interface PushStateCallback {
        public void onResult(boolean isPushEnabledForUser);
    }

    /**
     * Called when unenroll request completes
     */
    private static void onUnenrollComplete(boolean success, String errorMessage) {
    }

    /**
     * Checks if the current user's push is enabled
     * @param callback callback to receive if push is enabled
     */
    private void checkCurrentUserPush(PushStateCallback callback) {
        SDKPushUtils pushUtils = sdkUtils.getSDKPushUtils();
        sdkUtils.getCurrentUserId((userIdString) -> {
            boolean isEnabledForCurrentUser = false;

            if(userIdString != null) {
                int currentUserId = Integer.parseInt(userIdString);
                // The switch shows on only when push is enabled and enrolled for this same user
                // id; a null id always shows it off.
                isEnabledForCurrentUser = pushUtils.isPushEnabled() && currentUserId == pushUtils.getPushUserId();
            }

            callback.onResult(isEnabledForCurrentUser);
        });
    }

    @Override
    public void refresh() {
        if (awaitingOsSettings) { // If coming back from os system settings
            // On return from OS settings, onPushEnabled runs again when OS notifications are now
            // on, which repeats the other-user check and starts enrollment; otherwise the switch
            // is turned back off.
            if(sdkUtils.getSDKPushUtils().isPushEnabledAtOS()) {
                view.setPushSwitchChecked(true);
                onPushEnabled();
            } else {
                view.setPushSwitchChecked(false);
            }

            awaitingOsSettings = false;
        } else {
            //update push state of the UI
            checkCurrentUserPush(new PushStateCallback() {
                @Override
                public void onResult(boolean isPushEnabledForUser) {
                    view.setPushSwitchChecked(isPushEnabledForUser);
                }
            });
        }
    }

    @Override
    public void onPushDisabled() {
        Q2PushService.getInstance(sdkUtils).unenroll((success, errorMessage) -> onUnenrollComplete(success, errorMessage));
    }

    /**
     * Called when user enables push for current user
     */
    @Override
    public void onPushEnabled() {
        SDKPushUtils pushUtils = sdkUtils.getSDKPushUtils();

        // This is read before the asynchronous user id lookup, and the callback compares against
        // this captured value.
        int pushUserId = pushUtils.getPushUserId();

        sdkUtils.getCurrentUserId(new GetUserIdCallback() {
            @Override
            public void value(String currentUserIdString) {
                // if push is already enrolled for a different user, warn and reset the switch
                if(pushUserId != 0 && (currentUserIdString == null || Integer.parseInt(currentUserIdString) != pushUserId)) {
                    view.showSecondUserAlert();
                    view.setPushSwitchChecked(false);
                }
                else {
                    if (pushUtils.isPushEnabledAtOS()) { //if enabled go to next step
                        view.launchPushEnrollment();
                    } else { // show os setting dialog
                        view.showOsSettingsDialog(new OsPushNotificationSettingsDialog.SettingsDialogListener() {
                            @Override
                            public void onGoToSettings() {
                                awaitingOsSettings = true;
                            }

                            @Override
                            public void onCancel() {
                                view.setPushSwitchChecked(false);
                            }
                        });
                    }
                }
            }
        });
    }


}
