/*
 * Opens HTTP connections for the settings client with a 30-second connect timeout and a 30-second
 * read timeout. url.openConnection does not connect, so the caller can still set the method,
 * headers and body before the request goes out.
 */
package app.core;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens the connections of the settings client.
 */
public final class HttpFactory {
    private static final int TIMEOUT_MS = 30 * 1000;

    /** A connection to the URL for the account, with the client's timeouts. */
    public HttpURLConnection openConnection(URL url, String accountId) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        return connection;
    }
}
