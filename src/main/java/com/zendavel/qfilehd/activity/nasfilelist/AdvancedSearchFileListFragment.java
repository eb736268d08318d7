/*
 * Builds an advanced-search result screen: init turns the start folder into path segments,
 * publishes them to CommonResource and runs a BackgroundOperationTask that either reruns the
 * search or lists one folder page. Its onPostExecute passes the list to setFileList, which
 * rebuilds both MultiSelectAdapters and the folder view from one shared mFileList. Taps go through
 * singleEvent to navigation, players or a download dialog. Long presses start an action mode whose
 * actions read the adapters' isSelected maps by position. Changes end in enterRefreshEvent or a
 * silent reload, and BackgroundGetMoreFileTask appends pages using showStart and totalItem.
 */
package com.zendavel.qfilehd.activity.nasfilelist;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.ActionMode;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.zendavel.chromecast.ChromeCastManager;
import com.zendavel.chromecast.MediaCastListenerImpl;
import com.zendavel.media.R;
import com.zendavel.qfilehd.activity.Interface.IDrawerSetInfo;
import com.zendavel.qfilehd.common.CommonFunctions;
import com.zendavel.qfilehd.common.CommonResource;
import com.zendavel.qfilehd.common.SystemConfig;
import com.zendavel.qfilehd.common.component.FileItem;
import com.zendavel.qfilehd.common.uicomponent.MultiSelectAdapter;
import com.zendavel.qfilehd.common.util.MultiIconUtil;
import com.zendavel.qfilehd.service.DownloadService;
import com.zendavel.qfilehd.service.UploadService;
import com.lanmetro.base.ui.widget.dialog.QBU_MessageDialog;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.utility.QBW_NetworkUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Map;

import org.talraren.filemanager.util.FileUtils;
import org.talraren.filemanager.util.MimeTypes;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import com.zendavel.qfilehd.activity.filedetail.FileDetail;
import com.zendavel.qfilehd.activity.transferstatus.QfileBackgroundTaskActivity;
import com.zendavel.qfilehd.common.uicomponent.ViewHolder;
import com.zendavel.qfilehd.controller.ListController;
import com.zendavel.qfilehd.multizone.MultiZoneUtil;
import com.lanmetro.base.ui.widget.dialog.QBU_UtilViewHolder;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.common.library.sdcard.QCL_Uri;
import java.util.HashMap;
import android.os.Build;
import android.view.Window;
import com.zendavel.qfilehd.common.ConfigDebugToast;
import com.zendavel.qfilehd.mediaplayer.VideoPlayer;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import java.util.NoSuchElementException;
import org.talraren.util.UtilString;
import android.content.res.Configuration;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.ListView;
import com.zendavel.qfilehd.QfileApplication;
import com.zendavel.qfilehd.common.DynamicPermissionManager;
import com.zendavel.qfilehd.mediaplayer.MediaPlayerManager;
import com.lanmetro.base.ui.activity.drawertoolbar.QBU_MainFrameWithSlideMenu;
import com.lanmetro.base.ui.widget.folderview.QBU_FolderView;
import com.lanmetro.base.ui.widget.permission.QBU_DynamicPermissionCallback;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import android.graphics.Bitmap;
import android.view.MenuInflater;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zendavel.qfilehd.common.uicomponent.ListViewFileHolder;
import com.lanmetro.base.ui.widget.folderview.QBU_FolderViewListener;
import android.os.Looper;
import android.widget.ArrayAdapter;
import com.zendavel.qfilehd.activity.multimediadevicelist.MultiMediaDeviceActivity;
import com.zendavel.qfilehd.controller.FileUploadController;
import com.zendavel.qfilehd.uploadfile.component.CameraConfigurationManager;
import android.content.res.XmlResourceParser;
import android.widget.AbsListView;
import com.zendavel.qfilehd.common.videoplaybackprocess.VideoInfo;
import com.zendavel.qfilehd.mediaplayer.AudioPlayer;
import com.zendavel.qfilehd.mediaplayer.PhotoPlayer;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import java.io.IOException;
import org.talraren.filemanager.util.MimeTypeParser;
import org.xmlpull.v1.XmlPullParserException;
import com.zendavel.qfilehd.activity.filedetail.FileDetailDownloadFile;
import com.zendavel.qfilehd.activity.sharelinksetting.ShareLinkSettingEx;
import com.zendavel.qfilehd.activity.zipsettings.ZipSettingsActivity;
import com.zendavel.qfilehd.uploadfile.UploadFolderSelector;
import java.util.List;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.WindowManager;
import com.zendavel.qfilehd.activity.unzipsettings.UnzipSettingsActivity;
import com.zendavel.qfilehd.activity.videotranscodesettings.VideoTranscodeSettingsActivity;
import com.zendavel.qfilehd.common.backgroundtask.impl.BackgroundVideoTranscodeTask;
import com.zendavel.qfilehd.common.util.CacheParse;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import android.os.AsyncTask;
import com.zendavel.qfilehd.common.backgroundtask.BackgroundTaskManager;
import com.zendavel.qfilehd.common.backgroundtask.impl.BackgroundDeleteTask;
import com.zendavel.qfilehd.common.util.TimeHelper;
import com.zendavel.qfilehd.controller.NasDaemonTaskState;
import com.google.android.gms.cast.CastDevice;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;

/**
 * This fragment lists advanced-search results with paging, a filter, multi-select and a context
 * menu. Actions that reach the server check connectivity first.
 *
 * File list fragment showing the results of an advanced search.
 *
 * Lists advanced-search results, handles tap, info, long-press and selection events, and shows
 * file counts or a notice for empty, failed or cancelled loads.
 *
 * File list screen for advanced search results. It shows matching items in a list and a grid that
 * share one list, and it offers upload, DLNA casting, sorting and refresh from the options menu.
 *
 * File-list fragment for advanced-search results. It handles single and multi pick modes, the path
 * bar, opening files through the download dialog, the players and external apps.
 *
 * Fragment that lists advanced-search results and runs the multi-select actions on them. Every
 * action reads the adapter's isSelected map for the current view type. It treats key i as the
 * position of mFileList.get(i), so the map keys must run from 0 to size()-1.
 *
 * Lists the results of an advanced search. It handles the per-file detail commands, multi-select
 * delete and streaming for the selected items.
 *
 * Fragment listing advanced-search results. Actions on a result use the item's search path when it
 * is non-empty and fall back to the current search folder path otherwise.
 *
 * Fragment that shows the contents of an advanced-search folder. Files load in pages behind a
 * "more" label, and selected media can be cast.
 *
 * This file list shows advanced search results. It handles taps and swipe-to-refresh, and runs
 * add, delete and rename through a background task.
 *
 * File list fragment showing advanced search results. Holds the background
 * operations that delete a path and reload the items of the current folder.
 */
public class AdvancedSearchFileListFragment extends BaseFileListFragment implements
        MultiSelectAdapter.OnFileInfoClickListener,
        MultiSelectAdapter.OnFileItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    private static final int MODE_DELETE_FILE         = 0;
    private static final int MODE_COPY_FILE           = 1;
    private static final int MODE_MOVE_FILE           = 2;
    private static final int MODE_RENAME_FILE         = 3;
    private static final int MODE_MULTICOPY_FILE      = 4;
    private static final int MODE_MULTIMOVE_FILE      = 5;
    private static final int MODE_DOWNLOAD_FILE       = 6;
    private static final int MODE_ZIP_FILE            = 7;
    private static final int MODE_UNZIP_FILE          = 8;
    /**
     * When true, doListItemsInCurrentPath calls ListController.advancedSearch with every stored
     * search criterion and takes totalItem from the result size. When false it lists one page of
     * the folder in the task's path, or the share roots when no segment is held. init sets it true
     * only when neither a default folder nor an intent folder is given, and filterEvent sets it
     * true before reloading.
     */
    private boolean FilterList = false;
    /**
     * init reads the intent extras through the literal strings "current_search_folder_path" and
     * "parent_folder_path", not through these constants. A change to either value must be mirrored
     * there, or the fragment stops seeing the folders its caller passes in.
     */
    public static final String INTENT_KEY_PARENT_FOLDER_PATH = "parent_folder_path";
    public static final String INTENT_KEY_CURRENT_FOLDER_PATH = "current_search_folder_path";
    private static final int CHILD_TAG = 1;
    /**
     * ROOT_TAG also serves as the plain value 0 in places unrelated to tags: the group and order
     * of context menu items, the flags for showSoftInput and hideSoftInputFromWindow, and the mode
     * passed to getSharedPreferences. The add-folder and upload handlers compare a clicked view's
     * numeric tag against it, so a view tagged 0 gets the warning dialog instead of the action.
     * Changing the value changes all of these at once.
     */
    private static final int ROOT_TAG =0 ;
    private static final int MODE_SHARE_LINK_ITEM = 9;
    private static final int MODE_TOGOBOX_SETTINGS = 10;


    LayoutInflater mInflater;
    private LinearLayout listViewLayout = null;
    private RelativeLayout noticeTextViewLayout = null;
    private LinearLayout multiMenu = null;
    private FrameLayout footerMenu = null;
    InputMethodManager imm;
    /**
     * Entries are root-first path segments, each starting with "/", for example "/Public" then
     * "/docs". Joined, they give currentPath in initViewComponents and the string that pathEvent
     * strips its prefix from. updateLinkedFolder clears and refills the list.
     * onDownloadFolderClicked replaces it with the whole search folder as one entry. Each change
     * is pushed to CommonResource through setCurrentSearchFolderPathToCom before a load, because
     * the tasks read the folder from there.
     */
    private LinkedList<String> mLinkedCurrentFolderPath = new LinkedList<String>();//record current folder path, add current parent path when click next level
    private boolean refreshFlag = true;
    public static final String mQsyncFolderPath = "/home/.Qsync";
    /**
     * Mirrors the visibility last given to ShowHideUpperMene so that updateUpperMenuStatus can
     * flip it. It starts as View.GONE, so the first click on the More button shows the upper menu.
     */
    private int showUpperMenu = View.GONE;

    /**
     * Holds one past the first visible item of the active adapter before another page is fetched.
     * A refresh, pathEvent and init reset it to -1. In the shown code it is otherwise only written
     * to the log.
     */
    public int resumePosition = -1;

    /**
     * Joined form of mLinkedCurrentFolderPath, rebuilt in initViewComponents and set to "/" when
     * there are no segments. Add-folder, upload, the recycle-bin and special-folder menu checks
     * and the long-press guard all read it. It trails mLinkedCurrentFolderPath until
     * initViewComponents runs again, which BackgroundOperationTask does in onPreExecute or, for
     * silent tasks, in onPostExecute.
     */
    private String currentPath="";
    private String filter_key = "";

    private boolean mIsHidden = false;
    /**
     * When true, the next rebuild of the folder view passes false to notifyDataSetChanged so the
     * scroll position stays where it is. updateFileListLayout and BackgroundGetMoreFileTask reset
     * it to false right after using it. Operations that reload the same folder after a change set
     * it first: delete, rename, add folder, recovery and the silent reloads from onResume and
     * onActivityResult.
     */
    private boolean mKeepCurrnetPos = false;
    /**
     * Size of the first page and the step added to showStart on each "more" request. With both at
     * 500, the first load asks for items 0 to 499 and the first more click asks from offset 500.
     * BackgroundGetMoreFileTask fixes its own request count at 500, so changing
     * DEFAULT_SHOW_MORE_ITEM_COUNT moves the offsets without changing how many items each extra
     * page requests.
     */
    private static final int DEFAULT_SHOW_ITEM_COUNT = 500 ;
    private static final int DEFAULT_SHOW_MORE_ITEM_COUNT = 500;
    /**
     * showStart is the offset of the next page, showCount is the page size, and cacheCount counts
     * cached items. A refresh resets all three.
     *
     * Paging state: showCount is the page size, and the "more" label text is built from showStart,
     * showCount and totalItem.
     */
    public int totalItem = 0;
    public int showStart = 0;
    public int showCount = DEFAULT_SHOW_ITEM_COUNT;
    public int cacheCount = 0;

    /**
     * Passed to acquireSession on every BackgroundOperationTask run. doInBackground creates it
     * when it is null and otherwise resets it before reuse, so it holds only the outcome of the
     * latest session request.
     */
    private QBW_CommandResultController mCommandResultController = null;
    private  DownloadService mDownloadService = null;
    /**
     * Static, so every instance of this fragment shares the value. The camera and video camera
     * upload choices store the capture target here before starting the capture with request codes
     * 111 and 112. onActivityResult reads it back to check that the captured file exists and to
     * build the upload item from its path.
     */
    public static Uri outputFileUri = null;
    public double mScaleH = (double)SystemConfig.WINDOW_HEIGHT/(double)800;
    public double mScaleW = (double)SystemConfig.WINDOW_WIDTH/(double)480;
    public BackgroundOperationTask mBackgroundTask = null;
    private View mRootView = null;
    /**
     * Guards init so that onStart builds the views and starts the first load only once per
     * fragment instance, although onStart runs again each time the fragment is started.
     */
    private boolean mInit = false;
    /**
     * Result size of the last list load, stored only while no action mode is active.
     * onPrepareOptionsMenu shows the view and edit items only when it is above 0, and sorting only
     * when it is above 1.
     */
    private int mFileCount = 0;
    private ActionMode mActionMode = null;
    /**
     * Last count handed to selectCountChanged. onPrepareActionMode shows most actions only while
     * it is above 0, so it must be updated before the action mode is invalidated.
     */
    private int mSelectCount = 0;
    /**
     * The advanced-search location from CommonResource, with one trailing "/" removed in init, so
     * "/Public/" becomes "/Public". setPath and pathEvent strip it as the prefix when mParentPath
     * is null. onPrepareOptionsMenu hides add-folder and upload while currentPath equals it, and
     * onDownloadFolderClicked goes back to it.
     */
    private String mSearchFolderPath = null;

    private ChromeCastManager mCastManager = null;
    protected boolean mConnectCastManually = false;
    protected MediaCastListenerImpl mCastListenerImpl = new BaseChromecastListener();

    /**
     * Set by ProgressDlgOnKeyListener when any key reaches the cast waiting dialog, and cleared by
     * showWaitCastProcessDlg. While it is true, BaseChromecastListener opens no player and resets
     * the flag instead.
     */
    private boolean mCancelClickItemCastProcess = false;
    /**
     * Item type remembered by showWaitCastProcessDlg. When the cast application connects,
     * onRemoteMediaInvoke uses it to choose the photo, video or audio player for currentFile.
     */
    private String mSelectItemType = "";
    /**
     * Optional start folder, set through setDefaultBrowseFolder before init runs. init uses it
     * only when it starts with mSearchFolderPath, and then saves the resulting shared segment list
     * in mRestoreCurrentFolderPathLinkedList.
     */
    private String mDefaultBrowseFolder = null;

    private LinkedList<String> mRestoreCurrentFolderPathLinkedList = null;

    /**
     * True when multi-select was entered through a long press on the folder view, in which case
     * showMultiSelectMode shows a count of 1 instead of 0. onOptionsItemSelected and
     * onDestroyActionMode set it back to false.
     */
    private boolean mMultiSelectFromLongClick = false;
    /**
     * Request for a silent reload the next time onResume runs. Server-side changes and camera
     * uploads set it. onResume then reloads the current folder without a progress dialog, keeps
     * the scroll position and clears the flag.
     */
    private boolean mNeedRefresh = false;
    /**
     * Scratch list of media items for the streaming and share-now actions. Each action clears it
     * before filling it. The mixed-type choice replaces its contents with only the chosen type
     * before passing it to MultiZoneUtil.showDMCListDlg.
     */
    private ArrayList<FileItem> selectMediaItem = new ArrayList<FileItem>();
    private String subFolderPath = "";
    /**
     * Intent parcelled into the arguments bundle under the key "Intent". init reads the current
     * folder and parent folder extras from it, and it is null when the fragment has no arguments.
     */
    private Intent mIntent = null;

    /**
     * Parent folder passed by the caller. When set, setPath and pathEvent strip it instead of
     * mSearchFolderPath, and singleEvent passes it to goToSelectFolder instead of the item's own
     * search path.
     */
    private String mParentPath = null;
    /**
     * Result of the front or back camera check run after the camera permissions are granted. A
     * false value leads to the no-camera warning instead of a capture intent.
     */
    public boolean mHasCamera = false;
    private UploadService mUploadService = null;
    private SwipeRefreshLayout mSwipeRefreshLayout = null;

    private static Map<Integer, Boolean> mMultiSelectList;
    private Button cancelBtn;
    /**
     * The open-file progress dialog and its views are rebuilt by singleEvent on every tap.
     * startOpenThread, the cancel button, the worker thread and the dismissDialog handler then use
     * them, so they always belong to the most recently tapped item.
     */
    private Dialog dialog;
    private ImageView fileIcon;
    private TextView fileName;
    /**
     * Handler returned by QBU_DialogManagerV2.getWaitingDialogHandler. showWaitCastProcessDlg
     * sends it message 1, and the cast listener sends it message 2 before opening a player.
     */
    private Handler mCastProgressHandler;
    /**
     * Worker created by singleEvent for each tapped item and started by startOpenThread once the
     * storage permission is granted. The cancel button and both failure paths interrupt it.
     */
    private Thread openThread;
    private ProgressBar progress;
    /**
     * Last progress value read from ListController by updateProgress.
     */
    int temp;
    /**
     * Count label under the list. It shows "N folders, M files" once everything is loaded,
     * "loading" while a page is fetched, and "shown/total, more" when more pages exist. Only in
     * that last state is moreEvent attached and the view made focusable.
     */
    private TextView numberofFiles = null;
    /**
     * Assigned in BackgroundOperationTask.doInBackground from QBW_SessionManager for the
     * activity's server, so it stays null until the first background operation has run. Many
     * actions dereference it directly, and some, such as the video branch in singleEvent, check it
     * for null first.
     */
    private QCL_Session session = null;

    /**
     * Every message, whatever its content, shows the same quota toast on the thread that created
     * this handler.
     *
     * A Handler made with no Looper uses the thread that builds the fragment. This lets background
     * operations post a toast through it.
     */
    public Handler mQuotaLimitExceededHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            Toast.makeText(mActivity, getString(R.string.quota_limit_exceeded),
                    Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Loads the next page of the current search folder. It refuses to run without a network when
     * the server needs one, advances showStart before the request so the offset points past the
     * items already shown, and hands the current folder path to BackgroundGetMoreFileTask. That
     * task drops its result if the user has moved to another folder by the time it returns.
     */
    private View.OnClickListener moreEvent = new View.OnClickListener() {
        public void onClick(View v) {
            QCL_Server server = null;
            // mActivity can be null while the fragment is detached. server then stays null and is
            // still passed to needCheckNetwork.
            if (mActivity != null)
                server = ((AdvancedSearchActivity) mActivity).getServer();
            if (QBW_NetworkUtil.needCheckNetwork(server) && false == QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                return;
            }

            refreshFlag = true;

            // Worked example: after the first page showStart is 0, a click makes it 500, and the
            // task requests items from offset 500. A second click asks from 1000.
            AdvancedSearchFileListFragment.this.showStart += DEFAULT_SHOW_MORE_ITEM_COUNT;
            resumePosition = (mListViewType) ?
                    mFileListAdapter.getFirstVisibleItemPosition() + 1 :
                    mFileGridAdapter.getFirstVisibleItemPosition() + 1;
            new BackgroundGetMoreFileTask(
                    CommonResource.getCurrentSearchFolderPath(), showStart
            ).execute();
        }
    };

    private static final int MENU_DELETE    = 4;
    private static final int MENU_RENAME    = 5;
    private static final int MENU_SEND      = 3;
    private static final int MENU_OPEN      = 2;

    private MimeTypes mMimeTypes;
    private FileItem currentFile;

    /**
     * This field is static, so its value outlives any single fragment instance.
     *
     * Static, so it is shared across instances. It holds the search folder of the item that made
     * the download list exactly one entry long.
     */
    private static String downloadServiceFolderModePath = "";

    /**
     * Moves focus to the newly selected row: the previously focused child is made unfocusable
     * first, then the selected view is made focusable and asked for focus. A null view only clears
     * the old child's focusability.
     */
    AdapterView.OnItemSelectedListener itemListOnItemSelected = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            if(parent.getFocusedChild() != null)
                parent.getFocusedChild().setFocusable(false);
            if(view != null) {
                view.setFocusable(true);
                view.requestFocus();
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {}
    };

    /**
     * Builds the long-press context menu for the list or grid view only; any other view id adds
     * nothing. The header shows the item's name and icon. The item ids added here are the numbers
     * onContextItemSelected switches on: MENU_SEND is 3, MENU_RENAME is 5 and MENU_DELETE is 4.
     */
    private View.OnCreateContextMenuListener onCreateContextMenuListener = new View.OnCreateContextMenuListener()
    {
        public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
        {
            int id = view.getId();
            if(id == mListView.getId() || id == mGridView.getId()) {
                try {
                    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                    // info.position indexes mFileList directly, so adapter rows must be in the
                    // same order as mFileList with no header rows in front of them.
                    FileItem file = mFileList.get(info.position);
                    // The directory test runs on a java.io.File built from the item's path and
                    // name. It therefore checks the local file system at that path, not the item's
                    // type field. When that path is not a local directory the file branch is taken
                    // and Send is added.
                    File f = FileUtils.getFile(file.getPath(), file.getName());

                    menu.setHeaderTitle(file.getName());
                    if(f.isDirectory()) {
                        menu.setHeaderIcon(getResources().getDrawable(R.drawable.qbu_ic_filetype_folder));
                    } else {
                        menu.setHeaderIcon(MultiIconUtil.getIconFilterDrawable(file, mActivity));
                        menu.add(ROOT_TAG, MENU_SEND, ROOT_TAG, R.string.menu_send);
                    }
                    menu.add(ROOT_TAG, MENU_RENAME, ROOT_TAG, R.string.menu_rename);
                    menu.add(ROOT_TAG, MENU_DELETE, ROOT_TAG, R.string.menu_delete);
                } catch (ClassCastException e) {
                    Log.e("error", "bad menuInfo", e);
                    return;
                }
            }
        }
    };

    /**
     * Shows the new-folder dialog for the current folder. A network check comes first. Then the
     * clicked view's tag decides between the dialog and a can't-change warning. The upper menu is
     * hidden in every case that gets past the network check.
     */
    private View.OnClickListener enterAddFolderEvent = new View.OnClickListener() {
        EditText et;
        public void onClick(View v) {
            QCL_Server server = null;
            if (mActivity != null)
                server = ((IDrawerSetInfo) mActivity).getServer();
            if (QBW_NetworkUtil.needCheckNetwork(server) && false == QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                return;
            }

            final AlertDialog.Builder alert = new AlertDialog.Builder(
                    mActivity);
            // A null view, as when the options menu calls onClick(null), leaves index at 1. That
            // is not ROOT_TAG, so the dialog always opens from the menu.
            int index = 1;

            if (v != null) {
                // The tag's string form must be a decimal integer; Integer.parseInt throws on
                // anything else.
                index = Integer.parseInt(v.getTag().toString());
            }

            if ( index!=ROOT_TAG ) {
                et = new EditText(mActivity);
                et.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
                et.setText(R.string.new_folder);
                et.setSelectAllOnFocus(true);
                et.setSingleLine(true);

                alert.setTitle(R.string.new_a_folder)
                        .setMessage(R.string.folder_name)
                        .setView(et)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        try {
                                            // The checks run in a fixed order: a hidden-style name
                                            // is rejected with its own message first, and
                                            // validateFileName rejects the remaining invalid names
                                            // afterwards. Returning from the listener creates
                                            // nothing.
                                            if (CommonFunctions.isHiddenFileName(et.getText().toString())) {
                                                QBU_MessageDialog.show(mActivity, R.string.warning, R.string.qcl_cannot_support_beginning_char);
                                                return;
                                            }
                                            if (CommonFunctions.validateFileName(et.getText().toString()) == false) {
                                                QBU_MessageDialog.show(mActivity, R.string.warning, R.string.str_folder_name_is_empty);
                                                return;
                                            }
                                            // The refined name travels in a Bundle under
                                            // "addFolder". doAddFolderInCurrentPath reads it and
                                            // creates the folder in the fragment's currentPath.
                                            // The task's own path argument is only used afterwards
                                            // to decide whether the result still belongs to the
                                            // folder on screen.
                                            refreshFlag = true;
                                            Bundle bundle = new Bundle();
                                            bundle.putString("addFolder",CommonFunctions.getRefinedFileName(et.getText().toString()));
                                            new BackgroundOperationTask(currentPath, bundle)
                                                    .execute("doAddFolderInCurrentPath");
                                        } catch (Exception e) {
                                            DebugLog.log(e);
                                        }
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                    }

                                }).show();
                // The keyboard is requested 200 ms later, after show() has put the dialog on
                // screen with et focused. ROOT_TAG is passed as the flags value 0.
                et.requestFocus();
                et.postDelayed(new Runnable(){

                    @Override
                    public void run() {
                            ((InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE))
                                    .showSoftInput(et, ROOT_TAG);

                    }},200);
            } else {
                alert.setTitle(R.string.warning)
                        .setMessage(R.string.cant_change)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                    }
                                }).show();
            }

            // Runs even after the warning dialog is shown, so the upper menu is closed after every
            // choice.
            ShowHideUpperMene(View.GONE);
        }
    };

    /**
     * Opens the upload source chooser for the current folder after the network check, and stores
     * currentPath in shared preferences under "PreferencesPhotoUploadForderPath". A view tagged
     * ROOT_TAG gets a can't-upload warning instead. A null view, as from the options menu, always
     * reaches the chooser.
     */
    private View.OnClickListener enterUploadEvent = new View.OnClickListener() {
        public void onClick(View v) {
            int index = 1;
            QCL_Server server = null;
            if (mActivity != null)
                server = ((IDrawerSetInfo) mActivity).getServer();
            if (QBW_NetworkUtil.needCheckNetwork(server) && false == QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                return;
            }
            if (v != null) {
                index = Integer.parseInt(v.getTag().toString());
            }
            if ( index != ROOT_TAG ) {
                showUploadOptionMenu();
                SharedPreferences settings = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", ROOT_TAG);
                settings.edit().putString("PreferencesPhotoUploadForderPath", currentPath).commit();
            } else {
                final AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
                alert.setTitle(R.string.warning)
                        .setMessage(R.string.cant_upload)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {

                                    }
                                }).show();
            }
            ShowHideUpperMene(View.GONE);
        }
    };

    /**
     * Full reload of the current search folder. It clears the paging state so the first page is
     * requested again, cancels any task held in mBackgroundTask, and runs doListItemsInCurrentPath
     * with a progress dialog. The async tasks, sorting changes, the refresh button and
     * swipe-to-refresh all end here.
     */
    private View.OnClickListener enterRefreshEvent = new View.OnClickListener() {
        public void onClick(View v) {
            refreshFlag = true;
            AdvancedSearchFileListFragment.this.resumePosition = -1;
            AdvancedSearchFileListFragment.this.showStart = 0;
            AdvancedSearchFileListFragment.this.showCount = DEFAULT_SHOW_ITEM_COUNT;
            AdvancedSearchFileListFragment.this.cacheCount = 0;
            if(mBackgroundTask !=null){
                mBackgroundTask.cancel(true);
                mBackgroundTask = null;
            }

            new BackgroundOperationTask(CommonResource.getCurrentSearchFolderPath(), null).execute("doListItemsInCurrentPath");
        }
    };

    /**
     * Reruns the complete advanced search instead of listing a folder, because FilterList makes
     * doListItemsInCurrentPath call ListController.advancedSearch. The filter field's text is
     * copied into filter_key first.
     */
    private View.OnClickListener filterEvent = new View.OnClickListener() {
        public void onClick(View v) {
            FilterList = true;
            filter_key = ((EditText)mRootView.findViewById(com.zendavel.qfile.R.id.filter_edit)).getText().toString();
            new BackgroundOperationTask(CommonResource.getCurrentSearchFolderPath(), null).execute("doListItemsInCurrentPath");
        }
    };

    /**
     * Only empties the filter field; the list is not reloaded.
     */
    private View.OnClickListener searchCancelEvent = new View.OnClickListener() {
        public void onClick(View v) {
            ((EditText)mRootView.findViewById(com.zendavel.qfile.R.id.filter_edit)).setText("");
        }
    };

    private View.OnClickListener enterMoreMenuEvent = new View.OnClickListener() {
        public void onClick(View v) {
            updateUpperMenuStatus();
        }
    };

    /**
     * Static guard for the multi-download preparation thread. While it is non-null,
     * processDownload starts no second thread. mMultiDownloadInitializeFinishHandler sets it back
     * to null when preparation ends.
     */
    private static Thread multiDownloadInitialThread;

    /**
     * Select-all toggle for the adapter of the current view type. If every position from 0 to
     * getCount()-1 is selected, all become unselected; otherwise all become selected. With three
     * items of which two are selected, all three end up selected and the label shows 3. The folder
     * view gets the same choice, and selectCountChanged refreshes the action mode.
     */
    private View.OnClickListener multi_allEvent = new View.OnClickListener() {
        public void onClick(View v) {
            MultiSelectAdapter fileListAdapter;
            if (mListViewType)
                fileListAdapter = mFileListAdapter;
            else
                fileListAdapter = mFileGridAdapter;

            if (fileListAdapter != null){
                int count = fileListAdapter.getCount();
                boolean checkAllFlag = true;
                for (int i = 0; i < count; i++){
                    // isSelected.get(i) is unboxed, so every position below getCount() must have
                    // an entry; a missing key throws NullPointerException here.
                    if (!fileListAdapter.isSelected.get(i))
                        checkAllFlag = false;
                }

                if (checkAllFlag) {
                    for (int i = 0; i < count; i++ )
                        fileListAdapter.isSelected.put(i, false);
                } else {
                    for (int i = 0; i < count; i++ )
                        fileListAdapter.isSelected.put(i, true);
                }

                fileListAdapter.notifyDataSetChanged();

                // The count is taken again after the update, so the label and selectCountChanged
                // see the final number, which is either 0 or count.
                int selectCount = 0;
                for (int i = 0; i < count; i++ ) {
                    if (fileListAdapter.isSelected.get(i))
                        selectCount++;
                }
                TextView countView = (TextView) mRootView.findViewById(com.zendavel.qfile.R.id.selectCount);
                countView.setText("" + selectCount);
                if (mFileListGridView != null) {
                    mFileListGridView.selectAll(!checkAllFlag);
                }
                selectCountChanged(selectCount);
            }
        }
    };

    private enum PickMode {
        MODE_SINGLE_PICK,//0
        MODE_MULTI_PICK//1
    }
    /**
     * The fragment starts in single pick mode.
     *
     * Its ordinal is passed to both adapters when they are first built, so a change here does not
     * reach adapters that already exist.
     */
    private PickMode currentPickMode = PickMode.MODE_SINGLE_PICK;

    private View.OnClickListener pickModeFromMultiSelectEvent = new View.OnClickListener() {
        public void onClick(View v) {
            pickModeClickProcess(true);
        }
    };

    private View.OnClickListener pickModeEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Enter multi-select pick mode
            pickModeClickProcess(false);
        }

    };

    /**
     * Hides the keyboard and forwards a back key with a null event to the activity. If anything on
     * that path throws NullPointerException, the activity is finished instead.
     */
    private View.OnClickListener backEvent = new View.OnClickListener() {
        public void onClick(View v) {
            try{
                if(imm.isActive())
                    imm.hideSoftInputFromWindow(((EditText)mRootView.findViewById(com.zendavel.qfile.R.id.filter_edit)).getWindowToken(), ROOT_TAG);
                mActivity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            }catch(NullPointerException e){
                mActivity.finish();
            }
        }
    };

    /**
     * Hides the keyboard if the input method is active, then finishes the activity.
     */
    private View.OnClickListener homeEvent = new View.OnClickListener() {
        public void onClick(View v) {
            if(imm.isActive())
                imm.hideSoftInputFromWindow(((EditText)mRootView.findViewById(com.zendavel.qfile.R.id.filter_edit)).getWindowToken(), ROOT_TAG);
            mActivity.finish();

        }
    };

    /**
     * Toggles the filter bar together with the search button's pressed-style background. Opening
     * the bar offers the keyboard for the filter field, and closing it hides the keyboard. A
     * NullPointerException finishes the activity.
     */
    private View.OnClickListener searchEvent = new View.OnClickListener() {
        public void onClick(View v) {
            try{
                if(((RelativeLayout)mRootView.findViewById(com.zendavel.qfile.R.id.filterLayout)).getVisibility() == View.VISIBLE){
                    ((RelativeLayout)mRootView.findViewById(com.zendavel.qfile.R.id.filterLayout)).setVisibility(View.GONE);
                    mRootView.findViewById(com.zendavel.qfile.R.id.searchButton).setBackgroundResource(com.zendavel.qfile.R.drawable.btn_search_nas_file);
                    if(imm.isActive())
                        imm.hideSoftInputFromWindow(((EditText)mRootView.findViewById(com.zendavel.qfile.R.id.filter_edit)).getWindowToken(), ROOT_TAG);
                }else{
                    ((RelativeLayout)mRootView.findViewById(com.zendavel.qfile.R.id.filterLayout)).setVisibility(View.VISIBLE);
                    mRootView.findViewById(com.zendavel.qfile.R.id.searchButton).setBackgroundResource(com.zendavel.qfile.R.drawable.btn_search_nas_file_o);
                    if(imm.isActive())
                        imm.showSoftInput((EditText) mRootView.findViewById(com.zendavel.qfile.R.id.filter_edit), InputMethodManager.SHOW_IMPLICIT);
                }
            }catch(NullPointerException e){
                mActivity.finish();
            }
        }
    };

    /**
     * These values match the tags setMultiButton puts on the delete and streaming buttons and the
     * case labels in multiEvent.
     */
    private static final int MULTI_DEL = 0;
    private static final int MULTI_STREAMING_TO = 1;


    /**
     * Handles the multi-select toolbar buttons that setMultiButton tags. The selection is copied,
     * and a worker thread collects names, paths and items for the selected positions behind a
     * loading dialog. Back on the UI thread it either confirms a multiple delete or starts
     * streaming. The pick mode is reset right after the thread starts, which is why the copy, not
     * the live adapter map, is read.
     */
    private View.OnClickListener multiEvent = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MultiSelectAdapter adapter = mListViewType ? mFileListAdapter : mFileGridAdapter;
            if (adapter == null) {
                return;
            }
            // A snapshot of the selection. resetToSinglePickMode runs just after the thread
            // starts, and the end of the action mode clears the adapters' maps, so the worker must
            // not read the live map.
            final Map<Integer, Boolean> checkList = new HashMap<>(adapter.isSelected);
            final ArrayList<String> name = new ArrayList<>();
            final ArrayList<String> paths = new ArrayList<>();
            final ArrayList<FileItem> items = new ArrayList<>();
            // A copy of the adapter's selection map is stored in a static field, so it is shared by every
            // instance of this fragment.
            mMultiSelectList = (Map<Integer, Boolean>) checkList;
            // Only the delete button (tag 0) and the streaming button (tag 1) carry tags. The
            // copy, move, download, edit-more, compress and share-link buttons have no Integer tag
            // and return here after the snapshot is stored.
            if (!(view.getTag() instanceof Integer)) {
                return;
            }
            // Any Integer other than 0 or 1 reaches the default case of the switch below and does
            // nothing.
            final int action = (int) view.getTag();
            Thread t = new Thread(new Runnable() {
                public void run() {
                    String fileNames = "";
                    long totalSelectedFileSize = 0;
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommonResource.showLoadingProgressDialog(mActivity, false, false);
                        }
                    });

                    // Positions run from 0 to the snapshot size minus one and index mFileList by
                    // the same number. An exception on one item, for example a size string that is
                    // not a number, is logged, and the loop goes on with the next position.
                    for (int i = 0; i < checkList.size(); i++) {
                        try {
                            if (checkList.get(i)) {
                                name.add(mFileList.get(i).getName());
                                items.add(mFileList.get(i));
                                if (fileNames.equals("")) {
                                    fileNames = mFileList.get(i).getName();
                                }
                                // Results that carry their own folder use it. Other items fall
                                // back to the current search folder path, so each collected name
                                // gets one path entry.
                                if (mFileList.get(i).getSearchPath() == null) {
                                    paths.add(CommonResource.getCurrentSearchFolderPath());
                                } else {
                                    paths.add(mFileList.get(i).getSearchPath());
                                }


                                DebugLog.log("i: " + i + ", mFileList.get(i).getSize(): " + mFileList.get(i).getSize());
                                totalSelectedFileSize += Long.valueOf(mFileList.get(i).getSize());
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
                            IDrawerSetInfo iDrawerSetInfo = (IDrawerSetInfo) mActivity;
                            iDrawerSetInfo.getServer();
                            // An empty selection ends here with only the loading dialog dismissed.
                            // checkRecycleBin returning true also ends the action, with no further
                            // dialog from this code.
                            if (name.size() > 0) {
                                boolean isRemoveImageDlgShow = CommonResource.checkRecycleBin(mActivity, name);
                                if (isRemoveImageDlgShow) {
                                    return;
                                }
                                // 0: multiple deletion, 1: multiple streaming
                                switch (action) {
                                    case 0:
                                        DebugLog.log("0129 multiEvent case MULTI_DEL ");
                                        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                                        builder.setTitle(R.string.delete);
                                        builder.setMessage(R.string.areYouSure);
                                        builder.setNegativeButton(com.zendavel.qfile.R.string.cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        });
                                        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                try {
                                                    // mNeedRefresh asks onResume for a reload, and
                                                    // mKeepCurrnetPos keeps the scroll position for the
                                                    // reload that doMultipleDeletion runs when it
                                                    // succeeds.
                                                    refreshFlag = true;
                                                    mNeedRefresh = true;
                                                    mKeepCurrnetPos = true;

                                                    Bundle bundle = new Bundle();
                                                    // doMultipleDeletion uses the first path in this
                                                    // list as the source folder for every name.
                                                    bundle.putStringArrayList("multiDeletePaths", paths);
                                                    bundle.putStringArrayList("multiDeleteNames", name);
                                                    BackgroundOperationTask backgroundOperationTask = new BackgroundOperationTask(CommonResource.getCurrentSearchFolderPath(), bundle);
                                                    backgroundOperationTask.execute("doMultipleDeletion");

                                                    if (mActivity != null) {
                                                        Toast.makeText(mActivity, R.string.task_already_added_to_background, Toast.LENGTH_SHORT).show();
                                                    }
                                                } catch (Exception e) {
                                                    DebugLog.log(e);
                                                }
                                            }
                                        });
                                        builder.show();
                                        break;
                                    case 1:
                                        selectMediaItem.clear();
                                        // Each media type sets one bit: audio 0x01, photo 0x02,
                                        // video 0x04, and only those items go into
                                        // selectMediaItem. Two audio files and one photo give
                                        // typeSum 0x03, which falls to the default case and asks
                                        // the user to pick one type. A selection with no media
                                        // gives 0x00 and a message.
                                        int typeSum = 0;
                                        int audioNum = 0;
                                        int photoNum = 0;
                                        int videoNum = 0;

                                        for (int k = 0; k < items.size(); k++) {
                                            String type = items.get(k).getType();
                                            if (type.equals(CommonResource.AUDIO_TYPE)) {
                                                audioNum++;
                                                typeSum = typeSum | 0x01;
                                                selectMediaItem.add(items.get(k));
                                            } else if (type.equals(CommonResource.PHOTO_TYPE)) {
                                                photoNum++;
                                                typeSum = typeSum | 0x02;
                                                selectMediaItem.add(items.get(k));
                                            } else if (type.equals(CommonResource.VIDEO_TYPE)) {
                                                videoNum++;
                                                typeSum = typeSum | 0x04;
                                                selectMediaItem.add(items.get(k));
                                            }
                                        }
                                        String streaming_to = getActivity().getResources().getString(R.string.streaming_to);
                                        switch (typeSum) {
                                            case 0x01:
                                                MultiZoneUtil.showDMCListDlg(mActivity,
                                                        session, ((IDrawerSetInfo) mActivity).getServer(), "audio", true, selectMediaItem, 0, false);
                                                break;
                                            case 0x02:
                                                MultiZoneUtil.showDMCListDlg(mActivity,
                                                        session, ((IDrawerSetInfo) mActivity).getServer(), "photo", true, selectMediaItem, 0, false);
                                                break;
                                            case 0x04:
                                                MultiZoneUtil.showDMCListDlg(mActivity,
                                                        session, ((IDrawerSetInfo) mActivity).getServer(), "video", true, selectMediaItem, 0, false);
                                                break;
                                            case 0x00:
                                                QBU_DialogManagerV2.showMessageDialog(getActivity(), streaming_to, mActivity.getResources().getString(R.string.only_support_media_type));
                                                break;

                                            // Only the types actually present get a row, in the
                                            // order audio, video, photo, so the row position alone
                                            // does not identify a type; the click handler matches
                                            // the row's text instead.
                                            default:
                                                ArrayList<HashMap<String, String>> arrayChoiceList = new ArrayList<>();
                                                final String strAudio = mActivity.getResources().getString(R.string.str_dialog_audio_file);
                                                final String strVideo = mActivity.getResources().getString(R.string.str_dialog_video_file);
                                                final String strPhoto = mActivity.getResources().getString(R.string.str_dialog_photo_file);
                                                HashMap<String, String> map1;
                                                if (audioNum > 0) {
                                                    map1 = new HashMap<>();
                                                    map1.put("item_master_info", strAudio);
                                                    arrayChoiceList.add(map1);
                                                }
                                                if (videoNum > 0) {
                                                    map1 = new HashMap<>();
                                                    map1.put("item_master_info", strVideo);
                                                    arrayChoiceList.add(map1);
                                                }
                                                if (photoNum > 0) {
                                                    map1 = new HashMap<>();
                                                    map1.put("item_master_info", strPhoto);
                                                    arrayChoiceList.add(map1);
                                                }

                                                QBU_DialogManagerV2.showMultiItemDialog(getActivity(),
                                                        mActivity.getResources().getString(R.string.only_support_one_type_type),
                                                        arrayChoiceList,
                                                        false, false, null,
                                                        new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                if (QBU_DialogMgr.getInstance() != null)
                                                                    QBU_DialogMgr.getInstance().closeDialog();
                                                            }
                                                        },
                                                        new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                // The row position comes from the clicked view's
                                                                // QBU_UtilViewHolder tag and defaults to 0 when the
                                                                // tag is missing.
                                                                QBU_UtilViewHolder tagIndex = (QBU_UtilViewHolder) v.getTag();
                                                                int position = 0;
                                                                if (tagIndex != null)
                                                                    position = tagIndex.position;
                                                                if (QBU_DialogMgr.getInstance() != null)
                                                                    QBU_DialogMgr.getInstance().closeDialog();

                                                                String multizoneType;
                                                                if (arrayChoiceList.get(position).containsValue(strAudio))
                                                                    multizoneType = "audio";
                                                                else if (arrayChoiceList.get(position).containsValue(strVideo))
                                                                    multizoneType = "video";
                                                                else
                                                                    multizoneType = "photo";
                                                                // isMultizonePhotoType maps the chosen name onto
                                                                // CommonResource.PHOTO_TYPE. The filter below
                                                                // compares against the item types, so the name must
                                                                // be in that form.
                                                                if (CommonResource.isMultizonePhotoType(multizoneType))
                                                                    multizoneType = CommonResource.PHOTO_TYPE;

                                                                //filter out the diff type file
                                                                ArrayList<FileItem> tmpItems = new ArrayList<>();
                                                                tmpItems.addAll(selectMediaItem);
                                                                selectMediaItem.clear();
                                                                for (int j = 0; j < tmpItems.size(); j++) {
                                                                    if (tmpItems.get(j).getType().equals(multizoneType))
                                                                        selectMediaItem.add(tmpItems.get(j));
                                                                }
                                                                MultiZoneUtil.showDMCListDlg(mActivity,
                                                                        session, ((IDrawerSetInfo) mActivity).getServer(), multizoneType, true, selectMediaItem, 0, false);
                                                            }
                                                        });
                                                break;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    });
                }
            });
            // The thread starts before the pick mode is reset. The worker reads only the snapshot
            // and mFileList, so clearing the adapters' selection does not change what it collects.
            t.start();
            resetToSinglePickMode();
        }
    };
    /**
     * Runs on the thread that created the fragment once the preparation thread has queued every
     * file. It releases the static guard, dismisses the loading dialog and opens the background
     * task screen on page type 1.
     */
    private Handler mMultiDownloadInitializeFinishHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                if (multiDownloadInitialThread != null) {
                    multiDownloadInitialThread = null;
                }
                CommonResource.dismissLoadingProgressDialog();
                Intent intent = new Intent();
                intent.putExtra("bg_task_page_type", 1);
                intent.setClass(mActivity, QfileBackgroundTaskActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    };
    /**
     * Toggles one position's selection and refreshes the count. Adapters and long presses call it
     * with a row view. The folder view's select listener calls it with no view, and id then
     * carries the new state as 1 or 0.
     */
    AdapterView.OnItemClickListener onUpdateItemCheckedStatusEvent = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
            ViewHolder holder = null;
            if (itemView != null) {
                holder = (ViewHolder) itemView.getTag();
                // A toggle followed by setChecked with the inverse of the stored value leaves the
                // box at the opposite of isSelected for this position, whatever it showed before.
                // For a stored false the box ends up checked and the map becomes true.
                holder.cBox.toggle();
            }
            MultiSelectAdapter adapter = mListViewType ? mFileListAdapter : mFileGridAdapter;
            if (holder != null) {
                holder.cBox.setChecked(!adapter.isSelected.get(position));
            }
            if (adapter != null) {
                int count = adapter.getCount();
                if (holder != null) {
                    adapter.isSelected.put(position, holder.cBox.isChecked());
                } else {
                    // Without a row view the caller passes the wanted state in id: 1 selects,
                    // anything else unselects.
                    adapter.isSelected.put(position, id == 1);
                }


                // The count is rebuilt from positions 0 to getCount()-1 rather than adjusted by
                // one, so it stays right even if the same position is reported twice.
                int num = 0;
                for (int i = 0; i < count; i++) {
                    if (adapter.isSelected.get(i)) {
                        num++;
                    }
                }
                ((TextView) mRootView.findViewById(com.zendavel.qfile.R.id.selectCount)).setText("" + num);
                // Both the list and the grid get the same checked state, so switching view type
                // shows the same selection.
                if (holder != null) {
                    mListView.setItemChecked(position, holder.cBox.isChecked());
                    mGridView.setItemChecked(position, holder.cBox.isChecked());
                }
                selectCountChanged(num);
            }
        }
    };
    /**
     * True from startOpenThread until the download finishes, fails or is cancelled. The worker
     * checks it before downloading, and updateProgress keeps rescheduling itself only while it is
     * true.
     */
    boolean downloadFlag = false;
    /**
     * File handed to the opener: either the copy returned by
     * ListController.downloadFilefromServer, or the existing local transfer file chosen in
     * startOpenIn or doOpenInFile.
     */
    File downloadFile = null;
    /**
     * Runs on the fragment's thread after the worker has obtained downloadFile. In pick mode, when
     * SystemConfig.ACTION_GET_CONTENT is 1, the file's Uri goes back to the calling activity as
     * RESULT_OK and the activity finishes. Otherwise the file is opened with ACTION_VIEW and the
     * MIME type from its name, and a missing viewer leads to a toast.
     */
    private Handler dismissDialog = new Handler() {
        public void handleMessage(Message msg) {
            downloadFlag = false;
            ListController.isloading = false;
            if (SystemConfig.ACTION_GET_CONTENT == 1) {
                Intent result = new Intent();
                Bundle bundle = new Bundle();
                result.putExtras(bundle);
                result.setData(QCL_Uri.fromFile(downloadFile, getContext(), result));
                mActivity.setResult(Activity.RESULT_OK, result);
                if (openThread != null) {
                    openThread.interrupt();
                }
                progress.setProgress(100);
                dialog.dismiss();
                mActivity.finish();
                return;
            }
            Intent openFileIntent = new Intent(Intent.ACTION_VIEW);
            openFileIntent.setDataAndType(QCL_Uri.fromFile(downloadFile, getContext(), openFileIntent), mMimeTypes.getMimeType(downloadFile.getName()));
            FileDetail.setFileItem(currentFile);
            try {
                startActivity(openFileIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(mActivity, R.string.str_please_check_you_have_appropriate_application_to_open_it, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                DebugLog.log(e);
            }
            if (openThread != null) {
                openThread.interrupt();
            }
            progress.setProgress(100);
            dialog.dismiss();
        }
    };
    /**
     * Posted every 300 ms by updateProgress through progressHandler while a download runs.
     */
    private Runnable update_progress = new Runnable() {

        @Override
        public void run() {
            updateProgress();
        }
    };
    /**
     * Entry point for opening a result, used by list, grid and folder-view taps and by the context
     * menu's open command. It rebuilds the progress dialog, maps the position onto mFileList and
     * branches on the item type. Folders navigate; audio, photo and video go to players or
     * streaming; documents and other files are downloaded and opened. In pick mode, media and
     * documents are returned to the caller instead.
     */
    AdapterView.OnItemClickListener singleEvent = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> parent, final View view, int position, long id) {
            ShowHideUpperMene(View.GONE);
            LayoutInflater factory = (LayoutInflater) mActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View myView = factory.inflate(
                    com.zendavel.qfile.R.layout.hd_reading_progressbar, null);

            dialog = new Dialog(mActivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setContentView(myView);
            fileIcon = (ImageView) dialog.findViewById(com.zendavel.qfile.R.id.read_file_icon);
            fileName = (TextView) dialog.findViewById(com.zendavel.qfile.R.id.read_file_name);
            progress = (ProgressBar) dialog.findViewById(com.zendavel.qfile.R.id.read_file_progress);
            cancelBtn = (Button) dialog.findViewById(com.zendavel.qfile.R.id.read_btn_cancel);
            progress.setMax(100);
            // Cancel clears both loading flags, interrupts and drops the worker, and deletes the
            // partial copy, whose path is the temp folder followed by the current file's name.
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    downloadFlag = false;
                    ListController.isloading = false;
                    File file = new File(UtilString.getTempFolderFullPath(mActivity) + currentFile.getName());
                    if (openThread != null)
                        openThread.interrupt();
                    openThread = null;
                    file.delete();
                    dialog.dismiss();
                }
            });
            // Header rows of mListView are subtracted so the position maps onto mFileList.
            // Folder-view callers pass the index directly.
            int index = position - mListView.getHeaderViewsCount();
            QCL_Server server = null;
            if(mActivity != null) {
                server = ((IDrawerSetInfo) mActivity).getServer();
            }
            if (mFileList != null && index < mFileList.size()) {
                DebugLog.log("index: " + position);
                FileItem fileItem = mFileList.get(index);
                DebugLog.log("fileItem.getName(): " + fileItem.getName());

                if (fileItem != null) {
                    currentFile = fileItem;
                    // The worker downloads only when startOpenThread has set downloadFlag before
                    // starting it. On success dismissDialog continues on the fragment's thread; a
                    // null file clears the loading flag and closes the dialog.
                    openThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (downloadFlag) {
                                updateProgress();
                                downloadFile = ListController.downloadFilefromServer(session, currentFile, getActivity());
                                if (downloadFile != null) {
                                    dismissDialog.sendEmptyMessage(0);
                                } else {
                                    ListController.isloading = false;
                                    if (openThread != null)
                                        openThread.interrupt();
                                    dialog.dismiss();
                                }
                            } else {
                                ListController.isloading = false;
                                if (openThread != null)
                                    openThread.interrupt();
                                dialog.dismiss();
                            }
                        }
                    });
                    // In pick mode the file is downloaded and returned rather than played. The
                    // checks run in order: network, free space for the file size, then the size
                    // limit. Any failure stops before the dialog appears.
                    if (SystemConfig.ACTION_GET_CONTENT == 1 &&
                            (fileItem.getType().equals(CommonResource.AUDIO_TYPE) ||
                                    fileItem.getType().equals(CommonResource.PHOTO_TYPE) ||
                                    fileItem.getType().equals(CommonResource.VIDEO_TYPE) ||
                                    fileItem.getType().equals(CommonResource.DOCUMENT_TYPE))) {
                        if (QBW_NetworkUtil.needCheckNetwork(server) && !QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                            Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                            return;
                        }
                        // getSize() is parsed with Long.valueOf, so the size must be a decimal
                        // string.
                        if (!CommonResource.hasAvailableSize(mActivity, currentFile.getName(), Long.valueOf(currentFile.getSize()))) {
                            return;
                        }

                        //check file size is over the limitation
                        if(CommonResource.isFileSizeOverLimitation(mActivity, currentFile)){
                            return;
                        }

                        startOpenIn();
                    } else if (fileItem.getType().equals(CommonResource.FOLDER_TYPE) ||
                            fileItem.getType().equals(CommonResource.QSYNC_FOLDER_TYPE)) {
                        LinkedList<String> linkfullPath = new LinkedList<String>();
                        if (fileItem.getSearchPath() != null && fileItem.getSearchPath().length() > 0) {
                            DebugLog.log("fileItem.getSearchPath(): " + fileItem.getSearchPath());
                            String parentPath = fileItem.getSearchPath();
                            if (parentPath.startsWith("qtf://"))
                                parentPath = "/home/.Qsync/.qtf_TeamFolder" + File.separator + parentPath;
                            parentPath = parentPath.replace("qtf://", "@qtf+temp_");
                            String parentPaths[] = parentPath.split("/");
                            for (int i = 0; i < parentPaths.length; i++) {
                                if (parentPaths[i].length() > 0) {
                                    linkfullPath.add("/" + parentPaths[i].replace("@qtf+temp_", "qtf://"));
                                }
                            }

                        }
                        // The caller's parent path takes priority over the item's search path.
                        // goToSelectFolder receives the segments, the mode value 3 and this
                        // parent.
                        String parentPath = ((mParentPath == null) ? fileItem.getSearchPath() : mParentPath);
                        linkfullPath.add("/" + fileItem.getName());

                        if(mActivity != null)
                            ((IDrawerSetInfo) mActivity).goToSelectFolder(linkfullPath, 3, parentPath);

                    } else if (fileItem.getType().equals(CommonResource.AUDIO_TYPE) &&
                            (Build.VERSION.SDK_INT > 10 ||
                                    !session.getSSL().equals("https://"))) {
                        if (QBW_NetworkUtil.needCheckNetwork(server) && !QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                            Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                            return;
                        }
                        FileDetail.setFileItem(fileItem);
                        if (CommonResource.checkFileSupportStreaming(fileItem)) {
                            // If a cast device was connected by hand but its receiver application
                            // is not yet connected, the file is parked in currentFile and a
                            // waiting dialog is shown. BaseChromecastListener opens the player
                            // once the application connects.
                            if (mConnectCastManually && !mCastManager.isApplicationConnected()) {
                                currentFile = fileItem;
                                showWaitCastProcessDlg(CommonResource.AUDIO_TYPE);
                                return;
                            }
                            gotoAudioPlayer();
                        } else {//Streaming with other apps
                            streamingAudioWithOtherApps();
                        }
                    } else if (fileItem.getType().equals(CommonResource.PHOTO_TYPE)) {
                        if (QBW_NetworkUtil.needCheckNetwork(server) && !QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                            Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                            return;
                        }
                        FileDetail.setFileItem(fileItem);
                        if (mConnectCastManually && !mCastManager.isApplicationConnected()) {
                            currentFile = fileItem;
                            showWaitCastProcessDlg(CommonResource.PHOTO_TYPE);
                            return;
                        }
                        gotoPhotoPlayer();
                    } else if (fileItem.getType().equals(CommonResource.VIDEO_TYPE)) {
                        if (QBW_NetworkUtil.needCheckNetwork(server) && !QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                            Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                            return;
                        }

                        boolean isDownLoad;
                        // Direct streaming is used when the server's internal model name passes
                        // the model check, and otherwise only when the firmware passes the "3.8.0"
                        // check. Servers that fail both get the download-and-open confirmation.
                        if (session != null && session.getServer() != null
                                && QCL_QNAPCommonResource.isESNAS(session.getServer().getInternalModelName())) {
                            isDownLoad = false;
                        } else {
                            isDownLoad = !QCL_FirmwareParserUtil.validNASFWversion("3.8.0", session.getFirmwareVersion());
                        }

                        if (isDownLoad) {

                            showConfirmDownloadAndOpenDialog();
                        } else {
                            // The download URL becomes a viewer URL by replacing "func=download"
                            // with "func=get_viewer"; a path without that text is kept as it is.
                            String videoPath = fileItem.getPath().replace("func=download", "func=get_viewer");
                            fileItem.setHttpPath(videoPath);
                            DebugLog.log("videoPath: " + videoPath);
                            VideoPlayer.setVideoFile(fileItem, session);
                            FileDetail.setFileItem(fileItem);

                            if (CommonResource.checkFileSupportStreaming(fileItem)) {
                                try {
                                    // The transcoding URL for the configured quality rule is set
                                    // on currentFile, which is the same object as fileItem here
                                    // because singleEvent assigned it above.
                                    String url = CommonResource.getTranscodingFilePath(fileItem, SystemConfig.VIDEO_QUALITY_RULE);
                                    currentFile.setHttpPath(url);

                                    if (mConnectCastManually && !mCastManager.isApplicationConnected()) {
                                        currentFile = fileItem;
                                        showWaitCastProcessDlg(CommonResource.VIDEO_TYPE);
                                        return;
                                    }
                                    CommonResource.startOnlineVideoStreamingProcess(mActivity, session, currentFile);

                                } catch (Exception e) {
                                    DebugLog.log(e);
                                    // A missing video player shows up as an exception whose
                                    // message contains "No Activity found to handle Intent". Only
                                    // that case gets a toast; every other error is only logged.
                                    final String finalErrorMsg = e.getMessage();
                                    if (finalErrorMsg != null && finalErrorMsg.contains("No Activity found to handle Intent")) {
                                        Toast.makeText(mActivity,
                                                getString(R.string.str_please_check_you_have_appropriate_video_player),
                                                Toast.LENGTH_LONG
                                        ).show();
                                    }
                                    DebugLog.logE("error: " + finalErrorMsg);
                                }

                            } else {//Streaming with other apps
                                startOpenIn();
                            }
                        }
                    } else if (fileItem.getType().equals(CommonResource.DOCUMENT_TYPE)) {
                        if (QBW_NetworkUtil.needCheckNetwork(server) && !QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                            Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                            return;
                        }
                        startOpenIn();
                    } else {
                        if (QBW_NetworkUtil.needCheckNetwork(server) && !QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                            Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                            return;
                        }

                        if (!CommonResource.hasAvailableSize(mActivity, currentFile.getName(), Long.valueOf(currentFile.getSize()))) {
                            return;
                        }

                        //check file size is over the limitation
                        if(CommonResource.isFileSizeOverLimitation(mActivity, currentFile)){
                            return;
                        }
                        startOpenIn();
                    }
                }
            }
        }

    };

    /**
     * Receives request failures from ListController calls. A message with no exception, or with no
     * exception message, is ignored. Otherwise the generic error text, the exception message and
     * an optional "response" string from the message data are joined and shown through
     * ConfigDebugToast and the log.
     */
    public Handler serverRequestFailedHandler = new Handler() {
        public void handleMessage(Message msg) {
            Exception error = (Exception) msg.obj;
            if ((error != null) && (error.getMessage() != null)) {
                String errorMsg = getString(R.string.error_generic)
                        + error.getMessage();
                Bundle recvData = msg.getData();
                if (recvData != null) {
                    String response = recvData.getString("response");
                    if (response != null) {
                        errorMsg += (" response: " + response);
                    }
                }
                ConfigDebugToast.show(mActivity, errorMsg,
                        Toast.LENGTH_LONG);
                DebugLog.log(errorMsg);
            }
        }
    };

    /**
     * Used by the add-folder operation for results 2 and 33.
     *
     * Any message sent here shows the same "file exists" toast, whatever its content.
     *
     * The message content is ignored, and any message shows the same toast. This is cleared in
     * onDestroy.
     */
    public Handler pathExistsHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(mActivity, getString(R.string.str_file_exists), Toast.LENGTH_LONG).show();
        };
    };

    /**
     * Created with no Looper while the fragment is constructed, so update_progress runs on that
     * thread even when updateProgress is first called from the download worker.
     */
    private Handler progressHandler = new Handler();

    /**
     * Handles taps on the path bar by working out how many levels to go up and passing that number
     * to jumpToSelectFolder. The tapped view's position among the four path views becomes index,
     * from 1 to 4, with the root counted as the first. The current segments below the search or
     * parent folder decide the count.
     */
    private View.OnClickListener pathEvent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            QCL_Server server = null;
            if(mActivity != null){
                server = ((AdvancedSearchActivity)mActivity).getServer();
            }
            if (QBW_NetworkUtil.needCheckNetwork(server) && !QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                return;
            }

            try {

                int jumpId = v.getId();
                String path = "";

                // RootPath is handled as the first path view, so a tap on it goes up to the top of
                // the search folder.
                if (jumpId == com.zendavel.qfile.R.id.RootPath) {
                    jumpId = com.zendavel.qfile.R.id.CurrentPath;
                }
                path = (new String(currentPath));
                if (path.startsWith("/home/.Qsync")) {
                    path = path.replace("/home/.Qsync", "/Qsync");
                }

                if (currentPickMode != null)
                    resetToSinglePickMode();
                resumePosition = -1;

                // The order must match the pathViews array in setPath, because the position found
                // here is read as the position of the segment shown there.
                int[] pathID = {com.zendavel.qfile.R.id.CurrentPath, com.zendavel.qfile.R.id.CurrentPath2,
                        com.zendavel.qfile.R.id.CurrentPath3, com.zendavel.qfile.R.id.CurrentPath4};

                int index = 0;
                for (index = 0; index < pathID.length && jumpId != pathID[index]; index++)
                    ;
                if (index >= pathID.length)
                    return;

                LinkedList<String> pathSet = new LinkedList<String>();
                index++;

                String tempPath = "";
                for (String string : mLinkedCurrentFolderPath) {
                    tempPath += string;
                }

                String[] parentPaths = null;

                // The prefix removed here must be the one setPath removes, or the count will not
                // line up with the names the user sees.
                if(mParentPath != null){
                    tempPath = tempPath.replace(mParentPath, "");
                }else
                    tempPath = tempPath.replace(mSearchFolderPath, "");


                if(tempPath.isEmpty())
                    tempPath = "/";

                // Splitting a path that starts with "/" gives an empty first element, so
                // parentPaths has one more entry than there are segments. For example "/a/b/c"
                // gives "", "a", "b", "c", with length 4.
                parentPaths = tempPath.split("/");

                for (int i = 1; i < parentPaths.length; i++) {
                    pathSet.add("/" + parentPaths[i]);
                }

                int popNumber = 0;
                try{

                    // With three or fewer segments the bar shows them from the view after the
                    // root. Continuing the example, tapping the second view ("a") gives index 2
                    // and pops 4-2=2 levels, ending in "/a". Tapping the fourth view ("c") gives
                    // index 4, equal to the length, and returns, since that is the current folder.
                    // Tapping root gives index 1 and pops 3 levels.
                    if(pathID.length >= parentPaths.length){
                        if( index == parentPaths.length)
                            return;

                        for (int i = index; i < parentPaths.length; i++) {
                            pathSet.removeLast();
                            popNumber++;
                        }
                    }else{
                        // With more than three segments the bar shows the last four, so the count
                        // is 4 minus index. For "/a/b/c/d/e" the views show b, c, d and e. Tapping
                        // "b" pops 3 levels and ends in "/a/b"; tapping "e" pops 0.
                        for (int i = pathID.length; i > index; i--) {
                            pathSet.removeLast();
                            popNumber++;
                        }
                    }

                }catch (NoSuchElementException e){
                    // no more levels to pop; keep the count reached so far
                }

                if(mBackgroundTask != null){
                    mBackgroundTask.cancel(true);
                    mBackgroundTask = null;
                }

                // jumpToSelectFolder receives only the number of levels to go up; the activity
                // does the navigation itself.
                if(mActivity != null)
                    ((IDrawerSetInfo) mActivity).jumpToSelectFolder(popNumber);

            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    };

    /**
     * A long press first switches the pick mode through pickModeEvent, then toggles the pressed
     * position as an ordinary selection tap. Returning true marks the long press as consumed.
     */
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, final long id) {
            pickModeEvent.onClick(null);
            onUpdateItemCheckedStatusEvent.onItemClick(parent, view, position, id);

            return true;
        }
    };

    private final int REQUEST_STREAMING_VIDEO_PLAYER = 0;
    private final int REQUEST_STREAMING_EXTERNAL_PLAYER = 1;
    private final int REQUEST_DOWNLOAD_FILE_VIDEO_PLAYER = 2;
    private final int REQUEST_VIDEO_TRANSCODE_SETTINGS = 3;

    // Fragments need a public no-argument constructor.
    public AdvancedSearchFileListFragment() {
    }

    /**
     * Reads the intent from the arguments, registers for the options menu and sets the title. It
     * then gets the cast manager, one media player manager each for photo, audio and video, the
     * list/grid choice from preferences, and the upload service. mActivity must implement
     * IDrawerSetInfo, because the casts here are not checked.
     */
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        Bundle bundle=getArguments();
        mIntent = (bundle == null)? null : (Intent)bundle.getParcelable("Intent");
        setHasOptionsMenu(true);
        mActivity=getActivity();
        if( mActivity != null && mActivity.getActionBar() != null )
            mActivity.getActionBar().setTitle(R.string.search_result);

        mCastManager = QfileApplication.getCastManager(mActivity);

        mPhotoPlayerManager = MediaPlayerManager.initialize(mActivity, ((IDrawerSetInfo)mActivity).getServer(), null, "photo");
        mAudioPlayerManager = MediaPlayerManager.initialize(mActivity, ((IDrawerSetInfo)mActivity).getServer(), null, "audio");
        mVideoPlayerManager = MediaPlayerManager.initialize(mActivity, ((IDrawerSetInfo)mActivity).getServer(), null, "video");

        // The key "is list view" defaults to true, so a first run shows the list layout.
        mListViewType = mActivity.getSharedPreferences(
                "fujitsunasexplorer_preferences", 0).getBoolean("is list view", true);
        subFolderPath = "";

        // When the upload service is absent it is started, but mUploadService stays null in this
        // instance, and onActivityResult then reports camera uploads as failed.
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
        if (!mInit) {
            init();
        }
    }

    /**
     * Sets up the views, decides the starting folder and starts the first load. The order matters:
     * the segments must be in mLinkedCurrentFolderPath and pushed to CommonResource before
     * initViewComponents builds currentPath and before the load task reads the current search
     * folder path.
     */
    private void init() {
        mInit = true;
        mSwipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(com.zendavel.qfile.R.id.filelist_swipeRefresh);

        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setOnRefreshListener(this);
        }

        // The list and grid views are hidden but kept, because the adapters, choice modes and
        // checked states still use them; rows are drawn by the folder view.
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

        // Runs while currentPath is still "", so the search and multi-select buttons start
        // invisible; a completed load updates them.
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

        // When the download service is absent it is started, and mDownloadService stays null in
        // this instance; processDownloadFile checks for that before queuing.
        mDownloadService = CommonResource.getDownloadService();
        if(mDownloadService == null)
            CommonResource.startDownloadService(mActivity);

        // One trailing slash is removed, so "/Public/" becomes "/Public". Prefix stripping and the
        // equality test in onPrepareOptionsMenu then compare like with like. An empty location is
        // left unchanged.
        if( mSearchFolderPath.length() > 0 && mSearchFolderPath.charAt(mSearchFolderPath.length()-1)=='/' )
        {
            mSearchFolderPath = mSearchFolderPath.substring(0, mSearchFolderPath.length() - 1);
        }
        // There are three starting cases. A default folder under the search folder wins, and its
        // segment list is saved for restoring. Otherwise a non-empty folder from the intent is
        // listed as a folder. Otherwise the search folder itself is used with FilterList on, which
        // reruns the full search.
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

        setCurrentSearchFolderPathToCom(mLinkedCurrentFolderPath);

        initViewComponents();

        new BackgroundOperationTask(CommonResource.getCurrentSearchFolderPath(), null)
                .execute("doListItemsInCurrentPath");
    }
    /**
     * Splits a path on "/" and stores every part after the first as a "/"-prefixed segment, so
     * "/Public/docs" gives "/Public" and "/docs". The first part is always skipped, so a path
     * without a leading "/" loses its first name, and "//" inside a path yields a segment of just
     * "/".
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
     * Takes the grid span count from resources and, in landscape when the activity keeps its slide
     * menu fixed, subtracts the configured amount: a span of 6 with a subtraction of 2 gives 4
     * columns. init and every configuration change call it.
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

    /**
     * The cast listener is removed while the fragment is paused and set again in onResume, so cast
     * callbacks reach only a resumed fragment.
     */
    @Override
    public void onPause(){
        super.onPause();
        DebugLog.log("onPause");
        if( mCastManager != null )
            mCastManager.removeCastListener(mCastListenerImpl);
    }
    /**
     * Reads the marquee flag from preferences, where 1 (the default) turns scrolling titles on and
     * any other value turns them off, and applies it to the folder view.
     */
    private void updateMarqueeDisplay(){
        boolean bMarquee = false;
        if (mActivity != null && mActivity.getSharedPreferences("fujitsunasexplorer_preferences", 0) != null)
            bMarquee = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", 0)
                    .getInt("filelist_text_marquee", 1) == 1;
        if (this.mFileListGridView != null)
            this.mFileListGridView.setTitleTextEllipsizeMarqueeEnable(bMarquee);
    }
    /**
     * Applies the marquee setting, runs a pending silent reload requested through mNeedRefresh
     * with the scroll position kept, and re-registers the cast listener. If the cast application
     * is not connected, mConnectCastManually is cleared so taps stop waiting for a cast.
     */
    @Override
    public void onResume(){
        super.onResume();
        DebugLog.log("onResume");
        try {
            updateMarqueeDisplay();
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

                if( !mCastManager.isApplicationConnected() )
                    mConnectCastManually = false;
            }
        } catch (NullPointerException e) {
            DebugLog.log(e);
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Callback for the multi-select action mode started by showMultiSelectMode. It disables
     * swipe-to-refresh while the mode lasts, shows actions according to mSelectCount and the
     * folder type, and dispatches the actions. On exit it clears the selection and returns to
     * single pick mode.
     */
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(com.zendavel.qfile.R.menu.cab_advanced_search_list_actions, menu);
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setEnabled(false);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // menu.getItem(i) is paired with updateItemID[i] by position, so the action menu
            // resource must list its items in exactly this order. action_rename is not in this
            // array; only the special-folder check below touches it.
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

            for(int i = 0; i < updateItemID.length; i++){
                MenuItem item = menu.getItem(i);
                if (updateItemID[i] == com.zendavel.qfile.R.id.action_streamingto) {
                    // Streaming is offered only when the session exists, the firmware passes the
                    // "4.2.0" check, the multizone feature is available and switched on, and the
                    // device is not a TAS device. When all of these hold, it follows the selection
                    // count like the other actions.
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
                    // Share link stays hidden here whatever the selection.
                    item.setVisible(false);
                } else if (updateItemID[i] == com.zendavel.qfile.R.id.action_select_all) {
                    // "select all" keeps its visibility
                } else {
                    item.setVisible(mSelectCount > 0);
                }
                // QGenie servers never show compress or share link, regardless of the selection.
                if (mActivity != null && ((IDrawerSetInfo)mActivity).getServer() != null && ((IDrawerSetInfo)mActivity).getServer().isQGenie()) {
                    if (updateItemID[i] == com.zendavel.qfile.R.id.action_compress || updateItemID[i] == com.zendavel.qfile.R.id.action_sharelink) {
                        item.setVisible(false);
                    }
                }
            }
            // In the recycle bin, copy, move, download, compress, share link, streaming and share
            // now are hidden; findItem returning null for any of them is tolerated.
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
            // In special folders, delete, move, rename, compress and streaming are hidden, on top
            // of the recycle-bin rules.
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

            // Each action reads the current selection itself. Download asks for permission request
            // 200 first and runs processDownload only when it is granted.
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
                default:
                    return false;
            }

            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode)
        {
            // An action mode finished after a newer one started must not clear the newer one's
            // state, so only the current mode is handled.
            if( mActionMode != mode )
                return;
            mMultiSelectFromLongClick = false;
            // The list adapter's count bounds both loops, which relies on both adapters holding
            // the same mFileList and on mFileGridAdapter existing whenever mFileListAdapter does.
            int itemCount =  mFileListAdapter == null? 0 : mFileListAdapter.getCount();

            for(int i=0; i<itemCount; i++)
            {
                mFileListAdapter.isSelected.put(i , false);
                mFileGridAdapter.isSelected.put(i, false);
            }

            mFileListGridView.setActionMode(false);
            mSwipeRefreshLayout.setEnabled(true);

            // When the user closes the action mode directly, currentPickMode is still multi, and
            // this toggles back to single pick mode. pickModeClickProcess and
            // resetToSinglePickMode set the mode to single before finishing the action mode, so
            // this toggle does not run a second time for them.
            if(currentPickMode == PickMode.MODE_MULTI_PICK)
                pickModeFromMultiSelectEvent.onClick(null);

            mActionMode = null;
        }
    };


    /**
     * Drops pending messages of the two handlers, finishes an open action mode, and detaches the
     * drawable callbacks of the back and search buttons.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        DebugLog.log("onDestroy");

        if (pathExistsHandler != null) {
            pathExistsHandler.removeCallbacksAndMessages(null);
        }
        if (serverRequestFailedHandler != null) {
            serverRequestFailedHandler.removeCallbacksAndMessages(null);
        }


        if (mActionMode != null) {
            mActionMode.finish();
        }

        if (mRootView != null) {
            if (mRootView.findViewById(com.zendavel.qfile.R.id.backButton) != null) {
                mRootView.findViewById(com.zendavel.qfile.R.id.backButton).getBackground().setCallback(null);
            }
            if (mRootView.findViewById(com.zendavel.qfile.R.id.searchButton) != null) {
                mRootView.findViewById(com.zendavel.qfile.R.id.searchButton).getBackground().setCallback(null);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(com.zendavel.qfile.R.menu.activity_advanced_search_file_list_actions, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    /**
     * Sets item visibility for the current folder and cast state. Later blocks overwrite earlier
     * ones. The final visibility of add-folder and upload comes from the search-root test and the
     * special-folder check at the end, both of which run after the recycle-bin block.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        if (mCastManager != null) {
            mCastManager.addMediaRouterButton(menu, com.zendavel.qfile.R.id.action_media_route);
        }
        if (mActivity == null) {
            return;
        }
        try {

            // The normal items are adjusted only outside the action mode.
            if (mActionMode == null) {
                int[] ids = {com.zendavel.qfile.R.id.action_media_route, com.zendavel.qfile.R.id.action_view, com.zendavel.qfile.R.id.action_edit, com.zendavel.qfile.R.id.action_sorting, com.zendavel.qfile.R.id.action_select_output_device};
                boolean bVisibleIfHasFilesOnly = (mFileList != null && mFileCount > 0);
                for (int i = 0; i < ids.length; i++) {
                    MenuItem item = menu.findItem(ids[i]);
                    if (item != null) {
                        if (ids[i] == com.zendavel.qfile.R.id.action_sorting) {
                            // Sorting needs at least two results; view and edit need at least one.
                            item.setVisible(mFileCount > 1);
                        } else if (ids[i] == com.zendavel.qfile.R.id.action_media_route) {
                            // Hide the Chromecast media route button
                            item.setVisible((isCanShowChromecastIcon() && !QCL_BoxServerUtil.isTASDevice()));
                        } else if (ids[i] == com.zendavel.qfile.R.id.action_select_output_device) {
                            if (CommonResource.isCanShowMultizone() && CommonResource.showMultizone) {
                                item.setVisible(true);
                            } else {
                                item.setVisible(false);
                            }
                        } else {
                            item.setVisible(bVisibleIfHasFilesOnly);
                            if (ids[i] == com.zendavel.qfile.R.id.action_view) {
                                item.setIcon(mListViewType ? R.drawable.qbu_ic_actionbar_view_module : R.drawable.qbu_ic_actionbar_view_list);
                            }
                        }
                    }
                }
            }
            if (QCL_BoxServerUtil.isTASDevice()) {//TAS device doesn't support chromecast function
                if (menu.findItem(com.zendavel.qfile.R.id.action_media_route) != null) {
                    menu.findItem(com.zendavel.qfile.R.id.action_media_route).setVisible(false);
                }
                if (menu.findItem(com.zendavel.qfile.R.id.action_select_output_device) != null) {
                    menu.findItem(com.zendavel.qfile.R.id.action_select_output_device).setVisible(false);
                }
            }
            // No folder creation or upload in the recycle bin folder
            if (CommonResource.isInRecycle(currentPath)) {
                int[] ids = {com.zendavel.qfile.R.id.action_add_folder, com.zendavel.qfile.R.id.action_upload};
                for (int i = 0; i < ids.length; i++) {
                    MenuItem item = menu.findItem(ids[i]);
                    if (item != null) {
                        item.setVisible(false);
                    }
                }
                if (menu.findItem(com.zendavel.qfile.R.id.action_empty_recycle_bin) != null) {
                    menu.findItem(com.zendavel.qfile.R.id.action_empty_recycle_bin).setVisible(true);
                }

            } else {
                if (menu.findItem(com.zendavel.qfile.R.id.action_empty_recycle_bin) != null) {
                    menu.findItem(com.zendavel.qfile.R.id.action_empty_recycle_bin).setVisible(false);
                }
            }
            if (QCL_BoxServerUtil.isTASDevice() ||
                    CommonResource.isInMPTorODDFolder(currentPath) == true ||
                    CommonResource.isRemoteFolder(currentPath) == true) {//the remote external device folder doesn't support chromecast function
                if (menu.findItem(com.zendavel.qfile.R.id.action_select_output_device) != null) {
                    menu.findItem(com.zendavel.qfile.R.id.action_select_output_device).setVisible(false);
                }
                if (menu.findItem(com.zendavel.qfile.R.id.action_media_route) != null) {
                    menu.findItem(com.zendavel.qfile.R.id.action_media_route).setVisible(false);
                }
                // In TAS, special or remote folders the cast session state is cleared, its refresh
                // timer cancelled and the device disconnected each time the menu is prepared.
                if (mCastManager != null) {
                    mCastManager.clearMediaState();
                    mCastManager.cancelRefreshTimer();
                    mCastManager.disconnect();
                }
            }
            int[] ids = {com.zendavel.qfile.R.id.action_add_folder, com.zendavel.qfile.R.id.action_upload};
            for (int i = 0; i < ids.length; i++) {
                MenuItem item = menu.findItem(ids[i]);
                if (item != null) {
                    // Add-folder and upload are hidden only at the search folder itself, which
                    // requires currentPath to be non-null here.
                    item.setVisible(!currentPath.equals(mSearchFolderPath));
                }
            }

            if (CommonResource.isInMPTorODDFolder(currentPath)) {
                int[] folderIds = {com.zendavel.qfile.R.id.action_add_folder, com.zendavel.qfile.R.id.action_upload};
                for (int i = 0; i < folderIds.length; i++) {
                    MenuItem item = menu.findItem(folderIds[i]);
                    if (item != null) {
                        item.setVisible(false);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Called when the system is running low on memory
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        DebugLog.log("onLowMemory");
    }

    /**
     * Called to save UI state changes.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        DebugLog.log("onSaveInstanceState");
    }
    //------------- Initialization --------------------

    private void initViewComponents() {

        String tmpPathString = "";
        for (String enrty : mLinkedCurrentFolderPath) {
            tmpPathString += enrty;
        }
        // No segments give "/"; the segments "/Public" and "/docs" give "/Public/docs".
        currentPath = tmpPathString.equals("") ? "/" : tmpPathString;

        initListView();
        if (currentPath.equals("/") || currentPath.equals("")) {
            ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton)).setVisibility(View.INVISIBLE);
        }
        setMultiButton();
        setEnable();
        setPath();
    }

    /**
     * Asks before downloading a video in order to open it. Confirming runs startOpenIn, which
     * downloads unless a local transfer copy exists.
     */
    private void showConfirmDownloadAndOpenDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
        alertDialogBuilder.setTitle(com.zendavel.qfile.R.string.appName);
        alertDialogBuilder.setMessage(R.string.str_confirm_video_download);
        alertDialogBuilder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    startOpenIn();
                } catch (Exception ex) {
                    DebugLog.log(ex);
                }
            }
        });
        alertDialogBuilder.setNegativeButton(com.zendavel.qfile.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        alertDialogBuilder.show();
    }


    //-------------- UI Objects ---------------------
    private void setEnable() {

        if (mLinkedCurrentFolderPath.size() > 0) {
            mRootView.findViewById(com.zendavel.qfile.R.id.searchButton).setVisibility(View.VISIBLE);
        } else {
            ((RelativeLayout) mRootView.findViewById(com.zendavel.qfile.R.id.filterLayout)).setVisibility(View.GONE);
        }
        (((EditText) mRootView.findViewById(com.zendavel.qfile.R.id.filter_edit))).setCursorVisible(true);


    }


    /**
     * Attaches multiEvent to every multi-select button but tags only delete (0) and streaming (1);
     * multiEvent ignores untagged buttons. The streaming button is hidden when the multizone
     * feature is off.
     */
    private void setMultiButton() {
        ImageView mulituDelImg = (ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.multiDel);
        ImageView mulituCopyImg = (ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.multiCopy);
        ImageView mulituMoveImg = (ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.multiMove);
        ImageView mulituDownloadImg = (ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.multiDownload);
        ImageView multiEditMore = (ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.imageView_EditMoreButton);
        ImageView multiCompress = (ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.imageView_Compress);
        ImageView multiShareLink = (ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.imageView_ShareLink);
        ImageView multiStreamingTo = (ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.imageView_StreamingTo);
        if (!CommonResource.showMultizone) {
            multiStreamingTo.setVisibility(View.GONE);
        }
        ((ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.imageView_StreamingTo)).setTag(1);


        ((ImageView) mRootView.findViewById(com.zendavel.qfile.R.id.multiDel)).setTag(0);

        mulituDelImg.setOnClickListener(multiEvent);
        mulituCopyImg.setOnClickListener(multiEvent);
        mulituMoveImg.setOnClickListener(multiEvent);
        mulituDownloadImg.setOnClickListener(multiEvent);
        multiEditMore.setOnClickListener(multiEvent);
        multiCompress.setOnClickListener(multiEvent);
        multiShareLink.setOnClickListener(multiEvent);
        multiStreamingTo.setOnClickListener(multiEvent);


    }


    /**
     * Shows the list layout and hides the notice, skipping layouts that are still null.
     */
    private void initListView() {
        DebugLog.log("show listview");
        if (listViewLayout != null)
            listViewLayout.setVisibility(View.VISIBLE);
        if (noticeTextViewLayout != null)
            noticeTextViewLayout.setVisibility(View.INVISIBLE);

    }

    /**
     * Shows the no-files notice. It looks both layouts up again instead of relying on init. The
     * multi-select button stays visible only if mFileList still has items.
     */
    private void initNoFileNoticeView() {
        DebugLog.log("show no file notice");
        listViewLayout = (LinearLayout) mRootView.findViewById(com.zendavel.qfile.R.id.MediaCenterListLayout);
        noticeTextViewLayout = (RelativeLayout) mRootView.findViewById(com.zendavel.qfile.R.id.NoSuchTypeFileNoticeLayout);
        if (mFileList != null && mFileList.size() > 0) {
            ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton)).setVisibility(View.VISIBLE);
        } else {
            ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton)).setVisibility(View.INVISIBLE);
        }
        ((TextView) mRootView.findViewById(com.zendavel.qfile.R.id.NoSuchTypeofFileTextView)).setText(R.string.no_files_or_folders);
        if (listViewLayout != null)
            listViewLayout.setVisibility(View.INVISIBLE);
        if (noticeTextViewLayout != null)
            noticeTextViewLayout.setVisibility(View.VISIBLE);
    }

    private void initNetworkErrorNoticeView() {
        DebugLog.log("show network error notice");
        if (mFileList != null && mFileList.size() > 0) {
            ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton)).setVisibility(View.VISIBLE);
        } else {
            ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton)).setVisibility(View.INVISIBLE);
        }
        ((TextView) mRootView.findViewById(com.zendavel.qfile.R.id.NoSuchTypeofFileTextView)).setText(R.string.str_there_was_an_error_loading_the_current_folder);
        if (listViewLayout != null)
            listViewLayout.setVisibility(View.INVISIBLE);
        if (noticeTextViewLayout != null)
            noticeTextViewLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the cancelled notice used by BackgroundOperationTask.onCancelled. Unlike the other
     * notice methods, it does not check the layouts for null.
     */
    private void initCancelledNoticeView() {
        DebugLog.log("show cancelled notice");
        if (mFileList != null && mFileList.size() > 0) {
            ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton)).setVisibility(View.VISIBLE);
        } else {
            ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton)).setVisibility(View.INVISIBLE);
        }
        ((TextView) mRootView.findViewById(com.zendavel.qfile.R.id.NoSuchTypeofFileTextView)).setText(com.zendavel.qfile.R.string.cancel);
        listViewLayout.setVisibility(View.INVISIBLE);
        noticeTextViewLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the loaded list as mFileList, writes the folder and file counts, attaches the
     * folder-view listeners, and rebuilds the adapters and folder view. An empty list changes only
     * mFileList; the caller shows the no-files notice in that case. Every call sets all the
     * listeners again.
     */
    private void setFileList(ArrayList<FileItem> fileList, int tmpTotalItem) {
        mFileList = fileList;

        try {
            DebugLog.log("fileList.size() :" + fileList.size());
            if (fileList != null && fileList.size() > 0) {
                int folders = 0;
                int files = 0;
                for (FileItem one : fileList) {
                    // Folders and sync folders count as folders; every other type counts as a
                    // file.
                    if (one.getType().equals(CommonResource.FOLDER_TYPE) || one.getType().equals(CommonResource.QSYNC_FOLDER_TYPE)) {
                        folders++;
                    } else {
                        files++;
                    }
                }
                String fileString = "";

                if (folders > 0) {
                    // tmpTotalItem is added to the folder count only. onPostExecute passes 0, so 3
                    // folders and 1 file read "3 folders, 1 file", with the singular word whenever
                    // a count is 1.
                    fileString = (tmpTotalItem + folders) + (folders > 1 ? " " + mActivity.getResources().getString(R.string.folders) : " " + mActivity.getResources().getString(R.string.folder));
                    if (files > 0) {
                        fileString += (", ");
                        fileString += (files + (files > 1 ? " " + (mActivity.getResources().getString(R.string.files)) : " " + (mActivity.getResources().getString(R.string.file))));
                    }

                } else {
                    if (files > 0) {
                        fileString = files + (files > 1 ? " " + (mActivity.getResources().getString(R.string.files)) : " " + (mActivity.getResources().getString(R.string.file)));
                    }
                }

                this.numberofFiles.setText(fileString);
                numberofFiles.setOnClickListener(null);
                numberofFiles.setFocusable(false);
                numberofFiles.setPadding(0, 10, 0, 0);


                if( mFileListGridView != null ){
                    // View type 1 is registered with the list file item layout and
                    // ListViewFileHolder. updateFileListLayout adds files as type 1 and folders as
                    // type 0.
                    mFileListGridView.registerCustomViewType(1, 1,
                            com.zendavel.qfile.R.layout.qbu_custom_list_file_item, ListViewFileHolder.class);

                    // The info button hands the item, its position and the icon currently drawn in
                    // its row to the activity, which decides what detail view to show.
                    mFileListGridView.setOnItemInfoClickListener(new QBU_FolderViewListener.OnItemInfoClickListener() {
                        @Override
                        public void OnItemInfoClick(int position, View view, Object obj) {
                            FileItem item = (FileItem)obj;
                            if( item != null ){
                                ImageView itemImgView = (ImageView)view.findViewById(R.id.qbu_base_item_graph);

                                ((IDrawerSetInfo) mActivity).notifyFileInfoClick(CommonResource.isFolderType(item.getType()), position, item, itemImgView.getDrawable(), ((IDrawerSetInfo) mActivity).getServer(), session, CommonResource.isCanShowMultizone() && CommonResource.showMultizone);
                            }
                        }
                    });

                    // Folder-view taps go through singleEvent with no parent or view, so the index
                    // is treated as a list position. The return value is always 0.
                    mFileListGridView.setOnItemClickListener(new QBU_FolderViewListener.OnItemClickListener() {
                        @Override
                        public int onItemClick(int index, Object obj) {
                            singleEvent.onItemClick( null, null, index, 0 );
                            return 0;
                        }
                    });

                    // Loads the next page automatically when the folder view reaches its end and
                    // the server reported more items than are loaded. For example, totalItem 1200
                    // with 500 shown calls moreEvent, while totalItem 0 never does.
                    mFileListGridView.setOnDataEndReachedListener(new QBU_FolderViewListener.OnDataEndReachedListener() {
                        @Override
                        public void OnDataEndReached(int totalCnt) {
                            if (totalItem > 0 && (totalItem > totalCnt)) {
                                moreEvent.onClick( null );
                            }
                        }
                    });

                    mFileListGridView.setOnImageLoadingListener(new QBU_FolderViewListener.OnImageLoadingListener() {
                        @Override
                        public void onImageLoadingRequest(int position, ImageView imgView, Object obj) {
                            QCL_Server server = null;

                            FileItem fileItems = null;
                            if( obj != null ){
                                fileItems = (FileItem)obj;
                            }

                            if (fileItems != null) {

                                // Folders get a fixed icon, with a separate one for the recycle
                                // bin.
                                if (fileItems.getType().equals(CommonResource.FOLDER_TYPE)) {
                                    if (CommonResource.isRecycleBinFolder(fileItems.getName())) {
                                        imgView.setImageResource(R.drawable.qbu_ic_filetype_recyclebin);
                                    } else {
                                        imgView.setImageResource(R.drawable.qbu_ic_filetype_folder);
                                    }
                                } else {
                                    // Photo, audio and video items get a remote thumbnail only
                                    // when SystemConfig.DISPLAY_PHOTO_THUMB is 1. The type icon
                                    // serves as placeholder, empty-URL image and failure image,
                                    // and loaded bitmaps are cached in memory and on disk in
                                    // RGB_565.
                                    if ((fileItems.getType().equals(CommonResource.PHOTO_TYPE) || fileItems.getType().equals(CommonResource.AUDIO_TYPE) || fileItems.getType().equals(CommonResource.VIDEO_TYPE)) && SystemConfig.DISPLAY_PHOTO_THUMB == 1) {
                                        DisplayImageOptions options = new DisplayImageOptions.Builder()
                                                .showStubImage(MultiIconUtil.getIconFilterDrawableResId(fileItems))
                                                .showImageForEmptyUri(MultiIconUtil.getIconFilterDrawableResId(fileItems))
                                                .showImageOnFail(MultiIconUtil.getIconFilterDrawableResId(fileItems))
                                                .cacheInMemory(true)
                                                .cacheOnDisc(true)
                                                .bitmapConfig(Bitmap.Config.RGB_565)
                                                .build();

                                        String url = CommonResource.generateUrl(session, fileItems);

                                        // For sessions where isToGoBox is true, the type icon is
                                        // drawn and, for photos, replaced by the item's own
                                        // thumbnail bitmap when there is one; no URL is loaded.
                                        if (session != null && session.isToGoBox()) {
                                            imgView.setImageDrawable(MultiIconUtil.getIconFilterDrawable(fileItems, getActivity()));
                                            if (CommonResource.PHOTO_TYPE.equals(fileItems.getType()) && fileItems.getThumbnail() != null) {
                                                imgView.setImageBitmap(fileItems.getThumbnail());
                                            }
                                        } else {
                                            // The cache name uses the session's server when a
                                            // session exists. server is never assigned in this
                                            // listener, so without a session a null server is
                                            // passed.
                                            CommonResource.getImageLoaderInstance(getActivity().getApplicationContext()).displayImage(url, CommonResource.getImageLoaderCacheName(session != null ? session.getServer() : server, fileItems, 5), imgView, options);
                                        }
                                    } else {
                                        imgView.setImageDrawable(MultiIconUtil.getIconFilterDrawable(fileItems, getActivity()));
                                    }
                                }
                            }
                        }
                    });

                    mFileListGridView.setOnCreateContextMenuListener(onCreateContextMenuListener);
                    mFileListGridView.setOnItemLongClickListener(new QBU_FolderViewListener.OnItemLongClickListener() {
                        @Override
                        public void onItemLongClick(int position, Object obj) {
                            // A long press enters the action mode only below the root: currentPath
                            // must be longer than one character, which excludes "/" and "".
                            if (currentPath != null && currentPath.length() > 1) {
                                mMultiSelectFromLongClick = true;
                                pickModeEvent.onClick(null);
                                mFileListGridView.setActionMode(true);
                            }
                        }
                    });

                    mFileListGridView.setOnItemSelectListener(new QBU_FolderViewListener.OnItemSelectListener() {
                        @Override
                        public void onItemSelect(int position, boolean isSelected, Object obj) {
                            FileItem fileItems = (FileItem)obj;
                            // The select callback encodes the new state in id as 1 or 0, which
                            // onUpdateItemCheckedStatusEvent reads when it gets no row view.
                            onUpdateItemCheckedStatusEvent.onItemClick( null, null, position, (isSelected ? 1 : 0) );
                        }
                    });
                }

                DebugLog.log("files: " + fileString);
                updateFileListLayout();
            }
        } catch (Exception ex) {
            DebugLog.log("Exception: " + ex.toString());
        }

    }

	/**
	 * Rebuilds both adapters and the folder view from mFileList. Off the main thread it does
	 * nothing at all, so callers must be on the UI thread. The first call creates the list and
	 * grid adapters on the same list with the current pick mode; later calls only swap the data.
	 */
	private void updateFileListLayout() {
		if(Looper.myLooper() == Looper.getMainLooper()){
			if(mFileListAdapter == null){
				QCL_Server server = ((IDrawerSetInfo)mActivity).getServer();
				mFileListAdapter = new MultiSelectAdapter(mActivity, server, session, mFileList, com.zendavel.qfile.R.layout.hd_listview_item,
		                  new String[] {"ItemImage","ItemTitle","ItemText", "ItemSize", "listImage"}, 
		                  new int[] { com.zendavel.qfile.R.id.ItemImage,R.id.ItemTitle,com.zendavel.qfile.R.id.ItemText, com.zendavel.qfile.R.id.ItemSize, com.zendavel.qfile.R.id.listImage}, currentPickMode.ordinal(), mListView);
				mFileListAdapter.setListViewType(true);
				mFileListAdapter.setOnFileInfoClickListener(this);
				mFileListAdapter.setOnFileItemClickListener(this);
				mFileGridAdapter = new MultiSelectAdapter(mActivity, server, session, mFileList, com.zendavel.qfile.R.layout.listview_item,
						  new String[] {"ItemImage","ItemTitle","ItemText", "ItemSize", "listImage"}, 
		                  new int[] { com.zendavel.qfile.R.id.ItemImage,R.id.ItemTitle,com.zendavel.qfile.R.id.ItemText, com.zendavel.qfile.R.id.ItemSize, com.zendavel.qfile.R.id.listImage},currentPickMode.ordinal(), mGridView);
				mFileGridAdapter.setListViewType(false);
				mFileGridAdapter.setOnFileInfoClickListener(this);
				mFileGridAdapter.setOnFileItemClickListener(this);
			}else{
				mFileListAdapter.setData(mFileList);
				mFileGridAdapter.setData(mFileList);
			}
			//  File List
			if(mFileList != null){
				// The folder view is cleared and refilled in list order: folders as type 0, with
				// an extra false argument for the recycle bin, and files as type 1.
				mFileListGridView.dropItemList();
				if(mFileList.size()>0){
					for(int index=0;index<mFileList.size();index++){
						FileItem file = mFileList.get(index);
						if(CommonResource.isFolderType(file.getType())){
							if(CommonResource.isRecycleBinFolder(file.getName())){
								mFileListGridView.addItem(0, file.getName(), true, true, false, file);								
							}else{
								mFileListGridView.addItem(0, file.getName(), true, true, file);
							}
						}else{
							mFileListGridView.addItem(1, file.getName(), true, true, file);
						}
					}
				}
				updateMarqueeDisplay();
				// false keeps the scroll position. The flag is consumed here, so the next rebuild
				// scrolls normally unless someone sets it again.
				mFileListGridView.notifyDataSetChanged((mKeepCurrnetPos==false));
				mKeepCurrnetPos = false;
			}
			// Both adapters take the folder they show from CommonResource, which must already hold
			// the loaded folder.
			mFileListAdapter.setCurrentPath(CommonResource.getCurrentSearchFolderPath());
			mFileGridAdapter.setCurrentPath(CommonResource.getCurrentSearchFolderPath());
		}
	}
	/**
	 * Maps context menu ids to detail commands: 2 opens (command 0), 3 sends (command 2), 4
	 * deletes (command 8) and 5 renames (command 5). Any other id returns false so that other
	 * handlers can take it.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int doItem = 0;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo(); 
		doItem = info.position;
		boolean isDirectory = false;
		// Only FOLDER_TYPE counts as a directory here; sync folders do not.
		if(mFileList.get(doItem).getType().equals(CommonResource.FOLDER_TYPE)){
			isDirectory = true;
		}

		switch (item.getItemId()) {
		case 2:
			doFileDetailCommand(isDirectory, doItem, 0);
			break;

		case 3:
			doFileDetailCommand(isDirectory, doItem, 2);
			break;

		case 4:
			doFileDetailCommand(isDirectory, doItem, 8);
			break;
		case 5:
			doFileDetailCommand(isDirectory, doItem, 5);
			break;
		default:
			return false;
		}
		return true;
	}
	//option menu item call back function
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case com.zendavel.qfile.R.id.action_upload:
			enterUploadEvent.onClick(null);
			break;
		case com.zendavel.qfile.R.id.action_add_folder:
			enterAddFolderEvent.onClick(null);
			break;
		case com.zendavel.qfile.R.id.action_edit:
			if (mActionMode != null) {
				break;
			}
			mMultiSelectFromLongClick = false;
			pickModeEvent.onClick(null);
			mFileListGridView.setActionMode(true);
			break;
		case com.zendavel.qfile.R.id.action_refresh:
			enterRefreshEvent.onClick(null);
			break;
		case com.zendavel.qfile.R.id.action_empty_recycle_bin:
			doEmptyRecycleBin(currentPath);
			break;
		case com.zendavel.qfile.R.id.action_sorting:
			showSortingOptionMenu(false);
			break;
		case com.zendavel.qfile.R.id.action_view:
			viewTypeChanged(!mListViewType);
			break;
		}
		return super.onOptionsItemSelected(item);
	}
    
    /**
     * The swipe spinner is stopped at once because enterRefreshEvent shows its own progress
     * dialog.
     */
    @Override
    public void onRefresh() {
        if(mSwipeRefreshLayout.isRefreshing()){
        	mSwipeRefreshLayout.setRefreshing(false);
        }
        enterRefreshEvent.onClick(null);
    }

    //Upload option menu
    private void showUploadOptionMenu(){
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, android.R.layout.select_dialog_item);
        adapter.add(getResources().getString(R.string.select_dialog_upload_photo));
        adapter.add(getResources().getString(R.string.select_dialog_upload_camera));
        adapter.add(getResources().getString(R.string.select_dialog_upload_video_camera));
        adapter.add(getResources().getString(R.string.str_from_the_download_folder));
        adapter.add(getResources().getString(R.string.str_from_the_sd_card));
        
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setAdapter(adapter, new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, final int which) {
                
                final QCL_Server server = ((IDrawerSetInfo)mActivity).getServer();
                
                switch(which){
                case 0://from photo gallery
                    // Without mounted external storage the gallery is not opened and a warning is
                    // shown.
                    if(!CommonResource.isExternalStorageExist()){
                        new AlertDialog.Builder(mActivity)
                        .setCancelable(false)
                        .setTitle(R.string.warning)
                        .setMessage(R.string.noExternalStorageMounted)
                        .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                    }else{
                        Intent intent = new Intent();
                        intent.setClass(mActivity, UploadPhotoGalleryActivity.class);
                        intent.putExtra("server", server);
                        intent.putExtra("UploadFromPath", currentPath);
                        mActivity.startActivityForResult(intent, 113);
                    }
                    break;
                case 1://camera
                    // Both permissions 200 and 130 must be granted before the camera check runs.
                    DynamicPermissionManager.getInstance().checkPermission(mActivity, new ArrayList<Integer>(){{add(Integer.valueOf(200));add(Integer.valueOf(130));}}, new QBU_DynamicPermissionCallback() {
					    @Override
					    public void onPermissionsGranted() {
					    	try {
								mHasCamera = CameraConfigurationManager.checkFrontFacingCameraExist() || CameraConfigurationManager.checkBackFacingCameraExist();
						  } catch (Exception e) {
								DebugLog.log(e);
								Toast.makeText(mActivity, R.string.connectCameraFail, Toast.LENGTH_SHORT).show();
						  }
						  if(mHasCamera){
					    	Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
					    	// The capture target comes from FileUploadController for this session
					    	// and is kept in the static outputFileUri so that onActivityResult can
					    	// find it.
					    	outputFileUri = QCL_Uri.fromFile(FileUploadController.getCameraUploadFile(session, mActivity),mActivity,intent);
					        intent.putExtra("output", outputFileUri);
					        mActivity.startActivityForResult(intent, 111);
						  }else{
							new AlertDialog.Builder(mActivity)
							.setCancelable(false)
							.setTitle(R.string.warning)
							.setMessage(R.string.no_camera_device)
							.setPositiveButton(mActivity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
							    @Override
							    public void onClick(DialogInterface dialog, int which) {
							        dialog.dismiss();
							    }
							}).create().show();
						  }
					  }

					  @Override
					  public void onPermissionsDenied(ArrayList<Integer> deniedPermissionList) {
						Toast.makeText(mActivity, getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_SHORT).show();
					  }
					});
                    
                    break;
                case 2://video camera 
                	DynamicPermissionManager.getInstance().checkPermission(mActivity, new ArrayList<Integer>(){{add(Integer.valueOf(200));add(Integer.valueOf(130));}}, new QBU_DynamicPermissionCallback() {
					    @Override
					    public void onPermissionsGranted() {
					    	try {
								mHasCamera = CameraConfigurationManager.checkFrontFacingCameraExist() || CameraConfigurationManager.checkBackFacingCameraExist();
						  } catch (Exception e) {
								DebugLog.log(e);
								Toast.makeText(mActivity, R.string.connectCameraFail, Toast.LENGTH_SHORT).show();
						  }
						  if(mHasCamera){
						    	Intent intent = new Intent("android.media.action.VIDEO_CAPTURE");
						    	outputFileUri = QCL_Uri.fromFile(FileUploadController.getVideoCameraUploadFile(session, mActivity),mActivity,intent);
						        intent.putExtra("output", outputFileUri);
						        mActivity.startActivityForResult(intent, 112);
						  }else{
							new AlertDialog.Builder(mActivity)
							.setCancelable(false)
							.setTitle(R.string.warning)
							.setMessage(R.string.no_camera_device)
							.setPositiveButton(mActivity.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
							    @Override
							    public void onClick(DialogInterface dialog, int which) {
							        dialog.dismiss();
							    }
							}).create().show();
						  }
					  }

					  @Override
					  public void onPermissionsDenied(ArrayList<Integer> deniedPermissionList) {
						Toast.makeText(mActivity, getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_SHORT).show();
					  }
					});
                    break;
                case 3://download folder
                	{
                		Intent newIntent = new Intent();
                		newIntent.setClass(mActivity, UploadFilesActivity.class);
                		newIntent.putExtra("server", server);
                		newIntent.putExtra("UploadFromPath", currentPath);
                		// MODE 0 and MODE 1 tell UploadFilesActivity which of the two local
                		// sources to browse.
                		newIntent.putExtra("MODE", 0);
                		mActivity.startActivityForResult(newIntent, 113);
                	}
                    break;
                case 4://SD card
                	{
                		Intent newIntent = new Intent();
                		newIntent.setClass(mActivity, UploadFilesActivity.class);
                		newIntent.putExtra("MODE", 1);
                		newIntent.putExtra("server", server);
                		newIntent.putExtra("UploadFromPath", currentPath);
                		mActivity.startActivityForResult(newIntent, 113);
                	}
                    
                    break;
                }
                
                dialog.dismiss();
            }
            
        });
        
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Handles results from the capture and upload screens. A successful capture (111, 112) queues
     * the captured file for thumbnail and upload to currentPath, starts the upload service,
     * requests a silent reload and opens the upload page of the background task screen with
     * request 113. Request 113 reloads silently, keeping the scroll position, when it returns
     * RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	switch( requestCode ) {
    	case 111:
    	case 112:
            if(resultCode == Activity.RESULT_OK){
                // A missing capture file and a null upload service both end in the upload-failed
                // toast.
                if(!(new File(QCL_Uri.getPath(outputFileUri)).exists()) || mUploadService == null){
                	Toast.makeText(mActivity, R.string.uploading_fail, Toast.LENGTH_LONG).show();
                    break;
                }
    		
                QCL_Server server = ((IDrawerSetInfo)mActivity).getServer();
                FileItem uploadItem = FileItem.convertToMediaFileItem(QCL_Uri.getPath(outputFileUri));
                String realFolderPath = currentPath;
                String displayFolderPath = CommonResource.transferRealtoDispalyPath(mActivity, realFolderPath);
                
                CommonResource.addThumbnailUploadTask(mActivity, server, uploadItem, realFolderPath, displayFolderPath);
                mUploadService.addUploadItem(server,	uploadItem, realFolderPath, displayFolderPath, true);
                
                Intent mIntent = new Intent();
            	mIntent.setClass(mActivity, UploadService.class);
            	mIntent.putExtra("server", server);
                mActivity.startService(mIntent);
                
                mNeedRefresh = true;
                
                // open the upload page of the background task list
                Intent intent = new Intent();
                intent.putExtra("bg_task_page_type", 2);
                intent.setClass(mActivity, QfileBackgroundTaskActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mActivity.startActivityForResult(intent, 113);
    		}else if(resultCode != Activity.RESULT_CANCELED){
    			Toast.makeText(mActivity, R.string.uploading_fail, Toast.LENGTH_LONG).show();
    		}
    		break;
    	case 113:
            if( resultCode == Activity.RESULT_OK ){
                BackgroundOperationTask bt = new BackgroundOperationTask(CommonResource.getCurrentSearchFolderPath(), null);
                bt.mSilentMode = true;
                mKeepCurrnetPos = true;
                bt.execute("doListItemsInCurrentPath");
            }
    		break;
    	}
    }
	/**
	 * Saves the new sorting type and direction in preferences and reloads from the first page only
	 * when one of them changed. The load tasks read both values back from preferences.
	 */
	@Override
	protected void sortingTypeChanged(int oldSortingType, int oldSortingDirection, int sortingType, int sortingDirection, boolean openSortingOptionMenu) {
		
		if(oldSortingType != sortingType || oldSortingDirection != sortingDirection){
        	SharedPreferences.Editor setting = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", android.content.Context.MODE_PRIVATE).edit();
        	setting.putInt("file_list_sorting_type", sortingType);
        	setting.putInt("file_list_sorting_direction", sortingDirection);
        	setting.commit();	
			enterRefreshEvent.onClick(null);
		}
	}
    
	//default dlna option menu
    private void showDLNAOptionMenu(){
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mActivity, android.R.layout.select_dialog_item);
        adapter.add(getResources().getString(R.string.str_dialog_photo_file));
        adapter.add(getResources().getString(R.string.str_dialog_audio_file));
        adapter.add(getResources().getString(R.string.str_dialog_video_file));
        adapter.add(getResources().getString(R.string.str_dialog_dlna_control));
        
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(getString(R.string.str_dialog_title_dlna));
        builder.setAdapter(adapter, new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, final int which) {
                
                ArrayList<FileItem> mediaList = new ArrayList<FileItem>(); 
                final QCL_Server server = ((IDrawerSetInfo)mActivity).getServer();
                Intent intent = new Intent(mActivity, MultiMediaDeviceActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("MultiMediaDeviceType", "DLNA");
                intent.putExtras(bundle);
                intent.putExtra("server", server);

                switch(which){
                case 0://photo file
                    mediaList = ListController.getMediaFileList(mFileList, CommonResource.PHOTO_TYPE);
                    if(mediaList.size() > 0){
                        MultiMediaDeviceActivity.setFileList(mediaList);
                        startActivity(intent);
                    }else{
                        new AlertDialog.Builder(mActivity)
                        .setCancelable(false)
                        .setTitle(R.string.warning)
                        .setMessage(R.string.str_no_file_to_play)
                        .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                    }
                    break;
                case 1://audio file
                    mediaList = ListController.getMediaFileList(mFileList, CommonResource.AUDIO_TYPE);
                    if(mediaList.size() > 0){
                        MultiMediaDeviceActivity.setFileList(mediaList);
                        startActivity(intent);
                    }else{
                        new AlertDialog.Builder(mActivity)
                        .setCancelable(false)
                        .setTitle(R.string.warning)
                        .setMessage(R.string.str_no_file_to_play)
                        .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                    }
                                        
                    break;
                case 2://video file
                    mediaList = ListController.getMediaFileList(mFileList, CommonResource.VIDEO_TYPE);
                    if(mediaList.size() > 0){
                        MultiMediaDeviceActivity.setFileList(mediaList);
                        startActivity(intent);
                    }else{
                        new AlertDialog.Builder(mActivity)
                        .setCancelable(false)
                        .setTitle(R.string.warning)
                        .setMessage(R.string.str_no_file_to_play)
                        .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                    }
                    break;
                case 3://DLNA control
                    MultiMediaDeviceActivity.setFileList(mediaList);
                    startActivity(intent);
                    
                    break;
                }
                
                dialog.dismiss();
            }
            
        });
        
        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Sets the upper menu's visibility and records it in showUpperMenu.
     */
    public void ShowHideUpperMene(int ShowUp){
        FrameLayout UpperObj = (FrameLayout)mRootView.findViewById(com.zendavel.qfile.R.id.UpperLayout);
        UpperObj.setVisibility(ShowUp);
        showUpperMenu = ShowUp;
    }

    /**
     * Any key on the waiting dialog, including back, cancels the pending item and clears
     * currentFile. Returning false lets the dialog still handle the key itself.
     *
     * Any key on the progress dialog flags the pending cast/open as cancelled and drops the
     * selected file. It returns false so the dialog still handles the key itself, for example Back
     * dismissing it.
     */
    public class ProgressDlgOnKeyListener implements DialogInterface.OnKeyListener{

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // mCancelClickItemCastProcess is set before currentFile is cleared, so
            // BaseChromecastListener.onRemoteMediaInvoke sees the cancel and opens no player.
            mCancelClickItemCastProcess = true;
            currentFile=null;
            return false;
        }
    }
    /**
     * Switches the views to multi-select: multiple choice on list and grid, the multi menu instead
     * of the footer, every position unselected in both adapters, and a count label of 0, or 1
     * after a long press. It starts the action mode through the activity, which must be a
     * QBU_Toolbar.
     */
    private void showMultiSelectMode() {
        if (mListView == null) {
            mListView = (ListView) mRootView.findViewById(com.zendavel.qfile.R.id.MediaCenterListView);
        }
        if (mGridView == null) {
            mGridView = (GridView) mRootView.findViewById(com.zendavel.qfile.R.id.MediaCenterGridView);
        }
        mListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        mGridView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        footerMenu.setVisibility(View.GONE);
        multiMenu.setVisibility(View.VISIBLE);

        ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.backButton)).setVisibility(View.INVISIBLE);
        ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.homeButton)).setVisibility(View.INVISIBLE);
        ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.searchButton)).setVisibility(View.INVISIBLE);
        ((RelativeLayout) mRootView.findViewById(com.zendavel.qfile.R.id.filterLayout)).setVisibility(View.GONE);


        ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.multi_all)).setVisibility(View.VISIBLE);
        ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton)).setVisibility(View.INVISIBLE);
        ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.button_Close)).setVisibility(View.VISIBLE);

        // The count of 1 after a long press is only displayed. The adapters' maps are cleared just
        // below, and for list and grid rows the toggle that onItemLongClickListener runs
        // afterwards selects the pressed item.
        int selectCount = 0;
        if(mMultiSelectFromLongClick) {
            selectCount = 1;
        }

        if(mFileListAdapter != null) {
            int listCount = mFileListAdapter.getCount();
            for (int index = 0; index < listCount; index++) {
                mFileListAdapter.isSelected.put(index, false);
            }
        }
        if(mFileGridAdapter != null) {
            int gridCount = mFileGridAdapter.getCount();
            for (int index = 0; index < gridCount; index++) {
                mFileGridAdapter.isSelected.put(index, false);
            }
        }

        ((TextView)mRootView.findViewById(com.zendavel.qfile.R.id.selectCount)).setText(""+selectCount);

        ShowHideUpperMene(View.GONE);

        mRootView.findViewById(com.zendavel.qfile.R.id.Upper).setVisibility(View.GONE);
        mRootView.findViewById(com.zendavel.qfile.R.id.Upper_EditMore).setVisibility(View.VISIBLE);

        mActionMode = ((QBU_Toolbar)mActivity).startSupportActionMode(mActionModeCallback);

        selectCountChanged(selectCount);
    }

    /**
     * Returns the views to single selection. Finishing the action mode first runs
     * onDestroyActionMode, which clears both selection maps. At the root, "/" or "", the search
     * and multi-select buttons are hidden.
     */
    private void showSingleSelectMode() {
        if(mActionMode != null) {
            mActionMode.finish();
        }

        try {
            if (mListView == null) {
                mListView = (ListView) mRootView.findViewById(com.zendavel.qfile.R.id.MediaCenterListView);
            }
            mListView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
            if (mGridView == null) {
                mGridView = (GridView) mRootView.findViewById(com.zendavel.qfile.R.id.MediaCenterGridView);
            }
            mGridView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
            multiMenu.setVisibility(View.GONE);
            footerMenu.setVisibility(View.VISIBLE);
            ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.backButton)).setVisibility(View.VISIBLE);
            ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.homeButton)).setVisibility(View.VISIBLE);
            ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.multi_all)).setVisibility(View.INVISIBLE);
            if (currentPath.equals("/") || currentPath.equals("")) {
                ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.searchButton)).setVisibility(View.INVISIBLE);
                ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton)).setVisibility(View.INVISIBLE);
            } else {
                ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.searchButton)).setVisibility(View.VISIBLE);
                ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton)).setVisibility(View.VISIBLE);
            }
            ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.button_Close)).setVisibility(View.INVISIBLE);

            ShowHideUpperMene(View.GONE);
            mRootView.findViewById(com.zendavel.qfile.R.id.Upper).setVisibility(View.VISIBLE);
            mRootView.findViewById(com.zendavel.qfile.R.id.Upper_EditMore).setVisibility(View.GONE);
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Toggles between single and multi pick mode. It does nothing before the list view exists,
     * with no results, or with no adapter for the current view type. The mode is changed before
     * the show method runs, which onDestroyActionMode relies on, and only the adapter of the
     * current view type receives the new mode.
     */
    private void pickModeClickProcess(boolean clickHomeButton) {

        if (mListView == null) {
            return;
        }
        if (mFileList == null || mFileList.size() < 1) {
            return;
        }
        MultiSelectAdapter nFileFoldAdapter = null;

        if(mListViewType){
            nFileFoldAdapter = mFileListAdapter;
        }else{
            nFileFoldAdapter = mFileGridAdapter;
        }

        if (nFileFoldAdapter == null) {
            return;
        }
            switch (currentPickMode) {
                case MODE_MULTI_PICK:
                    currentPickMode = PickMode.MODE_SINGLE_PICK;
                    showSingleSelectMode();
                    break;
                case MODE_SINGLE_PICK:
                    currentPickMode = PickMode.MODE_MULTI_PICK;
                    showMultiSelectMode();
                    break;
            }

            try {
                nFileFoldAdapter.setMode(currentPickMode.ordinal());
                nFileFoldAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                DebugLog.log(e);
            }
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(((EditText)mRootView.findViewById(com.zendavel.qfile.R.id.filter_edit)).getWindowToken(), 0);
        }
    }

    /**
     * Forces single pick mode under the same preconditions as pickModeClickProcess. Called while
     * already in single mode, it just refreshes the same views.
     */
    private void resetToSinglePickMode(){
        if (mListView == null) {
            return;
        }
        if (mFileList == null || mFileList.size() < 1) {
            return;
        }
        MultiSelectAdapter nFileFoldAdapter = null;

        if(mListViewType){
            nFileFoldAdapter = mFileListAdapter;
        }else{
            nFileFoldAdapter = mFileGridAdapter;
        }

        if (nFileFoldAdapter == null) {
            return;
        }
        currentPickMode = PickMode.MODE_SINGLE_PICK;
        showSingleSelectMode();

        try {
            nFileFoldAdapter.setMode(currentPickMode.ordinal());
            nFileFoldAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }
    /**
     * Flips the upper menu between visible and gone, starting from the visibility last recorded.
     */
    private void updateUpperMenuStatus() {
        if (showUpperMenu == View.VISIBLE)
            showUpperMenu = View.GONE;
        else
            showUpperMenu = View.VISIBLE;

        ShowHideUpperMene(showUpperMenu);
    }

    /**
     * Asks for permission 200. On grant it fills the progress dialog with the file's icon and
     * name, resets the bar to 0, shows it, raises both loading flags and starts the worker
     * prepared by singleEvent. The flags are set before start so the worker sees downloadFlag as
     * true. A denial shows a toast and leaves the worker unstarted.
     */
    private void startOpenThread() {
        int requestId = 200;
        DynamicPermissionManager.getInstance().checkPermission(mActivity, requestId, new QBU_DynamicPermissionCallback(){

            @Override
            public void onPermissionsGranted() {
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
            public void onPermissionsDenied(ArrayList<Integer> permissionsType) {
                Toast.makeText(mActivity, getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Chooses between downloading and opening a local copy. When the server, or otherwise the
     * session's server, is set up as TV remote by auto, the local transfer path for currentFile is
     * built and used if a file exists there. In every other case the download dialog runs.
     */
    private void startOpenIn() {
        boolean download = true;
        QCL_Server server = ((IDrawerSetInfo)mActivity).getServer();
        if (server != null) {
                if(server.isTVRemoteByAuto())
                    download=false;

        } else if (session != null && session.getServer() != null) {
            server = session.getServer();
            if(server.isTVRemoteByAuto())
                download=false;
        }

        if (!download) {
            String downloadPath = "";
            // A non-empty real local path selects the real-path variant of the local transfer
            // path.
            if(!CommonResource.getCurrentRealLoaclPath().isEmpty())
                downloadPath = QCL_BoxServerUtil.getTasLocalRealTransferPath(server, CommonResource.getCurrentFullFolderPath(currentFile), false);
            else
                downloadPath = QCL_BoxServerUtil.getTasLocalTransferPath(server, CommonResource.getCurrentFullFolderPath(currentFile), false);
            downloadFile = new File(downloadPath);
            download = !downloadFile.exists();
        }


        if (download) {
            startOpenThread();
        } else {
            openWithOtherAPP();
        }
    }

    /**
     * Opens downloadFile with ACTION_VIEW and the MIME type from its name. A null file does
     * nothing, and a missing viewer shows a toast.
     */
    private void openWithOtherAPP() {
        if (downloadFile == null)
            return;

        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setDataAndType(QCL_Uri.fromFile(downloadFile,getContext(),intent),mMimeTypes.getMimeType(downloadFile.getName()));

        FileDetail.setFileItem(currentFile);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mActivity, R.string.str_please_check_you_have_appropriate_application_to_open_it, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }
    /**
     * Copies ListController's progress into the bar and reposts itself on progressHandler 300 ms
     * later while downloadFlag is true, so polling stops by itself once the flag is cleared.
     */
    private void updateProgress(){
        temp = ListController.getProgress();
        progress.setProgress(temp);
        if(downloadFlag) {
            progressHandler.postDelayed(update_progress, 300);
        }
    }

    /**
     * Opens the photo player on currentFile with every photo in mFileList as the playlist. The
     * server's unique ID falls back to the session's server, and the player manager is told
     * whether a cast application is connected. Request 113 reloads the list when the player
     * returns OK.
     */
    private void gotoPhotoPlayer() {
        if (currentFile == null)
            return;

        ArrayList<FileItem> photoList = ListController.getPhotoList(mFileList);

        PhotoPlayer.setPhotoList(photoList, currentFile);

        Intent intent = new Intent();
        QCL_Server server = ((IDrawerSetInfo)mActivity).getServer();
        String tempUniqueId = "";
        if (server != null) {
            tempUniqueId = server.getUniqueID();
        } else if (session != null && session.getServer() != null) {
            tempUniqueId = session.getServer().getUniqueID();
        }

        if(mPhotoPlayerManager != null)
            mPhotoPlayerManager.playbackSongList(photoList, currentFile, mCastManager.isApplicationConnected(), tempUniqueId, 1);

        intent.putExtra("server", server);
        intent.putExtra("session", session);

        intent.setClass(mActivity, PhotoPlayer.class);
        mActivity.startActivityForResult(intent, 113);
    }

    /**
     * If the audio player manager already plays currentFile, the player is brought to the front
     * instead of restarted. Otherwise every audio file in mFileList becomes the playlist, and the
     * player starts with the server and session as extras.
     */
    private void gotoAudioPlayer() {
        if (currentFile == null)
            return;

        if(mAudioPlayerManager != null && mAudioPlayerManager.iSamesAudio(currentFile)) {
            Intent intent = new Intent(mActivity, AudioPlayer.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            startActivity(intent);
            return;
        }

        ArrayList<FileItem> audioList = ListController.getAudioList(mFileList);

        AudioPlayer.setAudioList(audioList, currentFile);

        QCL_Server server = ((IDrawerSetInfo)mActivity).getServer();
        String tempUniqueId = "";
        if (server != null) {
            tempUniqueId = server.getUniqueID();
        } else if (session != null && session.getServer() != null) {
            tempUniqueId = session.getServer().getUniqueID();
        }

        if(mAudioPlayerManager != null)
            mAudioPlayerManager.playbackSongList(audioList, currentFile, mCastManager.isApplicationConnected(), tempUniqueId, 3);

        Intent intent = new Intent();
        intent.setClass(mActivity, AudioPlayer.class);
        intent.putExtra("server", server);
        intent.putExtra("session", session);

        startActivity(intent);
    }

    /**
     * Builds a video info at position 0 with no resume from the file's path and name joined with
     * "/", stores the duration read from that path, and lets the user choose a player.
     */
    private void gotoVideoPlayer() {
        boolean resume = false;
        VideoInfo videoInfo = new VideoInfo(0,resume);
        videoInfo.setMediaURL(currentFile.getPath() + "/" + currentFile.getName());
        currentFile.setDuration(String.valueOf(FileUtils.getLocalFileDuration(currentFile.getPath() + "/" + currentFile.getName())));
        CommonResource.showVideoPlayerSelectDlg(getActivity(), null, currentFile, videoInfo);
    }

    /**
     * Remembers the type and clears the cancel flag before showing the waiting dialog, whose key
     * listener can set the flag again.
     */
    private void showWaitCastProcessDlg(String itemType){
        mSelectItemType = itemType;
        mCancelClickItemCastProcess = false;
        mCastProgressHandler = QBU_DialogManagerV2.getWaitingDialogHandler(getActivity(),"",false,new ProgressDlgOnKeyListener());
        mCastProgressHandler.sendEmptyMessage(1);
    }

    /**
     * Loads the MIME type table from the mimetypes XML resource. A parse or read failure is logged
     * and rethrown as RuntimeException, and the parser is closed in every case.
     */
    private void getMimeTypes()
    {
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
     * totalItem is the total the server reports for the folder; the more label and the automatic
     * page load compare against it.
     */
    public void setTotal(int aTotal) {
        totalItem = aTotal;
    }

    public void setCacheCount(int cacheCount) {
        this.cacheCount = cacheCount;
    }

    public int getCacheCount() {
        return this.cacheCount;
    }

    // Shows the current path, relative to the search folder, in the path bar (at most the last four segments)
    private void setPath() {
        int[] pathViews = {com.zendavel.qfile.R.id.CurrentPath, com.zendavel.qfile.R.id.CurrentPath2,
                com.zendavel.qfile.R.id.CurrentPath3, com.zendavel.qfile.R.id.CurrentPath4};
        try {
            String displayPath = new String(currentPath);
            if (mParentPath != null) {
                String parentPath = mParentPath.startsWith("qtf://")
                        ? "/home/.Qsync/.qtf_TeamFolder" + File.separator + mParentPath : mParentPath;
                displayPath = displayPath.replace(parentPath, "");
            } else {
                displayPath = displayPath.replace(mSearchFolderPath, "");
            }
            if (displayPath.isEmpty()) {
                displayPath = "/";
            }
            // The home prefix is shortened for display, and inside it the team-folder directory
            // shows the translated accepted-team-folder name.
            if (displayPath.startsWith("/home/.Qsync")) {
                displayPath = displayPath.replace("/home/.Qsync", "/Qsync");
            }
            if (displayPath.startsWith("/Qsync")) {
                displayPath = displayPath.replace("/.qtf_TeamFolder", File.separator + getString(R.string.accepted_team_folder));
            }
            // the team folder prefix is masked so that splitting on "/" keeps it in one segment
            String[] segments = displayPath.replace("qtf://", "@qtf+temp_").split("/");
            // segments has an empty first entry, so "/a/b" gives "", "a", "b". With at most four
            // entries, view 0 is hidden with RootPath shown in its place, each other view i shows
            // segments[i], and views without an entry are hidden. With more entries the views show
            // the last four: for "/a/b/c/d/e" (six entries), view i shows segments[2+i], b to e,
            // and RootPath is hidden.
            for (int i = 0; i < pathViews.length; i++) {
                TextView pathView = (TextView) mRootView.findViewById(pathViews[i]);
                if (i != 0 && (segments.length <= 0 || i >= segments.length)) {
                    pathView.setVisibility(View.INVISIBLE);
                    pathView.setFocusable(false);
                } else {
                    pathView.setVisibility(View.VISIBLE);
                    // Every shown view except the current folder's is focusable, so the last
                    // segment is not offered as a link.
                    if (i < segments.length - 1) {
                        pathView.setFocusable(true);
                    } else {
                        pathView.setFocusable(false);
                    }
                    if (pathViews.length < segments.length) {
                        String displayName = CommonResource.getRemoteFolderDisplayName(segments[segments.length - pathViews.length + i])
                                .replace("@qtf+temp_", "qtf://");
                        if (displayName.startsWith("qtf://")) {
                            displayName = CommonResource.getTeamFolderDisplayName(displayName);
                        }
                        pathView.setText(displayName);
                        if (i == 0) {
                            pathView.setVisibility(View.VISIBLE);
                            mRootView.findViewById(com.zendavel.qfile.R.id.RootPath).setVisibility(View.GONE);
                            mRootView.findViewById(com.zendavel.qfile.R.id.RootPath).setFocusable(false);
                        }
                        if (i < pathViews.length - 1) {
                            pathView.setFocusable(true);
                        } else {
                            pathView.setFocusable(false);
                        }
                    } else if (i == 0) {
                        pathView.setText("/");
                        pathView.setVisibility(View.GONE);
                        pathView.setFocusable(false);
                        mRootView.findViewById(com.zendavel.qfile.R.id.RootPath).setVisibility(View.VISIBLE);
                        mRootView.findViewById(com.zendavel.qfile.R.id.RootPath).setFocusable(true);
                        mRootView.findViewById(com.zendavel.qfile.R.id.RootPath).setOnClickListener(pathEvent);
                    } else {
                        String displayName = CommonResource.getRemoteFolderDisplayName(segments[i]).replace("@qtf+temp_", "qtf://");
                        if (displayName.startsWith("qtf://")) {
                            displayName = CommonResource.getTeamFolderDisplayName(displayName);
                        }
                        pathView.setText(displayName);
                    }
                    pathView.setOnClickListener(pathEvent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens audio in another app through its viewer URL. The URL is also stored as the file's HTTP
     * path and shown through ConfigDebugToast.
     */
    private void streamingAudioWithOtherApps() {
        if (currentFile != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);


            String urlString = currentFile.getPath().replace("func=download", "func=get_viewer");
            currentFile.setHttpPath(urlString);
            Uri uri = QCL_Uri.parse(currentFile.getHttpPath(), getContext(), intent);

            String streamingUrl="http Link: " + currentFile.getHttpPath();
            ConfigDebugToast.show(mActivity, streamingUrl, Toast.LENGTH_LONG);

            DebugLog.log("currentFile.getPath(): " + currentFile.getPath());
            DebugLog.log("currentFile.getHttpPath(): " + currentFile.getHttpPath());
            intent.setDataAndType(uri, mMimeTypes.getMimeType(currentFile.getName()));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(mActivity, R.string.str_please_check_you_have_appropriate_application_to_open_it, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
    }

    /**
     * Puts the count in the action mode title, or no title at 0, and invalidates the mode so
     * onPrepareActionMode recalculates visibility. Without an action mode the count is not stored.
     */
    private void selectCountChanged(int selCnt) {
        if (mActionMode == null)
            return;
        mSelectCount = selCnt;
        mActionMode.setTitle(mSelectCount > 0 ? String.valueOf(mSelectCount) : null);
        mActionMode.invalidate();
    }

    /**
     * Recomputes the folder view's column count for the new orientation.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mFileListGridView != null)
            mFileListGridView.setColumnCount(getFolderViewColumns(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE));
    }

    /**
     * Opens a local file with ACTION_VIEW, with a toast when it does not exist or when no app can
     * show it.
     */
    private void openFile(File f) {
        if (f.exists() == false) {
            Toast.makeText(mActivity, R.string.error_file_does_not_exists, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(QCL_Uri.fromFile(f,getContext(),intent), mMimeTypes.getMimeType(f.getName()));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mActivity, R.string.str_please_check_you_have_appropriate_application_to_open_it, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Shares a local file through a chooser; files longer than 20000000 bytes are refused with a
     * toast.
     */
    private void sendFile(File f) {
        long length = f.length();
        if (length > 20000000) {
            Toast.makeText(mActivity, R.string.over20m, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType(mMimeTypes.getMimeType(f.getName()));
        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_Title) + " - " + f.getName());
        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_Title) + " - " + f.getName());
        intent.putExtra(Intent.EXTRA_STREAM, QCL_Uri.fromFile(f,getContext(),intent));
        Intent chooser = Intent.createChooser(intent, getString(R.string.menu_send));
        try {
            startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mActivity, R.string.send_not_available, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Confirms, then deletes a local file or folder through RecursiveDeleteTask.
     */
    private void showDeleteFileDialog(final File f) {
        AlertDialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(getString(R.string.really_delete, f.getName())).setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    deleteFileOrFolder(f);
                }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // do nothing
                }
        });
        dialog = builder.create();
        dialog.show();
    }
    
    private void deleteFileOrFolder(File f) {
        new RecursiveDeleteTask().execute(f);
    }

    /**
     * Prompts for a new local name, labelling the field as a file name when f is not a directory.
     */
    private void showRenameFileDialog(final File f) {
        AlertDialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View content = inflater.inflate(com.zendavel.qfile.R.layout.dialog_new_folder, null);
        TextView label = (TextView)content.findViewById(com.zendavel.qfile.R.id.foldernametext);
        if (label != null && f.isDirectory() == false)
            label.setText(R.string.file_name);
        final EditText filename = (EditText)content.findViewById(com.zendavel.qfile.R.id.foldername);
        filename.setText(f.getName());
        builder.setTitle(R.string.menu_rename).setView(content);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    renameFileOrFolder(f, filename.getText().toString());
                }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // do nothing
                }
        });
        dialog = builder.create();
        dialog.show();
    }
    
    /**
     * A new name without a dot gets the old file's extension from FileUtils.getExtension. The file
     * stays in its directory, which is taken from the text before the last "/" of its absolute
     * path.
     */
    private void renameFileOrFolder(File f, String newName) {
        // Keep the original extension when the new name has none
        if (newName != null && newName.length() > 0 && newName.lastIndexOf('.') < 0) {
            newName = newName + FileUtils.getExtension(f.getName());
        }
        String path = f.getAbsolutePath();
        int pos = path.lastIndexOf('/');
        rename(f, FileUtils.getFile(path.substring(0, pos), newName));
    }

    /**
     * Renames a local file and refreshes the list on success. On failure the message depends on
     * whether the target path is a directory.
     */
    private void rename(File oldFile, File newFile) {
        int id = R.string.renameSuccessful;
        if (oldFile.renameTo(newFile)) {
            enterRefreshEvent.onClick(null);
        } else {
            id = (newFile.isDirectory() ? R.string.error_renaming_folder : R.string.error_renaming_file);
        }
        Toast.makeText(mActivity, id, Toast.LENGTH_SHORT).show();
    }
    /**
     * Sends the selection to the folder selector with function 4. Like every multi action, it
     * walks the selection map from 0 to size()-1, stops early on an empty selection or a
     * recycle-bin item, and keeps one path per name: the item's search path or the current search
     * folder. It uses startActivity, so closing the selector triggers no reload.
     */
    private void processCopy() {
        Map<Integer, Boolean> map = (mListViewType ? mFileListAdapter.isSelected : mFileGridAdapter.isSelected);
        ArrayList<String> name = new ArrayList();
        ArrayList<String> path = new ArrayList<>();
        ArrayList<FileItem> selectFiles = new ArrayList<>();
        int selectedItem = 0;
        for (int i = 0; i < map.size(); i++) {
            if (map.get(i) == true) {
                selectedItem++;
            }
        }
        if (selectedItem == 0) return;
        for (int i = 0; i < map.size(); i++) {
            if (map.get(i) == true) {
                selectFiles.add(mFileList.get(i));
                name.add(mFileList.get(i).getName());
                if (mFileList.get(i).getSearchPath() == null)
                    path.add(CommonResource.getCurrentSearchFolderPath());
                else
                    path.add(mFileList.get(i).getSearchPath());
            }
        }
        if (CommonResource.checkRecycleBin(mActivity, name) == true) return;
        QCL_Server server = ((IDrawerSetInfo) mActivity).getServer();
        Intent intent = new Intent();
        intent.setClass(mActivity, UploadFolderSelector.class);
        intent.putExtra("server", server);
        // The selector receives parallel name and path lists under "filename" and "filepath".
        intent.putExtra("function", 4).putExtra("filename", name).putExtra("filepath", path);
        startActivity(intent);
        if (null != mActionMode)
            mActionMode.finish();
    }

    /**
     * Shares up to ten selected photos as copies. Non-photo items are ignored, and no photos or
     * more than ten photos give a message. Otherwise the photos go to
     * startDownloadFileWithPermission with code 18.
     */
    private void processShareNow() {
        ((IDrawerSetInfo) mActivity).getServer();
        Map<Integer, Boolean> map = (mListViewType ? mFileListAdapter.isSelected : mFileGridAdapter.isSelected);
        ArrayList<String> name = new ArrayList();
        ArrayList<String> path = new ArrayList<>();
        ArrayList<FileItem> selectCompressFiles = new ArrayList<>();
        int selectedItem = 0;

        for (int i = 0; i < map.size(); i++) {
            if (map.get(i) == true) {
                selectedItem++;
            }
        }
        if (selectedItem == 0) return;
        for (int i = 0; i < map.size(); i++) {
            if (map.get(i) == true) {
                selectCompressFiles.add(mFileList.get(i));
                name.add(mFileList.get(i).getName());
                if (mFileList.get(i).getSearchPath() == null)
                    path.add(CommonResource.getCurrentSearchFolderPath());
                else
                    path.add(mFileList.get(i).getSearchPath());
            }
        }

        if (CommonResource.checkRecycleBin(mActivity, name) == true) return;

        selectMediaItem.clear();
        int photoItemCount = 0;

        for (int i = 0; i < selectCompressFiles.size(); i++) {

            if (selectCompressFiles.get(i).getType().equals(CommonResource.PHOTO_TYPE)) {
                ++photoItemCount;
                selectMediaItem.add(selectCompressFiles.get(i));
            }
        }

        String title = getActivity().getResources().getString(R.string.str_send_a_copy);
        if (photoItemCount == 0) {
            String message = mActivity.getResources().getString(R.string.str_only_support_photo_type);
            QBU_DialogManagerV2.showMessageDialog(getActivity(), title, message);
        } else if (photoItemCount > 10) {
            String message = mActivity.getResources().getString(R.string.str_only_support_10_photo);
            QBU_DialogManagerV2.showMessageDialog(getActivity(), title, message);
        } else {
            FileDetailDownloadFile fileDetailDownloadFile = new FileDetailDownloadFile(mActivity);
            fileDetailDownloadFile.startDownloadFileWithPermission(getActivity(), session, selectMediaItem, 18);
        }
        if (null != mActionMode)
            mActionMode.finish();
    }

    /**
     * Opens share-link settings for the selected items in the current search folder; the items'
     * own search paths are not passed on.
     */
    private void processSharelink() {

        QCL_Server server = ((IDrawerSetInfo) mActivity).getServer();

        Map<Integer, Boolean> map;
        map = (mListViewType ? mFileListAdapter.isSelected : mFileGridAdapter.isSelected);

        ArrayList<String> name = new ArrayList<String>();
        ArrayList<FileItem> sharelinkFiles = new ArrayList<>();
        int selectedItem = 0;

        for (int i = 0; i < map.size(); i++) {
            if (map.get(i) == true) {
                selectedItem++;
            }
        }
        if (selectedItem == 0) return;

        for (int i = 0; i < map.size(); i++) {
            if (map.get(i) == true) {
                sharelinkFiles.add(mFileList.get(i));
                name.add(mFileList.get(i).getName());
            }
        }
        if (CommonResource.checkRecycleBin(mActivity, name) == true) return;

        Intent intent = new Intent();
        intent = ShareLinkSettingEx.createIntent(mActivity, server, CommonResource.getCurrentSearchFolderPath(), sharelinkFiles);
        startActivity(intent);

        if (null != mActionMode)
            mActionMode.finish();
    }

    /**
     * Prepares the zip settings screen. Items found through search are listed by a path relative
     * to the search folder, built by getAdvanceSearchCgiFilePath after the team-folder prefix is
     * stripped. The archive name comes from the first selected item, without its last extension
     * for files: "photo.2020.jpg" becomes "photo.2020", while a folder name is kept whole.
     */
    private void processCompress() {

        Map<Integer, Boolean> map = (mListViewType ? mFileListAdapter.isSelected : mFileGridAdapter.isSelected);
        ArrayList<String> name = new ArrayList();
        ArrayList<String> path = new ArrayList<>();
        ArrayList<FileItem> selectCompressFiles = new ArrayList<>();
        int selectedItem = 0;

        for (int i = 0; i < map.size(); i++) {
            if (map.get(i) == true) {
                selectedItem++;
            }
        }
        if (selectedItem == 0) return;
        String compressedFileName = "";
        boolean isCompressedFolder = false;
        for (int i = 0; i < map.size(); i++) {
            if (map.get(i) == true) {
                selectCompressFiles.add(mFileList.get(i));
                if (mFileList.get(i).getSearchPath() == null) {
                    path.add(CommonResource.getCurrentSearchFolderPath());
                    name.add(mFileList.get(i).getName());
                } else {
                    path.add(mFileList.get(i).getSearchPath());
                    String searchFolder = CommonResource.getCurrentSearchFolderPath();
                    if (searchFolder.startsWith("/home/.Qsync/.qtf_TeamFolder/")) {
                        searchFolder = searchFolder.replace("/home/.Qsync/.qtf_TeamFolder/", "");
                    }
                    name.add(CommonResource.getAdvanceSearchCgiFilePath(mFileList.get(i).getSearchPath() + File.separator + mFileList.get(i).getName(), searchFolder));
                }
                if (compressedFileName.equals("")) {
                    compressedFileName = mFileList.get(i).getName();
                    isCompressedFolder = CommonResource.isFolderType(mFileList.get(i).getType());
                }
            }
        }
        if (CommonResource.checkRecycleBin(mActivity, name) == true) return;
        QCL_Server server = ((IDrawerSetInfo) mActivity).getServer();

        if (isCompressedFolder == false && compressedFileName.contains(".") == true) {
            compressedFileName = compressedFileName.substring(0, compressedFileName.lastIndexOf("."));
        }
        Intent intent = new Intent();
        intent.setClass(mActivity, ZipSettingsActivity.class);

        Bundle b = new Bundle();
        b.putString("zip_file_path", CommonResource.getCurrentSearchFolderPath());
        b.putString("zip_file_name", compressedFileName);
        b.putStringArrayList("zip_content_item_list", name);
        intent.putExtras(b);

        intent.putExtra("server", server);
        startActivity(intent);

        if (null != mActionMode)
            mActionMode.finish();
    }

    /**
     * Collects the selection the same way as processCopy, but with function 5 and request 113, so
     * the list reloads silently when the selector returns OK.
     */
    private void processMove() {
        Map<Integer, Boolean> map = (mListViewType ? mFileListAdapter.isSelected : mFileGridAdapter.isSelected);
        ArrayList<String> name = new ArrayList();
        ArrayList<String> path = new ArrayList<>();
        ArrayList<FileItem> selectFiles = new ArrayList<>();
        int selectedItem = 0;
        for (int i = 0; i < map.size(); i++) {
            if (map.get(i) == true) {
                selectedItem++;
            }
        }
        if (selectedItem == 0) return;
        for (int i = 0; i < map.size(); i++) {
            if (map.get(i) == true) {
                selectFiles.add(mFileList.get(i));
                name.add(mFileList.get(i).getName());
                if (mFileList.get(i).getSearchPath() == null)
                    path.add(CommonResource.getCurrentSearchFolderPath());
                else
                    path.add(mFileList.get(i).getSearchPath());
            }
        }
        if (CommonResource.checkRecycleBin(mActivity, name) == true) return;
        QCL_Server server = ((IDrawerSetInfo) mActivity).getServer();
        Intent intent = new Intent();
        intent.setClass(mActivity, UploadFolderSelector.class);
        intent.putExtra("server", server);
        intent.putExtra("function", 5).putExtra("filename", name).putExtra("filepath", path);
        mActivity.startActivityForResult(intent, 113);
        if (null != mActionMode)
            mActionMode.finish();
    }

    /**
     * Queues the selected files for download. After each item the running size total is checked
     * against free space, and the item itself against the size limit; the first failure stops
     * before anything is queued. If no preparation thread is running, one queues each file with
     * the download folder plus the server name as destination, then the handler opens the download
     * page.
     */
    private void processDownload() {
        QCL_Server selServer = ((IDrawerSetInfo) mActivity).getServer();
        Map<Integer, Boolean> map = (mListViewType ? mFileListAdapter.isSelected : mFileGridAdapter.isSelected);
        ArrayList<String> name = new ArrayList();
        ArrayList<String> path = new ArrayList<>();
        ArrayList<FileItem> selectFiles = new ArrayList<>();
        int selectedItem = 0;
        int i;
        for (i = 0; i < map.size(); i++) {
            if (map.get(i) == true) {
                selectedItem++;
            }
        }
        if (selectedItem == 0) return;
        long fileSize = 0;
        for (i = 0; i < map.size(); i++) {
            if ((Boolean) map.get(i) == true) {
                selectFiles.add(mFileList.get(i));
                name.add(mFileList.get(i).getName());
                if (mFileList.get(i).getSearchPath() == null)
                    path.add(CommonResource.getCurrentSearchFolderPath());
                else
                    path.add(mFileList.get(i).getSearchPath());

                // Example: items of 300 and 500 bytes check free space for 300 first, then for
                // 800.
                fileSize += Long.valueOf(mFileList.get(i).getSize());
                if (CommonResource.hasAvailableSize(mActivity, "", fileSize) == false || CommonResource.isFileSizeOverLimitation(mActivity, mFileList.get(i))) {

                    mActivity.runOnUiThread(new Runnable() {

                        public void run() {
                            CommonResource.dismissLoadingProgressDialog();
                        }
                    });

                    return;
                }
            }
        }

        if (CommonResource.checkRecycleBin(mActivity, name) == true) return;

        if (false == CommonResource.checkDownloadFolderAvailable(mActivity)) {
            return;
        }
        if (multiDownloadInitialThread == null) {
            CommonResource.showLoadingProgressDialog(mActivity, false, false);
            multiDownloadInitialThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        File cache = mActivity.getCacheDir();
                        FileItem tempfile = null;
                        for (int i = 0; i < selectFiles.size(); i++) {
                            try {
                                String tmpSearchFolderPath = CommonResource.getCurrentSearchFolderPath();
                                tempfile = new FileItem(selectFiles.get(i));
                                tempfile.setDownloadDestPath(SystemConfig.getDownloadPath(mActivity) + session.getServerName() + "/");
                                if (tempfile.getSearchPath() != null && tempfile.getSearchPath().length() > 0) {
                                    tmpSearchFolderPath = tempfile.getSearchPath();
                                }
                                // Each file is queued with its own search folder when it has one,
                                // and the display path is derived from that same folder.
                                mDownloadService.addDownloadItem(selServer, tempfile, tmpSearchFolderPath,
                                        CommonResource.transferRealtoDispalyPath(mActivity, tmpSearchFolderPath), true);
                                // When the download list holds exactly one entry after queuing,
                                // that file's folder is saved in the static
                                // downloadServiceFolderModePath.
                                if (mDownloadService.getDownloadList().size() == 1) {
                                    if (selectFiles.get(i).getSearchPath() == null) {
                                        downloadServiceFolderModePath = CommonResource.getCurrentSearchFolderPath();
                                    } else {
                                        downloadServiceFolderModePath = selectFiles.get(i).getSearchPath();
                                    }
                                }
                                // Remove cached copies of the file being downloaded
                                File[] cacheFiles = cache.listFiles();
                                for (File file : cacheFiles) {
                                    // A cache file matches when its name contains the file name
                                    // with "/" replaced by "-"; "a/b.jpg" matches any cache file
                                    // whose name contains "a-b.jpg".
                                    if (file.getName().contains(selectFiles.get(i).getName().toString().replace("/", "-"))) {
                                        file.delete();
                                    }
                                }
                            } catch (Exception e) {
                                DebugLog.log(e);
                            }
                        }
                        mMultiDownloadInitializeFinishHandler.sendEmptyMessage(0);
                    } catch (Exception e) {
                        DebugLog.log(e);
                        CommonResource.dismissLoadingProgressDialog();
                    }
                }
            });
            multiDownloadInitialThread.start();
        }
        if (null != mActionMode)
            mActionMode.finish();
    }

    /**
     * Streams the selection to a multizone output using the same bits as multiEvent: audio 1,
     * photo 2, video 4. A single type opens the device list directly, no media gives a message,
     * and a mix asks for one type and keeps only its items. The action mode is finished right
     * away, before the mixed-type choice is made.
     */
    private void processStreamingTo() {
        ArrayList<String> toDeleteFileList = new ArrayList<String>();
        ArrayList<String> toDeleteFilePath = new ArrayList<String>();
        ArrayList<FileItem> fromFileList = new ArrayList<>();
        int count = 0;

        Map<Integer, Boolean> map = (mListViewType == true) ? mFileListAdapter.isSelected : mFileGridAdapter.isSelected;

        /* file count */
        for (int i = 0; i < map.size(); i++) {
            if (map.get(i) == true) {
                count++;
            }
        }

        if (count == 0) {
            return;
        }

        toDeleteFilePath.add(CommonResource.getCurrentSearchFolderPath());
        for (int i = 0; i < map.size(); i++) {
            if (map.get(i) == true) {
                fromFileList.add(mFileList.get(i));
                toDeleteFileList.add(mFileList.get(i).getName());
            }
        }

        if (CommonResource.checkRecycleBin(mActivity, toDeleteFileList)) return;

        /* mix media type check*/
        int audioCount = 0;
        int photoCount = 0;
        int videoCount = 0;
        int mediaType = 0;
        selectMediaItem.clear();
        for (int i = 0; i < fromFileList.size(); i++) {
            String type = fromFileList.get(i).getType();
            if (type.equals(CommonResource.AUDIO_TYPE)) {
                audioCount++;
                mediaType |= 0x01;
                selectMediaItem.add(fromFileList.get(i));
            } else if (type.equals(CommonResource.PHOTO_TYPE)) {
                photoCount++;
                mediaType |= 0x02;
                selectMediaItem.add(fromFileList.get(i));
            } else if (type.equals(CommonResource.VIDEO_TYPE)) {
                videoCount++;
                mediaType |= 0x04;
                selectMediaItem.add(fromFileList.get(i));
            }
        }

        String title = getActivity().getResources().getString(R.string.streaming_to);
        switch (mediaType) {
            case 1:
                MultiZoneUtil.showDMCListDlg(mActivity, this.session, ((IDrawerSetInfo) mActivity).getServer(), "audio", true, selectMediaItem, 0, false);
                break;
            case 2:
                MultiZoneUtil.showDMCListDlg(mActivity, this.session, ((IDrawerSetInfo) mActivity).getServer(), "photo", true, selectMediaItem, 0, false);
                break;
            case 4:
                MultiZoneUtil.showDMCListDlg(mActivity, this.session, ((IDrawerSetInfo) mActivity).getServer(), "video", true, selectMediaItem, 0, false);
                break;
            case 0:
                QBU_DialogManagerV2.showMessageDialog(getActivity(), title, mActivity.getResources().getString(R.string.only_support_media_type));
                break;
            default:
                final ArrayList<HashMap<String, Object>> arrayChoiceList = new ArrayList<HashMap<String, Object>>();
                final String strAudio = mActivity.getResources().getString(R.string.str_dialog_audio_file);
                final String strVideo = mActivity.getResources().getString(R.string.str_dialog_video_file);
                final String strPhoto = mActivity.getResources().getString(R.string.str_dialog_photo_file);

                if (audioCount > 0) {
                    HashMap<String, Object> hashMap = new HashMap<String, Object>();
                    hashMap.put("item_master_info", strAudio);
                    arrayChoiceList.add(hashMap);
                }
                if (videoCount > 0) {
                    HashMap<String, Object> hashMap = new HashMap<String, Object>();
                    hashMap.put("item_master_info", strVideo);
                    arrayChoiceList.add(hashMap);
                }
                if (photoCount > 0) {
                    HashMap<String, Object> hashMap = new HashMap<String, Object>();
                    hashMap.put("item_master_info", strPhoto);
                    arrayChoiceList.add(hashMap);
                }
                QBU_DialogManagerV2.showMultiItemDialog(getActivity(), mActivity.getResources().getString(R.string.only_support_one_type_type), arrayChoiceList, false, false, null,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (QBU_DialogMgr.getInstance() != null)
                                QBU_DialogMgr.getInstance().closeDialog();
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            QBU_UtilViewHolder qbU_utilViewHolder = (QBU_UtilViewHolder) view.getTag();
                            int position = 0;
                            if (qbU_utilViewHolder != null)
                                position = qbU_utilViewHolder.position;
                            if (QBU_DialogMgr.getInstance() != null)
                                QBU_DialogMgr.getInstance().closeDialog();

                            String type, realType;
                            if (arrayChoiceList.get(position).containsValue(strAudio)) {
                                type = "audio";
                            } else if (arrayChoiceList.get(position).containsValue(strVideo)) {
                                type = "video";
                            } else {
                                type = "photo";
                            }
                            realType = CommonResource.isMultizonePhotoType(type) == true ? CommonResource.PHOTO_TYPE : type;
                            ArrayList<FileItem> tempFileList = new ArrayList<>();
                            tempFileList.addAll(selectMediaItem);
                            selectMediaItem.clear();
                            for (int i = 0; i < tempFileList.size(); i++) {
                                if (tempFileList.get(i).getType().equals(realType)) {
                                    selectMediaItem.add(tempFileList.get(i));
                                }
                            }

                            MultiZoneUtil.showDMCListDlg(mActivity, session, ((IDrawerSetInfo) mActivity).getServer(), realType, true, selectMediaItem, 0, false);
                        }
                    });
                break;
        }
        if (mActionMode != null) {
            mActionMode.finish();
        }
    }

    /**
     * Asks before deleting the selection in the background. Names are made relative to the current
     * search folder: with folder "/Public" (7 characters) and original path "/Public/a/b", the
     * item "x" becomes "/a/b" plus the separator plus "x", that is "/a/b/x". Items without a
     * longer original path use the bare name. A single selection puts its own name in the title.
     */
    private void showDeleteMultiFileDialog() {
        Map<Integer, Boolean> map = (mListViewType == true) ? mFileListAdapter.isSelected : mFileGridAdapter.isSelected;
        ArrayList<String> toDeleteFileList = new ArrayList<String>();
        ArrayList<String> toDeleteFilePath = new ArrayList<String>();
        int count = 0;

        /* file count */
        for (int i = 0; i < map.size(); i++) {
            if (map.get(i) == true) {
                count++;
            }
        }

        if (count == 0) {
            return;
        }

        String message=getString(R.string.really_delete_multiselect, count);
        int currentSearchFolderPath = CommonResource.getCurrentSearchFolderPath()!=null && !CommonResource.getCurrentSearchFolderPath().isEmpty() ? CommonResource.getCurrentSearchFolderPath().length() : 0;
        toDeleteFilePath.add(CommonResource.getCurrentSearchFolderPath());
        for (int i = 0; i < map.size(); i++) {
            if (map.get(i) == true) {
                if (mFileList.get(i).getOriginalPath() != null && mFileList.get(i).getOriginalPath().length() > currentSearchFolderPath)
                    toDeleteFileList.add(mFileList.get(i).getOriginalPath().substring(currentSearchFolderPath) + File.separator + mFileList.get(i).getName());
                else
                    toDeleteFileList.add(mFileList.get(i).getName());

                // With one selected item the loop stops right after it, since nothing else remains
                // to collect.
                if (count == 1) {
                    FileItem e = (FileItem) ((mListViewType == true) ? mFileListAdapter.getItem(i) : mFileGridAdapter.getItem(i));
                    message = getString(R.string.really_delete, e.getName());
                    break;
                }
            }
        }

        if (CommonResource.checkRecycleBin(mActivity, toDeleteFileList)) return;

        new AlertDialog.Builder(mActivity)
                .setTitle(message)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // OK queues doMultipleDeletion with the current search folder as
                                // the source and finishes the action mode, whose end clears the
                                // selection.
                                refreshFlag = true;
                                mNeedRefresh = true;
                                Bundle bundle = new Bundle();
                                bundle.putStringArrayList("multiDeletePaths", toDeleteFilePath);
                                bundle.putStringArrayList("multiDeleteNames", toDeleteFileList);
                                new BackgroundOperationTask(CommonResource.getCurrentSearchFolderPath(), bundle).execute("doMultipleDeletion");

                                DebugLog.log("0129 showDeleteMultiFileDialog case MULTI_DEL ");
                                if(mActivity!=null)
                                    Toast.makeText(mActivity, R.string.task_already_added_to_background, Toast.LENGTH_SHORT).show();

                                if(mActionMode!=null)
                                    mActionMode.finish();
                            }
                        }
                )
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }
                ).create().show();
    }

    private void deleteMultiFile(Map<Integer, Boolean> map, MultiSelectAdapter adapter) {
        if (map == null || map.size() <= 0 || adapter == null || adapter.getCount() <= 0)
            return;

        List<File> fileList = new LinkedList<File>();
        for (int i = 0; i < map.size(); i++) {
            if (map.get(i) == true) {
                FileItem e = (FileItem) adapter.getItem(i);
                fileList.add(FileUtils.getFile(e.getPath(), e.getName()));
            }
        }
        if (fileList.size() <= 0) return;

        new RecursiveDeleteTask().execute(fileList);
    }

    /**
     * Runs the base handling, then acts only while the fragment is visible and in advanced search
     * mode. Command 0 opens the item. Commands 1 to 17 and 19 to 22 first check the network and
     * resolve the item and its folder, preferring the item's search path. Any other command, such
     * as 18, does nothing here.
     */
    @Override
    protected void doFileDetailCommand(boolean bIsFileInfo, final int fileIndex, int command) {
        super.doFileDetailCommand(bIsFileInfo, fileIndex, command);
        if (mIsHidden) return;
        if (!CommonResource.isInAdvancedSearchMode()) return;
        switch (command) {
            case 0:
                singleEvent.onItemClick(null, null, fileIndex, 0);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 19:
            case 20:
            case 21:
            case 22:
                final QCL_Server SelServer = ((IDrawerSetInfo) mActivity).getServer();
                if(QBW_NetworkUtil.needCheckNetwork(SelServer)) {
                    if (!QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                        Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                FileItem serverFile = (mFileList!=null && fileIndex < mFileList.size())?mFileList.get(fileIndex):null;
                if (serverFile == null) return;
                String path;
                if (serverFile.getSearchPath() != null){
                    path = serverFile.getSearchPath();
                }else {
                    path = CommonResource.getCurrentSearchFolderPath();
                }
                refreshFlag=true;
                switch (command) {
                    case 1:
                        doShareLink(SelServer, path, serverFile, fileIndex);
                        break;
                    case 2:
                        doShareFile(serverFile);
                        break;
                    case 3:
                        String tmpPath = path;
                        FileItem tmpServerFile = serverFile;
                        // Download asks for permission 200 first; copies of the path and item are
                        // captured for the callback.
                        DynamicPermissionManager.getInstance().checkPermission(getActivity(), 200,new QBU_DynamicPermissionCallback(){
                            @Override
                            public void onPermissionsGranted(){
                                doDownloadFile(SelServer, tmpPath, tmpServerFile);
                            }
                            @Override
                            public void onPermissionsDenied(ArrayList<Integer> arrayList){
                                Toast.makeText(getActivity(),getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                    case 4:
                        doOpenInFile(SelServer, serverFile);
                        break;
                    case 5:
                        doRenameFile(path, serverFile);
                        break;
                    case 6:
                        doCopyFile(SelServer, path, serverFile);
                        break;
                    case 7:
                        doMoveFile(SelServer, path, serverFile);
                        break;
                    case 8:
                        doDeleteFile(path, serverFile);
                        break;
                    case 9:
                        doStreamIn(serverFile);
                        break;
                    case 10:
                        doAddToTranscodeQueue(SelServer, serverFile);
                        break;
                    case 11:
                        doRemoveFromTranscodeQueue(path, serverFile);
                        break;
                    case 12:
                        doFromNASToAirPlay(SelServer, serverFile);
                        break;
                    case 13:
                        doFromNASToDLNA(SelServer, serverFile);
                        break;
                    case 14:
                        doZipFile(SelServer, serverFile);
                        break;
                    case 15:
                        doUnZipFile(SelServer, serverFile);
                        break;
                    case 16:
                        doStreamingTo(SelServer, serverFile);
                        break;
                    case 17:
                        doShareNow(SelServer,path, serverFile, fileIndex);
                        break;
                    case 19:
                        doRecover(path, serverFile);
                        break;
                    case 20:
                        doEmptyRecycleBin(path);
                        break;
                    case 21:
                        ArrayList<FileItem> removeList = new ArrayList<>();
                        removeList.add(serverFile);
                        doRemoveMyFavorite(removeList, path);
                        break;
                    case 22:
                        doAddMyFavorite(serverFile, path);
                        break;
                }
                break;
        }
    }

    /**
     * Asks how to recover a recycle-bin item: Overwrite runs AsyncMultiRecoverTask with mode 0,
     * Skip runs it with mode 1, and Cancel does nothing. Both choices request a reload that keeps
     * the scroll position.
     */
    private void doRecover(final String delPath, final FileItem serverFile){
        AlertDialog.Builder dialog1 = new AlertDialog.Builder(mActivity);
        dialog1.setTitle(R.string.recover_menu);
        dialog1.setMessage(R.string.qcl_revocer_orginal_file);
        dialog1.setPositiveButton(R.string.rule_overwirte, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    refreshFlag = true;
                    mNeedRefresh = true;
                    mKeepCurrnetPos=true;

                    ArrayList<String> tmpNameList = new ArrayList<>();
                    tmpNameList.add(serverFile.getName());
                    ArrayList<String> tmpPathList = new ArrayList<>();
                    tmpPathList.add(delPath);
                    new AsyncMultiRecoverTask(tmpNameList, tmpPathList,0).execute();
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        });
        dialog1.setNegativeButton(R.string.rule_skip, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    refreshFlag = true;
                    mNeedRefresh = true;
                    mKeepCurrnetPos=true;

                    ArrayList<String> tmpNameList = new ArrayList<>();
                    tmpNameList.add(serverFile.getName());
                    ArrayList<String> tmpPathList = new ArrayList<>();
                    tmpPathList.add(delPath);
                    new AsyncMultiRecoverTask(tmpNameList, tmpPathList,1).execute();
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        });
        dialog1.setNeutralButton(com.zendavel.qfile.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int id) {
            }
        });
        dialog1.show();
    }

    /**
     * Confirms, then empties the recycle bin at the given path in AsyncEmptyRecycleBinTask.
     */
    private void doEmptyRecycleBin(final String recoverPath){
        AlertDialog.Builder dialog1 = new AlertDialog.Builder(mActivity);
        dialog1.setTitle(R.string.qcl_empty_recycle_bin);
        dialog1.setMessage(R.string.areYouSure);
        dialog1.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    refreshFlag = true;
                    mNeedRefresh = true;
                    new AsyncEmptyRecycleBinTask(recoverPath).execute();
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        });
        dialog1.setNegativeButton(com.zendavel.qfile.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int id) {
            }
        });
        dialog1.show();
    }

    /**
     * Confirms, then deletes one item in AsyncMultiDeleteTask with its folder as the only path.
     */
    private void doDeleteFile(final String delPath, final FileItem serverFile) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
        dialog.setTitle(R.string.delete);
        dialog.setMessage(R.string.areYouSure);
        dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    refreshFlag = true;
                    mNeedRefresh = true;
                    mKeepCurrnetPos=true;

                    ArrayList<String> tmpNameList = new ArrayList<>();
                    tmpNameList.add(serverFile.getName());
                    ArrayList<String> tmpPathList = new ArrayList<>();
                    tmpPathList.add(delPath);
                    new AsyncMultiDeleteTask(tmpNameList, tmpPathList).execute();

                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        });
        dialog.setNegativeButton(com.zendavel.qfile.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        dialog.show();
    }

    /**
     * Single-item copy through the folder selector with function 1; the multi-item copy uses 4.
     */
    private void doCopyFile(QCL_Server server, String path, FileItem serverFile) {
        Intent intent = new Intent();
        intent.setClass(mActivity, UploadFolderSelector.class);
        intent.putExtra("server", server);
        intent.putExtra("function", 1);
        intent.putExtra("filename", serverFile.getName());
        intent.putExtra("filepath", path);
        startActivity(intent);
    }

    /**
     * Single-item move with function 2 and request 113, so a successful move reloads the list.
     */
    private void doMoveFile(QCL_Server server, String path, FileItem serverFile) {
        Intent intent = new Intent();
        intent.setClass(mActivity, UploadFolderSelector.class);
        intent.putExtra("server", server);
        intent.putExtra("function", 2);
        intent.putExtra("filename", serverFile.getName());
        intent.putExtra("filepath", path);
        mActivity.startActivityForResult(intent, 113);
    }

    /**
     * Rename dialog for a server item. A folder may not get a hidden-style name, every name must
     * pass validateFileName, and the refined name must differ from the old one. A valid new name
     * clears the cached listing of the folder and runs doRenamePath in a background task.
     */
    private void doRenameFile(final String renamePath, final FileItem serverFile) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        final AlertDialog renameDialog;

        final EditText input = new EditText(mActivity);
        input.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        input.setSingleLine();
        input.setText(serverFile.getName());
        builder.setTitle(R.string.rename).setView(input);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String newName = "";
                try {
                    if (serverFile.getType().equals(CommonResource.FOLDER_TYPE) && CommonFunctions.isHiddenFileName(input.getText().toString())) {
                        QBU_MessageDialog.show(mActivity, R.string.warning, R.string.qcl_cannot_support_beginning_char);
                        return;
                    }
                    if (!CommonFunctions.validateFileName(input.getText().toString())) {
                        QBU_MessageDialog.show(mActivity, R.string.warning, R.string.str_folder_name_is_empty);
                        return;
                    }
                    newName = CommonFunctions.getRefinedFileName(input.getText().toString());
                    if (serverFile.getName().equals(newName)) {
                        return;
                    }
                    // The cache entry is the cache directory plus the URL-encoded folder path; for
                    // example "/Public/a" is encoded as "%2FPublic%2Fa".
                    String filePath = mActivity.getCacheDir() + "/" + URLEncoder.encode(renamePath, "UTF-8");
                    CacheParse.deleteCache(filePath);
                } catch (UnsupportedEncodingException e) {
                    DebugLog.log(e);
                }
                refreshFlag = true;
                mNeedRefresh = true;
                mKeepCurrnetPos = true;

                Bundle pathBundle = new Bundle();
                pathBundle.putString("renamePath", renamePath);
                pathBundle.putString("renameOldFile", serverFile.getName());
                pathBundle.putString("renameNewFile", newName);

                new BackgroundOperationTask(CommonResource.getCurrentSearchFolderPath(), pathBundle).execute("doRenamePath");
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        renameDialog = builder.create();
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The keyboard is forced visible whenever the field gains focus.
                    renameDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
        renameDialog.show();
    }

    /**
     * checkFile returning true stops the download. Files for which isNeedToCheckFikeSizeLimite
     * returns true first get a notice that cannot be cancelled, and its confirm button starts the
     * download.
     */
    private void doDownloadFile(final QCL_Server server, final String path, final FileItem serverFile) {
        if (CommonResource.checkFile(mActivity, serverFile)) {
            return;
        }
        if (CommonResource.isNeedToCheckFikeSizeLimite(getActivity(), serverFile)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            builder.setMessage(R.string.str_longer_process_time_may_be_required)
                    .setCancelable(false)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            processDownloadFile(server, path, serverFile);
                        }
                    });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            processDownloadFile(server, path, serverFile);
        }
    }

    /**
     * Sets the target path to the item's search folder, or to the current search folder when it
     * has none, and the local destination to the download folder plus the server name. It queues
     * the item if the download service exists and then opens the download page. session must be
     * non-null.
     */
    private void processDownloadFile(final QCL_Server server, final String path, FileItem serverFile) {
        try {
            String folderPath = new String(CommonResource.getCurrentSearchFolderPath());
            serverFile.setTargetPath(serverFile.getSearchPath() == null || serverFile.getSearchPath().length() <= 0 ? folderPath : serverFile.getSearchPath());
            serverFile.setDownloadDestPath(SystemConfig.getDownloadPath(mActivity) + session.getServerName() + "/");
            if (mDownloadService != null) {
                mDownloadService.addDownloadItem(server, serverFile, path, CommonResource.transferRealtoDispalyPath(mActivity, path), true);
            }

            Intent downloadIntent = new Intent();
            downloadIntent.putExtra("bg_task_page_type", 1);
            downloadIntent.setClass(mActivity, QfileBackgroundTaskActivity.class);
            downloadIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(downloadIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens share-link settings for one item in its own search folder. Non-admin users need
     * firmware passing the "4.1.0" check. The row bitmap comes from the list adapter at the given
     * position, even in grid view.
     */
    private void doShareLink(QCL_Server server, String path, FileItem serverFile, int position) {

        String folderPath = new String(CommonResource.getCurrentSearchFolderPath());
        if (serverFile.getSearchPath() != null && serverFile.getSearchPath().length() > 0) {
            folderPath = serverFile.getSearchPath();
        }
        if (!session.isAdmin()) {
            if (!QCL_FirmwareParserUtil.validNASFWversion("4.1.0", session.getFirmwareVersion())) {
                Toast.makeText(mActivity, R.string.only_admin, Toast.LENGTH_LONG).show();
                return;
            }
        }
        Intent myIntent = ShareLinkSettingEx.createIntent(mActivity, server, folderPath, serverFile);
        ShareLinkSettingEx.setFileImageBitmap(mFileListAdapter.getBitmapAt(position));
        startActivity(myIntent);
    }


    /**
     * Removes items from the favorites and saves the rest in the background. An item with no
     * favorite path gets its folder plus "/" plus its name. The scan runs from the last favorite
     * to the first, so removing index i from the copy does not shift the positions still to be
     * visited.
     */
    private void doRemoveMyFavorite(ArrayList<FileItem> list, String path) {
        refreshFlag = true;
        mNeedRefresh = true;

        try {
            ArrayList<FileItem> newMyFavoriteFolderList = new ArrayList<>();
            ArrayList<FileItem> currentMyFavoriteFolder = CommonResource.getMyFavoriteFolderList();
            newMyFavoriteFolderList.addAll(currentMyFavoriteFolder);

            for (int i = currentMyFavoriteFolder.size() - 1; i >= 0; i--) {
                for (int j = 0; j < list.size(); j++) {
                    FileItem _currentItem = list.get(j);
                    if (_currentItem.getMyFavoriteFullPath().isEmpty()) {
                        _currentItem.setMyFavoriteFullPath(path + "/" + _currentItem.getName());
                    }
                    if (_currentItem.getMyFavoriteFullPath().equals(currentMyFavoriteFolder.get(i).getMyFavoriteFullPath())) {
                        newMyFavoriteFolderList.remove(i);
                    }
                }
            }
            new AsyncMultiResetFavoriteTask(newMyFavoriteFolderList, false).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds an item to favorites unless an entry with the same full path already exists. The match
     * uses the item's current favorite path, and only a new entry gets path plus "/" plus name.
     */
    private void doAddMyFavorite(FileItem serverFile, String path) {
        refreshFlag = true;
        mNeedRefresh = true;
        boolean skipped = false;
        ArrayList<FileItem> addNewList = CommonResource.getMyFavoriteFolderList();
        for (int i = 0; i < addNewList.size(); i++) {
            if (serverFile.getMyFavoriteFullPath().equals(addNewList.get(i).getMyFavoriteFullPath())) {
                skipped = true;
            }
        }
        if (!skipped) {
            String favoritePath = path + "/" + serverFile.getName();

            serverFile.setMyFavoriteFullPath(favoritePath);
            addNewList.add(serverFile);
            new AsyncMultiResetFavoriteTask(addNewList, true).execute();
        }

    }

    /**
     * After permission 200, shares a file immediately. A local copy in the download folder under
     * the server name is shared when it is below 20971520 bytes; at or above that, the user is
     * offered a share link. A missing copy whose reported size reaches the same limit gets the
     * same offer, and a smaller one is downloaded with code 17.
     */
    private void doShareNow(final QCL_Server server, final String path, final FileItem serverFile, final int position) {
        DynamicPermissionManager.getInstance().checkPermission(getActivity(), 200, new QBU_DynamicPermissionCallback() {
            @Override
            public void onPermissionsGranted() {
                String fileName = serverFile.getName();
                String downloadPath = SystemConfig.getDownloadPath(mActivity);
                File serverFileObject = new File(downloadPath + session.getServerName() + "/" + fileName);
                try {
                    if (serverFileObject.exists()) {
                        if (serverFileObject.length() >= 20971520L) {
                            CommonResource.showShareNowOverSize(getActivity(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    doShareLink(server, path, serverFile, position);
                                }
                            });
                        } else {
                            CommonResource.shareFileNow(getActivity(), serverFileObject);
                        }
                    } else {
                        if (Long.valueOf(serverFile.getSize()) >= 20971520L) {
                            CommonResource.showShareNowOverSize(getActivity(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    doShareLink(server, path, serverFile, position);
                                }
                            });
                        } else {
                            FileDetailDownloadFile fileDownloadTask = new FileDetailDownloadFile(mActivity);
                            fileDownloadTask.startDownloadFile(getActivity(), session, serverFile, 17);
                        }
                    }
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }

            @Override
            public void onPermissionsDenied(ArrayList<Integer> arrayList) {
                Toast.makeText(getActivity(), getResources().getString(R.string.str_collection_no_permission), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Opens zip settings for one item. An item found through search is listed by its path relative
     * to the current search folder, and the archive name drops the last extension for files.
     */
    private void doZipFile(final QCL_Server server, FileItem zipFile) {
        if (zipFile != null) {
            String fileName = zipFile.getName();
            if (fileName == null) {
                return;
            }
            ArrayList<String> list = new ArrayList<String>();
            if (zipFile.getSearchPath() == null) {
                list.add(fileName);
            } else {
                list.add(CommonResource.getAdvanceSearchCgiFilePath(zipFile.getSearchPath() + File.separator + zipFile.getName(), CommonResource.getCurrentSearchFolderPath()));
            }
            String name = !CommonResource.isFolderType(zipFile.getType()) && fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf(".")) : fileName;

            Intent createZipIntent = new Intent();
            createZipIntent.setClass(mActivity, ZipSettingsActivity.class);

            Bundle pathBundle = new Bundle();
            pathBundle.putString("zip_file_path", CommonResource.getCurrentSearchFolderPath());
            pathBundle.putString("zip_file_name", name);
            pathBundle.putStringArrayList("zip_content_item_list", list);
            createZipIntent.putExtras(pathBundle);
            createZipIntent.putExtra("server", server);
            startActivity(createZipIntent);
        }
    }

    /**
     * Opens unzip settings. The values built from the current search folder are put first, then
     * overwritten under the same keys with the item's own search folder when it has one, so the
     * later put decides.
     */
    private void doUnZipFile(final QCL_Server server, FileItem zipFile) {
        if (zipFile != null) {
            ArrayList<String> list = new ArrayList<String>();
            list.add(zipFile.getName());

            Intent createZipIntent = new Intent();
            createZipIntent.setClass(mActivity, UnzipSettingsActivity.class);

            Bundle pathBundle = new Bundle();
            pathBundle.putString("unzip_file_dest_path", CommonResource.getCurrentSearchFolderPath());

            String unzipFileFullPathName = CommonResource.getCurrentSearchFolderPath() + "/" + zipFile.getName();
            pathBundle.putString("unzip_file_full_path_name", unzipFileFullPathName);

            String folderPath = CommonResource.getCurrentSearchFolderPath();
            folderPath = zipFile.getSearchPath() == null || zipFile.getSearchPath().length() <= 0 ? folderPath : zipFile.getSearchPath();
            pathBundle.putString("unzip_file_dest_path", folderPath);
            pathBundle.putString("unzip_file_full_path_name", folderPath + "/" + zipFile.getName());
            pathBundle.putStringArrayList("unzip_content_item_list", list);
            createZipIntent.putExtras(pathBundle);
            createZipIntent.putExtra("server", server);
            startActivity(createZipIntent);
        }
    }

    /**
     * Shares a local copy through an email chooser when it is below 20000000 bytes. A missing copy
     * below that size is downloaded with code 2, and larger files get the over-limit toast. Only
     * missing resources and unparsable sizes are caught.
     */
    private void doShareFile(FileItem serverFile) {
        String fileName = serverFile.getName();
        String downloadPath = SystemConfig.getDownloadPath(mActivity);
        File serverFileObject = new File(downloadPath + session.getServerName() + "/" + fileName);

        try {
            if (serverFileObject.exists()) {
                if (serverFileObject.length() < 20000000) {
                    Intent emailIntent = new Intent(
                            android.content.Intent.ACTION_SEND);
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.share_Title) + " - " + fileName);
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_Title) + " - " + fileName);
                    Uri uri = QCL_Uri.parse("file://" + serverFileObject.getAbsolutePath(), getContext(), emailIntent);
                    emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
                    emailIntent.setType("message/rfc822");
                    startActivity(Intent.createChooser(emailIntent, getString(R.string.str_choose_email_client)));
                } else {
                    Toast.makeText(mActivity, R.string.over20m, Toast.LENGTH_LONG).show();
                }
            } else {
                if (Long.valueOf(serverFile.getSize()) < 20000000) {
                    FileDetailDownloadFile orgShareTask = new FileDetailDownloadFile(mActivity);
                    orgShareTask.startDownloadFile(getActivity(), session, serverFile, 2);
                } else {
                    Toast.makeText(mActivity, R.string.over20m, Toast.LENGTH_LONG).show();
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a file in another app. When the server is TV remote by auto and a local transfer copy
     * exists, that copy is used; otherwise the file is downloaded with code 4.
     */
    private void doOpenInFile(final QCL_Server server, FileItem serverFile) {
        boolean needToDownload = true;
        if (server != null ? server.isTVRemoteByAuto() : false) {
            if (!(CommonResource.getCurrentRealLoaclPath().isEmpty())) {
                String tasLocalPathtext = QCL_BoxServerUtil.getTasLocalRealTransferPath(server, CommonResource.getCurrentFullFolderPath(serverFile), false);
                downloadFile = new File(tasLocalPathtext);
            } else {
                String tasLocalPathtext = QCL_BoxServerUtil.getTasLocalTransferPath(server, CommonResource.getCurrentFullFolderPath(serverFile), false);
                downloadFile = new File(tasLocalPathtext);
            }
            if (downloadFile != null && downloadFile.exists()) {
                needToDownload = false;
            }
        }
        if (needToDownload) {
            FileDetailDownloadFile downloadFile = new FileDetailDownloadFile(mActivity);
            downloadFile.startDownloadFile(getActivity(), session, serverFile, 4);
        } else {
            openWithOtherAPP();
        }
    }

    private void doStreamIn(FileItem serverFile) {
        String type = serverFile.getType();

        if (type.equals(CommonResource.AUDIO_TYPE)) {
            if ((Build.VERSION.SDK_INT > 10) || (!session.getSSL().equals("https://"))) {
                streamAudioWithOtherApps();
            }
        } else if (type.equals(CommonResource.VIDEO_TYPE)) {
            String httpPath = serverFile.getPath();
            if (httpPath.contains("http://")) {
                try {
                    CommonResource.startOnlineVideoStreamingProcess(mActivity, session, serverFile);
                } catch (Exception e) {
                    DebugLog.log(e);
                    if (e.getMessage() != null && e.getMessage().contains("No Activity found to handle Intent")) {
                        Toast.makeText(mActivity, getString(R.string.str_please_check_you_have_appropriate_video_player), Toast.LENGTH_LONG).show();
                    }

                    DebugLog.logE("error: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Firmware passing the "4.0.2" check opens the transcode settings with request 3; older
     * firmware queues the transcode directly with task mode 3. Removal uses task mode 5 with the
     * item's folder.
     */
    private void doAddToTranscodeQueue(final QCL_Server server, FileItem serverFile) {
        if (session != null && QCL_FirmwareParserUtil.validNASFWversion("4.0.2", session.getFirmwareVersion())) {
            // QNAP version >= 4.0.2
            Intent intent = VideoTranscodeSettingsActivity.createIntent(mActivity, server, session, CommonResource.getCurrentSearchFolderPath(), serverFile);
            mActivity.startActivityForResult(intent, 3);
        } else {
            new BackgroundVideoTranscodeTask(mActivity, session, 3, CommonResource.getCurrentSearchFolderPath(), serverFile.getName()).execute();
        }
    }

    private void doRemoveFromTranscodeQueue(String path, FileItem serverFile) {
        new BackgroundVideoTranscodeTask(mActivity, session, 5, path, serverFile.getName()).execute();
    }

    /**
     * Opens the device screen for one item. The list is handed over through the static
     * MultiMediaDeviceActivity.setFileList before the activity starts.
     */
    private void doFromNASToAirPlay(final QCL_Server server, FileItem serverFile) {
        ArrayList<FileItem> mfileItemList = new ArrayList<FileItem>();
        mfileItemList.add(serverFile);
        Intent intent = new Intent(mActivity, MultiMediaDeviceActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("MultiMediaDeviceType", "Airplay");
        intent.putExtras(bundle);
        intent.putExtra("server", server);
        MultiMediaDeviceActivity.setFileList(mfileItemList);
        startActivity(intent);
    }

    private void doFromNASToDLNA(final QCL_Server server, FileItem serverFile) {
        ArrayList<FileItem> mfileItemList = new ArrayList<FileItem>();
        mfileItemList.add(serverFile);
        Intent intent = new Intent(mActivity, MultiMediaDeviceActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("MultiMediaDeviceType", "DLNA");
        intent.putExtras(bundle);
        intent.putExtra("server", server);
        MultiMediaDeviceActivity.setFileList(mfileItemList);
        startActivity(intent);
    }

    /**
     * Streams one item; any type other than audio or photo is sent as video.
     */
    private void doStreamingTo(final QCL_Server server, FileItem serverFile) {

        String fileType = serverFile.getType();
        String selectMediaType = "video";
        if (fileType.equals(CommonResource.AUDIO_TYPE)) {
            selectMediaType = "audio";
        } else if (fileType.equals(CommonResource.PHOTO_TYPE)) {
            selectMediaType = "photo";
        }
        selectMediaItem.clear();
        selectMediaItem.add(serverFile);
        MultiZoneUtil.showDMCListDlg(mActivity, session, server, selectMediaType, false, selectMediaItem, 0, false);

    }

    /**
     * Returns to the top of the search. It resets the pick mode, replaces the segments with the
     * whole search folder as one entry, publishes it, cancels any held task and reloads with a
     * progress dialog.
     */
    public void onDownloadFolderClicked() {
        if (currentPickMode != null) {
            resetToSinglePickMode();
        }

        mLinkedCurrentFolderPath.clear();
        mLinkedCurrentFolderPath.add(mSearchFolderPath);
        setCurrentSearchFolderPathToCom(mLinkedCurrentFolderPath);
        if (mBackgroundTask != null) {
            mBackgroundTask.cancel(true);
            mBackgroundTask = null;
        }
        new BackgroundOperationTask(CommonResource.getCurrentSearchFolderPath(), null).execute("doListItemsInCurrentPath");
    }

    /**
     * Uses the same viewer-URL conversion as streamingAudioWithOtherApps, but starts through the
     * activity with request code 1.
     */
    private void streamAudioWithOtherApps() {
        Uri uri;
        Intent otherApp = new Intent(Intent.ACTION_VIEW);

        String link = currentFile.getPath();
        String viewerPath = link.replace("func=download", "func=get_viewer");
        currentFile.setHttpPath(viewerPath);

        uri = QCL_Uri.parse(currentFile.getHttpPath(), getContext(), otherApp);

        ConfigDebugToast.show(mActivity, "http Link: " + currentFile.getHttpPath(), Toast.LENGTH_LONG);
        DebugLog.log("http Link: " + currentFile.getHttpPath());

        otherApp.setDataAndType(uri, mMimeTypes.getMimeType(currentFile.getName()));

        try {
            mActivity.startActivityForResult(otherApp, 1);
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(mActivity, R.string.str_please_check_you_have_appropriate_application_to_open_it, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    @Override
    public void onFileInfoClick(boolean buttonIsOn, int position, FileItem serverFile, Drawable filePhoto, QCL_Server server, QCL_Session session) {
        ((IDrawerSetInfo) mActivity).notifyFileInfoClick(buttonIsOn, position, serverFile, filePhoto, server, session, CommonResource.isCanShowMultizone() && CommonResource.showMultizone);
    }

    public void setDefaultBrowseFolder(String defaultFolder) {
        mDefaultBrowseFolder = defaultFolder;
    }

    public LinkedList<String> getRestoreCurrentFolderPathLinkedList() {
        return mRestoreCurrentFolderPathLinkedList;
    }

    /**
     * The list view's choice mode tells the two modes apart: none means single pick, so the tap
     * opens the item; anything else toggles its selection.
     */
    @Override
    public void onFileItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (mListView.getChoiceMode() == AbsListView.CHOICE_MODE_NONE) {
            singleEvent.onItemClick(adapterView, view, position, id);
        } else {
            onUpdateItemCheckedStatusEvent.onItemClick(null, view, position, id);
        }
    }

    /**
     * A long press starts multi-select only from single pick mode; in multi mode it is reported as
     * not consumed.
     */
    @Override
    public boolean onFileItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (mListView.getChoiceMode() == AbsListView.CHOICE_MODE_NONE) {
            return onItemLongClickListener.onItemLongClick(adapterView, view, position, id);
        } else {
            return false;
        }
    }

    /**
     * CommonResource holds the current search folder that the tasks and adapters read; this is the
     * only place here that writes it.
     */
    public void setCurrentSearchFolderPathToCom(LinkedList<String> path){
		CommonResource.setCurrentSearchFolderPath(path);
	}

	/**
	 * When shown again, the fragment republishes its folder to CommonResource and rereads the
	 * list/grid preference, since both may have changed while it was hidden.
	 */
	@Override
	public void onHiddenChanged(boolean hidden){
		super.onHiddenChanged(hidden);
		mIsHidden = hidden;
		if (!hidden){
			try {
				setCurrentSearchFolderPathToCom(this.mLinkedCurrentFolderPath);
                    mListViewType = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", Context.MODE_PRIVATE).getBoolean("is list view", true);
                    displayFilesByViewType();
			}catch (Exception e){
				DebugLog.log(e);
			}
        }
    }
	
	/**
	 * Always reports the key as not handled.
	 */
	public boolean keyDownEvent(int keyCode, KeyEvent event) {
		return false;
	}

	public void requestDefaultFocus() {
		
	}

	/**
	 * Recovers recycle-bin items behind a cancelable dialog, and dismissing the dialog cancels the
	 * task. doInBackground recovers every name from the first path with the given mode.
	 * onPostExecute shows a toast for status 4, 46 or anything other than 1, and always reloads
	 * the list.
	 */
	public class AsyncMultiRecoverTask extends AsyncTask<Void, Void, NasDaemonTaskState> {
		private NasDaemonTaskState mResult = new NasDaemonTaskState();
		private Dialog mProgressDialog;
		private ArrayList<String> mNames;
		private ArrayList<String> mPaths;
        private int mMode = 0;
		public AsyncMultiRecoverTask(ArrayList<String> names, ArrayList<String> paths, int mode) {
			mNames = names;
			mPaths = paths;
            mMode = mode;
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
					public void onDismiss(DialogInterface dialog) {
						AsyncMultiRecoverTask.this.cancel(true);
					}
				});
			}catch (Exception e){
				DebugLog.log(e);
				cancel(true);
			}
		}
		@Override
		protected NasDaemonTaskState doInBackground(Void... params) {
			try {	
				// An exception leaves mResult as the fresh NasDaemonTaskState created with the
				// task.
				mResult = ListController.multiRecover(session ,mPaths.get(0) , mNames, mNames.size(), mMode,null);
			}catch (Exception e){
				DebugLog.log(e);
			}
			return mResult;
		}
		@Override
		protected void onCancelled() {
			DebugLog.log("onCancelled() called");
			if( (mProgressDialog != null) && mProgressDialog.isShowing() && !mActivity.isFinishing() ){
				mProgressDialog.dismiss();
			}
			super.onCancelled();
		}
		@Override
		protected void onPostExecute(NasDaemonTaskState result) {
			super.onPostExecute(result);
			if( (mProgressDialog != null) && mProgressDialog.isShowing() && (mActivity != null) && !mActivity.isFinishing() ){
				mProgressDialog.dismiss();
			}
            if(mActivity!= null){
                if (mResult.getStatus() == 4) {
					Toast.makeText(mActivity, getResources().getString(R.string.qcl_folder_permission_denied), Toast.LENGTH_SHORT).show();
				} else if(mResult.getStatus() == 46){
					Toast.makeText(mActivity, CommonResource.getRemoteFolderorPermissionError(getActivity()), Toast.LENGTH_LONG).show();
				} else if(mResult.getStatus()!= 1)
					Toast.makeText(mActivity, R.string.qcl_fail, Toast.LENGTH_SHORT).show();
			}
			enterRefreshEvent.onClick(null);
		}
	}

	/**
	 * Empties the recycle bin at one path, with the same dialog, cancellation and status toasts as
	 * AsyncMultiRecoverTask, then reloads.
	 */
	public class AsyncEmptyRecycleBinTask extends AsyncTask<Void, Void, NasDaemonTaskState> {
		private NasDaemonTaskState mResult = new NasDaemonTaskState();
		private Dialog mProgressDialog;
		private String mPaths;
		public AsyncEmptyRecycleBinTask(String paths) {
			mPaths = paths;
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
					public void onDismiss(DialogInterface dialog) {
						AsyncEmptyRecycleBinTask.this.cancel(true);
					}
				});
			}catch (Exception e){
				DebugLog.log(e);
				cancel(true);
			}
		}
		@Override
		protected NasDaemonTaskState doInBackground(Void... params) {
			try {	
				mResult = ListController.emptyRecycleBin(session ,mPaths ,null);
			}catch (Exception e){
				DebugLog.log(e);
			}
			return mResult;
		}
		@Override
		protected void onCancelled() {
			DebugLog.log("onCancelled() called");
			if( (mProgressDialog != null) && mProgressDialog.isShowing() && !mActivity.isFinishing() ){
				mProgressDialog.dismiss();
			}
			super.onCancelled();
		}
		@Override
		protected void onPostExecute(NasDaemonTaskState result) {
			super.onPostExecute(result);
			if( (mProgressDialog != null) && mProgressDialog.isShowing() && (mActivity != null) && !mActivity.isFinishing() ){
				mProgressDialog.dismiss();
			}
            if(mActivity!= null){
                if (mResult.getStatus() == 4) {
                    Toast.makeText(mActivity, getResources().getString(R.string.qcl_folder_permission_denied), Toast.LENGTH_SHORT).show();
                } else if(mResult.getStatus() == 46){
                    Toast.makeText(mActivity, CommonResource.getRemoteFolderorPermissionError(getActivity()), Toast.LENGTH_LONG).show();
                }else if(mResult.getStatus()!= 1)
                    Toast.makeText(mActivity, R.string.qcl_fail, Toast.LENGTH_SHORT).show();
            }
            enterRefreshEvent.onClick(null);
		}
	}
	
	/**
	 * Deletes names from the first path and records a BackgroundDeleteTask. Firmware passing the
	 * "4.3.0" check queries the delete state once; older firmware polls every second. Dismissing
	 * the dialog cancels the task and stops the poll. Status 1 or 6 clears the folder's cached
	 * listing.
	 */
	public class AsyncMultiDeleteTask extends AsyncTask<Void, Void, NasDaemonTaskState> {
		private NasDaemonTaskState mResult = new NasDaemonTaskState();
		private Dialog mProgressDialog;
		private ArrayList<String> mNames;
		private ArrayList<String> mPaths;
		private boolean continueGetStatus = true;
		public AsyncMultiDeleteTask(ArrayList<String> names, ArrayList<String> paths) {
			mNames = names;
			mPaths = paths;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try{ 
				mProgressDialog = QBU_DialogManagerV2.showTransparentDialog(mActivity, false, true, "");
				mProgressDialog.setCancelable(true);
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						AsyncMultiDeleteTask.this.cancel(true);
						continueGetStatus = false;
					}
				});
			}catch (Exception e){
				DebugLog.log(e);
				cancel(true);
			}
		}
		@Override
		protected NasDaemonTaskState doInBackground(Void... arg0) {
			try {
				mResult = ListController.multiDelete(session, mPaths.get(0), mNames, mNames.size(), null);
				DebugLog.log("0129 AsyncMultiDeleteTask NasDaemonTaskState ");
				if(QCL_FirmwareParserUtil.validNASFWversion("4.3.0", session.getFirmwareVersion())) {
                    NasDaemonTaskState multiDeleteNasDaemonTaskState = new NasDaemonTaskState();
                    if (mResult.getPid() != -1) {
                        multiDeleteNasDaemonTaskState = ListController.getDeleteStatus(session, String.valueOf(mResult.getPid()), mPaths.get(0));
                        mResult.setStatus(multiDeleteNasDaemonTaskState.getStatus());
                        DebugLog.log("0626 after result.getStatus : "+mResult.getStatus());
                    }

					BackgroundDeleteTask task = new BackgroundDeleteTask.Builder()
							.setSession(session)
							.setStartTime(TimeHelper.getDateTimeNow())
							.setPid(mResult.getPid())
							.setSource(mPaths.get(0))
							.setFileList(mNames)
							.setState(mResult)
							.build();

					BackgroundTaskManager.getInstance().add(task);

                    if (mResult.getStatus() == 1 || mResult.getStatus() == 6) {
                        CacheParse.deleteCache(mActivity.getCacheDir() + "/" + URLEncoder.encode(mPaths.get(0), "UTF-8"));
                    }
                }else {
                    NasDaemonTaskState copyNasDaemonTaskState = new NasDaemonTaskState();
                    if (mResult.getPid() != -1) {
                        // The poll repeats getDeleteStatus once a second. It stops on 2 (done), 4
                        // or 46, or when the dialog's dismiss listener clears the flag.
                        continueGetStatus = true;
                        // poll until the delete reaches a final state or the dialog is dismissed
                        while (continueGetStatus) {
                            copyNasDaemonTaskState = ListController.getDeleteStatus(session, String.valueOf(mResult.getPid()), mPaths.get(0));
                            if (copyNasDaemonTaskState.getCopying() == 2
                                    || copyNasDaemonTaskState.getCopying() == 4
                                    || copyNasDaemonTaskState.getCopying() == 46) {
                                continueGetStatus = false;
                            } else {
                                Thread.sleep(1000);
                            }
                        }
                    }

                    // Poll states map to a status: 2 gives 1, 4 and 46 are kept, and any other
                    // final value gives -3. A missing pid or a state of -1 keeps the status from
                    // multiDelete. A poll stopped by dismissal ends with a state other than 2, 4
                    // or 46, so it gives -3 unless that state was -1.
                    if (mResult.getPid() == -1 || copyNasDaemonTaskState.getCopying() == -1) {
                        //do nothing
                    } else if (copyNasDaemonTaskState.getCopying() == 2)
                        mResult.setStatus(1);
                    else if (copyNasDaemonTaskState.getCopying() == 4)
                        mResult.setStatus(4);
                    else if (copyNasDaemonTaskState.getCopying() == 46) {
                        mResult.setStatus(46);
                    } else {
                        mResult.setStatus(-3);
                    }

                    // Both branches record the same BackgroundDeleteTask; only a successful status
                    // also clears the cache.
                    if (mResult.getStatus() == 1 || mResult.getStatus() == 6) {
                        BackgroundDeleteTask task = new BackgroundDeleteTask.Builder()
                                .setSession(session)
                                .setStartTime(TimeHelper.getDateTimeNow())
                                .setPid(mResult.getPid())
                                .setSource(mPaths.get(0))
                                .setFileList(mNames)
                                .setState(mResult)
                                .build();
                        BackgroundTaskManager.getInstance().add(task);
                        CacheParse.deleteCache(mActivity.getCacheDir() + "/" + URLEncoder.encode(mPaths.get(0), "UTF-8"));
                    } else {
                        BackgroundDeleteTask task = new BackgroundDeleteTask.Builder()
                                .setSession(session)
                                .setStartTime(TimeHelper.getDateTimeNow())
                                .setPid(mResult.getPid())
                                .setSource(mPaths.get(0))
                                .setFileList(mNames)
                                .setState(mResult)
                                .build();
                        BackgroundTaskManager.getInstance().add(task);
                    }
                }
			}catch (Exception e){
				DebugLog.log(e);
			}
			return mResult;
		}
		@Override
		protected void onCancelled() {
			DebugLog.log("onCancelled() called");
			if( (mProgressDialog != null) && mProgressDialog.isShowing() && !mActivity.isFinishing() ){
				mProgressDialog.dismiss();
			}
			super.onCancelled();
		}
		@Override
		protected void onPostExecute(NasDaemonTaskState result) {
			super.onPostExecute(result);
			if( (mProgressDialog != null) && mProgressDialog.isShowing() && (mActivity != null) && !mActivity.isFinishing() ){
				mProgressDialog.dismiss();
			}
			DebugLog.log("0129 AsyncMultiDeleteTask onPostExecute ");

            if(mActivity!= null){
				// Status 1 or 6 reports that the task was added to the background list; 4 and 46
				// append a reason to the failure text.
				if(mResult.getStatus() == 1 || mResult.getStatus() == 6) {
					Toast.makeText(mActivity, R.string.task_already_added_to_background, Toast.LENGTH_SHORT).show();
				}else if(mResult.getStatus() == 4) {
                    Toast.makeText(mActivity, getResources().getString(R.string.delete_video_fail) + " : " + getResources().getString(R.string.qcl_folder_permission_denied), Toast.LENGTH_SHORT).show();
                } else if(mResult.getStatus() == 46){
                    Toast.makeText(mActivity, getResources().getString(R.string.delete_video_fail) + " : " +CommonResource.getRemoteFolderorPermissionError(getActivity()), Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(mActivity, R.string.delete_video_fail, Toast.LENGTH_SHORT).show();
                }
            }
			enterRefreshEvent.onClick(null);
		}
	}

	/**
	 * Saves the favorite list to the server, then reloads it from the server into CommonResource.
	 */
	public class AsyncMultiResetFavoriteTask extends AsyncTask<Void, Void, Integer> {
		private ArrayList<FileItem> mFavoriteFolder;
		private Dialog mProgressDialog;
		private Integer mResult = 0;
		private boolean mIsAddAction = false;
		public AsyncMultiResetFavoriteTask(ArrayList<FileItem> favoriteFolder, boolean isAdd) {
			mFavoriteFolder = favoriteFolder;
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
					public void onDismiss(DialogInterface dialog) {
						AsyncMultiResetFavoriteTask.this.cancel(true);
					}
				});
			}catch (Exception e){
				DebugLog.log(e);
				cancel(true);
			}
		}
		@Override
		protected Integer doInBackground(Void... params) {
			try {
				mResult = ListController.setMyFavoriteList(getActivity(),session, mFavoriteFolder);
				CommonResource.setMyFavoriteFolderList(ListController.getMyFavoriteList(session, ((IDrawerSetInfo) getActivity()).getServer(),getActivity()));
			}catch (Exception e){
				DebugLog.log(e);
			}
			
			return mResult;
		}
		@Override
		protected void onCancelled() {
			if( (mProgressDialog != null) && mProgressDialog.isShowing() && !mActivity.isFinishing() ){
				mProgressDialog.dismiss();
			}
			super.onCancelled();
		}
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			try{
				if( (mProgressDialog != null) && mProgressDialog.isShowing() && (mActivity != null) && !mActivity.isFinishing() ){
					mProgressDialog.dismiss();
				}
			}catch (Exception e){
				DebugLog.log(e);
			}
		}
	}

    /**
     * Deletes local files and folders depth first: children go before their folder, and the first
     * failure stops the whole run and records the file. The results are 0 for success, 1 for a
     * folder, 2 for a child file and 3 for a file.
     */
    private class RecursiveDeleteTask extends AsyncTask<Object, Void, Integer> {
        private static final int success = 0;
        private static final int err_deleting_folder = 1;
        private static final int err_deleting_child_file = 2;
        private static final int err_deleting_file = 3;
        private File errorFile;

        /**
         * A directory whose listFiles() returns null is deleted as if it were empty.
         */
        private int recursiveDelete(File file) {
            // if it's a directory, call this function recursively
            if (file.isDirectory() && file.listFiles() != null) {
                for (File child : file.listFiles()) {
                    if (child.isDirectory()) {
                        int deleteResult = recursiveDelete(child);
                        if (deleteResult > 0)
                            return deleteResult;
                    } else { // then just delete the child files
                        if (!child.delete()) {
                            errorFile = child;
                            return err_deleting_child_file;
                        }

                    }
                }
            }

            if (!file.delete()) {
                errorFile = file;
                return file.isFile() ? err_deleting_file : err_deleting_folder;
            }

            return success;
        }

        @Override
        protected void onPreExecute() {
            Toast.makeText(mActivity,
                    R.string.deleting_files, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected Integer doInBackground(Object... params) {
            // A List argument deletes each entry in order and stops at the first failure; any
            // other argument must be a single File.
            if (params[0] instanceof List) {
                @SuppressWarnings("unchecked")
                List<File> folders = (List<File>) params[0];
                for (File folder : folders) {
                    int deleteResult = recursiveDelete(folder);
                    if (deleteResult != success)
                        return deleteResult;
                }

                return 0;
            }

            return recursiveDelete((File) params[0]);
        }

        @Override
        protected void onPostExecute(Integer result) {
            switch (result.intValue()) {
            case success:
                // Success reloads the list before the toast.
                enterRefreshEvent.onClick(null);
                Toast.makeText(mActivity,
                        R.string.deleteDone, Toast.LENGTH_SHORT).show();
                break;

            case err_deleting_folder:
                Toast.makeText(mActivity,
                        getString(R.string.error_deleting_folder, errorFile.getAbsolutePath()),
                        Toast.LENGTH_LONG).show();
                break;

            case err_deleting_child_file:
                Toast.makeText(mActivity,
                        getString(R.string.error_deleting_child_file, errorFile.getAbsolutePath()),
                        Toast.LENGTH_SHORT).show();
                break;

            case err_deleting_file:
                Toast.makeText(mActivity,
                        getString(R.string.error_deleting_file, errorFile.getAbsolutePath()),
                        Toast.LENGTH_LONG).show();
                break;
            }
        }
    }

    /**
     * This is one named step run by the background task, looked up by string key in its operation
     * map.
     *
     * A single background step, looked up by name in mOperationMap.
     */
    public interface doBackgroundOperation {
        void invoke();
    }

    /**
     * Cast callbacks. Device connect and disconnect update mConnectCastManually, the multizone
     * output menu and the shared cast flag. A connected receiver application opens the player for
     * a parked tap.
     */
    public class BaseChromecastListener extends MediaCastListenerImpl {
        @Override
        public void onRemoteMediaInvoke() {
            DebugLog.log("--> BaseChromecastListener  onRemoteMediaInvoke");
            // A player opens only when the connect was manual, the wait was not cancelled and a
            // file is parked. In every other case the cancel flag is reset and nothing opens.
            if (!(mConnectCastManually && !mCancelClickItemCastProcess && currentFile != null)) {
                mCancelClickItemCastProcess = false;
                return;
            }
            if (mCastProgressHandler != null) {
                // Message 2 goes to the waiting dialog's handler before the player starts.
                mCastProgressHandler.sendEmptyMessage(2);
            }
            // open the player that fits the selected item type
            if (mSelectItemType.equals(CommonResource.PHOTO_TYPE)) {
                gotoPhotoPlayer();
            } else if (mSelectItemType.equals(CommonResource.VIDEO_TYPE)) {
                gotoVideoPlayer();
            } else if (mSelectItemType.equals(CommonResource.AUDIO_TYPE)) {
                gotoAudioPlayer();
            }
        }

        @Override
        public void onDeviceConnected(CastDevice castDevice) {
            DebugLog.log("--> BaseChromecastListener  onDeviceConnected");
            mConnectCastManually = true;
            if (mMultiZoneManager != null) {
                mMultiZoneManager.setCanShowDeviceOutputMenu(false);
            }

            CommonResource.setChromecastConnect(true);

            updateActionbarIcon();
        }

        @Override
        public void onDeviceDisconnected() {
            DebugLog.log("--> BaseChromecastListener  onDeviceDisconnected");
            mConnectCastManually = false;
            if (mMultiZoneManager != null) {
                mMultiZoneManager.setCanShowDeviceOutputMenu(true);
            }

            CommonResource.setChromecastConnect(false);

            updateActionbarIcon();
        }
    }


    /**
     * Fetches one more page of the current folder and appends it to mFileList, both adapters and
     * the folder view. Each task asks for 500 items from the offset given at construction, and the
     * label shows "loading" while it runs.
     */
    private class BackgroundGetMoreFileTask extends AsyncTask<String, Integer, ArrayList<FileItem>> {
        private ArrayList<FileItem> mTaskFileList = null;
        private String mCurrentPath = "";
        private int mStart = 0;
        private int mCount = 500;

        public BackgroundGetMoreFileTask(String currentPath, int start) {
            mCurrentPath = currentPath;
            mStart = start;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            numberofFiles.setText(getString(R.string.loading));
            numberofFiles.setOnClickListener(null);
            numberofFiles.setFocusable(false);

        }

        @Override
        protected ArrayList<FileItem> doInBackground(String... params) {
            // Without folder segments no request is made and the result is null, which
            // onPostExecute handles like an empty page.
            if (mLinkedCurrentFolderPath.size() > 0) {
                int fileListSortedType = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", 0).getInt("file_list_sorting_type", 0);
                int fileListSortedDirection = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", 0).getInt("file_list_sorting_direction", 0);
                mTaskFileList = ListController.getFileListInAdancedSearchFolder(session, mCurrentPath, mActivity, mStart, mCount, serverRequestFailedHandler, true, fileListSortedType, fileListSortedDirection);
                // totalItem is refreshed from CommonResource after every page.
                setTotal(CommonResource.getTempFileTotalSize());
            }
            return mTaskFileList;
        }

        @Override
        protected void onPostExecute(ArrayList<FileItem> result) {
            super.onPostExecute(result);
            // A page for a folder the user has left is dropped.
            if (!mCurrentPath.equals(CommonResource.getCurrentSearchFolderPath())) {
                return;
            }
            // An empty page leaves a retry label of showStart plus showCount over the total, for
            // example "1000/1200, more" for showStart 500, showCount 500 and totalItem 1200.
            if (result == null || result.isEmpty()) {
                numberofFiles.setText(((showStart + showCount) + "/" + totalItem + ", " + getString(R.string.menu_more)));
                numberofFiles.setOnClickListener(moreEvent);
                numberofFiles.setFocusable(true);

            } else if (result.size() > 0) {
                if (mFileList != null) {
                    mFileList.addAll(result);
                    CommonResource.setFileList(mFileList);
                    int folderCount = 0;
                    int fileCount = 0;
                    for (FileItem lsItem : mFileList) {
                        // Only FOLDER_TYPE counts as a folder here, while setFileList also counts
                        // sync folders.
                        if (lsItem.getType().equals(CommonResource.FOLDER_TYPE)) {
                            folderCount++;
                        } else {
                            fileCount++;
                        }
                    }
                    String folderNumberTotalString = "";
                    if (folderCount > 0) {
                        folderNumberTotalString = folderCount + ((folderCount > 1) ? (" " + getResources().getString(R.string.folders)) : (" " + getResources().getString(R.string.folder)));
                        if (fileCount > 0) {
                            folderNumberTotalString += ", ";
                            folderNumberTotalString += fileCount + ((fileCount > 1) ? (" " + getResources().getString(R.string.files)) : (" " + getResources().getString(R.string.file)));
                        }
                    } else {
                        if (fileCount > 0) {
                            folderNumberTotalString = fileCount + ((fileCount > 1) ? (" " + getResources().getString(R.string.files)) : (" " + getResources().getString(R.string.file)));
                        }
                    }

                    // Example: mStart 500, mCount 500 and totalItem 900 give 900 <= 1000, so the
                    // plain count is shown; totalItem 1200 gives "1000/1200, more".
                    if (totalItem <= mStart + mCount) {
                        numberofFiles.setText(folderNumberTotalString);
                        numberofFiles.setOnClickListener(null);
                        numberofFiles.setFocusable(false);
                    } else {
                        numberofFiles.setText(((mStart + mCount) + "/" + totalItem + ", " + getResources().getString(R.string.menu_more)));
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
                    QCL_Server qclServer = ((AdvancedSearchActivity) mActivity).getServer();
                    for (int i = 0; i < result.size(); i++) {
                        FileItem item = result.get(i);
                        String strName = item.getName();
                        // Below the root every folder is added the same way. At "/" or "", remote,
                        // cache-mount, sync and external USB folders and the special QGenie names
                        // get variant arguments, and a fixed fallback label is shown for an empty
                        // name.
                        if (CommonResource.isFolderType(item.getType())) {
                            String currentPath = CommonResource.getCurrentSearchFolderPath();
                            if (currentPath != null && !currentPath.equals("/") && !currentPath.equals("")) {
                                mFileListGridView.addItem(0, strName, true, true, item);
                                continue;
                            }
                            if (item.getType().equals(CommonResource.REMOTE_FOLDER_TYPE)) {
                                if (CommonResource.isRemoteCloudDefaultIcon(item.getRemoteProtocol())) {
                                    mFileListGridView.addItem(0, (strName != null && !strName.isEmpty()) ? strName : "Qsync", true, false, false, item);
                                } else {
                                    mFileListGridView.addItem(0, (strName != null && !strName.isEmpty()) ? strName : "Qsync", true, false, false, 20, item);
                                }
                                continue;
                            }
                            if (item.getType().equals(CommonResource.CACHEMOUNT_FOLDER_TYPE)) {
                                mFileListGridView.addItem(0, (strName != null && !strName.isEmpty()) ? strName : "Qsync", true, false, false, item);
                                continue;
                            }

                            if (item.getType().equals(CommonResource.QSYNC_FOLDER_TYPE)) {
                                mFileListGridView.addItem(0, (strName != null && !strName.isEmpty()) ? strName : "Qsync", true, false, false, item);
                                continue;
                            }

                            if (CommonResource.ICON_TYPE_EXTERNAL_USB.equals(item.getIconType())) {
                                mFileListGridView.addItem(0, (strName != null && !strName.isEmpty()) ? strName : "Qsync", true, false, false, item);
                                continue;
                            }

                            if (qclServer != null && qclServer.isQGenie()) {
                                if (item.getName().equalsIgnoreCase("qsync") || item.getName().equalsIgnoreCase("sd") || item.getName().equalsIgnoreCase("usb")) {
                                    mFileListGridView.addItem(0, (strName != null && !strName.isEmpty()) ? strName : "Qsync", true, false, false, item);
                                    continue;
                                } else {
                                    mFileListGridView.addItem(0, (strName != null && !strName.isEmpty()) ? strName : "Qsync", true, false, item);
                                    continue;
                                }
                            }
                            mFileListGridView.addItem(0, (strName != null && !strName.isEmpty()) ? strName : "Qsync", true, false, item);
                        } else {
                            mFileListGridView.addItem(1, strName, true, true, item);
                        }
                    }
                    updateMarqueeDisplay();
                    mFileListGridView.notifyDataSetChanged(!mKeepCurrnetPos);
                    mKeepCurrnetPos = false;
                }
            }
        }

        /**
         * A cancelled page restores the clickable retry label.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            numberofFiles.setText((showStart + showCount) + "/" + totalItem + ", " + getString(R.string.menu_more));
            numberofFiles.setOnClickListener(moreEvent);
            numberofFiles.setFocusable(true);
        }
    }


    /**
     * The operations set result flags, error codes and status on a worker thread. onPostExecute
     * reads them on the UI thread to choose toasts and dialogs.
     *
     * Runs named operations off the UI thread. Each operation reads its input from mBundle and
     * writes its result into mTaskFileList.
     */
    private class BackgroundOperationTask extends AsyncTask<String, Integer, ArrayList<FileItem>> {
        /**
         * These keys must equal the literal strings callers put into the Bundle, because the
         * callers do not use the constants.
         */
        public static final String PARAM_MULTI_DELETE_PATHS = "multiDeletePaths";
        public static final String PARAM_MULTI_DELETE_NAMES = "multiDeleteNames";
        public static final String PARAM_ADD_FOLDER = "addFolder";
        public static final String PARAM_RENAME_PATH = "renamePath";
        public static final String PARAM_DELETE_PATH = "deletePath";
        public static final String PARAM_RENAME_OLD_FILE = "renameOldFile";
        public static final String PARAM_RENAME_NEW_FILE = "renameNewFile";
        public static final String PARAM_DELETE_FILE = "deleteFile";
        public static final int SUCCESS = 0;
        public static final int PERMISSION_DENIED = 1;
        public static final int REMOTEFOLDER_PERMISSION_DENIED = 46;
        private static final int STATUS_CACHEMOUNT_RENAME_FAIL = 80;
        private static final int STATUS_RENAME_FAIL = 0;
        private static final int STATUS_SUCCESS = 1;
        private static final int STATUS_FAIL = -1;
        private static final int STATUS_FAIL_NO_PERMISSION = 4;
        private static final int STATUS_DELETE_FAIL_NO_PERMISSION = 14;

        private static final int STATUS_DELETE_FAIL = 15;
        private static final int STATUS_DELETE_SUCCESS = 16;
        private static final int STATUS_FILE_EXIST = 20;
        private static final int STATUS_REMOTE_FOLDER_QUOTA_OR_PERMISSION_ERROR = 46;
        private String mCurrentPath = "";
        /**
         * Silent tasks show no dialog and skip initViewComponents in onPreExecute; onPostExecute
         * runs it instead once data arrives. Callers set this after construction and before
         * execute.
         */
        private boolean mSilentMode = false;
        private Dialog mProgressDialog;
        private Bundle mBundle = null;
        /**
         * Each task builds its own map, so operations can call one another through it within one
         * run, as the change operations do to reload the list.
         */
        private HashMap<String, doBackgroundOperation> mOperationMap = new HashMap<String, doBackgroundOperation>();
        private ArrayList<FileItem> mTaskFileList = null;
        /**
         * Set by the add-folder operation: 1 for result 4 and 46 for result 46. onPostExecute
         * shows the matching warning dialog.
         */
        private int mErrorCode = 0;
        private boolean failPermissionDenied = false;
        private boolean failFileExists = false;
        private boolean failRemoteFolderPermission = false;
        /**
         * The dialog's dismiss listener clears it to stop a delete poll.
         */
        boolean continueGetStatus = true;
        /**
         * Defaults to 1. doRenamePath sets 0 or 80 on failure, and onPostExecute shows the
         * matching toast.
         */
        private int processStatus = STATUS_SUCCESS;

        public BackgroundOperationTask(String currentPath, Bundle anyBundle) {
            mCurrentPath = currentPath;
            DebugLog.log("0106 BackgroundOperationTask() mCurrentPath:" + mCurrentPath);
            mBundle = anyBundle;
            mOperationMap.put("doListItemsInCurrentPath", new doListItemsInCurrentPath());
            mOperationMap.put("doDeletePath", new doDeletePath());
            mOperationMap.put("doRenamePath", new doRenamePath());
            mOperationMap.put("doMultipleDeletion", new doMultipleDeletion());
            mOperationMap.put("doAddFolderInCurrentPath", new doAddFolderInCurrentPath());
        }

        /**
         * Non-silent tasks refresh the path bar and show a cancelable dialog; dismissing it
         * cancels the task and stops any delete poll. Any failure here cancels the task.
         */
        @Override
        protected void onPreExecute() {
            DebugLog.log("onPreExecute() called");
            super.onPreExecute();
            try {
                if (!mSilentMode) {
                    initViewComponents();
                    mProgressDialog = QBU_DialogManagerV2.showTransparentDialog(mActivity, false, true, "");
                    mProgressDialog.setCancelable(true);
                    mProgressDialog.setCanceledOnTouchOutside(false);
                    mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            BackgroundOperationTask.this.cancel(true);
                            continueGetStatus = false;
                        }
                    });
                }
            } catch (Exception e) {
                DebugLog.log(e);
                cancel(true);
            }
            DebugLog.log("onPreExecute() left");
        }

        /**
         * Acquires a fresh session for the activity's server, then runs the named operation. A
         * name missing from mOperationMap makes get return null, and the resulting exception is
         * logged, so the task returns whatever mTaskFileList holds, which is null for a new task.
         */
        @Override
        protected ArrayList<FileItem> doInBackground(String... currentOperation) {
            DebugLog.log("doInBackground(String... currentOperation) called");
            try {
                if (currentOperation[0] != null) {
                    if (mCommandResultController == null) {
                        mCommandResultController = new QBW_CommandResultController();
                    } else {
                        mCommandResultController.reset();
                    }
                    session = QBW_SessionManager.getSingletonObject().acquireSession(((IDrawerSetInfo) mActivity).getServer(), mCommandResultController);
                    DebugLog.log("currentOperation: " + currentOperation[0]);
                    mOperationMap.get(currentOperation[0]).invoke();

                } else {
                    DebugLog.log("Shall not happen! currentOperation[0] is null!");
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
            if (mTaskFileList != null) {
                DebugLog.log("BackgroundOperationTask.this.mTaskFileList.size(): " + mTaskFileList.size());
            }
            return mTaskFileList;
        }

        /**
         * Only non-silent tasks clean up here: if their folder is still shown, the lists are
         * cleared and the cancelled notice appears, and their dialog is dismissed either way.
         */
        @Override
        protected void onCancelled() {
            DebugLog.log("onCancelled() called");
            if (!mSilentMode) {
                if (mCurrentPath.equals(CommonResource.getCurrentSearchFolderPath())) {
                    if (mTaskFileList != null && mTaskFileList.size() > 0) {
                        mTaskFileList.clear();
                    }
                    if (mFileList != null) {
                        DebugLog.log("Calling mFileList.clear()");
                        mFileList.clear();

                    }
                    initCancelledNoticeView();
                }
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                mProgressDialog = null;
            }
            refreshFlag = false;
            super.onCancelled();
        }


        /**
         * Creates the folder in currentPath, then reloads the list within the same task. Results 2
         * and 33 show the file-exists toast, 4 and 46 set mErrorCode, and 9 shows the quota toast;
         * the reload runs whatever the result.
         */
        private class doAddFolderInCurrentPath implements doBackgroundOperation {
            @Override
            public void invoke() {
                if (mBundle != null) {
                    String addFolderName = mBundle.getString("addFolder");
                    if (addFolderName != null && !addFolderName.equals("")) {
                        mKeepCurrnetPos = true;
                        int result = ListController.addFolder(session, currentPath, addFolderName, serverRequestFailedHandler);
                        if (result == 2 ||
                                result == 33) {
                            pathExistsHandler.sendEmptyMessage(0);
                        }else if(result == 4){
                            mErrorCode = 1;
                        }else if(result == 46){
                            mErrorCode = 46;
                        }else if(result == 9){
                            mQuotaLimitExceededHandler.sendEmptyMessage(0);
                        }

                        mKeepCurrnetPos = true;
                        mOperationMap.get("doListItemsInCurrentPath").invoke();
                    }
                }
            }
        }



        /**
         * Deletes every name from the first path. Firmware passing the "4.3.0" check reads the
         * state once and reloads. Older firmware polls every second until it sees 2 (stored as
         * success), 4 or 46, and reloads only on status 1 or 6. A BackgroundDeleteTask is recorded
         * in every case.
         */
        private class doMultipleDeletion implements doBackgroundOperation{

            @Override
            public void invoke() {
                try {
                    if (mBundle != null) {
                        ArrayList<String> deletePaths = mBundle.getStringArrayList("multiDeletePaths");
                        ArrayList<String> deleteNames = mBundle.getStringArrayList("multiDeleteNames");
                        String source = deletePaths.get(0);
                        DebugLog.log("0129 doMultipleDeletion "  );
                        mKeepCurrnetPos = true;
                        NasDaemonTaskState state = ListController.multiDelete(session, deletePaths.get(0), deleteNames, deleteNames.size(), serverRequestFailedHandler);
                        if (QCL_FirmwareParserUtil.validNASFWversion("4.3.0", session.getFirmwareVersion())) {
                            //delete cache
                            if (state.getPid() != -1) {
                                state.setStatus(ListController.getDeleteStatus(session, String.valueOf(state.getPid()), deletePaths.get(0)).getStatus());
                                DebugLog.log("0626 after result.getStatus : " + state.getStatus());
                            }
                            if(state.getStatus() == 1 || state.getStatus() == 6){
                                CacheParse.deleteCache(mActivity.getCacheDir() + "/" + URLEncoder.encode(source, "UTF-8"));
                            }
                            BackgroundDeleteTask backgroundDeleteTask = new BackgroundDeleteTask.Builder()
                                    .setSession(session)
                                    .setStartTime(TimeHelper.getDateTimeNow())
                                    .setPid(state.getPid())
                                    .setSource(source)
                                    .setFileList(deleteNames)
                                    .setState(state)
                                    .build();
                            BackgroundTaskManager.getInstance().add(backgroundDeleteTask);

                            mKeepCurrnetPos = true;
                            mOperationMap.get("doListItemsInCurrentPath").invoke();
                        }
                        else{
                            if (state.getPid() != -1) {
                                continueGetStatus = true;
                                // poll the daemon until it reports a final state
                                while (continueGetStatus) {
                                    NasDaemonTaskState deleteStatus = ListController.getDeleteStatus(session, String.valueOf(state.getPid()), deletePaths.get(0));
                                    if (deleteStatus.getCopying() == 2 || deleteStatus.getCopying() == 4 || deleteStatus.getCopying() == 46) {
                                        continueGetStatus = false;
                                        state.setStatus(deleteStatus.getCopying() == 2 ? NasDaemonTaskState.STATUS_SUCCESS : deleteStatus.getCopying());
                                    } else {
                                        Thread.sleep(1000);
                                    }
                                }
                            }
                            if(state.getStatus() == 1 || state.getStatus() == 6){
                                //delete cache
                                CacheParse.deleteCache(mActivity.getCacheDir() + "/" + URLEncoder.encode(source, "UTF-8"));
                                BackgroundDeleteTask backgroundDeleteTask = new BackgroundDeleteTask.Builder()
                                        .setSession(session)
                                        .setStartTime(TimeHelper.getDateTimeNow())
                                        .setPid(state.getPid())
                                        .setSource(source)
                                        .setFileList(deleteNames)
                                        .setState(state)
                                        .build();
                                BackgroundTaskManager.getInstance().add(backgroundDeleteTask);

                                mKeepCurrnetPos = true;
                                mOperationMap.get("doListItemsInCurrentPath").invoke();
                            }else{
                                BackgroundDeleteTask backgroundDeleteTask = new BackgroundDeleteTask.Builder()
                                        .setSession(session)
                                        .setStartTime(TimeHelper.getDateTimeNow())
                                        .setPid(state.getPid())
                                        .setSource(source)
                                        .setFileList(deleteNames)
                                        .setState(state)
                                        .build();
                                BackgroundTaskManager.getInstance().add(backgroundDeleteTask);
                            }
                        }
                    }
                }catch (Exception e){
                    DebugLog.log(e);
                }
            }
        }

        /**
         * Renames through ListController, waits three seconds, records the outcome in the flags
         * and processStatus, and reloads the list. Result 4 marks a permission failure and 46 a
         * remote-folder failure. 2 or 33 mark an existing name and also set status 80, 80 marks an
         * unsupported rename, and anything else except 1 is a generic failure.
         */
        private class doRenamePath implements doBackgroundOperation {
            @Override
            public void invoke() {
                try {
                    if (mBundle != null) {
                        String sourceRenamePath = mBundle.getString("renamePath");
                        String sourceRenameOldFile = mBundle.getString("renameOldFile");
                        String sourceRenameNewFile = mBundle.getString("renameNewFile");
                        failPermissionDenied = false;
                        processStatus = 1;

                        if (sourceRenamePath != null &&
                                sourceRenameOldFile != null &&
                                sourceRenameNewFile != null) {
                            int result = ListController.rename(
                                    session,
                                    sourceRenamePath,
                                    sourceRenameOldFile,
                                    sourceRenameNewFile,
                                    serverRequestFailedHandler);

                            Thread.sleep(3000);


                            if (result == 4) {
                                failPermissionDenied = true;
                                processStatus = 4;
                            } else if (result == 46) {
                                failRemoteFolderPermission = true;
                                processStatus = 46;
                            } else if (result == 2 || result == 33) {
                                failFileExists = true;
                                processStatus = 80;
                            } else if (result == 80) {
                                processStatus = 80;
                            } else if (result != 1){
                                processStatus = 0;
                            }

                            mKeepCurrnetPos = true;
                            mOperationMap.get("doListItemsInCurrentPath").invoke();
                        }
                    }
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        /**
         * Ignores cancelled tasks. It shows at most one flag toast plus a rename-status toast and
         * stores the result in CommonResource. If the task's folder is still shown, it restores
         * the pick-mode UI and shows the list or the no-files notice. mFileCount and the options
         * menu change only outside an action mode, and the add-folder error dialogs come last.
         */
        @Override
        protected void onPostExecute(ArrayList<FileItem> result) {
            DebugLog.log("onPostExecute() called");
            super.onPostExecute(result);
            if (isCancelled())
                return;
            if (failPermissionDenied) {
                failPermissionDenied = false;
                Toast.makeText(mActivity, R.string.str_permission_denied, Toast.LENGTH_LONG).show();
            } else if (failFileExists) {
                failFileExists = false;
                Toast.makeText(mActivity, R.string.str_file_exists, Toast.LENGTH_LONG).show();
            } else if (failRemoteFolderPermission) {
                failRemoteFolderPermission = false;
                Toast.makeText(mActivity, CommonResource.getRemoteFolderorPermissionErrorId(), Toast.LENGTH_LONG).show();
            }

            if (processStatus == 0) {
                Toast.makeText(mActivity, R.string.qcl_fail_to_rename, Toast.LENGTH_LONG).show();
            } else if (processStatus == 80) {
                Toast.makeText(mActivity, R.string.unable_to_rename_the_file_or_folder_not_support, Toast.LENGTH_LONG).show();
            }

            // The result is stored even when the user has left the folder.
            CommonResource.setFileList(result);
            if (result != null) {
                DebugLog.log("fileList.size(): " + result.size());
            }
            if (mCurrentPath.equals(CommonResource.getCurrentSearchFolderPath())) {
                if (mSilentMode) {
                    initViewComponents();
                }

                switch (currentPickMode) {
                    case MODE_MULTI_PICK:
                        mListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
                        footerMenu.setVisibility(View.GONE);
                        multiMenu.setVisibility(View.VISIBLE);
                        mGridView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
                        ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.backButton)).setVisibility(View.INVISIBLE);
                        ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.homeButton)).setVisibility(View.INVISIBLE);
                        ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.searchButton)).setVisibility(View.INVISIBLE);
                        ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.multi_all)).setVisibility(View.VISIBLE);
                        ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton)).setVisibility(View.INVISIBLE);
                        ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.button_Close)).setVisibility(View.VISIBLE);


                        break;
                    case MODE_SINGLE_PICK:
                        mListView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);

                        mGridView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
                        multiMenu.setVisibility(View.GONE);
                        footerMenu.setVisibility(View.VISIBLE);
                        ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.backButton)).setVisibility(View.VISIBLE);
                        ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.homeButton)).setVisibility(View.VISIBLE);
                        ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.multi_all)).setVisibility(View.INVISIBLE);
                        if (currentPath.equals("/") || currentPath.equals("")) {
                            ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.searchButton)).setVisibility(View.INVISIBLE);
                            ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton)).setVisibility(View.INVISIBLE);
                            ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.backButton)).setBackgroundResource(com.zendavel.qfile.R.drawable.btn_home_effect);
                            ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.homeButton)).setVisibility(View.INVISIBLE);
                        } else {
                            ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.searchButton)).setVisibility(View.VISIBLE);
                            ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.multiselectbutton)).setVisibility(View.VISIBLE);
                            ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.backButton)).setBackgroundResource(com.zendavel.qfile.R.drawable.btn_back_effect);
                        }
                        ((Button) mRootView.findViewById(com.zendavel.qfile.R.id.button_Close)).setVisibility(View.INVISIBLE);
                        break;
                    default:
                        break;
                }


                if (result != null && result.size() > 0) {
                    setFileList(result, 0);
                } else {
                    initNoFileNoticeView();
                }

                refreshFlag = false;

                if (mActionMode == null) {
                    mFileCount = result != null ? result.size() : 0;
                    mActivity.invalidateOptionsMenu();
                }
            }
            DebugLog.log("resumePosition: " + resumePosition);
            if (!mSilentMode && mProgressDialog != null && mProgressDialog.isShowing()) {
                DebugLog.log("mProgressDialog.dismiss()");
                mProgressDialog.dismiss();
            }
            if (mErrorCode == 1) {
                QBU_MessageDialog.show(mActivity, R.string.warning, R.string.str_permission_denied);
            }else if (mErrorCode == 46) {
                QBU_MessageDialog.show(mActivity, R.string.warning, CommonResource.getRemoteFolderorPermissionErrorId());
            }
        }

        /**
         * Deletes one path with the same firmware split, polling and BackgroundDeleteTask
         * recording as doMultipleDeletion, and also records the display path.
         */
        private class doDeletePath implements doBackgroundOperation {
            @Override
            public void invoke() {
                try {
                    if (mBundle != null) {
                        String sSourcePath = mBundle.getString("deletePath");
                        String sFileName = mBundle.getString("deleteFile");
                        DebugLog.log("0129 doDeletePath ");
                        if (sSourcePath != null && sFileName != null) {

                            mKeepCurrnetPos = true;
                            NasDaemonTaskState result = ListController.deletePath(session, sSourcePath, sFileName, serverRequestFailedHandler);
                            if (QCL_FirmwareParserUtil.validNASFWversion("4.3.0", session.getFirmwareVersion())) {
                                new NasDaemonTaskState();
                                if (result.getPid() != -1) {
                                    result.setStatus(ListController.getDeleteStatus(session, String.valueOf(result.getPid()),sSourcePath).getStatus());
                                    DebugLog.log("0626 after result.getStatus : "+result.getStatus());
                                }

                                ArrayList<String> sFileNameList;
                                sFileNameList = new ArrayList<>();
                                sFileNameList.add(sFileName);
                                String sSourcePathDisplay = CommonResource.transferRealtoDispalyPath(getActivity(), sSourcePath);
                                BackgroundDeleteTask task = new BackgroundDeleteTask.Builder()
                                        .setSession(session)
                                        .setStartTime(TimeHelper.getDateTimeNow())
                                        .setPid(result.getPid())
                                        .setSource(sSourcePath)
                                        .setSourceDisplay(sSourcePathDisplay)
                                        .setFileList(sFileNameList)
                                        .setState(result)
                                        .build();
                                BackgroundTaskManager.getInstance().add(task);
                                if(result.getStatus() ==1||result.getStatus()==6) {
                                    CacheParse.deleteCache(mActivity.getCacheDir() + "/" + URLEncoder.encode(sSourcePath, "UTF-8"));
                                }
                                doBackgroundOperation reloadInterface = mOperationMap.get("doListItemsInCurrentPath");
                                reloadInterface.invoke();

                            } else {

                                mKeepCurrnetPos = true;
                                NasDaemonTaskState onGetStatus = new NasDaemonTaskState();

                                if (result.getPid() != -1) {
                                    continueGetStatus = true;
                                    // Poll until the delete finishes (2), fails (4) or hits state 46
                                    while (continueGetStatus) {
                                        onGetStatus = ListController.getDeleteStatus(session, String.valueOf(result.getPid()),sSourcePath);
                                        if (onGetStatus.getCopying() == 2 || onGetStatus.getCopying() == 4||onGetStatus.getCopying() == 46) {
                                            continueGetStatus = false;
                                        } else {
                                            Thread.sleep(1000);
                                        }
                                    }
                                }
                                if (result.getPid() == -1 || onGetStatus.getCopying() == -1) {
                                } else {
                                    if (onGetStatus.getCopying() == 2) {
                                        result.setStatus(1);
                                    } else if (onGetStatus.getCopying() == 4) {
                                        result.setStatus(4);
                                    } else if (onGetStatus.getCopying() == 46) {
                                        result.setStatus(46);
                                    } else {
                                        result.setStatus(-3);
                                    }
                                }
                                ArrayList<String> sFileNameList = new ArrayList<>();
                                sFileNameList.add(sFileName);
                                String sSourcePathDisplay = CommonResource.transferRealtoDispalyPath(getActivity(), sSourcePath);
                                if(result.getStatus() ==1 ||result.getStatus() ==6) {
                                    BackgroundDeleteTask task = new BackgroundDeleteTask.Builder()
                                            .setSession(session)
                                            .setStartTime(TimeHelper.getDateTimeNow())
                                            .setPid(result.getPid())
                                            .setSource(sSourcePath)
                                            .setSourceDisplay(sSourcePathDisplay)
                                            .setFileList(sFileNameList)
                                            .setState(result)
                                            .build();
                                    BackgroundTaskManager.getInstance().add(task);
                                    CacheParse.deleteCache(mActivity.getCacheDir()+"/"+ URLEncoder.encode(sSourcePath, "UTF-8"));
                                    doBackgroundOperation reloadInterface = mOperationMap.get("doListItemsInCurrentPath");
                                    reloadInterface.invoke();
                                }
                                else {
                                    BackgroundDeleteTask task = new BackgroundDeleteTask.Builder()
                                            .setSession(session)
                                            .setStartTime(TimeHelper.getDateTimeNow())
                                            .setPid(result.getPid())
                                            .setSource(sSourcePath)
                                            .setFileList(sFileNameList)
                                            .setState(result)
                                            .build();
                                    BackgroundTaskManager.getInstance().add(task);

                                }

                            }

                        }
                    }

                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        }

        /**
         * When FilterList is set, runs the full search with sorting from preferences and takes
         * totalItem from the result size. Otherwise it fetches the first showCount items of the
         * folder, or the share root list when there are no segments, and takes the total from
         * CommonResource.
         */
        private class doListItemsInCurrentPath implements doBackgroundOperation {
            @Override
            public void invoke() {
                int sortType = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", 0).getInt("file_list_sorting_type", 0);
                int sortDirection = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", 0).getInt("file_list_sorting_direction", 0);
                if (FilterList) {
                    mTaskFileList = ListController.advancedSearch(
                            session, mActivity,
                            CommonResource.isQsirchAdvancedSearch(),
                            CommonResource.getAdvancedSearchKeyword(),
                            CommonResource.getAdvancedSearchLocation(),
                            CommonResource.getAdvancedSearchFileType(),
                            CommonResource.getAdvancedSearchFileTypeInput(),
                            CommonResource.getAdvancedSearchFileSizeType(),
                            CommonResource.getAdvancedSearchFileSize(),
                            CommonResource.getAdvancedSearchModifydatetype(),
                            CommonResource.getAdvancedSearchModifydate1(),
                            CommonResource.getAdvancedSearchModifydate2(),
                            CommonResource.getAdvancedSearchQwnerType(),
                            CommonResource.getAdvancedSearchOwner(),
                            sortType,
                            sortDirection);

                    totalItem = mTaskFileList != null ? mTaskFileList.size() : 0;
                } else {
                    if (mLinkedCurrentFolderPath.size() > 0) {
                        mTaskFileList = ListController.getFileListInAdancedSearchFolder(session, mCurrentPath, mActivity, 0, showCount, serverRequestFailedHandler, true, sortType, sortDirection);
                        setTotal(CommonResource.getTempFileTotalSize());
                        DebugLog.log("0106 invoke() mCurrentPath:" + mCurrentPath);
                    } else {
                        mTaskFileList = ListController.getShareRootFolderList(session, ((IDrawerSetInfo) getActivity()).getServer(), mActivity, serverRequestFailedHandler, true);
                        setTotal(CommonResource.getTempFileTotalSize());


                    }
                    refreshFlag = false;

                }

            }
        }

    }
}
