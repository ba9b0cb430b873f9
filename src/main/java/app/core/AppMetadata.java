/*
 * Immutable carrier for the app id that a measurement call concerns.
 */
package app.core;

/**
 * Metadata of a measurement call: the app id it is about.
 */
public final class AppMetadata {
    public final String appId;

    public AppMetadata(String appId) {
        this.appId = appId;
    }
}
