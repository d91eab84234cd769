/*
 * Fronts push for the app: it creates notification channels, enrolls, updates and unenrolls this
 * device through PushInteractor, and answers state questions from PushDataRepository. enroll and
 * update first read the FCM token from storage and stop early when none is stored. When a token is
 * present, the interactor talks to the web service and reports back through a PushCallBack, which
 * enroll turns into a PushStatus ordinal. The getters read storage on each call, so they reflect
 * whatever was last saved. Each instance takes its context from CoreApplication.getInstance(), so
 * the application must have run onCreate before getInstance is called.
 */
package com.app.q2.modules.push.q2_push_service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.app.q2.modules.push.q2_push_service.data.PushDataRepository;
import com.app.q2.modules.push.q2_push_service.data.PushDataRepositoryImpl;
import com.app.q2.modules.push.q2_push_service.data.PushLocalStorage;
import com.app.q2.modules.push.q2_push_service.data.model.Q2PushCategories;
import com.app.q2.modules.push.q2_push_service.interactor.PushInteractor;
import com.app.q2.modules.push.q2_push_service.interactor.PushInteractorImpl;
import com.app.q2.modules.push.q2_push_service.networking.PushWebserviceImpl;
import com.q2.app.core.CoreApplication;
import com.q2.app.q2_modules.SdkModuleStore;
import com.q2.module_interfaces.PushModule;
import com.q2.module_interfaces.PushStatus;
import com.q2.sdk_interfaces.PushReceiverModule;
import com.q2.sdk_interfaces.SDKPushUtils;
import com.q2.sdk_interfaces.SdkUtils;

import encryption.AesEncryption;

/**
 * The push module: enrolls this device for push with the web service through PushInteractor and
 * answers the stored push state. All state lives in PushLocalStorage, so an instance holds none.
 */
public class Q2PushService implements PushModule, SDKPushUtils {

    /** The channel PushMessagingService posts its default notifications to. */
    private static final String SECURITY_ALERTS_CHANNEL = "com.q2.sdk_interfaces.security_alerts";

    private final Context context;
    private final PushInteractor pushInteractor;
    private final PushDataRepository pushDataRepository;

    /**
     * The interactor and the repository each get their own PushLocalStorage over the application
     * context. The SdkUtils passed in goes only to the interactor.
     */
    private Q2PushService(SdkUtils sdkUtils) {
        context = CoreApplication.getInstance();
        pushInteractor = new PushInteractorImpl(new PushWebserviceImpl(),
                new PushLocalStorage(context, new AesEncryption(context)), sdkUtils);
        pushDataRepository = new PushDataRepositoryImpl(context);
    }

    /** A service over the app's push storage; it is cheap and holds no state, so each call makes one. */
    public static Q2PushService getInstance(SdkUtils sdkUtils) {
        return new Q2PushService(sdkUtils);
    }

    @Override
    public void initializePush() {
        // Channels can only be created from API 26 (O) onward, so below that the security-alerts
        // block is skipped. The receiver modules below are still called with the same manager on
        // every version.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(SECURITY_ALERTS_CHANNEL,
                    context.getString(R.string._t_mob_push_security_alerts_channel_name),
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription(context.getString(R.string._t_mob_push_security_alerts_channel_description));
            // Creating a channel whose id already exists keeps the one channel and only updates
            // its name and description, so running this on every app start does not pile up
            // channels.
            notificationManager.createNotificationChannel(channel);
        }
        // Each registered receiver module adds its own channels with the same manager, in the
        // order of the store's list.
        for (PushReceiverModule module : SdkModuleStore.INSTANCE.getPushReceiverModuleList()) {
            module.createNotificationChannel(context, notificationManager);
        }
    }

    /**
     * Enables push with the token PushMessagingService stored; reports PushStatus ON on success,
     * OFF otherwise (also when no token has arrived yet).
     */
    @Override
    public void enroll(String deviceNickname, boolean enabledAccountAlerts, boolean enabledSecAlerts,
                       boolean enabledSAC, EnrollCallback enrolled) {
        // Both values are read before the null check so that the OFF report for a missing token
        // still carries the device id.
        String fcmToken = getFCMToken();
        String deviceId = getPushDeviceID();
        if (fcmToken == null) {
            // The status goes out as the enum's ordinal, not the enum itself. The token slot is
            // null because none is stored.
            enrolled.onPushInit(PushStatus.OFF.ordinal(), null, deviceId, deviceNickname,
                    context.getString(R.string._t_mob_push_no_token_error));
            return;
        }
        // The three flags become one Q2PushCategories that the interactor sends. The outcome
        // arrives later through the callback, not when this method returns.
        pushInteractor.enablePush(fcmToken, deviceNickname,
                new Q2PushCategories(enabledAccountAlerts, enabledSecAlerts, enabledSAC),
                new PushInteractor.PushCallBack() {
                    @Override
                    public void onSuccess() {
                        // Success reports ON with the token that was sent and no message. Failure
                        // below keeps the token but reports OFF with the interactor's message.
                        enrolled.onPushInit(PushStatus.ON.ordinal(), fcmToken, deviceId, deviceNickname, null);
                    }

                    @Override
                    public void onFailure(String message) {
                        enrolled.onPushInit(PushStatus.OFF.ordinal(), fcmToken, deviceId, deviceNickname, message);
                    }
                });
    }

    @Override
    public void update(String deviceNickname, boolean enabledAccountAlerts, boolean enabledSecAlerts, boolean enabledSAC) {
        // As in enroll: without a token there is nothing to send.
        if (getFCMToken() == null) return;
        // The null callback means the outcome of an update is never reported to the caller.
        pushInteractor.enablePush(getFCMToken(), deviceNickname,
                new Q2PushCategories(enabledAccountAlerts, enabledSecAlerts, enabledSAC), null);
    }

    @Override
    public void unenroll(UnenrollCallback unenrolled) {
        // Only a boolean and the message reach the caller; true with a null message means the
        // interactor reported success.
        pushInteractor.disablePush(new PushInteractor.PushCallBack() {
            @Override
            public void onSuccess() {
                unenrolled.onPushUnenrolled(true, null);
            }

            @Override
            public void onFailure(String message) {
                unenrolled.onPushUnenrolled(false, message);
            }
        });
    }

    @Override
    public void syncPush() {
        // Runs the interactor's sync with no callback, so its outcome is not passed on.
        pushInteractor.syncPush(null);
    }

    @Override
    public boolean pushIsEnabledAtOS() {
        return pushDataRepository.pushIsEnabledAtOS();
    }

    @Override
    public boolean pushIsEnabled() {
        return pushDataRepository.pushIsEnabled();
    }

    @Override
    public boolean pushHasBeenInitialized() {
        return pushDataRepository.pushHasBeenInitialized();
    }

    @Override
    public int getPushUserId() {
        return pushDataRepository.getPushUserId();
    }

    @Override
    public String getDeviceNickname() {
        return pushDataRepository.getDeviceNickname();
    }

    @Override
    public String getPushDeviceID() {
        return pushDataRepository.getPushDeviceID();
    }

    @Override
    public String getFCMToken() {
        return pushDataRepository.getFCMToken();
    }

    @Override
    public boolean getPushEnabledForAccountAlerts() {
        return pushDataRepository.getPushEnabledForAccountAlerts();
    }

    @Override
    public boolean getPushEnabledForSecAlerts() {
        return pushDataRepository.getPushEnabledForSecAlerts();
    }

    @Override
    public boolean getPushEnabledForSAC() {
        return pushDataRepository.getPushEnabledForSAC();
    }

    /**
     * The is-prefixed methods answer SDKPushUtils by forwarding to the PushModule getters, so both
     * interfaces see the same stored values.
     */
    @Override
    public boolean isEnabledForSAC() {
        return getPushEnabledForSAC();
    }

    @Override
    public boolean isPushEnabled() {
        return pushIsEnabled();
    }

    @Override
    public boolean isPushEnabledAtOS() {
        return pushIsEnabledAtOS();
    }
}
