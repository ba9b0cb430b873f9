/*
 * Stores the application instance in a static field at creation, then creates the app runtime,
 * starts the scan host service and registers notification channels.
 */
package com.telteno.ms.engine;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import app.core.AppRuntime;
import app.core.NotificationHelper;
import app.core.ScanHostService;

/**
 * The application: keeps its instance for the static accessors and starts the parts that
 * nothing else creates.
 */
public class MobileSecurityApplication extends Application {

	private static MobileSecurityApplication instance;

	public static MobileSecurityApplication getInstance() {
		return instance;
	}

	public static Context getContext() {
		// Gives null before onCreate has run.
		return instance == null ? null : instance.getApplicationContext();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so code started by the following calls can already reach the context through
		// getContext.
		instance = this;
		AppRuntime.getInstance(this);
		startService(new Intent(this, ScanHostService.class));
		NotificationHelper.createNotificationChannels(this, false);
	}
}
