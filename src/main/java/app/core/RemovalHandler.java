package app.core;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.provider.MediaStore.Files;
import android.provider.MediaStore.Files.FileColumns;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The RemovalHandler removes files and packages on request and reports the removal states
 * back to its clients through the RemovalListener callbacks.
 */
public final class RemovalHandler extends BaseHandler {

    // number of entries in the batch currently being processed
    private volatile int jobCount;

    // whether a batch removal is currently being processed
    private volatile boolean processing = false;

    // the RemoteCallbackList to broadcast to
    private final RemoteCallbackList<RemovalListener> callbacks;

    // atomic counter which works as an atomic id generator for job ids
    private AtomicLong nextJobId = new AtomicLong(1);

    /**
     * Callbacks may be null; every notify method checks for that, so a handler with no listeners
     * still runs its jobs and only skips the reports.
     */
    public RemovalHandler(HandlerHost host, ResultSink sink, RemoteCallbackList<RemovalListener> callbacks) {
        super(host, "RemovalHandler", sink);
        this.callbacks = callbacks;
    }

    // enqueue a removal job based on file path
    public final long enqueueFileRemoval(String path, boolean isPackage, boolean fromMediaStore) {
        // null string check
        if (path == null) {
            // A null path is not queued and returns 0; nextJobId starts at 1, so 0 never names a
            // queued job.
            return 0;
        }

        // create a removal job and add to queue
        DeleteRequest delete = new DeleteRequest(nextJobId.getAndIncrement(), path, isPackage, fromMediaStore);
        // The job is queued first and idle is cleared afterwards under this object's lock, so work
        // is already present when idle turns false.
        jobs.add(delete);
        synchronized (this) {
            idle = false;
        }
        return delete.id;
    }

    // enqueue a deletion of a record by its id
    public final long enqueueById(long id, boolean fromMediaStore) {
        // create a delete-by-id job and add to queue
        DeleteByIdRequest request = new DeleteByIdRequest(nextJobId.getAndIncrement(), id, fromMediaStore);
        jobs.add(request);
        synchronized (this) {
            idle = false;
        }
        return request.id;
    }

    // enqueue a deletejob by giving a list of individual object pathnames to be deleted
    public final long enqueueBatch(boolean fromMediaStore, List<String> plist) {
        // create the deletejob and add to queue
        DeleteBatchRequest job = new DeleteBatchRequest(nextJobId.getAndIncrement(), fromMediaStore, plist);
        jobs.add(job);
        synchronized (this) {
            idle = false;
        }
        return job.id;
    }

    // basic function to check if a given file or package exists
    // used to check if file was deleted or uninstalled
    private static boolean isMissing(String path, boolean isPackage) {
        // Starts as false, so an installed package or an existing file counts as present.
        boolean missing = false;
        try {
            // can the app be discovered?
            if (isPackage) {
                // For packages, only a NameNotFoundException from this lookup marks the target
                // missing.
                AppContextHolder.getContext().getPackageManager().getApplicationInfo(path, 0);
            }
            // file do exist?
            else {
                File file = new File(path);
                // file do not exist
                if (file.exists() == false) {
                    missing = true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            missing = true;
        }
        return missing;
    }

    // job processing function - looks up the entries to delete and invokes their deletion
    @Override
    protected final void runJob(Job job) {
        // batch deletion job
        if (job.getType() == 443312) {
            // processing and jobCount are read by registerCallback, so a listener registering
            // during a batch gets that batch's total.
            processing = true;
            DeleteBatchRequest request = (DeleteBatchRequest) job;

            // MediaStore based deletion
            if (request.byMediaStore) {
                // query provider using paths (to use batch operations)
                Cursor cursor = host.queryPaths(request.paths);

                // get number of results
                jobCount = cursor.getCount();
                // pass jobcount to registered callbacks before processing (does nothing if none are fetched)
                notifyProgress(jobCount);

                // go through the found items and call removalfunctions
                if (cursor.moveToFirst() == true) {
                    // Here jobCount is the number of rows found, which can be fewer than the
                    // requested paths when some have no record.
                    do {
                        deleteEntry(cursor);
                    } while (cursor.moveToNext() == true);
                }
                cursor.close();
            } else {
                // initialise job count for this batch
                jobCount = request.paths.size();
                // pass jobcount to registered callbacks before processing (does nothing if none are fetched)
                notifyProgress(jobCount);

                // go through file list one record at a time and remove records + main objects
                for (String item : request.paths) {
                    // One query per path. A path whose cursor has no row still counts in jobCount
                    // but gets no status callback.
                    Cursor cursor = host.queryByName(item);
                    if (cursor.moveToFirst() == true) {
                        deleteEntry(cursor);
                    }
                    cursor.close();
                }
            }
            // flag for end of job (does nothing if no callbacks are fetched)
            // The broadcast and the cleared flag share registerCallback's lock, so a registration
            // cannot land inside or after the finished broadcast with the flag still set.
            synchronized (this) {
                notifyFinished();
                processing = false;
            }
        }

        // single file or package removal
        if (job.getType() == 443311) {
            // convert the job to DeleteRequest
            DeleteRequest request = (DeleteRequest) job;
            String path = request.path;

            // check if file / package has been removed
            if (isMissing(path, request.isPackage)) {
                // The package flag wins over useMediaStore.
                if (request.isPackage) {
                    host.removeByName(path);
                } else if (request.useMediaStore) {
                    host.removeByHash(path);
                } else {
                    host.removeByPath(path);
                }
            }
        }
        // use removeById when a deletejob has been enqueued using that id
        else if (job.getType() == 553311) {
            DeleteByIdRequest request = (DeleteByIdRequest) job;
            host.removeById(request.mediaId, request.viaMediaStore);
        }
    }

    // Removes an entry by physical deletion, from both filesystem and MediaStore DB
    private void deleteEntry(Cursor cursor) {
        // Status codes sent to listeners: 1 removed, 2 uninstall requested, 3 file still present,
        // 4 still present with no document tree found (API 21+). Code 0 is never sent.
        int state = 0;
        boolean result = false;
        // get file path, app flag and package name of the entry
        String path = cursor.getString(cursor
                .getColumnIndex("c2"));
        // When c8 is 1, the entry is removed by uninstalling the package named in c3. Any other
        // value deletes the file at c2.
        boolean isMedia = (cursor.getInt(cursor
                .getColumnIndex("c8")) == 1);
        String packageName = cursor.getString(cursor
                .getColumnIndex("c3"));

        // get removal method: flagged entries require package uninstall, others are removed as files
        if (isMedia) {
            // Uninstall only starts the system dialog, so result stays false. The entry is
            // reported as 2 and its record is kept.
            uninstallPackage(packageName);
            state = 2;
        } else {
            File file = new File(path);
            if (!file.exists()) {
                // A file that is already gone counts as success, so its record is still removed
                // and 1 is reported.
                result = true;
            } else {
                file.canWrite();
                try {
                    result = file.delete();
                    file.exists();
                } catch (SecurityException e) {
                    // no permission to remove file
                    result = false;
                }

                // State 3 is set before the fallbacks run and is overwritten only by a later
                // success.
                state = 3;
                // from API 19 on, try deletion through a persisted document tree permission
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !result) {
                    DocumentNode documentFile = findDocumentFile(AppContextHolder.getContext(), file);
                    if (documentFile != null) {
                        documentFile.load();
                        result = documentFile.remove();
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // State 4 tells listeners that no document tree was found, as distinct
                        // from a delete that failed.
                        state = 4;
                    }
                }

                // try to also remove from mediastore
                if (!result) {
                    // Last fallback. Success is judged by the file being gone afterwards, not by
                    // the returned flag.
                    deleteMediaEntry(AppContextHolder.getContext(), file.getAbsolutePath());
                    file.exists();
                    result = !file.exists();
                }
            }
        }

        // if result == success delete record from db, call callback
        if (result) {
            // The record is removed and 1 is reported only after a confirmed deletion.
            host.removeByPath(path);
            notifyFileStatus(path, 1);
        }

        else {
            notifyFileStatus(path, state);
        }

    }

    // fetching DocumentFile by using a File
    private static DocumentNode findDocumentFile(Context ctx, File file) {
        DocumentNode root = null;
        String storageRoot = FileUtils.getStorageRoot(file).getPath();

        String filePath;
        try {
            // The canonical path resolves links and "..". An IOException returns null, which
            // deleteEntry treats as no tree found.
            filePath = file.getCanonicalPath();
        } catch (IOException e) {
            return null;
        }

        // The file must lie strictly below the storage root. For example, "/storage/sd/DCIM/a.jpg"
        // under "/storage/sd" gives components ["DCIM", "a.jpg"]. A path equal to the root makes
        // substring throw.
        String fileRel = filePath.substring(storageRoot.length() + 1);
        String[] components = fileRel.split("\\/");

        // Enumerate access rights to storage root directories
        List<UriPermission> perms = ctx.getContentResolver().getPersistedUriPermissions();
        perms.size();

        // Find the root that allows access to this directory
        Iterator<UriPermission> perm = perms.iterator();
        while (perm.hasNext()) {
            UriPermission permission = perm.next();
            String rootUri = permission.getUri().toString();

            root = DocumentNode.fromUri(ctx, permission.getUri());
            // Loaded, so a walk that finds no child leaves a directory, which is never taken.
            root.load();

            int skip = 0;

            // A URI ending in %3A starts the walk at components[0]. Otherwise skip counts the
            // %2F-separated parts after the first %3A, so "...%3ADCIM" starts the walk at
            // components[1] and "...%3ADCIM%2FCamera" at components[2].
            if (!rootUri.endsWith("%3A")) {
                skip = rootUri.substring(rootUri.indexOf("%3A") + 3).split("%2F").length;
            }

            DocumentNode dir = root;
            // The walk stops at the first missing child and leaves dir at the deepest node found.
            for (int i = skip; i < components.length; i++) {
                DocumentNode subdir = dir.child(components[i]);
                if (subdir == null) {
                    break;
                }

                subdir.load();
                dir = subdir;
            }

            if (!dir.isValid()) {
                root = dir;
                root.load();
                break;
            }

            // A permission that does not match leaves root null, so null is returned once every
            // permission has been tried.
            root = null;
        }

        return root;

    }

    // Deletion on MediaStore database level
    private static boolean deleteMediaEntry(Context context, String path) {
        Uri uri;
        boolean deleted = false;

        uri = findMediaUri(context, path);
        if (uri != null) {
            try {
                // delete record
                ContentResolver cr = context.getContentResolver();
                ContentValues cv = new ContentValues();
                // mark the record as an image before deleting it
                cv.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
                cr.update(uri, cv, null, null);
                // delete row
                deleted = cr.delete(uri, null, null) > 0;
            } catch (Throwable t) {
                // media database(s) might not exist, or some other error
            }
        }
        return deleted;
    }

    // finds the MediaStore-unique Uri
    private static Uri findMediaUri(Context context, String path) {
        Uri uri = null;
        Cursor cursor = null;

        ContentResolver cr = context.getContentResolver();
        // With no resolver there is no Uri, and deleteMediaEntry then deletes nothing.
        if (cr == null) {
            return null;
        }

        uri = Files.getContentUri("external");
        // Exact match on the path, sorted by _ID, so the lowest id wins when there are duplicates.
        cursor = cr.query(uri, new String[]{FileColumns._ID,
                        FileColumns.DATA}, FileColumns.DATA + " = ? ", new String[]{path},
                FileColumns._ID);

        // A null cursor also yields a null Uri.
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    path = cursor
                            .getString(cursor.getColumnIndex(FileColumns.DATA));
                    uri = Files
                            .getContentUri("external",
                                    cursor.getLong(cursor
                                            .getColumnIndex(FileColumns._ID)));
                } else {
                    // With no row for the path, a row is inserted so a Uri is still returned;
                    // deleteMediaEntry then deletes that new row.
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Files.FileColumns.DATA, path);
                    uri = cr.insert(
                            MediaStore.Files.getContentUri("external"), values);
                }
            } finally {
                cursor.close();
            }
        }

        return uri;
    }

    // Uninstallation of application
    private static void uninstallPackage(String packageName) {
        Uri packageUri = Uri.fromParts("package", packageName, null);
        Intent uninstallIntent =
                new Intent(Intent.ACTION_DELETE, packageUri);
        // The other flags keep the uninstall dialog out of recents and history.
        uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        // NEW_TASK is required because this starts an activity from a non-Activity context.
        uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContextHolder.getContext().startActivity(uninstallIntent);
    }

    // callback when job is finished
    private synchronized void notifyFinished() {
        if (callbacks != null) {
            synchronized (callbacks) {
                // beginBroadcast must be paired with finishBroadcast, and only one broadcast may
                // be open at a time. Locking callbacks keeps the three notify methods from
                // overlapping. A RemoteException from one client is ignored so the rest are still
                // called.
                int count = callbacks.beginBroadcast();
                // go through registered callbacks and pass the finished status, also cleanup dead references
                while (count > 0) {
                    count -= 1;
                    RemovalListener callback = callbacks.getBroadcastItem(count);
                    try {
                        callback.onFinished();
                    } catch (RemoteException e) {
                    }
                }
                callbacks.finishBroadcast();
            }
        }
    }

    // callback for file status
    private void notifyFileStatus(String path, int status) {
        if (callbacks != null) {
            synchronized (callbacks) {
                int count = callbacks.beginBroadcast();
                // go through registered callbacks and pass the status, also cleanup dead references
                while (count > 0) {
                    count -= 1;
                    RemovalListener callback = callbacks.getBroadcastItem(count);
                    try {
                        callback.onFileStatus(path, status);
                    } catch (RemoteException e) {
                    }
                }
                callbacks.finishBroadcast();
            }
        }
    }

    // callback for progress updates
    private void notifyProgress(int jobCount) {
        if (callbacks != null) {
            synchronized (callbacks) {
                int count = callbacks.beginBroadcast();
                // go through registered callbacks and pass the jobcount, also cleanup dead references
                while (count > 0) {
                    count -= 1;
                    RemovalListener callback = callbacks.getBroadcastItem(count);
                    try {
                        callback.onProgress(jobCount);
                    } catch (RemoteException e) {
                    }
                }
                callbacks.finishBroadcast();
            }
        }
    }

    // overridden callback functions from BaseHandler
    @Override
    protected final void onJobStart(Job job) {
    }

    @Override
    protected final void onJobFinish(Job job) {
    }

    @Override
    protected final void onIdle() {
    }

    // pass the current job count to the given callback while a batch is being processed
    public final synchronized void registerCallback(RemovalListener callback) {
        // Only the current count is sent. The callback is not added to callbacks here, and a
        // listener arriving while no batch runs gets nothing.
        if (processing == true) {
            try {
                callback.onProgress(jobCount);
            } catch (RemoteException e) {
            }
        }
    }
}
