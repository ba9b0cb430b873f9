/*
 * Applies one attribute entry to the settings for the given metadata. It runs as a task that makes
 * sure the service core is started before calling setSettings.
 */
package app.core;

final class SetSettingsRunnable implements Runnable {
   private final ServiceHandler service;
   private final AttributeEntry entry;
   private final AppMetadata metadata;

   SetSettingsRunnable(ServiceHandler service, AttributeEntry entry, AppMetadata metadata) {
      this.service = service;
      this.entry = entry;
      this.metadata = metadata;
   }

   @Override
   public final void run() {
      this.service.core.ensureStarted();
      this.service.core.setSettings(this.entry, this.metadata);
   }
}
