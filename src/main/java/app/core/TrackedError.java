/*
 * Pairs a message for analytics with its error type.
 */
package app.core;

/**
 * An error reported to analytics.
 */
public final class TrackedError {

    public enum Type { OTHER, EXCEPTION }

    final String message;
    final Type type;

    public TrackedError(String message, Type type) {
        this.message = message;
        this.type = type;
    }

    public TrackedError(String message, Throwable cause) {
        // Adds the cause's toString after a colon, e.g. "Load failed: java.io.IOException: x"; a
        // null cause leaves the message as it is.
        this(message + (cause == null ? "" : ": " + cause), Type.EXCEPTION);
    }
}
