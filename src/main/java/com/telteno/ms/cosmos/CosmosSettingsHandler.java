package com.telteno.ms.cosmos;

import app.core.FieldNameReader;
import app.core.FieldNameWriter;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Receives the merged cosmos settings.
 */
public class CosmosSettingsHandler {

    /**
     * Values kept beside the merged settings. They have no members yet: an object is written
     * empty and every member read is skipped.
     */
    public static class CosmosValues {

        public final void writeJson(Gson gson, JsonWriter writer, FieldNameWriter f) throws IOException {
            writer.beginObject();
            writer.endObject();
        }

        public final void readJson(Gson gson, JsonReader reader, FieldNameReader f) throws IOException {
            reader.beginObject();
            while (reader.hasNext()) {
                reader.nextName();
                reader.skipValue();
            }
            reader.endObject();
        }
    }
}
