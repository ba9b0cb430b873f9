/*
 * Points the app's network properties at local servers in a static block, then checks under
 * Robolectric that the application exists and prints its package name. ShadowLog.stream sends
 * Robolectric's log output to standard output.
 */
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import com.telteno.ms.engine.MobileSecurityApplication;

import standin.AnalyticsCollector;
import standin.CosmosServer;
import standin.DoormanServer;
import standin.LookupServer;

/**
 * Starts the app under Robolectric with its stand-ins and prints the app's log:
 * {@code mvn -q test -Dtest=Start}. The normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	static {
		ShadowLog.stream = System.out;
		AnalyticsCollector collector = new AnalyticsCollector();
		System.setProperty("measurement.upload.url", collector.url());
		// The doorman server is built with the first two entries of the doorman_tokens_creds
		// resource array and given the collector's URL plus /collect.
		String[] creds = RuntimeEnvironment.getApplication().getResources()
				.getStringArray(com.telteno.ms.R.array.doorman_tokens_creds);
		System.setProperty("doorman.url", new DoormanServer(creds[0], creds[1], collector.url() + "/collect").url());
		String lookup = new LookupServer().url();
		System.setProperty("cloud.url", lookup);
		// Both lookup properties point at the same server.
		System.setProperty("online.url", lookup);
		String cosmos = new CosmosServer().url();
		System.setProperty("cosmos.url", cosmos);
		// The token endpoint is the cosmos URL plus /token.
		System.setProperty("cosmos.token.url", cosmos + "/token");
	}

	@Test
	public void start() throws Exception {
		assertNotNull(MobileSecurityApplication.getContext());
		System.out.println("Started " + MobileSecurityApplication.getInstance().getPackageName());
	}
}
