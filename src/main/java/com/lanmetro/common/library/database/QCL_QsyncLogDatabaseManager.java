/*
 * Keeps a qsynclog table of sync events in an SQLite database and lets callers add, page through
 * and remove them. Most methods take mDatabaseLock, open the database, do their work and close it
 * again in a finally block, so each call stands alone; getQsyncLog instead hands its open cursor
 * to the caller. insertQsyncLog updates a matching row or inserts a new one, retries failed
 * inserts, and for folder-sync items with a negative log_id prunes older duplicate rows and clears
 * mark_deleted in OfflineFileInfoTable of the same database. sync_type stores SyncType ordinals,
 * which several queries compare against.
 */
package com.lanmetro.common.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.io.FilenameUtils;

public class QCL_QsyncLogDatabaseManager extends QCL_SQLiteDatabaseManager {
    /**
     * Copy of the last item inserted by any instance, with its new row id under _id; being static
     * it is shared by all managers and kept between calls, and while null the comparison in
     * insertQsyncLog uses -1.
     */
    private static ContentValues mLastInsertItem = null;

    private static final int DATABASEVERSION = 4;

    public QCL_QsyncLogDatabaseManager(Context context) {
        // The file name comes from getDefaultDatabaseName, and null selects the default cursor
        // factory.
        super(context, getDefaultDatabaseName(context), null, DATABASEVERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        synchronized (mDatabaseLock) {
            // AUTOINCREMENT makes _id only grow, so the largest _id is always the newest row,
            // which getLastQsyncLogdbId and the cleanup in insertQsyncLog rely on.
            String createSyncDBSQL = "CREATE TABLE if not exists qsynclog (_id INTEGER primary key autoincrement, log_id INTEGER, user text, old_filepath text," +
                    " filepath text, file_local_path text, display_path text, file_size text, action INTEGER, is_folder INTEGER DEFAULT 0, device text, nas_uid text, NasUserUid text, server_uid text, sync_type INTEGER );";
            db.execSQL(createSyncDBSQL);
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        synchronized (mDatabaseLock) {
            String createSyncDBSQL = "CREATE TABLE if not exists qsynclog (_id INTEGER primary key autoincrement, log_id INTEGER, user text, old_filepath text," +
                    " filepath text, file_local_path text, display_path text, file_size text, action INTEGER, is_folder INTEGER DEFAULT 0, device text, nas_uid text, NasUserUid text, server_uid text, sync_type INTEGER );";
            // IF NOT EXISTS makes this a no-op when the table is present; running it on every open
            // recreates the table if it was dropped while the file remained.
            db.execSQL(createSyncDBSQL);
        }
    }

    @Override
    public synchronized void close() {
        super.close();
    }

    public void initDatabase() {
        // Opening runs onCreate or onOpen and so creates the table; the connection is closed at
        // once because only that side effect is wanted.
        getReadableDatabase();
        close();
    }

    /**
     * Writes each item as an update of an equal row or else a new row, retries failed inserts
     * after the loop, and prunes folder-sync duplicates; caller is only used in log lines, and a
     * null list does nothing.
     */
    public void insertQsyncLog(String caller, ArrayList<ContentValues> insertItemList) {
        if (insertItemList == null) {
            return;
        }
        ContentValues dataValues;
        long id, insertRlt;
        int syncType, lastId, isFolder, action;
        String user, oldFilePath, filePath, localPath, displayPath, device,
                nasUid, nasUserUid, serverUid;
        String updateId, updateName;
        Cursor updateItems = null;
        int size = insertItemList.size();
        SQLiteDatabase db;
        ArrayList<ContentValues> failedItems = new ArrayList<>();
        String values;
        boolean useTransaction = false;
        synchronized (mDatabaseLock) {
            db = getWritableDatabase();
            try {
                // One item runs without a transaction; two or more are grouped so their writes
                // commit together, and useTransaction tells the retry step and the finally block
                // which path was taken.
                if (size > 1) {
                    db.beginTransaction();
                    useTransaction = true;
                }
                for (Iterator<ContentValues> i = insertItemList.iterator(); i.hasNext(); ) {
                    dataValues = i.next();

                    // Each item must carry log_id, action, is_folder and sync_type; a missing one
                    // fails on unboxing, and the outer catch then ends the whole batch.
                    id = dataValues.getAsLong("log_id");
                    user = dataValues.getAsString("user");
                    oldFilePath = dataValues.getAsString("old_filepath");
                    filePath = dataValues.getAsString("filepath");
                    localPath = dataValues.getAsString("file_local_path");
                    displayPath = dataValues.getAsString("display_path");
                    action = dataValues.getAsInteger("action");
                    isFolder = dataValues.getAsInteger("is_folder");
                    device = dataValues.getAsString("device");
                    nasUid = dataValues.getAsString("nas_uid");
                    nasUserUid = dataValues.getAsString("NasUserUid");
                    serverUid = dataValues.getAsString("server_uid");
                    syncType = dataValues.getAsInteger("sync_type");

                    // A row counts as the same event only when all ten of these columns match;
                    // file_local_path, file_size, server_uid and sync_type are not compared, so
                    // the update overwrites them with the new values.
                    String update_where = "log_id=? and user=? and old_filepath=? and filepath=? and display_path=? and action=? and is_folder=? and device=? and nas_uid=? and NasUserUid=?";
                    String[] update_args = {String.valueOf(id), user, oldFilePath, filePath, displayPath, String.valueOf(action), String.valueOf(isFolder), device, nasUid, nasUserUid};
                    int update = db.updateWithOnConflict("qsynclog", dataValues, update_where, update_args, SQLiteDatabase.CONFLICT_REPLACE);
                    // A successful update skips the insert, the failure list and the folder-sync
                    // cleanup for this item.
                    if (update > 0) continue;
                    insertRlt = db.insertWithOnConflict("qsynclog", null, dataValues, SQLiteDatabase.CONFLICT_ABORT);
                    DebugLog.log(String.format("[SYNC] - insertQsyncLog, from:%s, Rlt:%s, logId:%s, fP:%s, fLP:%s, act:%d, isF:%d, typ:%s, sUid:%s",
                            caller, insertRlt, id, filePath, localPath, action, isFolder, syncType, serverUid));

                    if (insertRlt > 0) {
                        // The stored _id was put as a long and is read back as an int, so it
                        // matches insertRlt only while row ids fit in an int.
                        lastId = (mLastInsertItem == null) ? (-1) : mLastInsertItem.getAsInteger("_id");
                        if (lastId != insertRlt) {
                            // A new row id replaces the remembered item; in the other branch
                            // mLastInsertItem stays as it was.
                            mLastInsertItem = new ContentValues(dataValues);
                            mLastInsertItem.put("_id", insertRlt);
                        } else {
                            // Same row id as the previous insert: insert the previous item once more
                            ContentValues extra = new ContentValues(mLastInsertItem);
                            extra.remove("_id");
                            long reInsertRlt = db.insert("qsynclog", null, extra);
                            DebugLog.log(String.format("[SYNC] - re.insertQsyncLog, from:%s, Rlt:%s, logId:%s, fP:%s, fLP:%s, act:%d, isF:%d, typ:%s, sUid:%s",
                                    caller, reInsertRlt, id, filePath, localPath, action, isFolder, syncType, serverUid));
                        }
                    }

                    // A result of zero or less queues the item for a second insert attempt after
                    // the loop.
                    if (insertRlt <= 0) {
                        failedItems.add(dataValues);
                    }

                    // Only items with a negative log_id whose sync_type is FOLDER_SYNC go on to
                    // the cleanup below.
                    if (id >= 0) continue;

                    if (syncType != QCL_OfflineFileInfoDatabaseManager.SyncType.FOLDER_SYNC.ordinal()) continue;

                    values = "";
                    // A known local path picks duplicates by file_local_path, otherwise by
                    // filepath; for example a localPath of "" falls back to the remote path.
                    boolean isLocalPathUseful = localPath != null && !localPath.isEmpty();
                    updateId = (isLocalPathUseful ? "file_local_path" : "filepath");
                    updateName = (isLocalPathUseful ? localPath : filePath);

                    try {
                        // Rows are read newest first, so the first row is the one just written for
                        // this path.
                        String selectSql = String.format("SELECT %s, %s, %s, %s FROM %s WHERE %s = ? ORDER BY _id DESC",
                                "_id",
                                "log_id",
                                "file_local_path",
                                "action",
                                "qsynclog",
                                updateId
                        );

                        updateItems = db.rawQuery(selectSql, new String[]{String.valueOf(updateName)});
                        // With fewer than two rows for the path there is nothing to prune.
                        if (updateItems != null && updateItems.getCount() > 1) {
                            if (updateItems.moveToFirst()) {
                                int action_tmp = updateItems.getInt(updateItems.getColumnIndex("action"));
                                // Unless the newest row's action is 10, the matching
                                // OfflineFileInfoTable entry is unmarked, using the directory and
                                // file name split from filepath.
                                if (action_tmp != 10) {
                                    unMarkAsDeleted(db, serverUid, nasUid, nasUserUid, FilenameUtils.getFullPath(filePath), FilenameUtils.getName(filePath));
                                }

                                // The loop starts at the second row, so the newest row is never
                                // deleted.
                                if (updateItems.moveToNext()) {
                                    do {
                                        long id_tmp = updateItems.getLong(updateItems.getColumnIndex("_id"));
                                        long log_id_tmp = updateItems.getLong(updateItems.getColumnIndex("log_id"));
                                        // Only older rows with log_id of zero or less are removed;
                                        // for rows _id 7 (log_id -1), 5 (log_id -1) and 3 (log_id
                                        // 12), values becomes "5," and row 3 is kept.
                                        if (log_id_tmp <= 0) {
                                            values += String.valueOf(id_tmp) + ",";
                                        }
                                    } while (updateItems.moveToNext());
                                    if (!values.equals("")) {
                                        // Drops the trailing comma, turning "5," into "5" for the
                                        // IN list.
                                        values = values.substring(0, values.length() - 1);
                                    }
                                }
                            }
                        }

                        if (!values.equals("")) {
                            // The ids come from the table's own integer _id column, so they are
                            // formatted straight into the statement rather than bound.
                            String deleteSql = String.format("DELETE FROM %s WHERE %s in (%s)",
                                    "qsynclog",
                                    "_id",
                                    values);
                            db.execSQL(deleteSql);
                            DebugLog.log("[SYNC] - delete qsync log id:" + values);
                        }
                    } catch (Exception e) {
                        // A failure here only ends the cleanup for this item; the loop goes on
                        // with the next one.
                        DebugLog.log(e);
                    } finally {

                        if (updateItems != null) {
                            updateItems.close();
                        }
                    }
                }

                if (failedItems.size() > 0) {
                    if (useTransaction) {
                        // Commits everything written so far, waits 100 ms and opens a new
                        // transaction so the retries and the final commit below have one to work
                        // in.
                        db.setTransactionSuccessful();
                        db.endTransaction();

                        Thread.sleep(100);
                        db.beginTransaction();
                    }

                    for (ContentValues item : failedItems) {
                        long id_v = item.getAsLong("log_id");
                        String filePath_v = item.getAsString("filepath");
                        String localPath_v = item.getAsString("file_local_path");
                        int action_v = item.getAsInteger("action");
                        int isFolder_v = item.getAsInteger("is_folder");
                        String serverUid_v = item.getAsString("server_uid");
                        int syncType_v = item.getAsInteger("sync_type");

                        // CONFLICT_NONE applies no conflict clause; the retry result is only
                        // logged, so an item that fails again is dropped.
                        insertRlt = db.insertWithOnConflict("qsynclog", null, item, SQLiteDatabase.CONFLICT_NONE);
                        String log = String.format("[SYNC] - retry.insertQsyncLog, from:%s, Rlt:%s, logId:%s, fP:%s, fLP:%s, act:%d, isF:%d, typ:%s, sUid:%s",
                                caller, insertRlt, id_v, filePath_v, localPath_v, action_v, isFolder_v, syncType_v, serverUid_v);
                        DebugLog.log(log);
                    }
                }

                if (useTransaction) {
                    // Reached only when nothing threw; endTransaction without this mark rolls back
                    // every write since the last commit.
                    db.setTransactionSuccessful();
                }
            } catch (Exception e) {
                DebugLog.log(e);
            } finally {
                if (useTransaction) {
                    db.endTransaction();
                }
                // The connection is closed on every path, matching the open at the start.
                close();
            }
        }
    }

    /**
     * Sets mark_deleted to 0 on OfflineFileInfoTable rows matching server, NAS, user, directory
     * and name, and returns the number of rows changed, or 0 on error; for filepath
     * "/Share/a/b.txt" the caller passes "/Share/a/" and "b.txt".
     */
    private int unMarkAsDeleted(SQLiteDatabase db, String sUid, String nasId, String userId, String path, String name) {
        int ret = 0;
        // Java monitors are reentrant, so taking mDatabaseLock again while insertQsyncLog holds it
        // does not block.
        synchronized (mDatabaseLock) {
            try {
                ContentValues values = new ContentValues();
                values.put("mark_deleted", 0);
                String where_str = String.format("%s =? and %s =? and %s =? and %s =? and %s =?",
                        "server_unique_id",
                        "nas_uid",
                        "NasUserUid",
                        "from_path",
                        "file_name");
                String[] where_value = {sUid, nasId, userId, path, name};
                ret = db.updateWithOnConflict("OfflineFileInfoTable", values, where_str, where_value, SQLiteDatabase.CONFLICT_REPLACE);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Returns the highest _id among rows selected by the ids, or -1 when nas_uid is null, nothing
     * matches or the query fails.
     */
    public long getLastQsyncLogdbId(@NonNull String nas_uid, @Nullable String user_uid) {
        long id = -1;
        Cursor cursor = null;
        if (nas_uid == null)
            return id;

        String where = null;
        String whereCondition[] = null;
        // Both ids are compared against the nas_uid column; with no user_uid, nas_uid is ignored
        // and rows are kept by three SyncType ordinals inlined with %d instead.
        if (user_uid != null) {
            if (user_uid.equals(nas_uid)) {
                where = "nas_uid=?";
                whereCondition = new String[]{nas_uid};
            } else {
                where = "nas_uid in (?, ?)";
                whereCondition = new String[]{nas_uid, user_uid};
            }
        } else {

            where = String.format("%s in (%d, %d, %d)",
                    "sync_type",
                    QCL_OfflineFileInfoDatabaseManager.SyncType.NOT_SYNC.ordinal(),
                    QCL_OfflineFileInfoDatabaseManager.SyncType.FOLDER_SYNC.ordinal(),
                    QCL_OfflineFileInfoDatabaseManager.SyncType.OFFLINE_BROWSE.ordinal());
        }

        synchronized (mDatabaseLock) {
            SQLiteDatabase db = getReadableDatabase();
            try {
                // Ordering by _id descending with a limit of 1 yields only the newest matching
                // row.
                cursor = db.query("qsynclog",  //which table
                        null,  //columns
                        where,  //query条件
                        whereCondition,  //query条件值
                        null,  //group by
                        null,  //having
                        "_id DESC",  //order by
                        "1"); //管制傳回筆數
                if (cursor != null && cursor.moveToFirst()) {
                    id = cursor.getLong(cursor.getColumnIndex("_id"));
                }
            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                if (cursor != null)
                    cursor.close();
                if (db != null)
                    close();
            }
        }
        return id;
    }

    /**
     * Returns up to 50 rows with _id at or above id, sync_type descending then oldest first, or
     * null on a null nas_uid or a failed query; it takes no lock and does not close, so the caller
     * owns and must close the cursor.
     */
    public Cursor getQsyncLog(@NonNull String nas_uid, @Nullable String user_uid, long id) {
        if (nas_uid == null)
            return null;

        SQLiteDatabase db = getReadableDatabase();
        String where = null;
        String whereCondition[] = null;
        // The filters match getLastQsyncLogdbId, except that with no user_uid only the _id bound
        // is applied, with no sync_type filter.
        if (user_uid != null) {
            if (user_uid.equals(nas_uid)) {
                where = "nas_uid=?" + " and "
                        + "_id>=?";
                whereCondition = new String[]{nas_uid, String.valueOf(id)};
            } else {
                where = "nas_uid in (?, ?)" + " and _id >=?";
                whereCondition = new String[]{nas_uid, user_uid, String.valueOf(id)};
            }
        } else {
            where = String.format("%s >=?",
                    "_id");
            whereCondition = new String[]{String.valueOf(id)};
        }

        Cursor cursor = null;
        try {
            cursor = db.query("qsynclog",  //which table
                    null,  //columns
                    where,  //query条件
                    whereCondition,  //query条件值
                    null,  //group by
                    null,  //having
                    "sync_type DESC, _id ASC",  //order by
                    "50"); //管制傳回筆數
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return cursor;
    }

    /**
     * Removes every row with this log_id and returns how many went, or 0 on error.
     */
    public int deleteQsyncLog(long logId) {
        int result = 0;
        synchronized (mDatabaseLock) {
            SQLiteDatabase db = getWritableDatabase();
            try {
                result = db.delete("qsynclog", "log_id=?",
                        new String[]{String.valueOf(logId)});
                DebugLog.log("deleteQsyncLog, logId:" + logId);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }
        return result;
    }


    /**
     * Null ids become empty strings; both present deletes rows matching nas_uid and NasUserUid,
     * one present matches that column alone, and both empty deletes nothing.
     */
    public void delete(String nas_uid, String user_uid) {
        if ((nas_uid == null) && (user_uid == null))
            return;
        if (nas_uid == null)
            nas_uid = "";
        if (user_uid == null)
            user_uid = "";

        synchronized (mDatabaseLock) {
            SQLiteDatabase db = getWritableDatabase();
            try {
                if ((!nas_uid.equals("")) && (!user_uid.equals(""))) {
                    db.delete("qsynclog", "nas_uid=? and NasUserUid=?",
                            new String[]{nas_uid, user_uid});
                } else if ((!nas_uid.equals("")) && (user_uid.equals("")))
                    db.delete("qsynclog", "nas_uid=?",
                            new String[]{nas_uid});
                else if ((nas_uid.equals("")) && (!user_uid.equals(""))) {
                    db.delete("qsynclog", "NasUserUid=?",
                            new String[]{user_uid});
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }
    }

    /**
     * Deletes rows whose filepath and sync_type ordinal both match; a null argument does nothing.
     */
    public void deleteByFilePath(String path, QCL_OfflineFileInfoDatabaseManager.SyncType syncType) {
        if (path == null || syncType == null) {
            return;
        }

        synchronized (mDatabaseLock) {
            SQLiteDatabase db = getWritableDatabase();
            try {
                String where = String.format("%s =? and %s =?",
                        "filepath",
                        "sync_type");

                db.delete("qsynclog",
                        where,
                        new String[]{path, String.valueOf(syncType.ordinal())});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }
    }

    /**
     * Returns false for a null id or a failed delete, and true otherwise even when no row matched.
     */
    public boolean deleteByServerUniqueId(String serverUniqueId) {
        if (serverUniqueId == null) {
            return false;
        }
        synchronized (mDatabaseLock) {
            SQLiteDatabase mDatabase = getWritableDatabase();
            try {
                mDatabase.delete("qsynclog", "server_uid=?", new String[]{serverUniqueId});
            } catch (Exception e) {
                DebugLog.log(e);
                return false;
            } finally {
                if (mDatabase != null) {
                    // The connection is closed through SQLiteDatabase itself here rather than
                    // through the manager's close.
                    mDatabase.close();
                }
            }
            return true;
        }

    }

    /**
     * Matches by the FOLDER_SYNC ordinal, so reordering SyncType changes which stored rows this
     * removes.
     */
    public void deleteAllFolderSync() {
        synchronized (mDatabaseLock) {
            SQLiteDatabase db = getWritableDatabase();
            try {
                db.delete("qsynclog", "sync_type=?",
                        new String[]{String.valueOf(QCL_OfflineFileInfoDatabaseManager.SyncType.FOLDER_SYNC.ordinal())});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }
    }

    /**
     * Same as deleteAllFolderSync but for the OFFLINE_BROWSE ordinal, with the same dependence on
     * enum order.
     */
    public void deleteAllOfflineBrowse() {
        synchronized (mDatabaseLock) {
            SQLiteDatabase db = getWritableDatabase();
            try {
                db.delete("qsynclog", "sync_type=?",
                        new String[]{String.valueOf(QCL_OfflineFileInfoDatabaseManager.SyncType.OFFLINE_BROWSE.ordinal())});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                close();
            }
        }
    }
}
