/*
 * Keeps a record of files downloaded ahead of time: for each server id and file name, the last
 * modification times seen on the server and in the cache, both as text. One shared controller is
 * obtained through getInstance, and its public methods are synchronized on that instance, so calls
 * through it never overlap. The table's unique pair lets insert replace an older record in one
 * step, and deleteByServer removes the files on disk before removing their rows. Unlike the
 * auto-upload controllers, these methods do not close the database after each call.
 */
package com.lanmetro.common.library.dbcontroller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.common.library.database.QCL_SQLiteDatabaseManager;
import com.lanmetro.common.library.database.data.QCL_PreDownloadInfo;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;

/**
 * The list of files downloaded ahead, one row per server and local file, in the shared database.
 */
public class QCL_PreDownloadListController {
    public static final String TABLENAME_PREDOWNLOAD = "predownloadlist";
    public static final String COLUMNNAME_SERVER_UNIQUE_ID = "server_unique_id";
    public static final String COLUMNNAME_FILE_NAME = "file_name";
    public static final String COLUMNNAME_LAST_NAS_FILE_TIME = "last_nas_file_time";
    public static final String COLUMNNAME_LAST_CACHE_FILE_TIME = "last_cache_file_time";

    /**
     * This is created on the first getInstance call that has a non-null context, and it is kept
     * from then on.
     */
    private static QCL_PreDownloadListController sInstance = null;
    private final DatabaseManager mDatabase;

    private static class DatabaseManager extends QCL_SQLiteDatabaseManager {
        DatabaseManager(Context context) {
            super(context, getDefaultDatabaseName(context), null, DEFAULT_DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            synchronized (mDatabaseLock) {
                // Because of the UNIQUE pair of server id and file name, CONFLICT_REPLACE in
                // insert removes the old row and adds a new one with a new _id, instead of
                // failing.
                db.execSQL("CREATE TABLE if not exists " + TABLENAME_PREDOWNLOAD + " ("
                        + "_id INTEGER primary key autoincrement, "
                        + COLUMNNAME_SERVER_UNIQUE_ID + " text, "
                        + COLUMNNAME_FILE_NAME + " text, "
                        + COLUMNNAME_LAST_NAS_FILE_TIME + " text, "
                        + COLUMNNAME_LAST_CACHE_FILE_TIME + " text, "
                        + "UNIQUE(" + COLUMNNAME_SERVER_UNIQUE_ID + ", " + COLUMNNAME_FILE_NAME + "));");
            }
        }
    }

    private QCL_PreDownloadListController(Context context) {
        // The application context is used when there is one, so the long-lived singleton does not
        // keep a shorter-lived context such as an Activity alive.
        mDatabase = new DatabaseManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public static synchronized QCL_PreDownloadListController getInstance(Context context) {
        // With a null context and no instance yet, this returns null. Once an instance exists,
        // contexts passed to later calls are ignored.
        if (sInstance == null && context != null) {
            sInstance = new QCL_PreDownloadListController(context);
        }
        return sInstance;
    }

    /** Adds the record or replaces the one for the same server and file. */
    public synchronized boolean insert(QCL_PreDownloadInfo info) {
        if (info == null) {
            return false;
        }
        try {
            ContentValues values = new ContentValues();
            // Values are stored as the getters return them, with no conversion of the time text.
            values.put(COLUMNNAME_SERVER_UNIQUE_ID, info.getmServeruniqueId());
            values.put(COLUMNNAME_FILE_NAME, info.getFileName());
            values.put(COLUMNNAME_LAST_NAS_FILE_TIME, info.getmLastNASFileTime());
            values.put(COLUMNNAME_LAST_CACHE_FILE_TIME, info.getmLastCacheFileTime());
            // This returns false when insertWithOnConflict reports -1 or throws.
            return mDatabase.getWritableDatabase().insertWithOnConflict(TABLENAME_PREDOWNLOAD, null, values,
                    SQLiteDatabase.CONFLICT_REPLACE) != -1;
        } catch (Exception e) {
            DebugLog.log(e);
            return false;
        }
    }

    /** The record of this server's file, or null. */
    public synchronized QCL_PreDownloadInfo query(String serverUniqueId, String fileName) {
        Cursor cursor = null;
        try {
            // Both values are bound arguments. Because of the unique pair, at most one row can
            // match, so only the first row is read.
            cursor = mDatabase.getReadableDatabase().query(TABLENAME_PREDOWNLOAD, null,
                    COLUMNNAME_SERVER_UNIQUE_ID + "=? AND " + COLUMNNAME_FILE_NAME + "=?",
                    new String[]{serverUniqueId, fileName}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                QCL_PreDownloadInfo info = new QCL_PreDownloadInfo();
                info.setmServeruniqueId(cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_UNIQUE_ID)));
                info.setFileName(cursor.getString(cursor.getColumnIndex(COLUMNNAME_FILE_NAME)));
                info.setmLastNASFileTime(cursor.getString(cursor.getColumnIndex(COLUMNNAME_LAST_NAS_FILE_TIME)));
                info.setmLastCacheFileTime(cursor.getString(cursor.getColumnIndex(COLUMNNAME_LAST_CACHE_FILE_TIME)));
                return info;
            }
        } catch (Exception e) {
            DebugLog.log(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // This is reached when no row matches or the read throws; both cases return null.
        return null;
    }

    /** Deletes the cached files of a server and their records. */
    public synchronized int deleteByServer(String serverUniqueId) {
        Cursor cursor = null;
        try {
            // The first pass reads only the file_name column and uses each stored name as the path
            // of a cached file to delete.
            cursor = mDatabase.getReadableDatabase().query(TABLENAME_PREDOWNLOAD, new String[]{COLUMNNAME_FILE_NAME},
                    COLUMNNAME_SERVER_UNIQUE_ID + "=?", new String[]{serverUniqueId}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String fileName = cursor.getString(0);
                // Null or empty names are skipped. The result of delete is ignored, so a file that
                // is already gone does not stop the loop.
                if (fileName != null && !fileName.isEmpty()) {
                    new File(fileName).delete();
                }
            }
        } catch (Exception e) {
            // An exception in the file pass is logged, and the rows are still removed in the next
            // step.
            DebugLog.log(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        try {
            // This returns the number of records removed, for example 3 for three stored files,
            // whether or not each file existed on disk.
            return mDatabase.getWritableDatabase().delete(TABLENAME_PREDOWNLOAD, COLUMNNAME_SERVER_UNIQUE_ID + "=?",
                    new String[]{serverUniqueId});
        } catch (Exception e) {
            DebugLog.log(e);
            return 0;
        }
    }
}
