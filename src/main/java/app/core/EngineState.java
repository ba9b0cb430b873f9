package app.core;

/**
 * State of the local antivirus engine: the engine itself, its event sink and the scan statistics.
 */
public final class EngineState {
    private static EngineState instance;

    public final ScanStatistics scanStatistics = new ScanStatistics();
    public final ScanEventSink eventSink;
    public final AvEngine worker;
    public boolean stopped;

    public EngineState(RestClient client) {
        this.eventSink = new ScanEventSink();
        this.worker = new AvEngine();
        synchronized (EngineState.class) {
            instance = this;
        }
    }

    /** The engine state of the running scanner, or a new one. */
    public static synchronized EngineState getInstance() {
        if (instance == null) {
            new EngineState(ServiceLocator.get());
        }
        return instance;
    }
}
