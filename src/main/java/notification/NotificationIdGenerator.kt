/*
 * incrementAndGet gives every caller a distinct id, starting at 1, and the count restarts with the
 * process.
 */
package notification

import java.util.concurrent.atomic.AtomicInteger

/** Ids for the notifications this process shows, one new id per call. */
object NotificationIdGenerator {
  private val lastId = AtomicInteger()

  fun nextId(): Int = lastId.incrementAndGet()
}
