package app.core;

import com.google.android.gms.internal.measurement.zzka;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings entries per app, kept apart from the attribute entries.
 */
final class AppSettings {
   private final Map<String, Map<String, zzka>> entries = new HashMap<>();

   synchronized void put(String appId, zzka entry) {
      entries.computeIfAbsent(appId, id -> new HashMap<>()).put(entry.name, entry);
   }

   synchronized zzka get(String appId, String name) {
      Map<String, zzka> app = entries.get(appId);
      return app == null ? null : app.get(name);
   }
}
