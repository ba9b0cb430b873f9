/*
 * Per-application singleton that builds the measurement services and wires them back to itself.
 * getInstance creates or swaps the instance; components register, report success through
 * onComponentInitialized, and start runs their initialization once. The getters hand the shared
 * executor, clock, store, uploader and other parts to the components.
 */
package app.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The measurement runtime: owns the executor, the components and the service, and starts the
 * components once.
 */
public final class AppRuntime {
   private static AppRuntime instance;

   private final Context context;
   private final List<InitializableComponent> components = new ArrayList<>();
   private int initializedCount;
   private boolean started;

   private final TaskExecutor executor = new TaskExecutor();
   private final AppClock clock = new AppClock();
   private final AppConfig config = new AppConfig();
   private final AppSettings settings = new AppSettings();
   private final AppLogger logger = new AppLogger();
   private final Reporter reporter = new Reporter();
   private final ResultTracker resultTracker = new ResultTracker();
   private final EventStore store;
   private final Uploader uploader;
   private final ServiceHandler service;

   /**
    * Field initializers run before this body, so the executor, clock, settings and the rest
    * already exist when the store, uploader and service receive this; the store, though, is built
    * while the uploader and service are still null.
    */
   AppRuntime(AppContextHolder holder) {
      this.context = holder.appContext;
      this.store = new EventStore(this);
      this.uploader = new Uploader(this);
      this.service = new ServiceHandler(new MeasurementCore(this));
   }

   /** The runtime of this application, created on the first call. */
   public static synchronized AppRuntime getInstance(Context context) {
      // A new instance replaces the old one when its held context is not this caller's application
      // context, so state tied to another context is not reused.
      if (instance == null || instance.context != context.getApplicationContext()) {
         instance = new AppRuntime(new AppContextHolder(context, null));
      }
      return instance;
   }

   /**
    * Registration is not synchronized, so components must be added before start runs.
    */
   void registerComponent(InitializableComponent component) {
      components.add(component);
   }

   void onComponentInitialized() {
      initializedCount++;
   }

   /** Initialises every registered component, once. */
   synchronized void start() {
      if (started) {
         return;
      }
      // initializeIfNeeded may already initialize a component; initialize runs only when it did
      // not.
      for (InitializableComponent component : components) {
         component.initializeIfNeeded();
         if (!component.isInitialized()) {
            component.initialize();
         }
      }
      // Each component must call onComponentInitialized exactly once: with three components and
      // two calls the count is 2, start throws, and started stays false.
      if (initializedCount != components.size()) {
         throw new IllegalStateException("Not all components initialized");
      }
      started = true;
   }

   synchronized boolean isStarted() {
      return started;
   }

   void shutdown() {
      // Pending uploads are flushed before the executor is shut down.
      uploader.flush();
      executor.shutdown();
   }

   public ServiceHandler getService() {
      return service;
   }

   TaskExecutor getExecutors() {
      return executor;
   }

   Context getContext() {
      return context;
   }

   Uploader getUploader() {
      return uploader;
   }

   AppClock getClock() {
      return clock;
   }

   AppConfig getConfig() {
      return config;
   }

   EventStore getEventStore() {
      return store;
   }

   Reporter getReporter() {
      return reporter;
   }

   AppSettings getSettings() {
      return settings;
   }

   AppLogger getLogger() {
      return logger;
   }

   ResultTracker getResultTracker() {
      return resultTracker;
   }
}
