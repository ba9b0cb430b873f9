/*
 * Robolectric tests for the purchase flow of PurchaseFragment and for BillingSession's server
 * calls, run against a local BillingServer and the PlayBilling double. Each test primes both
 * sides: the server's product answer and which products it treats as paid, and PlayBilling's
 * registered SKUs and armed purchases. It then attaches the fragment to a live activity, starts a
 * purchase, and pumps the main looper until the expected event appears. The fragment is given only
 * the Observer class, not an instance, so every listener call is logged as a short string in the
 * static heard list, and the assertions compare that list in order. start() clears the list and
 * resets PlayBilling before every test.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.telteno.billing.v3.IabException;
import com.telteno.billing.v3.SkuDetails;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import standin.BillingServer;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	/**
	 * Copy-on-write, so the await loop and assertion messages can read the list while listener
	 * calls are still adding to it.
	 */
	static final List<String> heard = new CopyOnWriteArrayList<>();

	/** The flow's listener, as the fragment makes it. */
	public static class Observer implements PurchaseFragment.PurchaseListener {
		@Override public void onQueryStarted(FragmentActivity activity) { heard.add("query"); }
		/**
		 * The code goes into the string, so tests can expect entries such as "status 0" at the
		 * start of a flow and "status 3" when the server refuses verification.
		 */
		@Override public void onStatus(int code, FragmentActivity activity) { heard.add("status " + code); }
		@Override public void onOwnedProducts(FragmentManager data) { heard.add("owned"); }
		@Override public void onProductsReady(FragmentManager data, List<SkuDetails> details, String id) { heard.add("ready"); }
		@Override public void onProductChosen(String productId) { heard.add("chosen " + productId); }
		@Override public void onProductAvailable(FragmentActivity activity, String productId) { heard.add("available " + productId); }
		@Override public void onFailure(int fatalError) { heard.add("failure " + fatalError); }
	}

	private BillingServer server;
	/**
	 * start() resets this object before each test, so a test sees only the SKUs and armed
	 * purchases that it sets itself.
	 */
	private final PlayBilling play = PlayBilling.connect();

	@Before
	public void start() {
		heard.clear();
		play.reset();
		server = new BillingServer();
		// By default the server offers one product, premium_year.
		// productListIsParsedAndBadJsonIsRejected reads back its subscription_length.
		server.setProductAnswer("{\"product_list\":{\"premium_year\":{\"subscription_length\":\"365\"}}}");
		// Registered as an in-app SKU here. The subscription test registers premium_year again as
		// "subs".
		play.registerSku(new SkuDetails("premium_year", "inapp"));
	}

	@After
	public void stop() {
		server.stop();
	}

	/**
	 * commitNow attaches the fragment synchronously. The wait for billing.service makes sure the
	 * billing connection is up before the caller runs startPurchase.
	 */
	private PurchaseFragment purchaseIn(ActivityController<FragmentActivity> controller) {
		PurchaseFragment fragment = PurchaseFragment.create(server.url(), "app-1", Observer.class, "uuid-1");
		controller.get().getSupportFragmentManager().beginTransaction().add(fragment, "purchase").commitNow();
		await("connected", () -> fragment.billing.service != null);
		return fragment;
	}

	/**
	 * Checks the condition before each round and returns at once if it already holds. Each round
	 * runs the main looper's queued tasks, where callbacks are delivered, and then sleeps 10 ms,
	 * for at most 500 rounds (about 5 s of sleeping). The final assertion puts heard into the
	 * failure message, so a timeout shows how far the flow got.
	 */
	private static void await(String what, java.util.function.BooleanSupplier condition) {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue(what + " " + heard, condition.getAsBoolean());
	}

	@Test
	public void unpaidPurchaseReportsItsFailure() {
		PurchaseFragment fragment = purchaseIn(Robolectric.buildActivity(FragmentActivity.class).setup());
		// The text before the colon becomes the license key. paidPurchaseMakesTheProductAvailable
		// sees "license-key" in the verification request.
		fragment.startPurchase("license-key:extra");
		await("cancelled", () -> heard.contains("status 7"));
		assertEquals(List.of("status 0", "query", "chosen premium_year", "status 7"), heard);
		assertEquals(PurchaseFragment.PurchaseState.IDLE, fragment.state);
	}

	@Test
	public void paidPurchaseMakesTheProductAvailable() throws Exception {
		play.armPurchase("premium_year");
		server.markPaid("premium_year");
		PurchaseFragment fragment = purchaseIn(Robolectric.buildActivity(FragmentActivity.class).setup());
		fragment.startPurchase("license-key:extra");
		await("available", () -> heard.contains("available premium_year"));
		// The last request the server recorded is the verification. Its method is "purchase", and
		// its identification carries the key taken from "license-key:extra".
		JSONObject verification = server.requests.get(server.requests.size() - 1);
		assertEquals("purchase", verification.getString("method"));
		assertEquals("license-key", verification.getJSONObject("data").getJSONObject("identification").getString("license_key"));
	}

	@Test
	public void armedPurchaseThatTheServerRefusesFailsVerification() {
		play.armPurchase("premium_year");
		PurchaseFragment fragment = purchaseIn(Robolectric.buildActivity(FragmentActivity.class).setup());
		fragment.startPurchase("license-key");
		await("refused", () -> heard.contains("status 3"));
		assertFalse(heard.contains("available premium_year"));
	}

	@Test
	public void productChosenAtThePromptIsBought() {
		server.setProductAnswer("{\"product_list\":{\"premium_year\":{},\"gold_month\":{}}}");
		play.registerSku(new SkuDetails("gold_month", "inapp"));
		play.armPurchase("gold_month");
		server.markPaid("gold_month");
		PurchaseFragment fragment = purchaseIn(Robolectric.buildActivity(FragmentActivity.class).setup());
		fragment.startPurchase("license-key");
		await("prompt", () -> heard.contains("ready"));
		fragment.onProductIdSelected("gold_month");
		await("available", () -> heard.contains("available gold_month"));
		assertEquals(List.of("status 0", "query", "ready", "chosen gold_month", "query", "available gold_month"), heard);
	}

	@Test
	public void ownedSubscriptionIsVerifiedByTheServerOnTheNextPurchase() {
		play.registerSku(new SkuDetails("premium_year", "subs"));
		play.armPurchase("premium_year");
		PurchaseFragment fragment = purchaseIn(Robolectric.buildActivity(FragmentActivity.class).setup());
		fragment.startPurchase("license-key");
		await("bought, refused", () -> heard.contains("status 3"));

		heard.clear();
		fragment.startPurchase("license-key");
		await("owned, refused", () -> heard.contains("status 3"));
		assertEquals(List.of("status 0", "query", "status 3"), heard);

		heard.clear();
		server.markPaid("premium_year");
		fragment.startPurchase("license-key");
		await("owned, verified", () -> heard.contains("available premium_year"));
		assertEquals(List.of("status 0", "query", "available premium_year"), heard);
	}

	@Test
	public void productListIsParsedAndBadJsonIsRejected() throws Exception {
		// The second argument is passed as the tests always pass it. The null token makes
		// verification fall back to license key and uuid, as the next test shows.
		ServerBillingRequest session = (ServerBillingRequest) BillingSession.create(server.url(), 2, "app-1", null, "uuid-1");
		// The product names are the keys of product_list. Each product's own object is kept in
		// productDetails.
		assertEquals(List.of("premium_year"), session.fetchProductList());
		assertEquals("365", session.productDetails.get("premium_year").get("subscription_length"));

		// An answer without product_list must fail with IabException response -2002, not with an
		// empty list.
		server.setProductAnswer("{\"products\":[]}");
		try {
			session.fetchProductList();
			throw new AssertionError("no exception");
		} catch (IabException e) {
			assertEquals(-2002, e.response);
		}
	}

	@Test
	public void verificationIdentifiesByTokenElseByLicenceKeyAndUuid() throws Exception {
		server.markPaid("premium_year");
		String purchase = "{\"productId\":\"premium_year\",\"developerPayload\":\"payload-key:x\"}";
		BillingSession withToken = BillingSession.create(server.url(), 2, "app-1", "token-1", "uuid-1");
		assertTrue(withToken.verifyPurchase(purchase, "sig", null));
		JSONObject id = server.requests.get(0).getJSONObject("data").getJSONObject("identification");
		assertEquals("token-1", id.getString("authentication_token"));
		assertFalse(id.has("license_key"));

		BillingSession withoutToken = BillingSession.create(server.url(), 2, "app-1", null, "uuid-1");
		assertTrue(withoutToken.verifyPurchase(purchase, "sig", null));
		id = server.requests.get(1).getJSONObject("data").getJSONObject("identification");
		assertEquals("payload-key", id.getString("license_key"));
		assertEquals("uuid-1", id.getString("uuid"));
		assertEquals("sig", server.requests.get(1).getJSONObject("data").getJSONObject("purchase_data").getString("signature"));
	}

	@Test
	public void savedStateReplaysTheListenerWhenRecreated() {
		ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
		PurchaseFragment fragment = purchaseIn(controller);
		fragment.state = PurchaseFragment.PurchaseState.WAIT_USER_PRODUCT_PROMPT;
		heard.clear();
		controller.recreate();
		assertEquals(List.of("owned"), heard);
	}
}
