/*
 * Packages one metadata value into a task that starts the service core if needed and then deletes
 * the matching event.
 */
package app.core;

final class DeleteEventRunnable implements Runnable {
   private final AppMetadata metadata;
   private final ServiceHandler service;

   DeleteEventRunnable(ServiceHandler service, AppMetadata metadata) {
      this.service = service;
      this.metadata = metadata;
   }

   @Override
   public final void run() {
      this.service.core.ensureStarted();
      this.service.core.deleteEvent(this.metadata);
   }
}
