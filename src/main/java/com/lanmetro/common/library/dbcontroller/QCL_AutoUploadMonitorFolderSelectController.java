/*
 * Stores the folders chosen for automatic-upload monitoring in a SQLite table keyed by an instance
 * number; each controller works only on the rows of the instance it was given. Folders travel as
 * QCL_DeviceAlbumItem objects, with the album name as the folder name and the full-path field as
 * the folder's path. The class can read all folders, add one, or clear all, but it cannot delete a
 * single folder, so a caller changes the set by clearing it and adding the folders again. Each
 * method gets the database, does one operation, passes any exception to DebugLog.log and closes
 * the database in finally.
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
 * The device folders watched for automatic upload (name and full path), kept per list instance in
 * the shared database.
 */
public class QCL_AutoUploadMonitorFolderSelectController {
    public static final String TABLENAME_MONITOR_FOLDER = "autouploadmonitorfolder";
    public static final String COLUMNNAME_INSTANCE = "instance";
    public static final String COLUMNNAME_FOLDER_NAME = "folder_name";
    public static final String COLUMNNAME_FULL_PATH = "full_path";

    private final DatabaseManager mDatabase;
    /**
     * Every new row gets this instance number, and every read and delete filters on it.
     */
    private final int mInstance;

    private static class DatabaseManager extends QCL_SQLiteDatabaseManager {
        DatabaseManager(Context context) {
            super(context, getDefaultDatabaseName(context), null, DEFAULT_DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            synchronized (mDatabaseLock) {
                // The table has no unique constraint, so adding the same path twice stores two
                // rows, and both are read back.
                db.execSQL("CREATE TABLE if not exists " + TABLENAME_MONITOR_FOLDER + " ("
                        + "_id INTEGER primary key autoincrement, "
                        + COLUMNNAME_INSTANCE + " INTEGER, "
                        + COLUMNNAME_FOLDER_NAME + " text, "
                        + COLUMNNAME_FULL_PATH + " text);");
            }
        }
    }

    public QCL_AutoUploadMonitorFolderSelectController(Context context, int instance) {
        mDatabase = new DatabaseManager(context);
        mInstance = instance;
    }

    /**
     * Despite the album-style name, this reads folders. Each item gets only its name and full path
     * here; no other field is set.
     */
    public ArrayList<QCL_DeviceAlbumItem> getAlbumItemListFromDB() {
        ArrayList<QCL_DeviceAlbumItem> list = new ArrayList<QCL_DeviceAlbumItem>();
        Cursor cursor = null;
        try {
            // Sorting on _id ascending returns the folders in the order they were added.
            cursor = mDatabase.getReadableDatabase().query(TABLENAME_MONITOR_FOLDER, null, COLUMNNAME_INSTANCE + "=?",
                    new String[]{String.valueOf(mInstance)}, null, null, "_id ASC");
            while (cursor != null && cursor.moveToNext()) {
                QCL_DeviceAlbumItem item = new QCL_DeviceAlbumItem();
                item.setAlbumName(cursor.getString(cursor.getColumnIndex(COLUMNNAME_FOLDER_NAME)));
                item.setFullPath(cursor.getString(cursor.getColumnIndex(COLUMNNAME_FULL_PATH)));
                list.add(item);
            }
        } catch (Exception e) {
            // If a read fails partway, the items already read are still returned, so the list can
            // be partial.
            DebugLog.log(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            mDatabase.close();
        }
        return list;
    }

    /**
     * A null item returns false without opening the database. Success means insert returned a row
     * id other than -1.
     */
    public boolean newMonitorFolderToDB(QCL_DeviceAlbumItem item) {
        if (item == null) {
            return false;
        }
        try {
            ContentValues values = new ContentValues();
            // The instance number comes from the controller, not from the item.
            values.put(COLUMNNAME_INSTANCE, mInstance);
            values.put(COLUMNNAME_FOLDER_NAME, item.getAlbumName());
            values.put(COLUMNNAME_FULL_PATH, item.getFullPath());
            return mDatabase.getWritableDatabase().insert(TABLENAME_MONITOR_FOLDER, null, values) != -1;
        } catch (Exception e) {
            DebugLog.log(e);
            return false;
        } finally {
            mDatabase.close();
        }
    }

    public int deleteAllMonitorFolderFromDB() {
        try {
            // This returns how many of this instance's rows were removed, or 0 on an exception;
            // rows of other instances stay.
            return mDatabase.getWritableDatabase().delete(TABLENAME_MONITOR_FOLDER, COLUMNNAME_INSTANCE + "=?",
                    new String[]{String.valueOf(mInstance)});
        } catch (Exception e) {
            DebugLog.log(e);
            return 0;
        } finally {
            mDatabase.close();
        }
    }
}
