/*
 * Drives an in-app purchase for one activity and reports each step to a PurchaseListener that is
 * created by reflection from the fragment arguments. startPurchase asks the BillingWorker for
 * product ids. onProductIdsResult starts a SKU query, and onSkuDetailsResult then verifies an
 * owned subscription, consumes other owned purchases, buys the only SKU or prompts for one.
 * Purchase results go through consumption, or a synthetic success for subscriptions, to
 * onConsumeResult, which returns to IDLE. The visible flag kept by onResume and onPause decides
 * whether a result goes to onStatus or onProductAvailable right away, or to onFailure or the
 * deferred flag.
 */
package app.core;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.telteno.billing.v3.SkuDetails;
import com.telteno.ufo.util.FileUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import android.support.v4.app.FragmentManager;

/**
 * Runs one purchase flow as a state machine, from IDLE through queries, purchase, verification and
 * consumption back to IDLE. Results that arrive while hidden set deferred, and onQueryStarted is
 * replayed when onResume makes the fragment visible again.
 */
public class PurchaseFragment extends Fragment implements BillingWorker.BillingEvents {
	/**
	 * Developer payload for launchPurchase and the source of the license key sent for subscription
	 * verification; null until startPurchase sets it, because create stores none.
	 */
	public String payload;

	public PurchaseState state;

	private final String stateKey = "state";

	/**
	 * Set when verification starts and cleared by any purchase or consume result, so onResume
	 * reports status 4 only while a verification is still unanswered.
	 */
	private boolean pendingPurchase;
	private boolean deferred;
	private boolean visible;
	private boolean logEnabled;
	/**
	 * SKUs offered at the prompt, keyed by product id; onProductIdSelected looks up the user's
	 * choice here.
	 */
	private Map<String, SkuDetails> promptedSkus;

	public BillingWorker billing;
	public PurchaseListener listener;

	public static enum PurchaseState {
		IDLE, QUERY_PRODUCT_IDS, QUERY_SKUS, WAIT_USER_PRODUCT_PROMPT, PURCHASING, VERIFYING, CONSUMING
	}

	public static interface PurchaseListener {
		void onQueryStarted(FragmentActivity activity);
		void onStatus(int code, FragmentActivity activity);
		void onOwnedProducts(FragmentManager data);
		void onProductsReady(FragmentManager data, List<SkuDetails> details, String currentProductId);
		void onProductChosen(String productId);
		void onProductAvailable(FragmentActivity activity, String productId);
		void onFailure(int fatalError);
	}

	public final void startPurchase(String payload) {
		// Calls made before onActivityCreated builds billing, or while a flow is running, are
		// ignored.
		if (billing == null || state != PurchaseState.IDLE) {
			return;
		}

		this.payload = payload;
		state = PurchaseState.QUERY_PRODUCT_IDS;
		listener.onStatus(0, getActivity());
		billing.queryProductIds();
	}

	/**
	 * type 2 selects the session kind in BillingSession.create. The observer class needs a public
	 * no-argument constructor, because onActivityCreated instantiates it with newInstance.
	 */
	public static final PurchaseFragment create(String url, String appid, Class<? extends PurchaseListener> observer, String uuid) {
		PurchaseFragment mf = new PurchaseFragment();

		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putInt("type", 2);
		bundle.putString("appid", appid);
		// No payload or token is passed, so initialize gets a null payload and the session a null
		// token.
		bundle.putString("payload", null);
		bundle.putSerializable("observer", observer);
		bundle.putString("oneidtoken", null);
		bundle.putBoolean("enablesubscriptions", false);
		bundle.putString("uuid", uuid);
		// The key's spelling must match the getBoolean call in onActivityCreated.
		bundle.putBoolean("enablellog", true);
		mf.setArguments(bundle);

		return mf;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance is retained across configuration changes, yet onActivityCreated still runs
		// again and replaces the listener, session and billing worker.
		setRetainInstance(true);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		logEnabled = getArguments().getBoolean("enablellog");

		Class<PurchaseListener> observerClass = (Class<PurchaseListener>) getArguments().getSerializable("observer");
		try {
			// A reflective failure is rethrown unchecked, so a bad observer class fails as soon as
			// the activity is created.
			listener = observerClass.newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		payload = getArguments().getString("payload");

		String url = getArguments().getString("url");
		int type = getArguments().getInt("type");
		String appid = getArguments().getString("appid");
		String token = getArguments().getString("oneidtoken");
		boolean subscriptionsEnabled = getArguments().getBoolean("enablesubscriptions");
		String uuid = getArguments().getString("uuid");

		BillingSession session = BillingSession.create(url, type, appid, token, uuid);
		session.logEnabled = logEnabled;

		// On restore the listener is told of the old step, onOwnedProducts for the product prompt
		// and onQueryStarted for every other state; the flow itself does not resume, since state
		// becomes IDLE below.
		if (savedInstanceState != null) {
			// The ordinal is read back as an index, so reordering PurchaseState changes what saved
			// values mean.
			PurchaseState oldState = PurchaseState.values()[savedInstanceState.getInt(stateKey)];
			switch (oldState) {
				case IDLE:
				case QUERY_PRODUCT_IDS:
				case QUERY_SKUS:
				case VERIFYING:
				case PURCHASING:
				case CONSUMING:
					listener.onQueryStarted(getActivity());
					break;

				case WAIT_USER_PRODUCT_PROMPT:
					listener.onOwnedProducts(getFragmentManager());
					break;

				default:
					break;
			}
		}

		state = PurchaseState.IDLE;

		billing = new BillingWorker(getActivity(), this, session);
		billing.logEnabled = logEnabled;
		billing.subscriptionsEnabled = subscriptionsEnabled;
		billing.initialize(payload);
	}

	@Override
	public final void onProductIdSelected(String productId) {
		// A null id does nothing. Outside the prompt, or for an id not offered there, the id goes
		// to startPurchase, which ignores it unless the state is IDLE and otherwise uses it as the
		// payload.
		if (productId != null) {
			// A product chosen at the prompt is bought as a single SKU is.
			SkuDetails chosen = state == PurchaseState.WAIT_USER_PRODUCT_PROMPT ? promptedSkus.get(productId) : null;
			if (chosen != null) {
				state = PurchaseState.PURCHASING;
				listener.onProductChosen(chosen.sku);
				billing.launchPurchase(getActivity(), chosen.sku, chosen.type, payload);
				return;
			}
			startPurchase(productId);
		}
	}

	@Override
	public final void onProductIdsResult(BillingHelper.BillingResult result, List<String> productIds) {
		if (billing != null) {
			// Fails with an AssertionFailedError if a result arrives in any other state.
			junit.framework.Assert.assertTrue(state == PurchaseState.QUERY_PRODUCT_IDS);

			boolean error = result.response != 0;
			if (error) {
				state = PurchaseState.IDLE;

				// While hidden, no status is sent; onResume calls onQueryStarted later because
				// deferred is set.
				if (visible) {
					listener.onQueryStarted(getActivity());
					listener.onStatus(1, getActivity());
				} else {
					deferred = true;
				}

				return;
			}

			// An empty list ends the flow with onProductAvailable and a null product id.
			if (productIds.isEmpty()) {
				state = PurchaseState.IDLE;
				listener.onProductAvailable(getActivity(), null);
				return;
			}

			state = PurchaseState.QUERY_SKUS;
			BillingWorker worker = billing;
			// SkuQuery is an inner class of BillingWorker, so it is created on that worker and
			// stored in its skuQuery field.
			worker.skuQuery = worker.new SkuQuery(productIds);
			// Runs right away only when the billing service is already connected
			if (worker.service != null) {
				worker.skuQuery.start();
			}
		}
	}

	@Override
	public final void onSkuDetailsResult(BillingHelper.BillingResult result, FileUtility data) {
		if (billing != null) {
			// A result that arrives after the flow has gone back to IDLE is dropped before the
			// assertion.
			if (state == PurchaseState.IDLE) return;

			junit.framework.Assert.assertTrue(state == PurchaseState.QUERY_SKUS);

			if (result.response != 0) {
				if (visible) {
					listener.onQueryStarted(getActivity());
					// Example: response -1011 while visible gives onQueryStarted and then
					// onStatus(5); any code other than -1003 and -1011 gives status 1.
					switch (result.response) {
						case -1003:
							listener.onStatus(3, getActivity());
							break;
						case -1011:
							listener.onStatus(5, getActivity());
							break;
						default:
							listener.onStatus(1, getActivity());
							break;
					}
					state = PurchaseState.IDLE;
				} else {
					deferred = true;
					state = PurchaseState.IDLE;
				}

				return;
			}

			List<Purchase> consumeList = new ArrayList<Purchase>();
			List<Purchase> purchaseList = new ArrayList<Purchase>(data.purchaseMap.values());

			// The first 'subs' purchase found goes to server verification and ends this call.
			for (Purchase p : purchaseList) {
				if (p.itemType.equals("subs")) {
					String licenseKey = Purchase.licenseKeyOf(payload);

					Object[] params = new Object[2];
					params[0] = Purchase.licenseKeyOf(p.developerPayload);
					params[1] = licenseKey;

					// PURCHASING is set first because onVerificationStarted asserts that state
					// before moving to VERIFYING.
					state = PurchaseState.PURCHASING;

					onVerificationStarted();

					// The callback reports back through onPurchaseResult with code 0 or -1003.
					billing.verifyPurchase(p.originalJson, p.signature, licenseKey, new PurchaseVerificationCallback(this, p));
					return;
				}
				consumeList.add(p);
			}

			// Other owned purchases are consumed before any new purchase, and onConsumeResult then
			// ends the flow.
			if (consumeList.size() > 0) {
				state = PurchaseState.CONSUMING;
				billing.consumePurchases(consumeList);
			} else {
				if (visible) {
					listener.onQueryStarted(getActivity());
					List<SkuDetails> detailList = new ArrayList<SkuDetails>(data.skuMap.values());
					// Example: no SKUs gives status 2 and IDLE, one SKU is bought at once, and two
					// or more open the prompt.
					if (detailList.size() == 0) {
						listener.onStatus(2, getActivity());
						state = PurchaseState.IDLE;
					} else if (detailList.size() == 1) {
						state = PurchaseState.PURCHASING;
						listener.onProductChosen(detailList.get(0).sku);
						billing.launchPurchase(getActivity(), detailList.get(0).sku, detailList.get(0).type, payload);
					} else {
						state = PurchaseState.WAIT_USER_PRODUCT_PROMPT;
						promptedSkus = data.skuMap;
						listener.onProductsReady(getFragmentManager(), new ArrayList<SkuDetails>(data.skuMap.values()), getTag());
					}
				} else {
					deferred = true;
					state = PurchaseState.IDLE;
				}
			}
		}
	}

	@Override
	public final void onPurchaseResult(BillingHelper.BillingResult billingResult, Purchase info) {
		if (billing != null) {
			junit.framework.Assert.assertTrue(state == PurchaseState.PURCHASING || state == PurchaseState.VERIFYING);

			boolean error = billingResult.response != 0;
			if (error) {
				// onQueryStarted is sent, or deferred, only for a failure during verification.
				if (state == PurchaseState.VERIFYING) {
					if (visible) {
						listener.onQueryStarted(getActivity());
					} else {
						deferred = true;
					}
				}

				// Visible failures go to onStatus and hidden ones to onFailure; a failed signature
				// check arrives as -1003 and gives status 3 or failure 3.
				switch (billingResult.response) {
					case -1005:
						if (visible) {
							listener.onStatus(7, getActivity());
						} else {
							listener.onFailure(4);
						}
						break;
					case -1003:
						if (visible) {
							listener.onStatus(3, getActivity());
						} else {
							listener.onFailure(3);
						}
						break;
					default:
						if (visible) {
							listener.onStatus(1, getActivity());
						} else {
							listener.onFailure(2);
						}
						break;
				}

				pendingPurchase = false;
				state = PurchaseState.IDLE;

				return;
			}

			// CONSUMING is set before both branches because onConsumeResult asserts it.
			state = PurchaseState.CONSUMING;
			if (info != null && info.itemType.equals("subs")) {
				// Subscriptions are never consumed; a success result is passed straight on, so
				// they end the same way as a consumed item.
				onConsumeResult(info, new BillingHelper.BillingResult(0, "Don't consume 'subs' item."));
			} else {
				List<Purchase> tmp = new ArrayList<Purchase>();
				tmp.add(info);
				billing.consumePurchases(tmp);
			}
		}
	}

	@Override
	public final void onConsumeResult(Purchase info, BillingHelper.BillingResult billingResult) {
		if (billing != null) {
			junit.framework.Assert.assertTrue(state == PurchaseState.CONSUMING);

			pendingPurchase = false;
			state = PurchaseState.IDLE;

			if (visible) {
				listener.onQueryStarted(getActivity());
			} else {
				deferred = true;
			}

			// Success reaches onProductAvailable only while visible; while hidden it becomes
			// onFailure(1).
			if (billingResult.response == 0) {
				if (visible) {
					listener.onProductAvailable(getActivity(), info.productId);
				} else {
					listener.onFailure(1);
				}
			} else {
				if (visible) {
					listener.onStatus(1, getActivity());
				} else {
					listener.onFailure(2);
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		visible = true;

		if (pendingPurchase) {
			pendingPurchase = false;
			listener.onStatus(4, getActivity());
		}

		if (deferred) {
			deferred = false;
			listener.onQueryStarted(getActivity());

		}
	}

	@Override
	public void onPause() {
		super.onPause();
		visible = false;
	}

	@Override
	public final void onVerificationStarted() {
		if (billing != null) {
			junit.framework.Assert.assertTrue(state == PurchaseState.PURCHASING);
			state = PurchaseState.VERIFYING;
			pendingPurchase = true;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores only the ordinal. onActivityCreated reads it back by index.
		outState.putInt(stateKey, state.ordinal());
	}
}
