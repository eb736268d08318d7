/*
 * Stores and reads album selections for automatic upload in one SQLite table, where each row
 * carries an album type so one table holds several separate lists. Each controller is bound to a
 * single type when it is constructed, and every read, insert and delete filters by that type or
 * writes it, so controllers of different types never see each other's rows. Each public method
 * gets the database through the private DatabaseManager, does one operation and closes it in
 * finally. Exceptions are passed to DebugLog.log and become an empty or partial list, false, or 0.
 */
package com.lanmetro.common.library.dbcontroller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.common.library.database.QCL_SQLiteDatabaseManager;
import com.lanmetro.common.library.database.data.QCL_DeviceAlbumItem;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

/**
 * The device albums chosen for automatic upload, kept per album type (one list for each kind of
 * upload target) in the shared database.
 */
public class QCL_AutoUploadAlbumSelectController {
    /**
     * The schema in onCreate and every query below are built from these public names, so renaming
     * one changes both the table this code creates and the table it expects to find.
     */
    public static final String TABLENAME_ALBUM_SELECT = "autouploadalbumselect";
    public static final String COLUMNNAME_ALBUM_TYPE = "album_type";
    public static final String COLUMNNAME_ALBUM_ID = "album_id";
    public static final String COLUMNNAME_ALBUM_NAME = "album_name";
    public static final String COLUMNNAME_BUCKET_ID = "bucket_id";

    private final DatabaseManager mDatabase;
    /**
     * This is the list this controller works on; it is written into each new row and used as the
     * filter of every read and delete.
     */
    private final int mAlbumType;

    private static class DatabaseManager extends QCL_SQLiteDatabaseManager {
        DatabaseManager(Context context) {
            // This uses the same getDefaultDatabaseName and DEFAULT_DATABASE_VERSION as the
            // managers in the other controllers shown.
            super(context, getDefaultDatabaseName(context), null, DEFAULT_DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            synchronized (mDatabaseLock) {
                // "if not exists" keeps the statement from failing when the table is already
                // there. _id records the order of insertion, which the read sorts on. Nothing
                // makes the type and bucket id pair unique, so adding the same album twice stores
                // two rows.
                db.execSQL("CREATE TABLE if not exists " + TABLENAME_ALBUM_SELECT + " ("
                        + "_id INTEGER primary key autoincrement, "
                        + COLUMNNAME_ALBUM_TYPE + " INTEGER, "
                        + COLUMNNAME_ALBUM_ID + " text, "
                        + COLUMNNAME_ALBUM_NAME + " text, "
                        + COLUMNNAME_BUCKET_ID + " text);");
            }
        }
    }

    public QCL_AutoUploadAlbumSelectController(Context context, int albumType) {
        mDatabase = new DatabaseManager(context);
        mAlbumType = albumType;
    }

    public ArrayList<QCL_DeviceAlbumItem> getAlbumItemListFromDB() {
        ArrayList<QCL_DeviceAlbumItem> list = new ArrayList<QCL_DeviceAlbumItem>();
        Cursor cursor = null;
        try {
            // Sorting on _id ascending returns the albums in the order they were added. The type
            // is passed as a bound argument, so type 2 is sent as the string "2".
            cursor = mDatabase.getReadableDatabase().query(TABLENAME_ALBUM_SELECT, null, COLUMNNAME_ALBUM_TYPE + "=?",
                    new String[]{String.valueOf(mAlbumType)}, null, null, "_id ASC");
            // The null check covers a query that returns no cursor; the loop then ends and the
            // empty list is returned.
            while (cursor != null && cursor.moveToNext()) {
                QCL_DeviceAlbumItem item = new QCL_DeviceAlbumItem();
                item.setAlbumId(cursor.getString(cursor.getColumnIndex(COLUMNNAME_ALBUM_ID)));
                item.setAlbumName(cursor.getString(cursor.getColumnIndex(COLUMNNAME_ALBUM_NAME)));
                item.setBucketId(cursor.getString(cursor.getColumnIndex(COLUMNNAME_BUCKET_ID)));
                list.add(item);
            }
        } catch (Exception e) {
            // If a read fails partway, the items already added stay in the list, so the caller can
            // get part of the list instead of an empty one.
            DebugLog.log(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // The database is closed after every call, and the next call opens it again.
            mDatabase.close();
        }
        return list;
    }

    /**
     * A null item returns false without touching the database. Success means insert returned a row
     * id other than -1.
     */
    public boolean newAlbumItemToDB(QCL_DeviceAlbumItem item) {
        if (item == null) {
            return false;
        }
        try {
            ContentValues values = new ContentValues();
            // The album type comes from the controller, not from the item.
            values.put(COLUMNNAME_ALBUM_TYPE, mAlbumType);
            values.put(COLUMNNAME_ALBUM_ID, item.getAlbumId());
            values.put(COLUMNNAME_ALBUM_NAME, item.getAlbumName());
            values.put(COLUMNNAME_BUCKET_ID, item.getBucketId());
            return mDatabase.getWritableDatabase().insert(TABLENAME_ALBUM_SELECT, null, values) != -1;
        } catch (Exception e) {
            DebugLog.log(e);
            return false;
        } finally {
            mDatabase.close();
        }
    }

    public int deleteAlbumItemFromDB(String bucketId) {
        try {
            // This removes only rows that have this controller's type and the given bucket id, so
            // the same bucket chosen under another type stays. It returns the number of rows
            // deleted, for example 2 if the album was added twice.
            return mDatabase.getWritableDatabase().delete(TABLENAME_ALBUM_SELECT,
                    COLUMNNAME_ALBUM_TYPE + "=? AND " + COLUMNNAME_BUCKET_ID + "=?",
                    new String[]{String.valueOf(mAlbumType), bucketId});
        } catch (Exception e) {
            DebugLog.log(e);
            return 0;
        } finally {
            mDatabase.close();
        }
    }

    public int deleteAllAlbumItemFromDB() {
        try {
            // This clears only this type's list; rows of other types stay.
            return mDatabase.getWritableDatabase().delete(TABLENAME_ALBUM_SELECT, COLUMNNAME_ALBUM_TYPE + "=?",
                    new String[]{String.valueOf(mAlbumType)});
        } catch (Exception e) {
            DebugLog.log(e);
            return 0;
        } finally {
            mDatabase.close();
        }
    }
}
