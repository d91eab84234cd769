/*
 * Answers the push questions by reading PushLocalStorage on every call and passes saves straight
 * through, keeping no copy in memory. Only the OS check skips storage and asks the system instead.
 */
package com.app.q2.modules.push.q2_push_service.data;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import com.app.q2.modules.push.q2_push_service.data.model.Q2PushCategories;

import encryption.AesEncryption;

/**
 * PushDataRepository over PushLocalStorage, whose names differ: the push state (1 on, 0 never set)
 * gives the enabled and initialized answers, the sync time the last modified date.
 */
public class PushDataRepositoryImpl implements PushDataRepository {

    private final Context context;
    private final PushLocalStorage localStorage;

    public PushDataRepositoryImpl(Context context) {
        this.context = context;
        // The storage gets its own AesEncryption over the same context.
        this.localStorage = new PushLocalStorage(context, new AesEncryption(context));
    }

    @Override
    public boolean pushIsEnabledAtOS() {
        // This reads the app-wide notification switch in system settings, independent of what
        // storage says about push.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    @Override
    public boolean pushHasBeenInitialized() {
        // Any nonzero state counts as initialized, while only 1 counts as enabled. A state such as
        // 2 therefore gives initialized true and enabled false.
        return localStorage.getPushState() != 0;
    }

    @Override
    public boolean pushIsEnabled() {
        return localStorage.getPushState() == 1;
    }

    @Override
    public int getPushUserId() {
        return localStorage.getActiveUserID();
    }

    @Override
    public String getDeviceNickname() {
        return localStorage.getDeviceNickname();
    }

    @Override
    public String getFCMToken() {
        return localStorage.getFcmPushToken();
    }

    @Override
    public String getPushDeviceID() {
        return localStorage.getPushDeviceID();
    }

    // Stored categories are null after a delete (the interactor saves null), which reads as off.
    @Override
    public boolean getPushEnabledForSAC() {
        // Each category getter reads the stored categories anew, so asking all three flags reads
        // storage three times.
        Q2PushCategories categories = getPushCategories();
        return categories != null && categories.isUseForSAC();
    }

    @Override
    public boolean getPushEnabledForSecAlerts() {
        Q2PushCategories categories = getPushCategories();
        return categories != null && categories.isUseForSecAlerts();
    }

    @Override
    public boolean getPushEnabledForAccountAlerts() {
        Q2PushCategories categories = getPushCategories();
        return categories != null && categories.isUseForAlerts();
    }

    @Override
    public long getPushLastModifiedDate() {
        // The last modified date is the stored sync time, returned unchanged as a long.
        return localStorage.getSyncTime();
    }

    @Override
    public Q2PushCategories getPushCategories() {
        return localStorage.getPushCategories();
    }

    @Override
    public void savePushCategories(Q2PushCategories categories) {
        localStorage.savePushCategories(categories);
    }

    @Override
    public void saveDeviceNickname(String deviceNickname) {
        localStorage.saveDeviceNickname(deviceNickname);
    }

    @Override
    public void saveFcmPushToken(String token) {
        localStorage.saveFcmPushToken(token);
    }
}
