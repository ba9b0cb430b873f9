/*
 * Describes a scan target that is a skeleton file standing in for an APK, and keeps the SHA-1,
 * SHA-256 and byte size of the full APK it was made from. The package name is found by hashing the
 * public source APK of every installed package and comparing each hash with the stored SHA-1. This
 * costs one full file hash per installed app, and the result is null when nothing matches or the
 * stored SHA-1 is null.
 */
package app.core;

import android.content.pm.PackageInfo;

import java.io.File;

/**
 * The skeleton of an APK, with the hashes and size of the original.
 */
public final class ExtractedTarget extends ApkTarget {
    final String originalSha1;
    final String originalSha256;
    final long originalSize;

    public ExtractedTarget(File skeleton, String originalSha1, String originalSha256, long originalSize) {
        super(skeleton);
        this.originalSha1 = originalSha1;
        this.originalSha256 = originalSha256;
        this.originalSize = originalSize;
    }

    /** The package of the installed app whose APK the skeleton was made from. */
    @Override
    public String getPackageName() {
        for (PackageInfo info : AppContextHolder.getContext().getPackageManager().getInstalledPackages(0)) {
            if (info.applicationInfo != null && info.applicationInfo.publicSourceDir != null
                    && originalSha1 != null && originalSha1.equals(
                            FileHasher.sha1OfFile(new File(info.applicationInfo.publicSourceDir)))) {
                return info.packageName;
            }
        }
        return null;
    }
}
