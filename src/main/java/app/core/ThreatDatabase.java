/*
 * Singleton store over three tables reached through DatabaseHelper: t1 holds scan job rows, t2
 * holds infection rows whose c1 points at a t1 _id, and t3 holds cache rows that can link to an
 * infection through cad4. Writes that change rows post a ContentResolver notice on the items,
 * infections or cache URI, with the row id appended when it is positive. The remove methods mark
 * t2 rows with c6 = 1 and reset c7 instead of deleting them, and the query methods return only
 * rows where c6 = 0. Building the instance runs cleanupUninstalled, so infections of uninstalled
 * apps are marked before first use.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.telteno.ufo.Infection;

import java.util.ArrayList;
import java.util.List;

public final class ThreatDatabase implements ResultSink, HandlerHost {
	/**
	 * Columns c2, c8 and c3, in that order, returned by queryByName, queryExcluding and
	 * queryPaths.
	 */
	private static final String[] projection = new String[] { "c2", "c8", "c3" };
	private static volatile ThreatDatabase instance = null;

	public final DatabaseHelper db;
	public final Uri itemsUri;
	private final Uri infectionsUri;
	private final Uri cacheUri;
	private final Context context;
	private final Object lock = new Object();
	/**
	 * Row cap for t1; once it is reached, addItem deletes the lowest-_id tenth (1000 rows at
	 * 10000) before inserting.
	 */
	private long maxEntries = 10000;

	private ThreatDatabase(Context mcontext, DatabaseHelper mdb) {
		context = mcontext;
		db = mdb;
		// The URIs are set before cleanupUninstalled runs, because it posts notices on
		// infectionsUri.
		itemsUri = UriProvider.itemsUri(mcontext);
		infectionsUri = UriProvider.infectionsUri(mcontext);
		cacheUri = UriProvider.cacheUri(mcontext);

		cleanupUninstalled();
	}

	/**
	 * Synchronized so concurrent first calls build only one instance; the context of the first
	 * call is kept and contexts passed later are ignored.
	 */
	public static synchronized ThreatDatabase getInstance(Context context) {
		if (instance == null) {
			DatabaseHelper db = new DatabaseHelper(context);
			instance = new ThreatDatabase(context, db);
		}
		return instance;
	}

	@Override
	public final long addItem(int type, String name, boolean upload, boolean report) {
		if (db.count("t1") >= maxEntries) {
			// Remove smallest
			long removeCount = maxEntries / 10;

			// Both deletes reuse one subquery over the lowest _id values in t1, so the t2 delete
			// must run first: once those t1 rows are gone, the subquery would select the next
			// batch. Only t2 rows already marked removed (c6 = 1) are deleted with them.
			StringBuilder idsQuery = new StringBuilder();
			idsQuery.append("SELECT _id from t1 ORDER BY _id ASC LIMIT ").append(removeCount);
			StringBuilder deleteInfectionEntries = new StringBuilder();
			deleteInfectionEntries.append("DELETE from t2 WHERE c6 = 1 AND c1 IN (").append(idsQuery).append(")");
			StringBuilder deleteItemEntries = new StringBuilder();
			deleteItemEntries.append("DELETE from t1 WHERE _id IN (").append(idsQuery).append(")");

			try {
				db.execSql(deleteInfectionEntries.toString());
				db.execSql(deleteItemEntries.toString());
			} catch (SQLException e) {
				e.getMessage();
			}
		}

		ContentValues contentValues = new ContentValues();
		contentValues.put("c1", type);
		// c2 starts at 0 and is set to the item type by onJob.
		contentValues.put("c2",  0);
		contentValues.put("c3", name);
		contentValues.put("c4", upload);
		contentValues.put("c10", report ? 1 : 0);

		// A result of -1 is passed back to the caller without a notice.
		long id = db.insert("t1", contentValues);
		if (id != -1) {
			notifyChange(itemsUri, id);
		}
		return id;
	}

	/**
	 * Copies a finished ScanJob's results into the t1 row with the job's id; other Job types are
	 * ignored. c9 gets the package name only when getType() is 1, the case cast to
	 * InstalledAppJob; only type 1 stores a start time and only type 2 an end time. The notice is
	 * sent only when exactly one row changed.
	 */
	@Override
	public final void onJob(Job item) {
		if (item instanceof ScanJob) {
			ScanJob recordItem = (ScanJob) item;
			int type = ItemTypes.typeOf(recordItem);

			ContentValues cv = new ContentValues();
			cv.put("c2", type);
			cv.put("c3", recordItem.getJobName());
			cv.put("c5", recordItem.resultCode);
			cv.put("c6", recordItem.fileCount);
			cv.put("c7", recordItem.infectionCount);
			cv.put("c8", recordItem.size);
			if (recordItem.getType() == 1) {
				InstalledAppJob app = (InstalledAppJob) recordItem;
				cv.put("c9", app.packageName);
			}
			switch (type) {
				case 1:
					cv.put("c11", recordItem.startTime);
					break;
				case 2:
					cv.put("c12", recordItem.endTime);
					break;
			}

			int updated = db.update("t1", cv, "_id = " + recordItem.id, null);

			if (updated == 1) {
				notifyChange(itemsUri, recordItem.id);
			}
		}
	}

	/**
	 * For result codes 0 and 101 only, marks removed the listed infections that did not come from
	 * this job (c1 differs from its id). A missing list is replaced by an empty one, and an empty
	 * list or the lone "-1" from getActiveIds ends the call without changes.
	 */
	@Override
	public final void removeByIds(ScanJob rootItem) {
		StringBuilder where = null;
		int type = rootItem.resultCode;

		if (type != 0 && type != 101) {
			return;
		}

		if (rootItem.pathList == null) {
			rootItem.pathList = new ArrayList<String>();
		}
		List<String> ids = rootItem.pathList;

		if (ids == null || ids.isEmpty() || (ids.size() == 1 && ids.get(0).equals("-1"))) {
			// Only the placeholder id is present, nothing to update.
			return;
		}

		int kind = rootItem.getType();
		String path = rootItem.getJobName();
		long itemId = rootItem.id;
		ContentValues cv = new ContentValues();
		cv.put("c6", 1);
		cv.put("c7", 0);

		// Example: id 12, ids ["4","9"] and kind 3 give "c1<> ? AND _id IN ( 4,9 ) AND c8 = 1"
		// with argument "12", so only listed app infections from other jobs are marked.
		StringBuilder whereAppendable = new StringBuilder("c1<> ? ");
		List<String> whereargs = new ArrayList<String>();
		whereargs.add(String.valueOf(itemId));
		appendIdFilter(ids, whereAppendable);
		String dirPath = withTrailingSlash(path);

		// Kind 1 narrows to the app infection for this package, kinds 2 and 4 hand path matching
		// to removeMatching (4 restricting it to non-app rows below the directory), kinds 5, 7 and
		// 8 use the id filter alone, and other kinds leave where null so nothing is updated.
		switch (kind) {
			case 1:
				whereAppendable.append(" AND c8 = 1 AND c3 = ? ");
				whereargs.add(((InstalledAppJob) rootItem).packageName);
				where = whereAppendable;
				break;
			case 2:
				if (rootItem.pathList == null) {
					rootItem.pathList = new ArrayList<String>();
				}
				removeMatching(path, itemId, false, rootItem.pathList);
				return;
			case 3:
			case 6:
				whereAppendable.append(" AND c8 = 1 ");
				where = whereAppendable;
				break;
			case 4:
				if (rootItem.pathList == null) {
					rootItem.pathList = new ArrayList<String>();
				}
				removeMatching(dirPath, itemId, true, rootItem.pathList);
				return;
			case 5:
			case 7:
			case 8:
				where = whereAppendable;
				break;
			default:
				whereargs = null;
				break;
		}

		// A single notice on the infections URI without an id, sent only when some row changed.
		if (where != null && db.update("t2", cv, where.toString(), (String[]) whereargs.toArray(new String[whereargs.size()])) > 0) {
			notifyChange(infectionsUri, -1);
		}
	}

	/**
	 * Appends the ids as raw comma-separated values; a null or empty list adds nothing, leaving
	 * the clause unrestricted by id.
	 */
	private static void appendIdFilter(List<String> ids, StringBuilder where) {
		if (ids != null && !ids.isEmpty()) {
			where.append(" AND _id IN ( ");
			where.append(TextUtils.join(",", ids));
			where.append(" ) ");
		}
	}

	/**
	 * Marks rows whose c2 is path or lies below it, restricted only by c1 <> -1, and returns how
	 * many changed.
	 */
	@Override
	public final int removeByPath(String path) {
		return removeMatching(path, -1, false, null);
	}

	/**
	 * Narrows candidates in SQL (c1 not parentId, optional id list, c8 = 0 when prefixMatch), then
	 * matches paths in Java and marks all hits in one update. The trailing slash keeps siblings
	 * out: for "/sdcard/a", rows "/sdcard/a" and "/sdcard/a/x.apk" match but "/sdcard/ab" does
	 * not.
	 */
	private int removeMatching(String path, long parentId, boolean prefixMatch, List<String> ids) {
		String dirPath = withTrailingSlash(path);
		ContentValues cv = new ContentValues();
		cv.put("c6", 1);
		cv.put("c7", 0);

		StringBuilder where = new StringBuilder();
		List<String> whereargs = new ArrayList<String>();
		where.append("c1<> ? ");
		whereargs.add(String.valueOf(parentId));
		appendIdFilter(ids, where);

		if (prefixMatch) {
			where.append(" AND c8 = 0 ");
		}

		int updated = 0;
		Cursor cursor = null;
		try {
			cursor = db.query("t2", new String[]{"_id", "c2"}, where.toString(), whereargs.toArray(new String[whereargs.size()]), null);
			if (cursor != null) {
				StringBuilder sb = new StringBuilder();
				String location;
				while (cursor.moveToNext()) {
					location = cursor.getString(1);
					if (location.equals(path) || location.startsWith(dirPath)) {
						// The path itself or an entry below it
						if (sb.length() > 0) {
							sb.append(", ");
						}
						sb.append(cursor.getString(0));
					}
				}
				String segment = sb.toString();

				// All matched rows change in one statement, and its count decides the single
				// notice below.
				updated = db.update("t2", cv, "_id IN ( " + segment + ")", null);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (updated > 0) {
			notifyChange(infectionsUri, -1);
		}

		return updated;
	}

	/**
	 * Marks removed every t2 row whose c2 equals the given value; null returns 0 without touching
	 * the table.
	 */
	@Override
	public final int removeByHash(String hash) {
		int removed = 0;
		if (hash != null) {
			ContentValues cv = new ContentValues();
			cv.put("c6", 1);
			cv.put("c7", 0);
			removed = db.update("t2", cv, "c2 = ? ", new String[]{hash});
			if (removed > 0) {
				notifyChange(infectionsUri, -1);
			}
		}
		return removed;
	}

	/**
	 * Marks removed the app infections (c8 = 1) whose c3 equals name, then deletes the t3 rows
	 * keyed by that name in cad1 whether or not any infection matched; null returns 0.
	 */
	@Override
	public final int removeByName(String name) {
		int removed = 0;
		if (name != null) {
			ContentValues cv = new ContentValues();
			cv.put("c6", 1);
			cv.put("c7", 0);
			StringBuilder where = new StringBuilder();
			where.append("c3 = ? AND c8= 1");
			removed = db.update("t2", cv, where.toString(), new String[]{name});
			if (removed > 0) {
				notifyChange(infectionsUri, -1);
			}
			deleteCacheEntries(name);
		}
		return removed;
	}

	/**
	 * Deletes the t3 rows whose cad1 equals the name one id at a time, so each deletion gets its
	 * own notice on the cache URI.
	 */
	private void deleteCacheEntries(String packageName) {
		// Delete cache entries
		Cursor c = null;
		long id;
		try {
			c = db.query("t3", new String[]{"_id"}, "cad1= ?", new String[]{packageName}, null);
			if (c != null) {
				while (c.moveToNext()) {
					id = c.getLong(0);
					int deleted = db.delete("t3", "_id = ?", new String[]{String.valueOf(id)});
					if (deleted > 0) {
						notifyChange(cacheUri, id);
					}
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Null becomes "", and any other path gets one trailing slash if missing: "/a" gives "/a/",
	 * "/a/" stays. With "", startsWith matches every location in removeMatching.
	 */
	private static String withTrailingSlash(String path) {
		if (path == null) {
			path = "";
		} else if (!path.endsWith("/")) {
			path = path + "/";
		}
		return path;
	}

	/**
	 * Stores an infection for item itemId and returns its t2 id, or -1. An existing row is found
	 * by package name for apps (c3 with c8 = 1) or by c2 for files. If its c5 type matches, it is
	 * overwritten in place, reviving it with c6 = 0 and keeping its id; a type change deletes it
	 * and inserts a new row with a new id.
	 */
	@Override
	public final long putInfection(Infection i, long itemId) {
		long infId = -1;
		int prevType = 1;
		Cursor cursor = null;
		try {
			if (i.isApp) {
				StringBuilder sb = new StringBuilder();
				sb.append("c3= ? AND c8= 1");
				cursor = db.query("t2", null, sb.toString(), new String[]{i.name}, null);
			} else {
				cursor = db.query("t2", null, "c2=?", new String[]{i.path}, null);
			}
		} catch (SQLiteException e) {
			// A failed query is treated as no existing entry.
			e.getMessage();
		}

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				infId = cursor.getLong(cursor.getColumnIndex("_id"));
				prevType = cursor.getInt(cursor.getColumnIndex("c5"));
			}
			cursor.close();
		}
		ContentValues values = new ContentValues();
		values.put("c1", itemId);
		values.put("c2", i.path);
		values.put("c3", i.name);
		values.put("c4", i.detection);
		values.put("c5", i.type);
		values.put("c6", 0);
		values.put("c8", i.isApp ? 1 : 0);

		boolean newInfection = false;

		if (infId >= 0) {
			if (prevType != i.type) {
				db.delete("t2", "_id=?", new String[]{String.valueOf(infId)});
				newInfection = true; // After removing old infection, new infection ID needs to be acquired.
			} else {
				// The update leaves c7 untouched, so a revived row keeps its ignored flag;
				// anything other than exactly one changed row yields -1.
				int updated = db.update("t2", values, "_id=?", new String[]{String.valueOf(infId)});
				if (updated != 1) {
					infId = -1;
				}
			}
		} else {
			newInfection = true;
		}

		if (newInfection) {
			infId = db.insert("t2", values);
		}

		// Ignored infections are stored but get no notice and no cache link.
		if (infId != -1 && !isIgnored(infId)) {
			notifyChange(infectionsUri, infId);

			if (i.isApp) {
				// Link the matching cache entry to this infection
				String appPath = i.path;
				// Links t3 rows whose cad2 equals the infection path to this id and stamps cad10,
				// which counts as a fresh touch for deleteOlderThan.
				ContentValues cv = new ContentValues();
				cv.put("cad4", infId);
				cv.put("cad10", System.currentTimeMillis());
				if (db.update("t3", cv, "cad2 = ?", new String[]{appPath}) > 0) {
					notifyCacheChanged(appPath);
				}
			}
		}

		return infId;
	}

	/**
	 * Notifies only for the first t3 row whose cad2 matches; other matching rows get no per-row
	 * notice.
	 */
	private void notifyCacheChanged(String contentHash) {
		Cursor c = null;
		long id;
		try {
			c = db.query("t3", new String[]{"_id"}, "cad2 = ?", new String[]{contentHash}, null);
			if (c != null) {
				if (c.moveToFirst()) {
					id = c.getLong(0);
					notifyChange(cacheUri, id);
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Writes c7 as 1 or 0 for one infection, notifies with its id when a row changed, and returns
	 * the count changed.
	 */
	@Override
	public final int setIgnored(long infectionId, boolean ignored) {
		ContentValues cv = new ContentValues();
		int val = ignored ? 1 : 0;
		cv.put("c7", val);
		int updated = db.update("t2", cv, "_id = ? ", new String[]{String.valueOf(infectionId)});
		if (updated > 0) {
			notifyChange(infectionsUri, infectionId);
		}
		return updated;
	}

	/**
	 * True only when c7 is exactly 1; a missing row or a null cursor reads as not ignored.
	 */
	@Override
	public final boolean isIgnored(long infectionId) {
		final int IS_IGNORED = 1;
		Cursor cursor = db.query("t2", new String[]{"c7"}, "_id = ?", new String[]{Long.toString(infectionId)}, null);
		long ignored = 0;
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				ignored = cursor.getLong(0);
			}
			cursor.close();
		}
		return ignored == IS_IGNORED;
	}

	/**
	 * Ids above 0 are appended as a path segment, e.g. 42 gives ".../42"; 0 or -1 notifies the
	 * base URI. Nothing is sent without a context.
	 */
	public final void notifyChange(Uri uri, long id) {
		if (context != null) {
			Uri notifyUri = id > 0 ? Uri.withAppendedPath(uri, String.valueOf(id)) : uri;
			context.getContentResolver().notifyChange(notifyUri, null);
		}
	}

	/**
	 * Returns active rows whose c2 or c3 equals name, with name bound once for each column.
	 */
	@Override
	public final Cursor queryByName(String name) {
		StringBuilder sb = new StringBuilder();
		sb.append("( ").append("c2").append(" =? OR ").append("c3").append(" =? ) AND ").append("c6").append(" = 0");
		return db.query("t2", projection, sb.toString(), new String[]{name, name}, null);
	}

	@Override
	public final Cursor queryExcluding(List<String> excludedNames) {
		StringBuilder sb = new StringBuilder();
		sb.append("c6 = 0");

		final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

		// Each name goes through db.encoder.encode and is written into the clause as a
		// double-quoted value; a row must match none of them in either c2 or c3. A null or empty
		// list returns every active row.
		if (excludedNames != null && excludedNames.size() > 0) {
			List<String> encoded = new ArrayList<String>(excludedNames.size());
			for (String name : excludedNames) {
				encoded.add(db.encoder.encode(name));
			}

			sb.append(" AND ( c2");
			sb.append(" NOT IN (\"").append(TextUtils.join("\",\"", encoded)).append("\" ) AND ");
			sb.append("c3");
			sb.append(" NOT IN (\"").append(TextUtils.join("\",\"", encoded)).append("\" ))");
		}
		return db.query("t2", projection, sb.toString(), null, null);
	}

	@Override
	public final Cursor queryPaths(List<String> paths) {
		// One placeholder per path, e.g. three paths give "c2 IN (?, ?, ?)", with the paths bound
		// in order.
		StringBuilder sb = new StringBuilder("c6 = 0 AND c2 IN (");
		for (int n = 0; n < paths.size(); n++) {
			sb.append(n == 0 ? "?" : ", ?");
		}
		sb.append(")");
		return db.query("t2", projection, sb.toString(), paths.toArray(new String[0]), null);
	}

	/**
	 * Marks one infection removed and clears its ignored flag, notifying with its id when it
	 * changed.
	 */
	@Override
	public final int removeById(long id, boolean viaMediaStore) {
		ContentValues cv = new ContentValues();
		cv.put("c6", 1);
		cv.put("c7", 0);
		int removed = db.update("t2", cv, "_id = ?", new String[]{String.valueOf(id)});
		if (removed > 0) {
			notifyChange(infectionsUri, id);
		}
		return removed;
	}

	/**
	 * Ids of all active infections as strings, or the single "-1" when there are none, which
	 * removeByIds treats as nothing to do.
	 */
	@Override
	public final List<String> getActiveIds() {
		StringBuilder sb = new StringBuilder();
		sb.append("c6=0");
		Cursor c = db.query("t2", new String[]{"_id"}, sb.toString(), null, null);
		List<String> ids = new ArrayList<String>();
		if (c != null) {
			while (c.moveToNext()) {
				ids.add(String.valueOf(c.getLong(0)));
			}
			c.close();
		}
		if (ids.isEmpty()) {
			ids.add("-1");
		}
		return ids;
	}

	/**
	 * Upserts a cache row keyed by contentHash in cad1. Exactly one updated row triggers a notice
	 * looked up by certHash; no match inserts the row with cad8 = 0; several matches are all
	 * changed but get no notice and no insert.
	 */
	@Override
	public final void putCacheEntry(String contentHash, String certHash, String detection, long valid, boolean isLocalWhiteListed, boolean isVirusTotalWhiteListed, boolean isSignatureVerified, boolean isBlacklisted) {
		ContentValues values = new ContentValues();
		values.put("cad2", certHash);
		values.put("cad3", detection);
		values.put("cad5", valid);
		values.put("cad6", isLocalWhiteListed);
		values.put("cad7", isVirusTotalWhiteListed);
		values.put("cad9", isSignatureVerified);
		values.put("cad10", System.currentTimeMillis());
		values.put("cad12", isBlacklisted);
		int updated = db.update("t3", values, "cad1 = ?", new String[]{contentHash});
		if (updated == 1) {
			notifyCacheChanged(certHash);
		} else if (updated == 0) {
			values.put("cad1", contentHash);
			values.put("cad8", 0);
			long id = db.insert("t3", values);
			if (id > 0) {
				// Link the new cache entry to an existing package infection, if any.
				StringBuilder sb = new StringBuilder();
				// The EXISTS guard sets cad4 only when an active app infection has c3 equal to the
				// new row's cad1, so otherwise cad4 keeps its inserted value; a failing statement
				// is ignored and the notice still goes out.
				sb.append("UPDATE t3 set cad4 = ( SELECT t2._id FROM t2 WHERE t2.c3 = t3.cad1 AND t2.c6 = 0 AND c8 = 1 AND t3._id = ")
						.append(id)
						.append(" )  WHERE EXISTS ( SELECT * from t2 WHERE t2.c3 = t3.cad1 AND t2.c6 = 0 AND c8 = 1 AND t3._id = ")
						.append(id).append(" ) ");

				try {
					db.execSql(sb.toString());
				} catch (SQLiteException e) {
				}

				notifyChange(cacheUri, id);
			}
		}
	}

	@Override
	public final void deleteOlderThan(long timestamp) {
		// Deletes outright the t3 rows whose cad10 is before timestamp; putCacheEntry,
		// setCacheStatus and the link in putInfection refresh cad10, so rows they touch survive
		// longer. One notice without an id.
		int updated = db.delete("t3", "cad10 < ? ", new String[]{String.valueOf(timestamp)});
		if (updated > 0) {
			notifyChange(cacheUri, -1);
		}
	}

	@Override
	public final void setCacheStatus(String name, int deleted) {
		// Writes cad8 for every t3 row whose cad2 equals name and refreshes cad10.
		ContentValues cv = new ContentValues();
		cv.put("cad8", deleted);
		cv.put("cad10", System.currentTimeMillis());
		int updated = db.update("t3", cv, "cad2 = ?", new String[]{name});
		if (updated > 0) {
			notifyCacheChanged(name);
		}
	}

	/**
	 * Runs only on Android O (API 26) and later. For each active app infection, a
	 * NameNotFoundException from getPackageInfo on its c3 package name marks the row removed,
	 * notifies with its id and deletes the cache rows keyed by that name.
	 */
	private void cleanupUninstalled() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			final int PACKAGE_NAME = 1;
			StringBuilder query = new StringBuilder();
			query.append("c6 = 0 AND c8= 1");
			Cursor cursor = db.query("t2", new String[]{"_id", "c3"}, query.toString(), null, null);
			if (cursor != null) {
				ContentValues cv = new ContentValues();
				cv.put("c6", 1);
				cv.put("c7", 0);
				StringBuilder where = new StringBuilder();
				where.append("_id=?");
				PackageManager pm = context.getPackageManager();
				long itemId = 0;
				while (cursor.moveToNext()) {
					try {
						pm.getPackageInfo(cursor.getString(PACKAGE_NAME), 0);
					} catch (PackageManager.NameNotFoundException e) {
						// Package no longer installed
						int updated = db.update("t2", cv, where.toString(), new String[]{cursor.getString(0)});
						if (updated > 0) {
							itemId = cursor.getLong(0);
							notifyChange(infectionsUri, itemId);
							deleteCacheEntries(cursor.getString(1));
						}
					}
				}
				cursor.close();
			}
		}
	}
}
