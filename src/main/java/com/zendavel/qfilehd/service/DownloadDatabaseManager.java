/*
 * Stores and reads download task records in the SQLite table downloadinfotable of the qfile_db
 * database. Inserts stamp insert_time, and successful updates stamp complete_time, both from
 * getDateTimeNow. Deletes and updates match rows either by _id or by server_id, from_path and
 * source_file_name together. queryAll turns each row into a QfileDownloadTask that holds a
 * QCL_Server and a FileItem. It takes network and overwrite policies from the row when present,
 * and otherwise from the Wi-Fi setting and the server's extra info. The count methods report rows
 * whose task_status is neither 2 nor 6.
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

/**
 * Each public method opens its own database handle, runs one statement and closes the handle, so
 * no call order between methods is needed. Errors are caught and printed inside each method, and
 * callers only see default return values.
 */
public class DownloadDatabaseManager extends QfileDatabaseManager{

    public DownloadDatabaseManager(Context context) {
        // Every instance names the same database file and schema version 14, so rows written
        // through one instance are visible to any other.
        super(context, "qfile_db", null, 14);
    }

    /**
     * Removes at most the one row whose primary key matches id. An id that matches nothing deletes
     * nothing and raises no error.
     */
    public void delete(String id) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String idSelection = "_id=?";
            String[] idSelectionArgs = new String[]{id};
            db.delete("downloadinfotable", idSelection, idSelectionArgs);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All three values must match. Every duplicate row for the same server, folder and file name
     * is removed together.
     */
    public void delete(String serverUniqueId, String downloadPath, String fileName) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String selection = "server_id=? and from_path=? and source_file_name=?";
            String[] selectionArgs = new String[]{serverUniqueId, downloadPath, fileName};
            db.delete("downloadinfotable", selection, selectionArgs);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Removes every task recorded for this server, whatever its task_status.
     */
    public void deleteByServerId(String serverUniqueId)
    {
        try
        {
            SQLiteDatabase db = this.getWritableDatabase();
            String idSelection = "server_id=?";
            String[] idSelectionArgs = new String[]{serverUniqueId};
            db.delete("downloadinfotable", idSelection, idSelectionArgs);
            db.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    public void deleteAll() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // A null where clause makes SQLite delete every row in the table.
            db.delete("downloadinfotable", null, null);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void insert(ContentValues values) {
        try {
            // The caller's ContentValues object is changed here, and any insert_time it already
            // held is replaced.
            values.put("insert_time", getDateTimeNow());
            SQLiteDatabase db = this.getWritableDatabase();
            // The new row id is dropped; use insertAndAcquireId when the id is needed.
            db.insert("downloadinfotable", null, values);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public long insertAndAcquireId(ContentValues values) {
        // Stays -1 if an exception is caught before the insert. SQLiteDatabase.insert itself also
        // returns -1 when the row cannot be written.
        long mDownloadId = -1;
        try {
            values.put("insert_time", getDateTimeNow());
            SQLiteDatabase db = this.getWritableDatabase();
            mDownloadId = db.insert("downloadinfotable", null, values);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mDownloadId;
    }

    /**
     * Writes values to the row with this _id. When is_success is false, complete_time is not
     * touched, so any value already in the row or in values is kept.
     */
    public void update(ContentValues values, String id, boolean is_success) {
        if (is_success) {
            values.put("complete_time", getDateTimeNow());
        }

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String idSelection = "_id=?";
            String[] idSelectionArgs = new String[]{id};
            db.update("downloadinfotable", values, idSelection, idSelectionArgs);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The displayPath argument is bound to server_id, so callers must pass the server id here.
     * Every row for that server with this source folder and file name is updated.
     */
    public void update(ContentValues values,String displayPath,String fromPath,String source_file,boolean is_success) {
        // complete_time is stamped only for a successful finish, the same as in the _id-based
        // update.
        if (is_success) {
            values.put("complete_time", getDateTimeNow());
        }

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String idSelection = "server_id=? and from_path=? and source_file_name=?";
            String[] idSelectionArgs = new String[]{displayPath, fromPath, source_file};

            db.update("downloadinfotable", values, idSelection, idSelectionArgs);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when no cursor is produced or an exception is caught.
     */
    public int queryIncompletedTaskCountByServer(String serverId) {
        int count = 0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.query(
                    "downloadinfotable",
                    null,
                    "server_id=? and task_status<>? and task_status<>?",
                    new String[]{serverId, (new Integer(2)).toString(), (new Integer(6)).toString()},
                    null, null, "insert_time DESC");
            if (c != null) {
                c.moveToFirst();
                // getCount counts every matching row whatever the cursor position, and the sort
                // order has no effect on the result.
                count = c.getCount();
                c.close();
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * Same rule as the per-server count, applied to all servers.
     */
    public int queryIncompletedTaskCount() {
        int count = 0;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.query(
                    "downloadinfotable",
                    null,
                    "task_status<>? and task_status<>?",
                    new String[]{(new Integer(2)).toString(), (new Integer(6)).toString()},
                    null, null, "insert_time DESC");
            if (c != null) {
                c.moveToFirst();
                count = c.getCount();
                c.close();
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }


    /**
     * Returns rows newest insert_time first. A null context gives an empty list. If an exception
     * stops the loop, the tasks built before it are still returned.
     */
    public ArrayList<QfileDownloadTask> queryAll(Context mContext) {
        ArrayList<QfileDownloadTask> taskList = new ArrayList<>();
        if (mContext != null) {
            SQLiteDatabase db = null;
            Cursor c = null;
            try {
                db = this.getReadableDatabase();
                c = db.query("downloadinfotable", null, null, null, null, null, "insert_time DESC");
                ServerExtraInfoController mServerExtraController = ServerExtraInfoController.getInstance(mContext);
                if (c != null) {
                    c.moveToFirst();
                    //default policy
                    int defaultNetworkPolicy = CommonResource.getWifiSettingPolicy(mContext);
                    // server download policy, kept from the last server that had one
                    int serverDownloadPolicy = 0;
                    // Rows are walked with moveToNext until isAfterLast, and the count check skips
                    // the loop when the table is empty.
                    if (c.getCount() > 0) {
                        while ((!c.isAfterLast())) {
                            String serverUniqueId = c.getString(c.getColumnIndex("server_id"));
                            if (mServerExtraController != null && serverUniqueId != null)
                            {
                                // Empty ids and share-link ids skip the extra-info lookup, so
                                // serverDownloadPolicy is not refreshed for those rows.
                                if(!serverUniqueId.isEmpty() && !CommonResource.isFromSharelink(serverUniqueId))
                                {
                                    serverDownloadPolicy = mServerExtraController.getServerExtraInfo(serverUniqueId).getDownloadPolicy();
                                }
                            }

                            // Recomputed on every row, so an overwrite_policy read from one row
                            // never carries over to the next.
                            int defaultOverWritePolicy = CommonResource.transferUploadPolicy(serverDownloadPolicy);
                            QCL_Server server = new QCL_Server();
                            // The server's ID and unique ID are both filled from the same
                            // server_id column.
                            server.setID(c.getString(c.getColumnIndex("server_id")));
                            server.setUniqueID(serverUniqueId);
                            server.setName(c.getString(c.getColumnIndex("server_name")));
                            server.setHost(c.getString(c.getColumnIndex("server_host")));

                            // The stored local-IP string is converted with the server object's own
                            // parser before it is set.
                            server.setLocalIP(server.converStringToIPList(c.getString(c.getColumnIndex("server_local_ip"))));
                            server.setMycloudnas(c.getString(c.getColumnIndex("server_mycloudnas_name")));
                            server.setDdnsListString(c.getString(c.getColumnIndex("server_ddns")));
                            server.setExternalIP(c.getString(c.getColumnIndex("server_external_ip")));
                            server.setPort(c.getString(c.getColumnIndex("server_port")));
                            server.setSSL(c.getString(c.getColumnIndex("ssl_login")));
                            server.setUsername(c.getString(c.getColumnIndex("user_name")));
                            server.setPassword(c.getString(c.getColumnIndex("password")));

                            int index = c.getColumnIndex("_id");
                            int taskId = -1;
                            // The task id stays -1 when the _id column is absent from the cursor.
                            if (index != -1) {
                                taskId = c.getInt(c.getColumnIndex("_id"));
                            }

                            String stringDownloadFileName = c.getString(c.getColumnIndex("source_file_name"));
                            String fileExt = "";
                            int lastDotPosition = stringDownloadFileName.lastIndexOf('.');
                            // The extension is the text after the last dot, lowercased, and is
                            // kept only when that dot is neither the first nor the last character.
                            // "Photo.JPG" gives "jpg" and "a.tar.gz" gives "gz", while ".bashrc"
                            // and "notes." give an empty extension.
                            if (lastDotPosition > 0 && lastDotPosition < (stringDownloadFileName.length() - 1)) {
                                fileExt = stringDownloadFileName.substring(lastDotPosition + 1).toLowerCase();
                            }
                            String stringDownloadFilePath = c.getString(c.getColumnIndex("from_path"));
                            String stringDownloadDestPath = c.getString(c.getColumnIndex("to_path"));

                            String stringDownloadFileType = c.getString(c.getColumnIndex("content_type"));
                            String stringDownloadInsertTime = c.getString(c.getColumnIndex("insert_time"));
                            String stringDownloadModifyTime = c.getString(c.getColumnIndex("modify_time"));
                            String stringDownloadCompleteTime = c.getString(c.getColumnIndex("complete_time"));
                            String stringDownloadFileSize = c.getString(c.getColumnIndex("file_size"));
                            String stringDownloadNetworkPolicy = c.getString(c.getColumnIndex("network_policy"));
                            // A row without network_policy uses the Wi-Fi setting read before
                            // the loop.
                            int rowNetworkPolicy = defaultNetworkPolicy;
                            if (stringDownloadNetworkPolicy != null) {
                                // A stored "1" becomes 1. A non-numeric string throws
                                // NumberFormatException, which ends the loop so that only the
                                // earlier rows are returned.
                                rowNetworkPolicy = Integer.valueOf(stringDownloadNetworkPolicy);
                            }
                            String stringDownloadOverwritePolicy = c.getString(c.getColumnIndex("overwrite_policy"));
                            if (stringDownloadOverwritePolicy != null) {
                                // The row's own value replaces the one derived from the server
                                // policy, for this row only.
                                defaultOverWritePolicy = Integer.valueOf(stringDownloadOverwritePolicy);
                            }
                            String stringDisplayFilePath=c.getString(c.getColumnIndex("from_path_display"));
                            FileItem mFileItem = new FileItem(stringDownloadFileName, fileExt, "", stringDownloadFilePath,
                                    "", stringDownloadModifyTime, false, "", "", "", "", "", stringDownloadFileSize, null);
                            // The item id carries the row's _id, the key used by delete(String)
                            // and the _id-based update.
                            mFileItem.setItemId(taskId);
                            String taskStatus=c.getString(c.getColumnIndex("task_status"));
                            // A missing or empty task_status is read as 0 before parsing.
                            if(taskStatus==null||taskStatus.isEmpty()){
                                taskStatus="0";
                            }
                            mFileItem.mTransferStatus=Integer.parseInt(taskStatus);
                            // A stored status of 4 is loaded as 0. The row in the table keeps 4
                            // until it is updated.
                            if(mFileItem.mTransferStatus==4){
                                mFileItem.mTransferStatus=0;
                            }
                            mFileItem.setDownloadDestPath(stringDownloadDestPath);
                            mFileItem.setType(stringDownloadFileType);
                            mFileItem.setInsertTime(stringDownloadInsertTime);
                            mFileItem.setCompleteTime(stringDownloadCompleteTime);
                            mFileItem.setDownloadDisplayDestPath(stringDisplayFilePath);
                            QfileDownloadTask task = new QfileDownloadTask();
                            task.setNetworkPolicy(rowNetworkPolicy);
                            task.setOverwritePolicy(defaultOverWritePolicy);
                            task.setServer(server);
                            task.setFileItem(mFileItem);

                            taskList.add(task);


                            c.moveToNext();
                        }
                    }

                    c.close();
                }
                db.close();
            } catch (NumberFormatException nex) {
                nex.printStackTrace();
            }
            catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closes whatever the try block left open, such as after an exception partway
                // through the loop. On the normal path both are already closed and these checks do
                // nothing.
                if (c != null && !c.isClosed()) {
                    c.close();
                }
                if (db != null && db.isOpen()) {
                    db.close();
                }
            }
        }
        return taskList;

    }

    /**
     * A null server id or file name drops that filter, and both null counts every row; the source
     * folder is matched only when both are given. Returns -1 if no cursor was produced and 0 on an
     * exception, so 0 does not prove the table has no match.
     */
    public int getCount(String serverId, String fromPath, String fileName) {
        int count = -1;
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = null;
            // pick the query by which of server id and file name are given
            if ((serverId == null) && (fileName == null)) {
                c = db.query(
                        "downloadinfotable",
                        null,
                        null,
                        null,
                        null, null, "insert_time DESC");
            }
            else if ((serverId != null) && (fileName == null)) {
                c = db.query(
                        "downloadinfotable",
                        null,
                        "server_id=?",
                        new String[]{serverId},
                        null, null, "insert_time ASC");
            }
            else if ((serverId == null) && (fileName != null)) {
                c = db.query(
                        "downloadinfotable",
                        null,
                        "source_file_name=?",
                        new String[]{fileName},
                        null, null, "insert_time ASC");
            }
            else {
                // Only when both the server id and the file name are given is the source folder
                // added to the filter.
                c = db.query(
                        "downloadinfotable",
                        null,
                        "server_id=? and from_path=? and source_file_name=?",
                        new String[]{serverId, fromPath, fileName},
                        null, null, "insert_time DESC");
            }

            if (c != null) {
                count = c.getCount();
                c.close();
            }
            db.close();
            return count;
        } catch (Exception e) {
            DebugLog.log("Exception: " + e.toString());
            return 0;
        }
    }

    private String getDateTimeNow() {
        // A new formatter is built on every call because SimpleDateFormat is not thread-safe. The
        // zero-padded 24-hour pattern in local time makes string order match time order, which the
        // insert_time sorting relies on.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        return sdf.format(date);
    }


}
