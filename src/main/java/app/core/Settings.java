/*
 * Holds the scan engine's numeric settings in one shared map keyed by name, so every caller of
 * getInstance reads and writes the same values.
 */
package app.core;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The scan engine's settings (the ULSETT_ keys). A key that was never set reads as disabled.
 */
public final class Settings {
    private static final Settings INSTANCE = new Settings();

    private final ConcurrentHashMap<String, Long> values = new ConcurrentHashMap<>();

    public static Settings getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled(String key) {
        Long value = values.get(key);
        // A missing key and a stored 0 both read as false, and any other number reads as true;
        // e.g. put(k, 2) makes isEnabled(k) true.
        return value != null && value != 0;
    }

    public void put(String key, long value) {
        values.put(key, value);
    }
}
