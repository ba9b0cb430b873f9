/*
 * Reads an installed package's label, system flag and launchability from the package manager.
 */
package app.core;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Facts about installed packages.
 */
final class PackageInfoUtil {

    static String getAppLabel(PackageManager pm, PackageInfo info) {
        CharSequence label = info.applicationInfo == null ? null : info.applicationInfo.loadLabel(pm);
        return label == null ? null : label.toString();
    }

    static boolean isSystemApp(PackageInfo info) {
        // Tests the FLAG_SYSTEM bit; a package without applicationInfo counts as not a system app.
        return info.applicationInfo != null
                && (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    static boolean isLaunchable(PackageManager pm, String packageName) {
        // A package is launchable only if the package manager returns a launch intent for it.
        return pm.getLaunchIntentForPackage(packageName) != null;
    }
}
