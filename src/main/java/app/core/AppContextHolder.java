package app.core;

import android.content.Context;

import com.telteno.ms.engine.MobileSecurityApplication;

public final class AppContextHolder {
   final Context appContext;
   String appId;

   public AppContextHolder(Context context, String appId) {
      ArgChecks.checkNotNull(context);
      // Keeps the application context rather than the one passed in, so the holder never pins a
      // shorter-lived context.
      Context applicationContext = context.getApplicationContext();
      ArgChecks.checkNotNull(applicationContext);
      this.appContext = applicationContext;
      // The given id is not kept.
      this.appId = null;
   }

   /** Results of a file scan. */
   public enum ScanResult {
      CLEAN, INFECTED, INFECTED_PUA, UNKNOWN, UNKNOWN_PARTIAL, UNKNOWN_SKIPPED, ERROR,
      ERROR_NO_NETWORK, AUTHENTICATION_ERROR, EXPIRED, CANCELLED, IDLE_SCAN_SIZE_LIMIT_EXCEEDED,
      USE_SKELETON
   }

   /** Verdicts of the lookup service. */
   public enum Verdict {
      CLEAN, INFECTED, INFECTED_PUA, UNKNOWN
   }

   /** The application context. */
   public static Context getContext() {
      return MobileSecurityApplication.getContext();
   }
}
