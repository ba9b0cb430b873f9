/*
 * Gson adapter for the Dis2 model inside a licence service. Writing calls the value's writeDis2
 * with the shared Gson and name writer. Reading creates an empty Dis2 and fills it with readDis2.
 * JSON null is handled by the base class.
 */
package app.core;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.telteno.ms.doorman.DoormanServicesJSON;

import java.io.IOException;

/**
 * Type adapter for {@link DoormanServicesJSON.License.Service.Dis2}.
 */
public final class LicenseServiceDis2Adapter extends FieldTableAdapter {

    public LicenseServiceDis2Adapter(Gson gson, FieldNameReader reader, FieldNameWriter writer) {
        super(gson, reader, writer);
    }

    @Override
    protected void writeValue(JsonWriter out, Object value) throws IOException {
        ((DoormanServicesJSON.License.Service.Dis2) value).writeDis2(gson, out, writer);
    }

    @Override
    protected Object readValue(JsonReader in) throws IOException {
        // Dis2 sits three inner-class levels deep, so an outer, a License and a Service instance
        // are created only to construct it.
        DoormanServicesJSON.License.Service.Dis2 value = new DoormanServicesJSON().new License().new Service().new Dis2();
        value.readDis2(gson, in, reader);
        return value;
    }
}
