/*
 * Installs a process-wide uncaught exception handler that reports each crash to Bugsnag and then
 * passes it to the handler that was in place before. The platform's usual crash handling therefore
 * still follows the report.
 */
package com.q2.app.core.utils;

import com.bugsnag.android.Bugsnag;
import com.q2.app.core.ui.MainActivity;

/** The error handler: an uncaught exception is reported before the previous handler sees it. */
public class Errors {

    public static void initialize(MainActivity activity) {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // MainActivity calls this on every create; the handler is installed once.
        if (previous instanceof ReportingHandler) {
            return;
        }
        Thread.setDefaultUncaughtExceptionHandler(new ReportingHandler(previous));
    }

    private static class ReportingHandler implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler previous;

        ReportingHandler(Thread.UncaughtExceptionHandler previous) {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            Bugsnag.notify(throwable);
            // With no earlier handler, the crash is only reported and nothing else handles it.
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        }
    }
}
