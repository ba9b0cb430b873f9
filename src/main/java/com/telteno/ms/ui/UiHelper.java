/*
 * Reads the shared service state and closes the given activity when it is STOPPED, or asks it to
 * rebuild its options menu in any other state.
 */
package com.telteno.ms.ui;

import android.app.Activity;

import com.telteno.ms.settings.ServiceState;

import app.core.ServiceStateManager;

/**
 * Brings a screen in line with the protection service's state.
 */
public final class UiHelper {

    /** Refreshes the screen's menu; a stopped service closes the screen. */
    public static void handleServiceStateChange(Activity activity) {
        if (ServiceStateManager.getInstance().getState() == ServiceState.STOPPED) {
            activity.finish();
        } else {
            activity.invalidateOptionsMenu();
        }
    }
}
