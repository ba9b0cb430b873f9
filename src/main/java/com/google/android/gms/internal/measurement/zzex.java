package com.google.android.gms.internal.measurement;

/**
 * One recorded event: its name, where it came from, and its value.
 */
public final class zzex {
    public final String name;
    public final String origin;
    public final String value;

    public zzex(String name, String origin, String value) {
        this.name = name;
        this.origin = origin;
        this.value = value;
    }
}
