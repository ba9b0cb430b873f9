package app.core;

import java.util.List;

/**
 * Class representing a general scan job.
 */
public abstract class ScanJob extends Job {

    private final String jobName;
    // path of the current scan target
    String resolvedPath;
    // list of paths
    public List<String> pathList;
    // number of items in this job
    public long size;
    // whether this job was initiated as a dry run
    final boolean dryRun;
    // number of files processed within this job
    public int fileCount;
    // number of infections
    public int infectionCount;
    // list of filters - they define cases that a scan target is disregarded
    List<ScanFilter> filters;

    // constructor
    public ScanJob(long id, String aPath, boolean dry, boolean aDryRun, List<ScanFilter> filters) {
        // The second boolean goes to Job and the third is stored as dryRun. InstalledAppJob passes
        // false and its own dry flag.
        super(id, dry);
        jobName = aPath;
        resolvedPath = null;
        fileCount = 0;
        infectionCount = 0;
        dryRun = aDryRun;
        this.filters = filters;
    }

    /**
     * Returns the job name.
     */
    public String getJobName() {
        // May be null; InstalledAppJob overrides this to return its source path.
        return jobName;
    }

    /**
     * Returns null once no targets remain.
     */
    public abstract ScanTarget nextTarget();

    /**
     * Prepares the job. Returns true on success, false otherwise.
     */
    public abstract boolean execute();

    /**
     * InstalledAppJob fills path, packageName and isApp. DirectoryScanJob sets only path, so isApp
     * stays false there.
     */
    public static final class ScanTarget {

        String path = null;
        String packageName = null;
        boolean isApp = false;
    }
}
