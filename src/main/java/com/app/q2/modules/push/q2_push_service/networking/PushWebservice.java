/*
 * Declares the web-service calls that manage a device's push target: read, create, update,
 * undelete and delete. Each is keyed by device id and answered later, not on return.
 */
package com.app.q2.modules.push.q2_push_service.networking;

import com.app.q2.modules.push.q2_push_service.data.model.Q2PushCategories;
import com.q2.app.ws.models.PushResponseEntity;

/**
 * The mobile web service's push targets, one per device id. Callbacks may be null and are
 * answered on the main thread.
 */
public interface PushWebservice {
    void getPushTargetForDeviceID(String deviceId, PushTargetCallback callback);

    /**
     * Create takes no enabled flag; the implementation always sends enabled true.
     */
    void createPushTarget(String deviceId, String fcmToken, String nickname,
                          Q2PushCategories q2PushCategories, PushTargetCallback callback);

    void updatePushTarget(String deviceId, String fcmToken, String nickname, boolean enabled,
                          Q2PushCategories q2PushCategories, PushTargetCallback callback);

    void undeletePushTarget(String deviceId, String fcmToken, String nickname, boolean enabled,
                            Q2PushCategories q2PushCategories, PushTargetCallback callback);

    void deletePushTarget(String deviceId, DeletePushTargetsCallback callback);

    /**
     * A read or write ends in one of three outcomes: the target, not found, or a failure message.
     */
    interface PushTargetCallback {
        void onSuccess(PushResponseEntity pushTarget);

        /** The server holds no push target for the device. */
        void onDeviceNotFound();

        void onFailure(String message);
    }

    /**
     * Delete has no not-found case. Its success answer carries the deleted target and the HTTP
     * status message.
     */
    interface DeletePushTargetsCallback {
        void onSuccess(PushResponseEntity deletedPushTarget, String message);

        void onFailure(String message);
    }
}
