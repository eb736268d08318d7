package com.zendavel.qfilehd.activity.nasfilelist;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.zendavel.chromecast.ChromeCastManager;
import com.zendavel.chromecast.MediaCastListenerImpl;
import com.zendavel.media.R;
import com.zendavel.qfilehd.QfileApplication;
import com.zendavel.qfilehd.activity.Interface.IDrawerSetInfo;
import com.zendavel.qfilehd.common.CommonFunctions;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qfilehd.controller.AuthController;
import com.zendavel.qfilehd.controller.GoogleAuthenticatorAutoPasteCtrl;
import com.zendavel.qfilehd.mediaplayer.MediaPlayerManager;
import com.zendavel.qfilehd.service.DownloadService;
import com.zendavel.qfilehd.service.UploadService;
import com.lanmetro.base.ui.activity.drawertoolbar.QBU_MainFrameWithSlideMenu;
import com.lanmetro.base.ui.widget.dialog.QBU_MessageDialog;
import com.lanmetro.base.ui.widget.folderview.QBU_FolderView;
import com.lanmetro.base.wrapper.loginmanager.QBW_NASLoginHandler;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_SessionManagerConfiguration;
import com.lanmetro.base.wrapper.utility.QBW_NetworkUtil;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;

import de.greenrobot.event.EventBus;
import java.util.LinkedList;

/**
 * Lists a folder of the server held by the host activity. Setup is split between onCreate
 * (arguments, players, title) and init on first onStart (views, launch intent, restored path,
 * transfer services, first listing).
 */
public class NasFileListFragmentWithCom extends BaseFileListFragment implements MultiSelectAdapter.OnFileInfoClickListener, MultiSelectAdapter.OnFileItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Static, so shared by every instance; each init resets it to -1.
     */
    public static int resumePosition = -1;
    LayoutInflater mInflater;
    InputMethodManager imm;
    private QBW_CommandResultController mCommandResultController = null;
    private boolean FilterList = false;
    private TextView numberofFiles = null;
    private LinearLayout listViewLayout = null;
    private RelativeLayout noticeTextViewLayout = null;
    private LinearLayout multiMenu = null;
    private FrameLayout footerMenu = null;
    private LinkedList<String> mLinkedCurrentFolderPath;
    private LinkedList<String> mQgetDownloadFolderPath;
    private ChromeCastManager mCastManager = null;
    private String filter_key = "";
    private DownloadService mDownloadService = null;
    private UploadService mUploadService = null;
    private volatile boolean mConfirmAddServer = false;
    private boolean mNeedRefresh = false;
    private Intent mIntent = null;
    private boolean mDoRootList = true;
    private int mDoFilterList = 0;

    private String mRootPath = null;

    private View mRootView = null;
    private boolean mInit = false;
    protected boolean mConnectCastManually;
    protected MediaCastListenerImpl mCastListenerImpl;
    private boolean mIsTeamFolderListPage;
    private String mParentPath;

    private QBW_NASLoginHandler mNasLoginHandler;
    private GoogleAuthenticatorAutoPasteCtrl mGoogleAuthenticatorAutoPasteCtrl;
    private boolean isShowDlg;

    /**
     * Static, so it outlives the fragment that set it; the next onResume of any instance saves
     * through it and then stops monitoring.
     */
    private static FileObserverListener currentFileObserverListener;
    private boolean isFromQget = false;
    private boolean mKeepCurrnetPos;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    private View.OnClickListener enterRefreshEvent;
    private View.OnClickListener filterEvent;
    private View.OnClickListener searchCancelEvent;
    private View.OnClickListener enterAddFolderEvent;
    private View.OnClickListener enterUploadEvent;
    public View.OnClickListener enterTransferStatusEvent;
    private View.OnClickListener enterShareLinkListEvent;
    public View.OnClickListener enterToGoBoxSettingsEvent;
    private View.OnClickListener enterMoreMenuEvent;
    private View.OnClickListener enterAirPlayEvent;
    private View.OnClickListener enterDLNAEvent;
    private View.OnClickListener enterDownloadFolderEvent;
    public View.OnClickListener enterSettingEvent;
    private View.OnClickListener multi_allEvent;
    private View.OnClickListener pickModeEvent;
    private View.OnClickListener backEvent;
    private View.OnClickListener homeEvent;
    private View.OnClickListener searchEvent;

    public NasFileListFragmentWithCom(){
        mLinkedCurrentFolderPath = new LinkedList<String>();
        mQgetDownloadFolderPath = new LinkedList<String>();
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
}
