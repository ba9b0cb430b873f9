package app.core;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.telteno.ms.doorman.DoormanServicesJSON;

import java.io.IOException;

/**
 * Type adapter for {@link DoormanServicesJSON}.
 */
public final class DoormanServicesAdapter extends FieldTableAdapter {

    public DoormanServicesAdapter(Gson gson, FieldNameReader reader, FieldNameWriter writer) {
        super(gson, reader, writer);
    }

    @Override
    protected void writeValue(JsonWriter out, Object value) throws IOException {
        ((DoormanServicesJSON) value).writeJson(gson, out, writer);
    }

    @Override
    protected Object readValue(JsonReader in) throws IOException {
        DoormanServicesJSON value = new DoormanServicesJSON();
        value.readJson(gson, in, reader);
        return value;
    }
}
