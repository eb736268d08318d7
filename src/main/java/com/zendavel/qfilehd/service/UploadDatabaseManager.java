/*
 * Keeps upload jobs as rows of the SQLite table "uploadinfotable" in the database opened by the
 * parent helper. A row is found either by its "_id" or by four columns: server id, source path,
 * target folder and source file name. Most methods open the database, run one statement, close it,
 * and print any exception instead of passing it on. queryAll turns each row, newest first, into a
 * QfileUploadTask that holds a QCL_Server, a FileItem and network and overwrite policies. The
 * count methods count rows whose task_status is neither 2 nor 6.
 */
package com.zendavel.qfilehd.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.database.QfileDatabaseManager;
import com.zendavel.qfilehd.controller.ServerExtraInfoController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class UploadDatabaseManager extends QfileDatabaseManager {
    public UploadDatabaseManager(Context context, String name,
                             SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Opens the database "qfile_db" at version 14 with no cursor factory, so every instance built
     * this way points at the same file.
     */
    public UploadDatabaseManager(Context context){
        super(context, "qfile_db", null, 14);
    }

    /**
     * Removes only rows matching all four of server, source path, target folder and file name.
     */
    public void delete(String serverId, String fromPath, String toPath, String filename){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // Android refuses to bind a null selection argument and throws, and the catch below
            // only prints that, so a null in any of the four values deletes nothing.
            db.delete("uploadinfotable", "server_id=? and from_path=? and to_path=? and source_file_name=?", new String[]{serverId, fromPath, toPath, filename});
            db.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * There is no try/catch here, so unlike its siblings this method lets a database or binding
     * failure reach the caller.
     */
    public void deleteByServerId(String serverId){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("uploadinfotable", "server_id=?", new String[]{serverId});
        db.close();
    }

    // destroy all upload jobs
    public void deleteAll(){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // A null where clause with null arguments removes every row of the table.
            db.delete("uploadinfotable", null, null);
            db.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void insert(ContentValues contentValue){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.insert("uploadinfotable", null, contentValue);
            db.close();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * SQLiteDatabase.insert returns the new row id, or -1 when the insert fails without throwing;
     * if an exception is thrown instead, such as when opening the database, the result stays 0.
     */
    public long insertAndAcquireId(ContentValues contentValue){
        long rowID = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            rowID = db.insert("uploadinfotable", null, contentValue);
            db.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return rowID;
    }

    public void update(ContentValues contentValue,String id,boolean isComplete){
        if(isComplete)
            contentValue.put("complete_time", getDateTimeNow());
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.update("uploadinfotable", contentValue, "_id=?", new String[]{id});
            db.close();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Updates the rows with this server, source path, target folder and file name.
     */
    public void update(ContentValues contentValue,String server_id, String from_path, String to_path, String source_file_name, boolean isComplete){
        // As in the id-based update, marking a job complete writes the current local time into the
        // passed ContentValues before the row update.
        if(isComplete)
            contentValue.put("complete_time", getDateTimeNow());
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.update("uploadinfotable", contentValue, "server_id=? and from_path=? and to_path=? and source_file_name=?", new String[]{server_id, from_path, to_path, source_file_name});
            db.close();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public ArrayList<QfileUploadTask> queryAll(Context context){
        ArrayList<QfileUploadTask> list = new ArrayList<QfileUploadTask>();
        // Without a context neither the server extra info nor the Wi-Fi setting can be read, so no
        // rows are loaded.
        if(context == null){
            return list;  //empty list.
        }

        try{
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.query("uploadinfotable", null, null, null, null, null, "insert_time DESC");
            ServerExtraInfoController extraInfoController = ServerExtraInfoController.getInstance(context);
            if(cursor == null){
                return list;
            }
            // An empty cursor skips the loop; otherwise the loop reads the current row, advances,
            // and stops once the cursor is past the last row.
            cursor.moveToFirst();
            if(cursor.getCount() > 0) {
                while (true) {
                    String id = cursor.getString(cursor.getColumnIndex("server_id"));
                    int uploadPolicy = 0;
                    // Share-link, empty or null server ids keep policy 0, which
                    // transferUploadPolicy then maps; other ids take the upload policy stored in
                    // that server's extra info.
                    if (extraInfoController != null && id != null && !id.isEmpty() && !CommonResource.isFromSharelink(id)) {
                        uploadPolicy = extraInfoController.getServerExtraInfo(id).getUploadPolicy();
                    }
                    int overwritePolicy = CommonResource.transferUploadPolicy(uploadPolicy);
                    QCL_Server server = new QCL_Server();
                    server.setID(cursor.getString(cursor.getColumnIndex("server_id")) );
                    // The unique id is set to the same server_id value as the id.
                    server.setUniqueID(id);
                    server.setName(cursor.getString(cursor.getColumnIndex("server_name")) );
                    server.setHost(cursor.getString(cursor.getColumnIndex("server_host")) );
                    server.setLocalIP(server.converStringToIPList(cursor.getString(cursor.getColumnIndex("server_local_ip")) ));
                    server.setMycloudnas(cursor.getString(cursor.getColumnIndex("server_mycloudnas_name")) );
                    server.setDdnsListString(cursor.getString(cursor.getColumnIndex("server_ddns")) );
                    server.setExternalIP(cursor.getString(cursor.getColumnIndex("server_external_ip")) );
                    server.setPort(cursor.getString(cursor.getColumnIndex("server_port")) );
                    server.setSSL(cursor.getString(cursor.getColumnIndex("ssl_login")) );
                    server.setUsername(cursor.getString(cursor.getColumnIndex("user_name")) );
                    server.setPassword(cursor.getString(cursor.getColumnIndex("password")) );
                    String name = cursor.getString(cursor.getColumnIndex("source_file_name"));
                    String extension = "";
                    // The extension is the lower-cased text after the last dot, only when that dot
                    // is neither first nor last: "photo.JPG" gives "jpg", while ".profile" and
                    // "notes." give "".
                    int dotPosition = name.lastIndexOf('.');
                    if (0 < dotPosition && dotPosition < (name.length() - 1)) {
                        extension = name.substring(dotPosition + 1)
                                .toLowerCase();
                    }
                    String path = cursor.getString(cursor.getColumnIndex("from_path"));
                    String to_path = cursor.getString(cursor.getColumnIndex("to_path"));
                    String insertTime = cursor.getString(cursor.getColumnIndex("insert_time"));
                    String modifyTime = cursor.getString(cursor.getColumnIndex("modify_time"));
                    String completeTime = cursor.getString(cursor.getColumnIndex("complete_time"));
                    String fileSize = cursor.getString(cursor.getColumnIndex("file_size"));

                    // The global Wi-Fi setting is only a fallback; a non-null network_policy
                    // stored in the row replaces it.
                    int wifiOnly = CommonResource.getWifiSettingPolicy(context);
                    String data = cursor.getString(cursor.getColumnIndex("network_policy"));
                    if (data != null) {
                        // A non-numeric stored value throws NumberFormatException here, which ends
                        // the loop; tasks already added are still returned.
                        wifiOnly = Integer.valueOf(data);
                    }
                    data = cursor.getString(cursor.getColumnIndex("overwrite_policy"));
                    if (data != null) {
                        // A stored overwrite_policy takes precedence over the one derived from the
                        // server's upload policy.
                        overwritePolicy = Integer.valueOf(data);
                    }
                    String ex1 = cursor.getString(cursor.getColumnIndex("is_thumbnail"));
                    boolean isThumb = false;
                    // Only the exact string "1" marks a thumbnail upload; any other value,
                    // including null, leaves it false.
                    if (ex1 != null && !ex1.isEmpty()) {
                        if (ex1.equals("1")) {
                            isThumb = true;
                        }
                    }

                    String to_path_display = cursor.getString(cursor.getColumnIndex("to_path_display"));
                    int _id = cursor.getInt(cursor.getColumnIndex("_id"));

                    FileItem item = new FileItem(name, extension, "", path, "",
                            modifyTime, false, "", "", "", "", "",
                            fileSize, null);
                    String status = cursor.getString(cursor.getColumnIndex("task_status"));
                    // A missing status is read as 0; a non-numeric one throws and, as above, cuts
                    // the list short.
                    if (status == null || status.isEmpty())
                        status = "0";
                    item.mTransferStatus = Integer.parseInt(status);
                    // a stored status of 1 is reset to 0
                    if (item.mTransferStatus == 1) {
                        item.mTransferStatus = 0;
                    }
                    item.setInsertTime(insertTime);
                    item.setCompleteTime(completeTime);
                    item.setTargetPath(to_path);
                    item.setIsThumbnail(isThumb);
                    item.setDisplayTargetPath(to_path_display);
                    item.setItemId(_id);

                    QfileUploadTask task = new QfileUploadTask();
                    task.setNetworkPolicy(wifiOnly);
                    task.setOverwritePolicy(overwritePolicy);
                    task.setServer(server);
                    task.setFileItem(item);
                    task.setDisplayFolderPath(to_path_display);
                    list.add(task);

                    cursor.moveToNext();

                    if (cursor.isAfterLast()) {
                        break;
                    }
                }
            }
            // Only the cursor is closed here; the database opened by getReadableDatabase is left
            // open.
            cursor.close();
        }catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The list may be partial when an exception occurred after some rows were read, and empty
        // when it occurred before any.
        return list;
    }

    public int queryIncompletedTaskCountByServer(String server_id) {
        int count = 0;
        try {
            SQLiteDatabase db = getReadableDatabase();
            // Rows whose task_status is NULL are not counted, because in SQL a comparison with
            // NULL is never true; the sort order does not affect the count.
            Cursor cursor = db.query("uploadinfotable", null,
                    "server_id=? and task_status<>? and task_status<>?",
                    new String[]{server_id, Integer.valueOf(2).toString(), Integer.valueOf(6).toString()},
                    null, null, "insert_time DESC");

            if (cursor != null) {
                cursor.moveToFirst();
                // getCount reads the row count directly, so moving to the first row is not needed
                // to get it.
                count = cursor.getCount();
                cursor.close();
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Same rule as queryIncompletedTaskCountByServer, applied to every server at once.
     */
    public int queryIncompletedTaskCount() {
        int count = 0;
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.query("uploadinfotable", null,
                    "task_status<>? and task_status<>?",
                    new String[]{Integer.valueOf(2).toString(), Integer.valueOf(6).toString()},
                    null, null, "insert_time DESC");

            if (cursor != null) {
                cursor.moveToFirst();
                count = cursor.getCount();
                cursor.close();
            }
            db.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * A null server id or file name acts as a wildcard, so both null counts the whole table; the
     * source path and target folder are matched only when both are given. Returns -1 if the
     * query throws.
     */
    public int getCount(String server_id,String from_path,String to_path,String source_file_name){
        int count = -1;
        // The database is opened outside the try, so a failure to open it reaches the caller
        // instead of returning -1.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;
        try{
            if (null == server_id && null == source_file_name)
            {
                cursor = db.query("uploadinfotable", null, null, null, null, null, "insert_time DESC");
            }
            else if (null != server_id && null == source_file_name)
            {
                cursor = db.query("uploadinfotable", null,
                        "server_id=?",
                        new String[]{server_id},
                        null, null, "insert_time ASC");
            }
            else if (null == server_id && null != source_file_name)
            {
                cursor = db.query("uploadinfotable", null,
                        "source_file_name=?",
                        new String[]{source_file_name},
                        null, null, "insert_time ASC");
            }
            else
            {
                // When both server id and file name are given, a null from_path or to_path cannot
                // be bound and throws, so the method returns -1.
                cursor = db.query("uploadinfotable", null,
                        "server_id=? and from_path=? and to_path=? and source_file_name=?",
                        new String[]{server_id,from_path,to_path,source_file_name},
                        null, null, "insert_time DESC");
            }
            if(cursor != null){
                // The different sort orders of the branches have no effect on this count.
                count = cursor.getCount();
                cursor.close();
            }
            db.close();
        }catch (Exception e){
            Exception noCheckException = e;
            DebugLog.log("Exception: " + noCheckException.toString());
        }
        return count;
    }

    /**
     * Returns an open cursor that the caller must close; the database is not closed here, since
     * closing it would invalidate the cursor.
     */
    public Cursor query(String server_id,String source_file_name){
        SQLiteDatabase db = this.getReadableDatabase();
        if (null == server_id && null == source_file_name)
        {
            return db.query("uploadinfotable", null, null, null, null, null, "insert_time DESC");
        }
        else if (null != server_id && null == source_file_name)
        {
            return db.query("uploadinfotable", null,
                    "server_id=?",
                    new String[]{server_id},
                    null, null, "insert_time ASC");
        }
        else if (null == server_id && null != source_file_name)
        {
            return db.query("uploadinfotable", null,
                    "source_file_name=?",
                    new String[]{source_file_name},
                    null, null, "insert_time ASC");
        }
        else
        {
            // Unlike getCount, this branch matches on server id and file name only, so several
            // source paths or target folders can appear in the result.
            return db.query("uploadinfotable", null,
                    "server_id=? and source_file_name=?",
                    new String[]{server_id,source_file_name},
                    null, null, "insert_time DESC");
        }
    }

    /**
     * Builds a new formatter on each call and formats in the device's default time zone; the
     * fixed-width "yyyy-MM-dd HH:mm:ss" strings sort by text in the same order as by time.
     */
    private String getDateTimeNow(){
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now = new Date();
        String strDate = sdfDate.format(now);
        return strDate;
    }
}
