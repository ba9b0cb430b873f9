/*
 * Both endpoints go through answer, which lowercases the SHA-1 and records it before the table is
 * read, so lookups that fail are recorded too. The online form becomes JSON, with its skeleton
 * text parsed to a boolean. A skeleton's content is decoded as base64 zip, and its entry names are
 * stored before the verdict is chosen. Answers carry a ttl of 3600, and unknown hashes answer
 * unknown. An S entry without a skeleton answers skeleton, plus the filter when one is set.
 * /rest/authorize never reads the body.
 */
package standin;

/*
 * Stand-in for the cloud and online lookup server. It answers REST lookups (/rest/lookup, JSON)
 * and online scans (/online/scan, form) from its own table keyed by SHA-1, and authorizes REST
 * scanning (/rest/authorize) while restAuthorized is set. Kinds: M malware, P potentially
 * unwanted, C clean, S send a skeleton (a skeleton then shows malware), E subscription expired,
 * A authentication failure (401), X server error (500). The entry names of each skeleton
 * received are recorded.
 */

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class LookupServer extends LoopbackServer {
    private final Map<String, String[]> table = new ConcurrentHashMap<>();

    public volatile boolean restAuthorized = true;
    /** The skeleton filter sent with a skeleton request, or null for the app's default. */
    public volatile String skeletonFilter;
    /** The SHA-1 of every lookup, in order. */
    public final List<String> lookups = new CopyOnWriteArrayList<>();
    /** The entry names of each skeleton received. */
    public final List<List<String>> skeletons = new CopyOnWriteArrayList<>();

    public void define(String sha1, char kind, String name) {
        table.put(sha1.toLowerCase(), new String[] {String.valueOf(kind), name});
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/rest/authorize")) {
            reply(exchange, restAuthorized ? 200 : 403, null);
            return;
        }
        try {
            JSONObject query;
            if (path.equals("/rest/lookup")) {
                query = new JSONObject(body(exchange));
            } else if (path.equals("/online/scan")) {
                query = new JSONObject(decode(body(exchange)));
                query.put("skeleton", Boolean.parseBoolean(query.optString("skeleton")));
            } else {
                reply(exchange, 404, null);
                return;
            }
            answer(exchange, query);
        } catch (JSONException e) {
            reply(exchange, 400, String.valueOf(e));
        }
    }

    private void answer(HttpExchange exchange, JSONObject query) throws IOException, JSONException {
        String sha1 = query.optString("sha1").toLowerCase();
        boolean skeleton = query.optBoolean("skeleton");
        lookups.add(sha1);
        if (skeleton) {
            skeletons.add(entryNames(Base64.getDecoder().decode(query.optString("content"))));
        }
        String[] entry = table.get(sha1);
        String kind = entry == null ? "?" : entry[0];
        JSONObject answer = new JSONObject().put("id", sha1).put("ttl", 3600);
        switch (kind) {
            case "A":
                reply(exchange, 401, null);
                return;
            case "X":
                reply(exchange, 500, null);
                return;
            case "M":
                answer.put("verdict", "malware").put("name", entry[1]);
                break;
            case "P":
                answer.put("verdict", "pua").put("name", entry[1]);
                break;
            case "C":
                answer.put("verdict", "clean");
                break;
            case "E":
                answer.put("verdict", "expired");
                break;
            case "S":
                if (skeleton) {
                    answer.put("verdict", "malware").put("name", entry[1]);
                } else {
                    answer.put("verdict", "skeleton");
                    if (skeletonFilter != null) {
                        answer.put("filter", new JSONObject(skeletonFilter));
                    }
                }
                break;
            default:
                answer.put("verdict", "unknown");
        }
        reply(exchange, 200, answer.toString());
    }

    private static List<String> entryNames(byte[] zip) throws IOException {
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                names.add(entry.getName());
            }
        }
        return names;
    }
}
