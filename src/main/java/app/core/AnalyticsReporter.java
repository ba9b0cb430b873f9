/*
 * Collects events as JSON objects and sends them in batches on one daemon thread. Every track or
 * send call builds an event and hands it to add, which drops it when disabled, holds it in pending
 * until an identity is set and registration is COMPLETED, and otherwise queues it and dispatches.
 * send snapshots the URL, headers, params and a batch of the queue under the class lock, posts it
 * as a form outside the lock, and only then removes the sent events. All state is static and
 * guarded by the class monitor, and nothing leaves before configure has given a URL.
 */
package app.core;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's analytics client. Events wait in a queue and go out in batches, with the tenant,
 * identity and properties, to the URL, headers and params that doorman configures for the
 * process. Events made before the user's identity and registration are known are held back until
 * sendPending.
 */
public final class AnalyticsReporter {

    public enum RegistrationState { UNKNOWN, COMPLETED }

    /**
     * A single thread means sends never overlap, so the events one send counted stay at the head
     * of the queue until it removes them; as a daemon thread it does not keep the process alive.
     */
    private static final ExecutorService sender = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "analytics");
        thread.setDaemon(true);
        return thread;
    });

    private static String url;
    private static Map<String, String> headers = new HashMap<>();
    private static Map<String, String> params = new HashMap<>();
    private static boolean enabled;
    private static TenantInfo tenant;
    private static UserIdentity identity;
    private static RegistrationState registration;
    private static TrackingProperties properties;
    private static Map<String, String> extraProperties;
    private static List<JSONObject> queue;
    private static List<JSONObject> pending;
    /**
     * Set when tenant or properties change and after a failed post, so send still posts with an
     * empty queue to carry the new context.
     */
    private static boolean contextChanged;

    static {
        reset();
    }

    /**
     * reset replaces the lists instead of clearing them and leaves url, headers and params alone,
     * so configuration survives initialize.
     */
    private static void reset() {
        enabled = true;
        tenant = null;
        identity = null;
        registration = RegistrationState.UNKNOWN;
        properties = null;
        extraProperties = new LinkedHashMap<>();
        queue = new ArrayList<>();
        pending = new ArrayList<>();
        contextChanged = false;
    }

    /** Starts a new session of the reporter for the app: nothing is queued or known yet. */
    public static synchronized void initialize(Context context) {
        reset();
    }

    public static synchronized void configure(String serviceUrl, HashMap<String, String> serviceHeaders,
            HashMap<String, String> serviceParams) {
        url = serviceUrl;
        // Null maps become empty ones so that post can iterate them without checks.
        headers = serviceHeaders == null ? new HashMap<>() : serviceHeaders;
        params = serviceParams == null ? new HashMap<>() : serviceParams;
        // Dispatching here sends whatever was queued before a URL was known.
        dispatch();
    }

    /** Sends what is queued. */
    public static void start() {
        dispatch();
    }

    public static synchronized void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public static void trackView(String view) {
        trackViewWithParams(view, null);
    }

    public static void trackScreen(String screen) {
        trackView(screen);
    }

    public static void trackViewWithParams(String view, JSONObject viewParams) {
        add(event("view", view, viewParams, false));
    }

    public static void trackAction(String view, String action, JSONObject actionParams) {
        trackActionEvent(view, action, actionParams, false);
    }

    public static void trackActionEvent(String view, String action, JSONObject actionParams, boolean important) {
        JSONObject event = event("action", view, actionParams, important);
        put(event, "action", action);
        add(event);
    }

    public static void sendEvent(String name, JSONObject eventParams, TrackedError error, boolean important) {
        JSONObject event = event("event", name, eventParams, important);
        if (error != null) {
            put(event, "error", errorJson(error));
        }
        add(event);
    }

    public static void reportError(TrackedError error) {
        JSONObject event = event("error", "error", null, true);
        put(event, "error", errorJson(error));
        add(event);
    }

    /**
     * Both lists go into one features array, first then second, and each entry's values map
     * becomes a JSON object.
     */
    public static void sendFeatureStatus(List<FeatureStatus.Entry> first, List<FeatureStatus.Entry> second) {
        JSONArray features = new JSONArray();
        List<FeatureStatus.Entry> all = new ArrayList<>(first);
        all.addAll(second);
        for (FeatureStatus.Entry entry : all) {
            JSONObject feature = new JSONObject();
            put(feature, "feature", entry.feature);
            put(feature, "values", new JSONObject(entry.values));
            features.put(feature);
        }
        JSONObject event = event("feature_status", "feature_status", null, false);
        put(event, "features", features);
        add(event);
    }

    /**
     * An extra property with the same name replaces the earlier one; the LinkedHashMap keeps the
     * order in which names were first added.
     */
    public static synchronized void addProperty(TrackingProperties.Entry entry) {
        extraProperties.put(entry.name, entry.value);
        changed();
    }

    public static synchronized void setProperties(TrackingProperties newProperties) {
        properties = newProperties;
        changed();
    }

    public static synchronized void setTenantInfo(TenantInfo tenantInfo) {
        tenant = tenantInfo;
        changed();
    }

    /**
     * Setting identity or registration releases no held-back events; sendPending must be called
     * once both are in place.
     */
    public static synchronized void setIdentity(UserIdentity userIdentity) {
        identity = userIdentity;
    }

    public static synchronized void setRegistrationState(RegistrationState state) {
        registration = state;
    }

    /** Queues the held-back events once identity and registration are known. */
    public static synchronized void sendPending() {
        // These are the same conditions add checks, so from here on new events go straight to the
        // queue.
        if (identity != null && registration == RegistrationState.COMPLETED) {
            queue.addAll(pending);
            pending.clear();
            dispatch();
        }
    }

    /** Has the queue sent on the sender thread, which sends one batch at a time. */
    public static void flush() {
        dispatch();
    }

    /** Without a URL, or when sending fails, the queue is kept. */
    private static void send() {
        String target;
        Map<String, String> sendHeaders;
        Map<String, String> sendParams;
        JSONObject batch;
        int count;
        synchronized (AnalyticsReporter.class) {
            // Nothing goes out without a URL or while disabled; an empty queue is still posted
            // when contextChanged is set, so a new tenant or new properties reach the server with
            // an empty event list.
            if (url == null || !enabled || (queue.isEmpty() && !contextChanged)) {
                return;
            }
            target = url;
            sendHeaders = headers;
            sendParams = params;
            // count fixes how many events this batch holds; events added while the post runs come
            // after them in the queue.
            count = queue.size();
            batch = batch(queue);
            contextChanged = false;
        }
        try {
            post(target, sendHeaders, sendParams, batch);
            synchronized (AnalyticsReporter.class) {
                // Only the sent events are removed: with 3 sent and 2 added meanwhile, the size is
                // 5 and subList(0, 3) leaves the 2 new ones. The min covers a queue that
                // initialize replaced during the post: a new list of size 0 gives min(3, 0) = 0,
                // so nothing is cleared.
                queue.subList(0, Math.min(count, queue.size())).clear();
            }
        } catch (IOException e) {
            synchronized (AnalyticsReporter.class) {
                // The failed batch stays queued, and the flag makes the next send post again even
                // when the batch carried only context.
                contextChanged = true;
            }
            android.util.Log.w("AnalyticsReporter", "Sending failed: " + e);
        }
    }

    /**
     * Only called from synchronized methods, so the flag is written under the class lock.
     */
    private static void changed() {
        contextChanged = true;
        dispatch();
    }

    /**
     * Only schedules the work; send runs later on the sender thread and takes the lock itself, so
     * callers may dispatch while holding the lock.
     */
    private static void dispatch() {
        sender.execute(AnalyticsReporter::send);
    }

    /**
     * While disabled, events are dropped rather than held for later.
     */
    private static synchronized void add(JSONObject event) {
        if (!enabled) {
            return;
        }
        if (identity == null || registration != RegistrationState.COMPLETED) {
            pending.add(event);
        } else {
            queue.add(event);
            dispatch();
        }
    }

    /**
     * time records when the event was built, not when it is sent; important is only stored in the
     * event.
     */
    private static JSONObject event(String type, String name, JSONObject eventParams, boolean important) {
        JSONObject event = new JSONObject();
        put(event, "type", type);
        put(event, "name", name);
        put(event, "params", eventParams);
        put(event, "important", important);
        put(event, "time", System.currentTimeMillis());
        return event;
    }

    private static JSONObject errorJson(TrackedError error) {
        JSONObject json = new JSONObject();
        put(json, "message", error.message);
        put(json, "type", error.type.name());
        return json;
    }

    private static JSONObject batch(List<JSONObject> events) {
        JSONObject batch = new JSONObject();
        if (tenant != null) {
            JSONObject tenantJson = new JSONObject();
            put(tenantJson, "product", tenant.product);
            put(tenantJson, "tenant_id", tenant.tenantId);
            put(tenantJson, "language", tenant.language);
            put(batch, "tenant", tenantJson);
        }
        put(batch, "identity", identity == null ? null : identity.id);
        // The extra properties are copied in first, so the version or values of TrackingProperties
        // override an extra property of the same name.
        JSONObject props = new JSONObject(extraProperties);
        if (properties != null) {
            put(props, "version", properties.version);
            put(props, "values", properties.values);
        }
        put(batch, "properties", props);
        put(batch, "events", new JSONArray(events));
        return batch;
    }

    /**
     * org.json's put throws the checked JSONException, for example for a null key or a non-finite
     * number; it is rethrown unchecked so the builders above need no try blocks.
     */
    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static void post(String target, Map<String, String> sendHeaders, Map<String, String> sendParams,
            JSONObject batch) throws IOException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : sendParams.entrySet()) {
            // The first param uses "?" unless the target already has a query, in which case it
            // uses "&": a target ending in "?x=1" with param a=b gives "?x=1&a=b".
            query.append(query.length() == 0 ? (target.contains("?") ? "&" : "?") : "&")
                    .append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        FormPoster poster = new FormPoster();
        HttpURLConnection connection = poster.openConnection(new URL(target + query));
        for (Map.Entry<String, String> header : sendHeaders.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (java.io.OutputStream out = connection.getOutputStream()) {
            // The body is a single form field, batch, holding the URL-encoded JSON text.
            out.write(("batch=" + URLEncoder.encode(batch.toString(), "UTF-8")).getBytes("UTF-8"));
        }
        try {
            // Any status outside 200 to 299 throws, so send keeps the queue: 204/100 is 2 and
            // passes, while 304/100 is 3 and fails.
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
        } finally {
            // Disconnects even when the status check throws.
            connection.disconnect();
        }
    }
}
