/*
 * A uid counts only when its package list holds that exact package name; a null list gives false.
 */
package app.core;

/*
 * Stand-in for the Play-services uid check of the device: a uid belongs to Play services when the
 * package manager lists the Play-services package for it. Without a context, the app's own is used.
 */

import android.content.Context;

import com.telteno.ms.engine.MobileSecurityApplication;

final class GmsUidVerifier {
   static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";

   static boolean isGooglePlayServicesUid(Context context, int uid) {
      if (context == null) {
         context = MobileSecurityApplication.getContext();
      }
      String[] packages = context.getPackageManager().getPackagesForUid(uid);
      if (packages != null) {
         for (String name : packages) {
            if (PLAY_SERVICES_PACKAGE.equals(name)) {
               return true;
            }
         }
      }
      return false;
   }
}
