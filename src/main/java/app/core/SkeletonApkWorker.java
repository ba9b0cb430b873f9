/*
 * Builds a reduced copy of a ZIP archive on a background thread and streams it through a pipe. The
 * constructor parses the JSON filter into exact-name rules, directory-prefix rules and extra
 * files, then opens the source archive and collects the matching entries. It starts the thread
 * only if all of that succeeded and at least one entry matched; otherwise it closes what it opened
 * and throws SkeletonApkException carrying a ResultCode. run() copies each selected entry, writes
 * the extra files, then closes the pipe. A consumer must read pipeIn while run() writes, because a
 * full pipe buffer blocks the writer.
 */
package app.core;

import android.util.Base64;

import com.telteno.ufo.util.skeletonapk.SkeletonApkException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Builds a reduced copy of an APK: only the entries selected by a JSON filter are kept
 * (optionally cut to a preview size and zero-padded to their original size), and the
 * files listed in the filter are added.
 *
 * The resulting archive is streamed through a pipe that can be read from {@link #pipeIn}.
 *
 */
public final class SkeletonApkWorker extends Thread {

	/**
	 * Failure kinds stored in error and passed to SkeletonApkException; every failure code is
	 * negative, and NONE is 0.
	 */
	public static enum ResultCode {
		NONE(0),
		FILE_NOT_FOUND(-5001),
		ZIPFILE(-5002),
		IO(-5003),
		FILTER(-5004),
		EMPTY_SKELETON(-5005);

		private int code;

		private ResultCode(int code) {
			this.code = code;
		}
	}

	/**
	 * Set by the constructor on init failures, and by run() to IO when writing fails.
	 */
	public ResultCode error;

	private ZipFile sourceZip;
	/**
	 * Output entries in write order, appended by run() after each entry is closed.
	 */
	private Vector<ZipEntry> entries = new Vector<ZipEntry>();
	private Vector<FilterEntry> selectedEntries = new Vector<FilterEntry>();

	/**
	 * File rules match an entry name exactly and are case-sensitive; dir rules hold lower-cased
	 * prefixes that are compared with the lower-cased entry name.
	 */
	private Map<String, FilterRule> fileRules = new HashMap<String, FilterRule>();
	private Map<String, FilterRule> dirRules = new HashMap<String, FilterRule>();

	/**
	 * Extra files keyed by archive path with their decoded bytes; they are written after the
	 * selected entries.
	 */
	private Map<String, byte[]> addedFiles = new HashMap<String, byte[]>();

	private PipedOutputStream pipeOut;
	public  PipedInputStream pipeIn;

	private ZipOutputStream zipOut;

	public SkeletonApkWorker(File file, String filterFile) throws SkeletonApkException {
		this.setName("SkeletonApkWorker/"+getName());
		error = ResultCode.NONE;

		try {
			this.pipeOut = new PipedOutputStream();
			// The pipe is created first so the error path can close it; its buffer is 1024*125 =
			// 128000 bytes.
			this.pipeIn = new PipedInputStream(pipeOut, 1024*125);

			// The filter is parsed before the archive is opened, so a bad filter reports FILTER
			// without touching the file.
			loadFilter(filterFile);
			this.sourceZip = new ZipFile(file);

			Enumeration<? extends ZipEntry> entries = sourceZip.entries();
			while(entries.hasMoreElements()) {
				FilterEntry e = matchEntry(entries.nextElement());
				if (e != null) {
					selectedEntries.add(e);
				}
			}
		} catch (FileNotFoundException e) {
			error = ResultCode.FILE_NOT_FOUND;
		} catch (ZipException e) {
			error = ResultCode.ZIPFILE;
		} catch (IOException e) {
			error = ResultCode.IO;
		} catch (JSONException e) {
			error = ResultCode.FILTER;
		}

		// A valid filter that matches no entry in the archive is also treated as a failure.
		if (error == ResultCode.NONE && selectedEntries.size() == 0) {
			error = ResultCode.EMPTY_SKELETON;
		}

		if (error != ResultCode.NONE) {
			if (zipOut != null) {
				try {
					zipOut.close();
				} catch (IOException e) {
					e.getMessage();
				}
			}

			if (pipeOut != null) {
				try {
					pipeOut.close();
				} catch (IOException e) {
					e.getMessage();
				}
			}

			if (sourceZip != null) {
				try {
					sourceZip.close();
				} catch (IOException e) {
					e.getMessage();
				}
			}

			// Thrown only after the pipe and archive are closed; the thread is never started on
			// this path.
			throw new SkeletonApkException(error, "SkeletonAPK init failed");
		}

		// start writing the skeleton archive into the pipe
		this.start();
	}

	/**
	 * Writes count zero bytes into the current entry in chunks of at most 64000. For example,
	 * 150000 is written as 64000, 64000 and 22000. A count of zero or less writes nothing and
	 * returns 0.
	 */
	private long writePadding(long count) throws IOException {
		byte[] zeroBytes = new byte[64000];
		long written = 0;

		while (written < count) {
			int len = (int) Math.min(count - written, zeroBytes.length);
			zipOut.write(zeroBytes, 0, len);
			written += len;
		}

		return written;
	}

	/**
	 * Expected shape:
	 * {"APK":{"include":[{"file"|"dir":name,"preview":n}],"add":[{"file":path,"content":base64}]}}.
	 * An include item with neither key is ignored, and a repeated name replaces the earlier rule.
	 */
	private void loadFilter(String filter) throws JSONException {
		JSONObject j_filter = new JSONObject(filter);

		if (j_filter.has("APK")) {
			JSONObject j_skeleton = j_filter.getJSONObject("APK");

			if (j_skeleton.has("include")) {
				JSONArray j_include = j_skeleton.getJSONArray("include");

				for(int i = 0; i < j_include.length(); i++) {
					JSONObject e = j_include.getJSONObject(i);

					if (e.has("file")) {
						String fn = e.getString("file");
						int preview = e.optInt("preview", 0);
						fileRules.put(fn, new FilterRule(preview));
					} else if (e.has("dir")){
						String dn = e.getString("dir");
						int preview = e.optInt("preview", 0);
						dirRules.put(dn.toLowerCase(), new FilterRule(preview));
					}
				}
			}

			if (j_skeleton.has("add")) {
				JSONArray j_add = j_skeleton.getJSONArray("add");

				for(int i = 0; i < j_add.length(); i++) {
					JSONObject e = j_add.getJSONObject(i);

					if (e.has("file")) {
						String fn = e.getString("file");
						// Content is Base64 text decoded with Android's Base64; when it is
						// missing, the fixed default string is decoded instead.
						byte[] content = Base64.decode(e.optString("content", "ZWNmNDBiMTRhNDI4MDY5NzkyZWE2ZWQ5NTViYjM2MjhjMWM2YWUyYg=="), Base64.DEFAULT);
						addedFiles.put(fn, content);
					}
				}
			}
		}

		// At least one include rule is required; "add" items alone do not make a usable filter.
		if (dirRules.size() == 0 && fileRules.size() == 0) {
			throw new JSONException("badly formed skeleton apk filter");
		}
	}

	private FilterEntry matchEntry(ZipEntry e) {
		String name = e.getName();

		// An exact file rule wins over any dir rule. Among dir rules, the first matching prefix in
		// HashMap iteration order is used, so overlapping prefixes have no defined precedence.
		if(fileRules.containsKey(e.getName())) {
			return new FilterEntry(fileRules.get(name), e);
		} else {
			Iterator<String> i = dirRules.keySet().iterator();

			while(i.hasNext()) {
				String pfx = i.next();
				if (name.toLowerCase().startsWith(pfx)) {
					return new FilterEntry(dirRules.get(pfx), e);
				}
			}
		}

		return null;
	}

	@Override
	public final void run() {
		try {
			byte[] buf = new byte[64000];

			// static timestamp for files, here: "2000-02-01 01:01:01" (months are zero-based)
			Calendar cal = new GregorianCalendar(2000, 1, 1, 1, 1, 1);

			zipOut = new ZipOutputStream(pipeOut);

			for(FilterEntry fe : selectedEntries) {
				String name = fe.entry.getName();

				// recreate the entry
				ZipEntry entry = fe.entry;
				// A fresh ZipEntry carries only the name and the fixed time, so ZipOutputStream
				// computes its own size and CRC and uses its default compression.
				ZipEntry nEntry = new ZipEntry(entry.getName());
				nEntry.setTime(cal.getTimeInMillis());

				zipOut.putNextEntry(nEntry);

				InputStream is = sourceZip.getInputStream(entry);
				int read = 0;
				int stop = 0;
				int entry_write_size = 0;
				int limit = fe.rule.preview;

				while(((read = is.read(buf)) >= 0) && (stop == 0)) {
					// A preview of 0 or less copies the whole entry.
					if (limit > 0) {
						read = Math.min(read, limit - entry_write_size);
					}

					zipOut.write(buf, 0, read);
					entry_write_size += read;

					// Example with preview 100000, a 300000-byte entry and full 64000-byte reads:
					// 64000 bytes are copied, then a read cut to 36000, then writePadding adds
					// 200000 zero bytes so the entry keeps its original size.
					if (limit > 0 && entry_write_size >= limit) {
						stop = 1;
						writePadding(entry.getSize() - entry_write_size);
					}
				}

				zipOut.closeEntry();
				entries.add(nEntry);
			}

			// Order follows HashMap iteration. A path equal to a copied entry name makes
			// putNextEntry throw ZipException, which the IOException handler below catches.
			for(String path : addedFiles.keySet()) {
				ZipEntry ze = new ZipEntry(path);
				ze.setTime(cal.getTimeInMillis());
				zipOut.putNextEntry(ze);
				byte[] content = addedFiles.get(path);
				zipOut.write(content, 0, content.length);
				zipOut.closeEntry();

				entries.add(ze);
			}

			// finish writes the ZIP central directory; without it the reader would get an archive
			// with no directory.
			zipOut.finish();
		} catch(IOException e) {
			// stop writing on I/O errors; the streams are closed below
			error = ResultCode.IO;
		} finally {
			// Closing pipeOut lets the reader see end of stream. After an I/O error the reader
			// gets a shortened archive instead of waiting, and error is IO.
			if (zipOut != null) {
				try {
					zipOut.close();
				} catch (IOException e) {
					e.getMessage();
				}
			}

			if (pipeOut != null) {
				try {
					pipeOut.close();
				} catch (IOException e) {
					e.getMessage();
				}
			}

			if (sourceZip != null) {
				try {
					sourceZip.close();
				} catch (IOException e) {
					e.getMessage();
				}
			}
		}
	}

	final class FilterRule {
		/**
		 * Number of leading bytes kept from a matched entry before zero padding.
		 */
		public int preview;

		public FilterRule(int preview) {
			this.preview = preview;
		}
	};

	final class FilterEntry {
		/**
		 * Rule and source entry paired by matchEntry; run() reads the source data through entry.
		 */
		final FilterRule rule;
		final ZipEntry entry;

		FilterEntry(FilterRule rule, ZipEntry entry) {
			this.rule = rule;
			this.entry = entry;
		}
	}
}
