package app.core;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Type adapter for {@link LearnMoreConfig.ConfigEntry}.
 */
public final class ConfigEntryAdapter extends FieldTableAdapter {

    public ConfigEntryAdapter(Gson gson, FieldNameReader reader, FieldNameWriter writer) {
        super(gson, reader, writer);
    }

    @Override
    protected void writeValue(JsonWriter out, Object value) throws IOException {
        ((LearnMoreConfig.ConfigEntry) value).writeTo(gson, out, writer);
    }

    @Override
    protected Object readValue(JsonReader in) throws IOException {
        LearnMoreConfig.ConfigEntry value = new LearnMoreConfig.ConfigEntry();
        value.readFrom(gson, in, reader);
        return value;
    }
}
