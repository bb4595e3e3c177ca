package com.quanonix.log;

import android.util.Log;

/**
 * The project's logger: static methods over android.util.Log. A call without a tag logs under
 * {@link #TAG}.
 */
public final class Logger {
    public static final String TAG = "Quanonix";
    /** Whether parsers report their parse details (CATEngine). */
    public static boolean ENABLE_REPORT = false;

    private Logger() {
    }

    private static void print(int level, String tag, String msg, Throwable t) {
        String text = String.valueOf(msg);
        if (t != null) {
            text = text + '\n' + Log.getStackTraceString(t);
        }
        Log.println(level, tag == null ? TAG : tag, text);
    }

    public static void log(String msg) { print(Log.DEBUG, TAG, msg, null); }
    public static void trace(String msg) { print(Log.VERBOSE, TAG, msg, null); }
    public static void trace(String tag, String msg) { print(Log.VERBOSE, tag, msg, null); }
    public static void traceError(String tag, String msg, Throwable t) { print(Log.ERROR, tag, msg, t); }
    public static void verbose(String tag, String msg) { print(Log.VERBOSE, tag, msg, null); }
    public static void detail(String tag, String msg) { print(Log.VERBOSE, tag, msg, null); }
    public static void debug(String tag, String msg) { print(Log.DEBUG, tag, msg, null); }
    public static void debugWithCause(String tag, String msg, Throwable t) { print(Log.DEBUG, tag, msg, t); }
    public static void d(String tag, String msg) { print(Log.DEBUG, tag, msg, null); }
    public static void d(String tag, String msg, Throwable t) { print(Log.DEBUG, tag, msg, t); }
    public static void info(String tag, String msg) { print(Log.INFO, tag, msg, null); }
    public static void info(String tag, String msg, Throwable t) { print(Log.INFO, tag, msg, t); }
    public static void i(String tag, String msg) { print(Log.INFO, tag, msg, null); }
    public static void notice(String tag, String msg) { print(Log.INFO, tag, msg, null); }
    public static void warn(String tag, String msg) { print(Log.WARN, tag, msg, null); }
    public static void warning(String tag, String msg) { print(Log.WARN, tag, msg, null); }
    public static void warnException(String tag, String msg, Throwable t) { print(Log.WARN, tag, msg, t); }
    public static void error(String tag, String msg) { print(Log.ERROR, tag, msg, null); }
    public static void error(String tag, String msg, Throwable t) { print(Log.ERROR, tag, msg, t); }
    public static void e(String tag, String msg) { print(Log.ERROR, tag, msg, null); }
    public static void e(String tag, String msg, Throwable t) { print(Log.ERROR, tag, msg, t); }
    public static void severe(String tag, String msg) { print(Log.ERROR, tag, msg, null); }
    public static void critical(String tag, String msg) { print(Log.ASSERT, tag, msg, null); }
    public static void exception(String tag, String msg, Throwable t) { print(Log.ERROR, tag, msg, t); }
    public static void logException(String tag, String msg, Throwable t) { print(Log.ERROR, tag, msg, t); }
    public static void errorException(String tag, String msg, Throwable t) { print(Log.ERROR, tag, msg, t); }
}
