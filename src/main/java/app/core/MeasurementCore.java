package app.core;

import com.google.android.gms.internal.measurement.zzeb;
import com.google.android.gms.internal.measurement.zzef;
import com.google.android.gms.internal.measurement.zzex;
import com.google.android.gms.internal.measurement.zzka;

/**
 * The work behind the measurement tasks, on the runtime that hosts it.
 */
final class MeasurementCore {
   private final AppRuntime host;

   MeasurementCore(AppRuntime host) {
      this.host = host;
   }

   AppRuntime getHost() {
      return host;
   }

   EventStore getDataStore() {
      return host.getEventStore();
   }

   void ensureStarted() {
      host.start();
   }

   void putEvent(zzex payload, zzeb metadata) {
      getDataStore().addRecord(metadata.ˋ, payload);
   }

   byte[] exportBytes(zzex payload, String appId) {
      getDataStore().addRecord(appId, payload);
      return EventStore.encode(appId, payload);
   }

   void clearRecord(zzex payload, String appId) {
      getDataStore().removeRecords(appId, payload.name);
   }

   void deliverBatch(zzef batch) {
      for (zzex event : batch.events) {
         getDataStore().addRecord(batch.appId, event);
      }
   }

   void uploadBatch(zzef batch) {
      host.getUploader().enqueue(batch);
      host.getUploader().flush();
   }

   void setConfig(zzka entry, zzeb metadata) {
      getDataStore().putEntry(metadata.ˋ, entry);
   }

   void setSettings(zzka entry, zzeb metadata) {
      host.getSettings().put(metadata.ˋ, entry);
   }

   void logEvent(zzeb metadata) {
      getDataStore().touchApp(metadata.ˋ, host.getClock().currentTimeMillis());
   }

   void deleteEvent(zzeb metadata) {
      getDataStore().deleteApp(metadata.ˋ);
   }
}
