package com.zendavel.qfilehd.activity.nasfilelist;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zendavel.chromecast.ChromeCastManager;
import com.zendavel.chromecast.MediaCastListenerImpl;
import com.zendavel.qfilehd.common.SystemConfig;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qfilehd.controller.GoogleAuthenticatorAutoPasteCtrl;
import com.zendavel.qfilehd.service.DownloadService;
import com.zendavel.qfilehd.service.UploadService;
import com.lanmetro.base.wrapper.loginmanager.QBW_NASLoginHandler;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Session;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Map;
import org.talraren.filemanager.util.MimeTypes;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;
import com.zendavel.media.R;
import com.zendavel.qfilehd.TOGODrive.SettingActivity;
import com.zendavel.qfilehd.TOGODrive.phonebook.ContactsBackgroundTask;
import com.zendavel.qfilehd.TOGODrive.phonebook.ContactsBackupSetting;
import com.zendavel.qfilehd.TOGODrive.utils.Utilities;
import com.zendavel.qfilehd.activity.Interface.IDrawerSetInfo;
import com.zendavel.qfilehd.activity.filedetail.FileDetail;
import com.zendavel.qfilehd.activity.filedetail.FileDetailDownloadFile;
import com.zendavel.qfilehd.activity.globalsettings.GlobalSettingsFragment;
import com.zendavel.qfilehd.activity.multimediadevicelist.MultiMediaDeviceActivity;
import com.zendavel.qfilehd.activity.sharelinklist.ShareLinkList;
import com.zendavel.qfilehd.activity.sharelinksetting.ShareLinkSettingEx;
import com.zendavel.qfilehd.activity.transferstatus.QfileBackgroundTaskActivity;
import com.zendavel.qfilehd.activity.zipsettings.ZipSettingsActivity;
import com.zendavel.qfilehd.common.CommonFunctions;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.ConfigDebugToast;
import com.zendavel.qfilehd.common.DynamicPermissionManager;
import com.zendavel.qfilehd.common.uicomponent.ViewHolder;
import com.zendavel.qfilehd.common.videoplaybackprocess.VideoInfo;
import com.zendavel.qfilehd.controller.ListController;
import com.zendavel.qfilehd.mediaplayer.VideoPlayer;
import com.zendavel.qfilehd.multizone.MultiZoneUtil;
import com.zendavel.qfilehd.uploadfile.UploadFolderSelector;
import com.lanmetro.base.ui.widget.dialog.QBU_MessageDialog;
import com.lanmetro.base.ui.widget.dialog.QBU_UtilViewHolder;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermissionCallback;
import com.lanmetro.base.wrapper.utility.QBW_NetworkUtil;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.sdcard.QCL_Uri;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;
import java.util.HashMap;
import java.util.NoSuchElementException;
import org.talraren.filemanager.FileManagerActivity;
import org.talraren.util.UtilString;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.widget.GridView;
import android.widget.ListView;
import com.zendavel.qfilehd.QfileApplication;
import com.zendavel.qfilehd.controller.AuthController;
import com.zendavel.qfilehd.mediaplayer.MediaPlayerManager;
import com.lanmetro.base.ui.activity.drawertoolbar.QBU_MainFrameWithSlideMenu;
import com.lanmetro.base.ui.widget.folderview.QBU_FolderView;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_SessionManagerConfiguration;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import de.greenrobot.event.EventBus;
import android.graphics.Bitmap;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendavel.qfilehd.common.uicomponent.FolderViewFileHolder;
import com.zendavel.qfilehd.common.uicomponent.ListViewFileHolder;
import com.zendavel.qfilehd.common.util.MultiIconUtil;
import com.lanmetro.base.ui.widget.folderview.QBU_FolderViewListener;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;
import com.zendavel.qfilehd.TOGODrive.initializepage.InitializePageActivity;
import com.zendavel.qfilehd.TOGODrive.utils.Device;
import com.zendavel.qfilehd.controller.FileUploadController;
import com.zendavel.qfilehd.uploadfile.component.CameraConfigurationManager;
import android.content.res.XmlResourceParser;
import com.zendavel.qfilehd.TOGODrive.firmware.FirmwareUpdate;
import java.io.IOException;
import org.talraren.filemanager.util.MimeTypeParser;
import org.xmlpull.v1.XmlPullParserException;
import android.content.res.Resources;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.WindowManager;
import com.zendavel.qfilehd.activity.unzipsettings.UnzipSettingsActivity;
import com.zendavel.qfilehd.activity.videotranscodesettings.VideoTranscodeSettingsActivity;
import com.zendavel.qfilehd.common.backgroundtask.impl.BackgroundVideoTranscodeTask;
import com.zendavel.qfilehd.common.util.CacheParse;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import android.content.IntentFilter;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import com.google.android.gms.cast.CastDevice;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.zendavel.qfilehd.TOGODrive.thumbnail.ThumbnailUploader;
import com.zendavel.qfilehd.mediaplayer.AudioPlayer;
import com.zendavel.qfilehd.mediaplayer.PhotoPlayer;
import com.lanmetro.common.library.util.QCL_MessageEvent;
import android.content.BroadcastReceiver;
import android.os.AsyncTask;
import com.zendavel.qfilehd.TOGODrive.utils.DevTaskTp;
import com.zendavel.qfilehd.common.backgroundtask.BackgroundTaskManager;
import com.zendavel.qfilehd.common.backgroundtask.impl.BackgroundDeleteTask;
import com.zendavel.qfilehd.common.util.TimeHelper;
import com.zendavel.qfilehd.controller.NasDaemonTaskState;
import android.os.FileObserver;
import android.widget.CompoundButton;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.zendavel.qfilehd.common.component.DiskInfo;
import com.zendavel.qfilehd.common.component.SystemInfo;
import com.zendavel.qfilehd.controller.FileController;
import com.zendavel.qfilehd.controller.SystemController;
import com.lanmetro.base.wrapper.loginmanager.QBW_LoginStatusListener;
import java.util.Iterator;

/**
 * Fragment listing the files and folders of a NAS.
 *
 * Lists a folder of the server held by the host activity. Setup is split between onCreate
 * (arguments, players, title) and init on first onStart (views, launch intent, restored path,
 * transfer services, first listing).
 *
 * File list fragment for a NAS folder. It handles file info clicks, item clicks and
 * swipe-to-refresh, and rebuilds its options menu from the current path, session and server type.
 *
 * Fragment for the NAS file list that adds the upload, AirPlay and DLNA option menus and, for
 * QGenie servers, a first-run setup and firmware check.
 *
 * File list fragment for one NAS session. Each do* method turns a single selected FileItem into a
 * dialog, a background task or another activity.
 *
 * Fragment that lists NAS files and runs recover, empty-recycle-bin, delete and eject jobs in
 * AsyncTasks. The session field is shared by all of them: AsyncEjectDiskTask overwrites it from
 * getSession(), and the other tasks use whatever value it holds when they run.
 *
 * Shows a NAS folder listing with single and multi pick. Listing runs in BackgroundOperationTask
 * and its result updates the shared CommonResource state.
 *
 * File list fragment that runs rename, delete and new-folder requests against the NAS session and
 * refreshes the list afterwards.
 */
public class NasFileListFragmentWithCom extends BaseFileListFragment implements MultiSelectAdapter.OnFileInfoClickListener, MultiSelectAdapter.OnFileItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * New instances start in single-pick mode.
     */
    private PickMode currentPickMode = PickMode.MODE_SINGLE_PICK;
    private enum PickMode { MODE_SINGLE_PICK, MODE_MULTI_PICK }
    /**
     * Static, so every instance of this fragment shares one selection map, and it outlives any
     * single instance within the process.
     *
     * Holds the same map object as the adapter's selection, not a copy. The multi-download thread
     * reads it later.
     */
    private static Map<Integer, Boolean> mMultiSelectList;
    /**
     * Stays null until getSession() runs. In this file that happens only from setQgenieInfo on the
     * background thread of checkInitialPage, so the camera cases may pass null.
     */
    private QCL_Session session = null;
    
    public static final String mTeamFolderRootName = "/.qtf_TeamFolder";
    public static final String mQsyncFolderPath = "/home/.Qsync";
    public static final String mRemoteFolderStartPath = "/remote:";
    /**
     * Must equal mQsyncFolderPath followed by mTeamFolderRootName ("/home/.Qsync" +
     * "/.qtf_TeamFolder"). It is written out in full, so changing either of those constants leaves
     * this one stale.
     */
    public static final String mTeamFolderPath = "/home/.Qsync/.qtf_TeamFolder";

    private TextView currentPathTitle = null;
    private TextView numberofFiles = null;
    private LinearLayout listViewLayout = null;
    private RelativeLayout noticeTextViewLayout = null;
    private LinearLayout multiMenu = null;
    private FrameLayout footerMenu = null;
    /**
     * Stack of folder paths; page fetches are skipped while it is empty.
     */
    private LinkedList<String> mLinkedCurrentFolderPath = new LinkedList<>();
    private LinkedList<String> mQgetDownloadFolderPath = new LinkedList<>();
    private ArrayList<FileItem> selectMediaItem = new ArrayList<>();
    private ChromeCastManager mCastManager = null;
    private boolean refreshFlag = false;
    private int showUpperMenu = 8;
    private String currentPath = "";
    private String filter_key = "";
    
    private Handler mGetDMCListProgressHandler  ;
    private Handler mCastProgressHandler;
    private MimeTypes mMimeTypes;

    /**
     * Computed once, when the fragment instance is built, so a later change to
     * SystemConfig.WINDOW_HEIGHT is not picked up. The 800.0 literal forces floating-point
     * division: a height of 1200 gives 1.5, where 1200/800 in integer arithmetic would give 1.
     */
    public double mScaleH = SystemConfig.WINDOW_HEIGHT/800.0;
    /**
     * Same as mScaleH, against a width of 480; a width of 720 gives 1.5.
     */
    public double mScaleW = SystemConfig.WINDOW_WIDTH/480.0;
    /**
     * This is never reset to false before a probe. If the probe throws, the value from an earlier
     * probe stays in effect.
     */
    public boolean mHasCamera = false;

    private boolean FilterList;
    private DownloadService mDownloadService = null;
    private UploadService mUploadService = null;
    /**
     * Volatile, so a write from one thread is seen by reads on other threads without further
     * locking.
     *
     * Read from the background thread in doInBackground, so writes from other threads must be
     * visible.
     */
    private volatile boolean mConfirmAddServer = false;
    private QBW_CommandResultController mCommandResultController = null;
    private boolean mMultiSelectFromLongClick = false;
    /**
     * Final with no initializer, so every constructor must assign it exactly once, as it must
     * SETTING_TYPE_ADMIN_PW.
     */
    private final String SETTING_TYPE_WIFI = "setupWiFiSecurity";
    private final String SETTING_TYPE_ADMIN_PW = "setupAdminPw";
    private boolean stopLoadingThumb;
    protected boolean mConnectCastManually;
    protected MediaCastListenerImpl mCastListenerImpl = new BaseChromecastListener();
    private boolean mCancelClickItemCastProcess;
    private String mSelectItemType = "";
    private boolean mCancelClickItemGetDMCListProcess;
    private boolean mIsTeamFolderListPage;
    private String mParentPath = "";

    private QBW_NASLoginHandler mNasLoginHandler;
    private GoogleAuthenticatorAutoPasteCtrl mGoogleAuthenticatorAutoPasteCtrl = new GoogleAuthenticatorAutoPasteCtrl();
 
    private boolean isShowDlg;
    private boolean isFromQget;
    private boolean mKeepCurrnetPos;
    private String mTempCurrentRealLocalPath = "";
    private LinkedList<String> mTempCurrentFolderPath;
     
    private boolean mIsHidden;
    
    /**
     * Static like mMultiSelectList, so the value carries over to the next instance of the
     * fragment.
     *
     * Static, so the checkbox state is held across observer instances and read by whichever button
     * handler runs next.
     */
    private static boolean mRememberSelect = false;
    private EjectBroadcast ejectBroadcast = new EjectBroadcast();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    
    /**
     * Public and static, so any class can read or replace this Uri, and it is not tied to one
     * fragment.
     *
     * Static, so the capture target survives this fragment instance. It is set just before the
     * camera is launched with request code 111 or 112, and each launch overwrites the previous
     * value.
     */
    static public Uri outputFileUri;
    /**
     * Public and static; -1 means no position has been stored.
     *
     * Static scroll position shared by every instance: first visible index plus one, or -1 for
     * none.
     *
     * Static, so shared by every instance; each init resets it to -1.
     *
     * Static, so it is shared by every instance. -1 means there is no position to resume.
     *
     * Static, so one value is shared by every instance. -1 means no position to restore.
     */
    public static int resumePosition = -1;

    /**
     * Static, so at most one reference is held across all instances; assigning a new thread drops
     * the reference to the old one without stopping it.
     *
     * Non-null while a multi-download queue is being built. This is static, so it blocks every
     * instance.
     */
    static private Thread multiDownloadInitialThread = null;

    private Handler progressHandler = new Handler();
    private Runnable update_progress = new Runnable(){
        public void run() {
            updateProgress();
        }
    };

    /**
     * After a login, the path is reset to the root and listed without cache. The path is cleared
     * before it is pushed to the shared state, so the listing starts from the root.
     */
    public Handler loginHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try{
                mNasLoginHandler.disableProgressDialog();
                mRootPath = null;
                mDoRootList = true;
                mLinkedCurrentFolderPath.clear();
                setCurrentFolderPathToCom(mLinkedCurrentFolderPath);
                new BackgroundOperationTask("",null, 1).execute(new String[] { "doListItemsInCurrentPathNoCache" });
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Lets code running elsewhere rebuild the options menu on this handler's thread.
     */
    private Handler mUpdateOptionsMenuHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try {
                mActivity.invalidateOptionsMenu();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private int currentFirstVisibleItem;
    private int currentVisibleItemCount;
    private int currentTotalItemCount;

    private Handler mMultiDownloadInitializeFinishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // The guard is cleared first so that a later download can start even if opening
                // the transfer page fails. Pick mode is reset in every case.
                multiDownloadInitialThread = null;
                CommonResource.dismissLoadingProgressDialog();
                Intent intent = new Intent();
                intent.putExtra("bg_task_page_type", 1);
                intent.setClass(mActivity, QfileBackgroundTaskActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } catch (Exception e) {
                DebugLog.log(e);
            }
            resetToSinglePickMode();
        }
    };

    /**
     * The operation modes run 0 to 10, one value each. A new mode needs a value not already used
     * in this group.
     */
    private static final int MODE_DELETE_FILE = 0;
    private static final int MODE_COPY_FILE = 1;
    private static final int MODE_MOVE_FILE = 2;
    private static final int MODE_RENAME_FILE = 3;
    private static final int MODE_MULTICOPY_FILE = 4;
    private static final int MODE_MULTIMOVE_FILE = 5;
    private static final int MODE_DOWNLOAD_FILE = 6;
    private static final int MODE_ZIP_FILE = 7;
    private static final int MODE_UNZIP_FILE = 8;
    private static final int MODE_SHARE_LINK_ITEM = 9;
    private static final int MODE_TOGOBOX_SETTINGS = 10;
    
    private static final int MENU_BACK_TO_SERVER = 0;
    private static final int MENU_BACK_TO_LOCALFOLDER = 1;
    private static final int MENU_BACK_TO_SETTING = 2;

    private Dialog dialog;
    private TextView fileName;
    private ImageView fileIcon;
    private Button cancelBtn;
    private ProgressBar progress;

    private FileItem currentFile;

    InputMethodManager imm;
    LayoutInflater mInflater;
    int temp;

    private Handler dismissDialog = new Handler(){
        @Override
        public void handleMessage(Message msg){
            downloadFlag = false;
            ListController.isloading = false;

            // In content-picking mode the downloaded file is returned as the activity result and
            // the activity finishes. Otherwise it is opened in another app.
            if(SystemConfig.ACTION_GET_CONTENT == 1){
                try {
                    Intent intent = new Intent();
                    Bundle bundle_intent = new Bundle();
                    intent.putExtras(bundle_intent);
                    intent.setData(QCL_Uri.parse("file://" + downloadFile, getActivity() ,intent));

                    mActivity.setResult(Activity.RESULT_OK, intent);
                    if(openThread != null)openThread.interrupt();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                progress.setProgress(100);
                dialog.dismiss();
                mActivity.finish();
            } else {
                openWithOtherAPP();
                if(openThread != null)openThread.interrupt();
                progress.setProgress(100);
                dialog.dismiss();
            }
        }
    };

    public Handler noNetworkHandler = new Handler(){
        public void handleMessage(Message msg){
            Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Passed into ListController calls so request failures can be reported back to this fragment.
     */
    public Handler serverRequestFailedHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Failures without an exception or message are dropped. Otherwise a debug toast shows
            // the message, plus the server response when one is present.
            if (mActivity == null)
                return;
            Exception e = (Exception) msg.obj;
            if (e == null)
                return;
            if (e.getMessage() == null)
                return;

            try {
                String error = mActivity.getString(R.string.error_generic) + e.getMessage();
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    String response = bundle.getString("response");
                    if (response != null)
                        error += " response: " + response;
                }
                ConfigDebugToast.show(mActivity, error, Toast.LENGTH_LONG);
                DebugLog.log(error);
            } catch (Exception ex) {
                DebugLog.log("Exception: " + ex.toString());
            }
        }
    };

    /**
     * Sent an empty message when folder creation returns 2 or 33.
     */
    public Handler pathExistsHandler = new Handler(){
        public void handleMessage(Message msg){
            Toast.makeText(mActivity, mActivity.getString(R.string.str_file_exists), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Sent an empty message when folder creation returns 9.
     */
    public Handler mQuotaLimitExceededHandler = new Handler(){
        public void handleMessage(Message msg){
            Toast.makeText(mActivity, getString(R.string.quota_limit_exceeded), Toast.LENGTH_LONG).show();
        }
    };
    private View.OnClickListener pathEvent = new View.OnClickListener() {
        public void onClick(View v) {
            QCL_Server server = null;
            if(mActivity != null){
                server = ((NasFileListActivity) mActivity).getServer();
            }
            if( QBW_NetworkUtil.needCheckNetwork(server)) {
                if(QCL_NetworkCheck.networkIsAvailable(getActivity()) == false){
                    Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                    return;
                }
            }
            try{
                int vID = v.getId();
                // The root view is handled as the first breadcrumb view, so tapping it pops to the
                // first level.
                if(vID == com.zendavel.qfile.R.id.RootPath) vID = com.zendavel.qfile.R.id.CurrentPath;
                String currentResource = new String(currentPath);
                int startIndex = 0;
                String currentSelectFolderPath = ((NasFileListActivity) mActivity).getCurrentSelectMenuPath();

                // Before splitting, the displayed path is rebuilt the way the breadcrumb shows it.
                // In mode 2 the favourite's root is stripped, the /home/.Qsync prefix is shown as
                // /Qsync, and mParentPath is removed. An empty result becomes "/".
                if(mDoFilterList == 2 && currentSelectFolderPath.startsWith("qtf://")){
                    currentSelectFolderPath = CommonResource.getMyFavoriteTeamFolderPath("/home/.Qsync/.qtf_TeamFolder/" + currentSelectFolderPath);
                }
                else{
                    int firstPos = (currentSelectFolderPath == null) ? 0 : currentSelectFolderPath.indexOf(File.separator, 1);
                    if(firstPos >= 0){
                        currentSelectFolderPath = CommonResource.getFolderPath(currentSelectFolderPath);
                    }
                    else{
                        currentSelectFolderPath = File.separator;
                    }
                }

                if(mDoFilterList == 2 ){
                    if(currentSelectFolderPath.startsWith("qtf://")){
                        currentResource = currentResource.replace(currentSelectFolderPath, "");
                    }
                    else if(currentSelectFolderPath.isEmpty() == false){
                        int firstPos = currentResource.indexOf(File.separator, 1);
                        if(firstPos >= 0){
                            currentResource = currentResource.replace(currentSelectFolderPath, File.separator);
                        }
                    }
                }
                boolean mIsFromQsync = "/home/.Qsync".length() > 0 && currentResource.startsWith("/home/.Qsync");
                if("/home/.Qsync".length() > 0 && currentResource.startsWith("/home/.Qsync")){
                    currentResource = currentResource.replace("/home/.Qsync", "/Qsync");
                }

                if(mParentPath != null && mParentPath.isEmpty() == false){
                    currentResource = currentResource.replace(mParentPath, "");
                }
                if(currentResource == null || currentResource.length() <= 0){
                    currentResource = File.separator;
                }
                String[] parts = (mDoFilterList == 2 ? currentResource.replace("qtf://", "@qtf+temp_") : currentResource).split("/");
                if(currentPickMode != null){
                    resetToSinglePickMode();
                }
                resumePosition = -1;
                int findIndex = 0;
                int[] pathViews = {com.zendavel.qfile.R.id.CurrentPath , com.zendavel.qfile.R.id.CurrentPath2 , com.zendavel.qfile.R.id.CurrentPath3 , com.zendavel.qfile.R.id.CurrentPath4};
                for(findIndex = 0; findIndex < pathViews.length; findIndex++){
                    if(vID == pathViews[findIndex]) break;
                }
                if(findIndex >= pathViews.length){
                    return;
                }

                LinkedList<String> mLocalPath = new LinkedList();
                if(mLinkedCurrentFolderPath != null && mLinkedCurrentFolderPath.size() > 0) {
                    for(int i = 0; i < mLinkedCurrentFolderPath.size(); i++) {
                        mLocalPath.add(mLinkedCurrentFolderPath.get(i));
                    }
                }

                // The breadcrumb has four path views and parts[0] is always empty, so this branch
                // means the whole path fits on screen. Example: "/a/b/c" splits into ["", "a",
                // "b", "c"], length 4. Tapping CurrentPath2 (findIndex 1) removes two trailing
                // segments (i = 2 and 3), so startIndex is 2. Tapping CurrentPath4 (findIndex 3)
                // is the folder already shown, so it returns.
                if(pathViews.length >= parts.length){
                    //parts[0] is empty
                    if(findIndex + 1 == parts.length){
                        return;
                    }
                    else{
                        for(int i = findIndex + 1; i < parts.length; i++) {
                            try {
                                // Running out of segments ends the loop instead of failing, so
                                // startIndex counts only the segments actually removed.
                                mLocalPath.removeLast();
                                startIndex++;
                            } catch (NoSuchElementException ee) {
                                break;
                            }
                        }
                    }
                }
                else{
                    // When the path is deeper than four levels, the views show only the last
                    // levels, and the last view is the current folder. Example: "/a/b/c/d/e" has 6
                    // parts. Tapping CurrentPath3 (findIndex 2) removes one segment, and tapping
                    // CurrentPath4 removes none.
                    for(int i = pathViews.length; i > findIndex + 1; i--){
                        try {
                            mLocalPath.removeLast();
                            startIndex++;
                        } catch (NoSuchElementException ee) {
                            break;
                        }
                    }
                }
                if(mBackgroundTask != null) {
                    mBackgroundTask.cancel(true);
                    mBackgroundTask = null;
                }
                if (mActivity != null) {
                    // In mode 2, a single remaining part means the user went above the favourite,
                    // so the favourites list is shown instead of a folder.
                    if (mDoFilterList == 2 && parts.length - startIndex == 1) {
                        ((NasFileListActivity) mActivity).goToMyFavoriteList();
                    } else {
                        // A path that is empty, or that is only the /home/.Qsync root, falls back
                        // to the root list (mode 0) or to the favourites list (other modes).
                        if (mLocalPath != null && mLocalPath.size() != 0 && !(mIsFromQsync && mLocalPath.size() ==1 )) {
                            ((IDrawerSetInfo) mActivity).jumpToSelectFolder(startIndex);
                        } else {
                            if(mDoFilterList == 0) {
                                ((IDrawerSetInfo) mActivity).goToRoot();
                            } else {
                                ((NasFileListActivity) mActivity).goToMyFavoriteList();
                            }
                        }
                    }
                }
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        }
    };

    private View.OnClickListener TeamFolderClickEvent = new View.OnClickListener(){
        public void onClick(View v){
            QCL_Server server = null;
            if(mActivity != null){
                server = ((NasFileListActivity) mActivity).getServer();
            }
            if( QBW_NetworkUtil.needCheckNetwork(server)) {
                if(QCL_NetworkCheck.networkIsAvailable(getActivity()) == false){
                    Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                    return;
                }
            }
            // The current path is copied so that adding the team folder segment leaves
            // mLinkedCurrentFolderPath unchanged.
            LinkedList <String>mLocalPath = new LinkedList();
            if(mLinkedCurrentFolderPath != null && mLinkedCurrentFolderPath.size() > 0){
                for(int i = 0; i < mLinkedCurrentFolderPath.size(); i++) {
                    mLocalPath.add(mLinkedCurrentFolderPath.get(i));
                }
            }
            mLocalPath.add("/.qtf_TeamFolder");
            if (mActivity != null) {
                ((IDrawerSetInfo) mActivity).goToSelectFolder(mLocalPath, mDoFilterList, "");
            }
        }
    };

    private View.OnClickListener QsyncFolderClickEvent = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            QCL_Server server = null;
            if(mActivity != null){
                server = ((NasFileListActivity) mActivity).getServer();
            }
            if( QBW_NetworkUtil.needCheckNetwork(server)) {
                if(QCL_NetworkCheck.networkIsAvailable(getActivity()) == false){
                    Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                    return;
                }
            }

            // The current path is copied so that adding the /home/.Qsync segment leaves
            // mLinkedCurrentFolderPath unchanged.
            LinkedList <String> mLocalPath = new LinkedList();
            if(mLinkedCurrentFolderPath != null && mLinkedCurrentFolderPath.size() > 0){
                for(int i = 0; i < mLinkedCurrentFolderPath.size(); i++){
                    mLocalPath.add(mLinkedCurrentFolderPath.get(i));
                }
            }
            mLocalPath.add("/home/.Qsync");
            if (mActivity != null) {
                ((IDrawerSetInfo) mActivity).goToSelectFolder(mLocalPath, mDoFilterList, "");
            }
        }
    };

    AdapterView.OnItemSelectedListener itemListOnItemSelected = new AdapterView.OnItemSelectedListener(){
        public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long arg3){
            if(adapterView.getFocusedChild() != null){
                adapterView.getFocusedChild().setFocusable(false);
            }
            if(view != null){
                view.setFocusable(true);
                view.requestFocus();
            }
        }
        public void onNothingSelected(AdapterView<?> adapterView){
        }
    };

    private View.OnCreateContextMenuListener onCreateContextMenuListener = new View.OnCreateContextMenuListener(){
        public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo){
            int viewId = v.getId();
            if(viewId==mListView.getId() || viewId== mGridView.getId()) {
                try {
                    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                    // Positions past the end of the list (such as footer rows) get no menu.
                    if(info.position >= mFileList.size()){
                        return;
                    }
                    FileItem mls = mFileList.get(info.position);
                    menu.setHeaderTitle(mls.getName());
                    // At the root, only the title is shown and no actions.
                    if(currentPath.toString().equals("") || currentPath.toString().equals("/"))
                        return;
                    if(mls.getType() != CommonResource.FOLDER_TYPE)
                        menu.add(0, 6, 0, getResources().getString(R.string.download));
                    menu.add(0, 1, 0, mActivity.getResources().getString(R.string.copy));
                    if(session != null)
                    {
                        // Rename, move and delete are offered on non-box sessions, and on box
                        // sessions only to admins.
                        if((session.isToGoBox() && session.isAdmin()) || !session.isToGoBox())
                        {
                            menu.add(0, 3, 0, mActivity.getResources().getString(R.string.rename));
                            menu.add(0, 2, 0, mActivity.getResources().getString(R.string.move));
                            menu.add(0, 0, 0, mActivity.getResources().getString(R.string.delete));
                        }
                        // On a box that is not charging with battery at or below 7, copy, move and
                        // delete are disabled. Rename stays enabled.
                        if(session.isToGoBox() && !session.getServer().isCharging() && session.getServer().getBattery() <= 7)
                        {
                            if(menu.findItem(1) != null)
                                menu.findItem(1).setEnabled(false);
                            if(menu.findItem(2) != null)
                                menu.findItem(2).setEnabled(false);
                            if(menu.findItem(0) != null)
                                menu.findItem(0).setEnabled(false);
                        }
                    }

                    // Box sessions end here, without share link, compress or extract.
                    if(session != null && session.isToGoBox())
                        return;

                    // share link needs an admin account or firmware 4.1.0 or later
                    if (session != null && (session.isAdmin() || QCL_FirmwareParserUtil.validNASFWversion("4.1.0", session.getFirmwareVersion()))) {
                        QCL_Server selServer = ((NasFileListActivity) mActivity).getServer();
                        // Folder share links also need firmware 4.0.0 on the selected server.
                        // Files need only the account or firmware check above.
                        if (mls.getType() != CommonResource.FOLDER_TYPE || QCL_FirmwareParserUtil.validNASFWversion("4.0.0", selServer.getFWversion())) {
                            menu.add(0, 9, 0, getResources().getString(R.string.share_link));
                        }
                    }

                    if(QCL_FirmwareParserUtil.validNASFWversion("4.0.0", (((NasFileListActivity) mActivity).getServer()).getFWversion()))
                        menu.add(0, 7, 0, getResources().getString(R.string.str_compress_zip));

                    // Extract is offered only for extensions listed in ARCHIVE_TYPE_LIST.
                    if(CommonResource.ARCHIVE_TYPE_LIST.get(mls.getExtention()) != null)
                        menu.add(0, 8, 0, getResources().getString(R.string.str_extract));

                } catch (ClassCastException e) {
                    Log.e("error", "bad menuInfo", e);
                    return;
                }
            }
            return;
        }
    };

    private View.OnClickListener enterRefreshEvent = new View.OnClickListener(){
        public void onClick(View v){
            QCL_Server server = null;
            if(mActivity != null){
                server = ((NasFileListActivity) mActivity).getServer();
            }
            if( QBW_NetworkUtil.needCheckNetwork(server)) {
                if(QCL_NetworkCheck.networkIsAvailable(getActivity()) == false){
                    Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                    // Clearing the flag keeps a failed refresh from marking the next listing as a
                    // refresh.
                    refreshFlag = false;
                    return;
                }
            }
            refreshFlag = true;
            resetCountInfo();

            // The running listing is cancelled so that its results cannot overwrite the refreshed
            // list.
            if(mBackgroundTask != null) {
                mBackgroundTask.cancel(true);
                mBackgroundTask = null;
            }

            // The cached list for this view is dropped so that it is fetched again: favourites in
            // mode 1, or every root-level list in mode 0 at the root.
            if(mDoFilterList == 1){
                CommonResource.setMyFavoriteFolderList(null);
            }
            else if(mDoFilterList == 0 && CommonResource.getCurrentFolderPath().isEmpty()){
                CommonResource.setShareFolderList(null);
                CommonResource.setExternalDiskList(null);
                CommonResource.setTeamFolderList(null);
                CommonResource.setRemoteFolderList(null);
                CommonResource.setCloudDeviceList(null);
            }
            new BackgroundOperationTask(CommonResource.getCurrentFolderPath(),null).execute(new String[] { "doListItemsInCurrentPath" });
        }
    };

    private View.OnClickListener filterEvent = new View.OnClickListener(){
        public void onClick(View v){
            QCL_Server server = null;
            if(mActivity != null){
                server = ((NasFileListActivity) mActivity).getServer();
            }
            if( QBW_NetworkUtil.needCheckNetwork(server)) {
                if (QCL_NetworkCheck.networkIsAvailable(getActivity()) == false) {
                    Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                    return;
                }
            }
            // The filter stays on until something clears FilterList. The key is read from the text
            // field at the moment of the tap.
            FilterList = true;
            filter_key = ((EditText)mRootView.findViewById(com.zendavel.qfile.R.id.filter_edit)).getText().toString();
            new BackgroundOperationTask(CommonResource.getCurrentFolderPath(),null).execute(new String[] { "doListItemsInCurrentPath" });
        }
    };

    private View.OnClickListener searchCancelEvent = new View.OnClickListener(){
        public void onClick(View v){
            EditText editText = (EditText)mRootView.findViewById(com.zendavel.qfile.R.id.filter_edit);
            editText.setText("");
        }
    };

    private View.OnClickListener advancedSearchCancelEvent = new View.OnClickListener(){
        public void onClick(View v){
            QCL_Server server = ((NasFileListActivity) mActivity).getServer();
            Intent intent = new Intent();
            intent.setClass(mActivity, AdvancedSearchActivity.class);
            intent.putExtra("server", server);
            startActivity(intent);
        }

    };

    private View.OnClickListener moreEvent = new View.OnClickListener(){
        public void onClick(View v){
            QCL_Server server = null;
            if(mActivity != null){
                server = ((NasFileListActivity) mActivity).getServer();
            }
            if( QBW_NetworkUtil.needCheckNetwork(server)) {
                if(QCL_NetworkCheck.networkIsAvailable(getActivity()) == false){
                    Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                    return;
                }
            }

            refreshFlag = true;
            // Pages are 500 items. showStart moves forward before the request, so each call asks
            // for the next page. v may be null when the scroll listener calls this.
            showStart+=500;
            resumePosition = (mListViewType ? mFileListAdapter.getFirstVisibleItemPosition() : mFileGridAdapter.getFirstVisibleItemPosition()) + 1;
            stopLoadingThumbnail();
            new BackgroundGetMoreFileTask(CommonResource.getCurrentFolderPath(), showStart).execute();
        }
    };

    private View.OnClickListener enterAddFolderEvent = new View.OnClickListener(){
        EditText et;
        public void onClick(View v){
            QCL_Server server = null;
            if(mActivity != null){
                server = ((NasFileListActivity) mActivity).getServer();
            }
            if( QBW_NetworkUtil.needCheckNetwork(server)) {
                if(QCL_NetworkCheck.networkIsAvailable(getActivity()) == false){
                    Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                    return;
                }
            }
            AlertDialog.Builder ad = new AlertDialog.Builder(mActivity);
            int chk = 1;
            // The tag must parse as an int. "0" means the folder cannot be changed. With no view,
            // creating a folder is allowed.
            if(v != null){
                chk = Integer.parseInt(v.getTag().toString());
            }
            if(chk != 0){
                et=new EditText(mActivity);
                et.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                et.setText(R.string.new_folder);
                et.setSelectAllOnFocus(true);
                et.setSingleLine(true);
                ad.setTitle(R.string.new_a_folder).setMessage(R.string.folder_name)
                        .setView(et)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialoginterface, int i) {
                                try {
                                    // Hidden names are rejected before the general name check. The
                                    // name sent is the refined form, not the raw input.
                                    if(!CommonFunctions.isHiddenFileName(et.getText().toString())){
                                        if(CommonFunctions.validateFileName(et.getText().toString())){
                                            refreshFlag = true;
                                            Bundle bundle = new Bundle();
                                            bundle.putString("addFolder", CommonFunctions.getRefinedFileName(et.getText().toString()));
                                            new BackgroundOperationTask(CommonResource.getCurrentFolderPath(),bundle).execute(new String[] { "doAddFolderInCurrentPath" });
                                        }
                                        else {
                                            QBU_MessageDialog.show(mActivity, R.string.warning, R.string.str_folder_name_is_empty);
                                        }
                                    } else {
                                        QBU_MessageDialog.show(mActivity, R.string.warning, R.string.qcl_cannot_support_beginning_char);
                                    }
                                } catch(Exception e) { DebugLog.log(e); }
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialoginterface, int i) {
                            }
                        }).show();
                et.requestFocus();
                // The keyboard request is delayed 200 ms so that it runs after the dialog is shown
                // and the field has focus.
                et.postDelayed(new Runnable() {
                    public void run() {
                        InputMethodManager inputManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(et, 0);
                    }
                }, 200);
            } else {
                ad.setTitle(R.string.warning).setMessage(R.string.cant_change)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialoginterface, int i) {
                                return;
                            }
                        }).show();
            }
            ShowHideUpperMene(View.GONE);
        }
    };

    private View.OnClickListener enterUploadEvent = new View.OnClickListener(){
        public void onClick(View v){
            QCL_Server server = null;
            if(mActivity != null){
                server = ((NasFileListActivity) mActivity).getServer();
            }
            if( QBW_NetworkUtil.needCheckNetwork(server)) {
                if(QCL_NetworkCheck.networkIsAvailable(getActivity()) == false){
                    Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                    return;
                }
            }

            int enableUpload = 1;
            if(v != null){
                enableUpload = Integer.parseInt(v.getTag().toString());
            }
            if(enableUpload != 0) {
                showUploadOptionMenu();
                // When upload is allowed, the current folder is saved as the photo upload folder
                // preference.
                mActivity.getSharedPreferences("fujitsunasexplorer_preferences", 0).edit().putString("PreferencesPhotoUploadForderPath", CommonResource.getCurrentFolderPath()).commit();
            }
            else {
                AlertDialog.Builder ad = new AlertDialog.Builder(mActivity);
                ad.setTitle(R.string.warning).setMessage(R.string.cant_upload)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialoginterface, int i) {
                            return;
                        }
                    }).show();
            }
            ShowHideUpperMene(View.GONE);
        }
    };

    public View.OnClickListener enterTransferStatusEvent = new View.OnClickListener(){
        public void onClick(View v){
            if(!checkNetwork()) {
                Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                return;
            }

            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(mActivity, QfileBackgroundTaskActivity.class);
            intent.putExtra("bg_task_page_type", 0);
            intent.putExtra("bg_from_summary", 0);
            startActivity(intent);
            ShowHideUpperMene(View.GONE);
        }
    };

    private View.OnClickListener enterShareLinkListEvent = new View.OnClickListener(){
        public void onClick(View v){
            QCL_Server server = ((NasFileListActivity) mActivity).getServer();
            if( QBW_NetworkUtil.needCheckNetwork(server)) {
                if(QCL_NetworkCheck.networkIsAvailable(getActivity()) == false){
                    Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                    return;
                }
            }
            // The share link list opens for admins, or for non-admins on firmware 4.1.0 or later.
            // With no session nothing happens.
            if(session != null)
            {
                if(session.isAdmin())
                {
                    Intent intent = new Intent();
                    intent.setClass(mActivity, ShareLinkList.class);
                    intent.putExtra("server", server);
                    startActivity(intent);
                    ShowHideUpperMene(View.GONE);
                }
                else{
                    if(QCL_FirmwareParserUtil.validNASFWversion("4.1.0", session.getFirmwareVersion())){
                        Intent intent = new Intent();
                        intent.setClass(mActivity, ShareLinkList.class);
                        intent.putExtra("server", server);
                        startActivity(intent);
                        ShowHideUpperMene(View.GONE);
                    }
                    else{
                        Toast.makeText(mActivity, R.string.only_admin, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };

    public View.OnClickListener enterToGoBoxSettingsEvent = new View.OnClickListener(){
        public void onClick(View v){
            QCL_Server server = ((NasFileListActivity) mActivity).getServer();
            if( QBW_NetworkUtil.needCheckNetwork(server)) {
                if(QCL_NetworkCheck.networkIsAvailable(getActivity()) == false){
                    Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                    return;
                }
            }

            if(session != null && session.isToGoBox()) {
                // Box settings open only over plain http. https sessions get a not-supported
                // message.
                if(session.getSSL().equals("http://")) {
                    ShowHideUpperMene(View.GONE);
                    String macAddress = session.getServer().getMAC0();
                    Intent intent = SettingActivity.newIntent(mActivity, session.getServer().getName(), session.getServerHost(), session.getPortInt(), session.getQWebPort(), Utilities.getMacFromBssid(macAddress));
                    intent.putExtra("server", session.getServer());
                    startActivity(intent);
                }
                else {
                    QBU_MessageDialog.show(mActivity, com.zendavel.qfile.R.string.appName, R.string.togobox_not_support_ssl);
                }
            }
        }
    };

    public View.OnClickListener enterContactsBackupEvent = new View.OnClickListener(){
        public void onClick(View v){
            QCL_Server server = ((NasFileListActivity) mActivity).getServer();
            if( QBW_NetworkUtil.needCheckNetwork(server)) {
                if(QCL_NetworkCheck.networkIsAvailable(getActivity()) == false){
                    Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                    return;
                }
            }

            if(session != null && session.isToGoBox())
            {
                ShowHideUpperMene(View.GONE);
                Intent intent = new Intent(mActivity, ContactsBackupSetting.class);
                intent.putExtra("server", session.getServer());
                startActivity(intent);
            }
        }
    };

    private View.OnClickListener enterMoreMenuEvent = new View.OnClickListener(){
        public void onClick(View v){
            updateUpperMenuStatus();
        }
    };

    private View.OnClickListener enterAirPlayEvent = new View.OnClickListener(){
        public void onClick(View v){
            showAirplayOptionMenu();
            ShowHideUpperMene(View.GONE);
        }
    };

    private View.OnClickListener enterDLNAEvent = new View.OnClickListener(){
        public void onClick(View v){
            ArrayList<FileItem> fileList = new ArrayList<FileItem>();
            QCL_Server server = ((NasFileListActivity) mActivity).getServer();
            ShowHideUpperMene(View.GONE);
            Intent intent = new Intent(mActivity, MultiMediaDeviceActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("MultiMediaDeviceType", "DLNA");
            // The device page gets its file list through a static setter, here an empty one,
            // before it starts.
            MultiMediaDeviceActivity.setFileList(fileList);
            intent.putExtras(bundle);
            intent.putExtra("server", server);
            startActivity(intent);
        }
    };

    private View.OnClickListener enterDownloadFolderEvent = new View.OnClickListener(){
        public void onClick(View v){
            QCL_Server server = ((NasFileListActivity) mActivity).getServer();
            Intent intent = new Intent();
            intent.setClass(mActivity, FileManagerActivity.class);
            intent.putExtra("server",server);
            intent.putExtra("limit", GlobalSettingsFragment.getFolderSize(mActivity, 0))
                    .putExtra("header", getResources().getString(R.string.qbu_download_folder))
                    .putExtra("MODE", 1);
            startActivity(intent);
            ShowHideUpperMene(View.GONE);
        }
    };

    public View.OnClickListener enterSettingEvent = new View.OnClickListener(){
        public void onClick(View v){
            QCL_Server server = ((NasFileListActivity) mActivity).getServer();
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(mActivity, GlobalSettingsFragment.class);
            intent.putExtra("server", server);
            startActivity(intent);
            ShowHideUpperMene(View.GONE);
        }
    };

    private View.OnClickListener multi_allEvent = new View.OnClickListener(){
        public void onClick(View v) {
            MultiSelectAdapter adapter;
            if (mListViewType) {
                adapter = mFileListAdapter;
            } else {
                adapter = mFileGridAdapter;
            }
            if (adapter == null)
                return;
            // in the Qsync folder on firmware 4.3.0 or later the first item is left out of select all
            boolean isQsync = false;
            if(CommonResource.getCurrentFolderPath().equals("/home/.Qsync") && session!= null){
                if(!session.isToGoBox()) {
                    if (QCL_FirmwareParserUtil.validNASFWversion("4.3.0", session.getFirmwareVersion())) {
                        isQsync =true;
                    }
                }
            }
            int min = isQsync ? 1:0;
            int total = adapter.getCount();
            boolean isSelectedAll = true;

            for (int i = min; i < total ; i++) {
                // A missing selection entry for any index below getCount() fails the unboxing, so
                // the adapter must hold one for every item.
                if (!adapter.isSelected.get(i)) {
                    isSelectedAll = false;
                }
            }

            // This is a toggle. If every selectable item is already selected, everything is
            // cleared, index 0 included. Otherwise all from min are selected and index 0 is forced
            // off. Example: with 5 items and min 1, selecting gives a count of 4.
            if (isSelectedAll) {
                for (int i = 0; i < total; i++) {
                    adapter.isSelected.put(i, false);
                }
            } else {
                if(min==1)adapter.isSelected.put(0, false);
                for (int i = min; i < total; i++) {
                    adapter.isSelected.put(i, true);
                }
            }
            adapter.notifyDataSetChanged();

            int selectTotal = 0;
            for (int i = 0; i < total; i++) {
                if (adapter.isSelected.get(i)) {
                    selectTotal++;
                }
            }

            ((TextView) mRootView.findViewById(com.zendavel.qfile.R.id.selectCount)).setText("" + selectTotal);

            // List and grid check states are kept the same so that switching views keeps the
            // selection.
            for (int i = 0; i < total; i++) {
                mListView.setItemChecked(i, !isSelectedAll);
                mGridView.setItemChecked(i, !isSelectedAll);
            }

            if ( mFileListGridView != null){
                mFileListGridView.selectAll(!isSelectedAll);
            }
            selectCountChanged(selectTotal);
        }
    };

    private View.OnClickListener pickModeFromMultiSelectEvent = new View.OnClickListener(){
        public void onClick(View v) {
            pickModeClickProcess(true);
        }
    };

    private View.OnClickListener pickModeEvent = new View.OnClickListener(){
        public void onClick(View v){
            pickModeClickProcess(false);
        }
    };

    private View.OnClickListener backEvent = new View.OnClickListener(){
        public void onClick(View v){
            try{
                if(imm.isActive())
                    imm.hideSoftInputFromWindow(((EditText)mRootView.findViewById(com.zendavel.qfile.R.id.filter_edit)).getWindowToken(), 0);
                mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            }
            catch (NullPointerException e) {
                mActivity.finish();
            }
        }
    };

    private View.OnClickListener homeEvent = new View.OnClickListener(){
        public void onClick(View v){
            if(imm.isActive())
                imm.hideSoftInputFromWindow(((EditText)mRootView.findViewById(com.zendavel.qfile.R.id.filter_edit)).getWindowToken(), 0);
            mActivity.finish();
            stopLoadingThumbnail();
        }
    };

    private View.OnClickListener searchEvent = new View.OnClickListener(){
        public void onClick(View v){
            try{
                RelativeLayout fLayout = (RelativeLayout) mRootView.findViewById(com.zendavel.qfile.R.id.filterLayout);
                if(fLayout.getVisibility() == View.VISIBLE) setFilterLayoutEnable(false);
                else  setFilterLayoutEnable(true);
            }
            catch (NullPointerException e) {
                mActivity.finish();
            }
        }
    };

    //multi-file
    private View.OnClickListener multiEvent = new View.OnClickListener(){
        public void onClick(View v) {
            QCL_Server server = ((NasFileListActivity) mActivity).getServer();
            if( QBW_NetworkUtil.needCheckNetwork(server)) {
                if(QCL_NetworkCheck.networkIsAvailable(getActivity()) == false){
                    Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                    return;
                }
            }

            MultiSelectAdapter adapter;
            if (mListViewType) {
                adapter = mFileListAdapter;
            } else {
                adapter = mFileGridAdapter;
            }
            if (adapter == null)
                return;
            final Map<Integer, Boolean> checkList = adapter.isSelected;
            final ArrayList<String> isCheckedName = new ArrayList<String>();
            final ArrayList<String> isCheckedPath = new ArrayList<String>();
            final ArrayList<FileItem> isCheckedItem = new ArrayList<FileItem>();
            final ArrayList<String> isCompressPath = new ArrayList<String>();

            mMultiSelectList = checkList;
            // The view tag must be an Integer action code. 0 deletes, 3 downloads, 4 only
            // refreshes the menu, 5 compresses, 6 creates share links, 7 streams, 8 shares photos.
            // 1 and 2 open the folder selector with functions 5 and 4.
            final int action = ((Integer) v.getTag()).intValue();

            if(action == 4){
                updateUpperMenuStatus();
                return;
            }

            // Collecting the selection and checking sizes run off the UI thread. Every dialog and
            // navigation step is posted back with runOnUiThread.
            new Thread(new Runnable() {
                public void run() {
                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            CommonResource.showLoadingProgressDialog(mActivity, false, false);
                        }
                    });
                    String selectedName = "";
                    boolean isFolderType = false;
                    long total_size = 0;
                    // Selection keys are list positions 0..size-1 and are read against mFileList
                    // at the same index. The map and the list must therefore describe the same
                    // page.
                    for (int i = 0; i < checkList.size(); i++) {
                        try{
                            if (checkList.get(Integer.valueOf(i)).booleanValue()) {
                                isCheckedName.add(((FileItem) mFileList.get(i)).getName());
                                isCheckedItem.add(mFileList.get(i));
                                // Only the first selected item gives the default zip name and the
                                // folder flag used by action 5.
                                if(selectedName.equals("")){
                                    selectedName = mFileList.get(i).getName();
                                    isFolderType = CommonResource.isFolderType(mFileList.get(i).getType());
                                }
                                // Search results carry their own parent folder. Other items belong
                                // to the current folder.
                                if(mFileList.get(i).getSearchPath() == null)
                                {
                                    isCheckedPath.add(CommonResource.getCurrentFolderPath());
                                }
                                else
                                {
                                    isCheckedPath.add(mFileList.get(i).getSearchPath());
                                }
                                // For compress and delete, plain items are passed by name alone.
                                // Search results get a path relative to the current filter path,
                                // with the team folder prefix removed first.
                                if(mFileList.get(i).getSearchPath() == null)
                                {
                                    isCompressPath.add(mFileList.get(i).getName());
                                }
                                else
                                {
                                    String searchPath = mFileList.get(i).getSearchPath() + File.separator + mFileList.get(i).getName();
                                    String filterPath = CommonResource.getCurrentFolderPath();
                                    final String QSYNC_TEAM_FOLDER_PATH = "/home/.Qsync/.qtf_TeamFolder/";
                                    if (filterPath.startsWith(QSYNC_TEAM_FOLDER_PATH)) {
                                        filterPath = filterPath.replace(QSYNC_TEAM_FOLDER_PATH, "");
                                    }
                                    isCompressPath.add(CommonResource.getAdvanceSearchCgiFilePath(searchPath, filterPath));
                                }
                                total_size += Long.valueOf(mFileList.get(i).getSize());
                                // For downloads only, the running total of all items so far is
                                // checked against free space, and each item against the size
                                // limit. One failure abandons the whole action, and nothing is
                                // queued.
                                if (action == 3) {
                                    boolean blAvailable = CommonResource.hasAvailableSize(mActivity, "", total_size);

                                    if (blAvailable == false || CommonResource.isFileSizeOverLimitation(mActivity, mFileList.get(i))) {
                                        mActivity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                CommonResource.dismissLoadingProgressDialog();
                                            }
                                        });

                                        return;
                                    }
                                }
                            }
                        } catch(Exception e) { DebugLog.log(e); }
                    }
                    final String originaCompressFilename = selectedName;
                    final boolean selectIsFolder = isFolderType;
                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            CommonResource.dismissLoadingProgressDialog();

                            final QCL_Server SelServer = ((NasFileListActivity) mActivity).getServer();

                            // An empty selection does nothing, and a selection that
                            // checkRecycleBin rejects stops before any action.
                            if (isCheckedName.size() > 0) {
                                if (CommonResource.checkRecycleBin(mActivity, isCheckedName)) {
                                    return;
                                }
                            } else
                                return;

                            switch (action) {
                                case 0: {
                                    // In mode 1, delete removes the items from favourites with no
                                    // confirmation dialog.
                                    if(mDoFilterList == 1){
                                        ArrayList<FileItem> selectItem = new ArrayList<FileItem>();
                                        selectItem.addAll(isCheckedItem);
                                        doRemoveMyFavorite(selectItem, "");
                                        resetToSinglePickMode();
                                        break;
                                    }

                                    AlertDialog.Builder ad = new AlertDialog.Builder(mActivity);
                                    ad.setTitle(R.string.delete);
                                    ad.setMessage(R.string.areYouSure);
                                    ad.setNegativeButton(com.zendavel.qfile.R.string.cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialoginterface, int i) {
                                        }
                                    });
                                    ad.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialoginterface, int i) {
                                            try {
                                                refreshFlag = true;
                                                // The list keeps its scroll position after the
                                                // deletion refresh.
                                                mKeepCurrnetPos = true;
                                                Bundle bundle = new Bundle();
                                                final ArrayList<String> multiDeletePaths = new ArrayList<String>();
                                                // Deletion is sent as one folder path plus names
                                                // relative to it, taken from isCompressPath.
                                                multiDeletePaths.add(CommonResource.getCurrentFolderPath());
                                                bundle.putStringArrayList("multiDeletePaths", multiDeletePaths);
                                                bundle.putStringArrayList("multiDeleteNames", isCompressPath);
                                                new BackgroundOperationTask(CommonResource.getCurrentFolderPath(), bundle).execute(new String[] { "doMultipleDeletion" });
                                                resetToSinglePickMode();
                                            } catch(Exception e) { DebugLog.log(e); }
                                        }
                                    });
                                    ad.show();
                                }
                                break;
                                case 1: {
                                    Intent intent = new Intent();
                                    intent.setClass(mActivity, UploadFolderSelector.class);
                                    intent.putExtra("server", SelServer);
                                    intent.putExtra("function", 5).putExtra("filename", isCheckedName).putExtra("filepath", isCheckedPath);
                                    // Request code 113 returns the result to the activity, not to
                                    // this fragment.
                                    mActivity.startActivityForResult(intent, 113);
                                }
                                break;
                                case 2: {
                                    Intent intent = new Intent();
                                    intent.setClass(mActivity , UploadFolderSelector.class);
                                    intent.putExtra("server", SelServer);
                                    intent.putExtra("function", 4).putExtra("filename", isCheckedName).putExtra("filepath", isCheckedPath);
                                    startActivity(intent);
                                }
                                break;

                                case 3: {
                                    if (!CommonResource.checkDownloadFolderAvailable(mActivity)) {
                                        break;
                                    }
                                    // Only one multi-download setup may run at a time, across
                                    // every instance of this fragment, because the field is
                                    // static. A second request while it is set is ignored. The
                                    // finish handler clears it.
                                    if (multiDownloadInitialThread != null)
                                        break;

                                    CommonResource.showLoadingProgressDialog(mActivity, false, false);
                                    multiDownloadInitialThread = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                File[] cacheFiles;
                                                File cacheDir = mActivity.getCacheDir();
                                                ArrayList<FileItem> list = mFileList;

                                                // The static selection map and the list reference
                                                // are read on this thread after the dialog closed.
                                                // Changes made to the selection in the meantime
                                                // change what is queued.
                                                for (int i = 0; i < mMultiSelectList.size(); i++) {
                                                    try {
                                                        if (mMultiSelectList.get(Integer.valueOf(i)).booleanValue()) {
                                                            String currentPath = CommonResource.getCurrentFolderPath();
                                                            FileItem mfile = new FileItem(list.get(i));
                                                            // Downloads go to a folder named after the server
                                                            // inside the configured download path.
                                                            mfile.setDownloadDestPath(SystemConfig.getDownloadPath(mActivity) + session.getServerName() + "/");
                                                            if (mfile.getSearchPath() != null && mfile.getSearchPath().length() > 0) {
                                                                currentPath = mfile.getSearchPath();
                                                            }
                                                            mDownloadService.addDownloadItem(SelServer, mfile, currentPath, CommonResource.transferRealtoDispalyPath(mActivity, currentPath), true);
                                                            // The path of the first queued item is remembered as
                                                            // the folder-mode path of the download service.
                                                            if (mDownloadService.getDownloadList().size() == 1) {
                                                                if (list.get(i).getSearchPath() == null) {
                                                                    downloadServiceFolderModePath = CommonResource.getCurrentFolderPath();
                                                                } else {
                                                                    downloadServiceFolderModePath = list.get(i).getSearchPath();
                                                                }
                                                            }
                                                            // Cached copies are matched by name with "/"
                                                            // replaced by "-". For example "a/b.jpg" removes any
                                                            // cache file whose name contains "a-b.jpg".
                                                            cacheFiles = cacheDir.listFiles();
                                                            for (File f : cacheFiles) {
                                                                if (f.getName().contains(list.get(i).getName().toString().replace("/", "-"))) {
                                                                    f.delete();
                                                                }
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        DebugLog.log(e);
                                                    }
                                                }
                                                // The handler runs on the UI thread, where it
                                                // dismisses the progress dialog, clears the guard
                                                // and opens the transfer page.
                                                mMultiDownloadInitializeFinishHandler.sendEmptyMessage(0);
                                            } catch (Exception e) {
                                                DebugLog.log(e);
                                            }
                                        }
                                    });
                                    multiDownloadInitialThread.start();
                                }

                                break;
                                case 5: {
                                    if(isCompressPath != null && isCompressPath.size() > 0){
                                        // A file's default zip name drops only the last extension,
                                        // so "report.v2.pdf" gives "report.v2". A folder keeps its
                                        // full name.
                                        String zipFilenameDefault = originaCompressFilename;
                                        if(selectIsFolder == false) {
                                            if (originaCompressFilename.contains(".")) {
                                                zipFilenameDefault = originaCompressFilename.substring(0, originaCompressFilename.lastIndexOf("."));
                                            }
                                        }
                                        Intent intent = new Intent();
                                        intent.setClass(mActivity, ZipSettingsActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("zip_file_path", CommonResource.getCurrentFolderPath());
                                        bundle.putString("zip_file_name", zipFilenameDefault);
                                        bundle.putStringArrayList("zip_content_item_list", isCompressPath);
                                        intent.putExtras(bundle);
                                        intent.putExtra("server", SelServer);
                                        startActivity(intent);
                                    }
                                }
                                break;
                                case 6:
                                    Intent intent = ShareLinkSettingEx.createIntent(mActivity, SelServer, CommonResource.getCurrentFolderPath(), isCheckedItem);
                                    startActivity(intent);
                                    break;
                                case 7: {
                                    selectMediaItem.clear();
                                    int select = 0;
                                    int audio_cnt = 0;
                                    int photo_cnt = 0;
                                    int video_cnt = 0;
                                    String notifyDialogTitle = getActivity().getResources().getString(R.string.streaming_to);

                                    for(int i = 0; i < isCheckedItem.size(); i++)
                                    {
                                        String type = isCheckedItem.get(i).getType();
                                        if(type.equals(CommonResource.AUDIO_TYPE))
                                        {
                                            // Bit mask of the selected media types: audio 1, photo
                                            // 2, video 4. A single type (1, 2 or 4) goes straight
                                            // to the device list, 0 shows "media only", and any
                                            // mix (3, 5, 6, 7) asks which type to stream.
                                            select |= (1 << 0);
                                            audio_cnt++;
                                            selectMediaItem.add(isCheckedItem.get(i));
                                        }
                                        else if(type.equals(CommonResource.PHOTO_TYPE))
                                        {
                                            select |= (1 << 1);
                                            photo_cnt++;
                                            selectMediaItem.add(isCheckedItem.get(i));
                                        }
                                        else if(type.equals(CommonResource.VIDEO_TYPE))
                                        {
                                            select |= (1 << 2);
                                            video_cnt++;
                                            selectMediaItem.add(isCheckedItem.get(i));
                                        }
                                    }

                                    switch(select)
                                    {
                                        case 0:
                                            QBU_DialogManagerV2.showMessageDialog(getActivity(), notifyDialogTitle , mActivity.getResources().getString(R.string.only_support_media_type));
                                            break;
                                        case 1:
                                            MultiZoneUtil.showDMCListDlg(mActivity, session, ((NasFileListActivity) mActivity).getServer(), "audio", true, selectMediaItem, 0, false);
                                            break;
                                        case 2:
                                            MultiZoneUtil.showDMCListDlg(mActivity, session, ((NasFileListActivity) mActivity).getServer(), "photo", true, selectMediaItem, 0, false);
                                            break;
                                        case 4://video
                                            MultiZoneUtil.showDMCListDlg(mActivity, session, ((NasFileListActivity) mActivity).getServer(), "video", true, selectMediaItem, 0, false);
                                            break;
                                        default:
                                        {
                                            final ArrayList<HashMap<String, Object>> arrayChoiceList = new ArrayList<HashMap<String, Object>>();
                                            final String audioTitle = mActivity.getResources().getString(R.string.str_dialog_audio_file);
                                            final String videoTitle = mActivity.getResources().getString(R.string.str_dialog_video_file);
                                            final String photoTitle = mActivity.getResources().getString(R.string.str_dialog_photo_file);

                                            // The choices are listed in the order audio, video,
                                            // photo, and only for types that were selected.
                                            if(audio_cnt > 0) {
                                                HashMap<String, Object> itemMap = new HashMap<String, Object>();
                                                itemMap.put("item_master_info", audioTitle);
                                                arrayChoiceList.add(itemMap);
                                            }

                                            if(video_cnt > 0) {
                                                HashMap<String, Object> itemMap = new HashMap<String, Object>();
                                                itemMap.put("item_master_info", videoTitle);
                                                arrayChoiceList.add(itemMap);
                                            }

                                            if(photo_cnt > 0) {
                                                HashMap<String, Object> itemMap = new HashMap<String, Object>();
                                                itemMap.put("item_master_info", photoTitle);
                                                arrayChoiceList.add(itemMap);
                                            }

                                            String notifyDialogMsg = mActivity.getResources().getString(R.string.only_support_one_type_type);
                                            QBU_DialogManagerV2.showMultiItemDialog(getActivity(), notifyDialogMsg, arrayChoiceList, false, false, null, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    if (QBU_DialogMgr.getInstance () != null) {
                                                        // cancel button event
                                                        QBU_DialogMgr.getInstance().closeDialog();
                                                    }
                                                }
                                            }, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    int position = 0;
                                                    QBU_UtilViewHolder evh = (QBU_UtilViewHolder) v.getTag();
                                                    if (evh != null) {
                                                        position = evh.position;
                                                    }
                                                    if (QBU_DialogMgr.getInstance() != null) {
                                                        QBU_DialogMgr.getInstance().closeDialog();
                                                    }

                                                    // The chosen row is matched by its title text.
                                                    // Anything that is not the audio or video title
                                                    // counts as photo.
                                                    String currentFileType = "photo";
                                                    if (((HashMap) arrayChoiceList.get(position)).containsValue(audioTitle)) {
                                                        currentFileType = "audio";
                                                    } else if (((HashMap) arrayChoiceList.get(position)).containsValue(videoTitle)) {
                                                        currentFileType = "video";
                                                    }

                                                    if(CommonResource.isMultizonePhotoType(currentFileType))
                                                        currentFileType = CommonResource.PHOTO_TYPE;

                                                    ArrayList<FileItem> currentMediaItems = new ArrayList<>();
                                                    currentMediaItems.addAll(selectMediaItem);

                                                    // Only items of the chosen type are kept for
                                                    // streaming.
                                                    selectMediaItem.clear();
                                                    for (int i = 0; i < currentMediaItems.size(); i++) {
                                                        if (currentMediaItems.get(i).getType().equals(currentFileType))
                                                            selectMediaItem.add(currentMediaItems.get(i));
                                                    }
                                                    MultiZoneUtil.showDMCListDlg(mActivity, session, ((NasFileListActivity) mActivity).getServer(), currentFileType, true, selectMediaItem, 0, false);
                                                }
                                            });
                                        }
                                            break;
                                    }
                                }
                                break;
                                case 8: {
                                    selectMediaItem.clear();
                                    int photo_cnt = 0;

                                    for(int i = 0; i < isCheckedItem.size(); i++)
                                    {
                                        String type = isCheckedItem.get(i).getType();
                                        if(type.equals(CommonResource.PHOTO_TYPE))
                                        {
                                            photo_cnt++;
                                            selectMediaItem.add(isCheckedItem.get(i));
                                        }
                                    }

                                    String notifyDialogTitle = getActivity().getResources().getString(com.zendavel.qfile.R.string.share_now_photo);
                                    // Share now accepts 1 to 10 photos. Other types in the
                                    // selection are ignored, and zero or more than ten photos only
                                    // show a message.
                                    if(photo_cnt == 0) {
                                        QBU_DialogManagerV2.showMessageDialog(getActivity(), notifyDialogTitle , mActivity.getResources().getString(R.string.str_only_support_photo_type));
                                    } else if(photo_cnt > 10) {
                                        QBU_DialogManagerV2.showMessageDialog(getActivity(), notifyDialogTitle , mActivity.getResources().getString(R.string.str_only_support_10_photo));
                                    } else {
                                        new FileDetailDownloadFile(mActivity).startDownloadFileWithPermission(getActivity(), session, selectMediaItem, 18);

                                        resetToSinglePickMode();
                                    }
                                }
                                break;
                                default:
                                    break;
                            }
                            // Actions 1, 2, 5 and 6 leave multi-pick at once. Delete leaves it
                            // after confirmation, download in the finish handler, share now only
                            // on success, and streaming stays in multi-pick.
                            switch (action) {
                                case 1:
                                case 2:
                                case 5:
                                case 6:
                                    resetToSinglePickMode();
                            }
                        }
                    });
                }
            }).start();
        }
    };

    AdapterView.OnItemClickListener onUpdateItemCheckedStatusEvent = new AdapterView.OnItemClickListener(){
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long n){
            ViewHolder holder = null;
            if(view != null){
                holder = (ViewHolder) view.getTag();
                holder.cBox.toggle();
            }
            MultiSelectAdapter adapter;
            if (mListViewType) {
                adapter = mFileListAdapter;
            } else {
                adapter = mFileGridAdapter;
            }
            // With a view, the checkbox ends up as the opposite of the stored selection for that
            // position. The toggle above only matters for the instant before this line.
            if(holder != null) holder.cBox.setChecked(!adapter.isSelected.get(position));
            if (adapter != null) {
                int total = adapter.getCount();
                int selectTotal = 0;
                if(holder != null){
                    adapter.isSelected.put(Integer.valueOf(position), Boolean.valueOf(holder.cBox.isChecked()));
                }
                else{
                    // Without a view, the long id decides the state: 1 selects and any other value
                    // deselects.
                    adapter.isSelected.put(Integer.valueOf(position), (n == 1) ? true:false);
                }
                // The count expects a selection entry for every index below getCount().
                for (int i = 0; i < total; i++) {
                    if (adapter.isSelected.get(i)) {
                        selectTotal++;
                    }
                }
                ((TextView) mRootView.findViewById(com.zendavel.qfile.R.id.selectCount)).setText("" + selectTotal);
                if(holder != null){
                    mListView.setItemChecked(position, holder.cBox.isChecked());
                    mGridView.setItemChecked(position, holder.cBox.isChecked());
                }
                selectCountChanged(selectTotal);
            }

        }
    };

    AdapterView.OnItemClickListener singleEvent = new AdapterView.OnItemClickListener(){
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long n){
            ShowHideUpperMene(View.GONE);
            LayoutInflater inflater=(LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View progressBar=inflater.inflate(com.zendavel.qfile.R.layout.hd_reading_progressbar, null);
            dialog = new Dialog(mActivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(progressBar);
            fileIcon = (ImageView) dialog.findViewById(com.zendavel.qfile.R.id.read_file_icon);
            fileName = (TextView) dialog.findViewById(com.zendavel.qfile.R.id.read_file_name);
            progress = (ProgressBar) dialog.findViewById(com.zendavel.qfile.R.id.read_file_progress);
            cancelBtn = (Button) dialog.findViewById(com.zendavel.qfile.R.id.read_btn_cancel);
            progress.setMax(100);
            cancelBtn.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                    downloadFlag = false;
                    ListController.isloading = false;
                    // Cancel clears the loading flags, stops the open thread and deletes the
                    // partly written temp file of the current item.
                    File file = new File(UtilString.getTempFolderFullPath(mActivity) + currentFile.getName());
                    if(openThread != null) openThread.interrupt();
                    openThread = null;
                    file.delete();
                    dialog.dismiss();
                }
            });

            QCL_Server server = ((NasFileListActivity) mActivity).getServer();
            FileItem mls = null;
            // Positions past the end of the list, or any position with no list, are ignored.
            if(mFileList != null && position < mFileList.size()){
                mls = mFileList.get(position);
            }
            else{
                return;
            }

            if(mls != null){
                // The sync folder and team root rows open their own fixed paths instead of the
                // generic folder navigation.
                if(mls.getType().equals(CommonResource.QSYNC_FOLDER_TYPE)){
                    QsyncFolderClickEvent.onClick(view);
                    return;
                }
                else if(mls.getType().equals(CommonResource.TEAM_ROOT_FOLDER_TYPE)){
                    TeamFolderClickEvent.onClick(view);
                    return;
                }
                currentFile = mls;
                // The download runs only while downloadFlag is set. Success is handed to
                // dismissDialog, and failure or a cleared flag stops the thread and closes the
                // dialog.
                openThread = new Thread(new Runnable(){
                    public void run() {
                        if( downloadFlag ){
                            updateProgress();
                            downloadFile = ListController.downloadFilefromServer(session, currentFile, getActivity());
                            if( downloadFile != null)dismissDialog.sendEmptyMessage(0);
                            else{
                                ListController.isloading = false;
                                if(openThread != null) openThread.interrupt();
                                dialog.dismiss();
                            }
                        }else{
                            ListController.isloading = false;
                            if(openThread != null) openThread.interrupt();
                            dialog.dismiss();
                        }
                    }
                });

                // When the activity was started to return content, media and documents are
                // downloaded and returned after the network, free-space and size-limit checks,
                // instead of being opened.
                if(SystemConfig.ACTION_GET_CONTENT == 1){
                    if(mls.getType().equals(CommonResource.AUDIO_TYPE) ||
                            mls.getType().equals(CommonResource.PHOTO_TYPE) ||
                            mls.getType().equals(CommonResource.VIDEO_TYPE) ||
                            mls.getType().equals(CommonResource.DOCUMENT_TYPE)){
                        if( QBW_NetworkUtil.needCheckNetwork(server)) {
                            if(QCL_NetworkCheck.networkIsAvailable(getActivity()) == false){
                                Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                        boolean blAvailable = CommonResource.hasAvailableSize(mActivity, currentFile.getName(), Long.valueOf(currentFile.getSize()));
                        if (blAvailable == false){
                            return;
                        }
                        boolean isOverLimitation = CommonResource.isFileSizeOverLimitation(mActivity, currentFile);
                        if (isOverLimitation == true) {
                            return;
                        }
                        startOpenIn();
                        return;
                    }
                }

                if(mls.getType().equals(CommonResource.FOLDER_TYPE)
                        || mls.getType().equals(CommonResource.QSYNC_FOLDER_TYPE)
                        || mls.getType().equals(CommonResource.REMOTE_FOLDER_TYPE)
                        || mls.getType().equals(CommonResource.MY_FAVORITE_FOLDER_TYPE)
                        || mls.getType().equals(CommonResource.CACHEMOUNT_FOLDER_TYPE)
                        ) {
                    if( QBW_NetworkUtil.needCheckNetwork(server)) {
                        if(QCL_NetworkCheck.networkIsAvailable(getActivity()) == false){
                            Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    LinkedList <String> mLocalPath = new LinkedList();
                    String searchPath = "";
                    boolean tempCheck = false;
                    boolean itemAdd = false;
                    if(mDoFilterList == 1){//MyFavorite
                        if((mls.getMyFavoriteFullPath() != null) && (mls.getMyFavoriteFullPath().startsWith("qtf://"))){
                            itemAdd = true;
                            //check team path
                            mLocalPath.add("/home");
                            mLocalPath.add("/.Qsync");
                            mLocalPath.add("/.qtf_TeamFolder");
                            String[] mAddPaths = mls.getMyFavoriteFullPath().replace("qtf://", "@qtf+temp_").split("/");

                            for(int i=0; i < mAddPaths.length; i++){
                                if(mAddPaths[i].length() > 0){
                                    mLocalPath.add("/" + mAddPaths[i].replace("@qtf+temp_", "qtf://"));
                                }
                            }
                        }
                        else{
                            searchPath = mls.getMyFavoriteSubPath();
                            // A sub path of exactly "/" means the favourite is itself the target,
                            // so its full path is the only segment.
                            if(searchPath.equals(File.separator)){
                                mLocalPath.add(mls.getMyFavoriteFullPath());
                                itemAdd = true;
                            }
                            else{
                                // This splits a favourite sub path into one segment per level.
                                // Example: "/a/b/c" adds "/a", then "/b", then "/c". The last
                                // segment is added after the loop because indexOf finds no further
                                // "/".
                                int firstPos = searchPath.indexOf("/", 1);
                                while(firstPos > 0){
                                    mLocalPath.add(searchPath.substring(0, firstPos));
                                    searchPath = searchPath.substring(firstPos);
                                    firstPos = searchPath.indexOf("/", 1);
                                }
                                mLocalPath.add(searchPath);
                            }
                        }
                    }
                    else{
                        if(mLinkedCurrentFolderPath != null && mLinkedCurrentFolderPath.size() > 0){
                            for(int i = 0; i < mLinkedCurrentFolderPath.size(); i++){
                                mLocalPath.add(mLinkedCurrentFolderPath.get(i));
                            }
                        }
                    }
                    if(mls.getSearchPath() != null && mls.getSearchPath().length() > 0){//Search
                        mLocalPath.clear();
                        String mCheckPath = mls.getSearchPath();
                        if(mCheckPath.startsWith("qtf://")){
                            tempCheck = true;
                            mCheckPath = "/home/.Qsync/.qtf_TeamFolder" + File.separator + mCheckPath;
                        }
                        String[] mAddPaths = mCheckPath.replace("qtf://", "@qtf+temp_").split("/");
                        for(int i=0; i < mAddPaths.length; i++){
                            if(mAddPaths[i].length() > 0){
                                mLocalPath.add("/" + mAddPaths[i].replace("@qtf+temp_", "qtf://"));
                            }
                        }
                    }
                    else if(mls.getOriginalPath().startsWith("/remote:")){//SearchAll
                        mLocalPath.clear();
                        String[] mAddPaths = mls.getOriginalPath().split("/");
                        for(int i=0; i < mAddPaths.length; i++){
                            if(mAddPaths[i].length() > 0){
                                mLocalPath.add("/" + mAddPaths[i]);
                            }
                        }
                    }
                    if(!itemAdd && (!(mls.getOriginalPath().startsWith("/remote:") || mls.getOriginalPath().startsWith("qtf://")) || tempCheck)) mLocalPath.add("/" + mls.getName());
                    if(mIsTeamFolderListPage) mLocalPath.add("/" + mls.getOriginalPath());
                    String mParentFolderPath = mParentPath;
                    // With a filter active, the parent path for the next page comes from the
                    // item's search path instead of mParentPath.
                    if(FilterList && mls != null && mls.getSearchPath() != null && !mls.getSearchPath().isEmpty()) {
                        mParentFolderPath = mls.getSearchPath();
                    }
                    if (mActivity != null) {
                        ((IDrawerSetInfo) mActivity).goToSelectFolder(mLocalPath, mDoFilterList, mParentFolderPath);
                    }
                } else if (mls.getType().equals(CommonResource.AUDIO_TYPE) && (Build.VERSION.SDK_INT > 10 || session.getSSL().equals("https://") == false)) {
                    if( QBW_NetworkUtil.needCheckNetwork(server)) {
                        if(QCL_NetworkCheck.networkIsAvailable(getActivity()) == false){
                            Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    FileDetail.setFileItem(mls);
                    if(CommonResource.checkFileSupportStreaming(mls) ){
                        // When casting was started manually but the receiver is not connected yet,
                        // playback waits in a dialog, and currentFile keeps the item for later.
                        if(mConnectCastManually && !mCastManager.isApplicationConnected()  ) {
                            currentFile = mls;
                            showWaitCastProcessDlg(CommonResource.AUDIO_TYPE);
                            return;
                        }
                        gotoAudioPlayer();
                    }else{
                        streamingAudioWithOtherApps();
                    }
                } else if (mls.getType().equals(CommonResource.PHOTO_TYPE)) {
                    if( QBW_NetworkUtil.needCheckNetwork(server)) {
                        if(QCL_NetworkCheck.networkIsAvailable(getActivity()) == false){
                            Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    if(server != null){
                        server.getUniqueID();
                    }else if(session != null && session.getServer() != null){
                        session.getServer().getUniqueID();
                    }
                    FileDetail.setFileItem(mls);
                    if(mConnectCastManually && !mCastManager.isApplicationConnected()  ) {
                        currentFile = mls;
                        showWaitCastProcessDlg(CommonResource.PHOTO_TYPE);
                        return;
                    }
                    gotoPhotoPlayer();
                }else if (mls.getType().equals(CommonResource.VIDEO_TYPE)) {
                    if( QBW_NetworkUtil.needCheckNetwork(server)) {
                        if(QCL_NetworkCheck.networkIsAvailable(getActivity()) == false){
                            Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    // Models that isESNAS accepts skip the firmware check. All others need 3.8.0
                    // or later to stream, and otherwise are offered download and open.
                    boolean bFWSupport310 = (session != null && session.getServer() != null && QCL_QNAPCommonResource.isESNAS(session.getServer().getInternalModelName())) ? true : QCL_FirmwareParserUtil.validNASFWversion("3.8.0", session.getFirmwareVersion());
                    if (!bFWSupport310) {
                        showConfirmDownloadAndOpenDialog();
                        return;
                    }
                    // Streaming uses the viewer URL instead of the download URL of the same item.
                    mls.setHttpPath(mls.getPath().replace("func=download", "func=get_viewer"));
                    VideoPlayer.setVideoFile(mls, session);
                    FileDetail.setFileItem(mls);

                    if ( CommonResource.checkFileSupportStreaming(mls) ) {
                        try {
                            int quality = SystemConfig.VIDEO_QUALITY_RULE;
                            String VideoTranscodePath = CommonResource.getTranscodingFilePath(mls, quality);

                            // currentFile is mls here, so the transcode path replaces the viewer
                            // URL set above.
                            currentFile.setHttpPath(VideoTranscodePath);
                            if(mConnectCastManually && !mCastManager.isApplicationConnected()  ) {
                                currentFile = mls;
                                showWaitCastProcessDlg(CommonResource.VIDEO_TYPE);
                                return;
                            }
                            // Inside remote folders the user picks a player with the viewer URL.
                            // Elsewhere online streaming starts directly.
                            if (CommonResource.isInRemoteFolder()) {
                                String mlsPath = currentFile.getPath().replace("func=download", "func=get_viewer");
                                VideoInfo videoInfo = new VideoInfo(0, false);
                                videoInfo.setMediaURL(mlsPath);
                                CommonResource.showVideoPlayerSelectDlg(mActivity, session, currentFile, videoInfo);
                            } else {
                                CommonResource.startOnlineVideoStreamingProcess(mActivity, session, currentFile);
                            }
                        }
                        catch (Exception e) {
                            DebugLog.log(e);
                            // A missing video player is recognised only from the exception message
                            // text.
                            if (e.getMessage().contains("No Activity found to handle Intent")) {
                                Toast.makeText(mActivity, getString(R.string.str_please_check_you_have_appropriate_video_player), Toast.LENGTH_LONG).show();
                            }
                            DebugLog.logE("error: " + e.getMessage());
                        }
                    }
                    else {
                        startOpenIn();
                    }
                }else if(mls.getType().equals(CommonResource.DOCUMENT_TYPE)){//document
                    if( QBW_NetworkUtil.needCheckNetwork(server)) {
                        if(QCL_NetworkCheck.networkIsAvailable(getActivity()) == false){
                            Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    startOpenIn();
                } else if (mls.getExtention().equalsIgnoreCase("vcf") && session.isToGoBox()) {
                    ContactsBackgroundTask contactsBackgroundTask = new ContactsBackgroundTask(getActivity(), session.getServer(), callback);
                    contactsBackgroundTask.startDownloadContacts(mls);
                } else {
                    if( QBW_NetworkUtil.needCheckNetwork(server)) {
                        if(QCL_NetworkCheck.networkIsAvailable(getActivity()) == false){
                            Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    boolean blAvailable = CommonResource.hasAvailableSize(mActivity, currentFile.getName(), Long.valueOf(currentFile.getSize()));
                    if (blAvailable == false){
                        return;
                    }
                    boolean isOverLimitation = CommonResource.isFileSizeOverLimitation(mActivity, currentFile);
                    if (isOverLimitation == true) {
                        return;
                    }
                    startOpenIn();
                }
            }
        }
    };
    private AbsListView.OnScrollListener scrollEvent = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {
                // More items load only when scrolling stops at the bottom and the server reports
                // more than is shown. Example: totalItem 1200 with 500 shown loads the next page.
                // At /home/.Qsync on firmware 4.3.0 or later, one extra row is added before
                // comparing.
                if ((currentFirstVisibleItem + currentVisibleItemCount) >= currentTotalItemCount) {
                    int qsyncItemSize = 0;
                    if(CommonResource.getCurrentFolderPath().equals("/home/.Qsync") && session!= null){
                        if(!session.isToGoBox()) {
                            if (QCL_FirmwareParserUtil.validNASFWversion("4.3.0", session.getFirmwareVersion())) {
                                qsyncItemSize = 1;
                            }
                        }
                    }
                    int total = totalItem + qsyncItemSize;
                    if(total > 0 && total > currentTotalItemCount) {
                        moreEvent.onClick(null);
                    }
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // resumePosition is the first visible index plus one, or -1 at the top, and is shared
            // by all instances because it is static.
            if(firstVisibleItem > 0) {
                resumePosition = firstVisibleItem + 1;
            } else {
                resumePosition = -1;
            }
            currentFirstVisibleItem = firstVisibleItem;
            currentVisibleItemCount = visibleItemCount;
            currentTotalItemCount = totalItemCount;
        }
    };

    private AbsListView.OnScrollListener scrollEventGetPos = new AbsListView.OnScrollListener(){
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if(firstVisibleItem > 0) {
                resumePosition = firstVisibleItem + 1;
            } else {
                resumePosition = -1;
            }
        }
    };

    /**
     * Long press starts multi-pick and selects the item, but only below the root (path longer than
     * "/"). Returning true consumes the press.
     */
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener()
    {
        public boolean onItemLongClick(AdapterView<?> parent, View v ,int position, long id)
        {
            if (currentPath != null && currentPath.length() > 1) {
                pickModeEvent.onClick(null);
                onUpdateItemCheckedStatusEvent.onItemClick(parent, v, position, id);
            }
            return true;
        }
    };

    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(com.zendavel.qfile.R.menu.cab_nas_file_list_actions, menu);
            // Pull-to-refresh is off while the action bar is open and is turned back on when it
            // closes.
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setEnabled(false);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            try {
                // Items are read by position with menu.getItem(i), so this array must list the
                // actions in the same order as cab_nas_file_list_actions. A menu with fewer than
                // ten items throws, and the catch below then skips the rest of the preparation.
                int[] cmdItems = new int[]{com.zendavel.qfile.R.id.action_select_all, com.zendavel.qfile.R.id.action_delete, com.zendavel.qfile.R.id.action_copy, com.zendavel.qfile.R.id.action_move, com.zendavel.qfile.R.id.action_rename, com.zendavel.qfile.R.id.action_download, com.zendavel.qfile.R.id.action_compress, com.zendavel.qfile.R.id.action_sharelink, com.zendavel.qfile.R.id.action_sharenow, com.zendavel.qfile.R.id.action_streamingto};
                for (int i = 0; i < cmdItems.length; i++) {
                    MenuItem item = menu.getItem(i);

                    // Mode 1 shows only select all and delete. Delete is retitled as remove from
                    // favourites and is visible once something is selected.
                    if (mDoFilterList == 1) {
                        if (cmdItems[i] == com.zendavel.qfile.R.id.action_delete) {
                            item.setTitle(R.string.qcl_remove_my_favorite);
                            item.setVisible((mSelectCount > 0) ? true : false);
                        } else if (cmdItems[i] == com.zendavel.qfile.R.id.action_select_all) {

                        } else {
                            item.setVisible(false);
                        }
                    } else {
                        // Remote folders that are not cache mounts hide streaming, compress and
                        // share link. Rename needs exactly one selected item. Everything else
                        // needs at least one.
                        if (CommonResource.isInRemoteNotCacheMount()) {
                            if (cmdItems[i] == com.zendavel.qfile.R.id.action_streamingto
                                    || cmdItems[i] == com.zendavel.qfile.R.id.action_compress
                                    || cmdItems[i] == com.zendavel.qfile.R.id.action_sharelink) {
                                // streaming to, compress , share link not support in remote folder (exclude cache mount folder)
                                item.setVisible(false);
                            } else if(cmdItems[i] == com.zendavel.qfile.R.id.action_rename){
                                item.setVisible((mSelectCount == 1) ? true : false);
                            } else if (cmdItems[i] == com.zendavel.qfile.R.id.action_select_all) {
                            } else {
                                item.setVisible((mSelectCount > 0) ? true : false);
                            }
                        } else {
                            if (cmdItems[i] == com.zendavel.qfile.R.id.action_streamingto) {
                                // support firmware version 4.2.0
                                if(session != null && (QCL_FirmwareParserUtil.validNASFWversion("4.2.0", session.getFirmwareVersion()) && CommonResource.isCanShowMultizone() && CommonResource.showMultizone && !QCL_BoxServerUtil.isTASDevice())){
                                    item.setVisible((mSelectCount > 0) ? true : false);
                                } else {
                                    item.setVisible(false);
                                }
                            } else if(cmdItems[i] == com.zendavel.qfile.R.id.action_rename){
                                item.setVisible((mSelectCount == 1) ? true : false);
                            } else if (cmdItems[i] == com.zendavel.qfile.R.id.action_select_all) {
                            } else {
                                item.setVisible((mSelectCount > 0) ? true : false);
                            }
                        }
                    }
                    // While a filter is active, share link accepts a single item only.
                    if (cmdItems[i] == com.zendavel.qfile.R.id.action_sharelink && (FilterList == true && mSelectCount > 1)) {
                        item.setVisible(false);
                    }
                    // On servers where isQGenie() is true, non-admins lose delete, move and
                    // rename, and compress, share link and streaming are hidden for everyone.
                    if (mActivity != null && ((IDrawerSetInfo) mActivity).getServer() != null && ((IDrawerSetInfo) mActivity).getServer().isQGenie()) {
                        if (session != null && !session.isAdmin() && (cmdItems[i] == com.zendavel.qfile.R.id.action_delete || cmdItems[i] == com.zendavel.qfile.R.id.action_move || cmdItems[i] == com.zendavel.qfile.R.id.action_rename) )
                        {
                            item.setVisible(false);
                        }
                        if (cmdItems[i] == com.zendavel.qfile.R.id.action_compress
                                || cmdItems[i] == com.zendavel.qfile.R.id.action_sharelink
                                || cmdItems[i] == com.zendavel.qfile.R.id.action_streamingto) {
                            item.setVisible(false);
                        }
                    }
                }
                // In the recycle bin only delete, select all and recover stay. Outside it, recover
                // is hidden.
                if (CommonResource.isInRecycle(currentPath)) {
                    int[] hiddenItems = new int[]{com.zendavel.qfile.R.id.action_copy, com.zendavel.qfile.R.id.action_move, com.zendavel.qfile.R.id.action_rename, com.zendavel.qfile.R.id.action_download, com.zendavel.qfile.R.id.action_compress, com.zendavel.qfile.R.id.action_sharelink, com.zendavel.qfile.R.id.action_streamingto, com.zendavel.qfile.R.id.action_sharenow};
                    for (int i = 0; i < hiddenItems.length; i++) {
                        MenuItem item = menu.findItem(hiddenItems[i]);
                        if (item != null) {
                            item.setVisible(false);
                        }
                    }

                    if (menu.findItem(com.zendavel.qfile.R.id.action_recover) != null) {
                        menu.findItem(com.zendavel.qfile.R.id.action_recover).setVisible(true);
                    }
                } else {
                    if (menu.findItem(com.zendavel.qfile.R.id.action_recover) != null) {
                        menu.findItem(com.zendavel.qfile.R.id.action_recover).setVisible(false);
                    }
                }

                // These folders hide every action that changes or streams their content. Copy,
                // download and share link are left as they are.
                if(CommonResource.isInMPTorODDFolder(CommonResource.getCurrentFolderPath()) == true) {
                    int[] hiddenItems = new int[] { com.zendavel.qfile.R.id.action_delete, com.zendavel.qfile.R.id.action_move, com.zendavel.qfile.R.id.action_rename, com.zendavel.qfile.R.id.action_compress, com.zendavel.qfile.R.id.action_streamingto };
                    for(int i = 0; i < hiddenItems.length; i++) {
                        MenuItem item = menu.findItem(hiddenItems[i]);
                        if (item != null) {
                            item.setVisible(false);
                        }
                    }
                }

            }
            catch (Exception e) {
                DebugLog.log(e);
            }
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case com.zendavel.qfile.R.id.action_copy: {
                        multiEvent.onClick(mRootView.findViewById(com.zendavel.qfile.R.id.multiCopy));
                        break;
                    }
                    case com.zendavel.qfile.R.id.action_move: {
                        multiEvent.onClick(mRootView.findViewById(com.zendavel.qfile.R.id.multiMove));
                        break;
                    }
                    case com.zendavel.qfile.R.id.action_rename: {
                        mDoReamneHandler.sendEmptyMessage(0);
                        break;
                    }
                    case com.zendavel.qfile.R.id.action_download: {
                        // Download asks for storage permission first, with request code 200.
                        // Without it only a toast is shown.
                        DynamicPermissionManager.getInstance().checkPermission(getActivity(), 200, new QBU_DynamicPermissionCallback() {
                            @Override
                            public void onPermissionsGranted() {
                                multiEvent.onClick(mRootView.findViewById(com.zendavel.qfile.R.id.multiDownload));
                            }

                            @Override
                            public void onPermissionsDenied(ArrayList<Integer> arrayList) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    }
                    case com.zendavel.qfile.R.id.action_delete: {
                        multiEvent.onClick(mRootView.findViewById(com.zendavel.qfile.R.id.multiDel));
                        break;
                    }
                    case com.zendavel.qfile.R.id.action_compress: {
                        multiEvent.onClick(mRootView.findViewById(com.zendavel.qfile.R.id.imageView_Compress));
                        break;
                    }
                    case com.zendavel.qfile.R.id.action_sharelink: {
                        multiEvent.onClick(mRootView.findViewById(com.zendavel.qfile.R.id.imageView_ShareLink));
                        break;
                    }
                    case com.zendavel.qfile.R.id.action_sharenow: {
                        multiEvent.onClick(mRootView.findViewById(com.zendavel.qfile.R.id.imageView_ShareNow));
                        break;
                    }
                    case com.zendavel.qfile.R.id.action_streamingto: {
                        multiEvent.onClick(mRootView.findViewById(com.zendavel.qfile.R.id.imageView_StreamingTo));
                        break;
                    }
                    case com.zendavel.qfile.R.id.action_recover:{
                        mDoRecoverHandler.sendEmptyMessage(0);
                        break;
                    }
                    case com.zendavel.qfile.R.id.action_select_all: {
                        multi_allEvent.onClick(null);
                        break;
                    }
                    default:
                        return false;
                }
                return true;
            }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // A callback for an action mode that has already been replaced must not clear the
            // current selection.
            if (mActionMode != mode) {
                return;
            }

            mMultiSelectFromLongClick = false;
            // Both adapters are cleared up to the list adapter's count, so the grid adapter is
            // expected to hold the same number of items.
            int totalItemC = (mFileListAdapter == null) ? 0 : mFileListAdapter.getCount();
            for (int i = 0; i < totalItemC; i++) {
                mListView.setItemChecked(i, false);
                mGridView.setItemChecked(i, false);
                mFileListAdapter.isSelected.put(i, false);
                mFileGridAdapter.isSelected.put(i, false);
            }
            mFileListGridView.setActionMode(false);
            mSwipeRefreshLayout.setEnabled(true);
            // If the fragment is still in multi-pick mode, the pick-mode toggle is run so that it
            // leaves multi-pick when the action bar closes.
            if (currentPickMode == PickMode.MODE_MULTI_PICK) {
                pickModeFromMultiSelectEvent.onClick(null);
            }
            mActionMode = null;
        }
    };

    private Handler mDoRecoverHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            try {
                QCL_Server server = ((NasFileListActivity) mActivity).getServer();
                if (QBW_NetworkUtil.needCheckNetwork(server)) {
                    if (QCL_NetworkCheck.networkIsAvailable(getActivity()) == false) {
                        Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                        return;
                    }
                }

                if(mFileList == null)
                    return;

                MultiSelectAdapter adapter;
                if (mListViewType) {
                    adapter = mFileListAdapter;
                } else {
                    adapter = mFileGridAdapter;
                }
                if(adapter == null) return;

                Map <Integer, Boolean> checkList = adapter.isSelected;
                if(checkList == null) return;
                // Every selected item is recovered with the parent path of the first selected
                // item.
                String path = "";
                ArrayList<FileItem> multiRecoverItems = new ArrayList<>();
                for(int i = 0; i < checkList.size(); i++) {
                    if(checkList.get(i)) {
                        FileItem item = mFileList.get(i);
                        if(path == null || path.isEmpty()) {
                            if (item.getSearchPath() == null) {
                                path = CommonResource.getCurrentFolderPath();
                            } else {
                                path = item.getSearchPath();
                            }
                        }
                        multiRecoverItems.add(item);
                    }
                }
                doRecover(multiRecoverItems, path);
            } catch(Exception e) { DebugLog.log(e); }
            resetToSinglePickMode();
        }
    };

    private Handler mDoReamneHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            try {
                QCL_Server server = ((NasFileListActivity) mActivity).getServer();
                if (QBW_NetworkUtil.needCheckNetwork(server)) {
                    if (QCL_NetworkCheck.networkIsAvailable(getActivity()) == false) {
                        Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                        return;
                    }
                }

                if(mFileList == null)
                    return;

                MultiSelectAdapter adapter;
                if (mListViewType) {
                    adapter = mFileListAdapter;
                } else {
                    adapter = mFileGridAdapter;
                }
                if(adapter == null) return;

                Map <Integer, Boolean> checkList = adapter.isSelected;
                if(checkList == null) return;
                FileItem item;
                ArrayList<String> selectItem = new ArrayList<>();
                // Only the first selected item is renamed, after the recycle bin check.
                for(int i = 0; i < checkList.size(); i++) {
                    if(checkList.get(i)) {
                        item = mFileList.get(i);
                        selectItem.add(item.getName());

                        if (CommonResource.checkRecycleBin(mActivity, selectItem)) {
                            return;
                        }

                        String path = "";
                        if (item.getSearchPath() == null) {
                            path = CommonResource.getCurrentFolderPath();
                        } else {
                            path = item.getSearchPath();
                        }
                        doRenameFile(path, item);
                        break;
                    }
                }
            } catch(Exception e) { DebugLog.log(e); }
            resetToSinglePickMode();
        }
    };

    private File contactsImportFile;


    boolean downloadFlag;
    File downloadFile;

    private Thread openThread;
    Handler.Callback callback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if(msg != null) {
                Bundle option = msg.getData();
                // An empty downloaded contact file is deleted and reported as nothing to import.
                // Any other file is handed to a vCard viewer with request code 114.
                if (option.getBoolean("result")) {
                    String filePath = option.getString("filePath");
                    if (contactsImportFile != null) {
                        contactsImportFile = null;
                    }
                    contactsImportFile = new File(filePath);
                    if (contactsImportFile.length() == 0) {
                        contactsImportFile.delete();
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setMessage(R.string.no_need_to_import_contact);
                        dialog.setPositiveButton(com.zendavel.qfile.R.string.ok, null);
                        dialog.setCancelable(false);
                        dialog.show();
                    } else {
                        Intent mIntent = new Intent(Intent.ACTION_VIEW);
                        mIntent.setDataAndType(QCL_Uri.parse("file://" + filePath, getActivity() ,mIntent), "text/x-vcard"); /* MIME Type */
                        try {
                            mActivity.startActivityForResult(mIntent, 114);
                        } catch (ActivityNotFoundException ex) {
                            Toast.makeText(mActivity, R.string.str_please_check_you_have_appropriate_application_to_open_it, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            DebugLog.log(e);
                        }
                    }
                } else {
                    // On failure, the error code and message from the task are shown as they are.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setMessage("Error code " + option.getInt("code") + "\n" + option.getString("message"));
                    dialog.setPositiveButton(com.zendavel.qfile.R.string.ok, null);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }
            return false;
        }
    };

    private boolean mNeedRefresh = false;
    private Intent mIntent = null;

    private boolean mDoRootList = true;
    /**
     * 1 selects filter listing: favourite-type lookup, no Qsync item, and no error dialog on an
     * empty result.
     */
    private int mDoFilterList = 0;
    private String mRootPath = null;

    private View mRootView = null;
    private boolean mInit = false;
    private int mFileCount = 0;
    private ActionMode mActionMode = null;
    private int mSelectCount = 0;

    /**
     * These four request codes are final with no initializer, so each constructor must assign all
     * of them exactly once.
     */
    private final int REQUEST_STREAMING_VIDEO_PLAYER;
    private final int REQUEST_STREAMING_EXTERNAL_PLAYER;
    private final int REQUEST_DOWNLOAD_FILE_VIDEO_PLAYER;
    private final int REQUEST_VIDEO_TRANSCODE_SETTINGS;

    /**
     * Static, so it is shared by every instance rather than owned by one fragment.
     *
     * Static, so it outlives the fragment that set it; the next onResume of any instance saves
     * through it and then stops monitoring.
     */
    private static FileObserverListener currentFileObserverListener = null;
    public BackgroundOperationTask mBackgroundTask = null;

    /**
     * Static and starts empty; its value persists across fragment instances.
     */
    private static String downloadServiceFolderModePath = "";

    /**
     * Both the first-page size and the show-more size are 500. They are separate constants, so
     * changing one does not change the other.
     */
    private static final int DEFAULT_SHOW_ITEM_COUNT = 500;
    private static final int DEFAULT_SHOW_MORE_ITEM_COUNT = 500;

    public int totalItem = 0;
    public int showStart = 0;
    /**
     * Starts at the first-page size of 500. totalItem, showStart and cacheCount all start at zero.
     *
     * This is the page size. The same 500 is also hard-coded in the paging check in setFileList.
     */
    public int showCount = DEFAULT_SHOW_ITEM_COUNT;
    public int cacheCount = 0;

    private static final int ROOT_TAG = 0;
    private static final int CHILD_TAG = 1;

    /**
     * The multi-select actions run 0 to 8, and these values overlap the MODE_* constants. A bare
     * int therefore does not tell which group it came from.
     */
    private static final int MULTI_DEL = 0;
    private static final int MULTI_MOVE = 1;
    private static final int MULTI_COPY = 2;
    private static final int MULTI_DOWNLOAD = 3;
    private static final int MULTI_MORE = 4;
    private static final int MULTI_COMPRESS = 5;
    private static final int MULTI_SHARE_LINK = 6;
    private static final int MULTI_STREAMING_TO = 7;
    private static final int MULTI_SHARE_NOW= 8;
    
    private static final int DIALOG_INPUT_SHARELINK = 0;

	private static String Tag = "[NasFileListFragment] --->";

    public NasFileListFragmentWithCom() {
        // These request codes number the streaming and download results for the base class.
        REQUEST_STREAMING_VIDEO_PLAYER = 0;
        REQUEST_STREAMING_EXTERNAL_PLAYER = 1;
        REQUEST_DOWNLOAD_FILE_VIDEO_PLAYER = 2;
        REQUEST_VIDEO_TRANSCODE_SETTINGS = 3;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            Bundle bundle = getArguments();
            // Arguments are required: only mIntent tolerates a missing bundle, and the next line
            // then throws into the catch below, leaving the rest of onCreate undone.
            mIntent = bundle == null ? null : (Intent) bundle.getParcelable("Intent");
            mDoRootList = bundle.getBoolean("DoRootList");
            // 1 and 2 both select the favorites title; only 1 also discards the restored path and
            // lists from the root. Missing means 0.
            mDoFilterList =  bundle.getInt("DoMyFavoriteList", 0);
            mActivity = getActivity();
            // List view unless the preference says otherwise.
            mListViewType = (mActivity.getSharedPreferences("fujitsunasexplorer_preferences", 0)).getBoolean("is list view", true);
            mCastManager = QfileApplication.getCastManager(mActivity);
            // The host must be a NasFileListActivity; the three players share its server.
            mAudioPlayerManager = MediaPlayerManager.initialize(mActivity, ((NasFileListActivity)mActivity).getServer(), null, "audio");
            mVideoPlayerManager = MediaPlayerManager.initialize(mActivity, ((NasFileListActivity)mActivity).getServer(), null, "video");
            mPhotoPlayerManager = MediaPlayerManager.initialize(mActivity, ((NasFileListActivity)mActivity).getServer(), null, "photo");

            setHasOptionsMenu(true);
            boolean showInitPage = bundle.getBoolean("ShowQgenieInitPage");
            if(showInitPage)
                checkInitialPage();
            EventBus.getDefault().register(this);
            if (mDoFilterList == 1 || mDoFilterList == 2) {
                ((IDrawerSetInfo) mActivity).setTitle(getString(R.string.qcl_my_favorite));
            } else {
                ((IDrawerSetInfo) mActivity).setTitle(getString(com.zendavel.qfile.R.string.appName));
            }
        } catch (Exception e) {
            // Any failure here is only logged, so the fragment carries on with whatever fields
            // were set before it.
            DebugLog.log(e);
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Views are looked up later in init, from this saved root, not here.
        mRootView = inflater.inflate(com.zendavel.qfile.R.layout.hd_nas_file_list, container, false);
        return mRootView;
    }


    @Override
    public void onStart() {
        super.onStart();
        // onStart runs on every return to the foreground; the flag keeps init to once per
        // instance. It is set at the start of init, so an init that throws is not retried.
        if(!mInit){
            init();
        }
    }

    private void init() {
        try {
            mInit = true;
            mSwipeRefreshLayout = (SwipeRefreshLayout)mRootView.findViewById(com.zendavel.qfile.R.id.filelist_swipeRefresh);
            if(mSwipeRefreshLayout!=null){
                mSwipeRefreshLayout.setOnRefreshListener(this);
            }
            mListView = (ListView) mRootView.findViewById(com.zendavel.qfile.R.id.MediaCenterListView);
            mListView.setVisibility(View.GONE);
            mGridView = (GridView) mRootView.findViewById(com.zendavel.qfile.R.id.MediaCenterGridView);

            mFileListGridView = (QBU_FolderView)mRootView.findViewById(com.zendavel.qfile.R.id.qbu_flgv_recyclerview);
            // The column count depends on orientation at the moment init runs.
            mFileListGridView.setColumnCount(getFolderViewColumns(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE));
            mFileListGridView.setVisibility(View.VISIBLE);
            displayFilesByViewType();

            numberofFiles = (TextView) mRootView.findViewById(com.zendavel.qfile.R.id.FileNumbers);
            listViewLayout = (LinearLayout) mRootView.findViewById(com.zendavel.qfile.R.id.MediaCenterListLayout);
            noticeTextViewLayout = (RelativeLayout) mRootView.findViewById(com.zendavel.qfile.R.id.NoSuchTypeFileNoticeLayout);
            multiMenu = (LinearLayout) mRootView.findViewById(com.zendavel.qfile.R.id.MultiMenu);
            footerMenu = (FrameLayout) mRootView.findViewById(com.zendavel.qfile.R.id.Footer);
            ImageView refreshButton = (ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.refresh_button);
            refreshButton.setOnClickListener(enterRefreshEvent);
            ImageView addFolderButton = (ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.addFolderButton);
            addFolderButton.setOnClickListener(enterAddFolderEvent);
            ImageView uploadButton = (ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.uploadButton);
            uploadButton.setOnClickListener(enterUploadEvent);
            ImageView transferStatusButton = (ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.transferStatusButton);
            transferStatusButton.setOnClickListener(enterTransferStatusEvent);
            ImageView moreButton = (ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.MoreButton);
            moreButton.setOnClickListener(enterMoreMenuEvent);
            ImageView sharelink_button = (ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.Sharelink_button);
            sharelink_button.setOnClickListener(enterShareLinkListEvent);
            ImageView airPlayButton = (ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.AirplayButton);
            airPlayButton.setOnClickListener(enterAirPlayEvent);
            ImageView dlnaButton = (ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.DLNAButton);
            dlnaButton.setOnClickListener(enterDLNAEvent);

            ImageView setTogoBoxButton = (ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.TogoboxSettings_button);
            setTogoBoxButton.setOnClickListener(enterToGoBoxSettingsEvent);

            ImageView enterDownloadfolderButton = (ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.DownloadfolderButton);
            enterDownloadfolderButton.setOnClickListener(enterDownloadFolderEvent);
            ImageView enterSettingButton = (ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.SettingButton);
            enterSettingButton.setOnClickListener(enterSettingEvent);
            Button filterButton = (Button) mRootView.findViewById(com.zendavel.qfile.R.id.filter_button);
            filterButton.setOnClickListener(filterEvent);
            Button cancelFilterButton = (Button) mRootView.findViewById(com.zendavel.qfile.R.id.button_SearchCancel);
            cancelFilterButton.setOnClickListener(searchCancelEvent);
            Button backButton = (Button) mRootView.findViewById(com.zendavel.qfile.R.id.backButton);
            backButton.setOnClickListener(backEvent);
            Button homeButton = (Button) mRootView.findViewById(com.zendavel.qfile.R.id.homeButton);
            homeButton.setOnClickListener(homeEvent);
            Button searchButton = (Button) mRootView.findViewById(com.zendavel.qfile.R.id.searchButton);
            searchButton.setOnClickListener(searchEvent);
            EditText filter_Key = (EditText) mRootView.findViewById(com.zendavel.qfile.R.id.filter_edit);

            // Enter in the filter field runs a filtered listing of the current folder once the
            // network and the entered text pass their checks.
            filter_Key.setOnKeyListener(new View.OnKeyListener() {

                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_ENTER:
                                // The network is only checked when the server needs it; with no
                                // activity a null server is passed.
                                boolean networkAvailable = !QBW_NetworkUtil.needCheckNetwork(mActivity != null? ((NasFileListActivity) mActivity).getServer() : null) || QCL_NetworkCheck.networkIsAvailable(getActivity());
                                if (!networkAvailable) {
                                    Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                                    return false;
                                }

                                if (imm.isActive()) {
                                    imm.showSoftInput((EditText) mRootView.findViewById(com.zendavel.qfile.R.id.filter_edit), InputMethodManager.SHOW_IMPLICIT);
                                }

                                filter_key = ((EditText) mRootView.findViewById(com.zendavel.qfile.R.id.filter_edit)).getText().toString();
                                boolean result = CommonFunctions.validateFileName(filter_key);
                                // Returning false leaves the Enter key unconsumed after a failed
                                // check.
                                if (!result) {
                                    QBU_MessageDialog.show(mActivity, R.string.warning, R.string.str_folder_name_is_empty);
                                    return false;
                                } else {
                                    // The filter flag must be set before the task starts so the
                                    // listing applies filter_key.
                                    FilterList = true;
                                    new BackgroundOperationTask(CommonResource.getCurrentFolderPath(), null).execute("doListItemsInCurrentPath");
                                    return true;
                                }

                            default:
                                break;
                        }
                    }
                    return false;
                }
            });
            Button multiSelectButton = (Button) mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton);
            multiSelectButton.setOnClickListener(pickModeEvent);
            Button selectAllBtn = (Button) mRootView.findViewById(com.zendavel.qfile.R.id.multi_all);
            selectAllBtn.setOnClickListener(multi_allEvent);
            Button cancelButton = (Button) mRootView.findViewById(com.zendavel.qfile.R.id.button_Close);
            cancelButton.setOnClickListener(pickModeEvent);
            showSingleSelectMode();
            mCommandResultController = new QBW_CommandResultController();
            mInflater = LayoutInflater.from(mActivity);
            getMimeTypes();
            imm = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            resumePosition = -1;

            Intent intent = mIntent;
            // mIntent must be non-null here; a missing intent throws into the outer catch and
            // nothing is listed.
            String action = intent.getAction();
            isFromQget = false;
            // An external "browse folder" request carries its own server and folder, built here
            // from its extras.
            if (null != action && 0 == action.compareTo("com.zendavel.common.intent.action.BROWSE_FOLDER")) {
                Bundle args = intent.getExtras();
                if (null != args) {
                    String server_id = args.getString("server_id");
                    String server_name = args.getString("server_name");
                    String server_host = args.getString("server_host");
                    String server_port = args.getString("server_port");
                    String server_username = args.getString("username");
                    String server_password = args.getString("password");
                    String use_ssl = args.getString("use_ssl");
                    String nas_folder_path = args.getString("nas_folder_path");

                    QCL_Server server = new QCL_Server();
                    server.setID(server_id);
                    server.setUniqueID(server_id);
                    server.setName(server_name);
                    server.setHost(server_host);
                    server.setPort(server_port);
                    server.setUsername(server_username);
                    server.setPassword(server_password);
                    server.setSSL(use_ssl);
                    // Only the exact string "1" puts the port into the SSL slot; null, empty or
                    // any other value puts it into the plain port slot.
                    if (null != use_ssl && !use_ssl.isEmpty() && use_ssl.equals("1")) {
                        server.setSystemSSLPort(server_port);
                    } else {
                        server.setSystemPort(server_port);
                    }

                    // A host equal to QTS_HOST marks the server as a TV remote one.
                    if (null != server_host && !server_host.isEmpty() && server_host.equals(QCL_Server.QTS_HOST)) {
                        server.setTVRemoteServer(true);
                    }

                    // Only a non-empty folder path replaces the activity's server and initializes
                    // the session; with an empty path the login below still runs, against the
                    // server the activity already had.
                    if (null != nas_folder_path && 0 < nas_folder_path.length()) {
                        ((NasFileListActivity)mActivity).setServer(server);

                        mQgetDownloadFolderPath.clear();
                        // Empty segments from leading, trailing or doubled slashes are dropped.
                        // Example: "/Public/Download/" gives "/Public" and "/Download".
                        String[] arry = nas_folder_path.split("/");
                        for (int index = 0; index < arry.length; ++index) {
                            if (0 < arry[index].length()) {
                                mQgetDownloadFolderPath.add("/" + arry[index]);
                            }
                        }

                        // Once set it stays true for this instance; it gates session setup just
                        // below.
                        mConfirmAddServer = true;
                        mGoogleAuthenticatorAutoPasteCtrl = GoogleAuthenticatorAutoPasteCtrl.build(getActivity());
                    }

                    if (mConfirmAddServer) {

                        QBW_SessionManagerConfiguration configuration = new QBW_SessionManagerConfiguration.Builder(mActivity)
                                .setAuthenticationAPI(new AuthController())
                                .seLoginStatusListener(null)
                                .setSupportRedirect(true)
                                .build();
                        // onResume closes the activity when this session manager is not
                        // initialized.
                        QBW_SessionManager.getSingletonObject().init(configuration);
                    }

                    // An external request overrides the root and favorites arguments and defers
                    // listing until login finishes.
                    mDoRootList = false;
                    mDoFilterList = 0;
                    isFromQget = true;
                }
            }

            try {
                SharedPreferences settings = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", 0);
                String strCurrentPath = settings.getString("current_folder_path", "");
                mParentPath = settings.getString("parent_folder_path", "");
                // Root and favorites listings ignore the path saved in preferences.
                if(mDoRootList || mDoFilterList == 1){
                    strCurrentPath = null;
                    mRootPath = null;
                }
                // Only this exact path marks the team folder page.
                if("/home/.Qsync/.qtf_TeamFolder".equals(strCurrentPath)){
                    mIsTeamFolderListPage = true;
                }
                else{
                    mIsTeamFolderListPage = false;
                }
                if (strCurrentPath != null && strCurrentPath.length() > 0) {
                    /*
                     * "qtf://" is replaced for the split so that its "//" does not break the path apart
                     */
                    strCurrentPath = strCurrentPath.replace("qtf://", "@qtf+temp_");
                    String[] arry = strCurrentPath.split("/");
                    for (int index = 0; index < arry.length; ++index) {
                        if (0 < arry[index].length()) {
                            strCurrentPath = arry[index].replace("@qtf+temp_", "qtf://");
                            // The list is only appended to, never cleared; it starts empty from
                            // the constructor and init runs once per instance.
                            mLinkedCurrentFolderPath.add("/" + strCurrentPath);
                        }
                    }
                }
            } catch (Exception e) {
                DebugLog.log("Exception: " + e.toString());
            }
            // Published even when empty, meaning the root.
            setCurrentFolderPathToCom(mLinkedCurrentFolderPath);
            /*
             * Start upload/download engine
             */
            mDownloadService = CommonResource.getDownloadService();

            // When a service is not running yet it is started and the field stays null.
            if (mDownloadService == null) {
                CommonResource.startDownloadService(mActivity);
            }

            mUploadService = CommonResource.getUploadService();

            if (mUploadService == null) {
                CommonResource.startUploadService(mActivity);
            }
            initViewComponents();
            // Normal launches list at once; an external request lists only after the login below.
            if(!isFromQget){
                if (mDoRootList) {
                    new BackgroundOperationTask("", null, 1).execute("doListItemsInCurrentPathNoCache");
                } else if (mDoFilterList == 1) {
                    //my favorite
                    new BackgroundOperationTask("", null, 1).execute("doListItemsInCurrentPath");
                }
                else {
                    new BackgroundOperationTask(CommonResource.getCurrentFolderPath(), null).execute("doListItemsInCurrentPath");
                }
            }
            else{
                if(mNasLoginHandler!=null){
                    mNasLoginHandler = null;
                }
                // The login result arrives through AuthLoginListener.
                mNasLoginHandler = new QBW_NASLoginHandler.Builder(mActivity)
                        .setQBW_AuthenticationAPI(new AuthController())
                        .setLaunchBehavior(1)
                        .setSupportRedirect(true)
                        .create();
                mNasLoginHandler.NASLogin(new AuthLoginListener(), ((NasFileListActivity)mActivity).getServer(), new QCL_IPInfoItem());
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * In landscape with a fixed slide menu the menu takes columns away. Example: a span of 4 with
     * a subtraction of 1 gives 3.
     */
    private int getFolderViewColumns(boolean isLandscape){
        int columns = getResources().getInteger(R.integer.qbu_folder_view_grid_span_count);
        if ((getActivity() instanceof QBU_MainFrameWithSlideMenu) && isLandscape){
            columns = (((QBU_MainFrameWithSlideMenu)getActivity()).willFixSlideMenuDisplayOnLandscapeMode()) ? (columns - getResources().getInteger(R.integer.qbu_fix_slide_menu_existing_substraction_span_count)) : columns;
        }
        return columns;
    }

    @Override
    public void onPause() {
        super.onPause();
        DebugLog.log("onPause");
        // Each step here is undone in onResume: listeners, eject broadcast and audio callback are
        // attached again there.
        stopLoadingThumbnail();
        unregisterEjectBroadcastEvent();
        // un-listen cast
        if(mCastManager != null){
            mCastManager.removeCastListener(mCastListenerImpl);
        }
        if(mAudioPlayerManager != null){
            mAudioPlayerManager.setHandlerCallback(null);
        }
        // The auto-paste controller only hears pause and resume while the dialog flag is set.
        if(isShowDlg) {
            mGoogleAuthenticatorAutoPasteCtrl.activityOnPause();
        }
    }

    private void updateMarqueeDisplay() {
        boolean status = false;
        // A missing preference counts as 1, so marquee titles are on by default.
        if((mActivity != null) && (mActivity.getSharedPreferences("fujitsunasexplorer_preferences", 0) != null) &&
                (mActivity.getSharedPreferences("fujitsunasexplorer_preferences", 0).getInt("filelist_text_marquee", 1) == 1))
        {
            status = true;
        }

        if(mFileListGridView != null)
        {
            mFileListGridView.setTitleTextEllipsizeMarqueeEnable(status);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.log("onResume");
        try{

            // Without an initialized session there is nothing to list, so the activity is closed.
            // The return skips everything after it, including the eject registration.
            if(!QBW_SessionManager.getSingletonObject().isInited()){
                mActivity.finish();
                return;
            }
            setCurrentRealPathToCom();
            // null here, unlike the path list passed in init.
            setCurrentFolderPathToCom(null);
            if(null!=mCastManager) {
                mCastManager.setCastListener(mCastListenerImpl);
                // Without a connected cast application, a manual cast connection no longer
                // applies.
                if (!mCastManager.isApplicationConnected()){
                    mConnectCastManually = false;
                }
            }
            boolean networkAvailable = !QBW_NetworkUtil.needCheckNetwork(mActivity != null? ((NasFileListActivity) mActivity).getServer() : null) || QCL_NetworkCheck.networkIsAvailable(getActivity());
            if(!networkAvailable){
                Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                // This return leaves onResume entirely, so the file-observer save and eject
                // registration at the end are skipped as well.
                return;
            }
            updateMarqueeDisplay();
            // A pending refresh reloads without cache, silently and keeping the scroll position.
            // The flag is cleared once the task starts, not when it finishes.
            if(mNeedRefresh) {
                mKeepCurrnetPos = true;
                resetCountInfo();
                BackgroundOperationTask backgroundOperationTask = new BackgroundOperationTask(CommonResource.getCurrentFolderPath(), null);
                backgroundOperationTask.mSilentMode = true;
                backgroundOperationTask.execute("doListItemsInCurrentPathNoCache");
                mNeedRefresh = false;
            }else if(mFileListGridView != null){
                mFileListGridView.notifyDataSetChanged();
            }
            if(isShowDlg) {
                mGoogleAuthenticatorAutoPasteCtrl.activityOnResume();
                DebugLog.log("isClipboardChanged = "+mGoogleAuthenticatorAutoPasteCtrl.isClipboardChanged());
                if(mGoogleAuthenticatorAutoPasteCtrl.isClipboardChanged())
                {
                    // A changed clipboard is taken as the two-factor security code.
                    mNasLoginHandler.setSecurtiyCode(mGoogleAuthenticatorAutoPasteCtrl.getClipboardText().toString());
                }
            }
        }catch (NullPointerException e){
            DebugLog.log(e);
            CommonFunctions.backToLogin(mActivity, ((NasFileListActivity) mActivity).getServer());
        }
        catch(Exception e){
            DebugLog.log(e);
        }

        //For FileObserver
        if(currentFileObserverListener != null){
            currentFileObserverListener.backToSave(mActivity, ((NasFileListActivity) mActivity).getServer());
            unmonitorFile();
        }
        registerEjectBroadcastEvent();
    }

    /**
     * Clears every pending message and callback on the four handlers, detaches the button
     * background drawables and ends any action mode, so nothing queued or retained runs against or
     * holds onto the destroyed fragment's views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // A null token removes all callbacks and messages on the handler, not just one kind.
        if (serverRequestFailedHandler != null) {
            serverRequestFailedHandler.removeCallbacksAndMessages(null);
        }
        if (noNetworkHandler != null) {
            noNetworkHandler.removeCallbacksAndMessages(null);
        }
        if (pathExistsHandler != null) {
            pathExistsHandler.removeCallbacksAndMessages(null);
        }
        if (mQuotaLimitExceededHandler != null) {
            mQuotaLimitExceededHandler.removeCallbacksAndMessages(null);
        }

        if (mAudioPlayerManager != null) {
            mAudioPlayerManager.setHandlerCallback(null);
        }
        if (mRootView != null) {
            // Clearing the drawable callback stops the background drawable from keeping a
            // reference to its view after the fragment is gone.
            if (mRootView.findViewById(com.zendavel.qfile.R.id.backButton) != null) {
                mRootView.findViewById(com.zendavel.qfile.R.id.backButton).getBackground().setCallback(null);
            }
            if (mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton) != null) {
                mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton).getBackground().setCallback(null);
            }
        }

        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    /**
     * The menu is cleared and re-inflated on every call, then visibility rules run in order. Later
     * blocks override earlier ones, so moving a block changes the result. For example, the team
     * folder block hides search even if the folder branch left it visible.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Without an activity the menu is left untouched, and super is not called.
        if (mActivity == null) return;
        MenuInflater inflater = getActivity().getMenuInflater();
        if (menu != null)
            menu.clear();
        inflater.inflate(com.zendavel.qfile.R.menu.activity_nas_file_list_actions, menu);
        prepareSearchViewMenuItem(menu);
        // While an action mode is active, the folder and root rules below are skipped, but every
        // rule after this block still applies.
        if (mActionMode == null) {
            // Inside a folder, meaning any non-empty path other than "/".
            if (currentPath != null && currentPath.length() > 0 && !currentPath.equals("/")) {
                int itemIds[] = {
                        com.zendavel.qfile.R.id.action_search,
                        com.zendavel.qfile.R.id.action_view,
                        com.zendavel.qfile.R.id.action_edit,
                        com.zendavel.qfile.R.id.action_sorting,
                        com.zendavel.qfile.R.id.action_advance_search,
                };
                boolean visible = (mFileList != null && mFileCount > 0);
                for (int i = 0; i < itemIds.length; i++) {
                    MenuItem item = menu.findItem(itemIds[i]);
                    if (item != null) {
                        // Sorting needs at least two entries. With mFileCount 1, sorting is hidden
                        // while view and edit stay visible.
                        if (itemIds[i] == com.zendavel.qfile.R.id.action_sorting) {
                            item.setVisible(mFileCount > 1);
                        } else if (itemIds[i] == com.zendavel.qfile.R.id.action_advance_search) {
                            // Advanced search is hidden when validNASFWversion rejects the session
                            // firmware against "4.0.0", or on a ToGo box. This rule and the search
                            // rule only ever hide, so otherwise the inflated default stays.
                            if (session != null && (!QCL_FirmwareParserUtil.validNASFWversion("4.0.0", session.getFirmwareVersion()) || session.isToGoBox())) {
                                item.setVisible(false);
                            } else {
                                if (CommonResource.isInRemoteNotCacheMount())
                                    item.setVisible(false);
                            }
                        } else if (itemIds[i] == com.zendavel.qfile.R.id.action_search) {
                            if (CommonResource.isInRemoteNotCacheMount())
                                item.setVisible(false);
                        } else {
                            item.setVisible(visible);
                            if (itemIds[i] == com.zendavel.qfile.R.id.action_view) {
                                item.setIcon(mListViewType ? R.drawable.qbu_ic_actionbar_view_module : R.drawable.qbu_ic_actionbar_view_list);
                            }
                        }
                    }
                }
            } else {
                ((NasFileListActivity) mActivity).hideAllMenuItems(menu);
                // At the root everything is hidden first. Only the view toggle, cast route, output
                // device, refresh and, when mDoFilterList is 1, edit are turned back on.
                int itemIds[] = {
                        com.zendavel.qfile.R.id.action_view,
                };
                boolean visible = (mFileList != null && mFileCount > 0);
                for (int i = 0; i < itemIds.length; i++) {
                    MenuItem item = menu.findItem(itemIds[i]);
                    if (item != null) {
                        item.setVisible(visible);
                        if (itemIds[i] == com.zendavel.qfile.R.id.action_view) {
                            item.setIcon(mListViewType ? R.drawable.qbu_ic_actionbar_view_module : R.drawable.qbu_ic_actionbar_view_list);
                        }
                    }
                }
                MenuItem CastDevice = menu.findItem(com.zendavel.qfile.R.id.action_media_route);
                // The cast route is shown at the root only on non-TAS devices.
                CastDevice.setVisible(!QCL_BoxServerUtil.isTASDevice());

                // The device output menu is allowed only while no Chromecast is connected.
                if(CommonResource.isChromecastConnect()){
                    mMultiZoneManager.setCanShowDeviceOutputMenu(false);
                }else{
                    mMultiZoneManager.setCanShowDeviceOutputMenu(true);
                }

                // The output device item needs multizone support, the showMultizone flag, and not
                // being in a remote non-cache mount, all three together.
                if (CommonResource.isCanShowMultizone() && CommonResource.showMultizone && CommonResource.isInRemoteNotCacheMount()==false) {
                    if (menu.findItem(com.zendavel.qfile.R.id.action_select_output_device) != null) {
                        menu.findItem(com.zendavel.qfile.R.id.action_select_output_device).setVisible(true);
                    }
                } else {
                    if (menu.findItem(com.zendavel.qfile.R.id.action_select_output_device) != null) {
                        menu.findItem(com.zendavel.qfile.R.id.action_select_output_device).setVisible(false);
                    }
                }


                if (menu.findItem(com.zendavel.qfile.R.id.action_refresh) != null) {
                    menu.findItem(com.zendavel.qfile.R.id.action_refresh).setVisible(true);
                }

                if (mDoFilterList == 1 && menu.findItem(com.zendavel.qfile.R.id.action_edit) != null) {
                    menu.findItem(com.zendavel.qfile.R.id.action_edit).setVisible(true);
                }
            }
        }

        if (mActivity != null) {
            ((NasFileListActivity) mActivity).getServer();
        }

        // AirPlay and DLNA are always hidden by this method. No later block sets them visible.
        int itemIds[] = {
                com.zendavel.qfile.R.id.action_airplay,
                com.zendavel.qfile.R.id.action_dlna,
        };

        for (int i = 0; i < itemIds.length; i++) {
            MenuItem item = menu.findItem(itemIds[i]);
            if (item != null) {
                item.setVisible(false);
            }
        }


        // Besides hiding the output device and cast route, this block disconnects an active cast
        // session when in a remote or MPT/ODD folder. That side effect runs every time the menu is
        // prepared.
        if (QCL_BoxServerUtil.isTASDevice() || CommonResource.isInRemoteNotCacheMount() || mIsTeamFolderListPage||CommonResource.isInMPTorODDFolder(CommonResource.getCurrentFolderPath())) {
            if (menu.findItem(com.zendavel.qfile.R.id.action_select_output_device) != null) {
                menu.findItem(com.zendavel.qfile.R.id.action_select_output_device).setVisible(false);
            }
            if (menu.findItem(com.zendavel.qfile.R.id.action_media_route) != null) {
                menu.findItem(com.zendavel.qfile.R.id.action_media_route).setVisible(false);
            }
            if (CommonResource.isInRemoteFolder() || CommonResource.isInMPTorODDFolder(CommonResource.getCurrentFolderPath())) {
                if (mCastManager != null) {
                    mCastManager.clearMediaState();
                    mCastManager.cancelRefreshTimer();
                    mCastManager.disconnect();
                }
            }
        }

        QCL_Server server = null;
        if (mActivity != null) {
            server = ((NasFileListActivity) mActivity).getServer();
        }

        // On a Qboat model, casting is hidden and the cast manager is disconnected on every menu
        // preparation.
        if (server != null && QCL_QNAPCommonResource.isQboat(server.getModelName())) {
            if (menu.findItem(com.zendavel.qfile.R.id.action_media_route) != null) {
                menu.findItem(com.zendavel.qfile.R.id.action_media_route).setVisible(false);
            }
            mCastManager.clearMediaState();
            mCastManager.cancelRefreshTimer();
            mCastManager.disconnect();
        }
        // The session is loaded off the main thread, and the handler is signalled once it is
        // available. Until then every session-dependent rule below, and in setMultiButton, is
        // skipped on this pass.
        if (session == null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    session = getSession();
                    mUpdateOptionsMenuHandler.sendEmptyMessage(0);
                }
            }).start();
        }
        // On an ES NAS, advanced search is forced visible, overriding the firmware and
        // remote-mount hiding above. The ToGo/QGenie and team folder blocks below can still hide
        // it again.
        if (session != null && session.getServer() != null && QCL_QNAPCommonResource.isESNAS(session.getServer().getInternalModelName())) {
            if (menu.findItem(com.zendavel.qfile.R.id.action_airplay) != null) {
                menu.findItem(com.zendavel.qfile.R.id.action_airplay).setVisible(false);
            }
            if (menu.findItem(com.zendavel.qfile.R.id.action_dlna) != null) {
                menu.findItem(com.zendavel.qfile.R.id.action_dlna).setVisible(false);
            }
            if (menu.findItem(com.zendavel.qfile.R.id.action_select_output_device) != null) {
                menu.findItem(com.zendavel.qfile.R.id.action_select_output_device).setVisible(false);
            }
            if (menu.findItem(com.zendavel.qfile.R.id.action_advance_search) != null) {
                menu.findItem(com.zendavel.qfile.R.id.action_advance_search).setVisible(true);
            }
        }
        // ToGo boxes and QGenie servers never show AirPlay, DLNA or advanced search.
        if ((session != null && session.isToGoBox()) || (mActivity != null && ((IDrawerSetInfo) mActivity).getServer() != null && ((IDrawerSetInfo) mActivity).getServer().isQGenie() )) {
            int notSupportMenuItem[]={
                    com.zendavel.qfile.R.id.action_airplay,
                    com.zendavel.qfile.R.id.action_dlna,
                    com.zendavel.qfile.R.id.action_advance_search
            };
            for(int i=0;i<notSupportMenuItem.length;i++){
                MenuItem item = menu.findItem(notSupportMenuItem[i]);
                if (item != null) {
                    item.setVisible(false);
                }
            }
        }

        // The team folder list page allows no creating, uploading, searching, sorting or output
        // selection.
        if (mIsTeamFolderListPage) {
            int itemIdsVisible[] = {
                    com.zendavel.qfile.R.id.action_airplay,
                    com.zendavel.qfile.R.id.action_dlna,
                    com.zendavel.qfile.R.id.action_search,
                    com.zendavel.qfile.R.id.action_edit,
                    com.zendavel.qfile.R.id.action_sorting,
                    com.zendavel.qfile.R.id.action_advance_search,
                    com.zendavel.qfile.R.id.action_select_output_device,
                    com.zendavel.qfile.R.id.action_upload,
                    com.zendavel.qfile.R.id.action_add_folder,
            };
            for (int i = 0; i < itemIdsVisible.length; i++) {
                MenuItem item = menu.findItem(itemIdsVisible[i]);
                if (item != null) {
                    item.setVisible(false);
                    if (itemIdsVisible[i] == com.zendavel.qfile.R.id.action_view) {
                        item.setIcon(mListViewType ? R.drawable.qbu_ic_actionbar_view_module : R.drawable.qbu_ic_actionbar_view_list);
                    }
                }
            }
        }

        // A filtered list hides sorting, creation, upload and refresh.
        if(FilterList){
            int[] filterListInvisibleItems = {
                    com.zendavel.qfile.R.id.action_sorting,
                    com.zendavel.qfile.R.id.action_add_folder,
                    com.zendavel.qfile.R.id.action_upload,
                    com.zendavel.qfile.R.id.action_refresh
            };
            for (int i = 0; i < filterListInvisibleItems.length; i++) {
                MenuItem findItem = menu.findItem(filterListInvisibleItems[i]);
                if(findItem != null){
                    findItem.setVisible(false);
                }
            }
        }

        // In the recycle bin, creation and upload are hidden and "empty recycle bin" is shown.
        // Everywhere else, "empty recycle bin" is hidden.
        if (CommonResource.isInRecycle(currentPath)) {
            int[] invisibleItems = {
                    com.zendavel.qfile.R.id.action_add_folder,
                    com.zendavel.qfile.R.id.action_upload,
            };
            for (int i = 0; i < invisibleItems.length; i++) {
                MenuItem findItem = menu.findItem(invisibleItems[i]);
                if(findItem != null){
                    findItem.setVisible(false);
                }
            }

            if (menu.findItem(com.zendavel.qfile.R.id.action_empty_recycle_bin) != null) {
                menu.findItem(com.zendavel.qfile.R.id.action_empty_recycle_bin).setVisible(true);
            }
        } else if (menu.findItem(com.zendavel.qfile.R.id.action_empty_recycle_bin) != null) {
            menu.findItem(com.zendavel.qfile.R.id.action_empty_recycle_bin).setVisible(false);
        }

        // MPT/ODD folders allow no new folders or uploads.
        if(CommonResource.isInMPTorODDFolder(CommonResource.getCurrentFolderPath())){
            int[] invisibleItems = {
                    com.zendavel.qfile.R.id.action_add_folder,
                    com.zendavel.qfile.R.id.action_upload,
            };
            for (int i = 0; i < invisibleItems.length; i++) {
                MenuItem findItem = menu.findItem(invisibleItems[i]);
                if(findItem != null){
                    findItem.setVisible(false);
                }
            }
        }
        // Called last, so the base class sees the menu after every rule here.
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        DebugLog.log("onLowMemory");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        DebugLog.log("onSaveInstanceState");
    }

    /**
     * currentPath must be set before the menu is prepared, because the menu rules read it.
     */
    private void initViewComponents() {
        if (session != null) {
            ((TextView) mRootView.findViewById(com.zendavel.qfile.R.id.header_server)).setText(session.getServerName());
            ((TextView) mRootView.findViewById(com.zendavel.qfile.R.id.header_server)).setSelected(true);
        }
        // Segments are joined with no separator, so each segment has to carry its own slash. For
        // example, ["/Public", "/Docs"] gives "/Public/Docs", and an empty list gives "/".
        String path = "";
        for (String temp : mLinkedCurrentFolderPath) {
            path += temp;
        }
        currentPath = (path.equals("")) ? "/" : path;
        initListView();
        // Multi-select is hidden at the root.
        if (currentPath.equals("/") || currentPath.equals("")) {
            ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton)).setVisibility(View.INVISIBLE);
        }
        setMultiButton();
        setEnable();
        setPath();
    }

    /**
     * On confirm, the server's modified time is updated before it is added. Any exception is only
     * logged and the dialog closes anyway. Cancel does nothing beyond dismissing.
     */
    private void showConfirmAddServerDialog() {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
        dialog.setTitle(com.zendavel.qfile.R.string.appName);
        dialog.setMessage(R.string.str_confirm_add_nas);
        dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    QCL_Server server = ((NasFileListActivity) mActivity).getServer();
                    server.updateModifiedTime();
                    CommonResource.addServerAndRelateInfo(mActivity, server);
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        });

        dialog.setNegativeButton(com.zendavel.qfile.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        dialog.show();
    }

    /**
     * On confirm, starts the open-in flow. Exceptions are logged only.
     */
    private void showConfirmDownloadAndOpenDialog() {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
        dialog.setTitle(com.zendavel.qfile.R.string.appName);
        dialog.setMessage(R.string.str_confirm_video_download);
        dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    startOpenIn();
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        });

        dialog.setNegativeButton(com.zendavel.qfile.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        dialog.show();
    }

    /**
     * The add-folder and upload buttons get tag 1 inside a folder and tag 0 at the root. Any
     * exception, such as a missing view, is logged and skips the remaining steps, including
     * checkFunctionEnable.
     */
    private void setEnable() {
        try {
            if (mLinkedCurrentFolderPath.size() > 0) {
                if(getResources() != null) {
                    ((ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.addFolderButton)).setImageDrawable(getResources().getDrawable(com.zendavel.qfile.R.drawable.btn_add_folder_effect));
                    ((ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.uploadButton)).setImageDrawable(getResources().getDrawable(com.zendavel.qfile.R.drawable.btn_upload_effect));
                }
                ((ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.addFolderButton)).setTag(1);
                ((ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.uploadButton)).setTag(1);
                // Search is visible only inside a folder.
                mRootView.findViewById(com.zendavel.qfile.R.id.searchButton).setVisibility(View.VISIBLE);
            } else {
                // At the root only the upload drawable is reset. The add-folder drawable keeps
                // whatever it had.
                if(getResources() != null) {
                    ((ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.uploadButton)).setImageDrawable(getResources().getDrawable(com.zendavel.qfile.R.drawable.btn_upload_effect));
                }
                ((ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.addFolderButton)).setTag(0);
                ((ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.uploadButton)).setTag(0);
                mRootView.findViewById(com.zendavel.qfile.R.id.searchButton).setVisibility(View.INVISIBLE);
                // The filter layout is disabled at the root.
                setFilterLayoutEnable(false);
            }
            ((EditText) mRootView.findViewById(com.zendavel.qfile.R.id.filter_edit)).setCursorVisible(true);
            checkFunctionEnable();
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Each multi-select button carries a numeric tag, and all of them share multiEvent. The tag is
     * what tells the actions apart, so changing a number changes which action runs. Copy is 2 and
     * move is 1, which is not the order of the fields.
     */
    private void setMultiButton() {
        ImageView multiDel = (ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.multiDel);
        ImageView multiCopy = (ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.multiCopy);
        ImageView multiMove = (ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.multiMove);
        ImageView multiDownload = (ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.multiDownload);
        ImageView imageViewEditMoreButton = (ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.imageView_EditMoreButton);
        ImageView imageViewCompress = (ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.imageView_Compress);
        ImageView imageViewShareLink = (ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.imageView_ShareLink);
        ImageView imageViewStreamingTo = (ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.imageView_StreamingTo);
        ImageView imageViewShareNow = (ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.imageView_ShareNow);
        // Streaming is hidden when multizone is switched off.
        if(CommonResource.showMultizone == false){
            imageViewStreamingTo.setVisibility(View.GONE);
        }

        multiDel.setTag(0);
        multiCopy.setTag(2);
        multiMove.setTag(1);
        multiDownload.setTag(3);
        imageViewEditMoreButton.setTag(4);
        imageViewCompress.setTag(5);
        imageViewShareLink.setTag(6);
        imageViewStreamingTo.setTag(7);
        imageViewShareNow.setTag(8);

        multiDel.setOnClickListener(multiEvent);
        multiCopy.setOnClickListener(multiEvent);
        multiMove.setOnClickListener(multiEvent);
        multiDownload.setOnClickListener(multiEvent);
        imageViewEditMoreButton.setOnClickListener(multiEvent);
        imageViewCompress.setOnClickListener(multiEvent);
        imageViewShareLink.setOnClickListener(multiEvent);
        imageViewStreamingTo.setOnClickListener(multiEvent);
        imageViewShareNow.setOnClickListener(multiEvent);

        // With no session, none of the rules below apply and the layout defaults stay.
        if (session != null) {
            if (session.isToGoBox()) {
                imageViewCompress.setVisibility(View.GONE);
                imageViewShareLink.setVisibility(View.GONE);
                // On a ToGo box, non-admins cannot move, delete or use the extra edit actions.
                if(!session.isAdmin()){
                    multiMove.setVisibility(View.GONE);
                    multiDel.setVisibility(View.GONE);
                    imageViewEditMoreButton.setVisibility(View.GONE);
                }
            } else {
                if (FilterList) {
                    imageViewCompress.setVisibility(View.GONE);
                    imageViewShareLink.setVisibility(View.GONE);
                } else {
                    // Compress needs firmware accepted against "4.0.0", and share link needs
                    // "4.1.0".
                    if (QCL_FirmwareParserUtil.validNASFWversion("4.0.0", session.getFirmwareVersion()))
                        imageViewCompress.setVisibility(View.VISIBLE);
                    else
                        imageViewCompress.setVisibility(View.GONE);

                    if (QCL_FirmwareParserUtil.validNASFWversion("4.1.0", session.getFirmwareVersion()))
                        imageViewShareLink.setVisibility(View.VISIBLE);
                    else
                        imageViewShareLink.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shows the list and hides the notice. Either layout may be null and is then skipped.
     */
    private void initListView() {
        if (listViewLayout != null)
            listViewLayout.setVisibility(View.VISIBLE);
        if (noticeTextViewLayout != null)
            noticeTextViewLayout.setVisibility(View.INVISIBLE);
    }

    private void initNoFileNoticeView() {
        listViewLayout = (LinearLayout) mRootView.findViewById(com.zendavel.qfile.R.id.MediaCenterListLayout);
        noticeTextViewLayout = (RelativeLayout) mRootView.findViewById(com.zendavel.qfile.R.id.NoSuchTypeFileNoticeLayout);

        // The multi-select button is visible only when the current list has items.
        if (mFileList != null && mFileList.size() > 0) {
            ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton)).setVisibility(View.VISIBLE);
        } else {
            ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton)).setVisibility(View.INVISIBLE);
        }
            ((TextView) mRootView.findViewById(com.zendavel.qfile.R.id.NoSuchTypeofFileTextView)).setText(R.string.no_files_or_folders);
        // The layouts are null-checked because findViewById may not find them in this root view.
        if (listViewLayout != null) {
            listViewLayout.setVisibility(View.INVISIBLE);
        }

        if (noticeTextViewLayout != null) {
            noticeTextViewLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * listViewLayout and noticeTextViewLayout are not looked up here. They are only switched if
     * initNoFileNoticeView has already found them.
     */
    private void initNetworkErrorNoticeView() {
        if (mFileList != null && mFileList.size() > 0) {
            ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton)).setVisibility(View.VISIBLE);
        } else {
            ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton)).setVisibility(View.INVISIBLE);
        }
        TextView mErrorText = (TextView) mRootView.findViewById(com.zendavel.qfile.R.id.NoSuchTypeofFileTextView);

        // The error text depends on whether a remote, non-cache-mount location is being browsed.
        if (CommonResource.isInRemoteNotCacheMount()) {
            mErrorText.setText(R.string.cannot_connect_to_remote_host);
        } else {
            mErrorText.setText(R.string.str_there_was_an_error_loading_the_current_folder);
        }
        if (listViewLayout != null) {
            listViewLayout.setVisibility(View.INVISIBLE);
        }

        if (noticeTextViewLayout != null) {
            noticeTextViewLayout.setVisibility(View.VISIBLE);
        }
    }

    private void initCancelledNoticeView() {
        if (mFileList != null && mFileList.size() > 0) {
            ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton)).setVisibility(View.VISIBLE);
        } else {
            ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton)).setVisibility(View.INVISIBLE);
        }
        ((TextView) mRootView.findViewById(com.zendavel.qfile.R.id.NoSuchTypeofFileTextView)).setText(com.zendavel.qfile.R.string.cancel);
        // This relies on both layouts having already been found by initNoFileNoticeView.
        listViewLayout.setVisibility(View.INVISIBLE);
        noticeTextViewLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the index of the first item matching both type and name, or -1. The scan stops at
     * the first item of a different type, so only the leading run of items of that type is
     * searched.
     */
    private int getItemPositionInFileList(ArrayList<FileItem> itemList, String type, String itemName) {
        int position = 0;
        boolean inList = false;

        for (FileItem item : itemList) {
            if (type == null && item == null) {
                inList = false;
                break;
            }

            // A null item with a non-null type is not caught by the check above and reaches
            // getType().
            if (item.getType().equals(type)) {
                // Items with a null name are skipped but still counted in the position.
                if (item.getName() != null) {
                    if (item.getName().equals(itemName)) {
                        inList = true;
                        break;
                    }
                }
            } else {
                inList = false;
                break;
            }
            position++;
        }

        if (!inList) {
            position = -1;
            DebugLog.log(" - getItemPositionInFileList : " + itemName + " not found);");
        }

        return position;
    }

    private void setFileList(ArrayList<FileItem> fileList, int showCount_old) {
        mFileList = fileList;
        if (fileList == null) {
            return;
        }
        try {
            int fileNum = 0;
            int folderNum = 0;
            int itemStart = 0;

            // The folder count shown is offset by the previous page size. For example, with
            // showCount_old 500, 3 folders and 2 files, the label reads "503 folders, 2 files".
            // Singular or plural depends on folderNum alone.
            itemStart = showCount_old;

            int size = fileList.size();
            // On a null or empty list the method returns before the count label, holder types or
            // listeners are set, but mFileList is still replaced.
            if (size <= 0) {
                return;
            }
            for (FileItem Item : fileList) {
                if (Item.getType().equals(CommonResource.FOLDER_TYPE)
                        || Item.getType().equals(CommonResource.QSYNC_FOLDER_TYPE)
                        || Item.getType().equals(CommonResource.REMOTE_FOLDER_TYPE)
                        || Item.getType().equals(CommonResource.MY_FAVORITE_FOLDER_TYPE)
                        || Item.getType().equals(CommonResource.TEAM_ROOT_FOLDER_TYPE)
                        || Item.getType().equals(CommonResource.TEAM_FOLDER_TYPE)
                        || Item.getType().equals(CommonResource.CACHEMOUNT_FOLDER_TYPE)) {
                    folderNum++;
                } else {
                    fileNum++;
                }
            }
            String strFileNum = "";
            try {
                if (folderNum > 0) {
                    strFileNum = String.valueOf(itemStart + folderNum)
                            + ((folderNum > 1) ? (" " + mActivity.getResources().getString(R.string.folders)) : (" " + mActivity.getResources().getString(R.string.folder)));
                    if (fileNum > 0) {
                        strFileNum += ", " + String.valueOf(fileNum)
                                + ((fileNum > 1) ? (" " + mActivity.getResources().getString(R.string.files)) : (" " + mActivity.getResources().getString(R.string.file)));
                    }

                } else if (fileNum > 0) {
                    strFileNum = String.valueOf(fileNum)
                            + ((fileNum > 1) ? (" " + mActivity.getResources().getString(R.string.files)) : (" " + mActivity.getResources().getString(R.string.file)));
                }
            } catch (Exception e) {
                DebugLog.log("Exception: " + e.toString());
            }
            boolean useByTotalItem = false;
            if (FilterList) {
                numberofFiles.setText(strFileNum);
                numberofFiles.setOnClickListener(null);
                numberofFiles.setFocusable(false);
            } else if (((cacheCount == totalItem) || (showCount > totalItem)) && (cacheCount != 0)) { //all items shown
                numberofFiles.setText(strFileNum);
                numberofFiles.setOnClickListener(null);
                numberofFiles.setFocusable(false);
                useByTotalItem = false;
            } else if (totalItem > (showStart + 500)) {
                updateFileNum(showCount, totalItem);
                numberofFiles.setOnClickListener(moreEvent);
                numberofFiles.setFocusable(true);
                useByTotalItem = true;
            } else {
                numberofFiles.setText(strFileNum);
                numberofFiles.setOnClickListener(null);
                numberofFiles.setFocusable(false);
                useByTotalItem = false;
            }

            numberofFiles.setPadding(0, 10, 0, 0);

            if (mFileListGridView != null) {
                // Holder types and listeners are registered again on every non-empty setFileList
                // call.
                mFileListGridView.registerCustomViewType(1, 1, com.zendavel.qfile.R.layout.qbu_custom_list_file_item, ListViewFileHolder.class);
                mFileListGridView.registerCustomViewType(0, 1, R.layout.qbu_base_grid_folder_item, FolderViewFileHolder.class);
                mFileListGridView.registerCustomViewType(0, 0, R.layout.qbu_base_grid_folder_item, FolderViewFileHolder.class);
                mFileListGridView.setOnItemLongClickListener(new QBU_FolderViewListener.OnItemLongClickListener() {
                    @Override
                    public void onItemLongClick(int position, Object obj) {
                        // Multi-select is not offered at the root (path null or one character), or
                        // on the team folder page, unless mDoFilterList is non-zero.
                        if ((currentPath == null || currentPath.length() <= 1 || mIsTeamFolderListPage) && mDoFilterList == 0) { //don't support multi-select when team root folder
                            return;
                        } else {
                            // The adapter is chosen by mListViewType, and positions index into
                            // that adapter.
                            FileItem item = (FileItem) (mListViewType ? mFileListAdapter.getItem(position) : mFileGridAdapter.getItem(position));
                            if (item.getType().equals(CommonResource.TEAM_ROOT_FOLDER_TYPE)) {
                                return;
                            }
                        }
                        // The flag is set before pickModeEvent runs, so it is already true while
                        // pick mode starts.
                        mMultiSelectFromLongClick = true;
                        pickModeEvent.onClick(null);
                        mFileListGridView.setActionMode(true);
                    }
                });
                mFileListGridView.setOnImageLoadingListener(new QBU_FolderViewListener.OnImageLoadingListener() {
                    @Override
                    public void onImageLoadingRequest(int position, ImageView image, Object obj) {
                        FileItem item = null;
                        if (obj != null) {
                            item = (FileItem) obj;
                        }
                        if (item != null) {
                            if (item.getType().equals(CommonResource.FOLDER_TYPE)) {
                                if(mActivity != null && ((IDrawerSetInfo)mActivity).getServer() != null &&
                                        ((IDrawerSetInfo)mActivity).getServer().isQGenie() && item.getName() != null) {
                                    // On QGenie servers the folders named qsync, sd and usb get
                                    // their own icons, matched without regard to case.
                                    if (item.getName().toLowerCase().equals("qsync")) {
                                        image.setImageResource(R.drawable.qbu_ic_filetype_qsyncfolder);
                                    } else if (item.getName().toLowerCase().equals("sd")) {
                                        image.setImageResource(R.drawable.qbu_ic_filetype_sd);
                                    } else if (item.getName().toLowerCase().equals("usb")) {
                                        image.setImageResource(com.zendavel.qfile.R.drawable.ico_usb);
                                    } else {
                                        image.setImageResource(R.drawable.qbu_ic_filetype_folder);
                                    }
                                } else {
                                    if (CommonResource.isRecycleBinFolder(item.getName())) {
                                        image.setImageResource(R.drawable.qbu_ic_filetype_recyclebin);
                                    } else if (CommonResource.isQsyncShareByOther(item.getQsyncShareId())) {
                                        image.setImageResource(R.drawable.qbu_ic_filetype_sharefolder);
                                    } else if (CommonResource.ICON_TYPE_ISO.equals(item.getIconType())) {
                                        image.setImageResource(R.drawable.qbu_ic_filetype_iso);
                                    } else if (CommonResource.ICON_TYPE_EXTERNAL_USB.equals(item.getIconType())) {
                                        image.setImageResource(R.drawable.qbu_ic_filetype_usbdrive);
                                    } else if (CommonResource.ICON_TYPE_MTP.equals(item.getIconType())) {
                                        image.setImageResource(R.drawable.qbu_ic_filetype_mobile);
                                    } else if (CommonResource.ICON_TYPE_ODD.equals(item.getIconType())) {
                                        image.setImageResource(R.drawable.qbu_ic_filetype_cd);
                                    } else {
                                        image.setImageResource(R.drawable.qbu_ic_filetype_folder);
                                    }
                                }
                            } else if (item.getType().equals(CommonResource.REMOTE_FOLDER_TYPE)) {
                                if (CommonResource.isRemoteCloudDefaultIcon(item.getRemoteProtocol())) {
                                    image.setImageResource(com.zendavel.qfile.R.drawable.ico_remote);
                                } else {
                                    ImageLoader imageLoader = CommonResource.getImageLoaderInstance(getActivity().getApplicationContext());
                                    // The stub and empty-URI images use the item's filter icon,
                                    // while a failed load falls back to the remote icon. RGB_565
                                    // uses two bytes per pixel instead of four for ARGB_8888.
                                    DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(MultiIconUtil.getIconFilterDrawableResId(item)).showImageForEmptyUri(MultiIconUtil.getIconFilterDrawableResId(item)).showImageOnFail(com.zendavel.qfile.R.drawable.ico_remote).cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
                                    imageLoader.displayImage(CommonResource.generateCloudDeviceIconUrl(session, CommonResource.getCloudDeviceIconLink(item.getRemoteProtocol(), 50)), image, options);
                                }
                            } else if (item.getType().equals(CommonResource.CACHEMOUNT_FOLDER_TYPE)) {
                                image.setImageResource(com.zendavel.qfile.R.drawable.ico_cachemount);
                            } else if (item.getType().equals(CommonResource.MY_FAVORITE_FOLDER_TYPE)) {
                                image.setImageResource(R.drawable.qbu_ic_filetype_folder);
                            } else if (item.getType().equals(CommonResource.QSYNC_FOLDER_TYPE)) {
                                image.setImageResource(R.drawable.qbu_ic_filetype_qsyncfolder);
                            } else if (item.getType().equals(CommonResource.TEAM_ROOT_FOLDER_TYPE)) {
                                image.setImageResource(R.drawable.qbu_ic_filetype_teamfolders);
                            } else if (item.getType().equals(CommonResource.TEAM_FOLDER_TYPE)) {
                                image.setImageResource(R.drawable.qbu_ic_filetype_folder);
                            } else if (CommonFunctions.isHiddenFileName(item.getName())) {
                                image.setImageResource(R.drawable.qbu_ic_filetype_hidden);
                            } else if ((item.getType().equals(CommonResource.PHOTO_TYPE) || item.getType().equals(CommonResource.AUDIO_TYPE) || item.getType().equals(CommonResource.VIDEO_TYPE)) && SystemConfig.DISPLAY_PHOTO_THUMB == 1 && !CommonResource.isInMPTorODDFolder(CommonResource.getCurrentFolderPath()) && !CommonResource.isInISOFolder(CommonResource.getCurrentFolderPath()) && CommonResource.isSupportRemoteThumb(item, CommonResource.getCurrentFolderPath())) {
                                DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(MultiIconUtil.getIconFilterDrawableResId(item)).showImageForEmptyUri(MultiIconUtil.getIconFilterDrawableResId(item)).showImageOnFail(MultiIconUtil.getIconFilterDrawableResId(item)).cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();
                                String url = CommonResource.generateUrl(session, item);
                                if (session != null && session.isToGoBox()) {
                                    // For ToGoBox sessions the generic icon is set first, then
                                    // replaced when a local photo thumbnail is present.
                                    image.setImageDrawable(MultiIconUtil.getIconFilterDrawable(item, getActivity()));
                                    // if local
                                    if (item.getType() == CommonResource.PHOTO_TYPE && item.getThumbnail() != null) {
                                        image.setImageBitmap(item.getThumbnail());
                                    }
                                } else {
                                    ImageLoader imageLoader = CommonResource.getImageLoaderInstance(getActivity().getApplicationContext());
                                    imageLoader.displayImage(url, CommonResource.getImageLoaderCacheName(session != null ? session.getServer() : null, item, 5), image, options);
                                }
                            } else {
                                image.setImageDrawable(MultiIconUtil.getIconFilterDrawable(item, getActivity()));
                            }
                        }
                    }
                });
                mFileListGridView.setOnItemSelectListener(new QBU_FolderViewListener.OnItemSelectListener() {
                    @Override
                    public void onItemSelect(int position, boolean isSelected, Object obj) {
                        FileItem item = (FileItem) (mListViewType ? mFileListAdapter.getItem(position) : mFileGridAdapter.getItem(position));
                        // Team root folders can never be selected.
                        if (item.getType().equals(CommonResource.TEAM_ROOT_FOLDER_TYPE)) {
                            return;
                        }
                        // The selection state is passed through the id argument as 1 for selected
                        // and 0 for cleared.
                        onUpdateItemCheckedStatusEvent.onItemClick(null, null, position, isSelected ? 1 : 0);
                    }
                });
                mFileListGridView.setOnItemInfoClickListener(new QBU_FolderViewListener.OnItemInfoClickListener() {
                    @Override
                    public void OnItemInfoClick(int position, View view, Object obj) {
                        FileItem item = (FileItem) obj;
                        ImageView fileIcon = (ImageView) view.findViewById(R.id.qbu_base_item_graph);

                        if(item != null){
                            ((IDrawerSetInfo)mActivity).notifyFileInfoClick(CommonResource.isFolderType(item.getType()),position, item, fileIcon.getDrawable(),
                                        ((IDrawerSetInfo)mActivity).getServer(), session, (CommonResource.isCanShowMultizone() && CommonResource.showMultizone));
                        }
                    }
                });
                mFileListGridView.setOnItemClickListener(new QBU_FolderViewListener.OnItemClickListener() {
                    @Override
                    public int  onItemClick(int position, Object obj) {
                        FileItem item = null;

                        if (obj != null) {
                            item = (FileItem) obj;
                        }
                        if (item != null) {
                            // Remote and cache-mount folders with a connect status of 0 do nothing
                            // on tap.
                            if ((item.getType().equals(CommonResource.REMOTE_FOLDER_TYPE) || item.getType().equals(CommonResource.CACHEMOUNT_FOLDER_TYPE)) && item.getRemoteConnectStatus() == 0) {
                                //DO NOTHING, DUE TO REMOTE HOST IS NOT CONNECTED!!
                            } else {
                                singleEvent.onItemClick(null, null, position, 0);
                            }
                        }

                        // The return value is always 0.
                        return 0;
                    }
                });
                mFileListGridView.setOnDataEndReachedListener(new QBU_FolderViewListener.OnDataEndReachedListener() {
                    @Override
                    public void OnDataEndReached(int index) {
                        // More items are requested only when a positive total is known and the
                        // reached index is still below it.
                        if ((totalItem > 0) && (totalItem > index)) {
                            moreEvent.onClick(null);
                        }
                    }
                });
                mFileListGridView.setOnCreateContextMenuListener(onCreateContextMenuListener);
            }
            // useByTotalItem is true only when the paged "More" label is in use.
            updateFileListLayout(useByTotalItem);
        } catch (Exception e) {
            DebugLog.log("Exception: " + e.toString());
        }
    }

    private void updateFileNum(int show, int total) {
        try {
            if (numberofFiles != null) {
                // In /home/.Qsync on a non-ToGoBox server that passes the "4.3.0" firmware check,
                // both numbers are raised by one. For example, 500/1200 becomes "501/1201, More".
                if (CommonResource.getCurrentFolderPath().equals("/home/.Qsync") && session != null && !session.isToGoBox() && QCL_FirmwareParserUtil.validNASFWversion("4.3.0", session.getFirmwareVersion())) {
                    show++;
                    total++;
                }

                numberofFiles.setText(String.valueOf(show) + "/" + String.valueOf(total) + ", " + mActivity.getResources().getString(R.string.menu_more));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateFileListLayout(boolean isAll) {
        QCL_Server server;
        // The whole refresh runs only on the main thread; a call from any other thread returns
        // without touching the adapters or the view.
        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            // Both adapters are built once, over the same mFileList, and later only get the new
            // session and data. Their click listeners are cleared here.
            if (mFileListAdapter == null) {
                server = ((NasFileListActivity) mActivity).getServer();
                // The pick mode goes in as its enum ordinal (single is 0, multi is 1), so
                // reordering PickMode changes what the adapters receive.
                mFileListAdapter = new MultiSelectAdapter(mActivity, server, session, mFileList, com.zendavel.qfile.R.layout.hd_listview_item,
                        new String[]{"ItemImage", "ItemTitle", "ItemText", "ItemSize", "listImage"}, new int[]{com.zendavel.qfile.R.id.ItemImage, R.id.ItemTitle, com.zendavel.qfile.R.id.ItemText, com.zendavel.qfile.R.id.ItemSize, com.zendavel.qfile.R.id.listImage}, currentPickMode.ordinal(), mListView);
                mFileListAdapter.setListViewType(true);
                mFileListAdapter.setOnFileInfoClickListener(null);
                mFileListAdapter.setOnFileItemClickListener(null);
                mFileGridAdapter = new MultiSelectAdapter(mActivity, server, session, mFileList, com.zendavel.qfile.R.layout.listview_item,
                        new String[]{"ItemImage", "ItemTitle", "ItemText", "ItemSize", "listImage"}, new int[]{com.zendavel.qfile.R.id.ItemImage, R.id.ItemTitle, com.zendavel.qfile.R.id.ItemText, com.zendavel.qfile.R.id.ItemSize, com.zendavel.qfile.R.id.listImage}, currentPickMode.ordinal(), mGridView);
                mFileGridAdapter.setListViewType(false);
                mFileGridAdapter.setOnFileInfoClickListener(null);
                mFileGridAdapter.setOnFileItemClickListener(null);
            } else {
                mFileListAdapter.updateSessionInfo(session);
                mFileListAdapter.setData(mFileList);
                mFileGridAdapter.updateSessionInfo(session);
                mFileGridAdapter.setData(mFileList);
            }
            // With a null list the item view is not rebuilt, but the path, display mode and
            // thumbnail loading below still run.
            if (mFileList != null) {
                mFileListGridView.dropItemList();
                server = ((NasFileListActivity) mActivity).getServer();
                for (int i = 0; i < mFileList.size(); i++) {
                    FileItem item = mFileList.get(i);
                    if (CommonResource.isFolderType(item.getType())) {
                        String folderPath = CommonResource.getCurrentFolderPath();
                        // In filter mode 1 every folder shows under its own name, or under "Qsync"
                        // when the name is null or empty.
                        if (mDoFilterList == 1) {
                            String categoryName = "Qsync";
                            if (item.getName() != null && !item.getName().isEmpty()) {
                                categoryName = item.getName();
                            }
                            mFileListGridView.addItem(0, categoryName, true, true, item);
                        } else if ((folderPath != null) && (!folderPath.equals("/")) && (!folderPath.equals(""))) {
                            if (mIsTeamFolderListPage) {
                                mFileListGridView.addItem(0, item.getName(), false, false, false, item);
                            } else if (CommonResource.isRecycleBinFolder(item.getName())) {
                                mFileListGridView.addItem(0, item.getName(), true, true, false, item);
                            } else if (CommonResource.isQsyncShareByOther(item.getQsyncShareId())) {
                                mFileListGridView.addItem(0, item.getName(), true, true, false, item);
                            } else if (item.getType().equals(CommonResource.TEAM_ROOT_FOLDER_TYPE)) {
                                mFileListGridView.addItem(0, getActivity().getString(R.string.accepted_team_folder), false, false, false, item);
                            } else {
                                mFileListGridView.addItem(0, item.getName(), true, true, item);
                            }
                        } else if (item.getType().equals(CommonResource.REMOTE_FOLDER_TYPE)) {
                            if (CommonResource.isRemoteCloudDefaultIcon(item.getRemoteProtocol())) {
                                mFileListGridView.addItem(0, CommonResource.getFolderDisplayName(item.getName()), true, false, false, item);
                            } else {
                                mFileListGridView.addItem(0, CommonResource.getFolderDisplayName(item.getName()), true, false, false, 20, item);
                            }
                        } else if (item.getType().equals(CommonResource.CACHEMOUNT_FOLDER_TYPE)) {
                            mFileListGridView.addItem(0, CommonResource.getFolderDisplayName(item.getName()), true, false, false, item);
                        } else if (CommonResource.ICON_TYPE_ISO.equals(item.getIconType())
                                || item.getType().equals(CommonResource.QSYNC_FOLDER_TYPE)
                                || CommonResource.ICON_TYPE_EXTERNAL_USB.equals(item.getIconType())
                                || CommonResource.ICON_TYPE_MTP.equals(item.getIconType())
                                || CommonResource.ICON_TYPE_ODD.equals(item.getIconType())) {
                            mFileListGridView.addItem(0, CommonResource.getFolderDisplayName(item.getName()), true, false, false, item);
                        } else if (item.getType().equals(CommonResource.TEAM_ROOT_FOLDER_TYPE)) {
                            mFileListGridView.addItem(0, CommonResource.getFolderDisplayName(item.getName()), false, false, false, item);
                        } else {
                            // On a QGenie server, folders named qsync, sd or usb (any case) take
                            // the five-argument addItem form; other folders take the four-argument
                            // form.
                            if ((server != null) && (server.isQGenie())) {
                                if (item.getName().equalsIgnoreCase("qsync")
                                        || item.getName().equalsIgnoreCase("sd")
                                        || item.getName().equalsIgnoreCase("usb")) {
                                    mFileListGridView.addItem(0, CommonResource.getFolderDisplayName(item.getName()), true, false, false, item);
                                } else {
                                    mFileListGridView.addItem(0, CommonResource.getFolderDisplayName(item.getName()), true, false, item);
                                }
                            } else {
                                mFileListGridView.addItem(0, CommonResource.getFolderDisplayName(item.getName()), true, false, item);
                            }
                        }
                    } else {
                        // Folders go into group 0 and every non-folder into group 1.
                        mFileListGridView.addItem(1, item.getName(), true, true, item);
                    }
                }
                this.updateMarqueeDisplay();
                // Keeping the current position lasts for one rebuild only, since the flag is
                // cleared right after.
                if (mKeepCurrnetPos) {
                    mFileListGridView.notifyDataSetChanged(false);
                } else {
                    mFileListGridView.notifyDataSetChanged(true);
                }
                mKeepCurrnetPos = false;
            }
            mFileListAdapter.setCurrentPath(CommonResource.getCurrentFolderPath());
            mFileGridAdapter.setCurrentPath(CommonResource.getCurrentFolderPath());
            // Display mode 1 is the list view and 0 is the grid view.
            mFileListGridView.setDisPlayMode(mListViewType ? 1 : 0);
            startLoadingThumbnail();

        }//end if main loop
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int pos = acmi.position;
        // Only the exact FOLDER_TYPE counts as a folder here, so team, remote and other folder
        // types are passed as files. Item ids without a case return false.
        boolean isFolder = mFileList.get(pos).getType().equals(CommonResource.FOLDER_TYPE);

        // Maps each context menu item to its file detail command code
        switch (item.getItemId()) {
            case 0:
                doFileDetailCommand(isFolder, pos, 8);
                return true;

            case 1:
                doFileDetailCommand(isFolder, pos, 6);
                return true;

            case 2:
                doFileDetailCommand(isFolder, pos, 7);
                return true;

            case 3:
                doFileDetailCommand(isFolder, pos, 5);
                return true;

            case 6:
                doFileDetailCommand(isFolder, pos, 3);
                return true;

            case 7:
                doFileDetailCommand(isFolder, pos, 14);
                return true;

            case 8:
                doFileDetailCommand(isFolder, pos, 15);
                return true;

            case 9:
                doFileDetailCommand(isFolder, pos, 1);
                return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the fragment on top handles menu actions; any other fragment just defers to the
        // superclass.
        if (!((NasFileListActivity) mActivity).isCurrnetTopFragment(this)) {
            return super.onOptionsItemSelected(item);
        }
        // Brings the shared current folder path back into step when it differs from this
        // fragment's temporary path, ignoring case.
        if (!CommonResource.getCurrentFolderPath().equalsIgnoreCase(getTempCurrentFolderPath())) {
            this.setCurrentFolderPathToCom(null);
        }
        QCL_Server server = ((NasFileListActivity) mActivity).getServer();
        switch (item.getItemId()) {
            case 1: {
                Intent intent = new Intent();
                intent.setClass(mActivity, FileManagerActivity.class);
                intent.putExtra("server", server);
                intent.putExtra("limit", GlobalSettingsFragment.getFolderSize(mActivity, 0)).putExtra("header", getResources().getString(R.string.qbu_download_folder)).
                        putExtra("MODE", 1);
                startActivity(intent);
            }
            break;
            case 2: {
                Intent intent = new Intent();
                intent.setClass(mActivity, GlobalSettingsFragment.class);
                intent.putExtra("server", server);
                startActivity(intent);
            }
            break;

            case com.zendavel.qfile.R.id.action_add_folder:
                enterAddFolderEvent.onClick(null);
                break;

            case com.zendavel.qfile.R.id.action_advance_search:
                advancedSearchCancelEvent.onClick(null);
                break;

            case com.zendavel.qfile.R.id.action_airplay:
                enterAirPlayEvent.onClick(null);
                break;

            case com.zendavel.qfile.R.id.action_dlna:
                enterDLNAEvent.onClick(null);
                break;

            case com.zendavel.qfile.R.id.action_edit:
                // Edit does nothing while an action mode is already open.
                if (mActionMode != null) {
                    break;
                }
                mMultiSelectFromLongClick = false;
                pickModeEvent.onClick(null);
                mFileListGridView.setActionMode(true);
                break;

            case com.zendavel.qfile.R.id.action_empty_recycle_bin:
                this.doEmptyRecycleBin(currentPath);
                break;

            case com.zendavel.qfile.R.id.action_refresh:
                enterRefreshEvent.onClick(null);
                break;

            case com.zendavel.qfile.R.id.action_sorting:
                showSortingOptionMenu(false);
                break;

            case com.zendavel.qfile.R.id.action_upload:
                enterUploadEvent.onClick(null);
                break;

            case com.zendavel.qfile.R.id.action_view:
                viewTypeChanged(!mListViewType);
                break;

            default:
                break;
        }
        // The superclass is called even after an item was handled, and its result is what gets
        // returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        // The swipe spinner is stopped right away, so the refresh event alone does the reload.
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        enterRefreshEvent.onClick(null);
    }

    /**
     * Checks run in priority order: leaving multi-pick gives 0, coming from Qget gives 4, filter
     * mode 1 gives 1, and filter mode 2 gives 2 for a favorite folder and 3 otherwise. After that,
     * path depth decides: 1 for an empty path, 2 for one segment, 3 for deeper paths.
     */
    public int needProecessInBasUI() {
        if (currentPickMode == PickMode.MODE_MULTI_PICK) {
            resetToSinglePickMode();
            startLoadingThumbnail();
            return 0;
        }
        if (this.isFromQget == true) {
            return 4;
        }
        if ((this.mDoFilterList == 1)) {
            return 1;
        } else if (this.mDoFilterList == 2) {
            // The segments are joined without separators, so ["/home", "/.Qsync"] becomes
            // "/home/.Qsync".
            String destionPath = "";
            for (int i = 0; i < mLinkedCurrentFolderPath.size(); i++) {
                destionPath += mLinkedCurrentFolderPath.get(i);
            }
            if (CommonResource.isMyFavoriteFolder(destionPath)) {
                return 2;
            } else {
                return 3;
            }
        }
        if (mLinkedCurrentFolderPath != null && mLinkedCurrentFolderPath.size() > 0) {
            if (mLinkedCurrentFolderPath.size() == 1) {
                return 2;
            } else if (mLinkedCurrentFolderPath.size() == 2) {
                // The two-segment path /home then /.Qsync counts as top level and gives 2; any
                // other two-segment path, such as /home then /docs, gives 3.
                if (mLinkedCurrentFolderPath.get(0).equals("/home") && mLinkedCurrentFolderPath.get(1).equals("/.Qsync")) {
                    return 2;
                }
                return 3;
            } else {
                return 3;
            }
        }
        return 1;
    }

    /**
     * Back first cancels any running task. It then leaves multi-pick if that is active, and
     * otherwise goes up one level. It returns false at the top level so the caller can handle back
     * itself. Other keys always return false.
     */
    public boolean keyDownEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mBackgroundTask != null) {
                mBackgroundTask.cancel(true);
                mBackgroundTask = null;
            }
            if (currentPickMode == PickMode.MODE_MULTI_PICK) {
                resetToSinglePickMode();
                startLoadingThumbnail();
                return true;
            }
            // Any saved resume position is dropped once back navigation actually leaves the
            // current view.
            resumePosition = -1;
            if (!currentPath.equals("/") && !currentPath.equals("")) {
                resetToSinglePickMode();
            }
            // Go up one folder level and reload its content
            if (mLinkedCurrentFolderPath.size() > 0) {
                // Dropping the last segment and pushing the shorter path to the shared state must
                // come before the listing task, which reads that shared path.
                mLinkedCurrentFolderPath.removeLast();
                setCurrentFolderPathToCom(mLinkedCurrentFolderPath);
                if (mBackgroundTask != null) {
                    mBackgroundTask.cancel(true);
                    mBackgroundTask = null;
                }
                resetCountInfo();
                new BackgroundOperationTask(CommonResource.getCurrentFolderPath(), null)
                        .execute(new String[]{"doListItemsInCurrentPath"});
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    protected void sortingTypeChanged(int defSortingType, int defSortingDirection, int sortingType, int sortingDirection, boolean reset_scroll_xy) {

        // The sort choice is saved and the list reloaded only when type or direction really
        // changed. commit writes synchronously, so the preferences hold the new values before the
        // refresh starts.
        if ((defSortingType != sortingType) || (defSortingDirection != sortingDirection)) {
            SharedPreferences preferences = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("file_list_sorting_type", sortingType);
            editor.putInt("file_list_sorting_direction", sortingDirection);
            editor.commit();
            enterRefreshEvent.onClick(null);
        }
    }
    /**
     * The dialog position is the index of the adapter entry, so the order of the add() calls must
     * match the switch cases below.
     */
    private void showUploadOptionMenu(){
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mActivity, android.R.layout.select_dialog_item);
        adapter.add(getResources().getString(R.string.select_dialog_upload_photo));
        adapter.add(getResources().getString(R.string.select_dialog_upload_camera));
        adapter.add(getResources().getString(R.string.select_dialog_upload_video_camera));
        adapter.add(getResources().getString(R.string.str_from_the_download_folder));
        adapter.add(getResources().getString(R.string.str_from_the_sd_card));

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int position) {
                QCL_Server fServer = ((NasFileListActivity) mActivity).getServer();
                switch (position) {
                    case 0: {//If Gallery
                        // The gallery upload is offered only when external storage is present;
                        // otherwise only a warning is shown.
                        if(CommonResource.isExternalStorageExist()) {
                            Intent intent = new Intent();
                            intent.setClass(mActivity, UploadPhotoGalleryActivity.class);
                            intent.putExtra("server", fServer);
                            // Request code 113 is shared by the gallery, download-folder and
                            // SD-card uploads, so the result code alone cannot tell them apart.
                            mActivity.startActivityForResult(intent, 113);
                        } else {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
                            alertDialog.setCancelable(false).setTitle(R.string.warning).setMessage(R.string.noExternalStorageMounted)
                                    .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                        }
                        break;
                    }
                    case 1: {//if Camera
                        // The photo and video cases request the same pair of codes. The camera
                        // work runs only in the granted callback, which can arrive after this
                        // dialog has been dismissed.
                        DynamicPermissionManager.getInstance().checkPermission(mActivity, new ArrayList<Integer>() {
                            {
                                // permission request codes
                                add(200);
                                add(130);
                            }
                        }, new QBU_DynamicPermissionCallback() {
                            @Override
                            public void onPermissionsGranted() {
                                try {
                                    // A single camera on either side is enough to allow capture.
                                    mHasCamera = CameraConfigurationManager.checkFrontFacingCameraExist() || CameraConfigurationManager.checkBackFacingCameraExist();
                                } catch (Exception e) {
                                    DebugLog.log(e);
                                    Toast.makeText(mActivity, R.string.connectCameraFail, Toast.LENGTH_SHORT).show();
                                }
                                if (mHasCamera) {
                                    try{
                                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        // The output URI must be built before it is put into the
                                        // intent. It is also kept in outputFileUri so the captured
                                        // file can be located after the camera returns.
                                        outputFileUri = QCL_Uri.fromFile(FileUploadController.getCameraUploadFile(session,mActivity),mActivity,cameraIntent);
                                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                                        // 111 marks a photo capture and 112 a video capture.
                                        mActivity.startActivityForResult(cameraIntent, 111);
                                    }catch(Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
                                    alertDialog.setCancelable(false).setTitle(R.string.warning).setMessage(R.string.no_camera_device)
                                            .setPositiveButton(mActivity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }).create().show();
                                }
                            }

                            @Override
                            public void onPermissionsDenied(ArrayList<Integer> permissions) {
                                Toast.makeText(mActivity, getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_SHORT).show();
                            }
                        });

                        break;
                    }

                    case 2: {//if Video camera
                        DynamicPermissionManager.getInstance().checkPermission(mActivity, new ArrayList<Integer>() {
                            {
                                // permission request codes
                                add(200);
                                add(130);
                            }
                        }, new QBU_DynamicPermissionCallback() {
                            @Override
                            public void onPermissionsGranted() {
                                try {
                                    mHasCamera = CameraConfigurationManager.checkFrontFacingCameraExist() || CameraConfigurationManager.checkBackFacingCameraExist();
                                } catch (Exception e) {
                                    DebugLog.log(e);
                                    Toast.makeText(mActivity, R.string.connectCameraFail, Toast.LENGTH_SHORT).show();
                                }
                                if (mHasCamera) {
                                    // Unlike the photo case, there is no try block here, so a
                                    // failure while building the URI or launching propagates out
                                    // of the callback.
                                    Intent cameraIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                                    outputFileUri = QCL_Uri.fromFile(FileUploadController.getVideoCameraUploadFile(session,mActivity),mActivity,cameraIntent);
                                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                                    mActivity.startActivityForResult(cameraIntent, 112);
                                } else {
                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
                                    alertDialog.setCancelable(false).setTitle(R.string.warning).setMessage(R.string.no_camera_device)
                                            .setPositiveButton(mActivity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }).create().show();
                                }
                            }

                            @Override
                            public void onPermissionsDenied(ArrayList<Integer> permissions) {
                                Toast.makeText(mActivity, getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_SHORT).show();
                            }
                        });

                        break;
                    }
                    case 3: {//From download folder
                        Intent intent = new Intent();
                        intent.setClass(mActivity, UploadFilesActivity.class);
                        intent.putExtra("server", fServer);
                        // MODE 0 selects the download folder and MODE 1 selects the SD card. The
                        // request code is 113 for both.
                        intent.putExtra("MODE", 0);
                        mActivity.startActivityForResult(intent, 113);
                        break;
                    }
                    case 4: {//From SD Card
                        Intent intent = new Intent();
                        intent.setClass(mActivity, UploadFilesActivity.class);
                        intent.putExtra("MODE", 1);
                        intent.putExtra("server", fServer);
                        mActivity.startActivityForResult(intent, 113);
                        break;
                    }
                    default:
                        break;
                }
                // This dismisses the menu for every choice. Even for the permission cases, the
                // actual work happens later in the callbacks.
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
    /**
     * Positions 0 to 2 filter the current list by media type and show a warning instead of
     * launching when nothing matches. Position 3 opens the device screen with an empty list.
     * Position 4 opens the web page in a browser.
     */
    private void showAirplayOptionMenu() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mActivity, android.R.layout.select_dialog_item);
        adapter.add(getResources().getString(R.string.str_dialog_photo_file));
        adapter.add(getResources().getString(R.string.str_dialog_audio_file));
        adapter.add(getResources().getString(R.string.str_dialog_video_file));
        adapter.add(getResources().getString(R.string.str_dialog_airplay_control));
        adapter.add(getResources().getString(R.string.str_dialog_airplay_web));

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(getString(R.string.str_dialog_title_airplay));
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int position) {
                // This starts empty, so the control entry (case 3) hands an empty list to the
                // device screen.
                ArrayList<FileItem> fileList = new ArrayList<>();
                QCL_Server fServer = ((NasFileListActivity) mActivity).getServer();
                // The intent is built for every choice, although the web entry does not use it.
                Intent intent = new Intent(mActivity, MultiMediaDeviceActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("MultiMediaDeviceType", "Airplay");
                intent.putExtras(bundle);
                intent.putExtra("server", fServer);
                switch (position) {
                    case 0: {
                        fileList = ListController.getMediaFileList(mFileList, CommonResource.PHOTO_TYPE);
                        if (fileList.size() > 0) {
                            // The list is handed over through a static setter before the activity
                            // starts, so it must be set first.
                            MultiMediaDeviceActivity.setFileList(fileList);
                            startActivity(intent);
                        } else {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
                            alertDialog.setCancelable(false).setTitle(R.string.warning).setMessage(R.string.str_no_file_to_play)
                                    .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                        }
                        break;
                    }
                    case 1: {
                        fileList = ListController.getMediaFileList(mFileList, CommonResource.AUDIO_TYPE);
                        if (fileList.size() > 0) {
                            MultiMediaDeviceActivity.setFileList(fileList);

                            startActivity(intent);
                        } else {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
                            alertDialog.setCancelable(false).setTitle(R.string.warning).setMessage(R.string.str_no_file_to_play)
                                    .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                        }
                        break;
                    }
                    case 2: {
                        fileList = ListController.getMediaFileList(mFileList, CommonResource.VIDEO_TYPE);
                        if (fileList.size() > 0) {
                            MultiMediaDeviceActivity.setFileList(fileList);
                            startActivity(intent);
                        } else {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
                            alertDialog.setCancelable(false).setTitle(R.string.warning).setMessage(R.string.str_no_file_to_play)
                                    .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                        }
                        break;
                    }
                    case 3: {
                        MultiMediaDeviceActivity.setFileList(fileList);
                        startActivity(intent);
                        break;
                    }
                    case 4: {
                        // The URL is the getSSL() value followed directly by the host; no port is
                        // inserted. This dereferences session, which is filled only by
                        // setQgenieInfo.
                        String AIRPLAY_WEB_URL = session.getSSL() + session.getServerHost() + "/airplay/web/pc/login.pc.php";
                        Uri linkUri = Uri.parse(AIRPLAY_WEB_URL);
                        Intent webIntent = new Intent(Intent.ACTION_VIEW, linkUri);
                        startActivity(webIntent);
                        break;
                    }
                    default:
                        break;
                }
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * This is the same layout as the AirPlay menu without the web entry. Positions 0 to 2 filter
     * by type, and position 3 opens the device screen with an empty list.
     */
    private void showDLNAOptionMenu() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, android.R.layout.select_dialog_item);
        adapter.add(getResources().getString(R.string.str_dialog_photo_file));
        adapter.add(getResources().getString(R.string.str_dialog_audio_file));
        adapter.add(getResources().getString(R.string.str_dialog_video_file));
        adapter.add(getResources().getString(R.string.str_dialog_dlna_control));

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(getString(R.string.str_dialog_title_dlna));
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int position) {
                ArrayList<FileItem> fileList = new ArrayList<>();
                QCL_Server fServer = ((NasFileListActivity) mActivity).getServer();
                Intent intent = new Intent(mActivity, MultiMediaDeviceActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("MultiMediaDeviceType", "DLNA");
                intent.putExtras(bundle);
                intent.putExtra("server", fServer);
                switch (position) {
                    case 0: {
                        fileList = ListController.getMediaFileList(mFileList, CommonResource.PHOTO_TYPE);
                        if (fileList.size() > 0) {
                            MultiMediaDeviceActivity.setFileList(fileList);

                            startActivity(intent);
                        } else {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
                            alertDialog.setCancelable(false).setTitle(R.string.warning).setMessage(R.string.str_no_file_to_play)
                                    .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                        }
                        break;
                    }
                    case 1: {
                        fileList = ListController.getMediaFileList(mFileList, CommonResource.AUDIO_TYPE);
                        if (fileList.size() > 0) {
                            MultiMediaDeviceActivity.setFileList(fileList);

                            startActivity(intent);
                        } else {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
                            alertDialog.setCancelable(false).setTitle(R.string.warning).setMessage(R.string.str_no_file_to_play)
                                    .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                        }
                        break;
                    }
                    case 2: {
                        fileList = ListController.getMediaFileList(mFileList, CommonResource.VIDEO_TYPE);
                        if (fileList.size() > 0) {
                            MultiMediaDeviceActivity.setFileList(fileList);
                            startActivity(intent);
                        } else {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
                            alertDialog.setCancelable(false).setTitle(R.string.warning).setMessage(R.string.str_no_file_to_play)
                                    .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                        }
                        break;
                    }
                    case 3: {
                        MultiMediaDeviceActivity.setFileList(fileList);

                        startActivity(intent);
                        break;
                    }
                    default:
                        break;
                }
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * If the fragment is not attached yet, this falls back to getActivity() and quietly does
     * nothing when there is still no activity. Only a missing server or a QGenie server with a
     * non-guest login goes further.
     */
    private void checkInitialPage() {
        if(null == mActivity) {
            mActivity = getActivity();
        }

        if(null == mActivity) {
            return;
        }
        QCL_Server SelServer = ((NasFileListActivity) mActivity).getServer();
        if((null == SelServer) || (SelServer.isQGenie() && !SelServer.isGuestLogin())){
            // This work runs off the UI thread because it includes a battery query that can wait
            // up to 3000 ms.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Every exception in the thread is caught and only logged, so a failure
                    // silently skips both the setup screen and the firmware check.
                    try {
                        // This also fills session through getSession(), which the camera and
                        // AirPlay web cases read later.
                        setQgenieInfo();
                        NasFileListActivity mParentActiivty = ((NasFileListActivity) mActivity);
                        SharedPreferences prefs = mParentActiivty.getSharedPreferences("qgenie_initial_setting", Context.MODE_PRIVATE);
                        // A missing key defaults to 0, so the WiFi step is offered. A stored
                        // nonzero value sets showWiFiSecurityDialog to true, and true here means
                        // the step is suppressed.
                        int dont_show_again_wifi = prefs.getInt("qgenie_dont_show_again_wifi", 0);
                        boolean showWiFiSecurityDialog = false;
                        if (dont_show_again_wifi != 0) {
                            showWiFiSecurityDialog = true;
                        }
                        // The same inverted meaning applies here: a nonzero value suppresses the
                        // admin password step.
                        int dont_show_again_admin = prefs.getInt("qgenie_dont_show_again_admin", 0);
                        boolean showAdminPasswordDialog = false;
                        if (dont_show_again_admin != 0) {
                            showAdminPasswordDialog = true;
                        }
                        String wl_security_mode = "";
                        HashMap<String, Object> mWLANInfo = Device.getWLANInfo();
                        // If there is no WLAN info or no mode key, the mode stays empty and the
                        // WiFi step is never queued.
                        if (mWLANInfo != null && mWLANInfo.get("wl_security_mode") != null) {
                            wl_security_mode = mWLANInfo.get("wl_security_mode").toString();
                        }
                        ArrayList<String> configList = new ArrayList<String>();
                        // The mode is compared without regard to case, so "Disabled" also counts.
                        if (wl_security_mode.equalsIgnoreCase("disabled") && showWiFiSecurityDialog == false) {
                            configList.add("setupWiFiSecurity");
                        }
                        // A password equal to "admin" in any case queues the admin password step
                        // unless it was suppressed.
                        if (SelServer.getPassword().equalsIgnoreCase("admin") && showAdminPasswordDialog == false) {
                            configList.add("setupAdminPw");
                        }

                        // Steps are passed in order, with WiFi before admin. If any step is
                        // queued, the firmware check is skipped on this pass.
                        if (configList.size() != 0) {
                            Intent it = new Intent(mActivity, InitializePageActivity.class);
                            it.putExtra("server", SelServer);
                            it.putStringArrayListExtra("array", configList);
                            startActivity(it);
                        }else{
                            // Only a reading from 31 to 100 inclusive runs the firmware check. For
                            // example, 30 or 101 skips it.
                            int battery = Device.getBaterryStatusWithTimeout(3000);
                            if(battery>30&&battery<=100) {
                                firmwareCheck();
                            }
                        }
                    } catch (Exception e) {
                        DebugLog.log("Exception: " + e.toString());
                    }
                }
            }).start();

        }
    }

    /**
     * This copies session details into static fields of Utilities and Device, but only for admin
     * sessions. Otherwise those fields keep whatever values they held before.
     */
    private void setQgenieInfo() {
        session = getSession();
        if (session != null && session.isAdmin()){
            Utilities.HostName = session.getServer().getName();
            Device.DriveIP = session.getServerHost();
            Utilities.HostPort = session.getPort();
            Device.DriveWebPort = session.getQWebPort();
            // This always uses the http scheme, whatever the session's SSL setting.
            Device.DriveWebURL = "http://" + session.getServerHost();
            Device.DriveMacAddr = Utilities.getMacFromBssid(session.getServer().getMAC0());
        }
    }
    /**
     * Returns the cached session when there is one. A null result is not cached, so the next call
     * tries to acquire again.
     */
    private QCL_Session getSession() {
        if(session != null) {
            return session;
        }
        if(mCommandResultController == null) {
            mCommandResultController = new QBW_CommandResultController();
        }
        else {
            // This reuses the controller but clears the result of the previous acquire attempt.
            mCommandResultController.reset();
        }
        session = QBW_SessionManager.getSingletonObject().acquireSession(((NasFileListActivity) mActivity).getServer(), mCommandResultController);
        return session;
    }

    public static interface FinishFirmwareCheckListener {
        void didFinishFirmwareCheck(HashMap<String, String> firmwareInfo);
    }

    private void firmwareCheck() {
        final String currentFirmware = Device.getFirmwareVersion();

        new FirmwareUpdate(mActivity, true, new FinishFirmwareCheckListener() {
            @Override
            public void didFinishFirmwareCheck(final HashMap<String,String> response) {
                if(response == null) {
                    return;
                }

                try{
                    String firmwareVersionAtCheck = response.get("version");
                    if(currentFirmware == null || currentFirmware.length() == 0
                            || firmwareVersionAtCheck == null || firmwareVersionAtCheck.length() == 0) {
                        return;
                    }

                    // The dialog appears only when the reported version compares above the
                    // installed one. A null response or an empty version on either side ends
                    // silently.
                    if(Utilities.compareFirmwareVersion(firmwareVersionAtCheck, currentFirmware) > 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                        // The dialog cannot be dismissed without a choice. The download action
                        // sits on the negative slot labelled "yes", and the positive slot labelled
                        // "no" just closes it.
                        builder.setCancelable(false);
                        builder.setMessage(String.format(getResources().getString(com.zendavel.qfile.R.string.download_new_fw), currentFirmware, firmwareVersionAtCheck));
                        builder.setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                startDownloadFw(response);
                            }
                        });
                        builder.setPositiveButton(R.string.no, null);
                        builder.show();
                    }
                } catch (Exception e) {
                    DebugLog.log(e);
                }

            }
        }).startAutoFirmwareCheck();
    }

    private void startDownloadFw(final HashMap<String, String> fwInfo) {
        FirmwareUpdate firmwareUpdate = new FirmwareUpdate(mActivity);
        firmwareUpdate.startDownloadFw(fwInfo);
    }
    
    public void ShowHideUpperMene(int showFlag)
    {
    	FrameLayout view = (FrameLayout) mRootView.findViewById(com.zendavel.qfile.R.id.UpperLayout);
    	view.setVisibility(showFlag);
    	// The flag is stored so updateUpperMenuStatus can toggle from the last state.
    	showUpperMenu = showFlag;
    }
    
	private void showMultiSelectMode()
	{
        if (mListView == null) {
            mListView = (ListView) mRootView.findViewById(com.zendavel.qfile.R.id.MediaCenterListView);
        }
        if (mGridView == null) {
            mGridView = (GridView) mRootView.findViewById(com.zendavel.qfile.R.id.MediaCenterGridView);
        }
        listViewForMultiParameterSetting();
		
		footerMenu.setVisibility(View.GONE);
		multiMenu.setVisibility(View.VISIBLE);
		
		((Button)mRootView.findViewById(com.zendavel.qfile.R.id.backButton)).setVisibility(View.INVISIBLE);
        ((Button)mRootView.findViewById(com.zendavel.qfile.R.id.homeButton)).setVisibility(View.INVISIBLE);
		((Button)mRootView.findViewById(com.zendavel.qfile.R.id.searchButton)).setVisibility(View.INVISIBLE);
		setFilterLayoutEnable(false);
		((RelativeLayout) mRootView.findViewById(com.zendavel.qfile.R.id.filterLayout)).setVisibility(View.GONE);
		
		((Button)mRootView.findViewById(com.zendavel.qfile.R.id.multi_all)).setVisibility(View.VISIBLE);
	    ((Button)mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton)).setVisibility(View.INVISIBLE);
		((Button)mRootView.findViewById(com.zendavel.qfile.R.id.button_Close)).setVisibility(View.VISIBLE);

        // The counter starts at 1 when multi-select was entered by a long press, even though every
        // adapter selection flag is cleared below.
        int selectCount = (mMultiSelectFromLongClick)?1:0;

        if (mFileListAdapter != null) {
            int adapterCount = mFileListAdapter.getCount();
            for(int i=0; i<adapterCount; i++) {
                mFileListAdapter.isSelected.put(i, false);
            }
        }
        if (mFileGridAdapter != null) {
            int adapterCount = mFileGridAdapter.getCount();
            for(int i=0; i<adapterCount; i++) {
                mFileGridAdapter.isSelected.put(i, false);
            }
        }

        ((TextView) mRootView.findViewById(com.zendavel.qfile.R.id.selectCount)).setText(""+selectCount);

		ShowHideUpperMene(View.GONE);	
		((FrameLayout) mRootView.findViewById(com.zendavel.qfile.R.id.Upper)).setVisibility(View.GONE);
		((FrameLayout) mRootView.findViewById(com.zendavel.qfile.R.id.Upper_EditMore)).setVisibility(View.VISIBLE);
		// Action mode starts only after the multi-select views are in place. showSingleSelectMode
		// finishes it again.
		mActionMode = ((NasFileListActivity)mActivity).startSupportActionMode(mActionModeCallback);
		selectCountChanged(selectCount);
	}
	
	private void showSingleSelectMode()
	{
	    // Finish the action mode before the single-pick views are restored.
	    if(mActionMode != null)
		    mActionMode.finish();

		try{
		    if (mListView == null) {
		        mListView = (ListView) mRootView.findViewById(com.zendavel.qfile.R.id.MediaCenterListView);
		    }
		    if (mGridView == null) {
		        mGridView = (GridView) mRootView.findViewById(com.zendavel.qfile.R.id.MediaCenterGridView);
		    }
		    listViewForSingleParameterSetting();
		    
			multiMenu.setVisibility(View.GONE);
			footerMenu.setVisibility(View.VISIBLE);
			
			((Button)mRootView.findViewById(com.zendavel.qfile.R.id.backButton)).setVisibility(View.VISIBLE);
            ((Button)mRootView.findViewById(com.zendavel.qfile.R.id.homeButton)).setVisibility(View.VISIBLE);
			((Button)mRootView.findViewById(com.zendavel.qfile.R.id.multi_all)).setVisibility(View.INVISIBLE);
	        
            ((Button)mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton)).setBackgroundResource(com.zendavel.qfile.R.drawable.btn_edit);
            
			// At the root ("/" or empty) neither search nor multi-select is offered.
			if(currentPath.equals("/")||currentPath.equals(""))
			{
				((Button)mRootView.findViewById(com.zendavel.qfile.R.id.searchButton)).setVisibility(View.INVISIBLE);
                ((Button)mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton)).setVisibility(View.INVISIBLE);
			}
			else
			{
				((Button)mRootView.findViewById(com.zendavel.qfile.R.id.searchButton)).setVisibility(View.VISIBLE);
				((Button)mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton)).setVisibility(View.VISIBLE);
			}
			((Button)mRootView.findViewById(com.zendavel.qfile.R.id.button_Close)).setVisibility(View.INVISIBLE);
			ShowHideUpperMene(View.GONE);	
			((FrameLayout) mRootView.findViewById(com.zendavel.qfile.R.id.Upper)).setVisibility(View.VISIBLE);
			((FrameLayout) mRootView.findViewById(com.zendavel.qfile.R.id.Upper_EditMore)).setVisibility(View.GONE);

			// ToGo box sessions never offer search. This runs after the root check so it overrides
			// it.
			if(	session != null && session.isToGoBox())
			{
				mRootView.findViewById(com.zendavel.qfile.R.id.searchButton).setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
            DebugLog.log(e);
        }
	    
	}
	
	/**
	 * Does nothing when there is no list view, the file list is empty or the adapter for the
	 * current view type is null.
	 */
	private void pickModeClickProcess(boolean isMultiPickButton) {
        if (mListView == null) {
            return;
        }

        if (mFileList == null || mFileList.size() < 1) {
            return;
        }

        int currentPosition = 0;
        if (resumePosition >= 0) {
            currentPosition = resumePosition;
        }
        
        MultiSelectAdapter currentAdapter = (mListViewType) ? mFileListAdapter : mFileGridAdapter;
        if (currentAdapter == null) {
            return;
        }

        // Toggles between pick modes. Thumbnails load only in single pick mode and are stopped
        // while selecting.
        switch (currentPickMode) {
        case MODE_MULTI_PICK:
            currentPickMode = PickMode.MODE_SINGLE_PICK;
            showSingleSelectMode();

            startLoadingThumbnail();
            break;
        case MODE_SINGLE_PICK:
            currentPickMode = PickMode.MODE_MULTI_PICK;
            showMultiSelectMode();
        	
            stopLoadingThumbnail();
            break;
        default:
            break;
        }
        try {
            // The adapter receives the enum ordinal: 0 for single pick and 1 for multi pick.
            // Reordering PickMode changes the value the adapter sees.
            currentAdapter.setMode(currentPickMode.ordinal());
        } catch (Exception e) {
            DebugLog.log(e);
        }
        
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(((EditText) mRootView.findViewById(com.zendavel.qfile.R.id.filter_edit)).getWindowToken(), 0);
        }
    }

    /**
     * Uses the same guards as pickModeClickProcess, but always lands in single pick mode and
     * refreshes the adapter.
     */
    private void resetToSinglePickMode() {
        if (mListView == null) {
            return;
        }

        if (mFileList == null || mFileList.size() < 1) {
            return;
        }

        MultiSelectAdapter currentAdapter = (mListViewType) ? mFileListAdapter : mFileGridAdapter;
        if (currentAdapter == null) {
            return;
        }
        currentPickMode = PickMode.MODE_SINGLE_PICK;
        if (mActionMode!=null) {
            mFileListGridView.setActionMode(false);
        }

        showSingleSelectMode();
        
        try {
            currentAdapter.setMode(currentPickMode.ordinal());
            currentAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }
	
	private void setFilterLayoutEnable(boolean enable)
	{
		// The keyboard is hidden together with the filter bar, and is only requested when the
		// input method is active.
		if(!enable)
		{
			((RelativeLayout) mRootView.findViewById(com.zendavel.qfile.R.id.filterLayout)).setVisibility(View.GONE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(((EditText) mRootView.findViewById(com.zendavel.qfile.R.id.filter_edit)).getWindowToken(), 0);
			}
		}
		else
		{
			((RelativeLayout) mRootView.findViewById(com.zendavel.qfile.R.id.filterLayout)).setVisibility(View.VISIBLE);
			if (imm.isActive()) {
				// The flag value 1 is InputMethodManager.SHOW_IMPLICIT.
				imm.showSoftInput(((EditText) mRootView.findViewById(com.zendavel.qfile.R.id.filter_edit)), 1);
            }
		}
	}


	private void updateUpperMenuStatus() {
		if(showUpperMenu == View.VISIBLE)
		{
			showUpperMenu = View.GONE;
		}
		else
		{
			showUpperMenu = View.VISIBLE;
		}
		
		ShowHideUpperMene(showUpperMenu);
	}

	private void startOpenThread() {
        // Request code 200 is handed to the permission manager with the callback. If the
        // permission is denied, only a toast is shown.
        DynamicPermissionManager.getInstance().checkPermission(mActivity,
                200,
                new QBU_DynamicPermissionCallback() {
                    @Override
                    public void onPermissionsGranted() {
                        // The dialog, progress and flags are reset before the thread starts,
                        // because updateProgress keeps polling only while downloadFlag is true. A
                        // Thread can be started once, so the same openThread must not reach here
                        // twice.
                        fileIcon.setImageResource(MultiIconUtil.iconfilter(currentFile));
                        fileName.setText(currentFile.getName());
                        progress.setProgress(0);
                        dialog.show();
                        downloadFlag = true;
                        ListController.isloading = true;
                        if (openThread != null) {
                            openThread.start();
                        }
                    }

                    @Override
                    public void onPermissionsDenied(ArrayList<Integer> deniedPermissions) {
                        Toast.makeText(mActivity, getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_LONG).show();
                    }
                });
    }

    private void startOpenIn() {
        QCL_Server server = ((NasFileListActivity) mActivity).getServer();
        boolean needDownload = false;
        boolean isTAS = false;
        // The activity's server takes precedence; the session's server is the fallback.
        if (server != null) {
            isTAS = server.isTVRemoteByAuto();
        } else if (session != null && session.getServer() != null) {
            isTAS = session.getServer().isTVRemoteByAuto();
            server = session.getServer();
        }

        // For a TAS server an existing local copy is opened directly. Any other server, or a
        // missing copy, goes through the download thread.
        if (isTAS) {
            String downloadPath;
            if (!CommonResource.getCurrentRealLoaclPath().isEmpty()) {
                downloadPath = QCL_BoxServerUtil.getTasLocalRealTransferPath(server, CommonResource.getCurrentFullFolderPath(currentFile), false);
            } else {
                downloadPath = QCL_BoxServerUtil.getTasLocalTransferPath(server, CommonResource.getCurrentFullFolderPath(currentFile), false);
            }
            downloadFile = new File(downloadPath);

            if (downloadFile == null || !downloadFile.exists()) {
                needDownload = true;
            }
        } else {
            needDownload = true;
        }

        if (needDownload) {
            startOpenThread();
        } else {
            openWithOtherAPP();
        }

    }
	
	private void openWithOtherAPP() {
        // Nothing opens until a download target has been set.
        if(downloadFile==null) return;

        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(QCL_Uri.fromFile(downloadFile, getContext(), intent), mMimeTypes.getMimeType(downloadFile.getName()));

        FileDetail.setFileItem(currentFile);
        
        try {
            // The file is monitored before the viewer starts so that changes made by the other app
            // can be picked up. Monitoring is dropped again when no app can handle the intent.
            monitorFile(CommonResource.getCurrentFolderPath(), downloadFile.getAbsolutePath());
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            unmonitorFile();
            Toast.makeText(mActivity, R.string.str_please_check_you_have_appropriate_application_to_open_it, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }
    /**
     * Polls the controller's progress every 300 ms. Clearing downloadFlag stops the loop after the
     * pending tick.
     */
    private void updateProgress() {
        temp = ListController.getProgress();
        progress.setProgress(temp);
        if (downloadFlag) {
            progressHandler.postDelayed(update_progress, 300);
        }
    }
	
	private void getMimeTypes() {
        // Read mime types
        MimeTypeParser mtp = new MimeTypeParser();
        XmlResourceParser in = getResources().getXml(com.zendavel.qfile.R.xml.mimetypes);
        try {
            // The mime table is needed to open files, so a parse failure is rethrown and stops the
            // fragment.
            mMimeTypes = mtp.fromXmlResource(in);
        } catch (XmlPullParserException e) {
            Log.e("", "PreselectedChannelsActivity: XmlPullParserException", e);
            throw new RuntimeException("PreselectedChannelsActivity: XmlPullParserException");
        } catch (IOException e) {
            Log.e("", "PreselectedChannelsActivity: IOException", e);
            throw new RuntimeException("PreselectedChannelsActivity: IOException");
        } finally {
            in.close();
        }
    }

    /**
     * The paging window restarts at item 0 with 500 items per load. It is skipped when
     * mKeepCurrnetPos is set, so the scroll position survives.
     */
    private void resetCountInfo(){
        if(mKeepCurrnetPos) return;
        showStart = 0;
        showCount = 500;
        resumePosition = -1;
        cacheCount = 0;
    }

    public void setTotal(int total) {
        totalItem = total;
    }

    public void setCacheCount(int count) {
        cacheCount = count;
    }

    public int getCacheCount(){
        return cacheCount;
    }

    /**
     * Returns mDoFilterList; the value 2 selects the team folder path handling in setPath.
     */
    public int getFolderType(){
        return mDoFilterList;
    }

    public void setShowCount(int count) {
        showCount = count;
    }

    private void setPath(){
        int[] layoutID = { com.zendavel.qfile.R.id.CurrentPath, com.zendavel.qfile.R.id.CurrentPath2, com.zendavel.qfile.R.id.CurrentPath3, com.zendavel.qfile.R.id.CurrentPath4 };
        String pathName = new String(currentPath);
        int rootEnd  = 0;
        String root  = "";
        String currentMenuPath = ((NasFileListActivity) mActivity).getCurrentSelectMenuPath();
        if(mDoFilterList == 2
                && currentMenuPath.startsWith("qtf://")){
            root = CommonResource.getMyFavoriteTeamFolderPath("/home/.Qsync/.qtf_TeamFolder/" + currentMenuPath);
        }else {
            // With no separator after the first character, indexOf returns -1 and the root falls
            // back to "/". For example "/Public" gives -1, while "/Public/x" gives 7.
            rootEnd = (currentMenuPath == null ? 0 : currentMenuPath.indexOf(File.separator, 1));
            if (rootEnd >= 0) {
                root = CommonResource.getFolderPath(currentMenuPath);
            } else {
                root = File.separator;
            }
        }

        if(mParentPath != null && !mParentPath.isEmpty()){
            String mapParentPath = mParentPath;
            if(mParentPath.startsWith("qtf://")){
                mapParentPath = "/home/.Qsync/.qtf_TeamFolder" + File.separator + mParentPath;
            }
            pathName = pathName.replace(mapParentPath,"");
        }

        if(mDoFilterList == 2){
            if(root.startsWith("qtf://")) {
                pathName = pathName.replace(root,"");
            }else if(!root.isEmpty()) {
                rootEnd = pathName.indexOf(File.separator, 1);
                if (rootEnd >= 0) {
                    pathName = pathName.replace(root, "/");
                }
            }
        }

        // The Qsync home directory is shown as "/Qsync".
        if("/home/.Qsync".length() > 0 &&
                pathName.startsWith("/home/.Qsync")) {
            pathName = pathName.replace("/home/.Qsync", "/Qsync");
        }
        if(pathName.startsWith("/Qsync")){
            // Under Qsync, the team folder directory is shown with its localized label in place of
            // the hidden directory name.
            pathName = pathName.replace("/.qtf_TeamFolder", File.separator + getString(R.string.accepted_team_folder));
        }
        if(pathName == null || pathName.length() <= 0){
            pathName = "/";
        }
        // protect the team folder prefix from being split on its slashes
        pathName = pathName.replace("qtf://", "@qtf+temp_");
        // A path of "/" splits into an empty array, so only slot 0 passes the test below and the
        // root button is shown. For "/a/b" the parts are "", a, b: slot 0 gives way to the root
        // button, slots 1 and 2 show a and b, and slot 3 is hidden.
        String[] path = pathName.split("/");
        for (int i = 0; i < layoutID.length; i++) {
            TextView currentLayout = (TextView) mRootView.findViewById(layoutID[i]);
            if ((i == 0 || (path.length > 0 && i < path.length))) {
                currentLayout.setVisibility(View.VISIBLE);
                // Every level but the last can be tapped to jump back; the current folder itself
                // is not focusable.
                if (i < path.length - 1) {
                    currentLayout.setFocusable(true);
                } else {
                    currentLayout.setFocusable(false);
                }
                // Example: "/a/b/c/d/e" splits into "", a, b, c, d, e (6 parts), so the four slots
                // show path[2..5] = b, c, d, e and the root button is hidden. Only the deepest
                // four levels stay visible.
                if (layoutID.length < path.length) {// total path layer count > layout count
                    String tempStr = path[path.length - layoutID.length + i];

                    tempStr = CommonResource.getRemoteFolderDisplayName(path[path.length - layoutID.length + i]);
                    tempStr = tempStr.replace("@qtf+temp_", "qtf://");
                    if(tempStr.startsWith("qtf://")){
                        tempStr = CommonResource.getTeamFolderDisplayName(tempStr);
                    }
                    currentLayout.setText(tempStr);
                    if (i == 0) {
                        currentLayout.setVisibility(View.VISIBLE);
                        mRootView.findViewById(com.zendavel.qfile.R.id.RootPath).setVisibility(View.GONE);
                        mRootView.findViewById(com.zendavel.qfile.R.id.RootPath).setFocusable(false);
                    }

                    if (i < layoutID.length - 1) {
                        currentLayout.setFocusable(true);
                    } else {
                        currentLayout.setFocusable(false);
                    }
                } else {// total path layer not over layout count
                    if (i == 0) {
                        currentLayout.setText("/");
                        currentLayout.setVisibility(View.GONE);
                        currentLayout.setFocusable(false);

                        mRootView.findViewById(com.zendavel.qfile.R.id.RootPath).setVisibility(View.VISIBLE);
                        mRootView.findViewById(com.zendavel.qfile.R.id.RootPath).setFocusable(true);
                        mRootView.findViewById(com.zendavel.qfile.R.id.RootPath).setOnClickListener(pathEvent);
                    } else {
                        String tempStr = path[i];
                        tempStr = CommonResource.getRemoteFolderDisplayName(path[i]);
                        tempStr = tempStr.replace("@qtf+temp_", "qtf://");
                        if(tempStr.startsWith("qtf://")){

                            tempStr = CommonResource.getTeamFolderDisplayName(tempStr);
                        }

                        currentLayout.setText(tempStr);
                    }
                }
                currentLayout.setOnClickListener(pathEvent);
            } else {
                currentLayout.setVisibility(View.INVISIBLE);
                currentLayout.setFocusable(false);
            }
        }

    }

	/**
	 * Requests 111 and 112 are handled identically. RESULT_CANCELED is silent, and any other
	 * non-OK result shows the upload failure toast.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);


		switch (requestCode) {
			case 111:
				if (resultCode == Activity.RESULT_OK) {
					// Even on RESULT_OK, the upload needs both the captured file at outputFileUri
					// and a non-null upload service; otherwise the failure toast is shown.
					if (new File(QCL_Uri.getPath(outputFileUri)).exists() && mUploadService != null)
					{
						QCL_Server server = ((NasFileListActivity)mActivity).getServer();
						FileItem item = FileItem.convertToMediaFileItem(QCL_Uri.getPath(outputFileUri));
						String disPathroot = CommonResource.transferRealtoDispalyPath(mActivity, CommonResource.getCurrentFolderPath());
						CommonResource.addThumbnailUploadTask(mActivity, server, item, CommonResource.getCurrentFolderPath(), disPathroot);

						mUploadService.addUploadItem(server, item, CommonResource.getCurrentFolderPath(), disPathroot, true);
						Intent startIntent = new Intent();
						startIntent.setClass(mActivity, UploadService.class);
						startIntent.putExtra("server", server);
						mActivity.startService(startIntent);


						mNeedRefresh = true;

						Intent transferStatus = new Intent();
						transferStatus.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						transferStatus.putExtra("bg_task_page_type", 2);
						transferStatus.setClass(mActivity, QfileBackgroundTaskActivity.class);
						// Request code 113 routes this page's result back into case 113 below.
						mActivity.startActivityForResult(transferStatus, 113);
					}
					else
					{
						Toast.makeText(mActivity, R.string.uploading_fail, Toast.LENGTH_LONG).show();
					}
				} else if (resultCode != Activity.RESULT_CANCELED) {
					Toast.makeText(mActivity, R.string.uploading_fail, Toast.LENGTH_LONG).show();
				}
				break;
			case 112:
				if (resultCode == Activity.RESULT_OK) {
					if (new File(QCL_Uri.getPath(outputFileUri)).exists() && mUploadService != null)
					{
						QCL_Server server = ((NasFileListActivity)mActivity).getServer();
						FileItem item = FileItem.convertToMediaFileItem(QCL_Uri.getPath(outputFileUri));
						String disPathroot = CommonResource.transferRealtoDispalyPath(mActivity, CommonResource.getCurrentFolderPath());
						CommonResource.addThumbnailUploadTask(mActivity, server, item, CommonResource.getCurrentFolderPath(), disPathroot);
						mUploadService.addUploadItem(server, item, CommonResource.getCurrentFolderPath(), disPathroot, true);
						Intent startIntent = new Intent();
						startIntent.setClass(mActivity, UploadService.class);
						startIntent.putExtra("server", server);
						mActivity.startService(startIntent);

						mNeedRefresh = true;

						Intent transferStatus = new Intent();
						transferStatus.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						transferStatus.putExtra("bg_task_page_type", 2);
						transferStatus.setClass(mActivity, QfileBackgroundTaskActivity.class);
						mActivity.startActivityForResult(transferStatus, 113);
					}
					else
					{
						Toast.makeText(mActivity, R.string.uploading_fail, Toast.LENGTH_LONG).show();
					}
				} else if (resultCode != Activity.RESULT_CANCELED) {
					Toast.makeText(mActivity, R.string.uploading_fail, Toast.LENGTH_LONG).show();
				}
				break;
			// On OK the list reloads on return and keeps its scroll position.
			case 113:
				if (resultCode == Activity.RESULT_OK) {
					mNeedRefresh = true;
					mKeepCurrnetPos = true;
				}
				break;
			// The temporary contacts file is deleted whatever the result code.
			case 114:
				if(contactsImportFile != null && contactsImportFile.exists()){
					contactsImportFile.delete();
				}
				break;
		}

	}

	/**
	 * The download link is rewritten to the viewer link, replacing every "func=download", and
	 * stored back on currentFile. The MIME type comes from the file name. A missing handler app
	 * shows a toast, and other errors are only logged.
	 */
	private void streamingAudioWithOtherApps(){
		if(currentFile != null) {
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			String playPath = currentFile.getPath().replace("func=download", "func=get_viewer");
			currentFile.setHttpPath(playPath);
			Uri uri = QCL_Uri.parse(currentFile.getHttpPath(),getActivity(),intent);
			ConfigDebugToast.show(mActivity, "http Link: " + currentFile.getHttpPath(), Toast.LENGTH_LONG);

			intent.setDataAndType(uri, mMimeTypes.getMimeType(currentFile.getName()));
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(mActivity,R.string.str_please_check_you_have_appropriate_application_to_open_it, Toast.LENGTH_SHORT).show();
			} catch (Exception ne) {
				DebugLog.log(ne);
			}
		}
	}

	/**
	 * This only acts on to-go-box sessions, where search is hidden. Write actions are disabled
	 * when the box is not charging and its battery is 7 or less. For example, 7 uncharged disables
	 * them, 8 enables them, and charging at any level enables them. A null server counts as not
	 * low.
	 */
	private void checkFunctionEnable(){
		if(session!=null && session.isToGoBox()){

			mRootView.findViewById(com.zendavel.qfile.R.id.searchButton).setVisibility(View.INVISIBLE);

			boolean lowPower = false;
			QCL_Server server = session.getServer();
			if (server != null)
			{
				if(!server.isCharging() && server.getBattery() <=7){
					lowPower = true;
				}
			}

			if(lowPower){
				((ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.multiMove)).setEnabled(false);
				((ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.multiCopy)).setEnabled(false);
				((ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.multiDel)).setEnabled(false);
				((ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.uploadButton)).setEnabled(false);
			}else{
				((ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.multiMove)).setEnabled(true);
				((ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.multiCopy)).setEnabled(true);
				((ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.multiDel)).setEnabled(true);
				((ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.uploadButton)).setEnabled(true);
			}
		}
	}




	/**
	 * Only one observer exists at a time, so any previous one is stopped first. The parent
	 * directory is watched, so "/x/a.txt" watches "/x". A path with no parent, such as "a.txt", is
	 * watched itself.
	 */
	public static void monitorFile(String sessionID, String monitorFilePath) {
		unmonitorFile();

		String dirPath = new File(monitorFilePath).getParent();
		if(dirPath == null || dirPath.isEmpty())
			dirPath = monitorFilePath;

		currentFileObserverListener = new FileObserverListener(sessionID, dirPath, monitorFilePath);
		currentFileObserverListener.startWatching();
	}

	/**
	 * This can be called repeatedly; it does nothing when no observer is active.
	 */
	public static void unmonitorFile() {
		if (currentFileObserverListener == null)
			return;

		currentFileObserverListener.stopWatching();
		currentFileObserverListener = null;
	}

	private void prepareSearchViewMenuItem(Menu menu) {
		if(mCastManager != null) {
			mCastManager.addMediaRouterButton(menu,com.zendavel.qfile.R.id.action_media_route);
		}
		final MenuItem searchMenuItem = menu.findItem(com.zendavel.qfile.R.id.action_search);
		if (searchMenuItem == null)
			return;
		final SearchView searchView = (SearchView) searchMenuItem.getActionView();

		if (searchView == null)
			return;

		searchView.setQueryHint(getResources().getString(R.string.search));
		searchView.setFocusable(true);

		searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// Losing focus collapses the search field and clears its text, so a stale query is
				// not shown next time.
				if (!hasFocus) {
					MenuItemCompat.collapseActionView(searchMenuItem);
					searchView.setQuery("", false);
				}

			}
		});
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				try {
					DebugLog.log("1125 query:" + query);
					MenuItemCompat.collapseActionView(searchMenuItem);
					searchView.clearFocus();
					QCL_Server SelServer = ((NasFileListActivity) mActivity).getServer();
					// The network is checked only when the server requires it. An invalid query
					// shows a warning dialog and changes no filter state.
					if (QBW_NetworkUtil.needCheckNetwork(SelServer) && !QCL_NetworkCheck.networkIsAvailable(getActivity())) {
						Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
					} else if (CommonFunctions.validateFileName(query)) {
						// The filter flag and key are set before the background reload of the
						// current folder, which lists the results.
						FilterList = true;
						filter_key = query;
						if(mActivity != null)
							((IDrawerSetInfo)mActivity).setTitle(getString(R.string.search));

						BackgroundOperationTask bkTask = new BackgroundOperationTask(CommonResource.getCurrentFolderPath(), null);
						bkTask.execute("doListItemsInCurrentPath");
					} else {
						QBU_MessageDialog.show(mActivity, R.string.warning, R.string.str_folder_name_is_empty);
					}

				} catch (Resources.NotFoundException e) {

					e.printStackTrace();
				}
				// Returning true marks the query as handled, so SearchView does not run its
				// default search action.
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Nothing is filtered while typing; only a submitted query searches.
				return false;
			}
		});
	}

	private void selectCountChanged(int selectCount) {
		if (mActionMode == null)
			return;

		this.mSelectCount = selectCount;
		// A count of zero or less clears the title instead of showing "0".
		mActionMode.setTitle(mSelectCount <= 0 ? null : String.valueOf(mSelectCount));
		mActionMode.invalidate();
	}

	/**
	 * super runs before every guard. The request is then dropped if the window lacks focus, the
	 * fragment is hidden, advanced search is active, or this fragment is not the activity's top
	 * one. Command numbers not listed below do nothing beyond super.
	 */
	@Override
	protected void doFileDetailCommand(boolean isMultiSelect, final int pos, final int command) {
		super.doFileDetailCommand(isMultiSelect, pos,command);

		if (mActivity != null && !mActivity.hasWindowFocus()) {
			//The window is out of focus, skip the request
			return ;
		}

		if(mIsHidden == true){
			return;
		}

		if (CommonResource.isInAdvancedSearchMode()) {
			return;
		}

		if (((NasFileListActivity) mActivity).isCurrnetTopFragment(this) == false) {
			return;
		}

		switch (command) {
		// Command 0 is handled as a plain item click at pos and skips the network and position
		// checks.
		case 0:
			singleEvent.onItemClick(null, null, pos, 0);
			return;
		case 4:
		case 17:
		case 1:
		case 2:
		case 3:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 16:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 19:
		case 20:
		case 21:
		case 22:

			QCL_Server SelServer = ((NasFileListActivity) mActivity).getServer();
			if (QBW_NetworkUtil.needCheckNetwork(SelServer) && !QCL_NetworkCheck.networkIsAvailable(getActivity())) {
				Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
				return;
			}

			FileItem selectedFile;
			// A pos at or beyond the list size is ignored without any message.
			if (mFileList != null && pos < mFileList.size())
				selectedFile = mFileList.get(pos);
			else
				selectedFile = null;

			if (selectedFile == null)
				return;

			// Favourite items resolve to their favourite sub path, search results to their search
			// path, and everything else to the current folder.
			String path = null;
			if (selectedFile.getMyFavoriteFullPath() == null || selectedFile.getMyFavoriteFullPath().isEmpty()) {
				if (selectedFile.getSearchPath() == null)
					path = CommonResource.getCurrentFolderPath();
				else
					path = selectedFile.getSearchPath();
			} else {
				path = selectedFile.getMyFavoriteSubPath();
			}

			DebugLog.log("path: "+path+", this: "+ this);

			refreshFlag = true;
			switch (command) {
			case 1:
				doShareLink(SelServer, path, selectedFile, pos);
				break;
			case 2:
				doShareFile(selectedFile);
				break;
			case 3:
					final QCL_Server finalSelServer = SelServer;
					final FileItem serverFile = selectedFile;
					final String sourcePath = path;
					// Download needs a runtime permission (request 200). The item is copied before
					// downloading, so the listed entry is not passed on.
					DynamicPermissionManager.getInstance().checkPermission(NasFileListFragmentWithCom.this.getActivity(), 200, new QBU_DynamicPermissionCallback(){
						@Override
						public void onPermissionsGranted() {
							FileItem fileItem = new FileItem(serverFile);
							doDownloadFile(finalSelServer, sourcePath, fileItem);
						}

						@Override
						public void onPermissionsDenied(ArrayList<Integer> denyPermissions) {
							Toast.makeText(getActivity(), getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_SHORT).show();
						}
					});
				break;
			case 4:
				doOpenInFile(SelServer, selectedFile);
				break;
			case 5:
				doRenameFile(path, selectedFile);
				break;
			case 6:
				doCopyFile(SelServer, path, selectedFile);
				break;
			case 7:
				doMoveFile(SelServer, path, selectedFile);
				break;
			case 8:
				doDeleteFile(path, selectedFile);
				break;
			case 9:
				doStreamIn(selectedFile);
				break;
			case 10:
				doAddToTranscodeQueue(SelServer, selectedFile);
				break;
			case 11:
				doRemoveFromTranscodeQueue(path, selectedFile);
				break;
			case 12:
				doFromNASToAirPlay(SelServer, selectedFile);
				break;
			case 13:
				doFromNASToDLNA(SelServer, selectedFile);
				break;
			case 14:
				doZipFile(SelServer, selectedFile);
				break;
			case 15:
				doUnZipFile(SelServer, selectedFile);
				break;
			case 16:
				doStreamingTo(SelServer, selectedFile);
				break;
			case 17:
				doShareNow(SelServer, path, selectedFile, pos);
				break;
			case 19:
				doRecover(selectedFile, path);
				break;
			case 20:
				// When isInRecycle rejects the path, the item name is appended so only that entry
				// is emptied. For example, "/a" with "b.txt" becomes "/a/b.txt".
				if (!CommonResource.isInRecycle(path))
					path = path + File.separator + selectedFile.getName();
				doEmptyRecycleBin(path);
				break;
			case 21:
				ArrayList<FileItem> list = new ArrayList<FileItem>();
				list.add(selectedFile);
				doRemoveMyFavorite(list,path);
				break;
			case 22:
				doAddMyFavorite(selectedFile,path);
				break;
			default:
				break;
			}
			break;
		}
	}

	/**
	 * The favourites are walked backwards so that removing index i from newList, a copy in the
	 * same order, leaves every lower index still aligned with myFavoriteList. Items with no
	 * favourite path get path + "/" + name written into them, which changes the caller's items.
	 * Any exception is only printed and no reset task runs.
	 */
	private void doRemoveMyFavorite(ArrayList<FileItem> list,String path) {
		refreshFlag = true;
		mNeedRefresh = true;
		try {
			ArrayList<FileItem> myFavoriteList = CommonResource.getMyFavoriteFolderList();
			ArrayList<FileItem> newList = new ArrayList<FileItem>();
			newList.addAll(myFavoriteList);
			for (int i = myFavoriteList.size() - 1; i >= 0; i--) {
				for (int j = 0; j < list.size(); j++) {
					FileItem item = list.get(j);
					if (item.getMyFavoriteFullPath().isEmpty())
						item.setMyFavoriteFullPath(path + "/" + item.getName());
					String f1 = item.getMyFavoriteFullPath();
					String f2 = myFavoriteList.get(i).getMyFavoriteFullPath();
					if (f1.startsWith("qtf://"))
						f1 = "/home/.Qsync/.qtf_TeamFolder/" + f1;
					if (f2.startsWith("qtf://"))
						f2 = "/home/.Qsync/.qtf_TeamFolder/" + f2;
					if (f1.equals(f2)) {
						newList.remove(i);
					}
				}
			}
			new AsyncMultiResetFavoriteTask(newList, false).execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The item is added and the favourites reset only if no existing entry has the same favourite
	 * full path.
	 */
	private void doAddMyFavorite(FileItem item,String path) {
		refreshFlag = true;
		mNeedRefresh = true;
		ArrayList<FileItem> myFavoriteList = CommonResource.getMyFavoriteFolderList();
		boolean dup = false;
		for (int i = 0; i < myFavoriteList.size(); i++) {
			if (item.getMyFavoriteFullPath().equals(myFavoriteList.get(i).getMyFavoriteFullPath()))
				dup = true;
		}
		if (!dup) {
			item.setMyFavoriteFullPath(path + "/" + item.getName());
			myFavoriteList.add(item);
			new AsyncMultiResetFavoriteTask(myFavoriteList, true).execute();
		}
	}

	private void doRecover(FileItem currentFile, String path) {
		ArrayList<FileItem> list = new ArrayList<FileItem>();
		list.add(currentFile);
		doRecover(list, path);
	}

	/**
	 * A null or empty list shows no dialog. Overwrite sends mode 0 and skip sends mode 1. One item
	 * is sent by bare name, while several are sent as full paths built from each item's search
	 * path, or from path when it has none. The destination is always the single path.
	 */
	private void doRecover(final ArrayList<FileItem> list, final String path) {

		if (list == null || list.size() == 0)
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

		builder.setTitle(R.string.recover_menu);
		builder.setMessage(R.string.qcl_revocer_orginal_file);
		builder.setPositiveButton(R.string.rule_overwirte, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					refreshFlag = true;
					mKeepCurrnetPos = true;

					ArrayList<String> srcList = new ArrayList<String>();

					if (list.size() == 1)
						srcList.add(list.get(0).getName());
					else {
						for (FileItem item : list) {
							String tmpPath = path;
							if (item.getSearchPath() != null && item.getSearchPath().length()>0)
								tmpPath = item.getSearchPath();

							srcList.add(CommonResource.getAdvanceSearchCgiFilePath(tmpPath + File.separator +item.getName(), path));
						}

					}

					ArrayList<String> dstList = new ArrayList<String>();
					dstList.add(path);

					AsyncMultiRecoverTask task = new AsyncMultiRecoverTask(srcList, dstList, 0);
					task.execute();
				} catch (Exception ex) {
					DebugLog.log(ex);
				}
			}
		});

		builder.setNegativeButton(R.string.rule_skip, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					refreshFlag = true;
					mKeepCurrnetPos = true;

					ArrayList<String> srcList = new ArrayList<String>();

					if (list.size() == 1)
						srcList.add(list.get(0).getName());
					else {
						for (FileItem item : list) {

							String tmpPath = path;
							if (item.getSearchPath() != null && item.getSearchPath().length()>0)
								tmpPath = item.getSearchPath();

							srcList.add(CommonResource.getAdvanceSearchCgiFilePath(tmpPath + File.separator + item.getName(), path));
						}

					}

					ArrayList<String> dstList = new ArrayList<String>();
					dstList.add(path);

					AsyncMultiRecoverTask task = new AsyncMultiRecoverTask(srcList, dstList, 1);
					task.execute();

				} catch (Exception ex) {
					DebugLog.log(ex);
				}
			}
		});
		builder.setNeutralButton(com.zendavel.qfile.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.show();
	}

	/**
	 * Emptying the bin happens only after the confirm button; cancel does nothing.
	 */
	private void doEmptyRecycleBin(final String path) {
									  AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

									  builder.setTitle(R.string.qcl_empty_recycle_bin);
									  builder.setMessage(R.string.areYouSure);
									  builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			try {
				refreshFlag = true;


				AsyncEmptyRecycleBinTask task = new AsyncEmptyRecycleBinTask(path);
				task.execute();


			} catch (Exception ex) {
				DebugLog.log(ex);
			}


		}
	});
									  builder.setNegativeButton(com.zendavel.qfile.R.string.cancel, new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {

		}
	});
									  builder.show();
								  }

    private void doDeleteFile(String delPath, FileItem serverFile)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.delete);
        builder.setMessage(R.string.areYouSure);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try {
                    refreshFlag = true;
                    mKeepCurrnetPos = true;
                    ArrayList<String> delNameList = new ArrayList<String>();
                    delNameList.add(serverFile.getName());
                    ArrayList<String> delPathList = new ArrayList<String>();
                    delPathList.add(delPath);
                    // A single delete goes through the multi-delete task as one-element name and
                    // path lists, kept in the same order.
                    new AsyncMultiDeleteTask(delNameList, delPathList).execute();
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        });
        builder.setNegativeButton(com.zendavel.qfile.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.show();
    }

    private void doCopyFile(QCL_Server SelServer, String copyPath, FileItem serverFile)
    {
        Intent intent = new Intent();
        intent.setClass(mActivity, UploadFolderSelector.class);
        intent.putExtra("server", SelServer);
        intent.putExtra("function", 1)
                .putExtra("filename", serverFile.getName())
                .putExtra("filepath", copyPath);
        startActivity(intent);
    }

    private void doMoveFile(QCL_Server SelServer, String fromPath, FileItem serverFile)
    {
        Intent intent = new Intent();
        intent.setClass(mActivity, UploadFolderSelector.class);
        intent.putExtra("server", SelServer);
        intent.putExtra("function", 2)
                .putExtra("filename", serverFile.getName())
                .putExtra("filepath", fromPath);
        // The move picker is started from the activity, not the fragment, so result code 113 is
        // delivered to the activity's onActivityResult. Copy starts its picker with no result.
        mActivity.startActivityForResult(intent, 113);
    }

    private void doRenameFile(final String renamePath, final FileItem serverFile)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        final EditText et = new EditText(mActivity);
        et.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        et.setSingleLine();
        et.setText(serverFile.getName());
        builder.setTitle(R.string.rename)
                .setView(et)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String renameFile = "";
                        try {
                            // Only folders are checked for a hidden-style leading character; a
                            // file name passes straight to the general name check.
                            if((serverFile.getType().equals(CommonResource.FOLDER_TYPE))&&
                                    (CommonFunctions.isHiddenFileName(et.getText().toString())) ){
                                QBU_MessageDialog.show(mActivity, R.string.warning, R.string.qcl_cannot_support_beginning_char);
                                return;
                            }else if(!CommonFunctions.validateFileName(et.getText().toString())){
                                QBU_MessageDialog.show(mActivity, R.string.warning, R.string.str_folder_name_is_empty);
                                return;
                            }
                            renameFile= CommonFunctions.getRefinedFileName(et.getText().toString());

                            // Renaming to the same refined name ends here, before the cache is
                            // touched or any task starts.
                            if(serverFile.getName().equals(renameFile)){
                                return;
                            }
                            // The cached listing is stored under the cache dir by the URL-encoded
                            // path. It is deleted so the next load of the old path is not served
                            // from that cache.
                            String newEncodePath = mActivity.getCacheDir()+"/"+ URLEncoder.encode(renamePath, "UTF-8");
                            CacheParse.deleteCache(newEncodePath);
                        } catch (UnsupportedEncodingException e1) {
                            DebugLog.log(e1);
                        }
                        // Both flags are set before the task starts, the same pair the delete path
                        // sets.
                        refreshFlag = true;
                        mKeepCurrnetPos = true;
                        String[] params = {"doRenamePath"};
                        Bundle bd = new Bundle();
                        bd.putString("renamePath", renamePath);
                        bd.putString("renameOldFile", serverFile.getName());
                        bd.putString("renameNewFile", renameFile);

                        BackgroundOperationTask task = new BackgroundOperationTask(CommonResource.getCurrentFolderPath(), bd);
                        task.execute(params);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        final AlertDialog renameDialog = builder.create();
        et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus){
                    // The dialog window exists only after create(), so the keyboard mode is
                    // applied from the focus listener rather than on the builder.
                    renameDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        renameDialog.show();
    }

    private void doDownloadFile(final QCL_Server SelServer, final String downloadPath, final FileItem serverFile)
    {
        try{
            // When checkFile returns true the download is dropped without any message here.
            if(CommonResource.checkFile(mActivity, serverFile))
            {
                return;
            }
            else if(CommonResource.isNeedToCheckFikeSizeLimite(getActivity(), serverFile))
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setMessage(R.string.str_longer_process_time_may_be_required)
                        .setCancelable(false)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                processDownloadFile(SelServer, downloadPath, serverFile);
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
                return;
            }
            else
            {
                processDownloadFile(SelServer, downloadPath, serverFile);
            }
        }catch(Exception e)
        {
            DebugLog.log(e);
        }
    }

    private void processDownloadFile(final QCL_Server SelServer, final String downloadPath, final FileItem serverFile)
    {
        try{
            String downloadPathTarget = new String( CommonResource.getCurrentFolderPath());
            String downloadPathDest = downloadPath;
            if(serverFile.getSearchPath() != null && serverFile.getSearchPath().length()>0) {
                downloadPathTarget = serverFile.getSearchPath();
            }
            // A favorite overrides any search path and is always handled as a folder. Its type is
            // changed on the shared FileItem itself, not on a copy.
            if(serverFile.getMyFavoriteFullPath() != null && !serverFile.getMyFavoriteFullPath().isEmpty()){
                serverFile.setType(CommonResource.FOLDER_TYPE);
                downloadPathTarget = new String( serverFile.getMyFavoriteSubPath() );
                // team folder paths are mapped onto the Qsync team folder root
                if(downloadPathTarget.startsWith("qtf://")){
                    downloadPathTarget = "/home/.Qsync/.qtf_TeamFolder/"+serverFile.getMyFavoriteFullPath();
                }
                if(serverFile.getMyFavoriteSubPath().equals("qtf:/")){
                    downloadPathTarget = "/home/.Qsync/.qtf_TeamFolder/";
                }

                if(downloadPathDest.startsWith("qtf://")){
                    downloadPathDest = "/home/.Qsync/.qtf_TeamFolder/"+downloadPathDest;
                }
                if(downloadPathDest.equals("qtf:/")){
                    downloadPathDest = "/home/.Qsync/.qtf_TeamFolder/";
                }
            }
            serverFile.setTargetPath(downloadPathTarget);
            // Local files go to the download root plus the server name, one subfolder per server.
            serverFile.setDownloadDestPath( SystemConfig.getDownloadPath(mActivity)+session.getServerName()+"/" );
            // With no bound download service nothing is queued, but the background task page below
            // is still opened.
            if(mDownloadService!=null)
            {
                mDownloadService.addDownloadItem(SelServer, serverFile, downloadPathDest, CommonResource.transferRealtoDispalyPath(mActivity, downloadPathDest), true);
            }
            Intent intent= new Intent();
            // If the task activity is already in the back stack, CLEAR_TOP closes the activities
            // above it instead of stacking a second copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("bg_task_page_type", 1);
            intent.setClass(mActivity, QfileBackgroundTaskActivity.class);
            startActivity(intent);
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private  void doShareLink(QCL_Server SelServer, String shareLinkPath, FileItem serverFile, int position)
    {
        if(shareLinkPath.startsWith("qtf://")){
            shareLinkPath = "/home/.Qsync/.qtf_TeamFolder/"+shareLinkPath;
        }
        if(serverFile.getMyFavoriteFullPath() != null && !serverFile.getMyFavoriteFullPath().isEmpty()){
            if(shareLinkPath.equals("qtf:/")){
                shareLinkPath = "/home/.Qsync/.qtf_TeamFolder/";
            }
        }
        // The share link page opens for admins, or when validNASFWversion accepts the session
        // firmware against "4.1.0"; all others only get the toast.
        if(this.session.isAdmin() || QCL_FirmwareParserUtil.validNASFWversion("4.1.0", this.session.getFirmwareVersion()))
        {
            Intent intent = ShareLinkSettingEx.createIntent(mActivity, SelServer, shareLinkPath, serverFile);
            // The bitmap is read from the adapter at this position, so position must still match
            // the row of serverFile.
            ShareLinkSettingEx.setFileImageBitmap(mFileListAdapter.getBitmapAt(position));
            startActivity(intent);

        }else{
            Toast.makeText(mActivity,R.string.only_admin, Toast.LENGTH_LONG).show();
        }

    }

    private  void doShareNow(final QCL_Server SelServer, final String shareNowPath, final FileItem serverFile, final int position)
    {
        try
        {
            DynamicPermissionManager.getInstance().checkPermission(this.getActivity(), 200, new QBU_DynamicPermissionCallback()
            {
                @Override
                public void onPermissionsGranted()
                {
                    String fileName = serverFile.getName();
                    String strFullPath = SystemConfig.getDownloadPath(mActivity);
                    File file = new File(strFullPath+session.getServerName()+"/"+fileName);

                    if (file.exists()) {
                        // if file is larger than 20 MB
                        if (file.length() >= 20971520L) {
                            // append share link
                            if (CommonResource.supportSharelink(session, serverFile)) {
                                CommonResource.showShareNowOverSize(getActivity(), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        doShareLink(SelServer, shareNowPath, serverFile, position);
                                    }
                                });
                            } else {
                                // display not support share now when file is large than 20 MB
                                CommonResource.showOverSizeMessage(getActivity());
                            }
                        } else {
                            CommonResource.shareFileNow(getActivity(), file);
                        }
                    } else {
                        // With no local copy, the size the server reports for the item is used
                        // instead. It is parsed with Long.valueOf, so it must hold a plain number.
                        if (Long.valueOf(serverFile.getSize()) >= 20971520L) {
                            if (CommonResource.supportSharelink(session, serverFile)) {
                                CommonResource.showShareNowOverSize(getActivity(), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        doShareLink(SelServer, shareNowPath, serverFile, position);
                                    }
                                });
                            } else {
                                CommonResource.showOverSizeMessage(getActivity());
                            }
                        } else {
                            FileDetailDownloadFile fileDetailDownloadFile = new FileDetailDownloadFile(mActivity);
                            fileDetailDownloadFile.startDownloadFile(getActivity(), session, serverFile, 17);
                        }
                    }
                }

                @Override
                public void onPermissionsDenied(ArrayList<Integer> deniedPermission)
                {
                    Toast.makeText(getActivity(), getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_SHORT ).show();
                }
            });
        }
        catch(Exception e)
        {
            DebugLog.log(e);
        }

    }

    private void doZipFile(QCL_Server SelServer, FileItem serverFile)
    {
        // A null item or a null name does nothing.
        if(serverFile != null){
            String backupName = serverFile.getName();

            if(backupName != null){
                ArrayList<String> list = new ArrayList<String>();
                list.add(backupName);
                String zipFileName = backupName;
                // Only a file name with a dot loses its last extension: "report.tar.gz" becomes
                // "report.tar", and ".bashrc" becomes "". Folder names are never cut.
                if(!CommonResource.isFolderType(serverFile.getType()) && backupName.contains(".")) {
                    zipFileName = backupName.substring(0, backupName.lastIndexOf("."));
                }
                Intent intent = new Intent();
                intent.setClass(mActivity, ZipSettingsActivity.class);
                // The zip is always written to the current folder, and the list holds only the
                // item's bare name.
                Bundle bundle = new Bundle();
                bundle.putString("zip_file_path", CommonResource.getCurrentFolderPath());
                bundle.putString("zip_file_name",zipFileName);
                bundle.putStringArrayList("zip_content_item_list", list);
                intent.putExtras(bundle);
                intent.putExtra("server", SelServer);
                startActivity(intent);
            }
        }
    }

    private void doUnZipFile(QCL_Server SelServer, FileItem serverFile)
    {
        if(serverFile != null){
            try{

                ArrayList<String> list = new ArrayList<String>();
                list.add(serverFile.getName());
                Intent intent = new Intent();
                intent.setClass(mActivity, UnzipSettingsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("unzip_file_dest_path", CommonResource.getCurrentFolderPath());
                bundle.putString("unzip_file_full_path_name", CommonResource.getCurrentFolderPath()+"/"+serverFile.getName());
                bundle.putInt("unzip_file_type", CommonResource.getCurrentFolderPath().startsWith("/home/.Qsync/.qtf_TeamFolder")?1:0);
                String unzippath = CommonResource.getCurrentFolderPath();
                if(serverFile.getSearchPath() != null && serverFile.getSearchPath().length() > 0) {
                    unzippath = serverFile.getSearchPath();
                    if(unzippath.startsWith("qtf://")){
                        unzippath = "/home/.Qsync/.qtf_TeamFolder/"+unzippath;
                    }
                }
                // These puts overwrite the dest path and full path name set above, so the
                // search-path values are the ones sent. The type flag is still taken from the
                // current folder, not from the search path.
                bundle.putString("unzip_file_dest_path", unzippath);
                bundle.putString("unzip_file_full_path_name", unzippath+"/"+serverFile.getName());
                bundle.putInt("unzip_file_type", CommonResource.getCurrentFolderPath().startsWith("/home/.Qsync/.qtf_TeamFolder")?1:0);
                bundle.putStringArrayList("unzip_content_item_list", list);
                intent.putExtras(bundle);
                intent.putExtra("server", SelServer);
                startActivity(intent);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    private  void doShareFile(final FileItem serverFile)
    {
        DynamicPermissionManager.getInstance().checkPermission(this.getActivity(), 200, new QBU_DynamicPermissionCallback()
        {
            @Override
            public void onPermissionsGranted()
            {
                String fileName = serverFile.getName();
                String strFullPath=SystemConfig.getDownloadPath(mActivity);
                File file = new File( strFullPath+session.getServerName()+"/"+fileName);

                // new File never returns null, so only the exists() check decides this branch.
                if(file != null && file.exists()){
                    // This limit is 20000000 bytes in decimal, a little under the 20971520 used by
                    // doShareNow, so the two share paths cut off at different sizes.
                    if (file.length() < 20000000) {
                        final File exportedFile = file;
                        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.share_Title)+ " - "+fileName);
                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_Title)+" - "+fileName);
                        emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, QCL_Uri.parse("file://"+exportedFile.getAbsolutePath(), getActivity(), emailIntent));
                        // The message/rfc822 type limits the chooser to apps that take mail.
                        emailIntent.setType("message/rfc822");

                        startActivity(Intent.createChooser(emailIntent, getString(R.string.str_choose_email_client)));
                    } else {
                        Toast.makeText(mActivity, R.string.over20m, Toast.LENGTH_LONG).show();
                    }
                }else{
                    // With no local copy, the server-reported size decides between downloading
                    // first and refusing.
                    if (Long.valueOf(serverFile.getSize())<20000000) {
                        FileDetailDownloadFile fileDetailDownloadFile = new FileDetailDownloadFile(mActivity);
                        fileDetailDownloadFile.startDownloadFile(getActivity(), session, serverFile, 2);
                    } else {
                        Toast.makeText(mActivity, R.string.over20m, Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onPermissionsDenied(ArrayList<Integer> deniedPermission)
            {
                Toast.makeText(getActivity(), getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_SHORT ).show();
            }
        });
    }
    private void doOpenInFile(QCL_Server SelServer, FileItem item)
    {
        boolean needDownload = true;

        // A local copy is looked for only on TV remote servers; every other server always
        // downloads first.
        if(SelServer != null ? SelServer.isTVRemoteByAuto():false){
            String filePath = "";
            // A non-empty real local path picks the "real" transfer path variant for the same full
            // folder path.
            if(!CommonResource.getCurrentRealLoaclPath().isEmpty()){
                filePath = QCL_BoxServerUtil.getTasLocalRealTransferPath(SelServer, CommonResource.getCurrentFullFolderPath(item), false);
            }else{
                filePath = QCL_BoxServerUtil.getTasLocalTransferPath(SelServer, CommonResource.getCurrentFullFolderPath(item), false);
            }
            // The field is set here and read outside this method when the existing copy is opened.
            downloadFile = new File(filePath);
            if(downloadFile != null && downloadFile.exists()){
                needDownload = false;
            }
        }

        if(needDownload == true){
            FileDetailDownloadFile fileDetailDownloadFile = new FileDetailDownloadFile(mActivity);
            fileDetailDownloadFile.startDownloadFile(getActivity(), session, item, 4);
        }else{
            openWithOtherAPP();
        }
    }

    private void doStreamIn(FileItem stream_item)
    {
        String fileType = stream_item.getType();
        // Audio streams on SDK above 10, or on older SDKs only when the session is not https.
        // Other types fall through and nothing happens.
        if(fileType.equals(CommonResource.AUDIO_TYPE) && (Build.VERSION.SDK_INT > 10 || !session.getSSL().equals("https://")))
        {
            streamAudioWithOtherApps();
        }
        else if(fileType.equals(CommonResource.VIDEO_TYPE) && stream_item.getPath().contains("http://"))
        {
            try {
                CommonResource.startOnlineVideoStreamingProcess(mActivity, session, stream_item);
            } catch (Exception e) {
                DebugLog.log(e);
                if(e.getMessage().contains("No Activity found to handle Intent"))
                {
                    Toast.makeText(mActivity, getString(R.string.str_please_check_you_have_appropriate_video_player), Toast.LENGTH_LONG).show();
                }
                DebugLog.logE("error: "+e.getMessage());
            }
        }
    }

    private void doAddToTranscodeQueue(QCL_Server svr, FileItem selectedItem)
    {
        // A null session or firmware not accepted against "4.0.2" skips the settings page and
        // queues the transcode task directly.
        if(this.session != null && QCL_FirmwareParserUtil.validNASFWversion("4.0.2", session.getFirmwareVersion()))
        {
            Intent intent = VideoTranscodeSettingsActivity.createIntent(mActivity, svr, this.session, CommonResource.getCurrentFolderPath(), selectedItem);
            mActivity.startActivityForResult(intent, 3);
        }
        else
        {
            BackgroundVideoTranscodeTask backgroundVideoTranscodeTask = new BackgroundVideoTranscodeTask(mActivity, session, 3, CommonResource.getCurrentFolderPath(),selectedItem.getName() );
            backgroundVideoTranscodeTask.execute();
        }
    }

    private void doRemoveFromTranscodeQueue(String path,FileItem item)
    {
        BackgroundVideoTranscodeTask backgroundVideoTranscodeTask = new BackgroundVideoTranscodeTask(mActivity, session, 5, path,item.getName() );
        backgroundVideoTranscodeTask.execute();
    }

    private void doFromNASToAirPlay(QCL_Server SelServer, FileItem selectedItem)
    {
        ArrayList<FileItem> list = new ArrayList<FileItem>();
        list.add(selectedItem);
        Intent intent = new Intent(mActivity, MultiMediaDeviceActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("MultiMediaDeviceType", "Airplay");
        intent.putExtras(bundle);
        intent.putExtra("server", SelServer);
        // The file list is handed over through a static setter, not the intent, so it has to be
        // set before the activity starts. The DLNA variant does the same.
        MultiMediaDeviceActivity.setFileList(list);

        startActivity(intent);
    }

    private void doFromNASToDLNA(QCL_Server SelServer, FileItem selectedItem)
    {
        ArrayList<FileItem> list = new ArrayList<FileItem>();
        list.add(selectedItem);
        Intent intent = new Intent(mActivity, MultiMediaDeviceActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("MultiMediaDeviceType", "DLNA");
        intent.putExtras(bundle);
        intent.putExtra("server", SelServer);
        MultiMediaDeviceActivity.setFileList(list);

        startActivity(intent);
    }


    private void doStreamingTo(QCL_Server item_Server,FileItem item)
    {
        String mediaType;
        String fileType = item.getType();
        if(fileType.equals(CommonResource.AUDIO_TYPE))
        {
            mediaType = "audio";
        }
        else if(fileType.equals(CommonResource.PHOTO_TYPE))
        {
            mediaType = "photo";
        }
        else
        {
            mediaType = "video";
        }
        // The shared field is cleared first so the device dialog gets exactly this one item.
        this.selectMediaItem.clear();
        this.selectMediaItem.add(item);
        MultiZoneUtil.showDMCListDlg(this.mActivity, this.session, item_Server, mediaType, false, this.selectMediaItem, 0, false);
    }

    @SuppressWarnings("deprecation")
    private void streamAudioWithOtherApps() {
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);

        // String.replace swaps every func=download in the path for func=get_viewer. The result is
        // stored as the file's http path before it is parsed.
        String streamUrl = currentFile.getPath().replace("func=download", "func=get_viewer");
        currentFile.setHttpPath(streamUrl);
        Uri uri = QCL_Uri.parse(currentFile.getHttpPath(), getActivity(), intent);

        ConfigDebugToast.show(mActivity, "http Link: " + currentFile.getHttpPath(), Toast.LENGTH_LONG);

        intent.setDataAndType(uri, mMimeTypes.getMimeType(currentFile.getName()));
        // ActivityNotFoundException means no installed app handles this MIME type, and the user
        // gets a toast. Any other failure is only logged.
        try {
            mActivity.startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mActivity, R.string.str_please_check_you_have_appropriate_application_to_open_it, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * The multizone flag is true only when multizone is both supported and enabled.
     */
    @Override
    public void onFileInfoClick(boolean isChecked, int position, FileItem fileItem, Drawable drawable, QCL_Server server, QCL_Session session) {
        ((IDrawerSetInfo)mActivity).notifyFileInfoClick(isChecked, position, fileItem, drawable, server, session, CommonResource.isCanShowMultizone() && CommonResource.showMultizone);
    }

    public void onEvent(QCL_MessageEvent event){
        // Messages with no payload are ignored, and codes other than 6 do nothing.
        if (event.message != null){
            switch (event.message.what) {
                case 6:
                    resetToSinglePickMode();
                    break;
            }
        }
    }

    /**
     * Thumbnails are fetched here only for TOGO box sessions. The stop flag is cleared before
     * restarting the chain.
     */
    private void startLoadingThumbnail() {
        if(session != null && session.isToGoBox()) {
            stopLoadingThumb = false;
            getThumb();
        }
    }

    /**
     * Only sets the flag. A load already in progress still finishes, but its callback's getThumb
     * returns at once.
     */
    private void stopLoadingThumbnail() {
        if(session != null && session.isToGoBox()) {
            stopLoadingThumb = true;
        }
    }

    /**
     * Loads at most one thumbnail per call. The loop breaks after starting a single load, and
     * every callback calls getThumb again, so thumbnails download one after another. The chain
     * ends when no photo is left without a thumbnail or failure flag, or when stopLoadingThumb is
     * set.
     */
    private void getThumb(){

        if(stopLoadingThumb) return;
        for (final FileItem fileItem : mFileList) {
            if(fileItem.getType() == CommonResource.PHOTO_TYPE &&
                    SystemConfig.DISPLAY_PHOTO_THUMB == 1 &&
                    fileItem.getThumbnail() == null &&
                    !fileItem.getDownloadThumbnailFail()) {
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showStubImage(MultiIconUtil.getIconFilterDrawableResId(fileItem)) // resource or drawable
                        .showImageForEmptyUri(MultiIconUtil.getIconFilterDrawableResId(fileItem))
                        .showImageOnFail(MultiIconUtil.getIconFilterDrawableResId(fileItem))
                        .cacheInMemory(false)
                        .cacheOnDisc(false)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();
                // Load image, decode it to Bitmap and return Bitmap to callback
                CommonResource.getImageLoaderInstance(getActivity().getApplicationContext())
                        .loadImage(MultiSelectAdapter.generateUrl(session, fileItem), new ImageSize(80, 80), options, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                thumbRetry();
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                thumbRetry();
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                if (loadedImage != null && loadedImage.getWidth() != 0 && loadedImage.getHeight() != 0) {
                                    int width = loadedImage.getWidth();
                                    int height = loadedImage.getHeight();
                                    float scale;
                                    // Scales the longest side down to 80 px and keeps the aspect
                                    // ratio. For example, 400x200 gives a scale of 80/400 = 0.2
                                    // and a result of 80x40. Only images that were scaled down are
                                    // passed to ThumbnailUploader; images already within 80 px are
                                    // kept as they are.
                                    if (width > 80 || height > 80) {
                                        if (width > height)
                                            scale = 80.0f / (float) (width);
                                        else
                                            scale = 80.0f / (float) (height);
                                        Matrix matrix = new Matrix();
                                        matrix.postScale(scale, scale);
                                        loadedImage = Bitmap.createBitmap(loadedImage, 0, 0, width, height, matrix, false);
                                        if(loadedImage != null){
                                            fileItem.setThumbnail(loadedImage);
                                            fileItem.setDownloadThumbnailFail(false);
                                            ThumbnailUploader thumbnailUploader = new ThumbnailUploader();
                                            thumbnailUploader.startUploadThumb(fileItem,session);
                                        }
                                        else {
                                            fileItem.setThumbnail(null);
                                            fileItem.setDownloadThumbnailFail(true);
                                        }
                                    } else {
                                        fileItem.setThumbnail(loadedImage);
                                        fileItem.setDownloadThumbnailFail(false);
                                    }

                                } else {
                                    // A null or zero-sized bitmap counts as a final failure
                                    // without retries. The chain then continues straight from this
                                    // callback instead of going through the UI thread.
                                    fileItem.setThumbnail(null);
                                    fileItem.setDownloadThumbnailFail(true);
                                    getThumb();
                                    return;
                                }

                                // The next load is posted to the UI thread. When the fragment has
                                // no activity, nothing is posted and the chain stops here.
                                if(getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try{
                                                mFileList.indexOf(fileItem);
                                            }catch(Exception e){
                                                e.printStackTrace();
                                            }
                                            getThumb();
                                        }
                                    });
                                }
                            }

                            private void thumbRetry() {
                                // The same item is tried again until its retry count reaches 2.
                                // Then it is marked failed, so the next getThumb skips it and
                                // moves on instead of looping forever.
                                if(fileItem.getThumbRetryCount() == 2){
                                    fileItem.setThumbnail(null);
                                    fileItem.setDownloadThumbnailFail(true);
                                }
                                else
                                    fileItem.addThumbRetryCount();
                                getThumb();
                            }

                        });

                break;
            }
        }
    }

    private void registerEjectBroadcastEvent() {
        // Registration runs off the UI thread and also assigns the session field there. TOGO box
        // sessions without admin rights skip it, and unregisterEjectBroadcastEvent uses the same
        // test so the two calls stay paired. Failures, such as a null activity, are only logged.
        new Thread(new Runnable() {
            public void run() {
                try {
                    session = getSession();

                    if(session != null && session.isToGoBox() && !session.isAdmin()) {
                        return;
                    }
                    IntentFilter intFilter = new IntentFilter();
                    intFilter.addAction("eject_storage");
                    getActivity().registerReceiver(ejectBroadcast, intFilter);
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        }).start();
    }

    private void unregisterEjectBroadcastEvent() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    session = getSession();

                    if(session != null && session.isToGoBox() && !session.isAdmin()) {
                        return;
                    }
                    getActivity().unregisterReceiver(ejectBroadcast);
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        }).start();
    }

    public class BaseChromecastListener extends MediaCastListenerImpl{
        @Override
        public void onRemoteMediaInvoke() {
            // Opens the selected item only if the user connected the cast device, the wait dialog
            // was not cancelled, and a file is still selected. Otherwise the cancel flag is reset
            // so the next selection is not blocked. mSelectItemType must have been set by
            // showWaitCastProcessDlg, since equals is called on it.
            if (mConnectCastManually && !mCancelClickItemCastProcess && currentFile!=null) {
                if(mCastProgressHandler != null) {
                    mCastProgressHandler.sendEmptyMessage(2);
                }

                if (mSelectItemType.equals(CommonResource.PHOTO_TYPE)) {
                    gotoPhotoPlayer();
                }
                else if (mSelectItemType.equals(CommonResource.VIDEO_TYPE)) {
                    CommonResource.startOnlineVideoStreamingProcess(
                            mActivity,
                            session,
                            currentFile);
                }
                else if (mSelectItemType.equals(CommonResource.AUDIO_TYPE)) {
                    gotoAudioPlayer();
                }
            }
            else {
                mCancelClickItemCastProcess = false;
            }
        }

        @Override
        public void onDeviceConnected(CastDevice castDevice) {
            // Connect and disconnect mirror each other. Both clear currentFile so a stale
            // selection is not played on the new output, and both switch all three player managers
            // to the same output mode.
            mConnectCastManually = true;
            if (mMultiZoneManager!=null) {
                mMultiZoneManager.setCanShowDeviceOutputMenu(false);
            }
            if (mAudioPlayerManager.getCurrentPlaybackFileType() == 3) {
                mAudioPlayerManager.reset();
                mAudioPlayerManager.clearNowPlayingList();
                mAudioPlayerManager.hideNotificationBar();
            }
            CommonResource.setChromecastConnect(true);
            updateActionbarIcon();
            currentFile = null;
            mPhotoPlayerManager.setOutputMode(4);
            mVideoPlayerManager.setOutputMode(4);
            mAudioPlayerManager.setOutputMode(4);
        }

        @Override
        public void onDeviceDisconnected() {
            mConnectCastManually = false;
            if (mMultiZoneManager!=null) {
                mMultiZoneManager.setCanShowDeviceOutputMenu(true);
            }
            CommonResource.setChromecastConnect(false);
            updateActionbarIcon();
            currentFile = null;
            mPhotoPlayerManager.setOutputMode(0);
            mVideoPlayerManager.setOutputMode(0);
            mAudioPlayerManager.setOutputMode(0);
        }
    }

    public class ProgressDlgOnKeyListener implements DialogInterface.OnKeyListener {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Any key on the wait dialog cancels the pending cast action. Returning false leaves
            // the key unconsumed, so the dialog's own key handling still runs.
            mCancelClickItemCastProcess = true;
            currentFile = null;
            return false;
        }
    };

    private void gotoPhotoPlayer(){
        if (currentFile == null)
            return;

        QCL_Server server = ((NasFileListActivity) mActivity).getServer();
        // The server id comes from the activity's server, falls back to the session's server, and
        // stays empty if neither exists.
        String currentServerId = "";
        if (server != null) {
            currentServerId = server.getUniqueID();
        } else {
            if (session!=null) {
                if (session.getServer()!=null) {
                    currentServerId = session.getServer().getUniqueID();
                }
            }
        }

        // The player is given only the photo entries of the current list, with currentFile as the
        // starting item.
        ArrayList<FileItem> list = ListController.getPhotoList(mFileList);
        PhotoPlayer.setPhotoList(list, currentFile);
        if (mPhotoPlayerManager!=null) {
            mPhotoPlayerManager.setSession(session);
            mPhotoPlayerManager.playbackSongList(
                    list,
                    currentFile,
                    mCastManager.isApplicationConnected(),
                    currentServerId,
                    1);
        }
        Intent intent = new Intent();
        intent.putExtra("server", server);
        intent.putExtra("session", session);
        intent.setClass(mActivity, PhotoPlayer.class);
        mActivity.startActivityForResult(intent, 113);
    }

    private void gotoAudioPlayer(){
        if (currentFile == null)
            return;

        QCL_Server server = ((NasFileListActivity) mActivity).getServer();
        String currentServerId = "";
        if (server != null) {
            currentServerId = server.getUniqueID();
        } else {
            if (session!=null) {
                if (session.getServer()!=null) {
                    currentServerId = session.getServer().getUniqueID();
                }
            }
        }

        // If the same audio is already loaded and the player status is not 3, the existing player
        // is brought to the front and the playlist is left alone.
        if (mAudioPlayerManager != null && mAudioPlayerManager.iSamesAudio(currentFile) && mAudioPlayerManager.getPlayerStatus() != 3) {
            Intent intent = new Intent(mActivity, AudioPlayer.class);
            intent.putExtra("server", server);
            intent.putExtra("session", session);
            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            intent.putExtra("issameaudio", true);
            startActivity(intent);
        } else {
            ArrayList<FileItem> list = ListController.getAudioList(mFileList);
            AudioPlayer.setAudioList(list, currentFile);
            if (mAudioPlayerManager!=null) {
                mAudioPlayerManager.playbackSongList(
                        list,
                        currentFile,
                        mCastManager.isApplicationConnected(),
                        currentServerId,
                        3);
            }
            Intent intent = new Intent();
            intent.setClass(mActivity, AudioPlayer.class);
            intent.putExtra("server", server);
            intent.putExtra("session", session);
            intent.putExtra("issameaudio", false);
            startActivity(intent);
        }
    }

    private void showWaitCastProcessDlg(String selectItemType) {
        // The item type is recorded and the cancel flag reset before the dialog is shown, so an
        // earlier cancel cannot suppress this request.
        mSelectItemType = selectItemType;
        mCancelClickItemCastProcess = false;
        mCastProgressHandler = QBU_DialogManagerV2.getWaitingDialogHandler(getActivity(), "", false, new ProgressDlgOnKeyListener());
        mCastProgressHandler.sendEmptyMessage(1);
    }

    public boolean checkNetwork() {
        QCL_Server server = null;
        if (mActivity != null) {
            server = ((NasFileListActivity) mActivity).getServer();
        }
        // When the server needs no network check, this returns true without testing connectivity.
        // The server is null if there is no activity.
        boolean needCheckNetwork = QBW_NetworkUtil.needCheckNetwork(server);
        if (needCheckNetwork) {
            if (!QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                return false;
            }
        }
        return true;
    }

    private void listViewForMultiParameterSetting() {
    }

    private void listViewForSingleParameterSetting() {
    }

    @Override
    public void onFileItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks are routed by choice mode. In multi-select mode the checked-state listener is
        // called with a null parent.
        if (mListView.getChoiceMode() == AbsListView.CHOICE_MODE_NONE) {
            singleEvent.onItemClick(parent, view, position, id);
        } else {
            onUpdateItemCheckedStatusEvent.onItemClick(null, view, position, id);
        }
    }

    @Override
    public boolean onFileItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // In multi-select mode long clicks return false, so the event is not consumed.
        if (mListView.getChoiceMode() == AbsListView.CHOICE_MODE_NONE) {
            return onItemLongClickListener.onItemLongClick(parent, view, position, id);
        } else {
            return false;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The grid column count is recomputed for the new orientation.
        if (mFileListGridView != null) {
            mFileListGridView.setColumnCount(getFolderViewColumns(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE));
        }
    }

    public void setCurrentRealPathToCom() {

            // A null or empty path is not published, and the previously published path stays in
            // effect.
            if (mTempCurrentRealLocalPath != null && !mTempCurrentRealLocalPath.isEmpty())
                CommonResource.setCurrentRealLoaclPath(mTempCurrentRealLocalPath);

    }

    public void setCurrentFolderPathToCom(LinkedList<String> folderPath) {
        if (folderPath != null) {
            // Keeps a copy so later changes to the caller's list do not change the stored path.
            // With null, the last copy is published again.
            mTempCurrentFolderPath = new LinkedList<String>();
            for (int i = 0; i < folderPath.size(); i++)
                mTempCurrentFolderPath.add(folderPath.get(i));
        }

        if (mTempCurrentFolderPath != null)
            CommonResource.setCurrentFolderPath(mTempCurrentFolderPath);

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        mIsHidden = hidden;
        // On becoming visible, the top fragment publishes its own paths to CommonResource again
        // and re-reads the list/grid preference. The title is reset only at the root (no parent
        // path) and when not filtering. Filter modes 1 and 2 show the favourites title.
        if (!hidden) {
            try {
                NasFileListActivity activity = (NasFileListActivity)mActivity;

                if (!activity.isCurrnetTopFragment(this)) {
                    return;
                }
                setCurrentRealPathToCom();
                setCurrentFolderPathToCom(null);

                SharedPreferences sp = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", 0);
                mListViewType = sp.getBoolean("is list view", true);
                displayFilesByViewType();

                // The mActivity null check here comes after mActivity has already been
                // dereferenced above. Any exception in this block is only logged.
                if ((mParentPath == null || mParentPath.isEmpty()) && (!FilterList && mActivity != null)) {
                    if (mDoFilterList == 1 || mDoFilterList ==2) {
                        ((IDrawerSetInfo)mActivity).setTitle(getString(R.string.qcl_my_favorite));
                    }
                    else {
                        ((IDrawerSetInfo)mActivity).setTitle(getString(com.zendavel.qfile.R.string.appName));
                    }

                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    }

    private int getCurrentFileDisplayCount() {
        int retvalue = 0;
        // This also changes showCount. When the position is kept, the count grows to showStart +
        // 500; for example, showStart 1000 gives 1500.
        if (mKeepCurrnetPos)
            showCount = showStart + 500;
        retvalue= showCount;
        return retvalue;
    }

    public String getTempCurrentFolderPath() {
        String result = "";
        // Returns an empty string for a missing or empty path. The segments are joined with no
        // separator, so any separators must already be inside them.
        if (mTempCurrentFolderPath == null || mTempCurrentFolderPath.size() == 0)
            return result;
        for (String item : mTempCurrentFolderPath)
            result+=item;
        return result;
    }

    public void requestDefaultFocus() {
    }

    public class GetDMCListProgressDlgOnKeyListener implements DialogInterface.OnKeyListener {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Any key on the progress dialog sets the flag, not only Back. Returning false leaves
            // the key unconsumed, so the dialog still handles it normally.
            mCancelClickItemGetDMCListProcess = true;
            return false;
        }
    }

    public class AsyncMultiRecoverTask extends AsyncTask<Void, Void, NasDaemonTaskState> {
        private ArrayList<String> mNames, mPaths;
        private NasDaemonTaskState mResult = new NasDaemonTaskState();
        private int mMode = 0;
        private Dialog mProgressDialog;

        public AsyncMultiRecoverTask(ArrayList<String> names, ArrayList<String> path, int mode) {
            mNames = names;
            mPaths = path;
            mMode = mode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                // If showing the dialog throws, the task is cancelled, so onPostExecute is skipped
                // and only onCancelled runs.
                mProgressDialog = QBU_DialogManagerV2.showTransparentDialog(mActivity, false, true, "");
                mProgressDialog.setCancelable(true);
                mProgressDialog.setCanceledOnTouchOutside(false);
                // Dismissing the dialog, by Back or by onCancelled, cancels the task with
                // interruption. A second cancel(true) after the first has no further effect.
                mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        cancel(true);
                    }
                });
            } catch (Exception e) {
                DebugLog.log(e);
                cancel(true);
            }
        }

        @Override
        protected NasDaemonTaskState doInBackground(Void... params) {
            try {
                // All names are recovered from a single source folder, mPaths.get(0). An empty
                // list throws, the exception is caught, and the default NasDaemonTaskState is
                // returned.
                mResult = ListController.multiRecover(session, mPaths.get(0), mNames, mNames.size(), mMode, null);
            } catch (Exception e) {
                DebugLog.log(e);
            }
            return mResult;
        }

        @Override
        protected void onCancelled() {
            if (mProgressDialog != null && mProgressDialog.isShowing() && !mActivity.isFinishing()) {
                mProgressDialog.dismiss();
            }
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(NasDaemonTaskState result) {
            super.onPostExecute(result);
            try {
                if (mProgressDialog != null && mProgressDialog.isShowing() && mActivity != null && !mActivity.isFinishing())
                    mProgressDialog.dismiss();
                if (mActivity != null) {
                    // Status 4 means permission denied and 46 means remote folder or permission
                    // error. Any other value except 1 shows the generic failure toast, and 1 shows
                    // nothing.
                    if (mResult.getStatus() == 4) {
                        Toast.makeText(mActivity, getResources().getString(R.string.qcl_folder_permission_denied), Toast.LENGTH_SHORT).show();
                    } else if (mResult.getStatus() == 46) {
                        Toast.makeText(mActivity, CommonResource.getRemoteFolderorPermissionError(getActivity()), Toast.LENGTH_LONG).show();
                    } else if (mResult.getStatus() != 1) {
                        Toast.makeText(mActivity, R.string.qcl_fail, Toast.LENGTH_SHORT).show();
                    }
                }
                // The list is refreshed on every outcome, including failure. The listener is
                // called with a null view.
                enterRefreshEvent.onClick(null);
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    }

    public class AsyncEmptyRecycleBinTask extends AsyncTask<Void, Void, NasDaemonTaskState> {
        private String mPaths;
        private NasDaemonTaskState mResult = new NasDaemonTaskState();
        private Dialog mProgressDialog;

        public AsyncEmptyRecycleBinTask(String path) {
            mPaths = path;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                mProgressDialog = QBU_DialogManagerV2.showTransparentDialog(mActivity, false, true, "");
                mProgressDialog.setCancelable(true);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        cancel(true);
                    }
                });
            } catch (Exception e) {
                DebugLog.log(e);
                cancel(true);
            }
        }

        @Override
        protected NasDaemonTaskState doInBackground(Void... params) {
            try {
                // The fragment session is passed as is. If it is null, the exception is logged and
                // the default state is returned.
                mResult = ListController.emptyRecycleBin(session, mPaths, null);
            } catch (Exception e) {
                DebugLog.log(e);
            }
            return mResult;
        }

        @Override
        protected void onCancelled() {
            if (mProgressDialog != null && mProgressDialog.isShowing() && !mActivity.isFinishing()) {
                mProgressDialog.dismiss();
            }
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(NasDaemonTaskState result) {
            super.onPostExecute(result);
            try {
                if (mProgressDialog != null && mProgressDialog.isShowing() && mActivity != null && !mActivity.isFinishing())
                    mProgressDialog.dismiss();
                if (mActivity != null) {
                    if (mResult.getStatus() == 4) {
                        Toast.makeText(mActivity, getResources().getString(R.string.qcl_folder_permission_denied), Toast.LENGTH_SHORT).show();
                    } else if (mResult.getStatus() == 46) {
                        Toast.makeText(mActivity, CommonResource.getRemoteFolderorPermissionError(getActivity()), Toast.LENGTH_LONG).show();
                    } else if (mResult.getStatus() != 1) {
                        Toast.makeText(mActivity, R.string.qcl_fail, Toast.LENGTH_SHORT).show();
                    }
                }
                enterRefreshEvent.onClick(null);
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    }

    public class AsyncMultiDeleteTask extends AsyncTask<Void, Void, NasDaemonTaskState> {
        private ArrayList<String> mNames, mPaths;
        private NasDaemonTaskState mResult = new NasDaemonTaskState();
        /**
         * Cleared by the dialog's dismiss listener to end the status polling loop on older
         * firmware.
         */
        private boolean continueGetStatus = true;
        private Dialog mProgressDialog;

        public AsyncMultiDeleteTask(ArrayList<String> names, ArrayList<String> path) {
            mNames = names;
            mPaths = path;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                mProgressDialog = QBU_DialogManagerV2.showTransparentDialog(mActivity, false, true, "");
                mProgressDialog.setCancelable(true);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        cancel(true);
                        continueGetStatus = false;
                    }
                });
            } catch (Exception e) {
                DebugLog.log(e);
                cancel(true);
            }
        }

        @Override
        protected NasDaemonTaskState doInBackground(Void... params) {
            try {
                mResult = ListController.multiDelete(session, mPaths.get(0), mNames, mNames.size(), null);
                // When the firmware passes the check against 4.3.0, the status is read only once.
                // The job is then handed to BackgroundTaskManager, which tracks it from there.
                if (QCL_FirmwareParserUtil.validNASFWversion("4.3.0", session.getFirmwareVersion())) {
                    NasDaemonTaskState stateResult = new NasDaemonTaskState();
                    // A pid of -1 means no daemon job to query, so the status from multiDelete is
                    // kept.
                    if (mResult.getPid() != -1) {
                        stateResult = ListController.getDeleteStatus(session, String.valueOf(mResult.getPid()), mPaths.get(0));
                        mResult.setStatus(stateResult.getStatus());
                    }
                    String displayPath = CommonResource.transferRealtoDispalyPath(getActivity(), mPaths.get(0));

                    BackgroundDeleteTask pastes = new BackgroundDeleteTask.Builder()
                            .setSession(session)
                            .setStartTime(TimeHelper.getDateTimeNow())
                            .setPid(mResult.getPid())
                            .setSource(mPaths.get(0))
                            .setSourceDisplay(displayPath)
                            .setFileList(mNames)
                            .setState(mResult)
                            .build();
                    BackgroundTaskManager.getInstance().add(pastes);
                } else {
                    NasDaemonTaskState stateResult = new NasDaemonTaskState();
                    if (mResult.getPid() != -1) {
                        // This is set just before polling. Only a dismissal that happens while the
                        // loop runs can stop it early.
                        continueGetStatus = true;
                        // Polls once a second until the daemon reports 2, 4 or 46
                        // or the dialog is dismissed. Any other value, including a failed query,
                        // keeps the loop running.
                        while (continueGetStatus) {
                            stateResult = ListController.getDeleteStatus(session, String.valueOf(mResult.getPid()), mPaths.get(0));
                            if (stateResult.getCopying() == 2 || stateResult.getCopying() == 4 || stateResult.getCopying() == 46) {
                                continueGetStatus = false;
                            } else {
                                Thread.sleep(1000);
                            }
                        }
                    }
                    // Maps the daemon's progress code to a result status: 2 becomes 1 (done), 4
                    // and 46 are kept, and anything else becomes -3. This is skipped when there is
                    // no pid or the last poll returned -1.
                    if (mResult.getPid() != -1 && stateResult.getCopying() != -1) {
                        if (stateResult.getCopying() == 2) {
                            mResult.setStatus(1);
                        } else if (stateResult.getCopying() == 4) {
                            mResult.setStatus(4);
                        } else if (stateResult.getCopying() == 46) {
                            mResult.setStatus(46);
                        } else {
                            mResult.setStatus(-3);
                        }
                    }
                    // Both branches register the same background task. Only a status of 1 or 6
                    // also drops the cached folder listing.
                    if (mResult.getStatus() != 1 && mResult.getStatus() != 6) {
                        String displayPath = CommonResource.transferRealtoDispalyPath(getActivity(), mPaths.get(0));

                        BackgroundDeleteTask pastes = new BackgroundDeleteTask.Builder()
                                .setSession(session)
                                .setStartTime(TimeHelper.getDateTimeNow())
                                .setPid(mResult.getPid())
                                .setSource(mPaths.get(0))
                                .setSourceDisplay(displayPath)
                                .setFileList(mNames)
                                .setState(mResult)
                                .build();
                        BackgroundTaskManager.getInstance().add(pastes);
                    } else {
                        String displayPath = CommonResource.transferRealtoDispalyPath(getActivity(), mPaths.get(0));

                        BackgroundDeleteTask pastes = new BackgroundDeleteTask.Builder()
                                .setSession(session)
                                .setStartTime(TimeHelper.getDateTimeNow())
                                .setPid(mResult.getPid())
                                .setSource(mPaths.get(0))
                                .setSourceDisplay(displayPath)
                                .setFileList(mNames)
                                .setState(mResult)
                                .build();
                        BackgroundTaskManager.getInstance().add(pastes);
                        // drop the cached listing of the source folder
                        String cacheFolder = mActivity.getCacheDir() + "/" + URLEncoder.encode(mPaths.get(0), "UTF-8");
                        CacheParse.deleteCache(cacheFolder);
                    }
                }

            } catch (Exception e) {
                DebugLog.log(e);
            }
            return mResult;
        }

        @Override
        protected void onCancelled() {
            if (mProgressDialog != null && mProgressDialog.isShowing() && !mActivity.isFinishing()) {
                mProgressDialog.dismiss();
            }
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(NasDaemonTaskState result) {
            super.onPostExecute(result);
            try {
                if (mProgressDialog != null && mProgressDialog.isShowing() && mActivity != null && !mActivity.isFinishing())
                    mProgressDialog.dismiss();
                if (mActivity != null) {
                    // Status 1 or 6 means the job was accepted, so the toast says it was added to
                    // the background rather than reporting completion.
                    if (mResult.getStatus() == 1 || mResult.getStatus() == 6) {
                        Toast.makeText(mActivity, R.string.task_already_added_to_background, Toast.LENGTH_SHORT).show();
                    } else if (mResult.getStatus() == 4) {
                        Toast.makeText(mActivity, getResources().getString(R.string.delete_video_fail) + " : " + getResources().getString(R.string.qcl_folder_permission_denied), Toast.LENGTH_SHORT).show();
                    } else if (mResult.getStatus() == 46) {
                        Toast.makeText(mActivity, getResources().getString(R.string.delete_video_fail) + " : " + CommonResource.getRemoteFolderorPermissionError(getActivity()), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mActivity, R.string.delete_video_fail, Toast.LENGTH_SHORT).show();
                    }
                }
                enterRefreshEvent.onClick(null);
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    }

    public class AsyncEjectDiskTask extends AsyncTask<Void, Void, Boolean> {
        private String mDiskNames;
        private NasDaemonTaskState mResult = new NasDaemonTaskState();
        private Dialog mProgressDialog;

        public AsyncEjectDiskTask(String name) {
            mDiskNames = name;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                mProgressDialog = QBU_DialogManagerV2.showTransparentDialog(mActivity, false, true, "");
                mProgressDialog.setCancelable(true);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        cancel(true);
                    }
                });
            } catch (Exception e) {
                DebugLog.log(e);
                cancel(true);
            }
        }

        @Override
        protected Boolean doInBackground(Void... Params) {
            Boolean Status = false;
            try {
                // Replaces the fragment-wide session, so tasks started afterwards use this one.
                session = getSession();
                if (session != null) {
                    int res1;
                    boolean result;
                    String mDiskValue = CommonResource.getExternalDiskSelect(mDiskNames);
                    // A null, empty or negative disk value ends the task with false. A value that
                    // is not a number makes parseInt throw, and the catch also yields false.
                    if (mDiskValue == null || mDiskValue.isEmpty() || Integer.parseInt(mDiskValue) < 0) {
                        return false;
                    }
                    int convertid = Integer.parseInt(mDiskValue);
                    // Result 1 means the device was removed. Result 0 falls back to the SMB
                    // removal call, and any other value is a failure.
                    res1 = ListController.removeExternalStorageDevice(session, convertid);
                    if (res1 == 0)
                        result = ListController.removeExternalStorageSMBDevice(session, convertid);
                    else if (res1 == 1)
                        result = true;
                    else
                        result = false;
                    Status = result;
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }

            return Status;
        }

        @Override
        protected void onCancelled() {
            DebugLog.log("onCancelled() called");
            if (mProgressDialog != null && mProgressDialog.isShowing() && !mActivity.isFinishing()) {
                mProgressDialog.dismiss();
            }
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            try {
                if (mProgressDialog != null && mProgressDialog.isShowing() && mActivity != null && !mActivity.isFinishing())
                    mProgressDialog.dismiss();
                // False covers every failure, including a caught exception. Both paths end with a
                // slide-menu refresh, and the cast requires the host activity to be a
                // NasFileListActivity.
                if (result) {
                    ((NasFileListActivity) mActivity).onAskToRefreshSlideMenuContent();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    // Not cancelable, so the slide menu is only refreshed once the user presses
                    // OK.
                    builder.setCancelable(false);
                    builder.setMessage(R.string.unknown_error_and_check_nas);
                    builder.setPositiveButton(com.zendavel.qfile.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ((NasFileListActivity) mActivity).onAskToRefreshSlideMenuContent();
                        }
                    });
                    builder.show();
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    }

    private class EjectBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A missing extras bundle or "devicetype" extra throws here; the exception is
                // caught and logged, and no dialog appears.
                if (intent.getExtras().getString("devicetype").equals("qgenie")) {
                    final String diskname = intent.getExtras().getString("storage");
                    // Without a "storage" extra the broadcast is ignored.
                    if (diskname == null)
                        return;
                    setQgenieInfo();
                    final DevTaskTp getTapTask = new DevTaskTp();
                    // For this device type the eject starts at once, without asking. The dialog
                    // that follows only informs the user.
                    getTapTask.execute(new String[]{"eject", diskname});

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setCancelable(false);
                    // "sd" is matched case-insensitively. Every other storage name gets the USB
                    // message.
                    if (diskname.equalsIgnoreCase("sd"))
                        builder.setMessage(com.zendavel.qfile.R.string.eject_message_sd);
                    else
                        builder.setMessage(com.zendavel.qfile.R.string.eject_message_usb);
                    builder.setPositiveButton(com.zendavel.qfile.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ((NasFileListActivity) mActivity).onAskToRefreshSlideMenuContent();
                        }
                    });
                    builder.show();
                } else {
                    final String diskname = intent.getExtras().getString("storage");
                    if (diskname == null)
                        return;
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setCancelable(false);
                    // For other device types the eject only runs after the user confirms, and the
                    // disk name fills the message placeholder.
                    builder.setMessage(String.format(getResources().getString(R.string.nas_remove_message_usb), diskname));
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            AsyncEjectDiskTask task = new AsyncEjectDiskTask(diskname);
                            task.execute();
                        }
                    });

                    // "No" only closes the dialog.
                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    }

    /**
     * This task builds the file list off the UI thread. mErrorCode stays 0 unless the listing or
     * root cache status reports a problem.
     *
     * ****************************************************************************************************************
     * Lists folder contents in a background thread
     * ****************************************************************************************************************
     *
     * Runs file operations off the UI thread. Each operation reads its arguments from mBundle and
     * reloads the current listing when it finishes.
     */
    private class BackgroundOperationTask extends AsyncTask<String, Integer, ArrayList<FileItem>> {

        public static final int CACHEMOUNT_AUTHENTICARION_ERROR = 4031;
        public static final int CACHEMOUNT_CERTIFICATE_VERIFY_ERROR = 4950;
        public static final int CACHEMOUNT_TOO_MANY_REQUEST = 4290;
        public static final int CACHEMOUNT_SERVER_ERROR = 5000;
        public static final int CACHEMOUNT_INSUFFICIENT_SPACE = 5070;//Insufficient storage space
        public static final int CACHEMOUNT_UPLOAD_FAIL = 92000;
        public static final int CACHEMOUNT_UNKNOWN_ERROR = 92001;
        public static final int CACHEMOUNT_STATUS_SUCCESS = 2000;
        public static final int CACHEMOUNT_REQUEST_TIME_TOO_SKEWED = 4080; //Request time too skewed
        public static final int CACHEMOUNT_EXCEED_QUOTA = 5071; //The account exceeds quota limitation
        public static final int CACHEMOUNT_NETWORK_ERROR = 6000;
        public static final int CACHEMOUNT_NETWORK_INTERFACE_DOWN = 9003;

        public static final int SUCCESS = 0;
        public static final int REMOTEFOLDER_PERMISSION_DENIED = 46;
        public static final int CONNECT_SERVER_TIMEOUT = 99999;

        public static final int PERMISSION_DENIED = 4;
        public static final int PERMISSION_FILE_NOT_EXIST = 5;

        public static final int REMOTE_SERVER_CONNECT_FAILED = 39;
        public static final int OP_STANDARD = 0;
        public static final int OP_ROOT_LIST = 1;
        public static final int OP_FIRST_FOLDER = 2;

        /**
         * Bundle keys the operations read their arguments from.
         */
        public static final String PARAM_ADD_FOLDER = "addFolder";
        public static final String PARAM_DELETE_PATH = "deletePath";
        public static final String PARAM_DELETE_FILE = "deleteFile";
        public static final String PARAM_RENAME_PATH = "renamePath";
        public static final String PARAM_RENAME_OLD_FILE = "renameOldFile";
        public static final String PARAM_RENAME_NEW_FILE = "renameNewFile";
        public static final String PARAM_MULTI_DELETE_PATHS = "multiDeletePaths";
        public static final String PARAM_MULTI_DELETE_NAMES = "multiDeleteNames";

        /**
         * The folder this task lists. It decides whether results are drawn and where the silent
         * no-cache refresh runs.
         */
        private String mCurrentPath = "";
        private boolean mSilentMode = false;
        private Dialog mProgressDialog;
        /**
         * Carries the operation's arguments; every operation does nothing when it is null.
         */
        private Bundle mBundle = null;
        /**
         * Keys are the operation names passed as the first execute() argument.
         *
         * Operations look each other up by name here; all of them end by invoking
         * "doListItemsInCurrentPath".
         */
        private HashMap<String, doBackgroundOperation> mOperationMap = new HashMap<String, doBackgroundOperation>();
        private boolean mDoListInBackground = false;
        private ArrayList<FileItem> mTaskFileList = null;
        private int mErrorCode = 0;
        private boolean mFoundNas = false;
        private String mCreateNewFolderNameTemp = "";
        private boolean mIsSearchCase = false;
        private int mOPType = OP_STANDARD;

        private static final int STATUS_FAIL = -1;
        private static final int STATUS_RENAME_FAIL = 0;
        private static final int STATUS_SUCCESS = 1;
        private static final int STATUS_FAIL_NO_PERMISSION = 4;
        private static final int STATUS_DELETE_FAIL_NO_PERMISSION = 14;
        private static final int STATUS_DELETE_FAIL = 15;
        private static final int STATUS_DELETE_SUCCESS = 16;
        private static final int STATUS_FILE_EXIST = 20;
        private static final int STATUS_REMOTE_FOLDER_QUOTA_OR_PERMISSION_ERROR = 46;
        private static final int STATUS_CACHEMOUNT_RENAME_FAIL = 80;
        /**
         * Starts at 1, which selects no toast in onPostExecute.
         *
         * Result code of the last operation; rename resets it to 1 and the delete paths overwrite
         * it. Folder creation reports through mErrorCode and the handlers instead.
         */
        private int processStatus = STATUS_SUCCESS;
        boolean continueGetStatus = true;

        public BackgroundOperationTask(String currentPath, Bundle bundle) {
            mCurrentPath = currentPath;
            mBundle = bundle;
            mOperationMap.put("doListItemsInCurrentPathNoCache", new doListItemsInCurrentPathNoCache());
            mOperationMap.put("doListItemsInCurrentPath", new doListItemsInCurrentPath());
            mOperationMap.put("doAddFolderInCurrentPath", new doAddFolderInCurrentPath());
            mOperationMap.put("doDeletePath", new doDeletePath());
            mOperationMap.put("doRenamePath", new doRenamePath());
            mOperationMap.put("doMultipleDeletion", new doMultipleDeletion());

            // Thumbnail loading stops when the task is constructed, not when it starts executing.
            stopLoadingThumbnail();
        }

        public BackgroundOperationTask(String currentPath, Bundle bundle, int iType) {
            this(currentPath, bundle);
            // The delegating constructor leaves mOPType as OP_STANDARD; it is overridden only
            // here.
            mOPType = iType;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                if (mSilentMode == false) {
                    mProgressDialog = QBU_DialogManagerV2.showTransparentDialog(mActivity, false, true, "");
                    mProgressDialog.setCancelable(true);
                    mProgressDialog.setCanceledOnTouchOutside(false);
                    mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface arg0) {
                            // Dismissing the dialog for any reason, including back press since it
                            // is cancelable, cancels the task and stops any status polling loop
                            // that checks continueGetStatus.
                            cancel(true);
                            continueGetStatus = false;
                        }
                    });
                }
            } catch (Exception e) {
                DebugLog.log(e);
                // If the progress dialog cannot be shown, the task is cancelled before
                // doInBackground does any work.
                this.cancel(true);
            }
        }

        @Override
        protected ArrayList<FileItem> doInBackground(String... param) {
            try {
                // A null operation name skips all work and returns whatever mTaskFileList holds,
                // initially null.
                if (param[0] != null) {
                    // The controller is shared across tasks, so it is reset to keep an earlier
                    // command's result from leaking into this session acquisition.
                    if (mCommandResultController == null) {
                        mCommandResultController = new QBW_CommandResultController();
                    } else {
                        mCommandResultController.reset();
                    }
                    session = QBW_SessionManager.getSingletonObject().acquireSession(((NasFileListActivity) mActivity).getServer(), mCommandResultController);

                    mDownloadService = CommonResource.getDownloadService();
                    // Start the service and read it once more; the result is not checked again
                    // here and may still be null.
                    if (mDownloadService == null) {
                        CommonResource.startDownloadService(mActivity);
                        mDownloadService = CommonResource.getDownloadService();
                    }

                    mUploadService = CommonResource.getUploadService();
                    if (mUploadService == null) {
                        CommonResource.startUploadService(mActivity);
                        mUploadService = CommonResource.getUploadService();
                    }

                    // param[0] must be one of the keys registered in the constructor; an unknown
                    // key gives a null lookup, and the resulting exception is only logged.
                    mOperationMap.get(param[0]).invoke();

                    if (mConfirmAddServer) {
                        QBW_ServerController serverController = new QBW_ServerController(mActivity);
                        ArrayList<QCL_Server> serverList = serverController.getServerList();
                        QCL_Server curServer = ((NasFileListActivity) mActivity).getServer();
                        for (QCL_Server server : serverList) {
                            // Host is matched case-insensitively, while username, port and SSL
                            // must match exactly; all four must agree for the server to count as
                            // already saved.
                            if (server.getHost().compareToIgnoreCase(curServer.getHost()) == 0 && server.getUsername().compareTo(curServer.getUsername()) == 0 && server.getPort().compareTo(curServer.getPort()) == 0 && server.getSSL().compareTo(curServer.getSSL()) == 0) {
                                mFoundNas = true;
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
            // The invoked operation is expected to fill mTaskFileList; it stays null if it does
            // not or if it threw.
            return mTaskFileList;
        }

        @Override
        protected void onCancelled() {
            try {
                if (mSilentMode == false) {
                    // Only clear the visible list if the user is still in the folder this task was
                    // started for, so a stale cancelled task never wipes another folder's listing.
                    if (mCurrentPath.equals(CommonResource.getCurrentFolderPath())) {
                        if (mTaskFileList != null && mTaskFileList.size() > 0) {
                            mTaskFileList.clear();
                        }

                        if (mFileList != null) {
                            mFileList.clear();
                        }
                        initCancelledNoticeView();
                    }
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    mProgressDialog = null;
                }
            } catch (Exception e) {
                DebugLog.log("Exception: " + e.toString());
            }

            // Reset even in silent mode so that a later refresh is not blocked by this cancelled
            // one.
            refreshFlag = false;

            super.onCancelled();
        }

        /**
         * Runs on the UI thread once listing ends. The order is: status toast, common error
         * dialog, header buttons, then list display and follow-up listings only if not cancelled,
         * then any pending download-folder jump.
         */
        @Override
        protected void onPostExecute(ArrayList<FileItem> fileList) {
            super.onPostExecute(fileList);

            try {
                if (processStatus == 4) {
                    Toast.makeText(mActivity, R.string.str_permission_denied, Toast.LENGTH_LONG).show();
                } else if (processStatus == 46) {
                    Toast.makeText(mActivity, CommonResource.getRemoteFolderorPermissionError(getActivity()), Toast.LENGTH_LONG).show();
                } else if (processStatus == 0) {
                    Toast.makeText(mActivity, R.string.qcl_fail_to_rename, Toast.LENGTH_LONG).show();
                } else if (processStatus == 80) {
                    Toast.makeText(mActivity, R.string.unable_to_rename_the_file_or_folder_not_support, Toast.LENGTH_LONG).show();
                } else if (processStatus == 20) {
                    Toast.makeText(mActivity, R.string.str_file_exists, Toast.LENGTH_LONG).show();
                } else if (processStatus == 14) {
                    //The video file can not be deleted
                    Toast.makeText(mActivity,
                            getResources().getString(R.string.delete_video_fail) + " : " + getResources().getString(R.string.qcl_folder_permission_denied),
                            Toast.LENGTH_SHORT).show();
                } else if (processStatus == 15) {
                    //The video file can not be deleted
                    Toast.makeText(mActivity, R.string.delete_video_fail, Toast.LENGTH_LONG).show();
                } else if (processStatus == 16) {
                    Toast.makeText(mActivity, R.string.task_already_added_to_background, Toast.LENGTH_LONG).show();
                }
                // Common error
                int errorMessageId;
                if ((mErrorCode == 6000) || (mErrorCode == 4031) || (mErrorCode == 5000) || (mErrorCode == 4290)
                        || (mErrorCode == 4950) || (mErrorCode == 9003) || (mErrorCode == 92001)) {
                    errorMessageId = R.string.failed_to_connect_to_the_cloud_service_file_may_not_be_synchronized;
                } else if (mErrorCode == 5070) {
                    errorMessageId = R.string.unable_to_write_files;
                } else if (mErrorCode == 4080) {
                    errorMessageId = R.string.failed_to_connect_to_the_cloud_service;
                } else if (mErrorCode == 5071) {
                    errorMessageId = R.string.daily_access_limit_reached_file_may_not_be_synchronized;
                } else if (mErrorCode == 92000) {
                    errorMessageId = R.string.failed_to_upload_files_see_cachemount;
                } else if (mErrorCode == 99999) {
                    errorMessageId = R.string.network_connection_failed;
                } else {
                    errorMessageId = -1;
                }
                // -1 means no common error. The processStatus toast above and this dialog can both
                // appear for one result.
                if (errorMessageId != -1) {
                    // Kept in its own try so a failure to show the dialog does not skip the header
                    // and list update.
                    try {
                        QBU_MessageDialog.show(mActivity, R.string.warning, errorMessageId, com.zendavel.qfile.R.string.ok, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // 1 matches no toast branch, so a task that is reused does not repeat the last
                // message.
                this.processStatus = 1;
                if (session != null) {
                    ((TextView) mRootView.findViewById(com.zendavel.qfile.R.id.header_server)).setText(session.getServerName());
                }
                // ToGo-box sessions hide share, AirPlay and DLNA, and show the settings button
                // only to admins.
                if ((session != null) && session.isToGoBox()) {
                    ((ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.Sharelink_button)).setVisibility(View.GONE);
                    ((ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.AirplayButton)).setVisibility(View.GONE);
                    ((ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.DLNAButton)).setVisibility(View.GONE);
                    if (session.isAdmin()) {
                        ((ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.TogoboxSettings_button)).setVisibility(View.VISIBLE);
                    } else {
                        ((ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.TogoboxSettings_button)).setVisibility(View.GONE);
                    }
                } else {
                    ((ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.Sharelink_button)).setVisibility(View.VISIBLE);
                    ((ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.AirplayButton)).setVisibility(View.VISIBLE);
                    ((ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.DLNAButton)).setVisibility(View.VISIBLE);
                    ((ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.TogoboxSettings_button)).setVisibility(View.GONE);
                }
                if (!isCancelled()) {

                    CommonResource.setFileList(fileList);
                    if (fileList != null) {
                        DebugLog.log("fileList.size(): " + fileList.size());
                    }
                    int newFolderPosition = 0;
                    if (mCurrentPath.equals(CommonResource.getCurrentFolderPath())) {
                        initViewComponents();
                        switch (currentPickMode) {
                            // Multi-pick swaps the footer for the multi-select menu and shows only
                            // select-all and close in the header.
                            case MODE_MULTI_PICK:
                                listViewForMultiParameterSetting();
                                footerMenu.setVisibility(View.GONE);
                                multiMenu.setVisibility(View.VISIBLE);
                                ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.backButton)).setVisibility(View.INVISIBLE);
                                ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.homeButton)).setVisibility(View.INVISIBLE);
                                ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.searchButton)).setVisibility(View.INVISIBLE);
                                ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.multi_all)).setVisibility(View.VISIBLE);
                                ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton)).setVisibility(View.INVISIBLE);
                                ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.button_Close)).setVisibility(View.VISIBLE);
                                break;
                            case MODE_SINGLE_PICK:
                                listViewForSingleParameterSetting();
                                multiMenu.setVisibility(View.GONE);
                                footerMenu.setVisibility(View.VISIBLE);
                                ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.backButton)).setVisibility(View.VISIBLE);
                                ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.homeButton)).setVisibility(View.VISIBLE);
                                ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.multi_all)).setVisibility(View.INVISIBLE);
                                // At the root ("/" or ""), search and multi-select are hidden and
                                // the back button takes the home drawable.
                                if (!currentPath.equals("/") && !currentPath.equals("")) {
                                        ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.searchButton)).setVisibility(View.VISIBLE);
                                        ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton)).setVisibility(View.VISIBLE);
                                        ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.backButton)).setBackgroundResource(com.zendavel.qfile.R.drawable.btn_back_effect);

                                } else {
                                    ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.searchButton)).setVisibility(View.INVISIBLE);
                                    ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton)).setVisibility(View.INVISIBLE);
                                    ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.backButton)).setBackgroundResource(com.zendavel.qfile.R.drawable.btn_home_effect);
                                    ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.homeButton)).setVisibility(View.INVISIBLE);

                                }
                                ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.button_Close)).setVisibility(View.INVISIBLE);
                                // ToGo-box sessions never show search, whatever the path.
                                if (session != null && session.isToGoBox()) {
                                    mRootView.findViewById(com.zendavel.qfile.R.id.searchButton).setVisibility(View.INVISIBLE);
                                }
                                break;
                            default:
                                break;
                        }

                        // True only for /home/.Qsync outside search on a non-ToGo-box session
                        // whose firmware passes the 4.3.0 check. There, an empty list is not shown
                        // as "no files", because a team-root item is inserted below.
                        boolean isempty = (session != null && !session.isToGoBox() && !mIsSearchCase && mCurrentPath.equals("/home/.Qsync") && session != null
                        && QCL_FirmwareParserUtil.validNASFWversion("4.3.0", session.getFirmwareVersion()));
                        // A null list means the listing failed, so the network error view is
                        // shown. Code 39 inside a remote folder shows the empty view plus a
                        // connect-failure dialog.
                        if (fileList == null) {
                            initNetworkErrorNoticeView();
                        } else if (CommonResource.isInRemoteFolder() && mErrorCode == 39) {
                            initNoFileNoticeView();
                            QBU_DialogManagerV2.showMessageDialog(getActivity(), "", getResources().getString(R.string.remote_server_connect_failed_msg));
                        } else if (!isempty && fileList.size() == 0) {
                            initNoFileNoticeView();
                        } else {
                            // The Qsync entry goes to index 0 at the root only when the session
                            // has a non-empty Qsync sid. Filter mode and ToGo-box sessions never
                            // get it.
                            if (mDoFilterList != 1 && session != null && !session.isToGoBox()) {// Add QsyncItem
                                if (mCurrentPath.equals("/") || mCurrentPath.equals("")) {
                                    if (session.getQsyncSid() != null && session.getQsyncSid().length() > 0) {
                                        FileItem item = new FileItem();
                                        item.setType(CommonResource.QSYNC_FOLDER_TYPE);
                                        fileList.add(0, item);

                                    }
                                } else if (!mIsSearchCase && mCurrentPath.equals("/home/.Qsync") && session != null
                                        && QCL_FirmwareParserUtil.validNASFWversion("4.3.0", session.getFirmwareVersion())) {
                                    FileItem item = new FileItem();
                                    item.setType(CommonResource.TEAM_ROOT_FOLDER_TYPE);
                                    fileList.add(0, item);
                                }
                            }
                            // Filter mode passes no favourites list with mode 1. The root and op
                            // type 1 get the favourites list with mode 0. Other folders get no
                            // share-folder items.
                            if (mDoFilterList == 1) {
                                ((NasFileListActivity) mActivity).addItemShareFolders(fileList, null, 1);
                            } else if (mOPType == 1 || mCurrentPath.equals("/") || mCurrentPath.equals("")) {
                                ((NasFileListActivity) mActivity).addItemShareFolders(fileList, CommonResource.getMyFavoriteFolderList(), 0);
                            }
                            setFileList(fileList, 0);
                            // Filter mode looks the new folder up among favourite-type items, and
                            // every other mode among plain folders.
                            if (mDoFilterList == 1) {
                                newFolderPosition = getItemPositionInFileList(fileList, CommonResource.MY_FAVORITE_FOLDER_TYPE, mCreateNewFolderNameTemp);
                            } else {
                                newFolderPosition = getItemPositionInFileList(fileList, CommonResource.FOLDER_TYPE, mCreateNewFolderNameTemp);
                            }
                        }

                        refreshFlag = false;
                        // While an action mode is open, the file count and toolbar menu are left
                        // unchanged.
                        if (mActionMode == null) {
                            mFileCount = (fileList == null) ? 0 : fileList.size();
                            //Update the ToolbarMenu
                            mActivity.invalidateOptionsMenu();
                        }
                    }
                    if (resumePosition != -1) {
                        int totalSize = mListView.getCount();
                    }
                    // The pending new-folder name is cleared only once that folder is found
                    // (position not -1). Otherwise it stays for the next listing to match.
                    if(!mCreateNewFolderNameTemp.equals("") && newFolderPosition != -1){
                        mCreateNewFolderNameTemp="";
                    }
                    // The no-cache refresh cancels any earlier background task first, so only one
                    // is tracked in mBackgroundTask. Being silent, it leaves the progress dialog
                    // and add-server prompt alone.
                    if (mDoListInBackground) {
                        if (mBackgroundTask != null) {
                            mBackgroundTask.cancel(true);
                            mBackgroundTask = null;
                        }
                        mBackgroundTask = new NasFileListFragmentWithCom.BackgroundOperationTask(mCurrentPath, null);
                        mBackgroundTask.mSilentMode = true;
                        mBackgroundTask.execute("doListItemsInCurrentPathNoCache");
                    }

                    if (!mSilentMode) {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        if (mConfirmAddServer) {
                            // Cleared before mFoundNas is checked, so the add-server prompt is
                            // offered at most once per request.
                            mConfirmAddServer = false;
                            if (!mFoundNas) {
                                showConfirmAddServerDialog();
                            }
                        }

                    }

                    if (mOPType == 1) {
                        // Filter mode never takes this branch. Otherwise code 4, a null list or an
                        // empty list ends the screen, because OK finishes the activity.
                        if (mDoFilterList != 1
                                && (mErrorCode == 4 || fileList == null || fileList.size() <= 0)) {
                            QBU_MessageDialog.show(
                                    mActivity,
                                    R.string.warning,
                                    (mErrorCode == 4 ? R.string.str_permission_denied
                                            : R.string.str_there_was_an_error_loading_the_current_folder),
                                    com.zendavel.qfile.R.string.ok, new QBU_MessageDialog.onClickPositiveButtonListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            mActivity.finish();
                                        }
                                    });
                        } else if (mRootPath != null && mRootPath.length() > 1) {
                            // Example: "/Public/photos" splits to ["", "Public", "photos"].
                            // Starting at index 1 gives the segments "/Public" and "/photos". The
                            // length > 1 check above skips a bare "/".
                            String[] strFolerID = mRootPath.split("/");
                            mLinkedCurrentFolderPath.clear();
                            for (int i = 1; i < strFolerID.length; i++) {
                                mLinkedCurrentFolderPath.add("/" + strFolerID[i]);
                            }
                            setCurrentFolderPathToCom(mLinkedCurrentFolderPath);
                            // The re-list runs with op type 2, so it does not repeat this op type
                            // 1 branch.
                            new BackgroundOperationTask(
                                    CommonResource.getCurrentFolderPath(), null, 2).execute("doListItemsInCurrentPath");
                        }
                    } else {
                        if (mErrorCode == 4) {
                            QBU_MessageDialog.show(mActivity, R.string.warning, R.string.str_permission_denied);
                        } else if (mErrorCode == 5) {
                            QBU_MessageDialog.show(mActivity, R.string.warning, R.string.error_file_does_not_exists);
                        } else if (mErrorCode == 46) {
                            QBU_MessageDialog.show(mActivity, R.string.warning, CommonResource.getRemoteFolderorPermissionErrorId());
                        }
                    }
                }// not cancelled case
                else {// already cancelled case
                    // A cancelled listing with op type 1 or 2, or in filter mode, closes the
                    // activity instead of keeping the old list.
                    if (mOPType == 1 || mOPType == 2 || mDoFilterList == 1) {
                        mActivity.finish();
                    }
                }
                // A pending download path is used once. It is copied into the current path and
                // then emptied, so the next onPostExecute does not jump again. Root and filter
                // listing are turned off for the new listing.
                if (mQgetDownloadFolderPath != null && mQgetDownloadFolderPath.size() > 0) {
                    mDoRootList = false;
                    mDoFilterList = 0;
                    mLinkedCurrentFolderPath.clear();
                    for (int i = 0; i < mQgetDownloadFolderPath.size(); i++) {
                        mLinkedCurrentFolderPath.add(mQgetDownloadFolderPath.get(i));
                    }
                    mQgetDownloadFolderPath.clear();
                    setCurrentFolderPathToCom(mLinkedCurrentFolderPath);
                    new BackgroundOperationTask(
                            CommonResource.getCurrentFolderPath(), null).execute("doListItemsInCurrentPath");
                }
            } catch (Exception e) {
                DebugLog.log("Exception: " + e.toString());
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        private class doMultipleDeletion implements doBackgroundOperation{
            @Override
            public void invoke() {
              try{
                  if(mBundle != null){
                      ArrayList<String> allPath   = mBundle.getStringArrayList("multiDeletePaths");
                      ArrayList<String> allFile   = mBundle.getStringArrayList("multiDeleteNames");

                      String currentPath = allPath.get(0);

                      NasDaemonTaskState taskState = new NasDaemonTaskState();

                      // Set before the delete starts, so it is already true when the listing is
                      // reloaded below.
                      mKeepCurrnetPos = true;

                      // Every name is deleted relative to the first path only. An empty path list
                      // throws here, and the catch below only logs it.
                      taskState = ListController.multiDelete(session, allPath.get(0), allFile, allFile.size(), serverRequestFailedHandler);
                      // From firmware 4.3.0 the status is read once and the job is handed to
                      // BackgroundDeleteTask. Older firmware is polled here until the job reports
                      // a final code.
                      if(QCL_FirmwareParserUtil.validNASFWversion("4.3.0",session.getFirmwareVersion())){
                          if(taskState.getPid() != -1){
                              NasDaemonTaskState deleteStatus = ListController.getDeleteStatus(session, String.valueOf(taskState.getPid()), allPath.get(0));
                              taskState.setStatus(deleteStatus.getStatus());
                          }

                          String sourceDisplay = CommonResource.transferRealtoDispalyPath(getActivity(), currentPath);

                          BackgroundDeleteTask task = new BackgroundDeleteTask.Builder()
                                    .setSession(session)
                                    .setStartTime(TimeHelper.getDateTimeNow())
                                    .setPid(taskState.getPid())
                                    .setSource(currentPath)
                                    .setSourceDisplay(sourceDisplay)
                                    .setFileList(allFile)
                                    .setState(taskState).build();
                          BackgroundTaskManager.getInstance().add(task);

                          resetCountInfo();
                          // Requires the map to hold "doListItemsInCurrentPath". A missing key
                          // throws, and the exception is logged with the remaining steps skipped.
                          mOperationMap.get("doListItemsInCurrentPath").invoke();

                          // In this branch the result is 16 whatever status was read back, and the
                          // cache is left as is.
                          processStatus = 16;
                      }else{
                          NasDaemonTaskState state = new NasDaemonTaskState();
                          // Poll the daemon until the delete job reports a final state
                          if(taskState.getPid() != -1) {
                            // continueGetStatus is a field shared by the operations, so it is
                            // reset before each poll.
                            continueGetStatus = true;
                            // On firmware older than 4.3.0 the delete job is polled once a second. The
                            // loop ends only when the copying field reads 2,
                            // 4 or 46; any other value keeps it querying.
                            while (continueGetStatus) {
                                state = ListController.getDeleteStatus(session, String.valueOf(taskState.getPid()), allPath.get(0));
                                if (state.getCopying() == 2 || state.getCopying() == 4 || state.getCopying() == 46) {
                                    continueGetStatus = false;
                                } else {
                                    Thread.sleep(1000);
                                }
                            }
                          }

                        // Maps the daemon's copying code to a task status: 2 becomes 1, 4 and 46
                        // pass through, anything else becomes -3. With pid -1 nothing was polled,
                        // so the status returned by multiDelete stands.
                        if (taskState.getPid() != -1 && state.getCopying() != -1) {
                            if (state.getCopying() == 2) {
                                taskState.setStatus(1);
                            } else {
                                if (state.getCopying() == 4) {
                                    taskState.setStatus(4);
                                } else if (state.getCopying() == 46) {
                                    taskState.setStatus(46);
                                } else {

                                    taskState.setStatus(-3);
                                }
                            }
                        }

                        // Statuses 1 and 6 count as success: the cache is cleared, the listing
                        // reloaded and processStatus set to 16. Otherwise 4 gives 14, 46 gives 46
                        // and anything else gives 15. The task is registered either way.
                        if (taskState.getStatus() == 1 || taskState.getStatus() == 6) {

                            // The cache entry is named by the URL-encoded folder path under the
                            // cache dir, so "/Public/a b" becomes "%2FPublic%2Fa+b". Only the
                            // containing folder's entry is dropped.
                            CacheParse.deleteCache(mActivity.getCacheDir() + "/" + URLEncoder.encode(currentPath, "UTF-8"));

                            String sourceDisplay = CommonResource.transferRealtoDispalyPath(getActivity(), currentPath);
                            BackgroundDeleteTask task = new BackgroundDeleteTask.Builder()
                                        .setSession(session)
                                        .setStartTime(TimeHelper.getDateTimeNow())
                                        .setPid(taskState.getPid())
                                        .setSource(currentPath)
                                        .setSourceDisplay(sourceDisplay)
                                        .setFileList(allFile)
                                        .setState(taskState).build();
                            BackgroundTaskManager.getInstance().add(task);

                            resetCountInfo();
                            mOperationMap.get("doListItemsInCurrentPath").invoke();
                            processStatus = 16;
                        } else {
                            if (taskState.getStatus() == 4) {
                                processStatus = 14;
                            } else if (taskState.getStatus() == 46) {
                                processStatus = 46;
                            } else {
                                processStatus = 15;
                            }

                            String sourceDisplay = CommonResource.transferRealtoDispalyPath(getActivity(), currentPath);
                            BackgroundDeleteTask task = new BackgroundDeleteTask.Builder()
                                        .setSession(session)
                                        .setStartTime(TimeHelper.getDateTimeNow())
                                        .setPid(taskState.getPid())
                                        .setSource(currentPath)
                                        .setSourceDisplay(sourceDisplay)
                                        .setFileList(allFile)
                                        .setState(taskState).build();
                            BackgroundTaskManager.getInstance().add(task);

                            resetCountInfo();
                            mOperationMap.get("doListItemsInCurrentPath").invoke();
                        }
                      }
                  }
              }catch (Exception e) {
                  DebugLog.log(e);
              }
            }
        }
        private class doRenamePath implements doBackgroundOperation{
            @Override
            public void invoke() {
               try{
                   if(mBundle != null){
                       String currentPath   = mBundle.getString("renamePath");
                       String fromFile      = mBundle.getString("renameOldFile");
                       String toFile        = mBundle.getString("renameNewFile");

                       processStatus = 1;

                       mKeepCurrnetPos = true;
                       int     listStatus      = 0;
                       // If any bundle key is missing, nothing is sent and the listing is not
                       // reloaded.
                       if(currentPath != null && fromFile != null && toFile != null){
                           listStatus = ListController.rename(session, currentPath, fromFile, toFile, serverRequestFailedHandler);
                           // Waits three seconds after the rename call before the listing is
                           // reloaded. An interrupt is caught below, which skips the reload.
                           Thread.sleep(3000);
                           // 4, 46 and 80 pass through, and 2 or 33 become 20. Any other value
                           // except 1 becomes 0, while 1 leaves processStatus at the 1 set above.
                           if(listStatus == 4){
                               processStatus = 4;
                           }else if(listStatus == 46){
                               processStatus = 46;
                           }else if(listStatus == 2 || listStatus == 33){
                               processStatus = 20;
                           }else if(listStatus == 80){
                               processStatus = 80;
                           }else if(listStatus != 1){
                               processStatus = 0;
                           }
                           resetCountInfo();
                           mOperationMap.get("doListItemsInCurrentPath").invoke();
                       }
                   }
               }catch (Exception e){
                   DebugLog.log(e);
               }
            }
        }
        private class doDeletePath implements doBackgroundOperation{
            @Override
            public void invoke() {
                try{
                    if(mBundle != null){
                        String currentPath      = mBundle.getString("deletePath");
                        String currentFile      = mBundle.getString("deleteFile");
                        // If either bundle key is missing, nothing is sent and the listing is not
                        // reloaded.
                        if(currentPath != null && currentFile != null){
                            NasDaemonTaskState taskState = ListController.deletePath(session, currentPath, currentFile, serverRequestFailedHandler);
                            if(QCL_FirmwareParserUtil.validNASFWversion("4.3.0",session.getFirmwareVersion())){
                                if(taskState.getPid() != -1){
                                    NasDaemonTaskState deleteStatus = ListController.getDeleteStatus(session, String.valueOf(taskState.getPid()), currentPath);
                                    taskState.setStatus(deleteStatus.getStatus());
                                }

                                ArrayList<String> fileList = new ArrayList<>();
                                fileList.add(currentFile);
                                String sourceDisplay = CommonResource.transferRealtoDispalyPath(getActivity(), currentPath);

                                BackgroundDeleteTask task = new BackgroundDeleteTask.Builder()
                                        .setSession(session)
                                        .setStartTime(TimeHelper.getDateTimeNow())
                                        .setPid(taskState.getPid())
                                        .setSource(currentPath)
                                        .setSourceDisplay(sourceDisplay)
                                        .setFileList(fileList)
                                        .setState(taskState).build();
                                BackgroundTaskManager.getInstance().add(task);

                                // The task is registered before this check, so a failed delete
                                // still appears in the background manager. Only statuses 1 and 6
                                // clear the cache and reload the listing.
                                if(taskState.getStatus() == 1
                                        || taskState.getStatus() == 6) {

                                    CacheParse.deleteCache(mActivity.getCacheDir() + "/" + URLEncoder.encode(currentPath, "UTF-8"));

                                    resetCountInfo();
                                    mOperationMap.get("doListItemsInCurrentPath").invoke();
                                }

                                // Set to 16 even when the status read back is a failure.
                                processStatus = 16;
                            }else{
                                // For a single delete, only this older-firmware branch sets
                                // mKeepCurrnetPos.
                                mKeepCurrnetPos     = true;

                                NasDaemonTaskState state = new NasDaemonTaskState();
                                // Poll the daemon until the delete job reports a final state
                                if (taskState.getPid() != -1) {
                                    continueGetStatus = true;
                                    while (continueGetStatus) {
                                        state = ListController.getDeleteStatus(session, String.valueOf(taskState.getPid()), currentPath);
                                        if (state.getCopying() == 2 || state.getCopying() == 4 || state.getCopying() == 46){
                                            continueGetStatus = false;
                                        } else {
                                            Thread.sleep(1000);
                                        }
                                    }
                                }
                                if (taskState.getPid() != -1 && state.getCopying() != -1) {
                                    if (state.getCopying() == 2) {
                                        taskState.setStatus(1);
                                    } else {
                                        if (state.getCopying() == 4) {
                                            taskState.setStatus(4);
                                        } else if (state.getCopying() == 46) {
                                            taskState.setStatus(46);
                                        } else {

                                            taskState.setStatus(-3);
                                        }
                                    }
                                }

                                // Same outcome rules as the multi-delete path, applied to a
                                // one-item file list.
                                if (taskState.getStatus() == 1 || taskState.getStatus() == 6) {
                                    ArrayList<String> fileList = new ArrayList<>();
                                    fileList.add(currentFile);
                                    String sourceDisplay = CommonResource.transferRealtoDispalyPath(getActivity(), currentPath);

                                    BackgroundDeleteTask task = new BackgroundDeleteTask.Builder()
                                            .setSession(session)
                                            .setStartTime(TimeHelper.getDateTimeNow())
                                            .setPid(taskState.getPid())
                                            .setSource(currentPath)
                                            .setSourceDisplay(sourceDisplay)
                                            .setFileList(fileList)
                                            .setState(taskState).build();
                                    BackgroundTaskManager.getInstance().add(task);

                                    CacheParse.deleteCache(mActivity.getCacheDir() + "/" + URLEncoder.encode(currentPath, "UTF-8"));

                                    resetCountInfo();
                                    mOperationMap.get("doListItemsInCurrentPath").invoke();

                                    processStatus = 16;
                                }else{
                                    if(taskState.getStatus() == 4) {
                                        processStatus = 14;
                                    }else if(taskState.getStatus() == 46) {
                                        processStatus = 46;
                                    }else {
                                        processStatus = 15;
                                    }

                                    ArrayList<String> fileList = new ArrayList<>();
                                    fileList.add(currentFile);
                                    String sourceDisplay = CommonResource.transferRealtoDispalyPath(getActivity(), currentPath);

                                    BackgroundDeleteTask task = new BackgroundDeleteTask.Builder()
                                            .setSession(session)
                                            .setStartTime(TimeHelper.getDateTimeNow())
                                            .setPid(taskState.getPid())
                                            .setSource(currentPath)
                                            .setSourceDisplay(sourceDisplay)
                                            .setFileList(fileList)
                                            .setState(taskState).build();
                                    BackgroundTaskManager.getInstance().add(task);

                                    resetCountInfo();
                                    mOperationMap.get("doListItemsInCurrentPath").invoke();
                                }
                            }
                        }
                    }
                }catch (Exception e){
                    DebugLog.log(e);
                }
            }
        }
        private class doAddFolderInCurrentPath implements doBackgroundOperation{

            @Override
            public void invoke() {
                if(mBundle != null) {
                    String createNewFolderName = mBundle.getString("addFolder");
                    // Stored before the name is checked, so it can hold null or an empty string.
                    mCreateNewFolderNameTemp    = createNewFolderName;

                    // A null or empty name sends nothing and skips the reload.
                    if(createNewFolderName != null && !createNewFolderName.equals("") ){
                        mKeepCurrnetPos = true;
                        // The folder is created in CommonResource's current folder path, not a
                        // path from the bundle. This method has no try/catch, so any exception
                        // escapes invoke.
                        int listStatus = ListController.addFolder(session, CommonResource.getCurrentFolderPath(), createNewFolderName, serverRequestFailedHandler);

                        // 2 or 33 go to pathExistsHandler, and 9 goes to the quota handler. 4 and
                        // 46 are kept in mErrorCode; other codes only reload the listing.
                        if (listStatus == 2 || listStatus == 33) {
                            pathExistsHandler.sendEmptyMessage(0);
                        }else if(listStatus == 4){
                            mErrorCode = 4;
                        }else if(listStatus == 46){
                            mErrorCode = 46;
                        }else if(listStatus == 9){
                            mQuotaLimitExceededHandler.sendEmptyMessage(0);
                        }
                        resetCountInfo();
                        mOperationMap.get("doListItemsInCurrentPath").invoke();
                    }
                }
            }

        }

        // Builds the file list for mCurrentPath: search results, cached listing or a fresh listing from the server
        private class doListItemsInCurrentPath implements doBackgroundOperation {
            @Override
            public void invoke() {
                QCL_Server server = ((NasFileListActivity) mActivity).getServer();
                // Servers that need no network check skip this. When offline, the list is left
                // null, message 0 goes to noNetworkHandler, and nothing else runs.
                if (QBW_NetworkUtil.needCheckNetwork(server)) {
                    if (!QCL_NetworkCheck.networkIsAvailable(NasFileListFragmentWithCom.this.getActivity())) {
                        mTaskFileList = null;
                        noNetworkHandler.sendEmptyMessage(0);
                        return;
                    }
                }
                String currentFileRecord = null;
                // Favorites use a fixed cache key. Both "/" and "" count as root and share the
                // "root" key. Every other path is its own key.
                if (mDoFilterList == 1) {
                    currentFileRecord = FileController.read(server, "myfavorite", mActivity);
                } else {
                    if (!mCurrentPath.equals("/") && !mCurrentPath.equals("")) // if not at root of ShareFolder
                        currentFileRecord = FileController.read(server, mCurrentPath, mActivity);
                    else
                        currentFileRecord = FileController.read(server, "root", mActivity);
                }
                SystemInfo systemInfo = null;
                // Search takes precedence over both cache and listing. The total and the shown
                // count are both set from the search total.
                if (FilterList) {
                    mIsSearchCase = true;
                    int iSortingType = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", 0).getInt("file_list_sorting_type", 0);
                    int iSortingDirection = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", 0).getInt("file_list_sorting_direction", 0);

                    mTaskFileList = ListController.search(session, mActivity, CommonResource.getCurrentFolderPath(), filter_key, iSortingType, iSortingDirection);
                    setTotal(CommonResource.getTempFileTotalSize());
                    setShowCount(CommonResource.getTempFileTotalSize());

                    mDoListInBackground = false;
                } else {
                    int mode = 0; //0:load from server, 1:use cache
                    // Cache is used only when no refresh was requested and a cached record for
                    // this key is non-empty.
                    if (!refreshFlag && !currentFileRecord.toString().equals("")) {
                        mode = 1;
                    } else {
                        mode = 0;
                    }
                    if (mode != 0) { // if a cached record can be used
                        if (!mCurrentPath.equals("/") && !mCurrentPath.equals("")) { // if not at root of ShareFolder
                            SharedPreferences setting = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", 0);
                            int showHiddenFile = 0;
                            if (setting != null) {
                                showHiddenFile = setting.getInt("show_hidden_files", 0);
                            }
                            // The hidden-file setting applies only to non-root cached listings. It
                            // defaults to 0 when preferences are unavailable.
                            mTaskFileList = CacheParse.parse(currentFileRecord, session, mCurrentPath, showHiddenFile);
                        } else {
                            mTaskFileList = CacheParse.parseRoot(currentFileRecord, session);
                            // A cached root listing still re-verifies the sync session id. This
                            // happens only for box sessions that hold a non-empty id.
                            if (session.isToGoBox() && session.getQsyncSid() != null && session.getQsyncSid().length() > 0) {
                                AuthController.verifyQsyncSid(session, new QBW_CommandResultController());
                            }
                        }
                    }

                    // The server is queried when a refresh is forced, when no cached record
                    // exists, or when a cached record parses to an empty list. A non-empty cached
                    // list skips this block and is shown as is, with a flag set for a later
                    // background reload. A null parse result follows the same path as a non-empty
                    // one.
                    if ((mode == 0 || (mode == 1 && mTaskFileList != null && mTaskFileList.size() == 0))) {
                        if (mDoFilterList == 1) {
                            if (CommonResource.getMyFavoriteFolderList() == null || CommonResource.getMyFavoriteFolderList().size() == 0) {
                                ArrayList<FileItem> tmpMyFavoriteFilelItem;
                                tmpMyFavoriteFilelItem = ListController.getMyFavoriteList(session, ((IDrawerSetInfo) NasFileListFragmentWithCom.this.getActivity()).getServer(), NasFileListFragmentWithCom.this.getActivity());
                                CommonResource.setMyFavoriteFolderList(tmpMyFavoriteFilelItem);
                                // A null favorites result is still stored in the shared cache, but
                                // it does not replace the task list.
                                if (tmpMyFavoriteFilelItem != null) {
                                    mTaskFileList = tmpMyFavoriteFilelItem;
                                }
                            } else {
                                ArrayList<FileItem> cacheMyFavoriteFilelItem = new ArrayList<FileItem>();
                                cacheMyFavoriteFilelItem.addAll(CommonResource.getMyFavoriteFolderList());
                                mTaskFileList = cacheMyFavoriteFilelItem;
                            }
                        } else {
                            if (mLinkedCurrentFolderPath.size() > 0) {//share list
                                // The real local path is recorded only at share level, or at the
                                // two-level path /home then /.Qsync. That path maps to the local
                                // path from QCL_BoxServerUtil, and every other path maps to
                                // itself.
                                if (mLinkedCurrentFolderPath.size() == 1 || (mLinkedCurrentFolderPath.size() == 2 && mLinkedCurrentFolderPath.get(0).equals("/home") &&
                                        mLinkedCurrentFolderPath.get(1).equals("/.Qsync"))) {
                                    if ("/home/.Qsync".equals(mCurrentPath)) {
                                        CommonResource.setCurrentRealLoaclPath(QCL_BoxServerUtil.getQsyncLocalPath());
                                    } else {
                                        CommonResource.setCurrentRealLoaclPath(mCurrentPath);
                                    }
                                    mTempCurrentRealLocalPath = CommonResource.getCurrentRealLoaclPath();
                                }
                                // A third level named /.qtf_TeamFolder lists team folders instead
                                // of files. A non-empty shared team folder list is reused. The
                                // total is the list size, or 0 for a null or empty list.
                                if (mLinkedCurrentFolderPath.size() == 3 && mLinkedCurrentFolderPath.get(2).equals("/.qtf_TeamFolder")) {
                                    if (CommonResource.getTeamFolderList() != null && CommonResource.getTeamFolderList().size() > 0) {
                                        ArrayList<FileItem> cacheTeamFolderList = new ArrayList<FileItem>();
                                        cacheTeamFolderList.addAll(CommonResource.getTeamFolderList());
                                        mTaskFileList = cacheTeamFolderList;
                                    } else {
                                        mTaskFileList = ListController.getTeamFolderList(session, ((IDrawerSetInfo) NasFileListFragmentWithCom.this.getActivity()).getServer(), mActivity, 1, serverRequestFailedHandler);
                                        CommonResource.setTeamFolderList(mTaskFileList);
                                    }
                                    setTotal((mTaskFileList != null && mTaskFileList.size() > 0) ? mTaskFileList.size() : 0);
                                } else {
                                    int iSortingType = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", 0).getInt("file_list_sorting_type", 0);
                                    int iSortingDirection = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", 0).getInt("file_list_sorting_direction", 0);
                                    boolean doNeedCache = !CommonResource.isInRemoteNotCacheMount();

                                    // This fetches the first page only: offset 0, with
                                    // getCurrentFileDisplayCount() items. Caching is turned off
                                    // while inside a remote mount that is not cached.
                                    mTaskFileList = ListController.getFileListInFolder(session, mCurrentPath, mActivity, 0, getCurrentFileDisplayCount(), serverRequestFailedHandler, doNeedCache, iSortingType, iSortingDirection);
                                    setTotal(CommonResource.getTempFileTotalSize());

                                    // Only these listing statuses are copied into mErrorCode. Any
                                    // other status leaves it at 0.
                                    if (CommonResource.getTempFileListStatus() == 4) {
                                        mErrorCode = 4;
                                    } else if (CommonResource.getTempFileListStatus() == 5) {
                                        mErrorCode = 5;
                                    } else if (CommonResource.getTempFileListStatus() == 46) {
                                        mErrorCode = 46;
                                    } else if (CommonResource.getTempFileListStatus() == 39) {
                                        mErrorCode = 39;
                                    } else if (CommonResource.getTempFileListStatus() == 99999) {
                                        mErrorCode = 99999;
                                    }

                                    // This runs only at share level and only when the listing
                                    // reported no error. A root cache status of 0 or 2000 becomes
                                    // 92000, but only if uploads have failed. The listed codes are
                                    // passed through unchanged. Any other status becomes 92001.
                                    if (mLinkedCurrentFolderPath.size() == 1 && mErrorCode == 0) {
                                        int cacheCode = CommonResource.getFileListInfo().getCache_root_status();
                                        if (cacheCode == 0 || cacheCode == 2000) {
                                            if (CommonResource.getFileListInfo().getUpload_failed_count() > 0)
                                                mErrorCode = 92000;
                                        } else if (cacheCode == 6000 ||
                                                cacheCode == 4031 ||
                                                cacheCode == 5000 ||
                                                cacheCode == 4290 ||
                                                cacheCode == 4950 ||
                                                cacheCode == 9003 ||
                                                cacheCode == 5070 ||
                                                cacheCode == 4080 ||
                                                cacheCode == 5071) {
                                            mErrorCode = cacheCode;
                                        } else {
                                            mErrorCode = 92001;
                                        }
                                    }
                                }
                            } else { //share root list
                                // External disks are fetched only for non-box sessions, and only
                                // while the shared list is empty. If the first query returns null,
                                // the SMB query is tried next. Its result is stored even when it
                                // is null.
                                if (session != null && !session.isToGoBox() && (CommonResource.getExternalDiskList() == null || CommonResource.getExternalDiskList().size() == 0)) {
                                    ArrayList<DiskInfo> mExternalList = new ArrayList<DiskInfo>();
                                    mExternalList = ListController.getExternalStorageDeviceList(session, ((IDrawerSetInfo) NasFileListFragmentWithCom.this.getActivity()).getServer(), NasFileListFragmentWithCom.this.getActivity());
                                    if (mExternalList == null) {
                                        mExternalList = ListController.getExternalStorageDeviceListSMB(session, ((IDrawerSetInfo) NasFileListFragmentWithCom.this.getActivity()).getServer(), NasFileListFragmentWithCom.this.getActivity());
                                    }
                                    CommonResource.setExternalDiskList(mExternalList);
                                }
                                if (CommonResource.getShareFolderList() != null && CommonResource.getShareFolderList().size() != 0) {
                                    // The cached share list is copied, so the additions below go
                                    // into the task's own list.
                                    ArrayList<FileItem> cacheShareFilelItem = new ArrayList<FileItem>();
                                    cacheShareFilelItem.addAll(CommonResource.getShareFolderList());
                                    mTaskFileList = cacheShareFilelItem;
                                } else {
                                    mTaskFileList = ListController.getShareRootFolderList(session, ((IDrawerSetInfo) NasFileListFragmentWithCom.this.getActivity()).getServer(), mActivity, serverRequestFailedHandler, true);
                                }
                                setTotal(CommonResource.getTempFileTotalSize());
                                CommonResource.setSearchPathList(mTaskFileList);
                                // Whether it came from cache or from the server, the share list is
                                // stored both as the search path list and as the share folder
                                // list.
                                CommonResource.setShareFolderList(mTaskFileList);

                                if (session != null) {
                                    // Volumes, cloud device icons, favorites and team folders are
                                    // loaded only when the session firmware passes the 4.2.0
                                    // check. Each shared list is fetched only while it is empty.
                                    if (QCL_FirmwareParserUtil.validNASFWversion("4.2.0", session.getFirmwareVersion())) {
                                        ArrayList<FileItem> mRemoteFolderFileItem = new ArrayList<FileItem>();
                                        systemInfo = SystemController.getSystemStatus(session);
                                        if (CommonResource.getRemoteFolderList() != null && CommonResource.getRemoteFolderList().size() != 0) {
                                            mRemoteFolderFileItem.addAll(CommonResource.getRemoteFolderList());
                                        } else {
                                            mRemoteFolderFileItem = ListController.getVolumeList(session, ((IDrawerSetInfo)
                                                    NasFileListFragmentWithCom.this.getActivity()).getServer(),
                                                    NasFileListFragmentWithCom.this.mActivity, systemInfo);
                                            CommonResource.setRemoteFolderList(mRemoteFolderFileItem);
                                        }

                                        // With cache-mount support, a remote entry marked as
                                        // cache-mount is not listed on its own. Instead, its data
                                        // is merged into the share with the same name. Only the
                                        // remaining remote entries are appended. Without support,
                                        // every remote entry is appended. A failed name match is
                                        // logged, and the loops go on.
                                        if (systemInfo != null && systemInfo.supportCacheMount()) {
                                            for (FileItem it : mTaskFileList) {//local
                                                for (FileItem fi : mRemoteFolderFileItem) {//remote
                                                    if (fi.getRemoteIsCacheMount() == 0)
                                                        continue;

                                                    try {
                                                        if (it.getName().equals(fi.getRemoteDisplay())) {
                                                            CommonResource.updateCacheMountData(it, fi);
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                            if (mRemoteFolderFileItem != null && mRemoteFolderFileItem.size() > 0) {
                                                for (FileItem fi : mRemoteFolderFileItem) {//remote
                                                    if (fi.getRemoteIsCacheMount() != 0)
                                                        continue;
                                                    mTaskFileList.add(fi);
                                                }
                                            }
                                        } else {
                                            mTaskFileList.addAll(mRemoteFolderFileItem);
                                        }

                                        // This counts the shares plus any appended remote entries.
                                        // It can differ from the server total passed to setTotal
                                        // above.
                                        totalItem = mTaskFileList.size();

                                        if (CommonResource.getCloudDeviceList() == null || CommonResource.getCloudDeviceList().size() == 0) {
                                            CommonResource.setCloudDeviceList(ListController.getRemoteVolumeIconList(session, ((IDrawerSetInfo)
                                                    NasFileListFragmentWithCom.this.getActivity()).getServer(), NasFileListFragmentWithCom.this.mActivity, systemInfo));
                                        }

                                        if (CommonResource.getMyFavoriteFolderList() == null || CommonResource.getMyFavoriteFolderList().size() == 0) {
                                            CommonResource.setMyFavoriteFolderList(ListController.getMyFavoriteList(session, ((IDrawerSetInfo) NasFileListFragmentWithCom.this.getActivity()).getServer(), NasFileListFragmentWithCom.this.getActivity()));
                                        }
                                        //Team Folder
                                        if (CommonResource.getTeamFolderList() == null || CommonResource.getTeamFolderList().size() == 0) {
                                            CommonResource.setTeamFolderList(ListController.getTeamFolderList(session, ((IDrawerSetInfo) NasFileListFragmentWithCom.this.getActivity()).getServer(), NasFileListFragmentWithCom.this.mActivity, 1, serverRequestFailedHandler));
                                        }
                                    }

                                    // systemInfo is only filled inside the 4.2.0 branch, so the
                                    // transcode status is updated only when both firmware checks
                                    // pass.
                                    if (QCL_FirmwareParserUtil.validNASFWversion("4.2.1", session.getFirmwareVersion()) && systemInfo != null) {
                                        session.setTranscodeServerStatus(systemInfo.getTranscode_server_status());
                                    }
                                }
                            }
                        }

                        // Reaching here in mode 1 means the cached list was empty, so the fresh
                        // server result needs no further background reload.
                        if (mode == 1) {
                            mDoListInBackground = false;
                        }
                        // Clearing the flag lets the next listing of a path with a cached record
                        // use that cache again.
                        refreshFlag = false;
                    } else if (mode == 1) {
                        mDoListInBackground = true;
                    }
                }
            }
        }

        /**
         * Loads the list for the current view: search results, favorites, team folders, a folder's
         * contents or the share root. The result is left in mTaskFileList, and the status is left
         * in mErrorCode.
         */
        private class doListItemsInCurrentPathNoCache implements doBackgroundOperation
        {
            @Override
            public void invoke() {
                try{

                    // The connectivity check runs only when needCheckNetwork says this server
                    // needs one; if it fails, the handler is notified and the task returns with no
                    // list.
                    if (QBW_NetworkUtil.needCheckNetwork(mActivity != null ? ((NasFileListActivity)mActivity).getServer() : null)) {
                        if (!QCL_NetworkCheck.networkIsAvailable(getActivity()))
                        {
                            noNetworkHandler.sendEmptyMessage(0);
                            return;
                        }
                    }

                    // Search takes precedence over the favorites view and over normal folder
                    // browsing.
                    if(FilterList == true)
                    {
                        mIsSearchCase = true;
                        // The sort type and direction are read fresh on each run, with 0 as the
                        // default for both.
                        int order_type = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", 0).getInt("file_list_sorting_type", 0);
                        int order =mActivity.getSharedPreferences("fujitsunasexplorer_preferences", 0).getInt("file_list_sorting_direction", 0);
                        mTaskFileList = ListController.search(session,mActivity,CommonResource.getCurrentFolderPath(),filter_key, order_type,order);
                        // For a search, the total and the shown count are both set to the result
                        // size.
                        NasFileListFragmentWithCom.this.setTotal(CommonResource.getTempFileTotalSize());
                        NasFileListFragmentWithCom.this.setShowCount(CommonResource.getTempFileTotalSize());
                        mDoListInBackground = false;
                    }
                    else if(mDoFilterList == 1)
                    {
                        // Copy the cached favorites so that changes to the task's list do not
                        // touch the cache.
                        if(CommonResource.getMyFavoriteFolderList() != null && CommonResource.getMyFavoriteFolderList().size() > 0)
                        {
                            ArrayList<FileItem> flist = new ArrayList<>();
                            flist.addAll(CommonResource.getMyFavoriteFolderList());
                            mTaskFileList = flist;
                        }
                        else {
                            ArrayList<FileItem> _mTempFileList = ListController.getMyFavoriteList(session, ((IDrawerSetInfo) getActivity()).getServer(), getActivity());
                            CommonResource.setMyFavoriteFolderList(_mTempFileList);
                            // A null result from the server leaves mTaskFileList as it was.
                            if (_mTempFileList != null) {
                                mTaskFileList = _mTempFileList;
                            }
                        }
                    }
                    else if(mLinkedCurrentFolderPath.size() > 0) {
                        // The real local path is updated only at the first level, or at the second
                        // level for /home then /.Qsync. Deeper levels keep the value set on the
                        // way down.
                        if(mLinkedCurrentFolderPath.size() == 1 ||(mLinkedCurrentFolderPath.size() == 2 && mLinkedCurrentFolderPath.get(0).equals("/home") && mLinkedCurrentFolderPath.get(1).equals("/.Qsync")))
                        {
                            // /home/.Qsync is mapped to the Qsync local path rather than to the
                            // NAS path.
                            if("/home/.Qsync".equals(mCurrentPath) ) //for .qsync local path
                            {
                                String temp_current_path = QCL_BoxServerUtil.getQsyncLocalPath();
                                CommonResource.setCurrentRealLoaclPath(temp_current_path);
                            }
                            else
                            {
                                CommonResource.setCurrentRealLoaclPath(mCurrentPath);
                            }

                            mTempCurrentRealLocalPath = CommonResource.getCurrentRealLoaclPath();
                        }

                        // The team folder view is three levels deep and uses its own cached list.
                        if(mLinkedCurrentFolderPath.size() == 3&& mLinkedCurrentFolderPath.get(2).equals("/.qtf_TeamFolder"))
                        {

                            if(CommonResource.getTeamFolderList() != null && CommonResource.getTeamFolderList().size() > 0 ) {
                                ArrayList<FileItem> flist = new ArrayList<>();
                                flist.addAll(CommonResource.getTeamFolderList());
                                mTaskFileList = flist;
                            }
                            else {
                                mTaskFileList = ListController.getTeamFolderList(session,((IDrawerSetInfo) getActivity()).getServer(), mActivity,1, serverRequestFailedHandler );
                                CommonResource.setTeamFolderList(mTaskFileList);
                            }
                            // Null or empty list gives a total of 0.
                            setTotal((mTaskFileList != null && mTaskFileList.size() > 0) ? mTaskFileList.size() : 0);
                        }
                        else
                        {
                            int order_type = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", 0).getInt("file_list_sorting_type", 0);
                            int order =mActivity.getSharedPreferences("fujitsunasexplorer_preferences", 0).getInt("file_list_sorting_direction", 0);

                            boolean useNasCache = true;

                            // Remote mounts that are not cache mounts are listed with the NAS
                            // cache turned off.
                            if(CommonResource.isInRemoteNotCacheMount())
                            {
                                useNasCache = false;
                            }
                            // Only the first page is requested, from offset 0 up to the current
                            // display count.
                            mTaskFileList = ListController.getFileListInFolder(session, mCurrentPath, mActivity, 0, getCurrentFileDisplayCount(), serverRequestFailedHandler, useNasCache, order_type, order);
                            setTotal(CommonResource.getTempFileTotalSize());


                            // Only these status codes are copied into mErrorCode; any other status
                            // leaves it at 0, so the cache-root check below can still run.
                            if(CommonResource.getTempFileListStatus() == 4)
                            {
                                mErrorCode = 4;
                            }
                            else if(CommonResource.getTempFileListStatus() == 5)
                            {
                                mErrorCode = 5;
                            }
                            else if(CommonResource.getTempFileListStatus() == 46)
                            {
                                mErrorCode = 46;
                            }
                            else if(CommonResource.getTempFileListStatus() == 39)
                            {
                                mErrorCode = 39;
                            }
                            else if(CommonResource.getTempFileListStatus() == 99999)
                            {
                                mErrorCode = 99999;
                            }

                            // The cache-root status is checked only at the first folder level and
                            // only when the listing reported no error. A status of 0 or 2000 sets
                            // 92000 only if some uploads failed, a listed code is passed through
                            // as is, and any other code becomes 92001.
                            if(mLinkedCurrentFolderPath.size() == 1 && mErrorCode ==0)
                            {
                                int cache_status = CommonResource.getFileListInfo().getCache_root_status();
                                if(cache_status == 0 || cache_status == 2000)
                                {
                                    if(CommonResource.getFileListInfo().getUpload_failed_count() > 0)
                                    {
                                        mErrorCode = 92000;
                                    }
                                }
                                else
                                {
                                    if(cache_status == 6000 || cache_status == 4031 || cache_status == 5000 ||
                                            cache_status ==4290 || cache_status ==4950 || cache_status == 9003 ||
                                            cache_status == 5070    || cache_status == 4080 || cache_status ==5071)
                                    {
                                        mErrorCode = cache_status;
                                    }
                                    else
                                    {
                                        mErrorCode = 92001;
                                    }
                                }
                            }
                        }
                    }
                    else {

                        // The external disk list is fetched only when it is empty and the session
                        // is not a ToGo box. It falls back to the SMB query when the first query
                        // returns null.
                        if (session != null && !session.isToGoBox() && ((CommonResource.getExternalDiskList() == null)||(CommonResource.getExternalDiskList().size()== 0)))//need to check external disk list
                        {
                            ArrayList<DiskInfo> _mTempFileList = new ArrayList<>();
                            _mTempFileList = ListController.getExternalStorageDeviceList(session, ((IDrawerSetInfo) getActivity()).getServer(), getActivity());

                            if(_mTempFileList == null)
                            {
                                _mTempFileList = ListController.getExternalStorageDeviceListSMB(session, ((IDrawerSetInfo) getActivity()).getServer(), getActivity());
                            }

                            CommonResource.setExternalDiskList(_mTempFileList);
                        }

                        if(CommonResource.getShareFolderList() != null && CommonResource.getShareFolderList().size() != 0)
                        {
                            // Work on a copy, so the remote folders appended below go into this
                            // list and not into the cached share list.
                            ArrayList<FileItem> flist = new ArrayList<>();
                            flist.addAll(CommonResource.getShareFolderList());
                            mTaskFileList = flist;
                        }
                        else {
                            mTaskFileList = ListController.getShareRootFolderList(session, ((IDrawerSetInfo) getActivity()).getServer(), mActivity,serverRequestFailedHandler,true);
                        }

                        setTotal(CommonResource.getTempFileTotalSize());

                        // Both lists are stored before remote folders are appended, so the search
                        // path list starts as the share folders.
                        CommonResource.setSearchPathList(mTaskFileList);
                        CommonResource.setShareFolderList(mTaskFileList);

                        SystemInfo systemInfoItem = null;
                        if (session != null) {
                            // Remote volumes and the drawer lists are loaded only on firmware that
                            // passes the 4.2.0 check. systemInfoItem is set only in this block, so
                            // it stays null otherwise.
                            if(QCL_FirmwareParserUtil.validNASFWversion("4.2.0", session.getFirmwareVersion()))
                            {
                                ArrayList<FileItem> mTempListRemoteFolder = new ArrayList<>();
                                systemInfoItem = SystemController.getSystemStatus(session);
                                if(CommonResource.getRemoteFolderList() != null && CommonResource.getRemoteFolderList().size() != 0) {
                                    mTempListRemoteFolder.addAll(CommonResource.getRemoteFolderList());
                                }
                                else {
                                    mTempListRemoteFolder = ListController.getVolumeList(session, ((IDrawerSetInfo) getActivity()).getServer(), mActivity, systemInfoItem);
                                    CommonResource.setRemoteFolderList(mTempListRemoteFolder);
                                }

                                // With cache mount support, each share whose name matches a
                                // cache-mounted remote's display name takes that remote's cache
                                // data, and only the remotes that are not cache mounts are
                                // appended. Without it, every remote folder is appended.
                                if(systemInfoItem != null && systemInfoItem.supportCacheMount()) {
                                    for (FileItem fileItem1 : mTaskFileList) {
                                        for (FileItem fileItem2 : mTempListRemoteFolder) {
                                            if (fileItem2.getRemoteIsCacheMount() == 0)
                                                continue;
                                            // A failure on one pair is caught here, so the rest of
                                            // the merge still runs.
                                            try {
                                                if(fileItem1.getName().equals(fileItem2.getRemoteDisplay())){
                                                    CommonResource.updateCacheMountData(fileItem1, fileItem2);
                                                }
                                            }catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                    if(mTempListRemoteFolder != null && mTempListRemoteFolder.size() > 0) {
                                        for (FileItem cloudItem : mTempListRemoteFolder) {
                                            if (cloudItem.getRemoteIsCacheMount() == 0) {
                                                mTaskFileList.add(cloudItem);
                                            }
                                        }
                                    }
                                }
                                else {
                                    mTaskFileList.addAll(mTempListRemoteFolder);
                                }
                                // totalItem counts the merged list, while setTotal above was given
                                // the size reported for the share listing alone.
                                totalItem = (mTaskFileList != null && mTaskFileList.size() > 0) ? mTaskFileList.size() : 0;

                                // Drawer lists are fetched only when empty, so a list cached
                                // earlier is reused.
                                if (CommonResource.getCloudDeviceList() == null || CommonResource.getCloudDeviceList().size() == 0) {
                                    CommonResource.setCloudDeviceList(ListController.getRemoteVolumeIconList(session, ((IDrawerSetInfo) getActivity()).getServer(), mActivity, systemInfoItem));
                                }

                                if(CommonResource.getMyFavoriteFolderList() == null || CommonResource.getMyFavoriteFolderList().size() == 0)
                                {
                                    CommonResource.setMyFavoriteFolderList( ListController.getMyFavoriteList(session, ((IDrawerSetInfo) getActivity()).getServer(), getActivity()));
                                }

                                if(CommonResource.getTeamFolderList() == null || CommonResource.getTeamFolderList().size() == 0){
                                    CommonResource.setTeamFolderList(ListController.getTeamFolderList(session, ((IDrawerSetInfo) getActivity()).getServer(), mActivity,1, serverRequestFailedHandler));
                                }
                            }
                            // Transcode status is copied only when the 4.2.1 check passes and
                            // system info was fetched above.
                            if(QCL_FirmwareParserUtil.validNASFWversion("4.2.1",session.getFirmwareVersion()))
                            {
                                if(systemInfoItem !=null) {
                                    session.setTranscodeServerStatus(systemInfoItem.getTranscode_server_status());
                                }
                            }
                        }
                    }
                }catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        }
    }

    /**
     * Watches one local copy of a remote file and, once it changes, offers to upload it back to
     * the remote path.
     */
    public static class FileObserverListener extends FileObserver {
        /**
         * MOVED_TO also catches editors that save by writing a temporary file and renaming it over
         * the original.
         */
        private static final int MONITOR_MASK = FileObserver.MODIFY | FileObserver.ATTRIB | FileObserver.MOVED_TO;
        private String mNasPath = null;
        private String mLocalFile = null;
        private boolean mFileChanged = false;

        public FileObserverListener(String NasPath, String LocalPath, String fileName) {
            // The observer watches the directory, so events report names relative to it rather
            // than full paths.
            super(LocalPath, MONITOR_MASK);
            mNasPath = NasPath;
            mLocalFile = fileName;
        }

        @Override
        public void onEvent(int event, String file) {
            // Only events for the watched file's own name mark it as changed; other files in the
            // same directory are ignored.
            if (file != null && CommonResource.getFileName(mLocalFile).equals(file)) {
                mFileChanged = true;
            }
        }

        /**
         * Does nothing unless a change was observed. The context must be an Activity when the user
         * is asked, because it is cast to run the dialog on the UI thread.
         */
        public void backToSave(final Context context, final QCL_Server server) {
            if (!mFileChanged) {
                return;
            }
            // upload_after_edit: 0 = upload, 1 = don't upload, 2 = ask
            final SharedPreferences preferences = context.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE);
            // An unset preference defaults to asking the user.
            int selection = preferences.getInt("upload_after_edit", 2);
            if (selection == 2) {
                final String message = context.getResources().getString(R.string.the_file_have_been_modified_do_you_want_to_upload);
                final String remember = context.getResources().getString(R.string.remember_this_setting);

                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        QBU_DialogManagerV2.showMessageDialog2(context, context.getResources().getString(com.zendavel.qfile.R.string.appName), message, true, remember,
                                new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton cb, boolean checked) {
                                        // is remember checked
                                        if (checked) {
                                            mRememberSelect = true;
                                        } else {
                                            mRememberSelect = false;
                                        }
                                    }
                                }, context.getResources().getString(R.string.yes),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        SharedPreferences.Editor sharedPreferenceEditor = preferences.edit();
                                        // The choice is persisted only when the remember box is
                                        // checked; otherwise the user is asked again next time.
                                        if (mRememberSelect) {
                                            sharedPreferenceEditor.putInt("upload_after_edit", 0).commit();
                                        }
                                        uploadFile(context, server);
                                    }
                                }, context.getResources().getString(R.string.no),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        SharedPreferences.Editor sharedPreferenceEditor = preferences.edit();
                                        if (mRememberSelect) {
                                            sharedPreferenceEditor.putInt("upload_after_edit", 1).commit();
                                        }
                                        unmonitorFile();
                                    }
                                });
                    }
                });
            } else if (selection == 0) {
                uploadFile(context, server);
            }
        }

        private void uploadFile(Context context, QCL_Server server) {
            FileItem fi = FileItem.valueOf(new File(mLocalFile));
            UploadService service = CommonResource.getUploadService();
            if (service != null) {
                // An empty queue means any saved upload list is left over, so it is cleared before
                // the new item is queued.
                if (service.getUploadList().size() == 0) {
                    context.getSharedPreferences("PreferencesUploadList", Context.MODE_PRIVATE).edit().clear().commit();
                }
                service.addUploadItem(server, fi, mNasPath, CommonResource.transferRealtoDispalyPath(context, mNasPath), true);
            }
            // The service is started whether or not the item could be queued above.
            Intent si = new Intent();
            si.setClass(context, UploadService.class);
            si.putExtra("server", server);
            context.startService(si);
            Intent bgTaskIntent = new Intent();
            // NEW_TASK allows starting from a non-Activity context; CLEAR_TOP brings an existing
            // instance forward instead of stacking a new one.
            bgTaskIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            bgTaskIntent.putExtra("bg_task_page_type", 2);
            bgTaskIntent.setClass(context, QfileBackgroundTaskActivity.class);
            context.startActivity(bgTaskIntent);
            // Monitoring ends after one upload, so later edits to the same file are not tracked.
            unmonitorFile();
        }
    }

    /**
     * One named step that BackgroundOperationTask can run through mOperationMap.
     */
    public interface doBackgroundOperation {
        public void invoke();
    }


    /**
     * Replaces the favorites with the given folders and refreshes the cached list and the drawer;
     * the progress dialog can cancel it.
     */
    public class AsyncMultiResetFavoriteTask extends AsyncTask<Void, Void, Integer> {
        private Dialog mProgressDialog;
        private Integer mResult = 0;
        private boolean mIsAddAction = false;
        private ArrayList<FileItem> mFavoriteFolder;

        public AsyncMultiResetFavoriteTask(ArrayList<FileItem> arrFolder, boolean isAdd) {
            super();
            mFavoriteFolder = arrFolder;
            mIsAddAction = isAdd;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                mProgressDialog = QBU_DialogManagerV2.showTransparentDialog(mActivity, false, true, "");
                mProgressDialog.setCancelable(true);
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        cancel(true);
                    }
                });
            } catch (Exception e) {
                DebugLog.log(e);
                this.cancel(true);
            }
        }

        @Override
        protected Integer doInBackground(Void... param) {
            try {
                // Write the favorite list, then reload it from the server so the cached copy
                // matches what was stored.
                mResult = ListController.setMyFavoriteList(getActivity(), session, mFavoriteFolder);
                CommonResource.setMyFavoriteFolderList(ListController.getMyFavoriteList(session, ((IDrawerSetInfo) getActivity()).getServer(), getActivity()));
            } catch (Exception e) {
                DebugLog.log(e);
            }
            // Stays 0 if the write threw before returning.
            return mResult;
        }

        @Override
        protected void onCancelled() {
            if (mProgressDialog != null) {
                // Dismissing while the activity is finishing is skipped to avoid touching a window
                // that is being torn down.
                if (mProgressDialog.isShowing() && !mActivity.isFinishing()) {
                    mProgressDialog.dismiss();
                }
            }

            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            try {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    if (mActivity != null && !mActivity.isFinishing()) {
                        mProgressDialog.dismiss();
                    }
                }
                ((NasFileListActivity) mActivity).addItemShareFolders(CommonResource.getMyFavoriteFolderList(), null, 2);
                if(mDoFilterList == 1)
                {
                    // Replays the refresh handler with a null view, so the handler must not depend
                    // on its argument.
                    enterRefreshEvent.onClick(null);
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    }

    /**
     * Fetches one page of the current folder's listing, starting at the given offset, and appends
     * it to the list already on screen rather than replacing it.
     */
    private class BackgroundGetMoreFileTask extends AsyncTask<String, Integer, ArrayList<FileItem>> {
        private ArrayList<FileItem> mTaskFileList     = null;
        private String              mCurrentPath      = "";
        private int mStart = 0;
        /**
         * The page size is fixed at 500 and the constructor cannot change it; it matches the
         * default of showCount.
         */
        private int mCount = 500;

        public BackgroundGetMoreFileTask(String path, int start) {
            mCurrentPath = path;
            mStart = start;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The link is disabled while loading so a tap cannot start a second overlapping page
            // request.
            numberofFiles.setText(getString(R.string.loading));
            numberofFiles.setOnClickListener(null);
            numberofFiles.setFocusable(false);
        }

        @Override
        protected ArrayList<FileItem> doInBackground(String... params) {
            // With no folder on the path stack nothing is fetched and null is returned, which
            // sends onPostExecute to its retry branch.
            if (mLinkedCurrentFolderPath.size() > 0) {
                // A missing sort preference reads as 0.
                final int UNKNOWN_FLAG       = 0;
                int sortColumn = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", 0).getInt("file_list_sorting_type", UNKNOWN_FLAG); 
                int sortDirection = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", 0).getInt("file_list_sorting_direction", UNKNOWN_FLAG);
                mTaskFileList = ListController.getFileListInFolder(session, mCurrentPath, mActivity, mStart, mCount, serverRequestFailedHandler, true, sortColumn, sortDirection);
                setTotal(CommonResource.getTempFileTotalSize());
            }
            return mTaskFileList;
        }

        @Override
        protected void onPostExecute(ArrayList<FileItem> result) {
            super.onPostExecute(result);

            // The user may have moved to another folder while this page loaded, so a page for any
            // other path is dropped so it never mixes into the new folder's list.
            if (!mCurrentPath.equals(CommonResource.getCurrentFolderPath())) {
                return;
            }
            try {
                if (result != null) {
                    if (result.size() > 0) {
                        if (mFileList != null) {
                            mFileList.addAll(result);
                            // The merged list is stored back into CommonResource so it holds the
                            // same list as the fragment.
                            CommonResource.setFileList(mFileList);
                            // Counts run over the whole merged list, not just this page, so the
                            // summary covers everything loaded so far.
                            Iterator<FileItem> it = mFileList.iterator();
                            int foldercount = 0;
                            int filecount = 0;
                            while (it.hasNext()) {
                                FileItem fileItem = it.next();
                                if (fileItem.getType().equals(CommonResource.FOLDER_TYPE) ||
                                        fileItem.getType().equals(CommonResource.QSYNC_FOLDER_TYPE) ||
                                        fileItem.getType().equals(CommonResource.REMOTE_FOLDER_TYPE) ||
                                        fileItem.getType().equals(CommonResource.TEAM_ROOT_FOLDER_TYPE) ||
                                        fileItem.getType().equals(CommonResource.TEAM_FOLDER_TYPE) ||
                                        fileItem.getType().equals(CommonResource.CACHEMOUNT_FOLDER_TYPE)) {
                                    foldercount += 1;
                                } else {
                                    filecount += 1;
                                }
                            }
                            String folderinfo = "";
                            if (foldercount > 0) {
                                // Singular or plural label by count. For example, 1 folder and 3
                                // files give "1 folder, 3 files"; with no folders only the file
                                // part is shown, and with neither the text is empty.
                                folderinfo = String.valueOf(foldercount) + ((foldercount > 1) ? (" " + mActivity.getResources().getString(R.string.folders)) : (" " + mActivity.getResources().getString(R.string.folder)));
                                if (filecount > 0) {
                                    folderinfo += ", ";
                                    folderinfo +=  String.valueOf(filecount) + ((filecount > 1) ? (" " + mActivity.getResources().getString(R.string.files)) : (" " + mActivity.getResources().getString(R.string.file)));
                                }
                            } else {
                                if (filecount > 0) {
                                    folderinfo =  String.valueOf(filecount) + ((filecount > 1) ? (" " + mActivity.getResources().getString(R.string.files)) : (" " + mActivity.getResources().getString(R.string.file)));
                                }
                            }

                            // This was the last page once the loaded range covers the total. For
                            // example, total 1200, start 500 and count 500 give 1000, which is
                            // less than 1200, so the link for more items stays active.
                            if (totalItem <= (mStart + mCount)) {
                                numberofFiles.setText(folderinfo);
                                numberofFiles.setOnClickListener(null);
                                numberofFiles.setFocusable(false);
                            } else {
                                updateFileNum((mStart + mCount), totalItem);
                                numberofFiles.setOnClickListener(moreEvent);
                                numberofFiles.setFocusable(true);
                            }
                            numberofFiles.setPadding(0, 10, 0, 0);
                        }
                        if (mFileListAdapter != null) {
                            mFileListAdapter.addData(result);
                            mFileListAdapter.notifyDataSetChanged();
                        }
                        if (mFileGridAdapter != null) {
                            mFileGridAdapter.addData(result);
                            mFileGridAdapter.notifyDataSetChanged();
                        }
                        if (mFileListGridView != null) {
                            QCL_Server server = ((NasFileListActivity) mActivity).getServer();
                            for (int i = 0; i < result.size(); i++) {
                                final FileItem fileItem = result.get(i);
                                if (CommonResource.isFolderType(fileItem.getType())) {
                                    String currentFolderPath = CommonResource.getCurrentFolderPath();
                                    // In filtered mode a folder with a null or empty name is shown
                                    // as "Qsync".
                                    if (mDoFilterList == 1) {
                                        String displayName = "Qsync";
                                        if (fileItem.getName() != null && !fileItem.getName().isEmpty()) {
                                            displayName = fileItem.getName();
                                        }
                                        mFileListGridView.addItem(0, displayName, true, false, fileItem);
                                    } else if (currentFolderPath != null && !currentFolderPath.equals("/") && !currentFolderPath.equals("")) {
                                        mFileListGridView.addItem(0, fileItem.getName(), true, true , fileItem);
                                    } else if (fileItem.getType().equals(CommonResource.REMOTE_FOLDER_TYPE)) {
                                        if (CommonResource.isRemoteCloudDefaultIcon(fileItem.getRemoteProtocol())) {
                                            mFileListGridView.addItem(0, CommonResource.getFolderDisplayName(fileItem.getName()), true, false, false, fileItem);
                                        } else {
                                            mFileListGridView.addItem(0, CommonResource.getFolderDisplayName(fileItem.getName()), true, false, false, 20, fileItem);
                                        }
                                    } else if (fileItem.getType().equals(CommonResource.CACHEMOUNT_FOLDER_TYPE)) {
                                        mFileListGridView.addItem(0, CommonResource.getFolderDisplayName(fileItem.getName()), true, false, false, fileItem);
                                    } else if (fileItem.getType().equals(CommonResource.QSYNC_FOLDER_TYPE) ||
                                            fileItem.getType().equals(CommonResource.TEAM_ROOT_FOLDER_TYPE) ||
                                            CommonResource.ICON_TYPE_EXTERNAL_USB.equals(fileItem.getIconType()) ||
                                            CommonResource.ICON_TYPE_MTP.equals(fileItem.getIconType()) ||
                                            CommonResource.ICON_TYPE_ODD.equals(fileItem.getIconType()) ) {
                                        mFileListGridView.addItem(0, CommonResource.getFolderDisplayName(fileItem.getName()), true, false, false, fileItem);
                                    } else {
                                        // On a QGenie server, folders named qsync, sd or usb in
                                        // any letter case use the other addItem form.
                                        if (server != null && server.isQGenie()) {
                                            if (!fileItem.getName().equalsIgnoreCase("qsync") &&
                                                    !fileItem.getName().equalsIgnoreCase("sd") &&
                                                    !fileItem.getName().equalsIgnoreCase("usb")) {
                                                mFileListGridView.addItem(0, CommonResource.getFolderDisplayName(fileItem.getName()), true, false, fileItem);
                                            } else {
                                                mFileListGridView.addItem(0, CommonResource.getFolderDisplayName(fileItem.getName()), true, false, false, fileItem);
                                            }
                                        } else {
                                            mFileListGridView.addItem(0, CommonResource.getFolderDisplayName(fileItem.getName()), true, false, fileItem);
                                        }
                                    }
                                } else {
                                    // Files go in with 0 replaced by 1 as the first argument;
                                    // folders always use 0.
                                    mFileListGridView.addItem(1, fileItem.getName(), true, true, fileItem);
                                }
                            }
                            updateMarqueeDisplay();
                            mFileListGridView.notifyDataSetChanged(false);
                        }
                    }
                } else {
                    // A null result means the fetch returned nothing or no folder was open, so the
                    // link is enabled again to allow a retry. The range here comes from showStart
                    // and showCount, not from this task's start.
                    updateFileNum(showStart + showCount, totalItem);
                    numberofFiles.setOnClickListener(moreEvent);
                    numberofFiles.setFocusable(true);
                }
                // Runs for null and empty results as well, but not when the result was dropped as
                // stale above.
                startLoadingThumbnail();
            } catch (Resources.NotFoundException eNotFound) {
                eNotFound.printStackTrace();
            }
        }

        /**
         * Cancelling restores the link for more items so the remaining entries can still be
         * requested.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            updateFileNum(showStart + showCount, totalItem);
            numberofFiles.setOnClickListener(moreEvent);
            numberofFiles.setFocusable(true);
        }
    }

    /**
     * Receives the outcome of the NAS login for this fragment and the related login events.
     */
    class AuthLoginListener implements QBW_LoginStatusListener {

        @Override
        public void loginFinished(int loginFlag, QCL_Session logined_session, QBW_CommandResultController controller) {
            mCommandResultController = controller;
            switch (loginFlag) {
                case 50: // login succeeded
                    if (logined_session != null) {
                        ((NasFileListActivity) mActivity).setServer(logined_session.getServer());
                        CommonResource.checkOverwriteInfoAfterLogin(mActivity, logined_session.getServer());
                    }
                    // Sent on success even when the returned session is null, in which case the
                    // activity's server is left as it was.
                    loginHandler.sendEmptyMessage(0);
                    break;
                default:
                    // On any other flag the pending login is stopped, and the activity closes once
                    // the error dialog is confirmed.
                    if (mNasLoginHandler != null) {
                        mNasLoginHandler.cancel();
                        mNasLoginHandler.disableProgressDialog();
                    }
                    QBU_MessageDialog.show(mActivity, R.string.warning, R.string.str_there_was_an_error_loading_the_current_folder, com.zendavel.qfile.R.string.ok, new QBU_MessageDialog.onClickPositiveButtonListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mActivity.finish();
                        }
                    });
                    break;
            }
        }

        @Override
        public void notifyTwoStepVerification(boolean showDlg) {
            isShowDlg = showDlg;
        }

        @Override
        public void notifyBatteryInfo(String title, String message) {

        }

        @Override
        public void sendInformation(String newPassword) {

        }

        @Override
        public void notifyConnectionTypeChange(String connectType) {

        }

        /**
         * The passed server is ignored; SSL is set on the activity's own server, and any failure,
         * such as a null server, is only printed.
         */
        @Override
        public void updateServerAsForceSSL(QCL_Server server) {
            try {
                ((NasFileListActivity) mActivity).getServer().setSSL("1");
            } catch (Exception err) {
                err.printStackTrace();
            }
        }

        @Override
        public void notifyOnNasLoginStart(QCL_Server qclServer, QCL_IPInfoItem qclIPInfoItem) {
        }

        @Override
        public void notifyOnNasLoginEnd(QCL_Server qclServer, QCL_IPInfoItem qclIPInfoItem) {
        }
    }
    
}
