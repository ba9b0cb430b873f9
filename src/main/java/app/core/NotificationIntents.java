/*
 * Builds the pending intent that opens the app from a notification, based on the app's launch
 * intent.
 */
package app.core;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * The intents that notifications open.
 */
public final class NotificationIntents {

    /** Opens the app; the notification id is the request code. */
    public static PendingIntent createContentIntent(Context context, int id, Object[] args) {
        // FLAG_UPDATE_CURRENT makes an existing pending intent with the same request code take
        // this intent's extras, and FLAG_IMMUTABLE stops others from altering it.
        return PendingIntent.getActivity(context, id, createLaunchIntent(context),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** The app's launch intent. */
    public static Intent createLaunchIntent(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // When the package manager gives no launch intent, a MAIN/LAUNCHER intent limited to this
        // package is built instead.
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(context.getPackageName());
        }
        return intent;
    }
}
