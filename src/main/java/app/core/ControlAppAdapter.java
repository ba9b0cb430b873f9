package app.core;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.telteno.ms.cosmos.CosmosMergedValues;

import java.io.IOException;

/**
 * Type adapter for {@link CosmosMergedValues.Common.Applications.Control.ControlApp}.
 */
public final class ControlAppAdapter extends FieldTableAdapter {

    public ControlAppAdapter(Gson gson, FieldNameReader reader, FieldNameWriter writer) {
        super(gson, reader, writer);
    }

    @Override
    protected void writeValue(JsonWriter out, Object value) throws IOException {
        ((CosmosMergedValues.Common.Applications.Control.ControlApp) value).writeJson(out, writer);
    }

    @Override
    protected Object readValue(JsonReader in) throws IOException {
        CosmosMergedValues.Common.Applications.Control.ControlApp value = new CosmosMergedValues().new Common().new Applications().new Control().new ControlApp();
        value.readJson(gson, in, reader);
        return value;
    }
}
