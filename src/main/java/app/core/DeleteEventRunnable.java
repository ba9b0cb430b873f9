package app.core;

import com.google.android.gms.internal.measurement.zzeb;

final class DeleteEventRunnable implements Runnable {
   private final zzeb metadata;
   private final ServiceHandler service;

   DeleteEventRunnable(ServiceHandler service, zzeb metadata) {
      this.service = service;
      this.metadata = metadata;
   }

   @Override
   public final void run() {
      this.service.core.ensureStarted();
      // Deletes by metadata once the core has been started.
      this.service.core.deleteEvent(this.metadata);
   }
}
