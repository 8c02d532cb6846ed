/*
 * Static logger: d, i and w pass only when their level is at or above the current level, while e,
 * p and exception always reach android.util.Log. The level is process-wide static state, replaced
 * by initData or setLogLevel.
 */
package com.talletia.iptvclient.android.androidsdk.common;

import android.content.Context;
import android.util.Log;

/**
 * The SDK's log front: android.util.Log filtered by one level, which initData sets per terminal type.
 */
public final class LogEx
{
    public enum LogLevelType
    {
        /**
         * Declaration order matters, because on() compares ordinals.
         */
        DEBUG, INFO, WARN, ERROR
    }

    /**
     * Stays DEBUG until initData or setLogLevel runs, so logs made before setup all print.
     */
    private static LogLevelType sLevel = LogLevelType.DEBUG;

    private LogEx()
    {
    }

    /** Debug terminals log everything; release terminals only warnings and errors. */
    public static void initData(Context context, String terminalType)
    {
        boolean debuggable = context != null && context.getApplicationInfo() != null
                && (context.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // A debuggable app, a null terminal type, or a type containing "debug" in any case keeps
        // DEBUG. For example, "STB_Release" in a non-debuggable build gives WARN.
        sLevel = debuggable || terminalType == null || terminalType.toLowerCase().contains("debug")
                ? LogLevelType.DEBUG : LogLevelType.WARN;
    }

    public static LogLevelType getLogLevel()
    {
        return sLevel;
    }

    public static void setLogLevel(LogLevelType level)
    {
        sLevel = level;
    }

    private static boolean on(LogLevelType level)
    {
        // With the level at WARN (ordinal 2), INFO (ordinal 1) is filtered out while WARN and
        // ERROR pass.
        return level.ordinal() >= sLevel.ordinal();
    }

    public static void d(String tag, String msg)
    {
        // String.valueOf turns a null message into the text "null".
        if (on(LogLevelType.DEBUG)) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg)
    {
        if (on(LogLevelType.INFO)) Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg)
    {
        if (on(LogLevelType.WARN)) Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg)
    {
        Log.e(tag, String.valueOf(msg));
    }

    /** A point log: message with its code. */
    public static void p(String tag, String msg, String code)
    {
        Log.i(tag, "[" + code + "] " + msg);
    }

    public static void exception(Throwable t)
    {
        Log.e("LogEx", Log.getStackTraceString(t));
    }
}
