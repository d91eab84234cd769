/*
 * Immutable result of the push enrollment screen. It holds a status code, plus the token, device
 * nickname, last change date and error message as the screen reported them. All five are set once
 * in the constructor and returned unchanged.
 */
package com.q2.app.core.events.push;

/** The push enrollment screen's result, passed on to the web app. */
public class PushInitializationEvent {
    /**
     * An int rather than the enum itself, so the status crosses the bus as a plain number.
     */
    private final int successStatus;
    private final String fcmToken;
    private final String deviceNickname;
    private final String lastChangeDate;
    private final String errorMessage;

    public PushInitializationEvent(int successStatus, String fcmToken, String deviceNickname, String lastChangeDate, String errorMessage) {
        this.successStatus = successStatus;
        this.fcmToken = fcmToken;
        this.deviceNickname = deviceNickname;
        this.lastChangeDate = lastChangeDate;
        this.errorMessage = errorMessage;
    }

    /** A PushStatus ordinal. */
    public int getSuccessStatus() {
        return successStatus;
    }

    public String getFcmToken() {
        return fcmToken;
    }

    public String getDeviceNickname() {
        return deviceNickname;
    }

    public String getLastChangeDate() {
        return lastChangeDate;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
