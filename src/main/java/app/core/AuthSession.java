/*
 * Holds a client's UUID and its current access token, and refreshes the token by posting the UUID
 * to the token endpoint; the stored token changes only on a 200 answer.
 */
package app.core;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The client's identity and access token. A new token comes from the token endpoint.
 */
public final class AuthSession {
    private final String tokenUrl;
    private final String clientUuid;
    private final HttpFactory http = new HttpFactory();
    /**
     * volatile so that a token set by refreshAccessToken on one thread is seen by readers on
     * others; it stays empty until the first successful refresh.
     */
    private volatile String accessToken = "";

    public AuthSession(String tokenUrl, String clientUuid) {
        this.tokenUrl = tokenUrl;
        this.clientUuid = clientUuid;
    }

    public String getClientUuid() {
        return clientUuid;
    }

    /** The current token, or "" when there is none. */
    public String getAccessToken() {
        return accessToken;
    }

    /** Asks the token endpoint for a new token; gives the HTTP status, 400 when none came. */
    public int refreshAccessToken() {
        HttpURLConnection connection = null;
        try {
            connection = http.openConnection(new URL(tokenUrl), null);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                // The request body is the UTF-8 JSON object {"client_uuid": <uuid>}.
                out.write(new JSONObject().put("client_uuid", clientUuid).toString()
                        .getBytes(StandardCharsets.UTF_8));
            }
            int status = connection.getResponseCode();
            // Any other status is returned as it came and the old token is kept.
            if (status == 200) {
                accessToken = new JSONObject(StreamUtils.readString(connection.getInputStream()))
                        .getString("access_token");
            }
            return status;
        } catch (IOException | JSONException e) {
            return 400;
        } finally {
            // connection is still null when building the URL or opening the connection failed.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
