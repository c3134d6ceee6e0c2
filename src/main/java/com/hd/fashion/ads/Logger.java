/*
 * Thin wrappers over android.util.Log. Each one prefixes the message with an empty string, so a
 * null message is logged as the text "null".
 */
package com.hd.fashion.ads;

import android.util.Log;

/**
 * The app's log calls, written to the Android log.
 */
public class Logger {
    private static final String TAG = "ShayariOnMyPhoto";

    public static void logDebug(String tag, String message) {
        Log.d(tag, "" + message);
    }

    public static void logInfo(String tag, String message) {
        Log.i(tag, "" + message);
    }

    public static void logWarning(String tag, String message) {
        Log.w(tag, "" + message);
    }

    /**
     * This uses the fixed class tag, not a caller's tag. A throwable with no message logs "null",
     * followed by its stack trace.
     */
    public static void logException(Throwable e) {
        Log.e(TAG, "" + e.getMessage(), e);
    }
}
