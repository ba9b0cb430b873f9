/*
 * Holds BillingResult, the immutable pair of a numeric response and a message that the billing
 * code passes to its listeners, where 0 means success.
 */
package app.core;

/**
 * Billing results.
 */
public final class BillingHelper {

    /**
     * A response code with its message: 0 ok, -1003 verification failed, -1005 cancelled,
     * -1011 failed to query the inventory, -2002 bad server data.
     */
    public static class BillingResult {
        public final int response;
        public final String message;

        public BillingResult(int response, String message) {
            this.response = response;
            this.message = message;
        }
    }
}
