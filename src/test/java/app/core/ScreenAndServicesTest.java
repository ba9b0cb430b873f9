/*
 * Runs the app's screens and services under Robolectric. It checks a screen that follows
 * ScanHostService while resumed, the home button, the install check's timing, browser tracking
 * calls that travel through SafeBrowserTracker into analytics events, and the remote wipe command.
 * Before each test the tracker is configured through TrackingStandIns, the install check's last
 * run time is set to now, and the list of started services is cleared. Clearing that list means
 * getNextStartedService returns only what the test itself started.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.telteno.ms.push.PushNotificationMessage;
import com.telteno.ms.tracking.BrowserTrackingHelper;
import com.telteno.ms.tracking.SafeBrowserTracker;
import com.telteno.ms.antitheft.RemoteATService;
import com.telteno.ms.ui.PasswordVerificationActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class ScreenAndServicesTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void passTheTamperCheck() throws InterruptedException {
		TrackingStandIns.tracker();
		// The tamper check throws on its first run; a run within five minutes returns.
		InstallChecker.lastCheckTime = System.currentTimeMillis();
		Shadows.shadowOf(app).clearStartedServices();
	}

	@Test
	public void screenTracksItsViewAndFollowsTheServiceStateWhileResumed() throws Exception {
		// The service must exist before the activity is set up. It is destroyed once while the
		// screen is paused and once while it is resumed, and only the destroy while resumed
		// finishes the screen.
		ServiceController<ScanHostService> service = Robolectric.buildService(ScanHostService.class).create();
		ActivityController<PasswordVerificationActivity> controller =
				Robolectric.buildActivity(PasswordVerificationActivity.class).setup();
		PasswordVerificationActivity activity = controller.get();

		// The title lives in the action bar's custom view and must show the activity's own title.
		TextView title = activity.getActionBar().getCustomView().findViewById(com.telteno.ms.R.id.title);
		assertEquals(View.VISIBLE, title.getVisibility());
		assertEquals(activity.getTitle(), title.getText());
		// The screen reports its view event when it is shown, and awaitEvent waits up to about
		// five seconds for it.
		TrackingStandIns.awaitEvent("msclient:view:password_verification");

		controller.pause();
		service.destroy();
		// Idling the main looper runs the work posted by destroy before the assertion looks at the
		// screen.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());

		controller.resume();
		service = Robolectric.buildService(ScanHostService.class).create();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());
		service.destroy();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void homeFinishesTheScreen() {
		PasswordVerificationActivity activity =
				Robolectric.buildActivity(PasswordVerificationActivity.class).setup().get();
		// android.R.id.home is the action bar's up button; the screen reports it as handled and
		// finishes.
		assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void tamperCheckThrowsOnItsFirstRunAndThenWaitsFiveMinutes() {
		// A last time of 0 turns the next call into a first run, which throws
		// ArrayIndexOutOfBoundsException; the second call falls within five minutes of that run
		// and returns normally.
		InstallChecker.lastCheckTime = 0;
		try {
			InstallChecker.checkInstallation(app, null);
			throw new AssertionError("the check passed");
		} catch (ArrayIndexOutOfBoundsException expected) {
			// the check stays in force
		}
		InstallChecker.checkInstallation(app, null);
	}

	/**
	 * Takes the service start that a BrowserTrackingHelper call queued and runs it, so the event
	 * actually reaches the tracker; each of the two calls in the next test needs its own run.
	 */
	private void runTracker() {
		Intent intent = Shadows.shadowOf(app).getNextStartedService();
		assertEquals(SafeBrowserTracker.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildService(SafeBrowserTracker.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void safeBrowserCallsArriveAsTheirEvents() throws Exception {
		BrowserTrackingHelper.trackBlockPageShown(app, "phishing", "chrome");
		runTracker();
		PushNotificationMessage message = new PushNotificationMessage();
		message.type = "PROMO";
		message.url = "https://example.com/offer";
		message.campaignId = "c-7";
		BrowserTrackingHelper.trackPushNotificationTapped(app, message);
		runTracker();

		JSONObject block = TrackingStandIns.awaitEvent("msclient:view:browser");
		assertEquals("phishing", block.getJSONObject("params").getString("block_type"));
		assertFalse(block.getJSONObject("params").getBoolean("digiparenting_enabled"));
		JSONObject tap = TrackingStandIns.awaitEvent("msclient:system:push_notification");
		// The push type arrives lower-cased: PROMO is sent and promo is collected.
		assertEquals("promo", tap.getJSONObject("params").getString("push_notification_type"));
		assertEquals("c-7", tap.getJSONObject("params").getString("pns_campaign_id"));
	}

	@Test
	public void wipeCommandWipesTheDevice() {
		RemoteWipeController controller = new RemoteWipeController(app);
		// sendWipeCommand only starts RemoteATService with the wipe action; the test runs that
		// start itself and then counts the wipe calls on the shadow device policy manager.
		controller.sendWipeCommand("+100", "admin", "1234");
		Intent intent = Shadows.shadowOf(app).getNextStartedService();
		assertEquals(RemoteATService.ACTION_WIPE, intent.getAction());
		Robolectric.buildService(RemoteATService.class, intent).create().startCommand(0, 1);

		DevicePolicyManager devicePolicy = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
		assertEquals(1, Shadows.shadowOf(devicePolicy).getWipeCalledTimes());
	}
}
