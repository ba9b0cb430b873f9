/*
 * Wraps a file that already has a verdict from the lookup service. A static map keeps those
 * verdicts by lowercase hash for later scans. The constructor decides from the cached verdict
 * whether the scan can end locally or has to ask the service again.
 */
package app.core;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A file whose verdict the lookup service gave before. A fresh clean verdict lets the scan end
 * locally; anything else is looked up again.
 */
public final class OnlineTarget extends ScanTarget {
    private static final ConcurrentHashMap<String, ScanResult> verdicts = new ConcurrentHashMap<>();

    public final String cloudId;
    public final boolean precognizedClean;
    public final boolean cloudLookupNeeded;

    OnlineTarget(File file, ScanResult cached) {
        super(file);
        cloudId = cached.hash;
        precognizedClean = cached.level == 0;
        // A clean verdict (level 0) that has not expired needs no lookup. A clean verdict past
        // expiresAt, or any nonzero level, needs one.
        cloudLookupNeeded = !precognizedClean || cached.expiresAt < System.currentTimeMillis();
    }

    @Override
    public TargetType getType() {
        return TargetType.ONLINE_PRECOGNIZED;
    }

    /** Keeps a verdict of the lookup service, by hash. */
    static void remember(ScanResult verdict) {
        if (!verdict.hash.isEmpty()) {
            // Hashes are stored lowercase, but cached looks them up exactly as given, so callers
            // must pass a lowercase SHA-1. An empty hash is never stored.
            verdicts.put(verdict.hash.toLowerCase(), verdict);
        }
    }

    static ScanResult cached(String sha1) {
        return sha1 == null ? null : verdicts.get(sha1);
    }
}
