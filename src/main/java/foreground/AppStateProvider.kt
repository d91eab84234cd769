/*
 * Looks up this process's pid among the system's running app processes to read its importance.
 */
package foreground

import android.app.ActivityManager
import android.content.Context
import android.os.Process

/** Reads the state the system gives this app's process. */
object AppStateProvider {

  /**
   * The importance of this process (ActivityManager.RunningAppProcessInfo.IMPORTANCE_*), or
   * IMPORTANCE_GONE when the system does not list it.
   */
  fun processImportance(context: Context): Int {
    val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    // runningAppProcesses can be null and the pid may be absent; both cases fall through to
    // IMPORTANCE_GONE.
    return activityManager.runningAppProcesses
        ?.firstOrNull { it.pid == Process.myPid() }
        ?.importance
        ?: ActivityManager.RunningAppProcessInfo.IMPORTANCE_GONE
  }
}
