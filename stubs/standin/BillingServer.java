/*
 * A request body must be JSON with a method field, or the answer is 400. The body is recorded
 * before method is read, so bad requests are kept too. Unpaid purchases get 402 and unknown
 * methods get 404.
 */
package standin;

/*
 * Stand-in for the product billing server. "product" answers the product list a test sets
 * (empty by default); "purchase" is refused unless a test marked that product paid. Every
 * request is recorded.
 */

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class BillingServer extends LoopbackServer {
    private volatile String productAnswer = "{\"product_list\":{}}";
    private final Set<String> paid = ConcurrentHashMap.newKeySet();

    public final List<JSONObject> requests = new CopyOnWriteArrayList<>();

    /** Test call: the answer to "product", as raw text. */
    public void setProductAnswer(String answer) {
        productAnswer = answer;
    }

    /** Test call: purchases of this product are accepted. */
    public void markPaid(String productId) {
        paid.add(productId);
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        try {
            JSONObject request = new JSONObject(body(exchange));
            requests.add(request);
            switch (request.getString("method")) {
                case "product":
                    reply(exchange, 200, productAnswer);
                    return;
                case "purchase":
                    boolean accepted = paid.contains(request.getJSONObject("data").getString("product_id"));
                    reply(exchange, accepted ? 200 : 402, accepted ? "{\"status\":\"ok\"}" : "{\"status\":\"unpaid\"}");
                    return;
                default:
                    reply(exchange, 404, null);
            }
        } catch (JSONException e) {
            reply(exchange, 400, String.valueOf(e));
        }
    }
}
