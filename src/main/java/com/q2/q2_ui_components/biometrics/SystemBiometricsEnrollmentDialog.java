/*
 * Shows a yes or no dialog and reports the choice as a boolean to the parent fragment manager
 * under REQUEST_KEY; it starts nothing itself. A listener registered for that key reads
 * IS_POSITIVE_BTN_CLICK.
 */
package com.q2.q2_ui_components.biometrics;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.biometric.BiometricManager;
import androidx.fragment.app.DialogFragment;

import com.q2.app.core.R;

/**
 * Offers to enroll biometric data in the system settings. Either answer is sent as a fragment
 * result; the host launches {@link #getBiometricEnrollIntent()} on yes.
 */
public class SystemBiometricsEnrollmentDialog extends DialogFragment {

    public static final String REQUEST_KEY = "com.q2.q2_utils.biometrics.system_enrollment_dialog";
    public static final String IS_POSITIVE_BTN_CLICK = "com.q2.q2_utils.biometrics.is_positive_btn_click";

    public static SystemBiometricsEnrollmentDialog newInstance() {
        return new SystemBiometricsEnrollmentDialog();
    }

    /** The system screen that enrolls biometric data, or the security settings before Android 11. */
    public static Intent getBiometricEnrollIntent() {
        // ACTION_BIOMETRIC_ENROLL exists from API 30 (R). There the extra limits enrollment to
        // biometrics of the BIOMETRIC_STRONG class.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return new Intent(Settings.ACTION_BIOMETRIC_ENROLL).putExtra(
                    Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED,
                    BiometricManager.Authenticators.BIOMETRIC_STRONG);
        }
        // Older systems have no enrollment action, so the user lands in the general security
        // settings and must find the entry there.
        return new Intent(Settings.ACTION_SECURITY_SETTINGS);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // A button press dismisses the dialog after its handler runs. Dismissing it any other way,
        // such as back or a tap outside, sends no result.
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string._t_mob_biometrics_system_enrollment_title)
                .setMessage(R.string._t_mob_biometrics_system_enrollment_message)
                .setPositiveButton(R.string._t_mob_biometrics_system_enrollment_yes, (dialog, which) -> sendResult(true))
                .setNegativeButton(R.string._t_mob_biometrics_system_enrollment_no, (dialog, which) -> sendResult(false))
                .create();
    }

    private void sendResult(boolean isPositive) {
        Bundle result = new Bundle();
        result.putBoolean(IS_POSITIVE_BTN_CLICK, isPositive);
        // Goes to the listener set for this key on the parent fragment manager. With no listener
        // yet, the latest result is kept until one registers.
        getParentFragmentManager().setFragmentResult(REQUEST_KEY, result);
    }
}
