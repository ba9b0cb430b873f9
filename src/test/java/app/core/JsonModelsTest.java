/*
 * Tests the JSON mapping of settings models through a Gson that has CosmosTypeAdapterFactory
 * registered. They also test the locale fallback of LearnMoreConfig and the JSON description that
 * AppInfo builds for an installed package. filledCosmos builds a deep CosmosMergedValues tree,
 * filling every level that the round-trip test checks. The models are non-static inner classes, so
 * each level is created from its enclosing instance with outer.new. The round-trip test checks
 * that the expected member names appear in the written JSON, that the values survive reading back,
 * and that an extra unknown member does not disturb reading.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageInfo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.telteno.ms.cosmos.CosmosMergedValues;
import com.telteno.ms.doorman.DoormanServicesJSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class JsonModelsTest {

	/**
	 * The factory decides how the settings models are named in JSON. The round-trip test pins the
	 * names it writes, such as allowedCategories next to allow_unknown.
	 */
	private final Gson gson = new GsonBuilder()
			.registerTypeAdapterFactory(new CosmosTypeAdapterFactory()).create();

	/**
	 * Each nested object must be set on its parent before its own children are built, because the
	 * next level is created from it, for example common.time before common.time.new Quota().
	 */
	static CosmosMergedValues filledCosmos() {
		CosmosMergedValues values = new CosmosMergedValues();
		CosmosMergedValues.Common common = values.new Common();
		values.common = common;
		common.content = common.new Content();
		common.content.enabled = true;
		common.content.allowedCategories = new HashMap<>(Map.of("games", false, "news", true));
		common.time = common.new Time();
		common.time.enabled = true;
		common.time.quota = common.time.new Quota();
		common.time.quota.enabled = true;
		common.time.quota.monday = common.time.quota.new QuotaDay();
		common.time.quota.monday.enabled = true;
		common.time.quota.monday.duration = 90;
		common.time.curfew = common.time.new Curfew();
		common.time.curfew.friday = common.time.curfew.new CurfewDay();
		CosmosMergedValues.Common.Time.Curfew.CurfewDay.Range range =
				common.time.curfew.friday.new Range();
		range.from = 1260;
		range.until = 1410;
		common.time.curfew.friday.ranges = new Vector<>(java.util.List.of(range));
		common.applications = common.new Applications();
		common.applications.control = common.applications.new Control();
		common.applications.control.allow_unknown = true;
		CosmosMergedValues.Common.Applications.Control.ControlApp app =
				common.applications.control.new ControlApp();
		app.packageId = "com.example.game";
		app.allowed = true;
		app.time_limited = true;
		common.applications.control.map = new HashMap<>(Map.of("com.example.game", app));
		return values;
	}

	@Test
	public void cosmosSettingsRoundTripThroughTheNameTables() {
		// Only checks that each quoted name occurs somewhere in the output, not at which level.
		// Nesting is checked by reading the JSON back.
		String json = gson.toJson(filledCosmos());
		for (String key : new String[] {"common", "content", "allowedCategories", "time", "quota",
				"monday", "duration", "curfew", "friday", "ranges", "from", "until", "applications",
				"control", "allow_unknown", "time_limited"}) {
			assertTrue(key + " in " + json, json.contains("\"" + key + "\""));
		}
		CosmosMergedValues read = gson.fromJson(json, CosmosMergedValues.class);
		assertTrue(read.common.content.enabled);
		// Boolean.FALSE, not just a falsy value, shows that map values come back as Booleans.
		assertEquals(Boolean.FALSE, read.common.content.allowedCategories.get("games"));
		assertEquals(90, read.common.time.quota.monday.duration);
		assertEquals(1260, read.common.time.curfew.friday.ranges.get(0).from);
		assertEquals(1410, read.common.time.curfew.friday.ranges.get(0).until);
		CosmosMergedValues.Common.Applications.Control control = read.common.applications.control;
		assertTrue(control.allow_unknown);
		assertTrue(control.map.get("com.example.game").time_limited);

		// The unknown member is added at the top level of an otherwise valid tree. Reading must
		// skip it and still fill the nested duration.
		JsonObject withUnknown = gson.toJsonTree(filledCosmos()).getAsJsonObject();
		withUnknown.addProperty("unknown_member", 5);
		assertEquals(90, gson.fromJson(withUnknown, CosmosMergedValues.class)
				.common.time.quota.monday.duration);
	}

	@Test
	public void doormanServicesRoundTrip() {
		DoormanServicesJSON services = new DoormanServicesJSON();
		services.allowed_apis = services.new AllowedApis();
		services.allowed_apis.dis2 = services.allowed_apis.new Dis2();
		DoormanServicesJSON.AllowedApis.Dis2.Analytics analytics = services.allowed_apis.dis2.new Analytics();
		services.allowed_apis.dis2.analytics = analytics;
		analytics.ttl = 3600;
		analytics.serviceUrl = "http://127.0.0.1:1/collect";
		analytics.headers = new HashMap<>(Map.of("X-Key", "k1"));
		analytics.params = new HashMap<>(Map.of("app", "ms"));
		services.denies_apis = new ArrayList<>(java.util.List.of("sms"));
		services.license = services.new License();
		services.license.state = "active";

		String json = gson.toJson(services);
		assertTrue(json, json.contains("\"allowed_apis\"") && json.contains("\"ttl\""));
		DoormanServicesJSON read = gson.fromJson(json, DoormanServicesJSON.class);
		DoormanServicesJSON.AllowedApis.Dis2.Analytics readAnalytics = read.allowed_apis.dis2.analytics;
		assertEquals(3600, readAnalytics.ttl);
		assertEquals("http://127.0.0.1:1/collect", readAnalytics.serviceUrl);
		assertEquals("k1", readAnalytics.headers.get("X-Key"));
		assertEquals("ms", readAnalytics.params.get("app"));
		assertEquals("sms", read.denies_apis.get(0));
		assertEquals("active", read.license.state);
	}

	@Test
	public void learnMoreLinkFallsBackFromLocaleToLanguageToEnglish() {
		LearnMoreConfig config = new LearnMoreConfig();
		config.data = gson.fromJson("{\"learn_more_2\":{"
				+ "\"pt-BR\":{\"title\":\"br\",\"url\":\"u-br\"},"
				+ "\"pt\":{\"title\":\"pt\"},\"en\":{\"title\":\"en\",\"footer\":\"f\"}},"
				+ "\"learn_more_3\":{}}", LearnMoreConfig.ConfigEntry.class);
		assertEquals("u-br", config.findLink(1, "pt-BR").url);
		assertEquals("pt", config.findLink(1, "pt-PT").title);
		assertEquals("f", config.findLink(1, "de").footer);
		assertNull(config.findLink(7, "en"));
		assertTrue(config.isEmpty(2));
		assertFalse(config.isNotEmpty(2));
		assertTrue(config.isNotEmpty(1));
	}

	@Test
	public void appInfoDescribesAnInstalledPackage() throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.notes";
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = "com.example.notes";
		info.applicationInfo.nonLocalizedLabel = "Notes";
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);

		AppInfo app = new AppInfo("com.example.notes");
		JsonObject json = app.toJson();
		assertEquals("com.example.notes", json.get("package").getAsString());
		assertEquals("Notes", json.get("label").getAsString());
		assertTrue(json.get("app_store").isJsonNull());
		assertEquals("x31e47441814fdcf32380096367ae222bcf1eb1328cb8165c8be8c6fa6bbc44c8", app.cacheKey);
		assertTrue(app.encodeIcon().startsWith("data:image/png;base64,"));
	}
}
