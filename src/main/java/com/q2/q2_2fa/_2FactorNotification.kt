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
  // The notification id as request code gives each notification its own content intent, and
  // FLAG_UPDATE_CURRENT puts this message in one left from an earlier process with the same id.
  val contentIntent = PendingIntent.getActivity(
      context,
      id,
      UserAuthorizationActivity.getIntent(context, remoteMessage),
      PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
  )
  // The quick actions carry only the id: the receiver answers the request kept here.
  NotificationResultReceiver.shownRequests[id] = remoteMessage
  // The body fills both the title and the expanded text; the message title is not shown.
  // PRIORITY_MAX matters only below Android O, where no channel applies.
  return NotificationCompat.Builder(context, SAC_NOTIFICATION_CHANNEL_ID)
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
      .build()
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
    // Distinct actions keep the authorize and deny PendingIntents of one notification apart.
    action = "com.q2.q2_2fa.userauthorization.action_authorized"
    putExtra("com.q2.q2_2fa.userauthorization.notification_id", id)
  }

  // Extras do not count toward PendingIntent matching, so the notification id is the request code;
  // FLAG_UPDATE_CURRENT refreshes one left from an earlier process with the same id.
  val flags = PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT

  return PendingIntent.getBroadcast(context, id, intent, flags)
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

  return PendingIntent.getBroadcast(context, id, intent, flags)
}
