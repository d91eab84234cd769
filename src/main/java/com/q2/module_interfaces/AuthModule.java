/*
 * Declares what the host reads and sets on the sign-in module: the biometric sign-in switch and
 * its enrollment check.
 */
package com.q2.module_interfaces;

/**
 * Contract of the sign-in module: its biometrics setting and its credential store.
 */
public interface AuthModule {

    boolean isBiometricsAuthEnabled();

    void setBiometricsAuthEnabled(boolean enabled);

    CredentialStore getCredentialStore();

    interface CredentialStore {
        /** True when the device holds biometric data the module can sign in with. */
        boolean isBiometricsAuthDataEnrolled();
    }
}
