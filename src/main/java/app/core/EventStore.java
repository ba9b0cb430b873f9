package app.core;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * In-memory store of the measurement data: attribute entries and event records per app, and the
 * time each app was last logged.
 */
final class EventStore extends InitializableComponent {
   private final Map<String, LinkedHashMap<String, AttributeEntry>> entries = new HashMap<>();
   private final Map<String, List<EventRecord>> records = new HashMap<>();
   private final Map<String, Long> apps = new HashMap<>();

   EventStore(AppRuntime runtime) {
      super(runtime);
   }

   @Override
   protected boolean checkReady() {
      return false;
   }

   /** A null or empty key matches anything. */
   private static boolean matches(String key, String value) {
      return key == null || key.isEmpty() || key.equals(value);
   }

   synchronized List<AttributeEntry> queryAllEntries(String appId) {
      LinkedHashMap<String, AttributeEntry> app = entries.get(appId);
      return app == null ? new ArrayList<>() : new ArrayList<>(app.values());
   }

   synchronized List<AttributeEntry> queryEntries(String appId, String name, String origin) {
      List<AttributeEntry> found = new ArrayList<>();
      for (AttributeEntry entry : queryAllEntries(appId)) {
         if (matches(name, entry.name) && matches(origin, entry.origin)) {
            found.add(entry);
         }
      }
      return found;
   }

   synchronized List<EventRecord> queryRecords(String appId, String name, String origin) {
      List<EventRecord> found = new ArrayList<>();
      for (EventRecord record : records.getOrDefault(appId, new ArrayList<>())) {
         if (matches(name, record.name) && matches(origin, record.origin)) {
            found.add(record);
         }
      }
      return found;
   }

   synchronized void putEntry(String appId, AttributeEntry entry) {
      entries.computeIfAbsent(appId, id -> new LinkedHashMap<>()).put(entry.name, entry);
   }

   synchronized void addRecord(String appId, EventRecord record) {
      records.computeIfAbsent(appId, id -> new ArrayList<>()).add(record);
   }

   synchronized void removeRecords(String appId, String name) {
      List<EventRecord> app = records.get(appId);
      if (app != null) {
         app.removeIf(record -> TextUtils.equals(record.name, name));
      }
   }

   synchronized void deleteApp(String appId) {
      entries.remove(appId);
      records.remove(appId);
      apps.remove(appId);
   }

   synchronized void touchApp(String appId, long timeMillis) {
      apps.put(appId, timeMillis);
   }

   synchronized Long lastLogged(String appId) {
      return apps.get(appId);
   }

   static JSONObject toJson(String appId, EventRecord record) {
      try {
         return new JSONObject().put("appId", appId).put("name", record.name)
               .put("origin", record.origin).put("value", record.value);
      } catch (JSONException e) {
         throw new IllegalArgumentException(e);
      }
   }

   static byte[] encode(String appId, EventRecord record) {
      return toJson(appId, record).toString().getBytes(StandardCharsets.UTF_8);
   }
}
