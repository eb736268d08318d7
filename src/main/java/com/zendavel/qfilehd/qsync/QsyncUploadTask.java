/*
 * Uploads one local file, thumbnail or folder to a file server over its CGI interface, as a
 * Callable that returns a QsyncTaskResult and then notifies Observers with the task itself. call()
 * passes a fixed chain of checks (parameters, network, device policies, storage permission,
 * session login, skip rules, source existence) before renaming or creating remote folders and
 * sending the file. The file is sent in up to three attempts, using the resumable
 * start/status/chunked_upload protocol and falling back to a single standard multipart POST. Two
 * inner entities stream the multipart body and update the byte-count and speed fields that the
 * progress getters read while call() runs. cancel() may arrive at any time: it sets a flag those
 * loops check and aborts the in-flight POST, while a static map shared by every task keeps
 * per-server upload names distinct.
 */
package com.zendavel.qfilehd.qsync;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.ExifInterface;
import android.os.SystemClock;

import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.DynamicPermissionManager;
import com.zendavel.qfilehd.common.SystemConfig;
import com.zendavel.qfilehd.common.util.HttpRequestHelper;
import com.zendavel.qfilehd.controller.AuthController;
import com.zendavel.qfilehd.controller.ListController;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_SessionManagerConfiguration;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.definevalue.QCL_FileTransferPolicy;
import com.lanmetro.common.library.util.QCL_EasySSLSocketFactory;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.common.library.util.QCL_PhotoThumbnailUtil;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Observable;
import java.util.concurrent.Callable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A task is run through call() and can be run again after a stop or pause, since call() resets its
 * own counters; status, byte counts and speed are plain fields that the getters may read while
 * call() is still working, and observers receive this task once call() ends by any path.
 */
public class QsyncUploadTask extends Observable implements Callable<QsyncTaskResult> {
    /**
     * Shared by every task in the process: the outer key is a server unique ID and the inner map
     * goes from a local file name to the name it is uploaded under. getUploadFileName reads it to
     * pick a distinct timestamp name, and the remove and clear methods below trim it.
     */
    private static HashMap<String, HashMap<String, String>> mUploadedFileNameMap = new HashMap<>();
    private QsyncUploadTaskManager mTaskManager = null;
    /**
     * Holds one of the WAITING to DONE_FAILED_BATTERY_CHARGE_ONLY codes; call() sets it on every
     * exit path and its finally block reads the final value to decide whether other waiting tasks
     * must be failed as well.
     */
    private int mStatus = WAITING;
    protected int mListType = LIST_TYPE_TASK;
    private QCL_Server mServer = null;
    private QCL_Session mSession = null;
    private String mSrcFileName = "";
    private String mDstFolderPath = "";
    private String mDstDisplayFolderPath = "";
    /**
     * Identifier returned by start_chunked_upload. call() does not reset it, so a later run first
     * asks get_chunked_upload_status with it and continues from the byte count the server already
     * holds instead of starting a new upload.
     */
    private String mUploadId = "";
    /**
     * Sent as upload_root_dir on every chunked call; call() derives it from the first segment of
     * mDstFolderPath when it is still empty.
     */
    private String mTempDstRootFolderPath = "";
    private String mOrgSrcFileName = "";
    /**
     * Besides counting sent bytes, it is the offset a resumed chunked upload starts from; the
     * entities add to it as they write and getProgress divides it by mTotalFileLengthInBytes.
     */
    private long mTransferedFileLengthInBytes = 0; // number of bytes sent so far
    private long mTotalFileLengthInBytes = 0;
    private float mAverageTransferSpeedInBytesPerSecond = 0.0f;
    /**
     * Set by cancel() from any caller; the streaming loops and response readers test it on each
     * pass, and every exit of call() consults it to report a pause, stop or policy failure instead
     * of an ordinary error.
     */
    private boolean mCancel = false;
    /**
     * Marks a pause requested through setCancelByAPP; setCancelTaskStatus turns it into
     * UPLOAD_PAUSED and puts the task back to WAITING. call() clears it at the start of each run.
     */
    private boolean mCancelByAPP = false;
    /**
     * Only the value 1 makes the wifi-only setting apply to this task.
     */
    private int mNetworkPolicy = 0;
    private int mOverwritePolicy = QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE;
    private String mInsertTime = "";
    private ThreadSafeClientConnManager mClientConnectionManager;
    private HttpParams mHttpParams;
    private HttpContext mHttpContext;
    private HttpClient mHttpClient = null;
    private HttpPost mHttpPost = null;
    private QBW_CommandResultController mCommandResultController = null;
    /**
     * Set by retry() and passed to acquireSession on the next run only, then cleared right after
     * the call.
     */
    private boolean mGetCloudLinkInfo = false;
    private boolean mForce3GTransfer = false;
    private boolean mForceChargeTransfer = false;

    /**
     * Value of imageType meaning the source file itself is sent, not a generated thumbnail.
     */
    public static final int ORIGINAL = 0;

    public static final int WAITING = 0;
    public static final int DONE_SUCCESS = 1;
    public static final int DONE_FAILED = 2;
    public static final int PROCESSING = 3;
    public static final int STOPPED = 4;
    public static final int SKIPPED = 5;
    public static final int DELETED = 6;
    public static final int DONE_FAILED_WIFI_ONLY = 7;
    public static final int DONE_FAILED_PERMISSION_DENIED = 8;
    public static final int DONE_FAILED_AUTHENTICATION_FAILURE = 9;
    public static final int DONE_FAILED_SSLCERTIFICATE_FAILURE = 10;
    public static final int DONE_FAILED_TWOSTEP_VERIFY_FAILURE = 11;
    public static final int DONE_FAILED_NOREMEMBER_PASSWORD_FAILURE = 12;
    public static final int DONE_FAILED_RENAMEFOLDER_FAILURE = 13;
    public static final int DONE_FAILED_REMOTEFOLDER_PERMISSION_ERROR = 14;
    public static final int DONE_FAILED_NO_SYSTEM_STORAGE_PERMISSION = 15;
    public static final int DONE_FAILED_NO_NETWORK = 16;
    public static final int DONE_FAILED_BATTERY_CHARGE_ONLY = 17;

    public static final int LIST_TYPE_TASK = 0;
    public static final int LIST_TYPE_INCOMPLETE_HEADER = 1;
    public static final int LIST_TYPE_COMPLETED_HEADER = 2;

    public static final int GET_CHUNKED_UPLOAD_STATUS_SUCCESS = 0;
    public static final int GET_CHUNKED_UPLOAD_STATUS_ERR_QBOX_NO_SUCH_USER = -4;
    public static final int GET_CHUNKED_UPLOAD_STATUS_WFM2_FILE_NO_EXIST = 5;


    /**
     * When true, call() marks its server copy as having passed the SSL certificate check before
     * logging in.
     */
    private boolean isSSLCertificatePass = false;
    private String mModifyTime = "";
    /**
     * Any value above 1 selects a generated thumbnail: THUMBNAIL_100 gets the prefix s100,
     * THUMBNAIL_400 gets default, and every other value above 1 gets s800.
     */
    private int imageType = ORIGINAL;
    public final static int THUMBNAIL_100 = 100;
    public final static int THUMBNAIL_400 = 400;
    public final static int THUMBNAIL_800 = 800;
    /**
     * Path of the file actually sent, either the source or a thumbnail in the cache directory;
     * after a successful upload it is deleted when it differs from the source path.
     */
    private String tempSourceFileName = "";
    /**
     * Only TASK_AUTO_UPLOAD switches on timestamp naming in getUploadFileName and
     * checkUploadFileExistOnNAS; TASK_MONITOR_FOLDER makes getTaskDetailType return 2.
     */
    private String taskType = TASK_AUTO_UPLOAD;
    /**
     * When non-empty, call() first renames the remote entry with this name to the source's name
     * and ends the task as a success if the server reports 1.
     */
    private String oldFolderName = "";
    private boolean isFolder = false;
    protected long itemId = 0;
    private int taskTimeType = 0;
    private int taskDisplayCount = -1;
    /**
     * Name written into the multipart header, computed by getUploadFileName; getRealUploadFileName
     * falls back to the source's own name while this is still empty.
     */
    private String realUploadFileName = "";
    /**
     * True when a chunked transfer was cancelled after some but not all bytes were sent;
     * deleteTempFile then asks the server to drop the partial upload.
     */
    private boolean needToDeleteDemp = false;
    /**
     * TASK_UPLOAD_RULE_BY_RESUME_COMPARE makes call() skip the upload when the remote file already
     * has the same size and modification time.
     */
    private int taskUploadRule = TASK_UPLOAD_RULE_BY_USER;

    public static final int TASK_UPLOAD_RULE_BY_USER = 0;
    public static final int TASK_UPLOAD_RULE_BY_RESUME_COMPARE = 1;

    public static final String TASK_AUTO_UPLOAD = "auto_upload";
    public static final String TASK_MONITOR_FOLDER = "monitor_folder";

    public QsyncUploadTask() {

    }

    /**
     * Walks a fixed order of gates: parameters, network, stored server, battery and wifi policies,
     * storage permission, login, skip rules, source existence, pending folder rename, and then
     * folder creation or file upload. Each branch sets mStatus and the result code together, so
     * callers can read either one. The finally block shuts the HTTP pool, fails other waiting
     * tasks where the status calls for it, and notifies observers.
     */
    @Override
    public QsyncTaskResult call() {
        // Counters, status and the cancel flag are cleared so a task run again after a stop starts
        // fresh; mUploadId is left as it is so the chunked upload can resume.
        mTotalFileLengthInBytes = 0;
        mTransferedFileLengthInBytes = 0;
        mStatus = WAITING;
        mCancel = false;
        mHttpClient = null;
        mHttpPost = null;
        // A new controller for each run; cancel() calls cancel on this same object, which lets it
        // reach the session acquisition below.
        mCommandResultController = new QBW_CommandResultController();
        QsyncTaskResult result = new QsyncTaskResult();
        // login failures mark every waiting task of this server as failed
        boolean sessionFailed = false;

        try {
            mStatus = QsyncUploadTask.PROCESSING;
            mCancelByAPP = false;

            if(mServer == null){
                DebugLog.log("DONE_FAILED: mServer == null");
                mStatus = DONE_FAILED;
                result.setResult(QsyncTaskResult.ReturnCode.INVALID_PARAMETER);
                return result;
            }
            if(mSrcFileName.length() <= 0){
                DebugLog.log("DONE_FAILED: mSrcFileName = " + mSrcFileName);
                mStatus = DONE_FAILED;
                result.setResult(QsyncTaskResult.ReturnCode.INVALID_PARAMETER);
                return result;
            }
            if(mDstFolderPath.length() <= 0){
                mStatus = DONE_FAILED;
                result.setResult(QsyncTaskResult.ReturnCode.INVALID_PARAMETER);
                return result;
            }

            // Example: "/Public/Photos/Album" splits into "", "Public", "Photos" and "Album", so
            // the root becomes "/Public". A root starting with "remote:" is replaced by the whole
            // destination path.
            if (mTempDstRootFolderPath.length() <= 0) {
                String[] tempPathArray = mDstFolderPath.split(File.separator);
                if (tempPathArray != null && tempPathArray.length > 0) {
                    mTempDstRootFolderPath = File.separator + tempPathArray[1];
                }
            }
            if (mTempDstRootFolderPath.startsWith(File.separator + "remote:")) {
                mTempDstRootFolderPath = mDstFolderPath;
            }

            if(mTaskManager == null){
                DebugLog.log("DONE_FAILED: mTaskManager == null");
                mStatus = DONE_FAILED;
                result.setResult(QsyncTaskResult.ReturnCode.INVALID_PARAMETER);
                return result;
            }
            if(mTaskManager.getContext() == null){
                DebugLog.log("DONE_FAILED: mTaskManager.getContext() == null");
                mStatus = DONE_FAILED;
                result.setResult(QsyncTaskResult.ReturnCode.INVALID_PARAMETER);
                return result;
            }

            // Exits before any server work; the result is CONNECT_FAILED while mStatus stays plain
            // DONE_FAILED.
            if(!QCL_NetworkCheck.networkIsAvailable(mTaskManager.getContext())){
                DebugLog.log("DONE_FAILED: SystemConfig.CONNECTIVITY_HAS_ACTIVE_CONNECTION == false");
                mStatus = DONE_FAILED;
                result.setResult(QsyncTaskResult.ReturnCode.CONNECT_FAILED);
                return result;
            }

            // Reloads the server by unique ID from the stored list so its current settings are
            // used; when the password is not remembered, the stored entry takes the password
            // carried by this task before it replaces mServer.
            QBW_ServerController serverController = new QBW_ServerController(mTaskManager.getContext());
            QCL_Server server = serverController.getServer(mServer.getUniqueID());
            if(server == null){
                mStatus = DONE_FAILED;
                result.setResult(QsyncTaskResult.ReturnCode.INVALID_PARAMETER);
                return result;
            }

            if(!server.getDoRememberPassword().equals("1")){
                server.setPassword(mServer.getPassword());
            }
            mServer = new QCL_Server(server);

            if (isSSLCertificatePass || mServer.isHasSSLLoginPass()) {
                mServer.setSslCertificatePass(true);
            }

           // Battery rule: unless forced, the upload is refused while not charging and the
           // auto-upload battery setting equals 1. Wifi rule: unless forced, refused when the
           // wifi-only setting is 1, this task's network policy is 1, a network is available and
           // its connection type is not 2.
           if (!mForceChargeTransfer && !CommonResource.isChargingForAutoUpload() && CommonResource.getAutoBatteryChargeValue(mTaskManager.getContext()) == 1) {
                mStatus = QsyncUploadTask.DONE_FAILED_BATTERY_CHARGE_ONLY;
                result.setResult(QsyncTaskResult.ReturnCode.FAILED_BATTERY_CHARGE_ONLY);
                return result;
            }
            if(!mForce3GTransfer) {
                if(CommonResource.getAutoWifiOnlyValue(mTaskManager.getContext()) == 1 && mNetworkPolicy == 1 && QCL_NetworkCheck.isAvailable() && QCL_NetworkCheck.getConnectiveType() != 2){
                    mStatus = QsyncUploadTask.DONE_FAILED_WIFI_ONLY;
                    result.setResult(QsyncTaskResult.ReturnCode.FAILED_WIFI_ONLY);
                    return result;
                }
            }
            DebugLog.log("0313 QsyncTaskResult : "+CommonResource.isChargingForAutoUpload());

            // Storage permission is checked here, after login, before waiting for the source file
            // and before each upload attempt, since long network steps lie between those points; a
            // failure is one of the statuses that fail every waiting task in finally.
            if (!DynamicPermissionManager.getInstance().hasStoragePermission(mTaskManager.getContext())) {
                DebugLog.log("[SYNC] - Does not has storage permission");
                mStatus = QsyncUploadTask.DONE_FAILED_NO_SYSTEM_STORAGE_PERMISSION;
                result.setResult(QsyncTaskResult.ReturnCode.FAILED_NO_SYSTEM_PERMISSION);
                return result;
            }

            // The process-wide session manager is initialised on first use only, with
            // AuthController as its authentication API, no login listener and redirect support
            // enabled.
            if (!QBW_SessionManager.getSingletonObject().isInited()) {
                QBW_SessionManagerConfiguration configuration = new QBW_SessionManagerConfiguration.Builder(mTaskManager.getContext())
                        .setAuthenticationAPI(new AuthController())
                        .seLoginStatusListener(null)
                        .setSupportRedirect(true)
                        .build();
                QBW_SessionManager.getSingletonObject().init(configuration);
            }
            // The controller collects the login error code examined below.
            mSession = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mGetCloudLinkInfo, mCommandResultController);

            mGetCloudLinkInfo = false;

            // Login fails on a missing session, an empty sid or a nonzero controller error. Code 3
            // becomes the no-remembered-password failure when the server has neither a remembered
            // nor an entered password, otherwise an authentication failure; 41 maps to the SSL
            // certificate failure and 49 to the two-step failure. sessionFailed makes finally fail
            // this server's waiting tasks.
            if(mSession == null || mSession.getSid().length() == 0 || mCommandResultController.getErrorCode() != 0) {
                if (!mCancel) {
                    sessionFailed = true;
                    if(mCommandResultController.getErrorCode() == 3 && !server.getDoRememberPassword().equals("1") && server.getPassword().isEmpty()){
                        mStatus = DONE_FAILED_NOREMEMBER_PASSWORD_FAILURE;
                        result.setResult(QsyncTaskResult.ReturnCode.AUTHFAILED_NOREMEMBER_PASSWORD);
                    }else if(mCommandResultController.getErrorCode() == 3){
                        mStatus = DONE_FAILED_AUTHENTICATION_FAILURE;
                        result.setResult(QsyncTaskResult.ReturnCode.AUTHENTICATION_FAILED);
                    }else if(mCommandResultController.getErrorCode() == 41){
                        mStatus = DONE_FAILED_SSLCERTIFICATE_FAILURE;
                        result.setResult(QsyncTaskResult.ReturnCode.FAILED_SSLCERTIFICATE);
                    }else if(mCommandResultController.getErrorCode() == 49){
                        mStatus = DONE_FAILED_TWOSTEP_VERIFY_FAILURE;
                        result.setResult(QsyncTaskResult.ReturnCode.FAILED_TWOSTEP_VERIFY);
                    }else if(!server.getDoRememberPassword().equals("1") && server.getPassword().isEmpty()){
                        mStatus = DONE_FAILED_NOREMEMBER_PASSWORD_FAILURE;
                        result.setResult(QsyncTaskResult.ReturnCode.AUTHFAILED_NOREMEMBER_PASSWORD);
                    }else {
                        mStatus = DONE_FAILED;
                        result.setResult(QsyncTaskResult.ReturnCode.FAILED);
                    }
                } else {
                    // A cancel during login is reported as the battery or wifi policy when that
                    // policy blocks right now, otherwise through setCancelTaskStatus; the same
                    // three-way choice is repeated at every cancellable exit below.
                    if (!mForceChargeTransfer && !CommonResource.isChargingForAutoUpload() && CommonResource.getAutoBatteryChargeValue(mTaskManager.getContext()) == 1) {
                        mStatus = QsyncUploadTask.DONE_FAILED_BATTERY_CHARGE_ONLY;
                        result.setResult(QsyncTaskResult.ReturnCode.FAILED_BATTERY_CHARGE_ONLY);
                    } else if (!mForce3GTransfer && QCL_NetworkCheck.isAvailable() && QCL_NetworkCheck.getConnectiveType() != 2 && CommonResource.getAutoWifiOnlyValue(mTaskManager.getContext()) == 1) {
                        mStatus = QsyncUploadTask.DONE_FAILED_WIFI_ONLY;
                        result.setResult(QsyncTaskResult.ReturnCode.FAILED_WIFI_ONLY);
                    } else {
                        this.setCancelTaskStatus(result);
                    }
                }
                return result;
            }
            // Destinations under the fixed home sync prefix need the session's second sid; without
            // it the run fails as an authentication error and also fails this server's waiting
            // tasks.
            if(mDstFolderPath.startsWith("/home/.Qsync") && mSession.getQsyncSid().length() == 0){
                sessionFailed = true;
                mStatus = DONE_FAILED;
                result.setResult(QsyncTaskResult.ReturnCode.AUTHENTICATION_FAILED);
                return result;
            }

            File file = new File(mSrcFileName);

            if (!DynamicPermissionManager.getInstance().hasStoragePermission(mTaskManager.getContext())) {
                DebugLog.log("[SYNC] - Does not has storage permission");
                mStatus = QsyncUploadTask.DONE_FAILED_NO_SYSTEM_STORAGE_PERMISSION;
                result.setResult(QsyncTaskResult.ReturnCode.FAILED_NO_SYSTEM_PERMISSION);
                return result;
            }

            // The resume-compare rule asks the server to stat the target and skips only when size
            // and modification time both match; the total is filled from the local file so
            // getTotalFileLengthInBytes reports the skipped file's size.
            if(taskUploadRule == TASK_UPLOAD_RULE_BY_RESUME_COMPARE && checkUploadFileExistOnNAS(mSrcFileName, true)){
                File checkFile = new File(mSrcFileName);
                if (checkFile != null && checkFile.exists()) {
                    mTotalFileLengthInBytes = checkFile.length();
                }
                if (!mCancel) {
                    mStatus = QsyncUploadTask.SKIPPED;
                    result.setResult(QsyncTaskResult.ReturnCode.SKIPPED);
                    return result;
                } else {
                    if (!mForceChargeTransfer && !CommonResource.isChargingForAutoUpload() && CommonResource.getAutoBatteryChargeValue(mTaskManager.getContext()) == 1) {
                        mStatus = QsyncUploadTask.DONE_FAILED_BATTERY_CHARGE_ONLY;
                        result.setResult(QsyncTaskResult.ReturnCode.FAILED_BATTERY_CHARGE_ONLY);
                    } else if (!mForce3GTransfer && QCL_NetworkCheck.isAvailable() && QCL_NetworkCheck.getConnectiveType() != 2 && CommonResource.getAutoWifiOnlyValue(mTaskManager.getContext()) == 1 && mNetworkPolicy == 1) {
                        mStatus = QsyncUploadTask.DONE_FAILED_WIFI_ONLY;
                        result.setResult(QsyncTaskResult.ReturnCode.FAILED_WIFI_ONLY);
                    } else {
                        this.setCancelTaskStatus(result);
                    }
                    return result;
                }
            }

            // The skip-existing policy needs only a remote entry with a nonzero modification time
            // (doCompare false), whatever its size.
            if(mOverwritePolicy == QCL_FileTransferPolicy.OVERWRITE_RULE_SKIP_EXISTING && checkUploadFileExistOnNAS(mSrcFileName, false)){
                File checkFile = new File(mSrcFileName);
                if (checkFile != null && checkFile.exists()) {
                    mTotalFileLengthInBytes = checkFile.length();
                }
                if (!mCancel) {
                    mStatus = QsyncUploadTask.SKIPPED;
                    result.setResult(QsyncTaskResult.ReturnCode.SKIPPED);
                    return result;
                } else {
                    if (!mForceChargeTransfer && !CommonResource.isChargingForAutoUpload() && CommonResource.getAutoBatteryChargeValue(mTaskManager.getContext()) == 1) {
                        mStatus = QsyncUploadTask.DONE_FAILED_BATTERY_CHARGE_ONLY;
                        result.setResult(QsyncTaskResult.ReturnCode.FAILED_BATTERY_CHARGE_ONLY);
                    } else if (!mForce3GTransfer && QCL_NetworkCheck.isAvailable() && QCL_NetworkCheck.getConnectiveType() != 2 && CommonResource.getAutoWifiOnlyValue(mTaskManager.getContext()) == 1 && mNetworkPolicy == 1) {
                        mStatus = QsyncUploadTask.DONE_FAILED_WIFI_ONLY;
                        result.setResult(QsyncTaskResult.ReturnCode.FAILED_WIFI_ONLY);
                    } else {
                        this.setCancelTaskStatus(result);
                    }
                    return result;
                }
            }

            // Polls up to 10 times at 300 ms, about 3 s in all, for the source to appear before it
            // is treated as deleted.
            int tmp = 0;
            while (file != null && !file.exists() && tmp < 10) {
                Thread.sleep(300);
                tmp++;
            }

            if (!DynamicPermissionManager.getInstance().hasStoragePermission(mTaskManager.getContext())) {
                DebugLog.log("[SYNC] - Does not has storage permission");
                mStatus = QsyncUploadTask.DONE_FAILED_NO_SYSTEM_STORAGE_PERMISSION;
                result.setResult(QsyncTaskResult.ReturnCode.FAILED_NO_SYSTEM_PERMISSION);
                return result;
            }

            if(file != null && !file.exists()){
                if (!mCancel) {
                    mStatus = QsyncUploadTask.DELETED;
                    result.setResult(QsyncTaskResult.ReturnCode.SOURCE_FILE_DELETED);
                    return result;
                } else {
                    if (!mForceChargeTransfer && !CommonResource.isChargingForAutoUpload() && CommonResource.getAutoBatteryChargeValue(mTaskManager.getContext()) == 1) {
                        mStatus = QsyncUploadTask.DONE_FAILED_BATTERY_CHARGE_ONLY;
                        result.setResult(QsyncTaskResult.ReturnCode.FAILED_BATTERY_CHARGE_ONLY);
                    } else if (!mForce3GTransfer && QCL_NetworkCheck.isAvailable() && QCL_NetworkCheck.getConnectiveType() != 2 && CommonResource.getAutoWifiOnlyValue(mTaskManager.getContext()) == 1 && mNetworkPolicy == 1) {
                        mStatus = QsyncUploadTask.DONE_FAILED_WIFI_ONLY;
                        result.setResult(QsyncTaskResult.ReturnCode.FAILED_WIFI_ONLY);
                    } else {
                        this.setCancelTaskStatus(result);
                    }
                    return result;
                }
            }
            // A pending rename runs before any transfer: result 1 ends the task as a success
            // without sending data, 4 and 46 fail it, and any other result falls through to folder
            // creation and upload unless the task was cancelled. oldFolderName is cleared so a
            // later run does not rename again.
            if(oldFolderName.length() > 0){
                int renameResult = rename(mDstFolderPath, CommonResource.getFileName(oldFolderName), file.getName());
                if(renameResult == 4){
                    mStatus = DONE_FAILED_PERMISSION_DENIED;
                    result.setResult(QsyncTaskResult.ReturnCode.FAILED_PERMISSION_DENIED);
                    return result;
                }else if(renameResult == 46){
                    mStatus = DONE_FAILED_REMOTEFOLDER_PERMISSION_ERROR;
                    result.setResult(QsyncTaskResult.ReturnCode.FAILED_REMOTEFOLDER_PERMISSION_ERROR);
                    return result;
                }else if(renameResult == 1){
                    mStatus = DONE_SUCCESS;
                    result.setResult(QsyncTaskResult.ReturnCode.SUCCESS);
                    return result;
                }else if (mCancel) {
                    if (!mForceChargeTransfer && !CommonResource.isChargingForAutoUpload() && CommonResource.getAutoBatteryChargeValue(mTaskManager.getContext()) == 1) {
                        mStatus = QsyncUploadTask.DONE_FAILED_BATTERY_CHARGE_ONLY;
                        result.setResult(QsyncTaskResult.ReturnCode.FAILED_BATTERY_CHARGE_ONLY);
                    } else if (!mForce3GTransfer && QCL_NetworkCheck.isAvailable() && QCL_NetworkCheck.getConnectiveType() != 2 && CommonResource.getAutoWifiOnlyValue(mTaskManager.getContext()) == 1 && mNetworkPolicy == 1) {
                        mStatus = QsyncUploadTask.DONE_FAILED_WIFI_ONLY;
                        result.setResult(QsyncTaskResult.ReturnCode.FAILED_WIFI_ONLY);
                    } else {
                        this.setCancelTaskStatus(result);
                    }
                    return result;
                }
                oldFolderName = "";
            }

            // A local directory is mirrored by creating the remote folder chain down to its own
            // name. Only the status of the last addFolder call decides the outcome: 4 and 46 are
            // permission failures, 0 and 9 count as failure, and any other value as success.
            if(file != null && file.isDirectory()){
                int status = 1;
                String relativePath = CommonResource.getTeamFolderPath(mDstFolderPath + File.separator + file.getName()).replace("qtf://", "@qtf+temp_");
                int from = 0;
                int end = relativePath.indexOf("/", from);

                // create every folder of the path, one level at a time
                while(end >= 0){
                    // Trace for "/a/b": end 0 gives parent "/" and folder "a"; the next end is 2,
                    // giving parent "/a" and folder "b"; indexOf then returns -1 and the loop
                    // stops. With no later slash, from becomes the string length so the last
                    // segment is taken whole.
                    String parent = end == 0 ? "/" : relativePath.substring(0, end);
                    end ++;
                    from = relativePath.indexOf("/", end);
                    if(from <= 0){
                        from = relativePath.length();
                    }
                    String folder = relativePath.substring(end, from);
                    parent = parent.replace("@qtf+temp_", "qtf://");
                    folder = folder.replace("@qtf+temp_", "qtf://");
                    status = ListController.addFolder(mSession, parent, folder, null);
                    end = relativePath.indexOf("/", from);
                }

                if(status == 4){
                    mStatus = DONE_FAILED_PERMISSION_DENIED;
                    result.setResult(QsyncTaskResult.ReturnCode.FAILED_PERMISSION_DENIED);
                }else if(status == 46){
                    mStatus = DONE_FAILED_REMOTEFOLDER_PERMISSION_ERROR;
                    result.setResult(QsyncTaskResult.ReturnCode.FAILED_REMOTEFOLDER_PERMISSION_ERROR);
                }else if(status != 0 && status != 9){
                    mStatus = DONE_SUCCESS;
                    result.setResult(QsyncTaskResult.ReturnCode.SUCCESS);
                }else {
                    if (!mCancel) {
                        mStatus = QsyncUploadTask.DONE_FAILED;
                        result.setResult(QsyncTaskResult.ReturnCode.FAILED);
                        return result;
                    } else {
                        if (!mForceChargeTransfer && !CommonResource.isChargingForAutoUpload() && CommonResource.getAutoBatteryChargeValue(mTaskManager.getContext()) == 1) {
                            mStatus = QsyncUploadTask.DONE_FAILED_BATTERY_CHARGE_ONLY;
                            result.setResult(QsyncTaskResult.ReturnCode.FAILED_BATTERY_CHARGE_ONLY);
                        } else if (!mForce3GTransfer && QCL_NetworkCheck.isAvailable() && QCL_NetworkCheck.getConnectiveType() != 2 && CommonResource.getAutoWifiOnlyValue(mTaskManager.getContext()) == 1 && mNetworkPolicy == 1) {
                            mStatus = QsyncUploadTask.DONE_FAILED_WIFI_ONLY;
                            result.setResult(QsyncTaskResult.ReturnCode.FAILED_WIFI_ONLY);
                        } else {
                            this.setCancelTaskStatus(result);
                        }
                        return result;
                    }
                }
            } else {
                // For a file, the same walk creates each level of the destination folder; the
                // results are ignored, so a level that already exists does not stop the upload.
                String relativePath = CommonResource.getTeamFolderPath(mDstFolderPath).replace("qtf://", "@qtf+temp_");
                int from = 0;
                int end = relativePath.indexOf("/", from);

                // make sure every folder of the destination path exists
                while(end >= 0){
                    String parent = end == 0 ? "/" : relativePath.substring(0, end);
                    end ++;
                    from = relativePath.indexOf("/", end);
                    if(from <= 0){
                        from = relativePath.length();
                    }
                    String folder = relativePath.substring(end, from);
                    parent = parent.replace("@qtf+temp_", "qtf://");
                    folder = folder.replace("@qtf+temp_", "qtf://");
                    ListController.addFolder(mSession, parent, folder, null);
                    end = relativePath.indexOf("/", from);
                }

                // Up to three attempts; a cancel ends the loop at the start of the next attempt,
                // and any result other than 1, 4 or 46 moves on to the next one. Each attempt
                // builds a new connection pool and shuts it down afterwards.
                for (int i = 0; i < 3; i++) {
                    if (mCancel) {
                        break;
                    }

                    if (!DynamicPermissionManager.getInstance().hasStoragePermission(mTaskManager.getContext())) {
                        DebugLog.log("[SYNC] - Does not has storage permission");
                        mStatus = QsyncUploadTask.DONE_FAILED_NO_SYSTEM_STORAGE_PERMISSION;
                        result.setResult(QsyncTaskResult.ReturnCode.FAILED_NO_SYSTEM_PERMISSION);
                        return result;
                    }

                    initHttpClient();
                    int status = 0;
                    // Firmware at or above "4.0.0", as judged by validNASFWversion, uses the
                    // resumable chunked protocol. Its -1 result falls back to the standard upload
                    // only when not cancelled, the network is up and the destination lies outside
                    // the home sync prefix.
                    if (QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFirmwareVersion())) {
                        status = resumeUploadFiletoServer();
                        if (status == -1 && !mCancel && QCL_NetworkCheck.networkIsAvailable(mTaskManager.getContext()) && !mDstFolderPath.startsWith("/home/.Qsync")) {
                            // fall back to a standard upload when the resumable upload fails
                            status = uploadFiletoServer();
                        }
                    } else {
                        status =  uploadFiletoServer();
                    }
                    deinitHttpClient();

                    if (status == 1) {
                        mStatus = DONE_SUCCESS;
                        // The generated thumbnail is removed after upload; comparing with
                        // mSrcFileName keeps the source file itself on disk.
                        if (!tempSourceFileName.isEmpty() && !tempSourceFileName.equals(mSrcFileName)) {
                            File tempFile = new File(tempSourceFileName);
                            if (tempFile != null && tempFile.exists()) {
                                tempFile.delete();
                            }
                        }

                        result.setResult(QsyncTaskResult.ReturnCode.SUCCESS);
                        return result;
                    } else if (status == 4) {
                        mStatus = DONE_FAILED_PERMISSION_DENIED;
                        result.setResult(QsyncTaskResult.ReturnCode.FAILED_PERMISSION_DENIED);
                        return result;
                    } else if (status == 46) {
                        mStatus = DONE_FAILED_REMOTEFOLDER_PERMISSION_ERROR;
                        result.setResult(QsyncTaskResult.ReturnCode.FAILED_REMOTEFOLDER_PERMISSION_ERROR);
                        return result;
                    }
                }

                // Reached after three failed attempts or a cancel between attempts.
                if (!mCancel) {
                    mStatus = QsyncUploadTask.DONE_FAILED;
                    result.setResult(QsyncTaskResult.ReturnCode.FAILED);
                    return result;
                } else {
                    if (!mForceChargeTransfer && !CommonResource.isChargingForAutoUpload() && CommonResource.getAutoBatteryChargeValue(mTaskManager.getContext()) == 1) {
                        mStatus = QsyncUploadTask.DONE_FAILED_BATTERY_CHARGE_ONLY;
                        result.setResult(QsyncTaskResult.ReturnCode.FAILED_BATTERY_CHARGE_ONLY);
                    } else if (!mForce3GTransfer && QCL_NetworkCheck.isAvailable() && QCL_NetworkCheck.getConnectiveType() != 2 && CommonResource.getAutoWifiOnlyValue(mTaskManager.getContext()) == 1 && mNetworkPolicy == 1) {
                        mStatus = QsyncUploadTask.DONE_FAILED_WIFI_ONLY;
                        result.setResult(QsyncTaskResult.ReturnCode.FAILED_WIFI_ONLY);
                    } else {
                        this.setCancelTaskStatus(result);
                    }
                    return result;
                }
            }
        } catch(Exception e){
            // An exception in any step is reported as EXCEPTION_THROWN with the exception
            // attached, unless the task was cancelled, in which case the usual cancel reporting
            // applies.
            DebugLog.log(e);
            if (!mCancel) {
                mStatus = DONE_FAILED;
                result.setResult(QsyncTaskResult.ReturnCode.EXCEPTION_THROWN);
                result.setException(e);
            } else {
                if (!mForceChargeTransfer && !
                        CommonResource.isChargingForAutoUpload() && CommonResource.getAutoBatteryChargeValue(mTaskManager.getContext()) == 1) {
                    mStatus = QsyncUploadTask.DONE_FAILED_BATTERY_CHARGE_ONLY;
                    result.setResult(QsyncTaskResult.ReturnCode.FAILED_BATTERY_CHARGE_ONLY);
                } else if (!mForce3GTransfer && QCL_NetworkCheck.isAvailable() && QCL_NetworkCheck.getConnectiveType() != 2 && CommonResource.getAutoWifiOnlyValue(mTaskManager.getContext()) == 1 && mNetworkPolicy == 1) {
                    mStatus = QsyncUploadTask.DONE_FAILED_WIFI_ONLY;
                    result.setResult(QsyncTaskResult.ReturnCode.FAILED_WIFI_ONLY);
                } else {
                    this.setCancelTaskStatus(result);
                }
            }
        }finally{

            // Server-wide failures (login, remote folder permission) fail this server's waiting
            // tasks with the same status; device-wide conditions (storage permission, no network,
            // wifi-only, battery-only) pass an empty server ID to fail all waiting tasks. Being in
            // finally, this also runs for the early returns above.
            if (mTaskManager != null && mServer != null){
                if (sessionFailed || isNeedUpdateAllWaitingTaskByServer()) {
                    QsyncUploadTaskManager.setAllWaitingTaskToFail(mTaskManager.getContext(), mServer.getUniqueID(), mStatus);
                } else if (isNeedUpdateAllWaitingTask()) {
                    QsyncUploadTaskManager.setAllWaitingTaskToFail(mTaskManager.getContext(), "", mStatus);
                }
            }

            // The pool is shut again in case an attempt threw before its own shutdown; observers
            // then get this task with its final status.
            deinitHttpClient();
            setChanged();
            notifyObservers(this);
        }

        return result;
    }

    private boolean isNeedUpdateAllWaitingTaskByServer() {
        return mStatus == DONE_FAILED_REMOTEFOLDER_PERMISSION_ERROR;
    }

    /**
     * These statuses depend on the device rather than on one server, which is why finally applies
     * them to waiting tasks of every server.
     */
    private boolean isNeedUpdateAllWaitingTask() {
        return mStatus == DONE_FAILED_NO_SYSTEM_STORAGE_PERMISSION
                || mStatus == DONE_FAILED_NO_NETWORK
                || mStatus == DONE_FAILED_WIFI_ONLY
                || mStatus == DONE_FAILED_BATTERY_CHARGE_ONLY;
    }

    /**
     * Reports a cancel that neither the battery nor the wifi rule explains: a pause requested via
     * setCancelByAPP returns the task to WAITING as UPLOAD_PAUSED, missing storage permission is
     * reported as that failure, and anything else leaves the task STOPPED.
     */
    private void setCancelTaskStatus(QsyncTaskResult result) {
        if (mCancelByAPP) {
            mStatus = WAITING;
            result.setResult(QsyncTaskResult.ReturnCode.UPLOAD_PAUSED);
        } else if (!DynamicPermissionManager.getInstance().hasStoragePermission(mTaskManager.getContext())) {
            result.setResult(QsyncTaskResult.ReturnCode.FAILED_NO_SYSTEM_PERMISSION);
            mStatus = QsyncUploadTask.DONE_FAILED_NO_SYSTEM_STORAGE_PERMISSION;
        } else {
            mStatus = QsyncUploadTask.STOPPED;
            result.setResult(QsyncTaskResult.ReturnCode.FAILED_NO_SYSTEM_PERMISSION);
        }
    }

    public boolean isCancelled() {
        return mCancel;
    }

    public void setCancelByAPP() {
        mCancelByAPP = true;
    }

    public boolean isCancelledByAPP() {
        return mCancelByAPP;
    }

    /**
     * Sets the flag the streaming loops test, aborts the in-flight POST on a new thread so this
     * method does not wait for the abort, and cancels the login controller. needToDeleteDemp is
     * set only when some but not all bytes were sent, so deleteTempFile can later drop the partial
     * upload on the server.
     */
    public void cancel() {
        mCancel = true;
        Thread thread = new Thread(){
            @Override
            public void run() {
                if(mHttpPost != null) {
                    mHttpPost.abort();
                    mHttpPost = null;
                }
            }
        };
        thread.start();
        if(mCommandResultController != null){
            mCommandResultController.cancel();
        }

        if ((mCancel ) && (mTransferedFileLengthInBytes < mTotalFileLengthInBytes && mTransferedFileLengthInBytes != 0) ){
            needToDeleteDemp = true;
        } else {
            needToDeleteDemp = false;
        }
    }

    /**
     * Acts only after cancel() on a partial transfer, and clears the flag so the delete request is
     * sent once.
     */
    public void deleteTempFile () {
        if ((mCancel) && (needToDeleteDemp ) ){
            deleteChunkedUploadfile();
            needToDeleteDemp = false;
        }
    }
    @Override
    public boolean equals(Object object){
        QsyncUploadTask target = (QsyncUploadTask)object;
        if(target == null){
            return false;
        }
        QCL_Server targetServer = target.getServer();
        if(mServer == null || targetServer == null){
            return false;
        }

        if(!mServer.getHost().equals(targetServer.getHost())){
            return false;
        }
        if(!mServer.getLocalIP().equals(targetServer.getLocalIP())){
            return false;
        }
        if(!mServer.getMycloudnas().equals(targetServer.getMycloudnas())){
            return false;
        }
        if(!mServer.getDdnsListString().equals(targetServer.getDdnsListString())){
            return false;
        }
        if(!mServer.getExternalIP().equals(targetServer.getExternalIP())){
            return false;
        }
        if(!mServer.getPort().equals(targetServer.getPort())){
            return false;
        }
        if(!mServer.getUsername().equals(targetServer.getUsername())){
            return false;
        }
        if(!mServer.getPassword().equals(targetServer.getPassword())){
            return false;
        }
        if(!getLocalFilePath().equals(target.getLocalFilePath())){
            return false;
        }
        if(!getLocalFileName().equals(target.getLocalFileName())){
            return false;
        }
        if(!getRemoteFolderPath().equals(target.getRemoteFolderPath())){
            return false;
        }

        return true;
    }

    public QsyncUploadTaskManager getManager() {
        return mTaskManager;
    }

    public void setManager(QsyncUploadTaskManager task) {
        mTaskManager = task;
    }

    public QCL_Server getServer() {
        return new QCL_Server(mServer);
    }

    public void setServer(QCL_Server server) {
        mServer = new QCL_Server(server);
    }

    public QCL_Session getUser() {
        if(mSession != null) {
            return new QCL_Session(mSession);
        } else {
            return null;
        }
    }

    public void setUser(QCL_Session user) {
        if(user != null) {
            mSession = new QCL_Session(user);
        } else {
            mSession = null;
        }
    }

    public String getLocalFileName() {
        return new String(mSrcFileName);
    }

    public String getDisplayFileName() {
        // For thumbnail types, returns the source's bare file name with the size prefix, leaving
        // names that already start with a prefix unchanged, e.g. type 400 and "a.jpg" gives
        // "defaulta.jpg"; for originals it returns the full source path as stored.
        if (imageType > 1) {
            String extend = getRealFileName();
            if (!extend.startsWith("s100") && !extend.startsWith("default") && !extend.startsWith("s800")) {
                if (imageType == THUMBNAIL_100) {
                    extend = "s100" + extend;
                } else if (imageType == THUMBNAIL_400) {
                    extend =  "default" + extend;
                } else {
                    extend = "s800" + extend;
                }
            }

            return extend;
        } else {
            return new String(mSrcFileName);
        }
    }

    public void setLocalFileName(String localFileName) {
        // The size is cached when the file exists so getProgress has a total before any upload
        // starts.
        mSrcFileName = new String(localFileName);
        File file = new File(mSrcFileName);
        if(file != null && file.exists()){
            mTotalFileLengthInBytes = file.length();
        }
    }

    /**
     * Precomputes the upload name, and reserves it in the shared map, for the source or its
     * thumbnail path; with no EXIF data passed, the timestamp comes from the file's modification
     * time. The manager's context is preferred over the argument when it is available.
     */
    public void updateUploadName(Context context) {
        try {
            File file = new File(mSrcFileName);
            if (file != null && file.exists()) {
                if (mTaskManager != null && mTaskManager.getContext() != null) {
                    context = mTaskManager.getContext();
                }
                if (context != null) {
                    File output = getUploadSourceFile(context);
                    getUploadFileName(output, null, context);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public long getLocalFileSizeInBytes() {

        // Refreshes the cached total from the thumbnail file when a thumbnail type has one,
        // otherwise from the source; a missing file leaves the last cached value.
        if (imageType > 1 && tempSourceFileName != null && !tempSourceFileName.isEmpty()) {
            File file = new File (tempSourceFileName);
            if (file != null && file.exists()) {
                mTotalFileLengthInBytes = file.length();
            }
        } else {
            File file = new File(mSrcFileName);
            if (file != null && file.exists()) {
                mTotalFileLengthInBytes = file.length();
            }
        }

        return mTotalFileLengthInBytes;
    }

    public String getLocalFilePath() {
        String localFilePath = "";
        File file = new File(mSrcFileName);
        if(file != null){
            localFilePath = file.getPath();
        }

        return localFilePath;
    }

    public String getRealFileName() {
        String localFileName = "";
        File file = new File(mSrcFileName);
        if(file != null){
            localFileName = file.getName();
        }

        return localFileName;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status){
        mStatus = status;
    }

    /**
     * Puts the task back to WAITING and makes the next login request cloud link information once.
     */
    public void retry() {
        mGetCloudLinkInfo = true;
        setStatus(QsyncUploadTask.WAITING);
    }

    public String getRemoteFolderPath() {
        return new String(mDstFolderPath);
    }

    public String getDisplayRemoteFolderPath() {
        // Shows the fixed home sync prefix in its visible form; an explicitly set display path
        // takes precedence over the derived one.
        String displayPath = mDstFolderPath.replace("/home/.Qsync", "/Qsync");
        if (mDstDisplayFolderPath != null && !mDstDisplayFolderPath.isEmpty()) {
            displayPath = mDstDisplayFolderPath;
        }

        return displayPath;
    }

    public void setRemoteFolderPath(String folderPath) {
        mDstFolderPath = new String(folderPath);
    }

    public void setDisplayDstFolderPath(String folderPath) {
        mDstDisplayFolderPath = new String(folderPath);
    }

    public String getDisplayDstFolderPath() {
        return new String(mDstDisplayFolderPath);
    }

    public long getTransferedFileLengthInBytes() {
        return mTransferedFileLengthInBytes;
    }

    public void setTransferedFileLengthInBytes(long transferedFileLengthInBytes) {
        mTransferedFileLengthInBytes = transferedFileLengthInBytes;
    }

    public long getTotalFileLengthInBytes() {
        // Falls back to reading the size from disk while nothing has been cached.
        if (mTotalFileLengthInBytes == 0) {
            return getLocalFileSizeInBytes();
        } else {
            return mTotalFileLengthInBytes;
        }
    }

    public void setTotalFileLengthInBytes(long totalFileLengthInBytes) {
        mTotalFileLengthInBytes = totalFileLengthInBytes;
    }

    public int getProgress() {
        int progress = 0;
        if (mTotalFileLengthInBytes > 0) {
            // Example: 250 of 1000 bytes gives 25; a zero total leaves the result at 0 and avoids
            // dividing by zero.
            progress = (int) ((float)mTransferedFileLengthInBytes / (float)mTotalFileLengthInBytes * 100f);
        }

        return progress;
    }

    public float getAverageSpeed() {
        return mAverageTransferSpeedInBytesPerSecond;
    }

    public void setAverageSpeed(float averageSpeed) {
        mAverageTransferSpeedInBytesPerSecond = averageSpeed;
    }

    public int getNetworkPolicy() {
        return mNetworkPolicy;
    }

    public void setNetworkPolicy(int policy) {
        mNetworkPolicy = policy;
    }

    public int getOverwritePolicy(){
        return mOverwritePolicy;
    }

    public void setOverwritePolicy(int overwritePolicy){
        mOverwritePolicy = overwritePolicy;
    }

    public boolean isForce3GTransfer() {
        return mForce3GTransfer;
    }

    public void setForce3GTransfer(boolean force3G) {
        mForce3GTransfer = force3G;
    }

    public boolean isForceChargeTransfer() {
        return mForceChargeTransfer;
    }

    public void setForceChargeTransfer(boolean forceCharge) {
        mForceChargeTransfer = forceCharge;
    }

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public String getInsertTime() {
        return mInsertTime;
    }

    public void setInsertTime(String insertTime) {
        mInsertTime = new String(insertTime);
    }

    public int getListType() {
        return mListType;
    }

    public void setListType(int type) {
        mListType = type;
    }

    /**
     * Registers http and https on the session's port, or on the library's default ports without a
     * session. The pool allows 10 connections, 5 per route; expect-continue is off so the body is
     * sent without waiting for a 100 response; connect and read timeouts are 30 s, raised to 60 s
     * on the client for each upload request.
     */
    private void initHttpClient () {
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        if(mSession == null){
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF_INT));
            schemeRegistry.register(new Scheme("https", new QCL_EasySSLSocketFactory(), QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON_INT));
        }
        else{
            schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), mSession.getPortInt()));
            schemeRegistry.register(new Scheme("https", new QCL_EasySSLSocketFactory(), mSession.getPortInt()));
        }
        mHttpParams = new BasicHttpParams();


        mHttpParams.setParameter("http.conn-manager.max-total", 10);
        mHttpParams.setParameter("http.conn-manager.max-per-route",new ConnPerRouteBean(5));
        mHttpParams.setParameter("http.protocol.expect-continue", false);
        HttpProtocolParams.setVersion(mHttpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(mHttpParams, "utf8");
        HttpConnectionParams.setConnectionTimeout(mHttpParams, 30000);
        HttpConnectionParams.setSoTimeout(mHttpParams, 30000);


        mClientConnectionManager = new ThreadSafeClientConnManager(mHttpParams, schemeRegistry);

        mHttpContext  = new BasicHttpContext();
        mHttpClient = new DefaultHttpClient(mClientConnectionManager, mHttpParams);
    }

    /**
     * Shutting the manager closes its connections; the null check makes the second call from
     * finally a no-op after an attempt already shut it.
     */
    private void deinitHttpClient(){
        if(mClientConnectionManager != null){
            mClientConnectionManager.shutdown();
            mClientConnectionManager = null;
        }
    }

    /**
     * With a stored upload ID, a non-negative size from the server becomes the resume offset; -1
     * restarts with a new ID from offset 0. Only 1 leads on to chunkedUpload; 4 and 46 pass
     * through, and anything else becomes -1, which call() may answer with the standard upload.
     */
    private int resumeUploadFiletoServer() {
        int status = -1;
        if (mUploadId != null && !mUploadId.equals("")) {
            long chunk_size = getChunkedUploadStatus();
            if (chunk_size >= 0) {
                mTransferedFileLengthInBytes = chunk_size;
                status = 1;
            } else {
                mTransferedFileLengthInBytes = 0;
                status = startChunkedUpload();
            }
        } else {
            status = startChunkedUpload();
        }
        if (status == 1) {
            status = chunkedUpload();
        } else if (status == 4) {
            status = 4;
        } else if (status == 46) {
            status = 46;
        } else {
            status = -1;
        }

        // The speed published for this item is reset to 0 whatever the outcome.
        CommonResource.setAutoPhotoUploadAverageSpeed(0,itemId);
        return status;
    }

    /**
     * Returns the source's own file name until getUploadFileName has run, and "" if that lookup
     * throws.
     */
    public String getRealUploadFileName (){
        String mfileName = "";
        try {
            if (realUploadFileName == null || realUploadFileName.isEmpty()) {
                File inputFile = new File(mSrcFileName);
                mfileName = inputFile.getName();
            } else {
                mfileName = realUploadFileName;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return mfileName;
    }

    /**
     * Called while building a multipart header and from updateUploadName. Tasks other than
     * auto-upload keep the input's name. Auto-upload with the original-name setting at 0 uses the
     * EXIF capture time or the modification time, formatted yyyy-MM-dd HH.mm.ss, with a thumbnail
     * prefix and the original extension. Unless the original name is kept or the rename-existing
     * policy is set, the shared map adds a numeric suffix when another source already holds that
     * name.
     */
    public String getUploadFileName(File input, ExifInterface exif, Context context) {
        if (input == null) {
            return "";
        }

        String mfileName = input.getName();
        realUploadFileName = mfileName;
        try {
            if (!taskType.equals(TASK_AUTO_UPLOAD)) {
                return realUploadFileName;
            }

            String timeString ="";
            String extensionString="";
            // Servers whose isQGenie flag is set read a separate preference key; a missing
            // preference counts as 0, meaning timestamp naming.
            String key = "photo_upload_use_original_filename";
            if(mServer.isQGenie()){
                key = "qgenie_photo_upload_use_original_filename";
            }

            boolean useOriginalName = false;
            if (context == null) {
                context = mTaskManager.getContext() ;
            }
            SharedPreferences settings = context.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);
            int useServerUTCTime = settings.getInt(key, 0);
            if(useServerUTCTime == 0){
                String dateTime = null;
                if (exif != null) {
                    dateTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
                }
                if(dateTime == null){
                    long fileLastModify = input.lastModified();
                    Date d = new Date(fileLastModify);

                    SimpleDateFormat simpleDataFormat = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss", Locale.getDefault());
                    timeString = simpleDataFormat.format(d);
                }else {
                    Date date = null;
                    try {
                        // EXIF strings using "/" or "-" are first normalised to colons so they
                        // parse with yyyy:MM:dd HH:mm:ss; a parse failure falls back to the
                        // modification time.
                        dateTime = dateTime.replace("/",":").replace("-",":");
                        date = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").parse(dateTime);
                        timeString = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss").format(date);
                    } catch (Exception e) {
                        DebugLog.log(e);
                        long fileLastModify = input.lastModified();
                        Date d = new Date(fileLastModify);
                        SimpleDateFormat simpleDataFormat = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss", Locale.getDefault());
                        timeString = simpleDataFormat.format(d);
                    }
                }

                // The extension starts at the last dot only when that dot is not the first
                // character, so "a.b.jpg" gives ".jpg" and ".hidden" gives "".
                extensionString = input.getName().lastIndexOf(".")>0?input.getName().substring(input.getName().lastIndexOf(".")):"";

                if (imageType >= 1) {
                    if (imageType == THUMBNAIL_100) {
                        timeString = "s100" + timeString;
                    } else if (imageType == THUMBNAIL_400) {
                        timeString = "default" + timeString;
                    } else {
                        timeString = "s800" + timeString;
                    }
                }

                realUploadFileName = timeString + extensionString;
            } else {
                useOriginalName = true;
            }

            HashMap<String, String> fileNameMap;
            if ( mUploadedFileNameMap != null && !useOriginalName && mOverwritePolicy != QCL_FileTransferPolicy.OVERWRITE_RULE_RENAME_EXISTING) {
                fileNameMap = mUploadedFileNameMap.get(mServer.getUniqueID());
                if (fileNameMap != null) {
                    // Example: if another source already holds "T.jpg" on this server, the name
                    // becomes "T-1.jpg", then "T-2.jpg", and so on until unused. A source already
                    // registered in the map is not given a suffix, and the put below records or
                    // replaces its entry.
                    if ( (fileNameMap.containsValue(realUploadFileName)) && !fileNameMap.containsKey(input.getName())) {
                        // another file already got this name, add a suffix
                        int duplicate = 1;
                        realUploadFileName = timeString + "-" + String.valueOf(duplicate) + extensionString;
                        while (fileNameMap.containsValue(realUploadFileName)) {
                            duplicate++;
                            realUploadFileName = timeString + "-" + String.valueOf(duplicate) + extensionString;
                        }
                    }
                } else {
                    fileNameMap = new HashMap<>();
                }
                fileNameMap.put(input.getName(), realUploadFileName);
                mUploadedFileNameMap.put(mServer.getUniqueID(), fileNameMap);
            }

        } catch(Exception e) {
            e.printStackTrace();
        }

        return realUploadFileName;
    }

    /**
     * For thumbnail types, points tempSourceFileName at the prefixed path in the cache directory
     * without creating the thumbnail; returns null only when building that path throws.
     */
    public File getUploadSourceFile (Context context) {
        tempSourceFileName = mSrcFileName;
        try {
            if (imageType > 1) {
                String extend = getRealFileName();
                if (imageType == THUMBNAIL_100) {
                    extend = "s100" + extend;
                } else if (imageType == THUMBNAIL_400) {
                    extend =  "default" + extend;
                } else {
                    extend = "s800" + extend;
                }

                if (context == null) {
                    context = mTaskManager.getContext();
                }
                String newThumbnailPath = SystemConfig.getAvailableCacheDirectory(context).getAbsolutePath() + File.separator + extend;
                File newThumbnail = new File(newThumbnailPath);
                tempSourceFileName = newThumbnailPath;
            }

            return new File(tempSourceFileName);
        } catch(Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Sends the whole file in one multipart POST to the standard upload function; returns -1 at
     * once under the rename-existing policy, which makes call() count the attempt as failed.
     */
    private int uploadFiletoServer(){
        if (mOverwritePolicy == QCL_FileTransferPolicy.OVERWRITE_RULE_RENAME_EXISTING) {
            return -1;
        }
        try {
            tempSourceFileName = mSrcFileName;

            // Reuses a cached thumbnail or makes one; when making fails, tempSourceFileName stays
            // on the source so the original file is sent instead.
            if (imageType > 1) {

                String extend = getRealFileName();
                if (imageType == THUMBNAIL_100) {
                    extend = "s100" + extend;
                } else if (imageType == THUMBNAIL_400) {
                    extend =  "default" + extend;
                } else {
                    extend = "s800" + extend;
                }

                String newThumbnailPath = SystemConfig.getAvailableCacheDirectory(mTaskManager.getContext()).getAbsolutePath() + File.separator + extend;
                File newThumbnail = new File(newThumbnailPath);
                if (newThumbnail != null && newThumbnail.exists()) {
                    tempSourceFileName = newThumbnailPath;
                    DebugLog.log("newThumbnail already exist!!!!");
                } else {
                    if (QCL_PhotoThumbnailUtil.make(mTaskManager.getContext(), mSrcFileName, newThumbnailPath, imageType)) {
                        DebugLog.log("make suss");
                        tempSourceFileName = newThumbnailPath;
                    } else {
                        DebugLog.log("make false");
                    }
                }
            }

            File output = new File (tempSourceFileName);
            if(output != null && output.exists()){
                mTransferedFileLengthInBytes = 0;
                mTotalFileLengthInBytes = output.length();
                mAverageTransferSpeedInBytesPerSecond = 0.0f;
                String destFolder = CommonResource.getTeamFolderPath(mDstFolderPath);
                // Example: destination "/Public/Photos" becomes "-Public-Photos-" before encoding,
                // and the encoded file name is appended to it in the progress parameter.
                String tempProgressFileString = URLEncoder.encode(destFolder.replace("/", "-") + "-", "UTF-8");
                tempProgressFileString = replaceBlank(tempProgressFileString);
                String encodePath = URLEncoder.encode(destFolder, "UTF-8");
                encodePath = replaceBlank(encodePath);

                String sid = CommonResource.getCgiConnectSid(mSession,destFolder);
                String service_name = CommonResource.getCgiType(mSession.getServer(),destFolder);

                // overwrite=1 is sent only for the overwrite rule; every other policy sends 0.
                String destUrl = mSession.getSSL() + mSession.getServerHost() + mSession.getPort() +
                        "/cgi-bin/" + service_name + "func=upload&type=standard&sid=" + sid +
                        "&dest_path=" + encodePath +
                        "&overwrite=" + (mOverwritePolicy== QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE?"1":"0") +
                        "&progress=" + tempProgressFileString + replaceBlank(URLEncoder.encode(output.getName()));

                mHttpClient = new DefaultHttpClient(mClientConnectionManager, mHttpParams);
                mHttpPost = new HttpPost(destUrl);
                UploadFileEntity rfe = new UploadFileEntity(output, "multipart/form-data;boundary="+"*****");
                mHttpClient.getParams().setParameter("http.socket.timeout",60000);
                rfe.setChunked(false);
                rfe.setContentEncoding("UTF-8");
                long contentLength = rfe.getContentLength();
                mHttpPost.setEntity(rfe);
                HttpResponse response=mHttpClient.execute(mHttpPost, mHttpContext);
                String retSrc = "";

                // A non-200 reply returns -1 so call() may retry. A 200 body without "status"
                // counts as success, since status defaults to "1"; 4 and 46 are passed up as
                // permission failures.
                if(response.getStatusLine().getStatusCode()==200){
                    HttpEntity resEntity = response.getEntity();
                    InputStream is = resEntity.getContent();
                    StringBuffer sb= new StringBuffer();
                    int ch;
                    int count = 1;

                    while (!mCancel && (ch = is.read()) != -1) {
                        count++;

                        if ((count % 100) == 0) {
                            System.gc();
                        }
                        sb.append((char) ch);
                    }
                    retSrc = sb.toString();
                    retSrc = retSrc.trim();
                    String status = "1";

                    if (retSrc != null && retSrc.length() > 0 && retSrc.contains("status")) {
                        JSONObject jsonObject = new JSONObject(retSrc);
                        status = jsonObject.getString("status");
                        DebugLog.log("response:"+retSrc);
                        DebugLog.log("status:"+status);
                    }

                    if (status.equals("1")) {
                        return 1;
                    } else if (status.equals("4")) {
                        return 4;
                    } else if (status.equals("46")) {
                        return 46;
                    }
                    return -1;
                }
            }
        } catch(Exception e) {
            DebugLog.log(e);
            return -1;
        }

        return -1;
    }

    /**
     * Asks the server how many bytes it holds for mUploadId; returns that size for status 0 and -1
     * for any other status, an empty reply or an exception.
     */
    private long getChunkedUploadStatus() {
        long chunk_size = -1;
        try {
            String destFolder = CommonResource.getTeamFolderPath(mDstFolderPath);
            String encodeRoot = URLEncoder.encode(mTempDstRootFolderPath, "UTF-8");
            encodeRoot = replaceBlank(encodeRoot);
            String encodePath = URLEncoder.encode(destFolder, "UTF-8");
            encodePath = replaceBlank(encodePath);

            String sid = CommonResource.getCgiConnectSid(mSession, destFolder);
            String service_name = CommonResource.getCgiType(mSession.getServer(),destFolder);
            String destUrl = mSession.getSSL() + mSession.getServerHost() + mSession.getPort() +
                    "/cgi-bin/" + service_name + "func=get_chunked_upload_status&sid=" + sid +
                    "&upload_id=" + mUploadId + "&upload_root_dir=" + encodeRoot;

            String response = HttpRequestHelper.get(destUrl, mSession);
            if(response != null && response.length() > 0) {
                JSONObject jsonObject = new JSONObject(response);
                int status = jsonObject.getInt("status");
                if(status == GET_CHUNKED_UPLOAD_STATUS_SUCCESS) {
                    chunk_size = Long.parseLong(jsonObject.getString("size"));
                }
            }
        } catch(Exception e) {
           DebugLog.log(e);
        }
        return chunk_size;
    }

    /**
     * Opens a new chunked upload under upload_root_dir; status 0 with a non-empty upload_id stores
     * that ID and returns 1, 4 and 46 pass through, and everything else, including exceptions,
     * gives -1.
     */
    private int startChunkedUpload() {
        try {
            String destFolder = CommonResource.getTeamFolderPath(mDstFolderPath);
            String encodeRoot = URLEncoder.encode(mTempDstRootFolderPath, "UTF-8");
            encodeRoot = replaceBlank(encodeRoot);

            String sid = CommonResource.getCgiConnectSid(mSession, destFolder);
            String service_name = CommonResource.getCgiType(mSession.getServer(), destFolder);
            String destUrl = mSession.getSSL() + mSession.getServerHost() + mSession.getPort() +
                    "/cgi-bin/" + service_name + "func=start_chunked_upload&sid=" + sid +
                    "&upload_root_dir=" + encodeRoot;

            String response = HttpRequestHelper.get(destUrl, mSession);
            if(response != null && response.length() > 0){
                JSONObject jsonObject = new JSONObject(response);
                int status = jsonObject.getInt("status");

                if (status == 0) {
                    mUploadId = jsonObject.getString("upload_id");
                    if (mUploadId != null && mUploadId.length() > 0) {
                        return 1;
                    }
                } else if (status == 4) {
                    return 4;
                } else if (status == 46) {
                    return 46;
                }
            }
        } catch(Exception e) {
            DebugLog.log(e);
        }
        return -1;
    }

    /**
     * Forgets the name reserved for one source name on one server; returns false only for null
     * arguments, and true even when nothing was stored.
     */
    public boolean removeUploadedFileNameMap (String uniqueID, String fileName) {
        if (uniqueID == null || fileName == null) {
            return false;
        }

        HashMap<String, String> mHashMap;
        if ( mUploadedFileNameMap != null ) {
            mHashMap =  mUploadedFileNameMap.get(uniqueID);
            if (mHashMap != null) {
                mHashMap.remove(fileName);
            }
        }

        return true;
    }

    /**
     * Drops the reserved names of every server.
     */
    public boolean removeAllUploadedFileNameMap () {
        if ( mUploadedFileNameMap != null ) {
            mUploadedFileNameMap.clear();
        }

        return true;
    }

    /**
     * Drops all reserved names of one server; false only for a null ID.
     */
    public boolean clearUploadedFileNameMap (String uniqueID) {
        if (uniqueID == null) {
            return false;
        }

        if ( mUploadedFileNameMap != null ) {
            mUploadedFileNameMap.remove(uniqueID);
        }

        return true;
    }

    /**
     * Sends the file from offset mTransferedFileLengthInBytes as one POST to chunked_upload, first
     * waiting for files that may still be written. The URL carries the upload ID, the modification
     * time in seconds, the offset, the total size, the overwrite fragment and upload_root_dir.
     */
    private int chunkedUpload(){
        try {
            tempSourceFileName = mSrcFileName;

            if (imageType > 1) {

                String extend = getRealFileName();
                if (imageType == THUMBNAIL_100) {
                    extend = "s100" + extend;
                } else if (imageType == THUMBNAIL_400) {
                    extend =  "default" + extend;
                } else {
                    extend = "s800" + extend;
                }

                String newThumbnailPath = SystemConfig.getAvailableCacheDirectory(mTaskManager.getContext()).getAbsolutePath() + File.separator + extend;
                File newThumbnail = new File(newThumbnailPath);
                if (newThumbnail != null && newThumbnail.exists()) {
                    tempSourceFileName = newThumbnailPath;
                } else {
                    if (QCL_PhotoThumbnailUtil.make(mTaskManager.getContext(), mSrcFileName, newThumbnailPath, imageType)) {
                        DebugLog.log("make suss");
                        tempSourceFileName = newThumbnailPath;
                    } else {
                        DebugLog.log("make false");
                    }
                }
            }

            File output = new File (tempSourceFileName);
            if(output != null && output.exists()){
                mTotalFileLengthInBytes = output.length();
                mAverageTransferSpeedInBytesPerSecond = 0.0f;

                //wait file copy finish
                int tmp = 0;
                // While the file reads as empty, polls once a second for up to 15 s.
                while (mTotalFileLengthInBytes ==0 && tmp <15) {
                    Thread.sleep(1000);
                    tmp++;
                    mTotalFileLengthInBytes = output.length();
                }

                // A file modified within the last 12 s may still be growing: after a 10 s pause
                // its size is re-read in 5 s steps, for at most 360 steps (30 minutes), until it
                // matches the recorded total.
                long fileLastModify = output.lastModified();
                if (System.currentTimeMillis()-fileLastModify <= 12000) {
                    Thread.sleep(10000);
                    long mtmp = output.length();
                    int ti = 0;
                    while (mtmp != mTotalFileLengthInBytes && ti <360) {
                        mtmp = output.length();
                        if (mtmp != mTotalFileLengthInBytes) {
                            Thread.sleep(5000);
                            ti++;
                            mTotalFileLengthInBytes = output.length();
                        }
                    }
                }

                DebugLog.log("SyncFileManager, >>>>> start upload:"+mSrcFileName);

                String destFolder = CommonResource.getTeamFolderPath(mDstFolderPath);
                String encodePath = URLEncoder.encode(destFolder, "UTF-8");
                encodePath = replaceBlank(encodePath);
                String encodeRoot = URLEncoder.encode(mTempDstRootFolderPath, "UTF-8");
                encodeRoot = replaceBlank(encodeRoot);

                String sid = CommonResource.getCgiConnectSid(mSession,destFolder);
                String service_name = CommonResource.getCgiType(mSession.getServer(),destFolder);
                // The task's policy is first mapped to the CGI's own value, then to a URL fragment
                // appended right after dest_path.
                int overwritePolicy = CommonResource.transferPolicyToUploadCgiDefine(mOverwritePolicy);
                String prefixOverwrite = CommonResource.getOverwriteRule(mTaskManager.getContext(), overwritePolicy);
                // thumbnail tasks keep the recorded modify time of the photo
                long fileTimeStamp = output.lastModified();
                // mModifyTime is taken as milliseconds, like lastModified(); either way mtime is
                // sent in seconds, e.g. 12,345,000 ms is sent as 12345.
                if (imageType > 1 && mModifyTime != null && !mModifyTime.isEmpty()) {

                    fileTimeStamp = Long.parseLong(mModifyTime);
                }
                String destUrl = mSession.getSSL() + mSession.getServerHost() + mSession.getPort() +
                        "/cgi-bin/" + service_name + "func=chunked_upload&sid=" + sid + "&upload_id=" +
                        mUploadId + "&settime=1&mtime=" + fileTimeStamp/1000 + "&offset=" +
                        mTransferedFileLengthInBytes + "&dest_path=" + encodePath + prefixOverwrite +
                        "&filesize=" + mTotalFileLengthInBytes + "&upload_root_dir=" + encodeRoot;


                mHttpClient = new DefaultHttpClient(mClientConnectionManager, mHttpParams);
                mHttpPost = new HttpPost(destUrl);
                ChunkedUploadFileEntity rfe = new ChunkedUploadFileEntity(output, "multipart/form-data;boundary=" + "*****");
                mHttpClient.getParams().setParameter("http.socket.timeout", 60000);
                rfe.setChunked(false);
                rfe.setContentEncoding("UTF-8");
                long contentLength = rfe.getContentLength();

                mHttpPost.setEntity(rfe);
                HttpResponse response = mHttpClient.execute(mHttpPost, mHttpContext);
                String retSrc = "";

                // Same reply handling as the standard upload, except that a cancel seen by this
                // point also deletes the partial upload on the server before returning.
                if(response.getStatusLine().getStatusCode()==200){
                    HttpEntity resEntity = response.getEntity();
                    InputStream is = resEntity.getContent();
                    StringBuffer sb= new StringBuffer();
                    int ch;
                    int count = 1;

                    while (!mCancel && (ch = is.read()) != -1) {
                        count++;

                        if ((count % 100) == 0) {
                            System.gc();
                        }
                        sb.append((char) ch);
                    }
                    retSrc = sb.toString();
                    retSrc = retSrc.trim();
                    String status = "1";

                    if (retSrc != null && retSrc.length() > 0 && retSrc.contains("status")) {
                        JSONObject jsonObject = new JSONObject(retSrc);
                        status = jsonObject.getString("status");
                    }

                    if (mCancel) {
                        deleteChunkedUploadfile();
                    }

                    if (status.equals("1")) {
                        return 1;
                    } else if (status.equals("4")) {
                        return 4;
                    } else if (status.equals("46")) {
                        return 46;
                    }
                    return -1;
                }
            }
        } catch(SocketTimeoutException e) {
            DebugLog.log(e);
            // the whole file was already sent before the timeout
            if (mTransferedFileLengthInBytes == mTotalFileLengthInBytes ) {
                return 1;
            }
        } catch(Exception e) {
            DebugLog.log(e);
            return -1;
        }
        return -1;
    }

    /**
     * Does nothing without an upload ID; otherwise asks the server to delete the partial upload
     * under upload_root_dir, logging the URL with the sid masked. Errors are only logged and the
     * reply status is not acted on.
     */
    private void deleteChunkedUploadfile(){
        try {
            if(this.mUploadId == null || this.mUploadId.isEmpty()) {
                return;
            }

            String destFolder = CommonResource.getTeamFolderPath(mDstFolderPath);
            String encodeRoot = URLEncoder.encode(mTempDstRootFolderPath, "UTF-8");
            encodeRoot = replaceBlank(encodeRoot);
            String sid = CommonResource.getCgiConnectSid(mSession, destFolder);
            String service_name = CommonResource.getCgiType(mSession.getServer(), destFolder);

            String destUrl = mSession.getSSL() + mSession.getServerHost() + mSession.getPort() +
                    "/cgi-bin/" + service_name + "func=delete_chunked_upload_file&sid=" + sid + "&upload_id=" +
                    mUploadId + "&upload_root_dir=" + encodeRoot;
            DebugLog.log(" destUrl: "+destUrl.replace("sid=" + sid, "sid=***"));

            String response = HttpRequestHelper.get(destUrl, mSession);
            DebugLog.log(" response: "+response);
            JSONObject jsonObject = new JSONObject(response);
            int status = jsonObject.getInt("status");
        } catch(Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * URLEncoder writes a space as "+" and a literal plus as "%2B", so changing every "+" to "%20"
     * affects spaces only: "my file" becomes "my+file", then "my%20file".
     */
    private static String replaceBlank(String str) {
        if (str.contains("+")) {
            return str.replace("+", "%20");
        } else {
            return str;
        }
    }

    /**
     * Builds the remote name as auto-upload timestamp naming does (without size prefix or numeric
     * suffix) and calls stat on it. The reply must mention "epochmt". With doCompare false any
     * entry with a nonzero epochmt is enough; with doCompare true the size and time read from the
     * reply must equal the local file's. A missing local file, an error or a reply without epochmt
     * gives false.
     */
    private boolean checkUploadFileExistOnNAS(String filePath, boolean doCompare) {
        try{
            File file = new File(filePath);
            if(file == null || !file.exists()){
                return false;
            }

            String fileName = file.getName();
            if (taskType.equals(TASK_AUTO_UPLOAD)) {
                String key = "photo_upload_use_original_filename";
                if(mServer.isQGenie()){
                    key = "qgenie_photo_upload_use_original_filename";
                }
                SharedPreferences settings = mTaskManager.getContext().getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);
                int useServerUTCTime = settings.getInt(key, 0);
                if (useServerUTCTime == 0) {
                    ExifInterface exif = null;
                    try {
                        exif = new ExifInterface(file.getPath());
                    } catch (IOException e) {
                        DebugLog.log(e);
                    }

                    String dateTime = exif != null ? exif.getAttribute(ExifInterface.TAG_DATETIME) : null;
                    String timeString;
                    String extensionString;

                    if (dateTime == null) {
                        long fileLastModify = file.lastModified();
                        Date d = new Date(fileLastModify);
                        SimpleDateFormat simpleDataFormat = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss", Locale.getDefault());
                        timeString = simpleDataFormat.format(d);
                    } else {
                        Date date = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").parse(dateTime);
                        timeString = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss").format(date);
                    }

                    extensionString = file.getName().lastIndexOf(".")>0?file.getName().substring(file.getName().lastIndexOf(".")):"";

                    fileName = timeString + extensionString;
                }
            }

            fileName = URLEncoder.encode(fileName, "UTF-8");
            fileName = replaceBlank(fileName);
            String destFolder = CommonResource.getTeamFolderPath(mDstFolderPath);
            String encodePath = URLEncoder.encode(destFolder, "UTF-8");
            encodePath = replaceBlank(encodePath);

            String sid = CommonResource.getCgiConnectSid(mSession,destFolder);
            String service_name = CommonResource.getCgiType(mSession.getServer(),destFolder);

            String destUrl = mSession.getSSL() + mSession.getServerHost() + mSession.getPort() + "/cgi-bin/" + service_name +
                    "func=stat" +
                    "&sid=" + sid +
                    "&file_total=" + 1 +
                    "&path=" + encodePath +
                    "&file_name=" + fileName;

            DebugLog.log("0907 destUrl:" + destUrl.replace("sid=" + sid, "sid=***"));

            String ret = HttpRequestHelper.get(destUrl,mSession);
            if(ret.contains("epochmt")){
                JSONObject jsonObject = new JSONObject(ret);
                JSONArray jsonArray = new JSONArray(jsonObject.getString("datas").toString());

                long fileSize = 0;
                String fileModifyTime = "";
                String mfileModifyTime = "";
                // Both times are formatted with this pattern, so they are compared to the second;
                // epochmt is in seconds and is multiplied by 1000 before formatting.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                boolean isFindEpochmt = false;
                for (int i= 0; i < jsonArray.length(); i++) {
                    JSONObject json_data = jsonArray.getJSONObject(i);
                    String epochmt = "";
                    if (json_data.has("epochmt") ) {
                        epochmt = json_data.getString("epochmt");
                        if (!epochmt.isEmpty() && !epochmt.equals("0")) {
                            if(!doCompare){
                                return true;
                            }
                            mfileModifyTime = json_data.getLong("epochmt")*1000+"";
                            isFindEpochmt = true;
                            Date fileDataDate = new Date(Long.parseLong(mfileModifyTime));
                            fileModifyTime = sdf.format(fileDataDate).toString();
                        }
                    }
                    if (json_data.has("filesize")) {
                        fileSize = json_data.getLong("filesize");
                    }
                }

                if (doCompare) {
                    boolean isFileSizeEqual = (file.length() == fileSize );

                    boolean isModifyTimeEqual = false;
                    String finput = sdf.format(new Date(file.lastModified())).toString();
                    if (!(fileModifyTime == null) && !(finput == null) && !finput.isEmpty() && fileModifyTime.equalsIgnoreCase(finput)) {
                        isModifyTimeEqual = true;
                    }
                    // All three must hold: equal size, equal time text, and a nonzero epochmt
                    // found.
                    return isFileSizeEqual & isModifyTimeEqual & isFindEpochmt;
                } else {
                    return isFindEpochmt;
                }

            } else {
                return false;
            }
        }catch(Exception e){
            DebugLog.log(e);
            return false;
        }
    }

    /**
     * A trailing slash is stripped first, so "/a/b/" becomes "/a/b". Returns the status from the
     * JSON reply, or 0 when the reply has no status or an error occurs; call() treats 1 as success
     * and 4 and 46 as permission failures.
     */
    private int rename(String folderPath, String oldName, String newName) {
        int status = 0;
        try {
            if (folderPath.lastIndexOf("/") == folderPath.length() - 1) {
                folderPath = folderPath.substring(0, folderPath.length() - 1);
            }
            String destFolder = CommonResource.getTeamFolderPath(folderPath);
            String encodePath = URLEncoder.encode(destFolder, "UTF-8");
            encodePath = replaceBlank(encodePath);
            String encodeOldName = URLEncoder.encode(oldName, "UTF-8");
            encodeOldName = replaceBlank(encodeOldName);

            String encodeNewName = URLEncoder.encode(newName, "UTF-8");
            encodeNewName = replaceBlank(encodeNewName);

            String sid = CommonResource.getCgiConnectSid(mSession, destFolder);
            String service_name = CommonResource.getCgiType(mSession.getServer(), destFolder);
            String destUrl = mSession.getSSL() + mSession.getServerHost() + mSession.getPort() +
                    "/cgi-bin/" + service_name + "func=rename&sid=" + sid +
                    "&path=" + encodePath + "&source_name=" + encodeOldName + "&dest_name=" + encodeNewName;
            DebugLog.log("destUrl: " + destUrl.replace("sid=" + sid, "sid=***"));

            String response = HttpRequestHelper.get(destUrl, mSession);
            DebugLog.log("response: " + response);
            if (response != null && response.contains("status")) {
                JSONObject jsonObject = new JSONObject(response);
                status = jsonObject.getInt("status");
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }

        return status;
    }

    public boolean isSSLCertificatePass() {
        return isSSLCertificatePass;
    }

    public void setSSLCertificatePass(boolean isPass) {
        isSSLCertificatePass = isPass;
    }

    public String getModifyTime() {
        return mModifyTime;
    }

    public void setModifyTime(String modifyTime) {
        mModifyTime = modifyTime;
    }

    public int getImageType() {
        return imageType;
    }

    public void setImageType(int imageType) {
        this.imageType = imageType;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public int getTaskUploadRule() {
        return taskUploadRule;
    }

    public void setTaskUploadRule(int taskUploadRule) {
        this.taskUploadRule = taskUploadRule;
    }

    public String getOldFolderName() {
        return oldFolderName;
    }

    public void setOldFolderName(String oldFolderName) {
        this.oldFolderName = oldFolderName;
    }

    /**
     * Stored as a boolean and exposed as "1" or "0"; setIsFolder(String) leaves it unchanged for
     * null or empty input and treats any value other than "1" as false.
     */
    public String getIsFolder() {
        return (isFolder? "1" : "0");
    }

    public void setIsFolder(String isFolder) {
        if(isFolder == null || isFolder.isEmpty()){
            return;
        }
        this.isFolder = isFolder.equals("1");
    }

    public void setIsFolder(boolean isFolder) {
        this.isFolder = isFolder;
    }

    public String getTempSourceFileName () {
        return tempSourceFileName;
    }

    public int getTaskTimeType() {
        return taskTimeType;
    }

    public void setTaskTimeType(int type) {
        taskTimeType = type;
    }

    public int getTaskDisplayCount() {
        return taskDisplayCount;
    }

    public void setTaskDisplayCount(int taskDisplayCount) {
        this.taskDisplayCount = taskDisplayCount;
    }

    /**
     * Returns 2 for monitor-folder tasks, 1 when the server's isQGenie flag is set, and 0
     * otherwise, including when no server is set.
     */
    public int getTaskDetailType() {
        int type = 0;
        if (taskType.equals(TASK_MONITOR_FOLDER)) {
            type = 2;
        } else if (mServer != null ){

            if (mServer.isQGenie()) {
                type = 1;
            }
        }

        return type;
    }

    /**
     * Body for chunked_upload: a multipart header with the upload name in a "Filename" field and a
     * "Filedata" part, then the file bytes from the resume offset, then the closing boundary. The
     * boundary is the fixed "*****" that also appears in the content type.
     */
    class ChunkedUploadFileEntity extends AbstractHttpEntity implements Cloneable {
        private File mFile;
        private String mRequestHeader;
        private String mRequestTailer;

        public ChunkedUploadFileEntity(File file, String contentType){
            try {
                mFile = file;
                setContentType(contentType);

                ExifInterface exif = null;
                try {
                    exif = new ExifInterface (file.getPath());
                } catch (IOException e) {
                    DebugLog.log(e);
                }

                // Computing the name here also reserves it in the shared map for this server.
                String mfileName = getUploadFileName (file, exif, mTaskManager.getContext());
                mRequestHeader = "--*****\r\nContent-Disposition: form-data; name=\"Filename\"\r\n\r\n\\" + mfileName +
                        "\r\n--*****\r\nContent-Disposition: form-data; name=\"Filedata\"; filename=\"" + mfileName +
                        "\"\r\nContent-Type: application/octet-stream\r\n\r\n";
                mRequestTailer = "\r\n" + "--" + "*****" + "--" + "\r\n";
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }

        @Override
        public boolean isRepeatable() {
            return true;
        }

        @Override
        public long getContentLength() {
            try {
                int mRequestHeaderBytesLength = mRequestHeader.getBytes("UTF-8").length;
                int mRequestTailerBytesLength = mRequestTailer.length();
                long ret = mRequestHeaderBytesLength + mFile.length() - mTransferedFileLengthInBytes + mRequestTailerBytesLength;

                return ret;
            } catch (Exception e) {
                DebugLog.log(e);
                return -1;
            }
        }

        @Override
        public boolean isStreaming() {
            return false;
        }

        @Override
        public InputStream getContent() throws IOException, IllegalStateException {
            return new FileInputStream(mFile);
        }

        @Override
        public void writeTo(OutputStream outputStream) throws IOException {
            needToDeleteDemp = false;
            if (outputStream == null) {
                throw new IllegalArgumentException("Output stream may not be null");
            }
            InputStream inputStream = new FileInputStream(mFile);
            RandomAccessFile raf = null;

            try {
                long start = SystemClock.uptimeMillis();
                long total = 0;
                byte[] tmp = new byte[4096];
                int l;
                outputStream.write(mRequestHeader.getBytes("UTF-8"));

                int capacity = 1;
                raf=new RandomAccessFile(mFile, "r");
                // continue from the bytes the server already has
                raf.seek(mTransferedFileLengthInBytes);
                float mStart = start;
                while(!mCancel && (l = raf.read(tmp)) != -1){
                    if (mTransferedFileLengthInBytes >= mTotalFileLengthInBytes ) break;
                    capacity++;

                    // Garbage collection is requested on every 100th read.
                    if ((capacity % 100) == 0) {
                        Runtime.getRuntime().gc();
                    }
                    outputStream.write(tmp, 0, l);
                    mTransferedFileLengthInBytes += l;
                    total += l;

                    long end = SystemClock.uptimeMillis();
                    if (end > start) {
                        // Example: 8192 bytes sent in 2000 ms gives 4096 bytes per second.
                        mAverageTransferSpeedInBytesPerSecond = (float)(total)/((float)(end-start)/1000f);
                    }

                    // Publishes the speed at most every 250 ms, and always when the last byte is
                    // written, to limit updates.
                    if ((mStart != 0 && (end - mStart) <= 250 && mTransferedFileLengthInBytes!= mTotalFileLengthInBytes) ) {
                        continue;
                    }else {
                        CommonResource.setAutoPhotoUploadAverageSpeed(mAverageTransferSpeedInBytesPerSecond,itemId);
                    }
                    mStart = end;

                }
                raf.close();
                outputStream.write(mRequestTailer.getBytes());

                outputStream.flush();
            } finally {
                if ((mCancel ) && (mTransferedFileLengthInBytes < mTotalFileLengthInBytes && mTransferedFileLengthInBytes != 0) ){
                    needToDeleteDemp = true;
                } else {
                    needToDeleteDemp = false;
                }
                if (raf != null) {
                    raf.close();
                }
                outputStream.close();

                inputStream.close();
            }
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }

    /**
     * Body for the standard upload: a single "uploadfile" part named by getUploadFileName, then
     * the whole file from its first byte and the closing boundary.
     */
    class UploadFileEntity extends AbstractHttpEntity implements Cloneable {
        private File mFile;
        private String mRequestHeader;
        private String mRequestTailer;

	    public UploadFileEntity(File file, String contentType){
	        try {
	            mFile = file;
                setContentType(contentType);

                ExifInterface exif = null;
                try {
                    exif = new ExifInterface (file.getPath());
                } catch (IOException e) {
                    DebugLog.log(e);
                }
                mRequestHeader = "--*****\r\nContent-Disposition: form-data;name=\"uploadfile\";filename=\"" +
                        getUploadFileName (file, exif, mTaskManager.getContext()) +
                        "\"\r\nContent-Type: application/x-www-form-urlencoded\r\n\r\n";
	            mRequestTailer = "\r\n" + "--" + "*****" + "--" + "\r\n";
	        } catch (Exception e) {
	            DebugLog.log(e);
	        }
        }

	    @Override
        public boolean isRepeatable() {
            return true;
        }

	    @Override
        public long getContentLength() {
    	    try {
    	        int mRequestHeaderBytesLength = mRequestHeader.getBytes("UTF-8").length;
                int mRequestTailerBytesLength = mRequestTailer.length();
                // The whole file length is counted because the standard upload starts from byte 0.
                long ret = mRequestHeaderBytesLength + mFile.length() + mRequestTailerBytesLength;

                return ret;
            } catch (Exception e) {
                DebugLog.log(e);
                return -1;
            }
        }

	    @Override
        public boolean isStreaming() {
            return false;
        }

	    @Override
        public InputStream getContent() throws IOException, IllegalStateException {
            return new FileInputStream(mFile);
        }

	    @Override
        public void writeTo(OutputStream outputStream) throws IOException {
	        if (outputStream == null) {
	            throw new IllegalArgumentException("Output stream may not be null");
	        }
	        InputStream inputStream = new FileInputStream(mFile);

	        try {
        	    long start = SystemClock.uptimeMillis();
        	    long total = 0;
        	    byte[] tmp = new byte[4096];
        	    int l;
        	    outputStream.write(mRequestHeader.getBytes("UTF-8"));

        	    float mStart = start;
        	    int capacity = 1;
        	    while(!mCancel && (l = inputStream.read(tmp)) != -1){
        	        if (mTransferedFileLengthInBytes >= mTotalFileLengthInBytes ) break;
        	        capacity++;

                    if ((capacity % 100) == 0) {
                        Runtime.getRuntime().gc();
                    }
                    outputStream.write(tmp, 0, l);
                    mTransferedFileLengthInBytes += l;
                    total += l;

                    long end = SystemClock.uptimeMillis();
                    float seconds = (float)(end-start)/1000f;
                    if (seconds > 0) {
                        mAverageTransferSpeedInBytesPerSecond = (float)(total)/seconds;
                        // The speed is capped at the file size, e.g. a 100-byte file sent within
                        // 10 ms would compute 10,000 bytes per second and is shown as 100.
                        if (mAverageTransferSpeedInBytesPerSecond > mTotalFileLengthInBytes) {
                            mAverageTransferSpeedInBytesPerSecond = mTotalFileLengthInBytes;
                        }
                    }

                    // Publishes on the first pass, after more than 250 ms since the last update,
                    // and when the last byte is written.
                    if (mStart == 0 || ((end - mStart) > 250) || mTransferedFileLengthInBytes == mTotalFileLengthInBytes) {
                        CommonResource.setAutoPhotoUploadAverageSpeed(mAverageTransferSpeedInBytesPerSecond,itemId);
                        mStart = end;
                    }
        	    }
                outputStream.write(mRequestTailer.getBytes());
                outputStream.flush();
            } finally {
                outputStream.close();
                inputStream.close();
            }
        }

	    @Override
	    public Object clone() throws CloneNotSupportedException {
	        return super.clone();
	    }
	}
}
