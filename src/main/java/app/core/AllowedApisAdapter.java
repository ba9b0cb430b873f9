/*
 * Gson type adapter for the AllowedApis type: the base class holds gson and the field-name reader
 * and writer, and this subclass only supplies writeValue and readValue, which delegate to the
 * type's own writeAllowedApis and readAllowedApis.
 */
package app.core;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.telteno.ms.doorman.DoormanServicesJSON;

import java.io.IOException;

/**
 * Type adapter for {@link DoormanServicesJSON.AllowedApis}.
 */
public final class AllowedApisAdapter extends FieldTableAdapter {

    public AllowedApisAdapter(Gson gson, FieldNameReader reader, FieldNameWriter writer) {
        super(gson, reader, writer);
    }

    @Override
    protected void writeValue(JsonWriter out, Object value) throws IOException {
        ((DoormanServicesJSON.AllowedApis) value).writeAllowedApis(gson, out, writer);
    }

    @Override
    protected Object readValue(JsonReader in) throws IOException {
        // AllowedApis is an inner class, so a throwaway enclosing instance is made just to create
        // it, and the value is then filled in place from the stream.
        DoormanServicesJSON.AllowedApis value = new DoormanServicesJSON().new AllowedApis();
        value.readAllowedApis(gson, in, reader);
        return value;
    }
}
