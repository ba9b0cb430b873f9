/*
 * Produces a byte array from one record and key on a worker thread. The call blocks until the
 * service core is started and then returns what exportBytes gives back.
 */
package app.core;

import java.util.concurrent.Callable;

final class ExportBytesCallable implements Callable<byte[]> {
   private final ServiceHandler service;
   private final EventRecord payload;
   private final String key;

   ExportBytesCallable(ServiceHandler service, EventRecord payload, String key) {
      this.service = service;
      this.payload = payload;
      this.key = key;
   }

   @Override
   public final byte[] call() {
      this.service.core.ensureStarted();
      return this.service.core.exportBytes(this.payload, this.key);
   }
}
