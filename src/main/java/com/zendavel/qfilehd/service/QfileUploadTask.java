/*
 * Uploads one local file, or the contents of one local folder, to a remote file server over HTTP,
 * and reports the outcome as a QfileTaskResult that is also sent to Observers. call() checks
 * parameters, network, the Wi-Fi-only rule and storage permission, and gets a session unless the
 * server is a share link. It then creates the destination folders level by level. Folders have
 * their children queued as new tasks; files go through a resumable chunked upload or a single
 * multipart POST. The upload thread writes progress and speed into fields that other threads read,
 * and cancel() stops the transfer by setting mCancel and aborting mHttpPost. The setters must run
 * before call(), and mUploadId survives between calls so a retried task can resume.
 */
package com.zendavel.qfilehd.service;

import android.content.Context;
import android.os.SystemClock;

import com.zendavel.qfilehd.common.CommonFunctions;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.DynamicPermissionManager;
import com.zendavel.qfilehd.common.SystemConfig;
import com.zendavel.qfilehd.common.component.FileItem;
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
import java.util.Observable;
import java.util.concurrent.Callable;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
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

public class QfileUploadTask extends Observable implements Callable<QfileTaskResult> 
{
	/**
	 * Stored as a copy by setServer and rebuilt inside call() from the saved server record, so
	 * changes made here never reach the caller's object.
	 */
	private QCL_Server				mServer					= null;
	private FileItem				mFileItem				= null;
	private QCL_Session				mSession				= null;
	/**
	 * Local source path. The upload methods may swap it for a resized cache copy when the item is
	 * a thumbnail image.
	 */
	private String					mSrcFileName			= "";
	/**
	 * Remote destination folder. It is expected to start with a separator, because call() splits
	 * it and treats paths[1] as the top folder.
	 */
	private String					mDstFolderPath			= "";
	private String					mDisplayDstFolderPath	= "";
	/**
	 * Empty until start_chunked_upload returns an id. While it is non-empty,
	 * resumeUploadFiletoServer asks the server how many bytes it already holds instead of starting
	 * over.
	 */
	private String					mUploadId				= "";
	/**
	 * Sent as upload_root_dir in every chunked request. call() derives it from mDstFolderPath
	 * before any chunked call is made.
	 */
	private String					mTempDstRootFolderPath	= "";
    /**
     * Written by the entity writeTo loops on the HTTP thread and read by getProgress. In chunked
     * mode it is also the resume offset that is sent in the URL and used as the seek position.
     */
    private long 	   				mTransferedFileLengthInBytes	=0;    
    /**
     * Used to stop the write loops, to cap the reported speed and to compute progress. A value of
     * 0 makes getProgress return 0.
     */
    private long 	   				mTotalFileLengthInBytes			=0;    
    private float      				mAverageTransferSpeedInBytesPerSecond=0;    
    private long 	   				mFileLastModifiedTime           =0; 
    /**
     * When this is 1 and the stored wifi_only preference is 1, a connection of any type other than
     * 2 blocks or fails the task.
     */
    private int						mNetworkPolicy					=0;
    /**
     * SKIP_EXISTING triggers a stat request before upload, RENAME_EXISTING makes the single-POST
     * path return -1 at once, and OVERWRITE sets overwrite=1 on the isESNAS endpoint.
     */
    private int						mOverwritePolicy		= QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE;
	private Context					mContext				= null;
	/**
	 * Set by cancel() from another thread and polled by every read and write loop in this class.
	 */
	private boolean					mCancel					= false;
	private HttpClient 				mHttpClient 			= null;
	private HttpParams 				mHttpParams 			= null;
	/**
	 * Kept in a field so that cancel() can abort the request that is running.
	 */
	private HttpPost   				mHttpPost   			= null;
	private HttpContext				mHttpContext			= null;
	private ThreadSafeClientConnManager mClientConnectionManager = null;
	/**
	 * A new one is made for each call(). It carries the error code from session acquisition, and
	 * cancel() cancels it.
	 */
	private QBW_CommandResultController mCommandResultController = null;
	/**
	 * Set by retry(), passed to the first acquireSession and then cleared, so a session
	 * re-acquired later in the same run does not request it.
	 */
	private boolean                 mGetCloudLinkInfo		= false;
	/**
	 * When true, the Wi-Fi-only checks in call() are skipped.
	 */
	private boolean  				mForce3GTransfer		= false;
	private boolean 				isSSLCertificatePass 	= false;
	/**
	 * Set in call() when the server's unique ID is a share link. Request URLs are then built from
	 * that ID as a prefix instead of from a session.
	 */
	private boolean 				fromShareLink 			= false;	
	/**
	 * True only when a cancel arrives after some but not all bytes were sent. deleteTempFile uses
	 * it and clears it.
	 */
	private boolean 				needToDeleteDemp 		= false;
	

	/**
	 * Status values returned by get_chunked_upload_status. getChunkedUploadStatus compares only
	 * against GET_CHUNKED_UPLOAD_STATUS_SUCCESS.
	 */
	public static final int GET_CHUNKED_UPLOAD_STATUS_ERR_QBOX_NO_SUCH_USER	= -4;
	public static final int GET_CHUNKED_UPLOAD_STATUS_WFM2_FILE_NO_EXIST		= 5;
	public static final int GET_CHUNKED_UPLOAD_STATUS_SUCCESS					= 0;    
	

	private OnUploadTaskListener mOnUploadTaskListener = null;

	/**
	 * Every return, including the early INVALIDPARAM ones, passes through the finally block. That
	 * block updates the upload service's waiting tasks, shuts down the connection manager and
	 * notifies observers with the same result object it returns.
	 */
	@Override
	public QfileTaskResult call() 
	{
		// true: fail all waiting tasks of this server when finishing
		boolean needSetWaiting = false;
		// Cleared so that a cancel from an earlier run does not stop this one straight away.
		mCancel = false;
		DebugLog.log("++++++++");
        // Progress restarts at 0 here; a chunked resume later overwrites it with the offset the
        // server reports.
        mTransferedFileLengthInBytes=0;            
		QfileTaskResult result = null;
		mHttpClient = null;
		mHttpPost	= null;
		// A fresh controller means an error code from a previous attempt cannot be mistaken for a
		// failure of this one.
		mCommandResultController = new QBW_CommandResultController();
		boolean autoDeleteFile = true;
		
		try
		{
			result = new QfileTaskResult();
			result.mFileItem = mFileItem;
			// Later branches overwrite this status with their own code; the INVALIDPARAM returns
			// below leave it at 1.
			mFileItem.mTransferStatus = 1;
			// Missing server, empty source or destination, missing item, missing context and an
			// absent session manager all return INVALIDPARAM before any network work starts.
			if (mServer == null)
			{
				result.setError(QfileTaskResult.ReturnCode.INVALIDPARAM);
				return result;
			}
			if (mSrcFileName.length() <= 0)
			{
				result.setError(QfileTaskResult.ReturnCode.INVALIDPARAM);
				return result;
			}
			if (mDstFolderPath.length() <= 0)
			{
				result.setError(QfileTaskResult.ReturnCode.INVALIDPARAM);
				return result;
			}
			if (mFileItem == null)
			{
				result.setError(QfileTaskResult.ReturnCode.INVALIDPARAM);
				return result;
			}
			if (mContext == null)
			{
				DebugLog.log("mContext == null");
				result.setError(QfileTaskResult.ReturnCode.INVALIDPARAM);
				return result;
			}

			if (QBW_SessionManager.getSingletonObject() == null)
			{
				result.setError(QfileTaskResult.ReturnCode.INVALIDPARAM);
				return result;
			}
			
			// Status 19 is one of the codes that makes the finally block fail every waiting task,
			// not only the ones for this server.
			if (!QCL_NetworkCheck.networkIsAvailable(mContext))
			{
				//Network not available
				
				mFileItem.mTransferStatus = 19;
				result.setError(QfileTaskResult.ReturnCode.FAILED_NO_NETWORK);
				return result;
			}
			// The saved server record is preferred over the one passed in. When that record does
			// not remember the password (flag other than "1"), the task's own password is copied
			// in so login still has one.
			QCL_Server wrapServer = new QBW_ServerController(mContext).getServer(mServer.getUniqueID());
			if (wrapServer == null)
				wrapServer = mServer;
			
			if(!wrapServer.getDoRememberPassword().equals("1"))
				wrapServer.setPassword(mServer.getPassword());
			
			// A copy is taken so that the SSL flag set below does not change the object the server
			// controller handed back.
			mServer = new QCL_Server(wrapServer);
			
			if (CommonResource.isFromSharelink(mServer.getUniqueID()))
			{
				fromShareLink = true;
			}
			//If server has SSL login Pass, must set it in server object
			if (isSSLCertificatePass || mServer.isHasSSLLoginPass())
				mServer.setSslCertificatePass(true);
			

			// Blocks the task when it is not forced, the stored wifi_only is 1, the policy is 1, a
			// network exists and its type is not 2. For example, preference 1, policy 1 and type 1
			// give status 7 and FAILED_WIFI_ONLY.
			if (!mForce3GTransfer && mContext.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE).getInt("wifi_only", 0) == 1 &&
					mNetworkPolicy == 1 &&
					QCL_NetworkCheck.isAvailable() && 
					QCL_NetworkCheck.getConnectiveType() != 2)
			{
				mFileItem.mTransferStatus = 7;
				result.setError(QfileTaskResult.ReturnCode.FAILED_WIFI_ONLY);
				return result;
			}

			if(!DynamicPermissionManager.getInstance().hasStoragePermission(mContext))
			{
				DebugLog.log("[SYNC] - Does not has storage permission");
				mFileItem.mTransferStatus = 18;
				result.setError(QfileTaskResult.ReturnCode.FAILED_NO_SYSTEM_PERMISSION);
				return result;
			}
			DebugLog.log("mDstFolderPath: " + mDstFolderPath);
			// Example: "/Public/photos/trip" splits into ["", "Public", "photos", "trip"]. A
			// normal server gets root "/Public"; a share link gets "/photos/trip". A share-link
			// path of two or fewer parts, such as "/link", gets "/".
			String[] paths = mDstFolderPath.split(File.separator);
			DebugLog.log("paths.length: " + paths.length);
			if(fromShareLink)
			{
				if(paths.length <=2)
					mTempDstRootFolderPath = File.separator;
				else
				{
					mTempDstRootFolderPath="";
					for(int i =2;i<paths.length;i++)
					{
						mTempDstRootFolderPath+=File.separator+paths[i];
					}
				}
			}
			else if(paths != null && paths.length > 0)
			{
				mTempDstRootFolderPath = File.separator + paths[1] ;
				DebugLog.log("mTempDstRootFolderPath: " + mTempDstRootFolderPath);
			}
			// For roots that start with "/remote:", the whole destination path becomes the upload
			// root instead of only its first folder.
			if(mTempDstRootFolderPath.startsWith(File.separator+"remote:"))
			{
				mTempDstRootFolderPath = mDstFolderPath;
			}
			DebugLog.log("mTempDstRootFolderPath: " + mTempDstRootFolderPath);
			// getUser
			if(!fromShareLink)
			{
				// The shared session manager is set up only once, on the first task that finds it
				// not yet initialised.
				if(!QBW_SessionManager.getSingletonObject().isInited())
				{
					QBW_SessionManager.getSingletonObject().init(new QBW_SessionManagerConfiguration.Builder(mContext)
						.setAuthenticationAPI(new AuthController())
						.seLoginStatusListener(null)
						.setSupportRedirect(true)
						.build());
				}
				mSession = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mGetCloudLinkInfo, mCommandResultController);
				mGetCloudLinkInfo = false; //force to not get cloud link if try to reconnect
				// A null session, an empty sid or any error code fails the task. Code 3 gives
				// AUTHFAILED with status 9, 41 gives FAILED_SSLCERTIFICATE with 10, 49 gives
				// FAILED_TWOSTEP_VERIFY with 11, and any other code gives FAILED. If cancel() ran
				// meanwhile, the result comes back with no error set here.
				if (mSession == null || mSession.getSid().length() <= 0  || mCommandResultController.getErrorCode() != 0)
				{
					if (!mCancel)
					{
						if (mCommandResultController.getErrorCode() == 3)
						{
							result.setError(QfileTaskResult.ReturnCode.AUTHFAILED);
							mFileItem.mTransferStatus = 9;
						}
						else if (mCommandResultController.getErrorCode() == 41)
						{
							result.setError(QfileTaskResult.ReturnCode.FAILED_SSLCERTIFICATE);
							mFileItem.mTransferStatus = 10;
						}
						else if (mCommandResultController.getErrorCode() == 49)
						{
							result.setError(QfileTaskResult.ReturnCode.FAILED_TWOSTEP_VERIFY);
							mFileItem.mTransferStatus = 11;
						}
						else
							result.setError(QfileTaskResult.ReturnCode.FAILED);
						// Makes the finally block fail every waiting task of this server, because
						// they would hit the same login failure.
						needSetWaiting = true;
					}
					return result;
				}
				// Destinations under this folder need a second sid from the session; if it is
				// empty the task fails and this server's waiting tasks fail too.
				if(mDstFolderPath.startsWith("/home/.Qsync") && mSession.getQsyncSid().length() == 0)
				{
					//get qsync sid fail
					result.setError(QfileTaskResult.ReturnCode.FAILED);
					needSetWaiting = true;
					return result;
				}
			}
			File uploadFile = new File(mSrcFileName);
	
			// Storage permission is checked again here, because the existence check below reads
			// the local file name and size.
			if (mOverwritePolicy == QCL_FileTransferPolicy.OVERWRITE_RULE_SKIP_EXISTING) {
				if(!DynamicPermissionManager.getInstance().hasStoragePermission(mContext))
				{
					DebugLog.log("[SYNC] - Does not has storage permission");
					mFileItem.mTransferStatus = 18;
					result.setError(QfileTaskResult.ReturnCode.FAILED_NO_SYSTEM_PERMISSION);
					return result;
				}
				boolean isFileExistOnNAS = checkUploadFileExistOnNAS();
			    DebugLog.log("File exist on NAS: "+isFileExistOnNAS+", File name: "+mSrcFileName);
			    
			    // When the target already exists, the local size is recorded so progress can show,
			    // and the task is reported as SKIPPED with status 6. A folder still has its
			    // children queued, because the folder existing says nothing about what is inside
			    // it.
			    if(isFileExistOnNAS)
			    {
					if (uploadFile != null && uploadFile.exists()) 
					{
						//  add up file size
						mTotalFileLengthInBytes = uploadFile.length();
					}
					mFileItem.mTransferStatus = 6;
					result.setError(QfileTaskResult.ReturnCode.SKIPPED);
					if (uploadFile != null && uploadFile.isDirectory() && uploadFile.exists()) {
						String remoteFolderPath = mDstFolderPath + File.separator 
								+ uploadFile.getName();
						addFilesInFolderToUploadList(mSession, mSrcFileName, remoteFolderPath);
					}
										
					return result;
			    }
			}

			// Outcome code shared by every upload path: 1 success, 4 permission denied, 46 remote
			// folder permission error, anything else failure. It stays -1 when the local file does
			// not exist.
			int id = -1;
			if (uploadFile != null && uploadFile.exists()) 
			{
				// No bytes are sent for a folder itself. The remote folder chain is created and
				// then every child is queued as its own task.
				if (!fromShareLink && uploadFile.isDirectory()) 
				{
					// create the folder path on the NAS, one level at a time
					id = 1;
					int idForSearch = 0;
					String teamFolderPath = CommonResource.getTeamFolderPath(mDstFolderPath+ File.separator + uploadFile.getName()).replace("qtf://", "@qtf+temp_");
					while (teamFolderPath.indexOf("/", idForSearch) >= 0) {
						int currentID = teamFolderPath.indexOf("/", idForSearch);
						String rootFolder = "/";
						if (currentID != 0) {
							rootFolder = teamFolderPath.substring(0, currentID);
						}
						idForSearch = currentID + 1;
						int nextID = teamFolderPath.indexOf("/", idForSearch);
						// A -1 from indexOf, meaning this is the last segment, is replaced by the
						// string length so the substring reaches the end.
						if (nextID <= 0) {
							nextID = teamFolderPath.length();
						}
						String SubFolder = teamFolderPath.substring(idForSearch, nextID);
						rootFolder = rootFolder.replace("@qtf+temp_", "qtf://");
						SubFolder = SubFolder.replace("@qtf+temp_", "qtf://");
						id = ListController.addFolder(mSession, rootFolder, SubFolder,null);
					}
						
					// Only the id from the last addFolder call decides the result. An id of 4
					// gives status 8, 46 gives status 17, 0 or 9 give a failure, and any other id
					// counts as success.
					if (id == 4) {
						mFileItem.mTransferStatus = 8;
						result.setError(QfileTaskResult.ReturnCode.FAILED_PERMISSION_DENIED);
					} else if (id == 46) {
						mFileItem.mTransferStatus = 17;
						result.setError(QfileTaskResult.ReturnCode.FAILED_REMOTEFOLDER_PERMISSION_ERROR);
					} else {
						if (id == 0 || id == 9){
							if (mCancel) 
							{
								// This condition is the exact negation of the Wi-Fi-only block
								// rule. A cancel caused by switching to a network that is not
								// allowed is reported as FAILED_WIFI_ONLY; any other cancel is
								// reported as CANCELED.
								if (mForce3GTransfer || !QCL_NetworkCheck.isAvailable() || QCL_NetworkCheck.getConnectiveType() == 2 ||
								mContext.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE).getInt("wifi_only", 0) != 1 ||
								mNetworkPolicy != 1)
									result.setError(QfileTaskResult.ReturnCode.CANCELED);
								else
								{
									mFileItem.mTransferStatus = 7;

									result.setError(QfileTaskResult.ReturnCode.FAILED_WIFI_ONLY);
								}
							}else
							{
								result.setError(QfileTaskResult.ReturnCode.FAILED);						
							}
						}
						else
						{
							mFileItem.mTransferStatus = 2;
							result.setError(QfileTaskResult.ReturnCode.SUCCESS);
						}
								
					}
					// Children are queued whatever the folder creation result was.
					addFilesInFolderToUploadList(mSession, mSrcFileName,
							mDstFolderPath+ File.separator + uploadFile.getName());	
					return result;
				} 
				else if(!fromShareLink)
				{
					// For a single file, the same level-by-level walk makes sure the destination
					// chain exists. The addFolder results are ignored because the upload reports
					// its own errors.
					String teamFolderPath = CommonResource.getTeamFolderPath(mDstFolderPath).replace("qtf://", "@qtf+temp_");
					int idForSearch = 0;
					while (teamFolderPath.indexOf("/", idForSearch) >= 0) {
						int currentID = teamFolderPath.indexOf("/", idForSearch);
						String rootFolder = "/";
						if (currentID != 0) {
							rootFolder = teamFolderPath.substring(0, currentID);
						}
						
						idForSearch = currentID + 1;
						
						int nextID = teamFolderPath.indexOf("/", idForSearch);
						if (nextID <= 0) {
							nextID = teamFolderPath.length();
						}
						String SubFolder = teamFolderPath.substring(idForSearch, nextID);
						rootFolder = rootFolder.replace("@qtf+temp_", "qtf://");
						SubFolder = SubFolder.replace("@qtf+temp_", "qtf://");
						ListController.addFolder(mSession, rootFolder, SubFolder,null);
					}
				}
	
				// A client is created for each run and torn down right after the upload. The
				// finally block shuts it down again in case an exception skipped that step.
				initHttpClient();
				// Share links always use the resumable path. Other servers use it only when
				// validNASFWversion accepts the firmware against "4.0.0" and isESNAS is false;
				// every other server gets a single POST.
				if(fromShareLink)
				{
					id = resumeUploadFiletoServer();
				}
				else if 
				(QCL_FirmwareParserUtil.validNASFWversion("4.0.0",mSession.getFirmwareVersion()) && mSession!=null && mSession.getServer() != null&&!QCL_QNAPCommonResource.isESNAS(mSession.getServer().getInternalModelName()))
				{
					DebugLog.log("resumeUploadFiletoServer() called");
					id = resumeUploadFiletoServer();
					// Falls back only on a plain -1, never on 4 or 46, and only when not
					// cancelled, when a network exists and when the destination is outside the
					// sync folder.
					if (id == -1 && !mCancel && QCL_NetworkCheck.networkIsAvailable(mContext) && !mDstFolderPath.startsWith("/home/.Qsync"))
					{// retry with a fresh session and a plain upload
						mCommandResultController.reset();
						// This overload takes no cloud-link flag, and the controller was reset
						// just before, so its error code reflects only this acquisition.
						mSession = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
						id = uploadFiletoServer();
					}
				}
				else
				{
					id = uploadFiletoServer();
				}

				deinitHttpClient();
			}
			
			// Success gives status 2. Only thumbnail items delete their source, and only when its
			// file name equals the item's name, as the cache copy made in the upload methods does.
			if ( id == 1){

				mFileItem.mTransferStatus = 2;
				result.setError(QfileTaskResult.ReturnCode.SUCCESS);

				if (mFileItem != null && mFileItem.isThumbnailImage())
					autoDeleteFile = true;
				else
					autoDeleteFile = false;
					
				if (autoDeleteFile)
				{
					File tmpFile = new File(mSrcFileName);
					if (tmpFile != null && tmpFile.exists() && tmpFile.getName().equals(mFileItem.getName()))
						tmpFile.delete();
				}
			}else if ( id == 4 ){
				mFileItem.mTransferStatus = 8;
				result.setError(QfileTaskResult.ReturnCode.FAILED_PERMISSION_DENIED);
			}else if ( id == 46){
				mFileItem.mTransferStatus = 17;
				result.setError(QfileTaskResult.ReturnCode.FAILED_REMOTEFOLDER_PERMISSION_ERROR);
			}else
			{
				// A cancel that happened because the network became disallowed under the
				// Wi-Fi-only rule returns FAILED_WIFI_ONLY straight away; any other cancel is
				// CANCELED.
				if (mCancel) 
				{
					if (!mForce3GTransfer && QCL_NetworkCheck.isAvailable() && QCL_NetworkCheck.getConnectiveType() != 2 &&
							mContext.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE).getInt("wifi_only", 0) == 1 &&
							mNetworkPolicy == 1)
					{
						mFileItem.mTransferStatus = 7;
						result.setError(QfileTaskResult.ReturnCode.FAILED_WIFI_ONLY);
						return result;
					}
					result.setError(QfileTaskResult.ReturnCode.CANCELED);
				}else
				{
					
					// Permission lost during the transfer is reported on its own status 18 instead
					// of as a generic FAILED.
					if(!DynamicPermissionManager.getInstance().hasStoragePermission(mContext))
					{
						DebugLog.log("[SYNC] - Does not has storage permission");
						mFileItem.mTransferStatus = 18;
						result.setError(QfileTaskResult.ReturnCode.FAILED_NO_SYSTEM_PERMISSION);
						return result;
					}
					
					result.setError(QfileTaskResult.ReturnCode.FAILED);
				}
			}
		}
		catch(Exception e)
		{
			DebugLog.log(e);
			// The partly filled result, with the exception attached, is still passed to observers
			// by the finally block.
			result.setError(QfileTaskResult.ReturnCode.EXCEPTIONTHROWN);
			result.setException(e);
		}
		finally
		{
			// needSetWaiting fails this server's waiting tasks with the current status. Otherwise
			// statuses 7, 19 and 18 fail waiting tasks with an empty server id passed in.
			UploadService uploadService = CommonResource.getUploadService();
			if (uploadService != null && mServer != null) {
				if (needSetWaiting) {
					uploadService.setWaitingTaskToFail(mServer.getUniqueID(),
							mFileItem.mTransferStatus);
				} else {
					if(isNeedUpdateAllWaitingTask())
						uploadService.setWaitingTaskToFail("",
								mFileItem.mTransferStatus);
				}
			}
			// Calling this a second time does nothing, because deinitHttpClient nulls the manager
			// after shutting it down.
			deinitHttpClient();
			// Observable only delivers notifyObservers after setChanged, so this order is required
			// for observers to receive the result.
			setChanged();
			notifyObservers(result);
			DebugLog.log("--------");
		}
		
		
		return result;
	}
	
	/**
	 * True for statuses 9, 10 and 11, which call() sets for authentication, SSL certificate and
	 * two-step verification failures.
	 */
	private boolean isNeedUpdateAllWaitingTaskByServer() {
		return(mFileItem.mTransferStatus == 9) ||
				(mFileItem.mTransferStatus == 10)||
				(mFileItem.mTransferStatus == 11);
	}
	
	/**
	 * True for statuses 7, 19 and 18, which call() sets for the Wi-Fi-only block, no network and
	 * missing storage permission.
	 */
	private boolean isNeedUpdateAllWaitingTask() {
		return(mFileItem.mTransferStatus == 7) ||
				(mFileItem.mTransferStatus == 19)||
				(mFileItem.mTransferStatus == 18);
	}
	
	public QCL_Server getServer() 
	{
		// A copy is returned, so callers cannot change the server this task uses.
		return new QCL_Server(mServer);
	}
	public void setServer(QCL_Server server) 
	{
		mServer = new QCL_Server(server);
	}
	public FileItem getFileItem() 
	{
		return mFileItem;
	}
	public void setFileItem(FileItem file) 
	{
		mFileItem = file;
	}
	
	public QCL_Session getUser() 
	{
		return mSession;
	}
	public void setUser(QCL_Session session) 
	{
		if(session != null){
			// A copy is stored; call() replaces it anyway when it acquires a session for a server
			// that is not a share link.
			mSession = new QCL_Session(session);
		}else{
			mSession = null;
		}
	}
	public String getServerHost()
	{
		if (mServer != null)
			return mServer.getHost();
		
		return null;
	}
	public String getServerName()
	{
		if (mServer != null)
			return mServer.getName();
		
		return null;
	}
	
	public String getLocalFileName() 
	{
		return new String(mSrcFileName);
	}

	/**
	 * The size is recorded right away so getProgress has a total before call() starts. A missing
	 * file leaves the earlier total in place.
	 */
	public void setLocalFileName(String srcFile)
	{
		mSrcFileName = new String(srcFile);
		File file = new File(mSrcFileName);
		if (file != null && file.exists()) 
		{
			mTotalFileLengthInBytes = file.length();
		}
	}

	public String getRemoteFolderPath() 
	{
		return new String(mDstFolderPath);
	}
	public void setRemoteFolderPath(String path) 
	{
		mDstFolderPath = new String(path);
	}
	
	public void setDisplayFolderPath(String path)
	{
		mDisplayDstFolderPath = new String(path);
	}
	
	public int getProgress()
	{
		// Float math avoids integer division. For example, 512 of 2048 bytes gives 25, and an
		// unknown total of 0 gives 0.
		if (mTotalFileLengthInBytes > 0)
			return (int)((float)mTransferedFileLengthInBytes/(float)mTotalFileLengthInBytes*100f);
		
		return 0;
	}
	
	public long getTransferedFileLengthInBytes()
	{
		return mTransferedFileLengthInBytes;
	}

	public void setTransferedFileLengthInBytes(long transferedFileLengthInBytes) 
	{
		this.mTransferedFileLengthInBytes = transferedFileLengthInBytes;
	}
	
	public long getTotalFileLengthBytes() 
	{
		return this.mTotalFileLengthInBytes;
	}
	
	public void setTotalFileLengthBytes(long totalFileLengthBytes) 
	{
		this.mTotalFileLengthInBytes = totalFileLengthBytes;
	}
	
	public float getAverageSpeed()
	{
		return mAverageTransferSpeedInBytesPerSecond;
	}
	
	public void setAverageSpeed(float AverageTransferSpeedInBytesPerSecond)
	{
		mAverageTransferSpeedInBytesPerSecond = AverageTransferSpeedInBytesPerSecond;
		// Runs on whichever thread sets the speed, usually the HTTP thread inside writeTo, and
		// sends the item id along so the listener can match it.
		if (mOnUploadTaskListener != null)
			mOnUploadTaskListener.onUploadTask(mAverageTransferSpeedInBytesPerSecond, mFileItem.getItemId());
	}
	
	public int getNetworkPolicy() 
	{
		return mNetworkPolicy;
	}

	public void setNetworkPolicy(int networkPolicy) 
	{
		this.mNetworkPolicy = networkPolicy;
	}

	public int getOverwritePolicy() 
	{
		return mOverwritePolicy;
	}
	
	public void setOverwritePolicy(int overwritePolicy) 
	{
		this.mOverwritePolicy = overwritePolicy;
	}
	public boolean isForce3GTransfer(){
		return mForce3GTransfer;
	}

	public void setForce3GTransfer(boolean transferOverMobileNetwork) {
		this.mForce3GTransfer = transferOverMobileNetwork;
	}
	
	/**
	 * Clears status and progress and asks the next session acquisition for cloud link info.
	 * mUploadId is kept, so the next chunked attempt can resume.
	 */
	public void retry() 
	{
		mGetCloudLinkInfo = true;
		mFileItem.mTransferStatus = 0;
		setTransferedFileLengthInBytes(0);
		setAverageSpeed(0);
	}

	public Context getContext()
	{
		return mContext;
	}

	public void setContext(Context context) 
	{
		this.mContext = context;
	}

	public void cancel()
	{
		mCancel = true;

		// The abort runs on its own thread so the caller is not blocked while the connection is
		// torn down.
		new Thread(){
			public void run(){

				if(mHttpPost != null){
					mHttpPost.abort();
					mHttpPost = null;
				}
			}
		}.start();
		if (mCommandResultController != null)
		{
			mCommandResultController.cancel();
		}
        // Only a transfer cut off between its first and last byte leaves a partial file on the
        // server to clean up. For example, 0 of 100 or 100 of 100 bytes sent leave the flag false.
        if (mCancel && (mTransferedFileLengthInBytes < mTotalFileLengthInBytes) && mTransferedFileLengthInBytes!=0 ){
        	needToDeleteDemp = true;
        }
        else
        {
        	needToDeleteDemp = false;
        }
	}
	/**
	 * Does a blocking network request. It runs only once per cancel, because it clears the flag it
	 * checks.
	 */
	public void deleteTempFile(){
		if(mCancel && needToDeleteDemp ){
			deleteChunkedUploadfile();
			needToDeleteDemp = false;
		}
	}
	public boolean isCancelled()
	{
		return mCancel;
	}
	
	/**
	 * Ports come from the session, or from the default SSL-off and SSL-on constants when there is
	 * no session, as with share links. HTTPS uses QCL_EasySSLSocketFactory.
	 */
	private void initHttpClient()
	{
        // http scheme
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        if(mSession == null){
	        schemeRegistry.register(
	                new Scheme("http", PlainSocketFactory.getSocketFactory(), QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF_INT));
	        // https scheme
	        schemeRegistry.register(
	                new Scheme("https", new QCL_EasySSLSocketFactory(), QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON_INT));        
        }else{
        	schemeRegistry.register(
	                new Scheme("http", PlainSocketFactory.getSocketFactory(), mSession.getPortInt()));
	        // https scheme
	        schemeRegistry.register(
	                new Scheme("https", new QCL_EasySSLSocketFactory(), mSession.getPortInt()));
        }
        mHttpParams = new BasicHttpParams();
        // Allows at most 10 pooled connections, 3 per route, and no Expect: 100-continue handshake
        // before the body. Connect and read each time out after 30 s.
        mHttpParams.setParameter("http.conn-manager.max-total", 10);
        mHttpParams.setParameter("http.conn-manager.max-per-route", new ConnPerRouteBean(3));
        mHttpParams.setParameter("http.protocol.expect-continue", false);
        HttpProtocolParams.setVersion(mHttpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(mHttpParams, "utf8");
        
        HttpConnectionParams.setConnectionTimeout(mHttpParams, 30000);
        HttpConnectionParams.setSoTimeout(mHttpParams, 30000);

        mClientConnectionManager = new ThreadSafeClientConnManager(mHttpParams, schemeRegistry);
        mHttpContext = new BasicHttpContext();
        mHttpClient = new DefaultHttpClient(mClientConnectionManager, mHttpParams);       
       
	}
	
	/**
	 * Shutting down the manager closes its pooled connections. The manager is set to null so that
	 * calling this twice is harmless.
	 */
	private void deinitHttpClient() {
        if (mClientConnectionManager != null){
        	mClientConnectionManager.shutdown();
        	mClientConnectionManager = null;
        }
	}

	/**
	 * Returns the same outcome codes as call() expects. A chunked start that fails with anything
	 * other than 4 or 46 falls back to a single POST.
	 */
	private int  resumeUploadFiletoServer(){
	    long offset = 0;
	    int id = 1;
	    
	    // Example: with an id already stored and the server reporting size 1048576, progress jumps
	    // to 1048576, and chunked_upload sends offset=1048576 and seeks there. A reported -1
	    // starts a new upload from byte 0 instead.
	    if(this.mUploadId != null && !this.mUploadId.equals("")) 
	    {
	        offset = this.getChunkedUploadStatus();
	        if(offset >= 0){
	        	mTransferedFileLengthInBytes = offset;
	            id = 1; //This status is tentative. The real status will be decided below.
	        }
	        else{
	        	mTransferedFileLengthInBytes = 0;
	            id = this.startChunkedUpload();
	        }
	    }
	    else
	    {
	        id = this.startChunkedUpload();
	    }
        
        
	    if(id == 1)
	    {
	        id = this.chunkedUpload();
	    }
	    else if(id == 4)
	    {
	        id = 4;
	    }
	    else if (id == 46)
	    {
	    	id = 46;
	    }
	    else
	    {
	    	id = this.uploadFiletoServer();
	    }
	    return id;
	}

	/**
	 * Sends the whole file in one multipart POST and maps the JSON status to 1, 4, 46 or -1.
	 */
	private int uploadFiletoServer(){
		
		if(mOverwritePolicy == QCL_FileTransferPolicy.OVERWRITE_RULE_RENAME_EXISTING)
			return -1;
		
		DebugLog.log("uploadFiletoServer() called");
		
		try{
			boolean isNewThumbnail = false;
			if (mFileItem != null && mFileItem.isThumbnailImage())
			{
				isNewThumbnail = true;
			}
			// For thumbnail items with a positive target size, an existing cache file named after
			// the item is reused, or a new one is made. If making it fails, the original file is
			// sent.
			if (isNewThumbnail)
			{
				int defaultSize = CommonResource.getTargetFileSize(mFileItem.getName());
				if (defaultSize>0)
				{
					File orgFile = SystemConfig.getAvailableCacheDirectory(mContext);
					String newThumbnailPath = orgFile.getAbsolutePath()+File.separator+mFileItem.getName();
					File checkNewFile = new File(newThumbnailPath);
					if(checkNewFile!=null&&checkNewFile.exists())
					{
						mSrcFileName = newThumbnailPath;
						DebugLog.log("newThumbnail already exist!!!!");
					}
					else if(QCL_PhotoThumbnailUtil.make(mContext, mSrcFileName, newThumbnailPath, defaultSize))
					{
						DebugLog.log("make suss");
						mSrcFileName = newThumbnailPath;
					}
					else
						DebugLog.log("make false");
				}
			}
		
			File uploadFile = new File(mSrcFileName);
			if (uploadFile != null && uploadFile.exists())
			{
				// Progress starts at 0 and the total is read again, because mSrcFileName may now
				// point to a smaller thumbnail.
				mTransferedFileLengthInBytes = 0;
		        //  add up file size
		        mTotalFileLengthInBytes = uploadFile.length();
				setAverageSpeed(0);
		        DebugLog.log("uploadFile.getPath(): " + uploadFile.getPath());
		        DebugLog.log("mTotalFileLengthInBytes: " + mTotalFileLengthInBytes);
	            DebugLog.log("mDstFolderPath: " + mDstFolderPath);
	            String pathHead = "";
	            String pathFileName = "";

	            String teamFolderPath = CommonResource.getTeamFolderPath(mDstFolderPath);
	            
	            
	            // Builds the progress key from the folder path with "/" turned into "-" plus a
	            // trailing "-", followed by the file name. For example, "/Public/a" and "x.jpg"
	            // give "-Public-a-x.jpg", URL-encoded.
	            pathHead = teamFolderPath.replace("/", "-");
	            pathHead += "-";
	            pathHead = URLEncoder.encode(pathHead, "UTF-8");
	            pathHead = replaceBlank(pathHead);
				pathFileName = URLEncoder.encode(teamFolderPath, "UTF-8");
				pathFileName = replaceBlank(pathFileName);
		        
				String sid = CommonResource.getCgiConnectSid(mSession, teamFolderPath);
	
	            String type = CommonResource.getCgiType(mSession.getServer(), teamFolderPath);

				// The task's policy is translated to the server's upload-rule value and then into
				// the query text appended to the non-isESNAS URL.
				int overerriteRule = CommonResource.transferPolicyToUploadCgiDefine(mOverwritePolicy);
	            String ruleCmd = CommonResource.getOverwriteRule(mContext ,overerriteRule);
							
	            String destUrl= "";
				// isESNAS servers use a different endpoint that takes overwrite 1 or 0, the
				// username and the file size. Other servers use the CGI type path with the rule
				// text.
				if (mSession != null && mSession.getServer() != null && QCL_QNAPCommonResource.isESNAS(mSession.getServer().getInternalModelName())) {
		            destUrl = mSession.getSSL() + mSession.getServerHost() + mSession.getPort() + "/upload/cgi-bin/filemanager/utilRequest.cgi" + "?func=upload&type=standard" +
		            					"&sid="+sid+
		            					"&dest_path="+ pathFileName +
		                                "&overwrite="+ (mOverwritePolicy == QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE? 1:0) +
		                                "&progress="+replaceBlank(URLEncoder.encode(uploadFile.getName())) + "&username=" + mSession.getServer().getUsername()+
		                                "&filesize=" + this.mTotalFileLengthInBytes;
				} else {
		            destUrl = mSession.getSSL() + mSession.getServerHost() + mSession.getPort() + 
							"/cgi-bin/" + type + 
							"func=upload&type=standard&sid=" + sid + 
							"&dest_path="+ pathFileName + ruleCmd +
		                    "&progress="+pathHead+replaceBlank(URLEncoder.encode(uploadFile.getName()));
		        }
		        
		        mHttpPost = new HttpPost(destUrl);

	            // The boundary "*****" here must match the boundary the entity writes into its
	            // header and tailer, or the server cannot split the parts.
	            UploadFileEntity uploadFileEntity = new UploadFileEntity(uploadFile, "multipart/form-data;boundary=" + "*****");
	            // Not chunked, so the request declares the length from getContentLength, which
	            // must equal the bytes writeTo sends.
	            uploadFileEntity.setChunked(false);
	            uploadFileEntity.setContentEncoding("UTF-8");
	            DebugLog.log("contentLength: " + uploadFileEntity.getContentLength());
	            mHttpPost.setEntity(uploadFileEntity);
	            // execute POST
	            HttpResponse   response = mHttpClient.execute(mHttpPost, mHttpContext);
	            
	            StatusLine statusLine = response .getStatusLine();
	            // The body is read one character at a time until it ends or a cancel arrives. A
	            // body that is empty or has no "status" keeps the default "1" and counts as
	            // success. A reply other than 200 returns -1.
	            if (statusLine.getStatusCode() == 200)
	            {
	            	InputStream inputStream = response .getEntity().getContent();
	
	                StringBuffer sb =new StringBuffer();
	                int ch;
	                int total = 1;
	            	while (mCancel!= true)
	                {	
	                    ch=inputStream.read();
	                    if (ch == -1)
	                        break;
	                    total ++;
	                    if(total%100 ==0)
	                    	System.gc();
	
	                    sb.append((char)ch);
	                }
	                String status = "1";// for error prevent
	                String responseString = sb.toString().trim();
					if (responseString != null && responseString.length() > 0) {
						if (responseString.contains("status")) {
							JSONObject object = new JSONObject(responseString);
							status = object.getString("status");
		                
							DebugLog.log("response:" + responseString);
							DebugLog.log("status:" + status);
						}
					}
	                	                	                
	                if (status.equals("1"))
	                {
	                	return 1;
	                }
	                else if(status.equals("4"))
	                {	    	        		
	                    return 4;
	                }	    
	                else if(status.equals("46"))
	                {	    	        		
	                    return 46;
	                }	                
	                else
	                    return -1;
	                
	            }else 
	            {
	            	DebugLog.log("statusLine.getStatusCode(): " + statusLine.getStatusCode());
	            }
			}
	            
		}catch(Exception e)
		{
			DebugLog.log(e);
		}
            
		return -1;
	}

    
    /**
     * Writes a multipart body made of a header part, the raw file bytes and a closing boundary. It
     * is repeatable, so it can be sent more than once.
     */
    class UploadFileEntity extends AbstractHttpEntity implements Cloneable {

    	private String mRequestHeader;
    	private String mRequestTailer;
    	private File mFile;
    	
    	public UploadFileEntity(File file, String contentType)
    	{
    		mFile = file;
    		setContentType(contentType);
    		
            mRequestHeader="--" + "*****" + "\r\n" +
                    "Content-Disposition: form-data;name=\"uploadfile\";filename=\"" +  
                    mFile.getName() + "\"\r\n" +
                    "Content-Type: application/x-www-form-urlencoded" + "\r\n\r\n";
            mRequestTailer="\r\n" +
                    "--" + "*****" +
                    "--" + "\r\n";    		
    	}
    	public boolean isRepeatable() {
    		return true;
    	}

    	/**
    	 * Length is header bytes in UTF-8, plus file size, plus the 13-character ASCII tailer
    	 * (2+2+5+2+2). For example, a 1000-byte file with a 120-byte header gives 1133.
    	 */
    	public long getContentLength() {
    		long fileLength = -1;

    		try {
    			int header_length = mRequestHeader.getBytes("UTF-8").length;
    			int tailer_length = mRequestTailer.length();   	            
    	 		fileLength = header_length + mFile.length() + tailer_length;   	    	 		
    		} catch (Exception ignore) {
    			DebugLog.log(ignore);
    			fileLength = -1;
    		}
    		return fileLength;

    	}
    	public boolean isStreaming() {
    		return false;
    	}
    	/**
    	 * Returns only the raw file without the multipart framing; the request body itself is
    	 * produced by writeTo.
    	 */
    	public InputStream getContent() throws IOException, IllegalStateException 
    	{
    		return new FileInputStream(mFile);
    	}

    	/**
    	 * Streams the file in 4096-byte blocks until end of file, a cancel, or the running total
    	 * reaching the file size. Progress and speed are updated as it goes, and both streams are
    	 * closed when it finishes.
    	 */
    	public void writeTo(OutputStream outputstream) throws IOException {
    		if (outputstream == null) {
    			throw new IllegalArgumentException("Output stream may not be null");
    		}

    		InputStream instream = new FileInputStream(mFile);
    		try {
		        long startTime = SystemClock.uptimeMillis();
    			byte[] buffer = new byte[4096];
    			long transferedBytes = 0;

    			outputstream.write(mRequestHeader.getBytes("UTF-8"));
		        
		        float previousTime = startTime;
    			int l;

    			int total = 1;
    	        while( !mCancel )
    			{
    				l = instream.read(buffer);
    				if (l == -1 || mTransferedFileLengthInBytes >= mTotalFileLengthInBytes)
    					break;

                    total ++;
                    if(total%100 ==0)
                    	System.gc();
                    
    				outputstream.write(buffer, 0, l);
    				mTransferedFileLengthInBytes += l;

    				transferedBytes += l;
    				long endTime = SystemClock.uptimeMillis();
    				// Speed is the bytes sent in this request divided by elapsed seconds, so
    				// 2,000,000 bytes after 4000 ms gives 500,000 B/s. A zero elapsed time gives
    				// infinity, which the next line caps at the file size.
    				float speed = transferedBytes/((endTime-startTime)/1000f);
    				if (speed > mTotalFileLengthInBytes)
    					speed = mTotalFileLengthInBytes;

    				// Speed is reported at most every 250 ms, and once more when the last byte
    				// goes out so the final value is not lost.
    				if (previousTime == 0 || (endTime - previousTime) > 250 || mTransferedFileLengthInBytes == mTotalFileLengthInBytes) 
    				{
    					setAverageSpeed(speed);
    					previousTime = endTime;
    				}
    			}
    			
    	        // The closing boundary is written even after a cancel has stopped the loop.
    	        outputstream.write((mRequestTailer).getBytes());
    			outputstream.flush();
    		} finally {
    			outputstream.close();
    			instream.close();
    		}
    	}

    	public Object clone() throws CloneNotSupportedException 
    	{
    		return super.clone();
    	}
    }
    
    /**
     * Sends the file from mTransferedFileLengthInBytes onward, inside a "Filename" part (backslash
     * plus name) and a "Filedata" part. The rest of the framing matches UploadFileEntity.
     */
    class ChunkedUploadFileEntity extends AbstractHttpEntity implements Cloneable {

    	private String mRequestHeader;
    	private String mRequestTailer;
    	private File mFile;

    	public ChunkedUploadFileEntity(File file, String contentType)
    	{
    		mFile = file;
    		setContentType(contentType);
    		
            mRequestHeader="--" + "*****" + "\r\n" +
                    "Content-Disposition: form-data; name=\"Filename\"\r\n\r\n" +
                    "\\" + mFile.getName() + "\r\n" +
                    "--" + "*****" + "\r\n" +
                    "Content-Disposition: form-data; name=\"Filedata\"; filename=\"" +  
                    mFile.getName() + "\"\r\n" +
                    "Content-Type: application/octet-stream\r\n\r\n";
            mRequestTailer="\r\n" +
                    "--" + "*****" +
                    "--" + "\r\n";    		
    	}
    	public boolean isRepeatable() {
    		return true;
    	}
    	public long getContentLength() {
    		long fileLength = -1;

    		try {
    			int header_length = mRequestHeader.getBytes("UTF-8").length;
    			int tailer_length = mRequestTailer.length();   	            
    			// Subtracts the current offset, so it must be read before writeTo advances it.
    			// Example: a 5000-byte file at offset 3000 gives header + 2000 + 13.
    			fileLength = header_length + mFile.length() - mTransferedFileLengthInBytes + tailer_length;

    		} catch (Exception ignore) {
    			DebugLog.log(ignore);
    			fileLength = -1;
    		}
    		return fileLength;
    	}

    	public boolean isStreaming() {
    		return false;
    	}

    	public InputStream getContent() throws IOException, IllegalStateException 
    	{
    		return new FileInputStream(mFile);
    	}

    	public void writeTo(OutputStream outputstream) throws IOException {
    		// Cleared at the start of each send; the finally block sets it again from the final
    		// counters.
    		needToDeleteDemp = false;
    		if (outputstream == null) {
    			throw new IllegalArgumentException("Output stream may not be null");
    		}

    		InputStream instream = new FileInputStream(mFile);
    		RandomAccessFile rafile = null;
    		try {
		        long startTime = SystemClock.uptimeMillis();
    			byte[] buffer = new byte[4096];
    			long transferedBytes = 0;

    			outputstream.write(mRequestHeader.getBytes("UTF-8"));
		        
		        float previousTime = startTime;
    			int l;

    			rafile = new RandomAccessFile(mFile,"r");
    			// Seeking to the resume offset makes the bytes sent match the offset and filesize
    			// given in the chunked_upload URL.
    			rafile.seek(mTransferedFileLengthInBytes);
    			int total = 1;
    	        while( !mCancel )
    			{
    				l = rafile.read(buffer);
    				if (l == -1 || mTransferedFileLengthInBytes >= mTotalFileLengthInBytes)
    					break;
    				
                    total ++;
                    if(total%100 ==0)
                    	System.gc();
                    
    				outputstream.write(buffer, 0, l);
    				mTransferedFileLengthInBytes += l;

    				transferedBytes += l;
    				long endTime = SystemClock.uptimeMillis();
    				float speed = transferedBytes/((endTime-startTime)/1000f);
    				if (speed > mTotalFileLengthInBytes)
    					speed = mTotalFileLengthInBytes;

    				if (previousTime == 0 || (endTime - previousTime) > 250 || mTransferedFileLengthInBytes == mTotalFileLengthInBytes) 
    				{
    					setAverageSpeed(speed);
    					previousTime = endTime;
    				}
    			}
    			rafile.close();
    	        
    			outputstream.write(mRequestTailer.getBytes());
    			outputstream.flush();
    		} catch (Exception e) {
    			// Only IOExceptions reach the HTTP client. Any other failure is logged, and the
    			// partly written body is still closed in finally.
    			DebugLog.log(e);
    			if (e instanceof IOException)
    				throw (IOException) e;
			}
    		finally 
    		{
    			if (rafile != null)
    				rafile.close();
    	        // Same partial-transfer rule as cancel(), so a cancel that arrives during this
    	        // write still marks the server file for deletion.
    	        if (mCancel && (mTransferedFileLengthInBytes < mTotalFileLengthInBytes) && mTransferedFileLengthInBytes!=0 ){
    	        	needToDeleteDemp = true;
    	        }
    	        else
    	        {
    	        	needToDeleteDemp = false;
    	        }
    			outputstream.close();
    			instream.close();
    		}
    	}

    	public Object clone() throws CloneNotSupportedException 
    	{
    		return super.clone();
    	}
    }
	/**
	 * URLEncoder writes a space as "+" and a literal plus as "%2B", so every "+" here stands for a
	 * space. For example, "my file.jpg" becomes "my+file.jpg" and then "my%20file.jpg".
	 */
	private static String replaceBlank(String str) {

		String dest = "";

		if (str.contains("+")) {
			dest = str.replace("+", "%20");
		} else {
			dest = str;
		}

		return dest;
	}

	/**
	 * Sends a stat request for the file name in the destination folder. Returns true when any
	 * entry in "datas" has an epochmt that is neither empty nor "0". Any error, or a reply without
	 * "epochmt", gives false, so the upload goes ahead.
	 */
	private boolean checkUploadFileExistOnNAS() {
		boolean isFileExistOnNas = false ;
		
		try {
		    File srcFile = new File(mSrcFileName);
		            
	        String pathFileName = srcFile.getName();
	        String sid = null;
	        String destUrl = "";
	        
	        pathFileName = URLEncoder.encode(pathFileName, "UTF-8");
	        pathFileName = replaceBlank(pathFileName);
	        String response = "";
        	// Share links check the derived upload root; normal servers check the full destination
        	// path with a sid and a CGI type.
        	if (fromShareLink)
        	{
        		String tempFolderPath = URLEncoder.encode(CommonResource.getTeamFolderPath(mTempDstRootFolderPath),"UTF-8");
 		        tempFolderPath = replaceBlank(tempFolderPath);
        		destUrl = mServer.getUniqueID() + "&func=stat&file_total=1&path=" + tempFolderPath + "&file_name=" + pathFileName;
        	}
        	else
        	{
        		String pathFolder = "";
        		String teamFolderPath = CommonResource.getTeamFolderPath(mDstFolderPath);
        		pathFolder = URLEncoder.encode(teamFolderPath, "UTF-8");
        		pathFolder = replaceBlank(pathFolder);
           	
        		sid = CommonResource.getCgiConnectSid(mSession, mDstFolderPath);
        		String type = CommonResource.getCgiType(mSession.getServer(), teamFolderPath);        		
        		destUrl = mSession.getSSL() + mSession.getServerHost() + mSession.getPort() + 
    				"/cgi-bin/" + type + 
    				"func=stat&sid=" + sid + "&file_total=1&path=" + pathFolder + "&file_name=" + pathFileName;
        	}
            if (fromShareLink)
            	response = HttpRequestHelper.get(destUrl, mServer.getUniqueID());
            else
                response = HttpRequestHelper.get(destUrl, mSession);

            DebugLog.log("response: " + response);
           
			if (response.contains("epochmt")) {
				JSONObject jObject = new JSONObject(response);

				JSONArray jArray = new JSONArray(jObject.getString("datas")
						.toString());

				for (int i = 0; i < jArray.length(); i++) {
					JSONObject object = jArray.getJSONObject(i);

					String time = object.getString("epochmt");

					if (!time.equals("") && !time.equals("0")) {
						return true;
					}
				}
			}
				    
        } catch (Exception e) {
        	isFileExistOnNas = false;
			DebugLog.log(e);
        }
        return isFileExistOnNas;
	}	

	/**
	 * Returns the server's stored "size" as the resume offset when status is 0. Any other status,
	 * a parse error or a missing field gives -1, which makes the caller start a new chunked
	 * upload.
	 */
	private long getChunkedUploadStatus(){
		long offset = -1;
	    try{
	        String sid = null;
	        String destUrl = "";
	        
	        String pathFolder = "";
	        String teamFolderPath = CommonResource.getTeamFolderPath(mTempDstRootFolderPath);
	        pathFolder = URLEncoder.encode(teamFolderPath, "UTF-8");
	        pathFolder = replaceBlank(pathFolder);
	        
	        if (fromShareLink)
	        {
	        	destUrl = mServer.getUniqueID() + "&func=get_chunked_upload_status" + "&upload_id=" + this.mUploadId + "&upload_root_dir="+pathFolder;
	        }
	        else
	        {
	        	sid = CommonResource.getCgiConnectSid(mSession, mDstFolderPath);
	        	String type = CommonResource.getCgiType(mSession.getServer(), teamFolderPath);
	        	destUrl = mSession.getSSL() + mSession.getServerHost() + mSession.getPort() + 
					"/cgi-bin/" + type + 
					"func=get_chunked_upload_status" +
					"&sid=" + sid + "&upload_id=" + this.mUploadId + "&upload_root_dir="+pathFolder;
	        }

            String response = "";
            if (fromShareLink)
            	response = HttpRequestHelper.get(destUrl, mServer.getUniqueID());
            else
            	response = HttpRequestHelper.get(destUrl, mSession);
            DebugLog.log("response: " + response);

		    JSONObject jObject = new JSONObject(response);
		    int status = jObject.getInt("status");

	        if(status == GET_CHUNKED_UPLOAD_STATUS_SUCCESS)
	        {
		        offset = Long.parseLong(jObject.getString("size"));
	        }
	        
		} catch (Exception ignore) 
		{
			DebugLog.log(ignore);
		}
		return offset;
	}

	/**
	 * Asks the server to drop the partial file for the current upload id. Does nothing when there
	 * is no id, and only logs the reply and any error.
	 */
	private void deleteChunkedUploadfile(){
		try {
			if (mUploadId == null || mUploadId.isEmpty()) {
			return;
			}
	        String sid = null;
	        String destUrl = "";
	        
	        String pathFolder = "";
	        String teamFolderPath = CommonResource.getTeamFolderPath(mTempDstRootFolderPath);
	        pathFolder = URLEncoder.encode(teamFolderPath, "UTF-8");
            pathFolder = replaceBlank(pathFolder);
            if (fromShareLink)
        	{
        		destUrl = mServer.getUniqueID() + "&func=delete_chunked_upload_file" + "&upload_id=" + this.mUploadId + "&upload_root_dir="+pathFolder;
        	}
            else
            {
            	sid = CommonResource.getCgiConnectSid(mSession, mDstFolderPath);
            	String type = CommonResource.getCgiType(mSession.getServer(), teamFolderPath);        	
    	        destUrl = mSession.getSSL() + mSession.getServerHost() + mSession.getPort() + 
					"/cgi-bin/" + type +
					"func=delete_chunked_upload_file" +
					"&sid=" + sid + "&upload_id=" + this.mUploadId + "&upload_root_dir="+pathFolder;
            }
            String response = "";
            if (fromShareLink)
            {
            	response = HttpRequestHelper.get(destUrl, mServer.getUniqueID(),5);
            }
            else
            {
            	response = HttpRequestHelper.get(destUrl, mSession,5);
            }
            DebugLog.log("deleteChunkedUploadfile response: " + response);

		    JSONObject jObject = new JSONObject(response);
		    jObject.getInt("status");
		    
		} catch (Exception ignore) 
		{
			DebugLog.log(ignore);
		}		
	}
	
	/**
	 * A status of 0 with a non-empty upload_id stores that id and returns 1, and statuses 4 and 46
	 * pass straight through. Every other case returns -1, including a reply without "status".
	 */
	private int startChunkedUpload() {
	int start = -1;
	        try {
	            String sid = null;
	            String destUrl = "";
	            
	            String pathFolder = "";
	            String teamFolderPath = CommonResource.getTeamFolderPath(mTempDstRootFolderPath);
	            pathFolder = URLEncoder.encode(teamFolderPath, "UTF-8");
	            pathFolder = replaceBlank(pathFolder);
          	
	            if (fromShareLink)
	        	{
	        		destUrl = mServer.getUniqueID() + "&func=" + "start_chunked_upload"+ "&upload_root_dir="+pathFolder;
	        	}
	            else
	            {
	            	sid = CommonResource.getCgiConnectSid(mSession, mDstFolderPath);
	            	String type = CommonResource.getCgiType(mSession.getServer(), teamFolderPath);                    
	             	destUrl = mSession.getSSL() + mSession.getServerHost() + mSession.getPort() + 
		                "/cgi-bin/" + type +
		                "func=start_chunked_upload" +
		                "&sid=" + sid + "&upload_root_dir="+pathFolder;
	            }
	            
	            String response = "";
	            if (fromShareLink)
	            	response = HttpRequestHelper.get(destUrl, mServer.getUniqueID());
	            else
	            	response = HttpRequestHelper.get(destUrl, mSession);
	            DebugLog.log("response: " + response);
	            
			    JSONObject jObject = new JSONObject(response);
				if(jObject.has("status"))
				{
				    int status = jObject.getInt("status");
	                		    	            
					if(status == 0)
					{
						this.mUploadId = jObject.getString("upload_id");
	                    if(this.mUploadId != null && this.mUploadId.length()>0)
	                        start = 1;
	                }
					else if(status == 4)
					{
						start = 4;
					}
					else if(status == 46)
					{
						start = 46;
					}
				}
	        } catch (Exception ignore) {
	        	DebugLog.log(ignore);
	        }        
	        return start;
	}

	/**
	 * Sends the rest of the file from the current offset in one POST. The thumbnail swap is
	 * skipped for share links.
	 */
	private int chunkedUpload() {
		
		try
		{
			boolean isNewThumbnail = false;
			if (mFileItem != null && mFileItem.isThumbnailImage())
			{
				isNewThumbnail = true;
			}
			if (isNewThumbnail && !fromShareLink)
			{
				int defaultSize = CommonResource.getTargetFileSize(mFileItem.getName());
				if (defaultSize>0)
				{
					File orgFile = SystemConfig.getAvailableCacheDirectory(mContext);
					String newThumbnailPath = orgFile.getAbsolutePath()+File.separator+mFileItem.getName();
					File checkNewFile = new File(newThumbnailPath);
					if(checkNewFile!=null&&checkNewFile.exists())
					{
						mSrcFileName = newThumbnailPath;
						DebugLog.log("newThumbnail already exist!!!!");
					}
					else if(QCL_PhotoThumbnailUtil.make(mContext, mSrcFileName, newThumbnailPath, defaultSize))
					{
						DebugLog.log("make suss");
						mSrcFileName = newThumbnailPath;
					}
					else
						DebugLog.log("make false");
				}
			}
			File uploadFile = new File(mSrcFileName);
			if (uploadFile != null && uploadFile.exists())
			{
		        mTotalFileLengthInBytes = uploadFile.length();
				setAverageSpeed(0);
	            String pathFileName = "";

	            String teamFolderPath = CommonResource.getTeamFolderPath(mDstFolderPath);
				pathFileName = URLEncoder.encode(teamFolderPath, "UTF-8");
				pathFileName = replaceBlank(pathFileName);
				
				String sid = null;
	            String destUrl = "";

 		        String tempDstRoot = URLEncoder.encode(CommonResource.getTeamFolderPath(mTempDstRootFolderPath),"UTF-8");
 		        tempDstRoot = replaceBlank(tempDstRoot);
 		        
				// mtime is sent in seconds, so 5432 ms becomes 5. For thumbnails, the item's own
				// modified time is used and must parse as a long; otherwise the outer catch
				// returns -1.
				long modifyTime = uploadFile.lastModified();
				if (isNewThumbnail && mFileItem.getModifiedTime() != null && !mFileItem.getModifiedTime().isEmpty())
				{
					modifyTime = Long.parseLong(mFileItem.getModifiedTime());
				}
				int overerriteRule = CommonResource.transferPolicyToUploadCgiDefine(mOverwritePolicy);
				String ruleCmd = CommonResource.getOverwriteRule(mContext ,overerriteRule);
				// Share links use the upload root as both dest_path and upload_root_dir. Normal
				// servers send the full destination path as dest_path.
				if (fromShareLink)
	        	{
					destUrl = mServer.getUniqueID() + "&func=" + "chunked_upload" + "&upload_id=" + this.mUploadId +
								"&settime=1&mtime=" + modifyTime/1000l + "&offset=" + mTransferedFileLengthInBytes +
								"&dest_path="+tempDstRoot + ruleCmd + "&filesize=" + this.mTotalFileLengthInBytes +
								"&upload_root_dir="+tempDstRoot;
	        	}
	            else
	            {
	            	sid = CommonResource.getCgiConnectSid(mSession, mDstFolderPath);
	            	String type = CommonResource.getCgiType(mSession.getServer(), teamFolderPath);                    
	            	destUrl = mSession.getSSL() + mSession.getServerHost() + mSession.getPort() + 
		                "/cgi-bin/" + type +
		                "func=chunked_upload" + 
						"&sid=" + sid + "&upload_id=" + this.mUploadId +
						"&settime=1&mtime=" + modifyTime/1000l + "&offset=" + mTransferedFileLengthInBytes +
						"&dest_path="+pathFileName + ruleCmd + "&filesize=" + this.mTotalFileLengthInBytes +
						"&upload_root_dir="+tempDstRoot;
	            }
	        
	            mHttpPost = new HttpPost(destUrl);
	
	            ChunkedUploadFileEntity uploadFileEntity = new ChunkedUploadFileEntity(uploadFile, "multipart/form-data;boundary=" + "*****");
	            uploadFileEntity.setChunked(false);
	            uploadFileEntity.setContentEncoding("UTF-8");
	            DebugLog.log("contentLength: " + uploadFileEntity.getContentLength());
	            mHttpPost.setEntity(uploadFileEntity);
	            // execute POST
	            try {
		            HttpResponse   response = mHttpClient.execute(mHttpPost, mHttpContext);
		            StatusLine statusLine = response .getStatusLine();
		            
		            if (statusLine.getStatusCode() == 200)
		            {
		            	InputStream inputStream = response .getEntity().getContent();
		
		                StringBuffer sb =new StringBuffer();
		                int ch;
		                int total = 1;

		                while (mCancel!= true)
		                {	
		                    ch=inputStream.read();
		                    if (ch == -1)
		                        break;
		                    total ++;
		                    if(total%100 ==0)
		                    	System.gc();
		                    	
		                    sb.append((char)ch);
		                }
		                String status = "1";// for error prevent
		                String responseString = sb.toString().trim();
						if (responseString != null && responseString.length() > 0) {
							if (responseString.contains("status")) {
								JSONObject object = new JSONObject(responseString);
								status = object.getString("status");
			                
								DebugLog.log("response:" + responseString);
								DebugLog.log("status:" + status);
							}
						}
		                
		                // A cancel noticed while reading the reply also removes the partial file
		                // from the server before the status is mapped.
		                if (mCancel)
		                {
		                    deleteChunkedUploadfile();                
		                }
		                
		                if (status.equals("1"))
		                {
		                	return 1;
		                }
		                else if(status.equals("4"))
		                {	    	        		
		                    return 4;
		                }	            
		                else if(status.equals("46"))
		                {	    	        		
		                    return 46;
		                }	                    
		                else
		                    return -1;
		                
		            }else 
		            {
		            	DebugLog.log("statusLine.getStatusCode(): " + statusLine.getStatusCode());
		            }
	            
	     	   }
	           catch (SocketTimeoutException e)
	           {
	        	   // If every byte was already written, only the reply timed out, so the upload
	        	   // counts as done. Otherwise the method falls through to -1.
	        	   DebugLog.log(e);
	        	   if (mTransferedFileLengthInBytes == mTotalFileLengthInBytes)
	        	   {
		               	return 1;
	        	   }
	           }
	        }       
		        
		        
		} catch (Exception e) {
			DebugLog.log(e);
		}
		
		return -1;
	}

	/**
	 * Queues each direct child of the local folder as a separate upload, with a thumbnail task
	 * added first. Child folders are queued too and expand when their own task runs. Returns false
	 * for a null session or an empty path, and true otherwise, even after an exception.
	 */
	private synchronized boolean addFilesInFolderToUploadList(QCL_Session user,
			String srcLocalFolderPath, String dstRemoteFolderPath){
		
		try {
			
			if( user == null)
			{
				return false;
			}
			
			if( srcLocalFolderPath == null || srcLocalFolderPath.isEmpty())
			{
				return false;
			}
				
			UploadService uploadService = CommonResource.getUploadService();
			if(uploadService!= null  ){	

				QCL_Server server = user.getServer();
				
				File srcPathFile = new File(srcLocalFolderPath);
				
				File resultFiles[] = srcPathFile.listFiles();
				
				if(resultFiles != null && resultFiles.length > 0)
				{
					for( int i =0  ; i<resultFiles.length; i++)
					{
	
						String fileFullPath = resultFiles[i].getAbsolutePath();
						if( fileFullPath == null || fileFullPath.length() <=0)
						{
							continue;
						}
						File uploadFile = new File(fileFullPath);
						
						// Only folders are checked for hidden names; hidden files are still
						// queued.
						if(uploadFile.isDirectory() && CommonFunctions.isHiddenFileName(uploadFile.getName()) ) 
						{
							continue;
						}
						
						FileItem fileItem = FileItem.valueOf(uploadFile);
						
						// Stored list data is cleared only when the service's list is empty,
						// before the first child is added.
						if(uploadService.getUploadList().size()== 0){
							mContext.getSharedPreferences("PreferencesUploadList", Context.MODE_PRIVATE).edit().clear().commit();
						}
						String displayPath = CommonResource.transferRealtoDispalyPath(mContext, dstRemoteFolderPath);
						CommonResource.addThumbnailUploadTask(mContext, server, fileItem, dstRemoteFolderPath, displayPath);
						uploadService.addUploadItem(server, fileItem, dstRemoteFolderPath,displayPath,true);
							
						
					}
				}
			}
	
		} catch (Exception e) {
		e.printStackTrace();
		}
		return true;
	}
	
	
	/**
	 * Receives each speed update together with the item id, on the thread that called
	 * setAverageSpeed.
	 */
	public interface OnUploadTaskListener
	{
		public void onUploadTask(float transferSpeed, long fileItemId);
	}

	public void setOnUploadTaskListener(OnUploadTaskListener listener)
	{
		mOnUploadTaskListener = listener;
	}

	public boolean isSSLCertificatePass() {
		return isSSLCertificatePass;
	}

	public void setSSLCertificatePass(boolean isSSLCertificatePass) {
		this.isSSLCertificatePass = isSSLCertificatePass;
	}
}
