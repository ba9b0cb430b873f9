package app.core;

import com.google.android.gms.internal.measurement.zzeb;

import java.util.concurrent.Callable;

final class EventCountQueryCallable implements Callable {
   private final ServiceHandler service;
   private final zzeb metadata;
   private final String firstKey;
   private final String secondKey;

   EventCountQueryCallable(ServiceHandler service, zzeb metadata, String firstKey, String secondKey) {
      this.service = service;
      this.metadata = metadata;
      this.firstKey = firstKey;
      this.secondKey = secondKey;
   }

   @Override
   public final Object call() {
      this.service.core.ensureStarted();
      // Same shape as EventQueryCallable, but reads through queryRecords instead of queryEntries.
      return this.service.core.getDataStore().queryRecords(this.metadata.ˋ, this.firstKey, this.secondKey);
   }
}
