/*
 * Entry point of the measurement runtime. Each public method checks its required arguments, wraps
 * them in a task object that receives this handler, and gives it to the host's executor. Write
 * methods return at once, so their errors never reach the caller. Query methods block on the
 * task's Future and, on failure, log the error and return a neutral value. The core field is how
 * tasks reach the runtime.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

/**
 * The measurement service: hands each call to its task on the runtime's executor. Writes return
 * at once; queries wait for their result, and so for every write handed in before them.
 */
public final class ServiceHandler {
   /**
    * Package-private so the task objects can reach the runtime.
    */
   final MeasurementCore core;

   ServiceHandler(MeasurementCore core) {
      this.core = core;
   }

   /**
    * Fire-and-forget: any exception thrown by the task stays inside the executor.
    */
   private void execute(Runnable task) {
      core.getHost().getExecutors().execute(task);
   }

   /**
    * Blocks the calling thread until the task has run, so it must not be called from the
    * executor's own thread.
    */
   private <T> T await(Callable<T> task, T failed) {
      try {
         return core.getHost().getExecutors().submit(task).get();
      } catch (ExecutionException | InterruptedException e) {
         // Failures are logged under "query", and the caller gets the fallback instead of an
         // exception.
         core.getHost().getLogger().logError("query", String.valueOf(e));
         return failed;
      }
   }

   public void putEvent(EventRecord payload, AppMetadata metadata) {
      execute(new PutEventRunnable(this, ArgChecks.checkNotNull(payload), ArgChecks.checkNotNull(metadata)));
   }

   public void clearRecord(EventRecord payload, String appId) {
      execute(new ClearRecordRunnable(this, ArgChecks.checkNotNull(payload), ArgChecks.checkNotNull(appId)));
   }

   public void deliverBatch(EventBatch batch) {
      execute(new DeliverBatchRunnable(this, ArgChecks.checkNotNull(batch)));
   }

   public void uploadBatch(EventBatch batch) {
      execute(new UploadBatchRunnable(this, ArgChecks.checkNotNull(batch)));
   }

   public void setConfig(AttributeEntry entry, AppMetadata metadata) {
      execute(new SetConfigRunnable(this, ArgChecks.checkNotNull(entry), ArgChecks.checkNotNull(metadata)));
   }

   public void setSettings(AttributeEntry entry, AppMetadata metadata) {
      execute(new SetSettingsRunnable(this, ArgChecks.checkNotNull(entry), ArgChecks.checkNotNull(metadata)));
   }

   public void logEvent(AppMetadata metadata) {
      execute(new LogEventRunnable(this, ArgChecks.checkNotNull(metadata)));
   }

   public void deleteEvent(AppMetadata metadata) {
      execute(new DeleteEventRunnable(this, ArgChecks.checkNotNull(metadata)));
   }

   /**
    * Only the key is checked; name and detail may be null.
    */
   public void setResult(String name, String key, String detail, long timestamp) {
      execute(new ResultCallbackRunnable(this, name, ArgChecks.checkNotNull(key), detail, timestamp));
   }

   public byte[] exportBytes(EventRecord payload, String appId) {
      // Returns null when the export fails.
      return await(new ExportBytesCallable(this, ArgChecks.checkNotNull(payload), ArgChecks.checkNotNull(appId)), null);
   }

   @SuppressWarnings("unchecked")
   public List<AttributeEntry> queryAllEntries(AppMetadata metadata) {
      // Returns a new empty list on failure, so callers cannot tell "no entries" from "query
      // failed".
      return await(new SingleEventQueryCallable(this, ArgChecks.checkNotNull(metadata)), new ArrayList<>());
   }

   @SuppressWarnings("unchecked")
   public List<AttributeEntry> queryEntries(AppMetadata metadata, String name, String origin) {
      // name and origin are not checked and may be null.
      return await(new EventQueryCallable(this, ArgChecks.checkNotNull(metadata), name, origin), new ArrayList<>());
   }

   @SuppressWarnings("unchecked")
   public List<AttributeEntry> queryEntries(String appId, String name, String origin) {
      return await(new TripleQueryCallable(this, ArgChecks.checkNotNull(appId), name, origin), new ArrayList<>());
   }

   @SuppressWarnings("unchecked")
   public List<EventRecord> queryRecords(AppMetadata metadata, String name, String origin) {
      return await(new EventCountQueryCallable(this, ArgChecks.checkNotNull(metadata), name, origin), new ArrayList<>());
   }

   @SuppressWarnings("unchecked")
   public List<EventRecord> queryRecords(String appId, String name, String origin) {
      return await(new NamedQueryCallable(this, ArgChecks.checkNotNull(appId), name, origin), new ArrayList<>());
   }
}
