package standin;

/*
 * Stand-in for the doorman token server. It answers every token request with the snake_case
 * services document, whose analytics service_url is the one given, and records each request
 * body.
 */

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class DoormanServer extends LoopbackServer {
    private final String analyticsUrl;

    /** The body of each token request. */
    public final List<JSONObject> requests = new CopyOnWriteArrayList<>();

    public DoormanServer(String analyticsUrl) {
        this.analyticsUrl = analyticsUrl;
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        try {
            requests.add(new JSONObject(body(exchange)));
            JSONObject analytics = new JSONObject()
                    .put("ttl", 3600)
                    .put("service_url", analyticsUrl)
                    .put("headers", new JSONObject().put("X-Api-Key", "stand-in-key"))
                    .put("params", new JSONObject().put("client", "ms"));
            JSONObject document = new JSONObject()
                    .put("allowed_apis", new JSONObject().put("dis2", new JSONObject().put("analytics", analytics)))
                    .put("denies_apis", new org.json.JSONArray())
                    .put("license", new JSONObject().put("state", "valid").put("expires", "2099-01-01"));
            reply(exchange, 200, document.toString());
        } catch (JSONException e) {
            reply(exchange, 400, String.valueOf(e));
        }
    }
}
