/*
 * Checked exception that keeps the worker's result code and adds it to the message, e.g. "Copy
 * failed" becomes "Copy failed: " followed by the code.
 */
package com.telteno.ufo.util.skeletonapk;

import app.core.SkeletonApkWorker;

/**
 * A skeleton APK could not be made.
 */
public class SkeletonApkException extends Exception {
    public final SkeletonApkWorker.ResultCode code;

    public SkeletonApkException(SkeletonApkWorker.ResultCode code, String message) {
        super(message + ": " + code);
        this.code = code;
    }
}
