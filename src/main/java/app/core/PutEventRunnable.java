package app.core;

import com.google.android.gms.internal.measurement.zzeb;
import com.google.android.gms.internal.measurement.zzex;

final class PutEventRunnable implements Runnable {
   private final ServiceHandler service;
   private final zzex payload;
   private final zzeb metadata;

   PutEventRunnable(ServiceHandler service, zzex payload, zzeb metadata) {
      this.service = service;
      this.payload = payload;
      this.metadata = metadata;
   }

   @Override
   public final void run() {
      this.service.core.ensureStarted();
      // Payload and metadata go to putEvent together. The core is started first, as in every task
      // here.
      this.service.core.putEvent(this.payload, this.metadata);
   }
}
