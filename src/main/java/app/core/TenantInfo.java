/*
 * Holds the product, tenant id and language, read by code in the same package; no value is checked
 * for null.
 */
package app.core;

/**
 * The tenant the app reports for: product, tenant id and language.
 */
public final class TenantInfo {
    final String product;
    final String tenantId;
    final String language;

    public TenantInfo(String product, String tenantId, String language) {
        this.product = product;
        this.tenantId = tenantId;
        this.language = language;
    }
}
