/*
 * Turns browser-protection tracking calls into explicit start intents for SafeBrowserTracker, so
 * callers only need a Context and the work runs in that service's onStartCommand. Each method sets
 * an action string and extras whose keys must match exactly what SafeBrowserTracker reads back;
 * renaming either side drops that data silently.
 */
package com.telteno.ms.tracking;

import android.content.Context;
import android.content.Intent;

import com.telteno.ms.push.PushNotificationMessage;

public final class BrowserTrackingHelper {

    public static void trackSafeBrowser(Context context, String reason) {
        Intent intent = new Intent(context, SafeBrowserTracker.class);
        intent.setAction("com.telteno.ms.tracking.TRACK_SAFE_BROWSER");
        intent.putExtra("reason", reason);
        // On Android 8 (API 26) and later, startService can throw IllegalStateException if the app
        // is in the background.
        context.startService(intent);
    }

    public static void trackBlockPageShown(Context context, String blockType, String blockedBrowser) {
        Intent intent = new Intent(context, SafeBrowserTracker.class);
        intent.setAction("com.telteno.ms.tracking.TRACK_BLOCK_PAGE_SHOWN");
        intent.putExtra("block.type", blockType);
        intent.putExtra("blocked.browser", blockedBrowser);
        context.startService(intent);
    }

    public static void trackToastShown(Context context, String toastType, String blockedBrowser) {
        Intent intent = new Intent(context, SafeBrowserTracker.class);
        intent.setAction("com.telteno.ms.tracking.TRACK_TOAST_SHOWN");
        intent.putExtra("toast.type", toastType);
        intent.putExtra("blocked.browser", blockedBrowser);
        context.startService(intent);
    }

    public static void trackPushNotificationTapped(Context context, PushNotificationMessage message) {
        Intent intent = new Intent(context, SafeBrowserTracker.class);
        intent.setAction("com.telteno.ms.tracking.TRACK_PUSH_NOTIFICATION_TAPPED");
        // The message travels as a Parcelable extra; SafeBrowserTracker reads it with
        // getParcelableExtra and tracks nothing when it is null.
        intent.putExtra("push.message", message);
        context.startService(intent);
    }

    public static void trackUserAgentRegexFailed(Context context, String failedUserAgent) {
        Intent intent = new Intent(context, SafeBrowserTracker.class);
        intent.setAction("com.telteno.ms.tracking.TRACK_SAFE_BROWSER_USER_AGENT_REGEX_FAILED");
        intent.putExtra("failed.user.agent", failedUserAgent);
        context.startService(intent);
    }
}
