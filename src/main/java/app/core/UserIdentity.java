/*
 * Holds the user id, read by code in the same package.
 */
package app.core;

/**
 * The identity of the user the app reports for.
 */
public final class UserIdentity {
    final String id;

    public UserIdentity(String id) {
        this.id = id;
    }
}
