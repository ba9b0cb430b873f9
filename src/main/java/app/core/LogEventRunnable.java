/*
 * Wraps metadata in a task that makes sure the service core is started and then logs the event for
 * it.
 */
package app.core;

final class LogEventRunnable implements Runnable {
   private final ServiceHandler service;
   private final AppMetadata metadata;

   LogEventRunnable(ServiceHandler service, AppMetadata metadata) {
      this.service = service;
      this.metadata = metadata;
   }

   @Override
   public final void run() {
      this.service.core.ensureStarted();
      this.service.core.logEvent(this.metadata);
   }
}
