/*
 * Finds the installed packages that have an APK path and turns package names into scan targets.
 * The names are listed once; each target's APK path is then looked up again from its name, so the
 * two steps can see different installs.
 */
package app.core;

import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The installed packages that have an APK to scan.
 */
final class PackageSource {

    List<String> list() {
        List<String> names = new ArrayList<>();
        for (PackageInfo info : AppContextHolder.getContext().getPackageManager().getInstalledPackages(0)) {
            // Packages without applicationInfo or without a public APK path are skipped.
            if (info.applicationInfo != null && info.applicationInfo.publicSourceDir != null) {
                names.add(info.packageName);
            }
        }
        return names;
    }

    /** Scan targets of the given packages, in order. */
    static List<ScanJob.ScanTarget> targetsOf(List<String> packageNames) {
        List<ScanJob.ScanTarget> targets = new ArrayList<>();
        for (String name : packageNames) {
            try {
                ScanJob.ScanTarget target = new ScanJob.ScanTarget();
                // The path is looked up again by name. A package removed between listing and this
                // call is skipped, so the result can be shorter than the input, and jobs size
                // themselves on this shorter list.
                target.path = AppContextHolder.getContext().getPackageManager()
                        .getApplicationInfo(name, 0).publicSourceDir;
                target.packageName = name;
                target.isApp = true;
                targets.add(target);
            } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                // uninstalled since it was listed
            }
        }
        return targets;
    }
}
