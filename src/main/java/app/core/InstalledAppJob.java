/*
 * Scans the APK of one installed package. execute looks up the package's public source directory
 * through the PackageManager. nextTarget hands that path out as a single app target, running
 * execute first if no path is known yet. sourceResolved makes the job yield at most one target,
 * then null.
 */
package app.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Job implementation for scanning installed apps.
 */
public final class InstalledAppJob extends ScanJob {

    // package name
    public final String packageName;
    // APK source
    private String sourcePath;
    // is source resolved or not?
    private boolean sourceResolved;

    public InstalledAppJob(long id, String aPackageName, boolean dry) {
        // No path and no filters are passed; the job name comes from sourcePath instead (see
        // getJobName).
        super(id, null, false, dry, null);
        packageName = aPackageName;
        sourcePath = null;
        sourceResolved = false;
    }

    @Override
    public final boolean execute() {
        // prepare the APK location
        boolean isSuccess = true;
        Context context = AppContextHolder.getContext();
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            sourcePath = pi.applicationInfo.publicSourceDir;
            // On success there is one target. A missing package leaves size 0 and resultCode 101.
            size = 1;
        } catch (PackageManager.NameNotFoundException e) {
            resultCode = 101;
            size = 0;
            isSuccess = false;
        }
        return isSuccess;
    }

    @Override
    public final ScanJob.ScanTarget nextTarget() {
        if (sourceResolved) {
            return null;
        }

        if (sourcePath == null) {
            execute();
        }

        if (sourcePath != null) {
            resolvedPath = sourcePath;
            ScanTarget target = new ScanTarget();
            target.path = sourcePath;
            target.packageName = packageName;
            target.isApp = true;
            // Set only on success, so after a failed lookup each later call retries execute.
            sourceResolved = true;
            return target;
        }
        return null;
    }

    @Override
    public final int getType() {
        return 1;
    }

    @Override
    public final void cancel() {
        state = JobState.CANCELLED;
    }

    @Override
    public final String getJobName() {
        // Null until execute succeeds, since the superclass name was set to null.
        return sourcePath;
    }
}
