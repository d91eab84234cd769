/*
 * Holds one push registration as a mutable value object with the FCM token, nickname, state, user
 * ID, device ID, last-modified time and categories. PushLocalStorage.getSavedPushRegistration
 * creates one through the no-arg constructor and then fills every field through the setters.
 */
package com.app.q2.modules.push.q2_push_service.data.model;

import com.app.q2.modules.push.q2_push_service.data.PushLocalStorage;

public class PushRegistration {

    private Q2PushCategories q2PushCategories;
    private String pushDeviceID;
    private long pushLastModifiedDate;
    private String pushNickname;
    /**
     * -1 marks the state as not yet filled in, while values read from storage default to 0.
     */
    private int pushState;
    private String pushToken;
    private int pushUserID;

    /**
     * Marks fields as unfilled: -1 for state and last modified date, and
     * PushLocalStorage.NO_USER_ID_SET for user ID.
     */
    public PushRegistration() {
        // Delegates to the full constructor so the unset markers are defined in one place.
        this(/*pushToken*/ null,
                /*pushNickname*/ null,
                /*pushState*/ -1,
                /*pushUserID*/ PushLocalStorage.NO_USER_ID_SET,
                /*pushDeviceID*/ null,
                /*pushLastModifiedDate*/ -1L,
                /*pushCategories*/ null);
    }

    /**
     * Arguments come in token, nickname, state, user ID, device ID, date, categories order, which
     * differs from the field order. Swapping the two ints or the String arguments still compiles
     * but fills the wrong fields.
     */
    public PushRegistration(String pushToken, String pushNickname, int pushState, int pushUserID,
                            String pushDeviceID, long pushLastModifiedDate, Q2PushCategories pushCategories) {
        this.pushToken = pushToken;
        this.pushNickname = pushNickname;
        this.pushState = pushState;
        this.pushUserID = pushUserID;
        this.pushDeviceID = pushDeviceID;
        this.pushLastModifiedDate = pushLastModifiedDate;
        this.q2PushCategories = pushCategories;
    }

    public Q2PushCategories getPushCategories() {
        return q2PushCategories;
    }

    public String getPushDeviceID() {
        return pushDeviceID;
    }

    public long getPushLastModifiedDate() {
        return pushLastModifiedDate;
    }

    public int getPushState() {
        return pushState;
    }

    public String getPushToken() {
        return pushToken;
    }

    public int getPushUserID() {
        return pushUserID;
    }

    public void setPushCategories(Q2PushCategories pushCategories) {
        this.q2PushCategories = pushCategories;
    }

    public void setPushDeviceID(String pushDeviceID) {
        this.pushDeviceID = pushDeviceID;
    }

    public void setPushLastModifiedDate(long pushLastModifiedDate) {
        this.pushLastModifiedDate = pushLastModifiedDate;
    }

    public void setPushNickname(String pushNickname) {
        this.pushNickname = pushNickname;
    }

    public void setPushState(int pushState) {
        this.pushState = pushState;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public void setPushUserID(int pushUserID) {
        this.pushUserID = pushUserID;
    }
}
