/*
 * Sends authenticated requests to a settings API under baseUrl: a POST with a PATCH override to
 * its node path, and a GET of merged settings that uses a cached ETag. syncNode and syncSettings
 * each make sure an access token exists first. Each then loops over patchNode or fetchSettings,
 * refreshing the token once on a 401 and retrying while RetryPolicy allows, until it gets a
 * success code. syncStore keeps the last accepted node key, the ETag and the client UUID across
 * instances. The constructor clears the first two when the UUID changes.
 */
package app.core;

import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

/**
 * HTTP client for the settings API.
 *
 */
public final class SettingsSyncClient {
    private final String baseUrl;
    private final AuthSession authProvider;
    private final HttpFactory connectionFactory;
    private final String accountId;
    private final ClientConfig config;
    private final KeyValueStore<SyncKey> syncStore;
    /**
     * getCode returns the ordinal, so reordering or inserting constants changes the code behind
     * each stored key.
     */
    enum SyncKey implements CodedKey {
        PNS_ID,
        ETAG,
        CLIENT_UUID;

        @Override
        public final int getCode() {
            return this.ordinal();
        }
    }

    public SettingsSyncClient(String baseUrl, AuthSession authProvider,
            KeyValueStore<SyncKey> syncStore,
            HttpFactory connectionFactory, String accountId, ClientConfig config) {
        this.baseUrl = baseUrl;
        this.authProvider = authProvider;
        this.connectionFactory = connectionFactory;
        this.accountId = accountId;
        this.config = config;
        this.syncStore = syncStore;

        // Check if client identifier has changed
        String storedUuid = syncStore.getString(SyncKey.CLIENT_UUID);
        String currentUuid = authProvider.getClientUuid();
        // With no stored UUID, nothing is cleared. With stored A and current B, both the ETag and
        // the node key are dropped, so the next syncs send the key again and fetch full settings.
        if (!TextUtils.isEmpty(storedUuid) && !storedUuid.equals(currentUuid)) {
            // Invalidate cached ETag and PNS ID
            syncStore.putValue(SyncKey.ETAG, null, String.class);
            syncStore.putValue(SyncKey.PNS_ID, null, String.class);
        }
        // Written on every construction, so the check above compares against the UUID saved by the
        // previous construction.
        syncStore.putString(SyncKey.CLIENT_UUID, currentUuid);
    }

    /**
     * Sync PNS device token with the backend.
     * Uses PATCH /node endpoint to update the connected node.
     *
     * @param nodeKey The PNS node identifier
     * @return HTTP response code
     */
    public final int syncNode(String nodeKey) {
        // Returns 304 without any request when nodeKey equals the key cached after a 204; a null
        // nodeKey throws here.
        if (nodeKey.equals(syncStore.getString(SyncKey.PNS_ID))) {
            return 304;
        }

        int responseCode;
        // With no token, the refresh status decides whether any request is made; a refresh status
        // other than 200 is returned as is.
        if (TextUtils.isEmpty(authProvider.getAccessToken())) {
            responseCode = authProvider.refreshAccessToken();
        } else {
            responseCode = 200;
        }

        if (200 == responseCode) {
            RetryPolicy retryLoop = new RetryPolicy();
            // The loop ends on a 204, on a failed refresh after a 401, or when waitForBarrier
            // returns false, and the last status is returned. The only IOException patchNode can
            // throw is the MalformedURLException from building the URL, which returns 400 at once.
            do {
                try {
                    responseCode = patchNode(nodeKey);
                    // A 401 gets one refresh and one repeat in the same pass; if the repeat is
                    // also a 401, the loop goes on while the policy allows.
                    if (401 == responseCode) {
                        if (200 != authProvider.refreshAccessToken()) {
                            break;
                        }
                        responseCode = patchNode(nodeKey);
                    }
                } catch (IOException e) {
                    return 400;
                }
            } while (responseCode != 204 && retryLoop.waitForBarrier());
        }
        return responseCode;
    }

    /**
     * Sync device settings from the backend.
     * Uses GET /settings endpoint with ETag caching.
     *
     * @param handler Callback for handling settings response
     * @param forceRefresh If true, skip ETag check and get fresh settings
     * @return HTTP response code
     */
    public final int syncSettings(SettingsCallback handler, boolean forceRefresh) {
        int responseCode;
        if (TextUtils.isEmpty(authProvider.getAccessToken())) {
            responseCode = authProvider.refreshAccessToken();
        } else {
            responseCode = 200;
        }

        if (200 == responseCode) {
            RetryPolicy retryLoop = new RetryPolicy();
            do {
                try {
                    responseCode = fetchSettings(handler, forceRefresh);
                    if (401 == responseCode) {
                        if (200 != authProvider.refreshAccessToken()) {
                            break;
                        }
                        responseCode = fetchSettings(handler, forceRefresh);
                    }
                } catch (IOException e) {
                    return 400;
                }
            } while (responseCode != 200 && responseCode != 304 && retryLoop.waitForBarrier());
        }
        return responseCode;
    }

    private int patchNode(String nodeKey) throws MalformedURLException {
        URL url = new URL(Uri.parse(baseUrl).buildUpon().appendPath("node").build().toString());
        String jsonBody =
                String.format("", nodeKey);

        HttpURLConnection urlConnection = null;
        OutputStreamWriter outStreamWriter = null;
        int responseStatus = 400;
        try {
            urlConnection = connectionFactory.openConnection(url, accountId);
            urlConnection.setRequestProperty("Authorization", "Bearer " + authProvider.getAccessToken());
            urlConnection.setDoOutput(true);
            // A chunk length of 0 selects the default chunk size, so the body length need not be
            // known in advance.
            urlConnection.setChunkedStreamingMode(0);
            urlConnection.setRequestProperty("Content-Type", "application/json");

            // PATCH is sent as POST with a method-override header.
            urlConnection.setRequestProperty("X-HTTP-Method-Override", "PATCH");
            urlConnection.setRequestMethod("POST");

            outStreamWriter = new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8");
            outStreamWriter.write(jsonBody);
            outStreamWriter.flush();

            // Reading the status sends the request and waits for the server's reply.
            responseStatus = urlConnection.getResponseCode();

            // Cache the nodeKey only for successful responses
            if (responseStatus == 204) {
                syncStore.putString(SyncKey.PNS_ID, nodeKey);
            }
        } catch (Exception e) {
            // Fall back to 400 unless the server's status code can be read
            responseStatus = 400;
            try {
                // urlConnection is still null if openConnection failed; the exception that follows
                // is swallowed, and the status stays 400.
                responseStatus = urlConnection.getResponseCode();
            } catch (Exception e1) {
            }
        } finally {
            if (urlConnection != null) {
                // The connection is closed before the writer; any error from closing the writer is
                // ignored.
                urlConnection.disconnect();
            }
            if (outStreamWriter != null) {
                try {
                    outStreamWriter.close();
                } catch (IOException e) {
                    // Ignore
                }
            }
        }
        return responseStatus;
    }

    private int fetchSettings(SettingsCallback handler, boolean forceRefresh)
            throws MalformedURLException {
        // Build URL with merged view
        Uri.Builder uriBuilder = Uri.parse(baseUrl).buildUpon()
                .appendPath("settings")
                .appendQueryParameter("view", "merged");
        URL url = new URL(uriBuilder.build().toString());

        HttpURLConnection urlConnection = null;
        int responseStatus = 400;

        try {
            urlConnection = connectionFactory.openConnection(url, accountId);
            urlConnection.setRequestProperty("Authorization", "Bearer " + authProvider.getAccessToken());

            String cachedETag = syncStore.getString(SyncKey.ETAG);
            // With forceRefresh, If-None-Match is left out, so the server has no cached tag to
            // match and should send a full 200 body.
            if (!forceRefresh && !TextUtils.isEmpty(cachedETag)) {
                urlConnection.setRequestProperty("If-None-Match", cachedETag);
            }

            responseStatus = urlConnection.getResponseCode();

            if (responseStatus == 200) {
                String settingsJson = StreamUtils.readString(
                        urlConnection.getInputStream());
                // The handler gets only the data object, serialized again. A missing data key
                // throws before the ETag is saved, and the catch then returns the status read
                // again from the connection.
                JSONObject settings = new JSONObject(settingsJson);
                JSONObject data = settings.getJSONObject("data");
                handler.onSettingsReceived(data.toString());

                // The ETag is saved only after the handler returns, so an exception from the
                // handler keeps the old tag. A response without an ETag header passes null to
                // putString.
                String etag = urlConnection.getHeaderField("ETag");
                syncStore.putString(SyncKey.ETAG, etag);
            } else if (responseStatus >= 400) {
                InputStream errorStream = urlConnection.getErrorStream();
                // The error body is read and thrown away, so the caller sees only the status code.
                StreamUtils.readString(errorStream);
            }
        } catch (Exception e) {
            // Fall back to 400 unless the server's status code can be read
            responseStatus = 400;
            try {
                responseStatus = urlConnection.getResponseCode();
            } catch (Exception e1) {
            }
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return responseStatus;
    }
}
