/*
 * Reads the CCR uuid and password from ApplicationSettings once, at construction, and gives them
 * out with an enabled flag; later changes to the settings do not reach an existing instance.
 */
package com.telteno.ms.ccr;

import android.text.TextUtils;

import com.telteno.ms.settings.ApplicationSettings;

/**
 * The CCR client credentials stored in the settings. CCR is on when both are stored.
 */
public final class CcrManager {

    /** A client uuid and password. */
    public static final class Credentials {
        public final String clientUuid;
        public final String password;

        Credentials(String clientUuid, String password) {
            this.clientUuid = clientUuid;
            this.password = password;
        }
    }

    public final boolean enabled;
    private final Credentials credentials;

    public CcrManager() {
        ApplicationSettings settings = ApplicationSettings.getInstance();
        // Credentials are built even when the values are missing, so getCredentials never returns
        // null, though its fields may be null.
        credentials = new Credentials(settings.getString(ApplicationSettings.Key.CCR_CLIENT_UUID),
                settings.getString(ApplicationSettings.Key.CCR_CLIENT_PASSWORD));
        // TextUtils.isEmpty treats null and "" alike; both values must be non-empty for enabled to
        // be true.
        enabled = !TextUtils.isEmpty(credentials.clientUuid) && !TextUtils.isEmpty(credentials.password);
    }

    public Credentials getCredentials() {
        return credentials;
    }
}
