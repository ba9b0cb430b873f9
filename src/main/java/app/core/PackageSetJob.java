/*
 * Scans the installed apps first and then the storage files. execute lists the apps, sets size to
 * the number of apps only, and starts file enumeration in the parent. nextTarget then hands out
 * every app before it asks the parent for files.
 */
package app.core;

import java.util.Iterator;
import java.util.List;

/**
 * Scans the installed apps and then the files under the external storage root.
 */
public class PackageSetJob extends DirectoryJob {
    final PackageSource packageSource = new PackageSource();
    private Iterator<ScanJob.ScanTarget> apps;

    public PackageSetJob(long id, boolean background, List<ScanFilter> filters) {
        this(id, background, false, filters);
    }

    PackageSetJob(long id, boolean background, boolean automatic, List<ScanFilter> filters) {
        super(id, background, automatic, filters);
    }

    @Override
    public boolean execute() {
        List<ScanJob.ScanTarget> list = PackageSource.targetsOf(packageSource.list());
        size = list.size();
        apps = list.iterator();
        enumerateFiles();
        // Reports success once the app list and file enumeration have been set up.
        resultCode = 0;
        return true;
    }

    @Override
    public ScanJob.ScanTarget nextTarget() {
        // Once the job is cancelled, no more apps are handed out, and the call falls through to
        // nextFile.
        if (apps != null && apps.hasNext() && state != JobState.CANCELLED) {
            ScanJob.ScanTarget target = apps.next();
            resolvedPath = target.path;
            return target;
        }
        return nextFile();
    }

    @Override
    public int getType() {
        return 5;
    }
}
