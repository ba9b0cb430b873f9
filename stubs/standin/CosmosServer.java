/*
 * Each /token call issues a new numbered token, and any earlier token stops working. Every other
 * path needs a Bearer header with the current token. The settings ETag is "v" plus the version, so
 * it starts as "v1", and a matching If-None-Match gets 304. setDocument raises the version, so the
 * next request gets 200 with the new document.
 */
package standin;

/*
 * Stand-in for the settings (cosmos) server: a token endpoint (/token), push node registration
 * (/node, POST with the PATCH override) and the merged settings (/settings?view=merged) with an
 * ETag. A request with an expired or unknown token gets 401.
 */

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class CosmosServer extends LoopbackServer {
    private volatile String token;
    private volatile String document = "{}";
    private volatile int version = 1;

    public final AtomicInteger tokenRequests = new AtomicInteger();
    /** The If-None-Match header of each settings request, or null. */
    public final List<String> settingsRequests = new CopyOnWriteArrayList<>();
    public final AtomicInteger nodeRequests = new AtomicInteger();

    /** Serves a new settings document under a new ETag. */
    public void setDocument(String json) {
        document = json;
        version++;
    }

    /** Makes the token handed out so far invalid. */
    public void expireToken() {
        token = null;
    }

    private String etag() {
        return "\"v" + version + "\"";
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/token")) {
            body(exchange);
            token = "token-" + tokenRequests.incrementAndGet();
            reply(exchange, 200, "{\"access_token\":\"" + token + "\"}");
            return;
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (token == null || !("Bearer " + token).equals(auth)) {
            reply(exchange, 401, "{\"error\":\"token\"}");
            return;
        }
        if (path.equals("/node") && "PATCH".equals(exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override"))) {
            body(exchange);
            nodeRequests.incrementAndGet();
            reply(exchange, 204, null);
        } else if (path.equals("/settings") && "view=merged".equals(exchange.getRequestURI().getQuery())) {
            String match = exchange.getRequestHeaders().getFirst("If-None-Match");
            settingsRequests.add(match);
            if (etag().equals(match)) {
                reply(exchange, 304, null);
            } else {
                exchange.getResponseHeaders().set("ETag", etag());
                reply(exchange, 200, "{\"data\":" + document + "}");
            }
        } else {
            reply(exchange, 404, null);
        }
    }
}
