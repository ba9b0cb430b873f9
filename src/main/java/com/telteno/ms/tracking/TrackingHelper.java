/*
 * Creates one DataPipelineTracker per application context on first use and rebuilds it when the
 * context changes. Heartbeat times use elapsed realtime, which keeps counting in deep sleep and is
 * not moved by wall-clock changes.
 */
package com.telteno.ms.tracking;

import android.content.Context;
import android.os.SystemClock;

import com.telteno.ms.engine.MobileSecurityApplication;

/**
 * Gives the app's tracker, made on first use for the running application, and keeps the time
 * of the last heartbeat.
 */
public final class TrackingHelper {

    /** A view that names itself for tracking. */
    public interface ITrackableView {
        String getTrackedViewName();
    }

    private static DataPipelineTracker tracker;
    private static Context trackerContext;
    // elapsed-realtime of the last heartbeat; until the first, the time this class was loaded
    private static long lastHeartbeat = SystemClock.elapsedRealtime();

    /**
     * Synchronized, so two threads calling at once cannot make two trackers.
     */
    public static synchronized ITrackingHelper getInstance() {
        Context context = MobileSecurityApplication.getContext();
        // The context is compared by identity, so a different object from getContext gives a new
        // tracker.
        if (tracker == null || trackerContext != context) {
            trackerContext = context;
            tracker = new DataPipelineTracker(context);
        }
        return tracker;
    }

    /** Milliseconds since the last heartbeat, or since the app started before the first one. */
    public static synchronized long getTimeSinceLastHeartbeat() {
        // E.g. a heartbeat at 10,000 ms of elapsed realtime and a call at 70,000 ms gives 60,000.
        return SystemClock.elapsedRealtime() - lastHeartbeat;
    }

    public static synchronized void onHeartbeatSent() {
        lastHeartbeat = SystemClock.elapsedRealtime();
    }
}
