/*
 * Wraps one record and key in a task that can be handed to an executor; when run, it starts the
 * service core if needed and then clears the record.
 */
package app.core;

final class ClearRecordRunnable implements Runnable {
   private final ServiceHandler service;
   private final EventRecord payload;
   private final String key;

   ClearRecordRunnable(ServiceHandler service, EventRecord payload, String key) {
      this.service = service;
      this.payload = payload;
      this.key = key;
   }

   @Override
   public final void run() {
      this.service.core.ensureStarted();
      this.service.core.clearRecord(this.payload, this.key);
   }
}
