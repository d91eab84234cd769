/*
 * Biometrics sub-view whose action opens the system screen for enrolling biometric data. The base
 * class closes the sub-view right after the screen starts.
 */
package com.q2.app.core.ui.login;

import com.q2.app.core.R;
import com.q2.q2_ui_components.biometrics.SystemBiometricsEnrollmentDialog;

/**
 * Shown when the device has no biometric data: offers the system screen that enrolls it.
 */
public class BiometricsConfigurationFragment extends BiometricsSubViewFragment {

    public BiometricsConfigurationFragment() {
        super(R.string._t_mob_android_biometrics_configuration_title,
                R.string._t_mob_android_biometrics_configuration_message,
                R.string._t_mob_android_biometrics_configuration_settings);
    }

    @Override
    void onAction() {
        // The activity is started without waiting for a result, so the sub-view closes while
        // enrollment is still open.
        startActivity(SystemBiometricsEnrollmentDialog.getBiometricEnrollIntent());
    }
}
