package com.zendavel.qfilehd.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import com.zendavel.TransferHttpServer.Service.TransferHttpServer;
import com.zendavel.chromecast.ChromeCastManager;
import com.zendavel.qfilehd.activity.transferstatus.DownloadCenter;
import com.zendavel.qfilehd.common.component.CloudDriveItem;
import com.zendavel.qfilehd.common.component.DiskInfo;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.component.GetFileListInfo;
import com.zendavel.qfilehd.common.videoplaybackprocess.VideoPlaybackProcess;
import com.zendavel.qfilehd.multizone.MultiZoneManager;
import com.zendavel.qfilehd.multizone.OutputDeviceInfo;
import com.zendavel.qfilehd.qsync.OnAutoPhotoUploadListener;
import com.zendavel.qfilehd.qsync.OnAutoPhotoUploadTransferListener;
import com.zendavel.qfilehd.service.DownloadService;
import com.zendavel.qfilehd.service.OnDownloadListener;
import com.zendavel.qfilehd.service.OnUploadListener;
import com.zendavel.qfilehd.service.UploadService;
import com.lanmetro.common.library.database.data.QCL_DeviceAlbumItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Nested service connection helpers, shared constants, and static state used
 * across the application.
 */
public class CommonResource {
	/**
	 * These type names are public and not final. They are therefore not compile-time constants,
	 * and any reassignment is seen by every reader.
	 */
	public static String PHOTO_TYPE = "image";
	public static String VIDEO_TYPE = "video";
	public static String MUSIC_TYPE = "music";
	public static String AUDIO_TYPE = "audio";
	public static String SUBTITLE_TYPE = "text";
	public static String ARCHIVE_TYPE = "archive";
	public static String DOCUMENT_TYPE = "document";
	public static String ICON_TYPE_FOLDER = "folder";
	public static String ICON_TYPE_EXTERNAL = "external";
	public static String ICON_TYPE_EXTERNAL_USB = "external_usb";
	public static String ICON_TYPE_MTP = "mtp";
	public static String ICON_TYPE_CACHEMOUNT_CLOUD = "cachemount_cloud";
	public static String ICON_TYPE_REMOTE_CLOUD = "remote_cloud";
	public static String ICON_TYPE_ODD = "odd";
	public static String ICON_TYPE_ISO = "iso";
	public static String ICON_TYPE_MY_FAVORITE = "myFavorite";
	public static String FOLDER_TYPE = "Folder";
	public static String TEAM_FOLDER_TYPE = "TeamFolder";
	public static String QSYNC_FOLDER_TYPE = "QSyncFolder";
	public static String REMOTE_FOLDER_TYPE = "RemoteFolder";
	public static String REMOTE_FOLDER_START_PATH = "remote:";
	/**
	 * Must stay equal to "/" followed by REMOTE_FOLDER_START_PATH, so change both together.
	 */
	public static String REMOTE_FOLDER_START_FULLPATH = "/remote:";
	public static String CACHEMOUNT_FOLDER_TYPE = "CacheMountFolder";
	public static String MY_FAVORITE_FOLDER_TYPE = "myFavoriteFolder";
	public static String TEAM_ROOT_FOLDER_TYPE = "TeamRootFolder";
	
	
    public static final String NOTIFICATION_BACKGROUNDTASK_CHANNEL_ID = "NASFileExplorer_Channel_ID";
    public static final String NOTIFICATION_MUSICPLAYER_ID = "NASFileExplorer_MusicPlayer_ID";
    /**
     * Android identifies a posted notification by its id, so these four ids must stay distinct or
     * one notification silently replaces another.
     */
    public static final int NOTIFICATION_DOWNLOAD_SERVICE_ID = 222222;
    public static final int NOTIFICATION_UPLOAD_SERVICE_ID = 333333;
    public static final int NOTIFICATION_QSYNC_SERVICE_ID = 444444;
	public static final int	NOTIFICATION_TRANSFER_SUMMARY_ID = 555555;
    
    public static final String ACTION_LOGOUT = "logout";
    public static final String ACTION_TRY_TUTK = "connecttutk";
    public static final String ACTION_LOGIN_WITH_SELECTSERVER = "login_with_selectserver";
    public static final String RENAME_FROM_UPLOAD_LIST = "Rename";
    public static final String DELETE_FROM_UPLOAD_LIST = "Remove From Upload List";
    public static final String FAVORITE_WAITING_FOR_DOWNLOAD = "Waiting for Downloading...";
    public static final String FAVORITE_DOWNLOADING = "Downloading...";
    public static final String FAVORITE_STOP_DOWNLOADING = "Stop Downloading";
    public static final String FAVORITE_DELETE_FROM_LIST = "Delete from List";
    
    /**
     * These four results are distinct ints from 0 to 3 and are compared as plain numbers, so any
     * new result needs an unused value.
     */
    public static final int CONFIG_SIZE_LESS_THAN_DOWNLOAD_FOLDER_USED_SIZE = 1;
    public static final int CONFIG_SIZE_GREATER_THAN_DOWNLOAD_FOLDER_USED_SIZE = 0;
    public static final int STORAGE_SIZE_LESS_THAN_CONFIG_SIZE = 2;
    public static final int NO_SPACE_LEFT_ON_DEVICE = 3;
    
    public static final int SINGLE_AUDIO_MODE = 0;
    public static final int LIST_AUDIO_MODE = 1;
   
    public static final String THUMBNAIL_FOLDER = ".@__thumb";
    public static final String THUMBNAIL_400 = "default";
    public static final String THUMBNAIL_800 = "s800";
    public static final String THUMBNAIL_100 = "s100";
    public static final int THUMBNAIL_SIZE_SMALL = 80;
    public static final int THUMBNAIL_SIZE_MEDIUM = 640;
    /**
     * Filled with String.format taking a string, a string, an integer and a string, in that order.
     * Passing a non-integer for size=%d throws IllegalFormatConversionException. Example:
     * arguments "srv", "a.jpg", 3, "t" give "&server=srv&filename=a.jpg&size=3&mt=t".
     */
    public static final String IMAGELOADER_CACHE_NAME = "&server=%s&filename=%s&size=%d&mt=%s";
    
    public static final int IMAGELOADER_CACHE_ORIGINAL = 0;
    public static final int IMAGELOADER_CACHE_SIZE800 = 1;
    public static final int IMAGELOADER_CACHE_SIZE400 = 2;
    public static final int IMAGELOADER_CACHE_SIZE100 = 3;
    public static final int IMAGELOADER_CACHE_SIZE640 = 4;
    public static final int IMAGELOADER_CACHE_SIZE80 = 5;
    /**
     * 20 * 1024 * 1024 = 20,971,520 bytes, which still fits easily in an int.
     */
    public static final int SHARE_WITH_OTHER_LIMIT = 20 * 1024 * 1024; 
    
    public static final int THREAD_AUDIO_PLAY_PRIORITY = 8;
    public static final int THREAD_DOWNLOAD_FAVORITE_PRIORITY = 2;
    
    public static final float updateBackgroundInterval = 250.0f;
    
    public static final int GOTO_QFILE_LOGIN = 1;
    public static final int GOTO_CHOOSE_AUTO_UPLOAD_NAS = 2;
    
    public static final String QFILE_AGENT_NAME = "Generic NAS File Explorer for Android";
    public static final String GENERIC_FOLDER_NAME = "NASFileExplorer";
    
    public static final int CLOUDICON_16 = 16;
    public static final int CLOUDICON_50 = 50;
    public static final int WINDOW_DEFAULT_WIDTH = 480;
    public static final int WINDOW_DEFAULT_HEIGHT = 800;
    
    public static String  QSYNC_FOLDERNAME = "Qsync";
    
    private static String currentRealLocalPath = "";
    public static final int INTIAL_KB_BUFFER = 120;
    
    public static final String QGENIE_THUMBNAIL_SUPPORT = "3.1.1-A11";
    public static final int FULL_VIEW_MODE = 0;
    public static final int NORMAL_VIEW_MODE = 1;
    
    public static final int FULL_PHOTO_NONE_MODE = 0;
    public static final int FULL_PHOTO_VERTICAL_MODE = 1;
    public static final int FULL_PHOTO_HORIZONTAL_MODE = 2;
    
    public static final String FILELIST_VIDEOINFO_MP4_240 = "mp4_240";
    public static final String FILELIST_VIDEOINFO_MP4_360 = "mp4_360";
    public static final String FILELIST_VIDEOINFO_MP4_480 = "mp4_480";
    public static final String FILELIST_VIDEOINFO_MP4_720 = "mp4_720";
    public static final String FILELIST_VIDEOINFO_MP4_1080 = "mp4_1080";
    public static final String FILELIST_VIDEOINFO_FLV_720 = "flv_720";
    public static final String FILELIST_VIDEOINFO_RTT_SUPPORT = "rtt_support";
    
    public static final int TASK_TIME_TODAY = 1;
    public static final int TASK_TIME_THISWEEK = 2;
    public static final int TASK_TIME_NOT_THISWEEK = 0;

    public static final int REQUEST_CODE_VIDEO_STREAMING = 12345;
    
    private static Context mContext;
    private static UploadService sUploadService = null;
    private static DownloadService sDownloadService = null;
    private static UploadServiceToken mUploadServiceToken;
    private static DownloadServiceToken mDownloadServiceToken;
    /**
     * Keyed by Context so each binding context has its own wrapper. A second put for an equal
     * Context replaces the earlier entry, because HashMap keeps one value per key.
     */
    private static HashMap<Context, CommonResource.UploadServiceBinder> sUploadServiceConnectionMap;
    private static HashMap<Context, CommonResource.DownloadServiceBinder> sDownloadServiceConnectionMap;
    private static Runnable updateTransferStatusRunnable;
    private static List<OnDownloadListener> mOnDownloadListenerList;
    private static List<OnUploadListener> mOnUploadListenerList;
    private static List<OnAutoPhotoUploadListener> mOnAutoPhotoUploadListenerList;
    private static List<OnAutoPhotoUploadTransferListener> mOnAutoPhotoUploadTransferListenerList;
    private static Thread showFocusPhotoThread;
    private static Thread getNextPhotoThread;
    private static Thread getpreviousPhotoThread;
    private static LinkedList<String> currentFolderPath;
    private static LinkedList<String> currentSearchFolderPath;
    private static boolean isRememberVideoSelect;
    private static ArrayList<FileItem> fileList;
    private static ArrayList<FileItem> photoList;
    private static FileItem currentPhotoItem;
    private static FileItem fileItem;
    /**
     * Counts are held as strings that start at "0" rather than null, so they can be shown or
     * parsed before any transfer has reported.
     */
    private static String mUploadTotalCount = "0";
    private static int mUploadDisplayCompleteCount = 0;
    private static String mUploadFailedCount = "0";
    private static String mUploadAllCompletedCount = "0";
    private static String mUploadIncompleteCount = "0";

    private static String mDownloadTotalCount = "0";
    private static int mDownloadDisplayCompleteCount = 0;
    private static String mDownloadFailedCount = "0";
    private static String mDownloadAllCompletedCount = "0";
    private static String mDownloadIncompleteCount = "0";

    private static int mAutoPhotoDisplayCompleteCount = 0;
    private static String mAutoPhotoUploadTotalCount = "0";
    private static String mAutoPhotoUploadIncompleteCount = "0";
    private static String mAutoPhotoUploadAllCompletedCount = "0";
    private static float mAutoPhotoUploadAverageSpeed = 0.0f;

    private static final Object FINAL;
    private static boolean timerWorking = false;
    private static Handler handlerCheckNotification;
    private static int lastDisplaytime = 0;
    /**
     * Public and not final, so other code can change this value at runtime.
     */
    public static int mNotificationTime = 600000;
    private static ChromeCastManager mCastManager;
    private static boolean isChromecastConnect=false;
    private static QCL_Server mActiveServer;
    private static Intent mCurrentUploadServiceIntent;
    private static Intent mCurrentDownloadServiceIntent;
    private static TransferHttpServer mTransferHttpServer;

    private static String mCurrentExtractFolderDisplayPath = "";
    private static String mCurrentExtractFolderPath = "";
    private static Uri shareDataUri;
    private static ArrayList<Uri> shareDataUris;
    
    private static Context notificationContext;
    /**
     * These maps are public, mutable and shared by every caller, so entries added anywhere are
     * visible everywhere.
     */
    public static HashMap<String, String> AUDIO_TYPE_LIST = new HashMap<String, String>();
    public static HashMap<String, String> PHOTO_TYPE_LIST = new HashMap<String, String>();
    public static HashMap<String, String> VIDEO_TYPE_LIST = new HashMap<String, String>();
    public static HashMap<String, String> DOCUMENT_TYPE_LIST = new HashMap<String, String>();
    public static HashMap<String, String> ARCHIVE_TYPE_LIST = new HashMap<String, String>();
    public static HashMap<String, String> SUBTITLE_TYPE_LIST = new HashMap<String, String>();
    public static HashMap<String, String> SYSTEM_PLAYER_SUPPORT_VIDEO_TYPE_LIST = new HashMap<String, String>();
    public static HashMap<String, String> CHROMECAST_SUPPORT_VIDEO_TYPE_LIST = new HashMap<String, String>();
    private static ArrayList<FileItem> videoList;
    private static ArrayList<FileItem> audioList;
    private static int currentAudioIndex;
    private static ArrayList<FileItem> advancedSearchPathList = new ArrayList<FileItem>();
    private static ArrayList<DiskInfo> externalDiskList = new ArrayList<DiskInfo>();
	private static ArrayList<FileItem> remoteFolderList = new ArrayList<FileItem>();
	private static ArrayList<CloudDriveItem> cloudDeviceList = new ArrayList<CloudDriveItem>();
	private static GetFileListInfo getCgiInfo = new GetFileListInfo();
	private static ArrayList<FileItem> teamFolderList = new ArrayList<FileItem>();
	private static ArrayList<FileItem> shareFolderList = new ArrayList<FileItem>();
	private static ArrayList<FileItem> myFavoriteFolderList = new ArrayList<FileItem>();
    private static Dialog loadingProgressDialog;
    protected static Activity mCurrentActivity;
    public static QCL_Session selectedSession;
    private static boolean canShowMultizone=true;
    public static boolean showMultizone=true;
	protected static OutputDeviceInfo mOutputDeviceInfo;
	private static boolean IsChargingForAutoUpload = false;
	private static DownloadCenter downloadCenter;
	private static String intentType = "";
	private static boolean isInAdvancedSearchMode = false;
	private static String advanced_search_keyword = "";
	private static String advanced_search_owner = "";
	private static String advanced_search_ownerType = "";
	private static String advanced_search_location = "";
	private static String advanced_search_modifydatetype = "";
	private static String advanced_search_modifydate1 = "";
	private static String advanced_search_modifydate2 = "";
	private static String advanced_search_fileType = "";
	private static String advanced_search_fileTypeInput = "";
	private static String advanced_search_fileSizeUnit = "";
	private static String advanced_search_fileSizeType = "";
	private static String advanced_search_fileSize = "";
	private static boolean advanced_search_qsirch = false;
	private static String advanced_search_display_location = "";
	private static ArrayList<QCL_DeviceAlbumItem> mSelectUploadAlbumsListTemp = new ArrayList<QCL_DeviceAlbumItem>();
	private static HashMap<Integer, VideoPlaybackProcess> mVideoPlaybackResolutionMap;
	private static int mOutputMode = 0;
	private static int mCalcGridViewColumnWidth = 96;
	/**
	 * Unlike the rest of the state here, this field belongs to an instance, so each CommonResource
	 * object has its own manager.
	 */
	private MultiZoneManager mMultiZoneManager = null;

	
	
	 /**
	  * Wraps a caller's ServiceConnection so the shared upload service reference stays current
	  * whatever the caller does. The callback may be null, in which case only the static field is
	  * kept up to date.
	  */
	 private static class UploadServiceBinder implements ServiceConnection {
	        ServiceConnection mCallback;
	        UploadServiceBinder(ServiceConnection callback) {
	            mCallback = callback;
	        }
	        /**
	         * The binder is cast straight to UploadService.UploadServiceBinder, so this only works
	         * for a binding inside the same process; any other IBinder type throws
	         * ClassCastException here.
	         */
	        @Override
	        public void onServiceConnected(ComponentName className, IBinder service) {
	        	UploadService.UploadServiceBinder binder = (UploadService.UploadServiceBinder) service;
	        	// Stored before the callback runs, so code in the callback can already reach the
	        	// service through the static field.
	        	sUploadService = binder.getService();
	            if (mCallback != null) {
	                mCallback.onServiceConnected(className, service);
	            }
	        }

	        /**
	         * The callback is told first and the field is cleared last, so a callback that tidies
	         * up can still reach the service it is losing.
	         */
	        @Override
	        public void onServiceDisconnected(ComponentName className) {
	            if (mCallback != null) {
	                mCallback.onServiceDisconnected(className);
	            }
	            // From here until the next connection the static reference is null, and anything
	            // that reads it in between has to handle null.
	            sUploadService = null;
	        }
	 }
	 
	 /**
	  * Same scheme as UploadServiceBinder, for the download service. The two keep separate static
	  * references, so one service disconnecting leaves the other untouched.
	  */
	 private static class DownloadServiceBinder implements ServiceConnection {
	        ServiceConnection mCallback;
	        DownloadServiceBinder(ServiceConnection callback) {
	            mCallback = callback;
	        }
	        @Override
	        public void onServiceConnected(ComponentName className, IBinder service) {
	        	DownloadService.DownloadServiceBinder binder = (DownloadService.DownloadServiceBinder) service;

	            // Set before forwarding, for the same reason as in UploadServiceBinder.
	            sDownloadService = binder.getService();

	            if (mCallback != null) {
	                mCallback.onServiceConnected(className, service);
	            }
	        }

	        /**
	         * The same order as in UploadServiceBinder applies: forward first, clear after.
	         */
	        @Override
	        public void onServiceDisconnected(ComponentName className) {
	            if (mCallback != null) {
	                mCallback.onServiceDisconnected(className);
	            }
	            sDownloadService = null;
	        }
	 }
	 
	 /**
	  * Holds the context a binding was made through. The constructor is package-private, so tokens
	  * can only be created from within this package.
	  */
	 public static class UploadServiceToken {
	        ContextWrapper mWrappedContext;
	        
	        UploadServiceToken(ContextWrapper context) {
	        	mWrappedContext = context;
	        }
	 }
	 
	 /**
	  * Download counterpart of UploadServiceToken, with the same package-private constructor.
	  */
	 public static class DownloadServiceToken {
	        ContextWrapper mWrappedContext;
	        
	        DownloadServiceToken(ContextWrapper context) {
	        	mWrappedContext = context;
	        }
	 }
}
