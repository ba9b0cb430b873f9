package com.google.android.gms.internal.measurement;

/**
 * Metadata of a measurement call: the app id it is about.
 */
public final class zzeb {
    public final String ˋ;

    public zzeb(String appId) {
        this.ˋ = appId;
    }
}
