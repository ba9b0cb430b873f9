/*
 * Holds a single eagerly created configuration object that every caller shares.
 */
package app.core;

/**
 * The product's configuration.
 */
public final class ProductConfig {
    /**
     * Built when the class loads, so getInstance needs no locking.
     */
    private static final ProductConfig INSTANCE = new ProductConfig();

    public static ProductConfig getInstance() {
        return INSTANCE;
    }
}
