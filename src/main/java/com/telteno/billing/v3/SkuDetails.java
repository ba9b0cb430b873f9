/*
 * Holds a product id and its item type, both kept as given without checks.
 */
package com.telteno.billing.v3;

/**
 * A product offered in the store: its id and item type ("inapp" or "subs").
 */
public class SkuDetails {
    public final String sku;
    public final String type;

    public SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }
}
