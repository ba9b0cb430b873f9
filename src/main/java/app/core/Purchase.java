/*
 * Parses one store purchase from its JSON, keeping the raw JSON and signature next to the fields
 * read out of it, and splits the licence key out of a developer payload.
 */
package app.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase made in the store.
 */
public class Purchase {
    public final String itemType;
    public final String originalJson;
    public final String signature;
    public final String productId;
    public final String developerPayload;

    /**
     * A JSON string that will not parse, or one without productId, throws here, so no half-built
     * Purchase exists.
     */
    public Purchase(String itemType, String json, String signature) throws JSONException {
        JSONObject purchase = new JSONObject(json);
        this.itemType = itemType;
        this.originalJson = json;
        this.signature = signature;
        this.productId = purchase.getString("productId");
        // A missing developerPayload is stored as null rather than an empty string.
        this.developerPayload = purchase.optString("developerPayload", null);
    }

    /** The licence key in a purchase payload "key[:rest]", or null. */
    public static String licenseKeyOf(String payload) {
        if (payload == null) {
            return null;
        }
        int end = payload.indexOf(':');
        // For example "ABC:42" gives "ABC", while "ABC" with no colon comes back whole.
        return end < 0 ? payload : payload.substring(0, end);
    }
}
