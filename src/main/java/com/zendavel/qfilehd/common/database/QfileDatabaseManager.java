/*
 * Keeps an SQLite database of three transfer-task tables, for downloads, uploads and automatic
 * uploads, and rebuilds them when the schema version rises. Each inner class holds one table's
 * column names and CREATE statement, plus a pair of migration methods. beforeUpgradeVersion copies
 * every old row into a list of maps and drops the table. afterUpgradeVersion then recreates the
 * table through the outer onCreate and reinserts the rows, with defaults for absent values and
 * freshly computed network and overwrite policies. onUpgrade runs the three pairs in turn on one
 * shared list, and onOpen re-issues the CREATE statements so every table exists after each open.
 */
package com.zendavel.qfilehd.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zendavel.qfilehd.common.CommonResource;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.definevalue.QCL_FileTransferPolicy;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Extends SQLiteOpenHelper, so the platform calls onCreate for a new file, onUpgrade when the
 * stored version is below the requested one, and onOpen after either. The three inner table
 * classes are non-static, so creating them needs an instance of this helper, and they use its
 * mContext and onCreate.
 */
public class QfileDatabaseManager extends SQLiteOpenHelper {
    /**
     * Static, so it is shared by every instance. getReadableDatabase and getWritableDatabase lock
     * on it as well as on the instance monitor, so two helpers on the same file do not open it at
     * the same moment.
     */
    private static volatile Object mDatabaseLock = new Object();
    /**
     * Set by both constructors and read only by the afterUpgradeVersion methods for policy and
     * server lookups; when it is null those methods keep their built-in defaults.
     */
    private Context mContext = null;
    /**
     * Version handed to the base class by the one-argument constructor; raising it makes onUpgrade
     * rebuild all three tables, because onUpgrade does not branch on the old version number.
     */
    private static final int DATABASE_VERSION = 14;
    /**
     * File name used by the one-argument constructor.
     */
    public static final String DATABASENAME = "qfile_db";
    /**
     * Schema and migration for the download task table. Every column but _id is text or DATETIME
     * and nullable, so values missing from an old row are stored as NULL here rather than given
     * defaults.
     */
    public class DownloadDatabase {
        public static final String TABLENAME_DOWNLOADINFOTABLE = "downloadinfotable";

        /**
         * _id is the autoincrement primary key; no migration copies it, so every reinserted row
         * receives a new id.
         */
        public static final String COLUMNNAME_ID = "_id";
        public static final String COLUMNNAME_SERVER_ID = "server_id";
        public static final String COLUMNNAME_SERVER_NAME = "server_name";
        public static final String COLUMNNAME_SERVER_HOST = "server_host";
        public static final String COLUMNNAME_SERVER_LOCAL_IP = "server_local_ip";
        public static final String COLUMNNAME_SERVER_MYCLOUDNAS_NAME = "server_mycloudnas_name";
        public static final String COLUMNNAME_SERVER_DDNS = "server_ddns";
        public static final String COLUMNNAME_SERVER_EXTERNAL_IP = "server_external_ip";
        public static final String COLUMNNAME_SERVER_PORT = "server_port";
        public static final String COLUMNNAME_SSL_LOGIN = "ssl_login";
        public static final String COLUMNNAME_USER_NAME = "user_name";
        public static final String COLUMNNAME_PASSWORD = "password";
        /**
         * The constant says total size but the column is named file_size; code should refer to the
         * constant so it gets the real column name.
         */
        public static final String COLUMNNAME_FILE_TOTAL_SIZE = "file_size";
        public static final String COLUMNNAME_SOURCE_FILE_NAME = "source_file_name";
        public static final String COLUMNNAME_DESTINATION_FILE_NAME = "destination_file_name";
        public static final String COLUMNNAME_FROM_PATH = "from_path";
        public static final String COLUMNNAME_TO_PATH = "to_path";
        public static final String COLUMNNAME_TASK_STATUS = "task_status";
        public static final String COLUMNNAME_TASK_ACTION = "task_action";
        public static final String COLUMNNAME_CONTENT_TYPE = "content_type";
        /**
         * insert_time is the sort key in every migration query, so rows are always read newest
         * first.
         */
        public static final String COLUMNNAME_INSERT_TIME = "insert_time";
        public static final String COLUMNNAME_MODIFY_TIME = "modify_time";
        public static final String COLUMNNAME_COMPLETE_TIME = "complete_time";
        /**
         * network_policy is neither read by beforeUpgradeVersion nor carried over;
         * afterUpgradeVersion fills it from the current Wi-Fi setting, so every row gets the same
         * value.
         */
        public static final String COLUMNNAME_NETWORK_POLICY = "network_policy";
        public static final String COLUMNNAME_OVERWRITE_POLICY = "overwrite_policy";
        public static final String COLUMNNAME_FROM_PATH_DISPLAY = "from_path_display";
        /**
         * Uses CREATE TABLE if not exists, so running it against an existing table does nothing
         * and never changes that table's columns; onCreate, onOpen and afterUpgradeVersion all
         * depend on this.
         */
        public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLENAME_DOWNLOADINFOTABLE + " (" +
                COLUMNNAME_ID + " INTEGER primary key autoincrement, " +
                COLUMNNAME_SERVER_ID + " text, " +
                COLUMNNAME_SERVER_NAME + " text, " +
                COLUMNNAME_SERVER_HOST + " text, " +
                COLUMNNAME_SERVER_LOCAL_IP + " text, " +
                COLUMNNAME_SERVER_MYCLOUDNAS_NAME + " text, " +
                COLUMNNAME_SERVER_DDNS + " text, " +
                COLUMNNAME_SERVER_EXTERNAL_IP + " text, " +
                COLUMNNAME_SERVER_PORT + " text, " +
                COLUMNNAME_SSL_LOGIN + " text, " +
                COLUMNNAME_USER_NAME + " text, " +
                COLUMNNAME_PASSWORD + " text, " +
                COLUMNNAME_FILE_TOTAL_SIZE + " text, " +
                COLUMNNAME_SOURCE_FILE_NAME + " text, " +
                COLUMNNAME_DESTINATION_FILE_NAME + " text, " +
                COLUMNNAME_FROM_PATH + " text, " +
                COLUMNNAME_TO_PATH + " text, " +
                COLUMNNAME_TASK_STATUS + " text, " +
                COLUMNNAME_TASK_ACTION + " text, " +
                COLUMNNAME_CONTENT_TYPE + " text, " +
                COLUMNNAME_INSERT_TIME + " DATETIME, " +
                COLUMNNAME_MODIFY_TIME + " DATETIME, " +
                COLUMNNAME_COMPLETE_TIME + " DATETIME, " +
                COLUMNNAME_NETWORK_POLICY + " text, " +
                COLUMNNAME_OVERWRITE_POLICY + " text, " +
                COLUMNNAME_FROM_PATH_DISPLAY + " text" + ");";

        /**
         * Copies every row of the current download table into databaseInfoList, then drops the
         * table, and returns true on success. A null list returns false without touching the
         * database. An empty table is still dropped and the method returns true. If the query, a
         * read or the drop throws, the exception is logged, the cursor is closed and false is
         * returned. Because the drop runs last, the table is then still in place.
         */
        public boolean beforeUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> databaseInfoList) {
            if (databaseInfoList == null) {
                return false;
            }
            Cursor c = null;
            try {
                // The ordering literal must match COLUMNNAME_INSERT_TIME. Rows are later
                // reinserted in this order, so new _id values rise from newest to oldest. For rows
                // inserted at 10:00, 11:00 and 12:00, the 12:00 row is read and reinserted first
                // and gets the lowest new id.
                c = db.query(TABLENAME_DOWNLOADINFOTABLE, null, null,null, null, null,"insert_time DESC");
                // moveToFirst is false for an empty result, which skips the loop. Once it is true
                // at least one row exists, so the do-while body is safe, and the loop stops when
                // moveToNext passes the last row.
                if (c != null && c.moveToFirst()) {
                    do {
                        HashMap<String, Object> info = new HashMap<>();
                        // Only overwrite_policy and from_path_display are checked for presence
                        // below, so every other column read here must exist in the old table. If
                        // one is missing, the read throws and the method takes the failure path.
                        info.put(COLUMNNAME_SERVER_ID, c.getString(c.getColumnIndex(COLUMNNAME_SERVER_ID)));
                        info.put(COLUMNNAME_SERVER_NAME, c.getString(c.getColumnIndex(COLUMNNAME_SERVER_NAME)));
                        info.put(COLUMNNAME_SERVER_HOST, c.getString(c.getColumnIndex(COLUMNNAME_SERVER_HOST)));
                        info.put(COLUMNNAME_SERVER_LOCAL_IP, c.getString(c.getColumnIndex(COLUMNNAME_SERVER_LOCAL_IP)));
                        info.put(COLUMNNAME_SERVER_MYCLOUDNAS_NAME, c.getString(c.getColumnIndex(COLUMNNAME_SERVER_MYCLOUDNAS_NAME)));
                        info.put(COLUMNNAME_SERVER_DDNS, c.getString(c.getColumnIndex(COLUMNNAME_SERVER_DDNS)));
                        info.put(COLUMNNAME_SERVER_EXTERNAL_IP, c.getString(c.getColumnIndex(COLUMNNAME_SERVER_EXTERNAL_IP)));
                        info.put(COLUMNNAME_SERVER_PORT, c.getString(c.getColumnIndex(COLUMNNAME_SERVER_PORT)));
                        info.put(COLUMNNAME_SSL_LOGIN, c.getString(c.getColumnIndex(COLUMNNAME_SSL_LOGIN)));
                        info.put(COLUMNNAME_USER_NAME, c.getString(c.getColumnIndex(COLUMNNAME_USER_NAME)));
                        info.put(COLUMNNAME_PASSWORD, c.getString(c.getColumnIndex(COLUMNNAME_PASSWORD)));
                        info.put(COLUMNNAME_FILE_TOTAL_SIZE, c.getString(c.getColumnIndex(COLUMNNAME_FILE_TOTAL_SIZE)));
                        info.put(COLUMNNAME_SOURCE_FILE_NAME, c.getString(c.getColumnIndex(COLUMNNAME_SOURCE_FILE_NAME)));
                        info.put(COLUMNNAME_DESTINATION_FILE_NAME, c.getString(c.getColumnIndex(COLUMNNAME_DESTINATION_FILE_NAME)));
                        info.put(COLUMNNAME_FROM_PATH, c.getString(c.getColumnIndex(COLUMNNAME_FROM_PATH)));
                        info.put(COLUMNNAME_TO_PATH, c.getString(c.getColumnIndex(COLUMNNAME_TO_PATH)));
                        info.put(COLUMNNAME_TASK_STATUS, c.getString(c.getColumnIndex(COLUMNNAME_TASK_STATUS)));
                        info.put(COLUMNNAME_TASK_ACTION, c.getString(c.getColumnIndex(COLUMNNAME_TASK_ACTION)));
                        info.put(COLUMNNAME_CONTENT_TYPE, c.getString(c.getColumnIndex(COLUMNNAME_CONTENT_TYPE)));
                        // Times are read as strings and reinserted unchanged, so whatever format
                        // the old table held carries over.
                        info.put(COLUMNNAME_INSERT_TIME, c.getString(c.getColumnIndex(COLUMNNAME_INSERT_TIME)));
                        info.put(COLUMNNAME_MODIFY_TIME, c.getString(c.getColumnIndex(COLUMNNAME_MODIFY_TIME)));
                        info.put(COLUMNNAME_COMPLETE_TIME, c.getString(c.getColumnIndex(COLUMNNAME_COMPLETE_TIME)));
                        // getColumnIndex returns -1 when the old schema lacks the column; the key
                        // is then left out of the map, and afterUpgradeVersion sees null for it.
                        if(c.getColumnIndex(COLUMNNAME_OVERWRITE_POLICY)!=-1) {
                            info.put(COLUMNNAME_OVERWRITE_POLICY, c.getString(c.getColumnIndex(COLUMNNAME_OVERWRITE_POLICY)));
                        }
                        if(c.getColumnIndex(COLUMNNAME_FROM_PATH_DISPLAY)!=-1) {
                            info.put(COLUMNNAME_FROM_PATH_DISPLAY, c.getString(c.getColumnIndex(COLUMNNAME_FROM_PATH_DISPLAY)));
                        }
                        // Each map is one row keyed by column name. The list belongs to onUpgrade,
                        // which clears it between tables.
                        databaseInfoList.add(info);
                        c.moveToNext();
                    }while (!c.isAfterLast());
                }
                // The drop runs only after every row is in memory, so a failed read never loses
                // the old table.
                db.execSQL("DROP TABLE IF EXISTS " + TABLENAME_DOWNLOADINFOTABLE);
                if (c != null) {
                    c.close();
                }
                return true;
            } catch (Exception ex) {
                // Failure path: onUpgrade treats false as "do not rebuild", so afterUpgradeVersion
                // is skipped for this table.
                DebugLog.log(ex);
                if (c != null) {
                    c.close();
                }
                return false;
            }
        }

        /**
         * Recreates the tables through the outer onCreate and reinserts each saved download row.
         * Because onCreate uses if-not-exists statements, only the table dropped by
         * beforeUpgradeVersion is actually created, and the other two are left as they are. Every
         * row gets the same network policy, taken from the current Wi-Fi setting. A null or empty
         * list leaves the new table empty.
         */
        public void afterUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> databaseInfoList) {
            onCreate(db);
            // Default network policy is "0". It stays in effect when mContext is null or when the
            // setting lookup throws.
            String networkPolicy = Integer.valueOf(0).toString();
            try {
                if (mContext != null) {
                    // The int setting is stored as its decimal string, so a setting of 1 becomes
                    // "1".
                    networkPolicy = Integer.valueOf(CommonResource.getWifiSettingPolicy(mContext)).toString();
                }
            }catch(Exception ex){
                // The exception is only printed, so migration carries on with the default.
                ex.printStackTrace();
            }
            if (databaseInfoList != null && databaseInfoList.size() > 0) {
                for (int i = 0; i < databaseInfoList.size(); i++) {
                    HashMap<String, Object>  info = databaseInfoList.get(i);
                    ContentValues contentValues = new ContentValues();
                    // The casts hold because beforeUpgradeVersion stored every value with
                    // getString. A key missing from the map yields null, which ContentValues
                    // stores as NULL in these nullable columns.
                    contentValues.put(COLUMNNAME_SERVER_ID, (String) info.get(COLUMNNAME_SERVER_ID));
                    contentValues.put(COLUMNNAME_SERVER_NAME, (String) info.get(COLUMNNAME_SERVER_NAME));
                    contentValues.put(COLUMNNAME_SERVER_HOST, (String) info.get(COLUMNNAME_SERVER_HOST));
                    contentValues.put(COLUMNNAME_SERVER_LOCAL_IP, (String) info.get(COLUMNNAME_SERVER_LOCAL_IP));
                    contentValues.put(COLUMNNAME_SERVER_MYCLOUDNAS_NAME, (String) info.get(COLUMNNAME_SERVER_MYCLOUDNAS_NAME));
                    contentValues.put(COLUMNNAME_SERVER_DDNS, (String) info.get(COLUMNNAME_SERVER_DDNS));
                    contentValues.put(COLUMNNAME_SERVER_EXTERNAL_IP, (String) info.get(COLUMNNAME_SERVER_EXTERNAL_IP));
                    contentValues.put(COLUMNNAME_SERVER_PORT, (String) info.get(COLUMNNAME_SERVER_PORT));
                    contentValues.put(COLUMNNAME_SSL_LOGIN, (String) info.get(COLUMNNAME_SSL_LOGIN));
                    contentValues.put(COLUMNNAME_USER_NAME, (String) info.get(COLUMNNAME_USER_NAME));
                    contentValues.put(COLUMNNAME_PASSWORD, (String) info.get(COLUMNNAME_PASSWORD));
                    contentValues.put(COLUMNNAME_FILE_TOTAL_SIZE, (String) info.get(COLUMNNAME_FILE_TOTAL_SIZE));
                    contentValues.put(COLUMNNAME_SOURCE_FILE_NAME, (String) info.get(COLUMNNAME_SOURCE_FILE_NAME));
                    contentValues.put(COLUMNNAME_DESTINATION_FILE_NAME, (String) info.get(COLUMNNAME_DESTINATION_FILE_NAME));
                    contentValues.put(COLUMNNAME_FROM_PATH, (String) info.get(COLUMNNAME_FROM_PATH));
                    contentValues.put(COLUMNNAME_TO_PATH, (String) info.get(COLUMNNAME_TO_PATH));
                    contentValues.put(COLUMNNAME_TASK_STATUS, (String) info.get(COLUMNNAME_TASK_STATUS));
                    contentValues.put(COLUMNNAME_TASK_ACTION, (String) info.get(COLUMNNAME_TASK_ACTION));
                    contentValues.put(COLUMNNAME_CONTENT_TYPE, (String) info.get(COLUMNNAME_CONTENT_TYPE));
                    contentValues.put(COLUMNNAME_INSERT_TIME, (String) info.get(COLUMNNAME_INSERT_TIME));
                    contentValues.put(COLUMNNAME_MODIFY_TIME, (String) info.get(COLUMNNAME_MODIFY_TIME));
                    contentValues.put(COLUMNNAME_COMPLETE_TIME, (String) info.get(COLUMNNAME_COMPLETE_TIME));
                    // overwrite_policy is copied as is, so rows from a table without that column
                    // get NULL here, whereas the upload table defaults it to "0".
                    contentValues.put(COLUMNNAME_OVERWRITE_POLICY, (String) info.get(COLUMNNAME_OVERWRITE_POLICY));
                    contentValues.put(COLUMNNAME_NETWORK_POLICY, networkPolicy);
                    // from_path_display is the only value in this table given a non-null default,
                    // an empty string, when the old row had none.
                    String from_path_display = "";
                    if ((String) info.get(COLUMNNAME_FROM_PATH_DISPLAY) != null) {
                        from_path_display = (String) info.get(COLUMNNAME_FROM_PATH_DISPLAY);
                    }
                    contentValues.put(COLUMNNAME_FROM_PATH_DISPLAY, from_path_display);
                    // SQLiteDatabase.insert reports a failure by returning -1 rather than
                    // throwing, so the loop goes on to the next row either way.
                    db.insert(TABLENAME_DOWNLOADINFOTABLE, null, contentValues);
                }
            }
        }
    }

    /**
     * Schema and migration for the upload task table. It has the download columns, plus
     * is_thumbnail, and to_path_display in place of from_path_display. Its migration gives every
     * missing value a non-null default.
     */
    public class UploadDatabase {
        public static final String TABLENAME_UPLOADINFOTABLE = "uploadinfotable";

        public static final String COLUMNNAME_ID = "_id";
        public static final String COLUMNNAME_SERVER_ID = "server_id";
        public static final String COLUMNNAME_SERVER_NAME = "server_name";
        public static final String COLUMNNAME_SERVER_HOST = "server_host";
        public static final String COLUMNNAME_SERVER_LOCAL_IP = "server_local_ip";
        public static final String COLUMNNAME_SERVER_MYCLOUDNAS_NAME = "server_mycloudnas_name";
        public static final String COLUMNNAME_SERVER_DDNS = "server_ddns";
        public static final String COLUMNNAME_SERVER_EXTERNAL_IP = "server_external_ip";
        public static final String COLUMNNAME_SERVER_PORT = "server_port";
        public static final String COLUMNNAME_SSL_LOGIN = "ssl_login";
        public static final String COLUMNNAME_USER_NAME = "user_name";
        public static final String COLUMNNAME_PASSWORD = "password";
        public static final String COLUMNNAME_FILE_TOTAL_SIZE = "file_size";
        public static final String COLUMNNAME_SOURCE_FILE_NAME = "source_file_name";
        public static final String COLUMNNAME_DESTINATION_FILE_NAME = "destination_file_name";
        public static final String COLUMNNAME_FROM_PATH = "from_path";
        public static final String COLUMNNAME_TO_PATH = "to_path";
        public static final String COLUMNNAME_TASK_STATUS = "task_status";
        public static final String COLUMNNAME_TASK_ACTION = "task_action";
        public static final String COLUMNNAME_CONTENT_TYPE = "content_type";
        public static final String COLUMNNAME_INSERT_TIME = "insert_time";
        public static final String COLUMNNAME_MODIFY_TIME = "modify_time";
        public static final String COLUMNNAME_COMPLETE_TIME = "complete_time";
        public static final String COLUMNNAME_NETWORK_POLICY = "network_policy";
        public static final String COLUMNNAME_OVERWRITE_POLICY = "overwrite_policy";
        /**
         * is_thumbnail is stored as text; migration sets it to "0" when the old table lacks the
         * column or the value.
         */
        public static final String COLUMNNAME_IS_THUMBNAIL = "is_thumbnail";
        public static final String COLUMNNAME_TO_PATH_DISPLAY = "to_path_display";

        /**
         * Every read and insert addresses columns by name, so the column order in this statement
         * can change without affecting migration.
         */
        public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLENAME_UPLOADINFOTABLE + " (" +
                COLUMNNAME_ID + " INTEGER primary key autoincrement, " +
                COLUMNNAME_SERVER_ID + " text, " +
                COLUMNNAME_SERVER_NAME + " text, " +
                COLUMNNAME_SERVER_HOST + " text, " +
                COLUMNNAME_SERVER_LOCAL_IP + " text, " +
                COLUMNNAME_SERVER_MYCLOUDNAS_NAME + " text, " +
                COLUMNNAME_SERVER_DDNS + " text, " +
                COLUMNNAME_SERVER_EXTERNAL_IP + " text, " +
                COLUMNNAME_SERVER_PORT + " text, " +
                COLUMNNAME_SSL_LOGIN + " text, " +
                COLUMNNAME_USER_NAME + " text, " +
                COLUMNNAME_PASSWORD + " text, " +
                COLUMNNAME_FILE_TOTAL_SIZE + " text, " +
                COLUMNNAME_SOURCE_FILE_NAME + " text, " +
                COLUMNNAME_DESTINATION_FILE_NAME + " text, " +
                COLUMNNAME_FROM_PATH + " text, " +
                COLUMNNAME_TO_PATH + " text, " +
                COLUMNNAME_TASK_STATUS + " text, " +
                COLUMNNAME_TASK_ACTION + " text, " +
                COLUMNNAME_CONTENT_TYPE + " text, " +
                COLUMNNAME_INSERT_TIME + " DATETIME, " +
                COLUMNNAME_MODIFY_TIME + " DATETIME, " +
                COLUMNNAME_COMPLETE_TIME + " DATETIME, " +
                COLUMNNAME_NETWORK_POLICY + " text, " +
                COLUMNNAME_OVERWRITE_POLICY + " text, " +
                COLUMNNAME_IS_THUMBNAIL + " text, " +
                COLUMNNAME_TO_PATH_DISPLAY + " text" + ");";

        /**
         * Same copy-then-drop contract and true/false result as the download version, but every
         * column is checked with getColumnIndex first, so any older upload schema can be read.
         * task_status, overwrite_policy and is_thumbnail get "0" when their column is absent.
         * Other absent columns leave no key, and afterUpgradeVersion turns that into an empty
         * string. network_policy is not read.
         */
        public boolean beforeUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> databaseInfoList) {
            if (databaseInfoList == null) {
                return false;
            }
            Cursor c = null;
            try {
                c = db.query(TABLENAME_UPLOADINFOTABLE, null, null,null, null, null,"insert_time DESC");
                // An empty table skips the loop but is still dropped, and it is rebuilt empty.
                if (c.moveToFirst()) {
                    do {
                        HashMap<String, Object> info = new HashMap<>();
                        // For a table without, for example, the server_ddns column, the map has no
                        // such key and the rebuilt row stores an empty string there.
                        if(c.getColumnIndex(COLUMNNAME_SERVER_ID)!=-1) {
                            info.put(COLUMNNAME_SERVER_ID, c.getString(c.getColumnIndex(COLUMNNAME_SERVER_ID)));
                        }
                        if(c.getColumnIndex(COLUMNNAME_SERVER_NAME)!=-1) {
                            info.put(COLUMNNAME_SERVER_NAME, c.getString(c.getColumnIndex(COLUMNNAME_SERVER_NAME)));
                        }
                        if(c.getColumnIndex(COLUMNNAME_SERVER_HOST)!=-1) {
                            info.put(COLUMNNAME_SERVER_HOST, c.getString(c.getColumnIndex(COLUMNNAME_SERVER_HOST)));
                        }
                        if(c.getColumnIndex(COLUMNNAME_SERVER_LOCAL_IP)!=-1) {
                            info.put(COLUMNNAME_SERVER_LOCAL_IP, c.getString(c.getColumnIndex(COLUMNNAME_SERVER_LOCAL_IP)));
                        }
                        if(c.getColumnIndex(COLUMNNAME_SERVER_MYCLOUDNAS_NAME)!=-1) {
                            info.put(COLUMNNAME_SERVER_MYCLOUDNAS_NAME, c.getString(c.getColumnIndex(COLUMNNAME_SERVER_MYCLOUDNAS_NAME)));
                        }
                        if(c.getColumnIndex(COLUMNNAME_SERVER_DDNS)!=-1) {
                            info.put(COLUMNNAME_SERVER_DDNS, c.getString(c.getColumnIndex(COLUMNNAME_SERVER_DDNS)));
                        }
                        if(c.getColumnIndex(COLUMNNAME_SERVER_EXTERNAL_IP)!=-1) {
                            info.put(COLUMNNAME_SERVER_EXTERNAL_IP, c.getString(c.getColumnIndex(COLUMNNAME_SERVER_EXTERNAL_IP)));
                        }
                        if(c.getColumnIndex(COLUMNNAME_SERVER_PORT)!=-1) {
                            info.put(COLUMNNAME_SERVER_PORT, c.getString(c.getColumnIndex(COLUMNNAME_SERVER_PORT)));
                        }
                        if(c.getColumnIndex(COLUMNNAME_SSL_LOGIN)!=-1) {
                            info.put(COLUMNNAME_SSL_LOGIN, c.getString(c.getColumnIndex(COLUMNNAME_SSL_LOGIN)));
                        }
                        if(c.getColumnIndex(COLUMNNAME_USER_NAME)!=-1) {
                            info.put(COLUMNNAME_USER_NAME, c.getString(c.getColumnIndex(COLUMNNAME_USER_NAME)));
                        }
                        if(c.getColumnIndex(COLUMNNAME_PASSWORD)!=-1) {
                            info.put(COLUMNNAME_PASSWORD, c.getString(c.getColumnIndex(COLUMNNAME_PASSWORD)));
                        }
                        if(c.getColumnIndex(COLUMNNAME_FILE_TOTAL_SIZE)!=-1) {
                            info.put(COLUMNNAME_FILE_TOTAL_SIZE, c.getString(c.getColumnIndex(COLUMNNAME_FILE_TOTAL_SIZE)));
                        }
                        if(c.getColumnIndex(COLUMNNAME_SOURCE_FILE_NAME)!=-1) {
                            info.put(COLUMNNAME_SOURCE_FILE_NAME, c.getString(c.getColumnIndex(COLUMNNAME_SOURCE_FILE_NAME)));
                        }
                        if(c.getColumnIndex(COLUMNNAME_DESTINATION_FILE_NAME)!=-1) {
                            info.put(COLUMNNAME_DESTINATION_FILE_NAME, c.getString(c.getColumnIndex(COLUMNNAME_DESTINATION_FILE_NAME)));
                        }
                        if(c.getColumnIndex(COLUMNNAME_FROM_PATH)!=-1) {
                            info.put(COLUMNNAME_FROM_PATH, c.getString(c.getColumnIndex(COLUMNNAME_FROM_PATH)));
                        }
                        if(c.getColumnIndex(COLUMNNAME_TO_PATH)!=-1) {
                            info.put(COLUMNNAME_TO_PATH, c.getString(c.getColumnIndex(COLUMNNAME_TO_PATH)));
                        }
                        // When the column exists but holds NULL, getString returns null; the "0"
                        // default is then applied later, in afterUpgradeVersion.
                        if(c.getColumnIndex(COLUMNNAME_TASK_STATUS)!=-1) {
                            info.put(COLUMNNAME_TASK_STATUS, c.getString(c.getColumnIndex(COLUMNNAME_TASK_STATUS)));
                        }else{
                            info.put(COLUMNNAME_TASK_STATUS, "0");
                        }
                        if(c.getColumnIndex(COLUMNNAME_TASK_ACTION)!=-1) {
                            info.put(COLUMNNAME_TASK_ACTION, c.getString(c.getColumnIndex(COLUMNNAME_TASK_ACTION)));
                        }
                        if(c.getColumnIndex(COLUMNNAME_CONTENT_TYPE)!=-1) {
                            info.put(COLUMNNAME_CONTENT_TYPE, c.getString(c.getColumnIndex(COLUMNNAME_CONTENT_TYPE)));
                        }
                        if(c.getColumnIndex(COLUMNNAME_INSERT_TIME)!=-1) {
                            info.put(COLUMNNAME_INSERT_TIME, c.getString(c.getColumnIndex(COLUMNNAME_INSERT_TIME)));
                        }
                        if(c.getColumnIndex(COLUMNNAME_MODIFY_TIME)!=-1) {
                            info.put(COLUMNNAME_MODIFY_TIME, c.getString(c.getColumnIndex(COLUMNNAME_MODIFY_TIME)));
                        }
                        if(c.getColumnIndex(COLUMNNAME_COMPLETE_TIME)!=-1) {
                            info.put(COLUMNNAME_COMPLETE_TIME, c.getString(c.getColumnIndex(COLUMNNAME_COMPLETE_TIME)));
                        }
                        if(c.getColumnIndex(COLUMNNAME_OVERWRITE_POLICY)!=-1) {
                            info.put(COLUMNNAME_OVERWRITE_POLICY, c.getString(c.getColumnIndex(COLUMNNAME_OVERWRITE_POLICY)));
                        }else{
                            info.put(COLUMNNAME_OVERWRITE_POLICY, "0");
                        }
                        // Absent column gives "0", the same default afterUpgradeVersion uses for a
                        // null value, so both cases store the same thing.
                        if(c.getColumnIndex(COLUMNNAME_IS_THUMBNAIL)!=-1) {
                            info.put(COLUMNNAME_IS_THUMBNAIL, c.getString(c.getColumnIndex(COLUMNNAME_IS_THUMBNAIL)));
                        }else{
                            info.put(COLUMNNAME_IS_THUMBNAIL, "0");
                        }
                        if(c.getColumnIndex(COLUMNNAME_TO_PATH_DISPLAY)!=-1) {
                            info.put(COLUMNNAME_TO_PATH_DISPLAY, c.getString(c.getColumnIndex(COLUMNNAME_TO_PATH_DISPLAY)));
                        }
                        databaseInfoList.add(info);
                        c.moveToNext();
                    }while (!c.isAfterLast());
                }
                // Dropped only after all rows have been read; on any earlier exception the old
                // table stays, and onOpen will not add missing columns to it.
                db.execSQL("DROP TABLE IF EXISTS " + TABLENAME_UPLOADINFOTABLE);
                if (c != null) {
                    c.close();
                }
                return true;
            } catch (Exception ex) {
                // Logged and reported as false, so onUpgrade leaves this table alone.
                DebugLog.log(ex);
                if (c != null) {
                    c.close();
                }
                return false;
            }
        }

        /**
         * Rebuilds the upload table and reinserts the saved rows with every column non-null. Text
         * values default to an empty string, while task_status, overwrite_policy and is_thumbnail
         * default to "0". As in the download version, each row gets the current Wi-Fi policy in
         * network_policy and a fresh _id.
         */
        public void afterUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> databaseInfoList) {
            onCreate(db);
            // Stays "0" when there is no Context or the lookup throws; the exception is only
            // printed.
            String networkPolicy = Integer.valueOf(0).toString();
            try {
                if (mContext != null) {
                    networkPolicy = Integer.valueOf(CommonResource.getWifiSettingPolicy(mContext)).toString();
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
            if (databaseInfoList != null && databaseInfoList.size() > 0) {
                for (int i = 0; i < databaseInfoList.size(); i++) {
                    HashMap<String, Object>  info = databaseInfoList.get(i);
                    ContentValues contentValues = new ContentValues();
                    // Each field follows the same pattern: start from the default, replace it when
                    // the saved map has a non-null value, then put it. A row whose server_port was
                    // NULL is stored with an empty string.
                    String server_id = "";
                    if ((String) info.get(COLUMNNAME_SERVER_ID) != null) {
                        server_id = (String) info.get(COLUMNNAME_SERVER_ID);
                    }
                    contentValues.put(COLUMNNAME_SERVER_ID, server_id);
                    String server_name = "";
                    if ((String) info.get(COLUMNNAME_SERVER_NAME) != null) {
                        server_name = (String) info.get(COLUMNNAME_SERVER_NAME);
                    }
                    contentValues.put(COLUMNNAME_SERVER_NAME, server_name);
                    String server_host = "";
                    if ((String) info.get(COLUMNNAME_SERVER_HOST) != null) {
                        server_host = (String) info.get(COLUMNNAME_SERVER_HOST);
                    }
                    contentValues.put(COLUMNNAME_SERVER_HOST, server_host);
                    String server_local_ip = "";
                    if ((String) info.get(COLUMNNAME_SERVER_LOCAL_IP) != null) {
                        server_local_ip = (String) info.get(COLUMNNAME_SERVER_LOCAL_IP);
                    }
                    contentValues.put(COLUMNNAME_SERVER_LOCAL_IP, server_local_ip);
                    String server_mycloudnas_name = "";
                    if ((String) info.get(COLUMNNAME_SERVER_MYCLOUDNAS_NAME) != null) {
                        server_mycloudnas_name = (String) info.get(COLUMNNAME_SERVER_MYCLOUDNAS_NAME);
                    }
                    contentValues.put(COLUMNNAME_SERVER_MYCLOUDNAS_NAME, server_mycloudnas_name);
                    String server_ddns = "";
                    if ((String) info.get(COLUMNNAME_SERVER_DDNS) != null) {
                        server_ddns = (String) info.get(COLUMNNAME_SERVER_DDNS);
                    }
                    contentValues.put(COLUMNNAME_SERVER_DDNS, server_ddns);
                    String server_external_ip = "";
                    if ((String) info.get(COLUMNNAME_SERVER_EXTERNAL_IP) != null) {
                        server_external_ip = (String) info.get(COLUMNNAME_SERVER_EXTERNAL_IP);
                    }
                    contentValues.put(COLUMNNAME_SERVER_EXTERNAL_IP, server_external_ip);
                    String server_port = "";
                    if ((String) info.get(COLUMNNAME_SERVER_PORT) != null) {
                        server_port = (String) info.get(COLUMNNAME_SERVER_PORT);
                    }
                    contentValues.put(COLUMNNAME_SERVER_PORT, server_port);
                    String ssl_login = "";
                    if ((String) info.get(COLUMNNAME_SSL_LOGIN) != null) {
                        ssl_login = (String) info.get(COLUMNNAME_SSL_LOGIN);
                    }
                    contentValues.put(COLUMNNAME_SSL_LOGIN, ssl_login);
                    String user_name = "";
                    if ((String) info.get(COLUMNNAME_USER_NAME) != null) {
                        user_name = (String) info.get(COLUMNNAME_USER_NAME);
                    }
                    contentValues.put(COLUMNNAME_USER_NAME, user_name);
                    String password = "";
                    if ((String) info.get(COLUMNNAME_PASSWORD) != null) {
                        password = (String) info.get(COLUMNNAME_PASSWORD);
                    }
                    contentValues.put(COLUMNNAME_PASSWORD, password);
                    String file_size = "";
                    if ((String) info.get(COLUMNNAME_FILE_TOTAL_SIZE) != null) {
                        file_size = (String) info.get(COLUMNNAME_FILE_TOTAL_SIZE);
                    }
                    contentValues.put(COLUMNNAME_FILE_TOTAL_SIZE, file_size);
                    String source_file_name = "";
                    if ((String) info.get(COLUMNNAME_SOURCE_FILE_NAME) != null) {
                        source_file_name = (String) info.get(COLUMNNAME_SOURCE_FILE_NAME);
                    }
                    contentValues.put(COLUMNNAME_SOURCE_FILE_NAME, source_file_name);
                    String destination_file_name = "";
                    if ((String) info.get(COLUMNNAME_DESTINATION_FILE_NAME) != null) {
                        destination_file_name = (String) info.get(COLUMNNAME_DESTINATION_FILE_NAME);
                    }
                    contentValues.put(COLUMNNAME_DESTINATION_FILE_NAME, destination_file_name);
                    String from_path = "";
                    if ((String) info.get(COLUMNNAME_FROM_PATH) != null) {
                        from_path = (String) info.get(COLUMNNAME_FROM_PATH);
                    }
                    contentValues.put(COLUMNNAME_FROM_PATH, from_path);
                    String to_path = "";
                    if ((String) info.get(COLUMNNAME_TO_PATH) != null) {
                        to_path = (String) info.get(COLUMNNAME_TO_PATH);
                    }
                    contentValues.put(COLUMNNAME_TO_PATH, to_path);
                    // task_status defaults to "0" rather than an empty string, matching the
                    // default beforeUpgradeVersion uses when the column is missing.
                    String task_status = "0";
                    if ((String) info.get(COLUMNNAME_TASK_STATUS) != null) {
                        task_status = (String) info.get(COLUMNNAME_TASK_STATUS);
                    }
                    contentValues.put(COLUMNNAME_TASK_STATUS, task_status);
                    String task_action = "";
                    if ((String) info.get(COLUMNNAME_TASK_ACTION) != null) {
                        task_action = (String) info.get(COLUMNNAME_TASK_ACTION);
                    }
                    contentValues.put(COLUMNNAME_TASK_ACTION, task_action);
                    String content_type = "";
                    if ((String) info.get(COLUMNNAME_CONTENT_TYPE) != null) {
                        content_type = (String) info.get(COLUMNNAME_CONTENT_TYPE);
                    }
                    contentValues.put(COLUMNNAME_CONTENT_TYPE, content_type);
                    String insert_time = "";
                    if ((String) info.get(COLUMNNAME_INSERT_TIME) != null) {
                        insert_time = (String) info.get(COLUMNNAME_INSERT_TIME);
                    }
                    contentValues.put(COLUMNNAME_INSERT_TIME, insert_time);
                    String modify_time = "";
                    if ((String) info.get(COLUMNNAME_MODIFY_TIME) != null) {
                        modify_time = (String) info.get(COLUMNNAME_MODIFY_TIME);
                    }
                    contentValues.put(COLUMNNAME_MODIFY_TIME, modify_time);
                    String complete_time = "";
                    if ((String) info.get(COLUMNNAME_COMPLETE_TIME) != null) {
                        complete_time = (String) info.get(COLUMNNAME_COMPLETE_TIME);
                    }
                    contentValues.put(COLUMNNAME_COMPLETE_TIME, complete_time);
                    // overwrite_policy also defaults to "0", so rows that came from a table
                    // without this column get "0" and not NULL.
                    String overwrite_policy = "0";
                    if ((String) info.get(COLUMNNAME_OVERWRITE_POLICY) != null) {
                        overwrite_policy = (String) info.get(COLUMNNAME_OVERWRITE_POLICY);
                    }
                    contentValues.put(COLUMNNAME_OVERWRITE_POLICY, overwrite_policy);
                    // network_policy is never taken from the old row; it is the single value
                    // computed before the loop.
                    contentValues.put(COLUMNNAME_NETWORK_POLICY, networkPolicy);
                    String is_thumbnail = "0";
                    if ((String) info.get(COLUMNNAME_IS_THUMBNAIL) != null) {
                        is_thumbnail = (String) info.get(COLUMNNAME_IS_THUMBNAIL);
                    }
                    contentValues.put(COLUMNNAME_IS_THUMBNAIL, is_thumbnail);
                    String to_path_display = "";
                    if ((String) info.get(COLUMNNAME_TO_PATH_DISPLAY) != null) {
                        to_path_display = (String) info.get(COLUMNNAME_TO_PATH_DISPLAY);
                    }
                    contentValues.put(COLUMNNAME_TO_PATH_DISPLAY, to_path_display);
                    // A failed insert returns -1 without throwing, so the remaining rows are still
                    // inserted.
                    db.insert(TABLENAME_UPLOADINFOTABLE, null, contentValues);
                }
            }
        }
    }
    /**
     * Schema and migration for the automatic upload task table. Unlike the other two tables, most
     * of its columns are NOT NULL, so afterUpgradeVersion must supply a value for each. It also
     * recomputes the network policy and the overwrite policy of every row from current settings
     * and from the server the row belongs to.
     */
    public class AutoUploadDatabase {
        public static final String TABLENAME_PHOTOAUTOUPLOADINFOTABLE = "photoautouploadtable";

        public static final String COLUMNNAME_ID = "_id";
        public static final String COLUMNNAME_SERVER_ID = "server_id";
        public static final String COLUMNNAME_SERVER_NAME = "server_name";
        public static final String COLUMNNAME_SERVER_USE_SSL = "server_use_ssl";
        public static final String COLUMNNAME_SERVER_HOST = "server_host";
        public static final String COLUMNNAME_SERVER_LOCAL_IP = "server_local_ip";
        public static final String COLUMNNAME_SERVER_MYCLOUDNAS_NAME = "server_mycloudnas_name";
        public static final String COLUMNNAME_SERVER_DDNS = "server_ddns";
        public static final String COLUMNNAME_SERVER_EXTERNAL_IP = "server_external_ip";
        public static final String COLUMNNAME_SERVER_PORT = "server_port";
        public static final String COLUMNNAME_USER_NAME = "user_name";
        public static final String COLUMNNAME_PASSWORD = "password";
        /**
         * Column named local_file_size, distinct from the file_size column of the other two
         * tables.
         */
        public static final String COLUMNNAME_LOCAL_FILE_TOTAL_SIZE = "local_file_size";
        public static final String COLUMNNAME_UPLOAD_FILE_NAME = "upload_file_name";
        public static final String COLUMNNAME_UPLOAD_FILE_PATH = "upload_file_path";
        public static final String COLUMNNAME_UPLOAD_DEST_FOLDER = "upload_dest_folder";
        public static final String COLUMNNAME_UPLOAD_TASK_STATUS = "upload_task_status";
        public static final String COLUMNNAME_UPLOAD_TASK_NETWORK_POLICY = "upload_task_network_policy";
        public static final String COLUMNNAME_UPLOAD_TASK_OVERWRITE_POLICY = "upload_task_overwrite_policy";
        public static final String COLUMNNAME_INSERT_TIME = "insert_time";
        public static final String COLUMNNAME_MODIFY_TIME = "modify_time";
        public static final String COLUMNNAME_IMAGE_TYPE = "image_type";
        public static final String COLUMNNAME_TASK_TYPE = "task_type";
        public static final String COLUMNNAME_OLD_NAME = "old_name";
        public static final String COLUMNNAME_IS_FOLDER = "is_folder";
        public static final String COLUMNNAME_TO_PATH_DISPLAY = "to_path_display";
        /**
         * upload_rule is the only INTEGER column besides _id; it is read with getInt and carried
         * through migration as an Integer, not a String.
         */
        public static final String COLUMNNAME_UPLOAD_RULE = "upload_rule";

        /**
         * server_id, to_path_display and upload_rule are the only nullable columns besides the
         * key. An insert that leaves any other column without a value fails its NOT NULL
         * constraint.
         */
        public static final String CREATE_TABLE_SQL =	"CREATE TABLE if not exists " + TABLENAME_PHOTOAUTOUPLOADINFOTABLE + " (" +
                COLUMNNAME_ID + " INTEGER primary key autoincrement, " +
                COLUMNNAME_SERVER_USE_SSL + " text not null, " +
                COLUMNNAME_SERVER_ID + " text, " +
                COLUMNNAME_SERVER_NAME + " text not null, " +
                COLUMNNAME_SERVER_HOST + " text not null, " +
                COLUMNNAME_SERVER_LOCAL_IP + " text not null, " +
                COLUMNNAME_SERVER_MYCLOUDNAS_NAME + " text not null, " +
                COLUMNNAME_SERVER_DDNS + " text not null, " +
                COLUMNNAME_SERVER_EXTERNAL_IP + " text not null, " +
                COLUMNNAME_SERVER_PORT + " text not null, " +
                COLUMNNAME_USER_NAME + " text not null, " +
                COLUMNNAME_PASSWORD + " text not null, " +
                COLUMNNAME_LOCAL_FILE_TOTAL_SIZE + " text not null, " +
                COLUMNNAME_UPLOAD_FILE_NAME + " text not null, " +
                COLUMNNAME_UPLOAD_FILE_PATH + " text not null, " +
                COLUMNNAME_UPLOAD_DEST_FOLDER + " text not null, " +
                COLUMNNAME_UPLOAD_TASK_STATUS + " text not null," +
                COLUMNNAME_UPLOAD_TASK_NETWORK_POLICY + " text not null," +
                COLUMNNAME_UPLOAD_TASK_OVERWRITE_POLICY + " text not null," +
                COLUMNNAME_INSERT_TIME + " DATETIME not null," +
                COLUMNNAME_MODIFY_TIME + " DATETIME not null," +
                COLUMNNAME_IMAGE_TYPE + " text not null," +
                COLUMNNAME_TASK_TYPE + " text not null," +
                COLUMNNAME_OLD_NAME + " text not null," +
                COLUMNNAME_IS_FOLDER + " text not null," +
                COLUMNNAME_TO_PATH_DISPLAY + " text," +
                COLUMNNAME_UPLOAD_RULE + " INTEGER" +
                ");";

        /**
         * Copies every old auto-upload row into maps and drops the table, with the same true/false
         * contract as the other tables. Every column is checked for presence. When missing,
         * upload_task_status, image_type and is_folder default to "0", task_type to "auto_upload"
         * and old_name to an empty string. Neither policy column is read, because
         * afterUpgradeVersion recomputes both.
         */
        public boolean beforeUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> databaseInfoList) {
            if (databaseInfoList == null) {
                return false;
            }
            Cursor c = null;
            try {
                c = db.query(TABLENAME_PHOTOAUTOUPLOADINFOTABLE, null, null,null, null, null,"insert_time DESC");
                if (c != null && c.moveToFirst()) {
                    do {
                        HashMap<String, Object> info = new HashMap<String, Object>();
                        if(c.getColumnIndex(COLUMNNAME_SERVER_ID)!=-1) {
                            info.put(COLUMNNAME_SERVER_ID, c.getString(c.getColumnIndex(COLUMNNAME_SERVER_ID)));
                        }
                        if(c.getColumnIndex(COLUMNNAME_SERVER_NAME)!=-1) {
                            info.put(COLUMNNAME_SERVER_NAME, c.getString(c.getColumnIndex(COLUMNNAME_SERVER_NAME)));
                        }
                        if(c.getColumnIndex(COLUMNNAME_SERVER_USE_SSL)!=-1) {
                            info.put(COLUMNNAME_SERVER_USE_SSL, c.getString(c.getColumnIndex(COLUMNNAME_SERVER_USE_SSL)));
                        }
                        if(c.getColumnIndex(COLUMNNAME_SERVER_HOST)!=-1) {
                            info.put(COLUMNNAME_SERVER_HOST, c.getString(c.getColumnIndex(COLUMNNAME_SERVER_HOST)));
                        }
                        if(c.getColumnIndex(COLUMNNAME_SERVER_LOCAL_IP)!=-1) {
                            info.put(COLUMNNAME_SERVER_LOCAL_IP, c.getString(c.getColumnIndex(COLUMNNAME_SERVER_LOCAL_IP)));
                        }
                        if(c.getColumnIndex(COLUMNNAME_SERVER_MYCLOUDNAS_NAME)!=-1) {
                            info.put(COLUMNNAME_SERVER_MYCLOUDNAS_NAME, c.getString(c.getColumnIndex(COLUMNNAME_SERVER_MYCLOUDNAS_NAME)));
                        }
                        if(c.getColumnIndex(COLUMNNAME_SERVER_DDNS)!=-1) {
                            info.put(COLUMNNAME_SERVER_DDNS, c.getString(c.getColumnIndex(COLUMNNAME_SERVER_DDNS)));
                        }
                        if(c.getColumnIndex(COLUMNNAME_SERVER_EXTERNAL_IP)!=-1) {
                            info.put(COLUMNNAME_SERVER_EXTERNAL_IP, c.getString(c.getColumnIndex(COLUMNNAME_SERVER_EXTERNAL_IP)));
                        }
                        if(c.getColumnIndex(COLUMNNAME_SERVER_PORT)!=-1) {
                            info.put(COLUMNNAME_SERVER_PORT, c.getString(c.getColumnIndex(COLUMNNAME_SERVER_PORT)));
                        }
                        if(c.getColumnIndex(COLUMNNAME_USER_NAME)!=-1) {
                            info.put(COLUMNNAME_USER_NAME, c.getString(c.getColumnIndex(COLUMNNAME_USER_NAME)));
                        }
                        if(c.getColumnIndex(COLUMNNAME_PASSWORD)!=-1) {
                            info.put(COLUMNNAME_PASSWORD, c.getString(c.getColumnIndex(COLUMNNAME_PASSWORD)));
                        }
                        if(c.getColumnIndex(COLUMNNAME_LOCAL_FILE_TOTAL_SIZE)!=-1) {
                            info.put(COLUMNNAME_LOCAL_FILE_TOTAL_SIZE, c.getString(c.getColumnIndex(COLUMNNAME_LOCAL_FILE_TOTAL_SIZE)));
                        }
                        if( c.getColumnIndex(COLUMNNAME_UPLOAD_FILE_NAME)!=-1) {
                            info.put(COLUMNNAME_UPLOAD_FILE_NAME, c.getString(c.getColumnIndex(COLUMNNAME_UPLOAD_FILE_NAME)));
                        }
                        if(c.getColumnIndex(COLUMNNAME_UPLOAD_FILE_PATH)!=-1) {
                            info.put(COLUMNNAME_UPLOAD_FILE_PATH, c.getString(c.getColumnIndex(COLUMNNAME_UPLOAD_FILE_PATH)));
                        }
                        if(c.getColumnIndex(COLUMNNAME_UPLOAD_DEST_FOLDER)!=-1) {
                            info.put(COLUMNNAME_UPLOAD_DEST_FOLDER, c.getString(c.getColumnIndex(COLUMNNAME_UPLOAD_DEST_FOLDER)));
                        }
                        if(c.getColumnIndex(COLUMNNAME_UPLOAD_TASK_STATUS)!=-1) {
                            info.put(COLUMNNAME_UPLOAD_TASK_STATUS, c.getString(c.getColumnIndex(COLUMNNAME_UPLOAD_TASK_STATUS)));
                        }else{
                            info.put(COLUMNNAME_UPLOAD_TASK_STATUS, "0");
                        }
                        // insert_time and modify_time are NOT NULL in the new table; when they are
                        // missing here, afterUpgradeVersion stores an empty string instead.
                        if(c.getColumnIndex(COLUMNNAME_INSERT_TIME)!=-1) {
                            info.put(COLUMNNAME_INSERT_TIME, c.getString(c.getColumnIndex(COLUMNNAME_INSERT_TIME)));
                        }
                        if(c.getColumnIndex(COLUMNNAME_MODIFY_TIME) !=-1) {
                            info.put(COLUMNNAME_MODIFY_TIME, c.getString(c.getColumnIndex(COLUMNNAME_MODIFY_TIME)));
                        }
                        if(c.getColumnIndex(COLUMNNAME_IMAGE_TYPE) !=-1) {
                            info.put(COLUMNNAME_IMAGE_TYPE, c.getString(c.getColumnIndex(COLUMNNAME_IMAGE_TYPE)));
                        }else{
                            info.put(COLUMNNAME_IMAGE_TYPE, "0");
                        }
                        if(c.getColumnIndex(COLUMNNAME_TASK_TYPE) !=-1) {
                            info.put(COLUMNNAME_TASK_TYPE, c.getString(c.getColumnIndex(COLUMNNAME_TASK_TYPE)));
                        }else{
                            // task_type later selects the overwrite policy: "monitor_folder" picks
                            // one conflict setting, and any other value, this default included,
                            // picks another.
                            info.put(COLUMNNAME_TASK_TYPE, "auto_upload");
                        }
                        if(c.getColumnIndex(COLUMNNAME_OLD_NAME)!=-1) {
                            info.put(COLUMNNAME_OLD_NAME, c.getString(c.getColumnIndex(COLUMNNAME_OLD_NAME)));
                        }else{
                            info.put(COLUMNNAME_OLD_NAME, "");
                        }
                        // is_folder is kept as text; a table without the column marks every row
                        // "0".
                        if(c.getColumnIndex(COLUMNNAME_IS_FOLDER)!=-1) {
                            info.put(COLUMNNAME_IS_FOLDER, c.getString(c.getColumnIndex(COLUMNNAME_IS_FOLDER)));
                        }else{
                            info.put(COLUMNNAME_IS_FOLDER, "0");
                        }
                        if(c.getColumnIndex(COLUMNNAME_TO_PATH_DISPLAY)!=-1) {
                            info.put(COLUMNNAME_TO_PATH_DISPLAY, c.getString(c.getColumnIndex(COLUMNNAME_TO_PATH_DISPLAY)));
                        }
                        // The value is boxed to an Integer, and afterUpgradeVersion relies on this
                        // when it casts it back; storing it with getString would make that cast
                        // throw ClassCastException.
                        if(c.getColumnIndex(COLUMNNAME_UPLOAD_RULE)!=-1) {
                            info.put(COLUMNNAME_UPLOAD_RULE, c.getInt(c.getColumnIndex(COLUMNNAME_UPLOAD_RULE)));
                        }
                        databaseInfoList.add(info);
                        c.moveToNext();
                    }while (!c.isAfterLast());
                }
				// Dropped only after every row has been copied, so a read failure keeps the old
				// table.
				db.execSQL("DROP TABLE IF EXISTS " + TABLENAME_PHOTOAUTOUPLOADINFOTABLE);
                if (c != null) {
                    c.close();
                }
                return true;
            } catch (Exception ex) {
                DebugLog.log(ex);
                if (c != null) {
                    c.close();
                }
                return false;
            }
        }

        /**
         * Rebuilds the auto-upload table and reinserts the saved rows. Before the loop it computes
         * one network policy from the auto-upload Wi-Fi-only setting and fetches a starting server
         * from QBW_ServerController. Inside the loop it may switch to the row's own server, fills
         * server id and name from that server when the row has none, and derives a per-row
         * overwrite policy from task_type and the server. For a null or empty list it only
         * recreates the table.
         */
        public void afterUpgradeVersion(SQLiteDatabase db, ArrayList<HashMap<String, Object>> databaseInfoList) {
            onCreate(db);
            if (databaseInfoList != null && databaseInfoList.size() > 0) {
                // This starting value is replaced on every row below, so each stored overwrite
                // policy comes from the conflict settings.
                String overWritePolicy = Integer.valueOf(QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE).toString();
                String networkPolicy = Integer.valueOf(0).toString();
                QBW_ServerController serverController = null;
                QCL_Server server = null;
                if(mContext!=null) {
                    // The preferences object is only tested for null; the network value itself
                    // comes from CommonResource and is stored as a decimal string.
                    SharedPreferences prefs = mContext.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);
                    if(prefs!=null) {
                        networkPolicy = Integer.valueOf(CommonResource.transferWifiPolicy(CommonResource.getAutoWifiOnlyValue(mContext))).toString();
                    }
                    // server starts as getQsyncServer's result; without a Context it stays null,
                    // and rows lacking a server id or name then get no fallback.
                    serverController = new QBW_ServerController(mContext);
                    if (serverController != null) {
                        server = serverController.getQsyncServer();
                    }
                }
                for (int d = 0; d < databaseInfoList.size(); d++) {
                    HashMap<String, Object>  info = databaseInfoList.get(d);
                    ContentValues contentValues = new ContentValues();
                    // server_id stays an empty string when the row has none. The held server's
                    // unique ID is stored instead, or nothing when no server is held, which leaves
                    // the nullable column NULL.
                    String server_id = "";
                    if ((String) info.get(COLUMNNAME_SERVER_ID) != null) {
                        server_id = (String) info.get(COLUMNNAME_SERVER_ID);
                        contentValues.put(COLUMNNAME_SERVER_ID, server_id);
                    }else{
                        if(server!=null){
                            contentValues.put(COLUMNNAME_SERVER_ID, server.getUniqueID());
                        }
                    }
                    // the looked-up server is kept for the following rows as well
                    if (server_id !=null && !server_id.isEmpty() && server !=null && !server_id.equals(server.getUniqueID())) {
                        // Runs only while a server is held and the row names a different one.
                        // serverController is non-null here, because server can only be non-null
                        // once the controller exists. If getServer returns null, later rows skip
                        // both this switch and the server fallbacks. For rows naming A, A, B with
                        // getQsyncServer returning A, only the third row triggers a lookup.
                        server = serverController.getServer(server_id);
                    }
                    // The switch above happens first, so a missing name is filled from the row's
                    // own server. server_name is NOT NULL, so the row is stored only when a name
                    // comes from the saved row or from the held server.
                    if ((String) info.get(COLUMNNAME_SERVER_NAME) != null) {
                        contentValues.put(COLUMNNAME_SERVER_NAME, (String) info.get(COLUMNNAME_SERVER_NAME));
                    }else{
                        if(server!=null){
                            contentValues.put(COLUMNNAME_SERVER_NAME, server.getName());
                        }
                    }
                    // The remaining server and user fields default to empty strings so they meet
                    // their NOT NULL constraints.
                    String server_use_ssl = "";
                    if ((String) info.get(COLUMNNAME_SERVER_USE_SSL) != null) {
                        server_use_ssl = (String) info.get(COLUMNNAME_SERVER_USE_SSL);
                    }
                    contentValues.put(COLUMNNAME_SERVER_USE_SSL, server_use_ssl);
                    String server_host = "";
                    if ((String) info.get(COLUMNNAME_SERVER_HOST) != null) {
                        server_host = (String) info.get(COLUMNNAME_SERVER_HOST);
                    }
                    contentValues.put(COLUMNNAME_SERVER_HOST, server_host);
                    String server_local_ip = "";
                    if ((String) info.get(COLUMNNAME_SERVER_LOCAL_IP) != null) {
                        server_local_ip = (String) info.get(COLUMNNAME_SERVER_LOCAL_IP);
                    }
                    contentValues.put(COLUMNNAME_SERVER_LOCAL_IP, server_local_ip);
                    String server_mycloudnas_name = "";
                    if ((String) info.get(COLUMNNAME_SERVER_MYCLOUDNAS_NAME) != null) {
                        server_mycloudnas_name = (String) info.get(COLUMNNAME_SERVER_MYCLOUDNAS_NAME);
                    }
                    contentValues.put(COLUMNNAME_SERVER_MYCLOUDNAS_NAME, server_mycloudnas_name);
                    String server_ddns = "";
                    if ((String) info.get(COLUMNNAME_SERVER_DDNS) != null) {
                        server_ddns = (String) info.get(COLUMNNAME_SERVER_DDNS);
                    }
                    contentValues.put(COLUMNNAME_SERVER_DDNS, server_ddns);
                    String server_external_ip = "";
                    if ((String) info.get(COLUMNNAME_SERVER_EXTERNAL_IP) != null) {
                        server_external_ip = (String) info.get(COLUMNNAME_SERVER_EXTERNAL_IP);
                    }
                    contentValues.put(COLUMNNAME_SERVER_EXTERNAL_IP, server_external_ip);
                    String server_port = "";
                    if ((String) info.get(COLUMNNAME_SERVER_PORT) != null) {
                        server_port = (String) info.get(COLUMNNAME_SERVER_PORT);
                    }
                    contentValues.put(COLUMNNAME_SERVER_PORT, server_port);
                    String user_name = "";
                    if ((String) info.get(COLUMNNAME_USER_NAME) != null) {
                        user_name = (String) info.get(COLUMNNAME_USER_NAME);
                    }
                    contentValues.put(COLUMNNAME_USER_NAME, user_name);
                    String password = "";
                    if ((String) info.get(COLUMNNAME_PASSWORD) != null) {
                        password = (String) info.get(COLUMNNAME_PASSWORD);
                    }
                    contentValues.put(COLUMNNAME_PASSWORD, password);
                    String local_file_size = "";
                    if ((String) info.get(COLUMNNAME_LOCAL_FILE_TOTAL_SIZE) != null) {
                        local_file_size = (String) info.get(COLUMNNAME_LOCAL_FILE_TOTAL_SIZE);
                    }
                    contentValues.put(COLUMNNAME_LOCAL_FILE_TOTAL_SIZE, local_file_size);
                    String upload_file_name = "";
                    if ((String) info.get(COLUMNNAME_UPLOAD_FILE_NAME) != null) {
                        upload_file_name = (String) info.get(COLUMNNAME_UPLOAD_FILE_NAME);
                    }
                    contentValues.put(COLUMNNAME_UPLOAD_FILE_NAME, upload_file_name);
                    String upload_file_path = "";
                    if ((String) info.get(COLUMNNAME_UPLOAD_FILE_PATH) != null) {
                        upload_file_path = (String) info.get(COLUMNNAME_UPLOAD_FILE_PATH);
                    }
                    contentValues.put(COLUMNNAME_UPLOAD_FILE_PATH, upload_file_path);
                    String upload_dest_folder = "";
                    if ((String) info.get(COLUMNNAME_UPLOAD_DEST_FOLDER) != null) {
                        upload_dest_folder = (String) info.get(COLUMNNAME_UPLOAD_DEST_FOLDER);
                    }
                    contentValues.put(COLUMNNAME_UPLOAD_DEST_FOLDER, upload_dest_folder);
                    String task_status = "0";
                    if ((String) info.get(COLUMNNAME_UPLOAD_TASK_STATUS) != null) {
                        task_status = (String) info.get(COLUMNNAME_UPLOAD_TASK_STATUS);
                    }
                    contentValues.put(COLUMNNAME_UPLOAD_TASK_STATUS, task_status);

                    // task_type is resolved before the overwrite policy because it decides which
                    // conflict setting applies.
                    String task_type = "auto_upload";
                    if ((String) info.get(COLUMNNAME_TASK_TYPE) != null) {
                        task_type = (String) info.get(COLUMNNAME_TASK_TYPE);
                    }
                    contentValues.put(COLUMNNAME_TASK_TYPE, task_type);
                    int policy;
                    // Three cases pick the conflict setting. "monitor_folder" tasks pass 2, with
                    // rename support taken from the server. Tasks on a server whose isQGenie is
                    // true pass 1 without rename support. Everything else, including rows with no
                    // server, passes 0 with rename support from the server.
                    if(task_type.equals("monitor_folder")){
                        policy = CommonResource.getUploadConflictSettingValue(mContext, 2, CommonResource.supportRename(server));
                    }else if(server!=null && server.isQGenie()) {
                        policy = CommonResource.getUploadConflictSettingValue(mContext, 1, false);
                    }else{
                        policy = CommonResource.getUploadConflictSettingValue(mContext, 0, CommonResource.supportRename(server));
                    }
                    // transferUploadPolicy turns the chosen setting into the stored value, which
                    // is kept as its decimal string.
                    overWritePolicy = Integer.valueOf(CommonResource.transferUploadPolicy(policy)).toString();
                    contentValues.put(COLUMNNAME_UPLOAD_TASK_OVERWRITE_POLICY, overWritePolicy);
                    // Every row gets the one network policy computed before the loop, whatever the
                    // old row held.
                    contentValues.put(COLUMNNAME_UPLOAD_TASK_NETWORK_POLICY, networkPolicy);
                    String insert_time = "";
                    if ((String) info.get(COLUMNNAME_INSERT_TIME) != null) {
                        insert_time = (String) info.get(COLUMNNAME_INSERT_TIME);
                    }
                    contentValues.put(COLUMNNAME_INSERT_TIME, insert_time);
                    String modify_time = "";
                    if ((String) info.get(COLUMNNAME_MODIFY_TIME) != null) {
                        modify_time = (String) info.get(COLUMNNAME_MODIFY_TIME);
                    }
                    contentValues.put(COLUMNNAME_MODIFY_TIME, modify_time);
                    // image_type defaults to the text "0" when the saved row has no value.
                    String image_type = "0";
                    if ((String) info.get(COLUMNNAME_IMAGE_TYPE) != null) {
                        image_type = (String) info.get(COLUMNNAME_IMAGE_TYPE);
                    }
                    contentValues.put(COLUMNNAME_IMAGE_TYPE, image_type);

                    String old_name = "";
                    if ((String) info.get(COLUMNNAME_OLD_NAME) != null) {
                        old_name = (String) info.get(COLUMNNAME_OLD_NAME);
                    }
                    contentValues.put(COLUMNNAME_OLD_NAME, old_name);

                    String is_folder = "0";
                    if ((String) info.get(COLUMNNAME_IS_FOLDER) != null) {
                        is_folder = (String) info.get(COLUMNNAME_IS_FOLDER);
                    }
                    contentValues.put(COLUMNNAME_IS_FOLDER, is_folder);

                    String to_path_display = "";
                    if ((String) info.get(COLUMNNAME_TO_PATH_DISPLAY) != null) {
                        to_path_display = (String) info.get(COLUMNNAME_TO_PATH_DISPLAY);
                    }
                    contentValues.put(COLUMNNAME_TO_PATH_DISPLAY, to_path_display);

                    // The cast holds because beforeUpgradeVersion stored this value with getInt; a
                    // missing key gives 0.
                    int upload_rule = 0;
                    if ((Integer) info.get(COLUMNNAME_UPLOAD_RULE) != null) {
                        upload_rule = (Integer) info.get(COLUMNNAME_UPLOAD_RULE);
                    }
                    contentValues.put(COLUMNNAME_UPLOAD_RULE, upload_rule);

                    // insert returns -1 on a constraint failure rather than throwing, so the loop
                    // continues with the next saved row.
                    db.insert(TABLENAME_PHOTOAUTOUPLOADINFOTABLE, null, contentValues);
                }
            }
        }
    }

    /**
     * Locks both on this instance, as a synchronized method, and on the static lock, so opens are
     * serialised within one helper and across helpers. Opening can run onCreate, onUpgrade and
     * onOpen while these locks are held.
     */
    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        synchronized (mDatabaseLock) {
            return super.getReadableDatabase();
        }
    }

    /**
     * Same double locking as getReadableDatabase; either call can trigger onCreate or onUpgrade
     * when the file is new or older than the requested version.
     */
    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        synchronized (mDatabaseLock) {
            return super.getWritableDatabase();
        }
    }

    /**
     * Opens the qfile_db file at DATABASE_VERSION and keeps the Context for the policy lookups
     * made during upgrades.
     */
    public QfileDatabaseManager(Context context) {
        super(context, DATABASENAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * Lets the caller choose the file name, cursor factory and version. onUpgrade runs whenever
     * the stored version is lower than the one given, and it migrates the same three tables.
     */
    public QfileDatabaseManager(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, databaseName, factory, version);
        mContext = context;
    }

    /**
     * Runs for a new database and also from each afterUpgradeVersion. In the second case, the
     * if-not-exists statements create only the table that was just dropped.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        DebugLog.log("onCreate() called");
        // The lock is static, so this logs the same object for every instance.
        DebugLog.log("mDatabaseLock: " + mDatabaseLock);
        // create download info table
        db.execSQL(DownloadDatabase.CREATE_TABLE_SQL);
        // create upload info table
        db.execSQL(UploadDatabase.CREATE_TABLE_SQL);
        // create auto upload info table
        db.execSQL(AutoUploadDatabase.CREATE_TABLE_SQL);
    }

    /**
     * Runs after every open, including one that just ran onCreate or onUpgrade. Re-running the
     * CREATE statements recreates any missing table, such as one that did not exist when onUpgrade
     * tried to read it, but it never adds columns to a table that already exists.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // create download info table
        db.execSQL(DownloadDatabase.CREATE_TABLE_SQL);
        // create upload info table
        db.execSQL(UploadDatabase.CREATE_TABLE_SQL);
        // create auto upload info table
        db.execSQL(AutoUploadDatabase.CREATE_TABLE_SQL);
    }

    /**
     * Rebuilds all three tables, whatever the old version is, one after another through each
     * table's before/after pair.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DebugLog.log("onUpgrade() called");
        // Only upgrades do anything; a downgrade goes to onDowngrade instead, which this class
        // does not override.
        if (oldVersion < newVersion) {
            DownloadDatabase downloadInfoTable = new DownloadDatabase();
            UploadDatabase uploadInfoTable = new UploadDatabase();
            AutoUploadDatabase autoUploadInfoTable = new AutoUploadDatabase();
            // One list serves all three tables and holds the saved rows of only the table
            // currently being migrated.
            ArrayList<HashMap<String, Object>> databaseInfoList = new ArrayList<>();
            // A false result means the old table could not be read or dropped. It is then neither
            // recreated nor refilled here, and onOpen later makes sure it exists.
            if (downloadInfoTable.beforeUpgradeVersion(db, databaseInfoList)) {
                // create new download table
                downloadInfoTable.afterUpgradeVersion(db, databaseInfoList);
            }
            // Needed because each beforeUpgradeVersion appends to the list; without clearing, the
            // saved download rows would also be inserted into the upload table.
            databaseInfoList.clear();
            if (uploadInfoTable.beforeUpgradeVersion(db, databaseInfoList)) {
                // create new upload table
                uploadInfoTable.afterUpgradeVersion(db, databaseInfoList);
            }
            // Cleared again so the auto-upload migration starts from an empty list.
            databaseInfoList.clear();
            // The auto-upload table is migrated last, after the download and upload tables have
            // been rebuilt.
            if (autoUploadInfoTable.beforeUpgradeVersion(db, databaseInfoList)) {
                // create new auto upload table
                autoUploadInfoTable.afterUpgradeVersion(db, databaseInfoList);
            }
        }
    }

}
