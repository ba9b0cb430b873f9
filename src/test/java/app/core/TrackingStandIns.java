/*
 * Holds one AnalyticsCollector and one DoormanServer for the whole test run, plus helpers that
 * configure the app's tracker against them and read back collected events. The static block reads
 * the credential pair from the app resources and starts DoormanServer with it and the collector's
 * /collect address. It also points TokenClient at that server before any test touches
 * TrackingHelper. Events are found by parsing each batch's form field and scanning its events
 * array, with polling because delivery finishes after the tracking call returns.
 */
package app.core;

import com.telteno.ms.tracking.ITrackingHelper;
import com.telteno.ms.tracking.TrackingHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import standin.AnalyticsCollector;
import standin.DoormanServer;

/** The doorman and collector stand-ins, shared by the tests of one run, as doorman is per process. */
public final class TrackingStandIns {
	public static final AnalyticsCollector collector = new AnalyticsCollector();
	public static final DoormanServer doorman;

	static {
		String[] creds = RuntimeEnvironment.getApplication().getResources()
				.getStringArray(com.telteno.ms.R.array.doorman_tokens_creds);
		doorman = new DoormanServer(creds[0], creds[1], collector.url() + "/collect");
		System.setProperty(TokenClient.URL_PROPERTY, doorman.url());
	}

	/**
	 * The app's tracker with a registered user, configured by doorman, and nothing collected yet.
	 * Doorman is asked again, as an earlier test may have made the app's doorman client first.
	 */
	public static ITrackingHelper tracker() throws InterruptedException {
		ITrackingHelper tracker = configured();
		// Event 45 with a user id gives the tracker its user; TrackingTest shows that events stay
		// unsent until then.
		tracker.trackEvent(45, "user-1");
		return tracker;
	}

	/** The app's tracker, configured by doorman, and nothing collected yet. */
	public static ITrackingHelper configured() throws InterruptedException {
		ITrackingHelper tracker = TrackingHelper.getInstance();
		// Counts doorman requests before the refresh, then polls up to about five seconds for a
		// new one; the extra 200 ms gives the tracker time to apply the answer before batches are
		// cleared.
		int asked = doorman.requests.size();
		RefreshSource.notifyDoormanRefresh();
		for (int i = 0; i < 500 && doorman.requests.size() <= asked; i++) {
			Thread.sleep(10);
		}
		Thread.sleep(200);
		// Clearing here means later lookups see only batches sent after this call, not those from
		// earlier tests.
		collector.batches.clear();
		return tracker;
	}

	/** Every batch received so far. */
	public static List<JSONObject> batches() throws Exception {
		List<JSONObject> batches = new ArrayList<>();
		for (AnalyticsCollector.Batch batch : collector.batches) {
			// Each batch's form holds the batch as JSON text under the key batch.
			batches.add(new JSONObject(batch.form.get("batch")));
		}
		return batches;
	}

	/** Every collected event of that name, in the order received. */
	public static List<JSONObject> events(String name) throws Exception {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject batch : batches()) {
			JSONArray events = batch.getJSONArray("events");
			for (int n = 0; n < events.length(); n++) {
				if (name.equals(events.getJSONObject(n).getString("name"))) {
					found.add(events.getJSONObject(n));
				}
			}
		}
		return found;
	}

	/** Waits for the first collected event of that name. */
	public static JSONObject awaitEvent(String name) throws Exception {
		// 500 tries at 10 ms give up after about five seconds; a match returns the earliest event,
		// because events keeps the order in which batches arrived.
		for (int i = 0; i < 500; i++) {
			List<JSONObject> found = events(name);
			if (!found.isEmpty()) {
				return found.get(0);
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no event " + name);
	}
}
