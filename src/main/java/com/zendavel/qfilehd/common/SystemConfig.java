/*
 * Holds app-wide settings for the file client: the SharedPreferences file name and its keys,
 * integer codes for file types, sorting, upload, download, copy and conflict rules and status
 * results, and mutable static fields that other code fills in at runtime, such as display metrics,
 * window size and flags. A static initializer logs when the class is first initialized and keeps a
 * holder object whose finalizer logs too. Three helpers work out local folders on the device.
 * getDownloadPath reads the stored download path, adds a missing trailing slash and saves it, then
 * creates the folder. isSetToDefaultDownloadPath compares the stored path with the default, and
 * getAvailableCacheDirectory picks an external or internal cache directory plus an optional stored
 * subfolder.
 */
package com.zendavel.qfilehd.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SystemConfig {
        /**
         * These static final booleans, and the other static final primitives and Strings with
         * constant initializers, are compile-time constants, so javac copies their values into
         * every class that reads them; changing one means recompiling those classes too.
         */
        public static final boolean SIX_SOFTWARE = false;
	public static final boolean isFujitsuNasExplorerVersion = true;
	public static final boolean LITE = true;

	public static final String TAG = " ";
	
	// DEBUG
	public static final String DEBUG_LOG_TAG = "Qfile";
	public static final boolean DEBUG = true;
	public static final boolean DEBUG_PRINT_OUT = false;
	/**
	 * Kept as an int rather than a boolean and starts at 0; nothing in this class changes it, so
	 * it holds 0 until other code assigns it.
	 */
	public static int ENABLE_DEBUG_TOAST = 0;
	/**
	 * Java sets static fields to zero by default, so this reads false until it is assigned.
	 */
	public static boolean ENABLE_INTERNAL_DEBUG_MODE;
	
	// Application version
	public static String APP_VERSION = "2.5.2";
	
	//SQLite Version
	public static final int DATABASE_VERSION = 14;
	
	// This sub directory name (use in directory path)
	public static final String DOWNLOAD_FOLDER_NAME = "localfolder";
	public static final String CACHE_FOLDER_NAME = "cache";
	
	/**
	 * Starts false and is never set here; none of the path helpers below read it before touching
	 * external storage.
	 */
	public static boolean IS_EXTERNAL_STORAGE_WRITEABLE;
	
	// FILE TYPE
	public static final int TYPE_IMAGE = 1;
	/**
	 * The file type codes run from 1 to 4, so a value of 0 matches none of them.
	 */
	public static final int TYPE_VIDEO = 2;
	public static final int TYPE_AUDEO = 3;
	public static final int TYPE_DOCUMENT = 4;
	
	// Display Thumbnail and Photo
	public static int DISPLAY_PHOTO_THUMB = 1;
	
	// Device Dpi
	public static DisplayMetrics DISPLAY_METRICS = new DisplayMetrics();
	/**
	 * DENSITY_DPI, WINDOW_HEIGHT and WINDOW_WIDTH read 0 until assigned, and DISPLAY_METRICS is a
	 * single empty DisplayMetrics object created at class load that every reader shares, so
	 * filling it in once is visible everywhere.
	 */
	public static int DENSITY_DPI;
	
	// Window  Height & Width
	public static int WINDOW_HEIGHT;
	public static int WINDOW_WIDTH;
	
	// DEFAULT
	public static final String DEFAULT_SONG_CACHE_NUMBER = "500";
	
	// Preferences
	public static final String PREFERENCES_NAME = "fujitsunasexplorer_preferences";
	
	/**
	 * These keys are stored in the preferences file named by PREFERENCES_NAME; changing a key's
	 * string makes values already saved on a device unreachable under the new key.
	 */
	public static final String PREFERENCES_CURRENT_FOLDER_PATH = "current_folder_path";
	public static final String PREFERENCES_PARENT_FOLDER_PATH= "parent_folder_path";
	/**
	 * getDownloadPath reads this key and rewrites it with a trailing slash, and
	 * isSetToDefaultDownloadPath compares its value with the default path.
	 */
	public static final String PREFERENCES_DOWNLOAD_FOLDER_PATH = "download_folder_path";
	public static final String PREFERENCES_SECOND_LAUNCH = "second_launch";
	
	public static final String PREFERENCES_SHOW_VIEWER360 = "show_viewer360";
	/**
	 * The default of 1 means the 360 viewer is shown when nothing has been stored yet.
	 */
	public static final int PREFERENCES_VIEWER360_SHOW_DEFAULT_VALUE = 1; // 0:don't show, 1:show
	public static final String PREFERENCES_SHOW_ADD_WHITELIST_MESSAGE = "show_add_white_message";
        /**
         * A separate key from the previous one, so its saved flag is read and written
         * independently.
         */
        public static final String PREFERENCES_SHOW_ADD_WHITELIST_MESSAGE_FROM_VERSION_283 = "show_add_white_message_from_version283";
        public static final String PREFERENCES_SHOW_OPEN_VIDEO_MESSAGE = "show_open_video_message";
        public static final String PREFERENCES_SHOW_REALTIME_TRANSCODE_WARNING_MESSAGE = "show_realtime_transcode_warning_message";

	
	/**
	 * Read by getAvailableCacheDirectory as a subfolder name under the chosen cache directory;
	 * when nothing is stored, the default "" leaves the base cache directory in use.
	 */
	public static final String PREFERENCES_CACHE_FOLDER_PATH = "cache_folder_path";
	
	public static final String PREFERENCES_NAS_START_USE_BUCKETID = "nas_start_use_bucket_id";
	public static final String PREFERENCES_QGENIE_START_USE_BUCKETID = "qgenie_start_use_bucket_id";
	
	// Preferences Key
	public static final String PREFERENCES_SYNC_SERVER= "server_name";
	public static final String PREFERENCES_SYNC_IP = "server_ip";
	public static final String PREFERENCES_SYNC_PATH = "sync_path";
	public static final String PREFERENCES_SYNC_SIZE = "sync_size";
	public static final String PREFERENCES_SYNC_MAIN = "sync_main";
	public static final String PREFERENCES_SYNC_HANDLE = "sync_handle";
	public static final String PREFERENCES_UPLOAD_LIST = "PreferencesUploadList";
	public static final String PREFERENCES_UPLOAD_LIST_NAME = "PreferencesUploadListName";
	public static final String PREFERENCES_UPLOAD_LIST_CONTENT = "PreferencesUploadListContent";
	public static final String PREFERENCES_UPLOAD_LIST_PATH = "PreferencesUploadListPath";
	
	public static final String PREFERENCES_FOLDER_SIZE = "folder_size";
	
		
	/**
	 * SharedPreferences keys are plain strings, so the spaces in this one are kept exactly as
	 * written.
	 */
	public static final String PREFERENCES_IS_LIST_VIEW_TYPE = "is list view";
	
	public static final String PREFERENCES_FILE_LIST_SORTING_TYPE = "file_list_sorting_type";
	/**
	 * The file list, SD card list, share-link file list and share-link list each have their own
	 * pair of type and direction keys, so each list remembers its sort order separately.
	 */
	public static final String PREFERENCES_FILE_LIST_SORTING_DIRECTION = "file_list_sorting_direction";
	
	public static final String PREFERENCES_SDCARD_FILE_LIST_SORTING_TYPE = "sdcard_file_list_sorting_type";
	public static final String PREFERENCES_SDCARD_FILE_LIST_SORTING_DIRECTION = "sdcard_file_list_sorting_direction";
	public static final String PREFERENCES_SHARELINK_FILE_LIST_SORTING_TYPE = "sharelink_file_list_sorting_type";
	public static final String PREFERENCES_SHARELINK_FILE_LIST_SORTING_DIRECTION = "sharelink_file_list_sorting_direction";
	public static final String PREFERENCES_SHARELINK_LIST_SORTING_TYPE = "sharelink_list_sorting_type";
	public static final String PREFERENCES_SHARELINK_LIST_SORTING_DIRECTION = "sharelink_list_sorting_direction";
	
	public static final String PREFERENCES_THUMBNAIL_UPLOAD = "thumbnail_upload";
	/**
	 * The default of 0 means thumbnails are not uploaded.
	 */
	public static final int PREFERENCES_THUMBNAIL_UPLOAD_DEFAULT_VALUE = 0;		// 0: no

	// Debug
	public static final String PREFERENCES_DEBUG_TOAST = "debug_toast";
    
    	//qid
   	public static final String PREFERENCES_QID_SIGN_IN = "qid_signin";
   	public static final String PREFERENCES_AUTO_LOGIN = "auto_login";
   	public static final String PREFERENCES_QID_ACCOUNT_LIST = "qid_account_list";
   	/**
   	 * An action string rather than a preference key, even though it sits among the keys.
   	 */
   	public static final String ACTION_QID_LOGIN = "qidlogin";
    
    	// advance search
        public static final String PREFERENCES_ADVANCE_SEARCH_FILE_SIZE = "advance_search_file_size";
        public static final int ADVANCE_SEARCH_FILE_SIZE_AMY = 0;
        public static final int ADVANCE_SEARCH_FILE_SIZE_BIGGER = 1;
        public static final int ADVANCE_SEARCH_FILE_SIZE_SMALLER = 2;
        
       //Filelist Text Marquee
        public static final String PREFERENCES_FILELIST_TEXT_MARQUEE = "filelist_text_marquee";   
        public static final int PREFERENCES_FILELIST_TEXT_MARQUEE_DEFAULT_VALUE = 1; 
        //Display Photo Thumb On Listing
        public static final String PREFERENCES_DISPLAY_PHOTO_THUMB_ON_LISTING = "display_photo_thumb_on_listing";
        
        // Pin the left panel to keep it shown
        public static final String PREFERENCES_PIN_THE_LEFT_PANEL = "pin_the_left_panel";
        /**
         * A static field lives only as long as the process, so a change here is lost when the
         * process ends unless it is also saved under PREFERENCES_PIN_THE_LEFT_PANEL.
         */
        public static boolean PIN_THE_LEFT_PANEL = false;
        
        // hide recyle bin
        public static final String PREFERENCES_HIDE_RECYCLE_BIN = "hide_recycle_bin";
        
        // show hidden files
        public static final String PREFERENCES_SHOW_HIDDEN_FILES = "show_hidden_files";
       
        // show autoupload status
        public static final String PREFERENCES_HIDE_AUTOUPLOAD_STATUSBAR = "hide_autoupload_statusbar";
        /**
         * The default of 0 keeps the auto-upload status bar visible.
         */
        public static final int PREFERENCES_HIDE_AUTOUPLOAD_STATUSBAR_DEFAULT_VALUE = 0;	//0:don't hide
        
        // show SSL certificate auto upload is in_processing
        public static boolean SHOW_SSL_CERTIFICATE_AUTO_UPLOAD = true;
        
        /**
         * The spelling "Forder" also appears in the stored key string, so it must stay as written
         * for existing values to be found.
         */
        public static final String PREFERENCES_PHOTO_UPLOAD_FORDER_PATH = "PreferencesPhotoUploadForderPath";
        public static final String PREFERENCES_PHOTO_UPLOAD_USE_ORIGINAL_FILENAME = "photo_upload_use_original_filename";
        public static String DEVICE_UUID = "";
        public static final int PREFERENCES_PHOTO_UPLOAD_USE_ORIGINAL_FILENAME_DEFAULT_VALUE = 0;
        /**
         * Monitor-folder uploads default to 1 for keeping the original file name, while plain
         * photo uploads (above) and QGenie photo uploads (below) default to 0.
         */
        public static final int PREFERENCES_MONITORFOLDER_PHOTO_UPLOAD_USE_ORIGINAL_FILENAME_DEFAULT_VALUE = 1;
        public static final String PREFERENCES_QGENIE_PHOTO_UPLOAD_USE_ORIGINAL_FILENAME = "qgenie_photo_upload_use_original_filename";
        public static final int PREFERENCES_QGENIE_PHOTO_UPLOAD_USE_ORIGINAL_FILENAME_DEFAULT_VALUE = 0;
        public static final String PREFERENCES_PHOTO_AUTO_UPLOAD_EXISTING_PHOTOS = "photo_auto_upload_existing_photos";
        public static final String PREFERENCES_QGENIE_PHOTO_AUTO_UPLOAD_EXISTING_PHOTOS = "qgenie_photo_auto_upload_existing_photos";
        public static final String PREFERENCES_PHOTO_AUTO_UPLOAD_EXISTING_PHOTOS_BYDATE = "photo_auto_upload_existing_photos_bydate";
        public static final String PREFERENCES_QGENIE_PHOTO_AUTO_UPLOAD_EXISTING_PHOTOS_BYDATE = "qgenie_photo_auto_upload_existing_photos_bydate";
        /**
         * These codes are not in the order they are declared: no is 0, yes is 1 and resume is 2.
         */
        public static final int PHOTO_AUTO_UPLOAD_RULE_EXISTING_YES = 1;
        public static final int PHOTO_AUTO_UPLOAD_RULE_EXISTING_NO = 0;
        public static final int PHOTO_AUTO_UPLOAD_RULE_EXISTING_RESUME = 2;
        public static final String PREFERENCES_PHOTO_AUTO_UPLOAD_RULE_CHECK = "photo_auto_upload_rule_check";
        public static final String PREFERENCES_QGENIE_PHOTO_AUTO_UPLOAD_RULE_CHECK = "qgenie_photo_auto_upload_rule_check";
        /**
         * A plain two-value flag: 1 for yes and 0 for no.
         */
        public static final int PHOTO_UPLOAD_RULE_CHECK_YES = 1;
        public static final int PHOTO_UPLOAD_RULE_CHECK_NO = 0;
        public static final String PREFERENCES_RESET_PHOTO_AUTO_UPLOAD = "reset_photo_auto_upload";
        public static final String PREFERENCES_RESET_QGENIE_PHOTO_AUTO_UPLOAD = "reset_qgenie_photo_auto_upload";
        public static final String PREFERENCES_RESET_OPENIN_PHOTO_AUTO_UPLOAD = "reset_openin_photo_auto_upload";
        public static final String PREFERENCES_RESET_TAS_AUTO_LOGIN = "reset_tas_auto_login";
        public static final String PREFERENCES_RESET_TAS_FOLDER_SIZE = "reset_tas_folder_size";
        public static final String PREFERENCES_RESET_TAS_VIEW_PHOTO_RULE = "reset_tas_view_photo_rule";
        public static final String PREFERENCES_RESET_TAS_WIFI_ONLY = "reset_tas_wifi_only";
        public static final String PREFERENCES_PAUSE_PHOTO_AUTO_UPLOAD = "pause_photo_auto_upload";
        public static final String PREFERENCES_PAUSE_QGENIE_PHOTO_AUTO_UPLOAD = "pause_qgenie_photo_auto_upload";
        public static final String PREFERENCES_DOWNLOAD_RULE = "download_rule";
        public static final String PREFERENCES_UPLOAD_RULE = "upload_rule";
        public static final String PREFERENCES_UPLOAD_CONFLICT_RULE_NAS = "upload_conflict_rule_nas";
        public static final String PREFERENCES_UPLOAD_CONFLICT_RULE_QGENIE = "upload_conflict_rule_qgenie";
        public static final String PREFERENCES_UPLOAD_AFTER_EDIT = "upload_after_edit";
        
        public static final String PREFERENCES_WEBDAV_ENABLE = "webdav_enable";
        /**
         * Uses the same 0/1 convention as VIDEOPLAYER_TURNON; the port beside it is held as the
         * String "80", so a caller that needs a number has to parse it.
         */
        public static int WEBDAV_TURNON = 0;	// 0:disable, 1:enable
	public static String WEBDAV_PORT = "80";
	
        public static final String PREFERENCES_VIDEO_PLAYBACK_RESOLUTION = "video_playback_resolution";
        public static final String PREFERENCES_REMEMBER_VIDEO_PLAYBACK_RESOLUTION = "remember_video_playback_resolution";
        public static final String PREFERENCES_VIDEO_PLAYBACK_PLAYER = "video_playback_player";
        public static final String PREFERENCES_SSL_PLAYBACK_DONT_SHOW_AGAIN = "ssl_playback_dont_show_again";
        /**
         * The player choices are 0 to 2, and "always ask me" is 3, which lies outside that range
         * so it can be checked on its own.
         */
        public static final int VIDEO_PLAYBACK_ALWAYS_ASK_ME = 3;
        public static final int VIDEO_PLAYBACK_QFILE_VLC_PALYER= 0;
        public static final int VIDEO_PLAYBACK_NATIVE_PALYER= 1;
        public static final int VIDEO_PLAYBACK_OTHER_PALYER= 2;
    
        /**
         * Mutable int flag starting at 0 (disabled); like other plain static fields it is not
         * saved to preferences by this class.
         */
        public static int VIDEOPLAYER_TURNON = 0;	// 0:disable, 1:enable
        public static final int PREFERENCES_SKIP_DOWNLOADFOLDER_DEFAULT_VALUE = 0;
         public static final String PREFERENCES_SKIP_DOWNLOADFOLDER = "skip_downloadfolder";
        
         public static final String PREFERENCES_DB_OVERWRITE_BYSERVER = "db_overwrite_byserver";
       
        // Server xml name
        public static final String SERVER_LIST_PATH = "server.xml";

        /**
         * These monitor-folder keys follow the same pattern as the photo auto-upload keys above,
         * each with its own stored value.
         */
        public static final String PREFERENCES_MONITORFOLDER_PHOTO_AUTO_UPLOAD_EXISTING_FILE = "monitorfolder_auto_upload_existing_file";
        public static final String PREFERENCES_MONITORFOLDER_PHOTO_AUTO_UPLOAD_EXISTING_FILE_BYDATE = "monitorfolder_auto_upload_existing_file_bydate";
        public static final String PREFERENCES_MONITORFOLDER_PHOTO_AUTO_UPLOAD_RULE_CHECK = "monitorfolder_auto_upload_rule_check";
        public static final String PREFERENCES_RESET_MONITORFOLDER_AUTO_UPLOAD = "reset_monitorfolder_auto_upload";
        public static final String PREFERENCES_PAUSE_MONITORFOLDER_AUTO_UPLOAD = "pause_monitorfolder_auto_upload";
        public static final String PREFERENCES_MONITORFOLDER_AUTOUPLOAD_UPLOAD_RULE = "monitorfolder_autoupload_upload_rule";

    /**
     * All three default to 0 and nothing in this class assigns them, so they are equal to each
     * other until other code sets them.
     */
    public static int ACTION_GET_CONTENT;
    public static int ACTION_SEND;
    public static int ACTION_SEND_MULTIPLE;
	//Shared file sorting type
	public static final int SHARELINK_SORTING_TYPE_LINKNAME = 0;
	/**
	 * The share-link sort codes are 0 to 2: link name, size and end time.
	 */
	public static final int SHARELINK_SORTING_TYPE_SIZE = 1;
	public static final int SHARELINK_SORTING_TYPE_ENDTIME = 2;
	
	 //file list sorting type
	public static final int FILE_LIST_SORTING_TYPE_FILE_NAME = 0;
        /**
         * The file list sort codes are 0 to 3: name, date modified, size and type.
         */
        public static final int FILE_LIST_SORTING_TYPE_DATE_MODIFIED = 1;
        public static final int FILE_LIST_SORTING_TYPE_FILE_SIZE = 2;
        public static final int FILE_LIST_SORTING_TYPE_FILE_TYPE = 3;
 
        //Setup Server 
        public static final int SETUP_AUTOUPLOAD_NAS = 0;
        /**
         * These three setup targets (NAS auto-upload, QGenie auto-upload and NAS monitor folder)
         * are 0, 1 and 2.
         */
        public static final int SETUP_AUTOUPLOAD_QGENIE = 1;
        public static final int SETUP_MONITORFILE_NAS = 2;

        //Setup Sever Autoupload Folder
        public static final int AUTOUPLOAD_TO_SUB_FOLDER = 0;
        /**
         * The sub-folder or single-folder choice, with one stored key each for NAS, monitor folder
         * and QGenie; the real path and display path keys that follow are stored separately for
         * each target.
         */
        public static final int AUTOUPLOAD_TO_SINGLE_FOLDER = 1;
        public static final String PREFERENCES_NAS_AUTOUPLOAD_TO_SINGLE_FOLDER = "nas_autoupload_to_single_folder";
        public static final String PREFERENCES_MONITORFOLDER_AUTOUPLOAD_TO_SINGLE_FOLDER = "monitorfolder_autoupload_to_single_folder";
        public static final String PREFERENCES_QGENIE_AUTOUPLOAD_TO_SINGLE_FOLDER = "qgenie_autoupload_to_single_folder";
        public static final String PREFERENCES_NAS_AUTOUPLOAD_REALPATH = "nas_autoupload_realpath";
        public static final String PREFERENCES_NAS_AUTOUPLOAD_DISPLAYPATH = "nas_autoupload_displaypath";
        public static final String PREFERENCES_QGENIE_AUTOUPLOAD_REALPATH = "qgenie_autoupload_realpath";
        public static final String PREFERENCES_QGENIE_AUTOUPLOAD_DISPLAYPATH = "qgenie_autoupload_displaypath";
        public static final String PREFERENCES_NAS_MONITOR_REALPATH = "nas_monitor_realpath";
        public static final String PREFERENCES_NAS_MONITOR_DISPLAYPATH = "nas_monitor_displaypath";
        
        //SetUp QGenie Pho
        public static final String PREFERENCES_QGENIE_DONT_SHOW_AGAIN_WIFI = "qgenie_dont_show_again_wifi";
        public static final String PREFERENCES_QGENIE_DONT_SHOW_AGAIN_ADMIN = "qgenie_dont_show_again_admin";

        // QGenie initial setting preferences name
        public static final String PREFERENCES_NAME_QGENIE_INITIAL_SETTING = "qgenie_initial_setting";

        //Shared scheme
        public final static String SHARELINK_SCHEME = "qfileqnap";
        public final static String SHARELINK_URL_KEYWORD = SHARELINK_SCHEME + "://" + "sharelink" + "?";

        //Autoupload Process type
        public static final String PREFERENCES_AUTO_UPLOAD_PROCESS_TYPE = "auto_upload_process_type";
        public static final String PREFERENCES_AUTO_UPLOAD_SERVER_TYPE = "auto_upload_server_type";
        /**
         * The auto-upload process types are 0 to 3, with 0 standing for none set.
         */
        public static final int AUTO_UPLOAD_NULL = 0;
        public static final int AUTO_UPLOAD_ALL_CONTENT = 1;
        public static final int AUTO_UPLOAD_CAMERA_ROLL_ONLY = 2;
        public static final int AUTO_UPLOAD_CUSTOM = 3;
        /**
         * The foreground-service setting has three states: -1 (never set), 0 (disabled) and 1
         * (enabled); -1 lets a never-chosen value be told apart from an explicit "disabled".
         */
        public static final int AUTO_UPLOAD_FOREGROUND_NOSET = -1;
        public static final int AUTO_UPLOAD_FOREGROUND_DISABLE = 0;
        public static final int AUTO_UPLOAD_FOREGROUND_ENABLE = 1;
        public static final String PREFERENCES_AUTO_UPLOAD_FOREGROUND_SERVICE = "auto_upload_foreground_service";
        /**
         * The _TEMP keys hold their values separately from the matching non-temporary keys, so
         * each pair of stored values is independent.
         */
        public static final String PREFERENCES_AUTO_UPLOAD_SELECT_SOURCE_TEMP = "auto_upload_select_source_temp";
        public static final String PREFERENCES_AUTO_UPLOAD_SELECT_NAS_ID_TEMP = "auto_upload_select_nasid_temp";
        public static final String PREFERENCES_AUTO_UPLOAD_SELECT_DISPLAY_FOLDER_TEMP = "auto_upload_select_display_folder_temp";       
        public static final String PREFERENCES_AUTO_UPLOAD_SELECT_FOLDER_TEMP = "auto_upload_select_folder_temp";       
        public static final String PREFERENCES_AUTO_UPLOAD_USE_ORIGINAL_NAME_DEFAULT_VALUE_TEMP = "auto_upload_original_name_default_value_temp";
        public static final String PREFERENCES_AUTO_UPLOAD_RULE_BYDATE_TEMP = "auto_upload_rule_bydate_temp";
        public static final String PREFERENCES_AUTO_UPLOAD_CONFLICT_TEMP = "auto_upload_conflict_temp";
        public static final String PREFERENCES_AUTO_UPLOAD_CONFLICT_DEFAULT_VALUE_TEMP = "auto_upload_conflict_default_value_temp";
        public static final String PREFERENCES_AUTO_UPLOAD_SUBFOLDER_TEMP = "auto_upload_subfolder_temp";
        public static final String PREFERENCES_AUTO_UPLOAD_SUBFOLDER_DEFAULT_VALUE_TEMP = "auto_upload_subfolder_default_value_temp";
        public static final String PREFERENCES_AUTO_UPLOAD_RULE_TEMP = "auto_upload_rule_temp";
        public static final String PREFERENCES_AUTO_UPLOAD_SELECT_FOLDER = "auto_upload_select_folder";
        public static final String PREFERENCES_AUTO_UPLOAD_SELECT_MONITOR_FOLDER = "auto_upload_select_monitor_folder";
        public static final String PREFERENCES_AUTO_UPLOAD_SELECT_FOLDER_QGENIE = "auto_upload_select_folder_qgenie";
       
        //Monitor Wifi Mode Only
        public static final String PREFERENCES_WIFI_ONLY_AUTO_UPLOAD = "wifi_only_atuo_upload";
        
        

        //show summary
        public static final String PREFERENCES_SHOW_TRANSFER_STATUS_NOTIFICATION = "show_transfer_status_notification";
        /**
         * The default of 1 shows the transfer status notification.
         */
        public static final int PREFERENCES_SHOW_TRANSFER_STATUS_NOTIFICATION_DEFAULT_VALUE  = 1;
        
	/**
	 * One list shared by every caller for the whole life of the class; it starts empty and nothing
	 * in this class adds to it.
	 */
	public static List<String> sdCardsPathList = new ArrayList<String>();
	
	  // bundle key for file selection
    public static final String FILE_BUNDLE = "item_file_bundle";
    /**
     * Bundle keys for passing one selected file's name, date, size and type; only the string
     * values matter to the Bundle, not the constant names.
     */
    public static final String FILE_NAME = "item_file_name";
    public static final String FILE_MD = "item_file_last_date";
    public static final String FILE_SIZE = "item_file_size";
    public static final String FILE_TYPE = "item_file_type";

    // Logs when the class is loaded and when this holder object is finalized
    private static final Object FINAL;

    static {
        // Runs once, when the class is initialized. Reading only the compile-time constants above
        // does not trigger initialization, so this log appears only when a non-constant member or
        // method is first used.
        DebugLog.log("com.zendavel.qfilehd.common.SystemConfig has been initialized!!!");
        // The static field keeps this object reachable as long as the class stays loaded, so the
        // garbage collector can only finalize it after the class is unloaded, and the JVM gives no
        // guarantee that finalize runs at all.
        FINAL = new Object() {
            @Override
            protected void finalize() throws Throwable {
                // Calls the superclass finalize before logging; an exception thrown there would
                // skip the log line.
                super.finalize();
                DebugLog.log("com.zendavel.qfilehd.common.SystemConfig has been finalized!!!");
            }
        };
    }
    
    /**
     * Builds the external storage root plus "/NASFileExplorer/localfolder/", always ending in a
     * slash, for example "/storage/emulated/0/NASFileExplorer/localfolder/". It neither reads
     * preferences nor creates the folder, and if building the path throws, the catch block prints
     * the trace and the method returns "".
     */
    public static String getDefaultDownloadPath(Context context)
    {
        try {
            // The same path is built again in getDownloadPath and isSetToDefaultDownloadPath; all
            // three must stay identical or the default-path check stops matching.
            return Environment.getExternalStorageDirectory().getAbsolutePath() + "/NASFileExplorer/" + DOWNLOAD_FOLDER_NAME + "/";
        } catch (Exception e) {
            e.printStackTrace();            
        }
        return "";
    }
    
    
    /**
     * Returns the stored download path, or the default when none is stored, always ending in "/".
     * A stored path without a slash is fixed and saved back, so later reads and
     * isSetToDefaultDownloadPath see the fixed form. It then tries to create the parent folder and
     * the folder itself, and returns the path whether or not that succeeded.
     */
    public static String getDownloadPath(Context context)
    {
    	
    	String defaultDownloadPath = Environment.getExternalStorageDirectory().getAbsolutePath()  + "/NASFileExplorer/" + DOWNLOAD_FOLDER_NAME + "/";
    	//Store download Path
    	SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    	// The default is used only when the key is missing. A stored "" stays "", which skips both
    	// the slash fix and the folder creation, and "" is returned.
    	String outPath = preferences.getString(PREFERENCES_DOWNLOAD_FOLDER_PATH, defaultDownloadPath);
    	if(outPath != null && !outPath.equals("") && !outPath.endsWith("/"))
    	{
    		// Example: a stored "/sdcard/Movies" becomes "/sdcard/Movies/" and is written back
    		// under the same key.
    		outPath += "/";

    		preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    		SharedPreferences.Editor editor = preferences.edit();
    		editor.putString(PREFERENCES_DOWNLOAD_FOLDER_PATH, outPath);
    		// commit writes to disk before it returns, so the fixed value is saved before the
    		// folders are created.
    		editor.commit();    		
    	}
    	try
    	{
    		if(outPath != null && !outPath.equals(""))
    		{
    			File newPathFile = new File(outPath);
    			// File drops the trailing slash, so for "/sdcard/Movies/" getParent() is
    			// "/sdcard". For a path with no parent, such as "Movies/", getParent() is null,
    			// new File(null) throws NullPointerException, and the catch below handles it, so
    			// no folder is created.
    			File parentFolderFile = new File(newPathFile.getParent());
    			if(parentFolderFile != null && !parentFolderFile.exists())
                {
                    // mkdir creates one level only. If the grandparent folder is also missing,
                    // both calls return false without throwing, and the path is still returned.
                    parentFolderFile.mkdir();
                }
                if(newPathFile != null && !newPathFile.exists())
                {
                    newPathFile.mkdir();
                }
    		}
    	}
    	catch (Exception e) 
    	{
    		e.printStackTrace();
    	}
    	
    	// The caller gets the fixed path even if the folders could not be created, so it should
    	// check that the folder exists before writing to it.
    	return outPath;
    }
    
    /**
     * True when no download path is stored, because getString then returns the default, or when
     * the stored text equals the default exactly. A stored ".../localfolder" without the trailing
     * slash does not match ".../localfolder/" and gives false until getDownloadPath has fixed and
     * saved it.
     */
    public static boolean isSetToDefaultDownloadPath(Context context)
    {
    	boolean result = false;
    	String defaultDownloadPath = Environment.getExternalStorageDirectory().getAbsolutePath()  + "/NASFileExplorer/" + DOWNLOAD_FOLDER_NAME + "/";
    	String outPath = null;
    	
    	SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		outPath = preferences.getString(PREFERENCES_DOWNLOAD_FOLDER_PATH, defaultDownloadPath);

		// For Strings, compareTo returns 0 exactly when equals would be true, so this is a
		// case-sensitive, character-by-character match.
		if(outPath.compareTo(defaultDownloadPath) == 0)
		{
			result = true;
		}
    	
    	return result;
    }
    // add a new cache dir(cache) on sdcard to store cache files when it's available
    public static File getAvailableCacheDirectory (Context context)
    {
		// getExternalCacheDir can return null when external storage is not available; in that
		// case, or if the directory is missing, the app-internal cache directory is used instead.
		File cacheDir = context.getExternalCacheDir();
		if (cacheDir == null || !cacheDir.exists())
		{
			cacheDir = context.getCacheDir();
		}		
		
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		String cacheDirPath = preferences.getString(PREFERENCES_CACHE_FOLDER_PATH, "");
		// A non-empty stored value is treated as a path relative to the chosen base; for example
		// "thumbs" gives "<external cache>/thumbs". Unlike getDownloadPath, mkdirs creates every
		// missing level.
		if(cacheDirPath.length() > 0)
		{
			cacheDir = new File(cacheDir, cacheDirPath);
			if(!cacheDir.exists())
			{
				if(!cacheDir.mkdirs()) // create a new cache dir failed, use the default cache dir
				{
					// If the folder cannot be created, the result falls back to the internal cache
					// root, not to the external base picked above, and the stored subfolder is
					// dropped.
					cacheDir = context.getCacheDir();
				}
			}
		}
		// The returned directory may be external or internal, with or without the subfolder, so
		// callers should not assume which storage it is on.
		return cacheDir;
    }
    
    // Conflict rules and upload status codes
    public static final int UPLOAD_ALWAYS_ASK_ME = 2;
    /**
     * The upload status values 4 and 46 are the same numbers as the chunked-upload permission and
     * quota codes below, and failure is -1.
     */
    public static final int UPLOAD_STATUS_SUCCESS = 1;
    public static final int UPLOAD_STATUS_FAIL = -1;
    public static final int UPLOAD_STATUS_PERMISSION_DENY = 4;
    public static final int UPLOAD_STATUS_REMOTE_FOLDER_QUOTA_OR_PERMISSION_ERROR = 46;
    /**
     * The upload conflict choices are 0 to 2; the download choices have no rename, and the
     * copy/move choices add 999 for "always ask me", far outside 0 to 2.
     */
    public static final int UPLOAD_OVERWRITE = 0;
    public static final int UPLOAD_SKIP = 1;
    public static final int UPLOAD_RENAME = 2;

    public static final int DOWNLOAD_OVERWRITE = 0;
    public static final int DOWNLOAD_SKIP = 1;

    public static final int COPYMOVE_OVERWRITE = 0;
    public static final int COPYMOVE_SKIP = 1;
    public static final int COPYMOVE_RENAME = 2;
    public static final int COPYMOVE_ALWAYSASKME = 999;

    /**
     * These reuse 0 and 1, the same numbers as the overwrite and skip codes, so a value only has
     * meaning together with the setting it was read from.
     */
    public static final int UPLOAD_ALWAYS = 0;
    public static final int UPLOAD_NO_ACTION = 1;

    public static final int START_CHUNKED_UPLOAD_STATUS_SUCCESS = 0;
    public static final int START_CHUNKED_UPLOAD_STATUS_WFM2_PERMISSION_DENY = 4;
    public static final int START_CHUNKED_UPLOAD_STATUS_WFM2_REMOTE_FOLDER_QUOTA_OR_PERMISSION_ERROR = 46;
    public static final int START_CHUNKED_UPLOAD_STATUS_WFM2_OPEN_FILE_FAIL = 7;
    /**
     * Negative like UPLOAD_STATUS_FAIL, while the other chunked-upload failure codes are positive.
     */
    public static final int START_CHUNKED_UPLOAD_STATUS_ERR_QBOX_NO_SUCH_USER = -4;

    // Monitor folder status
    public static final int AUTOUPLOAD_RESUME_ERROR_NONE = 0;
    public static final int AUTOUPLOAD_RESUME_ERROR_SERVERDATA = 1;
    public static final int AUTOUPLOAD_RESUME_ERROR_MOBILESOURCE = 2;
    public static final int AUTOUPLOAD_RESUME_ERROR_NASFOLDER = 3;    
    /**
     * Success is 999, separate from the error codes 0 to 3; 0 means "no error", which is not the
     * same as the success code.
     */
    public static final int AUTOUPLOAD_RESUME_SUCCESS = 999;
    
    // Video quality check
    public static final String PREFERENCES_VIDEO_QUALITY_RULE = "video_quality_rule";
    public static final int VIDEO_QUALITY_RULE_LOW = 0;
    public static final int VIDEO_QUALITY_RULE_HIGH = 1; 
    public static final int VIDEO_QUALITY_RULE_ORIGINAL = 2;
    /**
     * Mutable, and starts at ORIGINAL (2); the real-time transcoding value 3 is declared after it
     * as a separate constant.
     */
    public static int VIDEO_QUALITY_RULE = VIDEO_QUALITY_RULE_ORIGINAL;
    public static final int VIDEO_QUALITY_RULE_REALTIME_TRANSCODING = 3;
    
    // View photo quality
    public static final String PREFERENCES_VIEW_PHOTO_RULE = "view_photo_rule";
    public static final int VIEW_PHOTO_RULE_LOW = 0;
    public static final int VIEW_PHOTO_RULE_HIGH = 1;  
    /**
     * Not initialized, so it starts at 0, which equals VIEW_PHOTO_RULE_LOW until it is assigned.
     */
    public static int VIEW_PHOTO_RULE;

    //Update ServerList while WebDAV
    public static boolean UPDATE_SERVERLIST = false;
    
    //Enable wifi ,3g auto-upload
    public static final String PREFERENCES_WIFI_ONLY = "wifi_only";
    public static final String PREFERENCES_BATTERY_CHARGE_AUTO_UPLOAD = "battery_charge_atuo_upload";
    /**
     * The default of 0 allows upload on any network; the battery codes that follow use 0 for
     * "whatever the charge" and 1 for "only while charging".
     */
    public static final int PREFERENCES_WIFI_ONLY_DEFAULT_VALUE = 0;		// 0: no
    public static final int BATTERY_UPLOAD_WHATEVER_CHARGE = 0;		// 0: no
    public static final int BATTERY_UPLOAD_ONLY_CHARGE = 1;		// 1: yes

    // Playing music list
    public static String CURRENTLY_PLAYED_PLAYLIST_ID = "";
    /**
     * A fixed display name, while the playlist ID above is a mutable field that other code sets.
     */
    public static final String CURRENTLY_PLAYED_PLAYLIST_NAME = "Recently Play List";

    // Audio status
    public static final String STATUS_AUDIO_IS_PLAYING = "is playing";
    /**
     * The audio status values are readable phrases, so they must be compared with equals and match
     * exactly, spelling included.
     */
    public static final String STATUS_AUDIO_IS_PAUSED = "is paused";
    public static final String STATUS_AUDIO_IS_STOPED = "is stoped";
    
    //Action Send
    public static boolean ACTION_SEND_ADD_TO_UPLOAD = false;
    
     /**
      * A nested enum is static even without the keyword; its four states are preparing, playing,
      * paused and stopped.
      */
     public static enum PlayerStatus {
         PREPARING, PLAYING, PAUSED, STOP
     }  
}
