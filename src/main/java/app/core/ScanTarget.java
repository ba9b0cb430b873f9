package app.core;

import java.io.File;

/**
 * Abstract representation of a file being scanned. Wraps a
 * java.io.File with lazily cached hashes.
 *
 * <p>Concrete subclasses include:</p>
 * <ul>
 *   <li>{@link ApkTarget} — APK file</li>
 *   <li>{@link OnlineTarget} — precognized file</li>
 * </ul>
 *
 * @see ScanTargetFactory
 */
public abstract class ScanTarget {

    /** The underlying file handle. */
    protected final File file;

    /** Cached SHA1 hex digest, lazily computed on first access. */
    private String sha1Cache = null;

    /** Cached SHA-256 hex digest, lazily computed on first access. */
    private String sha256Cache = null;

    /** Flag set by subclasses. */
    protected boolean flagged = false;

    /** Type tag for dispatching on the kind of target. */
    public enum TargetType { UNKNOWN, APK, EICAR, ONLINE_PRECOGNIZED }

    /** Subclasses must implement to identify their type. */
    public abstract TargetType getType();

    // -- Constructor -----------------------------------------------------------

    protected ScanTarget(File file) { this.file = file; }

    // -- Accessors -------------------------------------------------------------

    public final String getSha1() {
        // Null means either not yet computed or hashing failed, so a failed hash is retried on
        // every call.
        if (sha1Cache == null) {
            sha1Cache = FileHasher.sha1OfFile(file);
        }
        return sha1Cache;
    }

    public final String getSha256() {
        // Same rule as getSha1: a failed digest is recomputed on the next call.
        if (sha256Cache == null) {
            sha256Cache = FileHasher.sha256OfFile(file);
        }
        return sha256Cache;
    }

    /**
     * Compare this target's SHA1 against a known hash string.
     *
     * @param hash expected SHA1 hex digest
     * @return true if the file's SHA1 matches
     */
    protected final boolean matchesSha1(String hash) {
        if (hash == null) return false;
        // Fills the same cache as getSha1, so a later getSha1 does not hash the file again.
        if (sha1Cache == null) {
            sha1Cache = FileHasher.sha1OfFile(file);
        }
        // A null hash or a failed digest both give false.
        return sha1Cache != null && sha1Cache.equals(hash);
    }

    /** Absolute file path. */
    public final String getPath() { return file.getAbsolutePath(); }

    /** File size in bytes. */
    public final long getSize() { return file.length(); }

    public final boolean isFlagged() { return flagged; }

    /**
     * True if this target has a readable file on disk.
     * Returns false if the file doesn't exist or isn't a regular file.
     */
    public final boolean isReadableFile() {
        // The null check comes first, so a target built without a file reports false instead of
        // throwing.
        return file != null
                && file.exists()
                && file.isFile()
                && file.canRead();
    }
}
