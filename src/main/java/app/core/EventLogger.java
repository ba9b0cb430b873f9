/*
 * Declares logging calls for warnings, debug output and coded errors, some of which take a tag.
 */
package app.core;

/**
 * Interface for event logging.
 */
public interface EventLogger {

    void logWarningEvent(String tag, String message);

    void logDebugEvent(String tag, String message);

    void logWarning(String message);

    void logError(String code, String message);

    void logDebug(String message);
}
