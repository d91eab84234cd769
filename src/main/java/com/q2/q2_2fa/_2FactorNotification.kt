package com.q2.q2_2fa

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import androidx.core.app.NotificationCompat
import com.q2.q2_2fa.data.Q22faRemoteMessage
import com.q2.q2_2fa.userauthorization.NotificationResultReceiver
import com.q2.q2_2fa.userauthorization.UserAuthorizationActivity

/**
 * The channel and the builder share this id. Changing it leaves the old channel registered on
 * installed devices.
 */
const val SAC_NOTIFICATION_CHANNEL_ID = "sac"

fun createNotification(
  context: Context,
  id: Int,
  remoteMessage: Q22faRemoteMessage
): Notification {
  // Request code 0 and one component for every notification, so all content intents match one
  // PendingIntent.
  val contentIntent = PendingIntent.getActivity(
      context,
      0,
      UserAuthorizationActivity.getIntent(context, remoteMessage),
      PendingIntent.FLAG_IMMUTABLE
  )
  // The body fills both the title and the expanded text; the message title is not shown.
  // PRIORITY_MAX matters only below Android O, where no channel applies.
  val b = NotificationCompat.Builder(context, SAC_NOTIFICATION_CHANNEL_ID)
      .setContentTitle(remoteMessage.body)
      .setStyle(NotificationCompat.BigTextStyle().bigText(remoteMessage.body))
      .setContentIntent(contentIntent)
      .setAutoCancel(true)
      .setSmallIcon(R.drawable.status_icon)
      .setPriority(NotificationCompat.PRIORITY_MAX)
      .addAction(
          0,
          context.getString(R.string._t_mob_two_factor_auth_quick_action_authorized),
          createUserAuthorizedQuickActionIntent(context, id)
      )
      .addAction(
          0,
          context.getString(R.string._t_mob_two_factor_auth_quick_action_denied),
          createUserDeniedQuickActionIntent(context, id)
      )
  return b.build()
}

internal fun createSACNotificationChannel(
  notificationManager: NotificationManager,
  channelName: String
) {
  val channel = NotificationChannel(
      SAC_NOTIFICATION_CHANNEL_ID,
      channelName,
      NotificationManager.IMPORTANCE_HIGH
  )
  // Lights and vibration take effect only when the channel is first created; later calls cannot
  // change them.
  channel.enableLights(true)
  channel.lightColor = Color.RED
  channel.enableVibration(true)
  notificationManager.createNotificationChannel(channel)
}

private fun createUserAuthorizedQuickActionIntent(
  context: Context,
  id: Int
): PendingIntent {
  val intent = Intent(context, NotificationResultReceiver::class.java).apply {
    // Distinct actions keep the authorize and deny PendingIntents apart despite sharing request
    // code 0.
    action = "com.q2.q2_2fa.userauthorization.action_authorized"
    putExtra("com.q2.q2_2fa.userauthorization.notification_id", id)
  }

  // Extras do not count toward PendingIntent matching, so FLAG_UPDATE_CURRENT rewrites
  // notification_id on the shared intent to this id.
  val flags = PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT

  return PendingIntent.getBroadcast(context, 0, intent, flags)
}

private fun createUserDeniedQuickActionIntent(
  context: Context,
  id: Int
): PendingIntent {
  val intent = Intent(context, NotificationResultReceiver::class.java).apply {
    action = "com.q2.q2_2fa.userauthorization.action_denied"
    putExtra("com.q2.q2_2fa.userauthorization.notification_id", id)
  }

  val flags = PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT

  return PendingIntent.getBroadcast(context, 0, intent, flags)
}
