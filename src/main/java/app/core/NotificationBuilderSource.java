/*
 * Supplies a new Notification.Builder to whoever needs to post a notification.
 */
package app.core;

import android.app.Notification;

public interface NotificationBuilderSource {
   Notification.Builder createBuilder();
}
