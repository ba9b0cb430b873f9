/*
 * Maps a file to the root of the storage volume it sits on.
 */
package app.core;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * File helpers.
 */
final class FileUtils {

    /** The root of the storage volume that holds the file: external storage, else its top folder. */
    static File getStorageRoot(File file) {
        String path;
        try {
            // The canonical path resolves symlinks, so a linked path into external storage is
            // still matched; if that fails, the unresolved absolute path is used.
            path = file.getCanonicalPath();
        } catch (IOException e) {
            path = file.getAbsolutePath();
        }
        File external = Environment.getExternalStorageDirectory();
        // The trailing slash stops a sibling such as /storage/emulated/0x from matching
        // /storage/emulated/0.
        if (external != null && path.startsWith(external.getAbsolutePath() + "/")) {
            return external;
        }
        // Otherwise the first path segment is used: /data/app/x.apk gives /data, and a path with
        // no second slash, such as /data, gives /.
        int end = path.indexOf('/', 1);
        return new File(end < 0 ? "/" : path.substring(0, end));
    }
}
