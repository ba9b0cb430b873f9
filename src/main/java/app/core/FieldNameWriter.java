/*
 * The reverse of the name reader: emits the JSON member name that a numeric field id stands for.
 */
package app.core;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Writes the member name of a field id.
 */
public interface FieldNameWriter {
    void writeFieldName(JsonWriter writer, int id) throws IOException;
}
