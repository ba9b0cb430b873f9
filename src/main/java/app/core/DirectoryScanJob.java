package app.core;

import java.io.File;
import java.util.List;

/**
 * Job implementation for scanning a directory and subdirectories.
 */
public final class DirectoryScanJob extends ScanJob {

    // filepath string -- will be passed to the file enumerator
    private final String directoryPath;
    // file enumerator object -- does file discovery
    private final DirectoryEnumerator enumerator;

    public DirectoryScanJob(long id, String path, boolean background, boolean dry, List<ScanFilter> filters) {
        super(id, path, background, dry, filters);
        directoryPath = path;
        // Each job creates its own enumerator.
        enumerator = new DirectoryEnumerator();
    }

    @Override
    public final boolean execute() {
        // cancel() sets this same field to true, and the loop in nextTarget ends once it is true.
        // It is cleared here before the run starts.
        enumerator.cancelled = false;
        // prepare the filepaths using the enumerator
        if (enumerator.setRoot(new File(directoryPath)) == false) {
            // On failure, error 101 is set and size keeps its previous value.
            resultCode = 101;
            return false;
        } else {
            // run the filepathdiscovery and save results to enumerator
            enumerator.enumerate();
            size = (int)enumerator.fileCount;
            return true;
        }
    }

    @Override
    public final int getType() {
        return 2;
    }

    @Override
    public final void cancel() {
        enumerator.cancelled = true;
        state = JobState.CANCELLED;
    }

    @Override
    public final ScanTarget nextTarget() {
        File file;
        do {
            file = enumerator.next(enumerator.files);
        } while (file != null && !DirectoryEnumerator.isReadableFile(file) && !enumerator.cancelled);

        if (file != null) {
            ScanTarget target = new ScanTarget();
            target.path = file.getAbsolutePath();
            return target;
        }

        return null;
    }
}
