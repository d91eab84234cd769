/*
 * Decides whether this module handles an incoming push message and shows it to the user. Each
 * message is mapped into a Q22faRemoteMessage. Only messages tagged "SAC_VIA_PUSH" are claimed.
 * When the app is in the foreground, the authorization screen opens at once; otherwise a
 * notification is posted on the SAC channel. The constructor also publishes its SdkUtils through
 * the companion object.
 */
package com.q2.q2_2fa

import android.app.NotificationManager
import android.content.Context
import com.google.firebase.messaging.RemoteMessage
import com.q2.q2_2fa.data.Q22faRemoteMessage
import com.q2.q2_2fa.data.mapRemoteMessageTo2faMessage
import com.q2.q2_2fa.userauthorization.UserAuthorizationActivity
import com.q2.sdk_interfaces.PushReceiverModule
import com.q2.sdk_interfaces.SdkUtils
import foreground.AppStateProvider
import foreground.ForegroundChecker
import logging.Logger
import notification.NotificationIdGenerator

class EntryPoint(private val sdkUtils: SdkUtils) : PushReceiverModule {

  init {
    // Each new instance overwrites the shared companion value, so the most recently constructed
    // EntryPoint wins.
    Companion.sdkUtils = sdkUtils
  }

  override fun onNewToken(token: String) {
    // 2FA module doesn't need to do anything when we receive a new push token.
  }

  override fun createNotificationChannel(
    context: Context,
    notificationManager: NotificationManager
  ) {
    val channelName = context.getString(R.string._t_mob_android_sac_channel_name)
    createSACNotificationChannel(notificationManager, channelName)
  }

  /**
   * Returning true marks the message as consumed by this module; false leaves it to other
   * receivers.
   */
  override fun willConsumeNotification(context: Context, remoteMessage: RemoteMessage): Boolean {
    val sacRemoteMessage = mapRemoteMessageTo2faMessage(remoteMessage)
    if (sacRemoteMessage.tag == "SAC_VIA_PUSH") {
      Logger.tag("2FA").log("q2_2fa is handling SAC_VIA_PUSH remote message.")
      // Foreground state picks the path: foreground goes straight to the activity, background goes
      // to a tappable notification.
      if (ForegroundChecker(AppStateProvider).isAppInForeground(context)) {
        Logger.tag("2FA").log("App is in the foreground, launching UserAuthorizationActivity...")
        context.startActivity(UserAuthorizationActivity.getIntent(context, sacRemoteMessage))
      } else {
        Logger.tag("2FA").log("App is not in the foreground, creating push notification...")
        showSACNotification(context, sacRemoteMessage)
      }
      return true
    }

    return false
  }

  private fun showSACNotification(context: Context, remoteMessage: Q22faRemoteMessage) {
    (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).apply {
      val channelName = context.getString(R.string._t_mob_android_sac_channel_name)
      // The channel is created again here, so the notification has a channel even if
      // createNotificationChannel was never invoked.
      createSACNotificationChannel(this, channelName)
      val notificationId = NotificationIdGenerator.nextId()
      Logger.log("Creating notification id: $notificationId")
      notify(notificationId, createNotification(context, notificationId, remoteMessage))
    }
  }

  companion object {
    /**
     * Reading this before any EntryPoint has been constructed throws, because it is lateinit.
     */
    lateinit var sdkUtils: SdkUtils
  }
}
