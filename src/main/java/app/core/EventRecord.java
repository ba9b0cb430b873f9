package app.core;

/**
 * One recorded event: its name, where it came from, and its value.
 */
public final class EventRecord {
    public final String name;
    public final String origin;
    public final String value;

    public EventRecord(String name, String origin, String value) {
        this.name = name;
        this.origin = origin;
        this.value = value;
    }
}
