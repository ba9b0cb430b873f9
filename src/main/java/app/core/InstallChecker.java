/*
 * Rate-limits an installation check to one run per five minutes, then compares environment and
 * package values from decodeString against the running app. Depending on a package hash check, it
 * may report an event, reset the timer and show a dialog whose button 2 restarts the timer. A
 * package name mismatch reports an event and ends the process after a delay. The static block sets
 * the decode key and table before any call, and the dialog listener writes the shared
 * lastCheckTime.
 */
package app.core;

import android.content.Context;
import android.os.Process;
import android.support.v4.app.FragmentActivity;

import com.telteno.ms.tracking.TrackingHelper;
import com.telteno.ms.ui.AppDialog;

/**
 * Checks the app installation at most once every five minutes.
 */
public final class InstallChecker {
    static long lastCheckTime;
    private static long decodeKey;

    /**
     * Runs the checks if more than five minutes have passed since the last run.
     */
    public static void checkInstallation(Context context, FragmentActivity launcherContext) {
        // 300000 ms is five minutes; if the clock is set back, the difference turns negative and
        // the check is also skipped.
        if (System.currentTimeMillis() - lastCheckTime <= 300000) {
            return;
        }
        // The time is stamped before the checks run, so the five-minute window counts from the
        // start of this run.
        lastCheckTime = System.currentTimeMillis();

        decodeString(16, 0, '\0').intern();
        decodeString(18, 16, '\0').intern();

        if (!isEnvironmentClean()) {
            decodeString(16, 0, '\0').intern();
            decodeString(24, 143, '\ub7ab').intern();
        } else if (5873456 == PackageUtils.getPackageHash(context, decodeString(47, 34, '\0').intern())) {
            decodeString(16, 0, '\0').intern();
            decodeString(28, 115, '\u5bcb').intern();
        } else if (5873456 != PackageUtils.getPackageHash(context, decodeString(95, 293, '\u9ff8').intern())) {
            decodeString(16, 0, '\0').intern();
            decodeString(41, 216, '\0').intern();
            TrackingHelper.getInstance().trackEvent(62, decodeString(24, 167, '\ucdfc').intern());
            // Zeroing the timestamp makes the next call run the checks again, unless the dialog's
            // button 2 stamps it first.
            lastCheckTime = 0L;
            AppDialog.showDialog(114, null, null, launcherContext,
                    new AppDialog.IDialogListener() {
                        @Override
                        public final void onDialogButton(int button, String inputText) {
                            if (button == 2) {
                                InstallChecker.lastCheckTime = System.currentTimeMillis();
                            }
                        }

                        @Override
                        public final void onDialogDismissed(int button, String extra) {
                        }
                    });
        } else {
            decodeString(16, 0, '\0').intern();
            decodeString(34, 81, '\0').intern();
        }

        String packageName = context.getPackageName();
        if (!packageName.equals(decodeString(24, 167, '\ucdfc').intern())) {
            decodeString(16, 0, '\0').intern();
            decodeString(25, 191, '\uae43').intern();
            TrackingHelper.getInstance().trackEvent(63, decodeString(24, 167, '\ucdfc').intern(), packageName);
            try {
                // After the event is reported, the process keeps running for 20 seconds before it
                // is killed; an interrupt only prints the trace, and the kill still follows.
                Thread.sleep(20000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Process.killProcess(Process.myPid());
            // Reached only if killProcess did not already end the process.
            System.exit(0);
        }

        context.getPackageManager().getInstallerPackageName(decodeString(24, 167, '\ucdfc').intern());
        isEnvironmentClean();
    }

    /**
     * Returns false only when the two decoded strings are equal.
     */
    private static boolean isEnvironmentClean() {
        boolean clean = true;
        if (decodeString(36, 257, '\u3e02').intern().equals(decodeString(47, 34, '\0').intern())) {
            clean = false;
        }
        return clean;
    }
    private static char[] decodeTable;
    static void initDecodeKeys() {
        decodeKey = -1984062726994475992L;
        decodeTable = new char[] {};
    }

    static {
        // Runs on class load, so the key and table are set before the first decodeString call.
        initDecodeKeys();
        lastCheckTime = 0L;
    }

    /**
     * Decodes an obfuscated string stored in the decode table.
     */
    private static String decodeString(int length, int offset, char mask) {
        char[] result = new char[length];
        for (int idx = 0; idx < length; idx++) {
            // The char is promoted to long and XORed with idx times decodeKey and with mask, then
            // cut to its low 16 bits. At idx 0 the key drops out, leaving the table char XOR mask.
            result[idx] = (char) (decodeTable[offset + idx] ^ idx * decodeKey ^ mask);
        }
        return new String(result);
    }
}
