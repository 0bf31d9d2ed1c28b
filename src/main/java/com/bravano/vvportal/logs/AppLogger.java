package com.bravano.vvportal.logs;

import android.util.Log;

/**
 * The app's log: messages go to the debug log, errors with their stack trace to the error log.
 */
public final class AppLogger {
    private static final String TAG = "vvportal";

    public static void log(Object msg) {
        // A Throwable passed here is logged with its stack trace, not just its text.
        if (msg instanceof Throwable) {
            Log.d(TAG, Log.getStackTraceString((Throwable) msg));
        } else {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void logError(Throwable e) {
        // String.valueOf turns a null message into the text "null".
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
