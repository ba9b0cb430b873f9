package app.core;

import com.google.android.gms.internal.measurement.zzeb;

final class LogEventRunnable implements Runnable {
   private final ServiceHandler service;
   private final zzeb metadata;

   LogEventRunnable(ServiceHandler service, zzeb metadata) {
      this.service = service;
      this.metadata = metadata;
   }

   @Override
   public final void run() {
      this.service.core.ensureStarted();
      // Logs using only the metadata, once the core has started.
      this.service.core.logEvent(this.metadata);
   }
}
