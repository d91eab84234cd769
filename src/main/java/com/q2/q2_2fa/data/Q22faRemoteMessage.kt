/*
 * Holds one two-factor request so it can travel inside an Intent or Bundle. writeToParcel and
 * CREATOR must stay in step: a field added, removed or reordered on one side alone shifts every
 * later read.
 */
package com.q2.q2_2fa.data

import android.os.Parcel
import android.os.Parcelable

/**
 * A two-factor (SAC via push) request as the push message carries it. data holds "device_id".
 * Parcelable by hand, field by field in constructor order.
 */
data class Q22faRemoteMessage(
  val tag: String,
  val title: String,
  val body: String,
  val data: MutableMap<String, String>,
  val deviceType: String,
  val channelId: String,
  val notificationPriority: String,
  val clickAction: String,
  val authenticationCode: String,
  val sessionGuid: String
) : Parcelable {

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(tag)
    parcel.writeString(title)
    parcel.writeString(body)
    // The map is written as its size, then key and value pairs, so the reader knows how many to
    // take. For example, one device_id entry gives 1, "device_id", then its value.
    parcel.writeInt(data.size)
    data.forEach { (key, value) ->
      parcel.writeString(key)
      parcel.writeString(value)
    }
    parcel.writeString(deviceType)
    parcel.writeString(channelId)
    parcel.writeString(notificationPriority)
    parcel.writeString(clickAction)
    parcel.writeString(authenticationCode)
    parcel.writeString(sessionGuid)
  }

  /**
   * 0 because no file descriptors are written.
   */
  override fun describeContents() = 0

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<Q22faRemoteMessage> {
      override fun createFromParcel(parcel: Parcel) = Q22faRemoteMessage(
          parcel.readString()!!,
          parcel.readString()!!,
          parcel.readString()!!,
          mutableMapOf<String, String>().apply {
            // Kotlin evaluates the arguments left to right, so the key is read before the value,
            // matching the write order.
            repeat(parcel.readInt()) { put(parcel.readString()!!, parcel.readString()!!) }
          },
          parcel.readString()!!,
          parcel.readString()!!,
          parcel.readString()!!,
          parcel.readString()!!,
          parcel.readString()!!,
          parcel.readString()!!
      )

      // Android uses this to size arrays of the type; every entry starts as null.
      override fun newArray(size: Int) = arrayOfNulls<Q22faRemoteMessage>(size)
    }
  }
}
