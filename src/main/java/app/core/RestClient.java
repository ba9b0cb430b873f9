/*
 * Makes the HTTP calls to the cloud service: a GET for authorization, which signals failure by
 * throwing, and a JSON POST for lookups, which returns status and body together. Connections come
 * from FormPoster and are always disconnected in a finally block. The base URL is read from the
 * system property on every call, so changing it takes effect on the next request.
 */
package app.core;

import com.telteno.ufo.doorman.UltralightAuthenticationException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Client of the cloud lookup service, whose base URL is the system property {@code cloud.url}.
 */
public final class RestClient {
    /**
     * Must be set before the first call, or every request fails with an IOException.
     */
    static final String URL_PROPERTY = "cloud.url";

    private final FormPoster poster = new FormPoster();

    /**
     * A missing property becomes an IOException, so callers handle it like a network failure.
     */
    private static String baseUrl() throws IOException {
        String url = System.getProperty(URL_PROPERTY);
        if (url == null) {
            throw new IOException("No cloud service configured");
        }
        return url;
    }

    /** Passes when the service allows the action, else throws. */
    public void authorize(String action, String service) throws UltralightAuthenticationException {
        try {
            // Both query values are URL-encoded, so spaces or an ampersand in an action cannot
            // break the query string.
            URL url = new URL(baseUrl() + "/rest/authorize?action=" + URLEncoder.encode(action, "UTF-8")
                    + "&service=" + URLEncoder.encode(service, "UTF-8"));
            HttpURLConnection connection = poster.openConnection(url);
            try {
                // Any status other than 200, including redirects and other 2xx codes, counts as
                // refused.
                if (connection.getResponseCode() != 200) {
                    throw new UltralightAuthenticationException("Not authorized: " + action);
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            // Network errors are also reported as authentication failures, carrying the exception
            // text.
            throw new UltralightAuthenticationException(e.toString());
        }
    }

    /** Posts a lookup; the reply carries the HTTP status and the body. */
    RemoteScanner.Reply lookup(JSONObject query) throws IOException {
        HttpURLConnection connection = poster.openConnection(new URL(baseUrl() + "/rest/lookup"));
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(query.toString().getBytes(StandardCharsets.UTF_8));
            }
            // For example, a 404 reply reads its body from the error stream and is still returned,
            // so RemoteScanner can map the code.
            int code = connection.getResponseCode();
            return new RemoteScanner.Reply(code, StreamUtils.readString(
                    code < 400 ? connection.getInputStream() : connection.getErrorStream()));
        } finally {
            connection.disconnect();
        }
    }
}
