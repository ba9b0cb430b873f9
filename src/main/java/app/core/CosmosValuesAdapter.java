package app.core;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.telteno.ms.cosmos.CosmosSettingsHandler;

import java.io.IOException;

/**
 * Type adapter for {@link CosmosSettingsHandler.CosmosValues}.
 */
public final class CosmosValuesAdapter extends FieldTableAdapter {

    public CosmosValuesAdapter(Gson gson, FieldNameReader reader, FieldNameWriter writer) {
        super(gson, reader, writer);
    }

    @Override
    protected void writeValue(JsonWriter out, Object value) throws IOException {
        ((CosmosSettingsHandler.CosmosValues) value).writeJson(gson, out, writer);
    }

    @Override
    protected Object readValue(JsonReader in) throws IOException {
        CosmosSettingsHandler.CosmosValues value = new CosmosSettingsHandler.CosmosValues();
        value.readJson(gson, in, reader);
        return value;
    }
}
