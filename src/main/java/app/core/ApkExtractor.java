/*
 * Turns an APK into its skeleton through SkeletonApkWorker by copying the worker's piped output
 * into a temp file, and returns that file only when the worker reports no error.
 */
package app.core;

import com.telteno.ufo.util.skeletonapk.SkeletonApkException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Extracts the skeleton of an APK into a temporary file.
 */
public final class ApkExtractor {

    /** The skeleton file, or null when it cannot be made. */
    public static File extract(ScanTarget target, String filter) {
        File skeleton = null;
        try {
            SkeletonApkWorker worker = new SkeletonApkWorker(new File(target.getPath()), filter);
            skeleton = File.createTempFile("skeleton", ".apk");
            // The pipe is read to its end before join so everything the worker writes is drained;
            // both streams close even when the copy fails.
            try (InputStream in = worker.pipeIn; OutputStream out = new FileOutputStream(skeleton)) {
                in.transferTo(out);
            }
            worker.join();
            // A result other than NONE, or any exception, deletes the partial file and yields
            // null; a returned file stays on disk for the caller.
            if (worker.error != SkeletonApkWorker.ResultCode.NONE) {
                skeleton.delete();
                return null;
            }
            return skeleton;
        } catch (SkeletonApkException | IOException | InterruptedException e) {
            if (skeleton != null) {
                skeleton.delete();
            }
            return null;
        }
    }
}
