/*
 * Single instance that reads the licence type and expiry from LicenseRepository at each call, so
 * its answers follow the repository's current licence.
 */
package com.telteno.ms.settings;

import android.content.Context;

import java.util.Date;

import app.core.License;
import app.core.LicenseRepository;

/**
 * The licence facts that the app reports.
 */
public final class FsmsUpdateInformation {
    private static final FsmsUpdateInformation INSTANCE = new FsmsUpdateInformation();

    /**
     * Every call gives the same instance, whatever context is passed.
     */
    public static FsmsUpdateInformation getInstance(Context context) {
        return INSTANCE;
    }

    public License.Type getLicenseType() {
        return LicenseRepository.getInstance().getLicense().type;
    }

    public Date getExpirationDate() {
        return LicenseRepository.getInstance().getLicense().expiration;
    }
}
