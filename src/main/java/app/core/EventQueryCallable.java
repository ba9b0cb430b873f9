/*
 * Runs a data-store entry query as a Callable whose result comes back through a Future. The core
 * is started first, and then queryEntries gets the metadata's app id followed by the two stored
 * keys.
 */
package app.core;

import java.util.concurrent.Callable;

final class EventQueryCallable implements Callable {
   private final ServiceHandler service;
   private final AppMetadata metadata;
   private final String firstKey;
   private final String secondKey;

   EventQueryCallable(ServiceHandler service, AppMetadata metadata, String firstKey, String secondKey) {
      this.service = service;
      this.metadata = metadata;
      this.firstKey = firstKey;
      this.secondKey = secondKey;
   }

   @Override
   public final Object call() {
      this.service.core.ensureStarted();
      // The raw Callable type means callers must cast the returned Object themselves.
      return this.service.core.getDataStore().queryEntries(this.metadata.appId, this.firstKey, this.secondKey);
   }
}
