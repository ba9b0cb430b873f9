/*
 * Holds per-feature status values: each Entry pairs a feature name with a map of its values whose
 * types are left open, both set once in the constructor.
 */
package app.core;

import java.util.Map;

/**
 * Status reports of the app's features.
 */
public final class FeatureStatus {

    /** The values of one feature. */
    public static class Entry {
        final String feature;
        final Map<?, ?> values;

        public Entry(String feature, Map<?, ?> values) {
            this.feature = feature;
            this.values = values;
        }
    }
}
