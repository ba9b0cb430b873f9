package app.core;

import android.content.Context;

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
}
