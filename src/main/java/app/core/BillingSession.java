/*
 * Base for sessions with the billing server. create picks the implementation by type, and
 * subclasses fetch products and verify purchases through sendRequest, which wraps a method name
 * and body in a JSON envelope, posts it, and turns failures into an IabException carrying a
 * billing response code.
 */
package app.core;

import com.telteno.billing.v3.IabException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A session with the product billing server: the product list and purchase verification.
 */
public abstract class BillingSession {
    public boolean logEnabled;
    protected final String url;
    protected final String appid;
    protected String authToken;
    protected String uuid;
    protected Map<String, Map<String, String>> productDetails;

    protected BillingSession(String url, String appid, String token, String uuid) {
        this.url = url;
        this.appid = appid;
        this.authToken = token;
        this.uuid = uuid;
    }

    /** The session for the server type; 2 is the product billing server. */
    public static BillingSession create(String url, int type, String appid, String token, String uuid) {
        // Only type 2 is known; any other value throws IllegalArgumentException rather than
        // returning null.
        if (type == 2) {
            return new ServerBillingRequest(url, appid, token, uuid);
        }
        throw new IllegalArgumentException("Unknown billing session type " + type);
    }

    protected abstract List<String> fetchProductList() throws IabException;

    protected abstract boolean verifyPurchase(String purchaseData, String signature, String payload);

    /** Posts the method and body to the server and gives its JSON answer. */
    protected JSONObject sendRequest(String method, JSONObject body, String requestUuid) throws IabException {
        HttpURLConnection connection = null;
        try {
            // The envelope carries the method, appid, the per-request uuid passed in rather than
            // the session's uuid field, and the body under data.
            JSONObject request = new JSONObject().put("method", method).put("appid", appid)
                    .put("uuid", requestUuid).put("data", body);
            if (logEnabled) {
                // Only the method name is logged, never the body.
                android.util.Log.d("Billing", "Request " + method);
            }
            connection = new HttpFactory().openConnection(new URL(url), null);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // Any status other than 200 becomes -1001 with the method and status in the message,
            // so a 503 gives "<method> refused: HTTP 503".
            if (status != 200) {
                throw new IabException(-1001, method + " refused: HTTP " + status);
            }
            return new JSONObject(StreamUtils.readString(connection.getInputStream()));
        } catch (JSONException e) {
            throw new IabException(-2002, e.toString());
        } catch (IOException e) {
            throw new IabException(-1001, e.toString());
        } finally {
            // Disconnects even when an exception leaves the method.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
