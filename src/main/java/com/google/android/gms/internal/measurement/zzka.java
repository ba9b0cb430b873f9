package com.google.android.gms.internal.measurement;

/**
 * One attribute entry: its name, where it came from, and its value.
 */
public final class zzka {
    public final String name;
    public final String origin;
    public final String value;

    public zzka(String name, String origin, String value) {
        this.name = name;
        this.origin = origin;
        this.value = value;
    }
}
