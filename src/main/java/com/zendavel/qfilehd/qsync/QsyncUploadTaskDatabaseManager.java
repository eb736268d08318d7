/*
 * Keeps upload tasks as rows of the SQLite table photoautouploadtable and turns rows back into
 * QsyncUploadTask objects, each carrying a QCL_Server rebuilt from the same row. Both insert
 * methods stamp insert_time, and most readers order by it, so ascending queries hand out tasks
 * oldest first. Row selection mostly filters on integer values of upload_task_status. The stored
 * Context is passed to updateUploadName on each rebuilt task, and a shared formatter lets the
 * comparator sort the week view newest first.
 */
package com.zendavel.qfilehd.qsync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.component.AutoUploadTaskListItem;
import com.zendavel.qfilehd.common.database.QfileDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.text.DateFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Every method works on the single table photoautouploadtable through the database handle obtained
 * from the superclass. Most methods close that handle before returning.
 */
public class QsyncUploadTaskDatabaseManager extends QfileDatabaseManager
{
    /**
     * Used only inside ModifyTimeComparator to turn millisecond strings into sortable text. Its
     * slash pattern differs from the dash pattern that getDateTimeNow writes into insert_time, so
     * the two are never compared with each other.
     */
    private Format simpleDateFormat = new SimpleDateFormat(
            "yyyy/MM/dd HH:mm:ss");
    /**
     * Held so that each rebuilt task can be given a Context through updateUploadName.
     */
    private Context mContext = null;

    /**
     * Opens nothing by itself; the superclass is expected to open the database lazily when
     * getWritableDatabase or getReadableDatabase is first called.
     */
    public QsyncUploadTaskDatabaseManager(Context context)
    {
        // Passes the file name "qfile_db", no cursor factory and version 14 to the superclass, so
        // every instance of this class shares that one database file.
        super(context, "qfile_db", null, 14);
        mContext = context;
    }

    /**
     * Returns true only when SQLite reports a new row id; any thrown exception is printed and
     * turned into false instead of reaching the caller.
     */
    public boolean insert(ContentValues contentValues)
    {
        boolean isSuccess = false;

        try
        {
            // Writes into the caller's own ContentValues, so the caller sees insert_time
            // afterwards. Every field of this pattern is zero-padded and ordered from year down to
            // second, so plain text ordering of insert_time matches time order, which the
            // "insert_time ASC" queries rely on.
            contentValues.put("insert_time", getDateTimeNow());
            SQLiteDatabase db = this.getWritableDatabase();
            // SQLiteDatabase.insert reports failure as -1 instead of throwing, which is why the id
            // is checked rather than relying on the catch block.
            long id = db.insert("photoautouploadtable", null, contentValues);
            if (id != -1)
            {
                isSuccess = true;
            }
            db.close();
        } catch (Exception e)
        {
            // Reached for failures such as the database not opening; isSuccess stays false.
            e.printStackTrace();
        }

        return isSuccess;
    }

    /**
     * Same insert as insert, but it returns the new row id to the caller, or -1 when SQLite
     * rejects the row or an exception is caught.
     */
    public long insertAndAcquireId(ContentValues contentValues)
    {
        long id = -1;

        try
        {
            contentValues.put("insert_time", getDateTimeNow());
            SQLiteDatabase db = this.getWritableDatabase();
            // The returned id is the rowid SQLite assigned; callers can later match it against the
            // _id value that readers put into setItemId.
            id = db.insert("photoautouploadtable", null, contentValues);
            db.close();
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return id;
    }

    /**
     * Updates every row whose key columns equal the values already in contentValues. Unlike
     * insert, nothing here is caught, so a database or cast failure propagates to the caller.
     */
    public boolean update(ContentValues contentValues, boolean isModifyTime, boolean isThisFolder)
    {
        boolean isSuccess = false;

        // Refreshing insert_time moves the row to the back of every "insert_time ASC" queue, such
        // as getWaitingTask and getFirstWaitingTask, so a retried task is picked after the tasks
        // already waiting.
        if (isModifyTime)
        {
            contentValues.put("insert_time", getDateTimeNow());
        }

        SQLiteDatabase db = this.getWritableDatabase();
        int id = 0;
        // Without the folder flag the key is five columns: server, file name, file path, image
        // type and task type, so the same file queued for two destination folders gets both rows
        // updated.
        if (isThisFolder == false)
        {
            // The WHERE arguments are read back from contentValues itself, so the caller must put
            // each key column as a String; a value stored as another type fails the String cast
            // with ClassCastException, and a missing key binds null. The SET part writes the same
            // key values back, so the key columns never change here.
            id = db.update("photoautouploadtable", contentValues,
                    "server_id=? and "
                    + "upload_file_name=? and "
                    + "upload_file_path=? and "
                    + "image_type=? and "
                    + "task_type=?",
                    new String[]{
                            (String) contentValues.get("server_id"),
                            (String) contentValues.get("upload_file_name"),
                            (String) contentValues.get("upload_file_path"),
                            (String) contentValues.get("image_type"),
                            (String) contentValues.get("task_type")}
                    );
        } else
        {
            // Adds upload_dest_folder to the key, narrowing the match to one destination folder.
            id = db.update("photoautouploadtable", contentValues,
                    "server_id=? and "
                    + "upload_file_name=? and "
                    + "upload_file_path=? and "
                    + "upload_dest_folder=? and "
                    + "image_type=? and "
                    + "task_type=?",
                    new String[]{
                            (String) contentValues.get("server_id"),
                            (String) contentValues.get("upload_file_name"),
                            (String) contentValues.get("upload_file_path"),
                            (String) contentValues.get("upload_dest_folder"),
                            (String) contentValues.get("image_type"),
                            (String) contentValues.get("task_type")}
            );
        }

        // Despite its name, id holds the number of rows changed, so true means at least one row
        // matched; several rows may have been updated.
        if (id > 0)
        {
            isSuccess = true;
        }
        db.close();

        return isSuccess;
    }

    /**
     * Removes the rows of one task and returns true when at least one row was deleted; a null task
     * or a task without a server returns false before the database is opened.
     */
    public boolean delete(QsyncUploadTask task)
    {
        boolean isSuccess = false;
        if (task == null || task.getServer() == null)
        {
            return false;
        }
        QCL_Server server = task.getServer();

        SQLiteDatabase db = this.getWritableDatabase();
        // Matches on server unique ID, local file name, local file path and remote folder path
        // only. Image type and task type are not in the key, so rows that differ only in those
        // columns are all removed together.
        int id = db.delete("photoautouploadtable",
                "server_id=? and "
                + "upload_file_name=? and "
                + "upload_file_path=? and "
                + "upload_dest_folder=?",
                new String[]{server.getUniqueID(), task.getLocalFileName(), task.getLocalFilePath(), task.getRemoteFolderPath()}
        );

        if (id > 0)
        {
            isSuccess = true;
        }
        db.close();

        return isSuccess;
    }

    /**
     * Drops the table itself, schema included, instead of deleting its rows; IF EXISTS makes a
     * repeat call do nothing.
     */
    public void deleteAll()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS photoautouploadtable");
        db.close();
    }

    /**
     * Removes every row whose upload_task_status is 1, whatever server or task type it belongs to.
     */
    public void deleteAllCompletedTask()
    {
        SQLiteDatabase db = this.getWritableDatabase();
        int rowsDeleted = db.delete("photoautouploadtable",
                "upload_task_status=?",
                new String[] {Integer.valueOf(1).toString()});
        // Logs how many rows the delete removed; zero is logged as well.
        DebugLog.log("rowsDeleted: "+rowsDeleted);
        db.close();
    }

    /**
     * Removes all rows of one server and one task type; a null or empty serverID returns at once
     * without opening the database.
     */
    public void deleteAllTaskByServerID(String serverID, String taskType)
    {
        if (serverID == null || serverID.equals(""))
        {
            return;
        }
        SQLiteDatabase db = this.getWritableDatabase();
        // Both values are bound as arguments, so serverID and taskType must match the stored
        // strings exactly.
        int rowsDeleted = db.delete("photoautouploadtable",
                "server_id=? and " +
                "task_type=?",
                new String[] {serverID, taskType});
        DebugLog.log("deleteAllTaskByServerID: "+rowsDeleted);
        db.close();
    }

    /**
     * Returns up to numberOfTasks rows with status 0, oldest insert_time first; an empty list is
     * returned when none match.
     */
    public ArrayList<QsyncUploadTask> getWaitingTask(int numberOfTasks)
    {
        ArrayList<QsyncUploadTask> tempTaskList = new ArrayList<QsyncUploadTask>();

        SQLiteDatabase db = this.getReadableDatabase();

        // The count is passed as the LIMIT clause. For example, with eight waiting rows and
        // numberOfTasks 5, the five oldest come back; with 0, SQLite returns no rows at all.
        Cursor cursor = db.query("photoautouploadtable", null,
                "upload_task_status=?",
                new String[] {Integer.valueOf(0).toString()},
                null, null,
                "insert_time ASC",
                Integer.valueOf(numberOfTasks).toString());

        if (cursor != null)
        {
            // moveToFirst returns false on an empty result, which skips the loop and leaves the
            // list empty.
            if (cursor.moveToFirst())
            {
                if (cursor.getCount() > 0)
                {
                    do
                    {
                        QsyncUploadTask tempTask = new QsyncUploadTask();

                        // A new server object is built for every row from columns copied into the
                        // task row, so two tasks of the same server never share one QCL_Server
                        // instance.
                        QCL_Server server = new QCL_Server();
                        // The server_id column fills both ID and unique ID, which lets delete
                        // match rows through getUniqueID on a task read back here.
                        server.setID(      cursor.getString(cursor.getColumnIndex("server_id")));
                        server.setUniqueID(cursor.getString(cursor.getColumnIndex("server_id")));
                        server.setName(    cursor.getString(cursor.getColumnIndex("server_name")));
                        server.setSSL(     cursor.getString(cursor.getColumnIndex("server_use_ssl")));
                        server.setHost(    cursor.getString(cursor.getColumnIndex("server_host")));
                        // The stored local IP text is turned into a list by the server's own
                        // converStringToIPList before it is set.
                        server.setLocalIP( server.converStringToIPList(cursor.getString(cursor.getColumnIndex("server_local_ip"))));
                        server.setMycloudnas(cursor.getString(cursor.getColumnIndex("server_mycloudnas_name")));
                        server.setDdnsListString(cursor.getString(cursor.getColumnIndex("server_ddns")));
                        server.setExternalIP(cursor.getString(cursor.getColumnIndex("server_external_ip")));
                        server.setPort(   cursor.getString(cursor.getColumnIndex("server_port")));
                        server.setUsername(         cursor.getString(cursor.getColumnIndex("user_name")));
                        server.setPassword(         cursor.getString(cursor.getColumnIndex("password")));
                        tempTask.setServer(server);

                        // Long.valueOf throws NumberFormatException for a null or non-numeric
                        // local_file_size; nothing here catches it, so it leaves this method and
                        // the list built so far is not returned.
                        tempTask.setTotalFileLengthInBytes(Long.valueOf(cursor.getString(cursor.getColumnIndex("local_file_size"))));

                        tempTask.setRemoteFolderPath(cursor.getString(cursor.getColumnIndex("upload_dest_folder")));
                        tempTask.setDisplayDstFolderPath(cursor.getString(cursor.getColumnIndex("to_path_display")));
                        tempTask.setTaskUploadRule(cursor.getInt(cursor.getColumnIndex("upload_rule")));
                        // The status is set to the constant 0 because the WHERE clause already
                        // allows only that value.
                        tempTask.setStatus(0);
                        // The network and overwrite policies get no default; unlike image_type
                        // below, an empty or null value throws NumberFormatException.
                        tempTask.setNetworkPolicy(Integer.valueOf(cursor.getString(cursor.getColumnIndex("upload_task_network_policy"))));
                        tempTask.setOverwritePolicy(Integer.valueOf(cursor.getString(cursor.getColumnIndex("upload_task_overwrite_policy"))));
                        tempTask.setInsertTime(cursor.getString(cursor.getColumnIndex("insert_time")));
                        tempTask.setModifyTime(cursor.getString(cursor.getColumnIndex("modify_time")));
                        String imgType = cursor.getString(cursor.getColumnIndex("image_type"));
                        // A null or empty image_type becomes 0, so Integer.valueOf never sees an
                        // empty string.
                        if(imgType == null || imgType.isEmpty())
                        {
                            imgType = "0";
                        }
                        tempTask.setImageType(Integer.valueOf(imgType));

                        String taskType = cursor.getString(cursor.getColumnIndex("task_type"));
                        // A null or empty task_type falls back to "auto_upload", which is the
                        // value other code compares against, so such rows behave like auto-upload
                        // tasks.
                        if(taskType == null || taskType.isEmpty())
                        {
                            taskType = "auto_upload";
                        }
                        tempTask.setTaskType(taskType);

                        tempTask.setLocalFileName(cursor.getString(cursor.getColumnIndex("upload_file_name")));
                        String oldFolderName = cursor.getString(cursor.getColumnIndex("old_name"));
                        // Only null is replaced; an empty old_name stays empty, so both end up as
                        // "".
                        if(oldFolderName == null)
                        {
                            oldFolderName = "";
                        }
                        tempTask.setOldFolderName(oldFolderName);

                        String isFolder = cursor.getString(cursor.getColumnIndex("is_folder"));
                        // Keeps is_folder as text, with "0" for null or empty values.
                        if(isFolder == null || isFolder.isEmpty())
                        {
                            isFolder = "0";
                        }
                        tempTask.setIsFolder(isFolder);
                        // The row id is stored on the task so it can be matched with the id that
                        // insertAndAcquireId returned.
                        tempTask.setItemId(cursor.getLong(cursor.getColumnIndex("_id")));
                        // Called last, after file name, old name, folder flag and id are all set
                        // on the task.
                        tempTask.updateUploadName(mContext);

                        tempTaskList.add(tempTask);

                    } while (cursor.moveToNext());
                }
            }
            // The cursor is closed only when the query returned one; the database is closed right
            // after in every case that reaches it.
            cursor.close();
        }

        db.close();
        return tempTaskList;
    }

    /**
     * Returns every row with status 2, oldest insert_time first, with no limit on how many.
     */
    public ArrayList<QsyncUploadTask> getAllFailedTask()
    {
        ArrayList<QsyncUploadTask> tempTaskList = new ArrayList<QsyncUploadTask>();

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query("photoautouploadtable", null,
                "upload_task_status=?",
                new String[] {Integer.valueOf(2).toString()},
                null, null,
                "insert_time ASC",
                null);

        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                if (cursor.getCount() > 0)
                {
                    do
                    {
                        QsyncUploadTask tempTask = new QsyncUploadTask();

                        QCL_Server server = new QCL_Server();
                        server.setID(      cursor.getString(cursor.getColumnIndex("server_id")));
                        server.setUniqueID(cursor.getString(cursor.getColumnIndex("server_id")));
                        server.setName(    cursor.getString(cursor.getColumnIndex("server_name")));
                        server.setSSL(     cursor.getString(cursor.getColumnIndex("server_use_ssl")));
                        server.setHost(    cursor.getString(cursor.getColumnIndex("server_host")));
                        server.setLocalIP( server.converStringToIPList(cursor.getString(cursor.getColumnIndex("server_local_ip"))));
                        server.setMycloudnas(cursor.getString(cursor.getColumnIndex("server_mycloudnas_name")));
                        server.setDdnsListString(cursor.getString(cursor.getColumnIndex("server_ddns")));
                        server.setExternalIP(cursor.getString(cursor.getColumnIndex("server_external_ip")));
                        server.setPort(   cursor.getString(cursor.getColumnIndex("server_port")));
                        server.setUsername(         cursor.getString(cursor.getColumnIndex("user_name")));
                        server.setPassword(         cursor.getString(cursor.getColumnIndex("password")));
                        tempTask.setServer(server);

                        tempTask.setTotalFileLengthInBytes(Long.valueOf(cursor.getString(cursor.getColumnIndex("local_file_size"))));

                        tempTask.setRemoteFolderPath(cursor.getString(cursor.getColumnIndex("upload_dest_folder")));
                        tempTask.setDisplayDstFolderPath(cursor.getString(cursor.getColumnIndex("to_path_display")));
                        tempTask.setTaskUploadRule(cursor.getInt(cursor.getColumnIndex("upload_rule")));
                        // Status is the constant 2 because the WHERE clause allows only that
                        // value.
                        tempTask.setStatus(2);
                        tempTask.setNetworkPolicy(Integer.valueOf(cursor.getString(cursor.getColumnIndex("upload_task_network_policy"))));
                        tempTask.setOverwritePolicy(Integer.valueOf(cursor.getString(cursor.getColumnIndex("upload_task_overwrite_policy"))));
                        tempTask.setInsertTime(cursor.getString(cursor.getColumnIndex("insert_time")));
                        tempTask.setModifyTime(cursor.getString(cursor.getColumnIndex("modify_time")));
                        String imgType = cursor.getString(cursor.getColumnIndex("image_type"));
                        if(imgType == null || imgType.isEmpty())
                        {
                            imgType = "0";
                        }
                        tempTask.setImageType(Integer.valueOf(imgType));

                        String taskType = cursor.getString(cursor.getColumnIndex("task_type"));
                        if(taskType == null || taskType.isEmpty())
                        {
                            taskType = "auto_upload";
                        }
                        tempTask.setTaskType(taskType);

                        tempTask.setLocalFileName(cursor.getString(cursor.getColumnIndex("upload_file_name")));
                        String oldFolderName = cursor.getString(cursor.getColumnIndex("old_name"));
                        if(oldFolderName == null)
                        {
                            oldFolderName = "";
                        }
                        tempTask.setOldFolderName(oldFolderName);

                        String isFolder = cursor.getString(cursor.getColumnIndex("is_folder"));
                        if(isFolder == null || isFolder.isEmpty())
                        {
                            isFolder = "0";
                        }
                        tempTask.setIsFolder(isFolder);
                        tempTask.setItemId(cursor.getLong(cursor.getColumnIndex("_id")));
                        tempTask.updateUploadName(mContext);

                        tempTaskList.add(tempTask);

                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        db.close();
        return tempTaskList;
    }

    /**
     * Returns every row whose status is not 1, oldest first, keeping each row's own status on the
     * task.
     */
    public ArrayList<QsyncUploadTask> getAllIncompletedTask()
    {
        ArrayList<QsyncUploadTask> tempTaskList = new ArrayList<QsyncUploadTask>();

        SQLiteDatabase db = this.getReadableDatabase();

        // In SQL a NULL status makes "<>" unknown rather than true, so rows with a null status are
        // not returned here at all.
        Cursor cursor = db.query("photoautouploadtable", null,
                "upload_task_status<>?",
                new String[] {Integer.valueOf(1).toString()},
                null, null,
                "insert_time ASC",
                null);

        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                if (cursor.getCount() > 0)
                {
                    do
                    {
                        QsyncUploadTask tempTask = new QsyncUploadTask();

                        QCL_Server server = new QCL_Server();
                        server.setID(      cursor.getString(cursor.getColumnIndex("server_id")));
                        server.setUniqueID(cursor.getString(cursor.getColumnIndex("server_id")));
                        server.setName(    cursor.getString(cursor.getColumnIndex("server_name")));
                        server.setSSL(     cursor.getString(cursor.getColumnIndex("server_use_ssl")));
                        server.setHost(    cursor.getString(cursor.getColumnIndex("server_host")));
                        server.setLocalIP( server.converStringToIPList(cursor.getString(cursor.getColumnIndex("server_local_ip"))));
                        server.setMycloudnas(cursor.getString(cursor.getColumnIndex("server_mycloudnas_name")));
                        server.setDdnsListString(cursor.getString(cursor.getColumnIndex("server_ddns")));
                        server.setExternalIP(cursor.getString(cursor.getColumnIndex("server_external_ip")));
                        server.setPort(   cursor.getString(cursor.getColumnIndex("server_port")));
                        server.setUsername(         cursor.getString(cursor.getColumnIndex("user_name")));
                        server.setPassword(         cursor.getString(cursor.getColumnIndex("password")));
                        tempTask.setServer(server);

                        tempTask.setTotalFileLengthInBytes(Long.valueOf(cursor.getString(cursor.getColumnIndex("local_file_size"))));

                        tempTask.setRemoteFolderPath(cursor.getString(cursor.getColumnIndex("upload_dest_folder")));
                        tempTask.setDisplayDstFolderPath(cursor.getString(cursor.getColumnIndex("to_path_display")));
                        tempTask.setTaskUploadRule(cursor.getInt(cursor.getColumnIndex("upload_rule")));
                        // Because null-status rows are filtered out by the query, this default
                        // only matters for an empty status string, which becomes 0.
                        String imgs = cursor.getString(cursor.getColumnIndex("upload_task_status"));
                        if(imgs == null || imgs.isEmpty())
                        {
                            imgs = "0";
                        }
                        tempTask.setStatus(Integer.valueOf(imgs));
                        tempTask.setNetworkPolicy(Integer.valueOf(cursor.getString(cursor.getColumnIndex("upload_task_network_policy"))));
                        tempTask.setOverwritePolicy(Integer.valueOf(cursor.getString(cursor.getColumnIndex("upload_task_overwrite_policy"))));
                        tempTask.setInsertTime(cursor.getString(cursor.getColumnIndex("insert_time")));
                        tempTask.setModifyTime(cursor.getString(cursor.getColumnIndex("modify_time")));
                        String imgType = cursor.getString(cursor.getColumnIndex("image_type"));
                        if(imgType == null || imgType.isEmpty())
                        {
                            imgType = "0";
                        }
                        tempTask.setImageType(Integer.valueOf(imgType));

                        String taskType = cursor.getString(cursor.getColumnIndex("task_type"));
                        if(taskType == null || taskType.isEmpty())
                        {
                            taskType = "auto_upload";
                        }
                        tempTask.setTaskType(taskType);

                        tempTask.setLocalFileName(cursor.getString(cursor.getColumnIndex("upload_file_name")));
                        String oldFolderName = cursor.getString(cursor.getColumnIndex("old_name"));
                        if(oldFolderName == null)
                        {
                            oldFolderName = "";
                        }
                        tempTask.setOldFolderName(oldFolderName);

                        String isFolder = cursor.getString(cursor.getColumnIndex("is_folder"));
                        if(isFolder == null || isFolder.isEmpty())
                        {
                            isFolder = "0";
                        }
                        tempTask.setIsFolder(isFolder);
                        tempTask.setItemId(cursor.getLong(cursor.getColumnIndex("_id")));
                        tempTask.updateUploadName(mContext);

                        tempTaskList.add(tempTask);

                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        db.close();
        return tempTaskList;
    }

    /**
     * Reads only the row the cursor is on and never moves it, so the caller must position the
     * cursor first. The status comes from the row, with 0 for null or empty.
     */
    private QsyncUploadTask updateTaskFromCursor(Cursor cursor)
    {
        QsyncUploadTask tempTask = new QsyncUploadTask();

        QCL_Server server = new QCL_Server();
        server.setID(      cursor.getString(cursor.getColumnIndex("server_id")));
        server.setUniqueID(cursor.getString(cursor.getColumnIndex("server_id")));
        server.setName(    cursor.getString(cursor.getColumnIndex("server_name")));
        server.setSSL(     cursor.getString(cursor.getColumnIndex("server_use_ssl")));
        server.setHost(    cursor.getString(cursor.getColumnIndex("server_host")));
        server.setLocalIP( server.converStringToIPList(cursor.getString(cursor.getColumnIndex("server_local_ip"))));
        server.setMycloudnas(cursor.getString(cursor.getColumnIndex("server_mycloudnas_name")));
        server.setDdnsListString(cursor.getString(cursor.getColumnIndex("server_ddns")));
        server.setExternalIP(cursor.getString(cursor.getColumnIndex("server_external_ip")));
        server.setPort(   cursor.getString(cursor.getColumnIndex("server_port")));
        server.setUsername(         cursor.getString(cursor.getColumnIndex("user_name")));
        server.setPassword(         cursor.getString(cursor.getColumnIndex("password")));
        tempTask.setServer(server);

        tempTask.setTotalFileLengthInBytes(Long.valueOf(cursor.getString(cursor.getColumnIndex("local_file_size"))));

        tempTask.setRemoteFolderPath(cursor.getString(cursor.getColumnIndex("upload_dest_folder")));
        tempTask.setDisplayDstFolderPath(cursor.getString(cursor.getColumnIndex("to_path_display")));
        tempTask.setTaskUploadRule(cursor.getInt(cursor.getColumnIndex("upload_rule")));
        // Unlike getWaitingTask, the status is read from the row, so this helper can serve queries
        // on any status value.
        String uploadStatus = cursor.getString(cursor.getColumnIndex("upload_task_status"));
        if(uploadStatus == null || uploadStatus.isEmpty())
        {
            uploadStatus = "0";
        }
        tempTask.setStatus(Integer.valueOf(uploadStatus));
        tempTask.setNetworkPolicy(Integer.valueOf(cursor.getString(cursor.getColumnIndex("upload_task_network_policy"))));
        tempTask.setOverwritePolicy(Integer.valueOf(cursor.getString(cursor.getColumnIndex("upload_task_overwrite_policy"))));
        tempTask.setInsertTime(cursor.getString(cursor.getColumnIndex("insert_time")));
        tempTask.setModifyTime(cursor.getString(cursor.getColumnIndex("modify_time")));

        String imgType = cursor.getString(cursor.getColumnIndex("image_type"));
        if(imgType == null || imgType.isEmpty())
        {
            imgType = "0";
        }
        tempTask.setImageType(Integer.valueOf(imgType));

        String taskType = cursor.getString(cursor.getColumnIndex("task_type"));
        if(taskType == null || taskType.isEmpty())
        {
            taskType = "auto_upload";
        }
        tempTask.setTaskType(taskType);

        tempTask.setLocalFileName(cursor.getString(cursor.getColumnIndex("upload_file_name")));
        // Here updateUploadName runs right after the local file name is set, before old name,
        // folder flag and id are filled in.
        tempTask.updateUploadName(mContext);
        String oldFolderName = cursor.getString(cursor.getColumnIndex("old_name"));
        if(oldFolderName == null)
        {
            oldFolderName = "";
        }
        tempTask.setOldFolderName(oldFolderName);

        String isFolder = cursor.getString(cursor.getColumnIndex("is_folder"));
        if(isFolder == null || isFolder.isEmpty())
        {
            isFolder = "0";
        }
        tempTask.setIsFolder(isFolder);
        tempTask.setItemId(cursor.getLong(cursor.getColumnIndex("_id")));
        return tempTask;
    }

    /**
     * Returns the oldest row with status 0, or null when there is none. All matching rows are
     * queried but only the first one is converted.
     */
    public QsyncUploadTask getFirstWaitingTask()
    {
        QsyncUploadTask r = null;

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query("photoautouploadtable", null,
                "upload_task_status=?",
                new String[]{Integer.valueOf(0).toString()},
                null, null,
                "insert_time ASC",
                null);

        if (cursor != null)
        {
            try
            {
                if (cursor.moveToFirst())
                {
                    if (cursor.getCount() > 0)
                    {
                       // updateTaskFromCursor reads the first row, the oldest by insert_time.
                       r = updateTaskFromCursor(cursor);
                    }
                }
            }catch (NumberFormatException e){
                e.printStackTrace();
            }
            finally {
                // The finally block closes the cursor whether the row converted or threw.
                if(cursor != null)
                    cursor.close();
            }


        }

        return r;
    }

    /**
     * Same lookup as getFirstWaitingTask, but for rows with status 3.
     */
    public QsyncUploadTask getFirstProcessTask()
    {
        QsyncUploadTask r = null;

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query("photoautouploadtable", null,
                "upload_task_status=?",
                new String[]{Integer.valueOf(3).toString()},
                null, null,
                "insert_time ASC",
                null);

        if (cursor != null)
        {
            try
            {
                if (cursor.moveToFirst())
                {
                    if (cursor.getCount() > 0)
                    {
                        r = updateTaskFromCursor(cursor);
                    }
                }
            }catch (NumberFormatException e){
                e.printStackTrace();
            }
            finally {
                if(cursor != null)
                    cursor.close();
            }


        }

        return r;
    }



    /**
     * Counts only rows whose task_type is exactly "monitor_folder", whatever their status; a row
     * for the same server and file with another task type returns false.
     */
    public boolean queryHasThisTask(String serverID, String fileName)
    {
        boolean isExist = false;

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query("photoautouploadtable", null,
                "server_id=? and "
                + "upload_file_name=? and "
                + "task_type=?",
                new String[] {serverID, fileName, "monitor_folder"},
                null, null,
                "insert_time DESC");

        // count stays 0 when the query returns no cursor, which makes the method return false.
        int count = 0;
        if (cursor != null)
        {
            cursor.moveToFirst();
            count = cursor.getCount();
            cursor.close();
        }
        db.close();

        if (count > 0)
        {
            isExist = true;
        }else
        {
            isExist = false;
        }

        return isExist;
    }

    /**
     * Counts rows whose server_use_ssl text is "1" and whose status is anything except 1.
     */
    public int querySSLIncompletedTaskCount()
    {
        int count = 0;

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query("photoautouploadtable", null,
                "server_use_ssl=? and "
                        + "upload_task_status<>?",
                new String[]{"1", Integer.valueOf(1).toString()},
                null, null,
                "insert_time DESC");

        if (cursor != null)
        {
            cursor.moveToFirst();
            count = cursor.getCount();
            cursor.close();
        }
        db.close();

        return count;
    }

    /**
     * Counts rows whose status is exactly 7.
     */
    public int queryAllWifiOnlyTaskCount()
    {
        int count = 0;

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query("photoautouploadtable", null,
                "upload_task_status=?",
                new String[]{Integer.valueOf(7).toString()},
                null, null,
                "insert_time ASC",
                null);

        if (cursor != null)
        {
            cursor.moveToFirst();
            count = cursor.getCount();
            cursor.close();
        }
        db.close();

        return count;
    }

    /**
     * Counts rows whose status is exactly 17.
     */
    public int queryAllChargeOnlyTaskCount()
    {
        int count = 0;

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query("photoautouploadtable", null,
                "upload_task_status=?",
                new String[]{Integer.valueOf(17).toString()},
                null, null,
                "insert_time ASC",
                null);

        if (cursor != null)
        {
            cursor.moveToFirst();
            count = cursor.getCount();
            cursor.close();
        }
        db.close();

        return count;
    }


    /**
     * Counts rows whose status is none of 0, 1, 3, 4, 5 and 6. For example, rows with status 0, 2,
     * 7 and 1 give a count of 2, because 2 and 7 both pass; rows with a null status are not
     * counted.
     */
    public int queryAllFailTaskCount()
    {
        int count = 0;

        SQLiteDatabase db = this.getReadableDatabase();

        // Each value here is bound to one of the six "<>" placeholders in order; the two lists
        // must stay the same length.
        String[] argStrings = new String [] {
                Integer.valueOf(0).toString(),
                Integer.valueOf(1).toString(),
                Integer.valueOf(3).toString(),
                Integer.valueOf(4).toString(),
                Integer.valueOf(5).toString(),
                Integer.valueOf(6).toString()
        };

        Cursor cursor = db.query("photoautouploadtable", null,
                "upload_task_status<>? and "
                + "upload_task_status<>? and "
                + "upload_task_status<>? and "
                + "upload_task_status<>? and "
                + "upload_task_status<>? and "
                + "upload_task_status<>?",
                argStrings,
                null, null,
                "insert_time DESC");

        if (cursor != null)
        {
            cursor.moveToFirst();
            count = cursor.getCount();
            cursor.close();
        }
        db.close();

        return count;
    }

    /**
     * Counts rows with status 3, the value getFirstProcessTask looks for.
     */
    public int queryProcessTaskCount()
    {
        int count = 0;

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query("photoautouploadtable", null,
                "upload_task_status=?",
                new String[]{Integer.valueOf(3).toString()},
                null, null,
                "insert_time DESC");

        if (cursor != null)
        {
            cursor.moveToFirst();
            count = cursor.getCount();
            cursor.close();
        }
        db.close();

        return count;
    }

    /**
     * Counts rows with status 0 or 3; for example statuses 0, 3, 3 and 2 give 3.
     */
    public int queryIncompletedWaitingProcessTaskCount()
    {
        int count = 0;

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query("photoautouploadtable", null,
                "upload_task_status=? or "
                + "upload_task_status=?",
                new String[]{Integer.valueOf(0).toString(),
                        Integer.valueOf(3).toString()},
                null, null,
                "insert_time ASC");

        if (cursor != null)
        {
            cursor.moveToFirst();
            count = cursor.getCount();
            cursor.close();
        }
        db.close();

        return count;
    }

    /**
     * Counts rows with status exactly 4.
     */
    public int queryIncompletedPauseTaskCount()
    {
        int count = 0;

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query("photoautouploadtable", null,
                "upload_task_status=?",
                new String[]{Integer.valueOf(4).toString()},
                null, null,
                "insert_time DESC");

        if (cursor != null)
        {
            cursor.moveToFirst();
            count = cursor.getCount();
            cursor.close();
        }
        db.close();

        return count;
    }

    /**
     * Counts rows whose status is neither 5 nor 1; for example statuses 0, 1, 3 and 5 give 2. It
     * applies the same filter as queryThisWeekAllIncompletedTaskList but ignores file times.
     */
    public int queryIncompletedTaskCount()
    {
        int count = 0;

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query("photoautouploadtable", null,
                "upload_task_status<>? and "
                + "upload_task_status<>?",
                new String[]{Integer.valueOf(5).toString(),
                        Integer.valueOf(1).toString()},
                null, null,
                "insert_time DESC");

        if (cursor != null)
        {
            cursor.moveToFirst();
            count = cursor.getCount();
            cursor.close();
        }
        db.close();

        return count;
    }
    /**
     * Loads rows whose status is neither 5 nor 1, keeps only those whose local file time
     * CommonResource.isInThisWeek places as 1 or 2, and returns them split into two lists, each
     * sorted newest first.
     */
    public AutoUploadTaskListItem queryThisWeekAllIncompletedTaskList()
    {
        AutoUploadTaskListItem taskItem = new AutoUploadTaskListItem();

        ArrayList<QsyncUploadTask> todayUploadTaskList = new ArrayList<QsyncUploadTask>();
        ArrayList<QsyncUploadTask> thisweekUploadTaskList = new ArrayList<QsyncUploadTask>();

        SQLiteDatabase db = this.getReadableDatabase();

        // Newest insert_time comes first, but that order is replaced later by the sort on file
        // time.
        Cursor cursor = db.query("photoautouploadtable", null,
                "upload_task_status<>? and "
                        + "upload_task_status<>?",
                new String[]{Integer.valueOf(5).toString(),
                        Integer.valueOf(1).toString()},
                null, null,
                "insert_time DESC");

        try
        {
            if (cursor != null)
            {
                if (cursor.moveToFirst())
                {
                    if (cursor.getCount() > 0)
                    {
                        do
                        {
                            QsyncUploadTask tempTask = new QsyncUploadTask();

                            QCL_Server server = new QCL_Server();
                            try
                            {
                                // getColumnIndex returns -1 for a missing column; the test also
                                // skips index 0, so only an index above 0 enters the file time
                                // check.
                                if (cursor.getColumnIndex("upload_file_name") > 0)
                                {
                                    // The upload_file_name value is used directly as a file path
                                    // for the time lookup.
                                    String imgPath = cursor.getString(cursor.getColumnIndex("upload_file_name"));
                                    if (imgPath != null && imgPath.isEmpty() != true)
                                    {
                                        File imgFile = new File(imgPath);
                                        // File.lastModified returns 0 when the file does not exist
                                        // or cannot be read, so a missing file is judged on time
                                        // 0.
                                        long date = imgFile.lastModified();
                                        // The code treats a result of 0 as skip, 1 as today and 2
                                        // as this week; any other value keeps the row here but
                                        // drops it at the list split below.
                                        int timeType = CommonResource.isInThisWeek(date);
                                        if (timeType == 0)
                                        {
                                            // In a do-while, continue jumps to the loop condition,
                                            // so moveToNext still runs and this row is simply left
                                            // out.
                                            continue;
                                        } else
                                        {
                                            // modify time is set to the file's millisecond
                                            // timestamp rather than the modify_time column, which
                                            // this method never reads; ModifyTimeComparator parses
                                            // exactly this millisecond form.
                                            tempTask.setModifyTime(String.valueOf(date));
                                            tempTask.setTaskTimeType(timeType);
                                        }
                                    }
                                }
                            }catch (Exception e1)
                            {
                                // A failure in the file time check is only printed; the row goes
                                // on to the column reads with its time type as constructed.
                                e1.printStackTrace();
                            }

                            server.setID(cursor.getString(cursor.getColumnIndex("server_id")));
                            server.setUniqueID(cursor.getString(cursor.getColumnIndex("server_id")));
                            server.setName(cursor.getString(cursor.getColumnIndex("server_name")));
                            server.setSSL(cursor.getString(cursor.getColumnIndex("server_use_ssl")));
                            server.setHost(cursor.getString(cursor.getColumnIndex("server_host")));
                            server.setLocalIP(server.converStringToIPList(cursor.getString(cursor.getColumnIndex("server_local_ip"))));
                            server.setMycloudnas(cursor.getString(cursor.getColumnIndex("server_mycloudnas_name")));
                            server.setDdnsListString(cursor.getString(cursor.getColumnIndex("server_ddns")));
                            server.setExternalIP(cursor.getString(cursor.getColumnIndex("server_external_ip")));
                            server.setPort(cursor.getString(cursor.getColumnIndex("server_port")));
                            server.setUsername(cursor.getString(cursor.getColumnIndex("user_name")));
                            server.setPassword(cursor.getString(cursor.getColumnIndex("password")));
                            tempTask.setServer(server);

                            // A NumberFormatException here ends the whole loop; it is caught
                            // below, and the lists keep the tasks added before the failing row.
                            tempTask.setTotalFileLengthInBytes(Long.valueOf(cursor.getString(cursor.getColumnIndex("local_file_size"))));

                            tempTask.setRemoteFolderPath(cursor.getString(cursor.getColumnIndex("upload_dest_folder")));
                            tempTask.setDisplayDstFolderPath(cursor.getString(cursor.getColumnIndex("to_path_display")));
                            tempTask.setTaskUploadRule(cursor.getInt(cursor.getColumnIndex("upload_rule")));
                            String imgs = cursor.getString(cursor.getColumnIndex("upload_task_status"));
                            if (imgs == null || imgs.isEmpty())
                            {
                                imgs = "0";
                            }
                            tempTask.setStatus(Integer.valueOf(imgs));
                            tempTask.setNetworkPolicy(Integer.valueOf(cursor.getString(cursor.getColumnIndex("upload_task_network_policy"))));
                            tempTask.setOverwritePolicy(Integer.valueOf(cursor.getString(cursor.getColumnIndex("upload_task_overwrite_policy"))));
                            tempTask.setInsertTime(cursor.getString(cursor.getColumnIndex("insert_time")));
                            String imgType = cursor.getString(cursor.getColumnIndex("image_type"));
                            if (imgType == null || imgType.isEmpty())
                            {
                                imgType = "0";
                            }
                            tempTask.setImageType(Integer.valueOf(imgType));

                            String taskType = cursor.getString(cursor.getColumnIndex("task_type"));
                            if (taskType == null || taskType.isEmpty())
                            {
                                taskType = "auto_upload";
                            }
                            tempTask.setTaskType(taskType);

                            tempTask.setLocalFileName(cursor.getString(cursor.getColumnIndex("upload_file_name")));
                            String oldFolderName = cursor.getString(cursor.getColumnIndex("old_name"));
                            if (oldFolderName == null)
                            {
                                oldFolderName = "";
                            }
                            tempTask.setOldFolderName(oldFolderName);
                            tempTask.updateUploadName(mContext);

                            String isFolder = cursor.getString(cursor.getColumnIndex("is_folder"));
                            if (isFolder == null || isFolder.isEmpty())
                            {
                                isFolder = "0";
                            }
                            tempTask.setIsFolder(isFolder);
                            tempTask.setItemId(cursor.getLong(cursor.getColumnIndex("_id")));

                            // A task still marked as processing is shown as waiting
                            if (tempTask.getStatus() == 3)
                            {
                                tempTask.setStatus(0);
                            }

                            // Only time types 1 and 2 are kept; every other value is dropped
                            // without error.
                            if (tempTask.getTaskTimeType() == 1)
                            {
                                todayUploadTaskList.add(tempTask);
                            } else if (tempTask.getTaskTimeType() == 2)
                            {
                                thisweekUploadTaskList.add(tempTask);
                            }

                        } while (cursor.moveToNext());
                    }
                }
            }
        }catch (NumberFormatException e){
            // Ends the row loop early; the partly filled lists still go on to sorting.
            e.printStackTrace();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        finally {
            // The cursor and the database are both closed here, whether the loop finished or
            // threw.
            if(cursor != null)
                cursor.close();
            if(db != null)
                db.close();
        }

        try
        {

            // Counts and lists are set only when non-empty, so for an empty group the
            // AutoUploadTaskListItem keeps whatever values it was built with.
            if (todayUploadTaskList != null && todayUploadTaskList.size() > 0)
            {
                // Sorts newest file time first; the count is set from the list size, which the
                // sort does not change.
                Collections.sort(todayUploadTaskList, new ModifyTimeComparator());
                taskItem.setTodayRealCount(todayUploadTaskList.size());
                taskItem.setTodayTaskList(todayUploadTaskList);
            }

            if (thisweekUploadTaskList != null && thisweekUploadTaskList.size() > 0)
            {
                Collections.sort(thisweekUploadTaskList, new ModifyTimeComparator());
                taskItem.setThisweekRealCount(thisweekUploadTaskList.size());
                taskItem.setThisweekTaskList(thisweekUploadTaskList);
            }
        }catch (NumberFormatException e){
            e.printStackTrace();
        }

        return taskItem;
    }


    /**
     * Returns every row, oldest insert_time first, with status 3 reported as 0 on the returned
     * objects.
     */
    public ArrayList<QsyncUploadTask> queryAll()
    {
        ArrayList<QsyncUploadTask> tempTaskList = new ArrayList<QsyncUploadTask>();

        SQLiteDatabase db = this.getReadableDatabase();

        // No WHERE clause, so rows of every status and task type are included.
        Cursor cursor = db.query("photoautouploadtable", null,
                null,
                null,
                null, null,
                "insert_time ASC");

        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                if (cursor.getCount() > 0)
                {
                    do
                    {
                        QsyncUploadTask tempTask = new QsyncUploadTask();

                        QCL_Server server = new QCL_Server();
                        server.setID(      cursor.getString(cursor.getColumnIndex("server_id")));
                        server.setUniqueID(cursor.getString(cursor.getColumnIndex("server_id")));
                        server.setName(    cursor.getString(cursor.getColumnIndex("server_name")));
                        server.setSSL(     cursor.getString(cursor.getColumnIndex("server_use_ssl")));
                        server.setHost(    cursor.getString(cursor.getColumnIndex("server_host")));
                        server.setLocalIP( server.converStringToIPList(cursor.getString(cursor.getColumnIndex("server_local_ip"))));
                        server.setMycloudnas(cursor.getString(cursor.getColumnIndex("server_mycloudnas_name")));
                        server.setDdnsListString(cursor.getString(cursor.getColumnIndex("server_ddns")));
                        server.setExternalIP(cursor.getString(cursor.getColumnIndex("server_external_ip")));
                        server.setPort(   cursor.getString(cursor.getColumnIndex("server_port")));
                        server.setUsername(         cursor.getString(cursor.getColumnIndex("user_name")));
                        server.setPassword(         cursor.getString(cursor.getColumnIndex("password")));
                        tempTask.setServer(server);

                        tempTask.setTotalFileLengthInBytes(Long.valueOf(cursor.getString(cursor.getColumnIndex("local_file_size"))));

                        tempTask.setRemoteFolderPath(cursor.getString(cursor.getColumnIndex("upload_dest_folder")));
                        tempTask.setDisplayDstFolderPath(cursor.getString(cursor.getColumnIndex("to_path_display")));

                        tempTask.setTaskUploadRule(cursor.getInt(cursor.getColumnIndex("upload_rule")));
                        String imgs = cursor.getString(cursor.getColumnIndex("upload_task_status"));
                        if(imgs == null || imgs.isEmpty())
                        {
                            imgs = "0";
                        }
                        tempTask.setStatus(Integer.valueOf(imgs));
                        tempTask.setNetworkPolicy(Integer.valueOf(cursor.getString(cursor.getColumnIndex("upload_task_network_policy"))));
                        tempTask.setOverwritePolicy(Integer.valueOf(cursor.getString(cursor.getColumnIndex("upload_task_overwrite_policy"))));
                        tempTask.setInsertTime(cursor.getString(cursor.getColumnIndex("insert_time")));
                        tempTask.setModifyTime(cursor.getString(cursor.getColumnIndex("modify_time")));

                        String imgType = cursor.getString(cursor.getColumnIndex("image_type"));
                        if(imgType == null || imgType.isEmpty())
                        {
                            imgType = "0";
                        }
                        tempTask.setImageType(Integer.valueOf(imgType));

                        String taskType = cursor.getString(cursor.getColumnIndex("task_type"));
                        if(taskType == null || taskType.isEmpty())
                        {
                            taskType = "auto_upload";
                        }
                        tempTask.setTaskType(taskType);

                        tempTask.setLocalFileName(cursor.getString(cursor.getColumnIndex("upload_file_name")));
                        String oldFolderName = cursor.getString(cursor.getColumnIndex("old_name"));
                        if(oldFolderName == null)
                        {
                            oldFolderName = "";
                        }
                        tempTask.setOldFolderName(oldFolderName);
                        tempTask.updateUploadName(mContext);

                        String isFolder = cursor.getString(cursor.getColumnIndex("is_folder"));
                        if(isFolder == null || isFolder.isEmpty())
                        {
                            isFolder = "0";
                        }
                        tempTask.setIsFolder(isFolder);
                        tempTask.setItemId(cursor.getLong(cursor.getColumnIndex("_id")));
                        // The remap changes only the returned object; the stored status stays 3.
                        if(tempTask.getStatus() == 3)
                        {
                            tempTask.setStatus(0);
                        }
                        tempTaskList.add(tempTask);

                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        }

        db.close();
        return tempTaskList;
    }

    /**
     * Returns every row ordered by the given column, ascending or descending, keeping each row's
     * stored status, including 3, unlike queryAll().
     */
    public ArrayList<QsyncUploadTask> queryAll(String orderColumnName, boolean isAscending)
    {
        ArrayList<QsyncUploadTask> tempTaskList = new ArrayList<QsyncUploadTask>();

        SQLiteDatabase db = this.getReadableDatabase();

        // The column name is appended directly to the ORDER BY clause rather than bound, so it
        // must name an existing column; an unknown name makes SQLite throw when the query runs.
        Cursor cursor = db.query("photoautouploadtable", null,
                null,
                null,
                null, null,
                orderColumnName + (isAscending?" ASC":" DESC"));

        if (cursor != null)
        {
            // Debug logging only; it does not change which rows are read.
            DebugLog.log("calling cursor.moveToFirst()");
            if (cursor.moveToFirst())
            {
                if (cursor.getCount() > 0)
                {
                    do
                    {
                        DebugLog.log("cursor.getCount() > 0, new task");
                        QsyncUploadTask tempTask = new QsyncUploadTask();

                        QCL_Server server = new QCL_Server();
                        server.setID(      cursor.getString(cursor.getColumnIndex("server_id")));
                        server.setUniqueID(cursor.getString(cursor.getColumnIndex("server_id")));
                        server.setName(    cursor.getString(cursor.getColumnIndex("server_name")));
                        server.setSSL(     cursor.getString(cursor.getColumnIndex("server_use_ssl")));
                        server.setHost(    cursor.getString(cursor.getColumnIndex("server_host")));
                        server.setLocalIP( server.converStringToIPList(cursor.getString(cursor.getColumnIndex("server_local_ip"))));
                        server.setMycloudnas(cursor.getString(cursor.getColumnIndex("server_mycloudnas_name")));
                        server.setDdnsListString(cursor.getString(cursor.getColumnIndex("server_ddns")));
                        server.setExternalIP(cursor.getString(cursor.getColumnIndex("server_external_ip")));
                        server.setPort(   cursor.getString(cursor.getColumnIndex("server_port")));
                        server.setUsername(         cursor.getString(cursor.getColumnIndex("user_name")));
                        server.setPassword(         cursor.getString(cursor.getColumnIndex("password")));
                        tempTask.setServer(server);

                        tempTask.setTotalFileLengthInBytes(Long.valueOf(cursor.getString(cursor.getColumnIndex("local_file_size"))));

                        tempTask.setRemoteFolderPath(cursor.getString(cursor.getColumnIndex("upload_dest_folder")));
                        tempTask.setDisplayDstFolderPath(cursor.getString(cursor.getColumnIndex("to_path_display")));

                        tempTask.setTaskUploadRule(cursor.getInt(cursor.getColumnIndex("upload_rule")));
                        String imgs = cursor.getString(cursor.getColumnIndex("upload_task_status"));
                        if(imgs == null || imgs.isEmpty())
                        {
                            imgs = "0";
                        }
                        tempTask.setStatus(Integer.valueOf(imgs));
                        tempTask.setNetworkPolicy(Integer.valueOf(cursor.getString(cursor.getColumnIndex("upload_task_network_policy"))));
                        tempTask.setOverwritePolicy(Integer.valueOf(cursor.getString(cursor.getColumnIndex("upload_task_overwrite_policy"))));
                        tempTask.setInsertTime(cursor.getString(cursor.getColumnIndex("insert_time")));
                        tempTask.setModifyTime(cursor.getString(cursor.getColumnIndex("modify_time")));
                        String imgType = cursor.getString(cursor.getColumnIndex("image_type"));
                        if(imgType == null || imgType.isEmpty())
                        {
                            imgType = "0";
                        }
                        tempTask.setImageType(Integer.valueOf(imgType));

                        String taskType = cursor.getString(cursor.getColumnIndex("task_type"));
                        if(taskType == null || taskType.isEmpty())
                        {
                            taskType = "auto_upload";
                        }
                        tempTask.setTaskType(taskType);

                        tempTask.setLocalFileName(cursor.getString(cursor.getColumnIndex("upload_file_name")));
                        String oldFolderName = cursor.getString(cursor.getColumnIndex("old_name"));
                        if(oldFolderName == null)
                        {
                            oldFolderName = "";
                        }
                        tempTask.setOldFolderName(oldFolderName);
                        tempTask.updateUploadName(mContext);

                        String isFolder = cursor.getString(cursor.getColumnIndex("is_folder"));
                        if(isFolder == null || isFolder.isEmpty())
                        {
                            isFolder = "0";
                        }
                        tempTask.setIsFolder(isFolder);
                        tempTask.setItemId(cursor.getLong(cursor.getColumnIndex("_id")));
                        // No status remap is done here, so rows with status 3 keep 3, unlike
                        // queryAll().
                        tempTaskList.add(tempTask);

                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        }

        db.close();
        return tempTaskList;
    }

    /**
     * Builds the full task list through queryAll just to count it, so a NumberFormatException on
     * any row propagates from here too; queryAll never returns null, so the fallback to 0 is not
     * reached.
     */
    public int getAllTaskInfoDataCount()
    {
        ArrayList<QsyncUploadTask> taskList = queryAll();
        return taskList != null? taskList.size():0;
    }

    // Sorts tasks by modify time, newest first
    private class ModifyTimeComparator implements Comparator<Object> {
        /**
         * Orders two tasks by their millisecond modify time, later first; the values are compared
         * as formatted text with whole-second resolution, so two times within the same second
         * compare equal.
         */
        @Override
        public int compare(Object task1, Object task2) {
            QsyncUploadTask infoData1 = (QsyncUploadTask)task1;
            QsyncUploadTask infoData2 = (QsyncUploadTask)task2;
            String s1 = "";
            String s2 = "";
            // When either task is null, both strings stay "" and the pair compares equal.
            if(task1 != null && task2 != null)
            {
                try {
                    s1 = infoData1.getModifyTime();
                    if(s1 == null)
                        s1 = "";
                    else if(s1.isEmpty() != true)
                    {
                        // If s1 is not numeric, the catch leaves s1 as the raw text and s2 as "",
                        // because the second parse is never reached.
                        long date1 = Long.parseLong(s1);
                        s1 = simpleDateFormat.format(new Date(date1)).toString();
                    }


                    s2 = infoData2.getModifyTime();
                    if(s2 == null)
                        s2 = "";
                    else if(s2.isEmpty() != true)
                    {
                        long date2 = Long.parseLong(s2);
                        s2 = simpleDateFormat.format(new Date(date2)).toString();
                    }
                }catch (NumberFormatException e){
                    e.printStackTrace();
                }
            }

            // Multiplying by -1 reverses the order. For modify times 1000 and 2000, the first
            // formats to the earlier text, compareTo is negative, and the product is positive, so
            // the task with 2000 sorts first.
            return s1.toLowerCase().compareTo(s2.toLowerCase()) * -1;
        }
    }

    /**
     * Gives the current time as text for insert_time, in the device's default time zone.
     */
    private String getDateTimeNow()
    {
        // A new formatter is made on each call, so nothing is shared between calls.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        return dateFormat.format(date);
    }
}
