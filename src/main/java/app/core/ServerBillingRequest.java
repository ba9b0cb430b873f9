/*
 * Implements a billing session that works through the inherited sendRequest. fetchProductList asks
 * for the products, returns their SKUs and records three subscription fields per SKU in
 * productDetails. verifyPurchase posts the receipt, signature, product id and an identification
 * block, and returns true when the request completes without an exception.
 */
package app.core;

import com.telteno.billing.v3.IabException;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class ServerBillingRequest extends BillingSession {
	ServerBillingRequest(String url, String appid, String token, String uuid) {
		super(url, appid, token, uuid);
	}

	@Override
	protected final List<String> fetchProductList() throws IabException {
		JSONObject json = sendRequest("product", null, uuid);
		// Replaced on every call before parsing, so a failed parse leaves it empty or only partly
		// filled.
		productDetails = new HashMap<>();
		try {
			JSONObject list = json.getJSONObject("product_list");
			list.length();

			Iterator<String> it = list.keys();
			List<String> sku_list = new LinkedList<String>();

			while (it.hasNext()) {
				String sku = it.next();
				sku_list.add(sku);
				JSONObject details = list.getJSONObject(sku);

				AbstractMap<String, String> map = new HashMap<String, String>();
				// optString gives an empty string for a missing field, so each map holds all three
				// keys.
				map.put("subscription_length", details.optString("subscription_length"));
				map.put("subscription_quota", details.optString("subscription_quota"));
				map.put("subscription_type", details.optString("subscription_type"));
				productDetails.put(sku, map);
			}
			return sku_list;
		} catch (JSONException e) {
			// A missing or malformed product_list comes out as IabException -2002.
			throw new IabException(-2002, e.toString());
		}
	}

	@Override
	protected final boolean verifyPurchase(String purchaseData, String signature, String payload) {
		try {
			JSONObject purchaseJson = new JSONObject(purchaseData);

			JSONObject json = new JSONObject();

			JSONObject data = new JSONObject();
			data.put("receipt", purchaseData);
			data.put("signature", signature);
			json.put("purchase_data", data);
			json.put("product_id", purchaseJson.getString("productId"));

			JSONObject id;
			// An auth token, when present, takes the place of the license key and uuid.
			if (authToken != null) {
				id = new JSONObject();
				id.put("authentication_token", authToken);
				json.put("identification", id);
			} else {
				id = new JSONObject();
				// Without a payload, the license key is taken from the receipt's developerPayload.
				id.put("license_key", payload == null ? Purchase.licenseKeyOf(purchaseJson.getString("developerPayload")) : payload);
				if (uuid != null) {
					id.put("uuid", uuid);
				}
				json.put("identification", id);
			}

			// The reply is not read; completing without an exception counts as verified.
			sendRequest("purchase", json, null);
			return true;
		} catch (JSONException e) {
			return false;
		} catch (IabException e) {
			return false;
		}
	}
}
