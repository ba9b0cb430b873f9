/*
 * Checks settings sync against a local CosmosServer. It covers node registration, merged settings
 * fetched and cached by ETag, token refresh, the ETag reset when the client UUID changes, and the
 * access policy code fallback. The settings and token URLs are set as system properties before the
 * handler is built, so the handler reaches the fresh server for each test. The server is stopped
 * after every test.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.GsonBuilder;
import com.telteno.ms.cosmos.CosmosMergedValues;
import com.telteno.ms.cosmos.CosmosSettingsHandler;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CosmosServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsSyncTest {
	private CosmosServer server;
	private CosmosSettingsHandler handler;

	@Before
	public void start() {
		server = new CosmosServer();
		System.setProperty(CosmosSettingsHandler.URL_PROPERTY, server.url());
		System.setProperty(CosmosSettingsHandler.TOKEN_URL_PROPERTY, server.url() + "/token");
		handler = new CosmosSettingsHandler(RuntimeEnvironment.getApplication(), "account");
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void nodeIsRegisteredOnce() {
		// 204 on the first call and 304 on the second, with only one node request counted by the
		// server, shows that the second call answers without reaching the server.
		assertEquals(204, handler.syncNode("node-1"));
		assertEquals(304, handler.syncNode("node-1"));
		assertEquals(1, server.nodeRequests.get());
	}

	@Test
	public void mergedSettingsArriveAsCosmosValuesAndAreCachedByETag() {
		// The server's document is the filled test model, serialized through
		// CosmosTypeAdapterFactory, and the values read back come from its nested common section.
		server.setDocument(new GsonBuilder().registerTypeAdapterFactory(new CosmosTypeAdapterFactory())
				.create().toJson(JsonModelsTest.filledCosmos()));

		assertEquals(200, handler.syncSettings(false));
		CosmosMergedValues values = handler.getValues();
		assertEquals(90, values.common.time.quota.monday.duration);
		assertEquals(Boolean.TRUE, values.common.content.allowedCategories.get("news"));
		assertEquals("com.example.game",
				values.common.applications.control.map.get("com.example.game").packageId);

		assertEquals(304, handler.syncSettings(false));
		// The first settings request carries no ETag, and the second carries the v2 tag from the
		// first response, which is why the second sync answers 304.
		assertEquals(Arrays.asList(null, "\"v2\""), server.settingsRequests);
	}

	@Test
	public void expiredTokenIsRefreshedOnce() {
		assertEquals(200, handler.syncSettings(false));
		// After the token expires, the next sync fetches one new token and then gets its 304,
		// which makes two token requests in all.
		server.expireToken();
		assertEquals(304, handler.syncSettings(false));
		assertEquals(2, server.tokenRequests.get());
	}

	@Test
	public void changedClientUuidClearsTheCachedETag() {
		KeyValueStore<SettingsSyncClient.SyncKey> store =
				new KeyValueStore<>(RuntimeEnvironment.getApplication(), "uuid-test");
		// A client built with the same uuid-a keeps the ETag stored between the two constructions,
		// while one built with uuid-b removes it from the store.
		new SettingsSyncClient(server.url(), new AuthSession(null, "uuid-a"), store, new HttpFactory(), null, null);
		store.putString(SettingsSyncClient.SyncKey.ETAG, "\"v1\"");
		new SettingsSyncClient(server.url(), new AuthSession(null, "uuid-a"), store, new HttpFactory(), null, null);
		assertEquals("\"v1\"", store.getString(SettingsSyncClient.SyncKey.ETAG));

		new SettingsSyncClient(server.url(), new AuthSession(null, "uuid-b"), store, new HttpFactory(), null, null);
		assertNull(store.getString(SettingsSyncClient.SyncKey.ETAG));
	}

	@Test
	public void unknownPolicyCodeIsBasedOnCategory() {
		// A code with no matching policy falls back to BasedOnCategory, while 2 maps to
		// AllowWithTimeLimits.
		assertEquals(PolicyStore.AccessPolicy.BasedOnCategory, PolicyStore.AccessPolicy.fromCode(42));
		assertEquals(PolicyStore.AccessPolicy.AllowWithTimeLimits, PolicyStore.AccessPolicy.fromCode(2));
	}
}
