/*
 * Reason that goes with a service state change.
 */
package app.core;

/**
 * Why the protection service is in its state.
 */
public enum ServiceError {
    NONE, LICENSE_EXPIRED, NETWORK
}
