/*
 * A presenter is called with each incoming RemoteMessage and each newly generated FCM token. It
 * calls back to a view that creates a channel from a name and description or shows a message.
 */
package com.app.q2.modules.push.q2_push_service.firebase;

import com.google.firebase.messaging.RemoteMessage;

/**
 * Splits the Firebase service (View: notifications) from its logic (Presenter: token and
 * message handling).
 */
public interface PushMessagingServiceContract {

    interface View {
        /**
         * Takes only a display name and description; choosing the channel id is up to the
         * implementation.
         */
        void createNotificationChannel(String channelName, String channelDescription);

        /** Offers the message to the push receiver modules, else shows the default notification. */
        void notifyUser(RemoteMessage remoteMessage);
    }

    interface Presenter {
        void onFcmMessageReceived(RemoteMessage remoteMessage);

        void onFcmTokenGenerated(String fcmToken);
    }
}
