package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The threat database: scan items (t1), infections (t2) and the app cache (t3). A null name
 * keeps it in memory.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {

    /** Escapes a value for a double-quoted SQL string. */
    public static final class Encoder {
        public String encode(String value) {
            return value.replace("\"", "\"\"");
        }
    }

    public final Encoder encoder = new Encoder();

    public DatabaseHelper(Context context) {
        super(context, DbConstants.DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE t1 (_id INTEGER PRIMARY KEY AUTOINCREMENT, c1 INTEGER, c2 INTEGER,"
                + " c3 TEXT, c4 INTEGER, c5 INTEGER, c6 INTEGER, c7 INTEGER, c8 INTEGER, c9 TEXT,"
                + " c10 INTEGER, c11 INTEGER, c12 INTEGER)");
        db.execSQL("CREATE TABLE t2 (_id INTEGER PRIMARY KEY AUTOINCREMENT, c1 INTEGER, c2 TEXT,"
                + " c3 TEXT, c4 TEXT, c5 INTEGER, c6 INTEGER, c7 INTEGER DEFAULT 0, c8 INTEGER)");
        db.execSQL("CREATE TABLE t3 (_id INTEGER PRIMARY KEY AUTOINCREMENT, cad1 TEXT, cad2 TEXT,"
                + " cad3 TEXT, cad4 INTEGER, cad5 INTEGER, cad6 INTEGER, cad7 INTEGER, cad8 INTEGER,"
                + " cad9 INTEGER, cad10 INTEGER, cad11 INTEGER, cad12 INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public long count(String table) {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), table);
    }

    public void execSql(String sql) {
        getWritableDatabase().execSQL(sql);
    }

    public long insert(String table, ContentValues values) {
        return getWritableDatabase().insert(table, null, values);
    }

    public int update(String table, ContentValues values, String where, String[] args) {
        return getWritableDatabase().update(table, values, where, args);
    }

    public Cursor query(String table, String[] columns, String selection, String[] args, String orderBy) {
        return getReadableDatabase().query(table, columns, selection, args, null, null, orderBy);
    }

    public int delete(String table, String where, String[] args) {
        return getWritableDatabase().delete(table, where, args);
    }
}
