/*
 * Runs a data-store record query as a Callable, so the result can come back through a Future from
 * an executor. The core is started first, and then queryRecords gets the metadata's app id plus
 * two keys.
 */
package app.core;

import java.util.concurrent.Callable;

final class EventCountQueryCallable implements Callable {
   private final ServiceHandler service;
   private final AppMetadata metadata;
   private final String firstKey;
   private final String secondKey;

   EventCountQueryCallable(ServiceHandler service, AppMetadata metadata, String firstKey, String secondKey) {
      this.service = service;
      this.metadata = metadata;
      this.firstKey = firstKey;
      this.secondKey = secondKey;
   }

   @Override
   public final Object call() {
      this.service.core.ensureStarted();
      // Only appId is read from the metadata, and the two keys are passed on in their given order.
      return this.service.core.getDataStore().queryRecords(this.metadata.appId, this.firstKey, this.secondKey);
   }
}
