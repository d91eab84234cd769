/*
 * Builds the answer body from the user's choice and the request's codes, then posts it once,
 * asynchronously, through the main service's Retrofit instance. Nothing is returned to the caller.
 */
package com.q2.q2_2fa.service

import com.q2.app.ws.ServiceBuilder
import com.q2.q2_2fa.data.Q22faRemoteMessage
import logging.Logger
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/** Sends the user's answer to a two-factor request to the mobile web service. */
object TwoFactorAuthService {

  private interface Api {
    @POST("sacViaPush/response")
    fun postResponse(@Body response: AuthorizationResponse): Call<Unit>
  }

  private class AuthorizationResponse(
    val approved: Boolean,
    val authenticationCode: String?,
    val sessionGuid: String?,
    val deviceId: String?
  )

  /** Posts in the background; the outcome is only logged. */
  fun postAuthorizationResponse(approved: Boolean, remoteMessage: Q22faRemoteMessage?) {
    /**
     * A null message still posts, with only approved set and the other three fields null.
     * device_id is taken from the message's data map.
     */
    val response = AuthorizationResponse(
        approved,
        remoteMessage?.authenticationCode,
        remoteMessage?.sessionGuid,
        remoteMessage?.data?.get("device_id")
    )
    /**
     * A new Api proxy is created on every call. enqueue runs the request off the calling thread.
     */
    ServiceBuilder.getMainService().create(Api::class.java).postResponse(response)
        .enqueue(object : Callback<Unit> {
          // Runs for any HTTP reply, error codes included, so a 4xx or 5xx status is logged here
          // rather than in onFailure.
          override fun onResponse(call: Call<Unit>, result: Response<Unit>) {
            Logger.tag("2FA").log("Authorization response posted: %s", result.code())
          }

          // Only network or conversion failures arrive here, and nothing retries them.
          override fun onFailure(call: Call<Unit>, t: Throwable) {
            Logger.tag("2FA").log("Authorization response failed: %s", t.message)
          }
        })
  }
}
