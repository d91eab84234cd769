/*
 * A single process-wide counter that grants at most three reload attempts and then refuses them
 * until resetCounts sets the count back to zero. Its methods are synchronized, so callers on
 * different threads share one count.
 */
package com.q2.app.core.online;

/** Limits how often a failed web app load is retried; the count restarts when the app returns. */
public class WebConnectionReloadCounter {
    private static final int MAX_RELOADS = 3;
    private static WebConnectionReloadCounter instance;

    private int reloadCount = 0;

    public static synchronized WebConnectionReloadCounter getInstance() {
        if (instance == null) {
            instance = new WebConnectionReloadCounter();
        }
        return instance;
    }

    /** Counts one reload; false once the reloads allowed are used up. */
    public synchronized boolean tryReload() {
        // With three allowed, the first three calls return true and leave the count at 3. The
        // fourth and every later call return false without counting.
        if (reloadCount >= MAX_RELOADS) {
            return false;
        }
        reloadCount++;
        return true;
    }

    public synchronized void resetCounts() {
        reloadCount = 0;
    }
}
