package app.core;

import java.util.List;

/**
 * A batch of events of one app.
 */
public final class EventBatch {
    public final String appId;
    public final List<EventRecord> events;

    public EventBatch(String appId, List<EventRecord> events) {
        this.appId = appId;
        this.events = events;
    }
}
