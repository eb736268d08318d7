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

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.os.StatFs;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;
import com.lanmetro.base.ui.widget.dialog.QBU_UtilViewHolder;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogDef;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.base.ui.widget.imageprocess.QBU_ThumbnailDecoderV2;
import com.lanmetro.base.ui.widget.notification.QBU_RemoteView_TransferStatus;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_QidController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.dbcontroller.QCL_PreDownloadListController;
import com.lanmetro.common.library.definevalue.QCL_FileTransferPolicy;
import com.lanmetro.common.library.sdcard.QCL_ExternalStoragePermissionInfo;
import com.lanmetro.common.library.sdcard.QCL_SAFFunc;
import com.lanmetro.common.library.sdcard.QCL_StorageHelper;
import com.lanmetro.common.library.sdcard.QCL_Uri;
import com.lanmetro.common.library.util.QCL_ABI_Helper;
import com.lanmetro.common.library.util.QCL_FileSizeConvert;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.common.library.util.QCL_PhotoThumbnailUtil;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.qnapcloudanalyticslibrary.jsonhelper.QCA_CloudAnalyticsManager;
import com.lanmetro.util.HttpRequestSSLUtil;
import com.nostra13.universalimageloader.cache.disc.naming.HashUtil;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.zendavel.qfile.R;
import com.zendavel.qfilehd.QfileApplication;
import com.zendavel.qfilehd.TOGODrive.utils.Device;
import com.zendavel.qfilehd.activity.onlinetranscodemanagement.OnlineTranscodeManagementActivity;
import com.zendavel.qfilehd.activity.serverlogin.ChoosePhotoAutoUploadServer;
import com.zendavel.qfilehd.activity.serverlogin.QFileLogin;
import com.zendavel.qfilehd.activity.transferstatus.QfileBackgroundTaskActivity;
import com.zendavel.qfilehd.common.broadcastreceiver.ConnectivityChangeBroadcastReceiver;
import com.zendavel.qfilehd.common.broadcastreceiver.QsirchBroadcastReceiver;
import com.zendavel.qfilehd.common.component.SystemInfo;
import com.zendavel.qfilehd.common.uicomponent.ShareLinkActionListener;
import com.zendavel.qfilehd.common.util.AutoUploadMonitorFolderSelectHelper;
import com.zendavel.qfilehd.common.util.HttpRequestHelper;
import com.zendavel.qfilehd.common.util.ServerAutoUploadAlbumSelectHelper;
import com.zendavel.qfilehd.common.videoplaybackprocess.VideoInfo;
import com.zendavel.qfilehd.controller.AuthController;
import com.zendavel.qfilehd.controller.FileController;
import com.zendavel.qfilehd.controller.ListController;
import com.zendavel.qfilehd.controller.ServerExtraInfoController;
import com.zendavel.qfilehd.controller.SystemController;
import com.zendavel.qfilehd.controller.VideoTranscodeController;
import com.zendavel.qfilehd.mediaplayer.MediaPlayerManager;
import com.zendavel.qfilehd.mediaplayer.NativeVideoPlayerActivity;
import com.zendavel.qfilehd.mediaplayer.VideoPlayer;
import com.zendavel.qfilehd.qsync.QsyncService;
import com.zendavel.qfilehd.qsync.resume.AutoUploadResumeData;
import com.zendavel.qfilehd.qsync.resume.AutoUploadResumeHelper;
import com.zendavel.tutkcontroller.VlinkController1_1;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import javax.net.ssl.HttpsURLConnection;
import org.apache.commons.io.FileUtils;
import org.talraren.filemanager.util.MimeTypeParser;
import org.talraren.filemanager.util.MimeTypes;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Nested service connection helpers, shared constants, and static state used
 * across the application.
 *
 * Shared static state and helpers: file type tables, bitmaps, file downloads,
 * cloud device icons and remote or shared folder path checks.
 *
 * Static helpers shared across screens: saving shared content to the NAS upload queue, host and
 * address classification, same-NAS checks, the login error dialog, per-server cache clearing, and
 * process-wide download counters.
 *
 * All state is static and shared across the process. Counts are held as decimal strings and parsed
 * on each use.
 *
 * Shared static helpers for media thumbnails, the online-transcode choice dialogs and video
 * playback launching. Several methods only act on the main thread and return silently elsewhere.
 *
 * Static helpers that pick a player for a video, hand media to other apps, share one image loader
 * and check the download folder's size. Fields are static, so every caller and dialog shares their
 * state.
 *
 * Process-wide holder for search criteria, path mappings and the transfer server. All of its state
 * is static and unsynchronized, and it lasts as long as the process.
 *
 * Static helpers for auto upload settings. The settings are stored in one private shared
 * preferences file and cover three targets: NAS, QGenie and monitor folder.
 */
public class CommonResource {
	/**
	 * These type names are public and not final. They are therefore not compile-time constants,
	 * and any reassignment is seen by every reader.
	 *
	 * These category strings are public and not final. Reassigning one later does not change the
	 * values already stored in the type tables when the class was loaded.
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
    private static HashMap<Context, UploadServiceBinder> sUploadServiceConnectionMap = new HashMap<>();
    private static HashMap<Context, DownloadServiceBinder> sDownloadServiceConnectionMap = new HashMap<>();
    // Refreshes the transfer notification for the stored notification context
    private static Runnable updateTransferStatusRunnable = new Runnable() {
        @Override
        public void run() {
            DebugLog.log("run() >>>>>>>> 10 min coming");
            CommonResource.updateNotification(CommonResource.notificationContext, true);
        }
    };
    private static List<OnDownloadListener> mOnDownloadListenerList = new ArrayList<>();
    private static List<OnUploadListener> mOnUploadListenerList = new ArrayList<>();
    private static List<OnAutoPhotoUploadListener> mOnAutoPhotoUploadListenerList = new ArrayList<>();
    private static List<OnAutoPhotoUploadTransferListener> mOnAutoPhotoUploadTransferListenerList = new ArrayList<>();
    //Photo Album
    private static Thread showFocusPhotoThread;
    private static Thread getNextPhotoThread;
    private static Thread getpreviousPhotoThread;
    private static LinkedList<String> currentFolderPath;
    private static LinkedList<String> currentSearchFolderPath;
    /**
     * Set by the dialog's checkbox and read on confirm. It is static so both listeners share it.
     */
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

    /**
     * Download counters are kept as decimal strings, as reported, and start at "0"; they are only
     * parsed to int when listeners are notified.
     */
    private static String mDownloadTotalCount = "0";
    /**
     * Counts completions for display and is reset and incremented independently of the reported
     * counters.
     */
    private static int mDownloadDisplayCompleteCount = 0;
    private static String mDownloadFailedCount = "0";
    private static String mDownloadAllCompletedCount = "0";
    private static String mDownloadIncompleteCount = "0";

    private static int mAutoPhotoDisplayCompleteCount = 0;
    private static String mAutoPhotoUploadTotalCount = "0";
    private static String mAutoPhotoUploadIncompleteCount = "0";
    private static String mAutoPhotoUploadAllCompletedCount = "0";
    private static float mAutoPhotoUploadAverageSpeed = 0.0f;

    /**
     * This object is reachable only through a static field, so its finalizer and log line can run
     * only once the class itself is unloaded.
     */
    private static final Object FINAL=new Object() {
        @Override
        protected void finalize() throws Throwable {
            super.finalize();
            DebugLog.log("com.zendavel.qfilehd.activity.welcomepage.common.CommonResource has been finalized!!!");
        }
    };
    private static boolean timerWorking = false;
    private static Handler handlerCheckNotification;
    private static int lastDisplaytime = 0;
    /**
     * Public and not final, so other code can change this value at runtime.
     *
     * 1000 * 60 * 10 = 600000 ms. This interval is used between checks while transfers are still
     * running.
     */
    public static int mNotificationTime = 1000 * 60 * 10; //10 mins;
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
     *
     * Keys are lower-case extensions without the leading dot, so looking up "JPG" or ".jpg" finds
     * nothing. Each value is the category string for its table.
     *
     * Only the presence of a key matters to the lookups below, and keys must be lowercase because
     * iconFilterResourceId lowercases the extension before looking it up.
     */
    public static HashMap<String, String> AUDIO_TYPE_LIST = new HashMap<String, String>();
    /**
     * Keyed by lower-case extension without the dot. Lookups only test that get() is non-null, so
     * every key needs a non-null value.
     */
    public static HashMap<String, String> PHOTO_TYPE_LIST = new HashMap<String, String>();
    public static HashMap<String, String> VIDEO_TYPE_LIST = new HashMap<String, String>();
    public static HashMap<String, String> DOCUMENT_TYPE_LIST = new HashMap<String, String>();
    public static HashMap<String, String> ARCHIVE_TYPE_LIST = new HashMap<String, String>();
    public static HashMap<String, String> SUBTITLE_TYPE_LIST = new HashMap<String, String>();
    /**
     * These are narrower lists of video types: the system player list holds only 3gp and mp4, and
     * the Chromecast list holds only mp4.
     *
     * Maps a lower-case file extension to VIDEO_TYPE; only whether a key is present is ever
     * checked.
     */
    public static HashMap<String, String> SYSTEM_PLAYER_SUPPORT_VIDEO_TYPE_LIST = new HashMap<String, String>();
    public static HashMap<String, String> CHROMECAST_SUPPORT_VIDEO_TYPE_LIST = new HashMap<String, String>();
    private static ArrayList<FileItem> videoList;
    private static ArrayList<FileItem> audioList;
    private static int currentAudioIndex;
    private static ArrayList<FileItem> advancedSearchPathList = new ArrayList<FileItem>();
    private static ArrayList<DiskInfo> externalDiskList = new ArrayList<DiskInfo>();
	/**
	 * Static lists shared by all callers. Cache-mount checks read remoteFolderList, and
	 * display-path conversion reads teamFolderList in list order.
	 */
	private static ArrayList<FileItem> remoteFolderList = new ArrayList<FileItem>();
	private static ArrayList<CloudDriveItem> cloudDeviceList = new ArrayList<CloudDriveItem>();
	/**
	 * One shared instance backs all the temp file-list accessors below, so a reset or set by one
	 * caller is seen by every other.
	 */
	private static GetFileListInfo getCgiInfo = new GetFileListInfo();
	private static ArrayList<FileItem> teamFolderList = new ArrayList<>();                           // team folder
	private static ArrayList<FileItem> shareFolderList = new ArrayList<FileItem>();
	private static ArrayList<FileItem> myFavoriteFolderList = new ArrayList<FileItem>();
    private static Dialog loadingProgressDialog;
    protected static Activity mCurrentActivity;
    public static QCL_Session selectedSession;
    private static boolean canShowMultizone=true;
    public static boolean showMultizone=true;
	/********************
     * Multizone module
     ********************************************************/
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
	/**
	 * Static, so the album selection survives across screens for the life of the process.
	 */
	private static ArrayList<QCL_DeviceAlbumItem> mSelectUploadAlbumsListTemp = new ArrayList<QCL_DeviceAlbumItem>();
	private static HashMap<Integer, VideoPlaybackProcess> mVideoPlaybackResolutionMap = new HashMap<>();
	private static int mOutputMode = 0;
	/**
	 * Edge length in pixels of the square bitmap that bitmapOverlay returns.
	 */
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

    static {

        AUDIO_TYPE_LIST.put("mp3",AUDIO_TYPE);
        AUDIO_TYPE_LIST.put("m4a",AUDIO_TYPE);
        AUDIO_TYPE_LIST.put("aac",AUDIO_TYPE);
        AUDIO_TYPE_LIST.put("wav",AUDIO_TYPE);
        AUDIO_TYPE_LIST.put("flac",AUDIO_TYPE);
        //Photo
        PHOTO_TYPE_LIST.put("jpg",PHOTO_TYPE);
        PHOTO_TYPE_LIST.put("jpe",PHOTO_TYPE);
        PHOTO_TYPE_LIST.put("jpeg",PHOTO_TYPE);
        PHOTO_TYPE_LIST.put("png",PHOTO_TYPE);
        PHOTO_TYPE_LIST.put("gif",PHOTO_TYPE);
        PHOTO_TYPE_LIST.put("bmp",PHOTO_TYPE);
        PHOTO_TYPE_LIST.put("webp",PHOTO_TYPE);
        PHOTO_TYPE_LIST.put("arw",PHOTO_TYPE);
        PHOTO_TYPE_LIST.put("srf",PHOTO_TYPE);
        PHOTO_TYPE_LIST.put("sr2",PHOTO_TYPE);
        PHOTO_TYPE_LIST.put("dcr",PHOTO_TYPE);
        PHOTO_TYPE_LIST.put("k25",PHOTO_TYPE);
        PHOTO_TYPE_LIST.put("kdc",PHOTO_TYPE);
        PHOTO_TYPE_LIST.put("cr2",PHOTO_TYPE);
        PHOTO_TYPE_LIST.put("crw",PHOTO_TYPE);
        PHOTO_TYPE_LIST.put("nef",PHOTO_TYPE);
        PHOTO_TYPE_LIST.put("mrw",PHOTO_TYPE);
        PHOTO_TYPE_LIST.put("ptx",PHOTO_TYPE);
        PHOTO_TYPE_LIST.put("pef",PHOTO_TYPE);
        PHOTO_TYPE_LIST.put("raf",PHOTO_TYPE);
        PHOTO_TYPE_LIST.put("3fr",PHOTO_TYPE);
        PHOTO_TYPE_LIST.put("erf",PHOTO_TYPE);
        PHOTO_TYPE_LIST.put("mef",PHOTO_TYPE);
        PHOTO_TYPE_LIST.put("mos",PHOTO_TYPE);
        PHOTO_TYPE_LIST.put("orf",PHOTO_TYPE);
        PHOTO_TYPE_LIST.put("rw2",PHOTO_TYPE);
        PHOTO_TYPE_LIST.put("dng",PHOTO_TYPE);
        PHOTO_TYPE_LIST.put("x3f",PHOTO_TYPE);

        //video
        VIDEO_TYPE_LIST.put("3gp",VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("mp4",VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("avi",VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("mpg",VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("mpeg",VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("ts",VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("m2ts",VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("wmv",VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("divx",VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("mov",VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("mkv",VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("flv",VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("rm",VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("rmvb",VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("vob",VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("m4v",VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("asf",VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("trp",VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("m1v",VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("m2t",VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("mts",VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("mod",VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("tod",VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("m2v",VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("tp",VIDEO_TYPE);
        VIDEO_TYPE_LIST.put("rmp4",VIDEO_TYPE);

        SYSTEM_PLAYER_SUPPORT_VIDEO_TYPE_LIST.put("3gp",VIDEO_TYPE);
        SYSTEM_PLAYER_SUPPORT_VIDEO_TYPE_LIST.put("mp4",VIDEO_TYPE);
        // Document
        DOCUMENT_TYPE_LIST.put("txt",DOCUMENT_TYPE);
        DOCUMENT_TYPE_LIST.put("doc",DOCUMENT_TYPE);
        DOCUMENT_TYPE_LIST.put("docx",DOCUMENT_TYPE);
        DOCUMENT_TYPE_LIST.put("xls",DOCUMENT_TYPE);
        DOCUMENT_TYPE_LIST.put("xlsx",DOCUMENT_TYPE);
        DOCUMENT_TYPE_LIST.put("xlsm",DOCUMENT_TYPE);
        DOCUMENT_TYPE_LIST.put("pdf",DOCUMENT_TYPE);
        DOCUMENT_TYPE_LIST.put("htm",DOCUMENT_TYPE);
        DOCUMENT_TYPE_LIST.put("html",DOCUMENT_TYPE);
        // PowerPoint
        DOCUMENT_TYPE_LIST.put("ppt",DOCUMENT_TYPE);
        DOCUMENT_TYPE_LIST.put("pptx",DOCUMENT_TYPE);
        // archive
        ARCHIVE_TYPE_LIST.put("7z",ARCHIVE_TYPE);
        ARCHIVE_TYPE_LIST.put("gzip",ARCHIVE_TYPE);
        ARCHIVE_TYPE_LIST.put("gz",ARCHIVE_TYPE);
        ARCHIVE_TYPE_LIST.put("zip",ARCHIVE_TYPE);
        ARCHIVE_TYPE_LIST.put("bzip2",ARCHIVE_TYPE);
        ARCHIVE_TYPE_LIST.put("bz2",ARCHIVE_TYPE);
        ARCHIVE_TYPE_LIST.put("tar",ARCHIVE_TYPE);
        ARCHIVE_TYPE_LIST.put("rar",ARCHIVE_TYPE);
        ARCHIVE_TYPE_LIST.put("tgz",ARCHIVE_TYPE);
        //Subtitle
        SUBTITLE_TYPE_LIST.put("sub",SUBTITLE_TYPE);
        SUBTITLE_TYPE_LIST.put("sst",SUBTITLE_TYPE);
        SUBTITLE_TYPE_LIST.put("son",SUBTITLE_TYPE);
        SUBTITLE_TYPE_LIST.put("srt",SUBTITLE_TYPE);
        SUBTITLE_TYPE_LIST.put("ssa",SUBTITLE_TYPE);
        SUBTITLE_TYPE_LIST.put("ass",SUBTITLE_TYPE);
        SUBTITLE_TYPE_LIST.put("smi",SUBTITLE_TYPE);
        SUBTITLE_TYPE_LIST.put("psb",SUBTITLE_TYPE);
        SUBTITLE_TYPE_LIST.put("pjs",SUBTITLE_TYPE);
        SUBTITLE_TYPE_LIST.put("stl",SUBTITLE_TYPE);
        SUBTITLE_TYPE_LIST.put("tts",SUBTITLE_TYPE);
        SUBTITLE_TYPE_LIST.put("vsf",SUBTITLE_TYPE);
        SUBTITLE_TYPE_LIST.put("zeg",SUBTITLE_TYPE);

        // Add further Chromecast-playable extensions to this array, in lower case and without a
        // dot.
        String[] chromecastSupportList = {"mp4"};
        for(String supportType: chromecastSupportList){
            CHROMECAST_SUPPORT_VIDEO_TYPE_LIST.put(supportType,VIDEO_TYPE);
        }

        DebugLog.log("com.zendavel.qfilehd.activity.welcomepage.common.CommonResource has been initialized!!!");
    }

    public static Thread getShowFocusPhotoThread() {
        return showFocusPhotoThread;
    }

    public static void setShowFocusPhotoThread(Thread showFocusPhotoThread) {
        // A replaced thread that is still running is only asked to stop through interrupt(), and
        // it may still be finishing while the new one starts. The argument must be non-null and
        // not yet started, since start() is called on it.
        if(CommonResource.showFocusPhotoThread!=null && CommonResource.showFocusPhotoThread.isAlive()){
            CommonResource.showFocusPhotoThread.interrupt();
        }
        CommonResource.showFocusPhotoThread = showFocusPhotoThread;
        CommonResource.showFocusPhotoThread.start();
    }

    /**
     * Unlike setShowFocusPhotoThread, this only stores the thread; it neither starts it nor
     * interrupts the previous one.
     */
    public static void setGetNextPhotoThread(Thread getNextPhotoThread) {
        CommonResource.getNextPhotoThread = getNextPhotoThread;
    }

    public static Thread getGetNextPhotoThread() {
        return getNextPhotoThread;
    }

    /**
     * Only stores the thread; starting it and stopping an earlier one are up to the caller.
     */
    public static void setGetpreviousPhotoThread(Thread getpreviousPhotoThread) {
        CommonResource.getpreviousPhotoThread = getpreviousPhotoThread;
    }

    public static Thread getGetpreviousPhotoThread() {
        return getpreviousPhotoThread;
    }

    public static Bitmap getBitmapFromServer(FileItem fileItem){
        // The thumbnail option is appended with "&", so the item path must already carry a query
        // string.
        return getBitmapFromServer(fileItem.getPath()+ "&type=thumb");
    }
    /**
     * Returns null when the URL is malformed, the connection or read fails, or the stream cannot
     * be decoded as an image.
     */
    public static Bitmap getBitmapFromServer(String Url) {
        Bitmap bm = null;
        try {
            URL aURL = new URL(Url);
            URLConnection conn = aURL.openConnection();
            conn.connect();
            InputStream is = conn.getInputStream();
            bm = BitmapFactory.decodeStream(is);
            is.close();

        } catch (FileNotFoundException e) {
            DebugLog.log(e);
        } catch (MalformedURLException e) {
            DebugLog.log(e);
        } catch (IOException e) {
            DebugLog.log(e);

        }
        return bm;
    }
    public static ImageView getImageViewbyFile(ImageView iv, File file){
        return getImageViewbyFile(iv, file, 1);
    }
    public static Bitmap getBitmapByFile(File file ,int insidesample){
        Bitmap bm = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize shrinks each side by that factor. For example, 4 turns a 4000x3000 image
        // into 1000x750, and values below 1 act as 1.
        options.inSampleSize = insidesample;
        bm = BitmapFactory.decodeFile(file.getAbsolutePath(),options);
        return bm;
    }
    public static ImageView getImageViewbyFile(ImageView iv, File file,int insidesample){
        Bitmap bm = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = insidesample;
        bm = BitmapFactory.decodeFile(file.getAbsolutePath(),options);
        iv.setImageBitmap(bm);
        return iv;
    }

    public static ImageView getFullImageViewbyFile(ImageView _iv, File file){
        Bitmap b =BitmapFactory.decodeFile(file.getAbsolutePath());
        int width = b.getWidth();
        int height = b.getHeight();
        DebugLog.log("width: "+b.getWidth());
        DebugLog.log("height: "+b.getHeight());
        Matrix mtx = new Matrix();

        // Landscape bitmaps are turned 90 degrees so the result is never wider than tall. For
        // example, 4000x3000 becomes 3000x4000, while a square image is left as it is.
        if(width> height){
            mtx.setRotate(90);
        }

        Bitmap rotatedBitmap = Bitmap.createBitmap(b,0,0,width,height, mtx, true);

        _iv.setImageBitmap(rotatedBitmap );
        return _iv;
    }

    /**
     * Exceptions are logged and the same cachefile object is returned either way, so callers must
     * check that the file exists before using it.
     */
    public static File getFileFromServer(File cachefile,String Url) {
        try {
            URL aURL = new URL(Url);
            URLConnection conn = aURL.openConnection();
            conn.connect();
            DebugLog.log("ready to get file length");
            // The length is only logged; it does not limit or check the copy below.
            long serverFileLength=conn.getContentLength();
            DebugLog.log("file length:" + serverFileLength);

            // The body is written to a sibling file named with "temp" appended and moved onto
            // cachefile only after the whole stream is copied. This keeps a partly received body
            // out of cachefile.
            File tempFileName = new File(cachefile.getAbsoluteFile()+"temp");
            InputStream is = conn.getInputStream();
            FileOutputStream fos = null;
            try {
                fos=new FileOutputStream(tempFileName);
                byte[] data = new byte[8192];
                int nRead = 0;
                // read returns -1 at end of stream, which ends the loop. With an 8192-byte buffer, a
                // 20000-byte body is copied as 8192 + 8192 + 3616.
                while ((nRead = is.read(data)) > 0) {
                    fos.write(data,0,nRead);
                }
                fos.flush();
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } finally {
                    is.close();
                }
            }
            FileUtils.moveFile(tempFileName, cachefile);
        } catch (FileNotFoundException e) {
            DebugLog.log(e);
        } catch (MalformedURLException e) {
            DebugLog.log(e);
        } catch (IOException e) {
            DebugLog.log(e);
        }
        return cachefile;
    }
    public static File getSmallAlbumFileFromServer(File cachefile,FileItem fileItem) {
        // Asks for the "s100" thumbnail by appending to the item path's existing query string, as
        // getBitmapFromServer does.
        return getFileFromServer(cachefile,fileItem.getPath()+ "&type=thumb&size=s100");
    }

    public static void setFileItem(FileItem fileItem) {
        CommonResource.fileItem = fileItem;
    }

    public static FileItem getFileItem() {
        return fileItem;
    }

    public static ArrayList<CloudDriveItem> getCloudDeviceList(){
        return cloudDeviceList;
    }
    /**
     * The contents are copied into the held list instead of replacing it, so lists returned
     * earlier by the getter see the new items. Passing null just empties it.
     */
    public static void setCloudDeviceList(ArrayList<CloudDriveItem> list){
        cloudDeviceList.clear();
        if(list == null){
            return;
        }
        cloudDeviceList.addAll(list);
    }

    /**
     * A size of exactly 16 returns the 16 icon; any other size returns the 50 icon. An empty
     * string comes back for a null or empty protocol, an empty device list or no matching
     * protocol.
     */
    public static String getCloudDeviceIconLink(String connectivities, int size){
        String iconLink = "";
        if(connectivities == null || connectivities.isEmpty()){
            return "";
        }

        if(cloudDeviceList == null || cloudDeviceList.size() == 0){
            return "";
        }

        try {
            for (int i = 0; i < cloudDeviceList.size(); i++) {
                if(connectivities.equals(cloudDeviceList.get(i).getProtocol())){
                    // The first device whose protocol equals connectivities wins; later duplicates
                    // are ignored.
                    return size != 16 ?
                            cloudDeviceList.get(i).getIcon_50():cloudDeviceList.get(i).getIcon_16();
                }
            }
        }catch (Exception e){
            DebugLog.log(e);
        }
        return iconLink;
    }

    public static String generateCloudDeviceIconUrl(QCL_Session session, String iconPath){
        String url = iconPath;
        // A null or empty iconPath, or a missing session, returns iconPath unchanged.
        if(iconPath == null || iconPath.isEmpty()){
            return iconPath;
        }

        if(session == null){
            return iconPath;
        }

        try {
            // The URL is a plain concatenation of the session's SSL, host and port values followed
            // by iconPath, so iconPath must carry its own leading separator.
            url = session.getSSL() + session.getServerHost() + session.getPort() + iconPath;
        }catch (Exception e){
            DebugLog.log(e);
        }
        return url;
    }

    public static boolean isRemoteCloudDefaultIcon(String protocol){
        if(protocol == null || protocol.isEmpty()){
            return false;
        }

        // Only these three protocols count, and the match is case-sensitive, so "CIFS" returns
        // false.
        if (protocol.equals("cifs") || protocol.equals("ftpfs") || protocol.equals("davfs"))
            return true;
        else
            return false;
    }
    public static ArrayList<FileItem> getShareFolderList(){
        return shareFolderList;
    }
    /**
     * Copies into the held list, as setCloudDeviceList does. Passing null leaves the share list
     * empty, which makes the folder checks below return false.
     */
    public static void setShareFolderList(ArrayList<FileItem> list){
        shareFolderList.clear();
        if(list == null){
            return;
        }
        shareFolderList.addAll(list);
    }

    public static boolean isInMPTorODDFolder(String currentFolderPath){

        if(currentFolderPath== null || currentFolderPath.isEmpty()){
            return false;
        }

        if(shareFolderList == null || shareFolderList.size()== 0){
            return false;
        }

        for(int i = 0; i < shareFolderList.size(); i++){
            FileItem itemTemp = shareFolderList.get(i);
            if(isMPTorODDDeivce(itemTemp.getIconType())){
                // Both sides end with the separator so a share name only matches whole path
                // segments. With share "USB", "/usb/photos" becomes "/usb/photos/" and matches
                // "/usb/", while "/usbdisk" becomes "/usbdisk/" and does not. Both sides are
                // lower-cased, so the match ignores case.
                String targetPath = File.separator + itemTemp.getName().toLowerCase() + File.separator;
                String CurrentPath = currentFolderPath.toLowerCase() + File.separator;
                if(CurrentPath.startsWith(targetPath)){
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean isInISOFolder(String currentFolderPath){

        if(currentFolderPath== null || currentFolderPath.isEmpty()){
            return false;
        }

        if(shareFolderList == null || shareFolderList.size()== 0){
            return false;
        }

        for(int i = 0; i < shareFolderList.size(); i++){
            FileItem itemTemp = shareFolderList.get(i);
            if(isISODeivce(itemTemp.getIconType())){
                // Same segment rule as isInMPTorODDFolder. For share "ISO1", "/iso1" matches
                // because it becomes "/iso1/", but "/iso10/a" does not.
                String targetPath = File.separator + itemTemp.getName().toLowerCase() + File.separator;
                DebugLog.log("0405 targetPath: "+targetPath );
                String CurrentPath = currentFolderPath.toLowerCase() + File.separator;
                DebugLog.log("0405 currentPath: "+CurrentPath );
                if(CurrentPath.startsWith(targetPath)){
                    return true;
                }
            }
        }

        return false;
    }



    public static boolean isRemoteCifsType(String protocol){
        if(protocol == null || protocol.isEmpty()){
            return false;
        }

        if(getCurrentFolderPath() == null || getCurrentFolderPath().isEmpty()){
            return false;
        }

        // True only when the current folder is under "/remote:" and the protocol is exactly
        // "cifs".
        if((getCurrentFolderPath().startsWith(CommonResource.REMOTE_FOLDER_START_FULLPATH)) && protocol.equals("cifs")){
            return true;
        }else{
            return false;
        }
    }

    // Thumbnails are allowed in every folder
    public static boolean isInRemoteFolderCanShowThumb(String path){
        if(isRemoteFolder(path)){
            getShareFolderList();
        }
        return true;
    }

    public static boolean isInRemoteFolder(){
        return isRemoteFolder(getCurrentFolderPath());
    }

    public static boolean isInRemoteNotCacheMount(){
        // Remote folders that isInCacheMountFolder accepts are excluded.
        return (isRemoteFolder(getCurrentFolderPath()) && !isInCacheMountFolder(getCurrentFolderPath()));
    }

    public static boolean isRemoteFolder(String path){
        boolean isRemote = false;
        try {
            // The "/remote:" prefix test is case-sensitive, and null or empty paths count as not
            // remote.
            if(path != null && !path.isEmpty() && path.startsWith(REMOTE_FOLDER_START_FULLPATH)){
                isRemote = true;
            }
        }catch (Exception e){
            DebugLog.log(e);
        }
        return isRemote;
    }
    public static boolean hasTeamFolder(){
        if (teamFolderList != null && teamFolderList.size() > 0){
            return true;
        }else {
            return false;
        }
    }

    public static ArrayList<FileItem> getTeamFolderList() {
        return teamFolderList;
    }

    public static void setTeamFolderList(ArrayList<FileItem> teamFolderList) {
        CommonResource.teamFolderList.clear();
        if(teamFolderList == null){
            return;
        }
        CommonResource.teamFolderList.addAll(teamFolderList);
    }

    public static String getTeamFolderDisplayPath(String originalPath){
        if (originalPath == null || originalPath.isEmpty() || !originalPath.startsWith("qtf://")){
            return originalPath;
        }
        String displayPath = originalPath;
        try {
            String fullPathTmp =  originalPath;
            if(!fullPathTmp.endsWith(File.separator)){
                fullPathTmp = fullPathTmp + File.separator;
            }

            // search for the separator that ends the root team folder, past the "qtf://" prefix
            int startIndex = 7;

            int slashCount = fullPathTmp.indexOf(File.separator, startIndex);

            String rootTeamFolderPathOriginal = fullPathTmp.substring(0,slashCount);
            String rootTeamFolderPathDisplay = getTeamFolderDisplayName(rootTeamFolderPathOriginal);
            displayPath = originalPath.replace(rootTeamFolderPathOriginal,rootTeamFolderPathDisplay);
        }catch (Exception e){
            e.printStackTrace();
        }
        return displayPath;
    }

    public static String getTeamFolderQtfNasId(String originalPath){

        if (originalPath == null || originalPath.isEmpty() || !originalPath.startsWith("qtf://")){
            return "";
        }
        if(CommonResource.teamFolderList == null || CommonResource.teamFolderList.size() == 0){
            return "";
        }

        String sharedId = "";
        for(int i=0;i<CommonResource.teamFolderList.size();++i){
            FileItem teamItem = CommonResource.teamFolderList.get(i);
            if(teamItem == null || teamItem.getOriginalPath() == null){
                continue;
            }
            if(originalPath.startsWith(teamItem.getOriginalPath())){
                sharedId = teamItem.getTeamFolderNasId();
                if(sharedId == null || sharedId.isEmpty() || sharedId.equals("--------")){
                    sharedId = teamItem.getTeamFolderShareId() == null ? "" : teamItem.getTeamFolderShareId();
                }
                break;
            }
        }
        return sharedId;
    }

    public static String getTeamFolderDisplayName(String originalPath){
        if (originalPath == null || originalPath.isEmpty() || !originalPath.startsWith("qtf://")){
            return originalPath;
        }
        if(CommonResource.teamFolderList == null || CommonResource.teamFolderList.size() == 0){
            return originalPath;
        }

        String displayPath = originalPath;
        for(int i=0;i<CommonResource.teamFolderList.size();++i){
            FileItem teamItem = CommonResource.teamFolderList.get(i);
            if(teamItem == null || teamItem.getOriginalPath() == null){
                continue;
            }
            if(teamItem.getOriginalPath().equals(originalPath)){
                displayPath = teamItem.getName();
                break;
            }

        }
        return displayPath;
    }

    public static ArrayList<FileItem> getRemoteFolderList() {
        return remoteFolderList;
    }

    public static void setRemoteFolderList(ArrayList<FileItem> remoteFolderList) {
        CommonResource.remoteFolderList.clear();
        if(remoteFolderList == null){
            return;
        }
        CommonResource.remoteFolderList.addAll(remoteFolderList);
    }

    public static String getRemoteFolderDisplayName(String originalPath,boolean checkCacheMount){

        if(originalPath == null || originalPath.isEmpty()){
            return originalPath;
        }
        String strippedPath = originalPath;

        if(strippedPath.startsWith(REMOTE_FOLDER_START_FULLPATH)){
            strippedPath = strippedPath.substring(1);
        }

        if(!strippedPath.startsWith(REMOTE_FOLDER_START_PATH)){
            return originalPath;
        }

        if(CommonResource.remoteFolderList == null || CommonResource.remoteFolderList.size() == 0){
            return originalPath;
        }

        String displayPath = originalPath;
        String cmpPath = File.separator + strippedPath + File.separator;
        try {
            for(int i=0;i<CommonResource.remoteFolderList.size();++i){
                FileItem remoteItem = CommonResource.remoteFolderList.get(i);
                if(checkCacheMount && remoteItem.getRemoteIsCacheMount() == 0){
                    continue;
                }
                String cmpRemotePath = remoteItem.getOriginalPath() + File.separator;
                if(cmpPath.startsWith(cmpRemotePath)){
                    if(cmpPath.equals(cmpRemotePath)){
                        displayPath = remoteItem.getName();
                    }else{
                        displayPath = (File.separator + strippedPath).replace(remoteItem.getOriginalPath(),remoteItem.getName());
                    }
                    break;
                }
            }
        }catch (Exception e){
            DebugLog.log(e);

        }
        return displayPath;
    }

    public static String getRemoteFolderDisplayName(String originalPath){
        return getRemoteFolderDisplayName(originalPath,false);
    }

    public static ArrayList<DiskInfo> getExternalDiskList() {
        return externalDiskList;
    }

    public static void setExternalDiskList(ArrayList<DiskInfo> externalDiskList) {
        CommonResource.externalDiskList.clear();
        if(externalDiskList == null){
            return;
        }
        CommonResource.externalDiskList.addAll(externalDiskList);
    }

    public static String getExternalDiskSelect(String path){

        if(externalDiskList == null || externalDiskList.size() == 0){
            return "";
        }
        try{
            for(int i=0;i<externalDiskList.size();++i){
                String shareFolder = externalDiskList.get(i).getShareFolder();
                if(shareFolder != null && !shareFolder.isEmpty()){
                    if(shareFolder.equals(path)){
                        return externalDiskList.get(i).getDiskSelected();
                    }
                }
                String diskList = externalDiskList.get(i).getDiskList();
                if(diskList != null && !diskList.isEmpty()){
                    if(diskList.equals(path)){
                        return externalDiskList.get(i).getDiskSelected();
                    }
                }
            }
        }catch (Exception e){
            DebugLog.log(e);

        }
        return "";
    }

    public static boolean isExternalUSBDisk(ArrayList<DiskInfo> diskInfoList,String path){
        if(path == null || path.isEmpty()){
            return false;
        }
        if(diskInfoList == null || diskInfoList.size() == 0){
            return false;
        }

        for(int i=0;i<diskInfoList.size();++i){
            String shareFolder = diskInfoList.get(i).getShareFolder();
            if(shareFolder != null && !shareFolder.isEmpty()){
                if(shareFolder.equals(path)){
                    return true;
                }
            }
            String diskList = diskInfoList.get(i).getDiskList();
            if(diskList != null && !diskList.isEmpty()){
                if(diskList.equals(path)){
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isMyFavoriteFolder(String fullPath){
        if(CommonResource.myFavoriteFolderList == null || CommonResource.myFavoriteFolderList.size() == 0){
            return false;
        }
        if(fullPath.startsWith("qtf://")){
            fullPath = "/home/.Qsync/.qtf_TeamFolder/" + fullPath;
        }
        for(int i=0;i<CommonResource.myFavoriteFolderList.size();++i){
            String tmpPath = CommonResource.myFavoriteFolderList.get(i).getMyFavoriteFullPath();
            if(tmpPath.startsWith("qtf://")){
                tmpPath = "/home/.Qsync/.qtf_TeamFolder/" + tmpPath;
            }
            if(fullPath.equals(tmpPath)){
                return true;
            }
        }
        return false;
    }

    public static ArrayList<FileItem> getMyFavoriteFolderList() {
        return myFavoriteFolderList;
    }

    public static void setMyFavoriteFolderList(ArrayList<FileItem> myFavoriteFolderList) {
        CommonResource.myFavoriteFolderList.clear();
        if(myFavoriteFolderList == null){
            return;
        }
        CommonResource.myFavoriteFolderList.addAll(myFavoriteFolderList);
    }

    public static void setCurrentFolderPath(LinkedList<String> currentFolderPath) {
        if(currentFolderPath == null){
            return;
        }
        try {
            CommonResource.currentFolderPath = new LinkedList<String>();
            for(int i=0;i<currentFolderPath.size();++i){
                CommonResource.currentFolderPath.add(currentFolderPath.get(i));
            }
        }catch (Exception e){
            DebugLog.log(e);
        }
    }

    public static LinkedList<String> getCurrentFolderPathLinkedList() {
        return currentFolderPath;
    }

    public static String getCurrentFolderPath() {
        String path = "";
        try{
            if(currentFolderPath!=null){
                if(currentFolderPath.size()>0){
                    for(String _path : currentFolderPath){
                        path+=_path;
                    }
                }
            }
        }catch (Exception e){
            DebugLog.log(e);
        }

        return path;
    }

    public static String getCurrentRealFolderPath(FileItem fileItem) {
        String path = getCurrentFolderPath();
        if(fileItem != null){
            if(fileItem.getOriginalPath() == null || fileItem.getOriginalPath().isEmpty()){
                if(fileItem.getSearchPath() == null || fileItem.getSearchPath().isEmpty()){
                    path = getCurrentFolderPath();
                }else{
                    path = fileItem.getSearchPath();
                }
            }else{
                path = fileItem.getOriginalPath();
            }
        }
        return path;
    }

    public static String getCurrentSecondFolderPath() {
        int count = 0;
        String path = "";
        for(String _path:currentFolderPath){
            if(count>0){
                path+=_path;
            }
            count++;
        }
        return path;
    }
    public static String getOriginalSecondFolderPath(String path) {
        int lastIndex = path.indexOf("/",1);

        if(lastIndex > 0 && lastIndex < path.length()){
            return path.substring(lastIndex, path.length());
        }else if(lastIndex == -1){
            return "";
        }else{
            return path;
        }

    }

    public static String getCurrentFullFolderPath(FileItem fileItem) {
        String path = getCurrentFolderPath();
        if(fileItem != null){
            if(fileItem.getOriginalPath().isEmpty()){
                path = getCurrentFolderPath();
                if(currentRealLocalPath != null && !currentRealLocalPath.isEmpty()){
                    path = currentRealLocalPath + getCurrentSecondFolderPath()+"/"+fileItem.getName();
                }else{
                    path = path+"/"+fileItem.getName();
                }
            }else{
                if(currentRealLocalPath != null && !currentRealLocalPath.isEmpty()){
                    path = currentRealLocalPath + getOriginalSecondFolderPath(fileItem.getOriginalPath())+"/"+fileItem.getName();
                }else{
                    path = fileItem.getOriginalPath()+"/"+fileItem.getName();
                }
            }
        }
        return path;
    }

    public static String getImageLoaderCacheName(QCL_Server qnapServer,FileItem fileItem,int size){
        String useName = getCurrentFullFolderPath(fileItem);
        String path = getCurrentFullFolderPath(fileItem);
        if((fileItem == null)||(qnapServer == null)){
            useName = path;
        }else{
            useName= HashUtil.computeSha256HexString(String.format("&server=%s&filename=%s&size=%d&mt=%s", qnapServer.getUniqueID(), path, size, fileItem.getTime()));
        }

        if(fileItem!=null){
            if(fileItem.getPath()!=null){
                if(fileItem.getPath().contains("share.cgi?")){
                    //share file will change cgi value as filename. So need to fix it.
                    useName = fileItem.getPath();
                }
            }
        }
        return useName;
    }

    public static void setCurrentSearchFolderPath(LinkedList<String> currentSearchFolderPath) {
        CommonResource.currentSearchFolderPath = currentSearchFolderPath;
    }

    public static LinkedList<String> getCurrentSearchFolderPathLinkedList() {
        return currentSearchFolderPath;
    }

    public static String getCurrentSearchFolderPath() {
        String path = "";
        if (currentSearchFolderPath == null) {
            return path;
        }
        try{
            for(String _path : currentSearchFolderPath){
                path+=_path;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return path;
    }

    public static void setCurrentAudioIndex(int currentAudioIndex) {
        CommonResource.currentAudioIndex = currentAudioIndex;
    }

    public static int getCurrentAudioIndex() {
        return currentAudioIndex;
    }

    public static void setCurrentPhotoItem(FileItem currentPhotoItem) {
        CommonResource.currentPhotoItem = currentPhotoItem;
    }

    public static FileItem getCurrentPhotoItem() {
        return currentPhotoItem;
    }

    public static void setAudioList(ArrayList<FileItem> list){
        audioList = list;
    }
    public static ArrayList<FileItem> getAudioList(){
        return audioList;
    }

    public static void setPhotoList(ArrayList<FileItem> list){
        photoList = list;
    }
    public static ArrayList<FileItem> getPhotoList(){
        return photoList;
    }

    public static void setVideoList(ArrayList<FileItem> list){
        videoList = list;
    }
    public static ArrayList<FileItem> getVideoList(){
        return videoList;
    }

    public static void setFileList(ArrayList<FileItem> list){
        if(list == null){
            fileList = new ArrayList<FileItem>();
        }else{
            fileList = list;
        }
    }
    public static ArrayList<FileItem> getFileList(){
        return fileList;
    }

    public static void setDownloadFavoriteListActivity(DownloadCenter activity){
        downloadCenter = activity;
    }
    public static DownloadCenter getDownloadFavoriteListActivity (){
        return downloadCenter;
    }

    public static boolean isExternalStorageExist(){
        String state = android.os.Environment.getExternalStorageState();
        boolean isExist = false;
        if(state.equals(android.os.Environment.MEDIA_MOUNTED)){
            isExist = true;
        }
        return isExist;
    }

    public static long getExternalFreeSpace(){
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());

        long blockSize = stat.getBlockSize();
        long blockCount = stat.getAvailableBlocks();
        return blockCount*blockSize;
    }

    public static long getServerFileSize(QCL_Session session, FileItem folderItem){
        String url = session.getSSL()+session.getServerHost()+"/MSV2/api/get_file_api.php"+"?sid="+session.getSid()+"&f="+folderItem.getPath()+"&from=gphone";

        long totalSize = 0;
        try {
            URL obj = new URL(url);
            URLConnection urlConnection = obj.openConnection();

            urlConnection.connect();
            DebugLog.log("ready to get file length");
            String totalSizeStr = urlConnection.getHeaderField("Content-Length");
            totalSize = Long.parseLong(totalSizeStr);
            DebugLog.log("file length: " + totalSize);

        } catch (FileNotFoundException e) {
            DebugLog.log(e);

        } catch (MalformedURLException e) {
            DebugLog.log(e);

        } catch (IOException e) {
            DebugLog.log(e);

        } catch (NumberFormatException e) {
            DebugLog.log(e);
        }
        return totalSize;
    }

    public static void showLoadingProgressDialog(Context context){
        try{
            loadingProgressDialog = QBU_DialogManagerV2.showTransparentDialog(context,false,false,"");
        }catch (Exception e){
            DebugLog.log(e);
        }
    }

    public static void showLoadingProgressDialog(Context context,boolean cancel,boolean isCancelable){
        try{
            loadingProgressDialog = QBU_DialogManagerV2.showTransparentDialog(context,false,isCancelable,"");
        }catch (Exception e){
            DebugLog.log(e);
        }
    }

    public static void dismissLoadingProgressDialog(){
        if(loadingProgressDialog != null){
            if(loadingProgressDialog.isShowing()){
                loadingProgressDialog.dismiss();
            }
        }
    }

    public static boolean isLoadingProgressDialogShow(){
        if(loadingProgressDialog != null){
            return loadingProgressDialog.isShowing();
        }
        return false;
    }
    public static DownloadService getDownloadService() {
        return sDownloadService;
    }

    public static void startDownloadService(Activity act) {
        mDownloadServiceToken = CommonResource.bindToDownloadService(act.getApplicationContext());
        mContext = act;
    }

    public  static  void stopDownloadService(){
        CommonResource.unbindFromDownloadService(mDownloadServiceToken);
    }

    public static void forceStopDownloadService(){
        if (mDownloadServiceToken == null) {
            DebugLog.logE("Trying to unbind with null token");

            return;
        }
        if (mCurrentDownloadServiceIntent != null) {
            ContextWrapper cw = mDownloadServiceToken.mWrappedContext;
            if (cw != null) {
                if(sDownloadServiceConnectionMap !=null && sDownloadServiceConnectionMap.size()>0){
                    DownloadServiceBinder binder = sDownloadServiceConnectionMap.remove(mDownloadServiceToken.mWrappedContext);
                    if (binder != null) {
                        mDownloadServiceToken.mWrappedContext.unbindService(binder);
                    }
                    sDownloadServiceConnectionMap.clear();
                }
                cw.stopService(mCurrentDownloadServiceIntent);
                mCurrentDownloadServiceIntent = null;
            }
        }
        DebugLog.log("sDownloadService = null");
        sDownloadService = null;
    }

    public static DownloadServiceToken bindToDownloadService(Context context) {
        return bindToDownloadService(context, null);
    }

    public static DownloadServiceToken bindToDownloadService(Context context, ServiceConnection callback) {

        try {
            Context realActivity = context.getApplicationContext();
            if (realActivity == null) {
                realActivity = context;
            }
            mContext = context;
            ContextWrapper cw = new ContextWrapper(realActivity);
            try {
                mCurrentDownloadServiceIntent = new Intent(cw, Class.forName("com.zendavel.qfilehd.service.DownloadService"));
            } catch (ClassNotFoundException e) {
                DebugLog.log(e);
            }

            cw.startService(mCurrentDownloadServiceIntent);

            try {
                DownloadServiceBinder binder = new DownloadServiceBinder(callback);
                if (cw.bindService((new Intent()).setClass(cw, Class.forName("com.zendavel.qfilehd.service.DownloadService")), binder, 0)) {
                    sDownloadServiceConnectionMap.put(cw, binder);
                    return new DownloadServiceToken(cw);
                }
            } catch (ClassNotFoundException e) {
                DebugLog.log(e);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        DebugLog.logE("Failed to bind to service");

        return null;
    }

    public static void unbindFromDownloadService() {
        unbindDownloadService(mDownloadServiceToken);
    }

    public static void unbindDownloadService(DownloadServiceToken token) {
        if (token == null) {
            DebugLog.logE("Trying to unbind with null token");
            return;
        }
        try {
            ContextWrapper cw = token.mWrappedContext;
            DownloadServiceBinder binder = sDownloadServiceConnectionMap.remove(cw);
            if (binder == null) {
                DebugLog.log("Trying to unbind for unknown Context");
                return;
            }
            cw.unbindService(binder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unbindFromDownloadService(DownloadServiceToken token) {
        if (token == null) {
            DebugLog.logE("Trying to unbind with null token");
            return;
        }
        ContextWrapper cw = token.mWrappedContext;
        DownloadServiceBinder binder = sDownloadServiceConnectionMap.remove(cw);
        if (binder == null) {
            DebugLog.logE("Trying to unbind for unknown Context");
            return;
        }
        cw.unbindService(binder);
        // stop the service once the last binding is gone
        if (sDownloadServiceConnectionMap.isEmpty()) {
            if (mCurrentDownloadServiceIntent != null) {
                cw.stopService(mCurrentDownloadServiceIntent);
                mCurrentDownloadServiceIntent = null;
            }
            sDownloadService = null;
        }
    }

    public static UploadService getUploadService() {
        return sUploadService;
    }

    public static void startUploadService(Context context) {
        mUploadServiceToken = CommonResource.bindToUploadService(context.getApplicationContext());
        mContext = context.getApplicationContext();
    }

    public  static  void stopUploadService (){
        CommonResource.unbindFromUploadService(mUploadServiceToken);
    }

	/**
	 * Only the token's own binder is unbound. The map is then cleared, dropping any other entries,
	 * and the service is stopped.
	 */
	public static void forceStopUploadService() {
		if (mUploadServiceToken == null) {
			DebugLog.logE("Trying to unbind with null token");
			return;
		}
		if (mCurrentUploadServiceIntent != null && mUploadServiceToken.mWrappedContext != null) {
			if (sUploadServiceConnectionMap != null && sUploadServiceConnectionMap.size() > 0) {
				UploadServiceBinder binder = sUploadServiceConnectionMap
						.remove(mUploadServiceToken.mWrappedContext);
				if (binder != null) {
					mUploadServiceToken.mWrappedContext.unbindService(binder);
				}
				sUploadServiceConnectionMap.clear();
			}
			mUploadServiceToken.mWrappedContext.stopService(mCurrentUploadServiceIntent);
			mCurrentUploadServiceIntent = null;
		}
		DebugLog.log("sUploadService = null");
		sUploadService = null;
	}

	public static UploadServiceToken bindToUploadService(Context context) {
		return bindToUploadService(context, null);
	}

	public static UploadServiceToken bindToUploadService(Context context, ServiceConnection callback) {
		try {
			// Binding goes through the application context, so it is not tied to one activity.
			// mContext still keeps the caller's context for the cache dir and storage access.
			Context realActivity = context.getApplicationContext();
			if (realActivity == null) {
				realActivity = context;
			}
			mContext = context;

			ContextWrapper cw = new ContextWrapper(realActivity);
			try {
				mCurrentUploadServiceIntent = new Intent(cw,
						Class.forName("com.zendavel.qfilehd.service.UploadService"));
			} catch (ClassNotFoundException e) {
				DebugLog.log(e);
			}
			// The service is started before it is bound, and binding uses flag 0 (no auto-create).
			// The service therefore outlives every unbind until stopService is called.
			cw.startService(mCurrentUploadServiceIntent);
			UploadServiceBinder binder = new UploadServiceBinder(callback);
			try {
				if (cw.bindService(
						(new Intent()).setClass(cw, Class
								.forName("com.zendavel.qfilehd.service.UploadService")), binder,
						0)) {
					// Each bind makes a new wrapper, so every successful bind gets its own map
					// entry. The returned token holds that same wrapper as the key for unbinding.
					sUploadServiceConnectionMap.put(cw, binder);
					return new UploadServiceToken(cw);
				}
			} catch (ClassNotFoundException e) {
				DebugLog.log(e);
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		DebugLog.logE("Failed to bind to service");
		return null;
	}

	public static void unbindFromUploadService() {
		unbindUploadService(mUploadServiceToken);
	}

	public static void unbindUploadService(UploadServiceToken token) {
		if (token == null) {
			DebugLog.logE("Trying to unbind with null token");
			return;
		}
		try {
			ContextWrapper cw = token.mWrappedContext;
			UploadServiceBinder binder = sUploadServiceConnectionMap.remove(cw);
			if (binder == null) {
				DebugLog.logE("Trying to unbind for unknown Context");
				return;
			}
			cw.unbindService(binder);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void unbindFromUploadService(UploadServiceToken token) {
		if (token == null) {
			DebugLog.logE("Trying to unbind with null token");
			return;
		}
		ContextWrapper cw = token.mWrappedContext;
		UploadServiceBinder binder = sUploadServiceConnectionMap.remove(cw);
		if (binder == null) {
			DebugLog.logE("Trying to unbind for unknown Context");
			return;
		}
		cw.unbindService(binder);
		// The service is stopped only when the last binder has been removed. unbindUploadService
		// above unbinds without ever stopping it.
		if (sUploadServiceConnectionMap.isEmpty()) {
			if(mCurrentUploadServiceIntent != null){
				cw.stopService(mCurrentUploadServiceIntent);
				mCurrentUploadServiceIntent = null;
			}
			DebugLog.log("sUploadService = null");
			sUploadService = null;
		}
	}

	/**
	 * Returns null until a bind has stored mContext. External cache is preferred, with internal
	 * cache as the fallback.
	 */
	public static File getAvailableCacheDir() {
		File dirPath = null;
		if(mContext != null){
			dirPath = mContext.getExternalCacheDir();
			if (dirPath == null) {
				dirPath = mContext.getCacheDir();
			}
		}
		return dirPath;
	}

	private static String replaceBlank(String str) {
        // Turns form-style "+" spaces into "%20".
        if (str.contains("+")) {
            String dest = null;
            dest = str.replace("+", "%20");
            return dest;
        } else {
            return str;
        }
    }


    public static Bitmap rotationPhoto(Bitmap bitmap, File file) {
    	String filePath = file.getPath();
    	try {
			ExifInterface exif = new ExifInterface(filePath);
			// Rotate Bitmap
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			
		    // Only 90 and 270 are handled. A missing tag (-1), 180 and mirrored orientations leave
		    // the bitmap unchanged.
		    switch (orientation) {
		        case ExifInterface.ORIENTATION_ROTATE_90:
		        	Matrix mat1 = new Matrix();
		        	mat1.setRotate(90);
		        	bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat1, true);
		        	// The rotated pixels are written back over the source file. Re-encoding with
		        	// Bitmap.compress carries no EXIF orientation, so a second pass leaves the
		        	// file as it is.
		        	saveFile(file, bitmap);
		            break;
		        case ExifInterface.ORIENTATION_ROTATE_270:
		        	Matrix mat2 = new Matrix();
		        	// -90 degrees is the same turn as 270 clockwise.
		        	mat2.setRotate(-90);                       
		        	bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat2, true);
		        	saveFile(file, bitmap);
		        	break;
		       default:
		       	break;
			}
		} catch (IOException e) {
			DebugLog.log(e);
		}
    	return bitmap;
    }

    private static void saveFile(File file, Bitmap bitmap) {
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
		} catch (Exception e) {
			DebugLog.log(e);
		}    	
    }

    public static boolean checkDownloadFolderAvailableSizeFromIndex(final Context context, long adjustSize, int index) {
    	long configavailable = 0;
    	File pathfile = new File(SystemConfig.getDownloadPath(context));
    	if (pathfile != null && pathfile.exists()){
	    	String value[] = context.getResources().getStringArray(R.array.limit_value);
			// index must lie within limit_value. The entries are compared directly with byte
			// counts, and 0 means unlimited.
			configavailable = Long.parseLong(value[index]);
			StatFs stat = new StatFs(pathfile.getPath());
	        long blockSize = stat.getBlockSize();	        
	        long availableBlocks = stat.getAvailableBlocks();
			long pathSize = 0;
			try {
				pathSize = QCL_FileSizeConvert.getFileListSize(pathfile);
			}catch (Exception e){
				DebugLog.log(e);
			}
			// Only the folder's current contents plus adjustSize are compared with the configured
			// limit. Volume free space does not affect the result.
			if (adjustSize + pathSize > configavailable && configavailable != 0){
				DebugLog.log("adjustSize: " + adjustSize + ", pathSize: " + pathSize + ", configavailable: " + configavailable);
				return false; 
			}else{
				return true;
			}
    	}
    	return true;
    }
    
    public static boolean checkFile(Context context, FileItem item) {
    	try {
    		// Returns true when there is not enough room. It also returns true on any failure,
    		// such as an unparsable size, so errors lean toward checking.
    		boolean shouldCheckFile = !hasAvailableSize(context, item.getName(), Long.parseLong(item.getSize()));
			return shouldCheckFile;
		}catch (Exception e) {
			DebugLog.log("Exception: " + e.toString());
			return true;
		}
    }
    
    public static boolean hasAvailableSize(Context context, String fileName, long size){
    	File pathfile = new File(SystemConfig.getDownloadPath(context));
    	SharedPreferences pref = context.getSharedPreferences("fujitsunasexplorer_preferences",Activity.MODE_PRIVATE);
		long pathAvailable = -1;
		String value[] = context.getResources().getStringArray(R.array.limit_value);
		int limitindex = pref.getInt("folder_size", getDownloadFolderSizeDefaultValue());
		long configavailable = Long.parseLong(value[limitindex]);
		if (pathfile != null && pathfile.exists()){
	        StatFs stat = new StatFs(pathfile.getPath());
	        // The cast to long comes before the multiply so the product cannot overflow int. For
	        // example, 4096-byte blocks times 1,000,000 free blocks is 4,096,000,000, which is
	        // past the int range.
	        pathAvailable = (long) stat.getBlockSize() * stat.getAvailableBlocks();
	        // Effective limit: the configured limit, capped by the free space on the volume
	        long limitAvailable;
	        // A configured value of 0 means no limit, so only free space applies. With a 1 GB
	        // limit and 500 MB free, the effective limit is 500 MB.
	        if(configavailable != 0){
	        	limitAvailable = configavailable < pathAvailable ? configavailable : pathAvailable;
	        }else{
	        	limitAvailable = pathAvailable;
	        }
			long pathSize = 0;
			try {
				pathSize = QCL_FileSizeConvert.getFileListSize(pathfile);
			}catch (Exception e){
				DebugLog.log(e);
			}
			String name = fileName == null?"":fileName;
			if (configavailable != 0){
				// When the configured limit fits inside the free space, the files already in the
				// folder count against it. Otherwise free space is the binding cap, and only the
				// new file is compared with it.
				if(configavailable <= pathAvailable){
					if (size + pathSize > limitAvailable){
						final String n = name;
						((Activity)context).runOnUiThread(new Runnable() {
				            @Override
				            public void run() {
								Toast.makeText(context, n + " " + context.getString(com.zendavel.media.R.string.str_out_of_space), Toast.LENGTH_SHORT).show();
				            }
				        });	
						return false; 
					}
				}else{
					if (size > limitAvailable){
						final String n = name;
						((Activity)context).runOnUiThread(new Runnable() {
				            @Override
				            public void run() {
								Toast.makeText(context, n + " " + context.getString(com.zendavel.media.R.string.str_out_of_space), Toast.LENGTH_SHORT).show();
				            }
				        });	
						return false; 
					}
				}
			}else{
				if (size  > limitAvailable){
					final String n = name;
					((Activity)context).runOnUiThread(new Runnable() {
			            @Override
			            public void run() {
							Toast.makeText(context, n + " " + context.getString(com.zendavel.media.R.string.str_out_of_space), Toast.LENGTH_SHORT).show();
			            }
			        });	
					return false; 
				}
			}
		}else{
			((Activity)context).runOnUiThread(new Runnable() {
	            @Override
	            public void run() {
					Toast.makeText(context, context.getString(com.zendavel.media.R.string.str_no_available_storage), Toast.LENGTH_SHORT).show();
	            }
	        });	
			return false;
		}		
		return true;
    }
    
    public static boolean isNeedToCheckFikeSizeLimite(Context context, FileItem item){
   		
    	if(context != null){
	    	String internalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	    	String downloadPath = SystemConfig.getDownloadPath(context);
	    	if (internalPath != null && downloadPath != null) {
	    		internalPath = internalPath.toLowerCase();
	    		downloadPath = downloadPath.toLowerCase();
	    		DebugLog.log("downloadPath : " + downloadPath);
		    	DebugLog.log("internalPath : " + internalPath);
		    	// Comparison is case-insensitive. A download path under primary external storage
		    	// never needs the size check, whatever the file size.
		    	if (downloadPath.startsWith(internalPath)){
	    			return false;
	    		}
	    	}
    	}
    	long size = 0;

		// A non-numeric size throws NumberFormatException to the caller here.
		size = Long.parseLong(item.getSize());
		// The L suffix keeps the arithmetic in long: 2L*1024*1024*1024 = 2,147,483,648. A file of
		// exactly 2 GiB already needs the check.
		final long bigSize = 2L*1024*1024*1024;
		return size>= bigSize;

    }

	public static boolean checkDownloadFolderAvailable(Context context) {
		try{
			File pathfile = new File(SystemConfig.getDownloadPath(context));
			if (pathfile != null && pathfile.exists()) {
				return true;
			}
			Toast.makeText(context, context.getString(com.zendavel.media.R.string.str_no_available_storage), Toast.LENGTH_SHORT).show();
		}catch (Exception e) {
		DebugLog.log(e);
		}
		return false;
	}

	private static String getCachePhotoThumbName(QCL_Session session,
			FileItem item) {
		String folderPath = getCurrentFolderPath();
		// Slashes become dashes to flatten the path into one name. Server "nas", folder
		// "/Public/Photos" and item "a.jpg" give "nas-Public-Photos-a.jpg".
		folderPath = folderPath.replace("/", "-");
		String thumbName = session.getServerName() + folderPath + "-" + item.getName();
		return thumbName;
	}

    public static boolean checkFileSupportStreaming(FileItem item){
    	// Lookups use the lowercased extension, so the type lists must be keyed in lowercase. Only
    	// the key's presence matters.
    	String filetype = item.getExtention().toLowerCase();
    	boolean isSupport = false;
		String index = AUDIO_TYPE_LIST.get(filetype);
		if(index != null)
			isSupport = true;
		index = VIDEO_TYPE_LIST.get(filetype);
		if(index != null)
			isSupport = true;
		return isSupport;
    }

    /**
     * Type 2 uses the original file and type 3 uses real-time transcoding when supported. Any
     * other type looks for an offline copy, and an empty result always falls back to the original
     * path.
     */
    public static String getTranscodingFilePath(FileItem item, int type){
    	String path = "";
    	String orignalPath = item.getHttpPath();
    	if(type == 2)
    		path = item.getHttpPath();
    	else if(type == 3){
    		if(item.getSupportRealTimeTranscoding().equals("1")){
    			path = getRealTimeTranscodingPath(item);
    		}
    	}
    	else
    		path = getOfflineTranscodedPath(item, type);

    	if(path.equals("")){
    		path = item.getHttpPath();
    	}

    	String str_type = "";
    	// VIDEO_QUALITY_RULE only picks the label for logging and has no effect on the returned
    	// path.
    	if(SystemConfig.VIDEO_QUALITY_RULE == 0)
    		str_type = "360P";
    	else if(SystemConfig.VIDEO_QUALITY_RULE == 1)
    		str_type = "720P";
    	else if(SystemConfig.VIDEO_QUALITY_RULE == 2)
    		str_type = "Original";
    	else if(SystemConfig.VIDEO_QUALITY_RULE == 3)
    		str_type = "Real time";

    	DebugLog.log("Video quality: "+str_type+" path: " + path);
    	ConfigDebugToast.show(mContext, "Video quality: "+str_type+" path: " + path, 1);

    	return path;
    }

    private static String getOfflineTranscodedPath(FileItem item, int type){
    	String path = "";
		try {
			// A flag of "1" means a transcoded copy exists, giving for example
			// "<httpPath>&format=mp4_360". A thrown exception leaves "" so the caller uses the
			// original.
			if(type == 0 && item.getVideoTranscoded360P().equals("1")){
				path = item.getHttpPath() + "&format=mp4_360";
			}
			else if(type == 1 && item.getVideoTranscoded720P().equals("1")){
				path = item.getHttpPath() + "&format=mp4_720";
			}

		} catch (Exception e) {
			DebugLog.log(e);
		}
    	return path;
    }

    private static String getRealTimeTranscodingPath(FileItem item){
    	String orignalPath = item.getHttpPath();
    	String path = "";
    	if(item.getSupportRealTimeTranscoding().equals("1")){
			path = orignalPath + "&rrt=1";
		}

    	return path;
    }

    /**
     * Single and multiple share slots are independent. Setting one replaces the shared type but
     * leaves the other slot as it was.
     */
    public static void putSharingData(Uri uri, String type){
    	shareDataUri = uri;
    	intentType = type;
    }

    public static void putSharingData(ArrayList<Uri> uris, String type){
    	shareDataUris = uris;
    	intentType = type;
    }



    public static Uri getSharingUri(){
    	return shareDataUri;
    }

    public static ArrayList<Uri> getSharingUris(){
    	return shareDataUris;
    }

    public static String getIntentType(){
    	return intentType;
    }


	/**
	 * Null arguments or any exception give "unknown". A null scheme throws at the "file"
	 * comparison and so also yields "unknown".
	 */
	public static String getFileNameByUri(Uri uri, ContentResolver resolver){
    	String fileName = "unknown";
    	if(uri == null || resolver == null){
    		return fileName;
    	}
    	try {
	    	if(uri.getScheme() != null && uri.getScheme().toString().compareTo("content")==0){
	    		Cursor cursor = resolver.query(uri, null, null, null, null);
	
	    	    if (cursor != null && cursor.moveToFirst()) {
	    	        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
	    	        fileName = Uri.parse(cursor.getString(column_index)).getLastPathSegment().toString();
	    	        fileName = column_index>=0?cursor.getString(column_index):fileName;
	    	    }
	    	    if(cursor != null){
	    	    	cursor.close();
	    	    	cursor = null;
	    	    }
	    	}else if(uri.getScheme().compareTo("file")==0){
	    	    fileName = uri.getLastPathSegment().toString();
	    	}else{
	    		Date date = new Date(System.currentTimeMillis());
	    		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	    		// Slashes and colons become dashes so the timestamp can sit inside a file name.
	    		String dataStr = format.format(date).replace("/", "-").replace(":", "-");
	    		fileName= "unknown_" + uri.getLastPathSegment().toString() + "_" + dataStr;
	    	}
    	}catch (Exception e) {
			DebugLog.log("Exception: " + e.toString());
		}
		return fileName;
    }


	/**
	 * Returns "" when the query yields no cursor or throws.
	 */
	public static String getFilePathFromContentUri(Uri contentUri, ContentResolver resolver) {
	     String[] filePathColumn = { MediaStore.Images.Media.DATA };
	     String path = "";
		 Cursor cursor = null;
		 try {
			cursor = resolver.query(contentUri,  filePathColumn, null, null, null);
			if(cursor != null){
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				path = cursor.getString(columnIndex);
				cursor.close();
			}else{
				path = "";
			}

		 }catch (Exception e) {
			 try {
				e.printStackTrace();
			 }catch (Exception e2) {
				e2.printStackTrace();
			 }
		 } finally {
			 if (cursor != null) {
				 cursor.close();
			 }
		 }
         return path;
    }


	/**
	 * Keeps only the last path segment, so a provider-supplied name such as "../../x.txt" becomes
	 * "x.txt". An empty name, ".", ".." or null become "unknown".
	 */
	private static String toLocalFileName(String name) {
		if (name == null) {
			return "unknown";
		}
		String baseName = new File(name).getName();
		if (baseName.length() == 0 || baseName.equals(".") || baseName.equals("..")) {
			return "unknown";
		}
		return baseName;
	}

	public static void saveFileToDownloadFolder(Context context, Uri uri, ContentResolver resolver){
		BufferedInputStream is = null;
	    OutputStream os = null;
	    try{
	    	if(uri != null && !uri.equals("") && resolver != null){
	    		String fileName = toLocalFileName(getFileNameByUri(uri,  resolver));
	    		String internalPath = SystemConfig.getDownloadPath(context);


				// Use the storage access framework when the download folder lies on granted external storage
				List<QCL_ExternalStoragePermissionInfo> infolist = null;
				infolist = QCL_SAFFunc.getExternalStoragePermissionInfo(mContext);
				QCL_ExternalStoragePermissionInfo info = null;
				if(infolist != null && infolist.size() > 0){
					for(QCL_ExternalStoragePermissionInfo item : infolist){
						// The first granted storage root that contains the download path wins.
						// Files there are written through the document API instead of a plain
						// FileOutputStream.
						if(QCL_StorageHelper.isHasSubPath(internalPath, item.mAbsolutePath)){
							info = item;
							break;
						}
					}
				}

	            is = new BufferedInputStream(resolver.openInputStream(uri));
	            File destinationFile = new File(internalPath, fileName);

				if(info == null) {
					os = new BufferedOutputStream(new FileOutputStream(destinationFile));
				}else{
					// The path and file name are joined with no separator, so this branch relies
					// on the download path ending in one.
					os = QCL_SAFFunc.openExternalStorageDocumentFile(mContext, info, internalPath+fileName, false);
				}

	            byte[] buf = new byte[1024];
	            int readNum;
	            while ((readNum = is.read(buf)) != -1) {
	                os.write(buf, 0, readNum);
	            }
	    	}else{
	    		DebugLog.log("Save file to download folder failed");
	    	}
	    } catch (FileNotFoundException e) {
	        DebugLog.log(e);
	    } catch (IOException e) {
	        DebugLog.log(e);
	    } finally {
	        // Both streams are always closed, and close errors are ignored. Copy failures are only
	        // logged, so callers get no failure signal.
	        if (is != null) {
	            try {
	                is.close();
	            } catch (IOException e1) {
	            }
	        }
	        if (os != null) {
	            try {
	                os.close();
	            } catch (IOException e2){
	            }
	        }
	    }
	}


	public static void saveFilesToDownloadFolder(Context context, ArrayList<Uri> uris, ContentResolver resolver){
		// Each URI is saved on its own; one failing copy does not stop the rest.
		for(int i=0;i<uris.size();i++){
			saveFileToDownloadFolder(context, uris.get(i), resolver);
		}
	}


	public static void saveFilesToNas(Context context, String filePath, String intentType, ArrayList<Uri> uris, ContentResolver resolver, QCL_Session session){
		// One save per URI, in list order.
		for(int i=0;i<uris.size();i++){
			saveFileToNas(context,  filePath,  intentType, uris.get(i), resolver,  session);
		}
	}

    /**
     * The local file is chosen in order: the content Uri's file path, then the Uri's own path if
     * that file exists, and only then a copy of the content stream. The file is then queued for
     * upload to the session's server.
     */
    public static void saveFileToNas(Context context,String toplayerForlder,String serverPath,Uri fileUri,ContentResolver contentResolver,QCL_Session qclSession)
    {
        OutputStream outPutStream = null;
        InputStream inputStream = null;
        File m_file = null;
        try
        {
            if(fileUri == null || fileUri.equals("") || contentResolver == null)
            {
                DebugLog.log("Save file to Nas failed");
                return;
            }
            String path = getFilePathFromContentUri(fileUri, contentResolver);
            String externalFileName = getFileNameByUri(fileUri, contentResolver);

            if(path != null && !path.isEmpty())
            {
                m_file = new File(path);
            }
            else
            {
                // fall back to the Uri path, otherwise copy the content stream into the cache
                File file = new File(QCL_Uri.getPath(fileUri));
                if(file != null && file.exists())
                {
                    m_file = new File(QCL_Uri.getPath(fileUri));
                }
                else
                {
                    // Reached only when neither path names a readable file, so the content must be
                    // streamed.
                    inputStream = new BufferedInputStream(contentResolver.openInputStream(fileUri));
                }
            }

            if(m_file == null && inputStream != null)
            {
                // The copy goes into the external cache of mContext, not of the context argument,
                // under the last path segment of the display name.
                m_file = new File(mContext.getExternalCacheDir(), new File(externalFileName).getName());
                outPutStream = new BufferedOutputStream(new FileOutputStream(m_file));
                // Copies in 1 KB chunks until read returns -1. A 2500-byte stream takes three
                // reads: 1024, 1024 and 452 bytes.
                byte[] buffer = new byte[1024];
                int len = 0;
                while ( (len = inputStream.read(buffer)) != -1) {
                    outPutStream.write(buffer, 0, len);
                }
            }

            QCL_Server server = qclSession.getServer();
            if(server != null)
            {
                String to_path = serverPath;
                // The upload item keeps the display name from the Uri even when the local file
                // came from the cache copy or a raw path.
                FileItem fileItem = new FileItem(externalFileName, "","", m_file.getAbsolutePath(), m_file.getParent());
                // With no explicit target, the display path is derived from the top-level folder.
                // If the open-in upload path is "/share/Upload" and its display path is "/Upload",
                // then "/share/Upload/a" becomes "/Upload/a".
                if(to_path == null || to_path.isEmpty())
                {
                    to_path = toplayerForlder.replace(server.getOpeninUploadPath(),server.getOpeninUploadDisplayPath());
                }
                // The thumbnail task is queued before the file itself, for the same server, item
                // and paths.
                CommonResource.addThumbnailUploadTask(context,server,fileItem,toplayerForlder,to_path);
                getUploadService().addUploadItem(server, fileItem, toplayerForlder, to_path, true);
            }
            else
            {
                DebugLog.log("QCL_Session == nullSave file failed");
            }

        }catch (FileNotFoundException e)
        {
            DebugLog.log(e);
        } catch (IOException e)
        {
            DebugLog.log(e);
        }catch (Exception e)
        {
            DebugLog.log(e);
        }
        finally
        {
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (IOException e)
                {
                }
            }
            if (outPutStream != null)
            {
                try
                {
                    outPutStream.close();
                }
                catch (IOException e)
                {
                }
            }
        }
    }

    public static void showMessageAlarm(Context context,String title,String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(false).setTitle(title)
                .setMessage(message)
                .setPositiveButton(context.getResources().getString(R.string.str_ok),
                        new DialogInterface.OnClickListener()
                        {
                            public void onClick(final DialogInterface dialog, final int id)
                            {
                                dialog.dismiss();

                            }
                        });

        builder.create().show();
    }
    public static boolean checkHostIsDeviceName(QCL_Server qclServer)
    {
        if(qclServer == null || qclServer.getHost().isEmpty())
            return false;

        String host = qclServer.getHost();
        if(!host.isEmpty() && host.indexOf(".") == -1)
            return true;
        else
            return false;
    }
    public static boolean checkIsDDNS(String host)
    {
        if(host == null || host.isEmpty())
            return false;

        if(QCL_QNAPCommonResource.checkIsMyQNAPcloud(host) == true)
            return false;
        if(host.charAt(0) == '.' || host.charAt(host.length() - 1) == '.')
            return false;
        if(host.indexOf(".") == -1)
            return false;
        boolean isLanExternalIP = false;
        for(int i = 0; i < host.length(); i++)
        {
            if((host.charAt(i) < 'A' || host.charAt(i) > 'Z') &&
                    (host.charAt(i) < 'a' || host.charAt(i) > 'z'))
                continue;
            isLanExternalIP = true;
            break;
        }
        return isLanExternalIP;
    }
    public static boolean checkIsLanExternalIP(String host)
    {
        boolean isLanExternalIP = false;
        if(host == null || host.isEmpty())
            return false;

        if(CommonResource.countOccurrences(host,".") != 3)
            return false;
        isLanExternalIP = (host.charAt(0) == ' ' || host.charAt(host.length() - 1) == ' ')?false:true;
        for(int i = 0; i < host.length(); i++)
        {
            if((host.charAt(i) < '0' || host.charAt(i) > '9') && host.charAt(i) != '.')
            {
                isLanExternalIP = false;
                break;
            }
        }
        return isLanExternalIP;
    }
    /**
     * Counts non-overlapping matches, because the scan resumes after each match.
     * countOccurrences("aaaa", "aa") is 2, not 3.
     */
    public static int countOccurrences(String haystack,String needle)
    {
        int count = 0;
        for (int i = 0; i < haystack.length(); ){
            int index = haystack.indexOf(needle, i);
            if (index == -1){
                ++i;
            } else {
                i = index + needle.length();
                ++count;
            }
        }
        return count;
    }

    @SuppressLint("DefaultLocale")
    public static boolean checkIPTheSame(String addr1,String addr2)
    {
        if(addr1 == null || addr2 == null)
            return false;
        boolean isTheSameIP = false;
        if(addr1.isEmpty() && addr2.isEmpty())
        {
            isTheSameIP = true;
        }
        else if(!addr1.isEmpty() && !addr2.isEmpty())
        {
            if(addr1.toLowerCase().equals(addr2.toLowerCase()))
            {
                isTheSameIP = true;
            }
        }

        return isTheSameIP;
    }

    /**
     * Unlike checkIPTheSame, an empty value on either side acts as a wildcard and gives true. Null
     * still gives false.
     */
    public static boolean checkTwoAddressIsTheSame(String addr1,String addr2)
    {
        if(addr1 == null || addr2 == null)
            return false;
        boolean isTheSameIP = false;
        if(addr1.isEmpty() || addr2.isEmpty())
        {
            isTheSameIP = true;
        }
        else if(!addr1.isEmpty() && !addr2.isEmpty())
        {
            if(addr1.toLowerCase().equals(addr2.toLowerCase()))
            {
                isTheSameIP = true;
            }
        }
        return isTheSameIP;
    }

    /**
     * Gives true if any entry appears in both lists, ignoring case. A null or empty list on either
     * side is treated as a match.
     */
    public static boolean checkTwoAddressListIsTheSame(ArrayList<String> addr1,ArrayList<String> addr2)
    {
        boolean isTheSameIP = false;
        if(addr1 != null && addr2 != null && !addr1.isEmpty() && !addr2.isEmpty())
        {
            for(String s1_d : addr1)
            {
                for(String s2_d : addr2)
                {
                    if(s1_d.equalsIgnoreCase(s2_d))
                    {
                        isTheSameIP = true;
                        break;
                    }
                }
                if(isTheSameIP)
                    break;
            }
        }
        else
        {
            isTheSameIP = true;
        }

        return isTheSameIP;
    }

    /**
     * Returns "" when the server looks like the same NAS; otherwise it returns the login_wrong_nas
     * message listing the mismatches. Index 1 of nas_result holds the reported myQNAPcloud name
     * and index 2 the DDNS list, so the array needs at least three entries.
     */
    public static String checkIsSameNAS(Context context,QCL_Server qclServer,String[] nas_result)
    {
        String message = "";
        String wrongItem = "";
        if(qclServer == null)
            return message;

        // The myQNAPcloud check runs only when the firmware check on "4.0.0" passes and a name was
        // reported. An empty reported name is still compared if same-NAS confirmation already
        // succeeded.
        if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0",qclServer.getFWversion())
                && nas_result[1] != null && (qclServer.isSameNasConfirmSuccess() || !nas_result[1].isEmpty()))
        {
            // With no stored myQNAPcloud name, the host is compared only when it is itself a
            // myQNAPcloud name.
            if(qclServer.getMycloudnas().isEmpty())
            {
                String hostName = QCL_QNAPCommonResource.getFullHostName(qclServer);
                if(QCL_QNAPCommonResource.checkIsMyQNAPcloud(hostName))
                {
                    if(!CommonResource.checkIPTheSame(hostName,nas_result[1]))
                        wrongItem = "myQNAPcloud";
                }
            }
            else
            {
                if(!CommonResource.checkIPTheSame(qclServer.getMycloudnas(),nas_result[1]))
                    wrongItem = "myQNAPcloud";
            }
        }

        // DDNS is compared only when the server's domain IP is known. Both mismatches give
        // "myQNAPcloud\nDDNS".
        if(!qclServer.isUnknownDomainIP() && nas_result[2] != null)
        {
            boolean isSameDDNS = CommonResource.checkTwoAddressListIsTheSame(qclServer.getDdnsList(), qclServer.converStringToStringList(nas_result[2]));
            if(!isSameDDNS)
            {
                if(!wrongItem.isEmpty())
                    wrongItem += "\n";
                wrongItem += "DDNS";
            }
        }

        if(!wrongItem.isEmpty())
            message = context.getResources().getString(R.string.login_wrong_nas,wrongItem);
        return message;
    }

    /**
     * The context must be an Activity, because it is cast to schedule the dialog on the UI thread.
     * Nothing is shown when there is no server controller.
     */
    public static void showConfirmDialog(
            final Context context,
            String messageTitle,
            String message,
            final QCL_Server qclCloudLinkServer,
            final QCL_Server qclCloudLinkServer_EditServer,
            final QCL_Session session,
            final String refreshServerId,
            final String[] cloudLinkLoginServerDomainName , final int gotoQfileLogin,final QBW_CommandResultController commandResultController)
    {
        try
        {
            if(ServerRuntimeDataManager.getServerController() == null) {
                return;
            }
            if (context != null)
            {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Context myContext = context.getApplicationContext();
                        if (myContext != null) {
                            View vLoginErrorDialog = View.inflate(context, R.layout.hd_widget_login_error_dialog, null);
                            TextView tv_errorInfo = (TextView) vLoginErrorDialog.findViewById(R.id.textView_error_info);
                            tv_errorInfo.setText(message);
                            Button btn_UseOtherConnection = (Button) vLoginErrorDialog.findViewById(R.id.button_UseOtherConnection);
                            btn_UseOtherConnection.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    QBU_DialogMgr.getInstance().closeDialog();
                                    VlinkController1_1 vlinkController = null;
                                    if(commandResultController != null) {
                                        vlinkController = commandResultController.getVlinkController();
                                    }
                                    // Updating the server list runs on a new thread, off the UI
                                    // thread that delivers this click.
                                    Thread thread = new Thread(new updateServerList(context, qclCloudLinkServer, qclCloudLinkServer_EditServer, session, refreshServerId, cloudLinkLoginServerDomainName,vlinkController));
                                    thread.start();
                                }
                            });
                            btn_UseOtherConnection.setText(R.string.keep);
                            Button btn_Modify = (Button) vLoginErrorDialog.findViewById(R.id.button_Modify);
                            boolean isMycloudDomainName = QCL_QNAPCommonResource.checkIsMyQNAPcloud(QCL_QNAPCommonResource.getFullHostName(qclCloudLinkServer));
                            if (isMycloudDomainName) {
                                if (!qclCloudLinkServer.getVlinkId().isEmpty()) {
                                btn_Modify.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        QBU_DialogMgr.getInstance().closeDialog();
                                        // 1 returns to QFileLogin and 2 to
                                        // ChoosePhotoAutoUploadServer. Any other value only closes
                                        // the dialog.
                                        if (gotoQfileLogin == 1) {
                                            Intent intent = QFileLogin.createIntent(context);
                                            intent.setAction("connecttutk");
                                            context.startActivity(intent);
                                        } else if (gotoQfileLogin == 2) {
                                            Intent intent = ChoosePhotoAutoUploadServer.createIntent(context);
                                            intent.setAction("connecttutk");
                                            context.startActivity(intent);
                                        }
                                    }
                                });
                                btn_Modify.setText(R.string.use_cloudlink_to_connect);
                            } else if (qclCloudLinkServer.getDeviceId().isEmpty()) {
                                btn_Modify.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        QBU_DialogMgr.getInstance().closeDialog();
                                        Bundle bd;
                                        // Here every value other than 1 opens
                                        // ChoosePhotoAutoUploadServer, and the target server is
                                        // passed as the "targetServer" parcelable.
                                        if (gotoQfileLogin == 1) {
                                            Intent intent = QFileLogin.createIntent(context);
                                            intent.setAction("qidlogin");
                                            bd = new Bundle();
                                            bd.putParcelable("targetServer", qclCloudLinkServer);
                                            intent.putExtras(bd);
                                            context.startActivity(intent);
                                        } else {
                                            Intent intent = ChoosePhotoAutoUploadServer.createIntent(context);
                                            intent.setAction("qidlogin");
                                            bd = new Bundle();
                                            bd.putParcelable("targetServer", qclCloudLinkServer);
                                            intent.putExtras(bd);
                                            context.startActivity(intent);
                                        }
                                    }
                                });
                                btn_Modify.setText(R.string.qid_signin);
                            } else {
                                // The modify button is hidden when the server has neither a Vlink
                                // ID nor an empty device ID to act on.
                                btn_Modify.setVisibility(View.GONE);
                            }
                        }
                        else
                        {
                            btn_Modify.setVisibility(View.GONE);
                        }
                            Button btn_SaveAnyway = (Button) vLoginErrorDialog.findViewById(R.id.button_Save_anyway);
                            btn_SaveAnyway.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                        QBU_DialogMgr.getInstance().closeDialog();

                                    if (gotoQfileLogin == 1) {
                                        Intent intent = QFileLogin.createIntent(context);
                                        intent.setAction("logout");
                                        context.startActivity(intent);
                                    } else if (gotoQfileLogin == 2) {
                                        Intent intent = ChoosePhotoAutoUploadServer.createIntent(context);
                                        intent.setAction("logout");
                                        context.startActivity(intent);
                                    }
                                }
                            });
                            btn_SaveAnyway.setText(R.string.logout);
                            AlertDialog.Builder alertMessage = new AlertDialog.Builder(myContext);
                            alertMessage.setTitle(messageTitle);
                            alertMessage.setCancelable(false);
                            try {

                                // The dialog is shown through QBU_DialogMgr with the application
                                // context, and the button handlers close it through the same
                                // manager.
                                QBU_DialogMgr.getInstance().createDialog(context.getApplicationContext(), QBU_DialogDef.MessageDialog)
                                        .setCustomView(vLoginErrorDialog)
                                        .setCancelable(false)
                                        .show();
                            } catch (Exception e) {
                                DebugLog.log(e);
                            }
                        }
                    }
                });
            }
        }
        catch (Exception e)
        {
            DebugLog.log(e);
        }
    }
    /**
     * Cached files are cleared only when the server ID differs from the one last stored or a login
     * refresh is pending. The new ID is stored first, so a repeated call for the same server does
     * nothing.
     */
    public static void checkServer (Context context,QCL_Server qclServer) {
        String currentServerID = qclServer.getUniqueID();
        String refreshLoginFlag = qclServer.getLoginRefresh();
        String oldServerID = context.getSharedPreferences("fujitsunasexplorer_preferences", 0).getString("serverID", "");
        if (!currentServerID.toString().equals(oldServerID.toString()) || !refreshLoginFlag.toString().equals("")) {
            context.getSharedPreferences("fujitsunasexplorer_preferences", 0).edit().putString("serverID", currentServerID).commit();

            ServerRuntimeDataManager.getServerController();
            File f = context.getCacheDir();
            String dirName = "";
            if (qclServer != null && !currentServerID.isEmpty())
            {
                // A per-server cache directory is named by the SHA-256 hex of the unique ID. If
                // that directory is not found, dirName falls back to "" and the whole cache
                // directory is targeted.
                String hashCode = HashUtil.computeSha256HexString(qclServer.getUniqueID());
                dirName = hashCode + "/";
                if (!FileController.checkDirectory(f, dirName))
                    dirName = "";
            }

            File nf = new File(f.getAbsolutePath() + File.separator + dirName + "/");

            if (nf != null && nf.isDirectory() && nf.exists()) {
                if (nf.listFiles() != null && nf.listFiles().length > 0) {
                    // Only direct children are deleted. File.delete removes only files and empty
                    // directories, so nested content is left in place.
                    for (File file : nf.listFiles()) {
                        file.delete();
                    }
                }
                nf.delete();
            } else {
                for (File file : f.listFiles()) {
                    file.delete();
                }
            }
            // Clearing the flag means later calls clear the cache again only on a server change.
            qclServer.setLoginRefresh("");
        }
    }
    /**
     * Stores the counts as given, then notifies every non-null listener with int values. A null
     * count is reported as 0, and a non-numeric string throws NumberFormatException.
     */
    public static void setDownloadInfo(String totalCount,String allCompletedCount,String failedCount,String downloadingCount)
    {
        mDownloadTotalCount = totalCount;
        mDownloadAllCompletedCount = allCompletedCount;
        mDownloadFailedCount = failedCount;
        mDownloadIncompleteCount = downloadingCount;

        if(mOnDownloadListenerList.size() > 0)
        {
            int tmpDownlaodTotalCount = mDownloadTotalCount == null ? 0 : Integer.valueOf(mDownloadTotalCount);
            int tmpDownloadAllCompletedCount = mDownloadAllCompletedCount == null ? 0 :Integer.valueOf(mDownloadAllCompletedCount);
            int tmpDownloadFailedCount = mDownloadFailedCount == null ? 0 : Integer.valueOf(mDownloadFailedCount);
            int tmpDownloadIncompletedCount = mDownloadIncompleteCount == null ? 0 : Integer.valueOf(mDownloadIncompleteCount);
            for(OnDownloadListener onDownloadListener : mOnDownloadListenerList)
            {
                if(onDownloadListener != null)
                {
                    onDownloadListener.onDoanload(tmpDownlaodTotalCount,tmpDownloadAllCompletedCount,tmpDownloadFailedCount,tmpDownloadIncompletedCount);
                }
            }
        }
    }
    public static String getDownloadTotalCount()
    {
        return mDownloadTotalCount;
    }
    public static String getDownloadAllCompletedCount()
    {
        return mDownloadAllCompletedCount;
    }
    public static String getDownloadFailedCount()
    {
        return mDownloadFailedCount;
    }
    public static String getDownloadIncompleteCount()
    {
        return mDownloadIncompleteCount;
    }

    public static int getDownloadDisplayCompleteCount()
    {
        return mDownloadDisplayCompleteCount;
    }
    public static void resetDownloadDisplayCompleteCount()
    {
        mDownloadDisplayCompleteCount = 0;
    }
    public static void increaseDownloadDisplayCompleteCount()
    {
        mDownloadDisplayCompleteCount++;
    }

	/**
	 * Stores the raw strings first, then passes parsed ints to listeners. A null count becomes 0,
	 * and a non-numeric string throws NumberFormatException. The listener list must be assigned
	 * before the first call.
	 */
	public static void setUploadInfo(String uploadTotalCount, String uploadAllCompletedCount, String uploadFailedCount, String uploadIncompleteCount) {
		mUploadTotalCount = uploadTotalCount;
		mUploadAllCompletedCount = uploadAllCompletedCount;
		mUploadFailedCount = uploadFailedCount;
		mUploadIncompleteCount = uploadIncompleteCount;

		// With an empty list nothing is parsed, so bad strings only surface later in
		// updateNotification or hasIncompleteTransferTasks.
		if(mOnUploadListenerList.size() > 0) {
			int uploadTotalCountInt = uploadTotalCount == null ? 0 : Integer.valueOf(uploadTotalCount);
			int uploadAllCompletedCountInt = uploadAllCompletedCount == null ? 0 : Integer.valueOf(uploadAllCompletedCount);
			int uploadFailedCountInt = uploadFailedCount == null ? 0 : Integer.valueOf(uploadFailedCount);
			int uploadIncompleteCountInt = uploadIncompleteCount == null ? 0 : Integer.valueOf(uploadIncompleteCount);

			for(OnUploadListener listener : mOnUploadListenerList) {
				if(listener != null) {
					listener.onUpload(uploadTotalCountInt, uploadAllCompletedCountInt, uploadFailedCountInt, uploadIncompleteCountInt);
				}
			}
		}
	}

	public static String getUploadTotalCount() {
		return mUploadTotalCount;
	}
	public static String getUploadAllCompletedCount() {
		return mUploadAllCompletedCount;
	}
	public static String getUploadFailedCount() {
		return mUploadFailedCount;
	}
	public static String getUploadIncompleteCount() {
		return mUploadIncompleteCount;
	}
	public static int getUploadDisplayCompleteCount() {
		return mUploadDisplayCompleteCount;
	}
	public static void resetUploadDisplayCompleteCount() {
		mUploadDisplayCompleteCount = 0;
	}
	public static void increaseUploadDisplayCompleteCount() {
		mUploadDisplayCompleteCount++;
	}

	public static void setAutoPhotoUploadInfo(String autoPhotoUploadTotalCount, String autoPhotoUploadAllCompletedCount, String autoPhotoUploadIncompleteCount) {
		mAutoPhotoUploadTotalCount = autoPhotoUploadTotalCount;
		mAutoPhotoUploadAllCompletedCount = autoPhotoUploadAllCompletedCount;
		mAutoPhotoUploadIncompleteCount = autoPhotoUploadIncompleteCount;

		if(mOnAutoPhotoUploadListenerList.size() > 0) {
			for(OnAutoPhotoUploadListener listener : mOnAutoPhotoUploadListenerList) {
				if(listener != null) {
					int autoPhotoUploadTotalCountInt = autoPhotoUploadTotalCount == null ? 0 : Integer.valueOf(autoPhotoUploadTotalCount);
					int autoPhotoUploadAllCompletedCountInt = autoPhotoUploadAllCompletedCount == null ? 0 : Integer.valueOf(autoPhotoUploadAllCompletedCount);
					int autoPhotoUploadIncompleteCountInt = autoPhotoUploadIncompleteCount == null ? 0 : Integer.valueOf(autoPhotoUploadIncompleteCount);
					listener.onAutoPhotoUpload(autoPhotoUploadTotalCountInt, autoPhotoUploadAllCompletedCountInt, autoPhotoUploadIncompleteCountInt);
				}
			}
		}

		if(mOnAutoPhotoUploadTransferListenerList.size() > 0) {
			for(OnAutoPhotoUploadTransferListener listener : mOnAutoPhotoUploadTransferListenerList) {
				if(listener != null) {
					int autoPhotoUploadIncompleteCountInt = autoPhotoUploadIncompleteCount == null ? 0 : Integer.valueOf(autoPhotoUploadIncompleteCount);
					// Passes the stored average speed with -1 as the timing, since only counts
					// changed here.
					listener.onAutoPhotoUploadTransfer(autoPhotoUploadIncompleteCountInt, mAutoPhotoUploadAverageSpeed, -1);
				}
			}
		}
	}

	public static String getAutoPhotoUploadTotalCount() {
		return mAutoPhotoUploadTotalCount;
	}
	public static String getAutoPhotoUploadAllCompletedCount() {
		return mAutoPhotoUploadAllCompletedCount;
	}
	public static String getAutoPhotoUploadIncompleteCount() {
		return mAutoPhotoUploadIncompleteCount;
	}
	public static int getAutoPhotoDisplayCompleteCount() {
		return mAutoPhotoDisplayCompleteCount;
	}
	public static void resetAutoPhotoDisplayCompleteCount() {
		mAutoPhotoDisplayCompleteCount = 0;
	}
	public static void increaseAutoPhotoDisplayCompleteCount() {
		mAutoPhotoDisplayCompleteCount++;
	}

	public static void setAutoPhotoUploadAverageSpeed(float autoPhotoUploadAverageSpeed, long speedTiming) {
		mAutoPhotoUploadAverageSpeed = autoPhotoUploadAverageSpeed;

		if(mOnAutoPhotoUploadTransferListenerList.size() > 0) {
			for(OnAutoPhotoUploadTransferListener listener : mOnAutoPhotoUploadTransferListenerList) {
				if(listener != null) {
					// The incomplete count is read from the stored field, so it reflects the last
					// setAutoPhotoUploadInfo call.
					int autoPhotoUploadIncompleteCountInt = mAutoPhotoUploadIncompleteCount == null ? 0 : Integer.valueOf(mAutoPhotoUploadIncompleteCount);
					listener.onAutoPhotoUploadTransfer(autoPhotoUploadIncompleteCountInt, autoPhotoUploadAverageSpeed, speedTiming);
				}
			}
		}
	}

	public static String getAutoPhotoUploadAverageSpeed(Context context) {
		// The cast drops the fraction. For example, 1536.9 bytes/s is formatted from 1536, then
		// "/s" is appended.
		return QCL_FileSizeConvert.convertToStringRepresentation(context, (long)mAutoPhotoUploadAverageSpeed) + "/s";
	}

	public static void setCurrentExtractFolderPath(String currentExtractFolderPath) {
		mCurrentExtractFolderPath = currentExtractFolderPath;
	}
	public static String getCurrentExtractFolderPath() {
		return mCurrentExtractFolderPath;
	}
	public static void setCurrentExtractFolderDisplayPath(String currentExtractFolderDisplayPath) {
		mCurrentExtractFolderDisplayPath = currentExtractFolderDisplayPath;
	}
	public static String getCurrentExtractFolderDisplayPath() {
		return mCurrentExtractFolderDisplayPath;
	}

	/**
	 * A service that is not set counts as having no tasks.
	 */
	public static boolean hasTransferTasks(QCL_Server server) {
		if((sDownloadService != null && sDownloadService.hasTasks(server)) ||
				(sUploadService != null && sUploadService.hasTasks(server))) {
			return true;
		}else {
			return false;
		}
	}

	/**
	 * True if the server is the target of any of the three auto upload kinds.
	 */
	public static boolean isQsyncServiceServer(QCL_Server server) {
		if(isAutoUploadServer(server)) {
			return true;
		}else if(isQGenieAutoUploadServer(server)) {
			return true;
		}else if(isMonitorFolderAutoUploadServer(server)) {
			return true;
		}else {
			return false;
		}
	}

	public static boolean isAutoUploadServer(QCL_Server server) {
		QBW_ServerController serverController = ServerRuntimeDataManager.getServerController();
		if(serverController != null) {
			QCL_Server qsyncServer = serverController.getQsyncServer();
			// Servers match by unique id, not by identity. A null server, null controller or no
			// configured server gives false, but a null id on the passed server throws.
			if(server != null && qsyncServer != null && server.getUniqueID().equals(qsyncServer.getUniqueID())) {
				return true;
			}
		}
		return false;
	}

	public static boolean isQGenieAutoUploadServer(QCL_Server server) {
		QBW_ServerController serverController = ServerRuntimeDataManager.getServerController();
		if(serverController != null) {
			QCL_Server qgenieAutoUploadServer = serverController.getQGenieAutoUploadServer();
			if(server != null && qgenieAutoUploadServer != null && server.getUniqueID().equals(qgenieAutoUploadServer.getUniqueID())) {
				return true;
			}
		}
		return false;
	}

	public static boolean isMonitorFolderAutoUploadServer(QCL_Server server) {
		QBW_ServerController serverController = ServerRuntimeDataManager.getServerController();
		if(serverController != null) {
			QCL_Server monitorFolderAutoUploadServer = serverController.getMonitorFolderAutoUploadServer();
			if(server != null && monitorFolderAutoUploadServer != null && server.getUniqueID().equals(monitorFolderAutoUploadServer.getUniqueID())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A null count is skipped, but a non-numeric one throws.
	 */
	public static boolean hasIncompleteTransferTasks() {
		if(mUploadIncompleteCount != null && Integer.valueOf(mUploadIncompleteCount) > 0) {
			return true;
		}else if(mDownloadIncompleteCount != null && Integer.valueOf(mDownloadIncompleteCount) > 0) {
			return true;
		}else if(mAutoPhotoUploadIncompleteCount != null && Integer.valueOf(mAutoPhotoUploadIncompleteCount) > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Listeners are not notified and the display count is left unchanged.
	 */
	public static void resetAutoPhotoUploadInfo() {
		CommonResource.mAutoPhotoUploadTotalCount = "0";
		CommonResource.mAutoPhotoUploadAllCompletedCount = "0";
		CommonResource.mAutoPhotoUploadIncompleteCount = "0";
		CommonResource.mAutoPhotoUploadAverageSpeed = 0;
	}

	public static void startNotificationTimer(Context context, int delaymillis) {
		notificationContext = context;
		// The context is kept even when null, and a stored preference of 0 turns the timer off
		// without posting.
		if (notificationContext == null) {
			return;
		} else if (notificationContext.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE).getInt("show_transfer_status_notification", 1) == 0) {
			timerWorking = false;
			return;
		}

		// Removes any pending check first, so at most one delayed callback is queued.
		stopNotificationTimer();

		if (handlerCheckNotification == null) {
			handlerCheckNotification = new Handler(Looper.getMainLooper());
		}
		if (handlerCheckNotification != null) {
			timerWorking = true;
			handlerCheckNotification.postDelayed(updateTransferStatusRunnable, delaymillis);
		}
	}

	public static void stopNotificationTimer() {
		if (handlerCheckNotification != null) {
			handlerCheckNotification.removeCallbacks(updateTransferStatusRunnable);
			// timerWorking is cleared only once a handler exists.
			timerWorking = false;
		}
	}

	/**
	 * Android O and newer only. Calling it again with the same id only refreshes the channel name.
	 */
	public static void initMusicPlayerChannel(NotificationManager notificationManager, Context context) {
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			if(notificationManager != null && context != null) {
				NotificationChannel notificationChannel = new NotificationChannel("NASFileExplorer_MusicPlayer_ID", context.getString(com.zendavel.media.R.string.str_music_player_channel), NotificationManager.IMPORTANCE_LOW);
				notificationManager.createNotificationChannel(notificationChannel);
			}
		}
	}

	public static void initBackgroundTaskChannel(NotificationManager notificationManager, Context context) {
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			if(notificationManager != null && context != null) {
				NotificationChannel notificationChannel = new NotificationChannel("NASFileExplorer_Channel_ID", context.getString(com.zendavel.media.R.string.str_background_task_channel), NotificationManager.IMPORTANCE_DEFAULT);
				notificationManager.createNotificationChannel(notificationChannel);
			}
		}
	}

	public static void updateNotification(Context context, boolean isCallDirectly) {
		boolean isShowNotification = false; //Only show notification when there are tasks

		try{
			if (context != null) {
				NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				Notification notification = null;
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
					initBackgroundTaskChannel(mNotificationManager, context);
					// The channel id must match the one created in initBackgroundTaskChannel.
					Notification.Builder mBuilder = new Notification.Builder(context, "NASFileExplorer_Channel_ID");
					notification = mBuilder.build();
				}else {
					notification = new Notification();
					notification.defaults |= Notification.DEFAULT_SOUND;
				}

				Intent notificationIntent = new Intent(context, QfileBackgroundTaskActivity.class);
				notificationIntent.putExtra("bg_task_page_type", 0);
				notificationIntent.putExtra("bg_from_summary", 0);
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

				String downloadTotalCount = CommonResource.getDownloadTotalCount();
				String uploadTotalCount = CommonResource.getUploadTotalCount();
				String autoPhotoUploadTotalCount = CommonResource.getAutoPhotoUploadTotalCount();
				// parseInt throws on a null or non-numeric count. The catch below logs it and
				// leaves the notification as it was.
				int downloadTotalCountInt = Integer.parseInt(downloadTotalCount);
				int uploadTotalCountInt = Integer.parseInt(uploadTotalCount);
				int autoPhotoUploadTotalCountInt = Integer.parseInt(autoPhotoUploadTotalCount);
				int downloadFailedCountInt = Integer.parseInt(CommonResource.getDownloadFailedCount());
				int uploadFailedCountInt = Integer.parseInt(CommonResource.getUploadFailedCount());
				int downloadCompleteCountInt = Integer.parseInt(CommonResource.getDownloadAllCompletedCount());
				int uploadCompleteCountInt = Integer.parseInt(CommonResource.getUploadAllCompletedCount());
				int autoPhotoUploadCompleteCountInt = Integer.parseInt(CommonResource.getAutoPhotoUploadAllCompletedCount());
				int uploadDisplayCompleteCount = CommonResource.getUploadDisplayCompleteCount();
				int downloadDisplayCompleteCount = CommonResource.getDownloadDisplayCompleteCount();
				int autoPhotoUploadDisplayCompleteCount = CommonResource.getAutoPhotoDisplayCompleteCount();
				if(downloadTotalCountInt > 0 || uploadTotalCountInt > 0 || autoPhotoUploadTotalCountInt > 0) {
					isShowNotification = true;
				}

				if (isShowNotification) {
					String message = QBU_RemoteView_TransferStatus.getTransferStatusMessageString(context, downloadDisplayCompleteCount, uploadDisplayCompleteCount, autoPhotoUploadDisplayCompleteCount);

					// An empty message stops polling but does not cancel a notification that is
					// already shown.
					if(message.isEmpty()) {
						stopNotificationTimer();
						return;
					}
					boolean displayProgress = false;
					// A scheduled call (isCallDirectly false) only posts when some category is
					// fully settled and has new completions since the last post. A direct call
					// skips this check. For example, with downloads total 0, complete 0, failed 0,
					// the sum matches but a display count of 0 adds nothing.
					if(!isCallDirectly) {
						if(downloadCompleteCountInt + downloadFailedCountInt == downloadTotalCountInt) {
							if(downloadDisplayCompleteCount > 0) {
								displayProgress = true;
							}
						}
						if(uploadCompleteCountInt + uploadFailedCountInt == uploadTotalCountInt) {
							if(uploadDisplayCompleteCount > 0) {
								displayProgress = true;
							}
						}
						if(autoPhotoUploadCompleteCountInt == autoPhotoUploadTotalCountInt) {
							if(autoPhotoUploadDisplayCompleteCount > 0) {
								// Auto upload with fewer than 200 new completions does not post.
								// It only re-arms a 4 second refresh, so small batches update the
								// view without posting on each completion.
								if(autoPhotoUploadDisplayCompleteCount < 200) {
									startNotificationTimer(context, 1000 * 4); //refresh UI every 4 seconds for autoUpload
								}else {
									displayProgress = true;
								}
							}
						}
						if(!displayProgress) { //return when there is no task to display progress bar
							return;
						}
					}

					int smalliconId = R.drawable.ic_notofication_qfile;
					RemoteViews remoteViews = QBU_RemoteView_TransferStatus.createRemoteView(context, message, smalliconId);
					remoteViews.setTextViewText(com.zendavel.media.R.id.qbu_base_notification_transferStatus_textView_Title,
							context.getString(R.string.str_transfer_status));
					remoteViews.setTextViewText(com.zendavel.media.R.id.qbu_base_notification_transferStatus_textView_Message, message);

					SharedPreferences sharedPreferences = context.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);
					// Preference value 1, the default, means show. Any other value removes the
					// notification.
					if (sharedPreferences.getInt("show_transfer_status_notification", 1) == 1) {
						notification.contentView = remoteViews;
						notification.contentIntent = contentIntent;
						notification.icon = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP ? R.drawable.ic_launcher_qfile : smalliconId;
						// Assigning flags replaces any earlier flag bits. Only-alert-once keeps
						// the pre-O default sound from replaying on each refresh.
						notification.flags = Notification.FLAG_ONLY_ALERT_ONCE;
						// The same id 555555 is used for notify and both cancels. Changing one
						// without the others leaves a stale notification.
						mNotificationManager.notify(555555, notification);
					} else {
						mNotificationManager.cancel(555555);
					}

					// Display counts restart at zero after each post, so the next check sees only
					// completions since this one.
					resetUploadDisplayCompleteCount();
					resetDownloadDisplayCompleteCount();
					resetAutoPhotoDisplayCompleteCount();
					// Once every category is settled (complete plus failed equals total), polling
					// stops. Otherwise the next check runs after mNotificationTime.
					if(downloadCompleteCountInt + downloadFailedCountInt == downloadTotalCountInt &&
						uploadCompleteCountInt + uploadFailedCountInt == uploadTotalCountInt &&
						autoPhotoUploadCompleteCountInt == autoPhotoUploadTotalCountInt) {
						stopNotificationTimer();
					}else {
						startNotificationTimer(context, mNotificationTime);
					}
				} else {
					mNotificationManager.cancel(555555);
					stopNotificationTimer();
				}
			}
		}catch(Exception e) {
			DebugLog.log(e);
		}
	}

	/**
	 * Returns null when the extension is not a listed photo or video, when no row matches, or on
	 * any exception, including a null path. The cursor is always closed.
	 */
	public static Uri getMediaStoreThumbnailContentUri(Context context, String path) {
		Uri mediastore_uri = null;
		long media_id = 0;
		Cursor cursor = null;
		try {
			// The extension is taken after the last dot, only when that dot is neither the first
			// nor the last character. For example, "/a/b.JPG" gives "jpg", while ".nomedia" and
			// "x." give "". Keys in the type maps are looked up lowercase.
			int last_index = path.lastIndexOf('.');
			String type = "";
			if(last_index > 0 && last_index < path.length()-1) {
				type = path.substring(last_index+1).toLowerCase();
			}
			// The query matches the DATA column against the exact path.
			if (CommonResource.PHOTO_TYPE_LIST.get(type) != null) {
				cursor = context.getContentResolver().query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Images.Media._ID},
						MediaStore.Images.Media.DATA + "=? ",
						new String[] {
								path
						}, null);

				if (cursor != null && cursor.moveToFirst()) {
					media_id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
					mediastore_uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, media_id);
				}
			}
			else if (CommonResource.VIDEO_TYPE_LIST.get(type) != null) {
				cursor = context.getContentResolver().query(
						MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Video.Media._ID},
						MediaStore.Video.Media.DATA + "=? ",
						new String[] {
								path
						}, null);
				if (cursor != null && cursor.moveToFirst()) {
					media_id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
					mediastore_uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, media_id);
				}
			}
		} catch (Exception e) {
			DebugLog.log(e);
		}
		finally {
			if(cursor !=null)
				cursor.close();
		}
		DebugLog.log("uri: "+mediastore_uri);

		return mediastore_uri;
	}

	/**
	 * A null path throws inside the try, so the result is false.
	 */
	public static boolean isMultimediaType(String path)
	{
		boolean is_existed = false;
		try {
			int last_index = path.lastIndexOf('.');
			String type = "";
			if(last_index > 0 && last_index < path.length()-1) {
				type = path.substring(last_index+1).toLowerCase();
			}
			int flag = 0;

			// Each map a type appears in adds one. Any hit counts as multimedia.
			flag = PHOTO_TYPE_LIST.get(type) == null ? flag : ++flag;

			flag = AUDIO_TYPE_LIST.get(type) == null ? flag : ++flag;

			flag = VIDEO_TYPE_LIST.get(type) == null ? flag : ++flag;
			is_existed = (flag > 0) ? true : false;
		}catch(Exception e) {
			DebugLog.log(e);
		}
		return is_existed;
	}

    /**
     * Returns the MediaStore content URI of the image or video row whose DATA column equals the
     * path. Returns null if the extension is in neither list, no row matches, or the query throws.
     * An extension in both lists is looked up as a photo only.
     */
    public static String getMediaStoreThumbnailContentUriPath(Context context, String path) {
        Cursor cursor = null;
        String ext = "";
        String uri = null;
        final String[] kind = new String[] { MediaStore.MediaColumns._ID };
        try {
            ContentResolver cr = context.getContentResolver();
            // pos > 0 skips a name made only of a leading dot, and pos < length - 1 skips a
            // trailing dot. For example, "/sdcard/DCIM/a.JPG" yields "jpg", and "/sdcard/.mp4"
            // yields "".
            int pos = path.lastIndexOf('.');
            if (pos > 0 && pos < path.length() - 1)
                ext = path.substring(pos + 1).toLowerCase();

            if (PHOTO_TYPE_LIST.get(ext) != null) {
                // Exact path match with a bound argument, so quotes in the path need no escaping.
                cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, kind, MediaStore.Images.Media.DATA + "=? ", new String[]{path}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    final int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    Uri mediaUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                    uri = mediaUri.toString();
                }
            }
            else if (VIDEO_TYPE_LIST.get(ext) != null) {
                cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, kind, MediaStore.Video.Media.DATA + "=? ", new String[]{path}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    final int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    Uri mediaUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
                    uri = mediaUri.toString();
                }
            }
        } catch (Exception ex) {
            DebugLog.log(ex);
        } finally {
            // The cursor is closed on every path, including after an exception.
            if (cursor != null)
                cursor.close();
        }
        DebugLog.log("uri: " +uri);
        return uri;
    }

    /**
     * Like getMediaStoreThumbnailContentUriPath, but returns the MICRO_KIND thumbnail itself.
     * Video thumbnails get the video icon drawn over them and come back scaled to the grid size.
     * Returns null when nothing is found or anything throws.
     */
    public static Bitmap getMediaStoreThumbnail(Context context, String path) {
        Cursor cursor = null;
        Bitmap thumbnail = null;
        String ext = "";
        // -1 means no matching row; a real _ID is never negative.
        long id = -1;
        final String[] kind = new String[] { MediaStore.MediaColumns._ID };
        try {
            ContentResolver cr = context.getContentResolver();
            int pos = path.lastIndexOf('.');
            if (pos > 0 && pos < path.length() - 1)
                ext = path.substring(pos + 1).toLowerCase();

            if (PHOTO_TYPE_LIST.get(ext) != null) {
                cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, kind, MediaStore.Images.Media.DATA + "=? ", new String[]{path}, null);
            } else if (VIDEO_TYPE_LIST.get(ext) != null) {
                cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, kind, MediaStore.Video.Media.DATA + "=? ", new String[]{path}, null);
            }

            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            }

            if (id > -1) {
                if (PHOTO_TYPE_LIST.get(ext) != null) {
                    thumbnail = MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MICRO_KIND, (BitmapFactory.Options) null);
                } else if (VIDEO_TYPE_LIST.get(ext) != null) {
                    // This may be null. bitmapOverlay then throws internally and returns null, so
                    // the method returns null too.
                    Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, id, MediaStore.Video.Thumbnails.MICRO_KIND, null);
                    Bitmap videoIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.video_icon);
                    thumbnail = bitmapOverlay(bitmap, videoIcon);
                }

            }
        } catch (Exception ex) {
            DebugLog.log(ex);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return thumbnail;
    }

    /**
     * Draws bmp2 stretched to bmp1's size on top of bmp1, then scales the result to
     * mCalcGridViewColumnWidth square without keeping the aspect ratio. For example, 128x72
     * becomes 96x96. Any exception, such as a null input, yields null.
     */
    public static Bitmap bitmapOverlay(final Bitmap bmp1, final Bitmap bmp2) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
            Bitmap scaledBitmap2 = Bitmap.createScaledBitmap(bmp2, bmp1.getWidth(), bmp1.getHeight(), false);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(bmp1, 0.0f, 0.0f, null);
            canvas.drawBitmap(scaledBitmap2, 0.0f, 0.0f, null);
            // The stretched copy is only needed for the draw above.
            scaledBitmap2.recycle();

            Bitmap mp = Bitmap.createScaledBitmap(bitmap, mCalcGridViewColumnWidth, mCalcGridViewColumnWidth, false);
            return mp;
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return null;
    }

    /**
     * The same URI always maps to the same 64-character hex SHA-256 name, so it can serve as a
     * cache file name.
     */
    public static String thumbnailFileNameGenerator(String imageURI){
        String fileName = HashUtil.computeSha256HexString(imageURI);
        return fileName;
    }

    /**
     * Offered when the transcode resource is full. Does nothing off the main thread. The click
     * indices follow the order of items, so reordering the array means updating the switch.
     */
    public static void showOnlineVideoStreamingManagementOriginalChoiceDialog(final Activity activity, final QCL_Session session, final FileItem currentFile, final VideoInfo videoInfo) {
        final Looper looper = Looper.myLooper();
        final Looper UILooper = Looper.getMainLooper();
        if(looper == UILooper)
        {
            final CharSequence[] items = {activity.getResources().getString(com.zendavel.media.R.string.str_playback_now),
                    activity.getResources().getString(com.zendavel.media.R.string.str_online_transcode_management),
                    activity.getResources().getString(com.zendavel.media.R.string.str_playback_original_file),
                    activity.getResources().getString(R.string.cancel)};

            final AlertDialog.Builder ab=new AlertDialog.Builder(activity);

            final TextView textView = new TextView(activity);
            textView.setText(com.zendavel.media.R.string.str_online_transcode_resource_full_choose_action_title);
            textView.setTextAppearance(activity, android.R.style.TextAppearance_Large);
            addPaddingForTitleTextView(activity, textView);
            ab.setCustomTitle(textView);

            ab.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    // The search path, when non-empty, overrides the browsed folder. It is stored
                    // on the file before any branch runs.
                    String folderPath = getCurrentFolderPath();
                    if(currentFile.getSearchPath() != null && currentFile.getSearchPath().length() > 0)
                    {
                        folderPath = currentFile.getSearchPath();
                    }
                    currentFile.setFolderPath(folderPath);

                    Intent intent = null;
                    switch (item) {
                        case 0:
                            showVideoPlayerSelectDlg(activity, session, currentFile, videoInfo);
                            break;
                        case 1:
                            intent = OnlineTranscodeManagementActivity.createIntent(activity, session, currentFile, videoInfo);
                            activity.startActivity(intent);
                            break;
                        case 2:
                            // Playing the original uses a fresh VideoInfo that carries the file's
                            // AirPlay path instead of the transcoded URL.
                            VideoInfo videoInfoTmp = new VideoInfo(0, false);
                            videoInfoTmp.setMediaURL(currentFile.getAirplayPath());
                            showVideoPlayerSelectDlg(activity, session, currentFile, videoInfoTmp);
                            break;
                        case 3:
                            dialog.dismiss();
                            break;
                    }
                }
            });
            AlertDialog alert = ab.create();

            alert.show();

        }
    }

    /**
     * Same dialog shape as the resource-full one, but the first item retries the resource check
     * instead of playing. Indices 0..2 follow the order of items.
     */
    public static void showOnlineVideoTranscodeNonAdminUserChoiceDialog(final Activity activity, final QCL_Session session, final FileItem currentFile, final VideoInfo videoInfo) {
        final Looper looper = Looper.myLooper();
        final Looper UILooper = Looper.getMainLooper();
        if(looper == UILooper)
        {
            final CharSequence[] items = {activity.getResources().getString(com.zendavel.media.R.string.retry),
                    activity.getResources().getString(com.zendavel.media.R.string.str_playback_original_file),
                    activity.getResources().getString(R.string.cancel)};

            final AlertDialog.Builder ab=new AlertDialog.Builder(activity);

            final TextView textView = new TextView(activity);
            textView.setText(com.zendavel.media.R.string.str_online_transcode_resource_full_choose_action_title);
            textView.setTextAppearance(activity, android.R.style.TextAppearance_Large);
            addPaddingForTitleTextView(activity, textView);
            ab.setCustomTitle(textView);

            ab.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {

                    if(item == 0)
                    {
                        streamingVideoCheckNASResourceState(activity, session, currentFile, videoInfo);
                    }

                    if(item == 1)
                    {
                        VideoInfo videoInfoTmp = new VideoInfo(0, false);
                        videoInfoTmp.setMediaURL(currentFile.getAirplayPath());
                        showVideoPlayerSelectDlg(activity, session, currentFile, videoInfoTmp);
                    }

                    if(item == 2)
                    {
                        dialog.dismiss();
                    }
                }
            });
            AlertDialog alert = ab.create();

            alert.show();

        }
    }

    /**
     * Shown after a transcode failure. Its options and indices match
     * showOnlineVideoTranscodeNonAdminUserChoiceDialog.
     */
    public static void showOnlineVideoTranscodeUnknownErrorChoiceDialog(final Activity activity, final QCL_Session session, final FileItem currentFile, final VideoInfo videoInfo) {
        final Looper looper = Looper.myLooper();
        final Looper UILooper = Looper.getMainLooper();
        if(looper == UILooper)
        {
            final CharSequence[] items = {activity.getResources().getString(com.zendavel.media.R.string.retry),
                    activity.getResources().getString(com.zendavel.media.R.string.str_playback_original_file),
                    activity.getResources().getString(R.string.cancel)};

            final AlertDialog.Builder ab=new AlertDialog.Builder(activity);

            final TextView textView = new TextView(activity);
            textView.setText(com.zendavel.media.R.string.str_error_online_transcode_failed);
            textView.setTextAppearance(activity, android.R.style.TextAppearance_Large);
            addPaddingForTitleTextView(activity, textView);
            ab.setCustomTitle(textView);

            ab.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {

                    if(item == 0)
                    {
                        streamingVideoCheckNASResourceState(activity, session, currentFile, videoInfo);
                    }

                    if(item == 1)
                    {
                        VideoInfo videoInfoTmp = new VideoInfo(0, false);
                        videoInfoTmp.setMediaURL(currentFile.getAirplayPath());
                        showVideoPlayerSelectDlg(activity, session, currentFile, videoInfoTmp);

                    }

                    if(item == 2)
                    {
                        dialog.dismiss();
                    }
                }
            });
            AlertDialog alert = null;
            // If the dialog cannot be created or shown, the exception is only printed and no
            // dialog appears.
            try {
                alert = ab.create();
                alert.show();
            }catch(Exception e)
            {
                e.printStackTrace();
            }

        }
    }

    /**
     * Only acts on the main thread. It shows the progress dialog there, runs
     * videoPlaybackPreProcess on a worker thread, and dismisses the dialog back on the UI thread.
     */
    public static void startOnlineVideoStreamingProcess(final Activity activity, final QCL_Session session, final FileItem currentFile)
    {
        final Looper looper = Looper.myLooper();
        final Looper UILooper = Looper.getMainLooper();
        if(looper == UILooper)
        {
            showLoadingProgressDialog(activity, false, false);

            Thread event = new Thread(new Runnable() {
                @Override
                public void run() {
                    try
                    {
                        videoPlaybackPreProcess(activity, session, currentFile);
                    }catch (Exception e)
                    {
                        DebugLog.log(e);
                    }finally
                    {
                        // Placed in finally so the progress dialog is dismissed even when
                        // preprocessing throws.
                        activity.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run() {
                                dismissLoadingProgressDialog();
                            }
                        });
                    }
                }
            });
            event.start();
        }
    }

    public static void streamingVideoWithOtherApps(final Activity activity, final QCL_Session session, final FileItem fileItem, final VideoInfo videoInfo) {
        // The notice shows while show_open_video_message is 1, which is also the default when
        // unset.
        final SharedPreferences preferences = activity.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);
        int showOpenVideoMessage = preferences.getInt("show_open_video_message", 1);

        if(showOpenVideoMessage==1){
            View layout = View.inflate(activity, R.layout.checkbox_framelayout, null);
            CheckBox checkBox = (CheckBox)layout.findViewById(com.zendavel.media.R.id.checkbox);
            checkBox.setText(com.zendavel.media.R.string.str_do_not_show_this_message_again);
            // The choice is written the moment the box is toggled, not on OK. Cancelling the
            // dialog still keeps it, but no playback starts.
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean ischecked) {
                    DebugLog.log("isChecked: "+ischecked);
                    SharedPreferences.Editor editor = preferences.edit();
                    if (ischecked) {
                        editor.putInt("show_open_video_message", 0).commit();
                    }else{
                        editor.putInt("show_open_video_message", 1).commit();
                    }
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(com.zendavel.media.R.string.str_choose_application);
            builder.setMessage(com.zendavel.media.R.string.str_open_video_suggestion_message)
                    .setView(layout)
                    .setCancelable(true)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int id) {
                                videoPlaybackStartActivity(activity, session, fileItem, videoInfo);
                            }
                        }
                    )
                    .show();
        }else {
            videoPlaybackStartActivity(activity, session, fileItem, videoInfo);
        }

    }

    /**
     * Same as the full overload with fromShareLink false.
     */
    public static void playwithVLC(final Activity activity, final QCL_Session session, final FileItem fileItem, final VideoInfo videoInfo, boolean withCast){
        playwithVLC(activity, session, fileItem, videoInfo, withCast, false);
    }

    public static void playwithVLC(final Activity activity, final QCL_Session session, final FileItem fileItem, final VideoInfo videoInfo, boolean withCast, boolean fromShareLink){
        // Without an activity nothing can be launched; only the progress dialog is cleared.
        if(activity == null){
            dismissLoadingProgressDialog();
            return;
        }
        Intent intent = null;
        try {
            CommonResource.showLoadingProgressDialog(activity);
            // without a session the link permission is granted; otherwise only admins get it
            String requestLinkPermission = "0";
            if (session == null) {
                requestLinkPermission = "1";
            }else {
                if (session.isAdmin()) {
                    requestLinkPermission = "1";
                }
            }

            MimeTypeParser mp = new MimeTypeParser();
            XmlResourceParser xrp = activity.getResources().getXml(R.xml.mimetypes);
            MimeTypes types = null;
            try {
                types = mp.fromXmlResource(xrp);
            } catch (XmlPullParserException e) {
                DebugLog.log(e);
            } catch (IOException e) {
                DebugLog.log(e);
            } finally {
                xrp.close();
            }

            String mediaURL = videoInfo.getMediaURL();

            String mime_type = "video/mp4";
            ConfigDebugToast.show(activity, "http Link: " + mediaURL, Toast.LENGTH_LONG);
            DebugLog.log("http Link: " + mediaURL);
            // Resolution 0 means the original file, so its type comes from the file name.
            // Otherwise the stream is transcoded: mp4 in general, flv for real-time transcoding.
            if (videoInfo.getResolution() == 0) {
                if (types != null)
                    mime_type = types.getMimeType(fileItem.getName());
                else
                    mime_type = "video/" + "*";
            } else {
                if(!videoInfo.isRealTimeTranscode()) {
                    mime_type = "video/mp4";
                }else{
                    mime_type = "video/flv";
                }
            }
            DebugLog.log("Mime type: " + mime_type);
            videoInfo.setMimeType(mime_type);
           if (QCL_BoxServerUtil.isTASDevice()) {
                String currentRealPath = "";
                // All ACTION_VIEW handlers for any type are queried only to find the gallery3d
                // package.
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setType("*/*");
                PackageManager packageManager = activity.getPackageManager();
                List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);

                // This branch covers a local or auto TV-remote server, or no session at all.
                if ((session != null && session.getServer() != null && session.getServer().isTVRemoteByAuto()) || (session == null)) {
                    if(!CommonResource.getCurrentRealLoaclPath().isEmpty()){
                        currentRealPath = QCL_BoxServerUtil.getTasLocalRealTransferPath(session != null ? session.getServer() : null, CommonResource.getCurrentFullFolderPath(fileItem), false);
                    }else {
                        currentRealPath = QCL_BoxServerUtil.getTasLocalTransferPath(session != null ? session.getServer() : null, CommonResource.getCurrentFullFolderPath(fileItem), false);
                    }
                    if(session == null) {
                        currentRealPath = videoInfo.getMediaURL();
                        if (!currentRealPath.startsWith("file:/")){
                            currentRealPath = "file://"+videoInfo.getMediaURL();
                        }
                    }
                } else if (videoInfo != null) {
                    currentRealPath = videoInfo.getMediaURL();
                } else if(fileItem != null) {
                    currentRealPath = fileItem.getHttpPath();
                }

                // The progress dialog is dismissed before launching, so it is gone even when no
                // player starts.
                CommonResource.dismissLoadingProgressDialog();

                // Only gallery3d's MovieActivity is launched here. If that package is absent or
                // the path is empty, nothing opens.
                if (!activities.isEmpty() && currentRealPath != null && !currentRealPath.isEmpty()) {

                    for (ResolveInfo info : activities) {
                        intent = new Intent(Intent.ACTION_VIEW);
                        if (info.activityInfo.packageName.toLowerCase().contains("com.android.gallery3d")) {
                            intent.setDataAndType(QCL_Uri.parse(currentRealPath, activity, intent), mime_type);

                            intent.setPackage("com.android.gallery3d");
                            intent.setClassName("com.android.gallery3d",
                                    "com.android.gallery3d.app.MovieActivity");
                            intent.setAction(Intent.ACTION_MAIN);

                            activity.startActivity(intent);
                            break;
                        }
                    }
                }
            } else {
                // Casting first disconnects any current cast session and resets the player
                // manager's output mode.
                if(withCast){
                    mCastManager = QfileApplication.getCastManager(activity);
                    if(mCastManager != null && mCastManager !=null){
                        mCastManager.disconnect();
                    }
                    MediaPlayerManager mpm = MediaPlayerManager.initialize(activity, session==null?null:session.getServer(), session, "video");
                    if(mpm != null){
                        mpm.setOutputMode(0);
                    }
                }
                List<FileItem> fileItemList = new ArrayList<FileItem>();
                fileItemList.add(fileItem);
                // VideoPlayer takes the file, info, folder and permission from these static
                // setters. The intent below carries only flags and the session, so this call must
                // come before startActivity.
                VideoPlayer.setVideoInfo(fileItem, session, videoInfo, getCurrentFolderPath(), requestLinkPermission, withCast);
                QCL_Server currentServer = (session!=null)?session.getServer(): null;
                String currentServerUniqueID = null;
                if(currentServer != null){
                    currentServerUniqueID = currentServer.getUniqueID();
                }
                dismissLoadingProgressDialog();

                intent = new Intent();
                VideoPlayer.setIsFromQfile(true);
                intent.putExtra("fromQfile", true);
                intent.putExtra("from_sharelink", fromShareLink);
                intent.putExtra("session", session);
                intent.setClass(activity, VideoPlayer.class);
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            // Any failure clears the progress dialog so it never stays on screen.
            dismissLoadingProgressDialog();
            DebugLog.log(e);
        }
    }

    /**
     * Picks the player from the "video_playback_player" preference: 0 and 2 play directly, 1 plays
     * directly only when the native player can take the file, and 3 always shows the choice
     * dialog. A connected Chromecast takes priority over all of these.
     */
    public static void showVideoPlayerSelectDlg(final Activity activity, final QCL_Session session, final FileItem fileItem, final VideoInfo videoInfo) {
        try {
            final String isAdmin;

            final SharedPreferences preferences = activity.getSharedPreferences("fujitsunasexplorer_preferences", 0);
            final int playerPreference = preferences.getInt("video_playback_player", getVideoPlayerDefaultValue());

            /* start - chromecast */
            ChromeCastManager castManager = QfileApplication.getCastManager(activity);
            // A missing session counts as admin, both for the "1"/"0" string handed to the native
            // player and for the dialog path.
            boolean isSystemAdmin = true;
            if(session!=null) {
                isSystemAdmin = session.isAdmin();
            }
            else    {
                isSystemAdmin = true;
            }
            isAdmin = isSystemAdmin?"1":"0";
            if (canEnableChromecastFunction(session) && castManager != null && castManager.isApplicationConnected()) {
                // Resolution 0 is checked against the Chromecast extension list; any other
                // resolution needs the format check only for real-time transcoding. Everything
                // else is cast through playwithVLC.
                if(videoInfo.getResolution() == 0) {
                    if (CHROMECAST_SUPPORT_VIDEO_TYPE_LIST.get(fileItem.getExtention().toLowerCase()) == null) {
                        checkChromecastVideoFormat(activity, session, fileItem, videoInfo);
                return;
            }
                }
                else {
                    if(videoInfo.isRealTimeTranscode())    {
                        checkChromecastVideoFormat(activity, session, fileItem, videoInfo);
                        return;
            }
                }
                playwithVLC(activity, session, fileItem, videoInfo, false);
                return;
            }
            /* end - chromecast */

            if (Build.VERSION.SDK_INT >= 14) {
                // The put is repeated on every call, which is harmless because the key and value
                // never change.
                CommonResource.SYSTEM_PLAYER_SUPPORT_VIDEO_TYPE_LIST.put("webm", CommonResource.VIDEO_TYPE);
            }

            final boolean nativePlayerReturnOp;

            if (playerPreference == 3) {
                nativePlayerReturnOp = false;
            } else if (playerPreference == 1) {
                // A null fileItem or videoInfo makes this true, so preference 1 then opens the
                // native player directly instead of asking.
                nativePlayerReturnOp = fileItem == null || videoInfo == null || (CommonResource.SYSTEM_PLAYER_SUPPORT_VIDEO_TYPE_LIST.get(fileItem.getExtention()) != null && !videoInfo.isRealTimeTranscode());
            } else {
                nativePlayerReturnOp = true;
            }

            // Preference 3 always asks; otherwise play directly unless the native player can't handle this video
            if (playerPreference != 3 && (playerPreference >= 3 || nativePlayerReturnOp)) {
                // Preference values above 3 also reach this branch and fall through to the final
                // else, which streams to other apps.
                if (playerPreference == 0) {
                    playwithVLC(activity, session, fileItem, videoInfo, false);
                } else if (playerPreference == 1) {
                    NativeVideoPlayerActivity.setVideoInfo(fileItem, session, videoInfo, getCurrentFolderPath(), isSystemAdmin?"1":"0");
                    Intent intent = new Intent();
                    intent.setClass(activity, NativeVideoPlayerActivity.class);
                    activity.startActivity(intent);
                } else {
                    streamingVideoWithOtherApps(activity, session, fileItem, videoInfo);
                }
            } else {
                boolean localOp;
                // Unlike the direct path, a null fileItem or videoInfo here hides the native
                // option.
                if (fileItem == null || videoInfo == null || CommonResource.SYSTEM_PLAYER_SUPPORT_VIDEO_TYPE_LIST.get(fileItem.getExtention().toLowerCase()) == null || videoInfo.isRealTimeTranscode()) {
                    localOp = false;
                } else {
                    localOp = true;
                }

                // The two lists run in parallel: a dialog position indexes both the label and the
                // preference value to save. Because the native entry is optional, "other player"
                // sits at position 1 or 2.
                final ArrayList<Integer> playerChoiseList = new ArrayList<>();
                final ArrayList<HashMap<String, String>> arrayChoiceList = new ArrayList<>();

                final String strVLCPlayer = activity.getResources().getString(R.string.appName);
                HashMap<String, String> item = new HashMap<>();
                item.put("item_master_info", strVLCPlayer);
                arrayChoiceList.add(item);
                playerChoiseList.add(0);

                final String strNativePlayer = activity.getResources().getString(com.zendavel.media.R.string.android_system_native_player);
                if (localOp) {
                    item = new HashMap<>();
                    item.put("item_master_info", strNativePlayer);
                    arrayChoiceList.add(item);
                    playerChoiseList.add(1);
                }

                // Reset on every dialog because the flag is static and would otherwise carry over
                // a tick from an earlier dialog.
                isRememberVideoSelect = false;

                String strPlayer = activity.getResources().getString(com.zendavel.media.R.string.other_video_player);
                item = new HashMap<>();
                item.put("item_master_info", strPlayer);
                arrayChoiceList.add(item);
                playerChoiseList.add(2);

                String msg = activity.getResources().getString(com.zendavel.media.R.string.please_select_the_video_player);

                QBU_DialogManagerV2.showMultiItemDialog(activity, msg, arrayChoiceList, true, false,new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            isRememberVideoSelect = true;
                        } else {
                            isRememberVideoSelect = false;
                        }
                    }

                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (QBU_DialogMgr.getInstance() != null) {
                            QBU_DialogMgr.getInstance().closeDialog();
                        }
                    }

                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        QBU_UtilViewHolder vh = (QBU_UtilViewHolder) v.getTag();
                        // Without a view tag the first entry, the app's own player, is used.
                        int position = 0;
                        if (vh != null) {
                            position = vh.position;
                        }

                        SharedPreferences.Editor editor = preferences.edit();
                        if (isRememberVideoSelect) {
                            // Saved only when the checkbox was ticked, so later calls skip the
                            // dialog for preferences 0 to 2.
                            editor.putInt("video_playback_player", playerChoiseList.get(position)).commit();
                        }

                        if (QBU_DialogMgr.getInstance() != null) {
                            QBU_DialogMgr.getInstance().closeDialog();
                        }

                        HashMap<String, String> content = arrayChoiceList.get(position);
                        // Dispatches on the label text, not the position. If two labels had the
                        // same text, the earlier branch would win.
                        if (content.containsValue(strVLCPlayer)) {
                            playwithVLC(activity, session, fileItem, videoInfo, false);
        } else if (content.containsValue(strNativePlayer)){
                            NativeVideoPlayerActivity.setVideoInfo(fileItem, session, videoInfo, getCurrentFolderPath(), isAdmin);
                            Intent intent = new Intent();
                            intent.setClass(activity, NativeVideoPlayerActivity.class);
                            activity.startActivity(intent);
                        } else {
                            streamingVideoWithOtherApps(activity, session, fileItem, videoInfo);
                        }
                    }

                });
            }
        } catch (ActivityNotFoundException e) {
            DebugLog.log(e);
            Toast.makeText(activity, com.zendavel.media.R.string.str_open_video_suggestion_message, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    private static void videoPlaybackStartActivity(final Activity activity, final QCL_Session session, FileItem fileItem, VideoInfo videoInfo) {
        try {
            MimeTypeParser mtp = new MimeTypeParser();
            XmlResourceParser in = activity.getResources().getXml(R.xml.mimetypes);
            MimeTypes mimetypes = null;

            try {
                mimetypes = mtp.fromXmlResource(in);
            } catch (XmlPullParserException e) {
                DebugLog.log(e);
            } catch (IOException e) {
                DebugLog.log(e);
            } finally {
                in.close();
            }

            boolean isAdmin = true;
            if(session!=null) {
                isAdmin = session.isAdmin();
            }
            else    {
                isAdmin = true;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);

            String path = videoInfo.getMediaURL();

            if(session == null && !path.startsWith("file:/"))    {
                path = "file://" + path;
            }
            Uri data = QCL_Uri.parse(path, activity, intent);

            ConfigDebugToast.show(activity, "http Link: " + path, Toast.LENGTH_LONG);
            DebugLog.log(" data: " + data);

            String mimetype = null;
            // Resolution 0 takes its type from the file name. Any other resolution is sent as
            // "video/mp4", or as "video/flv" when transcoded in real time.
            if (videoInfo.getResolution() == 0) {
                if (mimetypes != null) {
                    mimetype = mimetypes.getMimeType(fileItem.getName());
                } else {
                    mimetype = "video/*";
                }
            } else {
                if(!videoInfo.isRealTimeTranscode())    {
                    mimetype="video/mp4";
                }
                else {
                    mimetype="video/flv";
                }
}

            if (mimetype == null || mimetype.isEmpty() || mimetype.equals("*/*")) {
                mimetype = "video/*";
            }
            videoInfo.setMimeType(mimetype);
            ArrayList<FileItem> playlist = new ArrayList<>();
            playlist.add(fileItem);
            VideoPlayer.setVideoInfo(fileItem, session, videoInfo, getCurrentFolderPath(), isAdmin?"1":"0",false);
            QCL_Server server = null;
            if(session!=null)
                server = session.getServer();
            String id = "";
            if(server!=null) {
                id = server.getUniqueID();
            }
            DebugLog.log("Mime type: " + mimetype);
            intent.setDataAndType(data, mimetype);
            intent.putExtra("fromQfile", true);
            VideoPlayer.setIsFromQfile(true);
            // The result comes back to the activity under request code 12345, the same code the
            // audio path uses.
            activity.startActivityForResult(intent, 12345);
        } catch (Exception e) {
            DebugLog.log(e);
            Toast.makeText(activity, com.zendavel.media.R.string.str_please_check_you_have_appropriate_application_to_open_it, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The type is always "audio/mp3", whatever the file's extension.
     */
    public static void audioPlaybackStartActivity(final Activity activity, final QCL_Session session, FileItem fileItem) {
        try {
            MimeTypeParser mtp = new MimeTypeParser();
            XmlResourceParser in = activity.getResources().getXml(R.xml.mimetypes);
            MimeTypes mimetypes = null;

            try {
                mimetypes = mtp.fromXmlResource(in);
            } catch (XmlPullParserException e) {
                DebugLog.log(e);
            } catch (IOException e) {
                DebugLog.log(e);
            } finally {
                in.close();
            }

            boolean isAdmin = true;
            if (session != null) {
                isAdmin = session.isAdmin();
            } else {
                isAdmin = true;
            }


            Intent intent = new Intent(Intent.ACTION_VIEW);
            String path = fileItem.getPath();

            Uri data = QCL_Uri.parse(path, activity, intent);

            ConfigDebugToast.show(activity, "http Link: " + path, Toast.LENGTH_LONG);
            DebugLog.log("playAudio http Link: " + path);

            String mimetype = null;

            mimetype = "audio/mp3";

            DebugLog.log("playAudio Mime type: " + mimetype);
            intent.setDataAndType(data, mimetype);
            activity.startActivityForResult(intent, 12345);
        } catch (Exception e) {
            DebugLog.log(e);
            Toast.makeText(activity, com.zendavel.media.R.string.str_please_check_you_have_appropriate_application_to_open_it, Toast.LENGTH_SHORT).show();
        }
    }

    public static void streamingVideoPlaybackProcess(final Activity activity, final QCL_Session session, final FileItem fileItem, final VideoInfo videoInfo) {
    // Runs on a worker thread so fetchCapability does not block the UI thread. Every dialog step
    // is posted back with runOnUiThread because views may only be touched there.
    new Thread(new Runnable() {
        @Override
        public void run() {
            if(videoInfo.isRealTimeTranscode())    {
                String message = activity.getResources().getString(com.zendavel.media.R.string.on_the_fly_transcoding_will_use_additional_system_resources);

                VideoTranscodeController.VideoTranscodeCapability videoTranscodeCapability = VideoTranscodeController.fetchCapability(session);
                if(videoTranscodeCapability.hasHardwareTranscodeSupport() && !videoTranscodeCapability.isQtranscodeInstalled())    {
                    message += "\n";
                    message += activity.getResources().getString(com.zendavel.media.R.string.you_can_install_a_codexpack_to_improve_transcoding_performance);
                }
                final SharedPreferences preferences = activity.getSharedPreferences("fujitsunasexplorer_preferences", 0);
                // Defaults to 1, so the warning shows until the user ticks "do not notify me
                // again", which stores 0.
                int warningValue = preferences.getInt("show_realtime_transcode_warning_message", 1);
                final String checkboxDescriptor = activity.getResources().getString(com.zendavel.media.R.string.do_not_notify_me_again);
                if(warningValue == 1)    {
                    final String warningMessage = message;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            QBU_DialogManagerV2.showMessageDialog2(activity, activity.getResources().getString(com.zendavel.media.R.string.on_the_fly_transcoding), warningMessage, true, checkboxDescriptor, new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    // The choice is written as soon as the box toggles, even if
                                    // the user then cancels.
                                    SharedPreferences.Editor editor = preferences.edit();
                                    if(isChecked)    {
                                        editor.putInt("show_realtime_transcode_warning_message", 0).commit();
                                    }
                                    else    {
                                        editor.putInt("show_realtime_transcode_warning_message", 1).commit();
                                    }
                                }
                            }, activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
        // Only OK goes on to the NAS check. Cancel has no listener, so playback stops there.
        streamingVideoCheckNASResourceState(activity, session, fileItem, videoInfo);
                                }
                            }, activity.getResources().getString(R.string.cancel), null);
                        }
                    });
                }
                else    {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Closes the caller's progress dialog before the next step opens its
                            // own.
                            dismissLoadingProgressDialog();
        streamingVideoCheckNASResourceState(activity, session, fileItem, videoInfo);
                        }
                    });
                }
            }
            else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingProgressDialog();
        showVideoPlayerSelectDlg(activity, session, fileItem, videoInfo);
                    }
                });
            }
        }
    }).start();
}

    public static void streamingVideoCheckNASResourceState(final Activity activity, final QCL_Session session, final FileItem fileItem, final VideoInfo videoInfo)  {
    // Shown on the calling thread before the worker starts; every result branch below dismisses
    // it.
    showLoadingProgressDialog(activity);
    new Thread(new Runnable() {
        @Override
        public void run() {
            ArrayList<VideoTranscodeController.OnTheFlyTranscodeTaskData> onTheFlyTranscodeTaskInfoList = new ArrayList<>();
            String currentFolderPath = CommonResource.getCurrentFolderPath();
            String sharedPath;
            // Search results carry their own folder, so their path takes priority over the current
            // browsing folder.
            if (fileItem.getSearchPath() != null && fileItem.getSearchPath().length() > 0) {
                sharedPath = fileItem.getSearchPath();
            } else {
                sharedPath = currentFolderPath;
            }
            int errorCode = VideoTranscodeController.fetchOnTheFlyTranscodeStatus(session, sharedPath, fileItem.getName(), onTheFlyTranscodeTaskInfoList);
            // 0 goes on to the player choice, 2 splits by admin rights, and any other code takes
            // the unknown-error dialog.
            if (errorCode == 0) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingProgressDialog();
        showVideoPlayerSelectDlg(activity, session, fileItem, videoInfo);
                    }
                });
            } else if (errorCode == 2) {
                // This path needs a non-null session; unlike the other methods, a missing session
                // is not treated as admin here.
                if (session.isAdmin()) {
                    /* Let the administrator choose how to go on with the original video */
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoadingProgressDialog();
        showOnlineVideoStreamingManagementOriginalChoiceDialog(activity, session, fileItem, videoInfo);
                        }
                    });
                } else {
                    /* Let a non-administrator choose how to go on */
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoadingProgressDialog();
        showOnlineVideoTranscodeNonAdminUserChoiceDialog(activity, session, fileItem, videoInfo);
                        }
                    });
                }
            } else {
                /* Unknown transcode error: let the user choose how to go on */
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingProgressDialog();
        showOnlineVideoTranscodeUnknownErrorChoiceDialog(activity, session, fileItem, videoInfo);
                    }
                });
            }
        }
    }).start();
}

    /**
     * Returns the process-wide loader and configures it only on the first call; later calls ignore
     * their context's settings.
     */
    public static ImageLoader getImageLoaderInstance(Context context) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            if (!ImageLoader.getInstance().isInited()) {
                // LIFO loads the most recently requested images first, with two worker threads.
                // The decoder gets the application context so the shared loader does not hold the
                // caller's activity.
                ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                        .threadPriority(3)
                        .denyCacheImageMultipleSizesInMemory()
                        .discCacheFileNameGenerator(new Md5FileNameGenerator())
                        .tasksProcessingOrder(QueueProcessingType.LIFO)
                        .imageDecoder(new QBU_ThumbnailDecoderV2(false, context.getApplicationContext()))
                        .threadPoolSize(2)
                        .build();
                ImageLoader.getInstance().init(config);
            }
            return imageLoader;
        }

    /* If return value is 1, it means the selected file is over limit value.
       If return value is 2, it means the available space is less than a limit value.
       If return value is 3, the available space could not be read or is zero */
    public static int checkDownloadFolderAvailableSize(Context context, long adjustSize) {
            File destination_dir = new File(SystemConfig.getDownloadPath(context));

            if (destination_dir == null || !destination_dir.exists()) {
                return 0;
            }

            long availableSize = 0;
            long pathSize = 0;
            SharedPreferences preferences = context.getSharedPreferences("fujitsunasexplorer_preferences", 0);
            int limitPosition = preferences.getInt("folder_size", CommonResource.getDownloadFolderSizeDefaultValue());
            String[] limit_value = context.getResources().getStringArray(R.array.limit_value);
            // The stored "folder_size" must be a valid index into R.array.limit_value, and that
            // entry must parse as a long. A limit of 0 disables both limit checks below.
            long configAvailableSize = Long.parseLong(limit_value[limitPosition]);

                try {
                StatFs fs = new StatFs(destination_dir.getPath());
                    long blockSize = fs.getBlockSize();
                    // blockSize is a long, so the product is computed in long and cannot overflow
                    // int. For example, 4096 × 1,000,000 blocks gives 4,096,000,000, which is
                    // above Integer.MAX_VALUE.
                    availableSize = blockSize * fs.getAvailableBlocks();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                pathSize = QCL_FileSizeConvert.getFileListSize(destination_dir);
            }  catch (Exception e) {
                DebugLog.log(e);
            }

            // Checked first, so an unreadable or zero free size returns 3 before any limit test.
            if (availableSize == 0) {
                return 3;
            }

            // For example, with a limit of 1000, pathSize 800 and adjustSize 300, the total is
            // 1100, which is more than 1000, so the result is 1.
            if (adjustSize + pathSize > configAvailableSize && configAvailableSize != 0) {
                DebugLog.log("adjustSize: " + adjustSize + ", pathSize: " + pathSize + ", configavailable: " + configAvailableSize);
                return 1;
            }

            // Checked after the folder-size rule, so 2 means free space is below the limit even
            // though the new file fits within it.
            if (availableSize < configAvailableSize && configAvailableSize != 0) {
                return 2;
            }
            return 0;
        }

    public static void videoPlaybackPreProcess(Activity activity, QCL_Session session, FileItem currentFile) {
        // Same as the four-argument overload called with false.
        videoPlaybackPreProcess(activity, session, currentFile, false);
    }

    /**
     * Entry point before playing a video. With the preference set to 1 it replays the remembered
     * resolution, and with 0 (or isSelectManually) it asks the user. Any other stored value
     * returns after only fetching the file stat.
     */
    public static void videoPlaybackPreProcess(final Activity activity, final QCL_Session session, final FileItem currentFile, boolean isSelectManually) {
        ListController.getMediaFileStat(session, CommonResource.getCurrentFolderPath(), activity, null, currentFile);
        // The short edge is compared with the P numbers, so portrait and landscape match alike.
        // For example, 1920x1080 and 1080x1920 both give 1080.
        int fileResolutionShortEdge = Math.min(currentFile.getWidth(), currentFile.getHeight());

        SharedPreferences settings = activity.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);
        int videoResolution = settings.getInt("remember_video_playback_resolution", CommonResource.getRememberVideoResolutionDefaultValue());
        boolean isAdmin = session.isAdmin();
        boolean isSupportForceTranscode = currentFile.getSupportRealTimeTranscoding().equals("1");
        // The size check and the list below test this for 0, which excludes real-time transcoding
        // inside the transcode folder.
        int mIsVideoStationTranscodingFolder = getCurrentFolderPath().contains("@Transcode") ? 0 : 1; // 0 is the Video Station transcode folder; 1 is any other folder
        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        // Keys 0 to 5 stand for original, 240P, 360P, 480P, 720P and 1080P. Only the presence of a
        // key matters, and each key maps to itself. Original (0) is always present.
        HashMap<Integer, Integer> mTranscodedResolutionMap = new HashMap<Integer, Integer>();
        mTranscodedResolutionMap.put(0, 0);// original
        boolean isTranscoded240 = false;
        boolean isTranscoded360 = false;
        boolean isTranscoded480 = false;
        boolean isTranscoded720 = false;
        boolean isTranscoded1080 = false;
        // Only the exact value "1" marks a transcoded copy.
        if (currentFile.getVideoTranscoded240P() != null && !currentFile.getVideoTranscoded240P().equals("") && currentFile.getVideoTranscoded240P().equals("1")) {
            isTranscoded240 = true;
            mTranscodedResolutionMap.put(1, 1);
        }
        if (currentFile.getVideoTranscoded360P() != null && !currentFile.getVideoTranscoded360P().equals("") && currentFile.getVideoTranscoded360P().equals("1")) {
            isTranscoded360 = true;
            mTranscodedResolutionMap.put(2, 2);
        }
        if (currentFile.getVideoTranscoded480P() != null && !currentFile.getVideoTranscoded480P().equals("") && currentFile.getVideoTranscoded480P().equals("1")) {
            isTranscoded480 = true;
            mTranscodedResolutionMap.put(3, 3);
        }
        if (currentFile.getVideoTranscoded720P() != null && !currentFile.getVideoTranscoded720P().equals("") && currentFile.getVideoTranscoded720P().equals("1")) {
            isTranscoded720 = true;
            mTranscodedResolutionMap.put(4, 4);
        }
        if (currentFile.getVideoTranscoded1080P() != null && !currentFile.getVideoTranscoded1080P().equals("") && currentFile.getVideoTranscoded1080P().equals("1")) {
            isTranscoded1080 = true;
            mTranscodedResolutionMap.put(5, 5);
        }

        VideoInfo videoInfo = null;

        if (isSelectManually == true) {
            videoResolution = 0;
        }

        if (videoResolution == 1) { // use saved resolution
            int savedResolution = settings.getInt("video_playback_resolution", 0);
            boolean isForceTranscode = (savedResolution & 0x1000) > 0; // 0x1000 marks real-time transcoding
            boolean isFirmwareSupportSizeCheck = QCL_FirmwareParserUtil.compareNASFWversion("4.1.1", session.getFirmwareVersion()) >= 0;
            // Clearing the flag bit leaves the bare resolution code, for example 0x1004 gives 4
            // and a plain 4 also gives 4. Subtracting without the OR first would break on values
            // that lack the flag.
            int resolution = (savedResolution | 0x1000) - 0x1000;
            // Non-admins never get real-time transcoding, even if the saved value carries the
            // flag.
            if (!isAdmin) {
                isForceTranscode = false;
            }
            int selectedResolution;
            if (isForceTranscode) {
                if (isAdmin && isSupportForceTranscode) {
                    if (mIsVideoStationTranscodingFolder == 0) {
                        selectedResolution = 0;
                    } else if (!isFirmwareSupportSizeCheck || fileResolutionShortEdge >= transferVideoResolutionDefineToReal(resolution)) {
                        selectedResolution = resolution;
                    } else {
                        selectedResolution = getVideoResolutionRTTCaseCheck1(session, mTranscodedResolutionMap, currentFile);
                    }
                } else {
                    selectedResolution = getVideoResolutionRTTCaseCheck1(session, mTranscodedResolutionMap, currentFile);
                }
            } else if (mTranscodedResolutionMap.get(savedResolution) == null) {
                // saved resolution is not transcoded, fall back to the smallest transcoded one
                if (mTranscodedResolutionMap.get(1) == null) {
                    // Falls back to the smallest transcoded copy. If there is none, it uses
                    // real-time transcoding at the saved resolution when allowed, or 240P
                    // real-time when the file is too small for it. Otherwise it plays the
                    // original.
                    if (mTranscodedResolutionMap.get(2) != null) {
                        selectedResolution = 2;
                    } else if (mTranscodedResolutionMap.get(3) != null) {
                        selectedResolution = 3;
                    } else if (mTranscodedResolutionMap.get(4) != null) {
                        selectedResolution = 4;
                    } else if (mTranscodedResolutionMap.get(5) != null) {
                        selectedResolution = 5;
                    } else if (!isAdmin || !isSupportForceTranscode || mIsVideoStationTranscodingFolder == 0) {
                        selectedResolution = 0;
                    } else if (!isFirmwareSupportSizeCheck || fileResolutionShortEdge >= transferVideoResolutionDefineToReal(resolution)) {
                        selectedResolution = resolution;
                        isForceTranscode = true;
                    } else {
                        isForceTranscode = true;
                        // The file is smaller than the saved resolution, so it drops to 240P with
                        // real-time transcoding.
                        selectedResolution = 1;
                    }
                } else {
                    selectedResolution = 1;
                }
            } else {
                selectedResolution = resolution;
            }
            if (selectedResolution == -1) {
                if (isAdmin && isSupportForceTranscode) {
                    isForceTranscode = true;
                } else {
                    resolution = 0;
                }
            } else {
                resolution = selectedResolution;
            }
            // Resolution 0 is the original file, which is never transcoded.
            if (resolution == 0) {
                isForceTranscode = false;
            }
            if (resolution == 0) {
                new VideoPlaybackProcess(activity, session, currentFile, new VideoInfo(resolution, isForceTranscode)).process(false, true);
            } else if (isForceTranscode && !CommonResource.checkVideoStationStatus(session)) {
                // Real-time transcoding needs Video Station. On OK, the whole method reruns with
                // isSelectManually set, so the user gets the resolution list instead. The rerun
                // fetches the file stat again.
                QBU_DialogManagerV2.showMessageDialog(activity, "", activity.getResources().getString(com.zendavel.media.R.string.str_to_transcode_and_play_video_on_the_fly), R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // let the user pick a resolution instead
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                CommonResource.videoPlaybackPreProcess(activity, session, currentFile, true);
                                            } catch (Exception e1) {
                                                DebugLog.log(e1);
                                            }
                                        }
                                    }).start();
                                } catch (Exception e) {
                                    DebugLog.log(e);
                                }
                            }
                        });
            } else {
                new VideoPlaybackProcess(activity, session, currentFile, new VideoInfo(resolution, isForceTranscode)).process(false, true);
            }
            return;
        }

        if (videoResolution == 0) { // let the user select a resolution
            // This is rebuilt on every call and read later by the confirm listener, so a second
            // call before confirm replaces the entries the open dialog indexes. Each key is the
            // row's position in list, and every list.add below is paired with a put at the same
            // count.
            mVideoPlaybackResolutionMap = new HashMap<Integer, VideoPlaybackProcess>();
            int count = 0;
            if (isTranscoded240 == true) {
                // A transcoded copy is listed only if the source is at least this size. Because
                // the real-time row sits in the else branch, a resolution that has a transcoded
                // copy is never offered as real-time as well.
                if (fileResolutionShortEdge >= 240) { // skip if file resolution shortedge < transcoded resolution shortedge
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("item_master_info", "240P");
                    list.add(map);
                    videoInfo = new VideoInfo(1, false);
                    mVideoPlaybackResolutionMap.put(count, new VideoPlaybackProcess(activity, session, currentFile, videoInfo));
                    count++;
                }
            } else if (isSupportForceTranscode == true && mIsVideoStationTranscodingFolder != 0 && fileResolutionShortEdge >= 240 &&
                    QCL_FirmwareParserUtil.compareNASFWversion("4.1.1", session.getFirmwareVersion()) >= 0 && isAdmin) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("item_master_info", "240P (" + activity.getString(com.zendavel.media.R.string.on_the_fly_transcoding) + ")");
                list.add(map);
                videoInfo = new VideoInfo(1, true);
                mVideoPlaybackResolutionMap.put(count, new VideoPlaybackProcess(activity, session, currentFile, videoInfo));
                count++;
            }
            if (isTranscoded360 == true) {
                if (fileResolutionShortEdge >= 360) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("item_master_info", "360P");
                    list.add(map);
                    videoInfo = new VideoInfo(2, false);
                    mVideoPlaybackResolutionMap.put(count, new VideoPlaybackProcess(activity, session, currentFile, videoInfo));
                    count++;
                }
            } else if (isSupportForceTranscode == true && mIsVideoStationTranscodingFolder != 0 && fileResolutionShortEdge >= 360 &&
                    QCL_FirmwareParserUtil.compareNASFWversion("4.1.1", session.getFirmwareVersion()) >= 0 && isAdmin) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("item_master_info", "360P (" + activity.getString(com.zendavel.media.R.string.on_the_fly_transcoding) + ")");
                list.add(map);
                videoInfo = new VideoInfo(2, true);
                mVideoPlaybackResolutionMap.put(count, new VideoPlaybackProcess(activity, session, currentFile, videoInfo));
                count++;
            }
            if (isTranscoded480 == true) {
                if (fileResolutionShortEdge >= 480) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("item_master_info", "480P");
                    list.add(map);
                    videoInfo = new VideoInfo(3, false);
                    mVideoPlaybackResolutionMap.put(count, new VideoPlaybackProcess(activity, session, currentFile, videoInfo));
                    count++;
                }
            } else if (isSupportForceTranscode == true && mIsVideoStationTranscodingFolder != 0 && fileResolutionShortEdge >= 480 &&
                    QCL_FirmwareParserUtil.compareNASFWversion("4.1.1", session.getFirmwareVersion()) >= 0 && isAdmin) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("item_master_info", "480P (" + activity.getString(com.zendavel.media.R.string.on_the_fly_transcoding) + ")");
                list.add(map);
                videoInfo = new VideoInfo(3, true);
                mVideoPlaybackResolutionMap.put(count, new VideoPlaybackProcess(activity, session, currentFile, videoInfo));
                count++;
            }
            if (isTranscoded720 == true) {
                if (fileResolutionShortEdge >= 720) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("item_master_info", "720P");
                    list.add(map);
                    videoInfo = new VideoInfo(4, false);
                    mVideoPlaybackResolutionMap.put(count, new VideoPlaybackProcess(activity, session, currentFile, videoInfo));
                    count++;
                }
            } else if (isSupportForceTranscode == true && mIsVideoStationTranscodingFolder != 0 && fileResolutionShortEdge >= 720 &&
                    QCL_FirmwareParserUtil.compareNASFWversion("4.1.1", session.getFirmwareVersion()) >= 0 && isAdmin) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("item_master_info", "720P (" + activity.getString(com.zendavel.media.R.string.on_the_fly_transcoding) + ")");
                list.add(map);
                videoInfo = new VideoInfo(4, true);
                mVideoPlaybackResolutionMap.put(count, new VideoPlaybackProcess(activity, session, currentFile, videoInfo));
                count++;
            }
            if (isTranscoded1080 == true) {
                if (fileResolutionShortEdge >= 1080) {
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("item_master_info", "1080P");
                    list.add(map);
                    videoInfo = new VideoInfo(5, false);
                    mVideoPlaybackResolutionMap.put(count, new VideoPlaybackProcess(activity, session, currentFile, videoInfo));
                    count++;
                }
            } else if (isSupportForceTranscode == true && mIsVideoStationTranscodingFolder != 0 && fileResolutionShortEdge >= 1080 &&
                    QCL_FirmwareParserUtil.compareNASFWversion("4.1.1", session.getFirmwareVersion()) >= 0 && isAdmin) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("item_master_info", "1080P (" + activity.getString(com.zendavel.media.R.string.on_the_fly_transcoding) + ")");
                list.add(map);
                videoInfo = new VideoInfo(5, true);
                mVideoPlaybackResolutionMap.put(count, new VideoPlaybackProcess(activity, session, currentFile, videoInfo));
                count++;
            }
            // This extra real-time row reuses resolution code 5 but has its own label. It is added
            // only when the firmware comparison is exactly 0.
            if (isSupportForceTranscode == true && mIsVideoStationTranscodingFolder != 0 && isAdmin &&
                    QCL_FirmwareParserUtil.compareNASFWversion("4.1.0", session.getFirmwareVersion()) == 0) {// only NAS firmware is 4.1.0 will show this resolution
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("item_master_info", activity.getString(com.zendavel.media.R.string.on_the_fly_transcoding));
                list.add(map);
                videoInfo = new VideoInfo(5, true);
                mVideoPlaybackResolutionMap.put(count, new VideoPlaybackProcess(activity, session, currentFile, videoInfo));
                count++;
            }
            // Original is always added last, so the map is never empty. A size of 1 means original
            // is the only choice, and it plays without a dialog.
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("item_master_info", activity.getString(com.zendavel.media.R.string.str_rule_video_quality_original));
            list.add(map);
            videoInfo = new VideoInfo(0, false);
            mVideoPlaybackResolutionMap.put(count, new VideoPlaybackProcess(activity, session, currentFile, videoInfo));

            // The loading dialog is closed before either the selection dialog or direct playback.
            CommonResource.dismissLoadingProgressDialog();

            // Reset for each new dialog so the checkbox state of an earlier dialog does not carry
            // over.
            isRememberVideoSelect = false;

            if (mVideoPlaybackResolutionMap.size() > 1) {
                final SharedPreferences settings_final = settings;
                QBU_DialogManagerV2.showMultiItemDialog(activity, activity.getString(com.zendavel.media.R.string.please_select_the_video_quality), list, true, false,
                        new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    isRememberVideoSelect = true;
                                } else {
                                    isRememberVideoSelect = false;
                                }
                            }
                        }
                        , new View.OnClickListener() {
                            // Cancel button click listener
                            @Override
                            public void onClick(View v) {
                                QBU_DialogMgr mgr = QBU_DialogMgr.getInstance();
                                if(mgr != null) {
                                    mgr.closeDialog();
                                }
                            }
                        }
                        , new View.OnClickListener() {
                            // Confirm btn click listener
                            @Override
                            public void onClick(View v) {
                                // Without a tag the first row (position 0) is used.
                                int profileId = 0;

                                if ( v.getTag() != null ){
                                    QBU_UtilViewHolder holder = (QBU_UtilViewHolder) v.getTag();
                                    profileId = holder.position;
                                }

                                SharedPreferences.Editor editor = settings_final.edit();
                                int resolution = mVideoPlaybackResolutionMap.get(profileId).getVideoInfo().getResolution();
                                final boolean isRealTimeTranscode = mVideoPlaybackResolutionMap.get(profileId).getVideoInfo().isRealTimeTranscode();
                                {
                                    if (isRememberVideoSelect == true) {
                                        int savedResolution;
                                        // This packs the choice into one int so the "use saved
                                        // resolution" branch can unpack it. For example, 720P with
                                        // real-time transcoding is stored as 4 | 0x1000 = 0x1004.
                                        if (isRealTimeTranscode == true)
                                            savedResolution = resolution | 0x1000; // 0x1000 marks real-time transcoding
                                        else
                                            savedResolution = resolution;
                                        editor.putInt("video_playback_resolution", savedResolution).commit();
                                        // From now on, calls take the "use saved resolution"
                                        // branch and skip this dialog.
                                        editor.putInt("remember_video_playback_resolution", 1).commit();
                                    }
                                    QBU_DialogMgr mgr = QBU_DialogMgr.getInstance();
                                    if(mgr != null) {
                                        mgr.closeDialog();
                                    }
                                    // This guards the get below, since the map keys run from 0 to
                                    // its size minus one.
                                    if (profileId < mVideoPlaybackResolutionMap.size()) {
                                        // Original plays right here. Transcoded choices run on a
                                        // worker thread, which also carries the Video Station
                                        // check.
                                        if (resolution == 0) {// original resolution
                                            mVideoPlaybackResolutionMap.get(profileId).process(true, false);
                                        } else {
                                            final int selectPosition = profileId;
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Unlike the saved-resolution path, this message
                                                    // offers no retry.
                                                    if (isRealTimeTranscode == true && !CommonResource.checkVideoStationStatus(session)) {
                                                        QBU_DialogManagerV2.showMessageDialog(activity, "", activity.getResources().getString(com.zendavel.media.R.string.str_to_transcode_and_play_video_on_the_fly));
                                                    } else {
                                                        mVideoPlaybackResolutionMap.get(selectPosition).process(true, false);
                                                    }
                                                }
                                            }).start();
                                        }
                                    }
                                }
                            }
                        }
                );
            } else if (mVideoPlaybackResolutionMap.size() == 1) {
                // Only the original entry exists, so it plays without asking.
                mVideoPlaybackResolutionMap.get(0).process(true,false);
            }
        }
    }

    private static void addPaddingForTitleTextView(Context context, TextView textView) {
        Resources res = context.getResources();
        int dimen = res.getDimensionPixelOffset(com.zendavel.media.R.dimen.preference_child_padding_side);
        int dimen2 = res.getDimensionPixelOffset(com.zendavel.media.R.dimen.preference_item_padding_inner);
        textView.setPadding(dimen, dimen2, dimen, dimen2);
    }

    /**
     * Returns the smallest transcoded resolution code. When the file has none, it returns 1 for
     * real-time 240P where firmware, file and admin rights allow it, otherwise 0 (original).
     */
    private static int getVideoResolutionRTTCaseCheck1(QCL_Session session,
                                                       HashMap<Integer, Integer> fileSupportedTranscodingMap, FileItem currentFile) {
        if (fileSupportedTranscodingMap.get(1) != null) {
            return 1;
        } else if (fileSupportedTranscodingMap.get(2) != null) {
            return 2;
        } else if (fileSupportedTranscodingMap.get(3) != null) {
            return 3;
        } else if (fileSupportedTranscodingMap.get(4) != null) {
            return 4;
        } else if (fileSupportedTranscodingMap.get(5) != null) {
            return 5;
        } else {
            if (QCL_FirmwareParserUtil.compareNASFWversion("4.1.1", session.getFirmwareVersion()) >= 0) {
                return getVideoResolutionRTTCaseCheck2(session, currentFile);
            }
            return 0;
        }
    }

    private static int getVideoResolutionRTTCaseCheck2(QCL_Session session, FileItem currentFile) {
        if (currentFile.getSupportRealTimeTranscoding().equals("1") && session.isAdmin()) {
            return 1;
        } else {
            return 0;
        }
    }

    public static void setActiveServer(QCL_Server server) {
        mActiveServer = server;
    }

    public static QCL_Server getActiveServer() {
        return mActiveServer;
    }

    /**
     * Passing false removes the listener. Passing true adds it only if absent, so a listener is
     * never registered twice.
     */
    public static void setOnDownloadListener(OnDownloadListener listener, boolean isAttach) {
        if(!isAttach){
            mOnDownloadListenerList.remove(listener);
        }else{
            if(!mOnDownloadListenerList.contains(listener))
                mOnDownloadListenerList.add(listener);
        }
    }
    public static void setOnUploadListener(OnUploadListener listener, boolean isAttach) {
        if(!isAttach){
            mOnUploadListenerList.remove(listener);
        }else{
            if(!mOnUploadListenerList.contains(listener))
                mOnUploadListenerList.add(listener);
        }
    }

    public static void setOnAutoPhotoUploadListener(OnAutoPhotoUploadListener listener, boolean isAttach) {
        if(!isAttach){
            mOnAutoPhotoUploadListenerList.remove(listener);
        }else{
            if(!mOnAutoPhotoUploadListenerList.contains(listener))
                mOnAutoPhotoUploadListenerList.add(listener);
        }
    }

    public static void setOnAutoPhotoUploadTransferListener(OnAutoPhotoUploadTransferListener listener, boolean isAttach) {
        if(!isAttach){
            mOnAutoPhotoUploadTransferListenerList.remove(listener);
        }else{
            if(!mOnAutoPhotoUploadTransferListenerList.contains(listener))
                mOnAutoPhotoUploadTransferListenerList.add(listener);
        }
    }

    /**
     * The match is exact and case-sensitive against "audio" or "music". A null iconType throws
     * NullPointerException.
     */
    public static boolean isAudioType(String iconType) {
        if (iconType.equals(AUDIO_TYPE) || iconType.equals(MUSIC_TYPE)) {
            return true;
        }
        return false;
    }

    public static void setRenderDeviceOutputMode(int outputMode) {
        mOutputMode = outputMode;
    }

    public static int getRenderDeviceOutputMode() {
        return mOutputMode;
    }

    public static void setOutputDeviceInfo(OutputDeviceInfo outputDeviceInfo) {
        mOutputDeviceInfo = outputDeviceInfo;
    }

    public static OutputDeviceInfo getOutputDeviceInfo() {
        return mOutputDeviceInfo;
    }

    public static boolean isCloudlinkConnection(QCL_Session session) {
        if (session == null)
            return false;
        String host = session.getServerHost();
        if (host.equalsIgnoreCase("127.0.0.1"))
            return true;
        return false;
    }

    public static String getLocalFileUrl(FileItem file, boolean needFileName) {
        String path = "";
        if (file != null) {
            String pathStr = file.getPath();
            if (pathStr.startsWith("file:/")) {
                path = pathStr;
            } else {
                if (needFileName == true) {
                    path = "file:/" + pathStr + "/" + file.getName();
                } else {
                    path = pathStr + "/" + file.getName();
                }
            }
        }
        return path;
    }

    public static String removeFileUrl(String path) {
        if (path != null && !path.isEmpty() && path.startsWith("file:/")) {// for local file
            // This cuts everything up to and including the first slash. For example,
            // "file:/sdcard/a.mp4" gives "sdcard/a.mp4".
            path = path.substring(path.indexOf("/") + 1, path.length());
        }
        return path;
    }

    /**
     * Any non-null string without "http:" or "https:" anywhere counts as local, including "file:/"
     * URLs. Null gives false.
     */
    public static boolean isLocalFile(String path) {
        if (path != null && !path.contains("http:") && !path.contains("https:"))
            return true;
        else
            return false;
    }

    /**
     * A null session gives true. Only a ToGoBox whose firmware string sorts before "3.1.1-A11"
     * gives false. The comparison is lexicographic and case-insensitive on the strings, not
     * numeric on the versions.
     */
    public static boolean isSupportQgenieThumbnail(QCL_Session session) {
        if (session == null)
            return true;
        if (session.isToGoBox() && session.getFirmwareVersion() != null && session.getFirmwareVersion().compareToIgnoreCase("3.1.1-A11") < 0) {
            return false;
        }
        return true;
    }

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
			tmpHttpsRequestUtil = new HttpRequestSSLUtil(context, "", false);
			tmpHttpsRequestUtil.setVerifierState(HttpRequestSSLUtil.VERIFIER_STATE_STRICT);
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

    /**
     * The flag is stored as an int and counts as enabled only when it is exactly 1. A missing key
     * reads as 0, so it is false.
     */
    public static boolean isNASUseBUCKETID(Context context){
        SharedPreferences nasexplorerPref = context.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);
        return nasexplorerPref.getInt("nas_start_use_bucket_id", 0) == 1;
    }

    public static boolean isQgenieUseBUCKETID(Context context){
        SharedPreferences nasexplorerPref = context.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);
        return nasexplorerPref.getInt("qgenie_start_use_bucket_id", 0) == 1;
    }

    // Strips the first path segment, leaving the path that follows it.
    public static String getShareLinkCgiPath(String path){
        String cgiPath = "";
        if(path != null && !path.isEmpty()){
            // The search starts at index 1 so that a leading slash does not count as the split
            // point, e.g. "/Public/a/b.jpg" gives "/a/b.jpg". A path with no second slash, such as
            // "/Public", gives "".
            int index = path.indexOf("/", 1);
            if(index > 0){
                cgiPath = path.substring(index);
            }
        }
        return cgiPath;
    }

    public static String getShareLinkDownloadCgiPath(String path){
        String cgiPath = "";
        if(path != null && !path.isEmpty()){
            int index = path.indexOf("/", 1);
            // Unlike getShareLinkCgiPath, a path with no second slash yields "/", so "/Public"
            // gives "/". A null or empty path still gives "".
            cgiPath = index > 0 ? path.substring(index) : "/";
        }
        return cgiPath;
    }

    public static String generateShareLinkThumbUrl(String shareSid, String path){
        String url = "";
        try {
            // Only the last name component goes into the URL. If encoding throws, url is still ""
            // and that is what is returned.
            String encode_path        = replaceBlank(URLEncoder.encode(getFileName(path), "UTF-8"));

            url = shareSid+ "&func=get_thumb&size=" + 80+ "&option=3";

            if(encode_path != null && !encode_path.isEmpty()) {
                url += "&name=" + encode_path;
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return url;
    }
    public static String generateShareLinkFileUrl(String shareSid, String tempThumbFolder, String fileName, String filePath) {
        return generateShareLinkFileUrl(shareSid,tempThumbFolder,fileName,filePath,80);
    }
    public static String generateShareLinkFileUrl(String shareSid, String tempThumbFolder, String fileName, String filePath, int size) {
        String url = "";
        try {
            String encode_path        =	replaceBlank(URLEncoder.encode(getShareLinkCgiPath(filePath), "UTF-8"));
            // A null fileName makes URLEncoder.encode throw, so the whole method returns "" rather
            // than a URL without a name.
            String encode_filename    =	replaceBlank(URLEncoder.encode(fileName, "UTF-8"));

            url = shareSid+ "&func=get_thumb&size=" + size + "&option=3";
            if(tempThumbFolder != null && !tempThumbFolder.isEmpty()){
                url += "&fid=" + tempThumbFolder;
            }

            if(encode_path != null && !encode_path.isEmpty()){
                url += "&path=" + encode_path;

            }

            // The name is appended only when filePath is also non-empty.
            if(filePath != null && !filePath.isEmpty() && encode_filename != null && !encode_filename.isEmpty()) {
                url += "&name=" + encode_filename;
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return url;
    }

    public static String generateUrl(QCL_Session ses, FileItem file) {
        String shareSid = "";
        try {
            if(ses == null) {
                // Without a session the result is a local file URI built from the item's path and
                // name, with no thumbnail parameters.
                shareSid        = "file://" + file.getPath()+ "/" + file.getName();
            }else {
                String path = "";
                // Search results carry their own folder path. Other items are assumed to be in the
                // current folder.
                if(file.getSearchPath() == null){
                    path  = getTeamFolderPath(getCurrentFolderPath());
                }else{
                    path = getTeamFolderPath(file.getSearchPath());
                }

                String encode_path        =	HttpRequestHelper.replaceBlank(URLEncoder.encode(path, "UTF-8"));
                String encode_filename    =	HttpRequestHelper.replaceBlank(URLEncoder.encode(file.getName(), "UTF-8"));

                // The sid and CGI type are chosen from the path after the team-folder prefix has
                // been stripped, not from the raw search path.
                String useSid = getCgiConnectSid(ses, path);
                String type = getCgiType(ses.getServer(),path);

                // Nothing is inserted between type and "func=", so any query separator has to come
                // from the value getCgiType returns.
                shareSid = ses.getSSL() + ses.getServerHost() + ses.getPort() + "/cgi-bin/" + type + "func=get_thumb" + "&sid=" + useSid
                        + "&path=" + encode_path + "&name=" + encode_filename + "&size=" + 80 + "&option=3";
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }

        return shareSid;
    }

    public static boolean isFolderType(String type){
        if(type == null || type.isEmpty()){
            return false;
        }
        if(type.equals(CommonResource.FOLDER_TYPE) ||
                type.equals(CommonResource.QSYNC_FOLDER_TYPE) ||
                type.equals(CommonResource.REMOTE_FOLDER_TYPE) ||
                type.equals(CommonResource.TEAM_FOLDER_TYPE) ||
                type.equals(CommonResource.TEAM_ROOT_FOLDER_TYPE) ||
                type.equals(CommonResource.MY_FAVORITE_FOLDER_TYPE) ||
                type.equals(CommonResource.CACHEMOUNT_FOLDER_TYPE)) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * This recreates the shared instance if it has been cleared, so callers below never
     * dereference null.
     */
    private static void checkGetCgiInfo(){
        if(getCgiInfo == null){
            getCgiInfo=  new GetFileListInfo();
        }
    }
    public static void resetGetCgiInfo(){
        checkGetCgiInfo();
        getCgiInfo.reset();
    }

    public static int getTempFileTotalSize(){
        int value =0;
        checkGetCgiInfo();
        if(getCgiInfo != null){
            value = getCgiInfo.getFileTotalSize();
        }
        return value;
    }
    public static void setTempFileTotalSize(int value){
        checkGetCgiInfo();
        if(getCgiInfo != null){
            getCgiInfo.setFileTotalSize(value);
        }
    }

    public static int getTempFileListStatus(){
        int value =0;
        checkGetCgiInfo();
        if(getCgiInfo != null){
            value = getCgiInfo.getStatus();
        }
        return value;
    }
    public static void setTempFileListStatus(int value){
        checkGetCgiInfo();
        if(getCgiInfo != null){
            getCgiInfo.setStatus(value);
        }
    }

    public static GetFileListInfo getFileListInfo() {
        checkGetCgiInfo();
        return getCgiInfo;
    }

    /**
     * Matching ignores case, so "A.txt" conflicts with "a.txt". A null fileName never matches, and
     * a null list entry throws.
     */
    public static boolean checkConflict(ArrayList<String> fileNameList, String fileName) {
        for(String name : fileNameList) {
            if(name.equalsIgnoreCase(fileName)) {
                return true;
            }
        }
        return false;
    }

    public static String getAdvanceSearchCgiFilePath(String filePath, String considerPath){
        try{
            if(considerPath == null || considerPath.isEmpty()){
                considerPath = getCurrentFolderPath();
            }
            // Every occurrence of considerPath is replaced, not just the prefix. For example,
            // "/Public/a/b.txt" with "/Public/a" gives "./b.txt". A null filePath is caught and
            // returned as null.
            filePath = filePath.replace(considerPath,".");

        }catch(Exception e) {
            e.printStackTrace();
        }
        return filePath;
    }

    public static String getDeviceAlbumPath(String folderPath){
        if(folderPath == null || folderPath.isEmpty()){
            return "";
        }

        String verifyPath = getFilePath(folderPath);
        if(verifyPath != null && !verifyPath.isEmpty()){
            // The length check keeps a one-character result such as "/" from being trimmed to
            // empty.
            if(verifyPath.length() >1){
                verifyPath = verifyPath.substring(0, verifyPath.length()-1);
            }
            verifyPath =getFilePath(verifyPath);

            if(verifyPath.length() >1){
                verifyPath = verifyPath.substring(0, verifyPath.length()-1);
            }
            return verifyPath;
        }
        return folderPath;
    }

    public static String getTeamFolderPath(String filePath){
        String path = "";
        if(filePath == null || filePath.isEmpty()){
            return path;
        }
        path = filePath;
        if(path.startsWith("/home/.Qsync/.qtf_TeamFolder")){
            path = path.replace("/home/.Qsync/.qtf_TeamFolder" + File.separator ,"");
        }
        return path;
    }

    public static void updateCacheMountData(FileItem sourceFile,FileItem dispalyFile){
        try {
            // Fields are copied only when the source item's name equals the display item's remote
            // display name. A null name is caught and nothing is copied.
            if(sourceFile.getName().equals(dispalyFile.getRemoteDisplay())) {
                sourceFile.setRemoteOwnerName(dispalyFile.getRemoteOwnerName());
                sourceFile.setRemoteUuid(dispalyFile.getRemoteUuid());
                sourceFile.setRemoteProtocol(dispalyFile.getRemoteProtocol());
                sourceFile.setRemoteAccount(dispalyFile.getRemoteAccount());
                sourceFile.setRemoteEmail(dispalyFile.getRemoteEmail());
                sourceFile.setRemoteDisplay(dispalyFile.getRemoteDisplay());
                sourceFile.setRemoteCreationTime(dispalyFile.getRemoteCreationTime());
                sourceFile.setRemoteLastUmount(dispalyFile.getRemoteLastUmount());
                sourceFile.setRemoteUri(dispalyFile.getRemoteUri());
                sourceFile.setRemoteFolder(dispalyFile.getRemoteFolder());
                sourceFile.setRemoteUser(dispalyFile.getRemoteUser());
                sourceFile.setRemoteCodepage(dispalyFile.getRemoteCodepage());
                sourceFile.setRemoteOwnerUid(dispalyFile.getRemoteOwnerUid());
                sourceFile.setRemoteSecured(dispalyFile.getRemoteSecured());
                sourceFile.setRemoteQnas(dispalyFile.getRemoteQnas());
                sourceFile.setRemoteType(dispalyFile.getRemoteType());
                sourceFile.setRemoteAnonymous(dispalyFile.getRemoteAnonymous());
                sourceFile.setRemoteThumbnail(dispalyFile.getRemoteThumbnail());
                sourceFile.setRemoteConnectStatus(dispalyFile.getRemoteConnectStatus());
                sourceFile.setRemoteCacheMountStatus(dispalyFile.getRemoteCacheMountStatus());
                sourceFile.setRemoteIsCacheMount(dispalyFile.getRemoteIsCacheMount());
                sourceFile.setRemoteIsObject(dispalyFile.getRemoteIsObject());
                sourceFile.setRemoteUploadFailedCount(dispalyFile.getRemoteUploadFailedCount());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static String getUseSid(QCL_Session ses, String path){
        String sid = "";
        if(ses == null || path == null || path.isEmpty()){
            return sid;
        }
        if(path.startsWith("/home/.Qsync")){
            sid = ses.getQsyncSid();
        }else{
            sid = ses.getSid();
        }
        return sid;
    }

    public static boolean useQsyncCgi(QCL_Server server, String sourcePath, String targetPath){
        boolean enable = false;
        if(server == null || server.getQsyncVersion() == null ||server.getQsyncVersion().isEmpty() || sourcePath == null || sourcePath.isEmpty()){
            return enable;
        }
        // The Qsync CGI is used only when validNASFWversion accepts the server's Qsync version
        // against "4.0.0". Then either the source or, failing that, the target must be a Qsync or
        // team-folder path.
        if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0",server.getQsyncVersion())){
            if(sourcePath.startsWith("/home/.Qsync") || sourcePath.startsWith("qtf://")){
                enable = true;
            }else{
                if(targetPath != null && !targetPath.isEmpty() && (targetPath.startsWith("/home/.Qsync") || targetPath.startsWith("qtf://"))){
                    enable = true;
                }
            }
        }
        return enable;
    }

    public static String getCgiType(QCL_Server server, String sourcePath){
        return getCgiType(server, sourcePath, null);
    }
    public static String getCgiType(QCL_Server server, String sourcePath, String targetPath){
        boolean useQsync = useQsyncCgi(server, sourcePath, targetPath);
        String type = getCgiConnectPath(useQsync);
        return type;
    }

    public static String getCgiConnectSid(QCL_Session ses, String sourcePath){
        return getCgiConnectSid(ses,sourcePath,null);
    }

    public static String getCgiConnectSid(QCL_Session ses, String sourcePath, String targetPath){
        String sid ="";
        // Without a main sid, "" is returned even if a Qsync sid exists. Elsewhere an empty Qsync
        // sid falls back to the main sid.
        if(ses == null || ses.getSid() == null || ses.getSid().isEmpty()){
            return sid;
        }
        if(sourcePath == null || sourcePath.isEmpty()){
            return ses.getSid();
        }
        if(sourcePath.startsWith("/home/.Qsync") || sourcePath.startsWith("qtf://")){
            if(ses.getQsyncSid() != null && !ses.getQsyncSid().isEmpty()) sid =ses.getQsyncSid();
            else sid =ses.getSid();
        }else{
            if(targetPath != null && !targetPath.isEmpty() && (targetPath.startsWith("/home/.Qsync") || targetPath.startsWith("qtf://"))){
                if(ses.getQsyncSid() != null && !ses.getQsyncSid().isEmpty())sid =ses.getQsyncSid();
                else sid =ses.getSid();
            }else{
                sid =ses.getSid();
            }
        }

        return sid;
    }

    public static boolean isTeamFolder(String path){
        if(path != null && !path.isEmpty() && path.startsWith("qtf://")){
            return true;
        }
        return false;
    }
    public static boolean isTeamFolderFirstLayer(String path){
        if(path == null || path.isEmpty()){
            return false;
        }
        if(isTeamFolder(path)){
            if(path.indexOf(File.separator,7)<0){
                return true;
            }else{
                return false;
            }
        }
        return false;
    }

    /**
     * Only null or empty falls back to "Qsync". Any other path is returned unchanged.
     */
    public static String getFolderDisplayName(String path){
        String displayName  = QSYNC_FOLDERNAME;

        if(path == null || path.isEmpty()){
            return displayName;
        }

        displayName = path;
        return displayName;
    }

    // Converts a real path to its display form (remote folder names, team folders, Qsync root).
    public static String transferRealtoDispalyPath(Context context, String path){
        if(path == null || path.isEmpty()){
            return "";
        }
        String displayPath;
        try{
            // The order matters: remote names first, then team-folder originals, then the
            // team-folder marker, then the Qsync root. A failure in this first step returns the
            // input path. Later failures return whatever has been converted so far.
            displayPath = getRemoteFolderDisplayName(path);
        }catch (Exception ex){
            ex.printStackTrace();
            return path;
        }
        try{
            if(teamFolderList != null){
                for(int i=0; i<teamFolderList.size(); i++){
                    FileItem item = teamFolderList.get(i);
                    // Only the first matching team folder is applied, and replace swaps every
                    // occurrence of its original path.
                    if(item!=null && item.getOriginalPath()!=null && displayPath.contains(item.getOriginalPath())){
                        displayPath = displayPath.replace(item.getOriginalPath(),item.getName());
                        break;
                    }
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
            return displayPath;
        }

        try{
            if(displayPath.contains("/.qtf_TeamFolder")){
                displayPath = displayPath.replaceFirst("/.qtf_TeamFolder", File.separator + context.getString(com.zendavel.media.R.string.accepted_team_folder));
            }

            if(displayPath.startsWith("/home/.Qsync")){
                displayPath = displayPath.replaceFirst("/home/.Qsync", File.separator+QSYNC_FOLDERNAME);
            }
            return displayPath;
        }catch (Exception ex){
            ex.printStackTrace();
        }

        return displayPath;
    }

    public static String getTeamFolderRealName(String displayPath){
        String realPath = displayPath;
        if(displayPath == null || displayPath.isEmpty() || teamFolderList == null || teamFolderList.size()==0){
            return displayPath;
        }

        String targetDisplayPath = null;
        // Only one leading separator is stripped, and the remainder must equal a team folder name
        // exactly. With no match, the path comes back without its leading slash, e.g. "/Other"
        // gives "Other".
        if(displayPath.startsWith(File.separator)){
            targetDisplayPath = displayPath.substring(1);
        }else{
            targetDisplayPath = displayPath;
        }

        if(targetDisplayPath == null || targetDisplayPath.isEmpty()){
            return displayPath;
        }
        realPath = targetDisplayPath;
        try{
            for(int i=0; i<teamFolderList.size(); i++){
                FileItem item = teamFolderList.get(i);
                if(item != null && item.getName() != null && !item.getName().isEmpty() && targetDisplayPath.equals(item.getName())){
                    realPath = item.getOriginalPath();
                    break;
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return realPath;
    }

    public static boolean isRecycleBinFolder(String path){
        boolean inRcycle =  false;
        if(path == null || path.isEmpty()){
            return inRcycle;
        }
        // This is an exact, case-insensitive match on a folder name. isInRecycle instead looks for
        // a case-sensitive "/@Recycle" segment inside a path.
        if(path.toLowerCase().equals("@recycle")){
            inRcycle = true;
        }
        return inRcycle;
    }

    public static boolean isQsyncShareByOther(String uuid){
        boolean sharedByOther = false;
        if(uuid == null || uuid.isEmpty()){
            return sharedByOther;
        }
        // "---" means not shared by another user. Null or empty also gives false.
        if(!uuid.equals("---")){
            sharedByOther = true;
        }
        return sharedByOther;
    }

    public static boolean isInRecycle(String path){
        boolean inRcycle =  false;
        if(path == null || path.isEmpty()){
            return inRcycle;
        }
        if(path.endsWith("/@Recycle") || path.contains("/@Recycle/")){
            inRcycle =  true;
        }
        return inRcycle;
    }

    public static boolean isMPTorODDDeivce(String type){
        boolean enable = false;
        if(type == null || type.isEmpty()){
            return enable;
        }
        if(ICON_TYPE_MTP.equals(type) || ICON_TYPE_ODD.equals(type)){
            enable = true;
        }
        return enable;
    }
    public static boolean isISODeivce(String type){
        boolean enable = false;
        if(type == null || type.isEmpty()){
            return enable;
        }
        if(ICON_TYPE_ISO.equals(type)){
            enable = true;
        }
        return enable;
    }

    public static FileItem getCacheMountFolder(String path){
        if(TextUtils.isEmpty(path)){
            return null;
        }
        if(remoteFolderList == null || remoteFolderList.size() == 0){
            return null;
        }

        try{
            for (FileItem rItem : remoteFolderList){
                if(rItem.getRemoteIsCacheMount() == 0){
                    continue;
                }
                if(path.startsWith(File.separator+rItem.getRemoteDisplay())){
                    return rItem;
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return null;
    }
    public static boolean isInCacheMountFolder(String path){
        if(TextUtils.isEmpty(path)){
            return false;
        }

        // A separator is appended to both sides, so "/a" is not treated as inside "/ab/".
        if(!path.endsWith(File.separator)){
            path = path + File.separator;
        }
        if(remoteFolderList == null || remoteFolderList.size() == 0){
            return false;
        }

        try{
            for (FileItem rItem : remoteFolderList){
                if(rItem.getRemoteIsCacheMount() == 0){
                    continue;
                }
                if(path.startsWith(rItem.getOriginalPath() + File.separator)){
                    return true;
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return false;
    }

    public static boolean isSupportRemoteThumb(FileItem file, String path){
        boolean enable =  true;
        try{
            if(CommonResource.isRemoteFolder(path)){
                if(CommonResource.isInCacheMountFolder(path)){
                    return true;
                }
                // For a remote folder that is not cache-mounted, a thumb folder of "0" disables
                // thumbnails. A null thumb folder is caught and the result is true.
                if(file.getThumbFolder().equals("0")){
                    return false;
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return enable;
    }

    public static String getMyFavoriteTeamFolderPath(String path){
        if(path == null || path.isEmpty()){
            return "";
        }
        path = path.replace("qtf://","@qtf+temp_");
        path = getFolderPath(path);
        path = path.replace("@qtf+temp_","qtf://");
        return path;
    }

    /**
     * Returns 1 for today, 2 for a time after this moment seven days ago, and 0 otherwise. Times
     * later today also count as 1.
     */
    public static int isInThisWeek(long stamp) {
        try{
            if(DateUtils.isToday(stamp)){
                return 1;
            }
            Calendar now = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            end.setTimeInMillis(stamp);
            if(now.get(Calendar.YEAR) == end.get(Calendar.YEAR)){
                Calendar start = Calendar.getInstance();
                // The cut-off keeps the current time of day, so a stamp exactly seven days ago but
                // earlier in that day gives 0.
                start.add(Calendar.DATE,-7);
                if(start.before(end)){
                    return 2;
                }else{
                    return 0;
                }
            }else{
                Calendar start = Calendar.getInstance();
                start.add(Calendar.DATE,-7);
                // When the seven-day window does not cross a year boundary, any stamp from another
                // year is too old.
                if(now.get(Calendar.YEAR) == start.get(Calendar.YEAR)){
                    return 0;
                }
                // Across New Year, e.g. now Jan 3 and start Dec 27, a stamp on Dec 30 of the
                // previous year gives 2.
                if(end.get(Calendar.YEAR) == start.get(Calendar.YEAR)){
                    if(start.before(end)){
                        return 2;
                    }else{
                        return 0;
                    }
                }
            }
        }catch (Exception exception){
            exception.printStackTrace();
        }
        return 0;
    }


    /**
     * iconType must not be null, because it is lowercased before any check.
     */
    public static int iconFilterResourceId(String iconType) {
        int resourceId = com.zendavel.media.R.drawable.qbu_ic_filetype_unknow;
        String tempString = iconType.toLowerCase();

        if(tempString.equals("doc") || tempString.equals("docx")) {
            resourceId = com.zendavel.media.R.drawable.qbu_ic_filetype_word;
        }
        else if(tempString.equals("xls") || tempString.equals("xlsx") || tempString.equals("xlsm")) {
            resourceId = com.zendavel.media.R.drawable.qbu_ic_filetype_excel;
        }
        else if(tempString.equals("htm") || tempString.equals("html")) {
            resourceId = com.zendavel.media.R.drawable.qbu_ic_filetype_html;
        }
        else if(tempString.equals("pdf")) {
            resourceId = com.zendavel.media.R.drawable.qbu_ic_filetype_pdf;
        }
        else if(tempString.equals("ppt") || tempString.equals("pptx")) {
            resourceId = com.zendavel.media.R.drawable.qbu_ic_filetype_ppt;
        }
        else if(tempString.equals("txt")) {
            resourceId = com.zendavel.media.R.drawable.qbu_ic_filetype_text;
        }
        else if(ARCHIVE_TYPE_LIST.get(tempString) != null) {
            resourceId = com.zendavel.media.R.drawable.qbu_ic_filetype_zip;
        }else if(PHOTO_TYPE_LIST.get(tempString) != null) {
            resourceId = com.zendavel.media.R.drawable.qbu_ic_filetype_image;
        }
        else if (AUDIO_TYPE_LIST.get(tempString) != null) {
            resourceId = com.zendavel.media.R.drawable.qbu_ic_filetype_audio;
        }
        else if (VIDEO_TYPE_LIST.get(tempString) != null) {
            resourceId = com.zendavel.media.R.drawable.qbu_ic_filetype_video;
        }
        else if (SUBTITLE_TYPE_LIST.get(tempString) != null) {
            resourceId = R.drawable.ico_file_subtitle;
        }

        return resourceId;
    }
    public static boolean isRootFolder(String path){
        if(path.startsWith("qtf://") && path.replace("qtf://","@qtf+temp_").indexOf(File.separator)<0){
            return true;
        }else if(path.startsWith("/home/.Qsync/.qtf_TeamFolder/qtf://") && path.replace("/home/.Qsync/.qtf_TeamFolder/qtf://","@qtf+temp_").indexOf(File.separator)<0){
            return true;
        }else if(path.indexOf(File.separator) == 0){
            if(path.indexOf(File.separator, 1)<0){
                return true;
            }
        }else{
            if(path.indexOf(File.separator)<0){
                return true;
            }
        }
        return false;
    }

    public static int getAutoBatteryChargeValue(Context context){
        SharedPreferences nasexplorerPref = context.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);
        // A value that has never been stored reads as 0.
        int batryCharge = nasexplorerPref.getInt("battery_charge_atuo_upload", 0);
        return batryCharge;
    }

    /**
     * Falls back to the general wifi-only value when no auto-upload value is stored. The key
     * string must stay identical to the one used when the value was written.
     */
    public static int getAutoWifiOnlyValue(Context context) {
        SharedPreferences settings;
        settings = context.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);
        return settings.getInt("wifi_only_atuo_upload", CommonResource.getWifiOnlyDefaultValue(context));
    }

    /**
     * Returns 1 when context is null or the read throws, but 0 when the key is absent.
     */
    public static int getWifiOnlyDefaultValue(Context context) {
        int wifi_only = 1;
        try {
            if (context != null) {
                SharedPreferences settings;
                settings = context.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);
                wifi_only = settings.getInt("wifi_only", 0);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return wifi_only;
    }

    /**
     * Uses the general wifi-only setting, not the auto-upload one.
     */
    public static int getWifiSettingPolicy(Context context) {
        return transferWifiPolicy(getWifiOnlyDefaultValue(context));
    }

    public static int getUploadConflictSettingPolicy(Context context, int serverSourceType, boolean isSupportRename) {
        return transferUploadPolicy(getUploadConflictSettingValue(context, serverSourceType, isSupportRename));
    }

    /**
     * Maps the stored setting to QCL_FileTransferPolicy. Any value outside 0..2 falls back to
     * overwrite.
     */
    public static int transferUploadPolicy(int uploadConflictSettingValue) {    //QCL_FileTransferPolicy.OVERWRITE_RULE_*,  0: overwrite, 1: skip, 2: rename existing file
        int result = QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE;
        if (uploadConflictSettingValue == 1) {
            result = QCL_FileTransferPolicy.OVERWRITE_RULE_SKIP_EXISTING;
        } else if (uploadConflictSettingValue == 0) {
            result = QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE;
        } else if (uploadConflictSettingValue == 2) {
            result = QCL_FileTransferPolicy.OVERWRITE_RULE_RENAME_EXISTING;
        }
        return result;
    }

    /**
     * This is the inverse of transferUploadPolicy. An unrecognised policy maps to 1 (skip), not
     * overwrite.
     */
    public static int transferPolicyToUploadCgiDefine(int valueQCL) {    //QCL_FileTransferPolicy.OVERWRITE_RULE_*, value: 0 overwrite, 1 skip, 2 rename
        if (valueQCL == QCL_FileTransferPolicy.OVERWRITE_RULE_SKIP_EXISTING) {
            return 1;
        } else if (valueQCL == QCL_FileTransferPolicy.OVERWRITE_RULE_OVERWRITE) {
            return 0;
        } else if (valueQCL == QCL_FileTransferPolicy.OVERWRITE_RULE_RENAME_EXISTING) {
            return 2;
        }
        return 1;
    }

    /**
     * Default is 2 (rename) when the server supports rename, otherwise 1 (skip). serverSourceType
     * 0 and 2 use that default, type 1 always defaults to 1, and any other type keeps the default.
     * A stored 0 is remapped below, so this method never returns 0.
     */
    public static int getUploadConflictSettingValue(Context context, int serverSourceType, boolean isSupportRename) {
        int conflictRule = 1;
        if (isSupportRename)
            conflictRule = 2;

        try {
            SharedPreferences settings;
            settings = context.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);
            int defaultValue =1;
            if (isSupportRename)
                defaultValue = 2;

            if (settings != null) {
                switch (serverSourceType) {
                    case 0:
                        conflictRule = settings.getInt("upload_conflict_rule_nas", defaultValue);
                        break;
                    case 1:
                        conflictRule = settings.getInt("upload_conflict_rule_qgenie", 1);
                        break;
                    case 2:
                        conflictRule = settings.getInt("monitorfolder_autoupload_upload_rule", defaultValue);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A stored overwrite (0) is turned into rename or skip. For example, stored 0 with
        // isSupportRename=false returns 1.
        if (0 == conflictRule) {
            if (isSupportRename)
                conflictRule = 2;
            else
                conflictRule = 1;
        }
        return conflictRule;
    }

    /**
     * This returns the shared list itself, so callers that modify it change it for everyone.
     */
    public static ArrayList<QCL_DeviceAlbumItem> getSelectUploadAlbumList() {
        return mSelectUploadAlbumsListTemp;
    }

    /**
     * The entries are copied into the shared list, so later changes to the caller's list do not
     * affect it. Null just empties it.
     */
    public static void setSelectUploadAlbumList(ArrayList<QCL_DeviceAlbumItem> selectedUploadAlbumsList) {
        mSelectUploadAlbumsListTemp.clear();
        if (selectedUploadAlbumsList == null)
            return;
        mSelectUploadAlbumsListTemp.addAll(selectedUploadAlbumsList);
    }

    /**
     * A configured auto upload is checked first, then a running upload or download service.
     */
    public static boolean isAmyServiceAlive(Context context)
    {
        if(hasAmyAutoUplodSetting())
        {
            DebugLog.log("isAmyServiceLive qsyncServer is alive");
            return true;
        }
        if(getUploadService() != null)
        {
            DebugLog.log("isAmyServiceLive UploadService is alive");
            return true;
        }
        if(getDownloadService() != null)
        {
            DebugLog.log("isAmyServiceLive DownloadService is alive");
            return true;
        }

        return false;

    }

    /**
     * Any non-empty auto-upload server ID counts as a setting, whether paused or not.
     */
    public static boolean hasAmyAutoUplodSetting()
    {
        QBW_ServerController serverController = ServerRuntimeDataManager.getServerController();
        if (null != serverController) {
            String monitorFolderServerId = serverController.getMonitorFolderAutoUploadServerId();
            String qsyncServerId = serverController.getQsyncServerId();
            String qgenieServerId = serverController.getQGenieAutoUploadServerId();

            if (!qsyncServerId.equals("") || !qgenieServerId.equals("") || !monitorFolderServerId.equals("")) {
                return true;
            }
        } else
            DebugLog.log("Starting QsyncService... serverController == null");

        return false;
    }

    /**
     * True when at least one configured auto-upload kind has its pause flag at 0. Kinds with an
     * empty ID are ignored.
     */
    public static boolean isQSyncServiceActive(Context context) {
        QBW_ServerController serverController = ServerRuntimeDataManager.getServerController();
        String qsyncServerId = serverController.getQsyncServerId();
        String qgenieServerId = serverController.getQGenieAutoUploadServerId();
        String monitorFolderServerId = serverController.getMonitorFolderAutoUploadServerId();

        SharedPreferences settings = context.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);
        if (settings != null) {
            if (null != qsyncServerId && !qsyncServerId.equals("")) {
                if (0 == settings.getInt("pause_photo_auto_upload", 0)) {
                    return true;
                }
            }
            if (null != qgenieServerId && !qgenieServerId.equals("")) {
                if (0 == settings.getInt("pause_qgenie_photo_auto_upload", 0)) {
                    return true;
                }
            }
            if (null != monitorFolderServerId && !monitorFolderServerId.equals("")) {
                if (0 == settings.getInt("pause_monitorfolder_auto_upload", 0)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when any configured kind is paused (flag 1). This and isQSyncServiceActive can both be
     * true when one kind is paused and another is running.
     */
    public static boolean isAmyQSyncServicePause(Context context) {
        QBW_ServerController serverController = ServerRuntimeDataManager.getServerController();
        String qsyncServerId = serverController.getQsyncServerId();
        String qgenieServerId = serverController.getQGenieAutoUploadServerId();
        String monitorFolderServerId = serverController.getMonitorFolderAutoUploadServerId();

        SharedPreferences settings = context.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);
        if (settings != null) {
            if (null != qsyncServerId && !qsyncServerId.equals("")) {
                if (1 == settings.getInt("pause_photo_auto_upload", 0)) {
                    return true;
                }
            }
            if (null != qgenieServerId && !qgenieServerId.equals("")) {
                if (1 == settings.getInt("pause_qgenie_photo_auto_upload", 0)) {
                    return true;
                }
            }
            if (null != monitorFolderServerId && !monitorFolderServerId.equals("")) {
                if (1 == settings.getInt("pause_monitorfolder_auto_upload", 0)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean is360ViewerEnable(Context context) {
        // Devices whose ABI list includes x86_64 never enable the 360 viewer, whatever the
        // setting.
        if (QCL_ABI_Helper.isSupported("x86_64"))
            return false;

        boolean enable = false;
        try {
            SharedPreferences setting = context.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);
            // The setting defaults to 1, so the viewer is on unless turned off. A read failure
            // leaves it off.
            int ret = setting.getInt("show_viewer360", 1);
            if (ret == 1)
                enable = true;
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return enable;
    }

    /**
     * Returns true when the session or server is missing, when the server lacks support flag 4, or
     * when system info cannot be read. It returns false when the video version is missing or fails
     * the 5.2.0 check, and otherwise follows the enable flag.
     */
    public static boolean checkVideoStationStatus(QCL_Session session) {
        if (session != null && session.getServer() != null) {
            if (session.getServer().isSupport(4L) == false)
                return true;

            SystemInfo systemInfo = SystemController.getSystemStatus(session);
            if (systemInfo != null) {
                DebugLog.log("0628 VideoEnable:" + systemInfo.getVideoEnable() + ",VideoVersion:" + systemInfo.getVideoVersion());
                if (systemInfo.getVideoVersion() == null)
                    return false;
                else if (QCL_FirmwareParserUtil.validNASFWversion("5.2.0", systemInfo.getVideoVersion()))
                    return systemInfo.getVideoEnable() == 1 ? true : false;
                else
                    return false;
            }
        }
        return true;
    }

    public static void showOverSizeMessage(Context context)
    {
        Toast.makeText(context, context.getString(com.zendavel.media.R.string.over20m), Toast.LENGTH_LONG).show();
    }


    public static void showShareNowOverSize(Context context, DialogInterface.OnClickListener onClickListener) {
        // The limit is put into the message text. Only the OK button runs the listener.
        int maxSize=20;
        String message = String.format(context.getResources().getString(com.zendavel.media.R.string.str_file_is_larfer_than),maxSize);
        QBU_DialogManagerV2.showMessageDialog2(context,
                context.getResources().getString(R.string.appName),
                message, false, "", null,
                context.getResources().getString(R.string.ok), onClickListener
                , context.getResources().getString(R.string.cancel), null);

    }

    public static boolean shareFileNow(Context context, File file)
    {
        return shareFileNow(context, file, false);
    }

    /**
     * Returns false only when storage permission is missing or the file or context is unusable. It
     * returns true after the oversize toast and after a caught exception as well.
     */
    public static boolean shareFileNow(Context context, File file, boolean ignoreOver20MB)
    {
        Intent intent;
        try {
            if(!DynamicPermissionManager.getInstance().hasStoragePermission(context))
            {
                Toast.makeText(context, context.getString(com.zendavel.media.R.string.str_collection_no_permission), Toast.LENGTH_SHORT).show();
                return false;
            }
            if (file != null && file.exists() && context != null) {
                // 20971520 bytes is 20 × 1024 × 1024, the same 20 MB limit shown by
                // showShareNowOverSize.
                if(file.length() < 20971520L || ignoreOver20MB)
                {
                    intent = new Intent(Intent.ACTION_SEND);
                    String path = file.getAbsolutePath();
                    Uri uri = Uri.fromFile(file);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                        uri = QCL_Uri.fromFile(file,context,intent);
                    DebugLog.log("shareFileNow uri:" +uri);
                    intent.putExtra(Intent.EXTRA_STREAM,uri);
                    intent.setType(getMimeType(path));
                    context.startActivity(Intent.createChooser(intent, context.getString(com.zendavel.media.R.string.str_send_a_copy)));
                } else {
                    showOverSizeMessage(context);
                }

            } else {
                return false;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return true;
    }


    public static boolean supportSharelink(QCL_Session session, FileItem fileItem)
    {
        // Share links are refused for ToGoBox sessions, and for non-admin users on firmware
        // failing the 4.1.0 check.
        if(session != null && (session.isToGoBox() == true
                || (!QCL_FirmwareParserUtil.validNASFWversion("4.1.0", session.getFirmwareVersion()) && !session.isAdmin())))
            return false;

        if(fileItem != null) {
            String rootPath = new String(CommonResource.getCurrentRealFolderPath(fileItem));
            String sourcePath = rootPath;
            // A non-empty search path takes precedence over the folder path when checking for a
            // remote folder.
            if(fileItem.getSearchPath() != null && fileItem.getSearchPath().length() > 0)
            {
                sourcePath= fileItem.getSearchPath();
            }
            if (CommonResource.isRemoteFolder(sourcePath))
            {
                return false;
            }
        }

        return true;
    }

    public static String getMimeType(String path)
    {
        String type = "*/*";
        try
        {
            String ext=CommonResource.getExtention(path);
            if (ext != null && !ext.isEmpty())
            {
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                ext = ext.toLowerCase();
                type = mime.getMimeTypeFromExtension(ext);
            }
            if(type == null || type.isEmpty())
                type = "*/*";
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        DebugLog.log("0705 MimeType :" + type);
        return type;
    }

    public static String getSharelinkDownloadPath(Context context)
    {
        // The result always ends with a separator.
        return SystemConfig.getDownloadPath(context) + "Sharelink" + File.separator;
    }

    public static boolean isFromSharelink(String sharelink)
    {
        if(sharelink != null && !sharelink.isEmpty()) {
            // Any string containing "share.cgi?" is treated as a share link.
            if(sharelink.contains("share.cgi?"))
                return true;
        }
        return false;
    }

    public static boolean hasRecycleBin(ArrayList<String> fileItems)
    {
        // A null or empty list has no recycle bin.
        if(fileItems == null || fileItems.size()==0) {
            return false;
        }
        for(String item : fileItems)
        {
            if(isRecycleBinFolder(item))
            {
                return true;
            }
        }
        return false;

    }


    /**
     * Shows the access-denied dialog itself. A true result means the caller should stop the
     * action.
     */
    public static boolean checkRecycleBin(Activity activity, ArrayList<String> fileItems) {
        boolean hasRecycleBin = false;

        try {
            if (CommonResource.hasRecycleBin(fileItems)) {
                QBU_DialogManagerV2.showMessageDialog(activity, activity.getResources().getString(com.zendavel.media.R.string.access_denied), activity.getResources().getString(com.zendavel.media.R.string.the_action_cannot_be_aoolied_recyclebin));
                hasRecycleBin = true;
            }
        } catch (Resources.NotFoundException e1) {
            e1.printStackTrace();
        }
        return hasRecycleBin;
    }

    /**
     * Rename is never offered for QGenie or ES NAS servers, nor on firmware failing the 4.3.0
     * check.
     */
    public static boolean supportRename(QCL_Server server) {
        if(server == null)
            return false;

        //Not support QGenie
        if (server.isQGenie()) {
            return false;
        }

        //Not support ES NAS
        if (QCL_QNAPCommonResource.isESNAS(server.getInternalModelName())) {
            return false;
        }

        String qfs_fw_rename_support = "4.3.0";
        if(QCL_FirmwareParserUtil.validNASFWversion(qfs_fw_rename_support, server.getFWversion()))
        {
            return true;
        }

        return false;
    }

    /**
     * List positions match the stored rule values: 0 overwrite, 1 skip, 2 rename. Rename is
     * offered only for uploads, so downloads can only report 0 or 1.
     */
    public static void showShareLinkUploadDownloadPolicyDlg(Context context, boolean isUpload, ShareLinkActionListener.OnPolicySelectListener listener) {
        if (context == null) {
            return;
        }

        try {
            ArrayList<HashMap<String, Object>> items = new ArrayList<>();
            HashMap<String, Object> item;

            item = new HashMap<String, Object>();
            item.put("item_master_info", context.getString(com.zendavel.media.R.string.rule_overwirte));
            items.add(item);

            item = new HashMap<String, Object>();
            item.put("item_master_info", context.getString(com.zendavel.media.R.string.rule_skip));
            items.add(item);
            if (isUpload) {
                item = new HashMap<String, Object>();
                item.put("item_master_info", context.getString(com.zendavel.media.R.string.rename));
                items.add(item);
            }
            QBU_DialogManagerV2.showMultiItemDialog(context,
                    context.getString(com.zendavel.media.R.string.str_for_file_with_the_same_name),
                    items, null, false, false, null, null, true, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            int position = 0;
                            QBU_UtilViewHolder tag = (QBU_UtilViewHolder) view.getTag();
                            // A view without a holder tag reports position 0, which is overwrite.
                            if (tag != null)
                                position = tag.position;
                            // The dialog is closed before the listener runs, so the listener may
                            // open another dialog.
                            if (null != QBU_DialogMgr.getInstance()) {
                                QBU_DialogMgr.getInstance().closeDialog();
                            }
                            if (listener != null)
                                listener.OnPolicySelect(position);
                        }
                    });
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The server row goes first, then its pre-download entries, extra info and auto-upload resume
     * data. An exception stops the remaining steps.
     */
    public static void deleteServerAndRelateInfo(Context context, String uniqueID) {
        if(uniqueID == null || uniqueID.isEmpty() || context == null)
            return;
        try {
            QBW_ServerController serverController = ServerRuntimeDataManager.getServerController();
            serverController.deleteServer(uniqueID);

            QCL_PreDownloadListController predownloadList = QCL_PreDownloadListController.getInstance(context);
            if (predownloadList != null)
                predownloadList.deleteByServer(uniqueID);

            ServerExtraInfoController serverExtraInfoController = ServerExtraInfoController.getInstance(context);
            if(serverExtraInfoController != null)
                serverExtraInfoController.deleteExtraInfo(uniqueID);

            // auto upload resume data types 1..3
            for (int index = 1; index <= 3; ++index) {
                AutoUploadResumeData autoUploadResumeData = AutoUploadResumeHelper.getResumeDate(context, index);
                if (autoUploadResumeData != null) {
                    // Resume data is dropped only for types 1..3 that point at this server. UUIDs
                    // are compared ignoring case.
                    if (uniqueID.equalsIgnoreCase(autoUploadResumeData.getServerUUID())) {
                        CommonResource.deleteAutoUploadResumeData(context, index);
                    }
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void addServerAndRelateInfo(Context context, QCL_Server server) {
        if(server == null)
            return;
        try {
            QBW_ServerController serverController = ServerRuntimeDataManager.getServerController();
            serverController.newServer(server);

            // The new ID is read back from the controller, because the passed server has none
            // until newServer stores it.
            String uniqueID = ServerRuntimeDataManager.getServerController().getLatestServerUniqueID();

            if(uniqueID != null && !uniqueID.equals("")) {
                server.setUniqueID(uniqueID);
                addServerOverwriteInfo(context, server);
            }
        }  catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void addServerOverwriteInfo(Context context, QCL_Server server) {
        try {
            ServerExtraInfoController serverExtraInfoController = ServerExtraInfoController.getInstance(context);
            // Defaults are written only when the firmware version is known, because supportRename
            // depends on it.
            if(serverExtraInfoController != null && server.getFWversion() != null && !server.getFWversion().isEmpty())
            {
                boolean support = supportRename(server);
                serverExtraInfoController.addNewServerDefaultInfo(server.getUniqueID(), support);
            }
        }  catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void checkOverwriteInfoAfterLogin(Context context, QCL_Server server) {
        try {
            ServerExtraInfoController serverExtraInfoController = ServerExtraInfoController.getInstance(context);
            if(serverExtraInfoController != null && server != null && server.getUniqueID() != null)
            {
                // Defaults are added only when no record exists, so a rule already stored for the
                // server is kept.
                if(serverExtraInfoController.checkServerExtraInfoExist(server.getUniqueID()) == null)
                {
                    addServerOverwriteInfo(context, server);
                }
            }
        }  catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Values 0 and 1 are inverted for the overwrite parameter: 0 gives "&overwrite=1" and 1 gives
     * "&overwrite=0". Any value of 2 or more, including the rename rule, gives "&mode=2&dup=" plus
     * the URL-encoded copy suffix.
     */
    public static String getOverwriteRule(Context context, int transferConflictRule) {
        String rule = "";
        if (transferConflictRule < 2)
            rule = "&overwrite=" + (transferConflictRule == 0 ? 1 : 0);	//0:overwrite, 1:not overwrite
        else {
            try {
                String name_suffix;
                // With a null context or an empty suffix string, the rename case returns "" and
                // adds no parameter.
                if (context != null) {
                    name_suffix = context.getString(com.zendavel.media.R.string.copy);
                    if (name_suffix != null && !name_suffix.isEmpty()) {
                        name_suffix = URLEncoder.encode(name_suffix, "UTF-8");
                        rule = "&mode=2&dup=" + replaceBlank(name_suffix);
                    }
                }
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        }
        return rule;
    }

    /**
     * Unlike getOverwriteRule, values below 2 pass through unchanged, so 0 gives "&mode=0" and 1
     * gives "&mode=1".
     */
    public static String getCopyMoveOverwriteRule(Context context, int transferConflictRule) {
        String rule = "";
        if (transferConflictRule < 2)
            rule = "&mode=" + transferConflictRule;	//0:overwrite, 1:not overwrite
        else {
            try {
                String name_suffix;
                if (context != null) {
                    name_suffix = context.getString(com.zendavel.media.R.string.copy);
                    if (name_suffix != null && !name_suffix.isEmpty()) {
                        name_suffix = URLEncoder.encode(name_suffix, "UTF-8");
                        rule = "&mode=2&dup=" + replaceBlank(name_suffix);
                    }
                }
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        }
        return rule;
    }

    public static String getRemoteFolderorPermissionError(Context context) {
        if(context == null)
            return "";
        try {
            // Returns "" for a null context or a missing resource, never null.
            return context.getResources().getString(CommonResource.getRemoteFolderorPermissionErrorId());
        } catch (Resources.NotFoundException e1) {
            e1.printStackTrace();
            return "";
        }
    }

    public static boolean isInDownloadFolder(Context context, String path)  //if need to skip download folder and path in download folder
    {
        try {
            SharedPreferences settings;
            settings = context.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);
            // Only when skip_downloadfolder is non-zero are paths under the download path
            // reported. The match is a plain prefix test.
            int skipDownloadFolder = settings.getInt("skip_downloadfolder", 0);
            if (skipDownloadFolder == 0) {
                return false;
            }
            if (path.startsWith(SystemConfig.getDownloadPath(context)))
                return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Only the last path segment is tested, so "dir/.cfg" counts as hidden. When the last
     * separator is not past index 0, the whole path is tested instead. Null or empty gives false.
     */
    public static boolean isHiddenFile(String path)
    {
        boolean result = false;
        if(path != null && !path.isEmpty())
        {
            int index = path.lastIndexOf(File.separator);
            if(0 < index && index < path.length())
            {
                String fileName = path.substring(index + 1);
                if(fileName != null && !fileName.isEmpty())
                {
                    if(fileName.startsWith("."))
                        return true;
                }
            }
            else
            {
                if(path.startsWith("."))
                    return true;
            }
        }
        return result;
    }

    public static void setContextForCloudAnalyics(Context context)
    {
        QCA_CloudAnalyticsManager.getInstance(context);
        AuthController.setContext(context);
    }
    public static String getServerUniqueID(QCL_Session session, QCL_Server server)
    {
        // The server's own ID is preferred over the session's server ID. The result is "" when
        // neither has one.
        if(server != null && !server.getUniqueID().isEmpty())
            return server.getUniqueID();
        if(session != null && session.getServer() != null && !session.getServer().getUniqueID().isEmpty())
        {
            return session.getServer().getUniqueID();
        }
        return "";
    }

    /**
     * Each call registers new receiver instances. If the first registration throws, the Qsirch
     * receiver is not registered either.
     */
    public static void registerConnectReceiver(Context context) {
        if(context == null){
            return;
        }

        try {
            IntentFilter intent = new IntentFilter();
            intent.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            ConnectivityChangeBroadcastReceiver receiver = new ConnectivityChangeBroadcastReceiver();
            context.registerReceiver(receiver, intent);

            intent = new IntentFilter();
            intent.addAction("com.zendavel.mobile.qsirch.getAppDownloadFolder");
            QsirchBroadcastReceiver qsirchReceiver = new QsirchBroadcastReceiver();
            context.registerReceiver(qsirchReceiver, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Battery optimization exemption exists only from API 23 (M), so older versions always count
     * as exempt.
     */
    public static boolean isAppInBatteryWhiteList(Context context) {
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        String packageName = context.getPackageName();
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // getPackageName() is the app's own package, so this reports whether this app is exempt.
        return pm.isIgnoringBatteryOptimizations(packageName);
    }

    /**
     * The settings screen opened here lists apps; it does not grant the exemption by itself. If
     * the fallback screen is also missing, its ActivityNotFoundException reaches the caller.
     */
    public static void requestToBatteryWhiteList(Activity activity) {

        try {
            Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            activity.startActivity(intent);
        }
        catch (android.content.ActivityNotFoundException e)
        {
            //fall back to the battery usage screen when the battery optimization settings screen is not available
            activity.startActivity(new Intent(Intent.ACTION_POWER_USAGE_SUMMARY));
        }
    }

    /**
     * Below M the user's "auto_upload_foreground_service" preference decides, with only 1 counting
     * as enabled. From M on, the battery exemption decides. A null context or any exception gives
     * false.
     */
    public static boolean isAutoUploadBackgroundSettingEnable(Context context) {
        boolean bAutoUploadBackgroudSettingEnable = false;
        if(context == null){
            return false;
        }

        try {
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                SharedPreferences sharedPrefs = context.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);
                if (sharedPrefs.getInt("auto_upload_foreground_service", 0) == 1) {
                    bAutoUploadBackgroudSettingEnable = true;
                }
            }else{
                bAutoUploadBackgroudSettingEnable = isAppInBatteryWhiteList(context);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return bAutoUploadBackgroudSettingEnable;
    }

    /**
     * The service is started only when hasAmyAutoUplodSetting returns true. Any exception from
     * startService, such as when the app may not start a service in the background, is printed and
     * ignored.
     */
    public static void startQsyncService(Context context) {
        try{
            if (CommonResource.hasAmyAutoUplodSetting()) {
                Intent intent = new Intent(context, QsyncService.class);
                context.startService(intent);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A null server gives "". A null context returns the server's value as it is, with no
     * preference fallback. If the value is empty, it is refilled from preferences and read again,
     * so it can still be empty or null.
     */
    public static String getDisplayPhotoAutoUploadPath(Context context, QCL_Server qsyncServer) {
        if(qsyncServer == null) {
            return "";
        }

        if(context == null) {
            return qsyncServer.getDisplayPhotoAutoUploadPath();
        }

        try{
            if(qsyncServer.getDisplayPhotoAutoUploadPath() == null || qsyncServer.getDisplayPhotoAutoUploadPath().isEmpty()){
                updateAutoUploadPathInfo(context, qsyncServer);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return qsyncServer.getDisplayPhotoAutoUploadPath();
    }

    public static String getPhotoAutoUploadPath(Context context, QCL_Server qsyncServer) {
        if(qsyncServer == null) {
            return "";
        }

        if(context == null) {
            return qsyncServer.getPhotoAutoUploadPath();
        }
        try{
            if(qsyncServer.getPhotoAutoUploadPath() == null || qsyncServer.getPhotoAutoUploadPath().isEmpty()){
                updateAutoUploadPathInfo(context, qsyncServer);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return qsyncServer.getPhotoAutoUploadPath();
    }

    /**
     * Fills the server's auto upload paths from preferences, using the QGenie keys when either
     * QGenie check holds and the NAS keys otherwise. Empty preference values leave the server's
     * own value unchanged. A null context or server is caught as an exception.
     */
    public static void updateAutoUploadPathInfo(Context context, QCL_Server qsyncServer) {

        try{
            boolean isGenie = isQGenieAutoUploadServer(qsyncServer) || qsyncServer.isQGenie();
            DebugLog.log("isGenie: "+isGenie)  ;
            SharedPreferences sharedPrefs = context.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);
            String autouploadRealPath = sharedPrefs.getString(isGenie ? "qgenie_autoupload_realpath" : "nas_autoupload_realpath", "");
            String autouploadDisplayPath = sharedPrefs.getString(isGenie ? "qgenie_autoupload_displaypath" : "nas_autoupload_displaypath", "");

            DebugLog.log(" autouploadRealPath: "+autouploadRealPath)  ;

            DebugLog.log(" autouploadDisplayPath: "+autouploadDisplayPath)  ;

            if(autouploadRealPath != null && ! autouploadRealPath.isEmpty()){
                qsyncServer.setPhotoAutoUploadPath(autouploadRealPath);
            }

            if(autouploadDisplayPath != null && ! autouploadDisplayPath.isEmpty()){
                qsyncServer.setPhotoAutoUploadDisplayPath(autouploadDisplayPath);
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Same rules as getDisplayPhotoAutoUploadPath, but for the monitor folder keys.
     */
    public static String getDisplayMonitorFolderUploadPath(Context context, QCL_Server monitorServer) {
        if(monitorServer == null) {
            return "";
        }

        if(context == null) {
            return monitorServer.getDisplayMonitorFolderUploadPath();
        }

        try{
            if(monitorServer.getDisplayMonitorFolderUploadPath() == null || monitorServer.getDisplayMonitorFolderUploadPath().isEmpty()){
                updateMonitorPathInfo(context, monitorServer);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return monitorServer.getDisplayMonitorFolderUploadPath();
    }

    public static String getMonitorFolderUploadPath(Context context, QCL_Server monitorServer) {
        if(monitorServer == null) {
            return "";
        }

        if(context == null) {
            return monitorServer.getMonitorFolderUploadPath();
        }
        try{
            if(monitorServer.getMonitorFolderUploadPath() == null || monitorServer.getMonitorFolderUploadPath().isEmpty()){
                updateMonitorPathInfo(context, monitorServer);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return monitorServer.getMonitorFolderUploadPath();
    }

    public static void updateMonitorPathInfo(Context context, QCL_Server monitorServer) {

        try{
            SharedPreferences sharedPrefs = context.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);
            String monitorRealPath = sharedPrefs.getString("nas_monitor_realpath", "");
            String monitorDisplayPath = sharedPrefs.getString("nas_monitor_displaypath", "");

            DebugLog.log(" monitorRealPath: "+monitorRealPath)  ;

            DebugLog.log(" monitorDisplayPath: "+monitorDisplayPath)  ;

            if(monitorRealPath != null && ! monitorRealPath.isEmpty()){
                monitorServer.setMonitorFolderUploadPath(monitorRealPath);
            }

            if(monitorDisplayPath != null && ! monitorDisplayPath.isEmpty()){
                monitorServer.setMonitorFolderUploadDisplayPath(monitorDisplayPath);
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Seeds the path preferences from the servers. It writes a key only when the stored value is
     * empty and the server value is not, so values already saved are never overwritten. This is
     * the reverse direction of updateAutoUploadPathInfo and updateMonitorPathInfo.
     */
    public static void setAutoUploadAllPath(Context context) {
        QBW_ServerController serverController = ServerRuntimeDataManager.getServerController();

        if(serverController == null){
            return;
        }

        SharedPreferences sharedPrefs = context.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);
        if(sharedPrefs == null){
            return ;
        }

        SharedPreferences.Editor prefsEditor = sharedPrefs.edit();

        if(prefsEditor == null){
            return ;
        }

        QCL_Server qsyncServer = serverController.getQsyncServer();
        if(qsyncServer != null){
            String qsyncAutoUploadRealPath = sharedPrefs.getString("nas_autoupload_realpath", "");
            if(qsyncAutoUploadRealPath == null || qsyncAutoUploadRealPath.isEmpty()){
                String autouploadPath = qsyncServer.getPhotoAutoUploadPath();
                if(!autouploadPath.isEmpty()){
                    prefsEditor.putString("nas_autoupload_realpath", autouploadPath).commit();
                }
            }

            String qsyncAutoUploadDisplayPath = sharedPrefs.getString("nas_autoupload_displaypath", "");
            if(qsyncAutoUploadDisplayPath == null || qsyncAutoUploadDisplayPath.isEmpty()){
                String autouploadDisplayPath = qsyncServer.getDisplayPhotoAutoUploadPath();
                if(!autouploadDisplayPath.isEmpty()){
                    prefsEditor.putString("nas_autoupload_displaypath", autouploadDisplayPath).commit();
                }
            }
        }

        QCL_Server qgenieServer = serverController.getQGenieAutoUploadServer();
        if(qgenieServer != null){
            String qgenieAutoUploadRealPath = sharedPrefs.getString("qgenie_autoupload_realpath", "");
            if( (qgenieAutoUploadRealPath == null || qgenieAutoUploadRealPath.isEmpty()) && !qgenieServer.getPhotoAutoUploadPath().isEmpty()){
                prefsEditor.putString("qgenie_autoupload_realpath", qgenieServer.getPhotoAutoUploadPath()).commit();
            }

            String qgenieAutoUploadDisplayPath = sharedPrefs.getString("qgenie_autoupload_displaypath", "");
            if( (qgenieAutoUploadDisplayPath == null || qgenieAutoUploadDisplayPath.isEmpty()) && !qgenieServer.getDisplayPhotoAutoUploadPath().isEmpty()){
                prefsEditor.putString("qgenie_autoupload_displaypath", qgenieServer.getDisplayPhotoAutoUploadPath()).commit();
            }
        }

        QCL_Server monitorServer = serverController.getMonitorFolderAutoUploadServer();
        if(monitorServer != null){
            String monitorAutoUploadRealPath = sharedPrefs.getString("nas_monitor_realpath", "");
            if( (monitorAutoUploadRealPath == null || monitorAutoUploadRealPath.isEmpty()) &&  !monitorServer.getMonitorFolderUploadPath().isEmpty()){
                prefsEditor.putString("nas_monitor_realpath", monitorServer.getMonitorFolderUploadPath()).commit();
            }

            String monitorAutoUploadDisplayPath = sharedPrefs.getString("nas_monitor_displaypath", "");
            if( (monitorAutoUploadDisplayPath == null || monitorAutoUploadDisplayPath.isEmpty()) &&  !monitorServer.getDisplayMonitorFolderUploadPath().isEmpty()){
                prefsEditor.putString("nas_monitor_displaypath", monitorServer.getDisplayMonitorFolderUploadPath()).commit();
            }
        }

    }

    /**
     * DataType 0 is the NAS, 1 is QGenie and 2 is the monitor folder, which is one less than the
     * numbering of the resume methods. Any other value commits no change. A null path passed to
     * putString removes that key.
     */
    public static void updateAutoUploadMonitorPath(Context context, int DataType, String realPath, String displayPath) {
        SharedPreferences sharedPrefs = context.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);
        if(sharedPrefs == null){
            return ;
        }

        SharedPreferences.Editor prefsEditor = sharedPrefs.edit();

        if(prefsEditor == null){
            return ;
        }

        if(DataType == 0){
            prefsEditor.putString("nas_autoupload_realpath", realPath);
            prefsEditor.putString("nas_autoupload_displaypath", displayPath);
        }else if(DataType == 1){
            prefsEditor.putString("qgenie_autoupload_realpath", realPath);
            prefsEditor.putString("qgenie_autoupload_displaypath", displayPath);
        }else if(DataType == 2){
            prefsEditor.putString("nas_monitor_realpath", realPath);
            prefsEditor.putString("nas_monitor_displaypath", displayPath);
        }

        prefsEditor.commit();
    }

    /**
     * Only checks that a date string and a context are present. The date's format is not checked
     * here.
     */
    public static boolean isCheckByDate(Context context, String specificDate) {
        if(specificDate == null || specificDate.isEmpty() || context == null){
            return false;
        }

        return  true;
    }

    public static boolean isFileModifyAfterDate(String filePath, String dateTime) {

        boolean isModifyAfterDate = true;

        // With no path or no date, there is nothing to filter on, so the file is included.
        if(filePath == null || filePath.isEmpty() || dateTime == null || dateTime.isEmpty()){
            return  true;
        }

        try{
            File file = new File(filePath);
            long lastModifiedTime = file.lastModified();
            SimpleDateFormat dateTimeFormatter = new SimpleDateFormat("yyyy/MM/dd");
            String fileModifyDate = dateTimeFormatter.format((new Date(lastModifiedTime))).toString();
            DebugLog.log("0905 date : " + dateTime);
            DebugLog.log("0905 fileModifyDate : " + fileModifyDate);
            int fileModifyDateInt = transferDateToInt(fileModifyDate);
            int specificDateInt = transferDateToInt(dateTime);

            // A result of 0 means a date could not be parsed. In that case the file is treated as
            // modified after the date.
            if( fileModifyDateInt != 0 && specificDateInt != 0){
                // Both dates are compared as yyyyMMdd integers, so a file modified on the given
                // day still counts as after it. A missing file reports lastModified 0, which
                // formats as the epoch day and so falls before any later date.
                if(fileModifyDateInt < specificDateInt){
                    isModifyAfterDate = false;
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return isModifyAfterDate;
    }

    /**
     * Removes the slashes and parses what remains, so "12/34" gives 1234. Null, empty, non-numeric
     * or out-of-int-range input gives 0, and callers treat 0 as "no date".
     */
    public static int transferDateToInt(String date) {

        if(date == null || date.isEmpty()){
            return 0;
        }

        int dateInt = 0;

        String noticeDate = date.replace("/", "");

        try {
            dateInt = Integer.parseInt(noticeDate);

        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        return dateInt;
    }

    /**
     * Puts the "_temp" keys back to their defaults, committing after each put. The selected server
     * id and source selection temp keys are not reset here.
     */
    public static void resetAutoUploadTempSetting(Context context) {

        try{
            SharedPreferences sp = context.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor e = sp.edit();
            e.putInt("auto_upload_rule_temp", 2).commit();
            e.putString("auto_upload_rule_bydate_temp", "").commit();
            e.putInt("auto_upload_subfolder_default_value_temp", 0).commit();
            e.putInt("auto_upload_original_name_default_value_temp", 1).commit();
            e.putInt("auto_upload_conflict_default_value_temp", -1).commit();
            e.putString("auto_upload_select_folder_temp","").commit();
            e.putString("auto_upload_select_display_folder_temp","").commit();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Copies the saved resume record for dataType into the "_temp" preference keys and reloads its
     * album or monitor folder snapshot. With no record, nothing changes.
     */
    public static void resumeAutouploadData(Context context, int dataType) {

        if(context == null){
            return;
        }

        // 1: NAS, 2: QGenie, 3: monitor folder
        if(dataType < 1 || dataType > 3){
            return;
        }

        AutoUploadResumeData currentData = AutoUploadResumeHelper.getResumeDate(context, dataType);
        if(currentData == null){
            return;
        }

        SharedPreferences sp = context.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);
        if(sp != null){
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("auto_upload_select_nasid_temp",currentData.getServerUUID()).commit();
            editor.putString("auto_upload_select_folder_temp",currentData.getTargetPath()).commit();
            editor.putString("auto_upload_select_display_folder_temp",currentData.getTargetDisplayPath()).commit();

            if(dataType != 3){
                editor.putInt("auto_upload_subfolder_default_value_temp",currentData.getCreateSubfolder()).commit();
                editor.putInt("auto_upload_original_name_default_value_temp",currentData.getUseOriginalName()).commit();
                // This put has no commit of its own. It is written by the commit of the next put
                // on the same editor.
                editor.putInt("auto_upload_select_source_temp",currentData.getSourceSelectType());

                if(currentData.getSourceSelectType() == 3){
                    if(dataType == 1) {
                        ServerAutoUploadAlbumSelectHelper.loadAlbumListFromDB(context, 13);
                        setSelectUploadAlbumList(ServerAutoUploadAlbumSelectHelper.getAlbumList(13));
                    }else{
                        // Record types 1 and 2 keep their album snapshots apart: list 13 belongs
                        // to type 1 and list 14 to type 2. The same ids are used in
                        // saveAutoUploadResumeData and deleteAutoUploadResumeData.
                        ServerAutoUploadAlbumSelectHelper.loadAlbumListFromDB(context, 14);
                        setSelectUploadAlbumList(ServerAutoUploadAlbumSelectHelper.getAlbumList(14));
                    }
                }
            }else {
                setSelectUploadAlbumList(AutoUploadMonitorFolderSelectHelper.getMonitorFolderList(52));
            }

            editor.putInt("auto_upload_rule_temp",currentData.getUploadRule()).commit();
            editor.putString("auto_upload_rule_bydate_temp",currentData.getSpecificDate()).commit();
            editor.putInt("auto_upload_conflict_default_value_temp",currentData.getConflictRule()).commit();
        }
    }

    public static void deleteAutoUploadResumeData(Context context, int dataType) {
        if(context == null){
            return;
        }

        if(dataType < 1 || dataType > 3){
            return;
        }

        AutoUploadResumeHelper.deleteResumeData(context, dataType);
        if(dataType == 1) {
            ServerAutoUploadAlbumSelectHelper.loadAlbumListFromDB(context, 13);
            ServerAutoUploadAlbumSelectHelper.removeAllAlbum(context, 13);
        }else if(dataType == 2) {
            ServerAutoUploadAlbumSelectHelper.loadAlbumListFromDB(context, 14);
            ServerAutoUploadAlbumSelectHelper.removeAllAlbum(context, 14);
        }else{
            AutoUploadMonitorFolderSelectHelper.loadMonitorFolderListFromDB(context, 52);
            AutoUploadMonitorFolderSelectHelper.removeAllMonitorFolder(context, 52);
        }
    }

    public static void saveAutoUploadResumeData(Context context, int dataType) {

        if(context == null){
            return;
        }

        if(dataType < 1 || dataType > 3){
            return;
        }

        try{
            QBW_ServerController serverController = ServerRuntimeDataManager.getServerController();
            QCL_Server server;
            SharedPreferences sp = context.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);

            int autoUploadRule;
            int autoUploadSubFolder;
            int autoUploadOriginalName;
            int autoUploadFileConflict;
            int autoUploadSourceSelect;
            String autoUploadTargetPath;
            String autoUploadDisplayTargetPath;
            String autoUploadSpecificDate;

            AutoUploadResumeData resumeData = new AutoUploadResumeData();
            // Old resume data and snapshot lists for this type are cleared first, so each type
            // keeps one record. If a later step throws, for example on a null controller or
            // server, the exception is only printed and no resume data is left for the type.
            deleteAutoUploadResumeData(context,dataType);

            if(dataType == 1){
                server = serverController.getQsyncServer();
                autoUploadSourceSelect = sp.getInt("auto_upload_select_folder", 1);
                autoUploadTargetPath = getPhotoAutoUploadPath(context, server);
                autoUploadDisplayTargetPath = getDisplayPhotoAutoUploadPath(context, server);
                autoUploadSubFolder = sp.getInt("nas_autoupload_to_single_folder", 0);
                autoUploadRule = sp.getInt("photo_auto_upload_existing_photos", 0);
                autoUploadSpecificDate = sp.getString("photo_auto_upload_existing_photos_bydate", "");
                autoUploadOriginalName = sp.getInt("photo_upload_use_original_filename", 0);
                // With no stored conflict rule, the default is 2 when supportRename accepts the
                // server and 1 otherwise. Type 2 always defaults to 1.
                int upload_conflict_rule_nas = CommonResource.supportRename(server) ? 2 : 1;
                autoUploadFileConflict = sp.getInt("upload_conflict_rule_nas", upload_conflict_rule_nas);

                resumeData.setDataType(1);
                ServerAutoUploadAlbumSelectHelper.loadAlbumListFromDB(context, 13);
                ServerAutoUploadAlbumSelectHelper.removeAllAlbum(context, 13);


                if(autoUploadSourceSelect == 3) {
                    ServerAutoUploadAlbumSelectHelper.loadAlbumListFromDB(context, 11);
                    // This copies the current album selection (list 11) into the resume snapshot
                    // (list 13). Type 2 copies list 12 into 14, and the monitor folder type copies
                    // list 51 into 52.
                    ServerAutoUploadAlbumSelectHelper.addAlbumList(ServerAutoUploadAlbumSelectHelper.getAlbumList(11), context, 13);
                }

            }else if(dataType == 2){
                server = serverController.getQGenieAutoUploadServer();
                autoUploadSourceSelect = sp.getInt("auto_upload_select_folder_qgenie", 1);
                autoUploadTargetPath = getPhotoAutoUploadPath(context, server);
                autoUploadDisplayTargetPath = getDisplayPhotoAutoUploadPath(context, server);
                autoUploadSubFolder = sp.getInt("qgenie_autoupload_to_single_folder", 0);
                autoUploadRule = sp.getInt("qgenie_photo_auto_upload_existing_photos", 0);
                autoUploadSpecificDate = sp.getString("qgenie_photo_auto_upload_existing_photos_bydate", "");
                autoUploadOriginalName = sp.getInt("qgenie_photo_upload_use_original_filename", 0);

                autoUploadFileConflict = sp.getInt("upload_conflict_rule_qgenie", 1);
                resumeData.setDataType(2);
                ServerAutoUploadAlbumSelectHelper.loadAlbumListFromDB(context, 14);
                ServerAutoUploadAlbumSelectHelper.removeAllAlbum(context, 14);
                if(autoUploadSourceSelect == 3) {
                    ServerAutoUploadAlbumSelectHelper.loadAlbumListFromDB(context, 12);
                    ServerAutoUploadAlbumSelectHelper.addAlbumList(ServerAutoUploadAlbumSelectHelper.getAlbumList(12), context, 14);
                }
            }else {
                server = serverController.getMonitorFolderAutoUploadServer();
                // The monitor folder type has no source choice, subfolder option or naming option,
                // so fixed values are stored. resumeAutouploadData skips them for type 3.
                autoUploadSourceSelect = 1;
                autoUploadSubFolder = 0;
                autoUploadOriginalName = 1;
                autoUploadTargetPath = getMonitorFolderUploadPath(context, server);
                autoUploadDisplayTargetPath = getDisplayMonitorFolderUploadPath(context, server);
                autoUploadRule = sp.getInt("monitorfolder_auto_upload_existing_file", 0);
                autoUploadSpecificDate = sp.getString("monitorfolder_auto_upload_existing_file_bydate", "");
                autoUploadFileConflict = sp.getInt("monitorfolder_autoupload_upload_rule", CommonResource.supportRename(server) ? 2 : 1);

                resumeData.setDataType(3);

                AutoUploadMonitorFolderSelectHelper.loadMonitorFolderListFromDB(context, 51);
                AutoUploadMonitorFolderSelectHelper.loadMonitorFolderListFromDB(context, 52);
                AutoUploadMonitorFolderSelectHelper.removeAllMonitorFolder(context, 52);
                AutoUploadMonitorFolderSelectHelper.addMonitorFolderList(AutoUploadMonitorFolderSelectHelper.getMonitorFolderList(51), context, 52);
            }

            resumeData.setServerUUID(server.getUniqueID());
            resumeData.setServerHost(server.getHost());
            resumeData.setServerAccount(server.getUsername());
            resumeData.setSourceSelectType(autoUploadSourceSelect);
            resumeData.setTargetPath(autoUploadTargetPath);
            resumeData.setTargetDisplayPath(autoUploadDisplayTargetPath);
            resumeData.setCreateSubfolder(autoUploadSubFolder);
            resumeData.setUploadRule(autoUploadRule);
            resumeData.setSpecificDate(autoUploadSpecificDate);
            resumeData.setUseOriginalName(autoUploadOriginalName);
            resumeData.setConflictRule(autoUploadFileConflict);


            AutoUploadResumeHelper.addResumeData(context, resumeData);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * True only when resume data exists for this type and its server UUID is still known. Any
     * exception gives false.
     */
    public static boolean checkHasResumeData(Context context, int resumeType){
        if (context == null){
            return false;
        }

        try{
            QBW_ServerController serverCtrl = ServerRuntimeDataManager.getServerController();

            AutoUploadResumeData resumeData = AutoUploadResumeHelper.getResumeDate(context, resumeType);
            if (resumeData == null){
                return false;
            }

            QCL_Server server = serverCtrl.getServer(resumeData.getServerUUID());
            if (server != null){
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }

    // return value
    // 0: no need to prompt error message
    // 1: prompt change account message
    // 2: prompt source no exist error message
    // 3: prompt target no exist error message
    // 999: success
    public static int isResumable (Context context, int resumeType, QBW_CommandResultController ctrl){
        // Checks run in a fixed order: account (1), then source (2), then target (3). It returns
        // 999 only when all of them pass. An unknown type, no network, no resume data,
        // cancellation or any exception returns 0, so nothing is prompted.
        if (context == null){
            return 0;
        }

        switch (resumeType){
            case 1:
            case 2:
            case 3:
                break;

            default:
                return 0;
        }

        // Being offline returns 0 rather than an error code, so no prompt is shown.
        if (QCL_NetworkCheck.networkIsAvailable(context) == false){
            return 0;
        }

        QBW_ServerController serverCtrl = ServerRuntimeDataManager.getServerController();
        context.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);

        AutoUploadResumeData resumeData = AutoUploadResumeHelper.getResumeDate(context, resumeType);
        if (resumeData == null){
            return 0;
        }

        if (ctrl != null && ctrl.isCancelled() == true){
            return 0;
        }

        try{
            QCL_Server server = serverCtrl.getServer(resumeData.getServerUUID());
            if (server == null){
                return 1;
            }

            // The stored server must still have the host and user that were saved with the job.
            // Any change is reported as an account change (1).
            if (server.getHost().equals(resumeData.getServerHost()) == false){
                return 1;
            }

            if (server.getUsername().equals(resumeData.getServerAccount()) == false){
                return 1;
            }

            // Cancellation is checked again after each stage, so a cancelled check returns 0
            // without making further server calls.
            if (ctrl != null && ctrl.isCancelled() == true){
                return 0;
            }

            // detect source and target
            String targetUnique = resumeData.getTargetPath();
            // For types 1 and 2 the source is checked only when the select type is 3 (albums).
            // Type 3 always checks the monitor folders on the device.
            if (resumeType == 1){
                if (resumeData.getSourceSelectType() == 3) {
                    ArrayList<QCL_DeviceAlbumItem> jobList = ServerAutoUploadAlbumSelectHelper.getAlbumList(13);
                    if (CommonResource.checkAlbumBucketIDExist(context, jobList) == false){
                        return 2;
                    }
                }
            }else if (resumeType == 2){
                if (resumeData.getSourceSelectType() == 3) {
                    ArrayList<QCL_DeviceAlbumItem> jobList = ServerAutoUploadAlbumSelectHelper.getAlbumList(14);
                    if (CommonResource.checkAlbumBucketIDExist(context, jobList) == false) {
                        return 2;
                    }
                }
            }else{
                ArrayList<QCL_DeviceAlbumItem> jobList = AutoUploadMonitorFolderSelectHelper.getMonitorFolderList(52);
                if (CommonResource.checkDeviceFolderExist(jobList) == false){
                    return 2;
                }
            }

            // The target is checked after the source, so a missing source is reported ahead of a
            // missing target.
            if (targetUnique == null || targetUnique.isEmpty() == true){
                return 3;
            }

            if (ctrl != null && ctrl.isCancelled() == true){
                return 0;
            }

            // check is still available
            if (checkShareFolderExistOnNAS(context, server, targetUnique, ctrl) == false){
                return 3;
            }

            if (ctrl != null && ctrl.isCancelled() == true){
                return 0;
            }

        }catch (Exception e){
            e.printStackTrace();
            return 0;
        }

        return 999;
    }

    /**
     * Returns the first path segment after dropping one leading slash. "/Public/a/b" and "Public"
     * both give "Public", and null or empty gives "".
     */
    private static String getShareFolderName (String targetUnique){
        if (targetUnique == null || targetUnique.isEmpty() == true){
            return "";
        }

        if (targetUnique.startsWith("/")){
            targetUnique = targetUnique.substring(1);
        }

        int index = targetUnique.indexOf("/");

        if (index != -1){
            return targetUnique.substring(0, index);
        }else{
            return targetUnique;
        }
    }

    /**
     * An empty target, no session, cancellation or any exception all return false, so every
     * failure reads as "target missing".
     */
    private static boolean checkShareFolderExistOnNAS(Context context, QCL_Server server, String targetUnique, QBW_CommandResultController ctrl){
        try{
            if (targetUnique == null || targetUnique.isEmpty() == true){
                return false;
            }

            QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(server, ctrl);
            // A session with an empty sid counts as no session.
            if (session == null || session.getSid().length() <= 0){
                return false;
            }
            if (ctrl != null && ctrl.isCancelled() == true){
                return false;
            }

            // Qsync paths need a Qsync session id. Those outside the team folder area count as
            // present without any listing. QGenie servers always take the share-root check below.
            if (server.isQGenie() == false && targetUnique.startsWith("/home/.Qsync") == true) {
                if (session.getQsyncSid() == null || session.getQsyncSid().length() <= 0) {
                    return false;
                }

                if (targetUnique.startsWith("/home/.Qsync/.qtf_TeamFolder/") == false) {
                    return true;
                } else {
                    ArrayList<FileItem> teamFolderList = ListController.getTeamFolderList(session, server, context, 1, null);
                    if (teamFolderList == null || teamFolderList.size() == 0) {
                        return false;
                    }

                    // Example: "/home/.Qsync/.qtf_TeamFolder/Proj/docs" becomes "Proj/docs/".
                    targetUnique = targetUnique.replace("/home/.Qsync/.qtf_TeamFolder/", "");
                    targetUnique = targetUnique + "/";

                    boolean result = false;

                    for (FileItem item : teamFolderList) {
                        // The trailing "/" on both sides makes this a whole-segment match.
                        // "Proj/docs/" matches team folder "Proj" but not "Pro".
                        if (targetUnique.startsWith(item.getOriginalPath() + "/") == true) {
                            result = true;
                            break;
                        }
                    }

                    return result;
                }
            }else{
                DebugLog.log("0911 checkShareFolderExistOnNAS : " + targetUnique);

                String rootFolderName = getShareFolderName(targetUnique);

                DebugLog.log("0911 checkShareFolderExistOnNAS : " + rootFolderName);

                ArrayList<FileItem> fList = ListController.getWritableShareRootFolderList(session, context, null, false);
                if (fList != null){
                    for (FileItem fItem : fList){
                        // Only the first path segment is compared with the writable share roots,
                        // ignoring case. Deeper folders are not checked.
                        if (fItem.getName().compareToIgnoreCase(rootFolderName) == 0){
                           return true;
                        }
                    }
                }

                return false;
            }

        }catch (Exception e){
            DebugLog.log(e);
        }

        return false;
    }

    /**
     * Every listed folder must exist on disk. One missing folder, or a null or empty list, gives
     * false.
     */
    public static boolean checkDeviceFolderExist (ArrayList<QCL_DeviceAlbumItem> deviceMonitorFolderList){
        if (deviceMonitorFolderList == null || deviceMonitorFolderList.size() == 0){
            return false;
        }

        for (QCL_DeviceAlbumItem item : deviceMonitorFolderList){
            File f = new File(item.getFullPath());

            if (f.exists() == false){
                return false;
            }
        }

        return true;
    }

    /**
     * True only when the list is non-empty and the summed matches equal its size. A null or empty
     * list returns false.
     */
    public static boolean checkAlbumBucketIDExist(Context context, ArrayList<QCL_DeviceAlbumItem> albumInfoList){
        if (albumInfoList == null || albumInfoList.size() == 0){
            return false;
        }

        int equalCount = 0;

        Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String[] proj = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.DATA
        };

        // One row per file; confirmAlbumBucketID scans the rows for the bucket id.
        String condition = null;

        ArrayList<QCL_DeviceAlbumItem> foundAlbums = new ArrayList<QCL_DeviceAlbumItem>();
        for (QCL_DeviceAlbumItem aItem : albumInfoList){
            // A new cursor is queried for every album because confirmAlbumBucketID reads it up to
            // the match or the end and then closes it.
            Cursor ca = context.getContentResolver().query(imagesUri, proj, condition, null, null);
            if (confirmAlbumBucketID(ca, aItem.getBucketId()) == true) {
                equalCount++;
                foundAlbums.add(aItem);
            }
        }

        Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        String[] video_proj =
                {
                        MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.BUCKET_ID,
                        MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                        MediaStore.Video.Media.DATE_TAKEN,
                        MediaStore.Video.Media.DATA
                };

        for (QCL_DeviceAlbumItem aItem : albumInfoList){
            if (foundAlbums.contains(aItem)) {
                continue;
            }
            Cursor ca = context.getContentResolver().query(videoUri, proj, condition, null, null);
            if (confirmAlbumBucketID(ca, aItem.getBucketId()) == true){
                equalCount++;
            }
        }

        // Image matches and video matches are added together and compared with the album count.
        // For example, 3 albums with 2 found among images and 1 among videos gives 3, which
        // returns true.
        if (equalCount == albumInfoList.size()){
            return true;
        }

        return false;
    }

    /**
     * Reads the cursor from its current position and closes it after the scan. A null or empty id,
     * or a null cursor, returns false and leaves the cursor untouched. An exception while reading
     * skips the close.
     */
    public static boolean confirmAlbumBucketID(Cursor aCursor, String aBucketID){
        boolean result = false;

        if (aBucketID != null && aBucketID.isEmpty() == false && aCursor != null){
            try{
                while(aCursor.moveToNext()){
                    String album = aCursor.getString(aCursor.getColumnIndex(MediaStore.Audio.Media.BUCKET_ID));
                    if (album != null && album.isEmpty() == false && album.equals(aBucketID) == true){
                        result = true;
                        break;
                    }
                }

                aCursor.close();
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

        return result;
    }
    public static boolean isChargingForAutoUpload() {
        return IsChargingForAutoUpload;
    }

    public static void setChargingForAutoUpload(boolean isChargingForAutoUpload) {
        IsChargingForAutoUpload = isChargingForAutoUpload;
    }

    public static boolean init() {
        return true;
    }

    public static String getCgiConnectPath(boolean qsync_Cgi){
        // Both paths end in "?" so callers can append query parameters directly.
        if(qsync_Cgi == true) {
            return "qsync/qsyncsrv.cgi?";
        } else {
            return "filemanager/utilRequest.cgi?";
        }
    }

    /**
     * Same set of types as isNetworkMediaDevice except type 2, which is network media that can
     * seek.
     */
    public static boolean isNetworkMediaCanNotSeekDevice(int deviceType){
        if(deviceType == 3 ||
                deviceType == 6 ||
                deviceType == 7 ||
                deviceType == 8 ||
                deviceType == 9 ||
                deviceType == 10 ||
                deviceType == 11) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isNetworkMediaDevice(int fileStationType) {
        if (fileStationType == 2
                || fileStationType == 3
                || fileStationType == 6
                || fileStationType == 7
                || fileStationType == 8
                || fileStationType == 9
                || fileStationType == 10
                || fileStationType == 11) {
            return true;
        } else {
            return false;
        }
    }

    public static int getVideoPlayerDefaultValue() {
        return 3;
    }

    private static int transferVideoResolutionDefineToReal(int transcodeResolutionSetting){
        int transcodeResolution = 240;
        // Setting codes map to line heights: 0→240, 2→360, 3→480, 4→720 and 5→1080. A setting of 1
        // or any other value falls back to 240.
        switch(transcodeResolutionSetting) {
            case 0:
                transcodeResolution = 240;
                break;
            case 2:
                transcodeResolution = 360;
                break;
            case 3:
                transcodeResolution = 480;
                break;
            case 4:
                transcodeResolution = 720;
                break;
            case 5:
                transcodeResolution = 1080;
                break;

        }
        return transcodeResolution;
    }

    public static boolean isFileSizeOverLimitation(Context context, FileItem fItem) {
        return false;
    }

    public static class updateServerList implements Runnable {
        Context context;
        QCL_Server selServer;
        QCL_Server server;
        QCL_Session session;
        String ServerID;
        String[] domains;
        VlinkController1_1 vlinkCtrl;

        public updateServerList(
                Context context,
                QCL_Server server,
                QCL_Server selServer,
                QCL_Session session,
                String ServerID,
                String[] domains,
                VlinkController1_1 vlinkCtrl){
            this.context = context;
            this.server = server;
            this.session = session;
            this.ServerID = ServerID;
            this.domains = domains;
            this.selServer = selServer;
            this.vlinkCtrl = vlinkCtrl;
        }

        @Override
        public void run() {
            // domains needs at least eight entries. They are: 0 local IPs as a comma list, 1 the
            // mycloudnas value, 2 DDNS names as a comma list, 3 external IP, and 4 to 7 the
            // internal HTTP, internal HTTPS, external HTTP and external HTTPS ports. A null entry
            // leaves its field unchanged. A shorter array throws, which is logged below and ends
            // the update.
            try {
                QBW_ServerController serverCtrl = ServerRuntimeDataManager.getServerController();
                if(serverCtrl == null){
                    return;
                }

                if (server == null) return;

                String qfileCompatibleVerson = null;

                qfileCompatibleVerson = (AuthController.getFileStationAppVersion(session, new QBW_CommandResultController()));

                if(domains[0] != null) {
                    HashMap<String, String> localIPList = new HashMap<String, String>();
                    String[] splitAddress = domains[0].split(",");
                    for (int i = 0; i < splitAddress.length; i++) {
                        // Each address is stored as both key and value, so duplicate addresses
                        // collapse into one entry.
                        localIPList.put(splitAddress[i], splitAddress[i]);
                    }
                    server.setLocalIP(localIPList);
                }

                if(domains[1] != null && !domains[1].isEmpty()) {
                    server.setMycloudnas(domains[1]);
                }

                if(domains[2] != null) {
                    // An empty string clears the DDNS list, while null keeps the existing list.
                    if(domains[2].isEmpty()) {
                        server.setDdnsList(new ArrayList<String>());
                    } else {
                        ArrayList<String> ddns_List = new ArrayList<String>();
                        String[] splitAddress = domains[2].split(",");
                        for (int i = 0; i < splitAddress.length; i++) {
                            ddns_List.add(splitAddress[i].trim());
                        }
                        server.setDdnsList(ddns_List);
                    }
                }

                if(domains[3] != null) {
                    server.setExternalIP(domains[3]);
                }

                server.setUnknownDomainIP(false);
                // selServer must be non-null because its vlink id and mapped port are copied onto
                // the server.
                server.setVlinkId(selServer.getVlinkId());
                server.setMappedLocalPort(selServer.getMappedLocalPort());

                if(qfileCompatibleVerson != null && qfileCompatibleVerson.length() > 0){
                    server.setFileStationAppVersion(qfileCompatibleVerson);
                }
                if(session != null) {
                    server.setPassword(session.getPassword());
                }
                server.updateModifiedTime();
                server.setSameNasConfirmSuccess(true);
                // The server is saved before the ports are parsed. A non-numeric port then throws
                // NumberFormatException, but the address, version and password changes are already
                // stored.
                serverCtrl.updateServer(ServerID, server);

                if(domains[4] != null && !domains[4].isEmpty()) {
                    server.setInternalHttpPort(Integer.parseInt(domains[4]));
                }
                if(domains[5] != null && !domains[5].isEmpty()) {
                    server.setInternalHttpsPort(Integer.parseInt(domains[5]));
                }
                if(domains[6] != null && !domains[6].isEmpty()) {
                    server.setExternalHttpPort(Integer.parseInt(domains[6]));
                }
                if(domains[7] != null && !domains[7].isEmpty()) {
                    server.setExternalHttpsPort(Integer.parseInt(domains[7]));
                }


                // only take over the system ports when the NAS reported internal ports
                if(server.getInternalHttpPort() > 0){
                    server.setSystemPort(Integer.toString(server.getInternalHttpPort()));
                }
                if(server.getInternalHttpsPort() > 0){
                    server.setSystemSSLPort(Integer.toString(server.getInternalHttpsPort()));
                }
                server.updateModifiedTime();
                // This second save stores the port and system-port changes.
                serverCtrl.updateServer(ServerID, server);

                if(server.isQGenie()){
                    Device.setDate(server.getHost(), server.getWebPort(), server.getMAC0());
                }


                QBW_QidController qidCtrl = QidControllerManager.getInstance(context);
                if(qidCtrl != null) {
                    int count = qidCtrl.getCloudDeviceListCount();
                    if(count != 0){
                        // The returned server replaces the local one and is saved under its own
                        // unique id rather than ServerID.
                        server = qidCtrl.updateSimilarCloudDeviceToServer(server);
                        serverCtrl.updateServer(server.getUniqueID(), server);
                    }
                }

                // Set only when every step above finished without an exception.
                SystemConfig.UPDATE_SERVERLIST = true;

            } catch (Exception e) {
                DebugLog.log("Exception: " + e.toString());
            }
        }
    }

    public static int transferWifiPolicy(int wifiPolicy){

        int result = 0;

        // Only policy 1 maps to 1, and every other value maps to 0.
        switch (wifiPolicy){
            case 1:
                result = 1;
                break;
        }

        return result;
    }

    public static int getRemoteFolderorPermissionErrorId(){
        int id = com.zendavel.media.R.string.you_do_not_have_the_correct_permission_storage_full;

        return id;
    }
}
