/*
 * Immutable record of a successful biometric prompt. It carries the enrollment flag, user name,
 * request and result codes, a credential and a message, exactly as they were handed to the
 * constructor.
 */
package com.q2.app.core.events.login;

/**
 * Biometric authentication succeeded. Built before the prompt is shown and posted when it
 * succeeds; for web enrollment only the first flag is set.
 */
public class BiometricsAuthenticationSuccessEvent {
    /**
     * Boxed, so it can be null as well as true or false; the int codes below always hold a number.
     */
    private final Boolean forWebEnrollment;
    private final String username;
    private final int requestCode;
    private final int resultCode;
    private final String credential;
    private final String message;

    public BiometricsAuthenticationSuccessEvent(Boolean forWebEnrollment, String username, int requestCode,
                                                int resultCode, String credential, String message) {
        this.forWebEnrollment = forWebEnrollment;
        this.username = username;
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.credential = credential;
        this.message = message;
    }

    public Boolean getForWebEnrollment() {
        return forWebEnrollment;
    }

    public String getUsername() {
        return username;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getCredential() {
        return credential;
    }

    public String getMessage() {
        return message;
    }
}
