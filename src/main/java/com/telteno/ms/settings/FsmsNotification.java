/*
 * Five notification kinds; none carries data beyond its name.
 */
package com.telteno.ms.settings;

/**
 * Notifications that the app shows on its own channels.
 */
public enum FsmsNotification {
    SHOW_BROWSER_ENFORCEMENT_NOTIFICATION,
    SHOW_IN_APP_PUSH_NOTIFICATION,
    SHOW_WIFI_WARN_NOTIFICATION,
    SHOW_TRUSTED_BANKING_SITE_NOTIFICATION,
    SHOW_INSTALLED_APP_IS_SAFE_NOTIFICATION
}
