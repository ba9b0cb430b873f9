/*
 * Stores strings in a private SharedPreferences file, keyed by the decimal text of each key's
 * code, so two keys with the same code share a slot. putValue turns any value into text with
 * String.valueOf and writes it with commit, which blocks until the write is done. getString
 * returns null for a code that was never stored.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persistent text values, stored under their keys' codes.
 */
public final class KeyValueStore<K extends CodedKey> {
    private final SharedPreferences prefs;

    public KeyValueStore(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(K key) {
        return prefs.getString(String.valueOf(key.getCode()), null);
    }

    public void putString(K key, String value) {
        putValue(key, value, String.class);
    }

    /** Stores the value as text; null removes the key. */
    public void putValue(K key, Object value, Class<?> type) {
        String code = String.valueOf(key.getCode());
        if (value == null) {
            prefs.edit().remove(code).commit();
        } else {
            prefs.edit().putString(code, String.valueOf(value)).commit();
        }
    }
}
