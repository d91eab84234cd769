/*
 * Declares the push operations Q2PushService calls: enable with a token, nickname and categories,
 * disable, delete and sync. It also offers a read of the current registration.
 */
package com.app.q2.modules.push.q2_push_service.interactor;

import com.app.q2.modules.push.q2_push_service.data.model.PushRegistration;
import com.app.q2.modules.push.q2_push_service.data.model.Q2PushCategories;

/**
 * Turns push on, off or deleted for this device, on the server and in local storage. Each call
 * reports through its callback, which may be null.
 */
public interface PushInteractor {
    void deletePush(PushCallBack callback);

    void disablePush(PushCallBack callback);

    void enablePush(String fcmToken, String deviceNickname, Q2PushCategories q2PushCategories, PushCallBack callback);

    PushRegistration getCurrentPushRegistration();

    void syncPush(PushCallBack callBack);

    /**
     * Q2PushService maps onSuccess to PushStatus ON or a true unenroll, and onFailure to OFF or
     * false, passing the message on.
     */
    interface PushCallBack {
        void onSuccess();

        void onFailure(String message);
    }
}
