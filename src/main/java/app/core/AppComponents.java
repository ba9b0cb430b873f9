/*
 * Declares the accessors for task executors, Android context, event store, uploader and logger.
 */
package app.core;

import android.content.Context;

interface AppComponents {
   TaskExecutor getExecutors();

   Context getContext();

   EventStore getEventStore();

   Uploader getUploader();

   AppLogger getLogger();
}
