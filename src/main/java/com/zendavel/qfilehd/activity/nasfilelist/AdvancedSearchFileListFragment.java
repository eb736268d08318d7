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

/**
 * This fragment lists advanced-search results with paging, a filter, multi-select and a context
 * menu. Actions that reach the server check connectivity first.
 */
public class AdvancedSearchFileListFragment extends BaseFileListFragment implements
        MultiSelectAdapter.OnFileInfoClickListener,
        MultiSelectAdapter.OnFileItemClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * These operation codes run from 0 to 8, and MODE_SHARE_LINK_ITEM and MODE_TOGOBOX_SETTINGS
     * continue the sequence at 9 and 10.
     */
    private static final int MODE_DELETE_FILE         = 0;
    private static final int MODE_COPY_FILE           = 1;
    private static final int MODE_MOVE_FILE           = 2;
    private static final int MODE_RENAME_FILE         = 3;
    private static final int MODE_MULTICOPY_FILE      = 4;
    private static final int MODE_MULTIMOVE_FILE      = 5;
    private static final int MODE_DOWNLOAD_FILE       = 6;
    private static final int MODE_ZIP_FILE            = 7;
    private static final int MODE_UNZIP_FILE          = 8;
    private boolean FilterList = false;
    public static final String INTENT_KEY_PARENT_FOLDER_PATH = "parent_folder_path";
    public static final String INTENT_KEY_CURRENT_FOLDER_PATH = "current_search_folder_path";
    /**
     * Tag values for views. ROOT_TAG (0) blocks folder creation and upload, and is also reused
     * wherever a literal 0 is needed.
     */
    private static final int CHILD_TAG = 1;
    private static final int ROOT_TAG =0 ;
    private static final int MODE_SHARE_LINK_ITEM = 9;
    private static final int MODE_TOGOBOX_SETTINGS = 10;


    LayoutInflater mInflater;
    private LinearLayout listViewLayout = null;
    private RelativeLayout noticeTextViewLayout = null;
    private LinearLayout multiMenu = null;
    private FrameLayout footerMenu = null;
    InputMethodManager imm;
    private LinkedList<String> mLinkedCurrentFolderPath = new LinkedList<String>();//record current folder path, add current parent path when click next level
    private boolean refreshFlag = true;
    public static final String mQsyncFolderPath = "/home/.Qsync";
    private int showUpperMenu = View.GONE;

    public int resumePosition = -1;

    private String currentPath="";
    private String filter_key = "";

    private boolean mIsHidden = false;
    private boolean mKeepCurrnetPos = false;
    /**
     * The first page and each "more" step both hold 500 items.
     */
    private static final int DEFAULT_SHOW_ITEM_COUNT = 500 ;
    private static final int DEFAULT_SHOW_MORE_ITEM_COUNT = 500;
    /**
     * showStart is the offset of the next page, showCount is the page size, and cacheCount counts
     * cached items. A refresh resets all three.
     */
    public int totalItem = 0;
    public int showStart = 0;
    public int showCount = DEFAULT_SHOW_ITEM_COUNT;
    public int cacheCount = 0;

    private QBW_CommandResultController mCommandResultController = null;
    private  DownloadService mDownloadService = null;
    public static Uri outputFileUri = null;
    /**
     * These are scale factors against an 800x480 reference. For example, a window height of 1600
     * gives mScaleH = 2.0. Integer sizes are cast to double first, so the ratio is not truncated.
     */
    public double mScaleH = (double)SystemConfig.WINDOW_HEIGHT/(double)800;
    public double mScaleW = (double)SystemConfig.WINDOW_WIDTH/(double)480;
    public BackgroundOperationTask mBackgroundTask = null;
    private View mRootView = null;
    private boolean mInit = false;
    private int mFileCount = 0;
    private ActionMode mActionMode = null;
    private int mSelectCount = 0;
    private String mSearchFolderPath = null;

    private ChromeCastManager mCastManager = null;
    protected boolean mConnectCastManually = false;
    protected MediaCastListenerImpl mCastListenerImpl = new BaseChromecastListener();

    private boolean mCancelClickItemCastProcess = false;
    private String mSelectItemType = "";
    private String mDefaultBrowseFolder = null;

    private LinkedList<String> mRestoreCurrentFolderPathLinkedList = null;

    private boolean mMultiSelectFromLongClick = false;
    private boolean mNeedRefresh = false;
    private ArrayList<FileItem> selectMediaItem = new ArrayList<FileItem>();
    private String subFolderPath = "";
    private Intent mIntent = null;

    private String mParentPath = null;
    public boolean mHasCamera = false;
    private UploadService mUploadService = null;
    private SwipeRefreshLayout mSwipeRefreshLayout = null;

    /**
     * This map is static, so every instance of this fragment shares it.
     */
    private static Map<Integer, Boolean> mMultiSelectList;
    private Button cancelBtn;
    private Dialog dialog;
    private ImageView fileIcon;
    private TextView fileName;
    private Handler mCastProgressHandler;
    private Thread openThread;
    private ProgressBar progress;
    int temp;
    private TextView numberofFiles = null;
    private QCL_Session session = null;

    /**
     * Every message, whatever its content, shows the same quota toast on the thread that created
     * this handler.
     */
    public Handler mQuotaLimitExceededHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            Toast.makeText(mActivity, getString(R.string.quota_limit_exceeded),
                    Toast.LENGTH_LONG).show();
        }
    };

    private View.OnClickListener moreEvent = new View.OnClickListener() {
        public void onClick(View v) {
            QCL_Server server = null;
            if (mActivity != null)
                server = ((AdvancedSearchActivity) mActivity).getServer();
            // The connectivity check only runs when the server needs it. server stays null when
            // there is no activity, and needCheckNetwork then decides on null.
            if (QBW_NetworkUtil.needCheckNetwork(server) && false == QCL_NetworkCheck.networkIsAvailable(getActivity())) {
                Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                return;
            }

            refreshFlag = true;

            // Paging moves forward by DEFAULT_SHOW_MORE_ITEM_COUNT. With pages of 500, the first
            // request covers items 0 to 499 and "more" asks from 500, then 1000. showStart is
            // raised before the task starts, so the task reads the new offset.
            AdvancedSearchFileListFragment.this.showStart += DEFAULT_SHOW_MORE_ITEM_COUNT;
            // This is the first visible row plus one, taken from whichever adapter matches the
            // current list or grid mode. It is stored so the view can scroll back there once the
            // extra items are loaded.
            resumePosition = (mListViewType) ?
                    mFileListAdapter.getFirstVisibleItemPosition() + 1 :
                    mFileGridAdapter.getFirstVisibleItemPosition() + 1;
            new BackgroundGetMoreFileTask(
                    CommonResource.getCurrentSearchFolderPath(), showStart
            ).execute();
        }
    };

    /**
     * These are item ids for the context menu, all added under group ROOT_TAG.
     */
    private static final int MENU_DELETE    = 4;
    private static final int MENU_RENAME    = 5;
    private static final int MENU_SEND      = 3;
    private static final int MENU_OPEN      = 2;

    private MimeTypes mMimeTypes;
    private FileItem currentFile;

    /**
     * This field is static, so its value outlives any single fragment instance.
     */
    private static String downloadServiceFolderModePath = "";

    AdapterView.OnItemSelectedListener itemListOnItemSelected = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            // The previously focused row is made unfocusable so the newly selected row can take
            // focus.
            if(parent.getFocusedChild() != null)
                parent.getFocusedChild().setFocusable(false);
            if(view != null) {
                view.setFocusable(true);
                view.requestFocus();
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {}
    };

    private View.OnCreateContextMenuListener onCreateContextMenuListener = new View.OnCreateContextMenuListener()
    {
        public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
        {
            int id = view.getId();
            // The context menu is built only for the list or grid view. Folders get no Send entry;
            // every item gets Rename and Delete.
            if(id == mListView.getId() || id == mGridView.getId()) {
                try {
                    // The cast is the first step, so a wrong menuInfo type leaves the menu empty.
                    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                    FileItem file = mFileList.get(info.position);
                    File f = FileUtils.getFile(file.getPath(), file.getName());

                    menu.setHeaderTitle(file.getName());
                    // The folder test goes through java.io.File on the path built from the item's
                    // path and name.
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
            // The default index of 1 is a non-root value, so a null view is treated as a child
            // folder. A non-null view must carry a tag whose text parses as an int.
            int index = 1;

            if (v != null) {
                index = Integer.parseInt(v.getTag().toString());
            }

            // ROOT_TAG (0) marks the root, where folders cannot be created; a warning is shown
            // there instead.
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
                                            // Hidden-style names are rejected before the general
                                            // name check, each with its own message. Either
                                            // rejection leaves the dialog's task unstarted.
                                            if (CommonFunctions.isHiddenFileName(et.getText().toString())) {
                                                QBU_MessageDialog.show(mActivity, R.string.warning, R.string.qcl_cannot_support_beginning_char);
                                                return;
                                            }
                                            if (CommonFunctions.validateFileName(et.getText().toString()) == false) {
                                                QBU_MessageDialog.show(mActivity, R.string.warning, R.string.str_folder_name_is_empty);
                                                return;
                                            }
                                            refreshFlag = true;
                                            Bundle bundle = new Bundle();
                                            // The refined form of the typed name is what the task
                                            // receives, under the "addFolder" key.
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
                // The keyboard request is posted 200 ms later, so it comes after show() has put
                // the dialog and its EditText on screen. ROOT_TAG is passed here as a plain flags
                // value of 0.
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

            // The upper menu is hidden on both branches, whether or not a folder can be added.
            ShowHideUpperMene(View.GONE);
        }
    };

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
            // Upload is refused at the root (ROOT_TAG). Otherwise the current path is saved as the
            // photo upload folder.
            if ( index != ROOT_TAG ) {
                showUploadOptionMenu();
                // ROOT_TAG is used as the mode argument; 0 equals Context.MODE_PRIVATE.
                SharedPreferences settings = mActivity.getSharedPreferences("fujitsunasexplorer_preferences", ROOT_TAG);
                // commit() writes synchronously on this thread and returns only after the write.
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

    private View.OnClickListener enterRefreshEvent = new View.OnClickListener() {
        public void onClick(View v) {
            // A full refresh resets the paging state to the first page of DEFAULT_SHOW_ITEM_COUNT
            // items. resumePosition -1 means there is no scroll position to restore.
            refreshFlag = true;
            AdvancedSearchFileListFragment.this.resumePosition = -1;
            AdvancedSearchFileListFragment.this.showStart = 0;
            AdvancedSearchFileListFragment.this.showCount = DEFAULT_SHOW_ITEM_COUNT;
            AdvancedSearchFileListFragment.this.cacheCount = 0;
            // A running listing task is cancelled and dropped before the new one starts, so an
            // older result cannot land after the fresh one.
            if(mBackgroundTask !=null){
                mBackgroundTask.cancel(true);
                mBackgroundTask = null;
            }

            new BackgroundOperationTask(CommonResource.getCurrentSearchFolderPath(), null).execute("doListItemsInCurrentPath");
        }
    };

    private View.OnClickListener filterEvent = new View.OnClickListener() {
        public void onClick(View v) {
            // FilterList is set and the key is read from the filter box before listing again, so
            // the listing task sees the new filter.
            FilterList = true;
            filter_key = ((EditText)mRootView.findViewById(com.zendavel.qfile.R.id.filter_edit)).getText().toString();
            new BackgroundOperationTask(CommonResource.getCurrentSearchFolderPath(), null).execute("doListItemsInCurrentPath");
        }
    };

    private View.OnClickListener searchCancelEvent = new View.OnClickListener() {
        // This only clears the text; the list is not listed again until the filter button is
        // pressed.
        public void onClick(View v) {
            ((EditText)mRootView.findViewById(com.zendavel.qfile.R.id.filter_edit)).setText("");
        }
    };

    private View.OnClickListener enterMoreMenuEvent = new View.OnClickListener() {
        public void onClick(View v) {
            updateUpperMenuStatus();
        }
    };

    private static Thread multiDownloadInitialThread;

    private View.OnClickListener multi_allEvent = new View.OnClickListener() {
        public void onClick(View v) {
            MultiSelectAdapter fileListAdapter;
            if (mListViewType)
                fileListAdapter = mFileListAdapter;
            else
                fileListAdapter = mFileGridAdapter;

            if (fileListAdapter != null){
                // Select-all toggles. If every row is already selected, all rows are cleared;
                // otherwise all are selected. With an empty adapter the count is 0 and nothing
                // changes.
                int count = fileListAdapter.getCount();
                boolean checkAllFlag = true;
                for (int i = 0; i < count; i++){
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

                // The count is taken again from the adapter after the toggle rather than assumed,
                // then pushed to the label, the grid view and selectCountChanged.
                int selectCount = 0;
                for (int i = 0; i < count; i++ ) {
                    if (fileListAdapter.isSelected.get(i))
                        selectCount++;
                }
                TextView countView = (TextView) mRootView.findViewById(com.zendavel.qfile.R.id.selectCount);
                countView.setText("" + selectCount);
                if (mFileListGridView != null) {
                    // The grid view receives the new state, which is the opposite of what every
                    // row had before the toggle.
                    mFileListGridView.selectAll(!checkAllFlag);
                }
                selectCountChanged(selectCount);
            }
        }
    };

    private enum PickMode{
        MODE_SINGLE_PICK,
        MODE_MULTI_PICK
    }
    /**
     * The fragment starts in single pick mode.
     */
    private PickMode currentPickMode = PickMode.MODE_SINGLE_PICK;

    private View.OnClickListener pickModeFromMultiSelectEvent = new View.OnClickListener() {
        public void onClick(View v) {
            pickModeClickProcess(true);
        }
    };

    private View.OnClickListener pickModeEvent = new View.OnClickListener() {
        public void onClick(View v) {
            pickModeClickProcess(false);
        }
    };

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

    private View.OnClickListener homeEvent = new View.OnClickListener() {
        public void onClick(View v) {
            if(imm.isActive())
                imm.hideSoftInputFromWindow(((EditText)mRootView.findViewById(com.zendavel.qfile.R.id.filter_edit)).getWindowToken(), ROOT_TAG);
            mActivity.finish();

        }
    };

    private View.OnClickListener searchEvent = new View.OnClickListener() {
        public void onClick(View v) {
            try{
                // The filter bar and the search button's drawable toggle together. The keyboard is
                // hidden when the bar closes and offered when it opens.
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
                // As with Back, a missing view here ends the activity.
                mActivity.finish();
            }
        }
    };

    private static final int MULTI_DEL = 0;
    private static final int MULTI_STREAMING_TO = 1;
}
