/*
 * Receives Firebase Cloud Messaging callbacks and passes them to a presenter, while also acting as
 * the view that presenter calls back into. onCreate builds the presenter from a
 * PushDataRepositoryImpl and the webservice field, so it has to run before onMessageReceived or
 * onNewToken use the presenter. The presenter decides whether a message reaches notifyUser.
 * notifyUser offers the message to each registered PushReceiverModule and posts a default
 * notification only when none of them takes it. New tokens are logged and passed to the presenter,
 * which saves them and sends them to the server.
 */
package com.app.q2.modules.push.q2_push_service.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.app.q2.modules.push.q2_push_service.R;
import com.app.q2.modules.push.q2_push_service.data.PushDataRepositoryImpl;
import com.app.q2.modules.push.q2_push_service.networking.PushWebservice;
import com.app.q2.modules.push.q2_push_service.networking.PushWebserviceImpl;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.q2.app.q2_modules.SdkModuleStore;
import com.q2.sdk_interfaces.PushReceiverModule;

import timber.log.Timber;

/**
 * The Firebase service uses the implementation of PushMessagingServiceContract.View to handle updating the view
 */
public class PushMessagingService extends FirebaseMessagingService
        implements PushMessagingServiceContract.View {

    private PushMessagingServiceContract.Presenter presenter;
    /**
     * Built with the service instance and handed to the presenter in onCreate.
     */
    private PushWebservice webservice = new PushWebserviceImpl();

    /**
     * Builds a notification on the fixed security_alerts channel ID with the default notification
     * sound; the BigTextStyle shows the whole message when the notification is expanded.
     */
    private Notification buildSecurityNotification(String title, String message) {

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
                .bigText(message)
                .setBigContentTitle(title);
        // Auto-cancel removes the notification once the user taps it.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.q2.sdk_interfaces.security_alerts")
                .setSmallIcon(R.drawable.status_icon)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setStyle(bigTextStyle);
        return builder.build();
    }

    private void sendDefaultNotification(RemoteMessage remoteMessage) {
        // A message without a notification payload makes getNotification return null; the
        // resulting NullPointerException is caught and nothing is shown.
        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Every default notification uses ID 0, so a new one replaces the one already shown
            // instead of stacking beside it.
            notificationManager.notify(0,
                    buildSecurityNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody()));
        } catch (NullPointerException e) {
            e.getMessage();
        }
    }

    /**
     * Creates a notification channel that will appear on setting
     *
     * @param channelName        The name for the notification channel
     * @param channelDescription A description of what this channel is for
     */
    @Override
    public void createNotificationChannel(String channelName, String channelDescription) {
        // The package name is the channel ID, so repeated calls all target the same single
        // channel.
        String channelId = getApplicationContext().getPackageName();
        NotificationChannel appNotificationChannel = new NotificationChannel(
                channelId,
                channelName,
                NotificationManager.IMPORTANCE_HIGH);
        appNotificationChannel.setDescription(channelDescription);
        appNotificationChannel.enableLights(true);
        appNotificationChannel.setLightColor(Color.RED);
        // Durations in milliseconds alternate between off and on: wait 0, vibrate 1000, pause 500,
        // vibrate 1000.
        appNotificationChannel.setVibrationPattern(new long[]{
                0,
                1000,
                500,
                1000
        });
        appNotificationChannel.enableVibration(true);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(appNotificationChannel);
    }

    @Override
    public void notifyUser(RemoteMessage remoteMessage) {
        // Modules are asked in list order, and the first one that returns true ends the loop, so
        // later modules are never asked and no default notification is posted.
        for (PushReceiverModule module : SdkModuleStore.INSTANCE.getPushReceiverModuleList()) {
            boolean willConsume = module.willConsumeNotification(getApplicationContext(), remoteMessage);
            if (willConsume) {
                return;
            }
        }

        //no module consumed the message, so show the default notification
        sendDefaultNotification(remoteMessage);
    }

    @Override
    public void onCreate() {
        PushDataRepositoryImpl pushDataRepository = new PushDataRepositoryImpl(this);
        presenter = new PushMessagingServicePresenter(this, pushDataRepository, webservice);
    }

    /**
     * A push has been received from firebase
     *
     * @param remoteMessage The message sent from firebase to the app
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        presenter.onFcmMessageReceived(remoteMessage);
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        // Logs the full token at debug level under the FCM_Token tag.
        Timber.tag("FCM_Token").d(token);
        presenter.onFcmTokenGenerated(token);
    }
}
