/*
 * Gson adapter for the licence model. Writing hands the value to its own writeLicense together
 * with the shared Gson and name writer. Reading creates an empty instance and fills it with
 * readLicense. JSON null is handled by the base class.
 */
package app.core;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.telteno.ms.doorman.DoormanServicesJSON;

import java.io.IOException;

/**
 * Type adapter for {@link DoormanServicesJSON.License}.
 */
public final class LicenseAdapter extends FieldTableAdapter {

    public LicenseAdapter(Gson gson, FieldNameReader reader, FieldNameWriter writer) {
        super(gson, reader, writer);
    }

    @Override
    protected void writeValue(JsonWriter out, Object value) throws IOException {
        ((DoormanServicesJSON.License) value).writeLicense(gson, out, writer);
    }

    @Override
    protected Object readValue(JsonReader in) throws IOException {
        // License is an inner class, so a new outer instance is created only to construct it.
        DoormanServicesJSON.License value = new DoormanServicesJSON().new License();
        value.readLicense(gson, in, reader);
        return value;
    }
}
