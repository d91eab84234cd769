/*
 * Looks up module class names in the app settings and builds each module by reflection, passing it
 * a new SdkUtils. Each result is kept: UI modules go into a map filled on demand, and push
 * receivers go into a list built on first read. The main activity's lifecycle calls arrive here
 * and reach the cached UI modules.
 */
package com.q2.app.q2_modules

import android.content.Intent
import com.q2.app.core.CoreApplication
import com.q2.app.core.utils.Settings
import com.q2.sdk_interfaces.PushReceiverModule
import com.q2.sdk_interfaces.SdkUtils
import com.q2.sdk_interfaces.UIModule
import org.json.JSONArray

/**
 * The SDK modules the settings name: UI modules by name ("uiModules") and push receiver modules
 * ("pushReceiverModules"), each created once through its (SdkUtils) constructor.
 */
object SdkModuleStore {
  /**
   * Each name is created once and then reused. A creation that throws stores nothing, so the next
   * call for that name tries again.
   */
  private val uiModules = HashMap<String, UIModule>()

  val pushReceiverModuleList: List<PushReceiverModule> by lazy {
    // A missing array gives an empty list. The list is built on first access, so later settings
    // changes are not seen.
    val names = settings().optJSONArray("pushReceiverModules") ?: JSONArray()
    (0 until names.length()).map { create(names.getString(it)) as PushReceiverModule }
  }

  /** The UI module configured under [name]; ClassNotFoundException when none is. */
  @Throws(ClassNotFoundException::class)
  fun getUIModule(name: String): UIModule = uiModules.getOrPut(name) {
    val className = settings().optJSONObject("uiModules")?.optString(name, "")
    if (className.isNullOrEmpty()) throw ClassNotFoundException("no UI module named $name")
    create(className) as UIModule
  }

  /** No configured module takes part in the activity lifecycle, so there is no one to tell. */
  fun lifeCycleModuleNotifyOnRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) = Unit

  /** No configured module takes over new intents. */
  fun lifeCycleModuleWillHandleNewIntent(intent: Intent): Boolean = false

  fun mainActivityOnDestroy() {
    uiModules.values.forEach { it.stop() }
  }

  private fun settings() = Settings.getInstance().getAllSettings(CoreApplication.getInstance())

  private fun create(className: String): Any =
    Class.forName(className).getConstructor(SdkUtils::class.java).newInstance(SdkUtils())
}
