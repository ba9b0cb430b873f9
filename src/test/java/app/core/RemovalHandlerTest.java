/*
 * Tests RemovalHandler from ScanHostService against its ThreatDatabase. A batch deletes the files
 * and resolves their records. An app entry opens the uninstall dialog and stays active. A
 * single-file removal forgets a vanished file and keeps one that is present, and a record can be
 * resolved by its id. The test instance is the RemovalListener: each callback appends a string to
 * events, so the order of progress, per-file status and finish can be compared. Removal runs
 * asynchronously, so tests poll for "finished" or for a record to resolve before asserting.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.os.Binder;
import android.os.IBinder;

import com.telteno.ufo.Infection;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class RemovalHandlerTest implements RemovalListener {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * A fresh service is created for each test instance, and the database and handler come from
	 * it.
	 */
	private final ScanHostService host = Robolectric.buildService(ScanHostService.class).create().get();
	private final ThreatDatabase db = host.getDatabase();
	private final RemovalHandler handler = host.getRemovalHandler();
	private final List<String> events = new CopyOnWriteArrayList<>();

	{
		// Field initializers run in textual order, so host is already built when this runs.
		host.getRemovalCallbacks().register(this);
	}

	/**
	 * The returned row id is what enqueueById takes.
	 */
	private long record(String path, String name, boolean isApp) {
		return db.putInfection(new Infection(path, name, isApp), 1);
	}

	/**
	 * try-with-resources closes the cursor on each poll. A resolved record no longer counts here.
	 */
	private int activeRows(String name) {
		try (Cursor cursor = db.queryByName(name)) {
			return cursor.getCount();
		}
	}

	/** Waits until the removal handler has reported the end of a batch. */
	private void awaitFinished() throws InterruptedException {
		// Gives up after about 5 s without failing. The assertions that follow report the timeout.
		for (int i = 0; i < 500 && !events.contains("finished"); i++) {
			Thread.sleep(10);
		}
	}

	/** Waits until the record of that name is resolved. */
	private void awaitResolved(String name) throws InterruptedException {
		for (int i = 0; i < 500 && activeRows(name) > 0; i++) {
			Thread.sleep(10);
		}
	}

	@Test
	public void batchDeletesTheFilesAndResolvesTheirRecords() throws Exception {
		File first = ScanFixture.file(folder.getRoot(), "a.bin", "a");
		File second = ScanFixture.file(folder.getRoot(), "b.bin", "b");
		record(first.getAbsolutePath(), null, false);
		record(second.getAbsolutePath(), null, false);

		handler.enqueueBatch(true, List.of(first.getAbsolutePath(), second.getAbsolutePath()));
		awaitFinished();

		assertEquals(List.of("progress 2", first.getAbsolutePath() + " 1", second.getAbsolutePath() + " 1",
				"finished"), events);
		assertFalse(first.exists() || second.exists());
		assertEquals(0, activeRows(first.getAbsolutePath()) + activeRows(second.getAbsolutePath()));
	}

	@Test
	public void appEntryStartsTheUninstallDialog() throws Exception {
		String apk = ScanFixture.apk(folder.getRoot(), "app.apk", "app").getAbsolutePath();
		record(apk, "com.example.remove", true);

		handler.enqueueBatch(false, List.of(apk));
		awaitFinished();

		assertEquals(List.of("progress 1", apk + " 2", "finished"), events);
		Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, intent.getAction());
		assertEquals("package:com.example.remove", intent.getDataString());
		assertEquals(1, activeRows(apk));
	}

	@Test
	public void vanishedFileIsForgottenAndAPresentOneKept() throws Exception {
		File present = ScanFixture.file(folder.getRoot(), "present.bin", "p");
		String gone = new File(folder.getRoot(), "gone.bin").getAbsolutePath();
		record(present.getAbsolutePath(), null, false);
		record(gone, null, false);

		// Only the vanished file's record must resolve. The present file's record is still active
		// after that.
		handler.enqueueFileRemoval(present.getAbsolutePath(), false, false);
		handler.enqueueFileRemoval(gone, false, false);
		awaitResolved(gone);

		assertEquals(0, activeRows(gone));
		assertEquals(1, activeRows(present.getAbsolutePath()));
	}

	@Test
	public void recordIsResolvedById() throws Exception {
		String path = new File(folder.getRoot(), "by-id.bin").getAbsolutePath();
		long id = record(path, null, false);

		// The file was never created, so resolving by id removes the record.
		handler.enqueueById(id, false);
		awaitResolved(path);

		assertEquals(0, activeRows(path));
	}

	@Override
	public IBinder asBinder() {
		return new Binder();
	}

	@Override
	public void onFinished() {
		events.add("finished");
	}

	@Override
	public void onFileStatus(String path, int status) {
		events.add(path + " " + status);
	}

	@Override
	public void onProgress(int count) {
		events.add("progress " + count);
	}
}
