/*
 * Immutable record of one attribute entry; AppSettings keys entries by name, so there the name is
 * its identity.
 */
package app.core;

/**
 * One attribute entry: its name, where it came from, and its value.
 */
public final class AttributeEntry {
    public final String name;
    public final String origin;
    public final String value;

    public AttributeEntry(String name, String origin, String value) {
        this.name = name;
        this.origin = origin;
        this.value = value;
    }
}
