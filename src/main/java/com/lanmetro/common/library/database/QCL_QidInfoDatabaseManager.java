/*
 * Stores signed-in cloud accounts in the shared database, one row per qid as enforced by
 * UNIQUE(qid). insert stamps time_used with the current time in milliseconds and replaces any
 * existing row for the same qid. Writes take the lock shared by all managers; the two query
 * methods return cursors the caller must close.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.debugtools.DebugLog;

/**
 * The cloud accounts (QID) signed in on this device: one row per qid with its nickname, email and
 * the address of its avatar picture.
 */
public class QCL_QidInfoDatabaseManager extends QCL_SQLiteDatabaseManager {
    public static final String TABLENAME_QIDINFO = "qidinfotable";
    public static final String COLUMNNAME_ID = "_id";
    public static final String COLUMNNAME_QID = "qid";
    public static final String COLUMNNAME_NICKNAME = "nick_name";
    public static final String COLUMNNAME_EMAIL = "email";
    public static final String COLUMNNAME_AVATAR_URL = "avatar_url";
    /**
     * Milliseconds since the epoch from insert, stored as INTEGER. query() sorts by this column
     * ascending.
     */
    public static final String COLUMNNAME_TIME_USED = "time_used";

    private static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLENAME_QIDINFO + " ("
            + COLUMNNAME_ID + " INTEGER primary key autoincrement, "
            + COLUMNNAME_QID + " text not null, "
            + COLUMNNAME_NICKNAME + " text, "
            + COLUMNNAME_EMAIL + " text, "
            + COLUMNNAME_AVATAR_URL + " text, "
            + COLUMNNAME_TIME_USED + " INTEGER, "
            + "UNIQUE(" + COLUMNNAME_QID + "));";

    /**
     * Uses the shared default file and version, so this table sits in the same database as the
     * server list and certificate tables.
     */
    public QCL_QidInfoDatabaseManager(Context context) {
        this(context, getDefaultDatabaseName(context), null, DEFAULT_DATABASE_VERSION);
    }

    public QCL_QidInfoDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The base class also calls onCreate on every open, so "if not exists" lets this run even
        // when another manager created the file first.
        synchronized (mDatabaseLock) {
            db.execSQL(CREATE_TABLE_SQL);
        }
    }

    /** Adds the account or replaces its row. */
    public long insert(String qid, String nickName, String email, String avatarUrl) {
        ContentValues values = new ContentValues();
        values.put(COLUMNNAME_QID, qid);
        values.put(COLUMNNAME_NICKNAME, nickName);
        values.put(COLUMNNAME_EMAIL, email);
        values.put(COLUMNNAME_AVATAR_URL, avatarUrl);
        // The timestamp is refreshed on every insert. Because of this, signing in again with an
        // existing qid moves that account to the end of query()'s ascending list.
        values.put(COLUMNNAME_TIME_USED, System.currentTimeMillis());
        synchronized (mDatabaseLock) {
            try {
                // CONFLICT_REPLACE deletes the old row for this qid and inserts a new one, so the
                // account keeps one row but gets a new _id. Returns the new row id, or -1 when an
                // exception is logged.
                return getWritableDatabase().insertWithOnConflict(TABLENAME_QIDINFO, null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception e) {
                DebugLog.log(e);
                return -1;
            }
        }
    }

    public int delete(String qid) {
        synchronized (mDatabaseLock) {
            // Returns the number of rows removed, 0 or 1 given the UNIQUE constraint. Exceptions
            // are not caught here.
            return getWritableDatabase().delete(TABLENAME_QIDINFO, COLUMNNAME_QID + "=?", new String[]{qid});
        }
    }

    /** All accounts, oldest sign-in first; the caller closes the cursor. */
    public Cursor query() {
        // Example: accounts inserted at times 100, 300 and 200 come back in the order 100, 200,
        // 300. This read is not under the lock.
        return getReadableDatabase().query(TABLENAME_QIDINFO, null, null, null, null, null, COLUMNNAME_TIME_USED + " ASC");
    }

    /** The row of one account; the caller closes the cursor. */
    public Cursor query(String qid) {
        // UNIQUE(qid) means the cursor has at most one row.
        return getReadableDatabase().query(TABLENAME_QIDINFO, null, COLUMNNAME_QID + "=?", new String[]{qid}, null, null, null);
    }
}
