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

/**
 * Fragment listing the files and folders of a NAS.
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
     */
    private static Map<Integer, Boolean> mMultiSelectList;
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
    public boolean mHasCamera = false;

    private boolean FilterList;
    private DownloadService mDownloadService = null;
    private UploadService mUploadService = null;
    /**
     * Volatile, so a write from one thread is seen by reads on other threads without further
     * locking.
     */
    private volatile boolean mConfirmAddServer = false;
    private QBW_CommandResultController mCommandResultController = null;
    private boolean mMultiSelectFromLongClick = false;
    /**
     * Final with no initializer, so every constructor must assign it exactly once, as it must
     * SETTING_TYPE_ADMIN_PW.
     */
    private final String SETTING_TYPE_WIFI;
    private final String SETTING_TYPE_ADMIN_PW;
    private boolean stopLoadingThumb;
    protected boolean mConnectCastManually;
    protected MediaCastListenerImpl mCastListenerImpl;
    private boolean mCancelClickItemCastProcess;
    private String mSelectItemType;
    private boolean mCancelClickItemGetDMCListProcess;
    private boolean mIsTeamFolderListPage;
    private String mParentPath;

    private QBW_NASLoginHandler mNasLoginHandler;
    private GoogleAuthenticatorAutoPasteCtrl mGoogleAuthenticatorAutoPasteCtrl;
 
    private boolean isShowDlg;
    private boolean isFromQget;
    private boolean mKeepCurrnetPos;
    private String mTempCurrentRealLocalPath;
    private LinkedList<String> mTempCurrentFolderPath;
     
    private boolean mIsHidden;
    
    /**
     * Static like mMultiSelectList, so the value carries over to the next instance of the
     * fragment.
     */
    private static boolean mRememberSelect = false;
    private EjectBroadcast ejectBroadcast;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    
    /**
     * Public and static, so any class can read or replace this Uri, and it is not tied to one
     * fragment.
     */
    static public Uri outputFileUri;
    /**
     * Public and static; -1 means no position has been stored.
     */
    public static int resumePosition = -1;

    /**
     * Static, so at most one reference is held across all instances; assigning a new thread drops
     * the reference to the old one without stopping it.
     */
    static private Thread multiDownloadInitialThread = null;

    private Handler progressHandler;
    private Runnable update_progress;

    public Handler loginHandler;
    private Handler mUpdateOptionsMenuHandler;

    private int currentFirstVisibleItem;
    private int currentVisibleItemCount;
    private int currentTotalItemCount;

    private Handler mMultiDownloadInitializeFinishHandler;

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

    private Handler dismissDialog;
    public Handler noNetworkHandler;
    public Handler serverRequestFailedHandler;
    public Handler pathExistsHandler;
    public Handler mQuotaLimitExceededHandler;
    private View.OnClickListener pathEvent;

    private View.OnClickListener TeamFolderClickEvent;
    private View.OnClickListener QsyncFolderClickEvent;
    AdapterView.OnItemSelectedListener itemListOnItemSelected;
    private View.OnCreateContextMenuListener onCreateContextMenuListener;
    private View.OnClickListener enterRefreshEvent;
    private View.OnClickListener filterEvent;
    private View.OnClickListener searchCancelEvent;
    private View.OnClickListener advancedSearchCancelEvent;
    private View.OnClickListener moreEvent;
    private View.OnClickListener enterAddFolderEvent;
    private View.OnClickListener enterUploadEvent;
    public View.OnClickListener enterTransferStatusEvent;
    private View.OnClickListener enterShareLinkListEvent;
    public View.OnClickListener enterToGoBoxSettingsEvent;
	public View.OnClickListener enterContactsBackupEvent;
    private View.OnClickListener enterMoreMenuEvent;
    private View.OnClickListener enterAirPlayEvent;
    private View.OnClickListener enterDLNAEvent;
    private View.OnClickListener enterDownloadFolderEvent;
	public View.OnClickListener enterSettingEvent;
    private View.OnClickListener multi_allEvent;
    private View.OnClickListener pickModeFromMultiSelectEvent;
    private View.OnClickListener pickModeEvent;
    private View.OnClickListener backEvent;
    private View.OnClickListener homeEvent;
    private View.OnClickListener searchEvent;
    private View.OnClickListener multiEvent;
    AdapterView.OnItemClickListener onUpdateItemCheckedStatusEvent;
    AdapterView.OnItemClickListener singleEvent;

    private AbsListView.OnScrollListener scrollEvent;
    private AbsListView.OnScrollListener scrollEventGetPos;
    private AdapterView.OnItemLongClickListener onItemLongClickListener;
    private ActionMode.Callback mActionModeCallback;
    private Handler mDoRecoverHandler;
    private Handler mDoReamneHandler;

    private File contactsImportFile;


    boolean downloadFlag;
    File downloadFile;

    private Thread openThread;



    Handler.Callback callback;

    private boolean mNeedRefresh = false;
    private Intent mIntent = null;

    private boolean mDoRootList = true;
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
    
}
