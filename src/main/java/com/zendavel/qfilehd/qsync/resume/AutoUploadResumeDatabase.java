/*
 * Defines the SQLite table that holds auto upload resume settings, and carries its rows across a
 * schema upgrade. beforeUpgradeVersion reads every row of the existing table, newest time_used
 * first, into the caller's list of maps keyed by column name, then drops the table.
 * afterUpgradeVersion recreates the table from CREATE_TABLE_SQL and inserts each saved map back.
 * The two calls must therefore run in that order with the same collection, and neither reads its
 * itemCount or version argument.
 */
package com.zendavel.qfilehd.qsync.resume;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.common.library.database.QCL_IDatabaseInterface;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class represents a schema of Auto Upload Resume Table
 */
public class AutoUploadResumeDatabase implements QCL_IDatabaseInterface {
    /**
     * Table name shared by the create, query, drop, insert and delete statements here and in
     * AutoUploadResumeDatabaseManager.
     */
    public static final String TABLENAME_AUTOUPLOAD_RESUME = "autouploadresumetable";
    public static final String COLUMNNAME_ID = "_id";
    /**
     * The manager writes this as "yyyy-MM-dd HH:mm:ss" text, which sorts as text in time order, so
     * the DESC ordering in beforeUpgradeVersion gives newest rows first.
     */
    public static final String COLUMNNAME_TIMEUSED = "time_used";

    /**
     * Stored as text, while the manager filters on String.valueOf of an int it accepts only from 1
     * to 3, so rows match only when saved as "1", "2" or "3".
     */
    public static final String COLUMNNAME_DATA_TYPE = "data_type";
    public static final String COLUMNNAME_SERVER_UUID = "server_uuid";
    public static final String COLUMNNAME_SERVER_HOST = "server_host";
    public static final String COLUMNNAME_SERVER_ACCOUNT = "server_account";

    public static final String COLUMNNAME_SOURCE_SELECT_TYPE = "source_select";
    public static final String COLUMNNAME_TARGET_PATH = "target_path";
    public static final String COLUMNNAME_TARGET_DISPLAY_PATH = "target_displaypath";
    public static final String COLUMNNAME_CREATE_SUBFOLDER = "create_subfolder";
    public static final String COLUMNNAME_UPLOAD_RULE = "upload_rule";
    public static final String COLUMNNAME_UPLOAD_AFTER_DATE = "upload_after_date";
    public static final String COLUMNNAME_USE_ORIGINAL_FILENAME = "use_original_name";
    public static final String COLUMNNAME_UPLOAD_CONFLICT_RULE = "conflict_rule";

    /**
     * "if not exists" makes the statement safe to repeat, which lets onCreate, onOpen and
     * afterUpgradeVersion all run it. The text columns marked not null have no default and must be
     * supplied on insert. The integer defaults (1, 0, 2, 1, 1) match the fallbacks used by both
     * upgrade methods.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLENAME_AUTOUPLOAD_RESUME + " ("
            + COLUMNNAME_ID + " INTEGER primary key autoincrement, "
            + COLUMNNAME_TIMEUSED + " DATETIME not null, "
            + COLUMNNAME_DATA_TYPE + " text not null, "
            + COLUMNNAME_SERVER_UUID + " text not null, "
            + COLUMNNAME_SERVER_HOST + " text not null, "
            + COLUMNNAME_SERVER_ACCOUNT + " text not null, "

            + COLUMNNAME_SOURCE_SELECT_TYPE + " INTEGER DEFAULT 1, "
            + COLUMNNAME_TARGET_PATH + " text not null, "
            + COLUMNNAME_TARGET_DISPLAY_PATH + " text not null, "
            + COLUMNNAME_CREATE_SUBFOLDER + " INTEGER DEFAULT 0, "

            + COLUMNNAME_UPLOAD_RULE + " INTEGER DEFAULT 2, "
            + COLUMNNAME_UPLOAD_AFTER_DATE + " text, "
            + COLUMNNAME_USE_ORIGINAL_FILENAME + " INTEGER DEFAULT 1, "
            + COLUMNNAME_UPLOAD_CONFLICT_RULE + " INTEGER DEFAULT 1"
            + ");";


    @Override
    public boolean beforeUpgradeVersion(SQLiteDatabase sqLiteDatabase, ArrayList<HashMap<String, Object>> collection, int itemCount, int version) {
        // Stays false when the database or collection is null, in which case nothing is read or
        // dropped.
        boolean result = false;
        if (sqLiteDatabase != null && collection != null) {
            Cursor cursor = null;
            try {
                // All columns are read and _id is not copied into the map, so reinserted rows get
                // fresh ids, assigned in newest-first order.
                cursor = sqLiteDatabase.query(TABLENAME_AUTOUPLOAD_RESUME, null,
                        null, null, null, null, COLUMNNAME_TIMEUSED + " DESC");
                if (cursor != null) {
                    if (cursor.moveToFirst() == true) {
                        do {
                            HashMap<String, Object> data = new HashMap<String, Object>();
                            // Each column resets its variable to a fallback before reading, so no
                            // value carries over from the previous column or row.
                            String strData = "";
                            int intData = 0;
                            // getColumnIndex returns -1 when the existing table has no such
                            // column; the fallback is kept instead of reading a missing index.
                            if (cursor.getColumnIndex(COLUMNNAME_TIMEUSED) != -1) {
                                strData = cursor.getString(cursor.getColumnIndex(COLUMNNAME_TIMEUSED));
                            }
                            data.put(COLUMNNAME_TIMEUSED, strData);

                            // The fallback for data_type is "1", unlike the empty string used for
                            // the other text columns.
                            strData = "1";
                            if (cursor.getColumnIndex(COLUMNNAME_DATA_TYPE) != -1) {
                                strData = cursor.getString(cursor.getColumnIndex(COLUMNNAME_DATA_TYPE));
                            }
                            data.put(COLUMNNAME_DATA_TYPE, strData);

                            strData = "";
                            if (cursor.getColumnIndex(COLUMNNAME_SERVER_UUID) != -1) {
                                strData = cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_UUID));
                            }
                            data.put(COLUMNNAME_SERVER_UUID, strData);

                            strData = "";
                            if (cursor.getColumnIndex(COLUMNNAME_SERVER_HOST) != -1) {
                                strData = cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_HOST));
                            }
                            data.put(COLUMNNAME_SERVER_HOST, strData);

                            strData = "";
                            if (cursor.getColumnIndex(COLUMNNAME_SERVER_ACCOUNT) != -1) {
                                strData = cursor.getString(cursor.getColumnIndex(COLUMNNAME_SERVER_ACCOUNT));
                            }
                            data.put(COLUMNNAME_SERVER_ACCOUNT, strData);

                            // Integer fallbacks here mirror the column defaults in
                            // CREATE_TABLE_SQL: source_select 1.
                            intData = 1;
                            if (cursor.getColumnIndex(COLUMNNAME_SOURCE_SELECT_TYPE) != -1) {
                                intData = cursor.getInt(cursor.getColumnIndex(COLUMNNAME_SOURCE_SELECT_TYPE));
                            }
                            data.put(COLUMNNAME_SOURCE_SELECT_TYPE, intData);

                            strData = "";
                            if (cursor.getColumnIndex(COLUMNNAME_TARGET_PATH) != -1) {
                                strData = cursor.getString(cursor.getColumnIndex(COLUMNNAME_TARGET_PATH));
                            }
                            data.put(COLUMNNAME_TARGET_PATH, strData);

                            strData = "";
                            if (cursor.getColumnIndex(COLUMNNAME_TARGET_DISPLAY_PATH) != -1) {
                                strData = cursor.getString(cursor.getColumnIndex(COLUMNNAME_TARGET_DISPLAY_PATH));
                            }
                            data.put(COLUMNNAME_TARGET_DISPLAY_PATH, strData);

                            intData = 0;
                            if (cursor.getColumnIndex(COLUMNNAME_CREATE_SUBFOLDER) != -1) {
                                intData = cursor.getInt(cursor.getColumnIndex(COLUMNNAME_CREATE_SUBFOLDER));
                            }
                            data.put(COLUMNNAME_CREATE_SUBFOLDER, intData);

                            intData = 2;
                            if (cursor.getColumnIndex(COLUMNNAME_UPLOAD_RULE) != -1) {
                                intData = cursor.getInt(cursor.getColumnIndex(COLUMNNAME_UPLOAD_RULE));
                            }
                            data.put(COLUMNNAME_UPLOAD_RULE, intData);

                            // upload_after_date is the only nullable text column, so getString may
                            // return null and the map then holds null; afterUpgradeVersion turns
                            // that into "".
                            strData = "";
                            if (cursor.getColumnIndex(COLUMNNAME_UPLOAD_AFTER_DATE) != -1) {
                                strData = cursor.getString(cursor.getColumnIndex(COLUMNNAME_UPLOAD_AFTER_DATE));
                            }
                            data.put(COLUMNNAME_UPLOAD_AFTER_DATE, strData);

                            intData = 1;
                            if (cursor.getColumnIndex(COLUMNNAME_USE_ORIGINAL_FILENAME) != -1) {
                                intData = cursor.getInt(cursor.getColumnIndex(COLUMNNAME_USE_ORIGINAL_FILENAME));
                            }
                            data.put(COLUMNNAME_USE_ORIGINAL_FILENAME, intData);

                            intData = 1;
                            if (cursor.getColumnIndex(COLUMNNAME_UPLOAD_CONFLICT_RULE) != -1) {
                                intData = cursor.getInt(cursor.getColumnIndex(COLUMNNAME_UPLOAD_CONFLICT_RULE));
                            }
                            data.put(COLUMNNAME_UPLOAD_CONFLICT_RULE, intData);

                            // Rows are appended, so any entries already in the caller's list stay
                            // ahead of them.
                            collection.add(data);

                            // Ends the loop after the last row; an empty table never enters the
                            // loop because moveToFirst fails.
                            if (cursor.moveToNext() == false) {
                                break;
                            }
                        } while (true);
                    }
                }
                // The drop runs only after every row was read. If reading throws, the catch skips
                // it, leaving the old table in place with result false, while the collection may
                // already hold some rows.
                sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TABLENAME_AUTOUPLOAD_RESUME);
                result = true;
            } catch (Exception e) {
                DebugLog.log(e);
                result = false;
            } finally {
                // Closed on every path, including after an exception.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return result;
    }

    @Override
    public boolean afterUpgradeVersion(SQLiteDatabase sqLiteDatabase, ArrayList<HashMap<String, Object>> collection, int itemCount, int version)
    {
        // Returns before creating the table, so a null argument leaves no table behind.
        if (sqLiteDatabase == null || collection == null) {
            return false;
        }
        boolean result = true;
        // Runs outside the try, so a failure here propagates to the caller instead of returning
        // false.
        sqLiteDatabase.execSQL(CREATE_TABLE_SQL);
        //add data after upgrade
        if (collection.size() > 0) {
            try {
                for (int i = 0; i < collection.size(); i++) {
                    HashMap<String, Object> data = collection.get(i);
                    String valueString = null;
                    int valueInt = 0;
                    ContentValues contentValues = new ContentValues();
                    valueString = "";
                    // Entries are cast to String or Integer. A value of another type throws
                    // ClassCastException, which is caught below; that stops the loop and returns
                    // false, with earlier rows already inserted.
                    if (data.get(COLUMNNAME_TIMEUSED) != null) {
                        valueString = (String) data.get(COLUMNNAME_TIMEUSED);
                    }
                    // A missing time_used becomes "", which still satisfies the not-null
                    // constraint.
                    contentValues.put(COLUMNNAME_TIMEUSED, valueString);
                    valueString = "1";
                    if (data.get(COLUMNNAME_DATA_TYPE) != null) {
                        valueString = (String) data.get(COLUMNNAME_DATA_TYPE);
                    }
                    contentValues.put(COLUMNNAME_DATA_TYPE, valueString);
                    valueString = "";
                    if (data.get(COLUMNNAME_SERVER_UUID) != null) {
                        valueString = (String) data.get(COLUMNNAME_SERVER_UUID);
                    }
                    contentValues.put(COLUMNNAME_SERVER_UUID, valueString);
                    valueString = "";
                    if (data.get(COLUMNNAME_SERVER_HOST) != null) {
                        valueString = (String) data.get(COLUMNNAME_SERVER_HOST);
                    }
                    contentValues.put(COLUMNNAME_SERVER_HOST, valueString);
                    valueString = "";
                    if (data.get(COLUMNNAME_SERVER_ACCOUNT) != null) {
                        valueString = (String) data.get(COLUMNNAME_SERVER_ACCOUNT);
                    }
                    contentValues.put(COLUMNNAME_SERVER_ACCOUNT, valueString);
                    // Missing integer entries take the same values as the column defaults, for
                    // example 1 for source_select.
                    valueInt = 1;
                    if (data.get(COLUMNNAME_SOURCE_SELECT_TYPE) != null) {
                        valueInt = (Integer) data.get(COLUMNNAME_SOURCE_SELECT_TYPE);
                    }
                    contentValues.put(COLUMNNAME_SOURCE_SELECT_TYPE, valueInt);

                    valueString = "";
                    if (data.get(COLUMNNAME_TARGET_PATH) != null) {
                        valueString = (String) data.get(COLUMNNAME_TARGET_PATH);
                    }
                    contentValues.put(COLUMNNAME_TARGET_PATH, valueString);
                    valueString = "";
                    if (data.get(COLUMNNAME_TARGET_DISPLAY_PATH) != null) {
                        valueString = (String) data.get(COLUMNNAME_TARGET_DISPLAY_PATH);
                    }
                    contentValues.put(COLUMNNAME_TARGET_DISPLAY_PATH, valueString);


                    valueInt = 0;
                    if (data.get(COLUMNNAME_CREATE_SUBFOLDER) != null) {
                        valueInt = (Integer) data.get(COLUMNNAME_CREATE_SUBFOLDER);
                    }
                    contentValues.put(COLUMNNAME_CREATE_SUBFOLDER, valueInt);
                    valueInt = 2;
                    if (data.get(COLUMNNAME_UPLOAD_RULE) != null) {
                        valueInt = (Integer) data.get(COLUMNNAME_UPLOAD_RULE);
                    }
                    contentValues.put(COLUMNNAME_UPLOAD_RULE, valueInt);
                    valueString = "";
                    if (data.get(COLUMNNAME_UPLOAD_AFTER_DATE) != null) {
                        valueString = (String) data.get(COLUMNNAME_UPLOAD_AFTER_DATE);
                    }
                    contentValues.put(COLUMNNAME_UPLOAD_AFTER_DATE, valueString);
                    valueInt = 1;
                    if (data.get(COLUMNNAME_USE_ORIGINAL_FILENAME) != null) {
                        valueInt = (Integer) data.get(COLUMNNAME_USE_ORIGINAL_FILENAME);
                    }
                    contentValues.put(COLUMNNAME_USE_ORIGINAL_FILENAME, valueInt);
                    valueInt = 1;
                    if (data.get(COLUMNNAME_UPLOAD_CONFLICT_RULE) != null) {
                        valueInt = (Integer) data.get(COLUMNNAME_UPLOAD_CONFLICT_RULE);
                    }
                    contentValues.put(COLUMNNAME_UPLOAD_CONFLICT_RULE, valueInt);

                    // SQLiteDatabase.insert reports failure by returning -1 rather than throwing,
                    // so a rejected row is skipped without setting result to false.
                    sqLiteDatabase.insert(TABLENAME_AUTOUPLOAD_RESUME, null, contentValues);
                }
            } catch (Exception e) {
                DebugLog.log(e);
                // Any insert or cast exception makes the whole upgrade report failure, though rows
                // inserted before it remain.
                result = false;
            }
        }
        return result;
    }
}
