/*
 * Process-wide, in-memory list of scan requests, in the order they were recorded.
 */
package app.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The scan requests made so far.
 */
public final class ScanHistory {
    private static final ScanHistory INSTANCE = new ScanHistory();

    private final List<ScanRequest> requests = new ArrayList<>();

    /**
     * The context is not used; every caller gets the same instance.
     */
    public static ScanHistory getInstance(Context context) {
        return INSTANCE;
    }

    public synchronized void record(ScanRequest request) {
        requests.add(request);
    }

    /**
     * Returns a copy, so callers can iterate it while other threads keep recording.
     */
    public synchronized List<ScanRequest> getRequests() {
        return new ArrayList<>(requests);
    }
}
