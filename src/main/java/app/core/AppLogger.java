/*
 * Sends runtime log lines to android.util.Log: the Event methods use the caller's tag, and the
 * others use the fixed Measurement tag.
 */
package app.core;

import android.util.Log;

/**
 * The runtime's logger, on android.util.Log.
 */
final class AppLogger implements EventLogger {
   private static final String TAG = "Measurement";

   @Override
   public void logWarningEvent(String tag, String message) {
      Log.w(tag, message);
   }

   @Override
   public void logDebugEvent(String tag, String message) {
      Log.d(tag, message);
   }

   @Override
   public void logWarning(String message) {
      Log.w(TAG, message);
   }

   @Override
   public void logError(String code, String message) {
      // Code and message share one line, so code "E1" with message "boom" logs "E1: boom".
      Log.e(TAG, code + ": " + message);
   }

   @Override
   public void logDebug(String message) {
      Log.d(TAG, message);
   }
}
