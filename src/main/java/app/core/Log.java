/*
 * Thin wrappers on android.util.Log at the debug, info, warning and error levels; log is the debug
 * level.
 */
package app.core;

/**
 * The scan engine's log, on android.util.Log.
 */
final class Log {
    static void log(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    static void info(String tag, String message) {
        android.util.Log.i(tag, message);
    }

    static void warning(String tag, String message) {
        android.util.Log.w(tag, message);
    }

    static void error(String tag, String message) {
        android.util.Log.e(tag, message);
    }
}
