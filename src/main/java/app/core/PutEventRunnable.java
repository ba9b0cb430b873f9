/*
 * Pairs an event record with its metadata in a task that makes sure the service core is started
 * and then stores the event through putEvent.
 */
package app.core;

final class PutEventRunnable implements Runnable {
   private final ServiceHandler service;
   private final EventRecord payload;
   private final AppMetadata metadata;

   PutEventRunnable(ServiceHandler service, EventRecord payload, AppMetadata metadata) {
      this.service = service;
      this.payload = payload;
      this.metadata = metadata;
   }

   @Override
   public final void run() {
      this.service.core.ensureStarted();
      this.service.core.putEvent(this.payload, this.metadata);
   }
}
