package com.q2.push.pushsettings

import android.app.Activity
import com.q2.sdk_interfaces.SdkUtils
import com.q2.sdk_interfaces.UIModule
import org.json.JSONObject

/**
 * The EntryPoint class implements the UIModule interface and has a
 * constructor that takes an instance of SDKUtils as the sole argument.
 * All UI interaction starts from this class's start method.
 */
class PushSettingsEntryPoint(private val sdkUtils: SdkUtils) : UIModule {

  /**
   * Opens the push settings screen.
   */
  override fun start(activity: Activity?, params: JSONObject?, requestCode: Int) {
    // A null activity opens nothing. The intent is built from the application context, and results
    // come back with request code 1.
    activity?.let {
      it.startActivityForResult(PushSettingsActivity.createIntent(it.applicationContext, sdkUtils), 1)
    }
  }

  override fun stop() {
  }
}
