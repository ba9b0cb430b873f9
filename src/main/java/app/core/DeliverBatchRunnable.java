/*
 * Holds a batch for a worker task that makes sure the service core is started before delivering
 * the batch.
 */
package app.core;

final class DeliverBatchRunnable implements Runnable {
   private final EventBatch batch;
   private final ServiceHandler service;

   DeliverBatchRunnable(ServiceHandler service, EventBatch batch) {
      this.service = service;
      this.batch = batch;
   }

   @Override
   public final void run() {
      this.service.core.ensureStarted();
      this.service.core.deliverBatch(this.batch);
   }
}
