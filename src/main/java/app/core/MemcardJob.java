/*
 * Apps-plus-storage scan with type code 8. Its constructor goes through the PackageSetJob
 * constructor that passes automatic as false, so it is never automatic.
 */
package app.core;

import java.util.List;

/**
 * Scans the apps and all files of the memory card.
 */
public final class MemcardJob extends PackageSetJob {

    public MemcardJob(long id, boolean background, List<ScanFilter> filters) {
        super(id, background, filters);
    }

    @Override
    public int getType() {
        return 8;
    }
}
