package com.zendavel.qfilehd.common;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;
import com.zendavel.TransferHttpServer.Service.TransferHttpServer;
import com.zendavel.qfile.R;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.videoplaybackprocess.VideoInfo;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_PhotoThumbnailUtil;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.util.HttpRequestSSLUtil;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

/**
 * Process-wide holder for search criteria, path mappings and the transfer server. All of its state
 * is static and unsynchronized, and it lasts as long as the process.
 */
public class CommonResource {
	private static ArrayList<FileItem> advancedSearchPathList = new ArrayList<FileItem>();
	private static String advanced_search_keyword = "";
	private static String advanced_search_location = "";
	private static String advanced_search_display_location = "";
	private static String advanced_search_fileType = "";
	private static String advanced_search_fileTypeInput = "";
	private static String advanced_search_fileSizeType = "";
	private static String advanced_search_fileSize = "";
	private static String advanced_search_fileSizeUnit = "";
	private static String advanced_search_modifydatetype = "";
	private static String advanced_search_modifydate1 = "";
	private static String advanced_search_modifydate2 = "";
	private static String advanced_search_ownerType = "";
	private static String advanced_search_owner = "";
	private static boolean advanced_search_qsirch = false;
	private static boolean isInAdvancedSearchMode = false;
	private static boolean isChromecastConnect = false;
	private static TransferHttpServer mTransferHttpServer = null;

	private static ArrayList<FileItem> remoteFolderList = new ArrayList<FileItem>();
	private static String currentRealLocalPath = "";
	private static boolean canShowMultizone = true;

	/**
	 * The checks run in priority order. Qboat, MPT/ODD folders and servers without Qgenie
	 * thumbnails force original display even inside a CacheMount folder. CacheMount returns false
	 * before the remote-folder scan can return true. Any exception gives false.
	 */
	public static boolean isOnlySupportOriginalDisplay(QCL_Session session, FileItem fileItem) {

		// A search result's own path takes over from the current folder, so search hits are judged
		// by where they actually live.
		String folderPath = getCurrentFolderPath();
		if (!TextUtils.isEmpty(fileItem.getSearchPath())) {
			folderPath = fileItem.getSearchPath();
		}
		ArrayList<FileItem> mRemoteFolderList = getRemoteFolderList();
		try {

			if (QCL_QNAPCommonResource.isQboat(session.getServer().getModelName())) {
				return true;
			}

			// MPT and ODD folder do not support thumbnail
			if (isInMPTorODDFolder(folderPath)) {
				return true;
			}

			// Server without Qgenie thumbnail support
			if (isSupportQgenieThumbnail(session) == false) {
				return true;
			}

			// CacheMount folder can display thumbnail
			if (isInCacheMountFolder(folderPath)) {
				return false;
			}

			if (mRemoteFolderList != null) {
				for (int i = 0; i < mRemoteFolderList.size(); i++) {
					String originalPath = mRemoteFolderList.get(i).getOriginalPath();
					// This is a prefix match, so every subfolder of a non-CIFS remote folder is
					// also limited to original display.
					if (folderPath.startsWith(originalPath) && isRemoteCifsType(mRemoteFolderList.get(i).getRemoteProtocol()) == false) {
						return true;
					}
				}
			}

		} catch (Exception e) {
			DebugLog.log(e);
		}
		return false;
	}

	/**
	 * A null session, a missing server or an exception all leave Chromecast enabled. Only a
	 * confirmed Qboat model disables it.
	 */
	public static boolean canEnableChromecastFunction(QCL_Session session) {
		if (session == null) {
			return true;
		}
		try {
			if (session.getServer() != null) {
				// Qboat does not support chromecast
				if (QCL_QNAPCommonResource.isQboat(session.getServer().getModelName())) {
					return false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	public static boolean isCanShowMultizone() {
		return canShowMultizone;
	}

	public static void setCanShowMultizone(boolean canShowMultizone) {
		CommonResource.canShowMultizone = canShowMultizone;
	}

	public static boolean isChromecastConnect() {
		return isChromecastConnect;
	}

	public static void setChromecastConnect(boolean isChromecastConnect) {
		CommonResource.isChromecastConnect = isChromecastConnect;
	}

	public static void checkChromecastVideoFormat(final Activity activity, final QCL_Session session, final FileItem fileItem, final VideoInfo videoInfo) {
		// The dialog is posted to the UI thread so callers may invoke this from a worker thread.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(com.zendavel.media.R.string.check_chromecast_format_waring);
				// The dialog is not cancelable, so the user must pick a button. Continue passes
				// false to playwithVLC and the stream option passes true.
				builder.setMessage(com.zendavel.media.R.string.check_chromecast_format_message).setCancelable(false).setPositiveButton(com.zendavel.media.R.string.check_chromecast_continue_play, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						playwithVLC(activity, session, fileItem, videoInfo, false);
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setNeutralButton(com.zendavel.media.R.string.check_chromecast_switch_to_stream, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						playwithVLC(activity, session, fileItem, videoInfo, true);
					}
				});
				builder.show();
			}
		});
	}

	public static String getCurrentRealLoaclPath() {
		if (currentRealLocalPath == null) {
			return "";
		}
		return currentRealLocalPath;
	}

	public static void resetCurrentRealLoaclPath() {
		currentRealLocalPath = "";
	}

	/**
	 * The Qsync local path is stored as given. Any other path is mapped through the search list
	 * from original path to real path. With no match the previous value stays. A null argument
	 * throws.
	 */
	public static void setCurrentRealLoaclPath(String currentRealLocalPath) {
		if (advancedSearchPathList == null) {
			return;
		}
		if (currentRealLocalPath.equals(QCL_BoxServerUtil.getQsyncLocalPath())) {
			CommonResource.currentRealLocalPath = currentRealLocalPath;
			return;
		}
		for (int i = 0; i < advancedSearchPathList.size(); i++) {
			if (currentRealLocalPath.equals(advancedSearchPathList.get(i).getOriginalPath())) {
				CommonResource.currentRealLocalPath = advancedSearchPathList.get(i).getRealPath();
				break;
			}
		}
	}

	/**
	 * A null or empty list leaves the previous list in place. Items are stored as copies.
	 */
	public static void setSearchPathList(ArrayList<FileItem> mSearchPathList) {
		if (mSearchPathList == null || mSearchPathList.size() == 0) {
			return;
		}
		advancedSearchPathList.clear();
		for (int i = 0; i < mSearchPathList.size(); i++) {
			FileItem displayFileItem = new FileItem(mSearchPathList.get(i));
			advancedSearchPathList.add(displayFileItem);
			// Only the first item can set the TAS pre-local path. That prefix runs up to the first
			// '/' found at index 7 or later.
			if ((i == 0) && (displayFileItem.getRealPath() != null) && (!displayFileItem.getRealPath().isEmpty()) && (displayFileItem.getRealPath().startsWith(QCL_BoxServerUtil.TAS_SHARE_PATH))) {
				int index = displayFileItem.getRealPath().indexOf("/", 7);
				if (index > 0 && index <= displayFileItem.getRealPath().length()) {
					QCL_BoxServerUtil.setTASpreLocalPath(displayFileItem.getRealPath().substring(0, index));
				}
			}
		}
	}

	public static ArrayList<FileItem> getAdvancedSearchPathList() {
		return advancedSearchPathList;
	}

	public static String getAdvancedSearchKeyword() {
		return advanced_search_keyword;
	}

	public static void setAdvancedSearchKeyword(String keyword) {
		advanced_search_keyword = keyword;
	}

	public static String getAdvancedSearchLocation() {
		return advanced_search_location;
	}

	public static void setAdvancedSearchLocation(String location) {
		// Copies the argument; a null location throws here.
		advanced_search_location = new String(location);
	}

	public static String getAdvancedSearchDisplayLocation() {
		return advanced_search_display_location;
	}

	public static void setAdvancedSearchDisplayLocation(String display_location) {
		advanced_search_display_location = new String(display_location);
	}

	public static String getAdvancedSearchFileType() {
		return advanced_search_fileType;
	}

	public static void setAdvancedSearchFileType(String fileType) {
		advanced_search_fileType = fileType;
	}

	public static String getAdvancedSearchFileTypeInput() {
		return advanced_search_fileTypeInput;
	}

	public static void setAdvancedSearchFileTypeInput(String fileTypeInput) {
		advanced_search_fileTypeInput = fileTypeInput;
	}

	public static String getAdvancedSearchFileSizeType() {
		return advanced_search_fileSizeType;
	}

	public static void setAdvancedSearchFileSizeType(String fileSizeType) {
		advanced_search_fileSizeType = fileSizeType;
	}

	public static String getAdvancedSearchFileSize() {
		return advanced_search_fileSize;
	}

	public static void setAdvancedSearchFileSize(String fileSize) {
		advanced_search_fileSize = fileSize;
	}

	public static String getAdvancedSearchFileSizeUnit() {
		return advanced_search_fileSizeUnit;
	}

	public static void setAdvancedSearchFileSizeUnit(String fileSizeUnit) {
		advanced_search_fileSizeUnit = fileSizeUnit;
	}

	public static String getAdvancedSearchModifydatetype() {
		return advanced_search_modifydatetype;
	}

	public static void setAdvancedSearchModifydatetype(String modifydatetype) {
		advanced_search_modifydatetype = modifydatetype;
	}

	public static String getAdvancedSearchModifydate1() {
		return advanced_search_modifydate1;
	}

	public static void setAdvancedSearchModifydate1(String modifydate1) {
		advanced_search_modifydate1 = modifydate1;
	}

	public static String getAdvancedSearchModifydate2() {
		return advanced_search_modifydate2;
	}

	public static void setAdvancedSearchModifydate2(String modifydate2) {
		advanced_search_modifydate2 = modifydate2;
	}

	public static String getAdvancedSearchQwnerType() {
		return advanced_search_ownerType;
	}

	public static void setAdvancedSearchQwnerType(String qwnerType) {
		advanced_search_ownerType = qwnerType;
	}

	public static String getAdvancedSearchOwner() {
		return advanced_search_owner;
	}

	public static void setAdvancedSearchOwner(String owner) {
		advanced_search_owner = owner;
	}

	/**
	 * The size resets to "0" rather than the initial "". The display location, path list and
	 * search-mode flag are left untouched.
	 */
	public static void cleanAdvancedSearchInfo() {
		setQsirchAdvancedSearch(false);
		advanced_search_keyword = "";
		advanced_search_location = "";
		advanced_search_fileType = "";
		advanced_search_fileTypeInput = "";
		advanced_search_fileSizeType = "";
		advanced_search_fileSize = "0";
		advanced_search_fileSizeUnit = "";
		advanced_search_modifydatetype = "";
		advanced_search_modifydate1 = "";
		advanced_search_modifydate2 = "";
		advanced_search_ownerType = "";
		advanced_search_owner = "";
	}

	public static void setConnectionInfo(HttpsURLConnection urlConnection, String url, boolean isExternal, Context context) {
		HttpRequestSSLUtil tmpHttpsRequestUtil;
		try {
			tmpHttpsRequestUtil = new HttpRequestSSLUtil(context, url, isExternal);
			tmpHttpsRequestUtil.setConnectionInfo(urlConnection);
		} catch (Exception e) {
			DebugLog.log(e);
		}
	}

	public static void setConnectionPass(HttpsURLConnection urlConnection, Context context) {
		HttpRequestSSLUtil tmpHttpsRequestUtil;
		try {
			tmpHttpsRequestUtil = new HttpRequestSSLUtil(context, "", true);
			tmpHttpsRequestUtil.setVerifierState(0);
			tmpHttpsRequestUtil.setConnectionInfo(urlConnection);
		} catch (Exception e) {
			DebugLog.log(e);
		}
	}

	public static String getFolderPath(String pathString) {
		return getFolderPath(pathString, true);
	}

	/**
	 * A slash only at index 0 does not count, so "/a" comes back whole. For "/a/b.txt" this
	 * returns "/a/", or "/a" when showLastChar is false.
	 */
	public static String getFolderPath(String pathString, boolean showLastChar) {
		if (pathString == null || pathString.isEmpty()) {
			return "";
		}
		int index = pathString.lastIndexOf("/");
		if (index > 0) {
			String name = pathString.substring(0, showLastChar ? index + 1 : index);
			return name;
		}
		return pathString;
	}

	public static String getFilePath(String pathString) {
		if (pathString == null || pathString.isEmpty()) {
			return "";
		}
		int index = pathString.lastIndexOf("/");
		if (index > 0) {
			String name = pathString.substring(0, index + 1);
			return name;
		}
		return pathString;
	}

	public static String getFolderPathByFileStting(String pathString) {
		if (pathString == null || pathString.isEmpty()) {
			return "";
		}
		int index = pathString.lastIndexOf("/");
		if (index > 0) {
			String name = pathString.substring(0, index + 1);
			if (name.contains("file:/")) {
				name = name.replace("file://", "");
			}
			return name;
		}
		return pathString;
	}

	public static String getNASPath(String pathString) {
		if (pathString == null || pathString.isEmpty()) {
			return "";
		}

		String subPath = pathString;
		int index = pathString.indexOf("/", 1);
		if (index > 0) {
			subPath = pathString.substring(index + 1, pathString.length());
		}
		// Without a second separator the original path is kept
		String name = pathString;
		index = subPath.indexOf("/", 1);
		if (index > 0) {
			name = subPath.substring(index + 1, subPath.length());
		}
		if (name.startsWith(".team_folder/")) {
			name = name.replace(".team_folder/", "qtf://");
		}
		return name;
	}

	/**
	 * "/a/b.txt" gives "b.txt". A trailing slash gives "", and "/b.txt" comes back unchanged
	 * because a slash at index 0 is ignored.
	 */
	public static String getFileName(String pathString) {
		if (pathString == null || pathString.isEmpty()) {
			return "";
		}
		int index = pathString.lastIndexOf("/");
		if (index > 0) {
			String name = pathString.substring(index + 1, pathString.length());
			return name;
		}
		return pathString;
	}

	/**
	 * "a.tar.gz" gives "gz". A name with no dot, or only a leading dot, is returned whole rather
	 * than as "". A null name throws.
	 */
	public static String getExtention(String fileName) {
		int index = fileName.lastIndexOf(".");
		if (index > 0) {
			String name = fileName.substring(index + 1, fileName.length());
			return name;
		}
		return fileName;
	}

	/**
	 * "a.tar.gz" gives "a.tar". A leading-dot name such as ".rc" is kept whole.
	 */
	public static String getNoExtentionName(String fileName) {
		if (fileName == null) {
			return "";
		}
		int index = fileName.lastIndexOf(".");
		if (index > 0) {
			String name = fileName.substring(0, index);
			return name;
		}
		return fileName;
	}

	public static boolean isTransferHttpServerStarted() {
		return mTransferHttpServer != null && mTransferHttpServer.isHttpServerListening();
	}

	/**
	 * An existing instance is reused. If start fails, the instance is dropped so the next call
	 * builds a fresh one. Stopping always returns true.
	 */
	public static boolean startTransferHttpServer(Context context, boolean start_server, String credential) {
		if (start_server) {
			if (mTransferHttpServer == null) {
				mTransferHttpServer = new TransferHttpServer(context);
			}
			if (!mTransferHttpServer.startHttpServer(credential)) {
				mTransferHttpServer = null; // clear old data
				return false;
			}
		} else {
			if (mTransferHttpServer != null) {
				mTransferHttpServer.stopHttpServer();
			}
			mTransferHttpServer = null; // clear old data
		}
		return true;
	}

	/**
	 * Starts the server if needed on every call. On a null argument, a start failure, an exception
	 * or a null result, the input URL is returned.
	 */
	public static String getUrlFromTransferHttpServer(Context context, String input_url, String credential) {
		if (input_url == null) {
			return input_url;
		}

		String url = null;
		try {
			startTransferHttpServer(context, true, credential);
			if (mTransferHttpServer == null) {
				return input_url;
			}
			url = mTransferHttpServer.getTransferUrl(input_url);
		} catch (Exception e) {
			DebugLog.log(e);
		}

		if (url == null) {
			url = input_url;
		}
		return url;
	}

	public static boolean isQsirchAdvancedSearch() {
		return advanced_search_qsirch;
	}

	public static void setQsirchAdvancedSearch(boolean _advanced_search_qsirch) {
		advanced_search_qsirch = _advanced_search_qsirch;
	}

	public static boolean isInAdvancedSearchMode() {
		return isInAdvancedSearchMode;
	}

	public static void setInAdvancedSearchMode(boolean isInAdvancedSearchMode) {
		CommonResource.isInAdvancedSearchMode = isInAdvancedSearchMode;
	}

	/**
	 * Sums the character codes, so "ab" gives 97 + 98 = 195. Paths with the same characters in any
	 * order share an id. A null path throws.
	 */
	public static int generateNotificationID(String filePath) {
		char[] pathStr = filePath.toCharArray();
		int id = 0;
		for (char ch : pathStr) {
			id += ch;
		}
		return id;
	}

	public static int getViewPhotoRuleDefaultValue() {
		if (QCL_BoxServerUtil.isTASDevice()) {
			return 1;
		}
		return 0;
	}

	public static int getDownloadFolderSizeDefaultValue() {
		if (QCL_BoxServerUtil.isTASDevice()) {
			return 4;
		}
		return 0;
	}

	public static int getRememberVideoResolutionDefaultValue() {
		if (QCL_BoxServerUtil.isTASDevice()) {
			return 1;
		}
		return 0;
	}

	public static int getVideoResolutionDefaultValue() {
		QCL_BoxServerUtil.isTASDevice();
		return 0;
	}

	/**
	 * Matching ignores case. Any unlisted name gives 0.
	 */
	public static int getMultizoneOutputMode(String OutputDeviceName) {
		int outputMode = 0;
		if (OutputDeviceName.equalsIgnoreCase("Nas dlna device")) {
			outputMode = 2;
		} else if (OutputDeviceName.equalsIgnoreCase("Nas Airplay device")) {
			outputMode = 3;
		} else if (OutputDeviceName.equalsIgnoreCase("Nas chromecast device")) {
			outputMode = 6;
		} else if (OutputDeviceName.equalsIgnoreCase("Nas alsa device")) {
			outputMode = 7;
		} else if (OutputDeviceName.equalsIgnoreCase("Nas alsa hdmi device")) {
			outputMode = 8;
		} else if (OutputDeviceName.equalsIgnoreCase("Nas alsa usb device")) {
			outputMode = 9;
		} else if (OutputDeviceName.equalsIgnoreCase("Nas alsa analog device")) {
			outputMode = 10;
		} else if (OutputDeviceName.equalsIgnoreCase("Nas hdplayer device")) {
			outputMode = 11;
		}
		return outputMode;
	}

	public static boolean isMultizonePhotoType(String mediaType) {
		if (mediaType != null && !mediaType.isEmpty()) {
			if (mediaType.equals("photo") || mediaType.equals("image")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The setting is stored as an int, and only 1 counts as enabled.
	 */
	public static boolean isEnableThumbnailUpload(Context context) {
		if (context == null)
			return false;
		SharedPreferences pref = context.getSharedPreferences("fujitsunasexplorer_preferences", Activity.MODE_PRIVATE);
		if (pref != null) {
			return pref.getInt("thumbnail_upload", 0) == 1 ? true : false;
		}
		return false;
	}

	/**
	 * These prefixes match the names built in addThumbnailUploadTask. Any other name gives -1.
	 */
	public static int getTargetFileSize(String fileName) {
		if (fileName.startsWith("s100")) {
			return 100;
		} else if (fileName.startsWith("default")) {
			return 400;
		} else if (fileName.startsWith("s800")) {
			return 800;
		}
		return -1;
	}

	/**
	 * Queues three thumbnail uploads for one file, with the s100, default and s800 prefixes. All
	 * three go into the .@__thumb folders under the given local and remote paths.
	 */
	public static void addThumbnailUploadTask(Context context, QCL_Server server, FileItem file, String local_path, String remote_path) {
		boolean isEnable = isEnableThumbnailUpload(context);

		if (isEnable && file != null && file.getName() != null && !file.getName().isEmpty()) {
			// The file's own path is used only for the canThumbnail check and its modified time.
			String localPath = file.getPath();

			if (!QCL_PhotoThumbnailUtil.canThumbnail(localPath))
				return;

			FileItem mediaFileItem = null;
			String name = "s100" + file.getName();
			File localMediaFile = new File(localPath);
			mediaFileItem = new FileItem(file);
			mediaFileItem.setIsThumbnail(true);
			if (localMediaFile.exists())
				mediaFileItem.setModifiedTime(String.valueOf(localMediaFile.lastModified()));
			localPath = local_path + File.separator + ".@__thumb";
			remote_path = remote_path + File.separator + ".@__thumb";
			mediaFileItem.setName(name);
			getUploadService().addUploadItem(server, mediaFileItem, localPath, remote_path, true);

			// Each variant is copied from the previous one, so the thumbnail flag and modified
			// time carry over and only the name changes.
			mediaFileItem = new FileItem(mediaFileItem);
			mediaFileItem.setName("default" + file.getName());
			getUploadService().addUploadItem(server, mediaFileItem, localPath, remote_path, true);

			mediaFileItem = new FileItem(mediaFileItem);
			mediaFileItem.setName("s800" + file.getName());
			getUploadService().addUploadItem(server, mediaFileItem, localPath, remote_path, true);

		}
	}

	public static void makeFolderCanRead(String path) {
		if (path == null || path.isEmpty()) {
			return;
		}
		// Path passed as a single argument so spaces do not split it
		String[] cmd = new String[] { "chmod", "-R", "777", path };
		try {
			// exec returns once the process starts, so the permission change may not have finished
			// when this method returns.
			Runtime.getRuntime().exec(cmd);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Runs once per install on TAS devices. The flag is committed before the value, so a later
	 * call never rewrites folder_size.
	 */
	public static void resetTASDownloadFolderSize(Activity mActivity) {
		if (!QCL_BoxServerUtil.isTASDevice()) {
			return;
		}
		SharedPreferences pref = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		int isReset = pref.getInt("reset_tas_folder_size", 0);
		if (isReset == 0) {
			editor.putInt("reset_tas_folder_size", 1).commit();
			editor.putInt("folder_size", CommonResource.getDownloadFolderSizeDefaultValue()).commit();
		}
	}

	/**
	 * Same one-time pattern as the folder-size reset, keyed on its own flag.
	 */
	public static void resetTASViewPhotoRule(Activity mActivity) {
		if (!QCL_BoxServerUtil.isTASDevice()) {
			return;
		}
		SharedPreferences pref = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		int isReset = pref.getInt("reset_tas_view_photo_rule", 0);
		if (isReset == 0) {
			editor.putInt("reset_tas_view_photo_rule", 1).commit();
			editor.putInt("view_photo_rule", CommonResource.getViewPhotoRuleDefaultValue()).commit();
		}
	}

	/**
	 * One-time reset that turns off both Wi-Fi-only settings together.
	 */
	public static void resetTASWifiOnlySetting(Activity mActivity) {
		if (!QCL_BoxServerUtil.isTASDevice()) {
			return;
		}
		SharedPreferences pref = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		int isReset = pref.getInt("reset_tas_wifi_only", 0);
		if (isReset == 0) {
			editor.putInt("reset_tas_wifi_only", 1).commit();
			editor.putInt("wifi_only", 0).commit();
			editor.putInt("wifi_only_atuo_upload", 0).commit();
		}
	}

	/**
	 * One-time reset that turns off auto login on TAS devices.
	 */
	public static void resetTASAutoLoginSetting(Activity mActivity) {
		if (!QCL_BoxServerUtil.isTASDevice()) {
			return;
		}
		SharedPreferences pref = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		int isReset = pref.getInt("reset_tas_auto_login", 0);
		if (isReset == 0) {
			editor.putInt("reset_tas_auto_login", 1).commit();
			editor.putInt("auto_login", 0).commit();
		}
	}
}
