/*
 * Starts the check-capture camera screen for a result, and the caller's request code routes that
 * result back to the calling activity.
 */
package com.q2.q2_mrdc_camera

import android.app.Activity
import com.q2.module_interfaces.MrdcModule
import com.q2.q2_mrdc_camera.camera.RDCCameraActivity

class EntryPoint: MrdcModule {
    override fun start(activity: Activity, requestCode: Int, requiredCheckCapture: String) {
        activity.startActivityForResult(
            RDCCameraActivity.getIntent(
                activity,
                requiredCheckCapture
            ),
            requestCode
        )
    }
}
