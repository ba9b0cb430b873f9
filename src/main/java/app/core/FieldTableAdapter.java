/*
 * Gives the model adapters one Gson TypeAdapter shell that handles JSON null itself and passes
 * every non-null value on to writeValue or readValue. Subclasses receive the Gson instance and the
 * field name reader and writer, and hand them to the model's own read and write methods. Every
 * adapter built with the same reader and writer therefore shares the same name tables.
 */
package app.core;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Base of the adapters that let a model write and read itself through the field name tables.
 * A null value is written as JSON null, and a JSON null reads as null.
 */
public abstract class FieldTableAdapter extends TypeAdapter {

    protected final Gson gson;
    protected final FieldNameReader reader;
    protected final FieldNameWriter writer;

    protected FieldTableAdapter(Gson gson, FieldNameReader reader, FieldNameWriter writer) {
        this.gson = gson;
        this.reader = reader;
        this.writer = writer;
    }

    protected abstract void writeValue(JsonWriter out, Object value) throws IOException;

    protected abstract Object readValue(JsonReader in) throws IOException;

    @Override
    public final void write(JsonWriter out, Object value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            writeValue(out, value);
        }
    }

    @Override
    public final Object read(JsonReader in) throws IOException {
        // Peeking first lets a null token be consumed here, so readValue only ever starts on a
        // non-null token.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        return readValue(in);
    }
}
