package app.core;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Type adapter that reads and writes
 * {@link LearnMoreConfig.ConfigEntry.ConfigEntryOption} values.
 */

public final class LearnMoreLinkAdapter extends TypeAdapter {
    /**
     * The gson instance and the name tables used for reading and writing
     */
    private Gson gson;
    private FieldNameReader reader;
    private FieldNameWriter writer;

    /**
     * Constructor for LearnMoreLinkAdapter
     * @param gson
     * @param reader
     * @param writer
     */
    public LearnMoreLinkAdapter(Gson gson, FieldNameReader reader, FieldNameWriter writer) {
        this.gson = gson;
        this.reader = reader;
        this.writer = writer;
    }

    /**
     * Writes an entry as JSON, or a null value
     * @param out
     * @param value
     * @throws IOException
     */
    @Override
    public final void write(JsonWriter out, Object value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            // Any non-null value must be a ConfigEntryOption; anything else throws
            // ClassCastException.
            LearnMoreConfig.ConfigEntry.ConfigEntryOption prop = (LearnMoreConfig.ConfigEntry.ConfigEntryOption) value;
            // Writing uses the write table and reading uses the read table. The two number fields
            // differently, so they are not interchangeable.
            prop.writeTo(out, writer);
        }
    }

    /**
     * Reads an entry from JSON; a null value is skipped and returns null
     * @param in
     * @return
     * @throws IOException
     */
    @Override
    public final Object read(JsonReader in) throws IOException {
        LearnMoreConfig.ConfigEntry.ConfigEntryOption prop;
        // A JSON null yields null, not an object with all fields null.
        if (in.peek() == JsonToken.NULL) {
            in.skipValue();
            prop = null;
        } else {
            prop = new LearnMoreConfig.ConfigEntry.ConfigEntryOption();
            prop.readFrom(in, reader);
        }
        return prop;
    }
}
