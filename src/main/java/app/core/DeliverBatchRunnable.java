package app.core;

import com.google.android.gms.internal.measurement.zzef;

final class DeliverBatchRunnable implements Runnable {
   private final zzef batch;
   private final ServiceHandler service;

   DeliverBatchRunnable(ServiceHandler service, zzef batch) {
      this.service = service;
      this.batch = batch;
   }

   @Override
   public final void run() {
      // Same start-first order as the upload task, but the batch goes to deliverBatch.
      this.service.core.ensureStarted();
      this.service.core.deliverBatch(this.batch);
   }
}
