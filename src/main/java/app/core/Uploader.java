/*
 * Keeps a queue of event batches and sends them oldest first. Each batch goes as a form post of
 * its app id and its events as a JSON array. flush stops at the first failure and leaves that
 * batch and the later ones queued for the next call. It does nothing when the URL property is
 * unset. enqueue and flush lock this object, so a batch added during a flush waits until the flush
 * ends.
 */
package app.core;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Sends queued event batches to the analytics collection server named by the system property
 * {@code measurement.upload.url}. Without a URL, or when a send fails, the batches stay queued.
 */
final class Uploader extends InitializableComponent {
   static final String URL_PROPERTY = "measurement.upload.url";

   private final List<EventBatch> pending = new ArrayList<>();

   Uploader(AppRuntime runtime) {
      super(runtime);
   }

   @Override
   protected boolean checkReady() {
      return false;
   }

   synchronized void enqueue(EventBatch batch) {
      pending.add(batch);
   }

   /** Sends the pending batches on the runtime's executor. */
   @Override
   public void flushQueue() {
      getExecutors().execute(this::flush);
   }

   /** Sends the pending batches on the caller's thread. */
   @Override
   public synchronized void flush() {
      // Read at each flush, so setting the property later lets the queued batches go out on the
      // next call.
      String url = System.getProperty(URL_PROPERTY);
      while (url != null && !pending.isEmpty()) {
         try {
            send(new URL(url), pending.get(0));
            // A batch is removed only after send returns, so a failed batch is the first one tried
            // next time.
            pending.remove(0);
         } catch (IOException e) {
            getLogger().logWarning("Upload failed: " + e);
            return;
         }
      }
   }

   private static void send(URL url, EventBatch batch) throws IOException {
      JSONArray events = new JSONArray();
      for (EventRecord event : batch.events) {
         events.put(EventStore.toJson(batch.appId, event));
      }
      Map<String, String> form = new LinkedHashMap<>();
      form.put("app_id", batch.appId);
      form.put("events", events.toString());
      FormPoster poster = new FormPoster();
      HttpURLConnection connection = poster.post(url, form);
      try {
         // Any 2xx status counts as success; e.g. 204 / 100 is 2, while 302 / 100 is 3 and throws.
         if (connection.getResponseCode() / 100 != 2) {
            throw new IOException("HTTP " + connection.getResponseCode());
         }
      } finally {
         // Runs even when the status check throws.
         poster.disconnect();
      }
   }
}
