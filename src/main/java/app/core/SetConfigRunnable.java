package app.core;

import com.google.android.gms.internal.measurement.zzeb;
import com.google.android.gms.internal.measurement.zzka;

final class SetConfigRunnable implements Runnable {
   private final ServiceHandler service;
   private final zzka entry;
   private final zzeb metadata;

   SetConfigRunnable(ServiceHandler service, zzka entry, zzeb metadata) {
      this.service = service;
      this.entry = entry;
      this.metadata = metadata;
   }

   @Override
   public final void run() {
      this.service.core.ensureStarted();
      // Sends the config update only after the core has started.
      this.service.core.setConfig(this.entry, this.metadata);
   }
}
