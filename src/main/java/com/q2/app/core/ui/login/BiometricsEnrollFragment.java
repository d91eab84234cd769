/*
 * Biometrics sub-view whose action asks the hosting MainActivity for the web-enrollment biometric
 * prompt, after which the sub-view closes.
 */
package com.q2.app.core.ui.login;

import com.q2.app.core.R;
import com.q2.app.core.ui.MainActivity;

/**
 * Shown when biometric sign-in has to be set up again: offers the enrollment prompt once more.
 */
public class BiometricsEnrollFragment extends BiometricsSubViewFragment {

    public BiometricsEnrollFragment() {
        super(R.string._t_mob_android_biometrics_enroll_title,
                R.string._t_mob_android_biometrics_enroll_message,
                R.string._t_mob_android_biometrics_enroll_confirm);
    }

    /**
     * The cast means this fragment works only inside a MainActivity; any other host throws a
     * ClassCastException.
     */
    @Override
    void onAction() {
        ((MainActivity) requireActivity()).showFingerAuthenticationForWebEnrollment();
    }
}
