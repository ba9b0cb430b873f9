/*
 * An installed-apps scan created as automatic; it differs from the parent only by its type code 6.
 */
package app.core;

/**
 * Scans the installed apps while the device is idle, within the idle lookup budget.
 */
public final class IdleScanJob extends InstalledPackagesJob {

    public IdleScanJob(long id) {
        super(id, true);
    }

    @Override
    public int getType() {
        return 6;
    }
}
