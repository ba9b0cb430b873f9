/*
 * Posts a JSON body with the device id, client id, client secret, the service map and, when
 * credentials are set, the CCR credentials to the token endpoint, then passes the response text to
 * every registered listener. requestTokens only queues the work. Each request runs on one daemon
 * thread, one at a time and in call order. The listeners are called on that thread with the body,
 * or with null on a non-200 status or any IO or JSON failure. The endpoint property is read at
 * each request, so a change affects later calls.
 */
package app.core;

import android.content.Context;

import com.telteno.ms.ccr.CcrManager;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the doorman tokens endpoint for the services of this device, in the background, and hands
 * the answer to the listeners. The system property {@code doorman.url}, when set, replaces the
 * endpoint.
 */
public final class TokenClient {
    static final String URL_PROPERTY = "doorman.url";

    /** CCR credentials sent with the requests, when set. */
    public static CcrManager.Credentials credentials;

    /**
     * Copy-on-write, so listeners can be added while a request is notifying them without a
     * concurrent modification error.
     */
    public final List<ResponseListener> listeners = new CopyOnWriteArrayList<>();

    private final HashMap<String, Integer> services;
    private final String url;
    private final String deviceId;
    private final String clientId;
    private final String clientSecret;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "doorman");
        thread.setDaemon(true);
        return thread;
    });

    public TokenClient(Context context, HashMap<String, Integer> services, String url, String deviceId,
            String clientId, String clientSecret) {
        this.services = services;
        this.url = url;
        this.deviceId = deviceId;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    public void requestTokens() {
        executor.execute(() -> {
            String data = request();
            for (ResponseListener listener : listeners) {
                listener.onDataReceived(data);
            }
        });
    }

    private String request() {
        HttpURLConnection connection = null;
        try {
            JSONObject body = new JSONObject()
                    .put("device_id", deviceId)
                    .put("client_id", clientId)
                    .put("client_secret", clientSecret)
                    .put("services", new JSONObject(services));
            // Reads the static field once into a local so the null check and the use see the same
            // value if it is changed meanwhile.
            CcrManager.Credentials ccr = credentials;
            if (ccr != null) {
                body.put("ccr", new JSONObject().put("client_uuid", ccr.clientUuid).put("password", ccr.password));
            }
            connection = new HttpFactory().openConnection(new URL(System.getProperty(URL_PROPERTY, url)), null);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Only status 200 counts; any other status, including other 2xx codes, gives null.
            return connection.getResponseCode() == 200 ? StreamUtils.readString(connection.getInputStream()) : null;
        } catch (IOException | JSONException e) {
            return null;
        } finally {
            if (connection != null) {
                // Disconnects in every case, including after an exception.
                connection.disconnect();
            }
        }
    }
}
