/*
 * Holds a queue of file upload tasks, kept both in a database and in a static in-memory list, and
 * runs the tasks one at a time. initialize loads the stored rows into the list and starts a
 * manager thread. That thread takes the first task with status 0, submits it to a one-thread pool,
 * and records its future in a map and in a parallel list. Each task reports back through update,
 * which writes its new status to the database, drops it from the running collections and wakes the
 * manager thread. Static methods move groups of tasks between status codes and persist them, and
 * when no task waits the manager thread resets unfinished ones on a growing retry interval.
 */
package com.zendavel.qfilehd.qsync;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.zendavel.media.R;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.util.TimeHelper;
import com.lanmetro.common.library.definevalue.QCL_FileTransferPolicy;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.LogReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import org.talraren.filemanager.util.FileUtils;

/**
 * Static synchronized methods lock the class object, while instance synchronized methods lock this
 * manager. The two groups therefore do not block each other, even though both touch the same
 * static collections.
 */
public class QsyncUploadTaskManager implements Observer{
    /**
     * Serves as both the pool size and the limit in addTaskToThreadPool; with a value of 1, at
     * most one task is tracked as running.
     */
    private static final int DEFAULT_THREAD_POOL_SIZE = 1;
    /**
     * Futures in submission order. Each entry is also a key of mRunningTaskMap, and
     * removeRunningTaskAt relies on an index into this list to find the matching map entry.
     */
    private static CopyOnWriteArrayList mRunningTaskFutureList;
    /**
     * Maps each submitted future to its task; addTaskToThreadPool compares the size of this map
     * with the pool size.
     */
    private static ConcurrentHashMap<Future<QsyncTaskResult>, QsyncUploadTask> mRunningTaskMap;
    /**
     * Monitor the manager thread waits on; notifyUploadManagerThread calls notifyAll on it to
     * start another pass of the loop.
     */
    private static volatile Object mManageUploadNotifier = new Object();
    /**
     * Static, so the context passed to the most recent constructor is the one used by every static
     * database helper here that takes no context argument.
     */
    private static Context mContext = null;
    private ThreadPoolExecutor mCameraUploadThreadPool = null;
    /**
     * Every task, finished or not, in load and add order. Static methods read it and return early
     * while it is null, which it is before initialize and after deinitialize.
     */
    private static CopyOnWriteArrayList mTaskList = null; // not sorted
    private Thread mManageUploadThread = null;
    /**
     * Stop flag for the manager loop. deinitialize sets it, and the loop checks it at the top of
     * each pass and before the thread restarts itself.
     */
    private boolean mCancel = false;
    /**
     * Milliseconds before the manager loop is woken again after it has submitted work.
     */
    private static final int DEFAULT_WAIT_THREAD_TIME = 3000;

    public QsyncUploadTaskManager() {

    }

    /**
     * Replaces the shared static context, which later database calls and the manager thread's
     * setting checks use.
     */
    public QsyncUploadTaskManager(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Must run before the thread-driven methods. The collections are created first, the stored
     * tasks are loaded into mTaskList, and only then is the manager thread started, so its first
     * pass already sees persisted tasks. Calling this again replaces the static collections and
     * starts another thread. Any exception is logged and false is returned.
     */
    public synchronized boolean initialize() {
        try {
            mCancel = false;
            // set debug log filter
            if (mContext != null) {
                String debugLogFilterInfo = mContext.getString(R.string.DEBUG_LOG_FILTER);
                LogReporter.isLogReorterEnabled(mContext, debugLogFilterInfo);
            }
            // Created fresh on each initialize, so any futures tracked from an earlier run are
            // dropped from view.
            mRunningTaskFutureList = new CopyOnWriteArrayList(new ArrayList());
            if (mRunningTaskFutureList == null) {
                return false;
            }

            mRunningTaskMap = new ConcurrentHashMap<Future<QsyncTaskResult>, QsyncUploadTask>();
            if (mRunningTaskMap == null) {
                return false;
            }

            // The cast holds because Executors.newFixedThreadPool builds a ThreadPoolExecutor.
            mCameraUploadThreadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(DEFAULT_THREAD_POOL_SIZE);
            if (mCameraUploadThreadPool == null) {
                return false;
            }

            mManageUploadThread = new Thread(new ThreadPoolManagerRunnable());
            if (mManageUploadThread == null) {
                return false;
            }

            mTaskList = new CopyOnWriteArrayList(new ArrayList());
            if (mTaskList == null) {
                return false;
            }
            // init task list
            loadDatabase();
            // start managing transfer threads
            mManageUploadThread.start();
            return true;
        } catch (Exception e) {
            DebugLog.log(e);
            return false;
        }
    }

    /**
     * The order matters. mCancel is set and the notifier fired first, so the waiting loop wakes
     * and exits. Then running tasks are cancelled and dropped, the thread is interrupted and the
     * pool is shut down. Nulling mTaskList makes the static status methods return early from then
     * on. Without a prior initialize, the null thread field raises an exception, which is logged,
     * and false is returned.
     */
    public synchronized boolean deinitialize() {
        try {
            mCancel = true;
            notifyUploadManagerThread();
            DebugLog.log("calling removeAllTasks()");
            removeAllRunningTasks();
            // If the thread is still waiting, the interrupt makes its wait throw; the catch logs
            // it and, with mCancel already set, starts no replacement.
            mManageUploadThread.interrupt();
            mManageUploadThread = null;
            DebugLog.log("shut down mCameraUploadThreadPool");
            // shutdownNow interrupts any upload still running in the pool; with the field then
            // null, addTaskToThreadPool returns false until initialize builds a new pool.
            mCameraUploadThreadPool.shutdownNow();
            mCameraUploadThreadPool = null;

            if (mTaskList != null) {
                mTaskList.clear();
                mTaskList = null;
            }
            // Removes a pending delayed wake-up so it cannot fire after shutdown; the loop checks
            // the handler for null before posting.
            if (mHandler != null){
                mHandler.removeCallbacks(NotifyManageThreadRunnable);
                mHandler = null;
            }
            return true;
        } catch (Exception e) {
            DebugLog.log(e);
            return false;
        }
    }

    /**
     * Submits the task only when no task is tracked as running, because the map size must be below
     * the pool size of 1. Before submission the task is given this manager and registers this
     * object as its observer, so its later notifications reach update. The future is stored in
     * both running collections. False means the slot was busy or the submission threw.
     */
    public synchronized boolean addTaskToThreadPool(QsyncUploadTask task) {
        try {
            if (mRunningTaskMap.size() < DEFAULT_THREAD_POOL_SIZE) {
                task.setManager(this);
                // Resets the shared average speed with the arguments (0, -1) before a new upload
                // starts.
                CommonResource.setAutoPhotoUploadAverageSpeed(0, -1);
                task.addObserver(this);
                Future taskFuture = (Future<QsyncTaskResult>) mCameraUploadThreadPool.submit(task);
                mRunningTaskMap.put(taskFuture, task);
                mRunningTaskFutureList.add(taskFuture);
                return true;
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }

        return false;
    }

    /**
     * True only when an equal task sits in the running map with status 3; the manager thread uses
     * this to avoid submitting such a task a second time.
     */
    public synchronized boolean isProcessing(QsyncUploadTask task) {
        boolean bExist = false;
        if (task != null) {
            synchronized(mRunningTaskMap) {
                for (Map.Entry<Future<QsyncTaskResult>, QsyncUploadTask> entry : mRunningTaskMap.entrySet()) {
                    QsyncUploadTask runningTask = entry.getValue();
                    if (runningTask != null) {
                        if (runningTask.equals(task) && runningTask.getStatus() == 3) {
                            bExist = true;
                            break;
                        }
                    }
                }
            }
        }
        return bExist;
    }

    /**
     * Deletes rows through the database helper's deleteAllCompletedTask; the in-memory list and
     * running tasks are left as they are.
     */
    public synchronized boolean removeAllCompletedTaskFromDatabase() {
        try {
            QsyncUploadTaskDatabaseManager dbmanager = new QsyncUploadTaskDatabaseManager(mContext);
            dbmanager.deleteAllCompletedTask();
            dbmanager.close();
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return false;
    }
    
    /**
     * Deletes every stored row, leaving mTaskList and the running tasks untouched.
     */
    public synchronized boolean removeAllTaskFromDatabase() {
        try {
            QsyncUploadTaskDatabaseManager dbmanager = new QsyncUploadTaskDatabaseManager(mContext);
            dbmanager.deleteAll();
            dbmanager.close();
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return false;
    }

    /**
     * Each task with status 1 or 5 is dropped from the running collections, the database and the
     * list.
     */
    public synchronized static void removeAllCompletedTasks(Context context) {
        try {
            // Walks backwards so that removing at index i does not shift the entries still to be
            // visited; a null mTaskList makes size throw, which is logged.
            for (int i = mTaskList.size() - 1; i >= 0; i--) {
                QsyncUploadTask task = (QsyncUploadTask) mTaskList.get(i);
                if (task.getStatus() == 1 ||
                	task.getStatus() == 5) {
                	removeRunningTask(task);
                    removeTaskFromDatabase(task);
                    mTaskList.remove(i);
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Deletes all stored rows. Only the first task in the list is then cancelled, has its
     * temporary file deleted and has removeAllUploadedFileNameMap called, before the list is
     * emptied. The running collections are not touched here.
     */
    public synchronized static void removeAllTasks(Context context) {
        try {
            QsyncUploadTaskDatabaseManager dbmanager = new QsyncUploadTaskDatabaseManager(context);
            dbmanager.deleteAll();
            dbmanager.close();
            if (mTaskList != null) {
                if (mTaskList.size() > 0) {
                    QsyncUploadTask firstTask = (QsyncUploadTask) mTaskList.get(0);
                    /* Stop running tasks */
                    firstTask.cancel();
                    firstTask.deleteTempFile();
                    /* Reset upload file name map. */
                    firstTask.removeAllUploadedFileNameMap();
                }
                mTaskList.clear();
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }
    /**
     * Deletes the stored rows for the server and task type but leaves mTaskList and any running
     * task unchanged, unlike removeTasksByServerID.
     */
    public synchronized static void removeTasksByServerIDImmediately(Context context, String serverID, String taskType) {
        try {
            QsyncUploadTaskDatabaseManager dbmanager = new QsyncUploadTaskDatabaseManager(context);
            dbmanager.deleteAllTaskByServerID(serverID, taskType);
            dbmanager.close();
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }
    
    /**
     * After deleting the rows, walks the list backwards and removes each task whose server id
     * equals serverID and whose non-empty task type equals taskType. A null or empty taskType
     * matches nothing in memory. A task without a server throws, which is logged and ends the
     * walk.
     */
    public synchronized static void removeTasksByServerID(Context context, String serverID, String taskType) {
        try {
            QsyncUploadTaskDatabaseManager dbmanager = new QsyncUploadTaskDatabaseManager(context);
            dbmanager.deleteAllTaskByServerID(serverID, taskType);
            dbmanager.close();
            if (mTaskList != null) {
                for (int i = mTaskList.size() - 1; i >= 0; i--) {
                    QsyncUploadTask task = (QsyncUploadTask) mTaskList.get(i);
                    if (task.getServer().getUniqueID().equals(serverID) && 
                        taskType != null && 
                        !taskType.isEmpty() && 
                        task.getTaskType() != null &&
                        !task.getTaskType().isEmpty() && 
                        taskType.equals(task.getTaskType())) {
                    	removeRunningTask(task);
                        removeTaskFromDatabase(task);
                        mTaskList.remove(i);
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }	
    
    /**
     * Writes the task as a row, then appends it to mTaskList. On success the task receives the row
     * id and the current time as its insert time, which InsertTimeComparator sorts by. Resetting
     * mRetryThresholdIndex makes the next idle auto-retry use the first threshold again. A null
     * task or server returns false without touching the database.
     */
    public synchronized boolean addTask(QsyncUploadTask task) {
        boolean rc = false;
        QsyncUploadTaskDatabaseManager dbmanager = null;
        if (task == null || task.getServer() == null) {
            return false;
        }
        try {
            dbmanager = new QsyncUploadTaskDatabaseManager(mContext);
            ContentValues newValues = new ContentValues();

            newValues.put("server_id", task.getServer().getUniqueID());
            newValues.put("server_name", task.getServer().getName());
            newValues.put("server_use_ssl", task.getServer().getSSL());
            newValues.put("server_host", task.getServer().getHost());
            newValues.put("server_local_ip", task.getServer().getLocalIPstring());
            newValues.put("server_mycloudnas_name", task.getServer().getMycloudnas());
            newValues.put("server_ddns", task.getServer().getDdnsListString());
            newValues.put("server_external_ip", task.getServer().getExternalIP());
            newValues.put("server_port", task.getServer().getPort());
            newValues.put("user_name", task.getServer().getUsername());
            newValues.put("password", task.getServer().getPassword());
            newValues.put("local_file_size", Long.valueOf(task.getLocalFileSizeInBytes()).toString());
            newValues.put("upload_file_name",  task.getLocalFileName());
            newValues.put("upload_file_path",  task.getLocalFilePath());
            newValues.put("upload_dest_folder",  task.getRemoteFolderPath());
            newValues.put("upload_task_status",  Integer.valueOf(task.getStatus()).toString());
            newValues.put("upload_task_network_policy", Integer.valueOf(task.getNetworkPolicy()).toString());
            newValues.put("upload_task_overwrite_policy", Integer.valueOf(task.getOverwritePolicy()).toString());
            newValues.put("modify_time", task.getModifyTime());
            newValues.put("image_type", Integer.valueOf(task.getImageType()).toString());
            newValues.put("task_type", task.getTaskType());
            newValues.put("old_name", task.getOldFolderName());
            newValues.put("is_folder", task.getIsFolder());
            newValues.put("to_path_display", task.getDisplayDstFolderPath());
            newValues.put("upload_rule", task.getTaskUploadRule());
            // If the update below succeeds, the task keeps its existing item id.
            long newId = task.getItemId();
            // A new row is inserted and its id taken only when the update, with creation off and
            // overwrite on, returns false.
            if (dbmanager.update(newValues, false, true) == false) {
                newId = dbmanager.insertAndAcquireId(newValues);
            }
            // An id of -1 from the insert counts as failure, and the task is then not added to the
            // list.
            if (newId == -1) {
                rc = false;
            } else {
                rc = true;
            }
            dbmanager.close();
            if (rc) {
                task.setItemId(newId);
                task.setInsertTime(TimeHelper.getDateTimeNow());
                mTaskList.add(task);
                mRetryThresholdIndex = 0;
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return rc;
    }

    /**
     * Cancels the task and drops it from the running collections, deletes its row, then removes
     * the first list entry equal to it and clears that entry's uploaded-file-name record for its
     * server. Returns true only when a list entry was actually removed; a null task or server
     * returns false at once.
     */
    public synchronized static boolean removeTask(QsyncUploadTask task) {
        boolean rc = false;
        try {
            if (task != null && task.getServer() != null) {            
                removeRunningTask(task);                
                removeTaskFromDatabase(task);                
                if (mTaskList != null) {
                    QsyncUploadTask tmp = null;
                    for (Iterator it = mTaskList.listIterator(); it.hasNext();) {
                        QsyncUploadTask item = (QsyncUploadTask) it.next();
                        if (item.equals(task)) {
                            tmp = item;
                            break;
                        }
                    }
                    // arraylist index 0 based
                    if (tmp != null) {
                        tmp.removeUploadedFileNameMap(tmp.getServer().getUniqueID(), FileUtils.getFileName(task.getLocalFileName()));
                        // The iterator walks a snapshot of the copy-on-write list, so the position
                        // is looked up again in the current list and checked before removal.
                        int index = mTaskList.indexOf(tmp);
                        if (index >= 0 && index < mTaskList.size()) {
                            mTaskList.remove(index);
                            rc = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return rc;
    }
    
    /**
     * Clears the task's uploaded-file-name entry, keyed by server id and file name, then deletes
     * its row using the shared static context. The result is the helper's delete result, or false
     * for a null task or server or on an exception.
     */
    public synchronized static boolean removeTaskFromDatabase(QsyncUploadTask task) {
        boolean rc = false;
        if (task != null && task.getServer() != null) {
            try {
                task.removeUploadedFileNameMap(task.getServer().getUniqueID(), FileUtils.getFileName(task.getLocalFileName()));
                QsyncUploadTaskDatabaseManager dbmanager = new QsyncUploadTaskDatabaseManager(mContext);
                DebugLog.log("removing: " + task.getLocalFilePath() + " " + 
                			 FileUtils.getFileName(task.getLocalFileName()));
                rc = dbmanager.delete(task);
                dbmanager.close();
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        return rc;
    }
    
    /**
     * Same as the other overload but uses the caller's context, so it does not depend on a
     * constructor having set the static one.
     */
    public synchronized static boolean removeTaskFromDatabase(Context context, QsyncUploadTask task) {
        boolean rc = false;
        if (task != null && task.getServer() != null) {
            try {
                task.removeUploadedFileNameMap(task.getServer().getUniqueID(), FileUtils.getFileName(task.getLocalFileName()));
                QsyncUploadTaskDatabaseManager dbmanager = new QsyncUploadTaskDatabaseManager(context);
                DebugLog.log("removing: " + task.getLocalFilePath() + " " + 
                			 FileUtils.getFileName(task.getLocalFileName()));
                rc = dbmanager.delete(task);
                dbmanager.close();
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        return rc;
    }	

    /**
     * Persists status 4 without creating a row if none exists.
     */
    public synchronized static boolean pauseTaskInDatabase(Context context, QsyncUploadTask task) {
        try {
        	if (task != null && task.getServer() != null) {
        		DebugLog.log("pause: " + task.getLocalFilePath() + " " + task.getLocalFileName());
        		// cancel the running task for real and then perform any necessary tasks
                cancelRunningTask(task);
                task.setStatus(4);
                updateTaskInDatabase(context, task, false);
        	}
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return false;
    }
    
    /**
     * Resets the task to status 0 with zero progress and speed and persists it without creating a
     * row. It does not wake the manager thread, so the task is picked up on the loop's next pass.
     */
    public synchronized static boolean startTaskInDatabase(Context context, QsyncUploadTask task) {
        try {
        	if (task != null && task.getServer() != null) {
        		DebugLog.log("start: " + task.getLocalFilePath() + " " + task.getLocalFileName());
        		task.setStatus(0);
        		task.setTransferedFileLengthInBytes(0);
        		task.setAverageSpeed(0);                
                updateTaskInDatabase(context, task, false);
        	}
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return false;
    }
    
    /**
     * Wakes every thread waiting on the notifier. A notifyAll sent while the manager thread is not
     * waiting has no effect on it.
     */
    public static void notifyUploadManagerThread() {
        synchronized (mManageUploadNotifier) {
            mManageUploadNotifier.notifyAll();
        }
    }
    
    /**
     * Builds the same column set as addTask from the task and its server, then passes both flags
     * to the database helper's update using the static context. A null task or server, or an
     * exception, gives false.
     */
    public synchronized boolean updateTaskInDatabase(QsyncUploadTask task, boolean createNewTaskOnEntryNotExist, boolean overwriteOnEntryExistent) {
        boolean rc = false;
        if (task != null && task.getServer() != null) {
            try {
                QsyncUploadTaskDatabaseManager dbmanager = new QsyncUploadTaskDatabaseManager(mContext);
                ContentValues cvs = new ContentValues();

                cvs.put("server_id", task.getServer().getUniqueID());
                cvs.put("server_name", task.getServer().getName());
                cvs.put("server_use_ssl", task.getServer().getSSL());
                cvs.put("server_host", task.getServer().getHost());
                cvs.put("server_local_ip", task.getServer().getLocalIPstring());
                cvs.put("server_mycloudnas_name", task.getServer().getMycloudnas());
                cvs.put("server_ddns", task.getServer().getDdnsListString());
                cvs.put("server_external_ip", task.getServer().getExternalIP());
                cvs.put("server_port", task.getServer().getPort());
                cvs.put("user_name", task.getServer().getUsername());
                cvs.put("password", task.getServer().getPassword());
                cvs.put("local_file_size", Long.valueOf(task.getLocalFileSizeInBytes()).toString());
                cvs.put("upload_file_name",  task.getLocalFileName());
                cvs.put("upload_file_path",  task.getLocalFilePath());
                cvs.put("upload_dest_folder",  task.getRemoteFolderPath());
                cvs.put("upload_task_status",  Integer.valueOf(task.getStatus()).toString());
                cvs.put("upload_task_network_policy", Integer.valueOf(task.getNetworkPolicy()).toString());
                cvs.put("upload_task_overwrite_policy", Integer.valueOf(task.getOverwritePolicy()).toString());
                cvs.put("modify_time", task.getModifyTime());
                cvs.put("image_type", Integer.valueOf(task.getImageType()).toString());
                cvs.put("task_type", task.getTaskType());
                cvs.put("old_name", task.getOldFolderName());
                cvs.put("is_folder", task.getIsFolder());
                cvs.put("to_path_display", task.getDisplayDstFolderPath());
                cvs.put("upload_rule", task.getTaskUploadRule());
                rc = dbmanager.update(cvs, createNewTaskOnEntryNotExist, overwriteOnEntryExistent);
                dbmanager.close();
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        return rc;
    }

    /**
     * Shortcut that always allows overwriting an existing row.
     */
    public static boolean updateTaskInDatabase(Context context, QsyncUploadTask task, boolean createNewTaskOnEntryNotExist) {
        return updateTaskInDatabase(context, task, createNewTaskOnEntryNotExist, true);
    }

    /**
     * Static counterpart of the instance method, taking an explicit context; the bulk status
     * methods use it to persist each task they change.
     */
    public synchronized static boolean updateTaskInDatabase(Context context, QsyncUploadTask task, boolean createNewTaskOnEntryNotExist, boolean overwriteOnEntryExistent) {
        boolean rc = false;
        if (task != null && task.getServer() != null) {
            try {
                QsyncUploadTaskDatabaseManager dbmanager = new QsyncUploadTaskDatabaseManager(context);
                ContentValues cvs = new ContentValues();

                cvs.put("server_id", task.getServer().getUniqueID());
                cvs.put("server_name", task.getServer().getName());
                cvs.put("server_use_ssl", task.getServer().getSSL());
                cvs.put("server_host", task.getServer().getHost());
                cvs.put("server_local_ip", task.getServer().getLocalIPstring());
                cvs.put("server_mycloudnas_name", task.getServer().getMycloudnas());
                cvs.put("server_ddns", task.getServer().getDdnsListString());
                cvs.put("server_external_ip", task.getServer().getExternalIP());
                cvs.put("server_port", task.getServer().getPort());
                cvs.put("user_name", task.getServer().getUsername());
                cvs.put("password", task.getServer().getPassword());
                cvs.put("local_file_size", Long.valueOf(task.getLocalFileSizeInBytes()).toString());
                cvs.put("upload_file_name",  task.getLocalFileName());
                cvs.put("upload_file_path",  task.getLocalFilePath());
                cvs.put("upload_dest_folder",  task.getRemoteFolderPath());
                cvs.put("upload_task_status",  Integer.valueOf(task.getStatus()).toString());
                cvs.put("upload_task_network_policy", Integer.valueOf(task.getNetworkPolicy()).toString());
                cvs.put("upload_task_overwrite_policy", Integer.valueOf(task.getOverwritePolicy()).toString());
                cvs.put("modify_time", task.getModifyTime());
                cvs.put("image_type", Integer.valueOf(task.getImageType()).toString());
                cvs.put("task_type", task.getTaskType());
                cvs.put("old_name", task.getOldFolderName());
                cvs.put("is_folder", task.getIsFolder());
                cvs.put("to_path_display", task.getDisplayDstFolderPath());
                cvs.put("upload_rule", task.getTaskUploadRule());
                rc = dbmanager.update(cvs, createNewTaskOnEntryNotExist, overwriteOnEntryExistent);
                dbmanager.close();
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        return rc;
    }

    /**
     * Returns a new list holding the same task objects. Later changes to mTaskList do not affect
     * it, but changes to the tasks themselves do show through. The list is empty when mTaskList is
     * null.
     */
    public static ArrayList<QsyncUploadTask> getTaskList() {
        ArrayList<QsyncUploadTask> list = new ArrayList<QsyncUploadTask>();
        
        if (mTaskList != null) {
            list.addAll(mTaskList);
        }
        
        return list;
    }
    
    /**
     * Builds the display list. Tasks with status 1 or 5 go into a completed group and the rest
     * into an uploading group, and each non-empty group follows a header task whose list type is 1
     * or 2. The completed group is reversed. For example, tasks with statuses 0, 1, 3, 5 in list
     * order give: header 1, the status-0 task, the status-3 task, header 2, the status-5 task, the
     * status-1 task.
     */
    public static ArrayList<QsyncUploadTask> getSortedTaskList() {
        ArrayList<QsyncUploadTask> uploading = new ArrayList<QsyncUploadTask>();
        ArrayList<QsyncUploadTask> list = new ArrayList<QsyncUploadTask>();
        try {
            if (mTaskList != null) {     
                ArrayList<QsyncUploadTask> complete = new ArrayList<QsyncUploadTask>();
                
                list.addAll(mTaskList);
                // extract stopped, failed and unfinished tasks
                for (int i=0; i<list.size(); i++) {
                    QsyncUploadTask item = (QsyncUploadTask)list.get(i);
                	if (item.getStatus() == 1) {
                		// This changes the shared task objects: status-1 tasks show full progress
                		// and status-5 tasks show zero.
                		item.setTransferedFileLengthInBytes(item.getTotalFileLengthInBytes());
                        complete.add(item);                
                	} else if (item.getStatus() == 5) {
                		item.setTransferedFileLengthInBytes(0);
                        complete.add(item);                
                	} else {
                        uploading.add(item);
                    }
                } 
                
                if (mRunningTaskMap.size() > 0) {
                    synchronized(mRunningTaskMap) {
                        for (Map.Entry<Future<QsyncTaskResult>, QsyncUploadTask> entry : mRunningTaskMap.entrySet()) {
                            QsyncUploadTask task = entry.getValue();
                            if (task != null) {
                                for (QsyncUploadTask qsyncTask : list) {
                                    if (task == qsyncTask) {
                                        qsyncTask.setTotalFileLengthInBytes(task.getTotalFileLengthInBytes());
                                        qsyncTask.setTransferedFileLengthInBytes(task.getTransferedFileLengthInBytes());
                                        qsyncTask.setAverageSpeed(task.getAverageSpeed());
                                        qsyncTask.setStatus(task.getStatus());                                    
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                
                // The working copy is reused for the result, so it is emptied before the groups
                // are added.
                list.clear();
                if (uploading.size() > 0) {
                    // add header
                    QsyncUploadTask uploadingHeader = new QsyncUploadTask();
                    uploadingHeader.setListType(1);
                    list.add(uploadingHeader);
                }
                list.addAll(uploading);
                if (complete.size() > 0) {
                    // add header
                    QsyncUploadTask completedHeader = new QsyncUploadTask();
                    completedHeader.setListType(2);
                    list.add(completedHeader);
                    // reverse the complete items by insertion time
                    Collections.reverse(complete);
                }
                // append the complete list
                list.addAll(complete);
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return list;
    }
    
    /**
     * Cancels the task and future at the given position in the submission list and removes both
     * from the running collections. An index past the end returns false. A negative index, such as
     * indexOf gives for a missing future, makes get throw; this is logged and false is returned.
     */
    public synchronized static boolean removeRunningTaskAt(int index) {        
        boolean rc = false;
        try {
            // Copying elements out sequentially using iterator will not guarantee index sequence
            // Use index instead
            if (index > mRunningTaskFutureList.size() - 1) {
                return rc;
            }
            Future taskFuture = (Future)mRunningTaskFutureList.get(index);
            if (taskFuture != null) {
                QsyncUploadTask task = mRunningTaskMap.get(taskFuture);
                if (task != null) {
                    task.cancel();
                    taskFuture.cancel(true);
                }

                // Removes the entry by index from the list and by key from the map, so both
                // collections stay in step.
                mRunningTaskFutureList.remove(index);
                mRunningTaskMap.remove(taskFuture);
            }
            rc = true;
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return rc;
    }
    
    /**
     * Finds the entry whose task is this exact object, cancels the task and interrupts its future,
     * then removes both through removeRunningTaskAt, which cancels them once more. Returns true
     * whenever the map and task are non-null, whether or not the task was found.
     */
    public synchronized static boolean cancelRunningTask(QsyncUploadTask task) {
        boolean rc = false;
    
        try {
            if (mRunningTaskMap != null && task != null) {
                Future<QsyncTaskResult> taskFuture = null;
                synchronized(mRunningTaskMap) {
                    for (Map.Entry<Future<QsyncTaskResult>, QsyncUploadTask> entry: mRunningTaskMap.entrySet()) {
                        QsyncUploadTask runningTask = entry.getValue();
                        if (runningTask != null) {
                            if (runningTask == task) {
                                runningTask.cancel();
                                taskFuture = entry.getKey();
                                if (taskFuture != null) {
                                    taskFuture.cancel(true);                                
                                }
                                break;
                            }
                        }
                    }                    
                }
                // manipulate futureList outside the loop
                if (taskFuture != null) {
                    // The index comes from the current list and is -1 if the future is no longer
                    // in it.
                    int i = mRunningTaskFutureList.indexOf(taskFuture);
                    removeRunningTaskAt(i);
                }
                rc = true;
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return rc;
    }

    /**
     * Looks the task up by identity, as cancelRunningTask does. This method does not cancel
     * anything itself, but removeRunningTaskAt cancels the task and future before dropping them.
     * Returns true whenever the map and task are non-null.
     */
    public synchronized static boolean removeRunningTask(QsyncUploadTask task) {
        boolean rc = false;
    
        try {
            if (mRunningTaskMap != null && task != null) {
                Future<QsyncTaskResult> taskFuture = null;
                synchronized(mRunningTaskMap) {
                    for (Map.Entry<Future<QsyncTaskResult>, QsyncUploadTask> entry: mRunningTaskMap.entrySet()) {
                        QsyncUploadTask runningTask = entry.getValue();
                        if (runningTask != null) {
                            if (runningTask == task) {
                                taskFuture = entry.getKey();
                                if (taskFuture != null) {
                                    break;
                                }
                            }
                        }
                    }                    
                }
                // manipulate futureList outside the loop
                if (taskFuture != null) {
                    int i = mRunningTaskFutureList.indexOf(taskFuture);
                    removeRunningTaskAt(i);
                }
                rc = true;
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return rc;
    }    
    
    /**
     * Only the first future is examined: its task is cancelled and marked with setCancelByAPP, its
     * future is interrupted, and the loop then ends. Both running collections keep their entries.
     * The mark lets setAllIncompletedNotStopTaskToWaiting reset such a task even when its status
     * is 4.
     */
    public synchronized static boolean cancelAllRunningTasksAndThread() {        
        boolean rc = false;
        
        try {
            while (mRunningTaskFutureList.size() > 0) {
                Future taskFuture = (Future)mRunningTaskFutureList.get(0); 
                QsyncUploadTask task = mRunningTaskMap.get(taskFuture);
                if (task != null) {
                    task.cancel();
                    task.setCancelByAPP();
                    taskFuture.cancel(true);
                    break;
                }
            }                   
            rc = true;
        } catch (Exception e) {
            DebugLog.log(e);
        }        
        return rc;
    }    
    
    /**
     * Repeatedly takes the first future, cancels its task and the future, clears the task's
     * uploaded-file-name entry and removes the pair. If a future still reports not done, both
     * collections are cleared at once and false is returned. deinitialize carries on shutting down
     * either way.
     */
    public synchronized static boolean removeAllRunningTasks() {        
        boolean rc = false;
        try {
            while (mRunningTaskFutureList.size() > 0) {
                Future taskFuture = (Future)mRunningTaskFutureList.get(0); 
                QsyncUploadTask task = mRunningTaskMap.get(taskFuture);
                if (task != null) {
                    task.cancel();
                    taskFuture.cancel(true);
                    task.removeUploadedFileNameMap(task.getServer().getUniqueID(), FileUtils.getFileName(task.getLocalFileName()));
                }
                
                if (!taskFuture.isDone()) {
                    // remove all tasks only if we fail on removing a task.
                    mRunningTaskFutureList.clear();
                    mRunningTaskMap.clear();
                    DebugLog.log("taskFuture.isDone() returns false");
                    return false;                        
                }
                // Removing index 0 moves the next future to the front for the next pass.
                mRunningTaskFutureList.remove(0);            
                QsyncUploadTask qt = mRunningTaskMap.remove(taskFuture);
                if (qt == null) {
                    DebugLog.log("mRunningTaskMap.remove() returns null! wth!!!");
                }
            }
            
            rc = true;
        } catch (Exception e) {
            DebugLog.log(e);
        }   
        return rc;
    }
    
    /**
     * Walks the submission list by index. Each running task whose server id equals serverID and
     * whose task type equals taskName is cancelled and removed, and its uploaded-file-name entry
     * is cleared.
     */
    public synchronized static boolean removeRunningTasksByServerID(String serverID, String taskName) {        
        boolean rc = false;
        try {
            int i = 0;
            while (mRunningTaskFutureList.size() > 0 && i < mRunningTaskFutureList.size()) {
                Future taskFuture = (Future)mRunningTaskFutureList.get(i); 
                QsyncUploadTask task = mRunningTaskMap.get(taskFuture);                
                if (task != null) {
                    if (task.getServer().getUniqueID().equals(serverID)) {
                        if (task.getTaskType().equals(taskName)) {
                            task.cancel();
                            taskFuture.cancel(true);
                            task.removeUploadedFileNameMap(task.getServer().getUniqueID(), FileUtils.getFileName(task.getLocalFileName()));
                            mRunningTaskFutureList.remove(i);
                            QsyncUploadTask qt = mRunningTaskMap.remove(taskFuture);        
                            if (qt == null) {
                                DebugLog.log("mRunningTaskMap.remove() returns null! wth!!!");
                            }
                        }
                    }
                }                
                i++;
            }
            rc = true;
        } catch (Exception e) {
            DebugLog.log(e);
        }  
        return rc;
    }
       
    /**
     * Moves each status-2 task to status 7 and persists it; nothing happens without a context or
     * with an empty list.
     */
    public synchronized static void setAllFailTaskToWaitForWifi(Context context) {   
        if (context == null || mTaskList == null || mTaskList.size() <= 0) {
            return;
        }        
        
        for (Iterator it = mTaskList.listIterator(); it.hasNext();) {
            QsyncUploadTask task = (QsyncUploadTask) it.next();
            if (task.getStatus() == 2) {
                task.setStatus(7);
                updateTaskInDatabase(context, task, false);
            }
        }
    }      
    
    /**
     * Moves tasks with status 2 or 0 to status 17 and persists each one.
     */
    public synchronized static void setAllFailTaskToWaitForCharge(Context context) {   
        if (context == null || mTaskList == null || mTaskList.size() <= 0) {
            return;
        }
        for (Iterator it = mTaskList.listIterator(); it.hasNext();) {
            QsyncUploadTask task = (QsyncUploadTask)it.next();
            DebugLog.log("0318 setAllFailTaskToWaitForCharge : " + task.getStatus());
            if(task.getStatus() == 2 || task.getStatus() == 0){
            	task.setStatus(17);
            	updateTaskInDatabase(context, task, false);
            }
        }
    }
    
    /**
     * Resets every task whose status is not 1, 5, 4 or 3 to status 0 with zero progress and speed,
     * and persists it, keeping its overwrite policy. The manager thread calls this for its idle
     * auto-retry. It does not notify the manager thread itself.
     */
    public synchronized static void setAllIncompletedNotStoppedTaskToWaiting(Context context) {   
        if (context == null || mTaskList == null || mTaskList.size() <= 0) {
            return;
        }        
        for (Iterator it = mTaskList.listIterator(); it.hasNext();) {
            QsyncUploadTask task = (QsyncUploadTask)it.next();
            if ( task.getStatus() != 1 &&
            	 task.getStatus() != 5 &&
            	 task.getStatus() != 4 &&
            	 task.getStatus() != 3) {
                task.setStatus(0);
                task.setTransferedFileLengthInBytes(0);
                task.setAverageSpeed(0);
                updateTaskInDatabase(context, task, false);
            }
        }
    }
   
    /**
     * Like setAllIncompletedNotStoppedTaskToWaiting, except that status-4 tasks are reset too.
     * Each reset task's overwrite policy is read again from the conflict setting for its detail
     * type and its server's rename support.
     */
    public synchronized static void setAllIncompletedTaskToWaiting(Context context) {   
        if (context == null || mTaskList == null || mTaskList.size() <= 0) {
            return;
        }        
        for (Iterator it = mTaskList.listIterator(); it.hasNext();) {
            QsyncUploadTask task = (QsyncUploadTask)it.next();
            if ( task.getStatus() != 1 &&
            	 task.getStatus() != 5 &&
            	 task.getStatus() != 3) {
                task.setStatus(0);
                task.setTransferedFileLengthInBytes(0);
                task.setAverageSpeed(0);
                task.setOverwritePolicy(CommonResource.getUploadConflictSettingPolicy(context, task.getTaskDetailType(), CommonResource.supportRename(task.getServer())));
                updateTaskInDatabase(context, task, false);
            }
        }
    }    
    
    /**
     * Resets tasks not in status 1 or 5, and tasks in status 3 are included here. A status-4 task
     * is reset only when isCancelledByAPP is true. The overwrite policy is recomputed as in
     * setAllIncompletedTaskToWaiting.
     */
    public synchronized static void setAllIncompletedNotStopTaskToWaiting(Context context) {   
        if (context == null || mTaskList == null || mTaskList.size() <= 0) {
            return;
        }        
        for (Iterator it = mTaskList.listIterator(); it.hasNext();) {
            QsyncUploadTask task = (QsyncUploadTask)it.next();
            if ( task.getStatus() != 1 &&
            	 task.getStatus() != 5 &&
            	 (task.getStatus() != 4  ||
            		(task.getStatus() == 4 && task.isCancelledByAPP())) ) {
                task.setStatus(0);
                task.setTransferedFileLengthInBytes(0);
                task.setAverageSpeed(0);
                task.setOverwritePolicy(CommonResource.getUploadConflictSettingPolicy(context, task.getTaskDetailType(), CommonResource.supportRename(task.getServer())));
                updateTaskInDatabase(context, task, false);
            }
        }
    }    
    
    /**
     * Uses the same status filter as setAllIncompletedNotStoppedTaskToWaiting, limited to one
     * server's tasks and with the overwrite policy recomputed. The manager thread is woken only if
     * at least one task changed.
     */
    public synchronized static void setAllIncompletedNotStoppedTaskToWaitingByServerID(Context context, String serverID) {   
        if (context == null || mTaskList == null || mTaskList.size() <= 0) {
            return;
        }        
        boolean modified = false;
        for (Iterator it = mTaskList.listIterator(); it.hasNext();) {
            QsyncUploadTask task = (QsyncUploadTask)it.next();
            if ( task.getStatus() != 1 &&
                 task.getStatus() != 5 &&
                 task.getStatus() != 4 &&
                 task.getStatus() != 3) {
                if (task.getServer().getUniqueID().equals(serverID)) {
                    task.setStatus(0);
                    task.setTransferedFileLengthInBytes(0);
                    task.setAverageSpeed(0);
                    task.setOverwritePolicy(CommonResource.getUploadConflictSettingPolicy(context, task.getTaskDetailType(), CommonResource.supportRename(task.getServer())));
                    updateTaskInDatabase(context, task, false);
                    modified = true;
                }
            }
        }
        if (modified) {
            // Wake up the sleeping transfer manager thread.
            notifyUploadManagerThread();
        }
    }    
    
    /**
     * Resets tasks not in status 1, 5 or 3 whose server id matches and whose non-empty task type
     * equals taskName; a null or empty taskName changes nothing.
     */
    public synchronized static void setAllIncompletedTaskToWaitingByServerID(Context context, String serverID, String taskName) {   
        if (context == null || mTaskList == null || mTaskList.size() <= 0) {
            return;
        }        
        boolean modified = false;
        for (Iterator it = mTaskList.listIterator(); it.hasNext();) {
            QsyncUploadTask task = (QsyncUploadTask)it.next();
            if ( task.getStatus() != 1 &&
            	 task.getStatus() != 5 &&
            	 task.getStatus() != 3) {
                if (task.getServer().getUniqueID().equals(serverID)) {
                    if (taskName != null && !taskName.isEmpty() && task.getTaskType() != null && !task.getTaskType().isEmpty()) {
                        if (taskName.equals(task.getTaskType())) {
                            task.setStatus(0);
                            task.setTransferedFileLengthInBytes(0);
                            task.setAverageSpeed(0);
                            task.setOverwritePolicy(CommonResource.getUploadConflictSettingPolicy(context, task.getTaskDetailType(), CommonResource.supportRename(task.getServer())));
                            updateTaskInDatabase(context, task, false);
                            modified = true;
                        }
                    }
                }
            }
        }
        if (modified) {
            // Wake up the sleeping transfer manager thread.
            notifyUploadManagerThread();
        }
    }

    /**
     * Resets tasks not in status 1, 5 or 3 to status 0 and sets their 3G force flag, which makes
     * setAllIncompletedTaskToPaused skip its network check for them. These changes stay in memory
     * only: nothing is written to the database and the manager thread is not woken.
     */
    public synchronized static void setAllIncompletedTaskToWaitingForce3G(Context context) {   
        if (context == null || mTaskList == null || mTaskList.size() <= 0) {
            return;
        }        
        for (Iterator it = mTaskList.listIterator(); it.hasNext();) {
            QsyncUploadTask task = (QsyncUploadTask)it.next();
            if (task.getStatus() != 1 &&
            	task.getStatus() != 5 &&
            	task.getStatus() != 3) {
                task.setStatus(0);
                task.setTransferedFileLengthInBytes(0);
                task.setAverageSpeed(0);
                task.setForce3GTransfer(true);
            }
        }
    }      
    
    /**
     * Works like setAllIncompletedTaskToWaitingForce3G but sets both the charge and 3G force
     * flags, so setAllIncompletedTaskToPaused skips both of its checks. These changes are not
     * persisted either.
     */
    public synchronized static void setAllIncompletedTaskToWaitingForceNoCharge(Context context) {   
        if (context == null || mTaskList == null || mTaskList.size() <= 0) {
            return;
        }        
        for (Iterator it = mTaskList.listIterator(); it.hasNext();) {
            QsyncUploadTask task = (QsyncUploadTask)it.next();
            if (task.getStatus() != 1 &&
            	task.getStatus() != 5 &&
            	task.getStatus() != 3) {
                task.setStatus(0);
                task.setTransferedFileLengthInBytes(0);
                task.setAverageSpeed(0);
                task.setForceChargeTransfer(true);
                task.setForce3GTransfer(true);
            }
        }
    }
    
    /**
     * Returns every status-5 task to status 0 with cleared progress and the overwrite rule
     * OVERWRITE_RULE_OVERWRITE, and persists it.
     */
    public synchronized static void setAllSkippedTaskToOverwriteWaiting(Context context) {   
        if (context == null || mTaskList == null || mTaskList.size() <= 0) {
            return;
        }        
        for (Iterator it = mTaskList.listIterator(); it.hasNext();) {
            QsyncUploadTask task = (QsyncUploadTask)it.next();
            if (task.getStatus() == 5) {
                task.setStatus(0);
                task.setTransferedFileLengthInBytes(0);
                task.setAverageSpeed(0);
                task.setOverwritePolicy(QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE);
                updateTaskInDatabase(context, task, false);
            }
        }
    }

    /**
     * Resets all tasks except those in status 1 and 3, so status-5 and status-4 tasks are
     * included, and recomputes their overwrite policy.
     */
    public synchronized static void setAllIncompletedAndSkippedTaskToWaiting(Context context) {   
        if (context == null || mTaskList == null || mTaskList.size() <= 0) {
            return;
        }        
        for (Iterator it = mTaskList.listIterator(); it.hasNext();) {
            QsyncUploadTask task = (QsyncUploadTask)it.next();
            if ( task.getStatus() != 1 &&
            	 task.getStatus() != 3) {
                task.setStatus(0);
                task.setTransferedFileLengthInBytes(0);
                task.setAverageSpeed(0);
                task.setOverwritePolicy(CommonResource.getUploadConflictSettingPolicy(context, task.getTaskDetailType(), CommonResource.supportRename(task.getServer())));
                updateTaskInDatabase(context, task, false);
            }
        }
    }    
    
    /**
     * Resets tasks in status 17 or 2 to status 0. Each gets the network policy derived once,
     * through transferWifiPolicy, from the value returned by getAutoWifiOnlyValue.
     */
    public synchronized static void setAllChargeOnlyFailedTaskToWaiting(Context context) {   
        if (context == null || mTaskList == null || mTaskList.size() <= 0) {
            return;
        }        
        int autoWifiOnly = CommonResource.transferWifiPolicy(CommonResource.getAutoWifiOnlyValue(context));
        for (Iterator it = mTaskList.listIterator(); it.hasNext();) {
            QsyncUploadTask task = (QsyncUploadTask)it.next();
            if ( task.getStatus() == 17 ||
            	 task.getStatus() == 2) {
            	task.setNetworkPolicy(autoWifiOnly);
            	task.setStatus(0);
                task.setTransferedFileLengthInBytes(0);
                task.setAverageSpeed(0);
                updateTaskInDatabase(context, task, false);
            }
        }
    }

    /**
     * Same as setAllChargeOnlyFailedTaskToWaiting but for statuses 7 and 2.
     */
    public synchronized static void setAllWifiOnlyFailedTaskToWaiting(Context context) {
        if (context == null || mTaskList == null || mTaskList.size() <= 0) {
            return;
        }
        int autoWifiOnly = CommonResource.transferWifiPolicy(CommonResource.getAutoWifiOnlyValue(context));
        for (Iterator it = mTaskList.listIterator(); it.hasNext();) {
            QsyncUploadTask task = (QsyncUploadTask)it.next();
            if ( task.getStatus() == 7 ||
            	task.getStatus() == 2) {
            task.setNetworkPolicy(autoWifiOnly);
            task.setStatus(0);
            task.setTransferedFileLengthInBytes(0);
            task.setAverageSpeed(0);
            updateTaskInDatabase(context, task, false);
            }
        }
    }

    /**
     * Sets every task not in status 1 or 5 to status 4, including one in status 3. No running
     * future is cancelled here; only the stored status changes.
     */
    public synchronized static void setAllIncompletedTaskToStopped(Context context) {
        if (context == null) return;
        
        if (mTaskList != null) {
            for (Iterator it = mTaskList.listIterator(); it.hasNext();) {
                QsyncUploadTask task = (QsyncUploadTask)it.next();
                if (task.getStatus() != 1 &&
                	task.getStatus() != 5) {
                    task.setStatus(4);
                    updateTaskInDatabase(context, task, false);
                }
            }
        }
        CommonResource.setAutoPhotoUploadAverageSpeed(0, -1);
    }
    
    /**
     * For unfinished tasks of one server and task type, sets status 0 and rebuilds both
     * destination paths from the new base paths, the task's local file name and level, via
     * appendSubfolderToRemoteFolderPath. The manager thread is not woken. Exceptions are printed
     * rather than sent to the debug log.
     */
    public synchronized static void setAllIncompletedTaskNewUploadPathByServerID(Context context, 
    																		   String serverID, String taskName, 
    																		   String remoteFolderPath, 
    																		   String displayDstFolderPath, 
    																		   int level) {
        if (context == null) {
        	return;
        }
        
        try {
            if (mTaskList != null) {
                for (Iterator it = mTaskList.listIterator(); it.hasNext();) {
                    QsyncUploadTask task = (QsyncUploadTask)it.next();
                    if ( task.getStatus() != 1 &&
                    	 task.getStatus() != 5) {
                        if (task.getServer().getUniqueID().equals(serverID)) {
                            if (taskName != null && !taskName.isEmpty() && task.getTaskType() != null && !task.getTaskType().isEmpty()) {
                                if (taskName.equals(task.getTaskType())) {
                                    task.setStatus(0);

                                    String fileFullPath = task.getLocalFileName();
                                    task.setRemoteFolderPath(QsyncService.appendSubfolderToRemoteFolderPath(remoteFolderPath, fileFullPath, level));
                                    task.setDisplayDstFolderPath(QsyncService.appendSubfolderToRemoteFolderPath(displayDstFolderPath, fileFullPath, level));
                                    
                                    // Keep the existing task in the database.  Setting overwriteOnEntryExistent to false.
                                    updateTaskInDatabase(context, task, false, false);
                                }
                            }
                        }
                    }
                }
            }
            CommonResource.setAutoPhotoUploadAverageSpeed(0, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Sets status 4 on unfinished tasks using the same server and task type matching as
     * setAllIncompletedTaskNewUploadPathByServerID, and persists each one.
     */
    public synchronized static void setAllIncompletedTaskToStoppedByServerID(Context context, String serverID, String taskName) {
        if (context == null) {
        	return;
        }
        
        if (mTaskList != null) {
            for (Iterator it = mTaskList.listIterator(); it.hasNext();) {
                QsyncUploadTask task = (QsyncUploadTask)it.next();
                if (task.getStatus() != 1 &&
                	task.getStatus() != 5) {
                    if (task.getServer().getUniqueID().equals(serverID)) {
                        if (taskName != null && !taskName.isEmpty() && task.getTaskType() != null && !task.getTaskType().isEmpty()) {
                            if (taskName.equals(task.getTaskType())) {
                                task.setStatus(4);
                                updateTaskInDatabase(context, task, false);
                            }
                        }
                    }
                }
            }
        }
        CommonResource.setAutoPhotoUploadAverageSpeed(0, -1);
    }
    
    /**
     * For each task not in status 1 or 5, two checks run in turn. Without the 3G force flag, with
     * a network available and a connection type other than 2, the task is cancelled and set to 7.
     * Without the charge force flag, when not charging and the auto battery charge value is 1, it
     * is cancelled and set to 17. When both checks hold, both statuses are written and the task
     * ends at 17.
     */
    public synchronized static void setAllIncompletedTaskToPaused(Context context) {
        if (context == null) return;
        
        if (mTaskList != null) {
                for (Iterator it = mTaskList.listIterator(); it.hasNext();) {
                QsyncUploadTask task = (QsyncUploadTask)it.next();
                if (task.getStatus() != 1 &&
                	task.getStatus() != 5) {
                    if (!task.isForce3GTransfer() && QCL_NetworkCheck.networkIsAvailable(context) && 
                    	QCL_NetworkCheck.getConnectiveType() != 2) {
                    	cancelRunningTask(task);
                        task.setStatus(7);
                        updateTaskInDatabase(context, task, false);
                    }
                    if (!task.isForceChargeTransfer() && !CommonResource.isChargingForAutoUpload() && 
                    	CommonResource.getAutoBatteryChargeValue(context) == 1) {
                    	cancelRunningTask(task);
                        task.setStatus(17);
                        updateTaskInDatabase(context, task, false);
                    }       
                }
            }
        }
        CommonResource.setAutoPhotoUploadAverageSpeed(0, -1);
    }
    
    /**
     * Sets each status-0 task to error_code and persists it. An empty key_server_id selects every
     * waiting task; otherwise only tasks whose server id equals it are changed. A null list entry
     * ends the method before the shared speed reset. A null key_server_id throws, and the
     * exception is printed.
     */
    public synchronized static void setAllWaitingTaskToFail(Context context, String key_server_id, int error_code) {
        if (context == null) return;
        
        try {    
            if (mTaskList != null) {
                for (Iterator it = mTaskList.listIterator(); it.hasNext();) {
                    QsyncUploadTask task = (QsyncUploadTask)it.next();
                    if (task == null) {
                        return;
                    } 
                    if (task.getStatus() == 0) {
                        if ( key_server_id.isEmpty() ||
                             (task.getServer() != null && task.getServer().getUniqueID() != null &&
                              task.getServer().getUniqueID().equals(key_server_id))) {
                            task.setStatus(error_code);
                            updateTaskInDatabase(context, task, false);
                        }
                    }
                }
            }
            CommonResource.setAutoPhotoUploadAverageSpeed(0, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Recomputes the overwrite policy of every task not in status 1 or 5 from the current conflict
     * setting and persists it; statuses are unchanged.
     */
    public synchronized static void updateAllIncompletedTaskOverwritePolicy(Context context) {   
        if (context == null || mTaskList == null || mTaskList.size() <= 0) {
            return;
        }        
        
        for (Iterator it = mTaskList.listIterator(); it.hasNext();) {
            QsyncUploadTask task = (QsyncUploadTask)it.next();
            if (task.getStatus() != 1 && 
            	task.getStatus() != 5) {
                task.setOverwritePolicy(CommonResource.getUploadConflictSettingPolicy(context, task.getTaskDetailType(), CommonResource.supportRename(task.getServer())));
                updateTaskInDatabase(context, task, false);
            }
        }
    } 
    
    /**
     * Collects status-0 tasks in list order until maxCount are found, then sorts them by ascending
     * insert time. With the manager thread's maxCount of 1, the result is simply the first waiting
     * task in list order. Returns null, not an empty list, when mTaskList is null or empty.
     */
    private ArrayList<QsyncUploadTask> getSortedWaitingItems(int maxCount) {
        if (mTaskList != null && mTaskList.size() > 0) {        
            ArrayList<QsyncUploadTask> list = new ArrayList<QsyncUploadTask>();
            
            // extract ready tasks
            for (Iterator it = mTaskList.listIterator(); it.hasNext();) {
                QsyncUploadTask item = (QsyncUploadTask)it.next();
                if (item.getStatus() == 0) {
                    list.add(item);
                    if (list.size() == maxCount)
                        break;
                }
            } 
            // sort based on insert time
            Collections.sort(list, new InsertTimeComparator());
            return list;
        }
        return null;
    }

    /**
     * <BR>Checks if all Qsync related tasks have been completed;
     * @return  Boolean, returns TRUE if tasks are completed; otherwise, this method returns FALSE.
     *          Tasks with status 1, 4, 5 or 6 are regarded as complete.
     */
    private boolean areAllQsyncItemsUploaded() {
        // A null or empty list counts as all uploaded, and null entries are skipped because their
        // status defaults to 1.
        if (mTaskList != null && mTaskList.size() > 0) {
            for (Iterator it = mTaskList.listIterator(); it.hasNext();) {
                QsyncUploadTask task = (QsyncUploadTask)it.next();                
                int status = task == null ? 1 : task.getStatus();                
                if ( task != null &&
                	status != 1 &&
                	status != 4 &&
                	status != 5 &&
                	status != 6) {
                    return false;
                }
            } 
        }
        return true;
    }    

    /**
     * Appends every stored row to mTaskList, which initialize has already created. With no context
     * nothing is loaded and the list stays empty.
     */
    private void loadDatabase() {
    	if (mContext != null) {
            QsyncUploadTaskDatabaseManager dbmanager = new QsyncUploadTaskDatabaseManager(mContext);
            mTaskList.addAll(dbmanager.queryAll());		
            dbmanager.close();
    	}	
    }
    
    /**
     * Uptime in milliseconds when the manager last submitted work or ran an auto-retry; the idle
     * time is measured from it.
     */
    private long mAutoRetryStartPeriod = SystemClock.uptimeMillis(); 
    /**
     * Index into the retry threshold array. It grows by one per auto-retry up to the last index,
     * and addTask puts it back to 0.
     */
    private int mRetryThresholdIndex = 0;
    /**
     * Created during construction, so it posts to the Looper of the thread that built the manager;
     * Android's Handler() throws when that thread has no Looper.
     */
    private Handler mHandler = new Handler();
    /**
     * Posted with a delay so that the waiting manager loop is woken later even when no task
     * callback arrives.
     */
    private final Runnable NotifyManageThreadRunnable = new Runnable() {
        public void run() {
            try {
                QsyncUploadTaskManager.notifyUploadManagerThread();
            } catch (Exception e) {
                DebugLog.log(e);
            }            
        }
    };
    /**
     * Each pass takes at most one waiting task, submits it if it is not already processing and the
     * slot is free, and schedules a wake-up. With no waiting task, it checks the network,
     * unfinished tasks and the charge and connection settings, and after enough idle time resets
     * stalled tasks. It then waits on the notifier.
     */
    private class ThreadPoolManagerRunnable implements Runnable {
        
        public void run() {
            try {
                while (!mCancel) {
                    // check if there are still waiting tasks in the array
                    ArrayList<QsyncUploadTask> list = getSortedWaitingItems(1);
                    if (mHandler != null){
                        // Cancels any earlier delayed wake-up, so at most one is pending after
                        // this pass.
                        mHandler.removeCallbacks(NotifyManageThreadRunnable);
                    }
                    if (list != null && list.size() > 0) {
                        for (QsyncUploadTask task : list) {
                            if (!isProcessing(task)) {
                                // When the single slot is busy, the task stays at status 0 and is
                                // tried again on a later pass.
                                if (!addTaskToThreadPool(task)) {
                                    break;
                                }
                            }
                        }
                        // Submitting restarts the idle timer, so the retry wait counts from the
                        // last real activity.
                        mAutoRetryStartPeriod = SystemClock.uptimeMillis();
                        if (mHandler != null) {
                            mHandler.postDelayed(NotifyManageThreadRunnable, DEFAULT_WAIT_THREAD_TIME);
                        }
                    } else {
                        // Seconds since the last submission or retry; for example, 45000 ms of
                        // elapsed uptime gives 45.0.
                        float idleTime = (SystemClock.uptimeMillis() - mAutoRetryStartPeriod) / 1000.0F;
                        if (QCL_NetworkCheck.networkIsAvailable(getContext()) && !areAllQsyncItemsUploaded()) {
                            // Charging, or a battery charge setting other than 1, allows upload. A
                            // connection type of 3 then blocks it only when the auto Wi-Fi-only
                            // value is 1.
                            boolean canUpload = CommonResource.isChargingForAutoUpload() ||  
                            		            CommonResource.getAutoBatteryChargeValue(getContext()) != 1;
                            canUpload = canUpload &&
                            			(QCL_NetworkCheck.getConnectiveType() != 3 ||
                            			CommonResource.getAutoWifiOnlyValue(getContext()) != 1);
                            if (canUpload) {
                                // With the index at 0, the first threshold applies. After a reset
                                // the index moves to 1, so the next retry waits for the second
                                // threshold, and the index stays on the last entry once it gets
                                // there.
                                if (idleTime > QCL_FileTransferPolicy.THRESHOLDS_LONGER_AUTO_RETRY_INTERVAL_IN_SECONDS[mRetryThresholdIndex]) {
                                    setAllIncompletedNotStoppedTaskToWaiting(mContext);
                                    mAutoRetryStartPeriod = SystemClock.uptimeMillis();
                                    if (mRetryThresholdIndex < QCL_FileTransferPolicy.THRESHOLDS_LONGER_AUTO_RETRY_INTERVAL_IN_SECONDS.length - 1) {
                                            mRetryThresholdIndex ++;
                                    }
                                }
                                CommonResource.setAutoPhotoUploadAverageSpeed(0, -1);
                                if (mHandler != null){
                                    // Uses the threshold after any advance above, converted to
                                    // milliseconds, so the loop wakes in time to check the next
                                    // retry.
                                    mHandler.postDelayed(NotifyManageThreadRunnable, QCL_FileTransferPolicy.THRESHOLDS_LONGER_AUTO_RETRY_INTERVAL_IN_SECONDS[mRetryThresholdIndex] * 1000);
                                }
                            }
                        }
                    }                   
                    synchronized (mManageUploadNotifier) {
                        // Blocks until notified. The pass then runs again from the top, or the
                        // loop ends if mCancel has been set meanwhile.
                        mManageUploadNotifier.wait();
                    }                                                     
                }
            } catch (Exception e) {
                DebugLog.log(e);
                DebugLog.log("ThreadPoolManagerRunnable: an exception has happened!");
                // recover thread
                if (!mCancel) {
                    // After an exception outside shutdown, a new manager thread takes over and is
                    // woken at once; this thread then ends.
                    mManageUploadThread = new Thread(new ThreadPoolManagerRunnable());
                    mManageUploadThread.start();
                    notifyUploadManagerThread();
                }
            }
        }
    }
    
    /**
     * Called whenever a submitted task notifies its observers, with the task as data. A status-6
     * task is removed entirely. Status 5 or 1 is written with row creation allowed and counted as
     * completed. Other statuses are written without creation, because the flag status == 1 is
     * false in that branch. A cancelled task is written only when its status is 17 or 7.
     */
    @Override
    public void update(Observable observable, Object data) {
        boolean completed = false;
        try {
            QsyncUploadTask task = (QsyncUploadTask)data;
            if (task != null) {
                if(!task.isCancelled()) {
                    if (task.getStatus() == 6) {
                        QsyncUploadTaskManager.removeTask(task);
                    } else if (task.getStatus() == 5 || task.getStatus() == 1) {
                        updateTaskInDatabase(task, true, true);
                        completed = true;
                    } else {
                        updateTaskInDatabase(task, task.getStatus() == 1, true);
                    }
                } else {
                    if(task.getStatus() == 17 || task.getStatus() == 7){
                        updateTaskInDatabase(task, task.getStatus() == 1, true);
                    }
                }
                // Runs for every status, so even a task that remains unfinished frees the single
                // running slot.
                removeRunningTask(task);
                if(completed)
                    CommonResource.increaseAutoPhotoDisplayCompleteCount();
                if(mContext != null){
                    QsyncService.showNotificationInfo(completed);

                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        finally {
            // In finally so that the manager thread always gets the chance to start the next
            // waiting task, even after an exception here.
            notifyUploadManagerThread();
        }
    }
    /**
     * Orders tasks by insert time string, compared in lower case. A null time counts as empty, and
     * if either task is null both sides stay empty and compare as equal. Strings compare character
     * by character, so for example "a1" sorts before "b0".
     */
    private class InsertTimeComparator implements Comparator<Object> {
        @Override
        public int compare(Object t1, Object t2) {
            QsyncUploadTask t1QsyncUploadTask = (QsyncUploadTask)t1;
            QsyncUploadTask t2QsyncUploadTask = (QsyncUploadTask)t2; 
            String time1 = "";
            String time2 = "";
            
            if (t1QsyncUploadTask != null && t2QsyncUploadTask != null) {
                time1 = t1QsyncUploadTask.getInsertTime();
                if (time1 == null)
                    time1 = "";
                time2 = t2QsyncUploadTask.getInsertTime();
                if (time2 == null)
                    time2 = "";                
            }
            
            return time1.toLowerCase().compareTo(time2.toLowerCase());
        }
    }
    
    /**
     * Same comparison as InsertTimeComparator with the sign flipped, giving descending insert time
     * order.
     */
    private static class ReverseInsertTimeComparator implements Comparator<Object> {
        @Override
        public int compare(Object t1, Object t2) {
            QsyncUploadTask t1QsyncUploadTask = (QsyncUploadTask)t1;
            QsyncUploadTask t2QsyncUploadTask = (QsyncUploadTask)t2; 
            String time1 = "";
            String time2 = "";
            
            if (t1QsyncUploadTask != null && t2QsyncUploadTask != null) {
                time1 = t1QsyncUploadTask.getInsertTime();
                if (time1 == null)
                    time1 = "";
                time2 = t2QsyncUploadTask.getInsertTime();
                if (time2 == null)
                    time2 = "";                
            }
            
            return time1.toLowerCase().compareTo(time2.toLowerCase()) * -1;
        }
    }
}
