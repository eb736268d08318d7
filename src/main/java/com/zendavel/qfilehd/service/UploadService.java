/*
 * Runs a background upload queue. Each queued FileItem is paired with a QfileUploadTask. One
 * handler thread picks the earliest waiting item and submits its task to a single-thread pool,
 * while a second handler thread runs bulk start, stop, pause and remove actions. A finished task
 * reports back through update(), which sets the item's status, clears it from the active maps,
 * saves the item in the upload database and wakes the queue again. All queue state is static, so
 * every service instance shares it, and onCreate must run before any method that posts to
 * mHandler.
 */
package com.zendavel.qfilehd.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;

import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.component.SummaryInfo;
import com.zendavel.qfilehd.common.util.ItemProcessListenerInterface;
import com.zendavel.qfilehd.controller.ServerExtraInfoController;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.definevalue.QCL_FileTransferPolicy;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Implements Observer so that each QfileUploadTask built in addUploadItem can deliver its
 * QfileTaskResult to update(); this one instance is registered as the observer of every task it
 * creates.
 */
public class UploadService extends android.app.Service implements Observer
{
    /**
     * Returned by onBind, so a bound client reaches this instance through
     * UploadServiceBinder.getService().
     */
    private final IBinder mBinder = new UploadServiceBinder();
    /**
     * Created on INIT with DEFAULT_THREAD_POOL_SIZE threads, then shut down and set to null on
     * DEINIT; a submit outside that window dereferences null and throws.
     */
    private static ThreadPoolExecutor ThreadPool;
    public static final int DEFAULT_THREAD_POOL_QUEUED_TASK_COUNT = 1;
    /**
     * The cap manageUploadQueue checks: it starts a new task only while mActiveTaskMap holds fewer
     * entries than this, so with 1 the queue runs a single item at a time.
     */
    public static final int DEFAULT_THREAD_POOL_SIZE = 1;

    /**
     * Every queued item in insertion order, whatever its status. Iterators work on a snapshot, so
     * the loops below can run while other threads add or remove items without a
     * ConcurrentModificationException.
     */
    private static CopyOnWriteArrayList mUploadList = new CopyOnWriteArrayList( new ArrayList<FileItem>());						// A list of upload items
    /**
     * Holds the task for each item in mUploadList. Most loops skip items that have no entry here,
     * and lookups rely on FileItem's equals and hashCode.
     */
    private static ConcurrentHashMap<FileItem, QfileUploadTask> mFileItemToTaskMap = new ConcurrentHashMap<FileItem, QfileUploadTask>();
    /**
     * Message codes for mHandler: INIT loads the queue, DEINIT tears it down, and
     * MANAGE_UPLOD_QUEUE runs one pass of manageUploadQueue.
     */
    public final static int DEINIT = 1;
    public final static int MANAGE_UPLOD_QUEUE = 2;
    public final static int INIT = 0;
    /**
     * Set to true only at the end of INIT handling; MANAGE_UPLOD_QUEUE messages do nothing while
     * it is false.
     */
    private static boolean mIsInitialized = false;
    /**
     * Set by stopCurrentRunningTaskAndThread to hold the queue. While it is true,
     * MANAGE_UPLOD_QUEUE does nothing, until startAllIncompletedNotStopTasksAndThread, INIT or
     * DEINIT clears it.
     */
    private static boolean mIsAppPauseThread = false;
    /**
     * Gates the notification refresh in notificationInfo; INIT turns it on and DEINIT turns it
     * off.
     */
    private static boolean mShowNotification = false;
    /**
     * Both handler threads and their handlers are static and created in onCreate; the null checks
     * there stop a later onCreate from starting a second pair.
     */
    private static HandlerThread mHandlerThread = null;
    private static Handler mHandler = null;
    private static HandlerThread mStatusHandlerThread = null;
    private static Handler mStatusHandler = null;
    /**
     * Uptime baseline for the auto-retry timer in manageUploadQueue. It is reset whenever a
     * waiting item is found or the failed items are set back to waiting.
     */
    private long mAutoRetryStartPeriod = SystemClock.uptimeMillis();

    /**
     * Items whose tasks have been submitted to ThreadPool and not yet finished, stopped, paused or
     * removed. manageUploadQueue compares its size with the pool size.
     */
    private static ConcurrentHashMap<FileItem, QfileUploadTask> mActiveTaskMap = new ConcurrentHashMap<FileItem, QfileUploadTask>();
    /**
     * The Future of each submitted task, kept so cancel(true) can interrupt the worker. Entries
     * are removed together with the matching mActiveTaskMap entry.
     */
    private static ConcurrentHashMap<QfileUploadTask, Future<QfileTaskResult>> mActiveFutureTaskMap = new ConcurrentHashMap<QfileUploadTask, Future<QfileTaskResult>>();
    public int NF_ID = 2;
    private PendingIntent mContent = null;
    /**
     * Counters recomputed from mUploadList by each notificationInfo call, and read by isWorking
     * and getUploadStatusInfo between calls.
     */
    private static int mTotal = 0;
    private static int mCompleted = 0;
    private static int mFailed = 0;
    private static int mIncomplete = 0;
    private static int mWaiting = 0;
    /**
     * Guard shared by the bulk actions. Each sets it to false while it runs and back to true at
     * the end. A bulk action that finds it false returns without doing anything, so overlapping
     * requests are dropped rather than queued.
     */
    private boolean mPrevoiusActionCompleted = true;
    /**
     * Message codes for mStatusHandler, each naming the bulk action its case runs; the values only
     * need to be distinct from one another.
     */
    private static final int STATUS_START_ALL_INCOMPLETED_TASKS = 0;
    private static final int STATUS_START_ALL_OVERWRITE_SKIPPED_TASKS = 1;
    private static final int STATUS_START_ALL_INCOMPLETED_WIFI_PAUSED_TASKS = 2;
    private static final int STATUS_STOP_ALL_TASKS = 3;
    private static final int STATUS_PAUSE_ALL_TASKS = 4;
    private static final int STATUS_REMOVE_ALL_COMPLETED_TASKS = 5;
    private static final int STATUS_UPDATE_ALL_INCOMPLETED_TASKS_OVERWRITE_POLICY = 6;
    private static final int STATUS_REMOVE_ALL_TASKS = 7;
    private static final int STATUS_REMOVE_ALL_SERVER_TASKS = 9;
    private static final int STATUS_CANCEL_ALL_RUNNING_TASKS = 10;
    private static final int STATUS_START_ALL_INCOMPLETE_AND_SKIPPED_TASKS = 8;
    private static final int STATUS_START_ALL_INCOMPLETED_TASKS_FORCE_3G = 11;
    /**
     * Listeners registered by setOnUploadTransferListener. The copy-on-write list lets the
     * callbacks iterate while listeners are added or removed.
     */
    private static List<OnUploadTransferListener> mOnUploadTransferListenerList = new CopyOnWriteArrayList<OnUploadTransferListener>();
    private static float mTransferRate = 0.0f;
    /**
     * Index into QCL_FileTransferPolicy.THRESHOLDS_LONGER_AUTO_RETRY_INTERVAL_IN_SECONDS. It moves
     * on by one after each auto-retry, stays at the last entry once it gets there, and goes back
     * to 0 whenever an item is added.
     */
    private static int mRetryThresholdIndex = 0;

    /**
     * Gets onProcessingComplete when a remove-all or remove-completed action finishes.
     */
    private ItemProcessListenerInterface mItemProcessListener = null;

    /**
     * Formats the current time as year-month-day hour:minute:second with zero-padded fields in the
     * default time zone, so comparing two results as strings orders them by time to the second. A
     * new formatter is built on each call, so callers on different threads never share one
     * SimpleDateFormat instance.
     */
    private String getDateTimeNow()
    {
        SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return  sdfDateTime.format(new Date(System.currentTimeMillis()));
    }

    /**
     * Read only by notificationInfo, and there only when an item has just completed or been
     * skipped.
     */
    public void setShowNotification(boolean showNotification)
    {
        mShowNotification = showNotification;
    }

    /**
     * Puts a message to the handler to kick off the task manager thread
     *
     * @param None
     * @return None
     */
    public void notifyTaskManagerThread()
    {
        // Throws NullPointerException if onCreate has not yet created mHandler. The pass itself
        // runs later on the queue thread, not on the caller's thread.
        mHandler.sendEmptyMessage(MANAGE_UPLOD_QUEUE);
    }

    /**
     * Posted with a delay by manageUploadQueue to trigger the next auto-retry check.
     * manageUploadQueue and onDestroy remove pending copies first, so each queue pass leaves at
     * most the one it schedules.
     */
    private final Runnable NotifyManageThreadRunnable = new Runnable()
    {

        @Override
        public void run()
        {
            try
            {
                notifyTaskManagerThread();
            }
            catch(Exception e)
            {
                DebugLog.log(e);
            }
        }
    };

    /**
     * Returns true if the upload service is working, otherwise returns false..
     *
     * @param None
     * @return boolean
     */
    public synchronized boolean isWorking()
    {
        // mIncomplete counts every item that is neither completed (2) nor skipped (6), including
        // stopped and failed ones, as of the last notificationInfo call. For example, 4 items with
        // one completed and one stopped give 3, so this returns true.
        return mIncomplete > 0;
    }

    /**
     * Returns current arraylist for upload list
     *
     * @param None
     * @return ArrayList<FileItem> - List of upload items
     */
    public ArrayList<FileItem> getUploadList()
    {
        // Builds a display list with section markers. A FileItem with list type 1 heads the
        // unfinished items, oldest insert first, and one with list type 2 heads the completed and
        // skipped items, newest completion first. A marker is added only when its section has
        // items, and items with no task are left out entirely.
        ArrayList<FileItem> fileList = new ArrayList<FileItem>();

        if ( mUploadList != null && mUploadList.size() > 0)
        {
            ArrayList<FileItem> completeList = new ArrayList<FileItem>();
            ArrayList<FileItem> incompleteList = new ArrayList<FileItem>();

            FileItem fileItem = null;
            QfileUploadTask task = null;
            ListIterator<FileItem> items = mUploadList.listIterator();
            while (items.hasNext())
            {
                fileItem = items.next();
                task = mFileItemToTaskMap.get(fileItem);
                if(task != null )
                {
                    // Status 2 is what update sets on SUCCESS. Forcing the transferred count up to
                    // the total makes a finished row report full progress, whatever the task last
                    // recorded.
                    if ( fileItem.mTransferStatus == 2 )
                    {
                        task.setTransferedFileLengthInBytes(task.getTotalFileLengthBytes());
                        completeList.add(fileItem);
                    }
                    else if ( fileItem.mTransferStatus == 6 )
                    {
                        // Status 6 is what update sets on SKIPPED. Such items are listed with the
                        // completed ones but report zero bytes sent.
                        task.setTransferedFileLengthInBytes(0);
                        completeList.add(fileItem);
                    }
                    else
                    {
                        incompleteList.add(fileItem);
                    }
                }
            }
            // Insert times are zero-padded date strings, so string order is time order. Items
            // inserted in the same second compare equal and keep their list order, because
            // Collections.sort is stable.
            Collections.sort(incompleteList, new InsertTimeComparator());
            Collections.sort(completeList, new ReverseCompleteTimeComparator());

            if( incompleteList.size() > 0 )
            {
                FileItem upoloaditem = new FileItem();
                upoloaditem.setListType(1);
                fileList.add(upoloaditem);
            }
            fileList.addAll(incompleteList);

            if( completeList.size() > 0 )
            {
                FileItem completeitem = new FileItem();
                completeitem.setListType(2);
                fileList.add(completeitem);
            }
            fileList.addAll(completeList);
        }

        return fileList;
    }


    /**
     * Returns true as soon as one queued item's task targets a server with the same unique ID; a
     * null server or an empty list gives false. Item status is not checked, so completed and
     * skipped items count too.
     */
    synchronized public boolean hasTasks(QCL_Server server)
    {
        boolean hasTask = false;
        if((server != null) && (mUploadList.size() > 0))
        {
            ListIterator<FileItem> items = mUploadList.listIterator();
            while (items.hasNext())
            {
                FileItem fileItem    = items.next();
                QfileUploadTask task        = mFileItemToTaskMap.get(fileItem);
                if( task != null )
                {
                    QCL_Server taskServer = task.getServer();
                    if((taskServer != null)
                            && (taskServer.getUniqueID().equals(server.getUniqueID())))
                    {
                        hasTask = true;
                        break;
                    }
                }
            }
        }
        return hasTask;
    }

    /**
     * Starts the next waiting task when no task is running, and schedules automatic
     * retries of failed tasks while the network is available.
     *
     * @param None
     * @return None
     */
    synchronized public void manageUploadQueue()
    {
        if (mUploadList.size() > 0)
        {
            // With a pool of one thread, this lets a new task start only when nothing is active.
            // Tasks started through startItem also count here, so they hold the queue back until
            // they end.
            int activeSize = mActiveTaskMap.size();

            if (activeSize < DEFAULT_THREAD_POOL_SIZE)
            {
                FileItem nextStoppedItem = null;
                nextStoppedItem = getFirstWaitingItem();
                boolean hasNext = false;

                // Any pending retry check is dropped first, so after this pass at most the one
                // scheduled below is waiting.
                if( mHandler != null )
                    mHandler.removeCallbacks(NotifyManageThreadRunnable);

                if( nextStoppedItem != null )
                {
                    // Finding work restarts the retry timer, so the back-off interval is measured
                    // from the last pass that had something to start.
                    mAutoRetryStartPeriod = SystemClock.uptimeMillis();
                    hasNext=true;
                }
                else
                {
                    // Seconds since the timer was last reset; for example, an uptime difference of
                    // 95000 ms gives 95.0.
                    float currentTimeElapse = (float)(SystemClock.uptimeMillis() - mAutoRetryStartPeriod) / 1000f;

                    // Auto-retry only runs while the network is up and some item with a task is
                    // still outside statuses 2, 5 and 6.
                    if ( QCL_NetworkCheck.networkIsAvailable(this) == true && areAllItemsUploaded() == false)
                    {
                        // Worked case: if the current threshold entry were 60 and 61 seconds had
                        // passed, every failed item goes back to waiting, the timer restarts, and
                        // the index moves to the next entry unless it is already the last. Items
                        // paused with status 7 are not touched, because checkStatusIsFail excludes
                        // 7.
                        if ( currentTimeElapse > QCL_FileTransferPolicy.THRESHOLDS_LONGER_AUTO_RETRY_INTERVAL_IN_SECONDS[mRetryThresholdIndex])
                        {
                            resetAllFailedTaskToWaiting();
                            mAutoRetryStartPeriod = SystemClock.uptimeMillis();
                            if ( mRetryThresholdIndex < (QCL_FileTransferPolicy.THRESHOLDS_LONGER_AUTO_RETRY_INTERVAL_IN_SECONDS.length - 1) )
                                mRetryThresholdIndex++;
                        }

                        if ( mHandler != null )
                        {
                            // Schedules another check after the current threshold in milliseconds,
                            // so the queue is polled even if no task finishes. The index may have
                            // just moved, so the delay uses the new entry; an entry of 60 posts
                            // the runnable 60000 ms ahead.
                            mHandler.postDelayed(NotifyManageThreadRunnable, QCL_FileTransferPolicy.THRESHOLDS_LONGER_AUTO_RETRY_INTERVAL_IN_SECONDS[mRetryThresholdIndex] * 1000);
                        }
                    }
                }

                if( hasNext == true )
                {
                    // The task is registered in both active maps right after it is submitted.
                    // update(), stopItem, pauseItem and removeItem clear both maps for the item
                    // together.
                    QfileUploadTask tmpTask = mFileItemToTaskMap.get(nextStoppedItem);
                    if ( tmpTask != null )
                    {
                        Future<QfileTaskResult> taskFuture = (Future<QfileTaskResult>)ThreadPool.submit(tmpTask);
                        mActiveFutureTaskMap.put( tmpTask, taskFuture );
                        mActiveTaskMap.put(nextStoppedItem, tmpTask);
                        // Progress from the task reaches the transfer listeners through
                        // mOnUploadTaskListener. The stop, pause, fail and remove paths set it
                        // back to null, so a cancelled task stops reporting.
                        tmpTask.setOnUploadTaskListener(mOnUploadTaskListener);
                    }
                }
            }
        }
    }

    /**
     * Returns the waiting FileItem in mUploadList with the earliest insert time
     *
     * @param None
     * @return FileItem
     */
    private FileItem getFirstWaitingItem()
    {
        // Status 0 is the waiting state that the start and retry paths assign. The
        // earliest-inserted waiting item that has a task wins, and null means nothing is waiting,
        // which sends manageUploadQueue into its retry branch.
        if( mUploadList != null && mUploadList.size() > 0 )
        {
            ArrayList<FileItem> waitingFileItems = new ArrayList<FileItem>();

            FileItem fileItem = null;
            ListIterator<FileItem> items;
            items = mUploadList.listIterator();
            while(items.hasNext())
            {
                fileItem = items.next();
                QfileUploadTask task = mFileItemToTaskMap.get(fileItem);
                if ( task != null )
                {
                    if( fileItem.mTransferStatus == 0)
                    {
                        waitingFileItems.add(fileItem);
                    }
                }
            }
            Collections.sort(waitingFileItems, new InsertTimeComparator());
            if( waitingFileItems.size() > 0 )
                return waitingFileItems.get(0);
        }
        return null;
    }

    /**
     * Returns true if no item in the list is still pending (all are completed, skipped or stopped)
     *
     * @param None
     * @return boolean
     */
    private boolean areAllItemsUploaded()
    {
        // Statuses 2, 5 and 6 count as done, so a stopped item never keeps auto-retry alive. Items
        // without a task are ignored, and an empty list counts as fully uploaded.
        if( mUploadList != null && mUploadList.size() > 0)
        {
            FileItem fileItem = null;
            ListIterator<FileItem> items = mUploadList.listIterator();
            while(items.hasNext())
            {
                fileItem = items.next();
                QfileUploadTask task = mFileItemToTaskMap.get(fileItem);
                if( task != null && fileItem.mTransferStatus != 2 && fileItem.mTransferStatus != 5 && fileItem.mTransferStatus != 6)
                {
                    DebugLog.log("fileItem.mTransferStatus: " + fileItem.mTransferStatus);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Sets every failed upload item back to waiting
     *
     * @param None
     * @return None
     */
    private void resetAllFailedTaskToWaiting()
    {
        // Only statuses that checkStatusIsFail accepts are reset. The change is in memory only, so
        // the stored row keeps its failed status until something else writes the item.
        FileItem fileItem = null;
        ListIterator<FileItem> items = mUploadList.listIterator();
        while(items.hasNext())
        {
            fileItem = items.next();
            if( checkStatusIsFail(fileItem.mTransferStatus) )
                fileItem.mTransferStatus = 0;
        }
    }

    /**
     * Adds one item. It reads the network rule from CommonResource and turns the upload policy
     * into an overwrite rule. An uploadPolicy of -1 means use the server's saved policy, falling
     * back to 0 when the controller, the server or its ID is missing. When dbWrite is true the
     * item is stored first and its new row ID copied onto it. Exceptions are printed and
     * swallowed, so the caller is not told of a failed add.
     */
    synchronized public void addUploadItem(QCL_Server serverInfo, FileItem file, String uploadPath, String displayUploadPath, boolean dbWrite, int uploadPolicy)
    {
        try
        {
            int wifiPolicy = CommonResource.getWifiSettingPolicy(this);
            int overwritePolicy = QCL_FileTransferPolicy.OVERWRITE_RULE_SKIP_EXISTING;
            if(uploadPolicy == -1)
            {
                ServerExtraInfoController mServerExtraInfoController = ServerExtraInfoController.getInstance(this);
                if((mServerExtraInfoController != null) && (serverInfo != null) && (!serverInfo.getUniqueID().isEmpty()))
                {
                    uploadPolicy = mServerExtraInfoController.getServerExtraInfo(serverInfo.getUniqueID()).getUploadPolicy();
                }
                else
                {
                    uploadPolicy = 0;
                }
            }

            overwritePolicy = CommonResource.transferUploadPolicy(uploadPolicy);
            if ( file != null )
            {
                String currentTime = getDateTimeNow();
                file.setInsertTime(currentTime);
                file.setTargetPath(uploadPath);
                file.setDisplayTargetPath(displayUploadPath);
            }
            // Stays -1 when dbWrite is false or the server is null, and then the item keeps
            // whatever ID it already had.
            long itemId = -1;
            if( dbWrite )
                itemId = writeFileInfoIntoDB(serverInfo, file, false, wifiPolicy, overwritePolicy);
            if( itemId != -1 )
                file.setItemId(itemId);
            addUploadItem(serverInfo, file, uploadPath, displayUploadPath, wifiPolicy, overwritePolicy);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Adds an upload item using the upload policy stored for its server.
     *
     * @param serverInfo - The server to upload to
     * @param file - The item to upload
     * @param uploadPath - The remote folder path
     * @param displayUploadPath - The remote folder path shown to the user
     * @param dbWrite - Whether the item is also written into the database
     */
    synchronized public void addUploadItem(QCL_Server serverInfo, FileItem file, String uploadPath, String displayUploadPath, boolean dbWrite)
    {
        // -1 selects the server's saved upload policy in the overload above, which also writes the
        // item to the database when dbWrite is true.
        addUploadItem(serverInfo, file, uploadPath, displayUploadPath, dbWrite, -1);
    }

    /**
     * Builds and registers the task without touching the database; INIT uses this overload to
     * reload stored items, which already have rows. A null server or file adds nothing, but the
     * counters are still refreshed and the queue is still woken.
     */
    synchronized public void addUploadItem(QCL_Server serverInfo, FileItem file, String uploadPath, String displayUploadPath, int wifiPolicy, int overwritePolicy)
    {
        if ((serverInfo != null) && ( file != null))
        {
            file.setTargetPath(uploadPath);
            file.setDisplayTargetPath(displayUploadPath);

            QfileUploadTask uploadTask = new QfileUploadTask();
            uploadTask.setFileItem(file);
            // The task gets its own QCL_Server built from serverInfo rather than the caller's
            // object.
            QCL_Server tmpServerInfo = new QCL_Server(serverInfo);
            uploadTask.setServer(tmpServerInfo);
            uploadTask.setLocalFileName(file.getPath());
            uploadTask.setRemoteFolderPath(uploadPath);
            uploadTask.setDisplayFolderPath(displayUploadPath);
            uploadTask.setContext(this);
            uploadTask.setNetworkPolicy(wifiPolicy);
            uploadTask.setOverwritePolicy(overwritePolicy);
            // Registers this service so that the task's result arrives in update().
            uploadTask.addObserver(this);
            // The task is mapped before the item enters the list, so any loop that meets the item
            // in mUploadList also finds its task.
            mFileItemToTaskMap.put(file, uploadTask);
            mUploadList.add(file);
            // A new item restarts the auto-retry back-off from the first interval in the threshold
            // table.
            mRetryThresholdIndex = 0;
        }
        notificationInfo(false);
        notifyTaskManagerThread();
    }


    /**
     * Removes one item completely: from the list and the task map, along with its temp file, its
     * database row and, if it is running, its worker thread. Items are found with equals; an item
     * not in the list is ignored apart from the counter refresh at the end.
     */
    synchronized public void  removeItem(FileItem file)
    {
        int position = mUploadList.indexOf(file);
        DebugLog.log("position: " + position);
        if (position >= 0 && position < mUploadList.size())
        {
            mUploadList.remove(position);
            if ( file != null )
            {
                DebugLog.log("mFileItemToTaskMap.remove(fileItem): " + file.getName());
                QfileUploadTask removeTask = mFileItemToTaskMap.remove(file);

                if( removeTask != null )
                {
                    // cancel and deleteTempFile run for every removed task. The active branch
                    // below repeats them and also interrupts the pool thread through the Future.
                    removeTask.cancel();
                    removeTask.deleteTempFile();
                    DebugLog.log("deleteFileInfoFromDB - removeTask.getServer().getUniqueID(): " + removeTask.getServer().getUniqueID());
                    deleteFileInfoFromDB(removeTask.getServer(), file, false);
                }

                //stop the task if it is uploading
                DebugLog.log("fileItem: "+ file.getName());
                QfileUploadTask  task= mActiveTaskMap.remove(file);
                if (task != null )
                {
                    // Detaching the listener first stops any further progress callbacks from the
                    // cancelled task reaching the transfer listeners.
                    task.setOnUploadTaskListener(null);
                    Future<QfileTaskResult> future = mActiveFutureTaskMap.remove(task);
                    if (future != null)
                    {
                        task.cancel();
                        task.deleteTempFile();
                        future.cancel(true);
                    }
                }
                else
                {
                    DebugLog.log("Current removed task is not running!");
                }
            }
            else
            {
                DebugLog.log("fileItem pointer = null");
            }
        }

        notificationInfo(false);
    }

    synchronized private void removeAllServerItems(QCL_Server serverInfo)
    {
        // Matching items are collected first and removed afterwards through removeItem, which also
        // deletes each row and stops any running task.
        ArrayList<FileItem> tmpFileItemList = new ArrayList<>();

        ListIterator<FileItem> items = mUploadList.listIterator();
        while (items.hasNext())
        {
            FileItem fileItem = items.next();
            QfileUploadTask task = mFileItemToTaskMap.get(fileItem);

            if( task != null && task.getServer().getUniqueID().equals(serverInfo.getUniqueID()) )
            {
                tmpFileItemList.add(fileItem);
            }
        }

        for(FileItem fileItem : tmpFileItemList)
        {
            removeItem(fileItem);
        }

        notificationInfo(false);
    }

    /**
     * Cancels every running task, optionally deleting its temp file, then empties all in-memory
     * queue state. Database rows are left alone here. DEINIT passes false, so both the rows and
     * the temp files survive for the next INIT.
     */
    synchronized private void removeAllItems(boolean bDeleteTempFile)
    {
        synchronized (mActiveTaskMap)
        {
            Set set = mActiveTaskMap.entrySet();
            Iterator i = set.iterator();

            while( i.hasNext() )
            {
                Map.Entry entry = (Map.Entry)i.next();
                QfileUploadTask task = (QfileUploadTask)entry.getValue();
                Future<QfileTaskResult> future = mActiveFutureTaskMap.remove(task);
                if (future != null)
                {
                    task.cancel();
                    if( bDeleteTempFile )
                    {
                        task.deleteTempFile();
                    }
                    future.cancel(true);
                }
            }
        }
        // Listeners are detached while mActiveTaskMap still holds the tasks; clearing the map
        // first would leave nothing to detach.
        resetUploadTaskListener();
        mActiveTaskMap.clear();
        mActiveFutureTaskMap.clear();

        // mFileItemToTaskMap is cleared with the list, and removeAllTasks relies on the database
        // delete that follows.
        mUploadList.clear();
        mFileItemToTaskMap.clear();
        notificationInfo(false);
    }

    /**
     * Gets the upload task of a file item
     *
     * @param fileitem - The upload item
     * @return QfileUploadTask
     */
    public QfileUploadTask getTask(FileItem fileitem)
    {
        if (mFileItemToTaskMap != null)
            return mFileItemToTaskMap.get(fileitem);
        return null;
    }


    /**
     * Submits the upload task of the given item to the thread pool.
     *
     * @param FileItem fileItem
     * @return None
     */
    synchronized public void startItem (FileItem fileItem)
    {
        if( fileItem != null )
        {
            try
            {
                QfileUploadTask tmpTask = mFileItemToTaskMap.get(fileItem);

                if (tmpTask != null)
                {
                    // retry() is called on the task before it is resubmitted. The item becomes
                    // active even if another task is running, and the fixed pool queues it behind
                    // that task.
                    tmpTask.retry();
                    Future<QfileTaskResult> taskFuture = (Future<QfileTaskResult>)ThreadPool.submit(tmpTask);

                    mActiveFutureTaskMap.put( tmpTask, taskFuture );
                    // Registering it as active also keeps manageUploadQueue from starting another
                    // waiting item until this one ends.
                    mActiveTaskMap.put(fileItem, tmpTask);
                    tmpTask.setOnUploadTaskListener(mOnUploadTaskListener);
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        notificationInfo(false);
        notifyTaskManagerThread();
    }

    /**
     * Like the other bulk methods, this hands the work to the status thread when that thread
     * exists. Otherwise it runs the work on the caller's thread while holding this service's lock.
     */
    synchronized public void updateAllIncompletedTaskOverwritePolicy()
    {
        if (mStatusHandler != null && mStatusHandlerThread != null)
        {
            mStatusHandler.sendEmptyMessage(STATUS_UPDATE_ALL_INCOMPLETED_TASKS_OVERWRITE_POLICY);
        }
        else
        {
            changeAllIncompletedTaskPolicy();
        }
    }

    /**
     * Reloads each unfinished item's overwrite rule from its server's saved upload policy and
     * rewrites its row. Items whose server ID is a share link keep their current rule, but their
     * rows are still rewritten with it.
     */
    private void changeAllIncompletedTaskPolicy() {
        try
        {
            if(mPrevoiusActionCompleted)
            {
                DebugLog.log("changeAllIncompletedTaskPolicy()");
                mPrevoiusActionCompleted = false;
                int overwrite_policy = QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE;
                if ( mUploadList != null && mUploadList.size() > 0 )
                {
                    FileItem fileItem = null;
                    ListIterator<FileItem> items = mUploadList.listIterator();
                    while(items.hasNext())
                    {
                        fileItem = items.next();
                        // Completed (2) and skipped (6) items keep the rule they ran with and are
                        // not rewritten.
                        if(  fileItem.mTransferStatus == 2 || fileItem.mTransferStatus == 6)
                            continue;
                        QfileUploadTask tmpTask = mFileItemToTaskMap.get(fileItem);
                        if ( tmpTask != null )
                        {
                            if(tmpTask.getServer() != null && !CommonResource.isFromSharelink(tmpTask.getServer().getUniqueID()))
                            {
                                ServerExtraInfoController mServerExtraInfoController = ServerExtraInfoController.getInstance(this);
                                if((mServerExtraInfoController != null) && (tmpTask.getServer() != null) && (!tmpTask.getServer().getUniqueID().isEmpty()))
                                {
                                    overwrite_policy = CommonResource.transferUploadPolicy(mServerExtraInfoController.getServerExtraInfo(tmpTask.getServer().getUniqueID()).getUploadPolicy());
                                    tmpTask.setOverwritePolicy(overwrite_policy);
                                }
                            }
                            writeFileInfoIntoDB(tmpTask.getServer(), fileItem, false, tmpTask.getNetworkPolicy(), tmpTask.getOverwritePolicy());
                        }
                    }
                }

                notificationInfo(false);
                mPrevoiusActionCompleted = true;
            }
        }
        catch(Exception e)
        {
            // The guard is released here too, so one exception does not block later bulk actions.
            e.printStackTrace();
            mPrevoiusActionCompleted = true;
        }
    }

    synchronized public void startAllIncompletedTasks()
    {
        if (mStatusHandler != null && mStatusHandlerThread != null)
        {
            mStatusHandler.sendEmptyMessage(STATUS_START_ALL_INCOMPLETED_TASKS);
        }
        else
        {
            actionStartAllIncompletedTasks();
        }
    }

    /**
     * Sends every item that is not completed, skipped or in status 1 back to waiting, clears its
     * progress, saves it and then wakes the queue. This includes stopped (5), paused (7) and
     * failed items. Items in status 1, the state stopCurrentRunningTaskAndThread treats as
     * running, are left as they are.
     */
    private void actionStartAllIncompletedTasks()
    {
        if(mPrevoiusActionCompleted)
        {
            DebugLog.log("actionStartAllIncompletedTasks()");
            mPrevoiusActionCompleted = false;
            if (mUploadList != null && mUploadList.size() > 0)
            {
                FileItem fileItem = null;
                ListIterator<FileItem> items = mUploadList.listIterator();
                while(items.hasNext())
                {
                    fileItem = items.next();

                    if(   fileItem.mTransferStatus == 2
                            || fileItem.mTransferStatus == 6
                            || fileItem.mTransferStatus == 1)
                        continue;

                    // The status is reset even for items with no task, but only items that have a
                    // task get a database write.
                    fileItem.mTransferStatus = 0;
                    QfileUploadTask tmpTask = mFileItemToTaskMap.get(fileItem);
                    if ( tmpTask != null )
                    {

                        tmpTask.setTransferedFileLengthInBytes(0);
                        tmpTask.setAverageSpeed(0.0f);

                        writeFileInfoIntoDB(tmpTask.getServer(), fileItem, false, tmpTask.getNetworkPolicy(), tmpTask.getOverwritePolicy());
                    }
                }
            }

            notificationInfo(false);
            notifyTaskManagerThread();
            mPrevoiusActionCompleted = true;
        }
    }

    synchronized public void startAllIncompletedTasksForce3G()
    {
        if (mStatusHandler != null && mStatusHandlerThread != null)
        {
            mStatusHandler.sendEmptyMessage(STATUS_START_ALL_INCOMPLETED_TASKS_FORCE_3G);
        }
        else
        {
            actionStartAllIncompletedTasksForce3G();
        }
    }

    /**
     * Same selection as actionStartAllIncompletedTasks, but each task is also flagged for forced
     * 3G transfer, which actionPauseAllTasks checks before pausing it. No row is written, so
     * stored rows keep their old status.
     */
    private void actionStartAllIncompletedTasksForce3G()
    {
        if(mPrevoiusActionCompleted)
        {
            DebugLog.log("actionStartAllIncompletedTasks()");
            mPrevoiusActionCompleted = false;
            if (mUploadList != null && mUploadList.size() > 0)
            {
                FileItem fileItem = null;
                ListIterator<FileItem> items = mUploadList.listIterator();
                while(items.hasNext())
                {
                    fileItem = items.next();

                    if(   fileItem.mTransferStatus == 2
                            || fileItem.mTransferStatus == 6
                            || fileItem.mTransferStatus == 1)
                        continue;

                    fileItem.mTransferStatus = 0;
                    QfileUploadTask tmpTask = mFileItemToTaskMap.get(fileItem);
                    if ( tmpTask != null )
                    {

                        tmpTask.setTransferedFileLengthInBytes(0);

                        tmpTask.setAverageSpeed(0.0f);
                        tmpTask.setForce3GTransfer(true);

                    }
                }
            }

            notificationInfo(false);
            notifyTaskManagerThread();
            mPrevoiusActionCompleted = true;
        }
    }

    synchronized public void startAllOverwriteSkippedTasks()
    {
        if (mStatusHandler != null && mStatusHandlerThread != null)
        {
            mStatusHandler.sendEmptyMessage(STATUS_START_ALL_OVERWRITE_SKIPPED_TASKS);
        }
        else
        {
            actionStartAllOverwriteSkippedTasks();
        }
    }

    /**
     * Requeues only skipped items (status 6), setting the overwrite rule to
     * OVERWRITE_RULE_OVERWRITE on both the task and its row, so their next attempt runs under that
     * rule instead of their previous one.
     */
    private void actionStartAllOverwriteSkippedTasks() {
        if(mPrevoiusActionCompleted)
        {
            DebugLog.log("actionStartAllOverwriteSkippedTasks()");
            mPrevoiusActionCompleted = false;
            if( mUploadList != null && mUploadList.size() > 0 )
            {
                FileItem fileItem = null;
                ListIterator<FileItem> items = mUploadList.listIterator();
                while(items.hasNext())
                {
                    fileItem = items.next();
                    if( fileItem.mTransferStatus == 6)
                    {
                        fileItem.mTransferStatus = 0;
                        QfileUploadTask tmpTask = mFileItemToTaskMap.get(fileItem);
                        if( tmpTask != null )
                        {
                            tmpTask.setTransferedFileLengthInBytes(0);
                            tmpTask.setAverageSpeed(0.0f);
                            tmpTask.setOverwritePolicy( QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE);
                            writeFileInfoIntoDB(tmpTask.getServer(), fileItem, false, tmpTask.getNetworkPolicy(), QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE);
                        }
                    }
                }
            }
            notificationInfo(false);
            notifyTaskManagerThread();
            mPrevoiusActionCompleted = true;
        }
    }

    synchronized public void startAllIncompletedWifiPausedTasks()
    {
        if (mStatusHandler != null && mStatusHandlerThread != null)
        {
            mStatusHandler.sendEmptyMessage(STATUS_START_ALL_INCOMPLETED_WIFI_PAUSED_TASKS);
        }
        else
        {
            actionStartAllIncompletedWifiPausedTasks();
        }
    }

    private void actionStartAllIncompletedWifiPausedTasks() {
        DebugLog.log("actionStartAllIncompletedWifiPausedTasks(), mPrevoiusActionCompleted: " + mPrevoiusActionCompleted);

        if(mPrevoiusActionCompleted)
        {
            DebugLog.log("actionStartAllIncompletedWifiPausedTasks()");
            mPrevoiusActionCompleted = false;
            if (mUploadList != null && mUploadList.size() > 0)
            {
                FileItem fileItem = null;
                ListIterator<FileItem> items = mUploadList.listIterator();
                // The current network setting is read once and applied to every requeued task,
                // replacing the rule the task was added with.
                int wifiPolicy = CommonResource.getWifiSettingPolicy(this);

                while(items.hasNext())
                {
                    fileItem = items.next();

                    //paused and failed items go back to waiting
                    if((fileItem.mTransferStatus == 7) ||
                            (checkStatusIsFail(fileItem.mTransferStatus)))
                    {
                        fileItem.mTransferStatus = 0;
                        QfileUploadTask tmpTask = mFileItemToTaskMap.get(fileItem);
                        if( tmpTask != null )
                        {
                            tmpTask.setTransferedFileLengthInBytes(0);
                            tmpTask.setAverageSpeed(0.0f);
                            tmpTask.setNetworkPolicy( wifiPolicy );
                            writeFileInfoIntoDB(tmpTask.getServer(), fileItem, false, tmpTask.getNetworkPolicy(), tmpTask.getOverwritePolicy());
                        }
                    }

                    else if(fileItem.mTransferStatus == 1)
                    {
                        // An item in status 1 is stopped and resubmitted at once. stopItem cancels
                        // it and sets status 5, then startItem calls retry and submits it again
                        // outside the normal queue order.
                        stopItem(fileItem);
                        startItem(fileItem);
                    }
                }
            }
            notificationInfo(false);
            notifyTaskManagerThread();
            mPrevoiusActionCompleted = true;
        }
    }

    synchronized public void stopAllTasks()
    {
        if (mStatusHandler != null && mStatusHandlerThread != null)
        {
            mStatusHandler.sendEmptyMessage(STATUS_STOP_ALL_TASKS);
        }
        else
        {
            actionStopAllTasks();
        }
    }

    /**
     * Applies stopItem to every item that is not completed or skipped. That sets status 5 and
     * saves the row whether or not the item was running.
     */
    private void actionStopAllTasks() {
        if(mPrevoiusActionCompleted)
        {
            DebugLog.log("actionStopAllTasks()");
            mPrevoiusActionCompleted = false;
            if( mUploadList != null && mUploadList.size() > 0 )
            {
                FileItem fileItem = null;
                ListIterator<FileItem> items = mUploadList.listIterator();
                while(items.hasNext())
                {
                    fileItem = items.next();
                    if(    (fileItem.mTransferStatus == 2 )
                            || (fileItem.mTransferStatus == 6))
                        continue;

                    stopItem(fileItem);
                }
            }
            notificationInfo(false);
            mPrevoiusActionCompleted = true;
        }
    }

    synchronized public void pauseAllTasks()
    {
        if (mStatusHandler != null && mStatusHandlerThread != null)
        {
            mStatusHandler.sendEmptyMessage(STATUS_PAUSE_ALL_TASKS);
        }
        else
        {
            actionPauseAllTasks();
        }

    }

    /**
     * Pauses an item only when it is not completed, skipped or already paused, its task is not
     * flagged for forced 3G, QCL_NetworkCheck reports the network as available, and the connection
     * type is not 2. The network checks are read again for each item.
     */
    private void actionPauseAllTasks() {
        if(mPrevoiusActionCompleted)
        {
            DebugLog.log("actionPauseAllTasks()");
            mPrevoiusActionCompleted = false;
            if( mUploadList != null && mUploadList.size() > 0 )
            {
                ListIterator<FileItem> items = null;
                QCL_NetworkCheck.networkIsAvailable(this);
                items = mUploadList.listIterator();
                while(items.hasNext())
                {
                    FileItem fileItem = items.next();
                    if(    (fileItem.mTransferStatus != 2 )
                            && (fileItem.mTransferStatus != 6)
                            && (fileItem.mTransferStatus != 7 )
                            && (mFileItemToTaskMap.get(fileItem).isForce3GTransfer() == false )
                            && QCL_NetworkCheck.isAvailable() == true && QCL_NetworkCheck.getConnectiveType() != 2 )
                    {
                        pauseItem(fileItem);
                    }
                }
            }
            notificationInfo(false);
            mPrevoiusActionCompleted = true;
        }
    }

    /**
     * Marks every waiting item (status 0) with the given status. An empty serverId applies it to
     * all servers; otherwise only items whose task server ID matches, ignoring case, are marked.
     * This method holds no lock itself, but each setFailToItemByServer call does.
     */
    public void setWaitingTaskToFail(String serverId, int transferStatus)
    {
        try
        {
            if( mUploadList != null && mUploadList.size() > 0 )
            {
                ListIterator<FileItem> items = mUploadList.listIterator();
                while(items.hasNext())
                {
                    FileItem fileItem = items.next();

                    if((fileItem.mTransferStatus == 0))
                    {
                        setFailToItemByServer(fileItem, serverId, transferStatus);
                    }
                }
            }
            notificationInfo(false);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sets the given status on one item and, if the item is active on the matching server,
     * detaches, cancels and interrupts its task. A null item or serverId does nothing. A non-empty
     * serverId that does not match the item's task returns early, before anything changes.
     */
    synchronized public void setFailToItemByServer(FileItem fileItem, String serverId, int transferStatus)
    {
        if(fileItem != null && serverId != null)
        {
            try
            {
                QfileUploadTask itemTask = mFileItemToTaskMap.get(fileItem);
                if(!serverId.isEmpty() && (itemTask == null || itemTask.getServer() == null || !serverId.equalsIgnoreCase(itemTask.getServer().getUniqueID())))
                    return;

                fileItem.mTransferStatus = transferStatus;

                DebugLog.log("serverId: " + serverId);
                QfileUploadTask removeTask  = mActiveTaskMap.remove(fileItem);

                // With an empty serverId any active task qualifies; otherwise the task's server ID
                // must equal serverId, ignoring case.
                if((removeTask != null)
                        && (removeTask.getServer() != null)
                        && (serverId.isEmpty() || (removeTask.getServer().getUniqueID() != null) && (removeTask.getServer().getUniqueID().equalsIgnoreCase(serverId))))
                {
                    removeTask.setOnUploadTaskListener(null);
                    Future<QfileTaskResult> future = mActiveFutureTaskMap.remove(removeTask);
                    if (future != null)
                    {
                        removeTask.cancel();
                        future.cancel(true);
                    }
                    writeFileInfoIntoDB(removeTask.getServer(), fileItem, false, removeTask.getNetworkPolicy(), removeTask.getOverwritePolicy());
                    DebugLog.log("writeFileInfoIntoDB !");
                }
                else
                {
                    DebugLog.log("removeTask != null ");
                }

                // The row is written again through the owning task, so an item that was not active
                // still has its new status saved.
                removeTask = mFileItemToTaskMap.get(fileItem);
                if( removeTask != null )
                {
                    DebugLog.log("writeFileInfoIntoDB !!!!!");
                    writeFileInfoIntoDB(removeTask.getServer(), fileItem, false, removeTask.getNetworkPolicy(), removeTask.getOverwritePolicy());
                }

            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    synchronized public void removeAllCompletedTasks()
    {
        if (mStatusHandler != null && mStatusHandlerThread != null)
        {
            mStatusHandler.sendEmptyMessage(STATUS_REMOVE_ALL_COMPLETED_TASKS);
        }
        else
        {
            actionRemoveAllCompletedTasks();
        }
    }

    private void actionRemoveAllCompletedTasks()  {
        if(mPrevoiusActionCompleted)
        {
            int position;
            DebugLog.log("actionRemoveAllCompletedTasks()");
            mPrevoiusActionCompleted = false;
            // Walks from the end, so removing by position never shifts an index still to be
            // visited; removing position 3 of 5 leaves positions 0 to 2 where they were.
            for(position = mUploadList.size()-1; position >= 0; position--)
            {
                FileItem fileItem = (FileItem)mUploadList.get(position);
                if(    fileItem != null
                        && ( fileItem.mTransferStatus == 2 || fileItem.mTransferStatus == 6))
                {
                    QfileUploadTask task  = mActiveTaskMap.remove(fileItem);

                    if (task != null )
                    {
                        task.setOnUploadTaskListener(null);
                        Future<QfileTaskResult> future = mActiveFutureTaskMap.remove(task);
                        if (future != null )
                        {
                            task.cancel();
                            future.cancel(true);
                            mFileItemToTaskMap.remove(fileItem);

                            DebugLog.log("mFileItemToTaskMap.remove(fileItem): " + fileItem.getName());
                        }
                    }
                    // An item is dropped from the list, and its row deleted, only when a task
                    // entry is still found for it here.
                    QfileUploadTask tmpTask = mFileItemToTaskMap.remove(fileItem);
                    if( tmpTask != null )
                    {
                        mUploadList.remove(position);
                        deleteFileInfoFromDB(tmpTask.getServer(), fileItem, false);
                    }

                }
            }
            notificationInfo(false);
            mPrevoiusActionCompleted = true;
            // The listener is told once per pass, after the counters have been refreshed.
            if( mItemProcessListener != null )
                mItemProcessListener.onProcessingComplete();
        }

    }

    synchronized public void removeAllServerTasks(QCL_Server server)
    {
        if (mStatusHandler != null && mStatusHandlerThread != null)
        {
            // The server travels in msg.obj; the status handler ignores the message when msg.obj
            // is null.
            Message msg = Message.obtain();
            msg.what = STATUS_REMOVE_ALL_SERVER_TASKS;
            msg.obj = server;
            mStatusHandler.sendMessage(msg);
        }
        else
        {
            actionRemoveAllServerTasks(server);
        }
    }

    private void actionRemoveAllServerTasks(QCL_Server server)  {
        if(mPrevoiusActionCompleted)
        {
            DebugLog.log("actionRemoveAllServerTasks()");
            mPrevoiusActionCompleted = false;

            // Per-item removal deletes each matched row. The server-wide delete then removes any
            // stored row for that server that had no item in the list.
            removeAllServerItems(server);
            deleteByServerIdFromDB(server);

            mPrevoiusActionCompleted = true;
        }
    }

    /**
     * Cancels every active task and then turns each generic failure (status 3) into the paused
     * status 7 with the current network rule. Both steps run in that order on one thread, and the
     * second runs because the first sets the guard back to true before returning.
     */
    synchronized public void cancelAllRunningTasks()
    {
        if (mStatusHandler != null && mStatusHandlerThread != null)
        {
            Message msg = Message.obtain();
            msg.what = STATUS_CANCEL_ALL_RUNNING_TASKS;
            mStatusHandler.sendMessage(msg);
        }
        else
        {
            actionCancelAllRunningTasks();
            actionSetAllFailTaskToWaitForWifi();
        }
    }

    /**
     * Cancels and interrupts the active tasks of one server whose items are in status 1. When any
     * is cancelled it sets mIsAppPauseThread, so queue passes stop until
     * startAllIncompletedNotStopTasksAndThread clears it. The tasks stay in both active maps, and
     * their item status is not changed here. Returns true if at least one task was cancelled, and
     * false without acting when another bulk action holds the guard.
     */
    synchronized public boolean stopCurrentRunningTaskAndThread(QCL_Server server)
    {
        boolean isRunning = false;
        if(mPrevoiusActionCompleted)
        {

            mPrevoiusActionCompleted = false;

            ArrayList<FileItem> tmpFileItemList = new ArrayList<FileItem>();

            // Keys are copied out first, so the second loop looks up tasks from a fixed list while
            // other threads may change the map.
            synchronized (mActiveTaskMap)
            {
                Set set = mActiveTaskMap.entrySet();
                Iterator i = set.iterator();

                while( i.hasNext() )
                {
                    Map.Entry entry = (Map.Entry)i.next();
                    if((entry != null) && (entry.getKey() != null))
                    {
                        FileItem fileitem = (FileItem)entry.getKey();
                        tmpFileItemList.add(fileitem);
                    }
                }
            }

            QfileUploadTask task            = null;
            Future<QfileTaskResult> future = null;

            for(FileItem tmpFileItem : tmpFileItemList)
            {
                task            = mActiveTaskMap.get(tmpFileItem);
                if((task != null) && (task.getServer().getUniqueID().equals(server.getUniqueID())) && (tmpFileItem.mTransferStatus == 1))
                {
                    future = mActiveFutureTaskMap.get(task);
                    if( future != null )
                    {
                        task.cancel();
                        future.cancel(true);
                        mIsAppPauseThread = true;
                        isRunning = true;
                    }
                }
                else
                {
                    DebugLog.log("shall not happen, no task found in mActiveTaskMap!");
                }
            }

            // The handler ignores this wake-up while mIsAppPauseThread is set, so it only has an
            // effect when nothing was cancelled.
            notifyTaskManagerThread();
            mPrevoiusActionCompleted = true;
        }

        return isRunning;
    }

    private void actionCancelAllRunningTasks() {
        if(mPrevoiusActionCompleted)
        {
            DebugLog.log("actionCancelAllRunningTasks()");
            mPrevoiusActionCompleted = false;

            // Active items are snapshotted first. Each is then removed from both maps, detached,
            // cancelled, interrupted and saved, with its status left as it was.
            ArrayList<FileItem> tmpFileItemList = new ArrayList<>();

            synchronized (mActiveTaskMap)
            {
                Set set = mActiveTaskMap.entrySet();
                Iterator i = set.iterator();

                while( i.hasNext() )
                {
                    Map.Entry entry = (Map.Entry)i.next();
                    if((entry != null) && (entry.getKey() != null))
                    {
                        FileItem fileitem = (FileItem)entry.getKey();
                        if (fileitem != null)
                        {
                            tmpFileItemList.add(fileitem);
                        }
                    }
                }
            }

            QfileUploadTask task            = null;
            Future<QfileTaskResult> future = null;

            for(FileItem tmpFileItem : tmpFileItemList)
            {

                task  = mActiveTaskMap.remove( tmpFileItem );

                if (task != null )
                {
                    task.setOnUploadTaskListener(null);
                    future = mActiveFutureTaskMap.remove(task);
                    if (future != null )
                    {
                        task.cancel();
                        future.cancel(true);
                    }
                    writeFileInfoIntoDB(task.getServer(), tmpFileItem, false, task.getNetworkPolicy(), task.getOverwritePolicy());
                }
                else
                {
                    DebugLog.log("shall not happen, no task found in mActiveTaskMap!");
                }
            }

            // With the active map now empty, this wake-up lets the queue start the next waiting
            // item.
            notifyTaskManagerThread();
            mPrevoiusActionCompleted = true;

        }
    }

    synchronized public void removeAllTasks()
    {
        if (mStatusHandler != null && mStatusHandlerThread != null)
        {
            mStatusHandler.sendEmptyMessage(STATUS_REMOVE_ALL_TASKS);
        }
        else
        {
            actionRemoveAllTasks();
        }

    }

    private void actionRemoveAllTasks() {
        if(mPrevoiusActionCompleted)
        {
            DebugLog.log("actionRemoveAllTasks()");
            mPrevoiusActionCompleted = false;
            // Temp files are deleted and every stored row goes with the in-memory queue. DEINIT
            // keeps both for the next INIT.
            removeAllItems(true);
            deleteAllFileInfoFromDB();
            mPrevoiusActionCompleted = true;
            if( mItemProcessListener != null )
                mItemProcessListener.onProcessingComplete();
        }
    }

    /**
     * Sets status 5, which areAllItemsUploaded counts as done and pauseItem refuses to override.
     * An active task is detached, cancelled and interrupted. The row is saved through the active
     * task, if any, and again through the owning task; any exception is printed and swallowed.
     */
    synchronized public void stopItem(FileItem fileItem)
    {
        try{
            if ( fileItem != null )
            {
                fileItem.mTransferStatus = 5;
                QfileUploadTask task = mActiveTaskMap.remove(fileItem);
                if( task != null )
                {
                    task.setOnUploadTaskListener(null);
                    Future<QfileTaskResult> future = mActiveFutureTaskMap.remove(task);
                    if (future != null )
                    {
                        task.cancel();
                        future.cancel(true);
                    }
                    writeFileInfoIntoDB(task.getServer(), fileItem, false, task.getNetworkPolicy(), task.getOverwritePolicy());
                }
                task = mFileItemToTaskMap.get(fileItem);
                if( task != null )
                    writeFileInfoIntoDB(task.getServer(), fileItem, false, task.getNetworkPolicy(), task.getOverwritePolicy());
            }
            else
            {
                DebugLog.log("fileItem pointer = null");
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Lifts the hold set by stopCurrentRunningTaskAndThread and requeues everything except
     * completed (2), skipped (6) and stopped (5) items, including items still in status 1. It runs
     * on the caller's thread, not through the status handler, but it respects the same guard.
     */
    synchronized public void startAllIncompletedNotStopTasksAndThread()
    {
        if(mPrevoiusActionCompleted)
        {
            mIsAppPauseThread = false;
            mPrevoiusActionCompleted = false;
            if (mUploadList != null && mUploadList.size() > 0)
            {
                FileItem fileItem = null;
                ListIterator<FileItem> items = mUploadList.listIterator();
                while(items.hasNext())
                {
                    fileItem = items.next();

                    if(    fileItem.mTransferStatus == 2  ||  fileItem.mTransferStatus == 6 || fileItem.mTransferStatus == 5)
                        continue;

                    fileItem.mTransferStatus = 0;
                    QfileUploadTask tmpTask = mFileItemToTaskMap.get(fileItem);
                    if ( tmpTask != null )
                    {
                        tmpTask.setTransferedFileLengthInBytes(0);
                        tmpTask.setAverageSpeed(0.0f);
                        writeFileInfoIntoDB(tmpTask.getServer(), fileItem, false, tmpTask.getNetworkPolicy(), tmpTask.getOverwritePolicy());
                    }
                }
            }

            notificationInfo(false);
            notifyTaskManagerThread();
            mPrevoiusActionCompleted = true;
        }
    }

    /**
     * Sets status 7 unless the item is stopped (status 5), so a stop is never turned into a pause.
     * An active task is detached, cancelled and interrupted, and the row is saved. A stopped or
     * null item takes the else branch and only logs.
     */
    synchronized public void pauseItem(FileItem fileItem)
    {
        try
        {
            if ( fileItem != null && fileItem.mTransferStatus != 5)
            {
                fileItem.mTransferStatus = 7;
                DebugLog.log("fileItem: " + fileItem.getName());

                QfileUploadTask task = mActiveTaskMap.remove(fileItem);

                if (task != null )
                {
                    task.setOnUploadTaskListener(null);
                    Future<QfileTaskResult> future = mActiveFutureTaskMap.remove(task);
                    if (future != null )
                    {
                        task.cancel();
                        future.cancel(true);
                    }
                    writeFileInfoIntoDB(task.getServer(), fileItem, false, task.getNetworkPolicy(), task.getOverwritePolicy());
                }
                else
                {
                    DebugLog.log("shall not happen, no task found in mActiveTaskMap!");
                }


                task  = mFileItemToTaskMap.get(fileItem);
                if( task != null )
                    writeFileInfoIntoDB(task.getServer(), fileItem, false, task.getNetworkPolicy(), task.getOverwritePolicy());
            }
            else
            {
                DebugLog.log("fileItem pointer = null");
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Gets the server host of an upload item.
     *
     * @param fileItem - The upload item
     * @return String - The server host name
     */
    synchronized public String getServerHost(FileItem fileItem)
    {
        // Returns null when the item is null, an empty string when the item has no task, and
        // otherwise the task's host.
        if ( mUploadList != null && fileItem != null )
        {
            QfileUploadTask task  = mFileItemToTaskMap.get(fileItem);

            if( task != null )
            {
                return task.getServerHost();
            }
            else
            {
                return "";
            }
        }
        else return null;
    }

    /**
     * Gets the server name of an upload item.
     *
     * @param fileItem - The upload item
     * @return String - The server name
     */
    synchronized public String getServerName(FileItem fileItem)
    {
        // Same null and empty-string results as getServerHost, with exceptions printed and
        // reported as null.
        try
        {
            if ( mUploadList != null && fileItem != null )
            {
                QfileUploadTask task  = mFileItemToTaskMap.get(fileItem);

                if( task != null )
                {
                    return task.getServerName();
                }
                else
                {
                    return "";
                }
            }
            else return null;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Gets the current progress of the upload task of an item.
     *
     * @param fileItem - The upload item
     * @return int - the current progress of the upload task
     */
    synchronized public int getProgress(FileItem fileItem)
    {
        // Returns -1 for a null item or an exception and 0 for an item without a task, so callers
        // can tell a missing item apart from one with no progress.
        try
        {
            if ( mUploadList != null && fileItem != null )
            {
                QfileUploadTask task  = mFileItemToTaskMap.get(fileItem);

                if( task != null )
                    return task.getProgress();
                else
                    return 0;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Gets the current averaged speed of the upload task of an item.
     *
     * @param fileItem - The upload item
     * @return float - the current averaged speed of the upload task
     */
    synchronized public float getAverageSpeed(FileItem fileItem)
    {
        // Mirrors getProgress: -1 for a null item or an exception, 0.0 for an item without a task.
        try
        {
            if ( mUploadList != null && fileItem != null )
            {
                QfileUploadTask task  = mFileItemToTaskMap.get(fileItem);

                if( task != null )
                    return task.getAverageSpeed();
                else
                    return 0.0f;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Linear search in list order that returns the first item whose ID equals itemId, or null. IDs
     * come from the value writeFileInfoIntoDB returns when addUploadItem writes the item.
     */
    synchronized public FileItem getFileItemByItemId(int itemId)
    {
        if( mUploadList != null )
        {
            for( int index = 0; index < mUploadList.size(); index++)
            {
                if(((FileItem)mUploadList.get(index)).getItemId() == itemId)
                {
                    return (FileItem)mUploadList.get(index);
                }
            }
        }
        return null;
    }

    /**
     * Returns 0 for a null item, an item without a task or an exception, which is the same value
     * as a task that has sent nothing yet.
     */
    synchronized public long getTransferedFileLengthInBytes(FileItem fileItem)
    {
        try
        {
            if(( mUploadList != null) && (fileItem != null ))
            {
                QfileUploadTask task = mFileItemToTaskMap.get(fileItem);
                if(task != null )
                {
                    return task.getTransferedFileLengthInBytes();
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Same fallbacks as getTransferedFileLengthInBytes: 0 whenever no task can be read.
     */
    synchronized public long getTotalFileLengthInBytes(FileItem fileItem)
    {
        try
        {
            if(( mUploadList != null) && (fileItem != null ))
            {
                QfileUploadTask task = mFileItemToTaskMap.get(fileItem);
                if(task != null )
                    return task.getTotalFileLengthBytes();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    public String getInsertTime(FileItem fileItem)
    {
        if(fileItem != null )
        {
            return fileItem.getInsertTime();
        }
        return "";
    }

    public class MyBinder extends Binder
    {
        public UploadService getService()
        {
            return UploadService.this;
        }
    }

    /**
     * Forwards the progress of the running upload task to the registered transfer listeners.
     */
    private QfileUploadTask.OnUploadTaskListener mOnUploadTaskListener = new QfileUploadTask.OnUploadTaskListener() {

        @Override
        public void onUploadTask(float averageSpeed, long transferedSize)
        {
            // Each progress report carries the current incomplete count, the task's speed and its
            // transferred byte count. notificationInfo uses the same listener method with -1 bytes
            // for updates that only carry counts.
            if( mOnUploadTransferListenerList.size() <= 0 )
            {
                return;
            }
            for (OnUploadTransferListener tempListener : mOnUploadTransferListenerList)
            {

                if ( tempListener != null )
                {
                    tempListener.onUploadTransfer( mIncomplete, averageSpeed, transferedSize);
                }
            }
        }
    };

    /**
     * Reports the speed of the first active task with a positive speed, in map iteration order,
     * not the sum over all tasks. It returns 0 when no task is active or moving, and stores the
     * value in mTransferRate as well.
     */
    private float getUploadTransferRate()
    {
        mTransferRate = 0.0f;
        if(mActiveTaskMap.size() <= 0)
        {
            return mTransferRate;
        }

        Set set = mActiveTaskMap.entrySet();
        Iterator i = set.iterator();
        QfileUploadTask task            = null;

        while( i.hasNext() )
        {
            Map.Entry entry = (Map.Entry)i.next();
            task  = (QfileUploadTask)entry.getValue();
            if ((task != null) && (task.getAverageSpeed() > 0.0f))
            {
                mTransferRate = task.getAverageSpeed();
                return mTransferRate;
            }
        }
        return mTransferRate;
    }

    /**
     * Detaches the progress listener from every active task without cancelling or removing any of
     * them.
     */
    private void resetUploadTaskListener()
    {
        if(mActiveTaskMap.size() <= 0)
        {
            return;
        }

        Set set = mActiveTaskMap.entrySet();
        Iterator i = set.iterator();
        QfileUploadTask task  = null;

        while( i.hasNext() )
        {
            Map.Entry entry = (Map.Entry)i.next();
            task  = (QfileUploadTask)entry.getValue();
            if ((task != null))
            {
                task.setOnUploadTaskListener(null);
            }
        }

    }

    /**
     * leftCount is mIncomplete. transferedSize is -1 when the call comes from a counter refresh
     * rather than from task progress.
     */
    public interface OnUploadTransferListener {
        public abstract void onUploadTransfer( int leftCount, float transferRate, long transferedSize);
    }

    /**
     * Newest insert time first. A null item makes both keys empty, so the pair compares equal, and
     * a null time sorts as an empty string.
     */
    private class ReverseInsertTimeComparator implements Comparator<Object> {
        public int compare (Object area1, Object area2)
        {
            FileItem area_1     = (FileItem)area1;
            FileItem area_2 = (FileItem)area2;

            String area_1_name = "";
            String area_2_name = "";

            if( area_1 != null && area_2 != null )
            {
                area_1_name = area_1.getInsertTime();
                area_1_name = area_1_name == null?"":area_1_name;
                area_2_name = area_2.getInsertTime();
                area_2_name = area_2_name == null?"":area_2_name;
            }

            return  area_1_name.toLowerCase().compareTo(area_2_name.toLowerCase())*-1;
        }
    }

    /**
     * Oldest completion first, by string order, which matches time order for the zero-padded
     * format of getDateTimeNow. Items never completed have no time and sort first as empty
     * strings.
     */
    private class CompleteTimeComparator implements Comparator<Object> {
        public int compare (Object area1, Object area2)
        {
            FileItem area_1     = (FileItem)area1;
            FileItem area_2 = (FileItem)area2;

            String area_1_name = "";
            String area_2_name = "";

            if( area_1 != null && area_2 != null )
            {
                area_1_name = area_1.getCompleteTime();
                area_1_name = area_1_name == null?"":area_1_name;
                area_2_name = area_2.getCompleteTime();
                area_2_name = area_2_name == null?"":area_2_name;
            }
            return  area_1_name.toLowerCase().compareTo(area_2_name.toLowerCase());
        }
    }

    /**
     * Used by getUploadList so the latest completion comes first; items with no completion time
     * compare as empty strings and end up last.
     */
    private class ReverseCompleteTimeComparator implements Comparator<Object> {
        public int compare (Object area1, Object area2)
        {
            FileItem area_1     = (FileItem)area1;
            FileItem area_2 = (FileItem)area2;

            String area_1_name = "";
            String area_2_name = "";

            if( area_1 != null && area_2 != null )
            {
                area_1_name = area_1.getCompleteTime();
                area_1_name = area_1_name == null?"":area_1_name;
                area_2_name = area_2.getCompleteTime();
                area_2_name = area_2_name == null?"":area_2_name;
            }

            return  area_1_name.toLowerCase().compareTo(area_2_name.toLowerCase())*-1;
        }
    }

    /**
     * Oldest insert time first; getFirstWaitingItem and getUploadList rely on it for queue and
     * display order. toLowerCase changes nothing for the digit-only format.
     */
    private class InsertTimeComparator implements Comparator<Object> {
        public int compare (Object area1, Object area2)
        {
            FileItem area_1     = (FileItem)area1;
            FileItem area_2 = (FileItem)area2;

            String area_1_name = "";
            String area_2_name = "";

            if( area_1 != null && area_2 != null )
            {
                area_1_name = area_1.getInsertTime();
                area_1_name = area_1_name == null?"":area_1_name;
                area_2_name = area_2.getInsertTime();
                area_2_name = area_2_name == null?"":area_2_name;

            }

            return  area_1_name.toLowerCase().compareTo(area_2_name.toLowerCase());
        }
    }

    /**
     * onBind hands out the instance held in mBinder, so bound clients call getService on this
     * class to reach the service.
     */
    public class UploadServiceBinder extends Binder
    {
        public UploadService getService()
        {
            return UploadService.this;
        }
    }
    /**
     * This method creates a binder to bind the service to an activity
     *
     * @param Intent intent
     * @return the service binder
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        return mBinder;
    }

    /**
     * Starts the queue handler thread, which creates the thread pool and reloads the
     * stored upload items, and the status handler thread.
     *
     * @param None
     * @return None
     */
    @Override
    public void onCreate()
    {
        DebugLog.log( "onCreate() called");

        super.onCreate();
        try
        {
            QBW_SessionManager.setSupportQuickChangeIp( true );

            // Handler threads are static, so a service created again in the same process reuses
            // them and only sends INIT.
            if( mHandlerThread == null && mHandler == null )
            {
                mHandlerThread = new HandlerThread("UploadServiceHandlerThread");
                mHandlerThread.start();

                // Instantiate the handler that manages the upload queue
                mHandler = new Handler( mHandlerThread.getLooper())
                {
                    @Override
                    public void handleMessage( Message msg)
                    {
                        switch (msg.what )
                        {
                            case INIT:
                                try
                                {
                                    // The flag stays false while loading. The wake-up sent next,
                                    // and the one each addUploadItem sends, are queued behind this
                                    // message, so they run after INIT finishes with the flag set
                                    // to true.
                                    mIsInitialized =false;
                                    // A fixed pool with DEFAULT_THREAD_POOL_SIZE threads;
                                    // submissions beyond that wait in the pool's unbounded queue.
                                    ThreadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(DEFAULT_THREAD_POOL_SIZE);
                                    mHandler.sendEmptyMessage( MANAGE_UPLOD_QUEUE);
                                    UploadDatabaseManager dbManager = new UploadDatabaseManager(UploadService.this);
                                    ArrayList<QfileUploadTask> list = dbManager.queryAll(UploadService.this);
                                    dbManager.close();
                                    for ( QfileUploadTask a_QfileUploadTask : list )
                                    {
                                        // Stored items are re-added through the overload that does
                                        // not write to the database, keeping their stored network
                                        // and overwrite rules.
                                        addUploadItem(a_QfileUploadTask.getServer(), a_QfileUploadTask.getFileItem(), a_QfileUploadTask.getFileItem().getTargetPath(), a_QfileUploadTask.getFileItem().getDisplayTargetPath(), a_QfileUploadTask.getNetworkPolicy(), a_QfileUploadTask.getOverwritePolicy());
                                    }
                                    mShowNotification = true;
                                    mIsInitialized = true;
                                    mIsAppPauseThread = false;
                                    notifyTaskManagerThread();
                                }
                                catch(Exception e)
                                {
                                    DebugLog.log(e);
                                }
                                break;
                            case DEINIT:
                                mShowNotification = false;
                                mIsInitialized = false;
                                mIsAppPauseThread = false;
                                // false keeps temp files, and no database rows are deleted either,
                                // so the next INIT can rebuild the queue from the stored rows.
                                removeAllItems(false);
                                // shutdownNow interrupts any worker still running. ThreadPool then
                                // stays null until the next INIT creates a new pool.
                                ThreadPool.shutdownNow();
                                ThreadPool = null;
                                mUploadList.clear();
                                mFileItemToTaskMap.clear();
                                mActiveFutureTaskMap.clear();
                                resetUploadTaskListener();
                                mActiveTaskMap.clear();
                                break;

                            case MANAGE_UPLOD_QUEUE:
                                // Queue passes are skipped before INIT finishes and while
                                // stopCurrentRunningTaskAndThread holds the queue.
                                if(mIsInitialized && !mIsAppPauseThread)
                                {
                                    manageUploadQueue();
                                }
                            break;
                        }
                    }
                };
            }

            // INIT is sent on every onCreate, even when the threads already existed.
            if( mHandler != null && mHandlerThread != null )
                mHandler.sendEmptyMessage( INIT );


            if( mStatusHandlerThread == null && mStatusHandler == null )
            {
                // Bulk actions run on this second thread one at a time, in the order they were
                // requested; each still takes the service lock inside the synchronized methods it
                // calls.
                mStatusHandlerThread = new HandlerThread("UploadServiceStatusHandlerThread");
                mStatusHandlerThread.start();
                // Instantiate the handler that runs the batch status actions
                mStatusHandler = new Handler( mStatusHandlerThread.getLooper())
                {
                    @Override
                    public void handleMessage( Message msg)
                    {
                        DebugLog.log("Status Handler: " + msg.what);
                        switch(msg.what)
                        {
                            case STATUS_START_ALL_INCOMPLETED_TASKS:
                                actionStartAllIncompletedTasks();
                                break;
                            case STATUS_START_ALL_OVERWRITE_SKIPPED_TASKS:
                                actionStartAllOverwriteSkippedTasks();
                                break;
                            case STATUS_START_ALL_INCOMPLETED_WIFI_PAUSED_TASKS:
                                actionStartAllIncompletedWifiPausedTasks();
                                break;
                            case STATUS_STOP_ALL_TASKS:
                                actionStopAllTasks();
                                break;
                            case STATUS_PAUSE_ALL_TASKS:
                                actionPauseAllTasks();
                                break;
                            case STATUS_REMOVE_ALL_COMPLETED_TASKS:
                                actionRemoveAllCompletedTasks();
                                break;
                            case STATUS_UPDATE_ALL_INCOMPLETED_TASKS_OVERWRITE_POLICY:
                                changeAllIncompletedTaskPolicy();
                                break;
                            case STATUS_REMOVE_ALL_TASKS:
                                actionRemoveAllTasks();
                                break;
                            case STATUS_REMOVE_ALL_SERVER_TASKS:
                                QCL_Server server = (QCL_Server)msg.obj;
                                if(server != null)
                                    actionRemoveAllServerTasks(server);
                                break;
                            case STATUS_CANCEL_ALL_RUNNING_TASKS:
                                actionCancelAllRunningTasks();
                                actionSetAllFailTaskToWaitForWifi();
                                break;
                            case STATUS_START_ALL_INCOMPLETED_TASKS_FORCE_3G:
                                actionStartAllIncompletedTasksForce3G();
                            default:
                                break;
                        }
                    }
                };
            }

        }
        catch(Exception e)
        {
            DebugLog.log(e);
        }
    }

    /**
     * Cancels the scheduled retry and asks the queue handler to release all tasks
     *
     * @param None
     * @return None
     */
    @Override
    public void onDestroy ( )
    {
        DebugLog.log( "onDestroy() called");

        // The pending retry check is dropped first, so no retry wake-up stays scheduled after the
        // service is destroyed.
        if( mHandler != null )
            mHandler.removeCallbacks(NotifyManageThreadRunnable);

        if( mHandler != null && mHandlerThread != null )
        {
            // Teardown happens later on the queue thread, after any messages already queued there,
            // so it can finish after onDestroy returns.
            mHandler.sendEmptyMessage(DEINIT);
        }

        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent)
    {
        DebugLog.log("onRebind() called");
        super.onRebind(intent);
    }

    @Override
    public void onStart(Intent intent, int startid)
    {
        DebugLog.log( "onStart() called");
        super.onStart(intent, startid);
    }

    /**
     * Logs the start request and returns the default result.
     *
     * @param intent - The intent of the actual class
     * @param flags - Integer that provides additional data about the request
     * @param startId - The unique integer ID corresponding to this request
     *
     * @return the value of super.onStartCommand()
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        DebugLog.log( "onStartCommand() called");
        int startId2 = super.onStartCommand(intent, flags, startId);
        return startId2;
    }


    @Override
    public boolean onUnbind(Intent intent) {
        DebugLog.log("onUnbind() called");
        return super.onUnbind(intent);
    }

    /**
     * Gets the summary information of the upload service and sends it to an activity
     *
     * @param None
     * @return SummaryInfo - A summary info object that has information of the amount of complete, failed and incomplete upload items
     */
    public SummaryInfo getUploadStatusInfo()
    {
        // Picks the same rate as getUploadTransferRate. The counts are those stored by the last
        // notificationInfo call and are not recomputed here.
        mTransferRate = 0.0f;

        if(mActiveTaskMap.size() > 0)
        {
            Set          set        = mActiveTaskMap.entrySet();
            Iterator     i          = set.iterator();

            QfileUploadTask     task            = null;
            synchronized (mActiveTaskMap)
            {

                while( i.hasNext() )
                {
                    Map.Entry entry = (Map.Entry)i.next();
                    task  = (QfileUploadTask)entry.getValue();
                    if ((task != null) && (task.getAverageSpeed() > 0.0f))
                    {
                        mTransferRate = task.getAverageSpeed();
                        break;
                    }
                }
            }
        }

        return new SummaryInfo(this, Integer.toString(mTotal), Integer.toString(mCompleted), Integer.toString(mFailed), Integer.toString(mIncomplete), Float.toString(mTransferRate));
    }

    /**
     * Recounts statuses from mUploadList, publishes them through CommonResource and the transfer
     * listeners, and refreshes the notification only for a newly completed item. Example: 6 items
     * with statuses 2, 6, 3, 0, 0 and 5 give total 6, completed 2, failed 1, waiting 2 and
     * incomplete 4; the stopped item counts only toward incomplete.
     */
    private void notificationInfo(boolean isCompletedItem)
    {
        try
        {
            FileItem    file              = null;
            ListIterator<FileItem> items = null;

            if ( mUploadList != null )
            {
                int total               = mUploadList.size();
                int completed       = 0;
                int failed          = 0;
                int waiting         = 0;

                items = mUploadList.listIterator();
                while(items.hasNext())
                {
                    file = items.next();

                    if ( file.mTransferStatus == 2 )
                    {
                        completed++;
                    }
                    else if ( file.mTransferStatus == 6 )
                    {
                        completed++;
                    }
                    else if ( checkStatusIsFail(file.mTransferStatus) )
                        failed++;
                    else if(file.mTransferStatus == 0)
                        waiting++;
                }
                mTotal = total;
                mCompleted = completed;
                mFailed = failed;
                mWaiting = waiting;
                mIncomplete = total - completed;

                CommonResource.setUploadInfo(Integer.toString(mTotal), Integer.toString(mCompleted), Integer.toString(mFailed), Integer.toString(mIncomplete));

                if(mShowNotification && isCompletedItem)
                    CommonResource.updateNotification(this, false);

                if( mOnUploadTransferListenerList.size() > 0 )
                {
                    for (OnUploadTransferListener tempListener : mOnUploadTransferListenerList)
                    {
                        if ( tempListener != null )
                        {
                            // A transferedSize of -1 marks a counter update rather than progress
                            // from a task.
                            tempListener.onUploadTransfer( mIncomplete, getUploadTransferRate(), -1);
                        }
                    }
                }

            }
        }
        catch(Exception e)
        {
            DebugLog.log(e);
        }
    }

    /**
     * Saves the item's server details, paths, status and policies, inserting a row when none
     * matches and updating the matching row otherwise. Returns -1 for a null server and the new
     * row ID after an insert. After an update it returns the item's own ID, or the current uptime
     * in milliseconds when that ID is 0 or less.
     */
    synchronized private long writeFileInfoIntoDB(QCL_Server mServer, FileItem fileItem, boolean complete, int wifiSetting, int overwriteSetting)
    {
        if( mServer == null )
        {
            DebugLog.logE("QCL_Server is null");
            return -1;
        }

        ContentValues values = new ContentValues();
        values.put("server_id", mServer.getUniqueID());
        values.put("server_name", mServer.getName());
        values.put("server_host", mServer.getHost());
        values.put("server_local_ip", mServer.getLocalIPstring());
        values.put("server_mycloudnas_name", mServer.getMycloudnas());
        values.put("server_ddns", mServer.getDdnsListString());
        values.put("server_external_ip", mServer.getExternalIP());
        values.put("server_port", mServer.getPort());
        values.put("ssl_login", mServer.getSSL());
        values.put("user_name", mServer.getUsername());
        values.put("password", mServer.getPassword());
        values.put("file_size", fileItem.getSize());
        values.put("source_file_name", fileItem.getName());
        values.put("destination_file_name", fileItem.getName()); //tansfer destination filename
        values.put("from_path", fileItem.getPath());
        values.put("to_path", fileItem.getTargetPath());
        // The status and both policies are stored as decimal strings.
        values.put("task_status", Integer.toString(fileItem.mTransferStatus));
        values.put("task_action", "Upload");
        values.put("content_type", "File");

        values.put("insert_time", fileItem.getInsertTime());
        values.put("modify_time", fileItem.getTime());


        values.put("network_policy", (Integer.valueOf(wifiSetting)).toString());
        values.put("overwrite_policy", (Integer.valueOf(overwriteSetting)).toString());

        values.put("is_thumbnail", fileItem.isThumbnailImage()?"1":"0");

        // Written only when complete is true, which update passes for a successful or skipped
        // finish.
        if( complete )
        {
            values.put("complete_time", fileItem.getCompleteTime());
        }

        values.put("to_path_display", fileItem.getDisplayTargetPath() );
        long itemId = -1;

        UploadDatabaseManager dbMgr = new UploadDatabaseManager(this);

        // Rows are matched by server id, source path, target folder and file name, so only the
        // same file going to the same folder updates the existing row instead of inserting one.
        int count = dbMgr.getCount(mServer.getUniqueID(), fileItem.getPath(), fileItem.getTargetPath(), fileItem.getName());

        if( count == 0 )
            itemId = dbMgr.insertAndAcquireId(values);
        else
        {
            itemId = fileItem.getItemId();
            if (itemId <= 0)
            {
                // This fallback is only returned to the caller; the row is still updated through
                // its match key, not by this value.
                itemId = SystemClock.uptimeMillis();
            }
            dbMgr.update( values, mServer.getUniqueID(), fileItem.getPath(), fileItem.getTargetPath(), fileItem.getName(), complete );
        }

        if( dbMgr != null )
            dbMgr.close();
        dbMgr = null;

        return  itemId;
    }

    /**
     * Removes every stored row for the server's unique ID, whether or not its item is still in the
     * list.
     */
    synchronized private void deleteByServerIdFromDB(QCL_Server serverInfo)
    {
        UploadDatabaseManager dbMgr = new UploadDatabaseManager(this);
        dbMgr.deleteByServerId(serverInfo.getUniqueID());
        if( dbMgr != null )
            dbMgr.close();
        dbMgr = null;
    }

    /**
     * Deletion matches server id, source path, target path and name, the same key as
     * writeFileInfoIntoDB.
     */
    synchronized private void deleteFileInfoFromDB(QCL_Server serverInfo, FileItem file, boolean deleteAll)
    {
        if( serverInfo == null )
            return;

        DebugLog.log("serverInfo.getUniqueID(): " + serverInfo.getUniqueID() + ", file.getTargetPath(): " + file.getTargetPath() + ", file.getName(): " + file.getName() );

        UploadDatabaseManager dbMgr = new UploadDatabaseManager(this);

        if( !deleteAll )
            dbMgr.delete(serverInfo.getUniqueID(), file.getPath(), file.getTargetPath(), file.getName());
        else
            dbMgr.deleteAll();
        if( dbMgr != null )
            dbMgr.close();
        dbMgr = null;
    }

    /**
     * Clears the whole upload table, including rows of items no longer in the list.
     */
    synchronized private void deleteAllFileInfoFromDB()
    {
        UploadDatabaseManager dbMgr = new UploadDatabaseManager(this);

        dbMgr.deleteAll();
        if( dbMgr != null )
            dbMgr.close();
        dbMgr = null;
    }


    /**
     * Called by a QfileUploadTask when it has finished. Sets the status of the matching
     * item from the task result, removes the task from the running tasks and writes the
     * item into the database.
     *
     * @param Observable observed - The task that is calling the observers
     * @param Object o - The QfileTaskResult of the task
     * @return None
     */
    @Override
    public void update(Observable observed, Object o)
    {
        try
        {
            // An unexpected observable or result type throws a ClassCastException, which is caught
            // below, and the finally block still wakes the queue.
            QfileUploadTask task = (QfileUploadTask)observed;
            QfileTaskResult taskResult = (QfileTaskResult)o;

            if ((task != null ) && (taskResult != null))
            {
                //get the corresponding fileItem from mUploadList
                int index = mUploadList.indexOf(taskResult.mFileItem);
                FileItem completeFileItem = null;
                boolean isCompletedItem = false;
                boolean bWrite = false;
                // The item is found by equals in the live list; if it was removed in the meantime,
                // its status, the active maps and the database are left alone.
                if(( index != -1 ) && (index < mUploadList.size()) )
                {
                    completeFileItem = (FileItem)mUploadList.get(index);
                    if (completeFileItem != null )
                    {
                        isCompletedItem = true;
                        // A cancelled task leaves the item's status as the stop, pause or fail
                        // path already set it, and the item does not count as completed.
                        if( !task.isCancelled() )
                        {
                            if (taskResult.getError() == QfileTaskResult.ReturnCode.SUCCESS)
                            {
                                completeFileItem.mTransferStatus = 2;
                                bWrite = true;
                            }
                            else if ( taskResult.getError() == QfileTaskResult.ReturnCode.SKIPPED )
                            {
                                completeFileItem.mTransferStatus = 6;
                                bWrite = true;
                            }
                            else
                            {
                                // Each failure result maps to its own status. checkStatusIsFail
                                // treats all of them as failures except 7 for FAILED_WIFI_ONLY, so
                                // auto-retry does not reset those items.
                                if ( taskResult.getError() == QfileTaskResult.ReturnCode.FAILED_WIFI_ONLY )
                                    completeFileItem.mTransferStatus = 7;
                                else if ( taskResult.getError() == QfileTaskResult.ReturnCode.AUTHFAILED )
                                    completeFileItem.mTransferStatus = 9;
                                else if ( taskResult.getError() == QfileTaskResult.ReturnCode.FAILED_SSLCERTIFICATE )
                                    completeFileItem.mTransferStatus = 10;
                                else if ( taskResult.getError() == QfileTaskResult.ReturnCode.FAILED_TWOSTEP_VERIFY )
                                    completeFileItem.mTransferStatus = 11;
                                else if ( taskResult.getError() == QfileTaskResult.ReturnCode.AUTHFAILED_NOREMEMBER_PASSWORD )
                                    completeFileItem.mTransferStatus = 12;
                                else if ( taskResult.getError() == QfileTaskResult.ReturnCode.FAILED_PERMISSION_DENIED )
                                    completeFileItem.mTransferStatus = 8;
                                else if ( taskResult.getError() == QfileTaskResult.ReturnCode.FAILED_REMOTEFOLDER_PERMISSION_ERROR )
                                    completeFileItem.mTransferStatus = 17;
                                else if ( taskResult.getError() == QfileTaskResult.ReturnCode.SOURCE_FILE_DELETED )
                                {
                                    completeFileItem.mTransferStatus = 13;
                                }
                                else if(taskResult.getError() == QfileTaskResult.ReturnCode.FAILED_NO_SYSTEM_PERMISSION)
                                {
                                    completeFileItem.mTransferStatus = 18;
                                }
                                else
                                {
                                    DebugLog.log("item.mTransferStatus = FileItem.DONE_FAILED");
                                    completeFileItem.mTransferStatus = 3;
                                }
                                isCompletedItem = false;
                            }
                        }
                        else
                        {
                            isCompletedItem = false;
                        }

                        // Both active maps drop this item, so manageUploadQueue sees a free slot
                        // when the finally block wakes it.
                        mActiveFutureTaskMap.remove(task);
                        QfileUploadTask removeTask = mActiveTaskMap.remove(completeFileItem);
                        if( removeTask != null )
                            removeTask.setOnUploadTaskListener(null);

                        if( bWrite )
                        {
                            completeFileItem.setCompleteTime(getDateTimeNow());
                        }
                        // bWrite doubles as the complete flag, so complete_time is stored only for
                        // success and skip; every other outcome still saves the new status.
                        writeFileInfoIntoDB( task.getServer(), completeFileItem, bWrite , task.getNetworkPolicy(), task.getOverwritePolicy());
                    }
                    else
                    {
                        DebugLog.log("mUploadList.get(index) is null! index: " + index);
                    }
                }
                else
                {
                    DebugLog.log("mUploadList.get(index) out of bound! index: " + index);
                }

                if( isCompletedItem )
                {
                    // The display counter grows only for success or skip, not for failures or
                    // cancellations.
                    CommonResource.increaseUploadDisplayCompleteCount();
                }
                notificationInfo(isCompletedItem);
            }
            else
            {
                DebugLog.log("taskFuture.get() is null!");
            }

        }
        catch(Exception e)
        {
            DebugLog.log(e);
        }
        finally
        {
            // Runs on every exit, including after an exception, so a finished task always lets the
            // queue move on to the next waiting item.
            notifyTaskManagerThread();
        }
    }

    public void setItemProcessListener(ItemProcessListenerInterface listener)
    {
        mItemProcessListener = listener;
    }

    /**
     * Adds the listener when startListen is true and removes it otherwise; a listener is never
     * added twice, and removing one that is not registered does nothing.
     */
    public void setOnUploadTransferListener(OnUploadTransferListener listener, boolean startListen)
    {
        if ( startListen == false )
        {
            if ( mOnUploadTransferListenerList.contains( listener ) )
            {
                mOnUploadTransferListenerList.remove( listener );
            }

        }
        else if ( startListen == true )
        {
            if ( !mOnUploadTransferListenerList.contains( listener ) )
            {
                mOnUploadTransferListenerList.add( listener );
            }
        }
    }

    /**
     * Lists the failure statuses update assigns, plus 3 for generic failures. 7 is absent, so
     * Wi-Fi-only results are neither counted as failed in notificationInfo nor reset by
     * auto-retry.
     */
    private boolean checkStatusIsFail(int nTransferStatus)
    {
        return  (nTransferStatus == 3) ||
                (nTransferStatus == 9) ||
                (nTransferStatus == 10) ||
                (nTransferStatus == 11) ||
                (nTransferStatus == 12) ||
                (nTransferStatus == 8) ||
                (nTransferStatus == 17)||
                (nTransferStatus == 13) ||
                (nTransferStatus == 18);
    }

    /**
     * Turns only generic failures (status 3) into status 7 with the current network rule, clearing
     * progress and saving each item. Other failure statuses, such as 9 or 17, keep their status.
     * It runs right after actionCancelAllRunningTasks in both cancelAllRunningTasks paths.
     */
    private void actionSetAllFailTaskToWaitForWifi() {
        if(mPrevoiusActionCompleted)
        {
            DebugLog.log("actionSetAllFailTaskToWaitForWifi()");
            mPrevoiusActionCompleted = false;
            try{
                if(mUploadList != null && mUploadList.size() > 0)
                {
                    FileItem fileItem = null;
                    ListIterator<FileItem> items = mUploadList.listIterator();
                    int wifiPolicy =  CommonResource.getWifiSettingPolicy(this);
                    while (items.hasNext())
                    {
                        fileItem = items.next();
                        if(fileItem.mTransferStatus == 3)
                        {
                            fileItem.mTransferStatus = 7;
                            QfileUploadTask tmpTask = mFileItemToTaskMap.get(fileItem);
                            if(tmpTask != null)
                            {
                                tmpTask.setTransferedFileLengthInBytes(0);
                                tmpTask.setAverageSpeed(0.0f);
                                tmpTask.setNetworkPolicy( wifiPolicy );
                                writeFileInfoIntoDB(tmpTask.getServer(), fileItem, false, tmpTask.getNetworkPolicy(), tmpTask.getOverwritePolicy());
                            }
                        }
                    }
                }
                notificationInfo(false);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

            mPrevoiusActionCompleted = true;
        }
    }

}
