package com.app.q2.modules.push.q2_push_service.interactor;

import androidx.annotation.NonNull;

import com.app.q2.modules.push.q2_push_service.data.PushLocalStorage;
import com.app.q2.modules.push.q2_push_service.data.model.PushRegistration;
import com.app.q2.modules.push.q2_push_service.data.model.Q2PushCategories;
import com.app.q2.modules.push.q2_push_service.networking.PushWebservice;
import com.q2.app.ws.models.PushResponseEntity;
import com.q2.sdk_interfaces.SdkUtils;

import java.util.Date;

import logging.Logger;

/**
 * Keeps the locally stored push state (1 on, 2 off, 3 deleted) in step with this device's push
 * target on the server. Every server call identifies the device by localStorage.getPushDeviceID().
 */
public class PushInteractorImpl implements PushInteractor {

    private final static String TAG = "PushInteractorImpl";

    private PushWebservice webservice;
    private PushLocalStorage localStorage;
    private SdkUtils sdkUtils;

    public PushInteractorImpl(PushWebservice webservice, PushLocalStorage pushLocalStorage, SdkUtils sdkUtils) {
        this.webservice = webservice;
        this.localStorage = pushLocalStorage;
        this.sdkUtils = sdkUtils;
    }

    @Override
    public void deletePush(final PushInteractor.PushCallBack callback) {
        // On a null target this calls its own onFailure, so the caller gets a failure and local
        // push is still cleared, stamped with the device clock.
        webservice.deletePushTarget(localStorage.getPushDeviceID(), new PushWebservice.DeletePushTargetsCallback() {
            @Override
            public void onSuccess(PushResponseEntity deletedPushTarget, String message) {
                if (deletedPushTarget != null) {
                    // Local storage is cleared before the caller is told of success, as enable and
                    // disable do.
                    deleteLocalPush(deletedPushTarget.getServerSyncTimeAsDateTime());
                    if(callback != null) callback.onSuccess();
                } else {
                    onFailure(message);
                }
                // Runs after both branches of onSuccess, but not when the webservice reports
                // onFailure directly.
                update2FADeviceInUUX();
            }

            @Override
            public void onFailure(String message) {
                if(callback != null) callback.onFailure(message);
                deleteLocalPush(new Date().getTime());
            }
        });
    }

    @Override
    public void disablePush(final PushInteractor.PushCallBack callback) {
        webservice.getPushTargetForDeviceID(localStorage.getPushDeviceID(), new PushWebservice.PushTargetCallback() {
            @Override
            public void onSuccess(PushResponseEntity pushTarget) {
                // The server is sent all categories off, while locally turnOffLocalPush saves a
                // default Q2PushCategories. The stored token and nickname are left as they are.
                updatePush(localStorage.getFcmPushToken(),
                           localStorage.getDeviceNickname(),
                           false,
                           new Q2PushCategories(false, false, false),
                           pushTarget, new WebCallback() {
                            @Override
                            public void completedSuccesfully(@NonNull PushResponseEntity pushTarget) {
                                turnOffLocalPush(pushTarget.getServerSyncTimeAsDateTime());
                                if(callback != null) callback.onSuccess();
                            }

                            @Override
                            public void onError(String message) {
                                // Every failure path in disablePush still turns push off locally,
                                // so the device keeps the user's choice and a later sync can push
                                // it to the server.
                                turnOffLocalPush(new Date().getTime());
                                if(callback != null) callback.onFailure(message);
                            }
                        });
            }

            @Override
            public void onDeviceNotFound() {
                turnOffLocalPush(new Date().getTime());
                Logger.tag(TAG).log("Device not found trying to disable push");
                if(callback != null) callback.onFailure("");
            }

            @Override
            public void onFailure(String message) {
                turnOffLocalPush(new Date().getTime());
                if(callback != null) callback.onFailure(message);
            }
        });
    }

    @Override
    public void enablePush(final String fcmToken, final String deviceNickname, final Q2PushCategories q2PushCategories, final PushInteractor.PushCallBack callback) {

        // Unlike disablePush, a failed enable leaves local storage untouched.
        final WebCallback webCallback = new WebCallback() {
            @Override
            public void completedSuccesfully(@NonNull PushResponseEntity pushTarget) {
                // The user id and sync time come from the server's reply, not from local values.
                turnOnLocalPush(fcmToken, deviceNickname, pushTarget.userId, q2PushCategories, pushTarget.getServerSyncTimeAsDateTime());
                if(callback != null) callback.onSuccess();
            }

            @Override
            public void onError(String message) {
                if(callback != null) callback.onFailure(message);
            }
        };

        webservice.getPushTargetForDeviceID(localStorage.getPushDeviceID(), new PushWebservice.PushTargetCallback() {
            @Override
            public void onSuccess(PushResponseEntity pushTarget) {
                updatePush(fcmToken, deviceNickname, true, q2PushCategories, pushTarget, webCallback);
            }

            @Override
            public void onDeviceNotFound() {
                createNewDevicePushTarget(fcmToken, deviceNickname, q2PushCategories, webCallback);
            }

            @Override
            public void onFailure(String message) {
                if(callback != null) callback.onFailure(message);
            }
        });
    }

    @Override
    public PushRegistration getCurrentPushRegistration() {
        return localStorage.getSavedPushRegistration();
    }

    @Override
    public void syncPush(final PushInteractor.PushCallBack callBack) {
        webservice.getPushTargetForDeviceID(localStorage.getPushDeviceID(), new PushWebservice.PushTargetCallback() {
            @Override
            public void onSuccess(PushResponseEntity pushTarget) {

                syncWithPushResponseEntity(pushTarget, callBack);
            }

            @Override
            public void onDeviceNotFound() {
                // When the server has no target and push is not on locally, nothing is sent and
                // callBack is never invoked.
                if (localStorage.getPushState() == 1) {
                    updateServerToMatchDevice(callBack);
                }

            }

            @Override
            public void onFailure(String msg) {
                Logger.tag(TAG).log("Failed to get push status from server: " + msg);
                if (callBack != null) {
                    callBack.onFailure(msg);
                }
            }
        });
    }

    /**
     * Keeps the FCM token and nickname so push can be turned back on without them being supplied
     * again.
     */
    private void turnOffLocalPush(long serverSyncTime) {
        localStorage.savePushState(2);
        localStorage.savePushCategories(new Q2PushCategories());
        localStorage.saveActiveID(PushLocalStorage.NO_USER_ID_SET);
        localStorage.saveSyncDate(serverSyncTime);
    }

    private void turnOnLocalPush(String fcmToken, String deviceNickName, int activeUserId, Q2PushCategories q2PushCategories, long serverSyncTime) {
        localStorage.saveFcmPushToken(fcmToken);
        localStorage.savePushState(1);
        localStorage.saveDeviceNickname(deviceNickName);
        localStorage.savePushCategories(q2PushCategories);
        localStorage.saveActiveID(activeUserId);
        localStorage.saveSyncDate(serverSyncTime);
    }

    /**
     * This will delete the local push status and remove the FCM Token.
     *
     * @param serverSyncTime server delete time to store as sync time
     */
    private void deleteLocalPush(long serverSyncTime) {
        // Clears the token and nickname as well, unlike turnOffLocalPush. A later sync then finds
        // the null token differs from the server's and sends the delete again.
        localStorage.savePushState(3);
        localStorage.saveFcmPushToken(null);
        localStorage.saveDeviceNickname(null);
        localStorage.saveActiveID(PushLocalStorage.NO_USER_ID_SET);
        localStorage.savePushCategories(null);
        localStorage.saveSyncDate(serverSyncTime);
    }

    /**
     * Result of a create or update call. completedSuccesfully only ever gets a non-null target,
     * because null replies are turned into onError.
     */
    private interface WebCallback {
        void completedSuccesfully(@NonNull PushResponseEntity pushTarget);
        void onError(String message);
    }

    /**
     * Compare local push state to that of the server and take action to keep them in sync.
     *
     * @param serverInfo  The PushResponseEntity returned from the server showing what the server thinks our state should be.
     */
    private void syncWithPushResponseEntity(PushResponseEntity serverInfo, PushInteractor.PushCallBack callBack) {

        // Assume that server and device are in sync and prove otherwise.
        boolean inSync = true;

        // Argument order is alerts, security alerts, SAC, matching the fields read from
        // serverInfo.
        Q2PushCategories pushCats = new Q2PushCategories(serverInfo.useForAlerts, serverInfo.useForSecAlerts, serverInfo.useForSAC);

        // If our local settings do not match server, figure out who is newer.
        if(!serverInfo.nickName.equals(localStorage.getDeviceNickname())
                || (serverInfo.enabled != (localStorage.getPushState() == 1))
                || (serverInfo.deleted != (localStorage.getPushState() == 3))
                || !pushCats.equals(localStorage.getPushCategories())) {

            // If the serverSyncTime is greater than the stored time the server must be newer.
            if (serverInfo.getServerSyncTimeAsDateTime() > localStorage.getSyncTime()) {
                // inSync stays true here because the device has just taken the server's values.
                updateDeviceToMatchServer(serverInfo, pushCats);
            } else {
                // Otherwise the device is newer and the server has to be updated.
                inSync = false;
            }
        }

        // If the FCM Token has changed or we are trying to register for a different user, update server.
        if (!serverInfo.gcmToken.equals(localStorage.getFcmPushToken()) ||
                (localStorage.getActiveUserID() != PushLocalStorage.NO_USER_ID_SET && serverInfo.userId != localStorage.getActiveUserID())) {
            // This runs after any device update above, so an enabled server target has already
            // copied its token and user id into storage and passes. An unset active user id
            // skips the user check.
            inSync = false;
        }

        if (inSync) {
            if (callBack != null) {
                callBack.onSuccess();
            }
        } else {
            updateServerToMatchDevice(callBack);
        }
    }

    /**
     * Send local settings to server to update Push Target Entity.
     */
    private void updateServerToMatchDevice(final PushInteractor.PushCallBack callBack) {

        // Local push states: 1 = on, 2 = off, 3 = deleted.
        if (localStorage.getPushState() == 1) {
            // enablePush fetches the push target again before updating or creating it, so a sync
            // can make two reads.
            enablePush(localStorage.getFcmPushToken(),
                    localStorage.getDeviceNickname(),
                    localStorage.getPushCategories(),
                    callBack);
        } else if (localStorage.getPushState() == 2) {
            disablePush(callBack);
        } else if (localStorage.getPushState() == 3) {
            deletePush(callBack);
        } else {
            Logger.tag(TAG).log("updateServerToMatchDevice called and local PushState is %s", localStorage.getPushState());
            if (callBack != null) callBack.onFailure("");
        }
    }

    /**
     * This will update the local values to match the pushTarget provided. If the pushTarget is marked for deletion
     * the local storage will be cleared (token and nickname removed, push states set to deleted).
     *
     * @param pushTarget          push target to sync local copies to
     * @param currentCategoryInfo push categories reported by the server
     */
    private void updateDeviceToMatchServer(@NonNull final PushResponseEntity pushTarget, @NonNull final Q2PushCategories currentCategoryInfo) {

        long serverSyncTime = pushTarget.getServerSyncTimeAsDateTime();
        // A non-positive server time would be stored as the sync time, and almost any later server
        // time would then count as newer. The device clock is used instead.
        if (serverSyncTime <= 0) {
            serverSyncTime = new Date().getTime();
        }

        if (pushTarget.deleted) {
            deleteLocalPush(serverSyncTime);
        } else if (pushTarget.enabled) {
            turnOnLocalPush(pushTarget.gcmToken, pushTarget.nickName, pushTarget.userId, currentCategoryInfo, serverSyncTime);
        } else {
            turnOffLocalPush(serverSyncTime);
            // turnOffLocalPush does not write the nickname, so the server's is saved separately.
            localStorage.saveDeviceNickname(pushTarget.nickName);
        }
    }

    /**
     * This will update the existing pushTarget values with the new ones given. If the existing pushTarget is
     * marked as deleted it is undeleted with the new values.
     *
     * @param newFCMToken          new FCM Token
     * @param newDeviceNickname    new device nickname
     * @param markAsEnabled        sets the push target to be enabled (AKA PUSH ON)
     * @param newPushCategories    new push categories
     * @param existingPushResponse existing PushResponseEntity
     * @param webCallback          webCallback to call on completion or failure
     */
    private void updatePush(final String newFCMToken,
                            final String newDeviceNickname,
                            final boolean markAsEnabled,
                            final Q2PushCategories newPushCategories,
                            final PushResponseEntity existingPushResponse,
                            final WebCallback webCallback) {

        PushWebservice.PushTargetCallback webserviceCallback = new PushWebservice.PushTargetCallback() {
            @Override
            public void onSuccess(PushResponseEntity modifiedPushTarget) {
                if (modifiedPushTarget != null) {

                    // A mismatch is only logged. The reply is still passed on as success, and
                    // callers store its values.
                    if (!modifiedPushTarget.gcmToken.equals(newFCMToken) ||
                            !modifiedPushTarget.nickName.equals(newDeviceNickname)
                            || modifiedPushTarget.enabled != markAsEnabled
                            || existingPushResponse.userId != modifiedPushTarget.userId) {

                        Logger.tag(TAG).log("Attempted to update push target with following values:\n"
                                + "\tfcmToken: " + newFCMToken + "\n"
                                + "\tnickname: " + newDeviceNickname + "\n"
                                + "\tenabled: " + markAsEnabled + "\n"
                                + "\t:userId:" + existingPushResponse.userId + "\n\n"
                                + "Server responded with different values:\n"
                                + "\tfcmToken" + modifiedPushTarget.gcmToken + "\n"
                                + "\tnickname: " + modifiedPushTarget.nickName + "\n"
                                + "\tenabled: " + modifiedPushTarget.enabled + "\n"
                                + "\tuseForAlerts: " + modifiedPushTarget.useForAlerts + "\n"
                                + "\tuseForSecAlerts: " + modifiedPushTarget.useForSecAlerts + "\n"
                                + "\tuseForSac: " + modifiedPushTarget.useForSAC + "\n"
                                + "\t:userId:" + modifiedPushTarget.userId);
                    }

                    if (webCallback != null) {
                        webCallback.completedSuccesfully(modifiedPushTarget);
                    }
                } else {
                    Logger.tag(TAG).log("updateDevicePushTarget returned onSuccess with null pushTarget");

                    if (webCallback != null) {
                        webCallback.onError("");
                    }
                }

                // Runs after every onSuccess from the webservice, even with a null reply, but not
                // on onDeviceNotFound or onFailure.
                update2FADeviceInUUX();
            }

            @Override
            public void onDeviceNotFound() {
                Logger.tag(TAG).log("Device not found trying to update push target");
                if (webCallback != null) webCallback.onError("");
            }

            @Override
            public void onFailure(String message) {
                if (webCallback != null) webCallback.onError(message);
            }
        };

        // A target marked deleted must be undeleted rather than updated. The same new values are
        // sent either way.
        if (existingPushResponse.deleted) {
            webservice.undeletePushTarget(localStorage.getPushDeviceID(), newFCMToken, newDeviceNickname, markAsEnabled, newPushCategories, webserviceCallback);
        } else {
            webservice.updatePushTarget(localStorage.getPushDeviceID(), newFCMToken, newDeviceNickname, markAsEnabled, newPushCategories, webserviceCallback);
        }
    }

    /**
     * Creates a new "Device" push target on the sever, uses the localStorage PushDeviceID as the DeviceID
     * for to register the PushTarget against. If a push target is returned the callback is notified of success.
     *
     * @param fcmToken         new FCM Token
     * @param deviceNickname   new device nickname
     * @param q2PushCategories new push categories
     * @param callBack         call back to notify of success or failure
     */
    private void createNewDevicePushTarget(final String fcmToken, final String deviceNickname, final Q2PushCategories q2PushCategories, final WebCallback callBack) {

        webservice.createPushTarget(localStorage.getPushDeviceID(), fcmToken, deviceNickname, q2PushCategories, new PushWebservice.PushTargetCallback() {
            @Override
            public void onSuccess(PushResponseEntity pushTarget) {
                if (pushTarget != null) {
                    if (callBack != null) {
                        callBack.completedSuccesfully(pushTarget);
                    }
                } else {
                    Logger.tag(TAG).log("createNewDevicePushTarget returned OnSuccess with null pushTarget");

                    if (callBack != null) {
                        callBack.onError("");
                    }
                }

                update2FADeviceInUUX();
            }

            @Override
            public void onDeviceNotFound() {
                if (callBack != null) {
                    callBack.onError("");
                }
                Logger.tag(TAG).log("Error creating push target on server, got device not found.");
            }

            @Override
            public void onFailure(String message) {
                if (callBack != null) {
                    callBack.onError(message);
                }
                Logger.tag(TAG).log("Failed to create new push target, got message: " + message);
            }
        });
    }

    private void update2FADeviceInUUX() {
        String js = "uuxIntegrationController.refreshMfaTargetsModel();";
        // Refreshes the MFA targets in the UUX web layer so it reflects the push target change. No
        // callback is passed, so the outcome is not checked.
        sdkUtils.runJavascriptInUUX(js, null);
    }
}
