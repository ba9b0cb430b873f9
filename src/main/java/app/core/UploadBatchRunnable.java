/*
 * Holds a batch for a worker task that makes sure the service core is started and then uploads the
 * batch.
 */
package app.core;

final class UploadBatchRunnable implements Runnable {
   private final ServiceHandler service;
   private final EventBatch batch;

   UploadBatchRunnable(ServiceHandler service, EventBatch batch) {
      this.service = service;
      this.batch = batch;
   }

   @Override
   public final void run() {
      this.service.core.ensureStarted();
      this.service.core.uploadBatch(this.batch);
   }
}
