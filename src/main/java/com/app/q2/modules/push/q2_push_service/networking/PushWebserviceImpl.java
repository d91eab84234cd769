/*
 * Implements the push web-service calls with Retrofit. Each method builds a request through a
 * PushTargetApi proxy from the main service, sends it asynchronously and posts the outcome to the
 * main thread. The shared enqueue helper turns an HTTP answer into success, not found or failure;
 * delete has its own handler with no not-found case. Request bodies come from pushTarget, which
 * merges the categories with token, nickname and the enabled flag.
 */
package com.app.q2.modules.push.q2_push_service.networking;

import android.os.Handler;
import android.os.Looper;

import com.app.q2.modules.push.q2_push_service.data.model.Q2PushCategories;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.q2.app.ws.ServiceBuilder;
import com.q2.app.ws.models.PushResponseEntity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * PushWebservice on the main web service (ServiceBuilder.getMainService()): one push target per
 * device id under pushTargets/{deviceId}; 404 means the server has none.
 */
public class PushWebserviceImpl implements PushWebservice {

    /**
     * Retrofit turns each annotated method into an HTTP call whose {deviceId} placeholder is
     * filled from the path argument.
     */
    interface PushTargetApi {
        @GET("pushTargets/{deviceId}")
        Call<PushResponseEntity> get(@Path("deviceId") String deviceId);

        @POST("pushTargets/{deviceId}")
        Call<PushResponseEntity> create(@Path("deviceId") String deviceId, @Body JsonObject pushTarget);

        @PUT("pushTargets/{deviceId}")
        Call<PushResponseEntity> update(@Path("deviceId") String deviceId, @Body JsonObject pushTarget);

        /**
         * Undelete uses its own path segment but takes the same body as update.
         */
        @PUT("pushTargets/{deviceId}/undelete")
        Call<PushResponseEntity> undelete(@Path("deviceId") String deviceId, @Body JsonObject pushTarget);

        @DELETE("pushTargets/{deviceId}")
        Call<PushResponseEntity> delete(@Path("deviceId") String deviceId);
    }

    // Answers go to the main thread, where callers update views and storage.
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static PushTargetApi api() {
        // A new proxy is created on every call from whatever main service ServiceBuilder holds at
        // that moment, so initMainService must have run first.
        return ServiceBuilder.getMainService().create(PushTargetApi.class);
    }

    /** The target's JSON: the categories' flags plus token, nickname and enabled. */
    private static JsonObject pushTarget(String fcmToken, String nickname, boolean enabled, Q2PushCategories categories) {
        // Gson writes the categories' fields as useForAlerts, useForSecAlerts and useForSAC; with
        // null categories the body has only the three properties added below. For example, (true,
        // false, true) with token t, nickname n and enabled true gives useForAlerts true,
        // useForSecAlerts false, useForSAC true, gcmToken t, nickName n and enabled true.
        JsonObject pushTarget = categories == null ? new JsonObject() : new Gson().toJsonTree(categories).getAsJsonObject();
        pushTarget.addProperty("gcmToken", fcmToken);
        pushTarget.addProperty("nickName", nickname);
        pushTarget.addProperty("enabled", enabled);
        return pushTarget;
    }

    private static String failureMessage(Response<?> response) {
        // A 503 answer whose reason phrase is Service Unavailable gives HTTP 503 Service
        // Unavailable. The phrase can be empty, since HTTP/2 sends none.
        return "HTTP " + response.code() + " " + response.message();
    }

    private void enqueue(Call<PushResponseEntity> call, final PushTargetCallback callback) {
        call.enqueue(new Callback<PushResponseEntity>() {
            @Override
            public void onResponse(Call<PushResponseEntity> call, Response<PushResponseEntity> response) {
                // A null callback drops the answer, so callers can send without listening.
                if (callback == null) return;
                mainHandler.post(() -> {
                    // Retrofit counts any code from 200 to 299 as successful. The body can still
                    // be null, for example on 204, and is passed on as is.
                    if (response.isSuccessful()) {
                        callback.onSuccess(response.body());
                    } else if (response.code() == 404) {
                        callback.onDeviceNotFound();
                    } else {
                        callback.onFailure(failureMessage(response));
                    }
                });
            }

            @Override
            public void onFailure(Call<PushResponseEntity> call, Throwable t) {
                if (callback == null) return;
                // Network and conversion errors land here. The throwable's message may be null,
                // and then the callback receives null.
                mainHandler.post(() -> callback.onFailure(t.getMessage()));
            }
        });
    }

    @Override
    public void getPushTargetForDeviceID(String deviceId, PushTargetCallback callback) {
        enqueue(api().get(deviceId), callback);
    }

    @Override
    public void createPushTarget(String deviceId, String fcmToken, String nickname,
                                 Q2PushCategories q2PushCategories, PushTargetCallback callback) {
        // Create always sends enabled true, since the interface takes no flag for it.
        enqueue(api().create(deviceId, pushTarget(fcmToken, nickname, true, q2PushCategories)), callback);
    }

    @Override
    public void updatePushTarget(String deviceId, String fcmToken, String nickname, boolean enabled,
                                 Q2PushCategories q2PushCategories, PushTargetCallback callback) {
        enqueue(api().update(deviceId, pushTarget(fcmToken, nickname, enabled, q2PushCategories)), callback);
    }

    @Override
    public void undeletePushTarget(String deviceId, String fcmToken, String nickname, boolean enabled,
                                   Q2PushCategories q2PushCategories, PushTargetCallback callback) {
        enqueue(api().undelete(deviceId, pushTarget(fcmToken, nickname, enabled, q2PushCategories)), callback);
    }

    @Override
    public void deletePushTarget(String deviceId, final DeletePushTargetsCallback callback) {
        api().delete(deviceId).enqueue(new Callback<PushResponseEntity>() {
            @Override
            public void onResponse(Call<PushResponseEntity> call, Response<PushResponseEntity> response) {
                if (callback == null) return;
                // Unlike enqueue, this handler treats a 404 on delete as a plain failure.
                mainHandler.post(() -> {
                    if (response.isSuccessful()) {
                        callback.onSuccess(response.body(), response.message());
                    } else {
                        callback.onFailure(failureMessage(response));
                    }
                });
            }

            @Override
            public void onFailure(Call<PushResponseEntity> call, Throwable t) {
                if (callback == null) return;
                mainHandler.post(() -> callback.onFailure(t.getMessage()));
            }
        });
    }
}
