/*
 * Declares the lookups and removals that a removal handler asks of the infection records, by a
 * list of paths, name, hash, path or id. What each returned int means is left to the
 * implementation.
 */
package app.core;

import android.database.Cursor;

/**
 * The records that a removal handler looks up and resolves.
 */
public interface HandlerHost {
    /** The active infections at the listed paths, with columns c2, c8 and c3. */
    Cursor queryPaths(java.util.List<String> paths);

    Cursor queryByName(String name);

    int removeByName(String name);

    int removeByHash(String hash);

    int removeByPath(String path);

    /** Marks the infection record of this id removed. */
    int removeById(long id, boolean viaMediaStore);
}
