package com.google.firebase.messaging;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Holder of the app's directory enumerator.
 */
public final class R {

    /**
     * Lists the files of a directory tree. ॱ cancels, ˋ(File) sets the root, ˋ() walks the
     * tree into the work list ˊ and counts the files in ˋ, and ˋ(Deque) hands out the next file.
     */
    public static final class IF {
        public volatile boolean ॱ;
        public long ˋ;
        public final Deque<File> ˊ = new ArrayDeque<>();
        private File root;

        /** Sets the root; false when it is missing or unreadable. */
        public boolean ˋ(File root) {
            this.root = root;
            return root.isDirectory() && root.canRead();
        }

        /** Walks the tree below the root. */
        public void ˋ() {
            ˊ.clear();
            ˋ = 0;
            Deque<File> dirs = new ArrayDeque<>();
            dirs.push(root);
            while (!dirs.isEmpty() && !ॱ) {
                File[] children = dirs.pop().listFiles();
                if (children == null) {
                    continue;
                }
                for (File child : children) {
                    if (child.isDirectory()) {
                        dirs.push(child);
                    } else {
                        ˊ.add(child);
                        ˋ++;
                    }
                }
            }
        }

        /** The next file of the list, or null once cancelled or empty. */
        public File ˋ(Deque<File> files) {
            return ॱ ? null : files.poll();
        }

        public static boolean ˏ(File file) {
            return file.isFile() && file.canRead();
        }
    }
}
