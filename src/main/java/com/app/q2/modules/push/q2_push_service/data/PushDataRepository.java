/*
 * Declares the push data the messaging presenter reads and writes: OS and app enablement flags,
 * user and device identity, the FCM token, per-alert-type flags, the last-modified time and
 * categories, plus saving for categories, nickname and token.
 */
package com.app.q2.modules.push.q2_push_service.data;

import com.app.q2.modules.push.q2_push_service.data.model.Q2PushCategories;

public interface PushDataRepository {
    boolean pushIsEnabledAtOS();
    boolean pushHasBeenInitialized();
    boolean pushIsEnabled();
    int getPushUserId();
    String getDeviceNickname();
    String getFCMToken();
    String getPushDeviceID();
    boolean getPushEnabledForSAC();
    boolean getPushEnabledForSecAlerts();
    boolean getPushEnabledForAccountAlerts();
    long getPushLastModifiedDate();
    Q2PushCategories getPushCategories();

    void savePushCategories(Q2PushCategories categories);
    void saveDeviceNickname(String deviceNickname);
    void saveFcmPushToken(String token);
}
