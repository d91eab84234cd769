/*
 * Hooks a push module implements: new tokens, channel creation through the given
 * NotificationManager, and a check on each Firebase RemoteMessage.
 */
package com.q2.sdk_interfaces;

import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

/** A module offered each push message and token before the default handling. */
public interface PushReceiverModule {
    void onNewToken(String token);

    void createNotificationChannel(Context context, NotificationManager notificationManager);

    boolean willConsumeNotification(Context context, RemoteMessage remoteMessage);
}
