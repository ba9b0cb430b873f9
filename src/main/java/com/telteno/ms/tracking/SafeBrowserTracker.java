/*
 * Service that receives the intents built by BrowserTrackingHelper and turns each action back into
 * a TrackingHelper event id (10, 11, 40, 44 or 71), passing the extras as positional args. Each
 * start is handled synchronously in onStartCommand, after which the service stops itself for that
 * start id.
 */
package com.telteno.ms.tracking;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.telteno.ms.push.PushNotificationMessage;
import com.telteno.ms.settings.ApplicationSettings;

public class SafeBrowserTracker extends Service {

    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means clients cannot bind; the service works only through start requests.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Object[] args = { intent, flags, startId };

        String action = null;
        // The system can deliver a null intent, and in that case nothing is tracked.
        if (intent != null) {
            action = intent.getAction();
        }

        if (action != null) {
            if (action.equals("com.telteno.ms.tracking.TRACK_SAFE_BROWSER")) {
                String reason = intent
                        .getStringExtra("reason");
                TrackingHelper.getInstance().trackEvent(
                        10, reason);
            } else if (action.equals("com.telteno.ms.tracking.TRACK_BLOCK_PAGE_SHOWN")) {
                String blockType = intent.getStringExtra("block.type");
                String blockedBrowser = intent
                        .getStringExtra("blocked.browser");
                // Event 11 gets a third argument that the sender does not provide: whether the
                // user has signed in to digi parenting, read here from settings.
                TrackingHelper.getInstance().trackEvent(
                        11,
                        blockType,
                        blockedBrowser,
                        ApplicationSettings.getInstance().getBoolean(
                                ApplicationSettings.Key.HAS_SIGNED_IN_TO_SAFE_DIGI_PARENTING
                        ).booleanValue()
                );
            } else if (action.equals("com.telteno.ms.tracking.TRACK_TOAST_SHOWN")) {
                String toastType = intent.getStringExtra("toast.type");
                String blockedBrowser = intent
                        .getStringExtra("blocked.browser");
                TrackingHelper.getInstance().trackEvent(
                        40, toastType,
                        blockedBrowser);
            } else if (action.equals("com.telteno.ms.tracking.TRACK_PUSH_NOTIFICATION_TAPPED")) {
                PushNotificationMessage p = intent
                        .getParcelableExtra("push.message");
                // A message missing from the extras is skipped rather than tracked with null
                // fields.
                if (p != null) {
                    TrackingHelper.getInstance().trackEvent(
                            44,
                            p.type, p.url, p.campaignId);
                }
            } else if (action.equals(
                    "com.telteno.ms.tracking.TRACK_SAFE_BROWSER_USER_AGENT_REGEX_FAILED")) {
                String failedUserAgent = intent
                        .getStringExtra("failed.user.agent");

                TrackingHelper.getInstance().trackEvent(
                        71, failedUserAgent);
            }
        }
        // stopSelf(startId) stops the service only if no newer start has arrived, so a request
        // queued behind this one still runs; START_NOT_STICKY stops the system from restarting the
        // service after it is killed.
        stopSelf(startId);
        return Service.START_NOT_STICKY;
    }
}
