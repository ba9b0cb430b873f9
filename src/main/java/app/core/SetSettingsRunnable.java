package app.core;

import com.google.android.gms.internal.measurement.zzeb;
import com.google.android.gms.internal.measurement.zzka;

final class SetSettingsRunnable implements Runnable {
   private final ServiceHandler service;
   private final zzka entry;
   private final zzeb metadata;

   SetSettingsRunnable(ServiceHandler service, zzka entry, zzeb metadata) {
      this.service = service;
      this.entry = entry;
      this.metadata = metadata;
   }

   @Override
   public final void run() {
      this.service.core.ensureStarted();
      // Takes the same arguments as SetConfigRunnable but goes to setSettings. Keep the two tasks
      // distinct.
      this.service.core.setSettings(this.entry, this.metadata);
   }
}
