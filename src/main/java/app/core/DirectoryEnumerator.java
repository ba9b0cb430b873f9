package app.core;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Lists the files of a directory tree. cancelled stops it, setRoot sets the root, enumerate walks
 * the tree into the work list files and counts the files in fileCount, and next hands out the next
 * file.
 */
public final class DirectoryEnumerator {
    public volatile boolean cancelled;
    public long fileCount;
    public final Deque<File> files = new ArrayDeque<>();
    private File root;

    /** Sets the root; false when it is missing or unreadable. */
    public boolean setRoot(File root) {
        this.root = root;
        return root.isDirectory() && root.canRead();
    }

    /** Walks the tree below the root. */
    public void enumerate() {
        files.clear();
        fileCount = 0;
        Deque<File> dirs = new ArrayDeque<>();
        dirs.push(root);
        while (!dirs.isEmpty() && !cancelled) {
            File[] children = dirs.pop().listFiles();
            if (children == null) {
                continue;
            }
            for (File child : children) {
                if (child.isDirectory()) {
                    dirs.push(child);
                } else {
                    files.add(child);
                    fileCount++;
                }
            }
        }
    }

    /** The next file of the list, or null once cancelled or empty. */
    public File next(Deque<File> files) {
        return cancelled ? null : files.poll();
    }

    public static boolean isReadableFile(File file) {
        return file.isFile() && file.canRead();
    }
}
