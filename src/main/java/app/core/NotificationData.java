/*
 * Mutable holder for a notification's icon, texts, flags, channel, content intent and actions,
 * filled in before the notification is built. The icon defaults to the app's notification
 * drawable, and the action list starts empty rather than null, so actions can be added straight
 * away.
 */
package app.core;

import android.app.PendingIntent;
import android.support.v4.app.NotificationCompat;

import com.telteno.ms.securityz.R;

import java.util.ArrayList;
import java.util.List;

/**
 * What a notification shows, before it is built.
 */
public final class NotificationData {
    public int smallIcon = R.drawable.ic_notification;
    public int flags;
    public int defaults;
    public String title;
    public String ticker;
    public String text;
    public String bigText;
    public String channelId;
    public PendingIntent contentIntent;
    public List<NotificationCompat.Action> actions = new ArrayList<>();
}
