/*
 * init installs a LoggingHandler as the process-wide default uncaught-exception handler, wrapping
 * whichever handler was set before; on a crash the wrapper logs the throwable, then hands it on to
 * that earlier handler.
 */
package com.bravano.vvportal.logs;

/**
 * Sends every uncaught exception to the app's log before the default handler ends the process.
 */
public final class LogInitializer {

    public static void init() {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // A second init call finds its own wrapper already in place and stops, so a crash is never
        // logged twice.
        if (previous instanceof LoggingHandler) {
            return;
        }
        Thread.setDefaultUncaughtExceptionHandler(new LoggingHandler(previous));
    }

    private static final class LoggingHandler implements Thread.UncaughtExceptionHandler {
        private final Thread.UncaughtExceptionHandler previous;

        LoggingHandler(Thread.UncaughtExceptionHandler previous) {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            AppLogger.logError(e);
            if (previous != null) {
                previous.uncaughtException(t, e);
            }
        }
    }
}
