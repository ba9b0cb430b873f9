/*
 * Scan target of APK type that can resolve which package its file belongs to.
 */
package app.core;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * An APK file.
 */
public class ApkTarget extends ScanTarget {

    public ApkTarget(File file) {
        super(file);
    }

    @Override
    public TargetType getType() {
        return TargetType.APK;
    }

    /** The package of the installed app with this APK, else the one the archive declares. */
    public String getPackageName() {
        // Installed apps are checked first by exact string match of publicSourceDir against the
        // path, which walks every installed package on each call; otherwise the archive itself is
        // parsed, and the result is null when it cannot be.
        PackageManager pm = AppContextHolder.getContext().getPackageManager();
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            if (info.applicationInfo != null && getPath().equals(info.applicationInfo.publicSourceDir)) {
                return info.packageName;
            }
        }
        PackageInfo archive = pm.getPackageArchiveInfo(getPath(), 0);
        return archive == null ? null : archive.packageName;
    }
}
