/*
 * Matches a tapped notification action to its stored request through the notification id, sends
 * the approve or deny answer, then removes the notification. The shared map must be filled when
 * the notification is shown, or a tap sends nothing.
 */
package com.q2.q2_2fa.userauthorization

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationManagerCompat
import com.q2.q2_2fa.data.Q22faRemoteMessage
import com.q2.q2_2fa.service.TwoFactorAuthService
import java.util.concurrent.ConcurrentHashMap

/**
 * Handles Authorize and Deny on a two-factor notification: posts the answer for the request that
 * notification shows and cancels it.
 */
class NotificationResultReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // 0 when the extra is missing, which finds no request unless one was stored under id 0.
        val notificationId = intent.getIntExtra(NOTIFICATION_ID, 0)
        // A request lost with the process (or already answered) gets no answer.
        shownRequests.remove(notificationId)?.let {
            // Any action other than ACTION_AUTHORIZED, including a missing one, is sent as a
            // denial.
            TwoFactorAuthService.postAuthorizationResponse(intent.action == ACTION_AUTHORIZED, it)
        }
        // Cancelled even when no request was found, so a stale notification still disappears.
        NotificationManagerCompat.from(context).cancel(notificationId)
    }

    companion object {
        private const val ACTION_AUTHORIZED = "com.q2.q2_2fa.userauthorization.action_authorized"
        private const val NOTIFICATION_ID = "com.q2.q2_2fa.userauthorization.notification_id"

        /** The request each shown notification carries, by notification id. */
        internal val shownRequests = ConcurrentHashMap<Int, Q22faRemoteMessage>()
    }
}
