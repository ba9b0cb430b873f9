/*
 * Per-app store of settings entries, keyed first by app id and then by entry name; an entry with
 * the same name replaces the earlier one, get returns null for an unknown app or name, and all
 * access is synchronized.
 */
package app.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings entries per app, kept apart from the attribute entries.
 */
final class AppSettings {
   private final Map<String, Map<String, AttributeEntry>> entries = new HashMap<>();

   synchronized void put(String appId, AttributeEntry entry) {
      entries.computeIfAbsent(appId, id -> new HashMap<>()).put(entry.name, entry);
   }

   synchronized AttributeEntry get(String appId, String name) {
      Map<String, AttributeEntry> app = entries.get(appId);
      return app == null ? null : app.get(name);
   }
}
