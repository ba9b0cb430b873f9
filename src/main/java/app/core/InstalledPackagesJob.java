/*
 * Scan job over every installed app that has an APK path. execute takes a snapshot of the package
 * list as targets and sets size, and nextTarget then hands the targets out one at a time. execute
 * must run first, or nextTarget returns null. cancel stops the hand-out at the next call.
 */
package app.core;

import java.util.Iterator;
import java.util.List;

/**
 * Scans every installed app.
 */
public class InstalledPackagesJob extends ScanJob {
    final PackageSource packageSource = new PackageSource();
    private Iterator<ScanJob.ScanTarget> targets;

    public InstalledPackagesJob(long id, boolean automatic) {
        super(id, null, false, automatic, null);
    }

    public List<String> getPackageNames() {
        return packageSource.list();
    }

    @Override
    public boolean execute() {
        List<ScanJob.ScanTarget> list = PackageSource.targetsOf(getPackageNames());
        size = list.size();
        targets = list.iterator();
        return true;
    }

    @Override
    public ScanJob.ScanTarget nextTarget() {
        if (targets == null || state == JobState.CANCELLED || !targets.hasNext()) {
            return null;
        }
        ScanJob.ScanTarget target = targets.next();
        // Records the APK path of the target being handed out, so the job reports the file
        // currently in progress.
        resolvedPath = target.path;
        return target;
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public void cancel() {
        state = JobState.CANCELLED;
    }
}
