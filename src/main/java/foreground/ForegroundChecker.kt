/*
 * Only IMPORTANCE_FOREGROUND counts; a lower importance such as IMPORTANCE_VISIBLE reads as
 * background.
 */
package foreground

import android.app.ActivityManager
import android.content.Context

class ForegroundChecker(private val appStateProvider: AppStateProvider) {

  /** True while one of the app's screens is in front of the user. */
  fun isAppInForeground(context: Context): Boolean =
      appStateProvider.processImportance(context) ==
          ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
}
