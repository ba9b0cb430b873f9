/*
 * Test helper that builds a ScanHostService, registers itself for its scan callbacks, and records
 * what it hears. The per-file status list, infections, error codes and completions can then be
 * asserted after a job. run() submits a job and blocks on a one-shot latch that onJobCompleted
 * counts down. Once it is open, a later run() on the same fixture returns without waiting. Setting
 * hold pauses each job in onJobStarted until the test releases it, and cancelAfterFirstFile
 * cancels the job from inside the first onFileScanned. Static helpers write plain files and zip
 * archives shaped like APKs, install a package pointing at an archive, and compute a file's SHA-1.
 */
package app.core;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.IBinder;

import com.telteno.ufo.Infection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Starts the scan host service and records what its listeners hear. */
final class ScanFixture implements ScanCallback {
	final ScanHostService host = Robolectric.buildService(ScanHostService.class).create().get();
	final List<Infection> infections = new CopyOnWriteArrayList<>();
	final List<String> scanned = new CopyOnWriteArrayList<>();
	final List<Integer> errors = new CopyOnWriteArrayList<>();
	private final CountDownLatch done = new CountDownLatch(1);
	final List<String> ends = new CopyOnWriteArrayList<>();
	/**
	 * Stays -1 until a job completes, then holds the result of the latest completion.
	 */
	int result = -1;
	boolean cancelAfterFirstFile;
	/** When set, each job waits for it at its start. */
	CountDownLatch hold;

	ScanFixture() {
		host.getScanCallbacks().register(this);
	}

	/** Submits a job and waits for its end. */
	long run(int type, String source) throws InterruptedException {
		long id = host.getScanWorker().submitJob(type, source, false, false, false, null);
		// Waits at most 30 s and fails with the job id if no completion arrives.
		if (!done.await(30, TimeUnit.SECONDS)) {
			throw new AssertionError("job " + id + " did not end");
		}
		return id;
	}

	static File file(File dir, String name, String content) throws IOException {
		File file = new File(dir, name);
		// Creates missing parent directories, so a name may include subdirectories.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(content.getBytes(StandardCharsets.UTF_8));
		}
		return file;
	}

	/** An APK-shaped archive with a few entries; the marker makes its hash unique. */
	static File apk(File dir, String name, String marker) throws IOException {
		File file = new File(dir, name);
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			for (String entry : new String[] {"classes.dex", "AndroidManifest.xml", "META-INF/CERT.SF", "res/icon.png", "other.txt"}) {
				zip.putNextEntry(new ZipEntry(entry));
				// Every entry's content ends with the marker, so archives with different markers
				// differ in content and hash.
				zip.write((entry + marker).getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
		}
		return file;
	}

	static void install(String packageName, File apk) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		// Both source directories point at the archive, so code reading either one finds the same
		// file.
		info.applicationInfo.publicSourceDir = apk.getAbsolutePath();
		info.applicationInfo.sourceDir = apk.getAbsolutePath();
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	static String sha1(File file) {
		return FileHasher.sha1OfFile(file);
	}

	@Override
	public IBinder asBinder() {
		return new Binder();
	}

	@Override
	public void onJobStarted(int type, long id) {
		try {
			// Blocks the callback, and with it the job, until the test counts hold down. If that
			// takes longer than 30 s, it throws AssertionError.
			if (hold != null && !hold.await(30, TimeUnit.SECONDS)) {
				throw new AssertionError("job " + id + " was held too long");
			}
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	@Override
	public void onJobCompleted(int type, int result, long id) {
		// Every completion is appended as "id=result", so a fixture used for several jobs keeps
		// them all, while result keeps only the last.
		ends.add(id + "=" + result);
		this.result = result;
		done.countDown();
	}

	@Override
	public void onFileScanStarted(String path, long id) {
	}

	@Override
	public void onFileScanned(String path, int status, long id) {
		// Only the file name is kept, so assertions do not depend on the temporary folder's path.
		scanned.add(new File(path).getName() + "=" + status);
		// The size check is 1 only for the first scanned file, so cancel is requested once.
		if (cancelAfterFirstFile && scanned.size() == 1) {
			host.getScanWorker().cancel(id);
		}
	}

	@Override
	public void onScanError(String path, int code, long id) {
		errors.add(code);
	}

	@Override
	public void onFilesEnumerated(int count, long id) {
	}

	@Override
	public void onInfection(Infection infection, long id) {
		infections.add(infection);
	}
}
