/*
 * Activity whose only addition gives its view the tracking name password_verification.
 */
package com.telteno.ms.ui;

import com.telteno.ms.tracking.TrackableActivity;

/**
 * The screen that asks for the parent's password.
 */
public class PasswordVerificationActivity extends TrackableActivity {

    @Override
    protected String getViewName() {
        return "password_verification";
    }
}
