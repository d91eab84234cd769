/*
 * Declares the push contract: initialise, enroll a device nickname with account-alert,
 * security-alert and SAC flags, update those flags, unenroll, sync, and read back status and
 * identifiers. enroll and unenroll report through EnrollCallback and UnenrollCallback, and
 * EnrollCallback carries a status code, FCM token, device id, nickname and error message.
 */
package com.q2.module_interfaces;

public interface PushModule {

    void initializePush();

    void enroll(
            String deviceNickname, boolean enabledAccountAlerts,
            boolean enabledSecAlerts, boolean enabledSAC,
            EnrollCallback enrolled);


    void update(String deviceNickname, boolean enabledAccountAlerts, boolean enabledSecAlerts, boolean enabledSAC);

    void unenroll(UnenrollCallback unenrolled);

    boolean pushIsEnabledAtOS();

    boolean pushIsEnabled();

    boolean pushHasBeenInitialized();

    void syncPush();

    int getPushUserId();

    String getDeviceNickname();

    String getPushDeviceID();

    String getFCMToken();

    boolean getPushEnabledForAccountAlerts();

    boolean getPushEnabledForSecAlerts();

    boolean getPushEnabledForSAC();

    interface EnrollCallback {
        void onPushInit(
                int status,
                String fcmToken,
                String deviceId,
                String deviceNickname,
                String errorMessage);
    }

    interface UnenrollCallback {
        void onPushUnenrolled(boolean unenrolled, String errorMessage);
    }
}
