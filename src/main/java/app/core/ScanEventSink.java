/*
 * Logs scan requests while not stopped. RemoteScanner stops it on stop and restarts it at each
 * scan.
 */
package app.core;

/**
 * Logs the outcome of each scan request until it is stopped; the next scan starts it again.
 */
public final class ScanEventSink {
    /**
     * Volatile because stop and onRequest can run on different threads.
     */
    private volatile boolean stopped;

    public void onRequest(ScanRequest request) {
        if (!stopped) {
            Log.log("ScanEvents", request.trigger + ": " + request.verdict + " (" + request.source + ")");
        }
    }

    public void stop() {
        stopped = true;
    }

    /**
     * Package-private; RemoteScanner.scan calls it before each lookup.
     */
    void restart() {
        stopped = false;
    }
}
