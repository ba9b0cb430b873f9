package app.core;

/**
 * Records or clears the result kept for one key in the host's result tracker. A non-null name
 * builds a ResultEntry from the detail, name and timestamp. Unlike the other tasks here, it does
 * not call ensureStarted before using the core.
 */
final class ResultCallbackRunnable implements Runnable {
   private final ServiceHandler service;
   private final String name;
   private final String key;
   private final String detail;
   private final long timestamp;

   ResultCallbackRunnable(ServiceHandler service, String name, String key, String detail, long timestamp) {
      this.service = service;
      this.name = name;
      this.key = key;
      this.detail = detail;
      this.timestamp = timestamp;
   }

   @Override
   public final void run() {
      // A missing name clears the result stored for the key.
      if(this.name == null) {
         this.service.core.getHost().getResultTracker().setResult(this.key, null);
      } else {
         // ResultEntry takes the detail first and the name second, which is the reverse of this
         // constructor's order.
         ResultEntry entry = new ResultEntry(this.detail, this.name, this.timestamp);
         this.service.core.getHost().getResultTracker().setResult(this.key, entry);
      }

   }
}
