/*
 * Runs a record query keyed by three strings as a Callable, so the result comes back through a
 * Future. No metadata is involved, and the core is started before queryRecords receives the keys.
 */
package app.core;

import java.util.concurrent.Callable;

final class NamedQueryCallable implements Callable {
   private final ServiceHandler service;
   private final String firstKey;
   private final String secondKey;
   private final String thirdKey;

   NamedQueryCallable(ServiceHandler service, String firstKey, String secondKey, String thirdKey) {
      this.service = service;
      this.firstKey = firstKey;
      this.secondKey = secondKey;
      this.thirdKey = thirdKey;
   }

   @Override
   public final Object call() {
      this.service.core.ensureStarted();
      // Same data-store method as the two-key form, called here with three caller-supplied
      // strings.
      return this.service.core.getDataStore().queryRecords(this.firstKey, this.secondKey, this.thirdKey);
   }
}
