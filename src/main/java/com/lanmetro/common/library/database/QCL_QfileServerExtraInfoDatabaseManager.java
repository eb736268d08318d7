/*
 * Stores three policy integers per server in a table of the shared database. onCreate adds the
 * table if it is missing; insert, update and delete write under the shared lock; query returns a
 * raw cursor for one unique id, which getCount counts and then closes. unique_id carries no UNIQUE
 * constraint, so inserting twice for one server adds two rows, and update and delete then act on
 * both.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.debugtools.DebugLog;

/**
 * Per-server transfer policies (copy/move, upload, download), one row per server unique id, in
 * the shared database.
 */
public class QCL_QfileServerExtraInfoDatabaseManager extends QCL_SQLiteDatabaseManager {
    public static final String TABLENAME_SERVER_EXTRA_INFO = "qfileserverextrainfo";
    public static final String COLUMNNAME_ID = "_id";
    public static final String COLUMNNAME_UNIQUE_ID = "unique_id";
    public static final String COLUMNNAME_COPYMOVE_POLICY = "copymove_policy";
    public static final String COLUMNNAME_UPLOAD_POLICY = "upload_policy";
    public static final String COLUMNNAME_DOWNLOAD_POLICY = "download_policy";

    /**
     * A column left out of the ContentValues given to insert takes its default: 999 for copy/move,
     * 0 for upload and download.
     */
    private static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLENAME_SERVER_EXTRA_INFO + " ("
            + COLUMNNAME_ID + " INTEGER primary key autoincrement, "
            + COLUMNNAME_UNIQUE_ID + " text not null, "
            + COLUMNNAME_COPYMOVE_POLICY + " INTEGER DEFAULT 999, "
            + COLUMNNAME_UPLOAD_POLICY + " INTEGER DEFAULT 0, "
            + COLUMNNAME_DOWNLOAD_POLICY + " INTEGER DEFAULT 0);";

    public QCL_QfileServerExtraInfoDatabaseManager(Context context, SQLiteDatabase.CursorFactory factory) {
        super(context, getDefaultDatabaseName(context), factory, DEFAULT_DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The table is created with "if not exists" because the base class also calls onCreate on
        // every open and on upgrade, when the table may already exist.
        synchronized (mDatabaseLock) {
            db.execSQL(CREATE_TABLE_SQL);
        }
    }

    public long insert(ContentValues values) {
        synchronized (mDatabaseLock) {
            try {
                // SQLite's insert returns -1 on its own failures, and the catch also maps
                // exceptions to -1, so callers test a single value.
                return getWritableDatabase().insert(TABLENAME_SERVER_EXTRA_INFO, null, values);
            } catch (Exception e) {
                DebugLog.log(e);
                return -1;
            }
        }
    }

    public int update(ContentValues values, String serverUniqueId) {
        synchronized (mDatabaseLock) {
            // Unlike insert, update and delete have no try block, so database exceptions reach the
            // caller. The result is the number of rows matched by unique id, 0 when the server has
            // no row.
            return getWritableDatabase().update(TABLENAME_SERVER_EXTRA_INFO, values, COLUMNNAME_UNIQUE_ID + "=?",
                    new String[]{serverUniqueId});
        }
    }

    public int delete(String serverUniqueId) {
        synchronized (mDatabaseLock) {
            return getWritableDatabase().delete(TABLENAME_SERVER_EXTRA_INFO, COLUMNNAME_UNIQUE_ID + "=?",
                    new String[]{serverUniqueId});
        }
    }

    /** The rows of this server; the caller closes the cursor. */
    public Cursor query(String serverUniqueId) {
        // This read does not take the shared lock. The cursor stays open until the caller closes
        // it.
        return getReadableDatabase().query(TABLENAME_SERVER_EXTRA_INFO, null, COLUMNNAME_UNIQUE_ID + "=?",
                new String[]{serverUniqueId}, null, null, null);
    }

    public int getCount(String serverUniqueId) {
        Cursor cursor = null;
        try {
            cursor = query(serverUniqueId);
            // Counts every row for the id, which can exceed 1 because unique_id is not declared
            // UNIQUE. The cursor is closed in finally on both the normal path and the exception
            // path.
            return cursor != null ? cursor.getCount() : 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
