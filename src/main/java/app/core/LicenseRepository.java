package app.core;

import java.util.Date;

/**
 * Holds the app's licence. Until one is set, the app has none, expired since 1970.
 */
public final class LicenseRepository {
    private static final LicenseRepository INSTANCE = new LicenseRepository();

    private volatile License license = new License(License.Type.NONE, new Date(0));

    public static LicenseRepository getInstance() {
        return INSTANCE;
    }

    public License getLicense() {
        return license;
    }

    public void setLicense(License newLicense) {
        license = ArgChecks.checkNotNull(newLicense);
    }
}
