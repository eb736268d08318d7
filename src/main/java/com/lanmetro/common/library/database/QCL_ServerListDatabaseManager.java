/*
 * Maps every QCL_Server field to a column of the serverlist table in the shared database.
 * toContentValues writes the fields out, fromCursor reads a row back by column name, and insert,
 * update, delete, query and queryAll run their SQL under the lock shared by all managers. Rows are
 * keyed by unique_id, which the table declares UNIQUE, and ordered by the text timestamp in
 * time_used, which insert always refreshes and update refreshes only on request. Failures inside
 * the read and write methods are logged and returned as -1, 0, null or an empty list instead of
 * thrown.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The saved server list: one row per QCL_Server in the table TABLENAME_SERVERLIST of the shared
 * database, keyed by the server's unique id. Rows come back most recently used first (time_used,
 * set on insert and on an update that changes the order).
 */
public class QCL_ServerListDatabaseManager extends QCL_SQLiteDatabaseManager {
    public static final String TABLENAME_SERVERLIST = "serverlist";
    public static final String COLUMNNAME_ID = "_id";
    /**
     * Holds a string from now() and is the first sort key of queryAll. insert always sets it;
     * update sets it only when changeOrder is true.
     */
    public static final String COLUMNNAME_TIME_USED = "time_used";
    /**
     * The key for every lookup, update and delete in this class. The table declares it UNIQUE, and
     * insert's replace-on-conflict relies on that.
     */
    public static final String COLUMNNAME_UNIQUE_ID = "unique_id";
    /**
     * A column separate from unique_id, filled from QCL_Server.getID. No method here looks rows up
     * by it.
     */
    public static final String COLUMNNAME_SERVER_ID = "server_id";
    public static final String COLUMNNAME_NAME = "name";
    public static final String COLUMNNAME_HOST = "host";
    public static final String COLUMNNAME_PORT = "port";
    public static final String COLUMNNAME_USERNAME = "username";
    public static final String COLUMNNAME_PASSWORD = "password";
    public static final String COLUMNNAME_REMEMBER_PASSWORD = "remember_password";
    public static final String COLUMNNAME_SSL = "ssl";
    /**
     * Holds the string from getLocalIPstring; fromCursor turns it back into a list with
     * converStringToIPList.
     */
    public static final String COLUMNNAME_LOCAL_IP = "local_ip";
    public static final String COLUMNNAME_MYCLOUDNAS = "mycloudnas";
    /**
     * Written from getDdnsListString and read back through setDdnsListString as a single string.
     */
    public static final String COLUMNNAME_DDNS = "ddns";
    public static final String COLUMNNAME_EXTERNAL_IP = "external_ip";
    public static final String COLUMNNAME_LOGIN_REFRESH = "login_refresh";
    /**
     * Boolean fields such as this one are stored as INTEGER 1 or 0 and read back as non-zero or
     * zero.
     */
    public static final String COLUMNNAME_ENABLE_AUTO_UPLOAD = "enable_auto_upload";
    public static final String COLUMNNAME_PHOTO_AUTO_UPLOAD_PATH = "photo_auto_upload_path";
    public static final String COLUMNNAME_PHOTO_AUTO_UPLOAD_DISPLAY_PATH = "photo_auto_upload_display_path";
    public static final String COLUMNNAME_MONITOR_FOLDER_SERVER = "monitor_folder_server";
    public static final String COLUMNNAME_MONITOR_FOLDER_UPLOAD_PATH = "monitor_folder_upload_path";
    public static final String COLUMNNAME_MONITOR_FOLDER_UPLOAD_DISPLAY_PATH = "monitor_folder_upload_display_path";
    public static final String COLUMNNAME_OPENIN_UPLOAD_PATH = "openin_upload_path";
    public static final String COLUMNNAME_OPENIN_UPLOAD_DISPLAY_PATH = "openin_upload_display_path";
    public static final String COLUMNNAME_OPENIN_SERVER = "openin_server";
    public static final String COLUMNNAME_NAS_UID = "nas_uid";
    public static final String COLUMNNAME_FW_VERSION = "fw_version";
    public static final String COLUMNNAME_QSYNC_VERSION = "qsync_version";
    public static final String COLUMNNAME_FILESTATION_APP_VERSION = "filestation_app_version";
    public static final String COLUMNNAME_MAC0 = "mac0";
    public static final String COLUMNNAME_MODEL_NAME = "model_name";
    public static final String COLUMNNAME_INTERNAL_MODEL_NAME = "internal_model_name";
    public static final String COLUMNNAME_DISPLAY_MODEL_NAME = "display_model_name";
    /**
     * These four ports are INTEGER columns, read back with getInt. The system, web and webdav
     * ports below are text columns, read back with getString.
     */
    public static final String COLUMNNAME_INTERNAL_HTTP_PORT = "internal_http_port";
    public static final String COLUMNNAME_INTERNAL_HTTPS_PORT = "internal_https_port";
    public static final String COLUMNNAME_EXTERNAL_HTTP_PORT = "external_http_port";
    public static final String COLUMNNAME_EXTERNAL_HTTPS_PORT = "external_https_port";
    public static final String COLUMNNAME_SYSTEM_PORT = "system_port";
    public static final String COLUMNNAME_SYSTEM_SSL_PORT = "system_ssl_port";
    public static final String COLUMNNAME_WEB_PORT = "web_port";
    public static final String COLUMNNAME_WEB_SSL_PORT = "web_ssl_port";
    public static final String COLUMNNAME_WEBDAV_PORT = "webdav_port";
    public static final String COLUMNNAME_LAST_CONNECT_ADDR = "last_connect_addr";
    public static final String COLUMNNAME_LAST_CONNECT_PORT = "last_connect_port";
    /**
     * Stored as INTEGER and restored with getInt, so a NULL in an older row reads as 0.
     */
    public static final String COLUMNNAME_LAST_CONNECT_TYPE = "last_connect_type";
    public static final String COLUMNNAME_USE_AUTO_PORT = "use_auto_port";
    public static final String COLUMNNAME_USER_INPUT_INTERNAL_PORT = "user_input_internal_port";
    public static final String COLUMNNAME_USER_INPUT_EXTERNAL_PORT = "user_input_external_port";
    public static final String COLUMNNAME_HOST_USE_INPUT_PORT_MODE = "host_use_input_port_mode";
    public static final String COLUMNNAME_TRY_DEFAULT_PORT = "try_default_port";
    public static final String COLUMNNAME_GUEST_LOGIN = "guest_login";
    public static final String COLUMNNAME_TV_REMOTE_SERVER = "tv_remote_server";
    public static final String COLUMNNAME_SSL_CERTIFICATE_PASS = "ssl_certificate_pass";
    public static final String COLUMNNAME_HAS_SSL_LOGIN_PASS = "has_ssl_login_pass";
    public static final String COLUMNNAME_CUID = "cuid";
    public static final String COLUMNNAME_QID = "qid";
    public static final String COLUMNNAME_QTOKEN = "qtoken";
    public static final String COLUMNNAME_VLINK_ID = "vlink_id";
    public static final String COLUMNNAME_DEVICE_ID = "device_id";
    /**
     * Read back with getLong, so flag values beyond the int range survive a round trip.
     */
    public static final String COLUMNNAME_SUPPORT_FLAGS = "support_flags";
    /**
     * Unlike time_used, this comes from the server object and is written as given; no method here
     * sets it.
     */
    public static final String COLUMNNAME_MODIFIED_TIME = "modified_time";

    /**
     * Column order does not matter to readers, because fromCursor finds each column by name.
     * UNIQUE(unique_id) is what lets insert replace a saved server instead of duplicating it.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLENAME_SERVERLIST + " (" +
            COLUMNNAME_ID + " INTEGER primary key autoincrement, " +
            COLUMNNAME_TIME_USED + " text, " +
            COLUMNNAME_UNIQUE_ID + " text, " +
            COLUMNNAME_SERVER_ID + " text, " +
            COLUMNNAME_NAME + " text, " +
            COLUMNNAME_HOST + " text, " +
            COLUMNNAME_PORT + " text, " +
            COLUMNNAME_USERNAME + " text, " +
            COLUMNNAME_PASSWORD + " text, " +
            COLUMNNAME_REMEMBER_PASSWORD + " text, " +
            COLUMNNAME_SSL + " text, " +
            COLUMNNAME_LOCAL_IP + " text, " +
            COLUMNNAME_MYCLOUDNAS + " text, " +
            COLUMNNAME_DDNS + " text, " +
            COLUMNNAME_EXTERNAL_IP + " text, " +
            COLUMNNAME_LOGIN_REFRESH + " text, " +
            COLUMNNAME_ENABLE_AUTO_UPLOAD + " INTEGER, " +
            COLUMNNAME_PHOTO_AUTO_UPLOAD_PATH + " text, " +
            COLUMNNAME_PHOTO_AUTO_UPLOAD_DISPLAY_PATH + " text, " +
            COLUMNNAME_MONITOR_FOLDER_SERVER + " INTEGER, " +
            COLUMNNAME_MONITOR_FOLDER_UPLOAD_PATH + " text, " +
            COLUMNNAME_MONITOR_FOLDER_UPLOAD_DISPLAY_PATH + " text, " +
            COLUMNNAME_OPENIN_UPLOAD_PATH + " text, " +
            COLUMNNAME_OPENIN_UPLOAD_DISPLAY_PATH + " text, " +
            COLUMNNAME_OPENIN_SERVER + " INTEGER, " +
            COLUMNNAME_NAS_UID + " text, " +
            COLUMNNAME_FW_VERSION + " text, " +
            COLUMNNAME_QSYNC_VERSION + " text, " +
            COLUMNNAME_FILESTATION_APP_VERSION + " text, " +
            COLUMNNAME_MAC0 + " text, " +
            COLUMNNAME_MODEL_NAME + " text, " +
            COLUMNNAME_INTERNAL_MODEL_NAME + " text, " +
            COLUMNNAME_DISPLAY_MODEL_NAME + " text, " +
            COLUMNNAME_INTERNAL_HTTP_PORT + " INTEGER, " +
            COLUMNNAME_INTERNAL_HTTPS_PORT + " INTEGER, " +
            COLUMNNAME_EXTERNAL_HTTP_PORT + " INTEGER, " +
            COLUMNNAME_EXTERNAL_HTTPS_PORT + " INTEGER, " +
            COLUMNNAME_SYSTEM_PORT + " text, " +
            COLUMNNAME_SYSTEM_SSL_PORT + " text, " +
            COLUMNNAME_WEB_PORT + " text, " +
            COLUMNNAME_WEB_SSL_PORT + " text, " +
            COLUMNNAME_WEBDAV_PORT + " text, " +
            COLUMNNAME_LAST_CONNECT_ADDR + " text, " +
            COLUMNNAME_LAST_CONNECT_PORT + " text, " +
            COLUMNNAME_LAST_CONNECT_TYPE + " INTEGER, " +
            COLUMNNAME_USE_AUTO_PORT + " INTEGER, " +
            COLUMNNAME_USER_INPUT_INTERNAL_PORT + " text, " +
            COLUMNNAME_USER_INPUT_EXTERNAL_PORT + " text, " +
            COLUMNNAME_HOST_USE_INPUT_PORT_MODE + " INTEGER, " +
            COLUMNNAME_TRY_DEFAULT_PORT + " INTEGER, " +
            COLUMNNAME_GUEST_LOGIN + " INTEGER, " +
            COLUMNNAME_TV_REMOTE_SERVER + " INTEGER, " +
            COLUMNNAME_SSL_CERTIFICATE_PASS + " INTEGER, " +
            COLUMNNAME_HAS_SSL_LOGIN_PASS + " INTEGER, " +
            COLUMNNAME_CUID + " text, " +
            COLUMNNAME_QID + " text, " +
            COLUMNNAME_QTOKEN + " text, " +
            COLUMNNAME_VLINK_ID + " text, " +
            COLUMNNAME_DEVICE_ID + " text, " +
            COLUMNNAME_SUPPORT_FLAGS + " INTEGER, " +
            COLUMNNAME_MODIFIED_TIME + " text, " +
            "UNIQUE(" + COLUMNNAME_UNIQUE_ID + "));";

    /**
     * Uses the shared default file at the default version. The base class calls onCreate on every
     * open, so this table exists even when another manager created the file.
     */
    public QCL_ServerListDatabaseManager(Context context) {
        super(context, getDefaultDatabaseName(context), null, DEFAULT_DATABASE_VERSION);
    }

    /**
     * Allows another file name or version; the same onCreate builds the table there.
     */
    public QCL_ServerListDatabaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // mDatabaseLock is static in the base class, so table creation waits for writes from any
        // manager.
        synchronized (mDatabaseLock) {
            db.execSQL(CREATE_TABLE_SQL);
        }
    }

    /**
     * A new formatter is made on every call because SimpleDateFormat instances are not
     * thread-safe. The fixed-width, zero-padded fields with Locale.US digits make string order
     * match time order: for example "09:05:07.004" sorts before "10:00:00.000", whereas unpadded
     * "9" would sort after "10".
     */
    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }

    /** The server's fields as column values (without _id and time_used). */
    public static ContentValues toContentValues(QCL_Server server) {
        // insert and update both build their values here, so a column added to the table needs a
        // line here and a matching line in fromCursor to survive a save and load.
        ContentValues values = new ContentValues();
        values.put(COLUMNNAME_UNIQUE_ID, server.getUniqueID());
        values.put(COLUMNNAME_SERVER_ID, server.getID());
        values.put(COLUMNNAME_NAME, server.getName());
        values.put(COLUMNNAME_HOST, server.getHost());
        values.put(COLUMNNAME_PORT, server.getPort());
        values.put(COLUMNNAME_USERNAME, server.getUsername());
        values.put(COLUMNNAME_PASSWORD, server.getPassword());
        // Goes into a text column, and fromCursor reads it back as a string into
        // setRememberPassword.
        values.put(COLUMNNAME_REMEMBER_PASSWORD, server.getDoRememberPassword());
        values.put(COLUMNNAME_SSL, server.getSSL());
        values.put(COLUMNNAME_LOCAL_IP, server.getLocalIPstring());
        values.put(COLUMNNAME_MYCLOUDNAS, server.getMycloudnas());
        values.put(COLUMNNAME_DDNS, server.getDdnsListString());
        values.put(COLUMNNAME_EXTERNAL_IP, server.getExternalIP());
        values.put(COLUMNNAME_LOGIN_REFRESH, server.getLoginRefresh());
        // Booleans become 1 or 0 to fit the INTEGER columns; fromCursor turns any non-zero value
        // back into true.
        values.put(COLUMNNAME_ENABLE_AUTO_UPLOAD, server.isEnableAutoUpload() ? 1 : 0);
        values.put(COLUMNNAME_PHOTO_AUTO_UPLOAD_PATH, server.getPhotoAutoUploadPath());
        values.put(COLUMNNAME_PHOTO_AUTO_UPLOAD_DISPLAY_PATH, server.getPhotoAutoUploadDisplayPath());
        values.put(COLUMNNAME_MONITOR_FOLDER_SERVER, server.isMonitorFolderServer() ? 1 : 0);
        values.put(COLUMNNAME_MONITOR_FOLDER_UPLOAD_PATH, server.getMonitorFolderUploadPath());
        values.put(COLUMNNAME_MONITOR_FOLDER_UPLOAD_DISPLAY_PATH, server.getMonitorFolderUploadDisplayPath());
        values.put(COLUMNNAME_OPENIN_UPLOAD_PATH, server.getOpeninUploadPath());
        values.put(COLUMNNAME_OPENIN_UPLOAD_DISPLAY_PATH, server.getOpeninUploadDisplayPath());
        values.put(COLUMNNAME_OPENIN_SERVER, server.isOpeninServer() ? 1 : 0);
        values.put(COLUMNNAME_NAS_UID, server.getNASUid());
        values.put(COLUMNNAME_FW_VERSION, server.getFWversion());
        values.put(COLUMNNAME_QSYNC_VERSION, server.getQsyncVersion());
        values.put(COLUMNNAME_FILESTATION_APP_VERSION, server.getFileStationAppVersion());
        values.put(COLUMNNAME_MAC0, server.getMAC0());
        values.put(COLUMNNAME_MODEL_NAME, server.getModelName());
        values.put(COLUMNNAME_INTERNAL_MODEL_NAME, server.getInternalModelName());
        values.put(COLUMNNAME_DISPLAY_MODEL_NAME, server.getDisplayModelName());
        // The four int ports go into INTEGER columns; the later port getters go into text columns
        // as returned.
        values.put(COLUMNNAME_INTERNAL_HTTP_PORT, server.getInternalHttpPort());
        values.put(COLUMNNAME_INTERNAL_HTTPS_PORT, server.getInternalHttpsPort());
        values.put(COLUMNNAME_EXTERNAL_HTTP_PORT, server.getExternalHttpPort());
        values.put(COLUMNNAME_EXTERNAL_HTTPS_PORT, server.getExternalHttpsPort());
        values.put(COLUMNNAME_SYSTEM_PORT, server.getSystemPort());
        values.put(COLUMNNAME_SYSTEM_SSL_PORT, server.getSystemSSLPort());
        values.put(COLUMNNAME_WEB_PORT, server.getWebPort());
        values.put(COLUMNNAME_WEB_SSL_PORT, server.getWebSSLPort());
        values.put(COLUMNNAME_WEBDAV_PORT, server.getWebDavPort());
        values.put(COLUMNNAME_LAST_CONNECT_ADDR, server.getLastConnectAddr());
        values.put(COLUMNNAME_LAST_CONNECT_PORT, server.getLastConnectPort());
        values.put(COLUMNNAME_LAST_CONNECT_TYPE, server.getLastConnectType());
        values.put(COLUMNNAME_USE_AUTO_PORT, server.isUseAutoPort() ? 1 : 0);
        values.put(COLUMNNAME_USER_INPUT_INTERNAL_PORT, server.getUserInputInternalPort());
        values.put(COLUMNNAME_USER_INPUT_EXTERNAL_PORT, server.getUserInputExternalPort());
        values.put(COLUMNNAME_HOST_USE_INPUT_PORT_MODE, server.getHostUseInputPortMode());
        values.put(COLUMNNAME_TRY_DEFAULT_PORT, server.isTryDefaultPort() ? 1 : 0);
        values.put(COLUMNNAME_GUEST_LOGIN, server.isGuestLogin() ? 1 : 0);
        values.put(COLUMNNAME_TV_REMOTE_SERVER, server.isTVRemoteServer() ? 1 : 0);
        values.put(COLUMNNAME_SSL_CERTIFICATE_PASS, server.isSslCertificatePass() ? 1 : 0);
        values.put(COLUMNNAME_HAS_SSL_LOGIN_PASS, server.isHasSSLLoginPass() ? 1 : 0);
        values.put(COLUMNNAME_CUID, server.getCuid());
        values.put(COLUMNNAME_QID, server.getQid());
        values.put(COLUMNNAME_QTOKEN, server.getQtoken());
        values.put(COLUMNNAME_VLINK_ID, server.getVlinkId());
        values.put(COLUMNNAME_DEVICE_ID, server.getDeviceId());
        // Matches the INTEGER column; fromCursor reads it back with getLong.
        values.put(COLUMNNAME_SUPPORT_FLAGS, server.getSupportFlags());
        values.put(COLUMNNAME_MODIFIED_TIME, server.getModifiedTime());
        return values;
    }

    /** A server from the cursor's current row; columns the cursor lacks keep their defaults. */
    public static QCL_Server fromCursor(Cursor cursor) {
        // A fresh server starts with its own defaults, and only the columns present in the cursor
        // overwrite them.
        QCL_Server server = new QCL_Server();
        int i;
        // getColumnIndex returns -1 for a column the cursor lacks, so a cursor with a narrower
        // projection or a table that predates a column still loads, and that field keeps its
        // default.
        if ((i = cursor.getColumnIndex(COLUMNNAME_UNIQUE_ID)) != -1) server.setUniqueID(cursor.getString(i));
        if ((i = cursor.getColumnIndex(COLUMNNAME_SERVER_ID)) != -1) server.setID(cursor.getString(i));
        if ((i = cursor.getColumnIndex(COLUMNNAME_NAME)) != -1) server.setName(cursor.getString(i));
        if ((i = cursor.getColumnIndex(COLUMNNAME_HOST)) != -1) server.setHost(cursor.getString(i));
        if ((i = cursor.getColumnIndex(COLUMNNAME_PORT)) != -1) server.setPort(cursor.getString(i));
        if ((i = cursor.getColumnIndex(COLUMNNAME_USERNAME)) != -1) server.setUsername(cursor.getString(i));
        if ((i = cursor.getColumnIndex(COLUMNNAME_PASSWORD)) != -1) server.setPassword(cursor.getString(i));
        if ((i = cursor.getColumnIndex(COLUMNNAME_REMEMBER_PASSWORD)) != -1) server.setRememberPassword(cursor.getString(i));
        if ((i = cursor.getColumnIndex(COLUMNNAME_SSL)) != -1) server.setSSL(cursor.getString(i));
        // Reverses the string made by getLocalIPstring in toContentValues.
        if ((i = cursor.getColumnIndex(COLUMNNAME_LOCAL_IP)) != -1) server.setLocalIP(server.converStringToIPList(cursor.getString(i)));
        if ((i = cursor.getColumnIndex(COLUMNNAME_MYCLOUDNAS)) != -1) server.setMycloudnas(cursor.getString(i));
        if ((i = cursor.getColumnIndex(COLUMNNAME_DDNS)) != -1) server.setDdnsListString(cursor.getString(i));
        if ((i = cursor.getColumnIndex(COLUMNNAME_EXTERNAL_IP)) != -1) server.setExternalIP(cursor.getString(i));
        if ((i = cursor.getColumnIndex(COLUMNNAME_LOGIN_REFRESH)) != -1) server.setLoginRefresh(cursor.getString(i));
        // getInt returns 0 for a NULL column, so a boolean that was never written reads as false.
        if ((i = cursor.getColumnIndex(COLUMNNAME_ENABLE_AUTO_UPLOAD)) != -1) server.setEnableAutoUpload(cursor.getInt(i) != 0);
        if ((i = cursor.getColumnIndex(COLUMNNAME_PHOTO_AUTO_UPLOAD_PATH)) != -1) server.setPhotoAutoUploadPath(cursor.getString(i));
        if ((i = cursor.getColumnIndex(COLUMNNAME_PHOTO_AUTO_UPLOAD_DISPLAY_PATH)) != -1) server.setPhotoAutoUploadDisplayPath(cursor.getString(i));
        if ((i = cursor.getColumnIndex(COLUMNNAME_MONITOR_FOLDER_SERVER)) != -1) server.setMonitorFolderServer(cursor.getInt(i) != 0);
        if ((i = cursor.getColumnIndex(COLUMNNAME_MONITOR_FOLDER_UPLOAD_PATH)) != -1) server.setMonitorFolderUploadPath(cursor.getString(i));
        if ((i = cursor.getColumnIndex(COLUMNNAME_MONITOR_FOLDER_UPLOAD_DISPLAY_PATH)) != -1) server.setMonitorFolderUploadDisplayPath(cursor.getString(i));
        if ((i = cursor.getColumnIndex(COLUMNNAME_OPENIN_UPLOAD_PATH)) != -1) server.setOpeninUploadPath(cursor.getString(i));
        if ((i = cursor.getColumnIndex(COLUMNNAME_OPENIN_UPLOAD_DISPLAY_PATH)) != -1) server.setOpeninUploadDisplayPath(cursor.getString(i));
        if ((i = cursor.getColumnIndex(COLUMNNAME_OPENIN_SERVER)) != -1) server.setOpeninServer(cursor.getInt(i) != 0);
        if ((i = cursor.getColumnIndex(COLUMNNAME_NAS_UID)) != -1) server.setNASUid(cursor.getString(i));
        if ((i = cursor.getColumnIndex(COLUMNNAME_FW_VERSION)) != -1) server.setFWversion(cursor.getString(i));
        if ((i = cursor.getColumnIndex(COLUMNNAME_QSYNC_VERSION)) != -1) server.setQsyncVersion(cursor.getString(i));
        if ((i = cursor.getColumnIndex(COLUMNNAME_FILESTATION_APP_VERSION)) != -1) server.setFileStationAppVersion(cursor.getString(i));
        if ((i = cursor.getColumnIndex(COLUMNNAME_MAC0)) != -1) server.setMAC0(cursor.getString(i));
        if ((i = cursor.getColumnIndex(COLUMNNAME_MODEL_NAME)) != -1) server.setModelName(cursor.getString(i));
        if ((i = cursor.getColumnIndex(COLUMNNAME_INTERNAL_MODEL_NAME)) != -1) server.setInternalModelName(cursor.getString(i));
        if ((i = cursor.getColumnIndex(COLUMNNAME_DISPLAY_MODEL_NAME)) != -1) server.setDisplayModelName(cursor.getString(i));
        // A NULL port reads as 0, not as the server's default.
        if ((i = cursor.getColumnIndex(COLUMNNAME_INTERNAL_HTTP_PORT)) != -1) server.setInternalHttpPort(cursor.getInt(i));
        if ((i = cursor.getColumnIndex(COLUMNNAME_INTERNAL_HTTPS_PORT)) != -1) server.setInternalHttpsPort(cursor.getInt(i));
        if ((i = cursor.getColumnIndex(COLUMNNAME_EXTERNAL_HTTP_PORT)) != -1) server.setExternalHttpPort(cursor.getInt(i));
        if ((i = cursor.getColumnIndex(COLUMNNAME_EXTERNAL_HTTPS_PORT)) != -1) server.setExternalHttpsPort(cursor.getInt(i));
        if ((i = cursor.getColumnIndex(COLUMNNAME_SYSTEM_PORT)) != -1) server.setSystemPort(cursor.getString(i));
        if ((i = cursor.getColumnIndex(COLUMNNAME_SYSTEM_SSL_PORT)) != -1) server.setSystemSSLPort(cursor.getString(i));
        if ((i = cursor.getColumnIndex(COLUMNNAME_WEB_PORT)) != -1) server.setWebPort(cursor.getString(i));
        if ((i = cursor.getColumnIndex(COLUMNNAME_WEB_SSL_PORT)) != -1) server.setWebSSLPort(cursor.getString(i));
        if ((i = cursor.getColumnIndex(COLUMNNAME_WEBDAV_PORT)) != -1) server.setWebDavPort(cursor.getString(i));
        if ((i = cursor.getColumnIndex(COLUMNNAME_LAST_CONNECT_ADDR)) != -1) server.setLastConnectAddr(cursor.getString(i));
        if ((i = cursor.getColumnIndex(COLUMNNAME_LAST_CONNECT_PORT)) != -1) server.setLastConnectPort(cursor.getString(i));
        if ((i = cursor.getColumnIndex(COLUMNNAME_LAST_CONNECT_TYPE)) != -1) server.setLastConnectType(cursor.getInt(i));
        if ((i = cursor.getColumnIndex(COLUMNNAME_USE_AUTO_PORT)) != -1) server.setUseAutoPort(cursor.getInt(i) != 0);
        if ((i = cursor.getColumnIndex(COLUMNNAME_USER_INPUT_INTERNAL_PORT)) != -1) server.setUserInputInternalPort(cursor.getString(i));
        if ((i = cursor.getColumnIndex(COLUMNNAME_USER_INPUT_EXTERNAL_PORT)) != -1) server.setUserInputExternalPort(cursor.getString(i));
        if ((i = cursor.getColumnIndex(COLUMNNAME_HOST_USE_INPUT_PORT_MODE)) != -1) server.setHostUseInputPortMode(cursor.getInt(i));
        if ((i = cursor.getColumnIndex(COLUMNNAME_TRY_DEFAULT_PORT)) != -1) server.setTryDefaultPort(cursor.getInt(i) != 0);
        // The setter name differs from the getter isGuestLogin used in toContentValues, but both
        // refer to the guest_login column.
        if ((i = cursor.getColumnIndex(COLUMNNAME_GUEST_LOGIN)) != -1) server.setIsGuestLogin(cursor.getInt(i) != 0);
        if ((i = cursor.getColumnIndex(COLUMNNAME_TV_REMOTE_SERVER)) != -1) server.setTVRemoteServer(cursor.getInt(i) != 0);
        if ((i = cursor.getColumnIndex(COLUMNNAME_SSL_CERTIFICATE_PASS)) != -1) server.setSslCertificatePass(cursor.getInt(i) != 0);
        if ((i = cursor.getColumnIndex(COLUMNNAME_HAS_SSL_LOGIN_PASS)) != -1) server.setHasSSLLoginPass(cursor.getInt(i) != 0);
        if ((i = cursor.getColumnIndex(COLUMNNAME_CUID)) != -1) server.setCuid(cursor.getString(i));
        if ((i = cursor.getColumnIndex(COLUMNNAME_QID)) != -1) server.setQid(cursor.getString(i));
        if ((i = cursor.getColumnIndex(COLUMNNAME_QTOKEN)) != -1) server.setQtoken(cursor.getString(i));
        if ((i = cursor.getColumnIndex(COLUMNNAME_VLINK_ID)) != -1) server.setVlinkId(cursor.getString(i));
        if ((i = cursor.getColumnIndex(COLUMNNAME_DEVICE_ID)) != -1) server.setDeviceId(cursor.getString(i));
        // getLong matches the width of the support flags written by toContentValues.
        if ((i = cursor.getColumnIndex(COLUMNNAME_SUPPORT_FLAGS)) != -1) server.setSupportFlags(cursor.getLong(i));
        if ((i = cursor.getColumnIndex(COLUMNNAME_MODIFIED_TIME)) != -1) server.setModifiedTime(cursor.getString(i));
        return server;
    }

    /** Adds the server, or replaces the row with its unique id. Returns the row id, -1 on failure. */
    public long insert(QCL_Server server) {
        // A null server returns -1, the same value a failed insert returns.
        if (server == null) {
            return -1;
        }
        long rowId = -1;
        synchronized (mDatabaseLock) {
            try {
                ContentValues values = toContentValues(server);
                // Stamping time_used here puts a new or re-saved server at the top of queryAll.
                values.put(COLUMNNAME_TIME_USED, now());
                // On a unique_id clash, SQLite deletes the old row and inserts this one, so the
                // server gets a new _id and a fresh time_used. Example: A saved at time t1 and B
                // at a later t2 list as B, A; inserting A again gives A a time after t2, and the
                // list becomes A, B. SQLite treats NULLs as distinct under UNIQUE, so a server
                // without a unique id adds a new row on every insert.
                rowId = getWritableDatabase().insertWithOnConflict(TABLENAME_SERVERLIST, null, values,
                        SQLiteDatabase.CONFLICT_REPLACE);
            } catch (Exception e) {
                // An exception is logged and rowId stays -1.
                DebugLog.log(e);
            }
        }
        return rowId;
    }

    /**
     * Saves the server's fields into the row with its unique id. With changeOrder the row also
     * becomes the most recently used. Returns the number of rows changed.
     */
    public int update(QCL_Server server, boolean changeOrder) {
        // A null server changes nothing and reports 0 rows.
        if (server == null) {
            return 0;
        }
        int count = 0;
        synchronized (mDatabaseLock) {
            try {
                ContentValues values = toContentValues(server);
                // Without changeOrder the values carry no time_used, so the column keeps its old
                // value and the server keeps its place in queryAll.
                if (changeOrder) {
                    values.put(COLUMNNAME_TIME_USED, now());
                }
                // Only an existing row is changed. A server that was never inserted yields 0 and
                // is not added. A null unique id fails when the argument is bound; that exception
                // is logged and 0 is returned.
                count = getWritableDatabase().update(TABLENAME_SERVERLIST, values, COLUMNNAME_UNIQUE_ID + "=?",
                        new String[]{server.getUniqueID()});
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        return count;
    }

    /**
     * Returns the number of rows removed, 0 when none match or when an exception was logged.
     */
    public int delete(String uniqueId) {
        int count = 0;
        synchronized (mDatabaseLock) {
            try {
                count = getWritableDatabase().delete(TABLENAME_SERVERLIST, COLUMNNAME_UNIQUE_ID + "=?", new String[]{uniqueId});
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        return count;
    }

    /** All saved servers, most recently used first. */
    public ArrayList<QCL_Server> queryAll() {
        // The list is created up front, so callers get an empty list rather than null when the
        // table is empty or the read fails.
        ArrayList<QCL_Server> list = new ArrayList<QCL_Server>();
        // The lock is held for the whole read, so a write from any manager cannot interleave with
        // building the list.
        synchronized (mDatabaseLock) {
            Cursor cursor = null;
            try {
                // Rows with equal time_used are ordered by _id descending, so the row written
                // later comes first.
                cursor = getReadableDatabase().query(TABLENAME_SERVERLIST, null, null, null, null, null,
                        COLUMNNAME_TIME_USED + " DESC, " + COLUMNNAME_ID + " DESC");
                while (cursor != null && cursor.moveToNext()) {
                    list.add(fromCursor(cursor));
                }
            } catch (Exception e) {
                DebugLog.log(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return list;
    }

    /** The saved server with this unique id, or null. */
    public QCL_Server query(String uniqueId) {
        QCL_Server server = null;
        synchronized (mDatabaseLock) {
            Cursor cursor = null;
            try {
                // A null uniqueId fails when the argument is bound; that exception is logged and
                // null is returned.
                cursor = getReadableDatabase().query(TABLENAME_SERVERLIST, null, COLUMNNAME_UNIQUE_ID + "=?",
                        new String[]{uniqueId}, null, null, null);
                // Only the first row is read; UNIQUE(unique_id) allows at most one row for a
                // non-null id.
                if (cursor != null && cursor.moveToFirst()) {
                    server = fromCursor(cursor);
                }
            } catch (Exception e) {
                DebugLog.log(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return server;
    }

    public int getCount() {
        synchronized (mDatabaseLock) {
            Cursor cursor = null;
            try {
                // COUNT(*) always returns exactly one row, so moveToFirst succeeds whenever the
                // query runs.
                cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLENAME_SERVERLIST, null);
                return cursor.moveToFirst() ? cursor.getInt(0) : 0;
            } catch (Exception e) {
                DebugLog.log(e);
                // A failed count returns 0, the same value as an empty table.
                return 0;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }
}
