/*
 * Thread-safe map from key to the latest ResultEntry, where a newer entry replaces the older one.
 */
package app.core;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The latest result per key. A null entry removes the key.
 */
final class ResultTracker {
   /**
    * ConcurrentHashMap accepts no null values, which is why setResult turns null into a removal.
    */
   private final ConcurrentHashMap<String, ResultEntry> results = new ConcurrentHashMap<>();

   void setResult(String key, ResultEntry entry) {
      if (entry == null) {
         results.remove(key);
      } else {
         results.put(key, entry);
      }
   }

   ResultEntry getResult(String key) {
      return results.get(key);
   }
}
