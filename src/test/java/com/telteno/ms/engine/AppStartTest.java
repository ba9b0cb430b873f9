/*
 * Starts the Robolectric application and checks what it sets up at start-up: the AppRuntime
 * singleton, a started ScanHostService and a notification channel. It also checks that
 * ApplicationSettings stores values, reads them back typed and tells its listeners each changed
 * key, and that a fixed numeric string id resolves.
 */
package com.telteno.ms.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import app.core.AppRuntime;
import app.core.ScanHostService;

import com.telteno.ms.settings.ApplicationSettings;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void applicationStartsItsPartsFromTheManifest() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Reads the private static instance field by reflection to prove getInstance returns that
		// same object instead of making a new one.
		Field runtime = AppRuntime.class.getDeclaredField("instance");
		runtime.setAccessible(true);
		assertSame(runtime.get(null), AppRuntime.getInstance(app));

		// The first service started after start-up must be ScanHostService.
		Intent started = Shadows.shadowOf(app).getNextStartedService();
		assertEquals(ScanHostService.class.getName(), started.getComponent().getClassName());

		NotificationManager manager = app.getSystemService(NotificationManager.class);
		// The channel must already exist when the test begins, so it is created during application
		// start.
		assertNotNull(manager.getNotificationChannel("com.telteno.z2.nc.010.harmful_items"));
	}

	@Test
	public void settingIsReadBackAndListenersAreTold() {
		List<Object> changed = new ArrayList<>();
		ApplicationSettings settings = ApplicationSettings.getInstance();
		settings.addListener(changed::add);
		settings.put(ApplicationSettings.Key.TENANT_ID, "tenant-7");
		// Integers are stored after passing through the settings' own serializer, and getInt reads
		// this one back as 3.
		settings.put(ApplicationSettings.Key.UI_LAUNCHED_ON_EXPIRATION_COUNT,
				settings.serializer.serialize(3, int.class));
		assertEquals("tenant-7", settings.getString(ApplicationSettings.Key.TENANT_ID));
		assertEquals(3, settings.getInt(ApplicationSettings.Key.UI_LAUNCHED_ON_EXPIRATION_COUNT));
		// A key that was never set reads as FALSE, not null.
		assertEquals(Boolean.FALSE,
				settings.getBoolean(ApplicationSettings.Key.HAS_SIGNED_IN_TO_SAFE_DIGI_PARENTING));
		// Listeners receive each changed key once, in the order the puts were made.
		assertEquals(List.of(ApplicationSettings.Key.TENANT_ID,
				ApplicationSettings.Key.UI_LAUNCHED_ON_EXPIRATION_COUNT), changed);
	}

	@Test
	public void pinnedStringIdResolves() {
		assertEquals("Important alert", MobileSecurityApplication.getContext().getString(2131689994));
	}
}
