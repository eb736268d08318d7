package com.zendavel.qfilehd.activity.nasfilelist;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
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
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.DynamicPermissionManager;
import com.zendavel.qfilehd.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qfilehd.mediaplayer.MediaPlayerManager;
import com.zendavel.qfilehd.service.DownloadService;
import com.zendavel.qfilehd.service.UploadService;
import com.lanmetro.base.ui.activity.drawertoolbar.QBU_MainFrameWithSlideMenu;
import com.lanmetro.base.ui.widget.folderview.QBU_FolderView;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermissionCallback;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.debugtools.DebugLog;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * File list fragment showing the results of an advanced search.
 */
public class AdvancedSearchFileListFragment extends BaseFileListFragment implements
        MultiSelectAdapter.OnFileInfoClickListener,
        MultiSelectAdapter.OnFileItemClickListener,
        SwipeRefreshLayout.OnRefreshListener
{
    InputMethodManager imm;
    LayoutInflater mInflater;
    private TextView numberofFiles=null;
    private QCL_Session session=null;
    private LinearLayout listViewLayout=null;
    private RelativeLayout noticeTextViewLayout=null;
    private LinearLayout multiMenu=null;
    private FrameLayout footerMenu=null;
    private LinkedList<String> mLinkedCurrentFolderPath = new LinkedList<>();
    public int resumePosition = -1;
    private String currentPath = "";
    private boolean mKeepCurrnetPos=false;
    private PickMode currentPickMode=PickMode.MODE_SINGLE_PICK;

    private QBW_CommandResultController mCommandResultController = null;

    private DownloadService mDownloadService = null;
    private View mRootView = null;
    private boolean mInit = false;
    private ActionMode mActionMode = null;
    private int mSelectCount = 0;
    private String mSearchFolderPath = null;
    private ChromeCastManager mCastManager = null;
    protected boolean mConnectCastManually = false;
    protected MediaCastListenerImpl mCastListenerImpl = new BaseChromecastListener();
    private String mDefaultBrowseFolder = null;
    private LinkedList<String> mRestoreCurrentFolderPathLinkedList = null;
    private boolean mMultiSelectFromLongClick = false;
    private boolean mNeedRefresh= false;
    private String subFolderPath = "";
    private boolean FilterList;
    private Intent mIntent = null;
    private String mParentPath = null;
    private UploadService mUploadService = null;

    private SwipeRefreshLayout mSwipeRefreshLayout = null;

    private View.OnClickListener searchCancelEvent = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ((EditText)mRootView.findViewById(com.zendavel.qfile.R.id.filter_edit)).setText("");
        }
    };

    private View.OnClickListener enterMoreMenuEvent = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            updateUpperMenuStatus();
        }
    };

    private View.OnClickListener pickModeFromMultiSelectEvent = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            pickModeClickProcess(true);
        }
    };

    private View.OnClickListener pickModeEvent = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            pickModeClickProcess(false);
        }
    };

    private enum PickMode {
        MODE_SINGLE_PICK,
        MODE_MULTI_PICK
    }

    private final int REQUEST_STREAMING_VIDEO_PLAYER = 0;
    private final int REQUEST_STREAMING_EXTERNAL_PLAYER = 1;
    private final int REQUEST_DOWNLOAD_FILE_VIDEO_PLAYER = 2;
    private final int REQUEST_VIDEO_TRANSCODE_SETTINGS = 3;

    // Fragments need a public no-argument constructor.
    public AdvancedSearchFileListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Bundle bundle=getArguments();
        // With no arguments there is no intent. In that case init falls back to the search root.
        mIntent = (bundle == null)? null : (Intent)bundle.getParcelable("Intent");
        setHasOptionsMenu(true);
        mActivity=getActivity();
        if( mActivity != null && mActivity.getActionBar() != null )
            mActivity.getActionBar().setTitle(R.string.search_result);

        mCastManager = QfileApplication.getCastManager(mActivity);

        // The host activity must implement IDrawerSetInfo, or this cast fails. One player manager
        // is created per media kind, all for the same server.
        mPhotoPlayerManager = MediaPlayerManager.initialize(mActivity, ((IDrawerSetInfo)mActivity).getServer(), null, "photo");
        mAudioPlayerManager = MediaPlayerManager.initialize(mActivity, ((IDrawerSetInfo)mActivity).getServer(), null, "audio");
        mVideoPlayerManager = MediaPlayerManager.initialize(mActivity, ((IDrawerSetInfo)mActivity).getServer(), null, "video");

        // List view is the default when the preference has never been stored.
        mListViewType = mActivity.getSharedPreferences(
                "fujitsunasexplorer_preferences", 0).getBoolean("is list view", true);
        subFolderPath = "";

        mUploadService = CommonResource.getUploadService();
        if (mUploadService == null)
            CommonResource.startUploadService(mActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState){
        mRootView = inflater.inflate(com.zendavel.qfile.R.layout.hd_nas_file_list, root, false);
        return mRootView;
    }

    @Override
    public void onStart(){
        super.onStart();
        // Setup runs once per fragment instance, and init sets mInit before doing anything else.
        if (!mInit) {
            init();
        }
    }

    private void init() {
        mInit = true;
        mSwipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(com.zendavel.qfile.R.id.filelist_swipeRefresh);

        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setOnRefreshListener(this);
        }

        mListView = (ListView)mRootView.findViewById(com.zendavel.qfile.R.id.MediaCenterListView);
        mListView.setVisibility(View.GONE);
        mGridView = (GridView)mRootView.findViewById(com.zendavel.qfile.R.id.MediaCenterGridView);
        mGridView.setVisibility(View.GONE);
        mFileListGridView = (QBU_FolderView) mRootView.findViewById(com.zendavel.qfile.R.id.qbu_flgv_recyclerview);
        mFileListGridView.setColumnCount(getFolderViewColumns(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE));
        mFileListGridView.setVisibility(View.VISIBLE);

        displayFilesByViewType();

        numberofFiles=(TextView)mRootView.findViewById(com.zendavel.qfile.R.id.FileNumbers);
        listViewLayout=(LinearLayout)mRootView.findViewById(com.zendavel.qfile.R.id.MediaCenterListLayout);
        noticeTextViewLayout=(RelativeLayout)mRootView.findViewById(com.zendavel.qfile.R.id.NoSuchTypeFileNoticeLayout);
        multiMenu=(LinearLayout)mRootView.findViewById(com.zendavel.qfile.R.id.MultiMenu);
        footerMenu=(FrameLayout)mRootView.findViewById(com.zendavel.qfile.R.id.Footer);

        ((ImageView)mRootView.findViewById(com.zendavel.qfile.R.id.refresh_button)).setOnClickListener(enterRefreshEvent);
        ((ImageView)mRootView.findViewById(com.zendavel.qfile.R.id.MoreButton)).setOnClickListener(enterMoreMenuEvent);
        ((Button)mRootView.findViewById(com.zendavel.qfile.R.id.filter_button)).setOnClickListener(filterEvent);
        ((Button)mRootView.findViewById(com.zendavel.qfile.R.id.button_SearchCancel)).setOnClickListener(searchCancelEvent);
        ((Button)mRootView.findViewById(com.zendavel.qfile.R.id.backButton)).setOnClickListener(backEvent);
        ((Button)mRootView.findViewById(com.zendavel.qfile.R.id.homeButton)).setOnClickListener(homeEvent);
        ((Button)mRootView.findViewById(com.zendavel.qfile.R.id.searchButton)).setOnClickListener(searchEvent);
        ((Button)mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton)).setOnClickListener(pickModeEvent);
        ((Button)mRootView.findViewById(com.zendavel.qfile.R.id.multi_all)).setOnClickListener(multi_allEvent);
        ((Button)mRootView.findViewById(com.zendavel.qfile.R.id.button_Close)).setOnClickListener(pickModeEvent);

        showSingleSelectMode();

        mCommandResultController = new QBW_CommandResultController();
        mInflater = LayoutInflater.from(mActivity);
        getMimeTypes();
        imm= (android.view.inputmethod.InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        resumePosition = -1;

        String currentFolderPath = null;
        if( mIntent != null )
        {
            currentFolderPath = mIntent.getStringExtra("current_search_folder_path");
            mParentPath = mIntent.getStringExtra("parent_folder_path");
            if (mParentPath == null)
                DebugLog.log("mParentPath = null");
            else
                DebugLog.log("mParentPath :" + mParentPath);
        }
        mSearchFolderPath = CommonResource.getAdvancedSearchLocation();

        mDownloadService = CommonResource.getDownloadService();
        if(mDownloadService == null)
            CommonResource.startDownloadService(mActivity);

        // Drops one trailing slash so the prefix test and the segment split both work on "/Public"
        // rather than "/Public/".
        if( mSearchFolderPath.length() > 0 && mSearchFolderPath.charAt(mSearchFolderPath.length()-1)=='/' )
        {
            mSearchFolderPath = mSearchFolderPath.substring(0, mSearchFolderPath.length() - 1);
        }
        // Path sources are tried in this order: a default browse folder under the search root,
        // then the folder passed in the intent, then the search root itself. FilterList is set
        // true only when listing starts at the root.
        if( mDefaultBrowseFolder != null && mDefaultBrowseFolder.startsWith(mSearchFolderPath) ){
            updateLinkedFolder(mDefaultBrowseFolder);
            mRestoreCurrentFolderPathLinkedList = CommonResource.getCurrentSearchFolderPathLinkedList();
        } else if (currentFolderPath != null && !currentFolderPath.isEmpty()) {
            updateLinkedFolder(currentFolderPath);
            FilterList = false;
        } else {
            FilterList = true;
            updateLinkedFolder(mSearchFolderPath);
        }

        // The path list is published before the listing task is started, because that task reads
        // the current search path back from CommonResource.
        setCurrentSearchFolderPathToCom(mLinkedCurrentFolderPath);

        initViewComponents();

        new BackgroundOperationTask(CommonResource.getCurrentSearchFolderPath(), null)
                .execute("doListItemsInCurrentPath");
    }
    /**
     * Splits an absolute path into one entry per segment, each with a leading slash. "/Public/a/b"
     * splits to "", "Public", "a", "b". Index 0 is the empty string before the first slash and is
     * skipped, giving "/Public", "/a", "/b". A trailing slash adds nothing because split drops
     * trailing empty strings, and "" yields an empty list.
     */
    private void updateLinkedFolder(String PathTemp){
        String tmp[] = PathTemp.split("/");
        mLinkedCurrentFolderPath.clear();

        for(int i = 1; i < tmp.length; i++)
        {
            mLinkedCurrentFolderPath.add("/" + tmp[i]);
        }
    }

    /**
     * Works out the column count for the folder view. When the slide menu stays fixed in landscape
     * it takes up width, so the span is reduced. For instance, a span of 4 with a subtraction of 1
     * gives 3 columns.
     */
    private int getFolderViewColumns(boolean isLandscape) {
        int spanCount = getResources().getInteger(R.integer.qbu_folder_view_grid_span_count);

        if (getActivity() instanceof QBU_MainFrameWithSlideMenu &&
                isLandscape &&
                ((QBU_MainFrameWithSlideMenu) getActivity()).willFixSlideMenuDisplayOnLandscapeMode()) {
            int subVal = getResources().getInteger(R.integer.qbu_fix_slide_menu_existing_substraction_span_count);
            spanCount -= subVal;
        }

        return spanCount;
    }

    @Override
    public void onPause(){
        super.onPause();
        DebugLog.log("onPause");
        // This pairs with setCastListener in onResume, so the listener stays registered only
        // between resume and pause.
        if( mCastManager != null )
            mCastManager.removeCastListener(mCastListenerImpl);
    }
    private void updateMarqueeDisplay(){
        boolean bMarquee = false;
        if (mActivity != null && mActivity.getSharedPreferences("fujitsunasexplorer_preferences", 0) != null)
            bMarquee = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", 0)
                    .getInt("filelist_text_marquee", 1) == 1;
        if (this.mFileListGridView != null)
            this.mFileListGridView.setTitleTextEllipsizeMarqueeEnable(bMarquee);
    }
    @Override
    public void onResume(){
        super.onResume();
        DebugLog.log("onResume");
        // Any failure during resume is only logged, so it does not propagate out of onResume.
        try {
            updateMarqueeDisplay();
            // Relists the current folder once, silently and keeping the current position. The flag
            // is cleared so later resumes skip this step.
            if( mNeedRefresh){
                mKeepCurrnetPos=true;
                BackgroundOperationTask mgetPath = new BackgroundOperationTask(CommonResource.getCurrentSearchFolderPath(), null);
                mgetPath.mSilentMode = true;
                mgetPath.execute("doListItemsInCurrentPath");
                mNeedRefresh = false;
            }

            if( mCastManager != null )
            {
                mCastManager.setCastListener(mCastListenerImpl);

                // Without a connected cast application, a manual connection can no longer be in
                // effect.
                if( !mCastManager.isApplicationConnected() )
                    mConnectCastManually = false;
            }
        } catch (NullPointerException e) {
            DebugLog.log(e);
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(com.zendavel.qfile.R.menu.cab_advanced_search_list_actions, menu);
            // Pull-to-refresh is stopped and disabled while items are selected.
            // onDestroyActionMode enables it again.
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setEnabled(false);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            int[] updateItemID = {
                    com.zendavel.qfile.R.id.action_select_all,
                    com.zendavel.qfile.R.id.action_delete,
                    com.zendavel.qfile.R.id.action_copy,
                    com.zendavel.qfile.R.id.action_move,
                    com.zendavel.qfile.R.id.action_download,
                    com.zendavel.qfile.R.id.action_compress,
                    com.zendavel.qfile.R.id.action_sharelink,
                    com.zendavel.qfile.R.id.action_streamingto,
                    com.zendavel.qfile.R.id.action_sharenow};

            // The loop pairs updateItemID[i] with menu.getItem(i), so this array must list items
            // in the same order as cab_advanced_search_list_actions. Reordering either one changes
            // which menu item each rule controls.
            for(int i = 0; i < updateItemID.length; i++){
                MenuItem item = menu.getItem(i);
                if (updateItemID[i] == com.zendavel.qfile.R.id.action_streamingto) {
                    // Streaming-to needs a session whose firmware passes the 4.2.0 check,
                    // multizone enabled and shown, and a non-TAS device. Otherwise it stays hidden
                    // whatever is selected.
                    if( session != null &&
                            QCL_FirmwareParserUtil.validNASFWversion("4.2.0", session.getFirmwareVersion()) &&
                            CommonResource.isCanShowMultizone() &&
                            CommonResource.showMultizone &&
                            !QCL_BoxServerUtil.isTASDevice())
                    {
                        item.setVisible(mSelectCount > 0);
                    }
                    else
                    {
                        item.setVisible(false);
                    }
                } else if (updateItemID[i] == com.zendavel.qfile.R.id.action_sharelink) {
                    // In this menu, share link is never shown.
                    item.setVisible(false);
                } else if (updateItemID[i] == com.zendavel.qfile.R.id.action_select_all) {
                    // "select all" keeps its visibility
                } else {
                    item.setVisible(mSelectCount > 0);
                }
                // This runs after the per-item rule, so on this server type compress and share
                // link stay hidden even when items are selected.
                if (mActivity != null && ((IDrawerSetInfo)mActivity).getServer() != null && ((IDrawerSetInfo)mActivity).getServer().isQGenie()) {
                    if (updateItemID[i] == com.zendavel.qfile.R.id.action_compress || updateItemID[i] == com.zendavel.qfile.R.id.action_sharelink) {
                        item.setVisible(false);
                    }
                }
            }
            // These hide rules run after the loop above, so they override any visibility it set.
            // Items are looked up by ID here, and an ID not found in the menu is skipped.
            if( CommonResource.isInRecycle(currentPath) ) {
                int hideIDs[] = {
                        com.zendavel.qfile.R.id.action_copy,
                        com.zendavel.qfile.R.id.action_move,
                        com.zendavel.qfile.R.id.action_download,
                        com.zendavel.qfile.R.id.action_compress,
                        com.zendavel.qfile.R.id.action_sharelink,
                        com.zendavel.qfile.R.id.action_streamingto,
                        com.zendavel.qfile.R.id.action_sharenow
                };
                for( int i = 0 ; i < hideIDs.length ; i++ )
                {
                    MenuItem item = menu.findItem(hideIDs[i]);
                    if( item != null )
                        item.setVisible(false);
                }
            }
            // In these folders, selected files cannot be deleted, moved, renamed, compressed or
            // streamed from this menu.
            if( CommonResource.isInMPTorODDFolder(currentPath) ) {
                int hideIDs[] = {
                        com.zendavel.qfile.R.id.action_delete,
                        com.zendavel.qfile.R.id.action_move,
                        com.zendavel.qfile.R.id.action_rename,
                        com.zendavel.qfile.R.id.action_compress,
                        com.zendavel.qfile.R.id.action_streamingto
                };
                for( int i = 0 ; i < hideIDs.length ; i++ )
                {
                    MenuItem item = menu.findItem(hideIDs[i]);
                    if( item != null )
                        item.setVisible(false);
                }
            }
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            item.getItemId();

            switch (item.getItemId()) {
                case com.zendavel.qfile.R.id.action_select_all:
                {
                    multi_allEvent.onClick(null);
                    break;
                }
                case com.zendavel.qfile.R.id.action_delete:
                    showDeleteMultiFileDialog();
                    break;
                case com.zendavel.qfile.R.id.action_copy:
                    processCopy();
                    break;
                case com.zendavel.qfile.R.id.action_move:
                    processMove();
                    break;
                case com.zendavel.qfile.R.id.action_download: {
                    // Download starts only after the runtime permission request with code 200 is
                    // granted. A denial shows a toast and nothing is downloaded.
                    DynamicPermissionManager.getInstance().checkPermission(getActivity(), 200, new QBU_DynamicPermissionCallback() {
                        @Override
                        public void onPermissionsGranted() {
                            processDownload();
                        }

                        @Override
                        public void onPermissionsDenied(ArrayList<Integer> permission) {
                            Toast.makeText(getActivity(), getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_SHORT).show();
                        }
                    });

                    break;
                }
                case com.zendavel.qfile.R.id.action_compress:
                    processCompress();
                    break;
                case com.zendavel.qfile.R.id.action_sharelink:
                    processSharelink();
                    break;
                case com.zendavel.qfile.R.id.action_streamingto:
                    processStreamingTo();
                    break;
                case com.zendavel.qfile.R.id.action_sharenow:
                    processShareNow();
                    break;
                // Returning false reports the item as not handled here.
                default:
                    return false;
            }

            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode)
        {
            // Callbacks from an action mode that is no longer the current one are ignored, so a
            // stale mode cannot clear the selection of a newer one.
            if( mActionMode != mode )
                return;
            mMultiSelectFromLongClick = false;
            int itemCount =  mFileListAdapter == null? 0 : mFileListAdapter.getCount();

            // Clears the selection flags by index on both adapters, using the list adapter's count
            // for both.
            for(int i=0; i<itemCount; i++)
            {
                mFileListAdapter.isSelected.put(i , false);
                mFileGridAdapter.isSelected.put(i, false);
            }

            mFileListGridView.setActionMode(false);
            mSwipeRefreshLayout.setEnabled(true);

            // Leaving action mode while in multi-pick also returns the screen to single-pick.
            if(currentPickMode == PickMode.MODE_MULTI_PICK)
                pickModeFromMultiSelectEvent.onClick(null);

            mActionMode = null;
        }
    };
}
