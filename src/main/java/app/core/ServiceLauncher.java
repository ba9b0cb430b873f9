/*
 * Starts services through a single static entry point.
 */
package app.core;

import android.content.Context;
import android.content.Intent;

/**
 * Starts the app's services.
 */
public final class ServiceLauncher {

    /**
     * Gives the intent to the context's startService without checking it.
     */
    public static void startService(Context context, Intent intent) {
        context.startService(intent);
    }
}
