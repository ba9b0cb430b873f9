/*
 * Only dis2 is allowed, and its analytics block holds the ttl, the URL, a Bearer header with a
 * fresh UUID token and the client id as a param. Every other service name goes into denies_apis,
 * and a missing services object gives both lists empty. Bad credentials are recorded but get no
 * token, and malformed JSON gets 400.
 */
package standin;

/*
 * Stand-in for the doorman token server. A token request whose client_id and client_secret are
 * not the pair it was given (the app's R.array.doorman_tokens_creds) gets 401. Otherwise the
 * snake_case services document lists in allowed_apis the services the request names that it
 * knows (dis2, with the analytics service) and in denies_apis the others. The analytics headers
 * carry a token it issues per request; the analytics URL and the ttl (seconds) are its settings.
 * Each request body and each issued token is recorded.
 */

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DoormanServer extends LoopbackServer {
    private final String clientId;
    private final String clientSecret;

    /** Setting: where the answers point analytics. */
    public volatile String analyticsUrl;
    /** Setting: the lifetime, in seconds, the answers give the analytics service. */
    public volatile int ttl = 3600;

    /** The body of each token request. */
    public final List<JSONObject> requests = new CopyOnWriteArrayList<>();
    /** The token issued to each accepted request. */
    public final List<String> tokens = new CopyOnWriteArrayList<>();

    public DoormanServer(String clientId, String clientSecret, String analyticsUrl) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.analyticsUrl = analyticsUrl;
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        try {
            JSONObject request = new JSONObject(body(exchange));
            requests.add(request);
            if (!clientId.equals(request.optString("client_id"))
                    || !clientSecret.equals(request.optString("client_secret"))) {
                reply(exchange, 401, null);
                return;
            }
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            JSONObject allowed = new JSONObject();
            JSONArray denied = new JSONArray();
            JSONObject services = request.optJSONObject("services");
            for (Iterator<String> names = services == null ? new JSONObject().keys() : services.keys(); names.hasNext(); ) {
                String name = names.next();
                if (name.equals("dis2")) {
                    JSONObject analytics = new JSONObject()
                            .put("ttl", ttl)
                            .put("service_url", analyticsUrl)
                            .put("headers", new JSONObject().put("Authorization", "Bearer " + token))
                            .put("params", new JSONObject().put("client", clientId));
                    allowed.put(name, new JSONObject().put("analytics", analytics));
                } else {
                    denied.put(name);
                }
            }
            reply(exchange, 200, new JSONObject().put("allowed_apis", allowed).put("denies_apis", denied).toString());
        } catch (JSONException e) {
            reply(exchange, 400, String.valueOf(e));
        }
    }
}
