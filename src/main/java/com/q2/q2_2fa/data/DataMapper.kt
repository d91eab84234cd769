/*
 * Turns 2FA push data into a Q22faRemoteMessage from one of two sources: string extras on an
 * Intent, or the data map of a Firebase RemoteMessage. Both functions read the same keys and pass
 * them in the same constructor order. Any missing or empty value is replaced by a default: "" for
 * most fields, "SAC_NOTIFY_CH" for channel_id, "PRIORITY_MAX" for notification_priority, and
 * "SAC_ACTIVITY" for click_action. No value is ever null.
 */
package com.q2.q2_2fa.data

import android.content.Intent
import com.google.firebase.messaging.RemoteMessage

/**
 * Each extra is read twice: once for the empty check and once for the value. The !! only holds
 * because the first read found a non-empty string.
 */
fun mapIntentTo2faMessage(intent: Intent): Q22faRemoteMessage {
  return Q22faRemoteMessage(
      if (intent.getStringExtra("tag").isNullOrEmpty()) "" else intent.getStringExtra(
          "tag"
      )!!,
      if (intent.getStringExtra("title").isNullOrEmpty()) "" else intent.getStringExtra(
          "title"
      )!!,
      if (intent.getStringExtra("body").isNullOrEmpty()) "" else intent.getStringExtra(
          "body"
      )!!,
      mutableMapOf<String, String>().apply {
        // device_id is the only value placed in a single-entry map rather than passed as a plain
        // string. The key is always present, holding "" when absent from the input.
        this["device_id"] = if (intent.getStringExtra("device_id").isNullOrEmpty()) "" else intent.getStringExtra(
            "device_id"
        )!!
      },
      if (intent.getStringExtra("device_type").isNullOrEmpty()) "" else intent.getStringExtra(
          "device_type"
      )!!,
      if (intent.getStringExtra("channel_id").isNullOrEmpty()) "SAC_NOTIFY_CH" else intent.getStringExtra(
          "channel_id"
      )!!,
      if (intent.getStringExtra("notification_priority").isNullOrEmpty()) "PRIORITY_MAX" else intent.getStringExtra(
          "notification_priority"
      )!!,
      if (intent.getStringExtra("click_action").isNullOrEmpty()) "SAC_ACTIVITY" else intent.getStringExtra(
          "click_action"
      )!!,
      if (intent.getStringExtra("authentication_code").isNullOrEmpty()) "" else intent.getStringExtra(
          "authentication_code"
      )!!,
      if (intent.getStringExtra("session_guid").isNullOrEmpty()) "" else intent.getStringExtra(
          "session_guid"
      )!!
  )
}

/**
 * For example, data {tag: "SAC_VIA_PUSH", channel_id: ""} yields tag "SAC_VIA_PUSH" and channel_id
 * "SAC_NOTIFY_CH", with every other field left at its default. EntryPoint relies on tag being
 * non-null when it compares it.
 */
fun mapRemoteMessageTo2faMessage(remoteMessage: RemoteMessage): Q22faRemoteMessage {
    return Q22faRemoteMessage(
        if (remoteMessage.data["tag"].isNullOrEmpty()) "" else remoteMessage.data["tag"]!!,
        if (remoteMessage.data["title"].isNullOrEmpty()) "" else remoteMessage.data["title"]!!,
        if (remoteMessage.data["body"].isNullOrEmpty()) "" else remoteMessage.data["body"]!!,
        mutableMapOf<String, String>().apply {
          // Mirrors the Intent version, so both sources produce a device map with exactly one
          // "device_id" key.
          this["device_id"] = if (remoteMessage.data["device_id"].isNullOrEmpty()) "" else remoteMessage.data[
              "device_id"
          ]!!
        },
        if (remoteMessage.data["device_type"].isNullOrEmpty()) "" else remoteMessage.data["device_type"]!!,
        if (remoteMessage.data["channel_id"].isNullOrEmpty()) "SAC_NOTIFY_CH" else remoteMessage.data["channel_id"]!!,
        if (remoteMessage.data["notification_priority"].isNullOrEmpty()) "PRIORITY_MAX" else remoteMessage.data["notification_priority"]!!,
        if (remoteMessage.data["click_action"].isNullOrEmpty()) "SAC_ACTIVITY" else remoteMessage.data[
            "click_action"
        ]!!,
        if (remoteMessage.data["authentication_code"].isNullOrEmpty()) "" else remoteMessage.data[
            "authentication_code"
        ]!!,
        if (remoteMessage.data["session_guid"].isNullOrEmpty()) "" else remoteMessage.data[
            "session_guid"
        ]!!
    )
}
