/*
 * Storage contract that scan jobs write to. It covers scanned items, the infections attached to
 * them, ignore flags, queries by name, and a per-APK app cache.
 */
package app.core;

import android.database.Cursor;

import com.telteno.ufo.Infection;

import java.util.List;

/**
 * Where scan jobs record their items, infections and the app cache.
 */
public interface ResultSink {
    /**
     * Returns an id of the kind putInfection takes as itemId.
     */
    long addItem(int type, String name, boolean upload, boolean report);

    void onJob(Job item);

    void removeByIds(ScanJob rootItem);

    int removeByPath(String path);

    int removeByHash(String hash);

    int removeByName(String name);

    /**
     * Links an infection to a previously added item and returns the new infection's id.
     */
    long putInfection(Infection infection, long itemId);

    int setIgnored(long infectionId, boolean ignored);

    boolean isIgnored(long infectionId);

    Cursor queryByName(String name);

    Cursor queryExcluding(List<String> excludedNames);

    List<String> getActiveIds();

    void putCacheEntry(String packageName, String apkPath, String label, long lastModified,
            boolean removable, boolean installed, boolean system, boolean launchable);

    /**
     * Deletes the records older than the given timestamp.
     */
    void deleteOlderThan(long timestamp);

    void setCacheStatus(String apkPath, int state);
}
