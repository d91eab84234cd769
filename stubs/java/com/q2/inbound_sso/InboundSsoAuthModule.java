// Stand-in for the inbound single sign-on (sign-in) module, which this program does not hold.
package com.q2.inbound_sso;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.biometric.BiometricManager;

import com.q2.module_interfaces.AuthModule;
import com.q2.module_interfaces.InboundSsoModule;

/**
 * Keeps its biometrics flag in its own preferences and answers enrollment from BiometricManager.
 */
public class InboundSsoAuthModule implements InboundSsoModule, AuthModule, AuthModule.CredentialStore {

    public static final String PREFS = "inbound_sso";
    public static final String KEY_BIOMETRICS_ENABLED = "biometrics_enabled";

    private final Context context;
    private final SharedPreferences preferences;

    public InboundSsoAuthModule(Context context) {
        this.context = context.getApplicationContext();
        this.preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public boolean isBiometricsAuthEnabled() {
        return preferences.getBoolean(KEY_BIOMETRICS_ENABLED, false);
    }

    @Override
    public void setBiometricsAuthEnabled(boolean enabled) {
        preferences.edit().putBoolean(KEY_BIOMETRICS_ENABLED, enabled).apply();
    }

    @Override
    public CredentialStore getCredentialStore() {
        return this;
    }

    @Override
    public boolean isBiometricsAuthDataEnrolled() {
        return BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                == BiometricManager.BIOMETRIC_SUCCESS;
    }
}
