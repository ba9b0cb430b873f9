package app.core;

import com.google.android.gms.internal.measurement.zzex;

final class ClearRecordRunnable implements Runnable {
   private final ServiceHandler service;
   private final zzex payload;
   private final String key;

   ClearRecordRunnable(ServiceHandler service, zzex payload, String key) {
      this.service = service;
      this.payload = payload;
      this.key = key;
   }

   @Override
   public final void run() {
      // Clears by payload and key, and only after the core has been started.
      this.service.core.ensureStarted();
      this.service.core.clearRecord(this.payload, this.key);
   }
}
