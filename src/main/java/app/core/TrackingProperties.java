/*
 * Holds a version label with its JSON property values, plus a name and value pair for a single
 * added property.
 */
package app.core;

import org.json.JSONObject;

/**
 * Properties sent with every analytics batch, under a version.
 */
public final class TrackingProperties {
    final String version;
    final JSONObject values;

    public TrackingProperties(String version, JSONObject values) {
        this.version = version;
        // The JSONObject is kept as given, so later changes the caller makes to it show here.
        this.values = values;
    }

    /** One added property. */
    public static class Entry {
        final String name;
        final String value;

        public Entry(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }
}
