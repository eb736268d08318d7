/*
 * Runs an Android service that turns new photos, videos and files under monitored folders into
 * upload tasks queued on a QsyncUploadTaskManager. onCreate starts two handler threads: one runs
 * initialization and teardown for INIT and DEINIT messages, the other runs the static status
 * actions (start, stop, pause, remove, policy changes) one message at a time, with each action run
 * on the caller's thread when no status handler exists. Initialization builds the shared server
 * list, queues media added since the last saved MediaStore id, registers media observers and may
 * start threads that scan existing media or folders. Later changes arrive through the listener
 * callbacks, which filter each path, build the task and optional thumbnail tasks, apply the stored
 * pause flags and wake the upload manager. Most state is static, so it outlives a single service
 * instance and is reached by other classes through the static methods.
 */
package com.zendavel.qfilehd.qsync;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;

import com.zendavel.media.R;
import com.zendavel.qfilehd.activity.transferstatus.QfileBackgroundTaskActivity;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.broadcastreceiver.BatteryMonitorReceiver;
import com.zendavel.qfilehd.common.util.AutoUploadMonitorFolderSelectHelper;
import com.zendavel.qfilehd.common.util.MediaStoreUtil;
import com.zendavel.qfilehd.common.util.ServerAutoUploadAlbumSelectHelper;
import com.zendavel.tutkcontroller.TutkTunnelWrapper;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.cloud.QBW_CloudLinkInfoManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.database.data.QCL_DeviceAlbumItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.sdcard.QCL_Uri;
import com.lanmetro.common.library.util.QCL_PhotoThumbnailUtil;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Receives media-table changes through ImageVideoContentUpdateListener and monitored-folder
 * changes through FileContentUpdateListener; both callbacks loop over mServerList, so they add no
 * tasks until an INIT has filled it.
 */
public class QsyncService extends Service implements ImageVideoContentUpdateListener, FileContentUpdateListener {
    /**
     * Application context captured in onCreate the first time only; the static helpers read every
     * preference through it, and several of them skip their preference work while it is still
     * null.
     */
    private static Context mAppContext;
    /**
     * Set to false at the start of initialization and of each existing-media or existing-file
     * scan, and back to true when that work ends, including after an exception; isReady() exposes
     * it.
     */
    private static boolean mIsReady = true;
    /**
     * Set in the init runnable's finally block, so after one INIT pass, even one that returned
     * early or threw, later INIT messages only redo the receiver and cloud setup and then return.
     * DEINIT and the "rescan" start extra are the two places that clear it.
     */
    private static boolean mIsInited;
    /**
     * True from the first INIT until DEINIT completes; isServiceStart() reports it.
     */
    private static boolean mServiceIsStart;
    private static final String TAG = "QsyncService - ";
    private final MyBinder mBinder = new MyBinder();
    /**
     * Handler on mHandlerThread for INIT and DEINIT; both run on that one thread under
     * synchronized(QsyncService.this), so they execute strictly in the order they were sent.
     */
    private static Handler mHandler;
    private static HandlerThread mHandlerThread;
    /**
     * Handler on mStatusHandlerThread for the STATUS_* messages; the public status methods post
     * here when it exists and otherwise run the action inline on the caller's thread.
     */
    private static Handler mStatusHandler;
    private static HandlerThread mStatusHandlerThread;
    public static final String SERVICE_NAME = "QsyncService";
    /**
     * Message what codes for mStatusHandler; each maps to one action method in the switch built in
     * onCreate. Code 11 is the only one that carries an int, in arg1, besides the string in obj.
     */
    private static final int STATUS_START_ALL_INCOMPLETED_TASKS = 0;
    private static final int STATUS_START_ALL_OVERWRITE_SKIPPED_TASKS = 1;
    private static final int STATUS_START_ALL_INCOMPLETED_WIFI_PAUSED_TASKS = 2;
    private static final int STATUS_STOP_ALL_TASKS = 3;
    private static final int STATUS_PAUSE_ALL_TASKS = 4;
    private static final int STATUS_REMOVE_ALL_COMPLETED_TASKS = 5;
    private static final int STATUS_UPDATE_ALL_INCOMPLETED_TASKS_OVERWRITE_POLICY = 6;
    private static final int STATUS_REMOVE_ALL_TASKS = 7;
    private static final int STATUS_START_ALL_INCOMPLETE_AND_SKIPPED_TASKS = 8;
    private static final int STATUS_CANCEL_ALL_RUNNING_TASKS_TO_WIFI_ONLY = 9;
    private static final int STATUS_START_ALL_INCOMPLETED_TASKS_FORCE_3G = 10;
    private static final int STATUS_UPDATE_PREFERENCE_LATEST_MEDIA_ID = 11;
    private static final int STATUS_REMOVE_TASKS_BY_SERVER = 12;
    private static final int STATUS_REMOVE_TASKS_BY_MONITORSERVER = 13;
    private static final int STATUS_SET_ALL_INCOMPLETE_TO_STOP_BY_SERVER = 14;
    private static final int STATUS_SET_ALL_INCOMPLETE_TO_STOP_BY_MONITORSERVER = 15;
    private static final int STATUS_SET_ALL_INCOMPLETE_TO_WAITING_BY_SERVER = 16;
    private static final int STATUS_SET_ALL_INCOMPLETE_TO_WAITING_BY_MONITORSERVER = 17;
    private static final int STATUS_START_ALL_INCOMPLETED_CHARGE_PAUSED_TASKS = 18;
    private static final int STATUS_CANCEL_ALL_RUNNING_TASKS_TO_CHARGE_ONLY = 19;
    private static final int STATUS_START_ALL_INCOMPLETED_TASKS_FORCE_NO_CHARGE = 20;

    /**
     * Used as the postDelayed delay before the monitor-folder compare files are rebuilt after a
     * change, so it is in milliseconds: 6000 ms.
     */
    private static final int CREATE_MONITOR_COMPARE_FILE = 6000;

    /**
     * Busy flag shared by every guarded action method: each one sets it false, does its work and
     * sets it true again. A guarded call that finds it false returns without doing anything, so an
     * action run inline on another thread while one is in progress is dropped rather than queued.
     */
    private static boolean mPrevoiusActionCompleted = true;
    /**
     * Shared task manager created on the first full INIT and dropped by DEINIT; every task built
     * in this class is added to it, so addThumbnailUploadTask and the listener callbacks need it
     * to be non-null.
     */
    private static QsyncUploadTaskManager mCameraUploadManager;
    private static ContentResolver mContentResolver;
    public static final Uri[] OBSERVED_IMAGE_URIS = new Uri[]{
            MediaStore.Images.Media.INTERNAL_CONTENT_URI,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    };
    public static final Uri[] OBSERVED_VIDEO_URIS = new Uri[]{
            MediaStore.Video.Media.INTERNAL_CONTENT_URI,
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI
    };
    /**
     * Servers that drive uploads, rebuilt by each full INIT: the auto-upload server first, then
     * the monitor-folder server unless it has the same unique ID, then the isQGenie() auto-upload
     * server. addImageVideoContentChangedTask copies it under synchronized(mServerList), the same
     * lock actionRemoveTasksByServer holds while editing it.
     */
    private static ArrayList<QCL_Server> mServerList = new ArrayList<QCL_Server>();
    /**
     * Existing-photo scan thread per server unique ID. INIT starts a scan for a server only while
     * its entry is null; DEINIT interrupts the thread and puts null back, and that is the only
     * place an entry is reset.
     */
    private HashMap<String, Thread> mAddExistingPhotoToDatabaseThreadHashMap = new HashMap<String, Thread>();
    /**
     * Observers registered on the media URIs; INIT unregisters and clears the previous ones before
     * registering new ones, so each URI carries one observer from this class at a time.
     */
    private static ArrayList<QsyncMediaTableObserver> mMediaObservers = new ArrayList<QsyncMediaTableObserver>();
    /**
     * When false, appendSubfolderToRemoteFolderPath returns the base remote path unchanged for
     * every type.
     */
    private static boolean mKeepSubfolder = true;

    private NotificationManager notificationManager = null;// Notification management
    /**
     * Creates and compares monitor-folder "compare files"; recreated from its singleton in
     * onCreate and set to null in onDestroy, which is why every use checks it for null.
     */
    private static DetectFileChange mDetectFileChange;
    /**
     * Preferred source of the monitor folder list; INIT creates it from its singleton, and once
     * onDestroy has destroyed and dropped it, callers fall back to loading the list (key 51) from
     * the database.
     */
    private static MonitorFileManager mMonitorFileManager;
    /**
     * Filled by the static block below with the two video URIs followed by the two image URIs, 4
     * entries in all; INIT's catch-up loop, the observer registration and the scan of all media
     * walk it in that order.
     */
    public static final Uri[] OBSERVED_MEDIA_URIS = new Uri[OBSERVED_IMAGE_URIS.length + OBSERVED_VIDEO_URIS.length];

    private HashMap<String, Thread> mAddExistingFilesToDatabaseThreadHashMap = new HashMap<String, Thread>();

    static {
        // video uris first, then image uris
        int startIdx = 0;
        // startIdx keeps counting across both loops, so the videos take indices 0 and 1 and the
        // images land at 2 and 3.
        for (int i = 0; i < OBSERVED_VIDEO_URIS.length; i++) {
            OBSERVED_MEDIA_URIS[startIdx++] = OBSERVED_VIDEO_URIS[i];
        }
        for (int i = 0; i < OBSERVED_IMAGE_URIS.length; i++) {
            OBSERVED_MEDIA_URIS[startIdx++] = OBSERVED_IMAGE_URIS[i];
        }
    }

    /**
     * Message what codes for mHandler: INIT runs doInitializeQsyncServiceRunnable and DEINIT runs
     * doDeinitializeQsyncServiceRunnable.
     */
    public static final int INIT = 0;
    public static final int DEINIT = 1;

    /**
     * Type keys passed to appendSubfolderToRemoteFolderPath and
     * CommonResource.getUploadConflictSettingValue; each one selects its own single-folder
     * preference and its own conflict setting.
     */
    public static final int TYPE_AUTOUPLOAD_PHOTO_NAS = 0;
    public static final int TYPE_AUTOUPLOAD_PHOTO_QGENIE = 1;
    public static final int TYPE_MONITORFODER_NAS = 2;

    /**
     * Pending media changes from notifyImageVideoContentChanged, drained by addAutoUploadThread. A
     * concurrent queue because the observer callback adds while the worker peeks and polls on
     * another thread. onDestroy clears it and sets it to null; the callback and the worker both
     * recreate it when they find it null.
     */
    private ConcurrentLinkedQueue<ContentChangedData> mAutoUploadContentChangeQueue = new ConcurrentLinkedQueue<ContentChangedData>();
    /**
     * Holds the single queue worker; addContentChangedTaskProcess starts one only while this is
     * null, and the worker sets it back to null under the service lock when it finds the queue
     * empty.
     */
    private static Thread addAutoUploadThread;

    public static final int MEDIA_TYPE_IMAGE = 1;

    public static boolean isReady() {
        return mIsReady;
    }

    public static boolean isServiceStart() {
        return mServiceIsStart;
    }

    /**
     * True only when none of the three pause flags is set and CommonResource reports a positive
     * incomplete count. Example: flags 0, 0, 0 with a count of "3" give true; any flag equal to 1,
     * a count of "0" or a null count give false.
     */
    public static boolean isWorking() {
        if (mAppContext != null) {
            int pathNas = mAppContext.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE).getInt("pause_photo_auto_upload", 0);
            int pathGenie = mAppContext.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE).getInt("pause_qgenie_photo_auto_upload", 0);
            int pathMonitor = mAppContext.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE).getInt("pause_monitorfolder_auto_upload", 0);
            if (pathNas == 0 && pathGenie == 0 && pathMonitor == 0) {
                if ((CommonResource.getAutoPhotoUploadIncompleteCount() != null)
                        && (Integer.valueOf(CommonResource.getAutoPhotoUploadIncompleteCount()) > 0)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sets all three pause flags to 1. commit() writes synchronously, so checkPauseStatus and
     * isWorking called right afterwards see the new values. Only the flags change here; tasks
     * already queued keep their state until checkPauseStatus or a status action touches them.
     */
    public static void pause() {
        if (mAppContext != null) {
            mAppContext.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE).edit().putInt("pause_photo_auto_upload", 1).commit();
            mAppContext.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE).edit().putInt("pause_qgenie_photo_auto_upload", 1).commit();
            mAppContext.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE).edit().putInt("pause_monitorfolder_auto_upload", 1).commit();
        }
    }

    /**
     * Clears the three pause flags with synchronous commits; it only writes the flags and does not
     * restart any task.
     */
    public static void resume() {
        if (mAppContext != null) {
            mAppContext.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE).edit().putInt("pause_photo_auto_upload", 0).commit();
            mAppContext.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE).edit().putInt("pause_qgenie_photo_auto_upload", 0).commit();
            mAppContext.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE).edit().putInt("pause_monitorfolder_auto_upload", 0).commit();
        }
    }

    /**
     * Recomputes the totals published through CommonResource.setAutoPhotoUploadInfo, then
     * refreshes the system notification only when isShowNotification is true and at least one
     * server has its kind of upload enabled and not paused. Every call inside this class passes
     * false, except the one through showNotification, so they only refresh the counts. Any
     * exception is logged and swallowed, which lets the task-adding loops call it after each task.
     */
    public static void showNotificationInfo(boolean isShowNotification) {
        try {
            int totalCount = 0;
            int uploadingCount = 0;
            int waitingCount = 0;
            ArrayList<QsyncUploadTask> taskList = QsyncUploadTaskManager.getTaskList();
            if (taskList != null) {
                totalCount = taskList.size();
                for (int i = 0; i < totalCount; i++) {
                    // Tasks with status 1 or 5 are counted in uploadingCount and every other task
                    // counts as waiting. Example: statuses 1, 5, 4 and 0 give total 4, uploading 2
                    // and waiting 2.
                    if (taskList.get(i).getStatus() == 1 || taskList.get(i).getStatus() == 5) {
                        uploadingCount++;
                    }
                }
                waitingCount = totalCount - uploadingCount;
            }
            // Published as strings even when the task list is null, in which case all three are
            // "0".
            CommonResource.setAutoPhotoUploadInfo(Integer.toString(totalCount), Integer.toString(uploadingCount), Integer.toString(waitingCount));
            if (mAppContext != null) {
                int pathNas = mAppContext.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE).getInt("pause_photo_auto_upload", 0);
                int pathGenie = mAppContext.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE).getInt("pause_qgenie_photo_auto_upload", 0);
                int pathMonitor = mAppContext.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE).getInt("pause_monitorfolder_auto_upload", 0);
                boolean showNotificationOption = false;
                // The |= only ever turns the option on, so one server whose kind is enabled and
                // whose pause flag is 0 is enough. A monitor-folder server is checked against the
                // monitor flag regardless of isEnableAutoUpload.
                if (mServerList.size() > 0) {
                    for (QCL_Server item : mServerList) {
                        if (item.isQGenie() && item.isEnableAutoUpload()) {
                            if (pathGenie == 0) {
                                showNotificationOption |= true;
                            }
                        }
                        if (!item.isQGenie() && item.isEnableAutoUpload()) {
                            if (pathNas == 0) {
                                showNotificationOption |= true;
                            }
                        }
                        if (item.isMonitorFolderServer()) {
                            if (pathMonitor == 0) {
                                showNotificationOption |= true;
                            }
                        }
                    }
                }
                if (showNotificationOption && isShowNotification) {
                    CommonResource.updateNotification(mAppContext, false);
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }

    }

    /**
     * Full initialization, run on mHandlerThread for each INIT message. The first part (tunnel
     * context, cloud link info, battery monitor, receivers) runs on every INIT; everything after
     * the mIsInited check runs once until DEINIT or a rescan clears the flag. It ends by deciding
     * whether to start existing-media and existing-file scans and refreshing the counts.
     */
    private class doInitializeQsyncServiceRunnable implements Runnable {
        @Override
        public void run() {
            try {
                // Locks the service instance, the same monitor DEINIT,
                // addContentChangedTaskProcess and the queue worker's hand-off block use, so
                // initialization never overlaps them.
                synchronized (QsyncService.this) {
                    DebugLog.log(TAG + "++++++++");
                    mIsReady = false;
                    mServiceIsStart = true;
                    TutkTunnelWrapper.acquireSingletonObject().setContext(getApplicationContext());
                    QBW_CloudLinkInfoManager.getInstance().init(getApplicationContext());
                    mBatteryMonitorReceiver = BatteryMonitorReceiver.getInstance();
                    // mIPowerConnection receives the charging callbacks; onDestroy stops this
                    // monitor under the same SERVICE_NAME key.
                    mBatteryMonitorReceiver.startMonitor(mAppContext, SERVICE_NAME, mIPowerConnection);

                    QCL_QNAPCommonResource.updateMyqnapcloudDefString(getApplicationContext());
                    CommonResource.registerConnectReceiver(getApplicationContext());
                    CommonResource.setContextForCloudAnalyics(getApplicationContext());
                    // This early return still passes through the finally block, so mIsReady goes
                    // back to true.
                    if (mIsInited) {
                        return;
                    }
                    // Kept across INIT passes and only recreated after onDestroy has set it to
                    // null.
                    if (mMonitorFileManager == null) {
                        mMonitorFileManager = MonitorFileManager.getInstance(mAppContext, QsyncService.this);
                    }
                    // get server list
                    QBW_ServerController qbwSC = new QBW_ServerController(QsyncService.this);
                    // init() runs only when the controller is not already initializing; the
                    // getters below are read in both cases.
                    if (qbwSC != null && !qbwSC.isIniting()) {
                        qbwSC.init();
                    }

                    // Rebuilt from scratch on each full INIT so servers removed from the settings
                    // drop out. Order matters: the auto-upload server is added first, which is why
                    // the same-ID case below can flag mServerList.get(0).
                    mServerList.clear();
                    QCL_Server qsyncServer = qbwSC.getQsyncServer();
                    if (qsyncServer != null) {
                        qsyncServer.setEnableAutoUpload(true);
                        mServerList.add(qsyncServer);
                    }

                    QCL_Server monitorServer = qbwSC.getMonitorFolderAutoUploadServer();
                    if (monitorServer != null) {
                        // A monitor-folder server with the same unique ID as the auto-upload
                        // server is not added twice; the existing entry just gains the monitor
                        // flag. Otherwise a separate entry is added that has only the monitor flag
                        // set.
                        if (qsyncServer != null && monitorServer.getUniqueID().equals(qsyncServer.getUniqueID())) {
                            mServerList.get(0).setMonitorFolderServer(true);
                        } else {
                            monitorServer.setMonitorFolderServer(true);
                            mServerList.add(monitorServer);
                        }
                    }

                    // Appended with auto upload enabled; no unique-ID comparison is made for this
                    // server.
                    QCL_Server qgenieServer = qbwSC.getQGenieAutoUploadServer();
                    if (qgenieServer != null) {
                        qgenieServer.setEnableAutoUpload(true);
                        mServerList.add(qgenieServer);
                    }

                    // With no server configured, every stored task is removed and each saved media
                    // id is reset to -1. The -1 makes the next INIT that has a server skip the
                    // catch-up loop and only record the current maximum ids, so media added while
                    // nothing was configured are not queued by that loop.
                    if (mServerList.size() == 0) {
                        QsyncUploadTaskManager manager = new QsyncUploadTaskManager(QsyncService.this);
                        manager.removeAllTaskFromDatabase();
                        for (Uri uri : OBSERVED_MEDIA_URIS) {
                            updateLatestMediaIdToPreference(QCL_Uri.getPath(uri), -1);
                        }
                        return;
                    }

                    // The resolver is needed only for media work; a missing resolver ends this
                    // pass, and the finally block still marks initialization as done.
                    if (qsyncServer != null || qgenieServer != null) {
                        mContentResolver = getContentResolver();
                        if (mContentResolver == null) {
                            return;
                        }
                    }
                    // If initialize() fails this pass ends; the manager stays assigned, and later
                    // passes skip this block because it is no longer null.
                    if (mCameraUploadManager == null) {
                        mCameraUploadManager = new QsyncUploadTaskManager(QsyncService.this);
                        if (!mCameraUploadManager.initialize()) {
                            return;
                        }
                    }

                    // Loads the upload paths and the album and monitor folder selections into the
                    // helpers' caches before anything below reads them through getAlbumList and
                    // getMonitorFolderList.
                    CommonResource.setAutoUploadAllPath(getApplicationContext());
                    ServerAutoUploadAlbumSelectHelper.loadAllAlbumListFromDB(QsyncService.this);
                    AutoUploadMonitorFolderSelectHelper.loadAllMonitorFolderListFromDB(QsyncService.this);
                    AutoUploadMonitorFolderSelectHelper.loadMonitorFolderListFromDB(QsyncService.this, 51);

                    // Cut-off dates for the two photo server kinds; isFileModifyAfterDate checks
                    // each candidate path against the one belonging to its server.
                    String qGenieExistingPhotoDate = getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE).getString("qgenie_photo_auto_upload_existing_photos_bydate", "");
                    String synoNasExistingPhotoDate = getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE).getString("photo_auto_upload_existing_photos_bydate", "");
                    // add tasks for media added since the last saved id, then register media table observers
                    if (qsyncServer != null || qgenieServer != null) {

                        // Catch-up pass over media rows whose ids lie above the saved id, that is,
                        // rows added while no observer from this service was registered.
                        for (Uri uri : OBSERVED_MEDIA_URIS) {
                            int currentMaxId = MediaStoreUtil.getLatestMediaRecordId(QsyncService.this, uri);
                            SharedPreferences preference = getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);
                            int savedMaxId = preference.getInt(QCL_Uri.getPath(uri), -1);
                            DebugLog.log(TAG + " 0502 " + "uriPath: " + QCL_Uri.getPath(uri) + ", currentMaxId: " + currentMaxId + ", savedMaxId: " + savedMaxId);
                            // Runs only when there is a saved id (>= 0) below the current maximum.
                            // Example: saved 40 and current 43 queue ids 41, 42 and 43; saved -1,
                            // on a first run or after a reset, queues nothing and only records 43
                            // further down.
                            if (currentMaxId > savedMaxId && savedMaxId >= 0) {
                                // The pre-increment moves past the id already handled, and
                                // savedMaxId itself is the id looked up in the loop body.
                                while (++savedMaxId <= currentMaxId) {
                                    for (QCL_Server server : mServerList) {
                                        QsyncUploadTask task = new QsyncUploadTask();
                                        // Each enabled server gets its own task for the same media
                                        // id, so one new photo yields one task per enabled server.
                                        // The continue statements below move on to the next
                                        // server.
                                        if (server != null && server.isEnableAutoUpload()) {
                                            int selectType;
                                            String checkDate;
                                            if (server.isQGenie()) {
                                                selectType = preference.getInt("auto_upload_select_folder_qgenie", 1);
                                                checkDate = qGenieExistingPhotoDate;
                                            } else {
                                                selectType = preference.getInt("auto_upload_select_folder", 1);
                                                checkDate = synoNasExistingPhotoDate;
                                            }

                                            String whereClause = null;
                                            // selectType 3 limits the lookup to the selected
                                            // albums by OR-ing their bucket ids; 2 limits it to
                                            // paths containing "dcim"; any other value leaves the
                                            // where clause null so any row matches. An empty album
                                            // list also gives null, meaning no filter. Example:
                                            // buckets 7 and 9 give "bucket_id = 7 OR bucket_id =
                                            // 9".
                                            if (selectType == 3) {
                                                ArrayList<QCL_DeviceAlbumItem> list = new ArrayList<QCL_DeviceAlbumItem>();
                                                if (server.isQGenie()) {
                                                    list = ServerAutoUploadAlbumSelectHelper.getAlbumList(12);
                                                } else {
                                                    list = ServerAutoUploadAlbumSelectHelper.getAlbumList(11);
                                                }
                                                if (list == null || list.size() == 0) {
                                                    whereClause = null;
                                                } else {
                                                    StringBuilder sb = new StringBuilder();
                                                    for (int i = 0; i < list.size(); i++) {
                                                        sb.append("bucket_id = " + list.get(i).getBucketId());
                                                        if (i < list.size() - 1) {
                                                            sb.append(" OR ");
                                                        }
                                                    }
                                                    whereClause = sb.toString();
                                                }
                                            } else if (selectType == 2) {
                                                whereClause = MediaStore.MediaColumns.DATA + " LIKE '%dcim%'";
                                            }

                                            // Returns the row's path only when the row also
                                            // matches whereClause, so media outside the chosen
                                            // selection yields no path and no task.
                                            String mediaPath = MediaStoreUtil.getFilePathById(QsyncService.this, uri, savedMaxId, whereClause, null);
                                            if (mediaPath != null && mediaPath.length() > 0) {
                                                // Files in the download folder, hidden files and
                                                // files not modified after the server's cut-off date
                                                // are skipped for this server only.
                                                if (CommonResource.isInDownloadFolder(mAppContext, mediaPath))
                                                    continue;
                                                if (CommonResource.isHiddenFile(mediaPath))
                                                    continue;
                                                if (!CommonResource.isFileModifyAfterDate(mediaPath, checkDate))
                                                    continue;
                                                task.setServer(server);
                                                // The remote and display folders both get the same
                                                // subfolder suffix from
                                                // appendSubfolderToRemoteFolderPath, chosen by
                                                // server kind.
                                                String remotePath = appendSubfolderToRemoteFolderPath(CommonResource.getPhotoAutoUploadPath(mAppContext, server), mediaPath,
                                                        server.isQGenie() ? TYPE_AUTOUPLOAD_PHOTO_QGENIE : TYPE_AUTOUPLOAD_PHOTO_NAS);
                                                task.setRemoteFolderPath(remotePath);
                                                String displayPath = appendSubfolderToRemoteFolderPath(CommonResource.getDisplayPhotoAutoUploadPath(mAppContext,
                                                        server), mediaPath, server.isQGenie() ? TYPE_AUTOUPLOAD_PHOTO_QGENIE : TYPE_AUTOUPLOAD_PHOTO_NAS);
                                                task.setDisplayDstFolderPath(displayPath);
                                                task.setManager(mCameraUploadManager);
                                                task.setNetworkPolicy(CommonResource.transferWifiPolicy(CommonResource.getAutoWifiOnlyValue(mAppContext)));
                                                task.setOverwritePolicy(CommonResource.transferUploadPolicy(CommonResource.getUploadConflictSettingValue(mAppContext,
                                                        server.isQGenie() ? TYPE_AUTOUPLOAD_PHOTO_QGENIE : TYPE_AUTOUPLOAD_PHOTO_NAS, CommonResource.supportRename(server))));
                                                task.setLocalFileName(mediaPath);
                                                task.updateUploadName(mAppContext);
                                                // Catch-up tasks always get rule 0, whereas the
                                                // existing-media scans map rule 2 to 1.
                                                task.setTaskUploadRule(0);
                                                // Thumbnail tasks are queued before the main task
                                                // and reuse its already converted network and
                                                // overwrite policies.
                                                addThumbnailUploadTask(mAppContext, server, mediaPath, remotePath, displayPath, task.getNetworkPolicy(), task
                                                        .getOverwritePolicy(), "auto_upload", 0, checkDate);
                                                mCameraUploadManager.addTask(task);
                                                // Must follow addTask: checkPauseStatus pauses the
                                                // stored task in the database when this server kind
                                                // is paused.
                                                checkPauseStatus("auto_upload", task);
                                            }
                                        }
                                    }
                                }
                            }
                            // Saved even when no task was added, so the next INIT starts after
                            // currentMaxId. The write goes through updateLatestMediaIdToPreference
                            // and may be queued on the status thread.
                            updateLatestMediaIdToPreference(QCL_Uri.getPath(uri), currentMaxId); // save to preference
                        }
                        // remove media table observers
                        for (QsyncMediaTableObserver observer : mMediaObservers) {
                            mContentResolver.unregisterContentObserver(observer);
                        }
                        mMediaObservers.clear();
                        // register media table observers
                        for (Uri uri : OBSERVED_MEDIA_URIS) {
                            // new Handler() binds to the current thread's Looper, here
                            // mHandlerThread, so the ContentObserver change callbacks are
                            // dispatched on the thread that runs INIT and DEINIT. The true
                            // argument also reports changes to descendant URIs.
                            QsyncMediaTableObserver observer = new QsyncMediaTableObserver(new Handler(), mAppContext, uri, QsyncService.this);
                            mContentResolver.registerContentObserver(uri, true, observer);
                            mMediaObservers.add(observer);
                        }
                    }
                    // For each monitored folder that already has a before-compare file, doCompare
                    // is run against that folder; folders without one are left alone.
                    if (monitorServer != null) {

                        if (mDetectFileChange != null) {
                            ArrayList<QCL_DeviceAlbumItem> monitorList = new ArrayList<QCL_DeviceAlbumItem>();
                            if (mMonitorFileManager != null) {
                                monitorList = mMonitorFileManager.getMonitorFolderList();
                            } else {
                                AutoUploadMonitorFolderSelectHelper.loadMonitorFolderListFromDB(mAppContext, 51);
                                monitorList = AutoUploadMonitorFolderSelectHelper.getMonitorFolderList(51);
                            }
                            if (monitorList != null) {
                                if (!monitorList.isEmpty()) {
                                    for (int i = 0; i < monitorList.size(); i++) {
                                        if (mDetectFileChange.hasBeforeCompareFile(monitorList.get(i).getFullPath())) {
                                            mDetectFileChange.doCompare(monitorList.get(i).getFullPath());
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // A reset flag of 1 is cleared first and then every auto_upload task of that
                    // server is removed. The same pattern follows for the other two servers, the
                    // monitor server using the monitor_folder task type.
                    if (qsyncServer != null) {
                        int reset = getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE).getInt("reset_photo_auto_upload", 0);
                        if (reset == 1) {
                            getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE).edit().putInt("reset_photo_auto_upload", 0).commit();
                            if (qsyncServer != null) {
                                QsyncUploadTaskManager.removeTasksByServerID(QsyncService.this, qsyncServer.getUniqueID(), "auto_upload");
                            }
                        }
                    }
                    if (qgenieServer != null) {
                        int reset = getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE).getInt("reset_qgenie_photo_auto_upload", 0);
                        if (reset == 1) {
                            getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE).edit().putInt("reset_qgenie_photo_auto_upload", 0).commit();
                            if (qgenieServer != null) {
                                QsyncUploadTaskManager.removeTasksByServerID(QsyncService.this, qgenieServer.getUniqueID(), "auto_upload");
                            }
                        }
                    }
                    if (monitorServer != null) {
                        int reset = getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE).getInt("reset_monitorfolder_auto_upload", 0);
                        if (reset == 1) {
                            getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE).edit().putInt("reset_monitorfolder_auto_upload", 0).commit();
                            if (monitorServer != null) {
                                QsyncUploadTaskManager.removeTasksByServerID(QsyncService.this, monitorServer.getUniqueID(), "monitor_folder");
                            }
                        }
                    }
                    // Restarted from zero on each full INIT; the scan threads started below add
                    // their counts to it.
                    mFakedMediaTotalCount = 0;
                    boolean bShowNotification = false;
                    if (qsyncServer != null) {
                        // rule_check defaults to 1, which skips the existing-photo scan. Only 0
                        // leads to the existing-photos rule: 1 or 2, or 0 with a cut-off date that
                        // isCheckByDate accepts, starts a scan thread for this server. The scan
                        // writes rule_check back to 1 when it finishes, so each switch of the
                        // setting to 0 triggers one scan.
                        int photoRule = getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE).getInt("photo_auto_upload_rule_check", 1);
                        if (photoRule == 0) {
                            photoRule = getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE)
                                    .getInt("photo_auto_upload_existing_photos", 0);
                            String checkDate = getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE).getString("photo_auto_upload_existing_photos_bydate",
                                    "");
                            if (photoRule == 1 || photoRule == 2
                                    || (photoRule == 0 && CommonResource.isCheckByDate(QsyncService.this, checkDate))) {
                                // One scan thread per server ID: the entry is filled right after
                                // start and only DEINIT puts null back.
                                if (mAddExistingPhotoToDatabaseThreadHashMap.get(qsyncServer.getUniqueID()) == null) {
                                    Thread updateExistingPhotosThread = new Thread(new UploadExistingPhotosRunnable(qsyncServer, TYPE_AUTOUPLOAD_PHOTO_NAS, photoRule, checkDate));
                                    if (updateExistingPhotosThread != null) {
                                        updateExistingPhotosThread.start();
                                        mAddExistingPhotoToDatabaseThreadHashMap.put(qsyncServer.getUniqueID(), updateExistingPhotosThread);
                                    }
                                }
                            } else {
                                // When no scan thread is started, the counts are refreshed at the
                                // end of INIT; a running scan refreshes them itself.
                                bShowNotification = true;
                            }
                        } else {
                            bShowNotification = true;
                        }
                    }

                    // Same decision as above for the isQGenie() server, reading its own preference
                    // keys and passing TYPE_AUTOUPLOAD_PHOTO_QGENIE to the scan.
                    if (qgenieServer != null) {
                        int qgeniePhotoRule = getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE).getInt("qgenie_photo_auto_upload_rule_check", 1);
                        if (qgeniePhotoRule == 0) {
                            qgeniePhotoRule = getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE)
                                    .getInt("qgenie_photo_auto_upload_existing_photos", 0);
                            String qgenieExistingDateSetting = getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE).getString(
                                    "qgenie_photo_auto_upload_existing_photos_bydate", "");
                            if ((qgeniePhotoRule == 1) || (qgeniePhotoRule == 2)
                                    || (qgeniePhotoRule == 0 && CommonResource.isCheckByDate(QsyncService.this, qgenieExistingDateSetting))) {
                                if (mAddExistingPhotoToDatabaseThreadHashMap.get(qgenieServer.getUniqueID()) == null) {
                                    Thread updateExistingPhotosThread = new Thread(new UploadExistingPhotosRunnable(qgenieServer, TYPE_AUTOUPLOAD_PHOTO_QGENIE, qgeniePhotoRule,
                                            qgenieExistingDateSetting));
                                    if (updateExistingPhotosThread != null) {
                                        updateExistingPhotosThread.start();
                                        mAddExistingPhotoToDatabaseThreadHashMap.put(qgenieServer.getUniqueID(), updateExistingPhotosThread);
                                    }
                                }
                            } else {
                                bShowNotification = true;
                            }
                        } else {
                            bShowNotification = true;
                        }
                    }

                    if (monitorServer != null) {
                        int monitorFolderRule = getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE).getInt(
                                "monitorfolder_auto_upload_rule_check", 1);
                        // Records whether a folder scan thread was started; that scan rebuilds the
                        // compare files itself, so only the other path does it here.
                        boolean do_upload = false;
                        if (monitorFolderRule == 0) {
                            monitorFolderRule = getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE).getInt("monitorfolder_auto_upload_existing_file",
                                    0);
                            String monitorFolderExistingFileDate = getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE).getString(
                                    "monitorfolder_auto_upload_existing_file_bydate", "");
                            if (((monitorFolderRule == 1) || (monitorFolderRule == 2)
                                    || (monitorFolderRule == 0 && CommonResource.isCheckByDate(QsyncService.this, monitorFolderExistingFileDate)))
                                    && mAddExistingFilesToDatabaseThreadHashMap.get(monitorServer.getUniqueID()) == null) {

                                Thread updateExistingFilesThread = new Thread(new UploadExistingFilesRunnable(monitorServer, monitorFolderRule, monitorFolderExistingFileDate));
                                if (updateExistingFilesThread != null) {
                                    updateExistingFilesThread.start();
                                    mAddExistingFilesToDatabaseThreadHashMap.put(monitorServer.getUniqueID(), updateExistingFilesThread);
                                }
                                do_upload = true;
                            }
                        }
                        // Without a scan, each monitored folder's compare files are deleted and a
                        // fresh before-compare file is created, and the counts are refreshed at
                        // the end.
                        if (!do_upload) {
                            ArrayList<QCL_DeviceAlbumItem> buffer = new ArrayList<QCL_DeviceAlbumItem>();
                            buffer = AutoUploadMonitorFolderSelectHelper.getMonitorFolderList(51);
                            if (buffer != null && buffer.size() > 0) {
                                for (int i = 0; i < buffer.size(); i++) {
                                    String compareToPath = buffer.get(i).getFullPath();
                                    if (mDetectFileChange != null) {
                                        mDetectFileChange.deleteAllCompareFile(compareToPath);
                                        mDetectFileChange.createBeforeCompareFile(compareToPath);
                                    }
                                }
                            }
                            bShowNotification = true;
                        }
                    }

                    if (bShowNotification) {
                        showNotificationInfo(false);
                    }
                    DebugLog.log(TAG + "--------");
                }
            } catch (Exception ex) {
                DebugLog.log(ex);
            } finally {
                // Runs on every exit path, including the early returns, so a failed INIT still
                // counts as initialized; only DEINIT or the rescan extra clears mIsInited again.
                mIsReady = true;
                mIsInited = true;
            }
        }
    }

    /**
     * Instance wrapper for bound clients and the only path in this class that can pass true and so
     * update the system notification.
     */
    public void showNotification(boolean isShow) {
        try {
            showNotificationInfo(isShow);
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Teardown run on mHandlerThread for DEINIT under the same lock as INIT. It interrupts scan
     * threads, forgets servers and observers, deinitializes the task manager and releases the
     * tunnel wrapper singleton; the finally block resets the three flags even when a step throws.
     */
    private class doDeinitializeQsyncServiceRunnable implements Runnable {
        @Override
        public void run() {
            try {
                synchronized (QsyncService.this) {
                    // Putting null back lets the next INIT start a new scan for that server.
                    for (QCL_Server server : mServerList) {
                        if (mAddExistingPhotoToDatabaseThreadHashMap.get(server.getUniqueID()) != null) {
                            mAddExistingPhotoToDatabaseThreadHashMap.get(server.getUniqueID()).interrupt();
                            mAddExistingPhotoToDatabaseThreadHashMap.put(server.getUniqueID(), null);
                        }
                        if (mAddExistingFilesToDatabaseThreadHashMap.get(server.getUniqueID()) != null) {
                            mAddExistingFilesToDatabaseThreadHashMap.get(server.getUniqueID()).interrupt();
                            mAddExistingFilesToDatabaseThreadHashMap.put(server.getUniqueID(), null);
                        }
                    }

                    // Cleared so the listener callbacks add no tasks until the next INIT rebuilds
                    // the list.
                    mServerList.clear();

                    // The loop does nothing when no INIT has registered observers, because the
                    // list is then empty.
                    for (QsyncMediaTableObserver observer : mMediaObservers) {
                        mContentResolver.unregisterContentObserver(observer);
                    }
                    mMediaObservers.clear();

                    DebugLog.log(TAG + "mCameraUploadManager.deinitialize() called");

                    if (mCameraUploadManager != null) {
                        mCameraUploadManager.deinitialize();
                        mCameraUploadManager = null;
                    }

                    // Paired with acquireSingletonObject at the start of INIT.
                    TutkTunnelWrapper.releaseSingletonObject();
                }
            } catch (Exception ex) {
                DebugLog.log(ex);
            } finally {
                mIsReady = true;
                mIsInited = false;
                mServiceIsStart = false;
            }
        }
    }

    /**
     * Returns a new list holding the manager's sorted tasks, so callers can add or remove entries
     * without changing the manager's list; the task objects themselves are shared.
     */
    public static ArrayList<QsyncUploadTask> getUploadList() {
        ArrayList<QsyncUploadTask> uploadTaskList = new ArrayList<QsyncUploadTask>();
        uploadTaskList.addAll(QsyncUploadTaskManager.getSortedTaskList());
        return uploadTaskList;
    }

    /**
     * Status methods share one pattern: post a STATUS_* message when the status handler exists,
     * otherwise run the action on the caller's thread. Posting returns at once and the work
     * happens later on mStatusHandlerThread, in posting order.
     */
    public static void removeAllCompletedTasks() {
        if (mStatusHandler != null && mStatusHandlerThread != null) {
            mStatusHandler.sendEmptyMessage(STATUS_REMOVE_ALL_COMPLETED_TASKS);
        } else {
            actionRemoveAllCompletedTasks();
        }
    }

    /**
     * Guarded by mPrevoiusActionCompleted, so it is skipped entirely while another guarded action
     * is in progress.
     */
    private static void actionRemoveAllCompletedTasks() {
        if (mPrevoiusActionCompleted) {
            DebugLog.log(TAG + "actionRemoveAllCompletedTasks()");
            mPrevoiusActionCompleted = false;
            QsyncUploadTaskManager.removeAllCompletedTasks(mAppContext);
            showNotificationInfo(false);
            mPrevoiusActionCompleted = true;
        }
    }

    public static void removeAllTasks() {
        if (mStatusHandler != null && mStatusHandlerThread != null) {
            mStatusHandler.sendEmptyMessage(STATUS_REMOVE_ALL_TASKS);
        } else {
            actionRemoveAllTasks();
        }
    }

    private static void actionRemoveAllTasks() {
        if (mPrevoiusActionCompleted) {
            DebugLog.log(TAG + "actionRemoveAllTasks()");
            mPrevoiusActionCompleted = false;
            QsyncUploadTaskManager.removeAllTasks(mAppContext);
            showNotificationInfo(false);
            mPrevoiusActionCompleted = true;
        }
    }

    public static void startAllIncompleteTasks() {
        if (mStatusHandler != null && mStatusHandlerThread != null) {
            mStatusHandler.sendEmptyMessage(STATUS_START_ALL_INCOMPLETED_TASKS);
        } else {
            actionStartAllIncompletedTasks();
        }
    }

    /**
     * The stored statuses are changed first and the manager thread is woken afterwards, so it sees
     * the tasks already marked as waiting.
     */
    private static void actionStartAllIncompletedTasks() {
        if (mPrevoiusActionCompleted) {
            DebugLog.log(TAG + "actionStartAllIncompletedTasks()");
            mPrevoiusActionCompleted = false;
            QsyncUploadTaskManager.setAllIncompletedTaskToWaiting(mAppContext);
            QsyncUploadTaskManager.notifyUploadManagerThread();
            mPrevoiusActionCompleted = true;
        }
    }

    /**
     * Same as startAllIncompleteTasks but uses the manager's Force3G variant;
     * startAllIncompleteTasksForceNoCharge below uses the ForceNoCharge variant in the same way.
     */
    public static void startAllIncompleteTasksForce3G() {
        if (mStatusHandler != null && mStatusHandlerThread != null) {
            mStatusHandler.sendEmptyMessage(STATUS_START_ALL_INCOMPLETED_TASKS_FORCE_3G);
        } else {
            actionStartAllIncompletedTasksForce3G();
        }
    }

    public static void startAllIncompleteTasksForceNoCharge() {
        if (mStatusHandler != null && mStatusHandlerThread != null) {
            mStatusHandler.sendEmptyMessage(STATUS_START_ALL_INCOMPLETED_TASKS_FORCE_NO_CHARGE);
        } else {
            actionStartAllIncompletedTasksForceNoCharge();
        }
    }

    private static void actionStartAllIncompletedTasksForceNoCharge() {
        if (mPrevoiusActionCompleted) {
            DebugLog.log(TAG + "actionStartAllIncompletedTasks()");
            mPrevoiusActionCompleted = false;
            QsyncUploadTaskManager.setAllIncompletedTaskToWaitingForceNoCharge(mAppContext);
            QsyncUploadTaskManager.notifyUploadManagerThread();
            mPrevoiusActionCompleted = true;
        }
    }

    private static void actionStartAllIncompletedTasksForce3G() {
        if (mPrevoiusActionCompleted) {
            DebugLog.log(TAG + "actionStartAllIncompletedTasks()");
            mPrevoiusActionCompleted = false;
            QsyncUploadTaskManager.setAllIncompletedTaskToWaitingForce3G(mAppContext);
            QsyncUploadTaskManager.notifyUploadManagerThread();
            mPrevoiusActionCompleted = true;
        }
    }

    public static void startAllOverwriteSkippedTasks() {
        if (mStatusHandler != null && mStatusHandlerThread != null) {
            mStatusHandler.sendEmptyMessage(STATUS_START_ALL_OVERWRITE_SKIPPED_TASKS);
        } else {
            actionStartAllOverwriteSkippedTasks();
        }
    }

    /**
     * Moves skipped tasks to an overwrite-and-wait state in the database, then wakes the manager.
     */
    private static void actionStartAllOverwriteSkippedTasks() {
        if (mPrevoiusActionCompleted) {
            DebugLog.log(TAG + "actionStartAllOverwriteSkippedTasks()");
            mPrevoiusActionCompleted = false;
            QsyncUploadTaskManager.setAllSkippedTaskToOverwriteWaiting(mAppContext);
            QsyncUploadTaskManager.notifyUploadManagerThread();
            mPrevoiusActionCompleted = true;
        }
    }

    public static void startAllIncompleteAndSkippedTasks() {
        if (mStatusHandler != null && mStatusHandlerThread != null) {
            mStatusHandler.sendEmptyMessage(STATUS_START_ALL_INCOMPLETE_AND_SKIPPED_TASKS);
        } else {
            actionStartAllIncompleteAndSkippedTasks();
        }
    }

    /**
     * Covers both incomplete and skipped tasks in one database update before waking the manager.
     */
    private static void actionStartAllIncompleteAndSkippedTasks() {
        if (mPrevoiusActionCompleted) {
            DebugLog.log(TAG + "actionStartAllIncompleteAndSkippedTasks()");
            mPrevoiusActionCompleted = false;
            QsyncUploadTaskManager.setAllIncompletedAndSkippedTaskToWaiting(mAppContext);
            QsyncUploadTaskManager.notifyUploadManagerThread();
            mPrevoiusActionCompleted = true;
        }
    }

    /**
     * Posts the Wi-Fi-only cancel; cancelAllRunningTasksToChargeOnlyFail below does the same for
     * the charge-only case.
     */
    public static void cancelAllRunningTasksToWifiOnlyFail() {
        if (mStatusHandler != null && mStatusHandlerThread != null) {
            mStatusHandler.sendEmptyMessage(STATUS_CANCEL_ALL_RUNNING_TASKS_TO_WIFI_ONLY);
        } else {
            actionCancelAllRunningTasksToWifiOnlyFail();
        }
    }

    public static void cancelAllRunningTasksToChargeOnlyFail() {
        if (mStatusHandler != null && mStatusHandlerThread != null) {
            mStatusHandler.sendEmptyMessage(STATUS_CANCEL_ALL_RUNNING_TASKS_TO_CHARGE_ONLY);
        } else {
            actionCancelAllRunningTasksToChargeOnlyFail();
        }
    }

    /**
     * Runs on the caller's thread with no handler hop: cancels running tasks and their thread,
     * returns incomplete tasks that are not stopped to waiting, then wakes the manager. It shares
     * the busy flag, so it is skipped while another guarded action runs.
     */
    public static void cancelCurrentRunningTaskAndRestartThread() {
        if (mPrevoiusActionCompleted) {
            mPrevoiusActionCompleted = false;
            QsyncUploadTaskManager.cancelAllRunningTasksAndThread();
            QsyncUploadTaskManager.setAllIncompletedNotStopTaskToWaiting(mAppContext);
            QsyncUploadTaskManager.notifyUploadManagerThread();
            mPrevoiusActionCompleted = true;
        }
    }

    /**
     * Drops the running tasks first, then marks failed tasks to wait for charging, refreshes the
     * counts and wakes the manager. The Wi-Fi-only action below is the same with the Wi-Fi wait
     * state.
     */
    private static void actionCancelAllRunningTasksToChargeOnlyFail() {
        if (mPrevoiusActionCompleted) {
            DebugLog.log(TAG + "actionCancelAllRunningTasks()");
            mPrevoiusActionCompleted = false;
            QsyncUploadTaskManager.removeAllRunningTasks();
            QsyncUploadTaskManager.setAllFailTaskToWaitForCharge(mAppContext);
            showNotificationInfo(false);
            QsyncUploadTaskManager.notifyUploadManagerThread();
            mPrevoiusActionCompleted = true;
        }
    }

    private static void actionCancelAllRunningTasksToWifiOnlyFail() {
        if (mPrevoiusActionCompleted) {
            DebugLog.log(TAG + "actionCancelAllRunningTasks()");
            mPrevoiusActionCompleted = false;
            QsyncUploadTaskManager.removeAllRunningTasks();
            QsyncUploadTaskManager.setAllFailTaskToWaitForWifi(mAppContext);
            showNotificationInfo(false);
            QsyncUploadTaskManager.notifyUploadManagerThread();
            mPrevoiusActionCompleted = true;
        }
    }

    /**
     * Persists the highest handled media id under the URI path key, which INIT's catch-up loop
     * reads back. On the status thread the write is ordered with the other actions; msg.arg1
     * carries the id and msg.obj the path.
     */
    public static void updateLatestMediaIdToPreference(String uriPath, int id) {
        if (mStatusHandler != null && mStatusHandlerThread != null) {
            Message msg = Message.obtain();
            msg.what = STATUS_UPDATE_PREFERENCE_LATEST_MEDIA_ID;
            msg.arg1 = id;
            msg.obj = uriPath;
            mStatusHandler.sendMessage(msg);
        } else {
            actionUpdateLatestMediaIdToPreference(uriPath, id);
        }
    }

    /**
     * commit() writes synchronously on whichever thread runs this; without a context nothing is
     * written.
     */
    private static void actionUpdateLatestMediaIdToPreference(String uriPath, int id) {
        if (mPrevoiusActionCompleted) {
            DebugLog.log(TAG + "actionUpdateLatestMediaIdToPreference()");
            mPrevoiusActionCompleted = false;
            if (mAppContext != null) {
                DebugLog.log("uriPath: " + uriPath + ", maxId: " + id);
                mAppContext.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE).edit().putInt(uriPath, id).commit();
            }
            mPrevoiusActionCompleted = true;
        }
    }

    public static void startAllWifiOnlyFailedTasks() {
        if (mStatusHandler != null && mStatusHandlerThread != null) {
            mStatusHandler.sendEmptyMessage(STATUS_START_ALL_INCOMPLETED_WIFI_PAUSED_TASKS);
        } else {
            actionStartAllIncompletedWifiPausedTasks();
        }
    }

    /**
     * Moves tasks that failed for the Wi-Fi-only rule back to waiting, then wakes the manager; the
     * charge-only method below does the same for charge-only failures.
     */
    private static void actionStartAllIncompletedWifiPausedTasks() {
        if (mPrevoiusActionCompleted) {
            DebugLog.log(TAG + "actionStartAllIncompletedWifiPausedTasks()");
            mPrevoiusActionCompleted = false;
            QsyncUploadTaskManager.setAllWifiOnlyFailedTaskToWaiting(mAppContext);
            QsyncUploadTaskManager.notifyUploadManagerThread();
            mPrevoiusActionCompleted = true;
        }
    }

    public static void startAllChargeOnlyFailedTasks() {
        if (mStatusHandler != null && mStatusHandlerThread != null) {
            mStatusHandler.sendEmptyMessage(STATUS_START_ALL_INCOMPLETED_CHARGE_PAUSED_TASKS);
        } else {
            actionStartAllIncompletedChargePausedTasks();
        }
    }

    private static void actionStartAllIncompletedChargePausedTasks() {
        if (mPrevoiusActionCompleted) {
            DebugLog.log(TAG + "actionStartAllIncompletedWifiPausedTasks()");
            mPrevoiusActionCompleted = false;
            QsyncUploadTaskManager.setAllChargeOnlyFailedTaskToWaiting(mAppContext);
            QsyncUploadTaskManager.notifyUploadManagerThread();
            mPrevoiusActionCompleted = true;
        }
    }

    public static void stopAllTasks() {
        if (mStatusHandler != null && mStatusHandlerThread != null) {
            mStatusHandler.sendEmptyMessage(STATUS_STOP_ALL_TASKS);
        } else {
            actionStopAllTasks();
        }
    }

    /**
     * Drops running tasks before marking incomplete ones stopped in the database; unlike the
     * cancel actions it does not wake the manager or refresh the counts.
     */
    private static void actionStopAllTasks() {
        if (mPrevoiusActionCompleted) {
            DebugLog.log(TAG + "actionStopAllTasks()");
            mPrevoiusActionCompleted = false;
            QsyncUploadTaskManager.removeAllRunningTasks();
            QsyncUploadTaskManager.setAllIncompletedTaskToStopped(mAppContext);
            mPrevoiusActionCompleted = true;
        }
    }

    public static void pauseAllTasks() {
        if (mStatusHandler != null && mStatusHandlerThread != null) {
            mStatusHandler.sendEmptyMessage(STATUS_PAUSE_ALL_TASKS);
        } else {
            actionPauseAllTasks();
        }
    }

    /**
     * Only the stored statuses change here; running tasks are not removed, unlike
     * actionStopAllTasks.
     */
    private static void actionPauseAllTasks() {
        if (mPrevoiusActionCompleted) {
            DebugLog.log(TAG + "actionPauseAllTasks()");
            mPrevoiusActionCompleted = false;
            QsyncUploadTaskManager.setAllIncompletedTaskToPaused(mAppContext);
            mPrevoiusActionCompleted = true;
        }
    }

    /**
     * Runs synchronously on the caller's thread and outside the busy flag: cancels the transfer,
     * deletes its temp file, drops it from the running set and the task list, wakes the manager
     * and refreshes the counts. task must be non-null.
     */
    public static void removeTask(QsyncUploadTask task) {
        task.cancel();
        task.deleteTempFile();

        QsyncUploadTaskManager.removeRunningTask(task);
        QsyncUploadTaskManager.removeTask(task);
        QsyncUploadTaskManager.notifyUploadManagerThread();

        QsyncService.showNotificationInfo(false);
    }

    /**
     * Status 4 is set on the object before pauseTaskInDatabase stores it; a null task is ignored.
     */
    public static void stopTask(QsyncUploadTask task) {
        if (task != null) {
            QsyncUploadTaskManager.removeRunningTask(task);

            task.setStatus(4);
            QsyncUploadTaskManager.pauseTaskInDatabase(mAppContext, task);
            QsyncUploadTaskManager.notifyUploadManagerThread();
        }
    }

    /**
     * retry() resets the task before startTaskInDatabase stores it, then the manager is woken and
     * the counts refreshed; a null task is ignored.
     */
    public static void startTask(QsyncUploadTask task) {
        if (task != null) {
            task.retry();
            QsyncUploadTaskManager.startTaskInDatabase(mAppContext, task);
            QsyncUploadTaskManager.notifyUploadManagerThread();
            QsyncService.showNotificationInfo(false);
        }
    }

    /**
     * Linear search over the sorted list for a matching item id; any id below 0 returns null
     * without searching, as does an id with no match.
     */
    public static QsyncUploadTask getTask(long itemId) {
        if (itemId > -1) {
            ArrayList<QsyncUploadTask> sortedTaskList = QsyncUploadTaskManager.getSortedTaskList();
            for (int i = 0; i < sortedTaskList.size(); i++) {
                QsyncUploadTask task = sortedTaskList.get(i);
                if (task.getItemId() == itemId) {
                    return task;
                }
            }
        }
        return null;
    }

    public static ArrayList<QsyncUploadTask> getTodayTask() {
        ArrayList<QsyncUploadTask> retTaskList = new ArrayList<QsyncUploadTask>();
        ArrayList<QsyncUploadTask> tempTaskList = QsyncUploadTaskManager.getTaskList();
        if (tempTaskList != null && tempTaskList.size() > 0) {
            for (int i = 0; i < tempTaskList.size(); i++) {
                QsyncUploadTask task = tempTaskList.get(i);
            }
        }

        return retTaskList;
    }

    /**
     * Tears down in order: drop pending media changes, interrupt the queue worker, post DEINIT
     * (which runs later on mHandlerThread, after this method returns), drop DetectFileChange,
     * cancel pending compare-file rebuilds, destroy the monitor manager and stop the battery
     * monitor. Exceptions are logged, and super.onDestroy() is skipped if one occurs before it.
     */
    @Override
    public void onDestroy() {
        DebugLog.log(TAG + "onDestroy() called");
        try {
            if (mAutoUploadContentChangeQueue != null) {
                mAutoUploadContentChangeQueue.clear();
                mAutoUploadContentChangeQueue = null;
            }

            // A worker sleeping in its wait loop leaves the loop through its catch when
            // interrupted.
            if (addAutoUploadThread != null) {
                addAutoUploadThread.interrupt();
            }
            addAutoUploadThread = null;

            if (mHandler != null && mHandlerThread != null) {
                mHandler.sendEmptyMessage(DEINIT);
            }
            if (mDetectFileChange != null) {
                mDetectFileChange = null;
            }
            if (mCreateMonitorCompareHandler != null) {
                mCreateMonitorCompareHandler.removeCallbacksAndMessages(null);
            }
            if (mMonitorFileManager != null) {
                mMonitorFileManager.onDestory();
                mMonitorFileManager = null;
            }
            if (mBatteryMonitorReceiver != null) {
                mBatteryMonitorReceiver.stopMonitor(mAppContext, SERVICE_NAME);
            }
            super.onDestroy();
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Number of tasks counted by the existing-media and existing-file scans since the last full
     * INIT.
     */
    public static int getFakedMediaTotalCount() {
        return mFakedMediaTotalCount;
    }

    private static int mFakedMediaTotalCount;

    /**
     * Queues every existing photo and video that matches a server's folder selection and cut-off
     * date, then sets the rule_check flag for that server kind back to 1. Runs on its own thread
     * started by INIT, and first removes the server's auto_upload tasks so the scan does not add
     * them twice.
     */
    private class UploadExistingPhotosRunnable implements Runnable {
        private QCL_Server uploadServer = null;
        private int deviceType = 0;
        private int uploadRule = 1;
        private String specificDate = "";

        public UploadExistingPhotosRunnable(QCL_Server server, int type, int rule, String checkDate) {
            uploadServer = server;
            deviceType = type;
            uploadRule = rule;
            specificDate = checkDate;
        }

        @Override
        public void run() {
            try {
                // Without the manager or the resolver nothing is scanned and only the counts are
                // refreshed.
                if (mCameraUploadManager != null && mContentResolver != null) {
                    QsyncUploadTaskManager.removeTasksByServerID(QsyncService.this, uploadServer.getUniqueID(), "auto_upload");

                    SharedPreferences settings = mAppContext.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);

                    mIsReady = false;
                    if (uploadServer != null) {
                        int networkPolicy = CommonResource.getAutoWifiOnlyValue(mAppContext);
                        // Any deviceType other than TYPE_AUTOUPLOAD_PHOTO_NAS reads the other
                        // photo conflict setting.
                        int overwritePolicy = CommonResource.getUploadConflictSettingValue(mAppContext,
                                deviceType == TYPE_AUTOUPLOAD_PHOTO_NAS ? TYPE_AUTOUPLOAD_PHOTO_NAS : TYPE_AUTOUPLOAD_PHOTO_QGENIE, CommonResource.supportRename(uploadServer));

                        // Both projections hold _ID, DATA and DATE_MODIFIED;
                        // addUploadTaskFromSelectAlbum reads only DATA.
                        String[] proj = new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_MODIFIED};
                        String[] proj_video = new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_MODIFIED};

                        int selectType;
                        if (deviceType == TYPE_AUTOUPLOAD_PHOTO_NAS) {
                            selectType = settings.getInt("auto_upload_select_folder", 1);
                        } else {
                            selectType = settings.getInt("auto_upload_select_folder_qgenie", 1);
                        }

                        Cursor cur = null;
                        int fakedCount = 0;
                        // Album selection: one image query and one video query per selected
                        // bucket, each ordered by _ID. Example: 2 albums produce 4 queries. The
                        // album list must not be null here.
                        if (selectType == 3) {
                            ArrayList<QCL_DeviceAlbumItem> list = new ArrayList<QCL_DeviceAlbumItem>();
                            if (deviceType == TYPE_AUTOUPLOAD_PHOTO_NAS) {
                                list = ServerAutoUploadAlbumSelectHelper.getAlbumList(11);
                            } else {
                                list = ServerAutoUploadAlbumSelectHelper.getAlbumList(12);
                            }
                            for (int i = 0; i < list.size(); i++) {
                                String where = "bucket_id = " + list.get(i).getBucketId();
                                DebugLog.log(" custom select: " + where);
                                cur = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, where, null, MediaStore.MediaColumns._ID);
                                fakedCount += addUploadTaskFromSelectAlbum(cur, uploadServer, networkPolicy, overwritePolicy, deviceType, uploadRule, specificDate);

                                cur = mContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj_video, where, null, MediaStore.MediaColumns._ID);
                                fakedCount += addUploadTaskFromSelectAlbum(cur, uploadServer, networkPolicy, overwritePolicy, deviceType, uploadRule, specificDate);
                            }
                        } else if (selectType == 2) {
                            String where = MediaStore.MediaColumns.DATA + " LIKE '%dcim%'";
                            DebugLog.log(" custom select: " + where);
                            cur = mContentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, where, null, MediaStore.MediaColumns._ID);
                            fakedCount += addUploadTaskFromSelectAlbum(cur, uploadServer, networkPolicy, overwritePolicy, deviceType, uploadRule, specificDate);

                            cur = mContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj_video, where, null, MediaStore.MediaColumns._ID);
                            fakedCount += addUploadTaskFromSelectAlbum(cur, uploadServer, networkPolicy, overwritePolicy, deviceType, uploadRule, specificDate);
                        } else {
                            for (Uri uri : OBSERVED_MEDIA_URIS) {
                                cur = mContentResolver.query(uri, proj, null, null, MediaStore.MediaColumns._ID);
                                fakedCount += addUploadTaskFromSelectAlbum(cur, uploadServer, networkPolicy, overwritePolicy, deviceType, uploadRule, specificDate);
                            }
                        }
                        // addUploadTaskFromSelectAlbum already closes each cursor it receives;
                        // this closes the last one again.
                        if (cur != null) {
                            cur.close();
                        }
                        // The helper returns the cursor row count, so this total includes rows the
                        // path filters skipped.
                        mFakedMediaTotalCount += fakedCount;

                        QsyncUploadTaskManager.notifyUploadManagerThread();
                        // With rule_check back at 1, the next INIT does not rescan existing media
                        // for this server kind until the setting is switched to 0 again.
                        SharedPreferences.Editor settings_edit = getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE).edit();
                        if (uploadServer.isQGenie()) {
                            settings_edit.putInt("qgenie_photo_auto_upload_rule_check", 1).commit();
                        } else {
                            settings_edit.putInt("photo_auto_upload_rule_check", 1).commit();
                        }
                    }
                }

                showNotificationInfo(false);
            } catch (Exception ex) {
                DebugLog.log(ex);
                DebugLog.log(TAG + "exception: " + ex.getMessage());
            }
            // Outside the try, so it also runs after an exception.
            mIsReady = true;
        }
    }

    /**
     * Monitor-folder counterpart of UploadExistingPhotosRunnable: removes the server's
     * monitor_folder tasks, then for each monitored folder rebuilds its compare files, queues a
     * folder task for the folder itself and walks its contents recursively, and finally sets the
     * monitor rule_check back to 1.
     */
    private class UploadExistingFilesRunnable implements Runnable {
        private QCL_Server uploadServer = null;
        private int uploadRule = 1;
        private String specificDate = "";

        public UploadExistingFilesRunnable(QCL_Server server, int rule, String checkDate) {
            uploadServer = server;
            uploadRule = rule;
            specificDate = checkDate;
        }

        @Override
        public void run() {
            try {
                if (mCameraUploadManager != null) {
                    QsyncUploadTaskManager.removeTasksByServerID(QsyncService.this, uploadServer.getUniqueID(), "monitor_folder");

                    SharedPreferences settings = mAppContext.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);

                    mIsReady = false;
                    ArrayList<QCL_DeviceAlbumItem> selectedFolderList = new ArrayList<QCL_DeviceAlbumItem>();
                    // Reads the monitor list cached under key 51 by INIT; an empty or missing list
                    // skips the scan, though the counts are still refreshed.
                    selectedFolderList = AutoUploadMonitorFolderSelectHelper.getMonitorFolderList(51);
                    if (uploadServer != null && selectedFolderList != null && selectedFolderList.size() > 0) {
                        int networkPolicy = CommonResource.getAutoWifiOnlyValue(mAppContext);
                        int overwritePolicy = CommonResource.getUploadConflictSettingValue(mAppContext, TYPE_MONITORFODER_NAS, CommonResource.supportRename(uploadServer));

                        int fakedCount = 0;
                        for (int i = 0; i < selectedFolderList.size(); i++) {
                            String filePath = selectedFolderList.get(i).getFullPath();
                            // Compare files are rebuilt before the filters run, so even a folder
                            // skipped below gets a new before-compare file.
                            if (mDetectFileChange != null) {
                                mDetectFileChange.deleteAllCompareFile(filePath);
                                mDetectFileChange.createBeforeCompareFile(filePath);
                            }
                            if (CommonResource.isInDownloadFolder(mAppContext, filePath))
                                continue;
                            if (CommonResource.isHiddenFile(filePath))
                                continue;
                            // The cut-off is checked on the folder path itself; a folder not
                            // modified after the date is skipped along with everything in it.
                            if (!CommonResource.isFileModifyAfterDate(filePath, specificDate))
                                continue;
                            QsyncUploadTask task = new QsyncUploadTask();
                            task.setServer(uploadServer);
                            task.setRemoteFolderPath(CommonResource.getMonitorFolderUploadPath(mAppContext, uploadServer));
                            task.setDisplayDstFolderPath(uploadServer.getMonitorFolderUploadDisplayPath());
                            task.setManager(mCameraUploadManager);
                            task.setTaskType("monitor_folder");

                            task.setNetworkPolicy(CommonResource.transferWifiPolicy(networkPolicy));
                            task.setOverwritePolicy(CommonResource.transferUploadPolicy(overwritePolicy));

                            task.setLocalFileName(filePath);
                            // The monitored folder itself becomes a folder task; rule 2 maps to
                            // upload rule 1 and any other rule to 0.
                            task.setIsFolder(true);
                            task.updateUploadName(mAppContext);
                            task.setTaskUploadRule(uploadRule == 2 ? 1 : 0);
                            mCameraUploadManager.addTask(task);
                            checkPauseStatus("monitor_folder", task);
                            // Counts the folder task, then adds the number of tasks created for
                            // its contents.
                            fakedCount++;

                            showNotificationInfo(false);
                            fakedCount += addUploadTaskFromSelectMonitorFolder(selectedFolderList.get(i).getFullPath(), uploadServer, networkPolicy, overwritePolicy, uploadRule, specificDate);
                        }

                        mFakedMediaTotalCount += fakedCount;

                        QsyncUploadTaskManager.notifyUploadManagerThread();
                        SharedPreferences.Editor settings_edit = getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE).edit();
                        settings_edit.putInt("monitorfolder_auto_upload_rule_check", 1).commit();
                    }
                }
                showNotificationInfo(false);
            } catch (Exception ex) {
                DebugLog.log(ex);
                DebugLog.log(TAG + "exception: " + ex.getMessage());
            }
            // Outside the try, so it also runs after an exception.
            mIsReady = true;
        }
    }

    /**
     * Delegates to MonitorFileManager.resetMonitorFolder; does nothing once onDestroy has dropped
     * the manager.
     */
    public static void removeAllMonitorFolder() {
        if (mMonitorFileManager != null) {
            mMonitorFileManager.resetMonitorFolder();
        }
    }

    /**
     * Walks a MediaStore cursor and adds one upload task, plus any thumbnail tasks, per row whose
     * DATA path passes the download-folder, hidden-file and cut-off filters. A continue inside the
     * do-while jumps to cur.moveToNext(), so skipped rows still advance the cursor. After the
     * first added task it wakes the manager and sleeps 1 s; later tasks are added without pausing.
     * Closes the cursor and returns its row count; a null cursor returns 0.
     */
    private int addUploadTaskFromSelectAlbum(Cursor cur, QCL_Server server, int networkPolicy, int overwritePolicy, int type, int uploadRule, String specificDate) {
        int cnt = 0;
        if (cur != null) {
            cnt = cur.getCount();
        }
        boolean isFirstInsertTask = true;
        if (cur != null) {
            cur.moveToFirst();
        }
        // The do-while relies on moveToFirst above having placed the cursor on row 0, which holds
        // whenever the count is positive.
        if (cnt > 0) {
            String baseUploadPath = CommonResource.getPhotoAutoUploadPath(mAppContext, server);
            do {
                // getColumnIndexOrThrow throws if DATA is missing from the projection; the
                // exception reaches the caller's catch.
                String path = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                if (path != null && path.length() > 0) {
                    if (CommonResource.isInDownloadFolder(mAppContext, path))
                        continue;
                    if (CommonResource.isHiddenFile(path))
                        continue;
                    if (!CommonResource.isFileModifyAfterDate(path, specificDate))
                        continue;
                    QsyncUploadTask task = new QsyncUploadTask();
                    task.setServer(server);
                    String remotePath = appendSubfolderToRemoteFolderPath(baseUploadPath, path, type);
                    task.setRemoteFolderPath(remotePath);
                    String baseDisplayUploadPath = CommonResource.getDisplayPhotoAutoUploadPath(mAppContext, server);
                    String displayPath = appendSubfolderToRemoteFolderPath(baseDisplayUploadPath, path, type);
                    task.setDisplayDstFolderPath(displayPath);

                    task.setNetworkPolicy(CommonResource.transferWifiPolicy(networkPolicy));
                    task.setOverwritePolicy(CommonResource.transferUploadPolicy(overwritePolicy));
                    task.setManager(mCameraUploadManager);
                    task.setLocalFileName(path);
                    task.updateUploadName(mAppContext);
                    // Rule 2 maps to upload rule 1; rules 0 and 1 map to 0.
                    task.setTaskUploadRule(uploadRule == 2 ? 1 : 0);
                    addThumbnailUploadTask(mAppContext, server, path, remotePath, displayPath, task.getNetworkPolicy(), task.getOverwritePolicy(), "auto_upload", uploadRule, specificDate);
                    mCameraUploadManager.addTask(task);
                    checkPauseStatus("auto_upload", task);
                    if (isFirstInsertTask) {
                        QsyncUploadTaskManager.notifyUploadManagerThread();
                        try {
                            // An interrupt during this sleep is printed and the loop carries on.
                            Thread.sleep(1000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        isFirstInsertTask = false;
                    }
                    showNotificationInfo(false);
                }
            } while (cur.moveToNext());
        }
        if (cur != null) {
            cur.close();
        }
        return cnt;
    }

    /**
     * Lists one directory level and recurses: each regular file that passes the filters gets an
     * upload task plus thumbnail tasks, and each subdirectory gets a folder task and is then
     * walked itself. Subdirectories are not filtered by download folder, hidden name or date.
     * Returns the number of file and folder tasks added at this level and below; a null path or
     * server returns 0 and an exception returns what this level counted so far.
     */
    private int addUploadTaskFromSelectMonitorFolder(String filePath, QCL_Server server, int networkPolicy, int overwritePolicy, int uploadRule, String specificDate) {
        int cnt = 0;
        if (filePath != null && server != null) {
            try {
                File file = new File(filePath);
                // listFiles() returns null when the path is not a directory or cannot be read,
                // which makes this level add nothing.
                File[] fileArray = file.listFiles();
                String baseUploadPath = CommonResource.getMonitorFolderUploadPath(mAppContext, server);
                boolean isFirstInsertTask = true;
                if (fileArray != null && fileArray.length > 0) {
                    for (int i = 0; i < fileArray.length; i++) {
                        String path = fileArray[i].getAbsolutePath();
                        if (path != null && path.length() > 0) {
                            if (!fileArray[i].isDirectory()) {
                                if (CommonResource.isInDownloadFolder(mAppContext, path))
                                    continue;
                                if (CommonResource.isHiddenFile(path))
                                    continue;
                                if (!CommonResource.isFileModifyAfterDate(path, specificDate))
                                    continue;
                                QsyncUploadTask task = new QsyncUploadTask();
                                task.setServer(server);
                                String remotePath = appendSubfolderToRemoteFolderPath(baseUploadPath, path, TYPE_MONITORFODER_NAS);
                                task.setRemoteFolderPath(remotePath);
                                String baseDisplayPath = CommonResource.getDisplayMonitorFolderUploadPath(mAppContext, server);
                                String displayPath = appendSubfolderToRemoteFolderPath(baseDisplayPath, path, TYPE_MONITORFODER_NAS);
                                task.setDisplayDstFolderPath(displayPath);

                                task.setNetworkPolicy(CommonResource.transferWifiPolicy(networkPolicy));
                                task.setOverwritePolicy(CommonResource.transferUploadPolicy(overwritePolicy));
                                task.setTaskType("monitor_folder");
                                task.setManager(mCameraUploadManager);
                                task.setLocalFileName(path);
                                task.updateUploadName(mAppContext);
                                task.setTaskUploadRule(uploadRule == 2 ? 1 : 0);
                                addThumbnailUploadTask(mAppContext, server, path, remotePath, displayPath, task.getNetworkPolicy(), task.getOverwritePolicy(), "monitor_folder", uploadRule, specificDate);
                                mCameraUploadManager.addTask(task);
                                checkPauseStatus("monitor_folder", task);
                                // isFirstInsertTask is per call, so every directory level that
                                // adds a task wakes the manager and sleeps 1 s once.
                                if (isFirstInsertTask) {
                                    QsyncUploadTaskManager.notifyUploadManagerThread();
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e1) {
                                        e1.printStackTrace();
                                    }
                                    isFirstInsertTask = false;
                                }
                                showNotificationInfo(false);
                                cnt++;
                            } else {
                                // Directory entry: a folder task is queued for it, then the call
                                // below recurses into it with the same settings and adds its count
                                // to cnt.
                                QsyncUploadTask task = new QsyncUploadTask();
                                task.setServer(server);
                                String remotePath = appendSubfolderToRemoteFolderPath(baseUploadPath, path, TYPE_MONITORFODER_NAS);
                                task.setRemoteFolderPath(remotePath);
                                String baseDisplayPath = CommonResource.getDisplayMonitorFolderUploadPath(mAppContext, server);
                                String displayPath = appendSubfolderToRemoteFolderPath(baseDisplayPath, path, TYPE_MONITORFODER_NAS);
                                task.setDisplayDstFolderPath(displayPath);

                                task.setManager(mCameraUploadManager);
                                task.setTaskType("monitor_folder");
                                task.setNetworkPolicy(CommonResource.transferWifiPolicy(networkPolicy));
                                task.setOverwritePolicy(CommonResource.transferUploadPolicy(overwritePolicy));
                                task.setIsFolder(true);
                                task.setLocalFileName(path);
                                task.updateUploadName(mAppContext);
                                task.setTaskUploadRule(uploadRule == 2 ? 1 : 0);
                                mCameraUploadManager.addTask(task);
                                checkPauseStatus("monitor_folder", task);
                                if (isFirstInsertTask) {
                                    QsyncUploadTaskManager.notifyUploadManagerThread();
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e1) {
                                        e1.printStackTrace();
                                    }
                                    isFirstInsertTask = false;
                                }
                                showNotificationInfo(false);
                                cnt++;

                                // recurse into the sub folder
                                cnt += addUploadTaskFromSelectMonitorFolder(path, server, networkPolicy, overwritePolicy, uploadRule, specificDate);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                DebugLog.log(ex);
            }
        }
        return cnt;
    }

    /**
     * Pauses a just-added task in the database when its kind of upload is paused: monitor_folder
     * tasks check the monitor flag and every other type checks the photo flag for the server's
     * kind. Thumbnail tasks added by the two folder-change callbacks are passed with type
     * auto_upload, so they follow the photo flags.
     */
    private static void checkPauseStatus(String type, QsyncUploadTask task) {
        try {
            if (mAppContext != null && type != null && task != null) {
                if (type.equals("monitor_folder")) {
                    int status = mAppContext.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE).getInt("pause_monitorfolder_auto_upload", 0);
                    if (status == 1) {
                        QsyncUploadTaskManager.pauseTaskInDatabase(mAppContext, task);
                    }
                } else {
                    int statusNas = mAppContext.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE).getInt("pause_photo_auto_upload", 0);
                    int statusGenie = mAppContext.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE).getInt("pause_qgenie_photo_auto_upload", 0);
                    // task.getServer() must be set; a null server throws, and the exception is
                    // caught and printed.
                    if (task.getServer().isQGenie()) {
                        if (statusGenie == 1) {
                            QsyncUploadTaskManager.pauseTaskInDatabase(mAppContext, task);
                        }
                    } else {
                        if (statusNas == 1) {
                            QsyncUploadTaskManager.pauseTaskInDatabase(mAppContext, task);
                        }
                    }
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Derives the remote folder for a local file. If the type's single-folder preference is 1, or
     * subfolders are off, the base path is returned; otherwise the file's parent directory name is
     * appended. Example: base "/Up" with "/storage/emulated/0/DCIM/Camera/a.jpg" gives
     * "/Up/Camera". Monitor-folder files instead keep their path relative to the monitored root,
     * prefixed by the root's name. mAppContext must be set.
     */
    public static String appendSubfolderToRemoteFolderPath(String remotePath, String localPath, int type) {
        boolean isSingleFolder = false;
        SharedPreferences settings = mAppContext.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);
        // Each photo type has its own single-folder key; any other type, including
        // TYPE_MONITORFODER_NAS, reads the monitor-folder key.
        if (type == TYPE_AUTOUPLOAD_PHOTO_NAS) {
            if (settings.getInt("nas_autoupload_to_single_folder", 0) == 1) {
                isSingleFolder = true;
            } else {
                isSingleFolder = false;
            }
        } else if (type == TYPE_AUTOUPLOAD_PHOTO_QGENIE) {
            if (settings.getInt("qgenie_autoupload_to_single_folder", 0) == 1) {
                isSingleFolder = true;
            } else {
                isSingleFolder = false;
            }
        } else {
            if (settings.getInt("monitorfolder_autoupload_to_single_folder", 0) == 1) {
                isSingleFolder = true;
            } else {
                isSingleFolder = false;
            }
        }

        if (!mKeepSubfolder || isSingleFolder) {
            return remotePath;
        }

        // File.separator is "/" on Android and String.split treats it as a regex. A leading "/"
        // gives an empty first element, so "/a.jpg" splits into 2 parts and gets no suffix.
        String[] arr = localPath.split(File.separator);
        if (arr.length <= 2) {
            return remotePath;
        }

        // The second-to-last element is the parent directory name.
        String relativePath = arr[arr.length - 2];
        String newPath = remotePath + File.separator + relativePath;
        // For monitor folders the first monitored root that prefixes localPath, compared with a
        // trailing separator so "/a/b" does not match "/a/bc/x", decides the suffix; with no
        // matching root the parent-name suffix above is kept.
        if (type == TYPE_MONITORFODER_NAS) {
            ArrayList<QCL_DeviceAlbumItem> list = new ArrayList<QCL_DeviceAlbumItem>();
            list = AutoUploadMonitorFolderSelectHelper.getMonitorFolderList(51);
            String monitorFolderPath = "";
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    String targetFolder = list.get(i).getFullPath() + File.separator;
                    if (localPath.startsWith(targetFolder)) {
                        monitorFolderPath = targetFolder;
                        break;
                    }
                }
            }
            if (!monitorFolderPath.isEmpty()) {
                // split drops the trailing empty string, so the last element is the root's own
                // name. Example: root "/sdcard/Docs" and file "/sdcard/Docs/a/b/c.txt": temparr
                // has 3 parts, arr has 6, relativePath is "Docs", and j runs 3 to 4 appending "a"
                // and "b", giving base + "/Docs/a/b". A file directly in the root gives base +
                // "/Docs".
                String[] temparr = monitorFolderPath.split(File.separator);
                relativePath = temparr[temparr.length - 1];
                newPath = remotePath + File.separator + relativePath;
                for (int j = temparr.length; j <= arr.length - 2; j++) {
                    newPath += File.separator + arr[j];
                }

            }
        }
        return newPath;
    }

    /**
     * Adds three thumbnail tasks for one photo, with image types 100, 400 and 800, all aimed at
     * remotePath + "/.@__thumb". Nothing is added unless thumbnail upload is enabled, the path is
     * non-empty, canThumbnail accepts it, it passes the download-folder, hidden-file and date
     * filters, it is not a directory and its lower-cased extension is a key of
     * CommonResource.PHOTO_TYPE_LIST. The policies arrive already converted, so they are set as
     * given.
     */
    public static void addThumbnailUploadTask(Context context, QCL_Server server, String path, String remotePath, String displayPath, int networkPolicy, int overwritePolicy,
                                              String taskType, int uploadRule, String specificDate) {
        if (CommonResource.isEnableThumbnailUpload(context)) {
            if (path != null && !path.isEmpty()) {
                if (!QCL_PhotoThumbnailUtil.canThumbnail(path))
                    return;
                if (CommonResource.isInDownloadFolder(context, path))
                    return;
                if (CommonResource.isHiddenFile(path))
                    return;
                if (!CommonResource.isFileModifyAfterDate(path, specificDate))
                    return;
                String uploadPath = remotePath + File.separator + ".@__thumb";
                File targetFile = new File(path);
                if (targetFile.isDirectory())
                    return;
                else {
                    String extensionName = "";
                    int dotIndex;
                    String fileName = targetFile.getName();
                    // The extension is taken only when the last dot is neither the first nor the
                    // last character. Example: "IMG_1.JPG" gives "jpg", while ".nomedia" and
                    // "photo." leave it as "".
                    if (((dotIndex = fileName.lastIndexOf('.')) > 0) && (dotIndex < (fileName.length() - 1))) {
                        extensionName = (fileName.substring(dotIndex + 1)).toLowerCase();
                        DebugLog.log("local media file extention: " + extensionName);
                    }
                    if (CommonResource.PHOTO_TYPE_LIST.get(extensionName) == null)
                        return;
                }
                QsyncUploadTask task = new QsyncUploadTask();
                task.setServer(server);
                task.setRemoteFolderPath(uploadPath);
                task.setDisplayDstFolderPath(displayPath);
                task.setImageType(100);
                // The modify time is the file's lastModified value in milliseconds, as a string,
                // and stays unset if the file no longer exists.
                if (targetFile.exists()) {
                    task.setModifyTime(String.valueOf(targetFile.lastModified()));
                }
                task.setNetworkPolicy(networkPolicy);
                task.setOverwritePolicy(overwritePolicy);
                task.setManager(mCameraUploadManager);
                task.setTaskType(taskType);
                task.setLocalFileName(path);
                task.updateUploadName(mAppContext);
                task.setTaskUploadRule(uploadRule == 2 ? 1 : 0);
                // mCameraUploadManager must be non-null here, so this runs only after INIT has
                // created it.
                mCameraUploadManager.addTask(task);
                checkPauseStatus(taskType, task);

                // The second and third tasks differ from the first only in image type; each goes
                // through checkPauseStatus right after addTask.
                task = new QsyncUploadTask();
                task.setServer(server);
                task.setRemoteFolderPath(uploadPath);
                task.setDisplayDstFolderPath(displayPath);
                task.setImageType(400);
                if (targetFile.exists()) {
                    task.setModifyTime(String.valueOf(targetFile.lastModified()));
                }
                task.setNetworkPolicy(networkPolicy);
                task.setOverwritePolicy(overwritePolicy);
                task.setManager(mCameraUploadManager);
                task.setTaskType(taskType);
                task.setLocalFileName(path);
                task.updateUploadName(mAppContext);
                task.setTaskUploadRule(uploadRule == 2 ? 1 : 0);
                mCameraUploadManager.addTask(task);
                checkPauseStatus(taskType, task);

                task = new QsyncUploadTask();
                task.setServer(server);
                task.setRemoteFolderPath(uploadPath);
                task.setDisplayDstFolderPath(displayPath);
                task.setImageType(800);
                if (targetFile.exists()) {
                    task.setModifyTime(String.valueOf(targetFile.lastModified()));
                }
                task.setNetworkPolicy(networkPolicy);
                task.setOverwritePolicy(overwritePolicy);
                task.setManager(mCameraUploadManager);
                task.setTaskType(taskType);
                task.setLocalFileName(path);
                task.updateUploadName(mAppContext);
                task.setTaskUploadRule(uploadRule == 2 ? 1 : 0);
                mCameraUploadManager.addTask(task);
                checkPauseStatus(taskType, task);
            }
        }
    }

    /**
     * isStatusUpdate true posts the removal to the status thread; false, or no status handler,
     * runs it on the caller's thread. Either way only auto_upload tasks of that server are removed
     * and the server's entry in mServerList is updated.
     */
    public static void removeTasksByServerID(String id, boolean isStatusUpdate) {
        if (isStatusUpdate && mStatusHandler != null && mStatusHandlerThread != null) {
            Message msg = Message.obtain();
            msg.what = STATUS_REMOVE_TASKS_BY_SERVER;
            msg.obj = id;
            mStatusHandler.sendMessage(msg);
        } else {
            actionRemoveTasksByServer(id, "auto_upload");
        }
    }

    /**
     * Clears the list in the finally block so it ends up empty even if an unregister call throws,
     * for example while mContentResolver is still null.
     */
    public static void unregisterAllAutoUploadObserver() {
        try {
            if (mMediaObservers != null) {
                for (QsyncMediaTableObserver observer : mMediaObservers) {
                    mContentResolver.unregisterContentObserver(observer);
                }
            }
        } catch (Exception ex1) {
            ex1.printStackTrace();
        } finally {
            if (mMediaObservers != null) {
                mMediaObservers.clear();
            }
        }
    }

    /**
     * Created in onCreate and used by the folder-change callbacks to delay compare-file rebuilds.
     */
    private static Handler mCreateMonitorCompareHandler;

    /**
     * Deletes and recreates the before-compare files of every monitored folder under key 51; does
     * nothing when the list is empty or DetectFileChange is gone.
     */
    private Runnable createMonitorCompareFile = new Runnable() {
        @Override
        public void run() {
            ArrayList<QCL_DeviceAlbumItem> list = new ArrayList<QCL_DeviceAlbumItem>();
            list = AutoUploadMonitorFolderSelectHelper.getMonitorFolderList(51);
            if (list != null && list.size() > 0 && mDetectFileChange != null) {
                for (int i = 0; i < list.size(); i++) {
                    String folderPath = list.get(i).getFullPath();
                    mDetectFileChange.deleteAllCompareFile(folderPath);
                    mDetectFileChange.createBeforeCompareFile(folderPath);
                }
            }
        }
    };

    /**
     * Called for a changed file or folder under a monitored folder. For each monitor-folder server
     * it skips paths already in the task database and the filtered paths, queues an upload task (a
     * folder task when isMonitorFolderChanged, otherwise a file task plus thumbnails), applies the
     * monitor pause flag, wakes the manager and restarts the compare-file rebuild timer.
     */
    @Override
    public void notifyFileContentChanged(String filePath, boolean isMonitorFolderChanged) {
        try {
            QsyncUploadTask task;
            String remotePath;
            String displayPath;

            // A single cut-off date applies to every monitor-folder server.
            String monitorFolderExistingFileDate = getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE).getString("monitorfolder_auto_upload_existing_file_bydate",
                    "");
            for (QCL_Server server : mServerList) {
                if (filePath != null && filePath.length() > 0) {
                    if (server != null) {
                        if (server.isMonitorFolderServer()) {
                            // hasThisTask opens and closes a task database manager per call; a
                            // path already stored for this server is not queued again.
                            if (hasThisTask(server.getUniqueID(), filePath)) {
                                continue;
                            }
                            if (CommonResource.isInDownloadFolder(mAppContext, filePath))
                                continue;
                            if (CommonResource.isHiddenFile(filePath))
                                continue;
                            if (!CommonResource.isFileModifyAfterDate(filePath, monitorFolderExistingFileDate))
                                continue;
                            task = new QsyncUploadTask();
                            String baseUploadPath = CommonResource.getMonitorFolderUploadPath(mAppContext, server);
                            task.setServer(server);
                            remotePath = QsyncService.appendSubfolderToRemoteFolderPath(baseUploadPath, filePath, TYPE_MONITORFODER_NAS);
                            task.setRemoteFolderPath(remotePath);
                            String baseDisplayUploadPath = CommonResource.getDisplayMonitorFolderUploadPath(mAppContext, server);
                            displayPath = QsyncService.appendSubfolderToRemoteFolderPath(baseDisplayUploadPath, filePath, TYPE_MONITORFODER_NAS);
                            task.setDisplayDstFolderPath(displayPath);
                            task.setManager(mCameraUploadManager);
                            task.setTaskType("monitor_folder");
                            task.setNetworkPolicy(CommonResource.transferWifiPolicy(CommonResource.getAutoWifiOnlyValue(mAppContext)));
                            task.setOverwritePolicy(CommonResource.transferUploadPolicy(CommonResource.getUploadConflictSettingValue(mAppContext, TYPE_MONITORFODER_NAS, CommonResource
                                    .supportRename(server))));
                            task.setLocalFileName(filePath);
                            task.updateUploadName(mAppContext);
                            // File changes also get thumbnail tasks, passed with type auto_upload
                            // and rule 0; folder changes are flagged as folders instead.
                            if (!isMonitorFolderChanged) {
                                addThumbnailUploadTask(mAppContext, server, filePath, remotePath, displayPath, task.getNetworkPolicy(), task.getOverwritePolicy(),
                                        "auto_upload", 0, monitorFolderExistingFileDate);
                            } else {
                                task.setIsFolder(true);
                            }

                            mCameraUploadManager.addTask(task);
                            checkPauseStatus("monitor_folder", task);

                            QsyncUploadTaskManager.notifyUploadManagerThread();
                            showNotificationInfo(false);

                            // new Handler() needs a Looper on the calling thread; without one it
                            // throws, and the catch below logs the exception.
                            if (mCreateMonitorCompareHandler == null) {
                                mCreateMonitorCompareHandler = new Handler();
                            }

                            if (mCreateMonitorCompareHandler != null) {
                                // removeCallbacksAndMessages(null) clears any pending rebuild, so
                                // the delay restarts from the latest change. Example: changes at 0
                                // s and 4 s lead to a single rebuild at about 10 s.
                                mCreateMonitorCompareHandler.removeCallbacksAndMessages(null);
                                mCreateMonitorCompareHandler.postDelayed(createMonitorCompareFile, CREATE_MONITOR_COMPARE_FILE);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            DebugLog.log(ex);
        }
    }

    /**
     * Called when a folder under a monitored folder appears or is renamed. Works like
     * notifyFileContentChanged for newFolderPath (base path plus new name) and records the old
     * path with setOldFolderName; an empty new name skips every server. It does not check the task
     * database for an existing task.
     */
    @Override
    public void notifyFolderNameChanged(String folderBasePath, String oldFolderName, String newFolderName, boolean isRenamed) {
        try {
            QsyncUploadTask task;
            String remotePath;
            String displayPath;
            String monitorFolderExistingFileDate = getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE).getString("monitorfolder_auto_upload_existing_file_bydate",
                    "");
            for (QCL_Server server : mServerList) {
                // Both paths are recomputed for each server; each is empty when its name is null
                // or empty.
                String oldFolderPath = "";
                if (oldFolderName != null && !oldFolderName.isEmpty()) {
                    oldFolderPath = folderBasePath + File.separator + oldFolderName;
                }

                String newFolderPath = "";
                if (newFolderName != null && !newFolderName.isEmpty()) {
                    newFolderPath = folderBasePath + File.separator + newFolderName;
                }

                if (newFolderPath != null && newFolderPath.length() > 0) {
                    if (server != null) {
                        if (server.isMonitorFolderServer()) {
                            if (CommonResource.isInDownloadFolder(mAppContext, newFolderPath))
                                continue;
                            if (CommonResource.isHiddenFile(newFolderPath))
                                continue;
                            // The date filter is applied to folderBasePath, not to the new folder
                            // path.
                            if (!CommonResource.isFileModifyAfterDate(folderBasePath, monitorFolderExistingFileDate))
                                continue;
                            task = new QsyncUploadTask();
                            String baseUploadPath = CommonResource.getMonitorFolderUploadPath(mAppContext, server);
                            task.setServer(server);
                            remotePath = QsyncService.appendSubfolderToRemoteFolderPath(baseUploadPath, newFolderPath, TYPE_MONITORFODER_NAS);
                            task.setRemoteFolderPath(remotePath);
                            String baseDisplayUploadPath = CommonResource.getDisplayMonitorFolderUploadPath(mAppContext, server);
                            displayPath = QsyncService.appendSubfolderToRemoteFolderPath(baseDisplayUploadPath, newFolderPath, TYPE_MONITORFODER_NAS);
                            task.setDisplayDstFolderPath(displayPath);
                            task.setManager(mCameraUploadManager);
                            task.setTaskType("monitor_folder");
                            task.setOldFolderName(oldFolderPath);
                            task.setNetworkPolicy(CommonResource.transferWifiPolicy(CommonResource.getAutoWifiOnlyValue(mAppContext)));
                            task.setOverwritePolicy(CommonResource.transferUploadPolicy(CommonResource.getUploadConflictSettingValue(mAppContext, TYPE_MONITORFODER_NAS, CommonResource
                                    .supportRename(server))));
                            task.setLocalFileName(newFolderPath);
                            task.updateUploadName(mAppContext);
                            // isRenamed true flags the task as a folder; otherwise thumbnail tasks
                            // are tried for the path, which addThumbnailUploadTask skips when the
                            // path is a directory.
                            if (!isRenamed) {
                                addThumbnailUploadTask(mAppContext, server, newFolderPath, remotePath, displayPath, task.getNetworkPolicy(), task.getOverwritePolicy(),
                                        "auto_upload", 0, monitorFolderExistingFileDate);
                            } else {
                                task.setIsFolder(true);
                            }

                            mCameraUploadManager.addTask(task);
                            checkPauseStatus("monitor_folder", task);

                            QsyncUploadTaskManager.notifyUploadManagerThread();
                            showNotificationInfo(false);

                            if (mCreateMonitorCompareHandler == null) {
                                mCreateMonitorCompareHandler = new Handler();
                            }

                            if (mCreateMonitorCompareHandler != null) {
                                mCreateMonitorCompareHandler.removeCallbacksAndMessages(null);
                                mCreateMonitorCompareHandler.postDelayed(createMonitorCompareFile, CREATE_MONITOR_COMPARE_FILE);
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            DebugLog.log(ex);
        }
    }

    /**
     * Queries the task database for a task of this server and path; a null context gives false.
     */
    private boolean hasThisTask(String uniqueID, String filePath) {
        boolean ret_bool = false;
        if (mAppContext != null) {
            QsyncUploadTaskDatabaseManager taskManager = new QsyncUploadTaskDatabaseManager(mAppContext);
            ret_bool = taskManager.queryHasThisTask(uniqueID, filePath);
            taskManager.close();
        }
        return ret_bool;
    }

    /**
     * Media observer callback: enqueues the change with its observer and URI and makes sure a
     * worker thread is draining the queue. The mediaPath stored here is replaced later, because
     * the handler looks the path up again by id.
     */
    @Override
    public void notifyImageVideoContentChanged(QsyncMediaTableObserver selfObserver, int id, String mediaPath) {
        if (mAutoUploadContentChangeQueue == null) {
            mAutoUploadContentChangeQueue = new ConcurrentLinkedQueue<ContentChangedData>();
        }
        if (mAutoUploadContentChangeQueue != null) {
            ContentChangedData changetemp = new ContentChangedData(selfObserver, selfObserver.getUri(), id, mediaPath);
            mAutoUploadContentChangeQueue.add(changetemp);
            addContentChangedTaskProcess();
        }
    }

    /**
     * Starts the single queue worker when none exists. It is synchronized on the service, like the
     * worker's final block, so a change enqueued just as the worker is finishing is either picked
     * up by that worker's recheck or starts a new worker.
     */
    private synchronized void addContentChangedTaskProcess() {
        if (addAutoUploadThread == null) {
            Runnable obj = new Runnable() {
                @Override
                public void run() {
                    if (mAutoUploadContentChangeQueue == null) {
                        mAutoUploadContentChangeQueue = new ConcurrentLinkedQueue<ContentChangedData>();
                    }
                    try {
                        // handle a change only after it has been queued for more than 3 seconds
                        while (!mAutoUploadContentChangeQueue.isEmpty()) {
                            // peek leaves the item queued until it is old enough; the queue is
                            // FIFO, so the head is the oldest pending change.
                            ContentChangedData temp = mAutoUploadContentChangeQueue.peek();
                            // A change is processed only once more than 3000 ms have passed since
                            // getAddTime(). Example: added at uptime 10000 ms and checked at 12000
                            // ms, it waits in 1 s sleeps and is handled at the first check past
                            // 13000 ms.
                            if ((SystemClock.uptimeMillis() - temp.getAddTime()) > 3000) {
                                ContentChangedData data = mAutoUploadContentChangeQueue.poll();
                                addImageVideoContentChangedTask(data.getObj(), data.getUri(), data.getMediaId(), data.getMediaPath());
                            } else {
                                // An interrupt during this sleep ends the loop through the catch
                                // below.
                                Thread.sleep(1000);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Clears the worker reference and starts a new worker if items arrived after
                    // the loop saw an empty queue.
                    synchronized (QsyncService.this) {
                        addAutoUploadThread = null;
                        if (mAutoUploadContentChangeQueue != null && !mAutoUploadContentChangeQueue.isEmpty()) {
                            addContentChangedTaskProcess();
                        }
                    }
                }
            };
            addAutoUploadThread = new Thread(obj);
            addAutoUploadThread.start();
        }
    }

    /**
     * Turns one media id into upload tasks, one per enabled auto-upload server. The path is looked
     * up again with the server's album or DCIM filter, so media outside the selection yields no
     * task. After each added task the manager is woken, the id is saved as the latest handled one
     * and the counts are refreshed.
     */
    public void addImageVideoContentChangedTask(QsyncMediaTableObserver selfObserver, Uri uri, int id, String mediaPath) {
        try {
            String qGenieExistingPhotoDate = getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE).getString("qgenie_photo_auto_upload_existing_photos_bydate", "");
            String synoNasExistingPhotoDate = getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE).getString("photo_auto_upload_existing_photos_bydate", "");
            ArrayList<QCL_Server> serverList;
            // Copies the list under the same lock actionRemoveTasksByServer holds while editing
            // it, so the loop below iterates a stable snapshot.
            synchronized (mServerList) {
                serverList = new ArrayList<QCL_Server>(mServerList);
            }
            for (QCL_Server server : serverList) {
                if (server != null && server.isEnableAutoUpload()) {
                    DebugLog.log(TAG + "uriPath: " + uri.getPath() + ", maxId: " + id + ", mediaPath: " + mediaPath);
                    QsyncUploadTask task = new QsyncUploadTask();
                    int selectType;
                    String whereClause = null;
                    String checkDate;
                    if (server.isQGenie()) {
                        // Reloads the isQGenie() album list (key 12) from the database on every
                        // call, so album changes apply without a new INIT; the other kind uses its
                        // cached list.
                        ServerAutoUploadAlbumSelectHelper.loadAlbumListFromDB(this, 12);
                        selectType = mAppContext.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE).getInt("auto_upload_select_folder_qgenie",
                                1);
                        checkDate = qGenieExistingPhotoDate;
                    } else {
                        selectType = mAppContext.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE).getInt("auto_upload_select_folder",
                                1);
                        checkDate = synoNasExistingPhotoDate;
                    }

                    if (selectType == 3) {
                        ArrayList<QCL_DeviceAlbumItem> list = new ArrayList<QCL_DeviceAlbumItem>();
                        if (server.isQGenie()) {
                            list = ServerAutoUploadAlbumSelectHelper.getAlbumList(12);
                        } else {
                            list = ServerAutoUploadAlbumSelectHelper.getAlbumList(11);
                        }
                        if (list == null || list.size() == 0) {
                            whereClause = null;
                        } else {
                            StringBuilder sb = new StringBuilder();
                            for (int i = 0; i < list.size(); i++) {
                                sb.append("bucket_id = " + list.get(i).getBucketId());
                                if (i < list.size() - 1) {
                                    sb.append(" OR ");
                                }
                            }
                            whereClause = sb.toString();
                        }
                    } else if (selectType == 2) {
                        whereClause = MediaStore.MediaColumns.DATA + " LIKE '%dcim%'";
                    }
                    mediaPath = MediaStoreUtil.getFilePathById(this, uri, id, whereClause, null);
                    if (mediaPath != null && mediaPath.length() > 0) {
                        if (CommonResource.isInDownloadFolder(mAppContext, mediaPath))
                            return;
                        if (CommonResource.isHiddenFile(mediaPath))
                            return;
                        if (!CommonResource.isFileModifyAfterDate(mediaPath, checkDate))
                            return;
                        String fileName = CommonResource.getFileName(mediaPath);
                        // Re-queries up to 50 times while the path still ends with "_tmp.jpg" or
                        // the file name starts with "thumb"; there is no sleep between queries,
                        // and after the 50th the last path is used as it is.
                        int waitCnt = 0;
                        // wait to generate temp file
                        while ((mediaPath.endsWith("_tmp.jpg") || (fileName != null && fileName.startsWith("thumb"))) && waitCnt < 50) {
                            waitCnt++;
                            mediaPath = MediaStoreUtil.getFilePathById(this, uri, id, whereClause, null);
                            fileName = CommonResource.getFileName(mediaPath);
                        }
                        task.setServer(server);
                        String remotePath = appendSubfolderToRemoteFolderPath(CommonResource.getPhotoAutoUploadPath(mAppContext, server), mediaPath, server.isQGenie() ? TYPE_AUTOUPLOAD_PHOTO_QGENIE
                                : TYPE_AUTOUPLOAD_PHOTO_NAS);
                        task.setRemoteFolderPath(remotePath);
                        String displayPath = appendSubfolderToRemoteFolderPath(CommonResource.getDisplayPhotoAutoUploadPath(mAppContext, server), mediaPath, server.isQGenie() ? TYPE_AUTOUPLOAD_PHOTO_QGENIE
                                : TYPE_AUTOUPLOAD_PHOTO_NAS);
                        task.setDisplayDstFolderPath(displayPath);
                        task.setManager(mCameraUploadManager);
                        task.setNetworkPolicy(CommonResource.transferWifiPolicy(CommonResource.getAutoWifiOnlyValue(mAppContext)));
                        task.setOverwritePolicy(CommonResource.transferUploadPolicy(CommonResource.getUploadConflictSettingValue(mAppContext, server.isQGenie() ? TYPE_AUTOUPLOAD_PHOTO_QGENIE
                                : TYPE_AUTOUPLOAD_PHOTO_NAS, CommonResource.supportRename(server))));
                        task.setLocalFileName(mediaPath);
                        task.updateUploadName(mAppContext);
                        addThumbnailUploadTask(mAppContext, server, mediaPath, remotePath, displayPath, task.getNetworkPolicy(), task.getOverwritePolicy(), "auto_upload",
                                0, checkDate);
                        mCameraUploadManager.addTask(task);
                        checkPauseStatus("auto_upload", task);

                        QsyncUploadTaskManager.notifyUploadManagerThread();
                        // Saved per added task, so the next INIT's catch-up loop starts after this
                        // id.
                        updateLatestMediaIdToPreference(uri.getPath(), id); // save to preference
                        showNotificationInfo(false);
                    }
                }
            }
            // Only logs; with an empty list no task was added above.
            if (mServerList.size() == 0) {
                DebugLog.log(TAG + "autoUploadServer is empty!!!");
            }
        } catch (Exception ex) {
            DebugLog.log(ex);
        }
    }

    /**
     * Returned by onBind so bound clients can reach the instance methods, such as
     * showNotification.
     */
    public class MyBinder extends Binder {
        public QsyncService getService() {
            return QsyncService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        DebugLog.log(TAG + "onBind() called");
        return mBinder;
    }

    /**
     * The "rescan" extra clears mIsInited so the INIT posted below runs the full initialization
     * again. START_STICKY asks the system to recreate the service after it has been killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.log(TAG + "onStartCommand() called");
        if (intent != null && intent.getBooleanExtra("rescan", false)) {
            mIsInited = false;
        }
        if (mHandler != null && mHandlerThread != null) {
            mHandler.sendEmptyMessage(INIT);
        }
        return START_STICKY;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        DebugLog.log(TAG + "onStart() called");
        super.onStart(intent, startId);
    }

    /**
     * Below Android M, and only when the background setting is enabled, the service goes to the
     * foreground with notification id 1. The handler fields are nulled and rebuilt on handler
     * threads that are started once and reused, and static callers route to the new handlers. INIT and
     * DEINIT share one thread and never overlap; status actions run on a second thread.
     */
    @Override
    public void onCreate() {
        DebugLog.log(TAG + "onCreate() called");
        super.onCreate();
        // Kept from the first creation; later service instances reuse it.
        if (mAppContext == null) {
            mAppContext = getApplicationContext();
        }

        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (CommonResource.isAutoUploadBackgroundSettingEnable(mAppContext)) {
                    String textContent = getString(R.string.str_app_background_service_execute);
                    Intent autoUploadIntent = new Intent(this, QfileBackgroundTaskActivity.class);
                    autoUploadIntent.putExtra("bg_task_page_type", 0);
                    autoUploadIntent.putExtra("bg_from_summary", 0);
                    autoUploadIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, autoUploadIntent, 0);
                    Notification.Builder builder = new Notification.Builder(mAppContext);

                    int systemVersion = Build.VERSION.SDK_INT;
                    int iconimg = com.zendavel.qfile.R.drawable.ic_notofication_qfile;
                    // SDK 21 and above use the launcher icon, older versions the notification
                    // icon.
                    if (systemVersion >= 21) {
                        iconimg = com.zendavel.qfile.R.drawable.ic_launcher_qfile;
                    }
                    Notification notificationBuilder = builder
                            .setContentTitle(getString(com.zendavel.qfile.R.string.appName))
                            .setContentText(textContent)
                            .setContentIntent(pendingIntent).setSmallIcon(iconimg)
                            .setWhen(System.currentTimeMillis()).build();
                    startForeground(1, notificationBuilder);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The anonymous handlers built below capture this instance, so rebuilding them makes INIT,
        // DEINIT and the status actions run against the current service rather than an earlier
        // one.
        mHandler = null;
        mStatusHandler = null;

        mDetectFileChange = DetectFileChange.getInstance(mAppContext, this);
        // onCreate runs on the main thread, so this handler and the delayed
        // createMonitorCompareFile run there.
        mCreateMonitorCompareHandler = new Handler();
        QBW_SessionManager.setSupportQuickChangeIp(true);

        // The threads are static and survive across service instances; each is created and started
        // only while null.
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("QsyncServiceHandlerThread");
            mHandlerThread.start();
        }
        if (mHandler == null) {
            mHandler = new Handler(mHandlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case INIT:
                            new doInitializeQsyncServiceRunnable().run();
                            break;
                        case DEINIT:
                            new doDeinitializeQsyncServiceRunnable().run();
                            break;
                    }
                }
            };
        }

        if (mStatusHandlerThread == null) {
            mStatusHandlerThread = new HandlerThread("autoUploadServiceStatusHandlerThread");
            mStatusHandlerThread.start();
        }
        if (mStatusHandler == null) {
            mStatusHandler = new Handler(mStatusHandlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    DebugLog.log(TAG + "Status Handler: " + msg.what);
                    switch (msg.what) {
                        case STATUS_START_ALL_INCOMPLETED_TASKS:
                            actionStartAllIncompletedTasks();
                            break;
                        case STATUS_START_ALL_INCOMPLETED_TASKS_FORCE_3G:
                            actionStartAllIncompletedTasksForce3G();
                            break;
                        case STATUS_START_ALL_INCOMPLETED_TASKS_FORCE_NO_CHARGE:
                            actionStartAllIncompletedTasksForceNoCharge();
                            break;
                        case STATUS_START_ALL_INCOMPLETED_WIFI_PAUSED_TASKS:
                            actionStartAllIncompletedWifiPausedTasks();
                            break;
                        case STATUS_START_ALL_OVERWRITE_SKIPPED_TASKS:
                            actionStartAllOverwriteSkippedTasks();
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
                        case STATUS_REMOVE_ALL_TASKS:
                            actionRemoveAllTasks();
                            break;
                        case STATUS_UPDATE_ALL_INCOMPLETED_TASKS_OVERWRITE_POLICY:
                            changeAllIncompletedTaskPolicy();
                            break;
                        case STATUS_START_ALL_INCOMPLETE_AND_SKIPPED_TASKS:
                            actionStartAllIncompleteAndSkippedTasks();
                            break;
                        case STATUS_CANCEL_ALL_RUNNING_TASKS_TO_WIFI_ONLY:
                            actionCancelAllRunningTasksToWifiOnlyFail();
                            break;
                        case STATUS_CANCEL_ALL_RUNNING_TASKS_TO_CHARGE_ONLY:
                            actionCancelAllRunningTasksToChargeOnlyFail();
                            break;
                        // The only message that also uses arg1: it holds the media id, and obj
                        // holds the URI path.
                        case STATUS_UPDATE_PREFERENCE_LATEST_MEDIA_ID:
                            String uriPath = (String) msg.obj;
                            actionUpdateLatestMediaIdToPreference(uriPath, msg.arg1);
                            break;
                        case STATUS_REMOVE_TASKS_BY_SERVER:
                            actionRemoveTasksByServer((String) msg.obj, "auto_upload");
                            break;
                        case STATUS_REMOVE_TASKS_BY_MONITORSERVER:
                            actionRemoveTasksByServer((String) msg.obj, "monitor_folder");
                            break;
                        case STATUS_SET_ALL_INCOMPLETE_TO_STOP_BY_SERVER:
                            actionSetAllIncompleteToStop((String) msg.obj, "auto_upload");
                            break;
                        case STATUS_SET_ALL_INCOMPLETE_TO_STOP_BY_MONITORSERVER:
                            actionSetAllIncompleteToStop((String) msg.obj, "monitor_folder");
                            break;
                        case STATUS_SET_ALL_INCOMPLETE_TO_WAITING_BY_SERVER:
                            actionSetAllIncompleteToWaiting((String) msg.obj, "auto_upload");
                            break;
                        case STATUS_SET_ALL_INCOMPLETE_TO_WAITING_BY_MONITORSERVER:
                            actionSetAllIncompleteToWaiting((String) msg.obj, "monitor_folder");
                            break;
                        case STATUS_START_ALL_INCOMPLETED_CHARGE_PAUSED_TASKS:
                            actionStartAllIncompletedChargePausedTasks();
                            break;
                    }
                }
            };
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        DebugLog.log(TAG + "onUnbind() called");
        return super.onUnbind(intent);
    }

    @Override
    public void onLowMemory() {
        DebugLog.log(TAG + "onLowMemory() called");
        super.onLowMemory();
    }

    @Override
    public void onRebind(Intent intent) {
        DebugLog.log(TAG + "onRebind() called");
        super.onRebind(intent);
    }

    /**
     * Unlike the other per-server methods this always runs on the caller's thread. An empty id,
     * type or remote path is ignored.
     */
    public static void setAllIncompletedTaskUploadPathByServer(String id, String type, String remotePath, String displayPath, int rule) {
        if (id == null || id.equals("") || type == null || type.equals("") || remotePath == null || remotePath.equals("")) {
            return;
        }

        actionSetAllIncompleteNewUploadPath(id, type, remotePath, displayPath, rule);
    }

    public static void setAllIncompletedTaskToStoppedByServer(String id, String type) {
        if (id == null || id.equals("") || type == null || type.equals("")) {
            return;
        }

        if (mStatusHandler != null && mStatusHandlerThread != null) {
            Message msg = Message.obtain();
            // "auto_upload" selects the server code; any other type is posted as the
            // monitor-folder code, while the inline path passes type unchanged.
            msg.what = (type.equals("auto_upload")) ? STATUS_SET_ALL_INCOMPLETE_TO_STOP_BY_SERVER
                    : STATUS_SET_ALL_INCOMPLETE_TO_STOP_BY_MONITORSERVER;
            msg.obj = id;
            mStatusHandler.sendMessage(msg);
        } else {
            actionSetAllIncompleteToStop(id, type);
        }
    }

    public static void setAllIncompletedTaskToWaitingByServer(String id, String type) {
        if (id == null || id.equals("") || type == null || type.equals("")) {
            return;
        }

        if (mStatusHandler != null && mStatusHandlerThread != null) {
            Message msg = Message.obtain();
            msg.what = (type.equals("auto_upload")) ? STATUS_SET_ALL_INCOMPLETE_TO_WAITING_BY_SERVER
                    : STATUS_SET_ALL_INCOMPLETE_TO_WAITING_BY_MONITORSERVER;
            msg.obj = id;
            mStatusHandler.sendMessage(msg);
        } else {
            actionSetAllIncompleteToWaiting(id, type);
        }
    }

    private static void actionSetAllIncompleteNewUploadPath(String id, String type, String remotePath, String displayPath, int rule) {
        if (id == null || id.equals("") || type == null || type.equals("") || remotePath == null || remotePath.equals("")) {
            return;
        }

        // Running tasks of the server and type are dropped before the stored ones get the new
        // remote path, display path and rule.
        QsyncUploadTaskManager.removeRunningTasksByServerID(id, type);
        QsyncUploadTaskManager.setAllIncompletedTaskNewUploadPathByServerID(mAppContext, id, type, remotePath, displayPath, rule);
    }

    private static void actionSetAllIncompleteToStop(String id, String type) {
        if (id == null || id.equals("") || type == null || type.equals("")) {
            return;
        }

        // Running tasks of the server and type are dropped before the stored ones are marked
        // stopped.
        QsyncUploadTaskManager.removeRunningTasksByServerID(id, type);
        QsyncUploadTaskManager.setAllIncompletedTaskToStoppedByServerID(mAppContext, id, type);
    }

    /**
     * No running-task removal and no busy-flag guard; only the stored statuses change.
     */
    private static void actionSetAllIncompleteToWaiting(String id, String type) {
        if (id == null || id.equals("") || type == null || type.equals("")) {
            return;
        }

        QsyncUploadTaskManager.setAllIncompletedTaskToWaitingByServerID(mAppContext, id, type);
    }

    /**
     * Monitor-folder counterpart of removeTasksByServerID, with the same choice between posting
     * and running inline.
     */
    public static void removeTasksByMonitorServerID(String id, boolean isStatusUpdate) {
        if (isStatusUpdate && mStatusHandler != null && mStatusHandlerThread != null) {
            Message msg = Message.obtain();
            msg.what = STATUS_REMOVE_TASKS_BY_MONITORSERVER;
            msg.obj = id;
            mStatusHandler.sendMessage(msg);
        } else {
            actionRemoveTasksByServer(id, "monitor_folder");
        }
    }

    /**
     * Removes the server's tasks of the given type at once, then updates mServerList. For
     * auto_upload an isQGenie() server is removed, a server that is also the monitor server stays
     * with auto upload disabled, and any other is removed. For monitor_folder a server with auto
     * upload enabled stays with the monitor flag cleared, and any other is removed. Empty or null
     * ids are ignored.
     */
    private static void actionRemoveTasksByServer(String id, String type) {
        if (id == null || id.equals("")) {
            return;
        }

        try {
            if (mPrevoiusActionCompleted) {
                DebugLog.log(TAG + "actionRemoveTasksByServer()");
                mPrevoiusActionCompleted = false;

                QsyncUploadTaskManager.removeTasksByServerIDImmediately(mAppContext, id, type);

                // Held while editing so addImageVideoContentChangedTask never copies a half-edited
                // list.
                synchronized (mServerList) {
                for (QCL_Server server : mServerList) {
                    if (server.getUniqueID().equals(id)) {
                        if (type.equals("auto_upload")) {
                            if (server.isQGenie()) {
                                mServerList.remove(server);
                            } else if (server.isMonitorFolderServer()) {
                                mServerList.remove(server);
                                server.setEnableAutoUpload(false);
                                mServerList.add(server);
                            } else {
                                mServerList.remove(server);
                            }
                        } else if (type.equals("monitor_folder")) {
                            if (server.isEnableAutoUpload()) {
                                mServerList.remove(server);
                                server.setMonitorFolderServer(false);
                                mServerList.add(server);
                            } else {
                                mServerList.remove(server);
                            }
                        }
                    }
                }
                }
                mPrevoiusActionCompleted = true;
            }
        } catch (Exception ex) {
            // Resets the busy flag here, since an exception skips the normal reset above.
            mPrevoiusActionCompleted = true;
            ex.printStackTrace();
        }
    }

    public static void updateAllIncompletedTaskOverwritePolicy() {
        if (mStatusHandler != null && mStatusHandlerThread != null) {
            mStatusHandler.sendEmptyMessage(STATUS_UPDATE_ALL_INCOMPLETED_TASKS_OVERWRITE_POLICY);
        } else {
            changeAllIncompletedTaskPolicy();
        }
    }

    private static void changeAllIncompletedTaskPolicy() {
        if (mPrevoiusActionCompleted) {
            DebugLog.log(TAG + "changeAllIncompletedTaskPolicy()");
            mPrevoiusActionCompleted = false;
            QsyncUploadTaskManager.updateAllIncompletedTaskOverwritePolicy(mAppContext);
            mPrevoiusActionCompleted = true;
        }
    }

    /**
     * Deletes the compare files of every monitored folder, taking the list from MonitorFileManager
     * when present and otherwise loading key 51 from the database first. Does nothing once
     * onDestroy has dropped DetectFileChange.
     */
    public static void removeBeforeCompareFileList() {
        try {
            if (mDetectFileChange == null) {
                return;
            }
            ArrayList<QCL_DeviceAlbumItem> monitorList = new ArrayList<QCL_DeviceAlbumItem>();
            if (mMonitorFileManager != null) {
                monitorList = mMonitorFileManager.getMonitorFolderList();
            } else {
                AutoUploadMonitorFolderSelectHelper.loadMonitorFolderListFromDB(mAppContext, 51);
                monitorList = AutoUploadMonitorFolderSelectHelper.getMonitorFolderList(51);
            }
            if (monitorList != null && !monitorList.isEmpty() && mDetectFileChange != null) {
                for (int i = 0; i < monitorList.size(); i++) {
                    mDetectFileChange.deleteAllCompareFile(monitorList.get(i).getFullPath());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private BatteryMonitorReceiver mBatteryMonitorReceiver = null;
    /**
     * Registered with BatteryMonitorReceiver by INIT; any one of the three charging sources counts
     * as charging.
     */
    private BatteryMonitorReceiver.IPowerConnection mIPowerConnection = new BatteryMonitorReceiver.IPowerConnection() {
        @Override
        public void onPowerChanged(boolean usbCharge, boolean acCharge, boolean wirelessCharge) {
            DebugLog.log("0313 PowerConnection" + ", usbCharge:" + usbCharge + ", acCharge:" + acCharge + ", wirelessCharge:" + wirelessCharge);
            mIsCharging = usbCharge | acCharge | wirelessCharge;
            DebugLog.log("0313 PowerConnection" + ", mIsCharging:" + mIsCharging);
        }
    };

    /**
     * Written by mIPowerConnection and false until the first power callback arrives.
     */
    private boolean mIsCharging = false;
}
