/*
 * Decides what kind of ScanTarget a file becomes. The order is fixed: an excluding filter gives
 * null, then the standard EICAR test file, then apps, and last any other file, which is wrapped as
 * an OnlineTarget when a cached cloud verdict exists for its SHA-1. Reordering the steps would
 * change which type wins; for example, an .apk holding the EICAR string stays an EICAR target.
 */
package app.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Makes the scan target of a file.
 */
public final class ScanTargetFactory {
    /**
     * The standard antivirus test string, compared byte for byte against the start of the file.
     */
    private static final String EICAR =
            "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";

    /** A file of no special kind. */
    private static final class PlainTarget extends ScanTarget {
        private final TargetType type;

        PlainTarget(File file, TargetType type) {
            super(file);
            this.type = type;
        }

        @Override
        public TargetType getType() {
            return type;
        }
    }

    /** The target of the file, or null when a filter excludes it. */
    public static ScanTarget create(File file, boolean notApp, List<ScanFilter> filters) {
        // A null list means no filters; the first filter that matches stops the loop.
        if (filters != null) {
            for (ScanFilter filter : filters) {
                if (filter.excludes(file)) {
                    return null;
                }
            }
        }
        if (isEicar(file)) {
            return new PlainTarget(file, ScanTarget.TargetType.EICAR);
        }
        // With notApp false every file is treated as an app; with notApp true only names ending in
        // ".apk", in any letter case, are.
        if (!notApp || file.getName().toLowerCase().endsWith(".apk")) {
            return new ApkTarget(file);
        }
        ScanTarget plain = new PlainTarget(file, ScanTarget.TargetType.UNKNOWN);
        // Computes the file's SHA-1 to look up a cached verdict.
        ScanResult cached = OnlineTarget.cached(plain.getSha1());
        return cached == null ? plain : new OnlineTarget(file, cached);
    }

    private static boolean isEicar(File file) {
        // Only small files are opened, from the test string's length up to 128 bytes.
        if (file.length() < EICAR.length() || file.length() > 128) {
            return false;
        }
        byte[] head = new byte[EICAR.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            // Only the start must match; trailing bytes are allowed, and a short read or read
            // error counts as no match.
            return in.read(head) == head.length
                    && EICAR.equals(new String(head, StandardCharsets.US_ASCII));
        } catch (IOException e) {
            return false;
        }
    }
}
