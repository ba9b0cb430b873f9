package app.core;

import android.os.Environment;

import java.io.File;
import java.util.List;

/**
 * Scans the files under the external storage root.
 */
public class DirectoryJob extends ScanJob {
    private final DirectoryEnumerator enumerator = new DirectoryEnumerator();

    public DirectoryJob(long id, boolean background, List<ScanFilter> filters) {
        this(id, background, false, filters);
    }

    /** An automatic job gets its own scan trigger. */
    DirectoryJob(long id, boolean background, boolean automatic, List<ScanFilter> filters) {
        super(id, Environment.getExternalStorageDirectory().getAbsolutePath(), background, automatic, filters);
    }

    /** Enumerates the files; false with code 101 when the root cannot be read. */
    boolean enumerateFiles() {
        enumerator.cancelled = false;
        if (!enumerator.setRoot(new File(getJobName()))) {
            resultCode = 101;
            return false;
        }
        enumerator.enumerate();
        size += enumerator.fileCount;
        return true;
    }

    /** The next readable file, or null. */
    ScanJob.ScanTarget nextFile() {
        File file;
        do {
            file = enumerator.next(enumerator.files);
        } while (file != null && !DirectoryEnumerator.isReadableFile(file));
        if (file == null) {
            return null;
        }
        ScanJob.ScanTarget target = new ScanJob.ScanTarget();
        target.path = file.getAbsolutePath();
        resolvedPath = target.path;
        return target;
    }

    @Override
    public boolean execute() {
        return enumerateFiles();
    }

    @Override
    public ScanJob.ScanTarget nextTarget() {
        return nextFile();
    }

    @Override
    public int getType() {
        return 4;
    }

    @Override
    public void cancel() {
        enumerator.cancelled = true;
        state = JobState.CANCELLED;
    }
}
