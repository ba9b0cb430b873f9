package app.core;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.telteno.ms.cosmos.CosmosMergedValues;

import java.io.IOException;

/**
 * Type adapter for {@link CosmosMergedValues.Common}.
 */
public final class CommonAdapter extends FieldTableAdapter {

    public CommonAdapter(Gson gson, FieldNameReader reader, FieldNameWriter writer) {
        super(gson, reader, writer);
    }

    @Override
    protected void writeValue(JsonWriter out, Object value) throws IOException {
        ((CosmosMergedValues.Common) value).writeJson(gson, out, writer);
    }

    @Override
    protected Object readValue(JsonReader in) throws IOException {
        CosmosMergedValues.Common value = new CosmosMergedValues().new Common();
        value.readJson(gson, in, reader);
        return value;
    }
}
