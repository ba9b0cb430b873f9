/*
 * Runs an entry query keyed by three strings as a Callable whose result comes back through a
 * Future. No metadata is needed, and the core is started before queryEntries receives the keys in
 * order.
 */
package app.core;

import java.util.concurrent.Callable;

final class TripleQueryCallable implements Callable {
   private final ServiceHandler service;
   private final String firstKey;
   private final String secondKey;
   private final String thirdKey;

   TripleQueryCallable(ServiceHandler service, String firstKey, String secondKey, String thirdKey) {
      this.service = service;
      this.firstKey = firstKey;
      this.secondKey = secondKey;
      this.thirdKey = thirdKey;
   }

   @Override
   public final Object call() {
      this.service.core.ensureStarted();
      // Same data-store method as the app-id form, called here with three caller-supplied strings.
      return this.service.core.getDataStore().queryEntries(this.firstKey, this.secondKey, this.thirdKey);
   }
}
