/*
 * Applies one attribute entry to the configuration for the given metadata. It runs as a task that
 * makes sure the service core is started before calling setConfig.
 */
package app.core;

final class SetConfigRunnable implements Runnable {
   private final ServiceHandler service;
   private final AttributeEntry entry;
   private final AppMetadata metadata;

   SetConfigRunnable(ServiceHandler service, AttributeEntry entry, AppMetadata metadata) {
      this.service = service;
      this.entry = entry;
      this.metadata = metadata;
   }

   @Override
   public final void run() {
      this.service.core.ensureStarted();
      this.service.core.setConfig(this.entry, this.metadata);
   }
}
