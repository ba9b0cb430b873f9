/*
 * Tests the ServiceHandler that AppRuntime hands out. Event records can be stored, queried,
 * exported, cleared and delivered in batches. Attribute entries are upserted, while settings are
 * kept in a separate store. Deleting an app resets only that app, results are tracked per key, and
 * uploads to an AnalyticsCollector are retried after a failure. Only callers mapped to the Play
 * services package may reach the account stub. The runtime is not started until the first service
 * call, and several tests make one more service call before reading stored effects.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBinder;

import standin.AnalyticsCollector;

@RunWith(RobolectricTestRunner.class)
public class MeasurementServiceTest {

	/**
	 * The runtime is taken for the Robolectric application, and the service and all stores the
	 * tests inspect come from it.
	 */
	private final AppRuntime runtime = AppRuntime.getInstance(RuntimeEnvironment.getApplication());
	private final ServiceHandler service = runtime.getService();
	private final AppMetadata appA = new AppMetadata("A");
	private final EventRecord open = new EventRecord("open", "app", "1");
	private final EventRecord close = new EventRecord("close", "auto", "2");

	@Test
	public void recordsAreWrittenExportedClearedAndDelivered() throws Exception {
		service.putEvent(open, appA);
		assertEquals(List.of(open), service.queryRecords(appA, null, null));
		assertEquals(List.of(open), service.queryRecords("A", "open", null));
		assertTrue(service.queryRecords("B", "open", null).isEmpty());

		byte[] bytes = service.exportBytes(close, "A");
		JSONObject exported = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
		assertEquals("close", exported.getString("name"));
		assertEquals("2", exported.getString("value"));
		assertEquals(List.of(open, close), service.queryRecords("A", null, ""));
		assertEquals(List.of(close), service.queryRecords("A", null, "auto"));

		EventRecord unnamed = new EventRecord(null, "app", "3");
		service.putEvent(unnamed, appA);
		service.clearRecord(new EventRecord("open", null, null), "A");
		assertEquals(List.of(close, unnamed), service.queryRecords(appA, null, null));

		service.deliverBatch(new EventBatch("C", List.of(open, close)));
		assertEquals(List.of(open, close), service.queryRecords(new AppMetadata("C"), null, null));
	}

	@Test
	public void entriesAreUpsertedAndSettingsKeptApart() {
		AttributeEntry first = new AttributeEntry("age", "user", "10");
		AttributeEntry second = new AttributeEntry("age", "user", "11");
		service.setConfig(first, appA);
		service.setConfig(second, appA);
		service.setConfig(new AttributeEntry("tier", "server", "gold"), appA);
		assertEquals(2, service.queryAllEntries(appA).size());
		assertEquals(List.of(second), service.queryEntries(appA, "age", null));
		assertEquals(List.of(second), service.queryEntries("A", "age", "user"));
		assertTrue(service.queryEntries("A", "age", "server").isEmpty());

		AttributeEntry setting = new AttributeEntry("consent", "user", "yes");
		service.setSettings(setting, new AppMetadata("S"));
		assertTrue(service.queryAllEntries(new AppMetadata("S")).isEmpty());
		assertSame(setting, runtime.getSettings().get("S", "consent"));
	}

	@Test
	public void deleteResetsOneAppOnly() {
		service.putEvent(open, appA);
		service.setConfig(new AttributeEntry("age", "user", "10"), appA);
		service.logEvent(appA);
		service.putEvent(open, new AppMetadata("B"));
		assertNotNull(service.queryAllEntries(appA));
		assertNotNull(runtime.getEventStore().lastLogged("A"));

		service.deleteEvent(appA);
		assertTrue(service.queryRecords(appA, null, null).isEmpty());
		assertTrue(service.queryAllEntries(appA).isEmpty());
		assertNull(runtime.getEventStore().lastLogged("A"));
		assertEquals(List.of(open), service.queryRecords("B", null, null));
	}

	@Test
	public void resultIsKeptPerKeyAndClearedByANullName() {
		service.setResult("name", "key", "detail", 5L);
		service.queryAllEntries(appA);
		ResultEntry entry = runtime.getResultTracker().getResult("key");
		assertEquals("detail", entry.detail);
		assertEquals("name", entry.name);
		assertEquals(5L, entry.timestamp);
		service.setResult(null, "key", null, 6L);
		service.queryAllEntries(appA);
		assertNull(runtime.getResultTracker().getResult("key"));
	}

	@Test
	public void uploadedBatchReachesTheCollectorAndAFailedOneIsSentLater() throws Exception {
		AnalyticsCollector down = new AnalyticsCollector();
		System.setProperty(Uploader.URL_PROPERTY, down.url() + "/collect");
		down.stop();
		service.uploadBatch(new EventBatch("A", List.of(open)));
		AnalyticsCollector collector = new AnalyticsCollector();
		try {
			service.queryAllEntries(appA);
			System.setProperty(Uploader.URL_PROPERTY, collector.url() + "/collect");
			service.uploadBatch(new EventBatch("B&C=1", List.of(close)));
			service.queryAllEntries(appA);
			assertEquals(2, collector.batches.size());
			AnalyticsCollector.Batch batch = collector.batches.get(0);
			assertEquals("A", batch.form.get("app_id"));
			assertEquals("open", new org.json.JSONArray(batch.form.get("events")).getJSONObject(0).getString("name"));
			assertEquals("B&C=1", collector.batches.get(1).form.get("app_id"));
			assertTrue(service.queryRecords(appA, null, null).isEmpty());
		} finally {
			System.clearProperty(Uploader.URL_PROPERTY);
			collector.stop();
		}
	}

	@Test
	public void runtimeStartsItsComponentsOnce() {
		assertTrue(!runtime.isStarted());
		service.queryAllEntries(appA);
		assertTrue(runtime.isStarted());
		assertTrue(runtime.getEventStore().isInitialized() && runtime.getUploader().isInitialized());
		runtime.start();
		assertTrue(runtime.isStarted());
	}

	@Test
	public void accountAccessorLetsOnlyPlayServicesCallersThrough() {
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setPackagesForUid(10077, GmsUidVerifier.PLAY_SERVICES_PACKAGE);
		CallerAccountStub accessor = new CallerAccountStub();
		ShadowBinder.setCallingUid(10077);
		assertNull(accessor.getAccount());
		assertFalse(accessor.equals(new CallerAccountStub()));
		ShadowBinder.setCallingUid(10123);
		try {
			accessor.getAccount();
			throw new AssertionError("a caller that is not Play services got through");
		} catch (SecurityException expected) {
			// refused
		}
	}
}
