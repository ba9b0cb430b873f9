/*
 * Turns one scan target into a cloud verdict. scan builds a JSON query from the target's hashes
 * and size, adding the file content for an extracted skeleton. await runs the subclass's lookup on
 * a worker thread and waits through the RetryPolicy barrier, and apply maps the answer onto the
 * Infection and the ScanRequest and caches it through OnlineTarget. The static status is shared by
 * all instances and is reset at the start of every scan.
 */
package app.core;

import app.core.AppContextHolder.ScanResult;
import app.core.AppContextHolder.Verdict;
import app.core.CloudScanner.CloudStatus;
import app.core.ScanRequest.DetectionSource;
import app.core.ScanRequest.ScanVerdict;

import com.telteno.ufo.Infection;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the scanners that ask a server about a file. The request runs on its own thread, and
 * the scanner waits for the reply through the job's RetryPolicy.
 */
public abstract class RemoteScanner {
    /** Time an idle scan may spend on lookups. */
    static final long IDLE_BUDGET_MS = 60 * 1000;

    /** A server's answer, or the network failure that prevented one. */
    static final class Reply {
        /**
         * HTTP status; 0 when failure is set.
         */
        final int code;
        final String body;
        /**
         * Non-null only for the network-failure constructor, which is how scan tells "no network"
         * from a server error.
         */
        final IOException failure;

        Reply(int code, String body) {
            this.code = code;
            this.body = body;
            this.failure = null;
        }

        Reply(IOException failure) {
            this.code = 0;
            this.body = null;
            this.failure = failure;
        }
    }

    protected final RestClient client;
    /**
     * Set in scan's finally block, so it also covers scans that end early or in an error.
     */
    public long lastDurationMs;
    public final ScanEventSink eventSink = new ScanEventSink();
    /** The status of the last lookup, by either scanner. */
    public static volatile CloudStatus status = CloudStatus.OK;
    /**
     * Volatile because stop runs on another thread while await polls this flag.
     */
    public volatile boolean cancelled;
    /**
     * Set only by a "skeleton" answer for a whole APK, and kept until the next such answer.
     */
    private String skeletonFilter;

    protected RemoteScanner(RestClient client) {
        this.client = client;
    }

    /**
     * Runs on the worker thread started by await; an IOException becomes a failure Reply, not an
     * exception.
     */
    protected abstract Reply lookup(JSONObject query) throws IOException;

    protected abstract DetectionSource source();

    /** The skeleton filter the server asked for, or null for the default one. */
    String skeletonFilter() {
        return skeletonFilter;
    }

    /**
     * Only sets a flag; a lookup already in flight keeps running, and its result is dropped when
     * scan sees the flag.
     */
    public void stop() {
        cancelled = true;
        eventSink.stop();
    }

    public ScanResult scan(ScanTarget target, Infection infection, RetryPolicy retry, boolean a4,
            ScanRequest request, long idleMs) {
        // Resets the shared state first, so a previous stop or error does not leak into this scan.
        cancelled = false;
        status = CloudStatus.OK;
        eventSink.restart();
        long start = System.currentTimeMillis();
        try {
            // For example, idleMs of 60000 or more returns at once without any network call.
            if (idleMs >= IDLE_BUDGET_MS) {
                return ScanResult.IDLE_SCAN_SIZE_LIMIT_EXCEEDED;
            }
            // For an extracted target the query describes the original file, so the cached verdict
            // is filed under the original SHA-1.
            boolean skeleton = target instanceof ExtractedTarget;
            ExtractedTarget extracted = skeleton ? (ExtractedTarget) target : null;
            String sha1 = skeleton ? extracted.originalSha1 : target.getSha1();
            JSONObject query = new JSONObject()
                    .put("sha1", sha1)
                    .put("sha256", skeleton ? extracted.originalSha256 : target.getSha256())
                    .put("size", skeleton ? extracted.originalSize : target.getSize())
                    .put("skeleton", skeleton);
            if (skeleton) {
                // Only skeleton queries carry the file bytes, Base64 without line breaks, and the
                // whole file is read into memory.
                query.put("content", Base64.encodeToString(
                        Files.readAllBytes(new File(target.getPath()).toPath()), Base64.NO_WRAP));
            }
            Reply reply = await(query, retry);
            // Checked before the reply, so a cancelled scan reports CANCELLED even if an answer
            // arrived.
            if (cancelled) {
                return ScanResult.CANCELLED;
            }
            // null means the wait ended with no answer.
            if (reply == null) {
                status = CloudStatus.SERVER_ERROR;
                return ScanResult.ERROR;
            }
            if (reply.failure != null) {
                status = CloudStatus.NETWORK_ERROR;
                return ScanResult.ERROR_NO_NETWORK;
            }
            // Authentication failures leave status at OK.
            if (reply.code == 401 || reply.code == 403) {
                return ScanResult.AUTHENTICATION_ERROR;
            }
            if (reply.code != 200) {
                status = CloudStatus.SERVER_ERROR;
                return ScanResult.ERROR;
            }
            // The caching key is the SHA-1 sent in the query, so it is the original's for skeleton
            // scans.
            return apply(new JSONObject(reply.body), sha1, target, infection, request);
        } catch (IOException | JSONException e) {
            status = CloudStatus.SERVER_ERROR;
            return ScanResult.ERROR;
        } finally {
            lastDurationMs = System.currentTimeMillis() - start;
        }
    }

    private Reply await(JSONObject query, RetryPolicy retry) {
        // A barrier broken by an earlier timeout is reset so this scan can use it again.
        if (retry.barrier.isBroken()) {
            retry.barrier.reset();
        }
        // A one-slot array lets the worker lambda hand back its reply; both sides lock on it.
        final Reply[] box = new Reply[1];
        Thread worker = new Thread(() -> {
            Reply reply;
            try {
                reply = lookup(query);
            } catch (IOException e) {
                reply = new Reply(e);
            }
            synchronized (box) {
                box[0] = reply;
            }
            try {
                // Wakes the waiting scanner through the shared barrier, giving up after one second
                // if no one is waiting.
                retry.barrier.await(1, TimeUnit.SECONDS);
            } catch (Exception e) {
                // the scanner stopped waiting
            }
        }, "lookup");
        worker.setDaemon(true);
        worker.start();
        // Loops while waitForBarrier returns true, checking the slot after each wake-up.
        while (true) {
            synchronized (box) {
                if (box[0] != null) {
                    return box[0];
                }
            }
            // On cancel, or when the retry policy stops waiting, whatever is in the slot is
            // returned, possibly null.
            if (cancelled || !retry.waitForBarrier()) {
                synchronized (box) {
                    return box[0];
                }
            }
        }
    }

    private ScanResult apply(JSONObject answer, String sha1, ScanTarget target, Infection infection,
            ScanRequest request) {
        // A missing verdict counts as "unknown", and a missing ttl as 3600.
        String verdict = answer.optString("verdict", "unknown");
        String name = answer.optString("name", null);
        int ttl = answer.optInt("ttl", 3600);
        // A missing id keeps the request's previous cloudId.
        request.cloudId = answer.optString("id", request.cloudId);
        switch (verdict) {
            case "malware":
            case "pua":
                boolean pua = verdict.equals("pua");
                infection.detection = name;
                // Infection type 2 marks a PUA and 1 marks malware.
                infection.type = pua ? 2 : 1;
                request.verdict = pua ? ScanVerdict.PUA : ScanVerdict.MALWARE;
                request.source = source();
                OnlineTarget.remember(app.core.ScanResult.forVerdict(sha1, ttl, pua ? Verdict.INFECTED_PUA : Verdict.INFECTED, name));
                return pua ? ScanResult.INFECTED_PUA : ScanResult.INFECTED;
            case "clean":
                request.verdict = ScanVerdict.CLEAN;
                request.source = source();
                OnlineTarget.remember(app.core.ScanResult.forVerdict(sha1, ttl, Verdict.CLEAN, name));
                return ScanResult.CLEAN;
            case "skeleton":
                // Only a whole APK may switch to a skeleton scan; an extracted target that gets
                // "skeleton" again ends as UNKNOWN, so the exchange cannot repeat.
                if (target instanceof ApkTarget && !(target instanceof ExtractedTarget)) {
                    skeletonFilter = answer.has("filter") ? answer.optJSONObject("filter").toString() : null;
                    return ScanResult.USE_SKELETON;
                }
                return ScanResult.UNKNOWN;
            // Expired and skeleton answers are not cached, unlike every other verdict.
            case "expired":
                return ScanResult.EXPIRED;
            default:
                OnlineTarget.remember(app.core.ScanResult.forVerdict(sha1, ttl, Verdict.UNKNOWN, name));
                return ScanResult.UNKNOWN;
        }
    }
}
