/*
 * Wraps a SettingsSyncClient set up with the server URL, an auth session for the token URL and the
 * device id, a key-value store named cosmos_sync, and the account id. syncSettings passes this
 * handler as the callback, so the client hands the received data JSON to onSettingsReceived. That
 * method parses it into CosmosMergedValues with a Gson built on the cosmos type adapter factory.
 * Each parse replaces the previous values as a whole, and getValues reads them.
 */
package com.telteno.ms.cosmos;

import android.content.Context;

import app.core.AuthSession;
import app.core.ClientConfig;
import app.core.CosmosTypeAdapterFactory;
import app.core.DeviceInfo;
import app.core.FieldNameReader;
import app.core.FieldNameWriter;
import app.core.HttpFactory;
import app.core.KeyValueStore;
import app.core.SettingsCallback;
import app.core.SettingsSyncClient;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Syncs the parental-control settings with the cosmos server, whose base URL and token endpoint
 * are the system properties {@code cosmos.url} and {@code cosmos.token.url}, and keeps the merged
 * settings it receives.
 */
public class CosmosSettingsHandler implements SettingsCallback {
    public static final String URL_PROPERTY = "cosmos.url";
    public static final String TOKEN_URL_PROPERTY = "cosmos.token.url";

    private final Gson gson = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
            .registerTypeAdapterFactory(new CosmosTypeAdapterFactory())
            .create();
    private final SettingsSyncClient client;
    /**
     * Volatile, so a value set by the thread that delivers settings is seen by readers on other
     * threads without locking.
     */
    private volatile CosmosMergedValues values;

    public CosmosSettingsHandler(Context context, String accountId) {
        // The system properties are read only here, so setting them after construction does not
        // change this handler.
        client = new SettingsSyncClient(System.getProperty(URL_PROPERTY),
                new AuthSession(System.getProperty(TOKEN_URL_PROPERTY), DeviceInfo.getDeviceId(context)),
                new KeyValueStore<>(context, "cosmos_sync"), new HttpFactory(), accountId, new ClientConfig());
    }

    /** Fetches the merged settings; gives the HTTP status. */
    public int syncSettings(boolean forceRefresh) {
        return client.syncSettings(this, forceRefresh);
    }

    /** Registers the push node; gives the HTTP status. */
    public int syncNode(String nodeKey) {
        return client.syncNode(nodeKey);
    }

    @Override
    public void onSettingsReceived(String dataJson) {
        // Gson gives null for null or empty JSON, which clears the stored values.
        values = gson.fromJson(dataJson, CosmosMergedValues.class);
    }

    /** The merged settings last received, or null. */
    public CosmosMergedValues getValues() {
        return values;
    }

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
            // Skipping each name and its value leaves the reader just after the object, whatever
            // members it holds.
            while (reader.hasNext()) {
                reader.nextName();
                reader.skipValue();
            }
            reader.endObject();
        }
    }
}
