/*
 * Fetches all entries for the metadata's app id as a Callable. The service core is started first,
 * and the result comes back as an untyped Object.
 */
package app.core;

import java.util.concurrent.Callable;

final class SingleEventQueryCallable implements Callable {
   private final ServiceHandler service;
   private final AppMetadata metadata;

   SingleEventQueryCallable(ServiceHandler service, AppMetadata metadata) {
      this.service = service;
      this.metadata = metadata;
   }

   @Override
   public final Object call() {
      this.service.core.ensureStarted();
      return this.service.core.getDataStore().queryAllEntries(this.metadata.appId);
   }
}
