/*
 * Downloads one remote file, or expands one remote folder into queued child downloads, and is run
 * as a Callable whose outcome is also pushed to Observers. call() validates the inputs and checks
 * storage permission, local space and a size-limit probe, then refreshes the server record, checks
 * the network and Wi-Fi-only policy and acquires a session. It then chooses between a resumable
 * transfer into a name-plus-".download" temp file, a from-scratch transfer into a temp file named
 * by a SHA-256 of the name, or listing a folder and handing its children to the download service.
 * Progress and speed live in fields read by getProgress()/getAverageSpeed() and pushed through the
 * listener in setAverageSpeed(). cancel() may run on another thread and only raises flags and
 * drops the connection, which the transfer and probe loops react to; the setters for server, file
 * item and context must be called before call().
 */
package com.zendavel.qfilehd.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.StatFs;
import android.os.SystemClock;

import com.nostra13.universalimageloader.cache.disc.naming.HashUtil;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.DynamicPermissionManager;
import com.zendavel.qfilehd.common.SystemConfig;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.util.HttpRequestHelper;
import com.zendavel.qfilehd.controller.AuthController;
import com.zendavel.qfilehd.controller.ListController;
import com.zendavel.qfilehd.service.QfileTaskResult.ReturnCode;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_SessionManagerConfiguration;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.definevalue.QCL_FileTransferPolicy;
import com.lanmetro.common.library.sdcard.QCL_ExternalStoragePermissionInfo;
import com.lanmetro.common.library.sdcard.QCL_SAFFunc;
import com.lanmetro.common.library.sdcard.QCL_StorageHelper;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.Callable;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import com.lanmetro.common.library.util.QCL_FileSizeConvert;

public class QfileDownloadTask extends Observable implements Callable<QfileTaskResult> 
{
	/**
	 * Private copy of the server; call() replaces it with a fresh copy built from the stored
	 * server record before any request is made.
	 */
	private QCL_Server mServer = null;
	private FileItem mFileItem = null;
	/**
	 * Session used to build request URLs; supplied by setUser() or acquired in call(), and never
	 * acquired for share-link servers.
	 */
	private QCL_Session mSession = null;
		
	/**
	 * Bytes counted for the current attempt, including any resumed prefix already in the temp
	 * file; getProgress() divides this by mTotalFileLengthInBytes.
	 */
	private long mTransferedFileLengthInBytes = 0;
	/**
	 * Expected size parsed from the file item's size string; the resumable loop stops at it and
	 * both transfers count as complete only when the received total equals it exactly.
	 */
	private long mTotalFileLengthInBytes = 0;
	private float mAverageTransferSpeedInBytesPerSecond = 0;
	/**
	 * Compared only against 1, together with the "wifi_only" preference, to decide whether a
	 * non-Wi-Fi connection must stop the task.
	 */
	private int mNetworkPolicy = 0;
	private int mOverwritePolicy = QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE;
	private Context mContext = null;
	private QBW_CommandResultController mCommandResultController = null;
	/**
	 * Held in a field rather than a local so cancel(), running on another thread, can disconnect
	 * it mid-transfer.
	 */
	private HttpURLConnection mHttpUrlConnection = null;
	/**
	 * Passed once to acquireSession() and cleared right after; retry() raises it again for the
	 * next run.
	 */
	private boolean mGetCloudLinkInfo = false;
	private boolean mForce3GTransfer = false;
	private boolean isSSLCertificatePass = false;
	private boolean mCancel = false;
	/**
	 * Output stream of the size-limit probe file, kept in a field so the probe's finally block can
	 * close it on any exit.
	 */
	private OutputStream mTempDestFileOutputStream = null;
	private OnDownloadTaskListener mOnDownloadTaskListener = null;
	/**
	 * Raised by cancel() through cleanTempFile(); polled per chunk by the probe loop and lowered
	 * again when the loop ends.
	 */
	private boolean mCancelCheck = false;
	/**
	 * Set in call() when the server's unique ID marks a share link; such downloads skip session
	 * acquisition and use a different URL form.
	 */
	private boolean fromShareLink = false;
	/**
	 * Set true before a folder listing and cleared by the listing's error callback, so the caller
	 * can tell whether the listing failed.
	 */
	private boolean mAddFilesInFolderRtnVal = false;
	
	/**
	 * Return values of isFileSizeOverLimitation(): limit fine, probe write failed, or probe
	 * interrupted by cancel().
	 */
	public static final int NO_OVER_LIMITATION  = 0;
	public static final int OVER_LIMITATION  = 1;
	public static final int CHECK_OVER_LIMITATION_CANCEL  = 2;
	public QfileDownloadTask()
	{
		
	}
	
	/**
	 * Runs the whole download in a fixed order, each precondition returning early with its own
	 * ReturnCode and transfer status; whatever the exit, the finally block notifies observers with
	 * the same result object.
	 */
	@Override
	public QfileTaskResult call() 
	{		
		// Clears both cancel flags so a task that was cancelled earlier and resubmitted starts
		// clean.
		mCancel = false;
		mCancelCheck = false;
		DebugLog.log("++++++++");
		// A new controller per run; cancel() calls cancel() on whichever controller is current,
		// aborting a session acquisition in progress.
		mCommandResultController = new QBW_CommandResultController();		
		setAverageSpeed(0);		
		mHttpUrlConnection = null;
		QfileTaskResult rtnVal = null;
		
		boolean isError = false;
		
		try
		{
			// The result carries the file item so observers can match it to the queue entry.
			rtnVal = new QfileTaskResult();
			rtnVal.mFileItem = mFileItem;
			mFileItem.mTransferStatus = 4;					

			// Each missing parameter returns INVALIDPARAM; the finally block still runs, so
			// observers are told.
			if(mServer == null)
			{					
				rtnVal.setError(ReturnCode.INVALIDPARAM);
				return rtnVal;
			}
			
			if(mFileItem == null)
			{												
				DebugLog.log("mFileItem == null");
				rtnVal.setError(ReturnCode.INVALIDPARAM);
				return rtnVal;
			}
			
			if(mContext == null)
			{													
				DebugLog.log("mContext == null");
				rtnVal.setError(ReturnCode.INVALIDPARAM);									
				return rtnVal;
			}
			
			// The name is appended to the destination folder to form local paths, so ".", ".." and
			// names holding a separator are refused; a null name passes.
			if(!isPlainFileName(mFileItem.getName()))
			{
				DebugLog.log("invalid file name: " + mFileItem.getName());
				rtnVal.setError(ReturnCode.INVALIDPARAM);
				return rtnVal;
			}		
			// Without storage permission the task fails with status 18, which
			// isNeedUpdateAllWaitingTask() treats as failing every waiting task.
			if (!DynamicPermissionManager.getInstance().hasStoragePermission(mContext))
        	{
            	//SYNC has no permission
				DebugLog.log("[SYNC] - Does not has storage permission");
				mFileItem.mTransferStatus = 18;
				rtnVal.setError(ReturnCode.FAILED_NO_SYSTEM_PERMISSION);
				return rtnVal;
        	}		
		
			// Fails with status 14 when checkLocalSpace() finds too little room or cannot decide.
			if(checkLocalSpace() == false)
			{
				DebugLog.log("checkLocalSpace() failed");
				rtnVal.setError(ReturnCode.INSUFFICIENTSPACE);
				mFileItem.mTransferStatus = 14;
				return rtnVal;
			}
			
			// The size probe runs only for files that have no partial temp file yet, so a resumed
			// download never repeats it and never has its temp file deleted by the probe's
			// cleanup.
			if(!mFileItem.getType().equals(CommonResource.FOLDER_TYPE)){
				File file = new File(mFileItem.getDownloadDestPath() + mFileItem.getName() + ".download");	
				if(file == null || file.exists() ==false)
				{
					mFileItem.mDownloadDetailStatus = 0;
					setAverageSpeed(0);		
					// Over the limit gives status 15 and OVER_SYSTEM_LIMIT; a probe interrupted by
					// cancel() gives CANCELED without changing the status.
					int ret = isFileSizeOverLimitation();
					if(ret != NO_OVER_LIMITATION){
						if(ret == OVER_LIMITATION){
							rtnVal.setError(ReturnCode.OVER_SYSTEM_LIMIT);
							mFileItem.mTransferStatus = 15;
						}else{
							rtnVal.setError(ReturnCode.CANCELED);
						}
						mFileItem.mDownloadDetailStatus = 1;
						return rtnVal;
					}
				}
			}
			
			//change item detail status
			mFileItem.mDownloadDetailStatus = 1;
			setAverageSpeed(0);

			//Get Current Server for the user
			QCL_Server currentServer = new QBW_ServerController(mContext).getServer(mServer.getUniqueID());
			
			if(currentServer == null){
				DebugLog.log("server is null!!!");
				currentServer = mServer;
			}

			// Unless the stored record has remember-password set to "1", the password that came
			// with the task is put on the reloaded record.
			if(!currentServer.getDoRememberPassword().equals("1")) {
				currentServer.setPassword(mServer.getPassword());
			}

			// Copies again so later changes to this object never reach the record returned by the
			// controller.
			mServer = new QCL_Server(currentServer);		
			
			if (CommonResource.isFromSharelink(mServer.getUniqueID()))
			{
				fromShareLink = true;
			}			

			// Either the task-level flag or the server's own SSL-login flag marks the certificate
			// as accepted for this run.
			if(isSSLCertificatePass || mServer.isHasSSLLoginPass())
			{
				mServer.setSslCertificatePass(true);
			}

			// A non-numeric size throws NumberFormatException, which the outer catch turns into
			// EXCEPTIONTHROWN.
			mTotalFileLengthInBytes = Long.parseLong(mFileItem.getSize());
			
			//Check if destination file exists
			if(mOverwritePolicy == QCL_FileTransferPolicy.OVERWRITE_RULE_SKIP_EXISTING)
			{
				File file = new File(mFileItem.getDownloadDestPath() + mFileItem.getName());	
				
				if(file != null && file.exists())
				{
					mFileItem.mTransferStatus = 6;
					rtnVal.setError(ReturnCode.SKIPPED);
					return rtnVal;
				}
			}
			
			//Check if network is available
			if(QCL_NetworkCheck.networkIsAvailable(mContext) == false)
			{																
				mFileItem.mTransferStatus = 19;
				rtnVal.setError(ReturnCode.FAILED_NO_NETWORK);									
				return rtnVal;
			}
			
			//check if the transfer policy is wifi only
			SharedPreferences settings = mContext.getSharedPreferences("fujitsunasexplorer_preferences", 0);
			int isWiFiOnly = settings.getInt("wifi_only", 0); //0:Cellular 1:WiFi only	
			
			// Blocks the transfer only when it is not forced, the "wifi_only" preference is 1, the
			// task's policy is 1, a network is up and its connection type is not 2; that gives
			// status 7.
			if(mForce3GTransfer == false && isWiFiOnly == 1 &&
			   mNetworkPolicy == 1 &&
			   QCL_NetworkCheck.isAvailable() && QCL_NetworkCheck.getConnectiveType() != 2)
			{								
				//Show policy error.
				mFileItem.mTransferStatus = 7;
				rtnVal.setError(ReturnCode.FAILED_WIFI_ONLY);									
				return rtnVal;
			}
			
			if(!fromShareLink)
			{
				// The session manager is a process-wide singleton, initialised lazily on first use
				// with the app's authentication API and redirect support.
				if (!QBW_SessionManager.getSingletonObject().isInited()) 
				{
		            QBW_SessionManager.getSingletonObject().init(new QBW_SessionManagerConfiguration
		                    .Builder(mContext)
		                    .setAuthenticationAPI(new AuthController())
		                    .seLoginStatusListener(null)
		                    .setSupportRedirect(true).build());
	    	    }	            

				mSession = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mGetCloudLinkInfo, mCommandResultController);
				
				mGetCloudLinkInfo = false;
				
				//Check if QCL_Session has been successfully acquired
				if(mSession == null || mSession.getSid().length() <= 0 || mCommandResultController.getErrorCode() != 0)
				{
					if(mCancel == false)
					{												
						//Handle Error
						if(mCommandResultController.getErrorCode() == 3)
						{
							mFileItem.mTransferStatus = 9;
							rtnVal.setError(ReturnCode.AUTHFAILED);
						}
						else if(mCommandResultController.getErrorCode() == 41)
						{
							mFileItem.mTransferStatus = 10;							
							rtnVal.setError(ReturnCode.FAILED_SSLCERTIFICATE);
						}
						else if(mCommandResultController.getErrorCode() == 49)
						{
							mFileItem.mTransferStatus = 11;
							rtnVal.setError(ReturnCode.FAILED_TWOSTEP_VERIFY);
						}
						else
						{
							mFileItem.mTransferStatus = 3;
							rtnVal.setError(ReturnCode.FAILED);
						}
						
						// isError makes the finally block fail the other waiting tasks of this
						// same server.
						isError = true;
					}
					
					return rtnVal;
				}				
			}
			
			// Share links always use the resumable path, folders are expanded rather than
			// downloaded, and plain files use the resumable path only when validNASFWversion
			// accepts "4.0.0" against the session firmware and the model is not ESNAS.
			ReturnCode result = ReturnCode.FAILED;
			if (fromShareLink)
			{
				result = resumeDownloadFileFromServer(mSession, mFileItem);
			}
			else if(mFileItem.getType().equals(CommonResource.FOLDER_TYPE)){
				result = addFilesInFolderToDownloadList(mSession, mFileItem);
			} 
			else if (QCL_FirmwareParserUtil.validNASFWversion("4.0.0", mSession.getFirmwareVersion()) && mSession != null &&
				mSession.getServer() != null && 
				!QCL_QNAPCommonResource.isESNAS(mSession.getServer().getInternalModelName())){
				result = resumeDownloadFileFromServer(mSession, mFileItem);
				// Falls back to a from-scratch download only if the resumable attempt failed
				// without cancel, the network is still up and no non-empty temp file exists; for
				// example, a request that fails before writing leaves a 0-byte temp file, so a
				// fresh session is acquired and downloadFileFromServer() runs.
				if(result == ReturnCode.FAILED && mCancel == false){
					if(QCL_NetworkCheck.networkIsAvailable(mContext)){
						File file = new File(mFileItem.getDownloadDestPath() + mFileItem.getName() + ".download");
						long tmpTransSize = 0;
						if(file != null && file.exists() == true){
							tmpTransSize = file.length();
						}
						if(tmpTransSize<=0){
							mCommandResultController.reset();
							mSession = QBW_SessionManager.getSingletonObject().acquireSession(mServer, mCommandResultController);
							result = downloadFileFromServer(mSession, mFileItem);
						}
					}
				}
			} 
			else{
				result = downloadFileFromServer(mSession, mFileItem);
			}
			DebugLog.log("done downloading file: " + mFileItem.getName());
			
			//Finished Transferring the file
			if(result == ReturnCode.SUCCESS){
				mFileItem.mTransferStatus = 2;
				rtnVal.setError(ReturnCode.SUCCESS);
				//notify system to scan the downloaded file
				try{
					if(!mFileItem.getType().equals(CommonResource.FOLDER_TYPE)){
						File file = new File(mFileItem.getDownloadDestPath() + mFileItem.getName());
						Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				        intent.setData(Uri.fromFile(file));
				        mContext.sendBroadcast(intent);
					}						
				}catch(Exception e){
					e.printStackTrace();
				}
			}else{
				// Failure mapping: a permission failure keeps status 18; the Wi-Fi-only test is
				// rerun because the connection may have changed during the transfer; any other
				// result, network failure included, is reported as CANCELED.
				if(result == ReturnCode.FAILED_NO_SYSTEM_PERMISSION){
					mFileItem.mTransferStatus = 18;
					rtnVal.setError(ReturnCode.FAILED_NO_SYSTEM_PERMISSION);
				}else if(!mForce3GTransfer && QCL_NetworkCheck.isAvailable() && QCL_NetworkCheck.getConnectiveType() != 2 &&
						   settings.getInt("wifi_only", 0) == 1 && mNetworkPolicy == 1){
					mFileItem.mTransferStatus = 7;
					rtnVal.setError(ReturnCode.FAILED_WIFI_ONLY);
				}else{
					rtnVal.setError(ReturnCode.CANCELED);
				}	
			}		
		}
		catch(Exception e)
		{
			DebugLog.log(e);				
			rtnVal.setError(ReturnCode.EXCEPTIONTHROWN);
			rtnVal.setException(e);
			return rtnVal;
		}		
		finally
		{						
			//need to update the waiting task the set the status to fail.
			DownloadService downloadService = CommonResource.getDownloadService();
			if(downloadService != null && mServer != null)
			{
				if(isError)
				{
					downloadService.setWaitingTaskToFail(mServer.getUniqueID(), mFileItem.mTransferStatus);
				}
				else
				{
					if(isNeedUpdateAllWaitingTask())
					{
						downloadService.setWaitingTaskToFail("", mFileItem.mTransferStatus);
					}
				}
			}
			mHttpUrlConnection = null;			
			// setChanged() must come first or Observable.notifyObservers() does nothing.
			setChanged();
			notifyObservers(rtnVal);			
		}
		return rtnVal;
	}
	
	/**
	 * Downloads into a name-plus-".download" temp file, resuming from its current length through
	 * the offset parameter, then moves or renames it to the final name once the byte count matches
	 * the expected size. An incomplete run keeps the temp file so a later run continues from where
	 * this one stopped.
	 */
	synchronized private ReturnCode resumeDownloadFileFromServer(QCL_Session user, FileItem item) throws FileNotFoundException {
		OutputStream connOutputStream = null;
		
		if(mFileItem == null)
		{
			return ReturnCode.FAILED;
		}

		try 
		{						
			long startTime = 0;
			long bytesTransferred = 0;
			float lastSpeedUpdateTime = 0;
			
			// If the destination lies under a storage-access-framework grant, every write, delete
			// and rename below goes through QCL_SAFFunc instead of java.io.File.
			List<QCL_ExternalStoragePermissionInfo> list = QCL_SAFFunc.getExternalStoragePermissionInfo(mContext);
			QCL_ExternalStoragePermissionInfo permissionInfo = null;
			if (list != null && list.size() > 0)
			{
				for (QCL_ExternalStoragePermissionInfo info : list)
				{					
					if (QCL_StorageHelper.isHasSubPath(mFileItem.getDownloadDestPath(), info.mAbsolutePath))
					{
						permissionInfo = info;
						break;
					}
				}
			}
		
			File tempDestFile = new File(mFileItem.getDownloadDestPath() + item.getName() + ".download");	
			File tempFolder = new File(mFileItem.getDownloadDestPath());
			File destFile = new File(mFileItem.getDownloadDestPath() + item.getName());
			
			startTime = SystemClock.uptimeMillis();	
			lastSpeedUpdateTime = startTime;
			DebugLog.log("tempDestFile.getAbsolutePath(): " + tempDestFile.getAbsolutePath());
			
			boolean isTempFileReady = false;		
			
			connOutputStream = null;
			
			// An existing temp file is opened for append and its length becomes the starting count
			// and the offset sent to the server.
			if(tempDestFile != null && tempDestFile.exists() == true)
			{
				DebugLog.log("tempDestFile.exists() is true, tempDestFile.length(): " + tempDestFile.length());
				mTransferedFileLengthInBytes = tempDestFile.length();
				
				if (permissionInfo == null)
				{
					connOutputStream = new FileOutputStream(tempDestFile, true);				
				}
				else
				{					
					connOutputStream = QCL_SAFFunc.openExternalStorageDocumentFile(mContext, permissionInfo, mFileItem.getDownloadDestPath() + item.getName() + ".download", true);
				}
				isTempFileReady = true;
			}
			else
			{
				DebugLog.log("tempDestFile.exists() is false");
				// No temp file: the folder and an empty file are created and the count starts at
				// zero.
				mTransferedFileLengthInBytes = 0;
				
				{	
					if(permissionInfo == null)
					{
						tempFolder.mkdirs();
						tempDestFile.createNewFile();
						connOutputStream = new FileOutputStream(tempDestFile, false);
					}
					else
					{							
						connOutputStream = QCL_SAFFunc.openExternalStorageDocumentFile(mContext, permissionInfo, mFileItem.getDownloadDestPath() + item.getName() + ".download", false);
					}					
					
					if(connOutputStream != null)
						isTempFileReady = true;
				}				
			}		
						
			DebugLog.log("isTempFileReady: " + isTempFileReady);
			DebugLog.log("mTransferedFileLengthInBytes: " + mTransferedFileLengthInBytes);
			
			// Without a writable stream there is nothing to download into, so the attempt fails.
			if(!isTempFileReady)
				return ReturnCode.FAILED;
			
			String destUrl = "";
			String paramString = "";
			
			String encodeURLDirName = null;
			String encodeURLFileName = null;
			
			String sid = null;
			
			String teamFolderPath = "";
			
			// For share links the server's unique ID serves as the URL and its host goes in as the
			// fid parameter; the path is added only when the share-link path encodes to a
			// non-empty string.
			if(fromShareLink)
			{
				encodeURLFileName = replaceBlank(URLEncoder.encode(CommonResource.getShareLinkDownloadCgiPath(item.getPath()), "UTF-8"));
				encodeURLDirName = replaceBlank(URLEncoder.encode(item.getName(), "UTF-8"));

				destUrl = mServer.getUniqueID();
				paramString = "&fid=" + mServer.getHost() + "&openfolder=forcedownload&filename=" + encodeURLDirName;
				
				if (encodeURLFileName != null && !encodeURLFileName.isEmpty())
				{
					// For non-root folder
					paramString += "&path=" + encodeURLFileName;
				}
			}
			else
			{
				// For normal servers the request names the file twice (in the URL and as
				// source_file) and sends the resume offset; for example, a 1,048,576-byte temp
				// file sends "&offset=1048576" and counting starts from that value.
				teamFolderPath = CommonResource.getTeamFolderPath(item.getPath());
				encodeURLFileName = replaceBlank(URLEncoder.encode(item.getName(), "UTF-8"));
				encodeURLDirName = replaceBlank(URLEncoder.encode(teamFolderPath, "UTF-8")); 
				
				sid = CommonResource.getCgiConnectSid(user, teamFolderPath);
				
				String type = CommonResource.getCgiType(user.getServer(), teamFolderPath);
				
				destUrl = user.getSSL() + user.getServerHost() + user.getPort() + "/cgi-bin/" + type + encodeURLFileName;
				paramString = "func=download";   
				paramString += "&sid=" + sid;  				
				paramString += "&isfolder=" + "0";
				paramString += "&source_path=" + encodeURLDirName;
				paramString += "&source_file=" + encodeURLFileName;
				paramString += "&source_total=" + "1";
				paramString += "&offset=" + mTransferedFileLengthInBytes;
			}

			// "Connection: close" asks the server not to keep the socket alive after this single
			// transfer.
			HashMap<String, String> requestProperty = new HashMap<String , String>();
			requestProperty.put("Charset", "UTF-8");
			requestProperty.put("Content-Type", "application/x-www-form-urlencoded");
			requestProperty.put("Connection", "close");
		
			
			InputStream connInputStream = null;									        								

			//*********** Start of File Transfer ***********//										
			DebugLog.log("destUrl: " + destUrl);
			DebugLog.log("++++++++++ Start of Transfer ++++++++++");

			if(fromShareLink)
			{
				mHttpUrlConnection = HttpRequestHelper.postAndGetConnection(destUrl, paramString, mServer.getUniqueID(), requestProperty);
			}
			else
			{
				mHttpUrlConnection = HttpRequestHelper.postAndGetConnection(destUrl, user,  paramString, requestProperty);
			}
			
			if(mHttpUrlConnection == null)
			{								
				return ReturnCode.FAILED;
			}
		    			    	        	   								    	
		    connInputStream = mHttpUrlConnection.getInputStream();	    	        	   								    	
										    		
			if(connInputStream == null)
			{				
				return ReturnCode.FAILED;
			}
			
			int bytesRead = 0;
		    byte[] buffer = new byte[8192];
	
		    // Reads in 8 KiB chunks until the counted total reaches the expected size, the stream
		    // ends or cancel() is seen.
		    while(mTransferedFileLengthInBytes < mTotalFileLengthInBytes)
		    {	        		
		        bytesRead = connInputStream.read(buffer);
		        if (bytesRead <= 0) 
		        {        
		        	break;
		        }		        		        		        		        		        		        	
		        	        		        
		        mTransferedFileLengthInBytes += bytesRead;    
		        bytesTransferred += bytesRead;
				long currentTime = SystemClock.uptimeMillis();
		        
				//Calculate the corresponding average speed
				float speed = (float)((float)bytesTransferred / ((currentTime - startTime) / 1000.0F));
				if(speed > (float)mTotalFileLengthInBytes)
				{
					speed = (float)mTotalFileLengthInBytes;
				}
				
				//Notify observers of the file transferred and the speed
				if(lastSpeedUpdateTime == 0.0F || (currentTime - lastSpeedUpdateTime) > 250 ||
				   mTransferedFileLengthInBytes == mTotalFileLengthInBytes)
				{					
					setAverageSpeed(speed);
					lastSpeedUpdateTime = currentTime;					
				}
		        								        		
		        // The chunk is written before cancel is checked, so the temp file's length always
		        // equals the counted bytes and a later resume asks for the right offset.
		        connOutputStream.write(buffer, 0, bytesRead);
		        
		        if(mCancel){
		        	break;
		        }
		        
		    }	    
		    
		    connOutputStream.close();
		    mHttpUrlConnection = null;				    		    
			DebugLog.log("-----------End of Transfer------------");			        		    
		    				
			//copy to destination	
			if(mOverwritePolicy == QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE && mTransferedFileLengthInBytes == mTotalFileLengthInBytes)
			{
				if(permissionInfo == null)
				{
					destFile.delete();
				}
				else
				{
					if(!QCL_SAFFunc.deleteExternalStorageDocumentFile(mContext, permissionInfo, mFileItem.getDownloadDestPath(), item.getName()))
					{
						DebugLog.log("mOverwritePolicy == QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE deleteExternalStorageDocumentFile faile>> try delete");
						destFile.delete();
					}					
				}
			}
			
			if(mTransferedFileLengthInBytes == mTotalFileLengthInBytes)	
			{				 	
				//modify datefield
				String strDate = item.getTime();
				DebugLog.log("strDate: " + strDate);
				
				if(strDate == null || strDate.equals("") == true)
				{
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
					strDate =  sdf.format(new Date(System.currentTimeMillis()));
				}
				else
				{
					String[] arraySplitDateTime = strDate.split(" ");
					String strDateTemp = arraySplitDateTime[0];
					String strTime = "";
					if(arraySplitDateTime.length > 1)
						strTime = arraySplitDateTime[1];
					strDateTemp = strDateTemp.replaceAll("-", "/");
					strDate = strDateTemp + " " + strTime;
				}
				
				DebugLog.log("strDate: " + strDate);
				
				// Plain files are moved and then stamped with the server time; if Date(String)
				// rejects the text, the current time is used instead.
				if(permissionInfo == null)
				{
					FileUtils.moveFile(tempDestFile, destFile);
					try
					{
						destFile.setLastModified(new Date(strDate).getTime());
						DebugLog.log("destFile.setLastModified ok ");
					}
					catch(IllegalArgumentException e)
					{
						DebugLog.log(e);
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
						strDate =  sdf.format(new Date(System.currentTimeMillis()));
						destFile.setLastModified(new Date(strDate).getTime());
					}						
				}
				else
				{
					// Under storage access the temp file is only renamed; its modification time is
					// left as it is.
					if(QCL_SAFFunc.renameExternalStorageDocumentFile(mContext, permissionInfo, mFileItem.getDownloadDestPath(), item.getName() + ".download", item.getName()))
					{
						DebugLog.log("renameExternalStorageDocumentFile ok ");
					}
				}
											
				return ReturnCode.SUCCESS;
			}
			else
			{						
				String temp = new String(buffer);					
				DebugLog.log("response: " + temp);
				return ReturnCode.FAILED;		    		
			}					
	    } 
		catch(SocketTimeoutException e)
		{
			DebugLog.log(e);							
		}
		catch (FileNotFoundException e) 
		{
			DebugLog.log(e);
			if (!DynamicPermissionManager.getInstance().hasStoragePermission(mContext))
        	{
            	//SYNC has no permission
            	return ReturnCode.FAILED_NO_SYSTEM_PERMISSION;
        	}
		} 
		catch (MalformedURLException e) 
		{
			DebugLog.log(e);						
		} 
		catch (IOException e) 
		{
			DebugLog.log(e);						
		}
		finally
		{
			IOUtils.closeQuietly(connOutputStream);
			HttpURLConnection conn = mHttpUrlConnection;
			if(conn != null)
			{
				conn.disconnect();
			}
		}
			
		return ReturnCode.FAILED;
	}

	/**
	 * Downloads from byte zero into a temp file named by the SHA-256 hex of the file name, so it
	 * never touches the resumable temp file, then moves it to the final name. Any incomplete or
	 * failed transfer deletes its temp file, so nothing is kept for resuming.
	 */
	synchronized private ReturnCode downloadFileFromServer(QCL_Session user, FileItem item)
	{
		OutputStream connOutputStream = null;
		if(mFileItem == null)
		{
			return ReturnCode.FAILED;
		}
		try 
		{						
			long startTime = 0;
			long currentTime = 0;
			float speed= 0.0F;
			float lastSpeedUpdateTime = 0;
			String encodeURLFileName = null;
			String encodeURLDirName = null;
			String sid = null;
			String destUrl = null;					
			String fileName = item.getName();
			// A null or empty name gives an empty hash part, so the temp file is just ".download"
			// in the destination folder.
			if (fileName != null && !fileName.isEmpty()) fileName = HashUtil.computeSha256HexString(fileName);
			else fileName = "";
			// the temp file is named after the hash of the file name
			File tempDestFile = new File(mFileItem.getDownloadDestPath() + fileName + ".download");	
			File tempFolder = new File(mFileItem.getDownloadDestPath());
			File destFile = new File(mFileItem.getDownloadDestPath() + item.getName());
			
			startTime = SystemClock.uptimeMillis();	
			mTransferedFileLengthInBytes = 0;
			lastSpeedUpdateTime = startTime;	
			setAverageSpeed(speed);		
			// An old temp file is deleted so createNewFile() below can succeed; otherwise the
			// folder is created.
			if(tempDestFile != null && tempDestFile.exists() == true)
			{
				tempDestFile.delete();
			}
			else
			{	
				if(tempFolder != null)
				{
					tempFolder.mkdirs();
				}
			}			
				
			if(tempDestFile != null)
			{
				// If createNewFile() returns false, the whole request is skipped and the method
				// falls through to FAILED.
				if(tempDestFile.createNewFile())
				{
					String teamFolderPath = CommonResource.getTeamFolderPath(item.getPath());
					encodeURLFileName = replaceBlank(URLEncoder.encode(item.getName(), "UTF-8"));
					encodeURLDirName = replaceBlank(URLEncoder.encode(teamFolderPath, "UTF-8"));
					
					sid = CommonResource.getCgiConnectSid(user, teamFolderPath);
				
					String type = CommonResource.getCgiType(user.getServer(), teamFolderPath);
					destUrl = user.getSSL() + user.getServerHost() + user.getPort() + "/cgi-bin/" + type + encodeURLFileName;
					String paramString = "func=download";   
					paramString += "&sid=" + sid;  				
					paramString += "&isfolder=" + "0";
					paramString += "&source_path=" + encodeURLDirName;
					paramString += "&source_file=" + encodeURLFileName;
					paramString += "&source_total=" + "1";	
					// ESNAS models use a fixed download endpoint and also need the username as a
					// parameter.
					if(user != null && user.getServer() != null &&
							          							QCL_QNAPCommonResource.isESNAS(user.getServer().getInternalModelName())){
						destUrl = user.getSSL() + user.getServerHost() + user.getPort() + "/download/cgi-bin/filemanager/utilRequest.cgi?";
						paramString += "&username=" + user.getServer().getUsername();
					}
					HashMap<String, String> requestProperty = new HashMap();
					requestProperty.put("Charset", "UTF-8");
					requestProperty.put("Content-Type", "application/x-www-form-urlencoded");
					requestProperty.put("Connection", "close");
				
					InputStream connInputStream = null;
										        								

					//*********** Start of File Transfer ***********//										
					DebugLog.log("destUrl: " + destUrl);
					DebugLog.log("++++++++++ Start of Transfer ++++++++++");
					
					mHttpUrlConnection = HttpRequestHelper.postAndGetConnection(destUrl, user,  paramString, requestProperty);
					// Failures before any data arrives delete the empty temp file so no stray file
					// is left.
					if(mHttpUrlConnection == null)
					{								
						tempDestFile.delete();
						return ReturnCode.FAILED;
					}
				    			    	        	   								    	
				    connInputStream = mHttpUrlConnection.getInputStream();	    	        	   								    	
												    		
					if(connInputStream==null)
					{
						tempDestFile.delete();
						return ReturnCode.FAILED;
					}
					connOutputStream = new FileOutputStream(tempDestFile);
					int bytesRead = 0;
				    byte[] buffer = new byte[8192];
				    // Unlike the resumable loop there is no size bound: it reads until the stream
				    // ends or cancel() is seen, and the size check afterwards decides success.
				    while(true)
				    {	        		
				        bytesRead = connInputStream.read(buffer);
				        if (bytesRead<=0) 
				        {
				        	break;
				        }
				        mTransferedFileLengthInBytes += bytesRead;    
				    	currentTime = SystemClock.uptimeMillis();
				        //Calculate the corresponding average speed
						speed = (float)((float)mTransferedFileLengthInBytes / ((currentTime - startTime) / 1000.0F));
						if(speed > (float)mTotalFileLengthInBytes)
						{
							speed = (float)mTotalFileLengthInBytes;
						}
						
						//Notify observers of the file transferred and the speed
						if(lastSpeedUpdateTime == 0.0F || (currentTime - lastSpeedUpdateTime) > 250 ||	   mTransferedFileLengthInBytes == mTotalFileLengthInBytes)
						{					
							setAverageSpeed(speed);
							lastSpeedUpdateTime = currentTime;					
						}
				        connOutputStream.write(buffer, 0, bytesRead);
				        if(mCancel)
				        {				        	
				        	break;
				        }
				       
				    }	    
				    connOutputStream.flush();
				    connOutputStream.close();			    					
					DebugLog.log("-----------End of Transfer------------");			        		    
									    	   
				    
					//copy to destination	
					if(mOverwritePolicy == QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE && mTransferedFileLengthInBytes == mTotalFileLengthInBytes)
					{				
						destFile.delete();
					}
					// Success needs the exact expected size; both a short and an over-long
					// transfer delete the temp file and return FAILED.
					if(mTransferedFileLengthInBytes == mTotalFileLengthInBytes){
						//modify datefield
						String strDate = item.getTime();
						
						if(strDate == null || strDate.equals("") == true)
						{
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
							strDate =  sdf.format(new Date(System.currentTimeMillis()));
						}
						else
						{
							String[] arraySplitDateTime = strDate.split(" ");
							String strDateTemp = arraySplitDateTime[0];
							String strTime = "";
							if(arraySplitDateTime.length > 1)
								strTime = arraySplitDateTime[1];
							strDateTemp = strDateTemp.replaceAll("-", "/");
							strDate = strDateTemp + " " + strTime;
						}
						DebugLog.log("++++++++ moveFile()");
						FileUtils.moveFile(tempDestFile, destFile);
						DebugLog.log("-------- moveFile()");
						try
						{
							// If the time text cannot be parsed, the file keeps the time the move
							// gave it.
							destFile.setLastModified(new Date(strDate).getTime());
						}
						catch(IllegalArgumentException e)
						{
							DebugLog.log(e);
						}
													
						return ReturnCode.SUCCESS;
					}
					else{						
						String temp = new String(buffer);					
						DebugLog.log("response: " + temp);
						tempDestFile.delete();
						return ReturnCode.FAILED;		    		
					}
				}
				}	
						
	    } 
		catch(SocketTimeoutException e)
		{
			DebugLog.log(e);							
		}
		catch (FileNotFoundException e) 
		{
			DebugLog.log(e);
			// an error answer (no such file on the server) leaves the empty temp file made above
			new File(mFileItem.getDownloadDestPath() + HashUtil.computeSha256HexString(item.getName()) + ".download").delete();
			if (!DynamicPermissionManager.getInstance().hasStoragePermission(mContext))
        	{
            	//SYNC has no permission
            	return ReturnCode.FAILED_NO_SYSTEM_PERMISSION;
        	}
		} 
		catch (MalformedURLException e) 
		{
			DebugLog.log(e);						
		} 
		catch (IOException e) 
		{
			DebugLog.log(e);						
		}
		finally
		{
			IOUtils.closeQuietly(connOutputStream);
			HttpURLConnection conn = mHttpUrlConnection;
			if(conn != null)
			{
				conn.disconnect();
			}
		}
			
		return ReturnCode.FAILED;
	}

	/**
	 * Expands a remote folder: lists all its entries with the user's sort settings, creates the
	 * matching local folder, and hands each entry to the download service with that folder as its
	 * destination. Returns SUCCESS only if the listing reported no error and the task was not
	 * cancelled.
	 */
	synchronized private ReturnCode addFilesInFolderToDownloadList(QCL_Session user, FileItem item) 
	{
		DebugLog.log("addFilesInFolderToDownloadList");
				
		int sortType = mContext.getSharedPreferences("fujitsunasexplorer_preferences", 0).getInt("file_list_sorting_type", 0);
		int sortDirection = mContext.getSharedPreferences("fujitsunasexplorer_preferences", 0).getInt("file_list_sorting_direction", 0);			
	
		// Must be set before the listing; the error callback below is the only thing that clears
		// it.
		mAddFilesInFolderRtnVal = true;
		ListController.OnFileListInFolderErrorListener onFileListInFolderErrorListener = new ListController.OnFileListInFolderErrorListener(){

			@Override
			public void onFileListInFolderError(Exception ex, String response) {
				if(ex != null) {				
					String strError = mContext.getString(com.zendavel.media.R.string.error_generic);
					strError += ex.getMessage();
					if(response != null) {
						strError += " response: ";
						strError += response;
					}				
					
					DebugLog.log("QCL_Server request failed message: " + strError);
				}	
				mAddFilesInFolderRtnVal = false;
			}				
		};

		String folderPath = "";		
		String tempPath = item.getPath();
		String FROM_TEAMFOLDER_ROOT_PATH = "/home/.Qsync/.qtf_TeamFolder/";
		// The remote folder path is "/" plus the name when there is no path, root plus the
		// favorite's full path for the team-folder root, and otherwise path and name joined by
		// exactly one slash: "/Public/" or "/Public" with "Docs" both give "/Public/Docs".
		if(tempPath == null){
			folderPath = "/" + item.getName();
		}else if(tempPath.equals(FROM_TEAMFOLDER_ROOT_PATH)){
			folderPath = tempPath + item.getMyFavoriteFullPath();
		}else{
			if(tempPath.lastIndexOf("/") == tempPath.length() - 1){
				folderPath = tempPath + item.getName();
			}else{
				folderPath = tempPath + "/" + item.getName();
			}
		} 
		// Offset 0 and a count of Integer.MAX_VALUE request every entry in one listing.
		ArrayList<FileItem> fileList = ListController.getFileListInFolder(user, folderPath, mContext, 0, Integer.MAX_VALUE, null, true, sortType, sortDirection, onFileListInFolderErrorListener , false);		
		if(mAddFilesInFolderRtnVal && !mCancel)
		{	
			if (!DynamicPermissionManager.getInstance().hasStoragePermission(mContext))
        	{
            	//SYNC has no permission
				DebugLog.log("[SYNC] - Does not has storage permission");
				return ReturnCode.FAILED_NO_SYSTEM_PERMISSION;
        	}

			// The local folder is the item's destination plus its name, with a slash added only
			// when needed; it is created if missing or if a non-folder has that name.
			String selectPath = item.getDownloadDestPath();
			if(selectPath != null) 
			{	
				String temp = selectPath;
				if(temp.lastIndexOf("/") != temp.length() - 1) 
				{
					temp = temp + "/";
				}
				temp = temp + item.getName();
				File file = new File(temp);

				if(file == null)
				{
					return ReturnCode.FAILED;
				}
				else
				{		
					if(!file.exists() || !file.isDirectory()) {
						file.mkdirs();
					}				
				}
				selectPath = temp;	
			}			
			// The trailing slash is needed because children's names are appended directly to their
			// destination path.
			selectPath = selectPath + "/";
		
			DownloadService downloadService = CommonResource.getDownloadService();		
			if(downloadService != null && fileList != null) 
			{
				Iterator<FileItem> iterator = fileList.iterator();
				while(iterator.hasNext()) 
				{
					FileItem fileItem = iterator.next();
					fileItem.setDownloadDestPath(selectPath);
					// Each child is queued with this task's server and the remote folder path,
					// plus its display form.
					downloadService.addDownloadItem(mServer, fileItem, folderPath, CommonResource.transferRealtoDispalyPath(mContext, folderPath), true);
				}			
			}		
			
			return ReturnCode.SUCCESS;
		}
		else 
		{
			return ReturnCode.FAILED;
		}			
	}
	
	/**
	 * Returns a copy, so callers cannot change the server this task uses.
	 */
	public QCL_Server getServer() {
		QCL_Server server = new QCL_Server(mServer);
		return server;
	}

	public void setServer(QCL_Server server) {
		mServer = new QCL_Server(server);
	}
	
	public QCL_Session getUser() {
		return mSession;
	}

	/**
	 * Stores a copy of the session, or clears it for null.
	 */
	public void setUser(QCL_Session user) {
		if(user != null)
		{
			mSession = new QCL_Session(user);
		}
		else
		{
			mSession = null;
		}
	}

	public String getServerHost()
	{
		if(mServer != null)
		{
			return mServer.getHost();
		}
		
		return null;
	}
	
	public String getServerName()
	{
		if(mServer != null)
		{
			return mServer.getName();
		}
		
		return null;
	}
	
	/**
	 * Percent done, truncated: 512 of 2,048 bytes gives 25; an unknown or zero size gives 0.
	 */
	public int getProgress()
	{
		if(mTotalFileLengthInBytes > 0F)
		{
			return (int)(((float)mTransferedFileLengthInBytes / mTotalFileLengthInBytes) * 100);
		}
		
		return 0;	
	}
			
	public FileItem getFileItem() {
		return mFileItem;
	}

	/**
	 * Also parses the expected size, so a non-numeric size makes this setter throw
	 * NumberFormatException.
	 */
	public void setFileItem(FileItem fileItem) {
		mFileItem = fileItem;
		mTotalFileLengthInBytes = Long.parseLong(mFileItem.getSize());
	}
		
	public long getTransferedFileLengthInBytes() {
		return mTransferedFileLengthInBytes;
	}

	public void setTransferedFileLengthInBytes(long transferedFileLengthInBytes) {
		this.mTransferedFileLengthInBytes = transferedFileLengthInBytes;
	}
	
	public long getTotalFileLengthBytes() {
		return mTotalFileLengthInBytes;
	}

	public void setTotalFileLengthBytes(long totalFileLengthInBytes) {
		this.mTotalFileLengthInBytes = totalFileLengthInBytes;
	}

	public float getAverageSpeed() {
		return mAverageTransferSpeedInBytesPerSecond;
	}

	/**
	 * Besides storing the speed, forwards it with the item ID to the listener; it reads mFileItem,
	 * so the file item must be set first.
	 */
	public void setAverageSpeed(float averageTransferSpeedInBytesPerSecond) {
		this.mAverageTransferSpeedInBytesPerSecond = averageTransferSpeedInBytesPerSecond;	
		if(mOnDownloadTaskListener != null) {
			mOnDownloadTaskListener.onDownloadTask(averageTransferSpeedInBytesPerSecond, mFileItem.getItemId());
		}
	}

	public int getNetworkPolicy() {
		return mNetworkPolicy;
	}

	public void setNetworkPolicy(int networkPolicy) {
		this.mNetworkPolicy = networkPolicy;
	}

	public int getOverwritePolicy() {
		return mOverwritePolicy;
	}

	public void setOverwritePolicy(int overwritePolicy) {
		this.mOverwritePolicy = overwritePolicy;
	}
	
	public boolean isForce3GTransfer() {
		return mForce3GTransfer;
	}

	public void setForce3GTransfer(boolean force3gTransfer) {
		mForce3GTransfer = force3gTransfer;
	}

	/**
	 * Prepares a rerun: the next session acquisition asks for cloud link info again, and status,
	 * count and speed go back to zero.
	 */
	public void retry() {
		mGetCloudLinkInfo  = true;
		mFileItem.mTransferStatus = 0;
		setTransferedFileLengthInBytes(0);
		setAverageSpeed(0);
	}
	
	public Context getContext() {
		return mContext;
	}

	public void setContext(Context context) {		
		this.mContext = context;
	}

	/**
	 * Safe to call from the UI while call() runs elsewhere: sets the flag the loops poll, cancels
	 * any pending session request, and on a new thread stops the size probe and disconnects the
	 * connection so a read blocked on it can end.
	 */
	public void cancel()
	{
		mCancel = true;
		if(mCommandResultController != null)
		{
			mCommandResultController.cancel();
		}
		
		new Thread() {
    		public void run() {
    			try
    			{
    				cleanTempFile();
    				
					if(mHttpUrlConnection != null)
					{
						mHttpUrlConnection.disconnect();
						mHttpUrlConnection = null;
					}
    			}
    			catch(Exception e)
    			{
    				DebugLog.log("Exception: " + e.toString());
    			}
    		}
		}.start();	
	}
	
	public boolean isCancelled()
	{
		return mCancel;
	}

	/**
	 * Receives every speed update together with the item ID, on the thread that is doing the
	 * transfer.
	 */
	public static abstract interface OnDownloadTaskListener
	{
		public abstract void onDownloadTask(float downloadSpeed, long itemId);
	}

	public void setOnDownloadTaskListener(OnDownloadTaskListener onDownloadTaskListener) {
		this.mOnDownloadTaskListener = onDownloadTaskListener;
	}
	
	public boolean isSSLCertificatePass() {
		return isSSLCertificatePass;
	}

	public void setSSLCertificatePass(boolean isSSLCertificatePass) {
		this.isSSLCertificatePass = isSSLCertificatePass;
	}
	
	/**
	 * True when the name can be appended to a folder path as a single entry; null counts as plain.
	 */
	private static boolean isPlainFileName(String name) {
		if(name == null) {
			return true;
		}
		return !name.equals(".") && !name.equals("..") &&
				name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0;
	}
	
	/**
	 * URLEncoder encodes spaces as "+", which the server side would not read as a space, so "my
	 * file.txt" becomes "my+file.txt" and then "my%20file.txt"; a real plus was already encoded as
	 * "%2B" and is untouched.
	 */
	private static String replaceBlank(String originalStr) {  
        String result = originalStr;  
        if(!originalStr.contains("+")) {  
            return result;  
        }  
        result = originalStr.replace("+", "%20");
        return result;  
    }

	/**
	 * True for statuses 9, 10 and 11, the ones the session-failure branch of call() sets for
	 * authentication, certificate and two-step errors.
	 */
	private boolean isNeedUpdateAllWaitingTaskByServer() {
		boolean rtnValue = false;
		if(mFileItem.mTransferStatus == 9	||
				mFileItem.mTransferStatus == 10 ||
				mFileItem.mTransferStatus == 11) {
			rtnValue = true;
		}
		return rtnValue;
	}
	
	/**
	 * True for statuses 7, 19 and 18, set in call() for the Wi-Fi-only block, no network and no
	 * storage permission, conditions that stop every queued task, not just this server's.
	 */
	private boolean isNeedUpdateAllWaitingTask() {
		boolean rtnValue = false;
		if(
		   mFileItem.mTransferStatus == 7 ||
		   mFileItem.mTransferStatus == 19 ||
		   mFileItem.mTransferStatus == 18 ) {
			rtnValue = true;
		}
		return rtnValue;
	}

	/**
	 * Only raises mCancelCheck; the probe loop polls it, and the probe's own finally block deletes
	 * the probe files.
	 */
	private void cleanTempFile(){
		mCancelCheck = true;
	}
			
	/**
	 * Decides whether the local file system accepts a file of this size by writing a zero-filled
	 * probe file of the full size into the download folder and deleting it again. Folders, a
	 * missing context or item, and sizes that CommonResource says need no check return
	 * NO_OVER_LIMITATION at once; a write or open failure leaves OVER_LIMITATION.
	 */
	private int isFileSizeOverLimitation(){		
				if(mContext == null){
					return NO_OVER_LIMITATION;
				}
				if(mFileItem == null){
					return NO_OVER_LIMITATION;
				}			
				if(mFileItem.getType().equals(CommonResource.FOLDER_TYPE)){
					return NO_OVER_LIMITATION;
				}
				
				long fileSize = Long.parseLong(mFileItem.getSize());
				if(!CommonResource.isNeedToCheckFikeSizeLimite(mContext, mFileItem)){
					DebugLog.log("fileSize < ( 2L * 1024 * 1024 * 1024 )  rtnVal>" + NO_OVER_LIMITATION);
					return NO_OVER_LIMITATION;
				}
							
				int rtnVal = NO_OVER_LIMITATION;
				
				// The probe always sits in the app's download folder under the fixed name
				// "fileSizeOverLimitation", which may differ from the item's destination.
				String tmpPath = SystemConfig.getDownloadPath(mContext);
				String fileSizeOverlimitationPath = tmpPath + "fileSizeOverLimitation";
        		List<QCL_ExternalStoragePermissionInfo> list = QCL_SAFFunc.getExternalStoragePermissionInfo(mContext);
				
				File file = new File(fileSizeOverlimitationPath);
				File fileSizeOverlimitation_downLoadFile = new File(mFileItem.getDownloadDestPath() + mFileItem.getName() + ".download");
				
				QCL_ExternalStoragePermissionInfo permissionInfo = null;
				
				try
				{
					// the size counts as over the limit unless a probe file of that size can be written
					rtnVal = OVER_LIMITATION;
					if (list != null && list.size() > 0)
					{
						for (QCL_ExternalStoragePermissionInfo info : list)
						{
							if (QCL_StorageHelper.isHasSubPath(tmpPath, info.mAbsolutePath))
							{
								permissionInfo = info;
								break;
							}
						}
					}
					
					// Any leftover probe is removed so the new one is written from an empty file.
					if (file == null || !file.exists())
					{
						if (permissionInfo == null)
							file.createNewFile();
					}
					else
					{
						if (permissionInfo == null)
						{
							if (file != null)
							{
								file.delete();
								file.createNewFile();
							}	
						}
						else
						{
				        	
							if (!QCL_SAFFunc.deleteExternalStorageDocumentFile(mContext, permissionInfo, tmpPath, "fileSizeOverLimitation"))
							{
								if (file != null)
									file.delete();
							}
						}
					}
					
					if (permissionInfo == null)
						mTempDestFileOutputStream = new FileOutputStream(file, false);
					else
						mTempDestFileOutputStream = QCL_SAFFunc.openExternalStorageDocumentFile(mContext, permissionInfo, fileSizeOverlimitationPath, false);

					// A new Java array is zero-filled, so every chunk writes zeros.
					byte[] buffer = new byte[256 * 1024];
					buffer[0] = 0;
					if(mTempDestFileOutputStream != null){
						long bufferBlockSize = 256 * 1024;
						// Chunk count: 614,400 bytes with 262,144-byte chunks gives quotient 3 and
						// remainder 90,112, so two full chunks and a final 90,112-byte write; an
						// exact multiple such as 524,288 ends with a 0-byte write, and any size up
						// to one chunk is written in one go.
						long quotient = fileSize / (bufferBlockSize) + 1;
						long remainder = fileSize % (bufferBlockSize);	
						
						if(bufferBlockSize >= fileSize){
							quotient = 1;
							remainder = fileSize;
						}	

						int count =  (int)bufferBlockSize; 		
						DebugLog.log("isFileSizeOverLimitation fileSize:" + fileSize);
						DebugLog.log("isFileSizeOverLimitation bufferBlockSize:" + bufferBlockSize);
						DebugLog.log("isFileSizeOverLimitation quotient:" + quotient);
						DebugLog.log("isFileSizeOverLimitation remainder:" + remainder);
						
						for (int i = 0; i < quotient; i++) {
							// Checked before each chunk, so a cancel stops the probe within one
							// 256 KiB write.
							if(mCancelCheck){
								rtnVal = CHECK_OVER_LIMITATION_CANCEL;
								break;
							}
							if(i == quotient - 1){
								count = (int)remainder;
							}else{
								count = (int)bufferBlockSize;
							}
							if (mTempDestFileOutputStream != null)
								mTempDestFileOutputStream.write(buffer, 0, count);
							count = (int)bufferBlockSize;
						}
						
						mCancelCheck = false;
						
						if (mTempDestFileOutputStream != null)
							mTempDestFileOutputStream.close();
						mTempDestFileOutputStream = null;	
					}
					// Reaching here without an exception means every write succeeded, so the size
					// is accepted unless the loop was cancelled.
					if (rtnVal != CHECK_OVER_LIMITATION_CANCEL)
						rtnVal = NO_OVER_LIMITATION;
				}
				catch (FileNotFoundException ex) {
					ex.printStackTrace();
				}catch(IllegalArgumentException e){
					e.printStackTrace();
				}catch(IOException e){
					e.printStackTrace();
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					IOUtils.closeQuietly(mTempDestFileOutputStream);
					mTempDestFileOutputStream = null;
					if (permissionInfo == null)
					{
						if (file != null)
							file.delete();
						if(fileSizeOverlimitation_downLoadFile != null){
							fileSizeOverlimitation_downLoadFile.delete();
						}
					}
					else
					{	
						if (!QCL_SAFFunc.deleteExternalStorageDocumentFile(mContext, permissionInfo, tmpPath, "fileSizeOverLimitation"))
						{
							if (file != null)
								file.delete();
						}				
						
						QCL_ExternalStoragePermissionInfo permissionInfo2 = null;
						
						if (list != null && list.size() > 0)
						{
							for (QCL_ExternalStoragePermissionInfo info : list)
							{
								if (QCL_StorageHelper.isHasSubPath(mFileItem.getDownloadDestPath(), info.mAbsolutePath))
								{
									permissionInfo2 = info;
									break;
								}
							}
						}
						
						if (permissionInfo2 == null)
							permissionInfo2 = permissionInfo;
									
						if (!QCL_SAFFunc.deleteExternalStorageDocumentFile(mContext, permissionInfo2, mFileItem.getDownloadDestPath(), mFileItem.getName() + ".download"))
						{
							if(fileSizeOverlimitation_downLoadFile != null){
								fileSizeOverlimitation_downLoadFile.delete();
							}	
						}
					}
				}			
				DebugLog.log(" >>>>>>>>>>>>>>>> rtnVal>" + rtnVal);
				return rtnVal;
		}


	
	/**
	 * Returns true when the file's remaining bytes fit. The free space on the download folder's
	 * volume is capped by the user's folder-size limit (0 means none), and the length of any
	 * existing temp file is subtracted from the size needed. Any exception, or a missing download
	 * folder, returns false.
	 */
	private boolean checkLocalSpace()
	{
		File destPath = null;
		long limitSize = 0;
		try
		{
			File destFile = new File(SystemConfig.getDownloadPath(mContext)+ mServer.getName() + "/" + mFileItem.getName());
			destPath = new File(SystemConfig.getDownloadPath(mContext));
						
			SharedPreferences settings = mContext.getSharedPreferences("fujitsunasexplorer_preferences", 0);
			
			// The preference stores an index into the limit_value string array, whose entries are
			// parsed as byte counts.
			int folderSizeIndex = settings.getInt("folder_size", CommonResource.getDownloadFolderSizeDefaultValue());
			String[] valueTexts = mContext.getResources().getStringArray(com.zendavel.qfile.R.array.limit_value);										
			limitSize = Long.parseLong(valueTexts[folderSizeIndex]);
		}
		catch(Exception e)
		{
			DebugLog.log(e);
			return false;
		}
							
		if(destPath != null && destPath.exists())
		{			
			DebugLog.log("path.getPath(): " + destPath.getPath());
			StatFs fsHis = new StatFs(destPath.getPath());
			long localFolderBlockSize = fsHis.getBlockSize();

			DebugLog.log("blockSize: " + localFolderBlockSize);
			
			long localFolderAvailable = fsHis.getAvailableBlocks();
			DebugLog.log("availableBlocks: " + localFolderAvailable);
			
			long localFolderLeaveSpaace = localFolderAvailable * localFolderBlockSize;
			DebugLog.log("localFolderAvailable: " + localFolderLeaveSpaace);
			
			// With limit 1,000 and 5,000 bytes free, the usable space becomes 1,000; this choice
			// decides which of the three checks below applies.
			if(limitSize != 0 && limitSize < localFolderLeaveSpaace)
			{
				localFolderLeaveSpaace = limitSize;
			}
			
			DebugLog.log("available: " + localFolderLeaveSpaace);
			
			DebugLog.log("mFileItem.getSize(): " + mFileItem.getSize());
												
			try
			{
				File file = null;
								
				file = destPath;					
				// The total size of the download folder's contents counts against the limit.
				long localFolderSize = QCL_FileSizeConvert.getFileListSize(file);
				long fileSize = Long.parseLong(mFileItem.getSize());
				DebugLog.log("pathSize: " + localFolderSize);
									
				
				long tempFileSize = 0;
				File tempDestFile = new File(mFileItem.getDownloadDestPath() + mFileItem.getName() + ".download");	
				
				if(tempDestFile != null && tempDestFile.exists() == true)
				{
					DebugLog.log("tempDestFile.exists() is true, tempDestFile.length(): " + tempDestFile.length());
					tempFileSize = tempDestFile.length();
				}
				else
				{
					DebugLog.log("tempDestFile.exists() is false");
					tempFileSize = 0;
				}					
												
				// A resumed download only needs what is still missing: a 10,000-byte file with
				// 4,000 bytes already in its temp file needs 6,000.
				fileSize = fileSize - tempFileSize;
				
				// Without a limit, only the free space has to hold the remaining bytes.
				if(limitSize == 0)
				{
					//Unlimited checking with only the size of the downloaded file
					if(fileSize < localFolderLeaveSpaace)
					{
						return true;
					}
					else
					{
						return false;
					}
				}
				else if(limitSize <= localFolderLeaveSpaace)
				{
					//Limit within the free space: check against the limit only
					if(fileSize + localFolderSize < limitSize)
					{
						return true;
					}
					else
					{
						return false;
					}	
				}
				else
				{
					//Limit beyond the free space: check against the limit and the free space
					if(fileSize + localFolderSize < limitSize && fileSize < localFolderLeaveSpaace)
					{
						return true;
					}
					else
					{
						return false;
					}
				}										
			}
			catch(Exception e)
			{
				DebugLog.log(e);
			}			
		}
		
		return false;
	}
		
	/**
	 * Copies until end of stream in 1 KiB chunks; neither stream is closed here.
	 */
	private void copyFile(InputStream src, OutputStream dest) throws IOException {
	    byte[] buff = new byte[1024];
	    int len;
	    
	     while ((len = src.read(buff)) != -1) 
	    {
	        dest.write(buff, 0, len);	        
	    }
	}

}
