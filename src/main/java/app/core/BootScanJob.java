package app.core;

import java.util.List;

/**
 * Scans the apps and files after the device started; an automatic job, as IdleScanJob is.
 */
public final class BootScanJob extends PackageSetJob {

    public BootScanJob(long id, boolean background, List<ScanFilter> filters) {
        super(id, background, true, filters);
    }

    @Override
    public int getType() {
        return 7;
    }
}
