/*
 * Immutable licence value: a type and an expiry date.
 */
package app.core;

import java.util.Date;

/**
 * The app's licence: its type and when it expires.
 */
public final class License {

    public enum Type { NONE, TRIAL, SUBSCRIPTION }

    public final Type type;
    public final Date expiration;

    public License(Type type, Date expiration) {
        this.type = type;
        this.expiration = expiration;
    }

    /** Whole days until expiry; negative once expired. */
    public long getDaysLeft() {
        // floorDiv rounds down: 36 hours left gives 1, and 1 hour past expiry gives -1 rather than
        // 0.
        return Math.floorDiv(expiration.getTime() - System.currentTimeMillis(), 24L * 60 * 60 * 1000);
    }
}
