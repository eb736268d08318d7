/*
 * Lists the contents of the app's local download folder and its subfolders, letting the user
 * browse, filter by name, switch between list and grid, multi-select, delete, rename, send and
 * open files, or hand media to the players or a cast device. After the storage permission is
 * granted, init() builds the views and seeds the folder-path stack. Every listing then runs
 * through BackgroundOperationTask with "doListItemsInCurrentPath", whose onPostExecute restores
 * the pick-mode UI and calls setFileList, updateFileListLayout and updateUIList to fill the
 * QBU_FolderView. Before each listing the path stack is copied into CommonResource, and a task
 * drops its result when the path it captured no longer matches CommonResource's current path.
 * Static paging counters are shared with other classes through setTotal and setCacheCount. A cast
 * listener moves the three MediaPlayerManagers between local output and the cast device.
 */
package com.zendavel.qfilehd.activity.nasfilelist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.ActionMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.cast.CastDevice;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zendavel.chromecast.ChromeCastManager;
import com.zendavel.chromecast.MediaCastListenerImpl;
import com.zendavel.media.R;
import com.zendavel.qfilehd.QfileApplication;
import com.zendavel.qfilehd.activity.Interface.IDrawerSetInfo;
import com.zendavel.qfilehd.activity.filedetail.FileDetail;
import com.zendavel.qfilehd.activity.multimediadevicelist.MultiMediaDeviceActivity;
import com.zendavel.qfilehd.activity.transferstatus.QfileBackgroundTaskActivity;
import com.zendavel.qfilehd.common.CommonFunctions;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.ConfigDebugToast;
import com.zendavel.qfilehd.common.DynamicPermissionManager;
import com.zendavel.qfilehd.common.SystemConfig;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.uicomponent.ListViewFileHolder;
import com.zendavel.qfilehd.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qfilehd.common.uicomponent.ViewHolder;
import com.zendavel.qfilehd.common.util.MultiIconUtil;
import com.zendavel.qfilehd.common.videoplaybackprocess.VideoInfo;
import com.zendavel.qfilehd.controller.ListController;
import com.zendavel.qfilehd.controller.LocalFileListController;
import com.zendavel.qfilehd.mediaplayer.AudioPlayer;
import com.zendavel.qfilehd.mediaplayer.MediaPlayerManager;
import com.zendavel.qfilehd.mediaplayer.PhotoPlayer;
import com.lanmetro.base.ui.activity.drawertoolbar.QBU_MainFrameWithSlideMenu;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.base.ui.widget.dialog.QBU_MessageDialog;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.folderview.QBU_FolderView;
import com.lanmetro.base.ui.widget.folderview.QBU_FolderViewListener;
import com.lanmetro.base.ui.widget.imageprocess.QBU_ImageLoadExtraSetting;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermissionCallback;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_ExternalStoragePermissionInfo;
import com.lanmetro.common.library.sdcard.QCL_SAFFunc;
import com.lanmetro.common.library.sdcard.QCL_StorageHelper;
import com.lanmetro.common.library.sdcard.QCL_Uri;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.talraren.filemanager.util.FileUtils;
import org.talraren.filemanager.util.MimeTypeParser;
import org.talraren.filemanager.util.MimeTypes;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Receives item clicks and info clicks from MultiSelectAdapter and pull-to-refresh from
 * SwipeRefreshLayout. The adapter click callbacks go to singleEvent or to the checked-status
 * handler, chosen by the list view's current choice mode.
 */
public class DownloadFolderFileListFragmentWithCom extends BaseFileListFragment implements MultiSelectAdapter.OnFileInfoClickListener, MultiSelectAdapter.OnFileItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Request code passed when the photo player is started with startActivityForResult in
     * gotoPhotoPlayer.
     */
    private final int REQ_REFRESH_UI = 3;
    /**
     * Page size that showCount is reset to on refresh and on entering a folder; setFileList
     * compares totalItem against showCount to decide whether the count label shows the summary or
     * "more".
     */
    private static final int DEFAULT_SHOW_ITEM_COUNT = 500;

    /**
     * Last item the user tapped. The player helpers and the cast listener read it, and it is set
     * to null on cast connect or disconnect and when a key is pressed in the cast waiting dialog,
     * so gotoPhotoPlayer and gotoAudioPlayer check it for null first.
     */
    private FileItem currentFile;
    private TextView numberofFiles = null;
    private LinearLayout listViewLayout = null;
    private RelativeLayout noticeTextViewLayout = null;//no file,networkerror,cancel
    /**
     * Scroll position kept across instances: scrollEvent sets it to the first visible index plus
     * one, or -1 at the top, and back, refresh and folder entry reset it to -1.
     */
    public static int resumePosition = -1;
    /**
     * Stack of path pieces for the folder being shown. The first element is the absolute download
     * folder (or the default browse folder) and each later one is "/name", so joining them gives
     * the path; for example ["/s/dl", "/A", "/B"] joins to "/s/dl/A/B". Each change is copied into
     * CommonResource with setCurrentFolderPath before a listing starts.
     */
    private LinkedList<String> mLinkedCurrentFolderPath = new LinkedList<String>();
    /**
     * Set to true before a refresh or a multi-delete starts, and back to false when a listing
     * finishes or is cancelled.
     */
    private boolean refreshFlag = false;
    /**
     * Visibility of the upper menu; updateUpperMenuStatus flips it between VISIBLE and GONE and
     * ShowHideUpperMene stores the value applied.
     */
    private int showUpperMenu = View.GONE;
    /**
     * Joined form of mLinkedCurrentFolderPath, rebuilt in initViewComponents; "/" or "" counts as
     * the root, where the search and multi-select buttons are hidden. setPath and pathEvent derive
     * the breadcrumbs from it.
     */
    private String currentPath = "";
    /**
     * Text from the filter box; once FilterList is true, each listing keeps only names containing
     * it, compared in lower case.
     */
    private String filter_key = "";
    private MimeTypes mMimeTypes;
    private Intent originalIntent;
    private String mDownloadFolderPath;
    /**
     * Turned on by the filter button or by Enter in the filter box. Nothing in this class sets it
     * back to false, so later listings keep filtering; after the box is cleared the key is empty,
     * and contains("") is true, so every item passes.
     */
    private boolean FilterList;
    private LinearLayout multiMenu = null;
    private FrameLayout footerMenu = null;
    private Dialog dialog;
    private Button cancelBtn;
    private ProgressBar progress;
    private ImageView fileIcon;
    private TextView fileName;
    int temp;
    /**
     * Fetched in init(); the back, home, search and filter handlers call it without a null check,
     * so they rely on init() having run.
     */
    InputMethodManager imm;
    /**
     * Screen height over 800 and width over 480, computed once when the fragment object is built;
     * for example a 1600 pixel tall window gives mScaleH = 2.0.
     */
    public double mScaleH = SystemConfig.WINDOW_HEIGHT/800.0;
    public double mScaleW = SystemConfig.WINDOW_WIDTH/480.0;
    private static String downloadServiceFolderModePath = "";
    /**
     * Paging counters shared by every instance. Refresh and folder entry reset showStart,
     * showCount and cacheCount here, while setTotal and setCacheCount let other classes write
     * totalItem and cacheCount.
     */
    public static int showStart = 0;
    public static int showCount = DEFAULT_SHOW_ITEM_COUNT;
    public static int totalItem = 0;
    public static int cacheCount = 0;

    /**
     * Cancelled and cleared before a new listing in the back-key, refresh, folder-entry,
     * breadcrumb and download-folder paths.
     */
    public BackgroundOperationTask mBackgroundTask = null;
    /**
     * Set by init() right after it starts its own listing, so the onStart callback that called
     * init skips its extra silent listing once and clears the flag.
     */
    private boolean mIsOnCreateCalled = false;
    private View mRootView = null;
    /**
     * Makes init() run on the first permission grant, and again only when the configured download
     * path no longer matches mDownloadFolderPath.
     */
    private boolean mInit = false;
    /**
     * Item count of the last listing, stored only outside action mode; onPrepareOptionsMenu uses
     * it to show sorting when above one and the view and edit items when above zero.
     */
    private int mFileCount = 0;
    private ActionMode mActionMode = null;
    /**
     * Current selection count; it is the action mode title, and onPrepareActionMode shows the
     * delete item only when it is above zero.
     */
    private int mSelectCount = 0;

    //----- chromecast add -------------//
    private ChromeCastManager mCastManager = null;
    /**
     * True after a cast device connects through BaseChromecastListener; cleared on disconnect, and
     * in onResume when the cast application is not connected.
     */
    protected boolean mConnectCastManually = false;
    /**
     * Registered with the cast manager in onResume and removed in onPause, so cast events reach
     * this fragment only while it is resumed.
     */
    protected MediaCastListenerImpl mCastListenerImpl= new BaseChromecastListener();
    /**
     * Handler of the cast waiting dialog; message 1 shows the dialog and message 2 dismisses it.
     */
    private Handler mCastProgressHandler;
    /**
     * Set when a key is pressed in the cast waiting dialog, so the next onRemoteMediaInvoke skips
     * the deferred playback and clears the flag.
     */
    private boolean mCancelClickItemCastProcess = false;
    /**
     * Media type of the item waiting for the cast connection; onRemoteMediaInvoke uses it to pick
     * the player.
     */
    private String mSelectItemType="";
    /**
     * Optional starting folder given through setDefaultBrowseFolder; init() uses it only when it
     * begins with the download folder path, so it must be set before init runs.
     */
    private String  mDefaultBrowseFolder = null;
    /**
     * CommonResource's previous path list, saved when the default browse folder replaces it, so a
     * caller can restore it through getRestoreCurrentFolderPathLinkedList.
     */
    private LinkedList<String> mRestoreCurrentFolderPathLinkedList = null;
    /**
     * True when multi-select was entered by a long press; showMultiSelectMode then starts the
     * count label at 1 instead of 0.
     */
    private boolean mMultiSelectFromLongClick = false;
    private SwipeRefreshLayout mSwipeRefreshLayout = null;
    //----------------------------------//
    public static Uri outputFileUri;

    /**
     * Selection mode; its ordinal (0 single, 1 multi) is passed to MultiSelectAdapter as its mode.
     */
    private enum PickMode {
        MODE_SINGLE_PICK, MODE_MULTI_PICK
    };

    /**
     * Moves focus to the newly selected row for key navigation: the previously focused child is
     * made unfocusable and the selected view focusable and focused.
     */
    final AdapterView.OnItemSelectedListener itemListOnItemSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
            if (arg0.getFocusedChild() != null)
                arg0.getFocusedChild().setFocusable(false);

            if (arg1 != null)
            {
                arg1.setFocusable(true);
                arg1.requestFocus();
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };
    /**
     * Starts in single pick; pickModeClickProcess and resetToSinglePickMode change it, and
     * onPostExecute rebuilds the footer and buttons from it after each listing.
     */
    private PickMode currentPickMode = PickMode.MODE_SINGLE_PICK;

    /**
     * Reset at the start of every background operation in doInBackground, or created there if
     * still null.
     */
    private QBW_CommandResultController mCommandResultController = null;
    private LayoutInflater mInflater;

    /**
     * Cleared by mMultiDownloadInitializeFinishHandler when its message arrives.
     */
    private static Thread multiDownloadInitialThread;
    /**
     * MULTI_DEL is also the tag set on the delete icon, which multiEvent reads to choose its
     * action; the MENU_ values are the context menu item ids that onContextItemSelected maps to
     * file detail commands.
     */
    private static final int MULTI_DEL = 0, MENU_OPEN = 2, MENU_SEND = 3, MENU_DELETE = 4, MENU_RENAME = 5;

    /**
     * Copy of the selection flags taken each time multiEvent runs.
     */
    private static Map<Integer, Boolean> mMultiSelectList;

    /**
     * Builds one MediaPlayerManager each for audio, photo and video with the server of the host
     * activity, which must implement IDrawerSetInfo, and reads whether list view is preferred,
     * defaulting to list. Mode 0 for getSharedPreferences is MODE_PRIVATE.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mActivity = getActivity();
        mCastManager = QfileApplication.getCastManager(mActivity);
        originalIntent = mActivity.getIntent();

        /** Initialize all MediaPlayerManagers at one time */
        mAudioPlayerManager = MediaPlayerManager.initialize(mActivity, ((IDrawerSetInfo)mActivity).getServer(),
                null, "audio");
        mPhotoPlayerManager = MediaPlayerManager.initialize(mActivity, ((IDrawerSetInfo)mActivity).getServer(),
                null, "photo");
        mVideoPlayerManager = MediaPlayerManager.initialize(mActivity, ((IDrawerSetInfo)mActivity).getServer(),
                null, "video");

        SharedPreferences setting = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", 0);
        mListViewType = setting.getBoolean("is list view", true);
    }

    /**
     * Only inflates the layout; view lookups wait for init(), which runs after the storage
     * permission is granted.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(com.zendavel.qfile.R.layout.hd_nas_file_list, container, false);
        return mRootView;
    }

    /**
     * Checks the storage permission with request code 200 on every start. On grant, init() runs
     * the first time, or when the download path setting changed; then a silent listing refreshes
     * the current folder without a progress dialog unless init already started one. On denial the
     * user gets a toast and the host activity is finished.
     */
    @Override
    public void onStart() {
        super.onStart();
        DynamicPermissionManager.getInstance().checkPermission(getActivity(), 200, new QBU_DynamicPermissionCallback() {
            @Override
            public void onPermissionsGranted() {
                // init() strips the trailing slash from the stored path, so the separator is added
                // back for the compare; for example a setting of "/s/dl/" matches a stored "/s/dl"
                // plus "/" and init is not rerun.
                if(!mInit || (mActivity != null && mDownloadFolderPath != null && !mDownloadFolderPath.isEmpty() && !SystemConfig.getDownloadPath(mActivity).equals(mDownloadFolderPath + File.separator))){
                    init();
                }
                // mIsOnCreateCalled is true only right after init() started its own listing; that
                // run is skipped once and the flag is cleared for the next start.
                if(!mIsOnCreateCalled) {
                    BackgroundOperationTask task = new BackgroundOperationTask(CommonResource.getCurrentFolderPath(), null);
                    task.mSilentMode = true;
                    task.execute("doListItemsInCurrentPath");
                } else {
                    mIsOnCreateCalled = false;
                }
            }

            @Override
            public void onPermissionsDenied(ArrayList<Integer> arrayList) {
                Toast.makeText(getActivity(), getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        });
    }

    /**
     * Wires the views and listeners, finds the download folder, creates it if needed, seeds the
     * path stack and starts the first listing with a progress dialog. An empty path or a folder
     * that cannot be made returns early, leaving the path stack as it was and starting no listing.
     */
    private void init(){
        mInit = true;

        mSwipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(com.zendavel.qfile.R.id.filelist_swipeRefresh);
        if(mSwipeRefreshLayout != null) mSwipeRefreshLayout.setOnRefreshListener(this);

        mListView = (ListView) mRootView.findViewById(com.zendavel.qfile.R.id.MediaCenterListView);
        mListView.setVisibility(View.GONE);
        mGridView = (GridView) mRootView.findViewById(com.zendavel.qfile.R.id.MediaCenterGridView);
        mGridView.setVisibility(View.GONE);
        mFileListGridView = (QBU_FolderView) mRootView.findViewById(com.zendavel.qfile.R.id.qbu_flgv_recyclerview);
        // Column count depends on orientation and on whether the host keeps its slide menu fixed
        // in landscape; onConfigurationChanged recomputes it.
        mFileListGridView.setColumnCount(getFolderViewColumns(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE));
        mFileListGridView.setVisibility(View.VISIBLE);
        displayFilesByViewType();

        numberofFiles = (TextView) mRootView.findViewById(com.zendavel.qfile.R.id.FileNumbers);
        listViewLayout = (LinearLayout) mRootView.findViewById(com.zendavel.qfile.R.id.MediaCenterListLayout);
        noticeTextViewLayout = (RelativeLayout) mRootView.findViewById(com.zendavel.qfile.R.id.NoSuchTypeFileNoticeLayout);
        multiMenu = (LinearLayout) mRootView.findViewById(com.zendavel.qfile.R.id.MultiMenu);
        footerMenu = (FrameLayout) mRootView.findViewById(com.zendavel.qfile.R.id.Footer);
        ImageView refreshbtn = (ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.refresh_button);
        refreshbtn.setOnClickListener(enterRefreshEvent);
        ImageView morebutton = (ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.MoreButton);
        morebutton.setOnClickListener(enterMoreMenuEvent);
        Button filterbtn = (Button) mRootView.findViewById(com.zendavel.qfile.R.id.filter_button);
        filterbtn.setOnClickListener(filterEvent);
        Button searchcanclebtn = (Button) mRootView.findViewById(com.zendavel.qfile.R.id.button_SearchCancel);
        searchcanclebtn.setOnClickListener(searchCancelEvent);
        Button backbtn = (Button) mRootView.findViewById(com.zendavel.qfile.R.id.backButton);
        backbtn.setOnClickListener(backEvent);
        Button homeBtn = (Button) mRootView.findViewById(com.zendavel.qfile.R.id.homeButton);
        homeBtn.setOnClickListener(homeEvent);
        Button searchbtn = (Button) mRootView.findViewById(com.zendavel.qfile.R.id.searchButton);
        searchbtn.setOnClickListener(searchEvent);

        ((EditText) mRootView.findViewById(com.zendavel.qfile.R.id.filter_edit)).setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {

                        // Keeps the soft keyboard showing after Enter when the input method is
                        // active.
                        if (imm.isActive()) {
                            imm.showSoftInput((EditText) mRootView.findViewById(com.zendavel.qfile.R.id.filter_edit), InputMethodManager.SHOW_IMPLICIT);
                        }
                        filter_key = ((EditText) mRootView.findViewById(com.zendavel.qfile.R.id.filter_edit)).getText().toString();

                        if (!CommonFunctions.validateFileName(filter_key)) {
                            QBU_MessageDialog.show(mActivity, R.string.warning, R.string.str_folder_name_is_empty);
                            return false;
                        }

                        FilterList = true;
                        BackgroundOperationTask task = new BackgroundOperationTask(CommonResource.getCurrentFolderPath(), null);
                        task.execute("doListItemsInCurrentPath");
                        return true;
                    }
                }
                return false;

            }
        });

        Button multibtn = (Button) mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton);
        multibtn.setOnClickListener(pickModeEvent);
        Button multiall = (Button) mRootView.findViewById(com.zendavel.qfile.R.id.multi_all);
        multiall.setOnClickListener(multi_allEvent);
        Button multicloundbtn = (Button) mRootView.findViewById(com.zendavel.qfile.R.id.button_Close);
        multicloundbtn.setOnClickListener(pickModeEvent);
        // Starts in single-select; currentPath is still empty here, so the search and multi-select
        // buttons begin hidden.
        showSingleSelectMode();

        mCommandResultController = new QBW_CommandResultController();
        mInflater = LayoutInflater.from(mActivity);
        getMimeTypes();

        imm = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Resets the shared scroll position so the new listing starts at the top.
        DownloadFolderFileListFragmentWithCom.resumePosition = -1;
        mDownloadFolderPath = SystemConfig.getDownloadPath(mActivity);
        if(QCL_BoxServerUtil.isTASDevice()) {
            CommonResource.makeFolderCanRead(mDownloadFolderPath);
        }

        // Drops one trailing '/', for example "/s/dl/" becomes "/s/dl", so later "/name" pieces
        // join without a double slash and setPath can replace the prefix exactly.
        if (mDownloadFolderPath.length() > 0) {
            if (mDownloadFolderPath.charAt(mDownloadFolderPath.length() - 1) == '/') {
                mDownloadFolderPath = mDownloadFolderPath.substring(0, mDownloadFolderPath.length() - 1);
            }//remove last '/' from download item
        }

        if (TextUtils.isEmpty(mDownloadFolderPath)) {
            return;
        }
        File downloadFolder = new File(mDownloadFolderPath);
        // Passes when the folder exists, when mkdirs creates it, or when it is a directory;
        // otherwise a toast reports that no storage is available and no listing starts.
        if (!(downloadFolder.exists() || (downloadFolder.mkdirs() || downloadFolder.isDirectory()))) {
            Toast.makeText(mActivity, R.string.str_no_available_storage, Toast.LENGTH_SHORT).show();
            return;
        }
        mLinkedCurrentFolderPath.clear();
        // A default browse folder is used only if it lies under the download folder; the old
        // CommonResource path list is kept so the caller can restore it.
        if ((mDefaultBrowseFolder != null) && mDefaultBrowseFolder.startsWith(mDownloadFolderPath)) {
            mLinkedCurrentFolderPath.add(mDefaultBrowseFolder);
            mRestoreCurrentFolderPathLinkedList = CommonResource.getCurrentFolderPathLinkedList();
        } else {
            mLinkedCurrentFolderPath.add(mDownloadFolderPath);
        }
        CommonResource.setCurrentFolderPath(mLinkedCurrentFolderPath);

        initViewComponents();

        DebugLog.log("CommonResource.getCurrentFolderPath(): " + CommonResource.getCurrentFolderPath());
        DebugLog.log("start refreshing list: new BackgroundOperationTask().execute(\"doListItemsInCurrentPath\")");
        // Tells the onStart callback, which called this method, that a listing is already running.
        mIsOnCreateCalled = true;
        BackgroundOperationTask task = new BackgroundOperationTask(CommonResource.getCurrentFolderPath(), null);
        task.execute("doListItemsInCurrentPath");
    }

    /**
     * Starts from the resource span count and subtracts the fixed-slide-menu amount only in
     * landscape when the host is a QBU_MainFrameWithSlideMenu that keeps its menu shown; for
     * example a base of 6 and a subtraction of 2 give 4 columns.
     */
    private int getFolderViewColumns(boolean isLandscapeMode){
        int result = getResources().getInteger(R.integer.qbu_folder_view_grid_span_count);
        if(getActivity() instanceof QBU_MainFrameWithSlideMenu && isLandscapeMode){
            QBU_MainFrameWithSlideMenu activity = (QBU_MainFrameWithSlideMenu) getActivity();
            if(activity.willFixSlideMenuDisplayOnLandscapeMode()){
                result -= getResources().getInteger(R.integer.qbu_fix_slide_menu_existing_substraction_span_count);
            }
        }
        return result;
    }

    /**
     * Detaches the audio manager callback and the cast listener, which onResume registers again.
     */
    @Override
    public void onPause() {
        super.onPause();
        DebugLog.log("onPause");
        if(mAudioPlayerManager != null) {
            mAudioPlayerManager.setHandlerCallback(null);
        }
        if(mCastManager != null){
            mCastManager.removeCastListener(mCastListenerImpl);
        }
    }

    /**
     * Registers the cast listener again and drops the manual-connect flag when the cast
     * application is no longer connected; exceptions from the cast manager are only logged.
     */
    @Override
    public void onResume() {
        super.onResume();
        DebugLog.log("onResume");
        try {
            if(mCastManager != null){
                mCastManager.setCastListener(mCastListenerImpl);
                if(!mCastManager.isApplicationConnected()) mConnectCastManually = false;
            }
        } catch(NullPointerException npe) {
            DebugLog.log(npe);
        }catch(Exception e){
            DebugLog.log(e);
        }
    }

    /**
     * Clears pending handler messages so none run against a destroyed fragment, finishes any
     * action mode, and detaches the button background drawables' callbacks so the drawables stop
     * referring to the views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.log("onDestroy");


        if(pathExistsHandler != null) {
            pathExistsHandler.removeCallbacksAndMessages(null);
        }

        if( mAudioPlayerManager != null ) {
            mAudioPlayerManager.setHandlerCallback( null );
        }
        if(serverRequestFailedHandler != null){
            serverRequestFailedHandler.removeCallbacksAndMessages(null);
        }

        if(mActionMode != null){
            mActionMode.finish();
        }
        /** Detach the callbacks of the button background drawables. */
        if(mRootView != null){
            if(mRootView.findViewById(com.zendavel.qfile.R.id.backButton)!=null)
                mRootView.findViewById(com.zendavel.qfile.R.id.backButton).getBackground().setCallback(null);
            if(mRootView.findViewById(com.zendavel.qfile.R.id.searchButton)!=null)
                mRootView.findViewById(com.zendavel.qfile.R.id.searchButton).getBackground().setCallback(null);
        }
    }

    /**
     * Inflates the file list action menu before the superclass adds its own items.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(com.zendavel.qfile.R.menu.activity_local_file_list_actions, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Adds the media route button, then, outside action mode, sets visibility: sorting needs more
     * than one item, the media route item needs the cast icon to be allowed and isTASDevice() to
     * be false, and view and edit need a non-empty list. The view item shows the icon of the mode
     * it would switch to.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (mCastManager != null){
            mCastManager.addMediaRouterButton(menu, com.zendavel.qfile.R.id.action_media_route);
        }
        if(mActivity == null)
            return;
        if (mActionMode == null) {
            int[] menuItems = {com.zendavel.qfile.R.id.action_media_route, com.zendavel.qfile.R.id.action_view, com.zendavel.qfile.R.id.action_edit, com.zendavel.qfile.R.id.action_sorting};
            final boolean hasFiles = (mFileList != null && mFileCount > 0);

            for (int i = 0; i < menuItems.length; i++) {
                MenuItem menuItem = menu.findItem(menuItems[i]);
                if (menuItem != null) {
                    if(menuItems[i] == com.zendavel.qfile.R.id.action_sorting) {
                        menuItem.setVisible(mFileCount > 1);
                    } else if(menuItems[i] == com.zendavel.qfile.R.id.action_media_route) {
                        menuItem.setVisible(isCanShowChromecastIcon() && !QCL_BoxServerUtil.isTASDevice());
                    } else{
                        menuItem.setVisible(hasFiles);
                        if (menuItems[i] == com.zendavel.qfile.R.id.action_view){
                            menuItem.setIcon(mListViewType ? R.drawable.qbu_ic_actionbar_view_module : R.drawable.qbu_ic_actionbar_view_list);
                        }
                    }
                }
            }
        }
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
     * Joins the path stack into currentPath, shows the list area, hides multi-select at the root,
     * wires the multi-menu icons, updates search visibility and redraws the breadcrumbs.
     * BackgroundOperationTask calls it in onPreExecute for normal listings and in onPostExecute
     * for silent ones.
     */
    private void initViewComponents() {
        String pathTemp = "";
        for (String element : mLinkedCurrentFolderPath) {
            pathTemp += element;
        }
        // An empty stack gives "/", which the callers treat as the root.
        currentPath = pathTemp.equals("") ? "/" : pathTemp;
        initListView();
        if (currentPath.equals("/") || currentPath.equals("")) {
            Button multibtn = (Button) mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton);
            multibtn.setVisibility(View.INVISIBLE);
        }
        setMultiButton();
        setEnable();
        setPath();
    }

    /**
     * Shows the search button whenever the path stack has an entry, otherwise hides the filter
     * bar; the filter cursor is turned on in both cases.
     */
    private void setEnable() {
        if (mLinkedCurrentFolderPath.size() > 0) {
            mRootView.findViewById(com.zendavel.qfile.R.id.searchButton).setVisibility(View.VISIBLE);
        } else {
            RelativeLayout filterlayout = (RelativeLayout) mRootView.findViewById(com.zendavel.qfile.R.id.filterLayout);
            filterlayout.setVisibility(View.GONE);
        }
        EditText editfilter = (EditText) mRootView.findViewById(com.zendavel.qfile.R.id.filter_edit);
        editfilter.setCursorVisible(true);
    }

    /**
     * Routes every multi-menu icon to multiEvent. Only the delete icon gets a tag (MULTI_DEL); the
     * others carry no tag, so multiEvent computes action -1 for them and shows no dialog.
     */
    private void setMultiButton() {
        ImageView del = (ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.multiDel);
        ImageView copy = (ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.multiCopy);
        ImageView move = (ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.multiMove);
        ImageView download = (ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.multiDownload);
        ImageView editmore = (ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.imageView_EditMoreButton);
        ImageView compress = (ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.imageView_Compress);
        ImageView share = (ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.imageView_ShareLink);

        del.setTag(MULTI_DEL);
        del.setOnClickListener(multiEvent);
        copy.setOnClickListener(multiEvent);
        move.setOnClickListener(multiEvent);
        download.setOnClickListener(multiEvent);
        editmore.setOnClickListener(multiEvent);
        compress.setOnClickListener(multiEvent);
        share.setOnClickListener(multiEvent);
    }

    /**
     * Shows the list area and hides the notice area; the init* notice methods below do the
     * reverse.
     */
    private void initListView() {
        DebugLog.log("show listview");

        if (listViewLayout != null)
            listViewLayout.setVisibility(View.VISIBLE);
        if (noticeTextViewLayout != null)
            noticeTextViewLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Looks the layouts up again before use, shows multi-select only when the list has items, and
     * puts the "no files or folders" text in the notice area.
     */
    private void initNoFileNoticeView() {
        DebugLog.log("show no file notice");
        listViewLayout = (LinearLayout) mRootView.findViewById(com.zendavel.qfile.R.id.MediaCenterListLayout);
        noticeTextViewLayout = (RelativeLayout) mRootView.findViewById(com.zendavel.qfile.R.id.NoSuchTypeFileNoticeLayout);
        if (mFileList != null && mFileList.size() > 0) {
            Button multibtn = (Button) mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton);
            multibtn.setVisibility(View.VISIBLE);
        } else {
            Button multibtn = (Button) mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton);
            multibtn.setVisibility(View.INVISIBLE);
        }
        ((TextView) mRootView.findViewById(com.zendavel.qfile.R.id.NoSuchTypeofFileTextView)).setText(R.string.no_files_or_folders);
        if (listViewLayout != null)
            listViewLayout.setVisibility(View.INVISIBLE);
        if (noticeTextViewLayout != null)
            noticeTextViewLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Same layout swap as the empty-folder notice, with the folder loading error text.
     */
    private void initNetworkErrorNoticeView() {
        DebugLog.log("show network error notice");
        if (mFileList != null && mFileList.size() > 0) {
            Button multibtn = (Button) mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton);
            multibtn.setVisibility(View.VISIBLE);
        } else {
            Button multibtn = (Button) mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton);
            multibtn.setVisibility(View.INVISIBLE);
        }
        ((TextView) mRootView.findViewById(com.zendavel.qfile.R.id.NoSuchTypeofFileTextView)).setText(R.string.str_there_was_an_error_loading_the_current_folder);
        if (listViewLayout != null)
            listViewLayout.setVisibility(View.INVISIBLE);
        if (noticeTextViewLayout != null)
            noticeTextViewLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shown by onCancelled after a cancelled listing of the folder still on screen; unlike the
     * other notice methods it uses the layout fields without null checks.
     */
    private void initCancelledNoticeView() {
        DebugLog.log("show cancelled notice");
        if (mFileList != null && mFileList.size() > 0) {
            Button multibtn = (Button) mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton);
            multibtn.setVisibility(View.VISIBLE);
        } else {
            Button multibtn = (Button) mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton);
            multibtn.setVisibility(View.INVISIBLE);
        }
        ((TextView) mRootView.findViewById(com.zendavel.qfile.R.id.NoSuchTypeofFileTextView)).setText(com.zendavel.qfile.R.string.cancel);
        listViewLayout.setVisibility(View.INVISIBLE);
        noticeTextViewLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the listing, builds the folder/file summary with singular or plural words, picks the
     * count label text, registers the folder-view listeners and fills the views through
     * updateFileListLayout. An empty list leaves the views untouched; onPostExecute shows the
     * empty notice in that case instead.
     */
    private void setFileList(ArrayList<FileItem> fileList, int totalCount) {
        this.mFileList = fileList;
        DebugLog.log("fileList.size() :" + fileList.size());

        String temp = "";
        if (fileList != null && fileList.size() > 0) {
            int folderCount = 0;
            int fileCount = 0;
            for (FileItem file : fileList) {
                // Sync folders are counted as folders for the summary.
                if (file.getType().equals(CommonResource.FOLDER_TYPE)
                        || file.getType().equals(CommonResource.QSYNC_FOLDER_TYPE)) {
                    folderCount++;
                } else {
                    fileCount++;
                }
            }
            if (folderCount > 0) {
                // totalCount and folderCount are added as numbers before the text is appended;
                // onPostExecute passes 0, so 3 folders and 1 file give "3 folders, 1 file".
                temp += totalCount + folderCount
                        + (folderCount > 1 ? (" " + mActivity.getResources().getString(R.string.folders)) : (" " + mActivity.getResources().getString(R.string.folder)));

                if (fileCount > 0) {
                    temp += ", "
                            + fileCount
                            + (fileCount > 1 ? (" " + mActivity.getResources().getString(R.string.files)) : (" " + mActivity.getResources().getString(R.string.file)));
                }
            } else if (fileCount > 0) {
                temp += fileCount
                        + (fileCount > 1 ? (" " + mActivity.getResources().getString(R.string.files)) : (" " + mActivity.getResources().getString(R.string.file)));
            }

            // Shows the summary when the cache holds every item (or showCount exceeds totalItem)
            // with a non-zero cache, or when totalItem fits in showCount; otherwise the label
            // reads "more". With defaults (showCount 500, totalItem 0, cacheCount 0) the second
            // test passes; with totalItem 800 and cacheCount 500 both fail and "more" is shown.
            if (((cacheCount == totalItem) || (showCount > totalItem)) && (cacheCount != 0)) {
                numberofFiles.setText(temp);
                numberofFiles.setOnClickListener(null);
            } else {
                if (totalItem <= showCount) {
                    numberofFiles.setText(temp);
                    numberofFiles.setOnClickListener(null);
                } else {
                    numberofFiles.setText("more");
                }
            }
            numberofFiles.setPadding(0, 10, 0, 0);

            if(mFileListGridView != null){
                // View type 1 is the file row layout; updateUIList adds folders as type 0 and
                // files as type 1.
                mFileListGridView.registerCustomViewType(1, 1, com.zendavel.qfile.R.layout.qbu_custom_list_file_item, ListViewFileHolder.class);
                // Passes the row's current icon drawable and the multizone setting to the host's
                // info panel.
                mFileListGridView.setOnItemInfoClickListener(new QBU_FolderViewListener.OnItemInfoClickListener() {
                    @Override
                    public void OnItemInfoClick(int i, View view, Object o) {
                        FileItem fileInfo = (FileItem)o;
                        if(fileInfo != null) {
                            ImageView graph = (ImageView) view.findViewById(R.id.qbu_base_item_graph);
                            ((IDrawerSetInfo)mActivity).notifyFileInfoClick(CommonResource.isFolderType(fileInfo.getType()), i, fileInfo, graph.getDrawable(), ((IDrawerSetInfo)mActivity).getServer(), null, CommonResource.isCanShowMultizone() && CommonResource.showMultizone);
                        }
                    }
                });
                // Folder-view taps go through singleEvent with null views, so only the position
                // matters there.
                mFileListGridView.setOnItemClickListener(new QBU_FolderViewListener.OnItemClickListener() {
                    @Override
                    public int onItemClick(int i, Object o) {
                        singleEvent.onItemClick(null, null, i, 0);
                        return 0;
                    }
                });
                mFileListGridView.setOnDataEndReachedListener(new QBU_FolderViewListener.OnDataEndReachedListener() {
                    @Override
                    public void OnDataEndReached(int i) {

                    }
                });
                // Fills each row icon: folders get a fixed icon, photos and videos get thumbnails
                // through the image loader with media-store thumbnails tried first (source type 0
                // for photo, 1 for video), audio goes through the loader without that setting, and
                // other files get a type icon. The file-type icon is the placeholder, empty and
                // failure image.
                mFileListGridView.setOnImageLoadingListener(new QBU_FolderViewListener.OnImageLoadingListener() {
                    @Override
                    public void onImageLoadingRequest(int i, ImageView imageView, Object o) {
                        FileItem fileInfo = null;
                        if(o!=null){
                            fileInfo = (FileItem)o;
                        }
                        if(fileInfo != null) {

                            if (fileInfo.getType().equals(CommonResource.FOLDER_TYPE)) {
                                imageView.setImageResource(R.drawable.qbu_ic_filetype_folder);
                            } else if (fileInfo.getType().equals(CommonResource.PHOTO_TYPE)) {

                                QBU_ImageLoadExtraSetting.Builder settingBuilder = new QBU_ImageLoadExtraSetting.Builder();
                                settingBuilder.useMediaStoreThumbFirst(true).withSourceType(0);
                                QBU_ImageLoadExtraSetting imageLoadExtraSetting = settingBuilder.build();
                                // Thumbnails are cached in memory only and decoded as RGB_565,
                                // which uses two bytes per pixel instead of four for ARGB_8888.
                                DisplayImageOptions options = new DisplayImageOptions.Builder().extraForDownloader(imageLoadExtraSetting).showStubImage(MultiIconUtil.getIconFilterDrawableResId(fileInfo)).showImageForEmptyUri(MultiIconUtil.getIconFilterDrawableResId(fileInfo)).showImageOnFail(MultiIconUtil.getIconFilterDrawableResId(fileInfo))
                                        .cacheInMemory(true).cacheOnDisc(false).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                                        .bitmapConfig(Bitmap.Config.RGB_565).build();

                                String imageUrlPath = CommonResource.generateUrl(null, fileInfo);
                                CommonResource.getImageLoaderInstance(getActivity().getApplicationContext()).displayImage(imageUrlPath, imageView, options);
                            } else if (fileInfo.getType().equals(CommonResource.VIDEO_TYPE)) {


                                QBU_ImageLoadExtraSetting.Builder settingBuilder = new QBU_ImageLoadExtraSetting.Builder();
                                settingBuilder.useMediaStoreThumbFirst(true).withSourceType(1);
                                QBU_ImageLoadExtraSetting imageLoadExtraSetting = settingBuilder.build();
                                DisplayImageOptions options = new DisplayImageOptions.Builder().extraForDownloader(imageLoadExtraSetting).showStubImage(MultiIconUtil.getIconFilterDrawableResId(fileInfo)).showImageForEmptyUri(MultiIconUtil.getIconFilterDrawableResId(fileInfo)).showImageOnFail(MultiIconUtil.getIconFilterDrawableResId(fileInfo))
                                        .cacheInMemory( true ).cacheOnDisc( false ).imageScaleType( ImageScaleType.IN_SAMPLE_INT )
                                        .bitmapConfig(Bitmap.Config.RGB_565).build();

                                String imageUrlPath = CommonResource.generateUrl(null, fileInfo);
                                CommonResource.getImageLoaderInstance(getActivity().getApplicationContext()).displayImage(imageUrlPath, imageView, options);
                            } else if(fileInfo.getType().equals(CommonResource.AUDIO_TYPE)){
                                DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(MultiIconUtil.getIconFilterDrawableResId(fileInfo)).showImageForEmptyUri(MultiIconUtil.getIconFilterDrawableResId(fileInfo)).showImageOnFail(MultiIconUtil.getIconFilterDrawableResId(fileInfo))
                                        .cacheInMemory( true ).cacheOnDisc( false ).imageScaleType( ImageScaleType.IN_SAMPLE_INT )
                                        .bitmapConfig(Bitmap.Config.RGB_565).build();

                                String imageUrlPath = CommonResource.generateUrl(null, fileInfo);
                                CommonResource.getImageLoaderInstance(getActivity().getApplicationContext()).displayImage(imageUrlPath, imageView, options);
                            } else {
                                imageView.setImageDrawable(MultiIconUtil.getIconFilterDrawable(fileInfo, getActivity()));
                            }
                        }
                    }
                });

                mFileListGridView.setOnCreateContextMenuListener(onCreateContextMenuListener);
                // A long press enters multi-select only below the root (path longer than "/"); the
                // flag makes the count label start at 1.
                mFileListGridView.setOnItemLongClickListener(new QBU_FolderViewListener.OnItemLongClickListener() {
                    @Override
                    public void onItemLongClick(int position, Object item) {
                        if (currentPath != null && currentPath.length() > 1) {
                            mMultiSelectFromLongClick = true;
                            pickModeEvent.onClick(null);
                            mFileListGridView.setActionMode(true);
                        }
                    }
                });
                // The folder view reports selection as a boolean; it is passed as id 1 or 0 with a
                // null view, which the checked-status handler reads as the new state.
                mFileListGridView.setOnItemSelectListener(new QBU_FolderViewListener.OnItemSelectListener() {
                    @Override
                    public void onItemSelect(int position, boolean isSelect, Object item) {
                        FileItem fileInfo = (FileItem)item;
                        onUpdateItemCheckedStatusEvent.onItemClick(null, null, position, isSelect? 1 : 0);
                    }
                });
            }
            DebugLog.log("files: " + temp);
            updateFileListLayout();
        }
    }

    /**
     * Runs only on the main thread and does nothing when called from another. The first call
     * builds the list and grid adapters over mFileList; later calls hand them the new list. It
     * then refills the folder view and sets its display mode.
     */
    private void updateFileListLayout(){
        if(Looper.myLooper() == Looper.getMainLooper()) {
            if (mFileListAdapter == null) {
                QCL_Server server = ((IDrawerSetInfo)mActivity).getServer();
                // The mode argument is the pick mode's ordinal, so a listing arriving during
                // multi-select creates adapters already in multi mode.
                mFileListAdapter = new MultiSelectAdapter(mActivity, server, null, mFileList, com.zendavel.qfile.R.layout.hd_listview_item,
                        new String[]{"ItemImage", "ItemTitle", "ItemText", "ItemSize", "listImage"}, new int[]{com.zendavel.qfile.R.id.ItemImage, R.id.ItemTitle, com.zendavel.qfile.R.id.ItemText, com.zendavel.qfile.R.id.ItemSize, com.zendavel.qfile.R.id.listImage}, currentPickMode.ordinal(),
                        mListView);
                mFileListAdapter.setListViewType(true);
                mFileListAdapter.setOnFileInfoClickListener(this);
                mFileListAdapter.setOnFileItemClickListener(this);

                mFileGridAdapter = new MultiSelectAdapter(mActivity, server, null, mFileList, com.zendavel.qfile.R.layout.listview_item,
                        new String[]{"ItemImage", "ItemTitle", "ItemText", "ItemSize", "listImage"}, new int[]{com.zendavel.qfile.R.id.ItemImage, R.id.ItemTitle, com.zendavel.qfile.R.id.ItemText, com.zendavel.qfile.R.id.ItemSize, com.zendavel.qfile.R.id.listImage}, currentPickMode.ordinal(),
                        mGridView);
                mFileGridAdapter.setListViewType(false);
                mFileGridAdapter.setOnFileInfoClickListener(this);
                mFileGridAdapter.setOnFileItemClickListener(this);
            } else {
                mFileListAdapter.setData(mFileList);
                mFileGridAdapter.setData(mFileList);
            }
            updateUIList();
            mFileListAdapter.setCurrentPath(CommonResource.getCurrentFolderPath());
            mFileGridAdapter.setCurrentPath(CommonResource.getCurrentFolderPath());

            // 1: list, 0: grid
            mFileListGridView.setDisPlayMode(mListViewType ? 1 : 0);
        }
    }

    /**
     * Rebuilds the folder view from mFileList in its current order, adding folders as type 0 and
     * files as type 1, and notifies it once at the end.
     */
    @Override
    protected void updateUIList(){
        if(mFileList != null && mFileListGridView != null){
            mFileListGridView.dropItemList();
            for(int index=0; index<mFileList.size(); index++){
                FileItem item = mFileList.get(index);
                if(CommonResource.isFolderType(item.getType())){
                    String typeStr = CommonResource.getCurrentFolderPath();
                    mFileListGridView.addItem(0, item.getName(), true, true, item);
                } else {
                    mFileListGridView.addItem(1, item.getName(), true, true, item);
                }
            }
            mFileListGridView.notifyDataSetChanged(true);
        }
    }

    /**
     * Maps context menu ids to doFileDetailCommand codes: open 0, send 2, delete 8, rename 5.
     * Other ids return false so other handlers can take them. The position comes from the
     * AdapterContextMenuInfo of the list or grid.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
        boolean isFolder = mFileList.get(position).getType().equals(CommonResource.FOLDER_TYPE);
        int command;
        switch (item.getItemId()) {
            case MENU_OPEN:
                command = 0;
                break;
            case MENU_SEND:
                command = 2;
                break;
            case MENU_DELETE:
                command = 8;
                break;
            case MENU_RENAME:
                command = 5;
                break;
            default:
                return false;
        }
        doFileDetailCommand(isFolder, position, command);
        return true;
    }

    /**
     * Edit enters multi-select when no action mode is active, refresh reuses enterRefreshEvent,
     * sorting opens the base class menu, and view flips between list and grid.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == com.zendavel.qfile.R.id.action_edit) {
            if (mActionMode == null) {
                mMultiSelectFromLongClick = false;
                pickModeEvent.onClick(null);
                mFileListGridView.setActionMode(true);
            }
        } else if (itemId == com.zendavel.qfile.R.id.action_refresh) {
            enterRefreshEvent.onClick(null);
        } else if (itemId == com.zendavel.qfile.R.id.action_sorting) {
            showSortingOptionMenu(true);
        } else if (itemId == com.zendavel.qfile.R.id.action_view) {
            viewTypeChanged(!mListViewType);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stops the pull spinner at once, since the refresh shows its own progress dialog.
     */
    @Override
    public void onRefresh() {
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        enterRefreshEvent.onClick(null);
    }

    /**
     * Called by the host for key presses. Back cancels the tracked task, leaves multi-select below
     * the root, and when the stack has more than one piece pops one and relists, returning true to
     * consume the key; for example [dl, "/A"] becomes [dl]. At the download folder itself it
     * returns false so the activity handles back.
     */
    public boolean keyDownEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mBackgroundTask != null) {
                mBackgroundTask.cancel(true);
                mBackgroundTask = null;
            }
            resumePosition = -1;
            if (!currentPath.equals("/") && !currentPath.equals("")) {
                resetToSinglePickMode();
            }
            if (mLinkedCurrentFolderPath.size() > 1) {
                mLinkedCurrentFolderPath.removeLast();
                CommonResource.setCurrentFolderPath(mLinkedCurrentFolderPath);
                if (mBackgroundTask != null) {
                    mBackgroundTask.cancel(true);
                    mBackgroundTask = null;
                }
                BackgroundOperationTask task = new BackgroundOperationTask(CommonResource.getCurrentFolderPath(), null);
                task.execute("doListItemsInCurrentPath");
                return true;
            }
            if (mActivity != null && ((IDrawerSetInfo) mActivity).getServer() != null) {
                return false;
            }
            return false;
        }
        return false;
    }

    public void requestDefaultFocus() {
    }

    //======================= Events =======================//
    final private View.OnCreateContextMenuListener onCreateContextMenuListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            int viewId = v.getId();
            if(viewId == mListView.getId() || viewId == mGridView.getId()){
                try {
                    AdapterView.AdapterContextMenuInfo localAdapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
                    final FileItem file = ((FileItem)mFileList.get(localAdapterContextMenuInfo.position));
                    File f = FileUtils.getFile(file.getPath(), file.getName());
                    menu.setHeaderTitle(file.getName());
                    if (f.isDirectory()) {
                        menu.setHeaderIcon(getResources().getDrawable(R.drawable.qbu_ic_filetype_folder));
                    } else {
                        menu.setHeaderIcon(MultiIconUtil.getIconFilterDrawable(file, mActivity));
                        menu.add(Menu.NONE, MENU_SEND, 0, R.string.menu_send);
                    }
                    menu.add(Menu.NONE, MENU_RENAME, 0, R.string.menu_rename);
                    menu.add(Menu.NONE, MENU_DELETE, 0, R.string.menu_delete);
                } catch (ClassCastException e) {
                    Log.e("error", "bad menuInfo", e);
                }
            }
        }
    };

    /**
     * Checks the permission again, resets the paging counters and scroll position, cancels the
     * tracked task and relists the current folder with a progress dialog. Unlike onStart, a denial
     * here only shows a toast.
     */
    final private View.OnClickListener enterRefreshEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            DynamicPermissionManager.getInstance().checkPermission(getActivity(), 200, new QBU_DynamicPermissionCallback() {
                @Override
                public void onPermissionsGranted() {
                    refreshFlag = true;
                    DownloadFolderFileListFragmentWithCom.resumePosition = -1;
                    DownloadFolderFileListFragmentWithCom.showStart = 0;
                    DownloadFolderFileListFragmentWithCom.showCount = DEFAULT_SHOW_ITEM_COUNT;
                    DownloadFolderFileListFragmentWithCom.cacheCount = 0;

                    if(mBackgroundTask != null){
                        mBackgroundTask.cancel(true);
                        mBackgroundTask = null;
                    }

                    BackgroundOperationTask task = new BackgroundOperationTask(CommonResource.getCurrentFolderPath(), null);
                    task.execute("doListItemsInCurrentPath");
                }

                @Override
                public void onPermissionsDenied(ArrayList<Integer> arrayList) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_SHORT).show();
                }
            });

        }
    };

    /**
     * Applies the filter text as typed; unlike Enter in the box, the button skips
     * validateFileName.
     */
    final private View.OnClickListener filterEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            FilterList = true;
            filter_key = ((EditText) mRootView.findViewById(com.zendavel.qfile.R.id.filter_edit)).getText().toString();
            BackgroundOperationTask task = new BackgroundOperationTask(CommonResource.getCurrentFolderPath(), null);
            task.execute("doListItemsInCurrentPath");
        }
    };

    /**
     * Only clears the text; FilterList stays on, and the next listing filters with an empty key,
     * which keeps every item.
     */
    final private View.OnClickListener searchCancelEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((EditText) mRootView.findViewById(com.zendavel.qfile.R.id.filter_edit)).setText("");
        }
    };

    final private View.OnClickListener enterMoreMenuEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            updateUpperMenuStatus();
        }
    };

    /**
     * If every item is already selected all are cleared, otherwise all are selected; the count is
     * then recounted for the label, mirrored to the folder view and the action mode title. For
     * example 3 items with 2 selected give result false, so all 3 become selected and the count is
     * 3. It relies on isSelected holding an entry for each index, which showMultiSelectMode puts
     * there.
     */
    final private View.OnClickListener multi_allEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MultiSelectAdapter adapter;
            if(mListViewType){
                adapter = mFileListAdapter;
            }else{
                adapter = mFileGridAdapter;
            }

            if (adapter != null) {
                int size = adapter.getCount();
                boolean result = true;
                for (int i = 0; i < size; i++) {
                    if (!adapter.isSelected.get(i)) {
                        result = false;
                    }
                }
                if (result) {//已經全選則全取消全選
                    for (int i = 0; i < size; i++) {
                        adapter.isSelected.put(i, false);
                    }
                } else {
                    for (int i = 0; i < size; i++) {
                        adapter.isSelected.put(i, true);
                    }
                }
                //--- get select file count only ---//
                adapter.notifyDataSetChanged();
                int selectCount = 0;
                for(int i = 0; i < size; i++)
                {
                    if (adapter.isSelected.get(i))
                    {
                        selectCount++;
                    }
                }
                ((TextView) mRootView.findViewById(com.zendavel.qfile.R.id.selectCount)).setText(""+selectCount);

                if(mFileListGridView != null){
                    mFileListGridView.selectAll(!result);
                }
                selectCountChanged(selectCount);
            }
        }

    };

    /**
     * Used by onDestroyActionMode to leave multi-select when the action mode is closed by the
     * user.
     */
    final private View.OnClickListener pickModeFromMultiSelectEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pickModeClickProcess(true);
        }
    };

    /**
     * Toggles between single and multi pick; the edit menu item and long presses call it with a
     * null view.
     */
    final private View.OnClickListener pickModeEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            pickModeClickProcess(false);
        }
    };

    /**
     * Hides the keyboard and sends a back key through the activity's onKeyDown with a null event,
     * which reaches keyDownEvent; a NullPointerException finishes the activity instead.
     */
    final private View.OnClickListener backEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(((EditText) mRootView.findViewById(com.zendavel.qfile.R.id.filter_edit)).getWindowToken(), 0);
                }
                mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            } catch (NullPointerException npe) {
                mActivity.finish();
            }
        }
    };

    /**
     * Hides the keyboard and finishes the host activity.
     */
    final private View.OnClickListener homeEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(((EditText) mRootView.findViewById(com.zendavel.qfile.R.id.filter_edit)).getWindowToken(), 0);
            }
            mActivity.finish();
        }
    };

    /**
     * Toggles the filter bar, swapping the search button drawable and hiding or showing the
     * keyboard with it; a NullPointerException finishes the activity.
     */
    final private View.OnClickListener searchEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                RelativeLayout filterlayout = (RelativeLayout) mRootView.findViewById(com.zendavel.qfile.R.id.filterLayout);
                if (filterlayout.getVisibility() == View.VISIBLE) {
                    filterlayout.setVisibility(View.GONE);
                    mRootView.findViewById(com.zendavel.qfile.R.id.searchButton).setBackgroundResource(com.zendavel.qfile.R.drawable.btn_search_nas_file);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(((EditText) mRootView.findViewById(com.zendavel.qfile.R.id.filter_edit)).getWindowToken(), 0);
                    }

                } else {
                    filterlayout.setVisibility(View.VISIBLE);
                    mRootView.findViewById(com.zendavel.qfile.R.id.searchButton).setBackgroundResource(com.zendavel.qfile.R.drawable.btn_search_nas_file_o);

                    if (imm.isActive()) {
                        imm.showSoftInput((EditText) mRootView.findViewById(com.zendavel.qfile.R.id.filter_edit), InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            } catch (NullPointerException npe) {
                mActivity.finish();
            }
        }
    };

    /**
     * Copies the selection flags, then on a worker thread collects the names, folder paths and
     * total size of the checked items, and back on the UI thread shows a delete confirmation when
     * the tapped icon is the delete icon. The copy is needed because resetToSinglePickMode runs
     * right after the thread starts, without waiting for it.
     */
    final private View.OnClickListener multiEvent = new View.OnClickListener() {
        public void onClick(View arg0) {
            MultiSelectAdapter adapter;
            if(mListViewType){
                adapter = mFileListAdapter;
            }else{
                adapter = mFileGridAdapter;
            }
            if (adapter == null)
                return;
            final Map<Integer, Boolean> checkList = new HashMap<Integer, Boolean>(adapter.isSelected);
            final ArrayList<String> fileList = new ArrayList<String>();
            final ArrayList<String> paths = new ArrayList<String>();

            final ArrayList<FileItem> fileItems = new ArrayList<FileItem>();
            mMultiSelectList = checkList;

            // Icons without an Integer tag give -1, which matches no action below.
            final int action = (arg0.getTag() instanceof Integer) ? (Integer) arg0.getTag() : -1;
            Thread loadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Show dialog
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonResource.showLoadingProgressDialog(mActivity, false, false);
                        }
                    });
                    // List file
                    String firstSelectFileName = "";
                    long totalSelectedFileSize = 0;
                    // Walks indexes 0 to size-1 of the copied map; an exception on one item is
                    // logged and the loop goes on, and names already added for that item stay in
                    // the lists.
                    for (int i = 0; i < checkList.size(); i++) {
                        try {
                            if (checkList.get(i)) {
                                fileList.add(mFileList.get(i).getName());
                                fileItems.add(mFileList.get(i));
                                if (firstSelectFileName.equals(""))
                                    firstSelectFileName = mFileList.get(i).getName();
                                if (mFileList.get(i).getSearchPath() == null) {
                                    // Search results carry their own folder in getSearchPath;
                                    // other items use the folder being shown.
                                    paths.add(CommonResource.getCurrentFolderPath());
                                } else {
                                    paths.add(mFileList.get(i).getSearchPath());
                                }

                                // --- sum the sizes of the selected files ---//
                                DebugLog.log("i: " + i + ", mFileList.get(i).getSize(): " + mFileList.get(i).getSize());
                                // The size is stored as text; Long.valueOf throws
                                // NumberFormatException for a non-numeric value, which the catch
                                // below logs.
                                totalSelectedFileSize = totalSelectedFileSize + Long.valueOf(mFileList.get(i).getSize());
                                DebugLog.log("totalSelectedFileSize: " + totalSelectedFileSize);
                            }
                        } catch (Exception e) {
                            DebugLog.log(e);
                        }
                    }
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonResource.dismissLoadingProgressDialog();
                            QCL_Server server = ((IDrawerSetInfo) mActivity).getServer();

                            if (fileList.size() > 0) {
                                if(action == MULTI_DEL) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                                    builder.setTitle(R.string.delete);
                                    builder.setMessage(R.string.areYouSure);
                                    builder.setNegativeButton(com.zendavel.qfile.R.string.cancel, new android.content.DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    builder.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                refreshFlag = true;
                                                Bundle bundle = new Bundle();
                                                bundle.putStringArrayList(BackgroundOperationTask.PARAM_MULTI_DELETE_PATHS, paths);
                                                bundle.putStringArrayList(BackgroundOperationTask.PARAM_MULTI_DELETE_NAMES, fileList);
                                                BackgroundOperationTask task = new BackgroundOperationTask(CommonResource.getCurrentFolderPath(), bundle);
                                                task.execute("doMultipleDeletion");
                                            } catch (Exception e) {
                                                DebugLog.log(e);
                                            }
                                        }
                                    });
                                    builder.show();
                                }

                            }
                        }
                    });
                }
            });
            loadThread.start();
            resetToSinglePickMode();
        }
    };

    /**
     * On any message, clears the static download thread, dismisses the loading dialog and opens
     * the background task screen with page type 1; FLAG_ACTIVITY_CLEAR_TOP brings an existing
     * instance forward and closes the activities above it.
     */
    private Handler mMultiDownloadInitializeFinishHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try {
                multiDownloadInitialThread = null;
                CommonResource.dismissLoadingProgressDialog();
                Intent intent = new Intent();
                intent.putExtra("bg_task_page_type", 1);
                intent.setClass(mActivity, QfileBackgroundTaskActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }catch(Exception e){
                DebugLog.log(e);
            }
        }
    };

    /**
     * Updates one item's selection in two ways. With a row view, the row checkbox is set to the
     * inverse of the stored flag and that value is stored; with a null view (folder view
     * callbacks), id 1 selects and any other id clears. The count is then recounted for the label
     * and the action mode title.
     */
    final private AdapterView.OnItemClickListener onUpdateItemCheckedStatusEvent = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ViewHolder holder = null;
            if(view != null) {
                holder = (ViewHolder)view.getTag();
                holder.cBox.toggle();
            }
            MultiSelectAdapter adapter;
            if(mListViewType){
                adapter = mFileListAdapter;
            }else{
                adapter = mFileGridAdapter;
            }
            // Sets the box to the inverse of the stored flag, so the toggle just above does not
            // decide the final state.
            if(null != holder)
                holder.cBox.setChecked(!adapter.isSelected.get(position));

            if (adapter != null) {
                int size = adapter.getCount();

                if(null != holder)
                    adapter.isSelected.put(position, holder.cBox.isChecked());
                else
                    adapter.isSelected.put(position,(id==1));

                //--- get select file count only ---//
                int selectCount = 0;
                for(int i = 0; i < size; i++)
                {
                    if (adapter.isSelected.get(i))
                    {
                        selectCount++;
                    }
                }
                ((TextView) mRootView.findViewById(com.zendavel.qfile.R.id.selectCount)).setText(""+selectCount);

                if(holder != null) {
                    // List and grid checked states are kept the same so either view shows the
                    // selection after a switch.
                    mListView.setItemChecked(position, holder.cBox.isChecked());
                    mGridView.setItemChecked(position, holder.cBox.isChecked());
                }
                selectCountChanged(selectCount);
            }
        }
    };

    /**
     * Handles a tap in single-select. A folder pushes "/name" onto the path stack and relists;
     * when the activity was started to pick content, the file's URI is returned and the activity
     * finishes; otherwise media goes to the cast or local players and other files are opened with
     * openFile. Positions outside the list adapter's count are ignored.
     */
    final private AdapterView.OnItemClickListener singleEvent = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if( position < 0 || position >= mFileListAdapter.getCount() )
                return;

            try {
                FileItem fileItem = mFileList.get(position);

                if( fileItem == null ) {
                    return;
                }

                DebugLog.log("fileItem.getName(): " + fileItem.getName());

                currentFile = fileItem;
                if (fileItem.getType().equals(CommonResource.FOLDER_TYPE)) {
                    // Resets paging and scroll for the new folder before the listing starts.
                    mLinkedCurrentFolderPath.add("/" + fileItem.getName());
                    CommonResource.setCurrentFolderPath(mLinkedCurrentFolderPath);
                    DownloadFolderFileListFragmentWithCom.showStart = 0;
                    DownloadFolderFileListFragmentWithCom.showCount = DEFAULT_SHOW_ITEM_COUNT;
                    DownloadFolderFileListFragmentWithCom.resumePosition = -1;
                    if( mBackgroundTask != null ) {
                        mBackgroundTask.cancel(true);
                        mBackgroundTask = null;
                    }
                    BackgroundOperationTask task = new BackgroundOperationTask(CommonResource.getCurrentFolderPath(), null);
                    task.execute("doListItemsInCurrentPath");
                } else if (originalIntent != null && originalIntent.getAction()!=null && originalIntent.getAction().equals("android.intent.action.GET_CONTENT") || SystemConfig.ACTION_GET_CONTENT == 1 ) {

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    File file = new File(currentFile.getPath(), currentFile.getName());
                    Bundle bundle = new Bundle();
                    intent.putExtras(bundle);
                    Uri uri = QCL_Uri.parse("file://" + file, getActivity(), intent);
                    intent.setData(uri);
                    mActivity.setResult(Activity.RESULT_OK, intent);
                    mActivity.finish();
                    return;
                } else {

                    // With a manual cast connection whose application is not yet up, playback is
                    // deferred: the waiting dialog is shown and onRemoteMediaInvoke starts the
                    // player once the application is ready.
                    if(mConnectCastManually && mCastManager != null){
                        if(!mCastManager.isApplicationConnected()){
                            currentFile = fileItem;
                            showWaitCastProcessDlg(fileItem.getType());
                            return;
                        }else {
                            if (fileItem.getType().equals(CommonResource.AUDIO_TYPE)) {

                                gotoAudioPlayer();
                            } else if (fileItem.getType().equals(CommonResource.PHOTO_TYPE)) {

                                gotoPhotoPlayer();
                            } else if (fileItem.getType().equals(CommonResource.VIDEO_TYPE)) {

                                gotoVideoPlayer();
                            }

                        }

                    } else if (mCastManager != null && mCastManager.isApplicationConnected()){
                        if (fileItem.getType().equals(CommonResource.AUDIO_TYPE)) {

                            gotoAudioPlayer();
                        } else if (fileItem.getType().equals(CommonResource.PHOTO_TYPE)) {

                            gotoPhotoPlayer();
                        } else if (fileItem.getType().equals(CommonResource.VIDEO_TYPE)) {

                            gotoVideoPlayer();
                        }
                    } else if (fileItem.getType().equals(CommonResource.VIDEO_TYPE)) {

                        // Local video gets its duration read from the file and stored on the item
                        // before the player choice dialog opens.
                        VideoInfo vi = new VideoInfo(0, false);
                        vi.setMediaURL(currentFile.getPath() + "/" + currentFile.getName());
                        currentFile.setDuration(String.valueOf(
                                FileUtils.getLocalFileDuration(
                                        currentFile.getPath() + "/" + currentFile.getName())));

                        CommonResource.showVideoPlayerSelectDlg(getActivity(), null, currentFile, vi);

                    } else {
                        File file = new File(fileItem.getPath(), fileItem.getName());
                        openFile(file);
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    };

    /**
     * Expects an Exception in msg.obj; when it has a message, the generic error text plus the
     * message, and a "response" string from the data bundle if present, is shown as a debug toast
     * and logged.
     */
    public Handler serverRequestFailedHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Exception e = (Exception) msg.obj;
            if (e != null && e.getMessage() != null) {
                String str = "";
                str = getString(R.string.error_generic) + e.getMessage();
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    String response = bundle.getString("response");
                    if (response != null) {
                        str += " response: " + response;
                    }
                }
                ConfigDebugToast.show(mActivity, str, Toast.LENGTH_LONG);
                DebugLog.log(str);
            }
        }
    };

    /**
     * Any message shows the "file exists" toast.
     */
    public Handler pathExistsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(mActivity, getString(R.string.str_file_exists), Toast.LENGTH_LONG).show();
        }
    };

    private Handler progressHandler = new Handler();

    /**
     * Offers photo, audio, video and device control. The first three filter mFileList by type with
     * ListController and start MultiMediaDeviceActivity in "DLNA" mode with the server; an empty
     * result shows a warning instead. Control starts it with an empty list. The list is handed
     * over through a static setter before startActivity.
     */
    private void showDLNAOptionMenu() {

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mActivity
                , android.R.layout.select_dialog_item);
        arrayAdapter.add(getResources().getString(R.string.str_dialog_photo_file));
        arrayAdapter.add(getResources().getString(R.string.str_dialog_audio_file));
        arrayAdapter.add(getResources().getString(R.string.str_dialog_video_file));
        arrayAdapter.add(getResources().getString(R.string.str_dialog_dlna_control));

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(mActivity);
        builderSingle.setTitle(getString(R.string.str_dialog_title_dlna));
        builderSingle.setAdapter(arrayAdapter,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                        ArrayList<FileItem> list;
                        QCL_Server mServer = ((IDrawerSetInfo) mActivity).getServer();
                        Intent intent = new Intent(mActivity, MultiMediaDeviceActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("MultiMediaDeviceType", "DLNA");
                        intent.putExtras(bundle);
                        intent.putExtra("server", mServer);
                        switch (which) {
                            case 0:
                                list = ListController.getMediaFileList(mFileList, CommonResource.PHOTO_TYPE);

                                if (list.size() > 0) {
                                    MultiMediaDeviceActivity.setFileList(list);
                                    startActivity(intent);
                                } else {
                                    new AlertDialog.Builder(mActivity).setCancelable(false)
                                            .setTitle(R.string.warning).setMessage(R.string.str_no_file_to_play)
                                            .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                }
                                            }).create().show();
                                }
                                break;

                            case 1:
                                list = ListController.getMediaFileList(mFileList, CommonResource.AUDIO_TYPE);

                                if (list.size() > 0) {
                                    MultiMediaDeviceActivity.setFileList(list);
                                    startActivity(intent);
                                } else {
                                    new AlertDialog.Builder(mActivity).setCancelable(false)
                                            .setTitle(R.string.warning).setMessage(R.string.str_no_file_to_play)
                                            .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                }
                                            }).create().show();
                                }
                                break;

                            case 2:
                                list = ListController.getMediaFileList(mFileList, CommonResource.VIDEO_TYPE);
                                if (list.size() > 0) {
                                    MultiMediaDeviceActivity.setFileList(list);
                                    startActivity(intent);
                                } else {
                                    new AlertDialog.Builder(mActivity).setCancelable(false)
                                            .setTitle(R.string.warning).setMessage(R.string.str_no_file_to_play)
                                            .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                }
                                            }).create().show();
                                }
                                break;
                            case 3:
                                list = new ArrayList<FileItem>();
                                MultiMediaDeviceActivity.setFileList(list);
                                startActivity(intent);
                                break;
                            default:
                                break;
                        }
                        dialog.dismiss();
                    }
                });
        builderSingle.create().show();
    }

    /**
     * Stores the applied visibility so updateUpperMenuStatus can toggle from it.
     */
    public void ShowHideUpperMene(int visible) {

        ((FrameLayout) mRootView.findViewById(com.zendavel.qfile.R.id.UpperLayout)).setVisibility(visible);
        showUpperMenu = visible;
    }

    /**
     * Switches both views to multiple choice, swaps the footer for the multi menu, hides
     * navigation, search and filter, and shows select-all and close. Every adapter flag is reset
     * to false for each index, which the select-all and count loops rely on. It then starts the
     * support action mode through the host, which must be a QBU_Toolbar, and sets its title from
     * the starting count.
     */
    private void showMultiSelectMode() {


        if(mListView==null) mListView = (ListView) mRootView.findViewById(com.zendavel.qfile.R.id.MediaCenterListView);
        if(mGridView==null) mGridView = (GridView) mRootView.findViewById(com.zendavel.qfile.R.id.MediaCenterGridView);

        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mGridView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        footerMenu.setVisibility(View.GONE);
        multiMenu.setVisibility(View.VISIBLE);

        Button backbtn = (Button) mRootView.findViewById(com.zendavel.qfile.R.id.backButton);
        backbtn.setVisibility(View.INVISIBLE);
        Button homeBtn = (Button) mRootView.findViewById(com.zendavel.qfile.R.id.homeButton);
        homeBtn.setVisibility(View.INVISIBLE);
        Button searchbtn = (Button) mRootView.findViewById(com.zendavel.qfile.R.id.searchButton);
        searchbtn.setVisibility(View.INVISIBLE);
        RelativeLayout filterLayout = (RelativeLayout) mRootView.findViewById(com.zendavel.qfile.R.id.filterLayout);
        filterLayout.setVisibility(View.GONE);


        Button multiall = (Button) mRootView.findViewById(com.zendavel.qfile.R.id.multi_all);
        multiall.setVisibility(View.VISIBLE);
        Button multibtn = (Button) mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton);
        multibtn.setVisibility(View.INVISIBLE);
        Button multicloundbtn = (Button) mRootView.findViewById(com.zendavel.qfile.R.id.button_Close);
        multicloundbtn.setVisibility(View.VISIBLE);

        // A long press starts the count at 1; an entry from the edit menu starts it at 0.
        int selectCount = mMultiSelectFromLongClick ? 1 : 0;
        if (mFileListAdapter != null) {
            int size = mFileListAdapter.getCount();
            for (int i = 0; i < size; i++) {
                mFileListAdapter.isSelected.put(i, false);
            }
        }
        if (mFileGridAdapter != null) {
            int size = mFileGridAdapter.getCount();
            for (int i = 0; i < size; i++) {
                mFileGridAdapter.isSelected.put(i, false);
            }
        }

        //--- set default select file count only ---//
        ((TextView) mRootView.findViewById(com.zendavel.qfile.R.id.selectCount)).setText(""+ selectCount);

        ShowHideUpperMene(View.GONE);
        ((FrameLayout) mRootView.findViewById(com.zendavel.qfile.R.id.Upper)).setVisibility(View.GONE);
        ((FrameLayout) mRootView.findViewById(com.zendavel.qfile.R.id.Upper_EditMore)).setVisibility(View.VISIBLE);
        mActionMode = ((QBU_Toolbar)mActivity).startSupportActionMode(mActionModeCallback);
        selectCountChanged(selectCount);
    }

    /**
     * Finishes any action mode first, then restores single choice, the footer, navigation buttons
     * and the normal upper bar; search and multi-select stay hidden at the root. Exceptions, such
     * as views not yet looked up, are logged.
     */
    private void showSingleSelectMode() {
        if(mActionMode != null){
            mActionMode.finish();
        }
        try {
            if(mListView==null) mListView = (ListView) mRootView.findViewById(com.zendavel.qfile.R.id.MediaCenterListView);
            mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);

            if(mGridView==null) mGridView = (GridView) mRootView.findViewById(com.zendavel.qfile.R.id.MediaCenterGridView);
            mGridView.setChoiceMode(ListView.CHOICE_MODE_NONE);
            multiMenu.setVisibility(View.GONE);
            footerMenu.setVisibility(View.VISIBLE);

            Button backbtn = (Button) mRootView.findViewById(com.zendavel.qfile.R.id.backButton);
            backbtn.setVisibility(View.VISIBLE);
            Button homeBtn = (Button) mRootView.findViewById(com.zendavel.qfile.R.id.homeButton);
            homeBtn.setVisibility(View.VISIBLE);

            Button multiall = (Button) mRootView.findViewById(com.zendavel.qfile.R.id.multi_all);
            multiall.setVisibility(View.INVISIBLE);
            Button searchbtn = (Button) mRootView.findViewById(com.zendavel.qfile.R.id.searchButton);
            Button multibtn = (Button) mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton);
            if (currentPath.equals("/")|| currentPath.equals("")) {
                searchbtn.setVisibility(View.INVISIBLE);
                multibtn.setVisibility(View.INVISIBLE);
            } else {
                searchbtn.setVisibility(View.VISIBLE);
                multibtn.setVisibility(View.VISIBLE);
            }

            Button multicloundbtn = (Button) mRootView.findViewById(com.zendavel.qfile.R.id.button_Close);
            multicloundbtn.setVisibility(View.INVISIBLE);

            ShowHideUpperMene(View.GONE);
            ((FrameLayout) mRootView.findViewById(com.zendavel.qfile.R.id.Upper)).setVisibility(View.VISIBLE);
            ((FrameLayout) mRootView.findViewById(com.zendavel.qfile.R.id.Upper_EditMore)).setVisibility(View.GONE);

        } catch(Exception e){
            DebugLog.log(e);
        }

    }

    /**
     * Toggles the pick mode, shows the matching UI, then sets the adapter's mode and redraws it,
     * and hides the keyboard. It does nothing before the list view exists, when the list is empty,
     * or when the adapter for the current view type is missing.
     */
    private void pickModeClickProcess(boolean isClickFromMultiSelect) {
        if (mListView == null)
            return;

        if (mFileList == null || (mFileList.size() < 1))
            return;

        if (DownloadFolderFileListFragmentWithCom.resumePosition >= 0) {
            int position = DownloadFolderFileListFragmentWithCom.resumePosition;
        }

        MultiSelectAdapter adapter;
        if(mListViewType){
            adapter = mFileListAdapter;
        }else{
            adapter = mFileGridAdapter;
        }
        if (adapter == null)
            return;

        switch (currentPickMode) {
            case MODE_MULTI_PICK:
                // The mode is set before showSingleSelectMode finishes the action mode, so
                // onDestroyActionMode sees single pick and does not toggle back.
                currentPickMode = PickMode.MODE_SINGLE_PICK;
                showSingleSelectMode();
                break;
            case MODE_SINGLE_PICK:
                currentPickMode = PickMode.MODE_MULTI_PICK;
                showMultiSelectMode();
                break;
            default:
                break;
        }
        try {
            adapter.setMode(currentPickMode.ordinal());
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            DebugLog.log(e);
        }

        if (imm.isActive())
            imm.hideSoftInputFromWindow(((EditText) mRootView.findViewById(com.zendavel.qfile.R.id.filter_edit)).getWindowToken(), 0);
    }

    /**
     * Forces single pick with the same guards as pickModeClickProcess; back, breadcrumb taps, the
     * download-folder shortcut and multiEvent call it.
     */
    private void resetToSinglePickMode() {
        if (mListView == null)
            return;

        if ((mFileList == null) || (mFileList.size() < 1))
            return;

        MultiSelectAdapter adapter;
        if(mListViewType){
            adapter = mFileListAdapter;
        }else{
            adapter = mFileGridAdapter;
        }
        if (adapter == null)
            return;

        currentPickMode = PickMode.MODE_SINGLE_PICK;
        showSingleSelectMode();

        try {
            adapter.setMode(currentPickMode.ordinal());
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Flips the stored visibility and applies it to the upper menu.
     */
    private void updateUpperMenuStatus() {
        showUpperMenu = (showUpperMenu == View.VISIBLE) ? View.GONE : View.VISIBLE;
        ShowHideUpperMene(showUpperMenu);
    }

    /**
     * Contextual action bar for multi-select. Pull-to-refresh is turned off while it is open;
     * select-all reuses multi_allEvent and delete opens the delete confirmation. Closing it clears
     * both adapters' selection, turns off the folder view's action mode and returns to single pick
     * if still in multi pick.
     */
    final private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(com.zendavel.qfile.R.menu.cab_local_file_list_actions, menu);

            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setEnabled(false);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            int actionbar_menus[] = {com.zendavel.qfile.R.id.action_select_all, com.zendavel.qfile.R.id.action_delete};

            DebugLog.log("0122 onPrepareActionMode = " + mSelectCount);
            for (int i = 0; i < actionbar_menus.length; i++)
            {
                // Items are read by position, so the menu resource must list select-all first and
                // delete second; the id check keeps select-all visible and shows delete only with
                // a selection.
                MenuItem item = menu.getItem(i);
                if (actionbar_menus[i] != com.zendavel.qfile.R.id.action_select_all)
                    item.setVisible(mSelectCount > 0);
            }
            return true;
        }

        @Override
        public boolean onActionItemClicked(android.support.v7.view.ActionMode mode, MenuItem item) {

            int itemId = item.getItemId();
            if (itemId == com.zendavel.qfile.R.id.action_select_all) {
                multi_allEvent.onClick(null);
                return true;
            } else if (itemId == com.zendavel.qfile.R.id.action_delete) {
                showDeleteMultiFileDialog();
                return true;
            } else {
                return false;
            }
        }

        @Override
        public void onDestroyActionMode(android.support.v7.view.ActionMode mode) {

            // Ignores callbacks from an action mode that is no longer the current one.
            if (mActionMode != mode)
                return;
            //cancel select mode
            mMultiSelectFromLongClick = false;
            // Both adapters are built over the same list, so the list adapter's count bounds the
            // grid adapter's flags too.
            int size = mFileListAdapter == null ? 0 : mFileListAdapter.getCount();
            for (int i = 0; i < size; i++)
            {
                mFileListAdapter.isSelected.put(i, false);
                mFileGridAdapter.isSelected.put(i, false);
            }
            mFileListGridView.setActionMode(false);
            //close select mode
            mSwipeRefreshLayout.setEnabled(true);
            if (currentPickMode == PickMode.MODE_MULTI_PICK)
                pickModeFromMultiSelectEvent.onClick(null);
            mActionMode = null;
        }
    };

    /**
     * Does nothing outside action mode; the title is cleared when the count is 0, and invalidate
     * reruns onPrepareActionMode so the delete item follows the count.
     */
    private void selectCountChanged(int count)
    {
        if (mActionMode == null)
            return;

        mSelectCount = count;
        DebugLog.log("0122 mSelectCount = " + mSelectCount);
        mActionMode.setTitle(mSelectCount > 0 ? String.valueOf(mSelectCount) : null);
        mActionMode.invalidate();
    }

    /**
     * Passes the photos of the current listing and the tapped item to PhotoPlayer and to the photo
     * manager, records the item for FileDetail, and opens the player for a result.
     */
    private void gotoPhotoPlayer() {

        if (currentFile == null)
            return;

        ArrayList<FileItem> photoFileList = ListController.getPhotoList(mFileList);

        PhotoPlayer.setPhotoList(photoFileList, currentFile);

        if(mPhotoPlayerManager != null) {
            mPhotoPlayerManager.playbackSongList(photoFileList, currentFile, true, "", 1);
        }

        FileDetail.setFileItem(currentFile);
        Intent intent = new Intent();
        intent.setClass(mActivity, PhotoPlayer.class);
        startActivityForResult(intent, REQ_REFRESH_UI);
    }

    /**
     * If the manager reports the same audio as currentFile, the player screen is only brought to
     * the front; otherwise the audio items of the listing are queued from the tapped one with
     * playback type 3, the same value onDeviceConnected checks.
     */
    private void gotoAudioPlayer() {

        if (currentFile == null)
            return;

        if(mAudioPlayerManager != null && mAudioPlayerManager.iSamesAudio(currentFile)){
            Intent intent = new Intent( mActivity, AudioPlayer.class );
            intent.setFlags( Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT );
            startActivity( intent );
        } else {
            ArrayList<FileItem> audioFileList = ListController.getAudioList(mFileList);

            AudioPlayer.setAudioList(audioFileList, currentFile);

            if(mAudioPlayerManager != null) {
                mAudioPlayerManager.playbackSongList(audioFileList, currentFile, true, "", 3);
            }

            Intent intent = new Intent();
            intent.setClass(mActivity, AudioPlayer.class);
            startActivity(intent);
        }
    }

    /**
     * Builds a VideoInfo from the local path, stores the duration read from the file on the item,
     * and opens the player choice dialog; it needs currentFile to be set.
     */
    private void gotoVideoPlayer() {

        VideoInfo vi = new VideoInfo(0, false);
        vi.setMediaURL(currentFile.getPath() + "/" + currentFile.getName());
        currentFile.setDuration(String.valueOf(
                FileUtils.getLocalFileDuration(
                        currentFile.getPath() + "/" + currentFile.getName())));
        CommonResource.showVideoPlayerSelectDlg(getActivity(), null, currentFile, vi);


    }

    /**
     * Runs one named file operation off the UI thread. The constructor maps names to operations,
     * doInBackground runs the one named and returns mTaskFileList, and the UI steps compare the
     * captured path with CommonResource's current one so a result for a folder the user has left
     * is not shown. A normal run shows a cancelable dialog whose dismissal cancels the task;
     * silent mode shows none.
     */
    private class BackgroundOperationTask extends AsyncTask<String, Integer, ArrayList<FileItem>> {
        public final static String PARAM_DELETE_PATH = "deletePath";
        public final static String PARAM_DELETE_FILE = "deleteFile";

        public final static String PARAM_RENAME_PATH = "renamePath";
        public final static String PARAM_RENAME_OLD_FILE = "renameOldFile";
        public final static String PARAM_RENAME_NEW_FILE = "renameNewFile";

        public final static String PARAM_MULTI_DELETE_PATHS = "multiDeletePaths";
        public final static String PARAM_MULTI_DELETE_NAMES = "multiDeleteNames";

        public final static int SUCCESS = 0;
        /**
         * onPostExecute shows a permission warning when mErrorCode equals this.
         */
        public final static int PERMISSION_DENIED = 1;

        private Dialog mProgressDialog = null;
        private String mCurrentPath = "";
        private boolean mSilentMode = false;
        private Bundle mBundle = null;
        private HashMap<String, doBackgroundOperation> mOperationMap = new HashMap<>();
        private ArrayList<FileItem> mTaskFileList = null;
        private int mErrorCode = SUCCESS;

        /**
         * The name passed to execute must equal one of these keys; an unknown name makes the
         * lookup return null, and the resulting exception is caught and logged, so the task
         * returns null.
         */
        public BackgroundOperationTask(String currentPath, Bundle bundle) {
            mCurrentPath = currentPath;
            mBundle = bundle;
            mOperationMap.put("doListItemsInCurrentPath", new doListItemsInCurrentPath());
            mOperationMap.put("doDeletePath", new doDeletePath());
            mOperationMap.put("doRenamePath", new doRenamePath());
            mOperationMap.put("doMultipleDeletion", new doMultipleDeletion());
        }

        /**
         * Runs on the UI thread. A normal run refreshes the path views and shows the transparent
         * dialog; any failure here cancels the task.
         */
        @Override
        protected void onPreExecute() {
            DebugLog.log("onPreExecute() called");
            super.onPreExecute();
            try {
                if (!mSilentMode) {
                    initViewComponents();
                    mProgressDialog = QBU_DialogManagerV2.showTransparentDialog(mActivity,false,true,"");
                    mProgressDialog.setCancelable(true);
                    mProgressDialog.setCanceledOnTouchOutside(false);
                    // Dismissal of the dialog, by the user or by onPostExecute, calls cancel;
                    // after the task has finished, AsyncTask.cancel has no effect.
                    mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {

                            BackgroundOperationTask.this.cancel(true);
                        }
                    });
                }
            } catch(Exception e) {
                DebugLog.log(e);
                this.cancel(true);
            }
            DebugLog.log("onPreExecute() left");
        }

        /**
         * Resets the shared command result controller, runs the named operation and returns
         * mTaskFileList, which stays null for operations that do not set it.
         */
        @Override
        protected ArrayList<FileItem> doInBackground(String... currentOperation) {
            DebugLog.log("doInBackground(String... currentOperation) called");
            try {
                if(currentOperation[0] != null) {
                    if (mCommandResultController == null) {
                        mCommandResultController = new QBW_CommandResultController();
                    } else {
                        mCommandResultController.reset();
                    }
                    DebugLog.log("currentOperation: " + currentOperation[0]);
                    mOperationMap.get(currentOperation[0]).invoke();
                } else {
                    DebugLog.log("Shall not happen! currentOperation[0] is null!");
                }
            } catch(Exception e) {
                DebugLog.log(e);
            }

            if(mTaskFileList != null) {

                DebugLog.log("BackgroundOperationTask.this.mTaskFileList.size(): " + mTaskFileList.size());
            }

            return mTaskFileList;
        }

        /**
         * For a normal run still on the same folder, clears the task and fragment lists and shows
         * the cancelled notice; the dialog is dismissed and refreshFlag reset. Silent runs only
         * reset the flag.
         */
        @Override
        protected void onCancelled() {
            DebugLog.log("onCancelled() called");
            if (!mSilentMode) {
                if(mCurrentPath.equals(CommonResource.getCurrentFolderPath())) {
                    if(mTaskFileList != null && mTaskFileList.size() > 0){
                        mTaskFileList.clear();
                    }
                    if(mFileList != null){
                        DebugLog.log("Calling mFileList.clear()");
                        mFileList.clear();
                    }
                    initCancelledNoticeView();
                }
                if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                mProgressDialog = null;
            }
            refreshFlag = false;
            super.onCancelled();
        }

        /**
         * Stops the pull spinner and publishes the result to CommonResource. If the folder is
         * still current, it rebuilds the pick-mode buttons, sorts and shows the items or shows the
         * empty notice, and updates the menu count outside action mode. The dialog is dismissed
         * and a permission error reported.
         */
        @Override
        protected void onPostExecute(ArrayList<FileItem> fileList) {
            DebugLog.log("onPostExecute() called");
            super.onPostExecute(fileList);
            DownloadFolderFileListFragmentWithCom.this.mSwipeRefreshLayout.setRefreshing(false);
            if (!isCancelled()) {
                CommonResource.setFileList(fileList);
                if(fileList != null) {
                    DebugLog.log("fileList.size(): " + fileList.size());
                }
                if(mCurrentPath.equals(CommonResource.getCurrentFolderPath())) {
                    // Silent runs skipped initViewComponents in onPreExecute, so the path views
                    // are refreshed here.
                    if(mSilentMode){
                        initViewComponents();
                    }
                    switch (currentPickMode) {
                        // A listing that arrives during multi-select keeps the multi menu and
                        // multiple-choice mode.
                        case MODE_MULTI_PICK:
                            mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                            footerMenu.setVisibility(View.GONE);
                            multiMenu.setVisibility(View.VISIBLE);
                            mGridView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

                            Button backbtn = (Button) mRootView.findViewById(com.zendavel.qfile.R.id.backButton);
                            backbtn.setVisibility(View.INVISIBLE);
                            Button homeBtn = (Button) mRootView.findViewById(com.zendavel.qfile.R.id.homeButton);
                            homeBtn.setVisibility(View.INVISIBLE);
                            Button searchbtn = (Button) mRootView.findViewById(com.zendavel.qfile.R.id.searchButton);
                            searchbtn.setVisibility(View.INVISIBLE);

                            Button multiall = (Button) mRootView.findViewById(com.zendavel.qfile.R.id.multi_all);
                            multiall.setVisibility(View.VISIBLE);
                            Button multibtn = (Button) mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton);
                            multibtn.setVisibility(View.INVISIBLE);
                            Button multicloundbtn = (Button) mRootView.findViewById(com.zendavel.qfile.R.id.button_Close);
                            multicloundbtn.setVisibility(View.VISIBLE);
                            break;
                        case MODE_SINGLE_PICK:
                            mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
                            mGridView.setChoiceMode(ListView.CHOICE_MODE_NONE);

                            multiMenu.setVisibility(View.GONE);
                            footerMenu.setVisibility(View.VISIBLE);

                            backbtn = (Button) mRootView.findViewById(com.zendavel.qfile.R.id.backButton);
                            backbtn.setVisibility(View.VISIBLE);
                            homeBtn = (Button) mRootView.findViewById(com.zendavel.qfile.R.id.homeButton);
                            homeBtn.setVisibility(View.VISIBLE);

                            multiall = (Button) mRootView.findViewById(com.zendavel.qfile.R.id.multi_all);
                            multiall.setVisibility(View.INVISIBLE);
                            searchbtn = (Button) mRootView.findViewById(com.zendavel.qfile.R.id.searchButton);
                            multibtn = (Button) mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton);
                            // At the root the back button uses the home drawable and the home
                            // button is hidden.
                            if (currentPath.equals("/") || currentPath.equals("")) {
                                searchbtn.setVisibility(View.INVISIBLE);
                                multibtn.setVisibility(View.INVISIBLE);
                                backbtn.setBackgroundResource(com.zendavel.qfile.R.drawable.btn_home_effect);
                                homeBtn.setVisibility(View.INVISIBLE);
                            } else {
                                searchbtn.setVisibility(View.VISIBLE);
                                multibtn.setVisibility(View.VISIBLE);
                                backbtn.setBackgroundResource(com.zendavel.qfile.R.drawable.btn_back_effect);
                            }

                            multicloundbtn = (Button) mRootView.findViewById(com.zendavel.qfile.R.id.button_Close);
                            multicloundbtn.setVisibility(View.INVISIBLE);
                            break;
                        default:
                            break;
                    }

                    // Sorted with the stored sorting preference before display; 0 is passed as
                    // totalCount.
                    if((fileList != null) && (fileList.size() > 0)) {
                        sortingFile(fileList);
                        setFileList(fileList, 0);
                    } else {
                        initNoFileNoticeView();
                    }

                    refreshFlag = false;

                    if (mActionMode == null) {
                        mFileCount = (fileList != null) ? fileList.size() : 0;
                        DownloadFolderFileListFragmentWithCom.this.mActivity.invalidateOptionsMenu();
                    }
                }
                DebugLog.log("resumePosition: " + DownloadFolderFileListFragmentWithCom.resumePosition);

                if(!mSilentMode) {
                    if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
                        DebugLog.log("mProgressDialog.dismiss()");
                        mProgressDialog.dismiss();
                    }
                }

                if(mErrorCode == PERMISSION_DENIED) {
                    QBU_MessageDialog.show(mActivity, R.string.warning, R.string.str_permission_denied);
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }



        /**
         * Lists the captured folder from disk, after making it readable when isTASDevice() is
         * true, then applies the name filter.
         */
        private class doListItemsInCurrentPath implements doBackgroundOperation {
            @Override
            public void invoke() {
                if(QCL_BoxServerUtil.isTASDevice()) CommonResource.makeFolderCanRead(mCurrentPath);
                mTaskFileList = LocalFileListController.getFileListInFolder(mCurrentPath, mActivity, null);
                // Once a filter was set, only the items whose name holds its key, in any case, are kept.
                if (FilterList && mTaskFileList != null) {
                    // Walks backwards so removing an item does not shift the ones still to be
                    // checked; for example ["a.txt", "Beta", "b.mp3"] with key "B" keeps "Beta"
                    // and "b.mp3".
                    for (int i = mTaskFileList.size() - 1; i >= 0; i--) {
                        if (!mTaskFileList.get(i).getName().toLowerCase().contains(filter_key.toLowerCase())) mTaskFileList.remove(i);
                    }
                }

            }
        }

        private class doDeletePath implements doBackgroundOperation {
            @Override
            public void invoke() {

            }
        }

        private class doRenamePath implements doBackgroundOperation {
            @Override
            public void invoke() {

            }
        }

        private class doMultipleDeletion implements doBackgroundOperation {
            @Override
            public void invoke() {

            }
        }
    }



    /**
     * One unit of work run by BackgroundOperationTask on its background thread; implementations
     * leave their result in the task's fields.
     */
    public interface doBackgroundOperation{
         void invoke();
    }

    /**
     * Records the media type and clears the cancel flag before the waiting dialog appears, so a
     * key pressed in it can cancel the deferred playback.
     */
    private void showWaitCastProcessDlg(String type){
        mSelectItemType = type;
        mCancelClickItemCastProcess = false;
        mCastProgressHandler = QBU_DialogManagerV2.getWaitingDialogHandler(getActivity(), "", false, new ProgressDlgOnKeyListener());
        // 1: show the waiting dialog
        mCastProgressHandler.sendEmptyMessage(1);
    }

    /**
     * Any key on the waiting dialog cancels the deferred cast playback and drops currentFile;
     * returning false leaves the key to the dialog's own handling.
     */
    public class ProgressDlgOnKeyListener implements DialogInterface.OnKeyListener {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            mCancelClickItemCastProcess = true;
            currentFile = null;
            return false;
        }
    }
    /**
     * Reacts to cast events. onRemoteMediaInvoke starts the deferred playback when the connection
     * was manual, not cancelled and the item is still set; otherwise it only clears the cancel
     * flag. Connect and disconnect switch the multizone menu, the global cast flag, the action bar
     * icon and all three managers' output mode.
     */
    public class BaseChromecastListener extends MediaCastListenerImpl {
        @Override
        public void onRemoteMediaInvoke()
        {
            DebugLog.log("--> BaseChromecastListener  onRemoteMediaInvoke");
            if(mConnectCastManually && !mCancelClickItemCastProcess&& currentFile != null){
                if(mCastProgressHandler != null){
                    // 2: dismiss the waiting dialog
                    mCastProgressHandler.sendEmptyMessage(2);
                }

                if(mSelectItemType.equals(CommonResource.PHOTO_TYPE)){
                    gotoPhotoPlayer();
                } else if( mSelectItemType.equals(CommonResource.VIDEO_TYPE)) {
                    gotoVideoPlayer();
                } else if( mSelectItemType.equals(CommonResource.AUDIO_TYPE)) {
                    gotoAudioPlayer();
                }
            }else{
                mCancelClickItemCastProcess=false;
            }
        }

        @Override
        public void onDeviceConnected(CastDevice device) {
            DebugLog.log("--> BaseChromecastListener  onDeviceConnected");
            mConnectCastManually = true;
            if(mMultiZoneManager!=null) {
                mMultiZoneManager.setCanShowDeviceOutputMenu(false);
            }
            CommonResource.setChromecastConnect(true);
            updateActionbarIcon();
            // Local audio with playback type 3, the type gotoAudioPlayer queues, is stopped and
            // its queue and notification cleared when casting starts.
            if(mAudioPlayerManager.getCurrentPlaybackFileType() == 3){
                mAudioPlayerManager.reset();
                mAudioPlayerManager.clearNowPlayingList();
                mAudioPlayerManager.hideNotificationBar();
            }
            currentFile = null;
            // 4: output to the Chromecast device
            mPhotoPlayerManager.setOutputMode(4);
            mVideoPlayerManager.setOutputMode(4);
            mAudioPlayerManager.setOutputMode(4);
        }

        @Override
        public void onDeviceDisconnected() {
            DebugLog.log("--> BaseChromecastListener  onDeviceDisconnected");
            mConnectCastManually = false;
            if(mMultiZoneManager!=null) {
                mMultiZoneManager.setCanShowDeviceOutputMenu(true);
            }
            CommonResource.setChromecastConnect(false);
            updateActionbarIcon();
            currentFile = null;
            // 0: default local output
            mPhotoPlayerManager.setOutputMode(0);
            mVideoPlayerManager.setOutputMode(0);
            mAudioPlayerManager.setOutputMode(0);
        }
    }

    /**
     * Parses the MIME type table from an XML resource; parse or read errors are rethrown as
     * RuntimeException, so init fails instead of continuing without the table, and the parser is
     * closed in every case.
     */
    private void getMimeTypes() {
        MimeTypeParser mtp = new MimeTypeParser();
        XmlResourceParser in = getResources().getXml(com.zendavel.qfile.R.xml.mimetypes);
        try {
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
     * Lets other classes set the total item count that setFileList compares with showCount.
     */
    public static void setTotal(int t) {
        totalItem = t;
    }

    /**
     * Lets other classes record how many items are cached, read by setFileList.
     */
    public static void setCacheCount(int c) {
        cacheCount = c;
    }

    public static int getCacheCount() {
        return cacheCount;
    }

    /**
     * Fills up to four breadcrumb labels. The download folder prefix is replaced by "/" plus its
     * localized label and the result split on "/"; when the pieces fit, they are shown from the
     * start, else the last four are shown. For example "/s/dl/A/B" becomes ["", label, "A", "B"]
     * and the labels show label, A, B with the fourth hidden; "/s/dl/A/B/C/D" gives six pieces, so
     * path[i+1] fills them with A, B, C, D.
     */
    private void setPath() {
        int pathId[] = {com.zendavel.qfile.R.id.CurrentPath, com.zendavel.qfile.R.id.CurrentPath2, com.zendavel.qfile.R.id.CurrentPath3, com.zendavel.qfile.R.id.CurrentPath4};

        String tempCurrentPath = currentPath.replace(mDownloadFolderPath, "/" + mActivity.getResources().getString(R.string.qbu_download_folder));
        DebugLog.log("tempCurrentPath = " + tempCurrentPath);
        String[] path = tempCurrentPath.split("/");

        for (int i = 1; i <= pathId.length; i++) {
            TextView btn = (TextView) mRootView.findViewById(pathId[i - 1]);
            // Index 0 is the empty piece before the leading "/", so labels start from piece 1.
            if ((path.length > 1) && (i < path.length)) {
                btn.setVisibility(View.VISIBLE);
                if (i < path.length - 2) {
                    btn.setFocusable(true);
                } else {
                    btn.setFocusable(false);
                }
                if (pathId.length >= (path.length - 1)) {
                    btn.setText(path[i]);
                    if (i < pathId.length - 2) {
                        btn.setFocusable(true);
                    } else {
                        btn.setFocusable(false);
                    }
                } else {
                    btn.setText(path[path.length - pathId.length + i - 1]);
                }
                btn.setOnClickListener(pathEvent);
            } else {
                btn.setVisibility(View.INVISIBLE);
                btn.setFocusable(false);
            }
        }
    }

    /**
     * Jumps to the tapped breadcrumb. It finds the tapped label's index, joins the pieces up to
     * it, and rebuilds the stack from the download folder plus each piece after the label. For
     * example, with pieces ["", label, "A", "B"], tapping the second label gives "/label/A" and
     * the stack [dl, "/A"]. Tapping the fourth label, or the last shown piece when all fit,
     * returns without a change.
     */
    final private View.OnClickListener pathEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (currentPickMode != null) {
                resetToSinglePickMode();
            }

            String tempCurrentPath = currentPath.replace(mDownloadFolderPath, "/"+
                    getResources().getString(R.string.qbu_download_folder));
            String[] path = tempCurrentPath.split("/");
            int i = 0;
            int pathId[] = {com.zendavel.qfile.R.id.CurrentPath, com.zendavel.qfile.R.id.CurrentPath2, com.zendavel.qfile.R.id.CurrentPath3, com.zendavel.qfile.R.id.CurrentPath4};

            while (i < pathId.length) {
                if (id == pathId[i])
                    break;
                i++;
            }

            int index = i + 1;
            if (index >= pathId.length) {
                return;
            }

            String stitch = "";
            if (pathId.length >= (path.length - 1)) {
                if (index == path.length - 1) {
                    return;
                }
                for (int j = 0; j <= i; j++) {
                    stitch += "/" + path[j + 1];
                }
            } else {
                // When only the last four pieces are shown, the label index is offset by the
                // hidden pieces; with six pieces, tapping the first label (showing A) joins pieces
                // 1 and 2, giving "/label/A".
                for (int j = 0; j <= path.length - 1 - pathId.length + i; j++) {
                    stitch += "/" + path[j + 1];
                }
            }

            path = stitch.split("/");
            mLinkedCurrentFolderPath.clear();
            mLinkedCurrentFolderPath.add(mDownloadFolderPath);

            // Starting at 2 skips the empty first piece and the label, which stands for
            // mDownloadFolderPath.
            for (int j = 2; j < path.length; j++) {
                mLinkedCurrentFolderPath.add("/" + path[j]);
            }

            CommonResource.setCurrentFolderPath(mLinkedCurrentFolderPath);
            if (mBackgroundTask != null) {
                mBackgroundTask.cancel(true);
                mBackgroundTask = null;
            }
            BackgroundOperationTask task = new BackgroundOperationTask(CommonResource.getCurrentFolderPath(), null);
            task.execute("doListItemsInCurrentPath");
        }
    };

    /**
     * Stores the first visible index plus one once the list is scrolled away from the top, and -1
     * at the top.
     */
    final private AbsListView.OnScrollListener scrollEvent = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (firstVisibleItem > 0)
                resumePosition = firstVisibleItem + 1;
            else {
                resumePosition = -1;
            }
        }
    };

    /**
     * A long press in single mode enters multi-select and then flips the pressed item's check.
     */
    final private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            pickModeEvent.onClick(null);//long click then into multiselect mode
            onUpdateItemCheckedStatusEvent.onItemClick(parent, view, position, id);
            return true;
        }

    };

    /**
     * Replaces "func=download" with "func=get_viewer" in the item's path, stores that as its HTTP
     * path and opens it with an outside viewer, using the MIME type from the file name.
     */
    private void streamingAudioWithOtherApps() {

        if (currentFile != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String currentFileHttpPath = currentFile.getPath().replace("func=download", "func=get_viewer");
            currentFile.setHttpPath(currentFileHttpPath);
            Uri uri = QCL_Uri.parse(currentFile.getHttpPath(), getActivity(), intent);
            ConfigDebugToast.show(mActivity, "http Link: " + currentFile.getHttpPath(), Toast.LENGTH_LONG);
            DebugLog.log("currentFile.getPath(): " + currentFile.getPath());
            DebugLog.log("currentFile.getHttpPath(): " + currentFile.getHttpPath());
            intent.setDataAndType(uri, mMimeTypes.getMimeType(currentFile.getName()));
            startActivity(intent);

        }
    }

    /**
     * Recomputes the folder view's column count for the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(mFileListGridView != null){
            mFileListGridView.setColumnCount(getFolderViewColumns(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE));
        }
    }

    /**
     * Only a change in sorting type or direction is stored; the list is then sorted again and the
     * folder view rebuilt. commit writes the preferences synchronously.
     */
    @Override
    protected void sortingTypeChanged(int newSortingType, int newDegree, int prevSortingType, int prevDegree, boolean force){
        if((newSortingType != prevSortingType) || (newDegree != prevDegree)) {
            SharedPreferences sharedPrefs = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", 0);
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putInt("file_list_sorting_type", newSortingType);
            editor.putInt("file_list_sorting_direction", newDegree);
            editor.commit();

            if(mFileList != null){
                sortingFile(mFileList);
                updateUIList();
            }
        }
    }

    //********************
    //	File operation
    //********************
    private void openFile(File file) {
        // Opens a local file with a viewer chosen by MIME type from its name; a missing file shows
        // an error toast, and no matching app shows a hint to install one.
        if (!file.exists()) {
            Toast.makeText(mActivity, R.string.error_file_does_not_exists, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent;
        try {
            intent = new Intent(android.content.Intent.ACTION_VIEW);
            Uri uri = QCL_Uri.fromFile(file, getContext(), intent);
            intent.setDataAndType(uri, mMimeTypes.getMimeType(file.getName()));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mActivity, R.string.str_please_check_you_have_appropriate_application_to_open_it, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    private void shareNow(File file) {
        try {
            // Delegates to CommonResource.shareFileNow; a null or missing file, or no app to
            // receive it, gives the "send not available" toast.
            if (file != null && file.exists()) {
                long fileSize = file.length();
                CommonResource.shareFileNow(getActivity(), file, true);
            } else {
                Toast.makeText(mActivity, R.string.send_not_available, Toast.LENGTH_SHORT).show();
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mActivity, R.string.send_not_available, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    private void sendFile(File file) {
        // Files larger than 20,000,000 bytes (about 19 MiB) are refused before the share chooser
        // opens; smaller ones are sent with their MIME type, a titled subject and text, and a
        // stream URI.
        if (file.length() > 20000000) {//>20m
            Toast.makeText(mActivity, R.string.over20m, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent mIntent = new Intent();
        mIntent.setAction(Intent.ACTION_SEND);
        mIntent.setType(mMimeTypes.getMimeType(file.getName()));
        mIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_Title) + " - "
                + file.getName());
        mIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_Title) + " - "
                + file.getName());
        mIntent.putExtra(Intent.EXTRA_STREAM, QCL_Uri.fromFile(file, getContext(), mIntent));
        Intent intent = Intent.createChooser(mIntent, getString(R.string.menu_send));

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mActivity, R.string.send_not_available, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    private void showDeleteFileDialog(final File file) {
        // Asks for confirmation with the file name in the title; OK starts RecursiveDeleteTask
        // with the single File.
        new AlertDialog.Builder(mActivity)
                .setTitle(getString(R.string.really_delete, file.getName()))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        deleteFileOrFolder(file);
                    }
                })

                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .create()
                .show();
    }

    private void deleteFileOrFolder(File file) {
        // Passes one File, which RecursiveDeleteTask's doInBackground handles separately from a
        // list.
        new RecursiveDeleteTask().execute(file);
    }

    private void showRenameFileDialog(final File file) {
        // Reuses the new-folder layout; the label changes to the file name text for files, and the
        // field is filled with the current name.
        LayoutInflater productAdd = LayoutInflater.from(mActivity);
        View view = productAdd.inflate(com.zendavel.qfile.R.layout.dialog_new_folder, null);
        TextView nameText = (TextView) view.findViewById(com.zendavel.qfile.R.id.foldernametext);
        if (nameText != null && !file.isDirectory()) {
            nameText.setText(R.string.file_name);
        }
        final EditText et = (EditText) view.findViewById(com.zendavel.qfile.R.id.foldername);
        et.setText(file.getName());
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.menu_rename)
                .setView(view)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        renameFileOrFolder(file, et.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                })
                .create()
                .show();
    }

    private void renameFileOrFolder(File file, String newName) {
        // A new name with no '.' gets FileUtils.getExtension of the old name appended, so renaming
        // "a.mp3" to "b" keeps the old extension; names with a dot are used as typed.
        if (newName != null && newName.length() > 0 && newName.lastIndexOf('.') < 0) {//to check if rename file without extension
            newName = newName + FileUtils.getExtension(file.getName());
        }
        String filePath = file.getAbsolutePath();
        // The parent folder is everything before the last '/' of the absolute path.
        filePath = filePath.substring(0, filePath.lastIndexOf('/'));//get file path by full path
        File newFile = FileUtils.getFile(filePath, newName);
        rename(file, newFile);
    }

    /**
     * Looks for a granted external-storage permission whose root contains the file and tries a
     * storage access framework rename through it, refusing when the target exists. Without one, or
     * if that rename fails, it falls back to File.renameTo. Success relists the folder and shows
     * the success toast; a failed renameTo shows the folder or file error.
     */
    private void rename(File fromFile, File toFile) {
        try {
            List<QCL_ExternalStoragePermissionInfo> externalStoragePermissionInfos = QCL_SAFFunc.getExternalStoragePermissionInfo(this.getActivity());
            QCL_ExternalStoragePermissionInfo externalStoragePermissionInfo = null;
            if (externalStoragePermissionInfos != null && externalStoragePermissionInfos.size() > 0) {
                for (QCL_ExternalStoragePermissionInfo externalStoragePermissionInfo1 : externalStoragePermissionInfos) {
                    if (fromFile.getPath() != null && !fromFile.getPath().isEmpty()) {
                        if (QCL_StorageHelper.isHasSubPath(fromFile.getPath(), externalStoragePermissionInfo1.mAbsolutePath)) {
                            externalStoragePermissionInfo = externalStoragePermissionInfo1;
                            break;
                        }
                    }
                }
            }
            boolean rename = false;
            if (externalStoragePermissionInfo != null) {
                if (toFile.exists()) {
                    Toast.makeText(mActivity, R.string.str_file_exists, Toast.LENGTH_SHORT).show();
                    return;
                }
                String oldFileNmae = CommonResource.getFileName(fromFile.getPath());
                String newFileNmae = CommonResource.getFileName(toFile.getPath());
                rename = QCL_SAFFunc.renameExternalStorageDocumentFile(getActivity(), externalStoragePermissionInfo, CommonResource.getFolderPath(fromFile.getPath()), oldFileNmae, newFileNmae);
            }
            int msg = R.string.renameSuccessful;
            if (rename == false) {
                if (toFile.exists()) {
                    Toast.makeText(mActivity, R.string.str_file_exists, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (fromFile.renameTo(toFile)) {
                    enterRefreshEvent.onClick(null);
                } else if (fromFile.isDirectory()) {
                    msg = R.string.error_renaming_folder;
                } else {
                    msg = R.string.error_renaming_file;
                }
            } else {
                enterRefreshEvent.onClick(null);
            }

            Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Counts the checked items of the adapter for the current view type; with none it returns,
     * with one it names the file, and with more it shows the count. OK deletes them and ends the
     * action mode. The adapter's live flag map is passed on.
     */
    private void showDeleteMultiFileDialog() {
        MultiSelectAdapter adapter;
        if(mListViewType){
            adapter = mFileListAdapter;
        }else{
            adapter = mFileGridAdapter;
        }

        final Map<Integer, Boolean> checkedItems = adapter.isSelected;

        int checkedCount = 0;
        for (int i = 0; i < checkedItems.size(); i++) {
            if (checkedItems.get(i)) {
                checkedCount++;
            }
        }

        if (checkedCount == 0) {
            return;
        }

        String message = null;
        if (checkedCount == 1) {
            for (int i = 0; i < checkedItems.size(); i++) {
                if (checkedItems.get(i)) {
                    message = getString(R.string.really_delete, ((FileItem)adapter.getItem(i)).getName());
                    break;
                }
            }
        } else {
            message = getString(R.string.really_delete_multiselect, checkedCount);
        }

        final MultiSelectAdapter adapterTemp = adapter;
        new AlertDialog.Builder(mActivity)
                .setTitle(message)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        deleteMultiFile(checkedItems, adapterTemp);
                        if (mActionMode != null) {
                            mActionMode.finish();
                        }
                    }
                })

                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .create()
                .show();
    }

    private void deleteMultiFile(Map<Integer, Boolean> checkedItems, MultiSelectAdapter adapterTemp) {
        // Returns without work when there is no selection or the adapter is empty; checked indexes
        // are turned into File objects from each item's path and name.
        if ((checkedItems == null) || (checkedItems.size() <= 0) || (adapterTemp == null) || (adapterTemp.getCount() <= 0))
            return;

        LinkedList<File> files = new LinkedList<File>();

        for (int i = 0; i < checkedItems.size(); i++) {
            if (checkedItems.get(i)) {
                FileItem item = (FileItem) adapterTemp.getItem(i);
                files.add(FileUtils.getFile(item.getPath(), item.getName()));
            }
        }

        if (files.size() <= 0)
            return;

        new RecursiveDeleteTask().execute(files);
    }

    /**
     * Deletes a File or a List of File objects from disk in the background, stopping at the first
     * failure. The result code chooses the toast, and success relists the folder; errorFile names
     * the item that could not be removed.
     */
    private class RecursiveDeleteTask extends AsyncTask<Object, Void, Integer> {
        final private static int success = 0;
        final private static int err_deleting_folder = 1;
        final private static int err_deleting_child_file = 2;
        final private static int err_deleting_file = 3;

        private File errorFile;

        @Override
        protected void onPreExecute() {
            Toast.makeText(mActivity, R.string.deleting_files, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected Integer doInBackground(Object... objects) {
            // A List stops at the first file whose deletion fails and returns that file's code.
            if(objects[0] instanceof List){
                List<File> files = (List<File>)objects[0];
                for(File file : files){
                    int result = recursiveDelete(file);
                    if(result != success){
                        return result;
                    }
                }
                return success;
            } else {
                return recursiveDelete((File) objects[0]);
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            try {
                switch(result){
                    case success:
                        enterRefreshEvent.onClick(null);
                        Toast.makeText(mActivity, R.string.deleteDone, Toast.LENGTH_SHORT).show();
                        break;
                    case err_deleting_folder:
                        Toast.makeText(mActivity, getString(R.string.error_deleting_folder, errorFile.getAbsolutePath()), Toast.LENGTH_LONG).show();
                        break;
                    case err_deleting_child_file:
                        Toast.makeText(mActivity, getString(R.string.error_deleting_child_file, errorFile.getAbsolutePath()), Toast.LENGTH_SHORT).show();
                        break;
                    case err_deleting_file:
                        Toast.makeText(mActivity, getString(R.string.error_deleting_file, errorFile.getAbsolutePath()), Toast.LENGTH_LONG).show();
                        break;
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Finds a granted external-storage root that contains f, then removes children depth
         * first: subfolders recurse and files are tried through the storage access framework, then
         * File.delete. Finally f itself is tried the same way.
         */
        private int recursiveDelete(File f) {
            List<QCL_ExternalStoragePermissionInfo> externalStoragePermissionInfos = QCL_SAFFunc.getExternalStoragePermissionInfo(getActivity());
            QCL_ExternalStoragePermissionInfo externalStoragePermissionInfo = null;
            if (externalStoragePermissionInfos != null && externalStoragePermissionInfos.size() > 0) {
                for (QCL_ExternalStoragePermissionInfo externalStoragePermissionInfo1 : externalStoragePermissionInfos) {
                    if (f.getPath() != null && !f.getPath().isEmpty()) {
                        if (QCL_StorageHelper.isHasSubPath(f.getPath(), externalStoragePermissionInfo1.mAbsolutePath)) {
                            externalStoragePermissionInfo = externalStoragePermissionInfo1;
                            break;
                        }
                    }
                }
            }
            String parentId = CommonResource.getFolderPath(f.getPath());
            String fileId = CommonResource.getFileName(f.getPath());

            boolean delete = false;
            try{
                if (f.isDirectory() && f.listFiles() != null) {
                    for (File child : f.listFiles()) {
                        if (child.isDirectory()) {
                            int result = recursiveDelete(child);
                            // Error codes are positive, so any non-zero child result stops the
                            // walk.
                            if(result > 0) {
                                return result;
                            }
                        } else {
                            parentId =  CommonResource.getFolderPath(child.getPath());
                            fileId = CommonResource.getFileName(child.getPath());
                            delete = false;
                            if (externalStoragePermissionInfo != null) {
                                delete = QCL_SAFFunc.deleteExternalStorageDocumentFile(getActivity(), externalStoragePermissionInfo, parentId, fileId);
                            }
                            if (!delete && !child.delete()) {
                                errorFile = child;
                                return err_deleting_child_file;
                            }
                        }
                    }
                }

                delete = false;
                if (externalStoragePermissionInfo != null ){
                    parentId = CommonResource.getFolderPath(f.getPath());
                    fileId = CommonResource.getFileName(f.getPath());
                    delete = QCL_SAFFunc.deleteExternalStorageDocumentFile(getActivity(), externalStoragePermissionInfo, parentId, fileId);
                }
            }catch (Exception e){
                e.printStackTrace();
            } finally {
                // the file or folder itself is always removed last, also after a failure above
                if (f != null) {
                    // A return inside finally replaces any earlier return, so a child failure
                    // reported above becomes the folder error when f itself also cannot be
                    // removed, and errorFile then names f.
                    if (!delete && !f.delete()) {
                        errorFile = f;
                        return f.isFile() ? err_deleting_file : err_deleting_folder;
                    }
                } else {
                    return err_deleting_file;
                }
            }

            return success;
        }
    }

    @Override
    protected void doFileDetailCommand(boolean isFolder, int itemIndex, int command) {
        // The superclass runs first; in advanced search mode nothing more happens here, and an
        // index outside mFileList is ignored.
        super.doFileDetailCommand(isFolder, itemIndex, command);

        if( CommonResource.isInAdvancedSearchMode())
            return;

        FileItem fileItem = ((mFileList != null) && (itemIndex < mFileList.size())) ? mFileList.get(itemIndex) : null;
        if(fileItem == null){
            return;
        }

        // 0: open, 17: share now, 2: send, 8: delete, 5: rename
        switch(command){
            case 0:
                singleEvent.onItemClick(null, null, itemIndex, 0);
                break;
            case 17:
                File fileShareNow = new File(fileItem.getPath(), fileItem.getName());
                shareNow(fileShareNow);
                break;
            case 2:
                File file = new File(fileItem.getPath(), fileItem.getName());
                sendFile(file);
                break;
            case 8:
                File delfile = new File(fileItem.getPath(), fileItem.getName());
                showDeleteFileDialog(delfile);
                break;
            case 5:
                File renamefile = new File(fileItem.getPath(), fileItem.getName());
                showRenameFileDialog(renamefile);
                break;
        }
    }

    /**
     * Returns to the top of the download folder: leaves multi-select, resets the stack to the
     * download folder alone and relists it.
     */
    public void onDownloadFolderClicked() {
        if (currentPickMode != null) {
            resetToSinglePickMode();
        }

        mLinkedCurrentFolderPath.clear();
        mLinkedCurrentFolderPath.add(mDownloadFolderPath);
        CommonResource.setCurrentFolderPath(mLinkedCurrentFolderPath);
        if (mBackgroundTask != null) {
            mBackgroundTask.cancel(true);
            mBackgroundTask = null;
        }
        BackgroundOperationTask task = new BackgroundOperationTask(CommonResource.getCurrentFolderPath(), null);
        task.execute("doListItemsInCurrentPath");
    }

    /**
     * Forwards the adapter's info click to the host with multizone turned off.
     */
    @Override
    public void onFileInfoClick(boolean isFolder, int index, FileItem fileInfo, Drawable drawable, QCL_Server server, QCL_Session session) {
        ((IDrawerSetInfo)mActivity).notifyFileInfoClick(isFolder, index, fileInfo, drawable, server, session, false);
    }

    /**
     * Must be called before init() runs to take effect; init uses it only when it lies under the
     * download folder.
     */
    public void setDefaultBrowseFolder(String defaultBrowseFolder) {
        mDefaultBrowseFolder = defaultBrowseFolder;
    }

    /**
     * Non-null only when init() started from the default browse folder; it holds CommonResource's
     * path list from before that.
     */
    public LinkedList<String> getRestoreCurrentFolderPathLinkedList() {
        return mRestoreCurrentFolderPathLinkedList;
    }

    /**
     * The list view's choice mode decides the handling: NONE means single-select and opens or
     * enters the item, otherwise the tap toggles its check.
     */
    @Override
    public void onFileItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(mListView.getChoiceMode() == ListView.CHOICE_MODE_NONE) {
            singleEvent.onItemClick(parent, view, position, id);
        } else {
            onUpdateItemCheckedStatusEvent.onItemClick(null, view, position, id);
        }
    }

    /**
     * Long presses start multi-select only from single mode; in multi mode they return false and
     * are not consumed.
     */
    @Override
    public boolean onFileItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if(mListView.getChoiceMode() == ListView.CHOICE_MODE_NONE) {
            return onItemLongClickListener.onItemLongClick(parent, view, position, id);
        } else {
            return false;
        }
    }
}
