/*
 * Remote scanner that sends lookup queries to the online service. The JSON query's top-level
 * members become form fields of a POST to the configured URL with /online/scan appended. The reply
 * body is collected in a new ScanSession buffer.
 */
package app.core;

import app.core.ScanRequest.DetectionSource;

import java.io.IOException;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the online scan service, whose URL is the system property {@code online.url}, about a
 * file with a form post.
 */
public final class OnlineScanner extends RemoteScanner {
    static final String URL_PROPERTY = "online.url";

    public final OnlineConnection connection = new OnlineConnection();
    ScanSession session;

    public OnlineScanner(RestClient client) {
        super(client);
    }

    @Override
    protected Reply lookup(JSONObject query) throws IOException {
        String url = System.getProperty(URL_PROPERTY);
        // If the property is not set, every lookup fails with an IOException before any connection
        // is made.
        if (url == null) {
            throw new IOException("No online scan service configured");
        }
        Map<String, String> form = new LinkedHashMap<>();
        for (Iterator<String> keys = query.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // String.valueOf gives the JSON text of a nested object or array, and a JSON null
            // member becomes the text "null".
            form.put(key, String.valueOf(query.opt(key)));
        }
        // A new session per lookup means session.buffer holds only this reply.
        session = new ScanSession();
        return connection.post(new URL(url + "/online/scan"), form, session.buffer);
    }

    @Override
    protected DetectionSource source() {
        return DetectionSource.ONLINE;
    }

    /** The skeleton filter the service asked for, or null for the default one. */
    public String buildSkeleton(Settings settings) {
        return skeletonFilter();
    }
}
