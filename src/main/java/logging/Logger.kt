/*
 * tag returns the object itself, so the tag and the debug line chain in one expression.
 */
package logging

import timber.log.Timber

/** Debug logging through Timber: `Logger.tag(TAG).log(..)` tags the next line only. */
object Logger {
  @JvmStatic
  fun tag(tag: String): Logger {
    Timber.tag(tag)
    return this
  }

  @JvmStatic
  fun log(message: String, vararg args: Any?) {
    // Timber formats args into the message in String.format style.
    Timber.d(message, *args)
  }
}
