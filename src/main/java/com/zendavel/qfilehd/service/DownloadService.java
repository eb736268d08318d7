/*
 * Runs a queue of file downloads as an Android bound service, keeping the queue in static
 * collections that every instance of the service shares: an ordered list of items, a map from each
 * item to its download task, and two maps for the tasks submitted to the thread pool. A handler
 * thread serializes queue management: each MANAGE_DOWNLOAD_QUEUE message submits the
 * earliest-inserted waiting item when no task is active, or otherwise schedules an automatic retry
 * of failed items at a growing interval. A second handler thread runs the bulk actions (start,
 * stop, pause, remove, policy changes), and they run on the caller's thread when that handler does
 * not exist. Each task reports its outcome through update(), which turns the result code into a
 * transfer status, saves the row to the database, recounts the totals and triggers the queue
 * again. onCreate posts INIT, which creates the pool and reloads saved tasks from the database;
 * queue messages are ignored until INIT has set mIsInitialized.
 */
package com.zendavel.qfilehd.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Implements Observer so that each task, registered with addObserver in addDownloadItem, can call
 * update() with its result when it ends.
 */
public class DownloadService extends Service implements Observer
{
	/**
	 * INIT, DEINIT and MANAGE_DOWNLOAD_QUEUE are the message codes for mHandler and must stay
	 * distinct from each other; the STATUS_ codes go to a different handler, so overlapping values
	 * there do not clash.
	 */
	public static final int INIT = 0;
	public static final int DEINIT = 1;
	public static int NF_ID = 2;
	public static final int MANAGE_DOWNLOAD_QUEUE = 2;
	private static final int STATUS_START_ALL_OVERWRITE_SKIPPED_TASKS = 1;
	/**
	 * Handed to clients by onBind, so a bound client reaches this instance through
	 * DownloadServiceBinder.getService().
	 */
	private final IBinder mBinder = new DownloadServiceBinder();
	/**
	 * With one pool thread and a queue limit of one, manageDownloadQueue submits a new task only
	 * while mActiveTaskMap is empty; startItem skips that check, but its task still waits in the
	 * executor until the single thread is free.
	 */
	public static final int DEFAULT_THREAD_POOL_SIZE = 1;
	public static final int DEFAULT_THREAD_POOL_QUEUED_TASK_COUNT = 1;
	private static final int STATUS_START_ALL_INCOMPLETED_TASKS = 0;
	private static final int STATUS_START_ALL_INCOMPLETED_WIFI_PAUSED_TASKS = 2;
	private static final int STATUS_STOP_ALL_TASKS = 3;
	private static final int STATUS_PAUSE_ALL_TASKS = 4;
	private static final int STATUS_REMOVE_ALL_COMPLETED_TASKS = 5;
	private static final int STATUS_DOWNLOAD_ALL_INCOMPLETED_TASKS_OVERWRITE_POLICY = 6;
	private static final int STATUS_REMOVE_ALL_TASKS = 7;
	private static final int STATUS_REMOVE_ALL_SERVER_TASKS = 9;
	private static final int STATUS_CANCEL_ALL_RUNNING_TASKS = 10;
	private static final int STATUS_START_ALL_INCOMPLETED_TASKS_FORCE_3G = 11;
	private static final int STATUS_START_ALL_INCOMPLETE_AND_SKIPPED_TASKS = 8;
	/**
	 * Holds every queued item in insertion order. It is a CopyOnWriteArrayList, so the loops below
	 * iterate a snapshot and may change statuses or remove items while iterating without a
	 * concurrent-modification error.
	 */
	private static CopyOnWriteArrayList mDownloadList = new CopyOnWriteArrayList(new ArrayList());
	/**
	 * Maps each listed item to its task. Most loops ignore an item that has no entry here, and the
	 * getters return defaults for it.
	 */
	private static ConcurrentHashMap<FileItem, QfileDownloadTask> mFileItemToTaskMap = new ConcurrentHashMap<FileItem, QfileDownloadTask>();
    /**
     * Holds the items whose task has been submitted and has not yet been removed by update(), a
     * cancel or a remove action; manageDownloadQueue reads its size to decide whether it may start
     * another task.
     */
    private static ConcurrentHashMap<FileItem, QfileDownloadTask> mActiveTaskMap = new ConcurrentHashMap<FileItem, QfileDownloadTask>();
	/**
	 * Keeps the Future of each submitted task so that a cancel can call cancel(true) on it and
	 * interrupt the worker thread; entries are removed together with the matching entry in
	 * mActiveTaskMap.
	 */
	private static ConcurrentHashMap<QfileDownloadTask, Future<QfileTaskResult> > mActiveFutureTaskMap = new ConcurrentHashMap<QfileDownloadTask, Future<QfileTaskResult>>();
	/**
	 * Set by the INIT message once the database reload is done and cleared by DEINIT; while false,
	 * queue messages are dropped and notificationInfo does not post the notification.
	 */
	private static boolean mIsInitialized = false;
	private static boolean mShowNotification = false;
	/**
	 * Counters recomputed from the list by notificationInfo. mIncomplete is the total minus
	 * completed and skipped items, so waiting, failed, paused and stopped items all count as
	 * incomplete.
	 */
	private static int mTotal = 0;
	private static int mCompleted = 0;
	private static int mFailed = 0;
	private static int mWaiting = 0;
	private static int mIncomplete = 0;

	/**
	 * Index into the retry interval table of QCL_FileTransferPolicy; each retry round raises it
	 * until it reaches the last entry, and adding an item sets it back to 0.
	 */
	private static int mRetryThresholdIndex = 0;
	/**
	 * Uptime in milliseconds at which the current retry wait began; it restarts whenever a waiting
	 * item is found or a retry round runs.
	 */
	private long mAutoRetryStartPeriod = SystemClock.uptimeMillis();
	/**
	 * While true, the MANAGE_DOWNLOAD_QUEUE handler skips queue work;
	 * stopCurrentRunningTaskAndThread sets it, and INIT, DEINIT and
	 * startAllIncompletedNotStopTasksAndThread clear it.
	 */
	private static boolean mIsAppPauseThread = false;
	private Context mAppContext = null;
	public boolean isDownloading = false;
	private PendingIntent mContent = null;
	/**
	 * Re-entry guard for the bulk actions: each sets it to false on entry and back to true when
	 * done, and an action that finds it false returns without doing anything.
	 */
	private boolean mPrevoiusActionCompleted = true;
	/**
	 * Told through onProcessingComplete after the remove-all-completed and remove-all actions
	 * finish.
	 */
	private ItemProcessListenerInterface mItemProcessListener = null;

	/**
	 * Writes a static field, so the value applies to every instance of the service; the INIT and
	 * DEINIT handlers also overwrite it.
	 */
	public void setShowNotification(boolean showNotification){
		mShowNotification = showNotification;
	}

    /**
     * Posted with a delay by manageDownloadQueue to run the queue again after a retry interval.
     * removeCallbacks matches this exact Runnable object, which lets the queue and onDestroy
     * cancel a pending retry before it runs.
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
            catch (Exception e)
            {
				DebugLog.log(e);
            }
         }
    };

	/**
	 * The pool, handlers and handler threads are static and are created only when null, so a later
	 * onCreate reuses the threads made by an earlier instance.
	 */
	private static ThreadPoolExecutor mThreadPool = null;
	private static Handler mHandler = null;
	private static HandlerThread mHandlerThread = null;

	private static Handler mStatusHandler = null;
	private static HandlerThread mStatusHandlerThread = null;

	/**
	 * The pattern pads every field with zeros, so comparing two of these strings as text matches
	 * their time order; for example "10:05:00" sorts after "09:59:59". The comparators below rely
	 * on that.
	 */
	private String getDateTimeNow()
	{
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d = new Date();
		return dateFormat.format(d);
	}

    /**
     * Only posts a message; the queue work runs later on mHandler's thread. Callers need onCreate
     * to have created mHandler first.
     */
    public void notifyTaskManagerThread()
    {
    	mHandler.sendEmptyMessage(MANAGE_DOWNLOAD_QUEUE);
    }

	/**
	 * Reads the counter saved by the last notificationInfo call, so the answer can lag behind a
	 * status change until the counts are recomputed.
	 */
	public synchronized boolean isWorking()
	{
		boolean isWorking = (mIncomplete > 0);
		return isWorking;
	}

	/**
	 * Builds the list a UI shows: a header item of list type 1, the unfinished items sorted by
	 * insert time with the oldest first, then a header of list type 2 and the completed and
	 * skipped items with the latest completion first. For example, with C failed (inserted 09:00),
	 * A waiting (10:00) and B done, the result is [header 1, C, A, header 2, B]. Headers appear
	 * only when their section has items, and items without a task are left out.
	 */
	public ArrayList<FileItem> getDownloadList()
	{
		ArrayList<FileItem> tmpDownloadList = new ArrayList<FileItem>();

		if(mDownloadList != null && mDownloadList.size() > 0)
		{
			ArrayList<FileItem> completedDownloadList  = new ArrayList<FileItem>();
			ArrayList<FileItem> unFinishedDownloadList  = new ArrayList<FileItem>();
			Iterator it = mDownloadList.listIterator();
			while( it.hasNext() )
			{
				FileItem fileItem = (FileItem)it.next();
				QfileDownloadTask task = mFileItemToTaskMap.get(fileItem);
				if(task != null)
				{
					// Count completed and skipped task
					if(fileItem.mTransferStatus == 2)
					{
						// Completed items report their full length and skipped items report zero,
						// so their progress shows as full or empty whatever the task last counted.
						task.setTransferedFileLengthInBytes(task.getTotalFileLengthBytes());
						completedDownloadList.add(fileItem);
					}
					else if (fileItem.mTransferStatus == 6)
					{
						task.setTransferedFileLengthInBytes(0);
						completedDownloadList.add(fileItem);
					}
					else
					{
						unFinishedDownloadList.add(fileItem);
					}
				}
			}

			// The sections are sorted on copies, so the order of mDownloadList, which
			// getActiveTaskProgressMap indexes into, does not change.
			Collections.sort(unFinishedDownloadList,new InsertTimeComparator());
			Collections.sort(completedDownloadList,new ReverseCompleteTimeComparator());

			if(unFinishedDownloadList.size()>0){
				// Header item for the in-processing section
				FileItem inProcessingFileItem = new FileItem();
				inProcessingFileItem.setListType(1);
				tmpDownloadList.add(inProcessingFileItem);
			}

			tmpDownloadList.addAll(unFinishedDownloadList);

			if(completedDownloadList.size()>0){
				// Header item for the completed section
				FileItem completedFileItem = new FileItem();
				completedFileItem.setListType(2);
				tmpDownloadList.add(completedFileItem);
			}

			tmpDownloadList.addAll(completedDownloadList);
		}

		return tmpDownloadList;
	}

	/**
	 * Matches tasks by the server's unique ID and not by object identity, so a different
	 * QCL_Server object for the same server still matches; a null server gives false.
	 */
	public synchronized boolean hasTasks(QCL_Server server)
	{
		if (server == null)
		{
			return false;
		}
		if(mDownloadList.size() > 0)
		{
			Iterator it = mDownloadList.listIterator();
			while(it.hasNext())
			{
				FileItem fileItem = (FileItem)it.next();
				QfileDownloadTask downloadTask = mFileItemToTaskMap.get(fileItem);
				if(downloadTask != null)
				{
					QCL_Server taskServer = downloadTask.getServer();
					if(taskServer != null)
					{
						if(taskServer.getUniqueID().equals(server.getUniqueID()))
						{
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Treats an item as already queued when its time, name, destination path and target path all
	 * match a listed item, so the same file sent to another destination counts as new.
	 */
	public synchronized boolean isInDownloadList(FileItem itemToDownload)
	{
		if(mDownloadList.size() > 0)
		{
			Iterator it = mDownloadList.listIterator();
			while(it.hasNext())
			{
				FileItem fileItem = (FileItem)it.next();
				if(fileItem.getTime().equals(itemToDownload.getTime()) &&
						fileItem.getName().equals(itemToDownload.getName()) &&
						fileItem.getDownloadDestPath().equals(itemToDownload.getDownloadDestPath()) &&
						fileItem.getTargetPath().equals(itemToDownload.getTargetPath()) )
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Starts at most one queued task per call, and only when the list has items and no task is
	 * active. When nothing is waiting, the network is up and some item is still not done, it
	 * schedules another run after the current retry interval, and if that interval has already
	 * passed it first puts the failed items back to waiting. The items reset that way are
	 * submitted by the next run, not by this one.
	 */
	public synchronized void manageDownloadQueue()
	{
		try
		{
			if(mDownloadList.size() > 0 && mActiveTaskMap.size() < DEFAULT_THREAD_POOL_QUEUED_TASK_COUNT)
			{
				FileItem firstWaitingItem = getFirstWaitingItem();
				QfileDownloadTask taskToQueue = null;

				if(mHandler != null)
				{
					// Drops any pending delayed run so that only one retry timer is ever queued.
					mHandler.removeCallbacks(NotifyManageThreadRunnable);
				}

				boolean isManageAllTaskEnable = false;

				if (firstWaitingItem == null)
				{
					// Seconds since the retry window opened; for example, an uptime of 125000 ms
					// minus a start of 5000 ms gives 120.0.
					float secondsInterval = (SystemClock.uptimeMillis() - mAutoRetryStartPeriod)/1000f;

					// areAllItemsDownloaded also counts status 5 as done, so items the user
					// stopped do not keep the retry timer going.
					if(QCL_NetworkCheck.networkIsAvailable(this) && !areAllItemsDownloaded())
					{
						if(secondsInterval>QCL_FileTransferPolicy.THRESHOLDS_LONGER_AUTO_RETRY_INTERVAL_IN_SECONDS[mRetryThresholdIndex])
						{
							resetAllFailedTaskToWaiting();
							mAutoRetryStartPeriod = SystemClock.uptimeMillis();
							// Moves to the next, longer interval after each retry round and then
							// stays on the last entry of the table.
							if (mRetryThresholdIndex < QCL_FileTransferPolicy.THRESHOLDS_LONGER_AUTO_RETRY_INTERVAL_IN_SECONDS.length-1)
							{
								mRetryThresholdIndex += 1;
							}
						}

						if(mHandler != null)
						{
							mHandler.postDelayed(NotifyManageThreadRunnable, QCL_FileTransferPolicy.THRESHOLDS_LONGER_AUTO_RETRY_INTERVAL_IN_SECONDS[mRetryThresholdIndex]*1000);
						}
					}
				}
				else
				{
					// Finding a waiting item restarts the retry window, so the automatic retry
					// counts from the most recent activity.
					mAutoRetryStartPeriod = SystemClock.uptimeMillis();
					isManageAllTaskEnable = true;
				}

				if (isManageAllTaskEnable)
				{
		            Future result = null;
		            // The Future is stored before the maps and the listener are set. Both maps are
		            // needed for a later cancel and for update() to clear the active slot that
		            // blocks the next submit.
		            taskToQueue = mFileItemToTaskMap.get(firstWaitingItem);
		            if (taskToQueue != null)
		            {
			            result = mThreadPool.submit(taskToQueue);
			            mActiveFutureTaskMap.put(taskToQueue, result);
			            mActiveTaskMap.put(firstWaitingItem, taskToQueue);
			            taskToQueue.setOnDownloadTaskListener(mOnDownloadTaskListener);
		            }
				}	
			
			}
		}
		catch (Exception e)
		{
			DebugLog.log("Exception: "+e.toString());
		}
	}
	
	/**
	 * A static scratch value that both getDownloadStatusInfo and getDownloadTransferRate reset and
	 * fill.
	 */
	private static float mTransferRate;
	
	/**
	 * The rate reported is the average speed of the first active task found with a positive speed,
	 * not a sum over all tasks; it is 0 when no task is active or none has a positive speed yet.
	 */
	public SummaryInfo getDownloadStatusInfo()
	{
		mTransferRate = 0;
		if (mActiveTaskMap.size() > 0)
		{
	        Iterator<Map.Entry<FileItem, QfileDownloadTask>> iter = mActiveTaskMap.entrySet().iterator();
	        while (iter.hasNext()) 
	        {
	            Map.Entry<FileItem, QfileDownloadTask> entry = iter.next();
	            QfileDownloadTask qfileDownloadTask = entry.getValue();
	            if (qfileDownloadTask != null && qfileDownloadTask.getAverageSpeed() > 0)
	            {
	            	mTransferRate = qfileDownloadTask.getAverageSpeed();
	                break;
	            }
	        }
		}

		return new SummaryInfo(
				this,
				Integer.toString(mTotal),
				Integer.toString(mCompleted),
				Integer.toString(mFailed),
				Integer.toString(mIncomplete),
				Float.toString(mTransferRate)
			);
	}

	/**
	 * Returns the status-0 item with the earliest insert time, or null when there is none. Items
	 * without a task are skipped, so they are never handed to the pool from here.
	 */
	private FileItem getFirstWaitingItem()
	{
		FileItem result = null;
		if(mDownloadList != null && mDownloadList.size() > 0)
		{
			ArrayList<FileItem> waitingDownloadList  = new ArrayList<FileItem>();
			Iterator it = mDownloadList.listIterator();
			while( it.hasNext() )
			{
				FileItem fileItem = (FileItem)it.next();

				QfileDownloadTask task = mFileItemToTaskMap.get(fileItem);
				if(task != null)
				{
					// Waiting to download
					if(fileItem.mTransferStatus == 0)
					{
						task.setTransferedFileLengthInBytes(task.getTransferedFileLengthInBytes());
						waitingDownloadList.add(fileItem);
					}
				}
			}

			Collections.sort(waitingDownloadList,new InsertTimeComparator());

			if(waitingDownloadList.size() > 0)
			{
				// Return first waiting task;
				result = waitingDownloadList.get(0);
			}
		}
		return result;
	}

	/**
	 * Exposes the enclosing service in the same way as DownloadServiceBinder.
	 */
	public class MyBinder extends Binder
	{
		public DownloadService getService()
		{
			return DownloadService.this;
		}
	}

	/**
	 * Returns true on an empty list and when every item that has a task has status 2, 5 or 6; the
	 * first other status ends the scan and gives false.
	 */
	private boolean areAllItemsDownloaded()
	{
		boolean result = true;
		if(mDownloadList != null && mDownloadList.size() > 0)
		{
			Iterator it = mDownloadList.listIterator();
			while( it.hasNext() )
			{
				FileItem fileItem = (FileItem)it.next();
				QfileDownloadTask task = mFileItemToTaskMap.get(fileItem);
				if(task != null)
				{
					// Did not finished
					if( !(fileItem.mTransferStatus == 2 || fileItem.mTransferStatus == 5 || fileItem.mTransferStatus == 6) )
					{
						DebugLog.log("fileItem.mTransferStatus: "+fileItem.mTransferStatus);
						result = false;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Puts back to waiting the statuses that update() assigns for authentication, certificate,
	 * two-step, space and system-limit failures (9, 10, 11, 14, 15) and for a generic failure (3).
	 * Statuses 7 and 18 stay as they are. Only the item in memory changes; the database row is not
	 * rewritten here.
	 */
	private void resetAllFailedTaskToWaiting()
	{
		Iterator it = mDownloadList.listIterator();
		while( it.hasNext() )
		{
			FileItem fileItem = (FileItem)it.next();
			if (fileItem.mTransferStatus == 3 
					|| fileItem.mTransferStatus == 9
					|| fileItem.mTransferStatus == 10
					|| fileItem.mTransferStatus == 11
					|| fileItem.mTransferStatus == 14
					|| fileItem.mTransferStatus == 15){
					fileItem.mTransferStatus = 0;
			}
		}
	}

    /**
     * Stamps the item and optionally saves it to the database before queueing it. A networkPolicy
     * of -1 means the server's stored download policy is used; either way that value only feeds
     * the overwrite policy, and the network policy given to the task is always read from the
     * current Wi-Fi setting.
     */
    public synchronized void addDownloadItem(QCL_Server server, FileItem fileItem, String targetPath, String displayTargetPath, boolean writeDB, int networkPolicy)
    {
		int overwritePolicy = QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE;
		int tmp_overwritePolicy = 0;
		if (networkPolicy == -1)
		{
			ServerExtraInfoController serverExtraInfoDB = ServerExtraInfoController.getInstance(mAppContext);
			if(serverExtraInfoDB != null && server!= null && !server.getUniqueID().isEmpty())
			{
				// Read only when the server has a non-empty unique ID; otherwise
				// tmp_overwritePolicy stays 0 before transferUploadPolicy converts it.
				tmp_overwritePolicy = serverExtraInfoDB.getServerExtraInfo(server.getUniqueID()).getDownloadPolicy();
			}
		}
    	else
    	{
    		tmp_overwritePolicy = networkPolicy;
    	}
		networkPolicy = CommonResource.getWifiSettingPolicy(this);
		overwritePolicy = CommonResource.transferUploadPolicy(tmp_overwritePolicy);	
		Long insertCount = -1L;
		if(fileItem != null)
		{
			fileItem.setInsertTime(getDateTimeNow());
			fileItem.setTargetPath(targetPath);
			fileItem.setPath(targetPath);
			fileItem.setDownloadDisplayDestPath(displayTargetPath);

		}
		// insertCount stays -1 when writeDB is false or writeFileInfoIntoDB refuses a null server,
		// and then the item keeps its old id.
		if(writeDB)
		{
			insertCount = writeFileInfoIntoDB(server, fileItem, false, networkPolicy, overwritePolicy);
		}
		if(insertCount != -1)
		{
			if(fileItem != null)
			{
				fileItem.setItemId(insertCount);
			}
		}
		// The int-policy overload is used, so the item is not written to the database a second
		// time.
		addDownloadItem(server, fileItem, targetPath, displayTargetPath, networkPolicy, overwritePolicy);
    }

    /**
     * Uses -1 as the network policy, which makes the caller above read the overwrite policy from
     * the server's stored settings.
     */
    public synchronized void addDownloadItem(QCL_Server server, FileItem fileItem, String targetPath, String displayTargetPath, boolean writeDB)
    {
    	addDownloadItem(server,fileItem,targetPath,displayTargetPath,writeDB,-1);
    }

    /**
     * Registers the item and its new task without touching the database; the INIT reload uses this
     * form for rows already saved. The task gets its own QCL_Server built from the argument, and
     * this service is added as its observer so update() receives its result. The counts and the
     * queue are refreshed even when a null server or item means nothing was added.
     */
    public synchronized void addDownloadItem(QCL_Server server, FileItem fileItem, String targetPath, String displayTargetPath, int networkPolicy, int overwritePolicy)
    {
    	if(server != null && fileItem != null)
    	{
    		fileItem.setTargetPath(targetPath);
    		QfileDownloadTask downloadTask = new QfileDownloadTask();

    		fileItem.setPath(targetPath);
    		fileItem.setDownloadDisplayDestPath(displayTargetPath);

    		downloadTask.setServer(new QCL_Server(server));
    		downloadTask.setFileItem(fileItem);
        	downloadTask.setContext(mAppContext);
    		downloadTask.setNetworkPolicy(networkPolicy);
    		downloadTask.setOverwritePolicy(overwritePolicy);
    		downloadTask.addObserver(this);

    		mFileItemToTaskMap.put(fileItem, downloadTask);
    		mDownloadList.add(fileItem);

    		DebugLog.log("mDownloadList.size(): "+mDownloadList.size());

    		// A new item restarts the retry back-off at the shortest interval.
    		mRetryThresholdIndex = 0;
    		DebugLog.log("--------");
    	}

		// Update status even when no item was added
		notificationInfo(false);
        notifyTaskManagerThread();
    }

	/**
	 * Takes the item out of the list, the task map and the database. If its task is active, it
	 * also clears the listener and cancels both the task and its Future. An item that is not in
	 * the list leaves everything unchanged apart from recomputing the counts.
	 */
	public synchronized void removeItem(FileItem fileItem)
	{
    	int index = mDownloadList.indexOf(fileItem);

		if(index >= 0 && index < mDownloadList.size())
		{
			if(fileItem != null)
			{
				mDownloadList.remove(index);

				DebugLog.log("mFileItemToTaskMap.remove(fileItem): "+fileItem.getName());
				QfileDownloadTask removeTask = mFileItemToTaskMap.remove(fileItem);

				if(removeTask != null)
				{
					// Delete the download task from db
					deleteFileInfoFromDB(removeTask.getServer(), fileItem, false);
				}

				DebugLog.log("fileItem: "+fileItem.getName());
				removeTask = mActiveTaskMap.remove(fileItem);
				if(removeTask != null)
				{
					removeTask.setOnDownloadTaskListener(null);
					Future<QfileTaskResult> removeFuture = mActiveFutureTaskMap.remove(removeTask);

					if(removeFuture != null)
					{
						removeTask.cancel();
						removeFuture.cancel(true);
					}
				}
				else
				{
					DebugLog.log("shall not happen, no task found in mActiveTaskMap!");
				}
			}
		}
		notificationInfo(false);
	}

	/**
	 * Collects the matching items first and removes them in a second pass, because removeItem
	 * changes mDownloadList. The server must not be null, since its unique ID is read for every
	 * task.
	 */
	private synchronized void removeAllServerItems(QCL_Server server)
	{
		ArrayList<FileItem> removeDownloadList = new ArrayList<FileItem>();

		Iterator it = mDownloadList.listIterator();
		while( it.hasNext() )
    	{
    		FileItem fileItem = (FileItem)it.next();
    		QfileDownloadTask downloadTask = mFileItemToTaskMap.get(fileItem);
    		if(downloadTask != null)
    		{
    			DebugLog.log("task.getServer().getUniqueID(): "+downloadTask.getServer().getUniqueID());
    			DebugLog.log("server.getUniqueID(): "+server.getUniqueID());
    			if(downloadTask.getServer().getUniqueID().equals(server.getUniqueID()))
    			{
    				removeDownloadList.add(fileItem);
    			}
    		}
    	}

		for(FileItem fi : removeDownloadList)
		{
			removeItem(fi);
		}
		notificationInfo(false);
	}

	/**
	 * Cancels every active task and then empties all four collections; it leaves the database
	 * alone, which actionRemoveAllTasks clears afterwards.
	 */
	private synchronized void removeAllItems()
	{
        Future<QfileTaskResult> future;
        QfileDownloadTask downloadTask;
        Iterator<Map.Entry<FileItem, QfileDownloadTask>> iter = mActiveTaskMap.entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry<FileItem, QfileDownloadTask> entry = iter.next();
            downloadTask = entry.getValue();
            future = mActiveFutureTaskMap.remove(downloadTask);
            if(future != null)
            {
            	downloadTask.cancel();
                future.cancel(true);
            }
        }
		// Must run before mActiveTaskMap.clear(), because it finds the tasks whose listener it
		// clears by walking that map.
		resetDownloadTaskListener();
        mActiveTaskMap.clear();
        mActiveFutureTaskMap.clear();
		mDownloadList.clear();
		mFileItemToTaskMap.clear();
		notificationInfo(false);
	}

	public QfileDownloadTask getTask(FileItem fileItem)
	{
		QfileDownloadTask task = null;
		if(mFileItemToTaskMap != null)
		{
			task = mFileItemToTaskMap.get(fileItem);
		}
		return task;
	}

    /**
     * Submits the item's task at once, without the one-active-task check that manageDownloadQueue
     * makes; any exception is printed and the counts and queue are still refreshed.
     */
    public synchronized void startItem(FileItem fileItem)
    {
    	Future unit;
    	try
    	{
	    	if(fileItem != null)
	    	{
	    		QfileDownloadTask startTask = mFileItemToTaskMap.get(fileItem);
	    		if(startTask != null)
	    		{
	    			startTask.retry();
	    			unit = mThreadPool.submit(startTask);
	    			mActiveFutureTaskMap.put(startTask, unit);
		            mActiveTaskMap.put(fileItem, startTask);
		            startTask.setOnDownloadTaskListener(mOnDownloadTaskListener);
	    		}
	    	}
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}

		notificationInfo(false);
        notifyTaskManagerThread();
    }

    /**
     * Same dispatch as the other bulk actions: with the status handler running, the work is posted
     * and runs later on its thread; otherwise it runs now on the caller's thread.
     */
    public synchronized void updateAllIncompletedTaskOverwritePolicy()
    {
    	if(mStatusHandler != null && mStatusHandlerThread != null)
		{
    		mStatusHandler.sendEmptyMessage(STATUS_DOWNLOAD_ALL_INCOMPLETED_TASKS_OVERWRITE_POLICY);
		}
    	else
    	{
    		changeAllIncompletedTaskPolicy();
    	}
    }

    /**
     * For every item not completed (2) or skipped (6), reloads the overwrite policy from the
     * server's stored download policy and rewrites its row. Tasks from a share link or with an
     * empty server ID keep their current policy but are still written. An exception resets the
     * guard so later actions can run.
     */
    private void changeAllIncompletedTaskPolicy()
    {
    	try
    	{
    		if (mPrevoiusActionCompleted)
    		{
    			DebugLog.log("changeAllIncompletedTaskPolicy()");
    			mPrevoiusActionCompleted = false;
    			ServerExtraInfoController serverExtraInfoDB = ServerExtraInfoController.getInstance(mAppContext);
    			if(mDownloadList != null && mDownloadList.size() > 0)
    			{
    				Iterator it = mDownloadList.listIterator();
    				while( it.hasNext() )
    				{
    					FileItem fileItem = (FileItem)it.next();
    					if(!(fileItem.mTransferStatus == 2 || fileItem.mTransferStatus == 6))
    					{
    						QfileDownloadTask task = mFileItemToTaskMap.get(fileItem);
    						if(task != null)
    						{
    							if ((task.getServer() != null) && !(CommonResource.isFromSharelink(task.getServer().getUniqueID()))
    									&& serverExtraInfoDB != null && !task.getServer().getUniqueID().isEmpty())
    							{
    								task.setOverwritePolicy(CommonResource.transferUploadPolicy(
    										serverExtraInfoDB.getServerExtraInfo(task.getServer().getUniqueID()).getDownloadPolicy()));
    							}
    							// Update database
    							writeFileInfoIntoDB(task.getServer(), fileItem, false, task.getNetworkPolicy(), task.getOverwritePolicy());
    						}
    					}
    				}
    			}

    			notificationInfo(false);
    			mPrevoiusActionCompleted = true;
    		}
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    		mPrevoiusActionCompleted = true;
    	}
    }

    /**
     * Moves every unfinished item under a new root folder while keeping the last folder of its old
     * path. For example, "/storage/Download/Photos/" splits into "", "storage", "Download",
     * "Photos", since split drops the trailing empty part, and a root of "/sdcard/Q/" gives
     * "/sdcard/Q/Photos/". The root therefore needs its own trailing separator. Each active task
     * is cancelled, and its progress is cleared and saved.
     */
    public synchronized void changeAllIncompletedTaskDownloadPath(String downloadPath, boolean startTask)
    {
    	DebugLog.log("changeAllIncompletedTaskDownloadPath()");

    	ArrayList<FileItem> startItems = new ArrayList<FileItem>();
    	if(mDownloadList != null && mDownloadList.size() > 0)
		{
			Iterator it = mDownloadList.listIterator();
			while( it.hasNext() )
			{
				FileItem fileItem = (FileItem)it.next();
				if(!(fileItem.mTransferStatus == 2 || fileItem.mTransferStatus == 6))
				{
					String destSubFolder = "";
					String[] parts = fileItem.getDownloadDestPath().split("/");
					if(parts != null && parts.length > 0)
					{
						destSubFolder = parts[parts.length-1];
					}
					// Items with status 4 are remembered so one of them can be restarted directly
					// with startItem after the loop.
					if(fileItem.mTransferStatus == 4)
					{
						startItems.add(fileItem);
					}
					// Reset to waiting
					if(startTask)
						fileItem.mTransferStatus = 0;
    				QfileDownloadTask removeTask = mActiveTaskMap.remove(fileItem);
					mActiveTaskMap.putAll(mActiveTaskMap);
    				if(removeTask != null)
    				{
						removeTask.setOnDownloadTaskListener(null);
    					Future<QfileTaskResult> removeFuture = mActiveFutureTaskMap.remove(removeTask);

    					if(removeFuture != null)
    					{
    						removeTask.cancel();
    						removeFuture.cancel(true);
    					}
    				}
    				else
    				{
    					DebugLog.log("shall not happen, no task found in mActiveTaskMap!");
    				}
    				QfileDownloadTask task = mFileItemToTaskMap.get(fileItem);
    				fileItem.setDownloadDestPath(downloadPath+destSubFolder+"/");
					if(task != null)
					{
						task.setTransferedFileLengthInBytes(0);
						task.setAverageSpeed(0);
						writeFileInfoIntoDB(task.getServer(), fileItem, false, task.getNetworkPolicy(), task.getOverwritePolicy());
					}
				}
			}
		}

		// When startTask is set, the first collected status-4 item is started at once; without
		// one, the queue is only woken so the items now at 0 get picked up in insert order.
		if(startTask){
			if(startItems != null && startItems.size() > 0){
				startItem(startItems.get(0));
			}else{
				notificationInfo(false);
				notifyTaskManagerThread();
			}
		}
    }

    /**
     * Posted to the status thread when it exists; otherwise run on the caller's thread.
     */
    public synchronized void startAllIncompletedTasks()
    {
		if(mStatusHandler != null && mStatusHandlerThread != null)
		{
			mStatusHandler.sendEmptyMessage(STATUS_START_ALL_INCOMPLETED_TASKS);
		}
		else
		{
			actionStartAllIncompletedTasks();
		}
    }

    /**
     * Puts every item except completed (2), skipped (6) and status 4 back to waiting with zero
     * progress, saves each row, then wakes the queue. Stopped (5) and paused (7) items are
     * included.
     */
    private void actionStartAllIncompletedTasks()
    {
		if (mPrevoiusActionCompleted)
		{
			DebugLog.log("actionStartAllIncompletedTasks()");
			mPrevoiusActionCompleted = false;
			if(mDownloadList != null && mDownloadList.size() > 0)
			{
				Iterator it = mDownloadList.listIterator();
				while( it.hasNext() )
				{
					FileItem fileItem = (FileItem)it.next();
					if(!(fileItem.mTransferStatus == 2 || fileItem.mTransferStatus == 6 || fileItem.mTransferStatus == 4))
					{
						fileItem.mTransferStatus = 0;
						QfileDownloadTask task = mFileItemToTaskMap.get(fileItem);
						if(task != null)
						{
							task.setTransferedFileLengthInBytes(0);
							task.setAverageSpeed(0);
							writeFileInfoIntoDB(task.getServer(), fileItem, false, task.getNetworkPolicy(), task.getOverwritePolicy());
						}
					}
				}
			}

			notificationInfo(false);
			notifyTaskManagerThread();
			mPrevoiusActionCompleted = true;
		}
    }

    /**
     * Runs on the caller's thread and also clears mIsAppPauseThread, so queue messages work again
     * after stopCurrentRunningTaskAndThread. Unlike the previous method, it leaves stopped (5)
     * items alone but resets status 4 items.
     */
    public synchronized void startAllIncompletedNotStopTasksAndThread()
    {
    	if(mPrevoiusActionCompleted)
    	{
    		mIsAppPauseThread = false;
    		mPrevoiusActionCompleted = false;
    		if(mDownloadList != null && mDownloadList.size() > 0)
    		{
    			Iterator it = mDownloadList.listIterator();
    			while( it.hasNext() )
    			{
    				FileItem fileItem = (FileItem)it.next();
    				if(!(fileItem.mTransferStatus == 2 || fileItem.mTransferStatus == 6 || fileItem.mTransferStatus == 5))
    				{
    					fileItem.mTransferStatus = 0;
    					QfileDownloadTask task = mFileItemToTaskMap.get(fileItem);
    					if(task != null)
    					{
    						task.setTransferedFileLengthInBytes(0);
    						task.setAverageSpeed(0);
    						writeFileInfoIntoDB(task.getServer(), fileItem, false, task.getNetworkPolicy(), task.getOverwritePolicy());
    					}
    				}
    			}
    		}
    		notificationInfo(false);
    		notifyTaskManagerThread();
    		mPrevoiusActionCompleted = true;
    	}
    }

    /**
     * Posted to the status thread when it exists; otherwise run on the caller's thread.
     */
    public synchronized void startAllIncompletedTasksForce3G()
    {
		if(mStatusHandler != null && mStatusHandlerThread != null)
		{
			mStatusHandler.sendEmptyMessage(STATUS_START_ALL_INCOMPLETED_TASKS_FORCE_3G);
		}
		else
		{
			actionStartAllIncompletedTasksForce3G();
		}
    }

    /**
     * Selects the same items as actionStartAllIncompletedTasks but marks each task to use the
     * mobile connection, and it does not rewrite the database rows. actionPauseAllTasks later
     * skips tasks with that mark.
     */
    private void actionStartAllIncompletedTasksForce3G()
    {
		if (mPrevoiusActionCompleted)
		{
			DebugLog.log("actionStartAllIncompletedTasksForce3G()");
			mPrevoiusActionCompleted = false;

			if(mDownloadList != null && mDownloadList.size() > 0)
			{
				Iterator it = mDownloadList.listIterator();
				while( it.hasNext() )
				{
					FileItem fileItem = (FileItem)it.next();
					if(!(fileItem.mTransferStatus == 2 || fileItem.mTransferStatus == 6 || fileItem.mTransferStatus == 4))
					{
						fileItem.mTransferStatus = 0;
						QfileDownloadTask task = mFileItemToTaskMap.get(fileItem);
						if(task != null)
						{
							task.setTransferedFileLengthInBytes(0);
							task.setAverageSpeed(0);
							task.setForce3GTransfer(true);
						}
					}
				}
			}

			notificationInfo(false);
			notifyTaskManagerThread();
			mPrevoiusActionCompleted = true;
		}
    }

    public synchronized void startAllOverwriteSkippedTasks()
    {
		if(mStatusHandler != null && mStatusHandlerThread != null)
		{
			mStatusHandler.sendEmptyMessage(STATUS_START_ALL_OVERWRITE_SKIPPED_TASKS);
		}
		else
		{
			actionStartAllOverwriteSkippedTasks();
		}
    }

    /**
     * Only skipped (6) items are reset to waiting. Their overwrite policy becomes overwrite both
     * on the task and in the saved row, so the next attempt replaces the existing file instead of
     * skipping it again.
     */
    private void actionStartAllOverwriteSkippedTasks()
    {
		if (mPrevoiusActionCompleted)
		{
			DebugLog.log("actionStartAllOverwriteSkippedTasks()");
			mPrevoiusActionCompleted = false;

			if(mDownloadList != null && mDownloadList.size() > 0)
			{
				Iterator it = mDownloadList.listIterator();
				while( it.hasNext() )
				{
					FileItem fileItem = (FileItem)it.next();
					if(fileItem.mTransferStatus == 6)
					{
						fileItem.mTransferStatus = 0;
						QfileDownloadTask task = mFileItemToTaskMap.get(fileItem);
						if(task != null)
						{
							task.setTransferedFileLengthInBytes(0);
							task.setAverageSpeed(0);
							// Set next task always overwrite
							task.setOverwritePolicy(QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE);
							writeFileInfoIntoDB(task.getServer(), fileItem, false, task.getNetworkPolicy(), QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE);
						}
					}
				}
			}

			notificationInfo(false);
			notifyTaskManagerThread();
			mPrevoiusActionCompleted = true;
		}
    }

    public synchronized void startAllIncompletedAndSkippedTasks()
    {
    	if(mStatusHandler != null && mStatusHandlerThread != null)
		{
    		mStatusHandler.sendEmptyMessage(STATUS_START_ALL_INCOMPLETE_AND_SKIPPED_TASKS);
		}
    	else
    	{
    		actionStartAllIncompleteAndSkippedTasks();
    	}
    }

    /**
     * Resets everything except completed (2) and status 4, so skipped items restart too, and
     * reloads each task's overwrite policy from its server's settings the same way
     * changeAllIncompletedTaskPolicy does.
     */
    private void actionStartAllIncompleteAndSkippedTasks()
    {
    	try
    	{
			if (mPrevoiusActionCompleted)
			{
				DebugLog.log("actionStartAllIncompleteAndSkippedTasks()");
				mPrevoiusActionCompleted = false;
				ServerExtraInfoController serverExtraInfoDB = ServerExtraInfoController.getInstance(mAppContext);
				if(mDownloadList != null && mDownloadList.size() > 0)
				{
					Iterator it = mDownloadList.listIterator();
					while( it.hasNext() )
					{
						FileItem fileItem = (FileItem)it.next();
						if(!(fileItem.mTransferStatus == 2 || fileItem.mTransferStatus == 4))
						{
							fileItem.mTransferStatus = 0;
							QfileDownloadTask task = mFileItemToTaskMap.get(fileItem);
							if(task != null)
							{
								if ((task.getServer() != null) && !(CommonResource.isFromSharelink(task.getServer().getUniqueID()))
										&& serverExtraInfoDB != null && !task.getServer().getUniqueID().isEmpty())
								{
									task.setOverwritePolicy(CommonResource.transferUploadPolicy(
											serverExtraInfoDB.getServerExtraInfo(task.getServer().getUniqueID()).getDownloadPolicy()));
								}
								task.setTransferedFileLengthInBytes(0);
								task.setAverageSpeed(0);
								writeFileInfoIntoDB(task.getServer(), fileItem, false, task.getNetworkPolicy(), task.getOverwritePolicy());
							}
						}
					}
				}

				notificationInfo(false);
				notifyTaskManagerThread();
				mPrevoiusActionCompleted = true;
			}
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    }

    /**
     * Moves only generic failures (3) to status 7 and applies the current Wi-Fi setting to their
     * network policy. The queue is not woken, and getFirstWaitingItem ignores status 7, so these
     * items wait for startAllIncompletedWifiPausedTasks.
     */
    private void actionSetAllFailTaskToWaitForWifi()
    {
		if (mPrevoiusActionCompleted)
		{
			DebugLog.log("actionStartAllIncompletedWifiPausedTasks()");
			mPrevoiusActionCompleted = false;
			try
			{
				if(mDownloadList != null && mDownloadList.size() > 0)
				{
					Iterator it = mDownloadList.listIterator();
					int tmp_networkPolicy = 0;

					tmp_networkPolicy = CommonResource.getWifiSettingPolicy(this);

					while( it.hasNext() )
					{
						FileItem fileItem = (FileItem)it.next();
						if(fileItem.mTransferStatus == 3)
						{
							fileItem.mTransferStatus = 7;
							QfileDownloadTask task = mFileItemToTaskMap.get(fileItem);
							if(task != null)
							{
								task.setTransferedFileLengthInBytes(0);
								task.setAverageSpeed(0);
								task.setNetworkPolicy(tmp_networkPolicy);
								writeFileInfoIntoDB(task.getServer(), fileItem, false, task.getNetworkPolicy(), task.getOverwritePolicy());
							}
						}
					}
				}
				notificationInfo(false);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			mPrevoiusActionCompleted = true;
		}
    }

    /**
     * Posted to the status thread when it exists; otherwise run on the caller's thread.
     */
    public synchronized void startAllIncompletedWifiPausedTasks()
    {
		if(mStatusHandler != null && mStatusHandlerThread != null)
		{
			mStatusHandler.sendEmptyMessage(STATUS_START_ALL_INCOMPLETED_WIFI_PAUSED_TASKS);
		}
		else
		{
			actionStartAllIncompletedWifiPausedTasks();
		}
    }

    /**
     * Puts back to waiting status 7 and every failure status that update() can set (3, 9, 10, 11,
     * 14, 15, 18), with progress cleared and the current Wi-Fi setting applied, then wakes the
     * queue.
     */
    private void actionStartAllIncompletedWifiPausedTasks()
    {
		if (mPrevoiusActionCompleted)
		{
			DebugLog.log("actionStartAllIncompletedWifiPausedTasks()");
			mPrevoiusActionCompleted = false;

			if(mDownloadList != null && mDownloadList.size() > 0)
			{
				Iterator it = mDownloadList.listIterator();
				int tmp_networkPolicy = 0;

				tmp_networkPolicy = CommonResource.getWifiSettingPolicy(this);

				while( it.hasNext() )
				{
					FileItem fileItem = (FileItem)it.next();
					if( fileItem.mTransferStatus == 7
							|| fileItem.mTransferStatus == 3 
							|| fileItem.mTransferStatus == 9
							|| fileItem.mTransferStatus == 10
							|| fileItem.mTransferStatus == 11
							|| fileItem.mTransferStatus == 14
							|| fileItem.mTransferStatus == 15
							|| fileItem.mTransferStatus == 18
						)
					{
						fileItem.mTransferStatus = 0;
						QfileDownloadTask task = mFileItemToTaskMap.get(fileItem);
						if(task != null)
						{
							task.setTransferedFileLengthInBytes(0);
							task.setAverageSpeed(0);
							task.setNetworkPolicy(tmp_networkPolicy);
							writeFileInfoIntoDB(task.getServer(), fileItem, false, task.getNetworkPolicy(), task.getOverwritePolicy());
						}
					}
				}
			}

			notificationInfo(false);
			notifyTaskManagerThread();
			mPrevoiusActionCompleted = true;
		}
    }

    /**
     * Posted to the status thread when it exists; otherwise run on the caller's thread.
     */
    public synchronized void stopAllTasks()
    {
    	if(mStatusHandler != null && mStatusHandlerThread != null)
		{
    		mStatusHandler.sendEmptyMessage(STATUS_STOP_ALL_TASKS);
		}
    	else
    	{
    		actionStopAllTasks();
    	}
    }

    /**
     * Calls stopItem on every item that is not completed or skipped, so waiting items become
     * stopped (5) as well and are no longer chosen by the queue.
     */
    private void actionStopAllTasks()
    {
		if (mPrevoiusActionCompleted)
		{
			DebugLog.log("actionStopAllTasks()");
			mPrevoiusActionCompleted = false;
			if(mDownloadList != null && mDownloadList.size() > 0)
			{
				Iterator it = mDownloadList.listIterator();
				while( it.hasNext() )
				{
					FileItem fileItem = (FileItem)it.next();
					if(!(fileItem.mTransferStatus == 2 || fileItem.mTransferStatus == 6))
					{
						stopItem(fileItem);
					}
				}
			}
			notificationInfo(false);
			mPrevoiusActionCompleted = true;
		}
    }

    /**
     * Posted to the status thread when it exists; otherwise run on the caller's thread.
     */
    public synchronized void pauseAllTasks()
    {
    	if(mStatusHandler != null && mStatusHandlerThread != null)
		{
    		mStatusHandler.sendEmptyMessage(STATUS_PAUSE_ALL_TASKS);
		}
    	else
    	{
    		actionPauseAllTasks();
    	}
    }

    /**
     * Pauses unfinished items only when their task was not started with the mobile-connection
     * mark, the network check reports available, and the connection type is not 2. When that
     * condition fails for an item, it is left running or waiting.
     */
    private void actionPauseAllTasks()
    {
		if (mPrevoiusActionCompleted)
		{
			DebugLog.log("actionPauseAllTasks()");
			mPrevoiusActionCompleted = false;
			if(mDownloadList != null && mDownloadList.size() > 0)
			{
				QCL_NetworkCheck.networkIsAvailable(this);
				Iterator it = mDownloadList.listIterator();
				while(it.hasNext())
				{
					FileItem fileItem = (FileItem)it.next();
					if(!(fileItem.mTransferStatus == 2 || fileItem.mTransferStatus == 6))
					{
						QfileDownloadTask downloadTask = mFileItemToTaskMap.get(fileItem);
						if((!downloadTask.isForce3GTransfer()) && QCL_NetworkCheck.isAvailable() && QCL_NetworkCheck.getConnectiveType() != 2)
						{
							pauseItem(fileItem);
						}
					}
				}
			}
			notificationInfo(false);
			mPrevoiusActionCompleted = true;
		}
    }

    /**
     * Gives every waiting (0) item of the given server the failStatus, or every waiting item when
     * the ID is empty; the matching is done in setFailToItemByServer.
     */
    public void setWaitingTaskToFail(String userID, int failStatus)
    {
        try
        {
            if(mDownloadList != null && mDownloadList.size() > 0)
            {
                Iterator it = mDownloadList.listIterator();
                while(it.hasNext())
                {
                    FileItem fileItem = (FileItem)it.next();

                    if(fileItem.mTransferStatus == 0)
                    {
                        setFailToItemByServer(fileItem, userID, failStatus);
                    }
                }
            }
            notificationInfo(false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

	/**
	 * Stores failStatus before cancelling, and update() leaves a cancelled task's status
	 * unchanged, so this status is the one that stays. The row can be written twice: once through
	 * the active task and once through the mapped task.
	 */
	public synchronized void setFailToItemByServer(FileItem fileItem, String userId, int failStatus)
	{
		if(fileItem != null && userId != null)
		{
			try
			{
				// Items of another server are left as they are; an empty id matches every item.
				QfileDownloadTask itemTask = mFileItemToTaskMap.get(fileItem);
				if(!userId.isEmpty() && (itemTask == null || itemTask.getServer() == null || !userId.equalsIgnoreCase(itemTask.getServer().getUniqueID())))
					return;

				fileItem.mTransferStatus = failStatus;
				DebugLog.log("serverId: " + userId);
				QfileDownloadTask removeTask = mActiveTaskMap.remove(fileItem);
				if(removeTask != null && removeTask.getServer() != null &&
						(userId.isEmpty() ||
								(removeTask.getServer().getUniqueID() != null &&
								 removeTask.getServer().getUniqueID().equalsIgnoreCase(userId) )
						))
				{
					removeTask.setOnDownloadTaskListener(null);
					Future<QfileTaskResult> removeFuture = mActiveFutureTaskMap.remove(removeTask);

					if(removeFuture != null)
					{
						removeTask.cancel();
						removeFuture.cancel(true);
					}
					// Update database
					writeFileInfoIntoDB(removeTask.getServer(), fileItem, false, removeTask.getNetworkPolicy(), removeTask.getOverwritePolicy());
					DebugLog.log("writeFileInfoIntoDB !");
				}
				else
				{
					DebugLog.log("removeTask != null ");
				}

				QfileDownloadTask task = mFileItemToTaskMap.get(fileItem);
				if(task != null)
				{
					DebugLog.log("writeFileInfoIntoDB !!!!!");
					// Update database
					writeFileInfoIntoDB(task.getServer(), fileItem, false, task.getNetworkPolicy(), task.getOverwritePolicy());
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posted to the status thread when it exists; otherwise run on the caller's thread.
	 */
	public synchronized void removeAllCompletedTasks()
    {
    	if(mStatusHandler != null && mStatusHandlerThread != null)
		{
    		mStatusHandler.sendEmptyMessage(STATUS_REMOVE_ALL_COMPLETED_TASKS);
		}
    	else
    	{
    		actionRemoveAllCompletedTasks();
    	}
    }

    /**
     * Removes completed and skipped items from memory and the database, then tells the process
     * listener. It walks indexes from the end so that removing at one index does not shift the
     * ones still to visit; for example, with items 0 and 2 completed in a list of three, it
     * removes index 2 first and then index 0, and item 1 keeps its place.
     */
    private void actionRemoveAllCompletedTasks()
    {
		if (mPrevoiusActionCompleted)
		{
			DebugLog.log("actionRemoveAllCompletedTasks()");
			mPrevoiusActionCompleted = false;
			try
			{
				for (int index=mDownloadList.size()-1; index>=0; index--)
				{
					FileItem fileItem = (FileItem)mDownloadList.get(index);
					if(fileItem != null && (fileItem.mTransferStatus == 2 || fileItem.mTransferStatus == 6 ))
					{
						QfileDownloadTask removeTask = mActiveTaskMap.remove(fileItem);
						if(removeTask != null)
						{
							removeTask.setOnDownloadTaskListener(null);
							Future<QfileTaskResult> removeFuture = mActiveFutureTaskMap.remove(removeTask);
							if(removeFuture != null)
							{
								removeTask.cancel();
								removeFuture.cancel(true);
								mFileItemToTaskMap.remove(fileItem);
								DebugLog.log("mFileItemToTaskMap.remove(fileItem): "+fileItem.getName());
							}
						}

						QfileDownloadTask removeTask2 = mFileItemToTaskMap.remove(fileItem);
						if (removeTask2 != null)
						{
							// First remove out from download list
							mDownloadList.remove(index);
							deleteFileInfoFromDB(removeTask2.getServer(), fileItem, false);
						}
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			notificationInfo(false);
			mPrevoiusActionCompleted = true;

			if(mItemProcessListener != null)
			{
				mItemProcessListener.onProcessingComplete();
			}

		}
    }

    /**
     * The server travels in the message's obj field; the handler ignores a message whose obj is
     * null.
     */
    public synchronized void removeAllServerTasks(QCL_Server server)
	{
		if(mStatusHandler != null && mStatusHandlerThread != null)
		{
            Message message = Message.obtain();
            message.what = STATUS_REMOVE_ALL_SERVER_TASKS;
            message.obj = server;
        
            mStatusHandler.sendMessage(message);

		}
		else
		{
			actionRemoveAllServerTasks(server);
		}
	}

    /**
     * Removes the server's items in memory, which deletes their rows one by one, and then deletes
     * any remaining rows stored under that server ID.
     */
    private void actionRemoveAllServerTasks(QCL_Server server)
    {
		if (mPrevoiusActionCompleted)
		{
			DebugLog.log("actionRemoveAllServerTasks()");
			mPrevoiusActionCompleted = false;

			removeAllServerItems(server);
			deleteByServerIdFromDB(server);

			mPrevoiusActionCompleted = true;
		}
    }

	/**
	 * Cancels the running tasks and then moves generic failures to status 7, in that order, both
	 * on the status thread when it exists.
	 */
	public synchronized void cancelAllRunningTasks()
	{
		if(mStatusHandler != null && mStatusHandlerThread != null)
		{
			Message message = Message.obtain();
			message.what = STATUS_CANCEL_ALL_RUNNING_TASKS;
			mStatusHandler.sendMessage(message);
		}
		else
		{
    		actionCancelAllRunningTasks();
    		actionSetAllFailTaskToWaitForWifi();
		}
	}

	/**
	 * Runs on the caller's thread. It cancels only this server's active tasks whose items have
	 * status 4, and then sets mIsAppPauseThread so queue messages stop starting new work. The
	 * cancelled entries stay in both active maps, and the result is true if at least one Future
	 * was cancelled. The server must not be null.
	 */
	public synchronized boolean stopCurrentRunningTaskAndThread(QCL_Server server)
	{
		boolean result = false;
		FileItem fileItem;
		if(mPrevoiusActionCompleted)
		{
			mPrevoiusActionCompleted = false;
			// The keys are copied out first so that the cancel loop below works on a fixed list.
			ArrayList<FileItem> cacelItems = new ArrayList<FileItem>();
			if(mActiveTaskMap.size() > 0)
			{
				Iterator<Map.Entry<FileItem, QfileDownloadTask>> activeTasks = mActiveTaskMap.entrySet().iterator();
				while(activeTasks.hasNext())
				{
					Map.Entry<FileItem, QfileDownloadTask> task = activeTasks.next();
					if(task != null && task.getKey() != null)
					{
						fileItem = task.getKey();
						cacelItems.add(fileItem);
					}
				}
			}

			for(FileItem fi : cacelItems)
			{
				QfileDownloadTask downloadTask = mActiveTaskMap.get(fi);
				if(downloadTask != null
						&& downloadTask.getServer().getUniqueID().equals(server.getUniqueID())
						&& fi.mTransferStatus == 4)
				{
					Future<QfileTaskResult> future = mActiveFutureTaskMap.get(downloadTask);
					if(future != null)
					{
						downloadTask.cancel();
						future.cancel(true);
						mIsAppPauseThread = true;
						result = true;
					}
				}
				else
				{
					DebugLog.log("shall not happen, no task found in mActiveTaskMap!");
				}
			}
			notifyTaskManagerThread();
			mPrevoiusActionCompleted = true;
		}
		return result;
	}

	/**
	 * Cancels every active task and saves each item's current status. Because update() leaves a
	 * cancelled task's status unchanged, the items keep whatever status they had before the
	 * cancel.
	 */
	private void actionCancelAllRunningTasks()
	{
		if(mPrevoiusActionCompleted)
		{
			DebugLog.log("actionCancelAllRunningTasks()");
			mPrevoiusActionCompleted = false;
			QfileDownloadTask removeTask = null;
			ArrayList<FileItem> cacelItems = new ArrayList<FileItem>();
			synchronized (mActiveTaskMap)
			{
				if(mActiveTaskMap.size() > 0)
				{
					Iterator<Map.Entry<FileItem, QfileDownloadTask>> activeTasks = mActiveTaskMap.entrySet().iterator();
					while(activeTasks.hasNext())
					{
						Map.Entry<FileItem, QfileDownloadTask> task = activeTasks.next();
						if(task != null && task.getKey() != null)
						{
							FileItem fileItem = task.getKey();
							cacelItems.add(fileItem);
						}
					}
				}
			}
			for(FileItem fi : cacelItems)
			{
				removeTask = mActiveTaskMap.remove(fi);
				if(removeTask !=null)
				{
					removeTask.setOnDownloadTaskListener(null);
					Future<QfileTaskResult> removeFuture = mActiveFutureTaskMap.remove(removeTask);
					if(removeFuture != null)
					{
						removeTask.cancel();
						removeFuture.cancel(true);
					}

					// Update database
					writeFileInfoIntoDB(removeTask.getServer(), fi, false, removeTask.getNetworkPolicy(), removeTask.getOverwritePolicy());
				}
				else
				{
					DebugLog.log("shall not happen, no task found in mActiveTaskMap!");
				}
			}
			mPrevoiusActionCompleted = true;
		}
	}    

    /**
     * Posted to the status thread when it exists; otherwise run on the caller's thread.
     */
    public synchronized void removeAllTasks()
    {
    	if(mStatusHandler != null && mStatusHandlerThread != null)
		{
    		mStatusHandler.sendEmptyMessage(STATUS_REMOVE_ALL_TASKS);
		}
		else
		{
    		actionRemoveAllTasks();
		}
    }

    /**
     * Clears the queue in memory first and the database second, then tells the process listener.
     */
    private void actionRemoveAllTasks()
    {
		if (mPrevoiusActionCompleted)
		{
			DebugLog.log("actionRemoveAllTasks()");
			mPrevoiusActionCompleted = false;
			removeAllItems();
			deleteAllFileInfoFromDB();
			mPrevoiusActionCompleted = true;

			if(mItemProcessListener != null)
			{
				mItemProcessListener.onProcessingComplete();
			}
			
		}
    }

    /**
     * Besides cancelling an active task, it saves the item's row with status 5 through the task in
     * the item map, which also covers items that were only waiting.
     */
    public synchronized void stopItem(FileItem fileItem)
    {
    	if(fileItem != null)
    	{
    		try
    		{
				DebugLog.log("fileItem: "+fileItem.getName());

				// Set flag as user manually stop the download task,
				// canceling the download task will change the status to fail,
				// however we can not allow fail for this kind of task thus get the status here for later use.
				fileItem.mTransferStatus = 5;
				QfileDownloadTask removeTask = mActiveTaskMap.remove(fileItem);
				if(removeTask != null)
				{
					removeTask.setOnDownloadTaskListener(null);
					Future<QfileTaskResult> removeFuture = mActiveFutureTaskMap.remove(removeTask);

					if(removeFuture != null)
					{
						removeTask.cancel();
						removeFuture.cancel(true);
					}
					// Update database
					writeFileInfoIntoDB(removeTask.getServer(), fileItem, false, removeTask.getNetworkPolicy(), removeTask.getOverwritePolicy());
				}
				else
				{
	    			DebugLog.log("shall not happen, no task found in mActiveTaskMap!");
				}

				QfileDownloadTask task = mFileItemToTaskMap.get(fileItem);
				if(task != null)
				{
		    		// Update database
		    		writeFileInfoIntoDB(task.getServer(), fileItem, false, task.getNetworkPolicy(), task.getOverwritePolicy());
				}
    		}
    		catch (Exception e)
    		{
				e.printStackTrace();
			}
    	}
    }

    /**
     * Returns early for stopped items, so pausing never turns a stopped item into a paused one.
     */
    public synchronized void pauseItem(FileItem fileItem)
    {
    	try
    	{
	    	// Nothing to do for a missing or manually stopped item
			if(fileItem == null || fileItem.mTransferStatus == 5)
			{
				return;
			}

			DebugLog.log("fileItem: "+fileItem.getName());

			// Set flag as user manually pause(stop) the download task,
			// canceling the download task will change the status to fail,
			// however we can not allow fail for this kind of task thus get the status here for later use.
			fileItem.mTransferStatus = 7;
			QfileDownloadTask removeTask = mActiveTaskMap.remove(fileItem);
			if(removeTask != null)
			{
				removeTask.setOnDownloadTaskListener(null);
				Future<QfileTaskResult> removeFuture = mActiveFutureTaskMap.remove(removeTask);

				if(removeFuture != null)
				{
					removeTask.cancel();
					removeFuture.cancel(true);
				}
				// Update database
				writeFileInfoIntoDB(removeTask.getServer(), fileItem, false, removeTask.getNetworkPolicy(), removeTask.getOverwritePolicy());
			}
			else
			{
    			DebugLog.log("shall not happen, no task found in mActiveTaskMap!");
			}

			QfileDownloadTask task = mFileItemToTaskMap.get(fileItem);

			if(task != null)
			{
	    		// Update database
	    		writeFileInfoIntoDB(task.getServer(), fileItem, false, task.getNetworkPolicy(), task.getOverwritePolicy());
			}
    	}
    	catch (Exception e)
    	{
			e.printStackTrace();
		}
    }

    /**
     * Returns null when the item is null or has no task; exceptions are printed and also give
     * null.
     */
    public String getServerHost(FileItem fileItem)
    {
    	String serverHost = null;
		try
		{
	    	if(mDownloadList != null)
	    	{
	    		if(fileItem != null)
	    		{
	    			QfileDownloadTask task = mFileItemToTaskMap.get(fileItem);
	    			if(task != null)
	    			{
	    				serverHost = task.getServerHost();
	    			}
	    		}
	    	}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return serverHost;
    }

    public String getServerName(FileItem fileItem)
    {
    	String serverName = null;
		try
		{
	    	if(mDownloadList != null)
	    	{
	    		if(fileItem != null)
	    		{
	    			QfileDownloadTask task = mFileItemToTaskMap.get(fileItem);
	    			if(task != null)
	    			{
	    				serverName = task.getServerName();
	    			}
	    		}
	    	}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
    	return serverName;
    }

    /**
     * Returns -1 for a null item, 0 when the item has no task, and otherwise the task's own
     * progress value.
     */
    public int getProgress(FileItem fileItem)
    {
    	int currentProgress = -1;
		try
		{
	    	if(mDownloadList == null || fileItem == null)
	    	{
	    		return currentProgress;
	    	}

	    	QfileDownloadTask task = mFileItemToTaskMap.get(fileItem);
			if(task != null)
			{
				currentProgress = task.getProgress();
			}
	    	else
			{
				currentProgress = 0;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

    	return currentProgress;
    }

    /**
     * Returns -1 for a null item and 0 when the item has no task.
     */
    public float getAverageSpeed(FileItem fileItem)
    {
    	float averageSpeed = -1;

    	if(mDownloadList == null || fileItem == null)
    	{
    		return averageSpeed;
    	}

    	QfileDownloadTask task = mFileItemToTaskMap.get(fileItem);
		if(task != null)
		{
			averageSpeed = task.getAverageSpeed();
		}
		else
		{
			averageSpeed = 0;
		}

    	return averageSpeed;
    }

	/**
	 * Linear scan that returns the first item with the given id, or null.
	 */
	public synchronized FileItem getFileItemByItemId(int itemId)
	{
		FileItem rtn = null;
		if(mDownloadList != null)
		{
			for(int index=0; index < mDownloadList.size(); index++)
			{
				FileItem item = (FileItem)mDownloadList.get(index);
				if(item.getItemId() == itemId)
				{
					rtn = item;
					break;
				}
			}
		}
		return rtn;
	}

    /**
     * Gives 0 when the item or its task is missing; getTotalFileLengthInBytes below works the same
     * way.
     */
    public long getTransferedFileLengthInBytes(FileItem fileItem)
    {
    	long currentTransferLength = 0;

    	try
    	{
    		if(mDownloadList != null && fileItem != null)
	    	{
				QfileDownloadTask task = mFileItemToTaskMap.get(fileItem);
				if(task != null)
				{
					currentTransferLength = task.getTransferedFileLengthInBytes();
				}
	    	}
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}

    	return currentTransferLength;
    }

    public long getTotalFileLengthInBytes(FileItem fileItem)
    {
    	long totalFileLength = 0;

    	try
    	{
    		if(mDownloadList != null && fileItem != null)
	    	{
				QfileDownloadTask task = mFileItemToTaskMap.get(fileItem);
				if(task != null)
				{
					totalFileLength = task.getTotalFileLengthBytes();
				}
	    	}
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}

    	return totalFileLength;
    }

    public String getInsertTime(FileItem fileItem)
    {
    	String insertTime = "";
    	if(fileItem != null)
    	{
    		insertTime = fileItem.getInsertTime();
    	}
    	return insertTime;
    }

	/**
	 * Keys are positions in mDownloadList, not in the list from getDownloadList, which reorders
	 * items and adds header entries. Active items no longer in the list are skipped.
	 */
	public HashMap<Integer, Integer> getActiveTaskProgressMap()
	{
		HashMap<Integer, Integer> activeTaskProgressMap = new HashMap<Integer, Integer>();

		try
		{
	        QfileDownloadTask qfileTask;
	        int index;

	        Iterator<Map.Entry<FileItem, QfileDownloadTask>> iter = mActiveTaskMap.entrySet().iterator();
	        while (iter.hasNext())
	        {
	            Map.Entry<FileItem, QfileDownloadTask> entry = iter.next();
	            index = mDownloadList.indexOf(entry.getKey());
	            if (index == -1) continue;

	        	qfileTask = entry.getValue();
	            if (qfileTask == null) continue;

                int progress = qfileTask.getProgress();
                activeTaskProgressMap.put(index, progress);
	        }
		}
		catch (Exception e)
		{
			DebugLog.log(e);
		}

		return activeTaskProgressMap;
	}

	/**
	 * Returns the same DownloadServiceBinder for every bind.
	 */
	@Override public IBinder onBind(Intent intent)
	{
		return mBinder;
	}


	/**
	 * Creates the queue handler thread once and sends INIT on every onCreate. It also creates the
	 * status handler thread once, which the bulk actions check before posting to it.
	 */
	@Override public void onCreate()
	{
		DebugLog.log( "onCreate() called" );
		super.onCreate();

		mAppContext = getApplicationContext();

		try
		{
			QBW_SessionManager.setSupportQuickChangeIp(true);

			if(mHandlerThread == null && mHandler == null)
			{
		        mHandlerThread = new HandlerThread("DownloadServiceHandlerThread");
		        mHandlerThread.start();

		    	mHandler = new Handler(mHandlerThread.getLooper()) {
		            @Override
		            public void handleMessage(Message msg)
		            {
		            	switch(msg.what)
		            	{
		                    // Clears mIsInitialized while it rebuilds the pool and reloads the
		                    // saved tasks. The queue messages sent here and by addDownloadItem are
		                    // handled on this same thread after INIT returns, when mIsInitialized
		                    // is already true, so they are not dropped.
		                    case INIT:
		                    	mIsInitialized = false;
		                    	try
		                    	{
		                    		mThreadPool = (ThreadPoolExecutor)Executors.newFixedThreadPool(DEFAULT_THREAD_POOL_SIZE);
		                    		mHandler.sendEmptyMessage(MANAGE_DOWNLOAD_QUEUE);

		                    		DownloadDatabaseManager downloadDB = new DownloadDatabaseManager(DownloadService.this);
		                    		ArrayList<QfileDownloadTask> downloadTaskList = downloadDB.queryAll(DownloadService.this);
		                    		downloadDB.close();

		                    		for(QfileDownloadTask task : downloadTaskList)
		                    		{
		                        		// The int-policy overload keeps each saved network and
		                        		// overwrite policy and does not insert the row again.
		                        		addDownloadItem(task.getServer(), task.getFileItem(), task.getFileItem().getPath(), task.getFileItem().getDownloadDisplayDestPath(),
		                        				task.getNetworkPolicy(), task.getOverwritePolicy());
		                    		}

                                    mShowNotification = true;
		                    	}
		                    	catch(Exception e)
		                    	{
		                    		DebugLog.log(e);
		                    	}
		                    	// Set even when the reload failed, so queue management still
		                    	// starts with whatever items were loaded.
		                    	mIsInitialized = true;
		                    	mIsAppPauseThread = false;
		                    	notifyTaskManagerThread();
		                    break;
		                    // shutdownNow interrupts the running worker. The listener reset comes
		                    // before mActiveTaskMap.clear() because it finds the tasks through
		                    // that map; the database is not touched, so INIT can reload the queue.
		                    case DEINIT:
		                    	try
		                    	{
			                    	mIsInitialized = false;
                                    mShowNotification = false;
			                    	mIsAppPauseThread = false;

			                    	mThreadPool.shutdownNow();

			                    	mDownloadList.clear();
			                    	mFileItemToTaskMap.clear();
			                        mActiveFutureTaskMap.clear();
									resetDownloadTaskListener();
			                        mActiveTaskMap.clear();
		                    	}
		                    	catch(Exception e)
		                    	{
		                    		DebugLog.log(e);
		                    	}
		                    break;
		                    case MANAGE_DOWNLOAD_QUEUE:
		                    	// Dropped while INIT has not finished or while
		                    	// stopCurrentRunningTaskAndThread has paused the queue.
		                    	if (mIsInitialized && !mIsAppPauseThread)
		                    	{
		                    		manageDownloadQueue();
		                    	}
		                    break;
		            	}
		            }
		        };
			}

	    	// Sent on every onCreate, so a recreated service reloads its queue from the database
	    	// after the previous DEINIT.
	    	if(mHandler != null && mHandlerThread != null)
	    	{
	    		mHandler.sendEmptyMessage(INIT);
	    	}
            
	        // Once created, this handler makes every public bulk action post a message instead of
	        // running on the caller's thread.
	        if(mStatusHandlerThread == null && mStatusHandler == null)
	        {
	        	mStatusHandlerThread = new HandlerThread("DownloadServiceStatusHandlerThread");
	        	mStatusHandlerThread.start();

	        	mStatusHandler = new Handler(mStatusHandlerThread.getLooper()) {
	        		@Override
	        		public void handleMessage(Message msg)
	        		{
	        			DebugLog.log("Status Handler: "+msg.what);

	        			switch(msg.what)
	        			{
						case STATUS_START_ALL_INCOMPLETED_TASKS:
							// Update transfer status to waiting for all started tasks.
							actionStartAllIncompletedTasks();
							break;

						case STATUS_START_ALL_INCOMPLETED_WIFI_PAUSED_TASKS:
							// Update transfer status to waiting for all wifi-only paused and failed tasks.
							actionStartAllIncompletedWifiPausedTasks();
							break;

						case STATUS_STOP_ALL_TASKS:
							// Update transfer status to "manually stopped" for unfinished tasks.
							actionStopAllTasks();
							break;
			
						case STATUS_PAUSE_ALL_TASKS:
							actionPauseAllTasks();
							break;
			
						case STATUS_REMOVE_ALL_COMPLETED_TASKS:
							// Delete completed tasks from download list, also from database.
							actionRemoveAllCompletedTasks();
							break;

						case STATUS_DOWNLOAD_ALL_INCOMPLETED_TASKS_OVERWRITE_POLICY:
							// Change the download policy.
							changeAllIncompletedTaskPolicy();
							break;

						case STATUS_REMOVE_ALL_TASKS:	
							// Delete all tasks from download list, also from database.
							actionRemoveAllTasks();
							break;

						case STATUS_START_ALL_OVERWRITE_SKIPPED_TASKS:
							actionStartAllOverwriteSkippedTasks();
							break;

						case STATUS_REMOVE_ALL_SERVER_TASKS:
	                        // The server comes from the message's obj field set by
	                        // removeAllServerTasks; a null server skips the action.
	                        QCL_Server removeFileItemServer = (QCL_Server)msg.obj;
                            if(removeFileItemServer != null)
							{
								actionRemoveAllServerTasks(removeFileItemServer);
							}
	        				break;

						case STATUS_CANCEL_ALL_RUNNING_TASKS:
							// Cancel first so that active tasks leave the active maps before
							// generic failures are moved to status 7.
							actionCancelAllRunningTasks();
							actionSetAllFailTaskToWaitForWifi();
	        				break;

						case STATUS_START_ALL_INCOMPLETED_TASKS_FORCE_3G:
							actionStartAllIncompletedTasksForce3G();
	        				break;

						case STATUS_START_ALL_INCOMPLETE_AND_SKIPPED_TASKS:
							actionStartAllIncompleteAndSkippedTasks();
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

	@Override public void onStart(Intent intent, int startId)
	{
		DebugLog.log("onStart() called");
		super.onStart(intent, startId);
	}

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.log("onStartCommand() called");
		return super.onStartCommand(intent, flags, startId);
    }

	// Called when all clients have disconnected from a particular interface published by the service.
	@Override public boolean onUnbind(Intent intent)
	{
		DebugLog.log("onUnbind() called");
		return super.onUnbind(intent);
	}

	// Called when a client comes back to the service after all clients had disconnected.
	@Override public void onRebind(Intent intent)
	{
		DebugLog.log("onRebind() called");
		super.onRebind(intent);
	}

	/**
	 * Cancels any pending retry run and posts DEINIT. The handler threads keep running, and the
	 * next onCreate reuses them because the static fields still hold them.
	 */
	@Override public void onDestroy()
	{
		DebugLog.log("onDestroy() called");

		if(mHandler != null)
		{
			mHandler.removeCallbacks(NotifyManageThreadRunnable);
		}

		if(mHandler != null && mHandlerThread != null)
		{
    		mHandler.sendEmptyMessage(DEINIT);
		}

		super.onDestroy();
	}

	/**
	 * Binder that gives clients access to this service.
	 */
	public class DownloadServiceBinder extends Binder
	{
		/**
		 * Returns the enclosing instance, so a bound client calls the public methods directly;
		 * their synchronized keyword is what orders those calls against the handler threads.
		 */
		public DownloadService getService()
		{
			return DownloadService.this;
		}
	}

	/**
	 * Sorter for the downloadedItems
	 */
	private class InsertTimeComparator implements Comparator<Object>
	{
		/**
		 * Compares insert times as lowercase text, which works because getDateTimeNow pads every
		 * field. A null time, or a null item, compares as the empty string and sorts first.
		 */
		public int compare(Object o1,Object o2)
		{
	    	FileItem fi1 = (FileItem) o1;
	    	FileItem fi2 = (FileItem) o2;
	    	String f1 = "";
	    	String f2 = "";

	    	if ( (fi1 != null) && (fi2 != null) )
	    	{
	    		f1 = fi1.getInsertTime();
	    		if(f1 == null){
	    			f1 = "";
	    		}
	    		f2 = fi2.getInsertTime();
	    		if(f2 == null){
	    			f2 = "";
	    		}
	    	}

	        return f1.toLowerCase().compareTo(f2.toLowerCase());
		}
	}

	/**
	 * Reverse Sorter for the downloadedItems
	 */
	private class ReverseInsertTimeComparator implements Comparator<Object>
	{
		/**
		 * Same text comparison as InsertTimeComparator, with the sign flipped so the newest items
		 * come first.
		 */
		public int compare(Object o1,Object o2)
		{
	    	FileItem fi1 = (FileItem) o1;
	    	FileItem fi2 = (FileItem) o2;
	    	String f1 = "";
	    	String f2 = "";

	    	if ( (fi1 != null) && (fi2 != null) )
	    	{
	    		f1 = fi1.getInsertTime();
	    		if(f1 == null){
	    			f1 = "";
	    		}
	    		f2 = fi2.getInsertTime();
	    		if(f2 == null){
	    			f2 = "";
	    		}
	    	}

	        return f1.toLowerCase().compareTo(f2.toLowerCase())*-1;
		}
	}

	/**
	 * Sorter for the downloadedItems
	 */
	private class CompleteTimeComparator implements Comparator<Object>
	{
		/**
		 * Compares completion times as text, oldest first; null times and null items count as the
		 * empty string.
		 */
		public int compare(Object o1,Object o2)
		{
	    	FileItem fi1 = (FileItem) o1;
	    	FileItem fi2 = (FileItem) o2;
	    	String f1 = "";
	    	String f2 = "";

	    	if ( (fi1 != null) && (fi2 != null) )
	    	{
	    		f1 = fi1.getCompleteTime();
	    		if(f1 == null){
	    			f1 = "";
	    		}
	    		f2 = fi2.getCompleteTime();
	    		if(f2 == null){
	    			f2 = "";
	    		}
	    	}

	        return f1.toLowerCase().compareTo(f2.toLowerCase());
		}
	}

	/**
	 * Reverse Sorter for the downloadedItems
	 */
	private class ReverseCompleteTimeComparator implements Comparator<Object>
	{
		/**
		 * Used by getDownloadList to put the most recently completed items first; a null
		 * completion time sorts last.
		 */
		public int compare(Object o1,Object o2)
		{
	    	FileItem fi1 = (FileItem) o1;
	    	FileItem fi2 = (FileItem) o2;
	    	String f1 = "";
	    	String f2 = "";

	    	if ( (fi1 != null) && (fi2 != null) )
	    	{
	    		f1 = fi1.getCompleteTime();
	    		if(f1 == null){
	    			f1 = "";
	    		}
	    		f2 = fi2.getCompleteTime();
	    		if(f2 == null){
	    			f2 = "";
	    		}
	    	}

	        return f1.toLowerCase().compareTo(f2.toLowerCase())*-1;
		}
	}

	/**
	 * Saves the item as one row keyed by server ID, target path and name. It inserts a row and
	 * returns the new id when none matches; otherwise it updates the row and returns the item's
	 * id, or the current uptime when that id is not positive. A null server returns -1 without
	 * writing. The completion time is stored only when isFinished is true. The row includes the
	 * server's user name and password.
	 */
	private synchronized long writeFileInfoIntoDB(QCL_Server server, FileItem fileItem, boolean isFinished, int networkPolicy, int overwriteRule)
	{
		if(server == null)
		{
			DebugLog.logE("QCL_Server is null");
			return -1;
		}
		long rtn = -1;
		ContentValues values = new ContentValues();
		values.put("server_id", server.getUniqueID());
		values.put("server_name", server.getName());
		values.put("server_host", server.getHost());

		values.put("server_local_ip", server.getLocalIPstring());
		values.put("server_mycloudnas_name", server.getMycloudnas());
		values.put("server_ddns", server.getDdnsListString());
		values.put("server_external_ip", server.getExternalIP());

		values.put("server_port", server.getPort());
		values.put("ssl_login", server.getSSL());
		values.put("user_name", server.getUsername());
		values.put("password", server.getPassword());
		values.put("file_size", fileItem.getSize());
		values.put("source_file_name", fileItem.getName());
		values.put("destination_file_name", fileItem.getName());
		values.put("from_path", fileItem.getTargetPath());
		values.put("to_path", fileItem.getDownloadDestPath());
		values.put("task_status", Integer.toString(fileItem.mTransferStatus));
		values.put("task_action", "Download");
		values.put("content_type", fileItem.getType());
		values.put("insert_time", fileItem.getInsertTime());
		values.put("modify_time", fileItem.getTime());
		values.put("network_policy", Integer.valueOf(networkPolicy).toString());
		values.put("overwrite_policy", Integer.valueOf(overwriteRule).toString());
    	if(isFinished)
    	{
    		values.put("complete_time", fileItem.getCompleteTime());
    	}

		values.put("from_path_display", fileItem.getDownloadDisplayDestPath());

		DownloadDatabaseManager downloadDBManager = new DownloadDatabaseManager(this);

		// Update
		if(downloadDBManager != null)
		{
			int count;
			// Rows are matched by server unique ID, source folder and file name, the key that
			// deleteFileInfoFromDB uses, so only the same file updates the row it already has.
			count = downloadDBManager.getCount(server.getUniqueID(), fileItem.getTargetPath(), fileItem.getName());
			if(count == 0)
			{
				rtn = downloadDBManager.insertAndAcquireId(values);
			}
			else
			{
				rtn = fileItem.getItemId();
				if(rtn <= 0)
				{
					// An item with no stored id still gets a positive value, so callers that treat
					// -1 as "not written" do not mistake an update for a failure.
					rtn = SystemClock.uptimeMillis();
				}

				// Already in the database
				downloadDBManager.update(values, server.getUniqueID(), fileItem.getTargetPath(), fileItem.getName(), isFinished);
			}
		}
		downloadDBManager.close();
		return rtn;
	}

	/**
	 * Deletes every row saved for the server's unique ID; the server must not be null.
	 */
	private synchronized void deleteByServerIdFromDB(QCL_Server server)
	{
		DownloadDatabaseManager downloadDBManager = new DownloadDatabaseManager(this);

		// Update
		if(downloadDBManager != null)
		{
			downloadDBManager.deleteByServerId(server.getUniqueID());
			downloadDBManager.close();
		}
	}

	/**
	 * Like the lookup in writeFileInfoIntoDB, deletion matches on the server, the target path and
	 * the name.
	 */
	private synchronized void deleteFileInfoFromDB(QCL_Server server, FileItem fileItem, boolean deleteAll)
	{
		DownloadDatabaseManager downloadDBManager = new DownloadDatabaseManager(this);

		// Update
		if(!deleteAll)
		{
			if(downloadDBManager != null)
			{
				downloadDBManager.delete(server.getUniqueID(), fileItem.getTargetPath(), fileItem.getName());
			}
		}
		else
		{
			downloadDBManager.deleteAll();
		}
		downloadDBManager.close();
	}

	/**
	 * Clears every saved download row.
	 */
	private synchronized void deleteAllFileInfoFromDB()
	{
		DownloadDatabaseManager downloadDBManager = new DownloadDatabaseManager(this);

		// Update
		downloadDBManager.deleteAll();
		downloadDBManager.close();
	}

	/**
	 * Runs on the worker thread when a task reports its result. Unless the task was cancelled, it
	 * maps the result code to a status: SUCCESS to 2 and SKIPPED to 6, both finished, and the
	 * failure codes to 7, 9, 10, 11, 14, 15, 18, or 3 for any other code. It always frees the
	 * active slot, stamps the completion time on finished items and saves the row. The finally
	 * block wakes the queue even after an exception, so the next waiting item still starts.
	 */
	public void update(Observable observable, Object data)
	{
		try
		{
			QfileDownloadTask task = (QfileDownloadTask)observable;
			QfileTaskResult result = (QfileTaskResult)data;
			boolean isFinished = false;

			if(task != null && result != null)
            {
		    	// The item is looked up by its position in the list; when it has already been
		    	// removed, only the counts and the queue are refreshed.
		    	int index = mDownloadList.indexOf(result.mFileItem);
		        if(index != -1 && index < mDownloadList.size())
		        {
			    	FileItem item = (FileItem)mDownloadList.get(index);
			    	if(item != null)
			        {
	    				DebugLog.log("item.getName(): "+item.getName());
			    		// Do not set the states when canceling
		    			if(!task.isCancelled())
		    			{
		    				if(result.getError() == QfileTaskResult.ReturnCode.SUCCESS)	// New status
		    				{
		    					item.mTransferStatus = 2;
			    				isFinished = true;
		    				}
		    				else if(result.getError() == QfileTaskResult.ReturnCode.SKIPPED) // New status
		    				{
		    					item.mTransferStatus = 6;
			    				isFinished = true;
		    				}
		    				else // Failure
			        		{
			    				isFinished = false;
					    		if(result.getError() == QfileTaskResult.ReturnCode.FAILED_WIFI_ONLY)
								{
					    			item.mTransferStatus = 7;
								}
					    		else if(result.getError() == QfileTaskResult.ReturnCode.AUTHFAILED)
					    		{
					    			item.mTransferStatus = 9;
					    		}
								else if(result.getError() == QfileTaskResult.ReturnCode.FAILED_SSLCERTIFICATE)
					    		{
					    			item.mTransferStatus = 10;
					    		}
								else if(result.getError() == QfileTaskResult.ReturnCode.FAILED_TWOSTEP_VERIFY)
					    		{
					    			item.mTransferStatus = 11;
					    		}
					    		else if ( result.getError() == QfileTaskResult.ReturnCode.INSUFFICIENTSPACE)
					    		{
					    			item.mTransferStatus = 14;
					    		}
					    		else if ( result.getError() == QfileTaskResult.ReturnCode.OVER_SYSTEM_LIMIT )
					    		{
					    			item.mTransferStatus = 15;
					    		}
					    		else if ( result.getError() == QfileTaskResult.ReturnCode.FAILED_NO_SYSTEM_PERMISSION )
					    		{
					    			item.mTransferStatus = 18;
					    		}
					    		else
					    		{
					    			DebugLog.log("item.mTransferStatus = FileItem.DONE_FAILED");
					    			item.mTransferStatus = 3;
					    		}
			    			}
		    			}

						// mActiveTaskMap contains only active task list
		    			mActiveFutureTaskMap.remove(task);
		    			QfileDownloadTask removeTask = mActiveTaskMap.remove(item);
						if(removeTask != null)
						{
							removeTask.setOnDownloadTaskListener(null);
						}

			    		if(isFinished)
			    		{
			    			// Set the finish time of item
			    			item.setCompleteTime(getDateTimeNow());
			    		}

			    		// Update database
			    		writeFileInfoIntoDB(task.getServer(), item, isFinished, task.getNetworkPolicy(), task.getOverwritePolicy());
			        }
			        else
			        {
			        	DebugLog.log("mDownloadList.get(index) is null! index: "+index);
			        }
		        }
		        else
		        {
		        	DebugLog.log("mDownloadList.get(index) out of bound! index: "+index);
		        }

		        // Only successful or skipped results raise the completed count that the UI shows.
		        if(isFinished)
		        {
	                CommonResource.increaseDownloadDisplayCompleteCount();
		        }

		        notificationInfo(isFinished);
            }
            else
            {
            	DebugLog.log("taskFuture.get() is null!");
            }
		}
		catch (Exception e)
		{
			DebugLog.log(e);
		}
		finally
		{
			notifyTaskManagerThread();
		}
	}

	/**
	 * Recounts the list and publishes the totals. For example, two completed, one skipped, one
	 * status 3 and one waiting item give total 5, completed 3, failed 1, waiting 1 and incomplete
	 * 2. Statuses 7 and 18 are not counted as failed. The system notification is posted only after
	 * INIT and when postDirectly is true, while the transfer listeners are called every time, with
	 * -1 for the byte count.
	 */
	private void notificationInfo(boolean postDirectly)
	{
		try
		{
			int cntTotal = mDownloadList.size();
			int cntComplete = 0;
			int cntFailed = 0;
			int cntWaiting = 0;
			for( int i = 0;i < cntTotal; i++ )
			{
				if( ((FileItem)mDownloadList.get(i)).mTransferStatus == 2)
				{
					cntComplete++;
				}
				else if( ((FileItem)mDownloadList.get(i)).mTransferStatus == 6)
				{
					cntComplete++;
				}
				else if( ((FileItem)mDownloadList.get(i)).mTransferStatus == 3
						|| ((FileItem)mDownloadList.get(i)).mTransferStatus == 9
						|| ((FileItem)mDownloadList.get(i)).mTransferStatus == 10
						|| ((FileItem)mDownloadList.get(i)).mTransferStatus == 11
						|| ((FileItem)mDownloadList.get(i)).mTransferStatus == 14
						|| ((FileItem)mDownloadList.get(i)).mTransferStatus == 15)
				{
					cntFailed++;
				}
				else if( ((FileItem)mDownloadList.get(i)).mTransferStatus == 0 )
				{
					cntWaiting++;
				}
			}

			mTotal = cntTotal;
    		mCompleted = cntComplete;
    		mFailed = cntFailed;
			mWaiting = cntWaiting;
			mIncomplete = cntTotal - cntComplete;

            CommonResource.setDownloadInfo(
            		Integer.toString(mTotal),
    				Integer.toString(mCompleted),
    				Integer.toString(mFailed),
    				Integer.toString(mIncomplete)
    				);

    		if (DownloadService.mIsInitialized && postDirectly)
    		{
	            CommonResource.updateNotification(this, false);
    		}

    		// Notify download service listeners
    		if (mOnDownloadTransferListenerList.size() > 0)
    		{
        		for (OnDownloadTransferListener onDownloadTransferListener: mOnDownloadTransferListenerList)
        		{
        			if (onDownloadTransferListener != null)
        			{
        				onDownloadTransferListener.onDownloadTransfer(mIncomplete, getDownloadTransferRate(), -1);
        			}
        		}
    		}
		}
		catch (Exception e)
		{
			DebugLog.log(e);
		}
	}
	
	public void setItemProcessListener(ItemProcessListenerInterface itemProcessListener)
	{
		this.mItemProcessListener = itemProcessListener;
	}
	
	/**
	 * Attached to each task when it is submitted and cleared when it leaves the active map. It
	 * passes live speed and byte counts to the registered transfer listeners, together with the
	 * incomplete count from the last recount.
	 */
	private QfileDownloadTask.OnDownloadTaskListener mOnDownloadTaskListener = new QfileDownloadTask.OnDownloadTaskListener ()
	{
		@Override
		public void onDownloadTask(float downloadTransferRate, long downloadedBytes)
		{
    		// Notify download service listeners
    		if (mOnDownloadTransferListenerList.size() <= 0) return;
    		
    		for (OnDownloadTransferListener onDownloadTransferListener: mOnDownloadTransferListenerList)
    		{
    			if (onDownloadTransferListener != null)
    			{
    				onDownloadTransferListener.onDownloadTransfer(mIncomplete, downloadTransferRate, downloadedBytes);
    			}
    		}
		}
	};
	
	/**
	 * Static and copy-on-write, so listeners can be added or removed while a callback loop is
	 * running.
	 */
	private static List<OnDownloadTransferListener> mOnDownloadTransferListenerList = new CopyOnWriteArrayList<OnDownloadTransferListener>();
	
	public interface OnDownloadTransferListener
	{
		public void onDownloadTransfer(int incompleteTaskCount, float transferRate, long transferredBytes);
	}
	
	/**
	 * Adds the listener when enable is true and it is not already in the list, so adding it twice
	 * keeps one entry; when enable is false, it removes the listener.
	 */
	public void setOnDownloadTransferListener(OnDownloadTransferListener onDownloadTransferListener, boolean enable)
	{
		if (!enable)
		{
			mOnDownloadTransferListenerList.remove(onDownloadTransferListener);
		}
		else
		{
			if (!mOnDownloadTransferListenerList.contains(onDownloadTransferListener))
			{
				mOnDownloadTransferListenerList.add(onDownloadTransferListener);
			}
		}
	}
	
	/**
	 * Picks the first active task with a positive average speed, the same way
	 * getDownloadStatusInfo does, and gives 0 when there is none.
	 */
	private float getDownloadTransferRate()
	{
		mTransferRate = 0;
		if (mActiveTaskMap.size() > 0)
		{
	        Iterator<Map.Entry<FileItem, QfileDownloadTask>> iter = mActiveTaskMap.entrySet().iterator();
	        while (iter.hasNext()) 
	        {
	            Map.Entry<FileItem, QfileDownloadTask> entry = iter.next();
	            QfileDownloadTask qfileDownloadTask = entry.getValue();
	            if (qfileDownloadTask != null && qfileDownloadTask.getAverageSpeed() > 0)
	            {
	            	mTransferRate = qfileDownloadTask.getAverageSpeed();
	                break;
	            }
	        }
		}
		return mTransferRate;
	}
	
	/**
	 * Clears the progress listener on every task still in mActiveTaskMap, so callers must run it
	 * before clearing that map.
	 */
	private void resetDownloadTaskListener()
	{
		if (mActiveTaskMap.size() > 0)
		{
	        Iterator<Map.Entry<FileItem, QfileDownloadTask>> iter = mActiveTaskMap.entrySet().iterator();
	        while (iter.hasNext()) 
	        {
	            Map.Entry<FileItem, QfileDownloadTask> entry = iter.next();
	            QfileDownloadTask qfileDownloadTask = entry.getValue();
	            if (qfileDownloadTask != null)
	            {
	            	qfileDownloadTask.setOnDownloadTaskListener(null);
	            }
	        }
		}		
	}
}
