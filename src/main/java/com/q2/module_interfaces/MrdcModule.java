/*
 * Declares how the host starts check capture: from the given activity, with answers through that
 * activity's results.
 */
package com.q2.module_interfaces;

import android.app.Activity;

import androidx.annotation.NonNull;

/**
 * Contract of the check-capture camera module. The images come back to the activity's
 * onActivityResult under requestCode.
 */
public interface MrdcModule {

    void start(@NonNull Activity activity, int requestCode, @NonNull String requiredCheckCapture);
}
