/*
 * One shared instance keeps all state in three concurrent maps, and reset empties them.
 * launchPurchase uses up the arming, so a second purchase of that SKU is canceled again. The
 * purchase is stored under its SKU, so one SKU owns at most one purchase, and consume finds it by
 * productId. Unlike Play, the signature is fixed text and is not made with a key.
 */
package app.core;

/*
 * Stand-in for Google Play billing, in process. It knows the SKU details a test registers and
 * answers a purchase with USER_CANCELED (unpaid) unless a test armed that SKU. A purchase that
 * went through stays owned until it is consumed, as in a store; nothing else is ever owned.
 */

import com.telteno.billing.v3.SkuDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class PlayBilling {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int ITEM_NOT_OWNED = 8;

    private static final PlayBilling INSTANCE = new PlayBilling();

    private final Map<String, SkuDetails> skus = new ConcurrentHashMap<>();
    private final Set<String> armed = ConcurrentHashMap.newKeySet();
    private final Map<String, Purchase> owned = new ConcurrentHashMap<>();

    /** A purchase answer: the response code and, on success, the purchase data and signature. */
    public static final class PurchaseResult {
        public final int response;
        public final String json;
        public final String signature;

        PurchaseResult(int response, String json, String signature) {
            this.response = response;
            this.json = json;
            this.signature = signature;
        }
    }

    public static PlayBilling connect() {
        return INSTANCE;
    }

    /** Test call: the store offers this SKU. */
    public void registerSku(SkuDetails details) {
        skus.put(details.sku, details);
    }

    /** Test call: the next purchase of this SKU is paid. */
    public void armPurchase(String sku) {
        armed.add(sku);
    }

    public void reset() {
        skus.clear();
        armed.clear();
        owned.clear();
    }

    public List<SkuDetails> querySkuDetails(List<String> ids) {
        List<SkuDetails> found = new ArrayList<>();
        for (String id : ids) {
            if (skus.containsKey(id)) {
                found.add(skus.get(id));
            }
        }
        return found;
    }

    public List<Purchase> queryPurchases() {
        return new ArrayList<>(owned.values());
    }

    public PurchaseResult launchPurchase(String sku, String type, String payload) {
        if (!armed.remove(sku)) {
            return new PurchaseResult(USER_CANCELED, null, null);
        }
        String json = "{\"orderId\":\"order-" + sku + "\",\"productId\":\"" + sku
                + "\",\"developerPayload\":" + org.json.JSONObject.quote(payload) + "}";
        try {
            owned.put(sku, new Purchase(type, json, "signature-" + sku));
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return new PurchaseResult(OK, json, "signature-" + sku);
    }

    /** Consumes an owned purchase; one that is not owned gives ITEM_NOT_OWNED. */
    public int consume(Purchase purchase) {
        return owned.remove(purchase.productId) != null ? OK : ITEM_NOT_OWNED;
    }
}
