package app.core;

/**
 * A key stored under its numeric code.
 */
public interface CodedKey {
    int getCode();
}
