/*
 * Gson adapter for the licence Service model. Writing calls the value's own writeService with the
 * shared Gson and name writer. Reading creates an empty Service and fills it with readService.
 * JSON null is handled by the base class.
 */
package app.core;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.telteno.ms.doorman.DoormanServicesJSON;

import java.io.IOException;

/**
 * Type adapter for {@link DoormanServicesJSON.License.Service}.
 */
public final class LicenseServiceAdapter extends FieldTableAdapter {

    public LicenseServiceAdapter(Gson gson, FieldNameReader reader, FieldNameWriter writer) {
        super(gson, reader, writer);
    }

    @Override
    protected void writeValue(JsonWriter out, Object value) throws IOException {
        ((DoormanServicesJSON.License.Service) value).writeService(gson, out, writer);
    }

    @Override
    protected Object readValue(JsonReader in) throws IOException {
        // Service sits two inner-class levels deep, so an outer instance and a License instance
        // are created only to construct it.
        DoormanServicesJSON.License.Service value = new DoormanServicesJSON().new License().new Service();
        value.readService(gson, in, reader);
        return value;
    }
}
