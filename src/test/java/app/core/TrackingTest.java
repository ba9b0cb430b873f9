/*
 * Checks that tracker events reach the AnalyticsCollector with the expected names, parameters,
 * order and authorization, using the DoormanServer that TrackingStandIns shares across the run.
 * Each test gets a configured tracker, sends numbered events, then polls the collector's batches
 * or doorman's requests within bounded waits. The tests that change doorman's fields restore them
 * in finally, because doorman lives for the whole run.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.telteno.ms.settings.ApplicationSettings;
import com.telteno.ms.tracking.ITrackingHelper;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AnalyticsCollector;
import standin.DoormanServer;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

	@Test
	public void eventsReachTheCollectorConfiguredByDoormanOnceEachInOrder() throws Exception {
		// The codes map to collected names: 11 to a browser block page, 41 to a push notification,
		// 62 to a wrong certificate for a package and 63 to a wrong package name; 63 goes last, so
		// waiting for it gives the earlier events time to arrive.
		ITrackingHelper tracker = TrackingStandIns.tracker();
		tracker.trackEvent(11, "malware", "chrome", true);
		tracker.trackEvent(41, "PROMO", false, "campaign-1");
		for (int i = 0; i < 20; i++) {
			tracker.trackEvent(62, "com.example.app" + i);
		}
		tracker.trackEvent(63, "com.example.app", "com.example.other");

		TrackingStandIns.awaitEvent("msclient:tampering_check:wrong_package_name");
		// The extra pause lets any duplicate sends arrive, so the once-each check below can catch
		// them.
		Thread.sleep(200);
		JSONObject block = TrackingStandIns.events("msclient:view:browser").get(0);
		assertEquals("block_page", block.getString("action"));
		assertEquals("chrome", block.getJSONObject("params").getString("blocked_browser"));
		JSONObject push = TrackingStandIns.events("msclient:push_notification:received").get(0);
		assertEquals("promo", push.getJSONObject("params").getString("push_notification_type"));
		assertTrue(push.getBoolean("important"));
		List<JSONObject> tampered = TrackingStandIns.events("msclient:tampering_check:wrong_certificate");
		assertEquals(20, tampered.size());
		// The 20 certificate events must arrive in the order they were sent.
		for (int i = 0; i < 20; i++) {
			assertEquals("com.example.app" + i, tampered.get(i).getJSONObject("params").getString("package_name"));
		}
		for (String once : new String[] {"msclient:view:browser", "msclient:push_notification:received",
				"msclient:tampering_check:wrong_package_name"}) {
			assertEquals(once, 1, TrackingStandIns.events(once).size());
		}

		// The first batch shows how events were sent: to the /collect path doorman supplied, with
		// a bearer token equal to doorman's newest, and with the client parameter set.
		AnalyticsCollector.Batch batch = TrackingStandIns.collector.batches.get(0);
		List<String> tokens = TrackingStandIns.doorman.tokens;
		assertEquals("/collect", batch.path);
		assertEquals("Bearer " + tokens.get(tokens.size() - 1), batch.headers.get("Authorization").get(0));
		assertEquals("ms-client", batch.params.get("client"));
	}

	@Test
	public void servicesAreLoadedAgainWhenTheirTtlRunsOut() throws Exception {
		DoormanServer doorman = TrackingStandIns.doorman;
		// A TTL of 1 makes the tracker ask doorman again soon; the analytics URL changes before
		// that, so the renewed answer moves events to /renewed under a different token.
		doorman.ttl = 1;
		try {
			ITrackingHelper tracker = TrackingStandIns.tracker();
			int asked = doorman.requests.size();
			String firstToken = doorman.tokens.get(doorman.tokens.size() - 1);
			doorman.analyticsUrl = TrackingStandIns.collector.url() + "/renewed";
			// Waits for the reload, then pauses briefly so the new URL is in use before event 54
			// is sent.
			awaitRequests(asked + 1);
			Thread.sleep(200);

			tracker.trackEvent(54);
			TrackingStandIns.awaitEvent("family_rules_not_supported");
			AnalyticsCollector.Batch last = TrackingStandIns.collector.batches.get(TrackingStandIns.collector.batches.size() - 1);
			assertEquals("/renewed", last.path);
			assertNotEquals("Bearer " + firstToken, last.headers.get("Authorization").get(0));
		} finally {
			doorman.ttl = 3600;
			doorman.analyticsUrl = TrackingStandIns.collector.url() + "/collect";
		}
	}

	@Test
	public void eventsWaitForTheUsersIdentity() throws Exception {
		ITrackingHelper tracker = TrackingStandIns.configured();
		// With no user id, and then with an empty one, events are held back: after 300 ms no batch
		// carries any event, and only once user-2 is set does the earlier event 54 arrive.
		tracker.trackEvent(54);
		tracker.trackEvent(45, "");
		Thread.sleep(300);
		for (JSONObject batch : TrackingStandIns.batches()) {
			assertEquals(0, batch.getJSONArray("events").length());
		}
		tracker.trackEvent(45, "user-2");
		assertEquals("family_rules_not_supported", TrackingStandIns.awaitEvent("family_rules_not_supported").getString("name"));
	}

	@Test
	public void heartbeatSendsAliveFeatureStatusAndChannelState() throws Exception {
		ITrackingHelper tracker = TrackingStandIns.tracker();
		// Event 6 with automatic sets off a heartbeat that sends alive, feature_status,
		// notification_channel_status and the ignored accessibility events, each awaited on its
		// own.
		tracker.trackEvent(6, "automatic");

		JSONObject alive = TrackingStandIns.awaitEvent("alive");
		assertTrue(alive.getJSONObject("params").getLong("time_since_last_heartbeat") >= 0);
		JSONObject features = TrackingStandIns.awaitEvent("feature_status");
		assertEquals("malware", features.getJSONArray("features").getJSONObject(0).getString("feature"));
		JSONObject channels = TrackingStandIns.awaitEvent("notification_channel_status");
		assertTrue(channels.getJSONObject("params").getJSONArray("channels").length() > 0);
		TrackingStandIns.awaitEvent("msclient:ignored_accessibility_events");
	}

	@Test
	public void changedTenantIsSentAgain() throws Exception {
		TrackingStandIns.tracker();
		// Changing TENANT_ID must lead to a batch carrying the new tenant; the loop returns as
		// soon as one appears.
		ApplicationSettings.getInstance().put(ApplicationSettings.Key.TENANT_ID, "tenant-9");
		for (int i = 0; i < 500; i++) {
			for (JSONObject batch : TrackingStandIns.batches()) {
				if (batch.has("tenant") && "tenant-9".equals(batch.getJSONObject("tenant").optString("tenant_id"))) {
					return;
				}
			}
			Thread.sleep(10);
		}
		throw new AssertionError("tenant not sent");
	}

	@Test
	public void refreshAndChangedCredentialsAskDoormanAgain() throws Exception {
		TrackingStandIns.tracker();
		int before = TrackingStandIns.doorman.requests.size();
		// An explicit refresh must produce one more doorman request than before.
		RefreshSource.notifyDoormanRefresh();
		awaitRequests(before + 1);

		ApplicationSettings settings = ApplicationSettings.getInstance();
		// awaitCcr matches on the password, so it finds a request sent after both the UUID and the
		// password were set, not one sent after the UUID alone.
		settings.put(ApplicationSettings.Key.CCR_CLIENT_UUID, "ccr-uuid");
		settings.put(ApplicationSettings.Key.CCR_CLIENT_PASSWORD, "ccr-secret");
		JSONObject last = awaitCcr();
		assertEquals("ccr-uuid", last.getJSONObject("ccr").getString("client_uuid"));
		assertEquals("ms-client", last.getString("client_id"));
		assertFalse(last.getString("device_id").isEmpty());
	}

	private static void awaitRequests(int count) throws InterruptedException {
		// Polls for about five seconds, then asserts, so running out of time fails the test.
		for (int i = 0; i < 500 && TrackingStandIns.doorman.requests.size() < count; i++) {
			Thread.sleep(10);
		}
		assertTrue(TrackingStandIns.doorman.requests.size() >= count);
	}

	private static JSONObject awaitCcr() throws Exception {
		for (int i = 0; i < 500; i++) {
			for (JSONObject request : TrackingStandIns.doorman.requests) {
				if (request.has("ccr") && "ccr-secret".equals(request.getJSONObject("ccr").optString("password"))) {
					return request;
				}
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no CCR request");
	}
}
