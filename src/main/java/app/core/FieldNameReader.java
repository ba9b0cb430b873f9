/*
 * Maps the next JSON member name to a numeric field id, so readers can switch on ids rather than
 * strings.
 */
package app.core;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

/**
 * Reads the next member name and gives the field id it stands for, or -1.
 */
public interface FieldNameReader {
    int readFieldId(JsonReader reader) throws IOException;
}
