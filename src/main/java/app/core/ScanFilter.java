/*
 * A single filter rule that ScanTargetFactory checks before making a target.
 */
package app.core;

import java.io.File;

/**
 * Tells which files a scan passes over.
 */
public interface ScanFilter {
    boolean excludes(File file);
}
