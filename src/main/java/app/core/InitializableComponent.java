/*
 * Gives a runtime-backed component a one-time initialization step. The constructor registers the
 * component with its runtime, and the runtime is told once the component has initialized. Calling
 * either initialize method a second time throws. checkInitialized guards code that needs
 * initialization to have finished.
 */
package app.core;

abstract class InitializableComponent extends ComponentWrapper {
   private boolean initialized;

   InitializableComponent(AppRuntime runtime) {
      super(runtime);
      // Registration happens during construction, before any subclass fields are assigned.
      this.delegate.registerComponent(this);
   }

   protected void onInitialize() {
   }

   final boolean isInitialized() {
      return this.initialized;
   }

   protected abstract boolean checkReady();

   public final void initialize() {
      if(this.initialized) {
         throw new IllegalStateException("Can\'t initialize twice");
      } else {
         this.onInitialize();
         // If onInitialize throws, the runtime is not notified and the flag stays false, so
         // initialize can be called again.
         this.delegate.onComponentInitialized();
         this.initialized = true;
      }
   }

   /**
    * Throws until initialize, or initializeIfNeeded with checkReady false, has set the flag.
    */
   protected final void checkInitialized() {
      if(!this.isInitialized()) {
         throw new IllegalStateException("Not initialized");
      }
   }

   public final void initializeIfNeeded() {
      if(this.initialized) {
         throw new IllegalStateException("Can\'t initialize twice");
      } else {
         // Marked initialized here only when checkReady() reports false.
         if(!this.checkReady()) {
            this.delegate.onComponentInitialized();
            this.initialized = true;
         }

      }
   }
}
