/*
 * Builds a BiometricPrompt on the given fragment, with its callbacks on the activity's main
 * executor, and starts it for strong biometrics only. A success posts the event given at
 * construction, or else one built from the stored user id. An error is turned into this class's
 * own codes and handed to the caller's callback, and cancellations are dropped. The
 * forWebEnrollment flag picks the prompt title and is carried into a built success event.
 */
package com.q2.app.core.ui.login;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.q2.app.core.R;
import com.q2.app.core.events.ObserverBus;
import com.q2.app.core.events.login.BiometricsAuthenticationSuccessEvent;
import com.q2.app.core.online.WebFragment;
import com.q2.app.core.ui.MainActivity;
import com.q2.app.core.utils.SecureStorage;

/**
 * Shows the system biometric prompt and posts a {@link BiometricsAuthenticationSuccessEvent} when
 * it succeeds. Prompt errors reach the caller as codes: 1 unexpected error, 2 no biometric data
 * enrolled, 3 biometrics locked until the device credential is used, 4 no usable sensor. A prompt
 * the user cancels reports nothing.
 */
public class Q2BioMetricAuthentication {
    public static final int ERROR_UNEXPECTED = 1;
    public static final int ERROR_NO_BIOMETRICS = 2;
    public static final int ERROR_LOCKED_OUT = 3;
    public static final int ERROR_NOT_SUPPORTED = 4;

    private final MainActivity activity;
    private final boolean forWebEnrollment;
    @Nullable
    private final BiometricsAuthenticationSuccessEvent successEvent;

    /**
     * @param successEvent posted on success; when null, a sign-in event for the stored user is posted
     */
    public Q2BioMetricAuthentication(MainActivity activity, boolean forWebEnrollment,
                                     @Nullable BiometricsAuthenticationSuccessEvent successEvent) {
        this.activity = activity;
        this.forWebEnrollment = forWebEnrollment;
        this.successEvent = successEvent;
    }

    public void showBiometricPrompt(WebFragment fragment, OnBiometricsPromptErrorCallback errorCallback) {
        BiometricPrompt prompt = new BiometricPrompt(fragment, ContextCompat.getMainExecutor(activity),
                new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                        // A built event carries the flag and the id from SecureStorage. That id is
                        // null when nobody is signed in, so a prompt shown with no stored user
                        // still posts an event, with a null id.
                        ObserverBus.getInstance().postToDefault(successEvent != null ? successEvent
                                : new BiometricsAuthenticationSuccessEvent(forWebEnrollment,
                                new SecureStorage(activity).getUserId(), 0, 0, null, null));
                    }

                    @Override
                    public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                        int code = toCallbackCode(errorCode);
                        // Zero marks a cancel by the user or the system, and the caller never
                        // hears about it.
                        if (code != 0) {
                            errorCallback.onError(code, new Exception(errString.toString()));
                        }
                    }
                });

        // Only strong biometrics are allowed, without the device credential, so the prompt must
        // have negative button text; without it, build throws.
        prompt.authenticate(new BiometricPrompt.PromptInfo.Builder()
                .setTitle(activity.getString(forWebEnrollment
                        ? R.string._t_mob_android_login_biometrics_prompt_enroll_title
                        : R.string._t_mob_android_login_biometrics_prompt_title))
                .setNegativeButtonText(activity.getString(R.string._t_mob_android_login_biometrics_prompt_cancel))
                .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                .build());
    }

    /** 0 for a prompt the user closed. */
    private static int toCallbackCode(int errorCode) {
        // Examples: ERROR_NEGATIVE_BUTTON returns 0 and is dropped, and ERROR_HW_UNAVAILABLE
        // returns 4. A code not listed here, such as ERROR_LOCKOUT or ERROR_TIMEOUT, falls through
        // to 1.
        switch (errorCode) {
            case BiometricPrompt.ERROR_USER_CANCELED:
            case BiometricPrompt.ERROR_NEGATIVE_BUTTON:
            case BiometricPrompt.ERROR_CANCELED:
                return 0;
            case BiometricPrompt.ERROR_NO_BIOMETRICS:
                return ERROR_NO_BIOMETRICS;
            case BiometricPrompt.ERROR_LOCKOUT_PERMANENT:
                return ERROR_LOCKED_OUT;
            case BiometricPrompt.ERROR_HW_NOT_PRESENT:
            case BiometricPrompt.ERROR_HW_UNAVAILABLE:
                return ERROR_NOT_SUPPORTED;
            default:
                return ERROR_UNEXPECTED;
        }
    }

    /** Receives a prompt error as one of the codes above, with the system's message. */
    public interface OnBiometricsPromptErrorCallback {
        void onError(int code, Exception e);
    }
}
