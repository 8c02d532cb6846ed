/*
 * Thin wrappers over android.util.Log, several of them aliases: d, debug and log all write at
 * debug level, and error and logError both write at error level.
 */
package com.iflytek.ys.core.util.log;

import android.util.Log;

/** Log output of the SDK (android.util.Log). */
public final class Logging {
    private Logging() {
    }

    public static boolean isDebugging() {
        // Looks only at the fixed tag "ys", whatever tags the other methods are given, so it
        // follows the log level the system sets for that tag.
        return Log.isLoggable("ys", Log.DEBUG);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg, Throwable t) {
        Log.d(tag, msg, t);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg, Throwable t) {
        Log.d(tag, msg, t);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void logError(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
