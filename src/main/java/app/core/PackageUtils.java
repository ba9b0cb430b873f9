/*
 * Looks up the signing certificates of an installed package and reduces the first one to an int
 * hash code, so callers can compare signers without handling the certificate bytes.
 */
package app.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

/**
 * Package helpers.
 */
public final class PackageUtils {

    /** The hash of the named package's signing certificate, or 0. */
    @SuppressWarnings("deprecation")
    public static int getPackageHash(Context context, String packageName) {
        // A package that is not installed gives 0, not an exception, so 0 also means "unknown
        // package".
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            // Only the first signature counts; a missing or empty array gives 0 too.
            return signatures == null || signatures.length == 0 ? 0 : signatures[0].hashCode();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
