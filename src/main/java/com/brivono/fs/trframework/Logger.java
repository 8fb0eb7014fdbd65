package com.brivono.fs.trframework;

import android.util.Log;

/**
 * The framework's log sink: writes to android.util.Log under the tag "TRFramework", each line
 * prefixed with the calling class and method.
 */
public final class Logger {
    static final String TAG = "TRFramework";

    private Logger() {
    }

    private static String prefix(Class<?> source, String method) {
        return (source != null ? source.getSimpleName() : "?") + "." + method + ": ";
    }

    private static void write(int priority, Class<?> source, String method, Object message) {
        if (message instanceof Throwable) {
            Throwable throwable = (Throwable) message;
            Log.println(priority, TAG, prefix(source, method) + throwable + "\n" + Log.getStackTraceString(throwable));
        } else {
            Log.println(priority, TAG, prefix(source, method) + message);
        }
    }

    public static void debug(Class<?> source, String method, Object message) {
        write(Log.DEBUG, source, method, message);
    }

    public static void info(Class<?> source, String method, Object message) {
        write(Log.INFO, source, method, message);
    }

    public static void error(Class<?> source, String method, Object message) {
        write(Log.ERROR, source, method, message);
    }

    public static void error(Class<?> source, String method, String message, Throwable throwable) {
        write(Log.ERROR, source, method, message + " " + throwable + "\n" + Log.getStackTraceString(throwable));
    }

    public static void d(Class<?> source, String method, Object message) {
        debug(source, method, message);
    }

    public static void logDebug(Class<?> source, String method, Object message) {
        debug(source, method, message);
    }

    public static void logError(Class<?> source, String method, Object message) {
        error(source, method, message);
    }

    public static void logError(Class<?> source, String method, String message, Throwable throwable) {
        error(source, method, message, throwable);
    }

    public static void logException(Class<?> source, String method, Throwable throwable) {
        error(source, method, throwable);
    }

    public static void logException(Class<?> source, String method, String message, Throwable throwable) {
        error(source, method, message, throwable);
    }

    /** Logs how long has passed since startTime (System.currentTimeMillis() of the start). */
    public static void logTiming(Class<?> source, long startTime, String operation) {
        debug(source, "logTiming", operation + " took " + (System.currentTimeMillis() - startTime) + " ms");
    }
}
