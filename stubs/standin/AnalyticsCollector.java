/*
 * Every request is recorded and answered 204 with no body, whatever its method or path; the body
 * is decoded as form pairs.
 */
package standin;

/*
 * Stand-in for the analytics collection server: it accepts every batch posted to it and records
 * the path, headers, query params and form fields of each.
 */

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AnalyticsCollector extends LoopbackServer {

    /** One received batch. */
    public static final class Batch {
        public final String path;
        public final Map<String, List<String>> headers;
        public final Map<String, String> params;
        public final Map<String, String> form;

        Batch(String path, Map<String, List<String>> headers, Map<String, String> params,
                Map<String, String> form) {
            this.path = path;
            this.headers = headers;
            this.params = params;
            this.form = form;
        }
    }

    public final List<Batch> batches = new CopyOnWriteArrayList<>();

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        batches.add(new Batch(exchange.getRequestURI().getPath(), exchange.getRequestHeaders(),
                decode(exchange.getRequestURI().getRawQuery()), decode(body(exchange))));
        reply(exchange, 204, null);
    }
}
