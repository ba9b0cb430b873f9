/*
 * Looks through the app's own tasks for one whose launch intent carries the exclude-from-recents
 * flag.
 */
package app.core;

import android.app.ActivityManager;
import android.content.Intent;

/**
 * Task helpers.
 */
public final class TaskUtils {

    /** Whether one of the app's tasks was started to stay out of the recent apps. */
    public static boolean shouldRemoveTask(ActivityManager activityManager) {
        // A null manager gives false instead of failing.
        if (activityManager != null) {
            for (ActivityManager.AppTask task : activityManager.getAppTasks()) {
                Intent base = task.getTaskInfo().baseIntent;
                // One task with the flag is enough; the bit mask matches even when other flags are
                // set beside it.
                if (base != null && (base.getFlags() & Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS) != 0) {
                    return true;
                }
            }
        }
        return false;
    }
}
