/*
 * Sends HTTP POST requests with a URL-encoded UTF-8 form body, using the socket factory from
 * CustomSslSocketFactory for https URLs. The constructor fetches that factory once. openConnection
 * sets up each new connection with the factory, timeouts and content type. post writes the form
 * pairs and connects. The most recent connection from post is kept in a field so disconnect can
 * close it. post and disconnect are synchronized on the instance, so a disconnect waits for a post
 * in progress to finish.
 */
package app.core;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * Posts form data over HTTP(S) and keeps the last connection so it can be disconnected.
 */
public final class FormPoster {

    /**
     * Last connection returned by post; each call replaces it, and disconnect acts only on this
     * one.
     */
    private HttpURLConnection connection;
    private final SSLSocketFactory socketFactory;

    public FormPoster() {
        CustomSslSocketFactory sslFactory = null;
        try {
            sslFactory = CustomSslSocketFactory.getInstance();
        } catch (Exception e) {
            // leave the socket factory unset
        }
        // Null when getInstance throws; the constructor itself never fails because of it.
        this.socketFactory = sslFactory;
    }

    public final synchronized HttpURLConnection post(URL url) throws IOException {
        return post(url, null);
    }
    public final synchronized HttpURLConnection post(URL url, Map<String, String> formData) throws IOException {
        HttpURLConnection connection = openConnection(url);

        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setDoInput(true);

        // A null or empty map writes no body, but the request is still a POST with output enabled.
        if (formData != null && formData.size() > 0) {
            OutputStreamWriter osw = null;

            try {
                osw = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");

                String sep = "";
                for (Map.Entry<String, String> entry : formData.entrySet()) {
                    // Pairs are URL-encoded and joined with "&" in the map's iteration order.
                    // Example: {a=1, b=x&y} becomes "a=1&b=x%26y".
                    String line = String.format("%s%s=%s", sep, URLEncoder.encode(entry.getKey(), "UTF-8"),
                            URLEncoder.encode(entry.getValue(), "UTF-8"));
                    osw.write(line);
                    sep = "&";
                }
                osw.flush();
            } finally {
                if (osw != null) {
                    try {
                        osw.close();
                    } catch (IOException e) {
                        // A failure while closing the writer is ignored, so the request still goes
                        // on to connect.
                        e.getMessage();
                    }
                }
            }
        }

        // Stored before connect(), so disconnect() reaches this connection even if connect()
        // throws.
        this.connection = connection;

        connection.connect();

        return connection;
    }

    public final HttpURLConnection openConnection(URL url) throws IOException {
        try {
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            String protocol = url.getProtocol().toLowerCase();

            if (protocol.equals("https")) {
                // use the custom socket factory for TLS connections
                HttpsURLConnection ssl = (HttpsURLConnection) connection;
                ssl.setSSLSocketFactory(socketFactory);
            }

            // Read timeout 4*60*1000 = 240000 ms (4 minutes); connect timeout 3*60*1000 = 180000
            // ms (3 minutes).
            connection.setReadTimeout(4*60*1000);
            connection.setConnectTimeout(3*60*1000);

            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            return connection;
        } catch (Exception e) {
            // Every failure is rethrown as IOException with the cause kept, including the
            // ClassCastException from a URL whose connection is not HTTP.
            throw new IOException("Exception happened during FSSslSocketFactory initialization", e);
        }
    }

    public final synchronized void disconnect() {
        if (connection != null) {
            connection.disconnect();
        }
    }
}
