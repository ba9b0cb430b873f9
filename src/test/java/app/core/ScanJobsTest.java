/*
 * Drives scan jobs end to end through ScanFixture and checks the per-file verdicts, reported
 * infections, job result codes, history entries and ThreatDatabase rows they leave behind. Each
 * test builds its own APKs or files under the temporary folder and registers their sha1 hashes
 * with AvEngine or the LookupServer under a code such as 'M' (malicious) or 'C' (clean). It then
 * runs a job by type: 1 for a package, 2 for a directory, 3 for installed packages and 7 for boot.
 * Finally it reads what the fixture recorded. The server URL is published through system
 * properties before each test, and the changed settings are reset after it, because Settings,
 * EngineState and ScanHistory are shared singletons that outlive a single test.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.LookupServer;

@RunWith(RobolectricTestRunner.class)
public class ScanJobsTest {
	/**
	 * Each test gets a fresh temporary directory, so APK and file names only need to be unique
	 * within one test; the rule deletes the directory afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private LookupServer server;

	@Before
	public void startServer() {
		// RestClient and OnlineScanner both read their endpoint from these properties, so both
		// reach the same LookupServer; a test can then refuse the REST path with restAuthorized to
		// force the online path.
		server = new LookupServer();
		System.setProperty(RestClient.URL_PROPERTY, server.url());
		System.setProperty(OnlineScanner.URL_PROPERTY, server.url());
	}

	@After
	public void stopServer() {
		// Both settings go back to 0 because Settings is a singleton; the tests that set them to 1
		// would otherwise carry that into later tests.
		Settings.getInstance().put("ULSETT_z1", 0);
		Settings.getInstance().put("ULSETT_a13", 0);
		System.clearProperty(RestClient.URL_PROPERTY);
		System.clearProperty(OnlineScanner.URL_PROPERTY);
		server.stop();
	}

	/**
	 * Counts the rows queryByName returns for a package name or an absolute file path;
	 * try-with-resources closes the cursor even if getCount throws.
	 */
	private static int activeRows(ThreatDatabase db, String name) {
		try (Cursor cursor = db.queryByName(name)) {
			return cursor.getCount();
		}
	}

	@Test
	public void infectedAppIsReportedAndStored() throws Exception {
		File apk = ScanFixture.apk(folder.getRoot(), "bad.apk", "bad");
		ScanFixture.install("com.example.bad", apk);
		// Registering the APK's hash with 'M' and a detection name is what makes this package
		// count as infected.
		AvEngine.define(ScanFixture.sha1(apk), 'M', "Android.Trojan.Test");

		ScanFixture scan = new ScanFixture();
		scan.run(1, "com.example.bad");

		assertEquals(0, scan.result);
		assertEquals("Android.Trojan.Test", scan.infections.get(0).detection);
		// The fixture records each scanned file as name=verdict; an infected file yields 2 here,
		// and a clean one yields 1 in the next test.
		assertEquals(List.of("bad.apk=2"), scan.scanned);
		assertEquals(1, activeRows(scan.host.getDatabase(), "com.example.bad"));
		// infectionCount lives on the EngineState singleton, which earlier tests may already have
		// raised, so only a value above zero is checked, not an exact count.
		assertTrue(EngineState.getInstance().scanStatistics.infectionCount > 0);
	}

	@Test
	public void cleanAppIsReportedClean() throws Exception {
		File apk = ScanFixture.apk(folder.getRoot(), "good.apk", "good");
		ScanFixture.install("com.example.good", apk);
		AvEngine.define(ScanFixture.sha1(apk), 'C', null);

		ScanFixture scan = new ScanFixture();
		scan.run(1, "com.example.good");

		assertTrue(scan.infections.isEmpty());
		assertEquals(List.of("good.apk=1"), scan.scanned);
	}

	@Test
	public void directoryTreeIsScannedFileByFile() throws Exception {
		File dir = folder.newFolder("download");
		// The infected file sits in a subfolder, so the job must walk into it; scanned records
		// only the file name, not the relative path.
		AvEngine.define(ScanFixture.sha1(ScanFixture.file(dir, "sub/infected.bin", "infected-2")), 'M', "Trojan.Dir");
		AvEngine.define(ScanFixture.sha1(ScanFixture.file(dir, "clean.bin", "clean-2")), 'C', null);

		ScanFixture scan = new ScanFixture();
		scan.run(2, dir.getAbsolutePath());

		assertEquals(0, scan.result);
		// The list is sorted before comparing because this test does not fix the order in which
		// the directory is walked.
		assertEquals(List.of("clean.bin=1", "infected.bin=2"), scan.scanned.stream().sorted().toList());
		assertEquals("Trojan.Dir", scan.infections.get(0).detection);
		// A file infection is stored under the file's absolute path, just as a package infection
		// is stored under the package name.
		assertEquals(1, activeRows(scan.host.getDatabase(), new File(dir, "sub/infected.bin").getAbsolutePath()));
	}

	@Test
	public void unknownFileIsResolvedByTheCloudOrTheOnlineService() throws Exception {
		// The tests that reach the LookupServer set ULSETT_z1 to 1 first; stopServer puts it back
		// to 0.
		Settings.getInstance().put("ULSETT_z1", 1);
		File dir = folder.newFolder("cloud");
		// This hash is known only to the server, not to AvEngine, so the verdict must come from a
		// lookup; with restAuthorized still true it comes through RestClient, and history records
		// CLOUD.
		server.define(ScanFixture.sha1(ScanFixture.file(dir, "rest.bin", "unknown-rest")), 'M', "Cloud.Found");
		ScanFixture rest = new ScanFixture();
		rest.run(2, dir.getAbsolutePath());
		assertEquals("Cloud.Found", rest.infections.get(0).detection);
		// The newest request is read from the end of the list because requests from earlier jobs
		// and tests stay in the same history.
		List<ScanRequest> history = ScanHistory.getInstance(null).getRequests();
		assertEquals(ScanRequest.DetectionSource.CLOUD, history.get(history.size() - 1).source);

		// With the REST path refused, the next unknown file falls through to OnlineScanner, which
		// history records as ONLINE; its 'P' answer shows up as verdict 3 in scanned.
		server.restAuthorized = false;
		File other = folder.newFolder("online");
		server.define(ScanFixture.sha1(ScanFixture.file(other, "form.bin", "unknown-form")), 'P', "Online.Pua");
		ScanFixture online = new ScanFixture();
		online.run(2, other.getAbsolutePath());
		assertEquals(List.of("form.bin=3"), online.scanned);
		history = ScanHistory.getInstance(null).getRequests();
		assertEquals(ScanRequest.DetectionSource.ONLINE, history.get(history.size() - 1).source);
	}

	@Test
	public void skeletonOfAnApkIsSentWhenTheServerAsksForIt() throws Exception {
		Settings.getInstance().put("ULSETT_z1", 1);
		File apk = ScanFixture.apk(folder.getRoot(), "packed.apk", "packed");
		ScanFixture.install("com.example.packed", apk);
		// 'S' makes the server ask for a skeleton of the APK before giving its verdict; the test
		// then inspects the entries the server received.
		server.define(ScanFixture.sha1(apk), 'S', "Packed.Dropper");
		File tmp = new File(System.getProperty("java.io.tmpdir"));
		// Counts the skeleton files already in the system temp directory, so the last assertion
		// proves this scan removed its own upload, whatever earlier runs left there.
		int skeletonFiles = tmp.list((dir, name) -> name.startsWith("skeleton")).length;

		ScanFixture scan = new ScanFixture();
		scan.run(1, "com.example.packed");

		List<String> entries = server.skeletons.get(0);
		// The upload must keep code, manifest, signature and resource entries plus the
		// _FS_SKELETON_FILE_ marker, and must leave out other.txt.
		assertTrue(entries.containsAll(List.of("classes.dex", "AndroidManifest.xml", "META-INF/CERT.SF",
				"res/icon.png", "_FS_SKELETON_FILE_")));
		assertFalse(entries.contains("other.txt"));
		assertEquals("Packed.Dropper", scan.infections.get(0).detection);
		assertEquals(List.of("packed.apk=2"), scan.scanned);
		assertEquals(skeletonFiles, tmp.list((dir, name) -> name.startsWith("skeleton")).length);
	}

	@Test
	public void skeletonEntryIsCutAtItsPreviewAndPaddedToItsSize() throws Exception {
		// 200000 bytes of value 7 with a preview of 100000 means the copy keeps the full length of
		// 200000, holds 7 up to index 99999 and holds zeros from index 100000 on.
		byte[] data = new byte[200000];
		Arrays.fill(data, (byte) 7);
		File apk = folder.newFile("big.apk");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			zip.putNextEntry(new ZipEntry("classes.dex"));
			zip.write(data);
			zip.closeEntry();
		}
		// The include rule asks for classes.dex cut at its preview size; extract writes a new zip
		// file that the caller must delete, which the finally block does.
		File skeleton = ApkExtractor.extract(new ApkTarget(apk),
				"{\"APK\":{\"include\":[{\"file\":\"classes.dex\",\"preview\":100000}]}}");
		try (ZipFile zip = new ZipFile(skeleton)) {
			byte[] copy = zip.getInputStream(zip.getEntry("classes.dex")).readAllBytes();
			assertEquals(200000, copy.length);
			assertEquals(7, copy[99999]);
			assertEquals(0, copy[100000]);
		} finally {
			skeleton.delete();
		}
	}

	/** The infection id that a package's cache row links to, 0 for none, once the row is written. */
	private static long cacheLink(ThreatDatabase db, String packageName, boolean linked) throws InterruptedException {
		// Polls up to 500 times at 10 ms, about five seconds, because the row may be written after
		// run returns. With linked false any row is returned at once, even one whose cad4 is null;
		// with linked true the loop waits until cad4 is set.
		for (int i = 0; i < 500; i++) {
			// Reads cad4 from the t3 row whose cad1 equals the package name, going straight to the
			// database handle db.db.
			try (Cursor cursor = db.db.query("t3", new String[] {"cad4"}, "cad1 = ?", new String[] {packageName}, null)) {
				if (cursor.moveToFirst() && (!linked || !cursor.isNull(0))) {
					return cursor.getLong(0);
				}
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no cache row for " + packageName);
	}

	@Test
	public void cacheRowOfAnInfectedAppLinksOnlyItself() throws Exception {
		File bad = ScanFixture.apk(folder.getRoot(), "linked-bad.apk", "linked-bad");
		ScanFixture.install("com.example.linkedbad", bad);
		ScanFixture.install("com.example.linkedgood", ScanFixture.apk(folder.getRoot(), "linked-good.apk", "linked-good"));
		AvEngine.define(ScanFixture.sha1(bad), 'M', "Linked.Trojan");
		ScanFixture first = new ScanFixture();
		first.run(1, "com.example.linkedbad");
		ThreatDatabase db = first.host.getDatabase();

		// The scans after ULSETT_a13 is set to 1 are the ones whose cache rows are checked. The
		// good app's row must carry no link, and rescanning the infected app must link only its
		// own row, leaving the good app's row at 0.
		Settings.getInstance().put("ULSETT_a13", 1);
		new ScanFixture().run(1, "com.example.linkedgood");
		assertEquals(0, cacheLink(db, "com.example.linkedgood", false));
		new ScanFixture().run(1, "com.example.linkedbad");

		assertTrue(cacheLink(db, "com.example.linkedbad", true) > 0);
		assertEquals(0, cacheLink(db, "com.example.linkedgood", false));
	}

	@Test
	public void cancelledJobEndsWith103AndScansNoMoreFiles() throws Exception {
		File dir = folder.newFolder("many");
		for (int i = 0; i < 4; i++) {
			ScanFixture.file(dir, "f" + i + ".bin", "file-" + i);
		}
		ScanFixture scan = new ScanFixture();
		// cancelAfterFirstFile makes the fixture cancel the job once one file is scanned; 103 is
		// the cancelled end code, and only one of the four files may appear in scanned.
		scan.cancelAfterFirstFile = true;
		scan.run(2, dir.getAbsolutePath());

		assertEquals(103, scan.result);
		assertEquals(1, scan.scanned.size());
	}

	@Test
	public void cancelledQueuedJobEndsUnrunWith103() throws Exception {
		File dir = folder.newFolder("queued");
		ScanFixture.file(dir, "a.bin", "queued-a");
		ScanFixture scan = new ScanFixture();
		// hold keeps the first job from finishing, so the second is still queued when cancel is
		// called; submitJob returns the job id that ends records as id=result.
		scan.hold = new CountDownLatch(1);
		ScanWorker worker = scan.host.getScanWorker();
		long first = worker.submitJob(2, dir.getAbsolutePath(), false, false, false, null);
		long queued = worker.submitJob(2, dir.getAbsolutePath(), false, false, false, null);

		assertTrue(worker.cancel(queued));
		scan.hold.countDown();
		// Waits up to 30 seconds for both jobs to report an end. The queued job ends with 103
		// without scanning, so a.bin appears once, with verdict 0 because no hash was registered
		// for it.
		for (long end = System.currentTimeMillis() + 30000; scan.ends.size() < 2 && System.currentTimeMillis() < end; ) {
			Thread.sleep(10);
		}
		assertEquals(List.of(first + "=0", queued + "=103"), scan.ends);
		assertEquals(List.of("a.bin=0"), scan.scanned);
	}

	@Test
	public void onlineLookupsStopAfterFiveServerErrorsInARow() throws Exception {
		Settings.getInstance().put("ULSETT_z1", 1);
		server.restAuthorized = false;
		File dir = folder.newFolder("failing");
		// Eight unknown files are each answered with 'X', a server error; after five errors in a
		// row the job stops asking, so only five lookups reach the server.
		for (int i = 0; i < 8; i++) {
			server.define(ScanFixture.sha1(ScanFixture.file(dir, "e" + i + ".bin", "error-" + i)), 'X', null);
		}
		new ScanFixture().run(2, dir.getAbsolutePath());

		assertEquals(5, server.lookups.size());
	}

	@Test
	public void bootScanGoesWithTheBootTrigger() throws Exception {
		ScanFixture.install("com.example.boot", ScanFixture.apk(folder.getRoot(), "boot.apk", "boot"));
		// Job type 7 with no target is the boot scan, and history must record it with the
		// BOOT_SCAN trigger.
		new ScanFixture().run(7, null);

		List<ScanRequest> history = ScanHistory.getInstance(null).getRequests();
		assertEquals(ScanRequest.ScanTrigger.BOOT_SCAN, history.get(history.size() - 1).trigger);
	}

	@Test
	public void missingPackageEndsWith101AndResolvesItsInfections() throws Exception {
		File apk = ScanFixture.apk(folder.getRoot(), "gone.apk", "gone");
		ScanFixture.install("com.example.gone", apk);
		AvEngine.define(ScanFixture.sha1(apk), 'M', "Gone.Trojan");
		ScanFixture first = new ScanFixture();
		first.run(1, "com.example.gone");
		assertEquals(1, activeRows(first.host.getDatabase(), "com.example.gone"));

		// Removing the package from Robolectric's package manager makes the second scan end with
		// 101, which is also the one error the fixture records, and the stored infection no longer
		// counts as an active row.
		org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()
				.getPackageManager()).deletePackage("com.example.gone");
		ScanFixture second = new ScanFixture();
		second.run(1, "com.example.gone");

		assertEquals(101, second.result);
		assertEquals(List.of(101), second.errors);
		assertEquals(0, activeRows(second.host.getDatabase(), "com.example.gone"));
	}

	@Test
	public void ignoredInfectionIsStoredButNotReported() throws Exception {
		File dir = folder.newFolder("ignored");
		File file = ScanFixture.file(dir, "tool.bin", "ignored-tool");
		AvEngine.define(ScanFixture.sha1(file), 'P', "Riskware.Tool");
		ScanFixture first = new ScanFixture();
		first.run(2, dir.getAbsolutePath());
		ThreatDatabase db = first.host.getDatabase();
		// Ignoring the classification of the first run's infection makes the second run still scan
		// the file with verdict 3 and keep its row, but report no infection.
		db.setIgnored(first.infections.get(0).classification, true);

		ScanFixture second = new ScanFixture();
		second.run(2, dir.getAbsolutePath());

		assertTrue(second.infections.isEmpty());
		assertEquals(List.of("tool.bin=3"), second.scanned);
		assertEquals(1, activeRows(db, file.getAbsolutePath()));
	}

	@Test
	public void installedPackagesJobScansEveryApp() throws Exception {
		File bad = ScanFixture.apk(folder.getRoot(), "all-bad.apk", "all-bad");
		ScanFixture.install("com.example.allbad", bad);
		ScanFixture.install("com.example.allgood", ScanFixture.apk(folder.getRoot(), "all-good.apk", "all-good"));
		AvEngine.define(ScanFixture.sha1(bad), 'M', "All.Trojan");

		ScanFixture scan = new ScanFixture();
		// Type 3 with no target scans every installed package; the clean one shows verdict 0
		// because its hash was never registered.
		scan.run(3, null);

		assertTrue(scan.scanned.containsAll(List.of("all-bad.apk=2", "all-good.apk=0")));
		assertEquals("All.Trojan", scan.infections.get(0).detection);
	}

	@Test
	public void queryExcludingLeavesOutTheListedApps() throws Exception {
		File kept = ScanFixture.apk(folder.getRoot(), "kept.apk", "exclude-kept");
		// The quote character in this file name makes queryExcluding handle a path containing a
		// quote; column 2 of its cursor holds the package name.
		File left = ScanFixture.apk(folder.getRoot(), "left\"out.apk", "exclude-left");
		ScanFixture.install("com.example.kept", kept);
		ScanFixture.install("com.example.left", left);
		AvEngine.define(ScanFixture.sha1(kept), 'M', "Kept");
		AvEngine.define(ScanFixture.sha1(left), 'M', "Left");
		new ScanFixture().run(1, "com.example.kept");
		ScanFixture scan = new ScanFixture();
		scan.run(1, "com.example.left");

		StringBuilder names = new StringBuilder();
		try (Cursor cursor = scan.host.getDatabase().queryExcluding(List.of(left.getAbsolutePath()))) {
			while (cursor.moveToNext()) {
				names.append(cursor.getString(2)).append('|');
			}
		}
		assertTrue(names.toString().contains("com.example.kept|"));
		assertFalse(names.toString().contains("com.example.left|"));
	}
}
