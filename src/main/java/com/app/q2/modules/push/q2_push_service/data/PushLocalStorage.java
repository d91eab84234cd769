/*
 * Keeps push registration state in one private SharedPreferences file. Each value is read with a
 * fallback default and written with a single asynchronous apply. The FCM token is stored encrypted
 * through the supplied AesEncryption. Reading the token also moves any token left under the older
 * plain-text key into the encrypted key and deletes the plain copy. The device ID is created on
 * first read and reused after that, and categories are stored as Gson JSON.
 * getSavedPushRegistration gathers every stored value into one PushRegistration snapshot, so it
 * can trigger those first-read writes too.
 */
package com.app.q2.modules.push.q2_push_service.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.app.q2.modules.push.q2_push_service.data.model.PushRegistration;
import com.app.q2.modules.push.q2_push_service.data.model.Q2PushCategories;
import com.google.gson.Gson;
import com.q2.q2_ui_components.utils.DeviceID;

import encryption.AesEncryption;

public class PushLocalStorage {
    /**
     * Returned by getActiveUserID when no user ID has been saved; PushRegistration's no-arg
     * constructor also uses it to mark an unset user.
     */
    public static final int NO_USER_ID_SET = 0;
    // Local Storage
    private static final String PUSH_STORAGE = "com.q2.push.data.push_storage";
    // IDs
    private static final String DEVICE_ID = "com.q2.push.data.device_id";
    private static final String DEVICE_NICKNAME = "com.q2.push.data.device_nickname";
    /**
     * Key where the token was kept as plain text; it is only read so getFcmPushToken can move its
     * value to the encrypted key.
     */
    private static final String GCM_PUSH_TOKEN = "com.q2.push.data.gcm_push_token";
    /**
     * Key for the encrypted token; saveFcmPushToken writes only here.
     */
    private static final String GCM_PUSH_TOKEN_SECURE = "com.q2.push.data.gcm_push_token_secure";
    private static final String PUSH_STATE = "com.q2.push.data.push_state";
    private static final String ACTIVE_USER_ID = "com.q2.push.data.active_user_id";
    private static final String ACTIVE_USERNAME = "com.q2.push.data.active_username";
    private static final String SERVER_SYNC_DATE = "com.q2.push.data.server_sync_date";
    private static final String PUSH_CATEGORIES = "com.q2.push.data.push_channels";
    private SharedPreferences sharedPreferences;
    private AesEncryption aesEncryption;
    private Context context;

    public PushLocalStorage(Context context, AesEncryption aesEncryption) {
        this.context = context;
        // Every key below lives in this one file, so clearAllData wipes all of them together.
        sharedPreferences = context.getSharedPreferences(PUSH_STORAGE, Context.MODE_PRIVATE);
        this.aesEncryption = aesEncryption;
    }

    /**
     * Removes every key, including the saved device ID, so the next getPushDeviceID call asks
     * DeviceID again and stores its result.
     */
    void clearAllData() {
        SharedPreferences.Editor sharedPrefEditor = sharedPreferences.edit();
        sharedPrefEditor.clear();
        sharedPrefEditor.apply();
    }

    //Calls to get data from local storage
    public Integer getActiveUserID() {
        return sharedPreferences.getInt(ACTIVE_USER_ID, NO_USER_ID_SET);
    }

    public String getDeviceNickname() {
        // Falls back to the device model name when no nickname is saved; the fallback is not
        // written back to storage.
        return sharedPreferences.getString(DEVICE_NICKNAME, Build.MODEL);
    }

    /**
     * Returns the plain token or null: a token found under the plain key is re-saved encrypted,
     * then removed and returned as is, while otherwise the encrypted key is read and decrypted.
     */
    public String getFcmPushToken() {
        String encryptedPushToken = null;
        String unencryptedPushToken = sharedPreferences.getString(GCM_PUSH_TOKEN, null);
        if(unencryptedPushToken != null)
        {
            //backward compatibility
            //Migration logic from old version which didn't encrypt token, to new version token is now encrypted.
            //If there is a token in old keystring, make sure it gets saved encrypted and make sure to delete the old user pref unencrypted.
            saveFcmPushToken(unencryptedPushToken);
            SharedPreferences.Editor prefEditor = sharedPreferences.edit();
            prefEditor.remove(GCM_PUSH_TOKEN); //The unencrypted value is no longer used, make sure to destroy it.
            prefEditor.apply();
            // Despite the variable name, this holds the plain token, which is the form callers
            // get, so no decrypt step is needed on this path.
            encryptedPushToken = unencryptedPushToken;
        }
        else
        {
            encryptedPushToken  = sharedPreferences.getString(GCM_PUSH_TOKEN_SECURE, null);
            if(encryptedPushToken == null)
            {
                // Neither key holds a token, so there is nothing to decrypt.
                return null;
            }
            return aesEncryption.decrypt(encryptedPushToken);
        }
        return encryptedPushToken;
    }

    /**
     * When no categories are stored, a new default Q2PushCategories is serialized and parsed back,
     * so callers get a default instance instead of null.
     */
    public Q2PushCategories getPushCategories() {
        Gson gson = new Gson();
        String initialPushCategoriesData = gson.toJson(new Q2PushCategories(), Q2PushCategories.class);
        String jsonCategoryData = sharedPreferences.getString(PUSH_CATEGORIES, initialPushCategoriesData);
        return gson.fromJson(jsonCategoryData, Q2PushCategories.class);
    }

    public String getPushDeviceID() {
        String deviceID = sharedPreferences.getString(DEVICE_ID, null);
        // Only the first read calls DeviceID and stores its value; later reads return the stored
        // string.
        if (null == deviceID) {
            deviceID = DeviceID.getDeviceID(context);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(DEVICE_ID, deviceID);
            editor.apply();
        }
        return deviceID;
    }

    public int getPushState() {
        // Defaults to 0 when nothing was saved, so a snapshot from getSavedPushRegistration never
        // keeps PushRegistration's -1 unset marker for state.
        return sharedPreferences.getInt(PUSH_STATE, 0);
    }

    /**
     * Every field is overwritten from storage, so none of the no-arg constructor's -1 markers
     * survive; for example, with empty storage the sync time comes back as 0 and the user ID as
     * NO_USER_ID_SET.
     */
    public PushRegistration getSavedPushRegistration() {
        PushRegistration savedPushRegistration = new PushRegistration();
        savedPushRegistration.setPushDeviceID(getPushDeviceID());
        savedPushRegistration.setPushNickname(getDeviceNickname());
        savedPushRegistration.setPushLastModifiedDate(getSyncTime());
        savedPushRegistration.setPushState(getPushState());
        savedPushRegistration.setPushToken(getFcmPushToken());
        savedPushRegistration.setPushUserID(getActiveUserID());
        savedPushRegistration.setPushCategories(getPushCategories());
        return savedPushRegistration;
    }

    public long getSyncTime() {
        return sharedPreferences.getLong(SERVER_SYNC_DATE, 0);
    }

    //Calls to save data to local storage
    public void saveActiveID(Integer userID) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // putInt takes an int, so a null userID fails with a NullPointerException when it is
        // unboxed.
        editor.putInt(ACTIVE_USER_ID, userID);
        editor.apply();
    }

    public void saveDeviceNickname(String deviceNickname) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(DEVICE_NICKNAME, deviceNickname);
        editor.apply();
    }

    /**
     * A null token is written as a null string, which SharedPreferences treats as removing the
     * key, so a later getFcmPushToken returns null.
     */
    public void saveFcmPushToken(String pushToken) {
        String encryptedTokenToStore = null;
        if(pushToken != null)
        {
            encryptedTokenToStore = aesEncryption.encrypt(pushToken);
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(GCM_PUSH_TOKEN_SECURE, encryptedTokenToStore);
        editor.apply();
    }

    public void savePushCategories(Q2PushCategories q2PushCategories) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        // getPushCategories parses this JSON back with the same Gson type, so both sides must keep
        // using Q2PushCategories.
        String pushCategoriesJSON = gson.toJson(q2PushCategories, Q2PushCategories.class);
        editor.putString(PUSH_CATEGORIES, pushCategoriesJSON);
        editor.apply();
    }

    public void savePushState(int state) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(PUSH_STATE, state);
        editor.apply();
    }

    public void saveSyncDate(long syncDate) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(SERVER_SYNC_DATE, syncDate);
        editor.apply();
    }
}
