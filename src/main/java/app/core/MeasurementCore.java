/*
 * Carries out the measurement work against its host runtime. Events, config, touches and deletions
 * go to the host's event store keyed by app id, settings go to the host's settings, and batches go
 * to the host's uploader. Every store call goes through getDataStore, so it always uses the store
 * the host returns at that moment.
 */
package app.core;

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

   void putEvent(EventRecord payload, AppMetadata metadata) {
      getDataStore().addRecord(metadata.appId, payload);
   }

   byte[] exportBytes(EventRecord payload, String appId) {
      getDataStore().addRecord(appId, payload);
      // The event is added to the local store before it is encoded, so exporting also records it.
      return EventStore.encode(appId, payload);
   }

   void clearRecord(EventRecord payload, String appId) {
      getDataStore().removeRecords(appId, payload.name);
   }

   void deliverBatch(EventBatch batch) {
      // Every event in the batch is stored under the batch's single app id.
      for (EventRecord event : batch.events) {
         getDataStore().addRecord(batch.appId, event);
      }
   }

   void uploadBatch(EventBatch batch) {
      host.getUploader().enqueue(batch);
      host.getUploader().flush();
   }

   void setConfig(AttributeEntry entry, AppMetadata metadata) {
      getDataStore().putEntry(metadata.appId, entry);
   }

   void setSettings(AttributeEntry entry, AppMetadata metadata) {
      host.getSettings().put(metadata.appId, entry);
   }

   void logEvent(AppMetadata metadata) {
      // The timestamp comes from the host's clock rather than from System.currentTimeMillis.
      getDataStore().touchApp(metadata.appId, host.getClock().currentTimeMillis());
   }

   void deleteEvent(AppMetadata metadata) {
      getDataStore().deleteApp(metadata.appId);
   }
}
