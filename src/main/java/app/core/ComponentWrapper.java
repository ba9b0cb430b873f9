/*
 * Forwards each method to the runtime it wraps, so a subclass reaches the executors, context,
 * event store, uploader, clock, config, reporter, settings and logger through one shared delegate.
 * The runtime is fixed at construction and never replaced. Lifecycle calls such as start and
 * shutdown go to the same runtime.
 */
package app.core;

import android.content.Context;

class ComponentWrapper implements AppComponents {
   /**
    * Protected so subclasses can use the same runtime, as InitializableComponent does when it
    * registers itself.
    */
   protected final AppRuntime delegate;

   ComponentWrapper(AppRuntime runtime) {
      // Checked before storing, because every method below dereferences the delegate.
      ArgChecks.checkNotNull(runtime);
      this.delegate = runtime;
   }

   public ServiceHandler getService() {
      return this.delegate.getService();
   }

   @Override
   public TaskExecutor getExecutors() {
      return this.delegate.getExecutors();
   }

   @Override
   public Context getContext() {
      return this.delegate.getContext();
   }

   /**
    * Goes through the uploader rather than the runtime itself, as flush below also does.
    */
   public void flushQueue() {
      this.delegate.getUploader().flushQueue();
   }

   public void shutdown() {
      this.delegate.shutdown();
   }

   public void flush() {
      this.delegate.getUploader().flush();
   }

   public AppClock getClock() {
      return this.delegate.getClock();
   }

   public AppConfig getConfig() {
      return this.delegate.getConfig();
   }

   public void start() {
      this.delegate.start();
   }

   @Override
   public EventStore getEventStore() {
      return this.delegate.getEventStore();
   }

   @Override
   public Uploader getUploader() {
      return this.delegate.getUploader();
   }

   public Reporter getReporter() {
      return this.delegate.getReporter();
   }

   public AppSettings getSettings() {
      return this.delegate.getSettings();
   }

   @Override
   public AppLogger getLogger() {
      return this.delegate.getLogger();
   }
}
