/*
 * Gson type adapter for the Analytics type: the base class holds gson and the field-name reader
 * and writer, and this subclass only supplies writeValue and readValue, which delegate to
 * writeAnalytics and readAnalytics.
 */
package app.core;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.telteno.ms.doorman.DoormanServicesJSON;

import java.io.IOException;

/**
 * Type adapter for {@link DoormanServicesJSON.AllowedApis.Dis2.Analytics}.
 */
public final class AnalyticsAdapter extends FieldTableAdapter {

    public AnalyticsAdapter(Gson gson, FieldNameReader reader, FieldNameWriter writer) {
        super(gson, reader, writer);
    }

    @Override
    protected void writeValue(JsonWriter out, Object value) throws IOException {
        ((DoormanServicesJSON.AllowedApis.Dis2.Analytics) value).writeAnalytics(gson, out, writer);
    }

    @Override
    protected Object readValue(JsonReader in) throws IOException {
        // Analytics is nested three inner classes deep, so a throwaway chain of enclosing
        // instances is built only to create it, and the value is then filled from the stream.
        DoormanServicesJSON.AllowedApis.Dis2.Analytics value = new DoormanServicesJSON().new AllowedApis().new Dis2().new Analytics();
        value.readAnalytics(gson, in, reader);
        return value;
    }
}
