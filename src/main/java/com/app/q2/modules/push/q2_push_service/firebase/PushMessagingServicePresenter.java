/*
 * Decides how PushMessagingService reacts to Firebase events. Messages reach the view's notifyUser
 * only while the repository reports push as enabled. A new token is saved and sent to the
 * webservice with the stored device ID, nickname, enablement and categories. It is then handed to
 * every registered PushReceiverModule.
 */
package com.app.q2.modules.push.q2_push_service.firebase;

import com.app.q2.modules.push.q2_push_service.data.PushDataRepository;
import com.app.q2.modules.push.q2_push_service.networking.PushWebservice;
import com.google.firebase.messaging.RemoteMessage;
import com.q2.app.q2_modules.SdkModuleStore;
import com.q2.sdk_interfaces.PushReceiverModule;

public class PushMessagingServicePresenter implements PushMessagingServiceContract.Presenter {

    private PushWebservice webservice;
    private PushDataRepository pushDataRepository;
    private PushMessagingServiceContract.View view;

    PushMessagingServicePresenter(PushMessagingServiceContract.View view,
                                  PushDataRepository pushDataRepository,
                                  PushWebservice webservice) {
        this.pushDataRepository = pushDataRepository;
        this.webservice = webservice;
        this.view = view;
    }

    private void updatePushTargetForDevice(String fcmToken) {
        // Saving comes first, so the repository already holds the new token when the server call
        // and the module callbacks run.
        pushDataRepository.saveFcmPushToken(fcmToken);
        webservice.updatePushTarget(pushDataRepository.getPushDeviceID(), fcmToken,
                pushDataRepository.getDeviceNickname(),
                pushDataRepository.pushIsEnabled(),
                pushDataRepository.getPushCategories(),
                null);
        for (PushReceiverModule module : SdkModuleStore.INSTANCE.getPushReceiverModuleList()) {
            module.onNewToken(fcmToken);
        }
    }

    @Override
    public void onFcmMessageReceived(RemoteMessage remoteMessage) {
        // When push is disabled, the message is dropped rather than queued.
        if (pushDataRepository.pushIsEnabled()) {
            view.notifyUser(remoteMessage);
        }
    }

    @Override
    public void onFcmTokenGenerated(String fcmToken) {
        updatePushTargetForDevice(fcmToken);
    }
}
