/*
 * Drives a purchase flow across threads: calls to the product server, verification and consumption
 * run one at a time on a single background executor, the billing service is connected on the main
 * thread, and every listener call is posted to the main thread through a Handler. initialize
 * connects and then starts a waiting SkuQuery; queryProductIds asks the product server;
 * launchPurchase buys and then has the server verify the purchase; consumePurchases consumes.
 * service must be connected before a SkuQuery, a consume or a purchase uses it.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.telteno.billing.v3.IabException;
import com.telteno.billing.v3.SkuDetails;
import com.telteno.ufo.util.FileUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

/**
 * Runs the billing calls of a purchase flow: the product server off the main thread, Play
 * billing through its service, and every result back on the main thread.
 */
public final class BillingWorker {

    /** What the purchase flow hears. */
    public interface BillingEvents {
        void onProductIdSelected(String productId);

        void onProductIdsResult(BillingHelper.BillingResult result, List<String> productIds);

        void onSkuDetailsResult(BillingHelper.BillingResult result, FileUtility data);

        void onPurchaseResult(BillingHelper.BillingResult result, Purchase info);

        void onConsumeResult(Purchase info, BillingHelper.BillingResult result);

        void onVerificationStarted();
    }

    /** Told whether the server accepted a purchase. */
    public interface VerificationCallback {
        void onVerified(boolean verified);
    }

    /** Fetches the details of the products and the owned purchases. */
    public class SkuQuery {
        private final List<String> productIds;

        public SkuQuery(List<String> productIds) {
            this.productIds = productIds;
        }

        public void start() {
            // Clearing the field first means a later initialize will not start this query again.
            skuQuery = null;
            background.execute(() -> {
                FileUtility inventory = new FileUtility();
                // Runs on the background thread and needs a connected service; SKUs are keyed by
                // sku and owned purchases by productId, so a duplicate key keeps the last entry,
                // and the result is always ok().
                for (SkuDetails details : service.querySkuDetails(productIds)) {
                    inventory.skuMap.put(details.sku, details);
                }
                for (Purchase owned : service.queryPurchases()) {
                    inventory.purchaseMap.put(owned.productId, owned);
                }
                post(() -> events.onSkuDetailsResult(ok(), inventory));
            });
        }
    }

    public boolean logEnabled;
    public boolean subscriptionsEnabled;
    /**
     * A query stored here before initialize waits for the connection and then starts.
     */
    public SkuQuery skuQuery;
    public PlayBilling service;

    private final BillingEvents events;
    private final BillingSession session;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so product, verification and consume calls run one at a time in the order
     * they were submitted.
     */
    private final ExecutorService background = Executors.newSingleThreadExecutor();

    public BillingWorker(FragmentActivity activity, BillingEvents events, BillingSession session) {
        this.events = events;
        this.session = session;
    }

    private static BillingHelper.BillingResult ok() {
        return new BillingHelper.BillingResult(0, "OK");
    }

    private void post(Runnable task) {
        main.post(task);
    }

    /** Connects to Play billing; a SKU query waiting for the connection then starts. */
    public void initialize(String payload) {
        // The connection is made on the main thread, and the waiting query starts only after
        // service is set, so it never sees null.
        post(() -> {
            service = PlayBilling.connect();
            if (skuQuery != null) {
                skuQuery.start();
            }
        });
    }

    public void queryProductIds() {
        background.execute(() -> {
            BillingHelper.BillingResult result;
            List<String> ids;
            try {
                ids = session.fetchProductList();
                result = ok();
            } catch (IabException e) {
                // On failure the listener gets an empty list together with the exception's
                // response code and message.
                ids = new ArrayList<>();
                result = new BillingHelper.BillingResult(e.response, e.getMessage());
            }
            // Effectively final copies, so the main-thread lambda can capture them.
            List<String> found = ids;
            BillingHelper.BillingResult outcome = result;
            post(() -> events.onProductIdsResult(outcome, found));
        });
    }

    public void verifyPurchase(String json, String signature, String licenseKey, VerificationCallback callback) {
        background.execute(() -> {
            boolean verified = session.verifyPurchase(json, signature, licenseKey);
            post(() -> callback.onVerified(verified));
        });
    }

    /** Consumes the purchases and answers once for them all. */
    public void consumePurchases(List<Purchase> purchases) {
        background.execute(() -> {
            int response = 0;
            for (Purchase purchase : purchases) {
                // After the first nonzero response the remaining purchases are skipped, not
                // consumed: responses 0 and then 7 leave the third purchase untouched and report 7
                // with "Consume failed". Only the first purchase is passed to the listener.
                response = response != 0 ? response : service.consume(purchase);
            }
            BillingHelper.BillingResult result = new BillingHelper.BillingResult(response,
                    response == 0 ? "Consumed" : "Consume failed");
            post(() -> events.onConsumeResult(purchases.get(0), result));
        });
    }

    /** Buys the SKU; a paid purchase is verified by the server before it counts. */
    public void launchPurchase(FragmentActivity from, String sku, String type, String payload) {
        // Runs on the caller's thread; a user cancel maps to -1005 and any other failure to -1011,
        // both reported with a null purchase.
        PlayBilling.PurchaseResult answer = service.launchPurchase(sku, type, payload);
        if (answer.response != PlayBilling.OK) {
            int code = answer.response == PlayBilling.USER_CANCELED ? -1005 : -1011;
            post(() -> events.onPurchaseResult(new BillingHelper.BillingResult(code, "Purchase not made"), null));
            return;
        }
        Purchase purchase;
        try {
            // Purchase JSON that cannot be parsed is reported as -2002.
            purchase = new Purchase(type, answer.json, answer.signature);
        } catch (JSONException e) {
            post(() -> events.onPurchaseResult(new BillingHelper.BillingResult(-2002, e.toString()), null));
            return;
        }
        // Called directly on the caller's thread, while the verification outcome arrives on the
        // main thread; a rejected purchase reports -1003 and still passes the purchase.
        events.onVerificationStarted();
        verifyPurchase(purchase.originalJson, purchase.signature, Purchase.licenseKeyOf(payload),
                verified -> events.onPurchaseResult(verified ? ok()
                        : new BillingHelper.BillingResult(-1003, "Verification failed"), purchase));
    }
}
